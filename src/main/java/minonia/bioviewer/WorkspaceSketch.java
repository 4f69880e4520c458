/*
 * A Swing panel that holds the workspace's elements (data boxes, selections, viewers and tools) in
 * one ordered list, draws them, and lets the user place, move, connect and remove them with the
 * mouse. A mouse handler switches between idle, draw, move and connect modes and opens a context
 * menu chosen by the element's kind and tool state. Tools run either locally on a chosen file or
 * remotely, as one cloned request per input, or per network node. When a tool finishes, the tool
 * listener turns its output into a new data box wired to the tool. Elements can be rebuilt from
 * XML attributes and written back out in list order.
 */
package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.alignment.Alignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.microarray.MicroArray;
import minonia.model.network.Network;
import minonia.model.protein.Protein;
import minonia.repository.Repository;
import minonia.tools.AbstractTool;
import minonia.tools.RequestTool;
import minonia.tools.ToolStateEvent;
import minonia.tools.ToolStateListener;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.event.MouseInputAdapter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WorkspaceSketch extends JPanel implements Constants {

   private Workspace parent;
   private MinoniaProperties properties;
   /**
    * Static, so each new sketch replaces the repository seen by every instance, including the tool
    * listener that reads it.
    */
   private static Repository repository;
   /**
    * List order is drawing order, hit-test order, search order and save order.
    */
   private LinkedList elementList=new LinkedList();
   /**
    * The element last hovered or right-clicked; every popup menu action acts on this element, so
    * it must be set before a menu is shown.
    */
   private WorkspaceElement highlightElement=null;
   /**
    * Source box picked on press in connect mode, consumed on release.
    */
   private WorkspaceElement firstConnElement=null;
   private WorkspaceElement movingElement=null;
   /**
    * 0 idle (hover highlights), 1 draw a new element on the next click, 2 moving an element, 3
    * connecting; set externally through setMode and by the mouse handler.
    */
   private int mode=0;

   /**
    * Five context menus, chosen in the mouse handler by element kind and, for tools, by request
    * state.
    */
   private JPopupMenu elementPopup;
   private JPopupMenu viewerPopup;
   private JPopupMenu retryToolPopup;         // for tools currently initialized on a remote server
   private JPopupMenu runToolPopup;
   private JPopupMenu runNetworkToolPopup;

   
   /**
    * Node cap for limited tools, applied both to one network's size and to that size plus limited
    * requests already waiting.
    */
   public static final int tool_limit=100;
   
   
   public WorkspaceSketch(Workspace parent, MinoniaProperties properties, Repository repository){
      this.parent=parent;
      this.properties=properties;
      this.repository=repository;
      MouseHandler handler=new MouseHandler(this);
      addMouseListener(handler);
      addMouseMotionListener(handler);
      createPopups();
   }

   public Iterator getListIterator(){
      return elementList.iterator();
   }
   
   public void setMode(int x){
      mode=x;
   }

   /**
    * Codes: 200 returns every BlueBox, including its protein, alignment, network and microarray
    * subclasses; 205 only protein and network boxes; 201 viewers; 202 tools; 204 text. Any other
    * code yields an empty array.
    */
   public WorkspaceElement[] listElements(int code){
      Iterator i=getListIterator();
      Vector v=new Vector();
      while (i.hasNext()){
         Object obj=i.next();
         if (code==200 && obj instanceof WorkspaceElement.BlueBox)   // blue boxes
            v.add(obj);
         else if (code==205 && (obj instanceof WorkspaceElement.ProteinBox || obj instanceof WorkspaceElement.NetworkBox))   // proteins and networks
            v.add(obj);
         else if (code==201 && obj instanceof WorkspaceElement.Viewer)
            v.add(obj);
         else if (code==202 && obj instanceof WorkspaceElement.Tool)
            v.add(obj);
         else if (code==204 && obj instanceof WorkspaceElement.Text)
            v.add(obj);
	   }
      // Result is copied into a fresh array in list order, so callers cannot alter the internal
      // list through it.
      WorkspaceElement[] elements=new WorkspaceElement[v.size()];
      v.copyInto(elements);
      return elements;
   }
   
   
   /**
    * Clears to white, then draws each element in list order, so later elements appear on top of
    * earlier ones.
    */
   public void paint(Graphics g){
      setOpaque(true);
      setBackground(Color.WHITE);
      setForeground(Color.WHITE);
      Graphics2D g2=(Graphics2D)g;
      g2.setColor(getBackground());
      g2.fillRect(0, 0, getWidth(), getHeight());
      Iterator i=getListIterator();
      while (i.hasNext()){
         WorkspaceElement elt=(WorkspaceElement)i.next();
         elt.draw(g2);
      }  
   }
   
   
   /**
    * Repaints the whole panel, not just the element's area, because its connection lines may cross
    * other regions.
    */
   public void redrawElement(WorkspaceElement e){ 
   // used to redraw element when it is changed but position is staying the same 
   // also redraws connections
      repaint();
   }
     
   /**
    * Passing the current element again does nothing; a null argument only clears the old
    * highlight's flag, leaving the field pointing at it.
    */
   public void highlightElement(WorkspaceElement e){
      if (e!=highlightElement){
         if (highlightElement!=null){
            highlightElement.setHighlighted(false);
            redrawElement(highlightElement);
         }
         if (e!=null){
            e.setHighlighted(true);
            highlightElement=e;
            redrawElement(e);
         }
      }
   }
   
   private void createPopups(){    // creates popup menus used for right click functionality
      elementPopup=new JPopupMenu();
      JMenuItem item=new JMenuItem("remove");
      item.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         remove(highlightElement);
      } });
      elementPopup.add(item);

      viewerPopup=new JPopupMenu();
      JMenuItem item_1=new JMenuItem("remove");
      item_1.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         remove(highlightElement);
      } });
      JMenuItem item_2=new JMenuItem("reopen");
      item_2.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         reopenViewer(highlightElement);
      } });
      viewerPopup.add(item_1);
      viewerPopup.add(item_2);

      retryToolPopup=new JPopupMenu();
      JMenuItem item3=new JMenuItem("remove");
      item3.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         remove(highlightElement);
      } });
      JMenuItem item4=new JMenuItem("retry");
      // Only reachable from the retry menu, which is shown only for tools, so the cast holds.
      item4.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         ((WorkspaceElement.Tool)highlightElement).retry();
         redrawElement(highlightElement);
      } });
      retryToolPopup.add(item3);
      retryToolPopup.add(item4);

      runToolPopup=new JPopupMenu();
      JMenuItem item5=new JMenuItem("remove");
      item5.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         remove(highlightElement);
      } });
      JMenuItem item6=new JMenuItem("run locally");
      item6.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         localTool(highlightElement);
      } });
      JMenuItem item7=new JMenuItem("run remotely");
      item7.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         initializeTool(highlightElement);
      } });
      runToolPopup.add(item5);
      runToolPopup.add(item6);
      runToolPopup.add(item7);
      
      runNetworkToolPopup=new JPopupMenu();
      JMenuItem item8=new JMenuItem("remove");
      item8.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         remove(highlightElement);
      } });
      JMenuItem item9=new JMenuItem("run remotely");
      item9.addActionListener(new ActionListener() {public void actionPerformed(ActionEvent e){
         initializeTool(highlightElement);
      } });
      runNetworkToolPopup.add(item8);
      runNetworkToolPopup.add(item9);
   }
   
   
   /**
    * Clears the element's own input and output links, then strips it from every remaining
    * element's lists so no dangling connection is drawn or saved; returns whether it was in the
    * list.
    */
   public boolean remove(WorkspaceElement e){     // removes element from workspace
      e.removeAllFromList();
      e.removeAllToList();
      boolean x=elementList.remove(e);
      Iterator i=getListIterator();
      while(i.hasNext()){
         WorkspaceElement elt=(WorkspaceElement)i.next();
         elt.removeToList(e);
         elt.removeFromList(e);
      }
      repaint();
      return x;
   }
   
   /**
    * Opens the viewer again on the data of its first input, which must be a data box; viewers with
    * no such input are silently ignored.
    */
   public void reopenViewer(WorkspaceElement e){
      if (!(e instanceof WorkspaceElement.Viewer))
         return;
      WorkspaceElement.Viewer viewer=(WorkspaceElement.Viewer)e;
      WorkspaceElement prevElement=null;
      try{
         prevElement=viewer.getFromListAt(0);
         if (prevElement!=null && prevElement instanceof WorkspaceElement.BlueBox){
            ModelItem object=((WorkspaceElement.BlueBox)prevElement).getDataObject();
            parent.addViewer(viewer.getViewerType(), viewer, object);
         }
      } catch (MinoniaException ex){
         JOptionPane.showMessageDialog(null, "Could not open viewer: "+ex.getMessage(), "Viewer Error", JOptionPane.ERROR_MESSAGE);
         prevElement=null;
      }
   }                    

   
   /**
    * The file chooser starts in the DATA-DIRECTORY property folder; cancelling does nothing.
    */
   public void localTool(WorkspaceElement e){    // runs a tool locally
      try{
         WorkspaceElement prevElement=e.getFromListAt(0);
         WorkspaceElement.Tool tool=(WorkspaceElement.Tool)e;
         ModelItem object=((WorkspaceElement.BlueBox)prevElement).getDataObject();    // get data object from previous element (boxes only)   
         File directory=new File(properties.getProperty("DATA-DIRECTORY"));
         JFileChooser fileChooser = new JFileChooser(directory);
         int ret=fileChooser.showOpenDialog(this);
         if (ret==JFileChooser.APPROVE_OPTION){
            // An empty request list is handed to the tool before the prototype itself, not a
            // clone, is configured to read the chosen file as if it were a server response.
            tool.addTools(new Vector());     // empty request list
            tool.getPrototype().setParameters(object, tool, parent);
            tool.getPrototype().setFilename(fileChooser.getSelectedFile().getPath());
            tool.getPrototype().receiveToolResponse();
         }
      } catch (MinoniaException ex){
         JOptionPane.showMessageDialog(null, e.label+" could not be run locally: "+ex.getMessage(), "Tool Init Error", JOptionPane.ERROR_MESSAGE);
      }
   }
   
   
   public void initializeTool(WorkspaceElement e){    // sends request to remote server
      try{
         WorkspaceElement prevElement=e.getFromListAt(0);
         WorkspaceElement.Tool tool=(WorkspaceElement.Tool)e;
         ModelItem object=((WorkspaceElement.BlueBox)prevElement).getDataObject();   
         String message=null;
         
         // Network input to a tool that works on single items is split into one request per node;
         // tools that create new objects are refused here.
         if (object instanceof Network && !tool.getPrototype().networkInput()){
            if (tool.getPrototype().createsNewObject())
               throw new MinoniaException("Not applicable to network");
            // Loads the network's contents so its nodes can be iterated.
            object.loadData(null);
            Network network=(Network)object;
            // Example with limited tools: a 60-node network passes the first check, but with 50
            // limited requests already waiting, 60+50=110 exceeds 100 and the request is refused.
            if (tool.getPrototype().isLimited()){        // limited tools are capped by network size and waiting requests
               if (((Network)object).size()>tool_limit)
                  throw new MinoniaException("Tool requests not allowed on networks of over "+tool_limit+" nodes");
               if (network.size()+RequestTool.numLimitedWaiting()>tool_limit)
                  throw new MinoniaException("Too many tool requests currently waiting; please try after the currently running requests have finished");
            }
            Vector tools=new Vector();        // one RequestTool per node in network                
            Iterator i=((Network)object).iterator();
            while (i.hasNext()){
               // The loop reuses the object variable for each node, so after it finishes the
               // variable no longer holds the network.
               object=(ModelItem)i.next();
               RequestTool requestTool=createRequestTool(tool, object);          
               tools.add(requestTool);
               // The first request's message is kept unless a later request is WAITING, so the
               // dialog shows the last waiting request's message, or the first message if none is
               // waiting.
               if (message==null || requestTool.state()==RequestTool.WAITING){
                  message=requestTool.getMessage();
               }
            }
            tool.addTools(tools);
         } else {
            // Single items, and networks given to network-input tools, get exactly one request.
            RequestTool requestTool=createRequestTool(tool, object);
            tool.addTool(requestTool);
            message=requestTool.getMessage();
         }
         redrawElement(e);
         if (message!=null)
            JOptionPane.showMessageDialog(null, tool.getPrototype().getType()+": "+message);
      } catch (MinoniaException ex){
         JOptionPane.showMessageDialog(null,
            e.label+" could not be initalized: "+ex.getMessage(), "Tool Init Error", JOptionPane.ERROR_MESSAGE);
      }
   }

   /**
    * Clones the tool's prototype so each request has its own state, binds it to the data and
    * workspace, and sends it; only a request that reached WAITING starts listening for the reply,
    * but every request is returned so its message can be shown.
    */
   private RequestTool createRequestTool(WorkspaceElement.Tool tool, ModelItem object) throws MinoniaException{
      RequestTool requestTool=null;
      try{
         requestTool=(RequestTool)tool.getPrototype().clone();
      } catch (CloneNotSupportedException e){}
      requestTool.setParameters(object, tool, parent);
      requestTool.sendRequest();       // sends request to remote server
      if (requestTool.state()==RequestTool.WAITING)    // request was initialized
         requestTool.start();          // start listening for reply
      return requestTool;

   }

   
   /**
    * Acts only on states above RUNNING, treating DONE as success and any other such state as an
    * error.
    */
   class ToolListener implements ToolStateListener{
      public void stateChanged(ToolStateEvent e){
         int status=e.getID();
         if (status>ToolStateEvent.RUNNING){
            AbstractTool tool=(AbstractTool)e.getSource();
            String id=tool.getID();
            String statusName=ToolStateEvent.getStatusName(status);
            // Tool IDs are matched against element labels; a null result means the element has
            // since been removed.
            WorkspaceElement elt=findElement(id);
            if (elt==null) return;      // the tool was removed meanwhile
            // Output is attached to the data object of the tool's first input box.
            WorkspaceElement prevElt=elt.getFromListAt(0);
            ModelItem object=((WorkspaceElement.BlueBox)prevElt).getDataObject();
            parent.report(elt.label+" returned with state "+statusName);    // report back to user (log window)
            if (status==ToolStateEvent.DONE){       // normal return
               try{
                  String type=tool.getParameter("TYPE");
                  String output=tool.getParameter("OUTPUT");
                  System.out.println("reading output: "+output);
                  // Registers the output as a new source of the input object, using the repository
                  // adapter for the reported type.
                  object.addSource(type, output, repository.getAdapter(type), false);
                  Point p=elt.getChildStart();
                  // The new box is looked up by the object's REP-ID attribute and placed at the
                  // tool's child position; if that lookup fails, no box is made and the tool keeps
                  // its color.
                  WorkspaceElement newElt=createDataElement(p, object.getSingleTextAttribute("REP-ID"));
                  if (newElt!=null){                              // do drawing and store change
                     createConnection(elt, newElt);      // connect tool to output
                     elt.setColor(TOOL_COLOR_DONE);      // change tool color to symbolize normal return
                     redrawElement(elt);
                  }
               } catch (MinoniaException ex){
                  JOptionPane.showMessageDialog(null, elt.label+" output could not be read: "+ex.getMessage(), "Tool Output Error", JOptionPane.ERROR_MESSAGE);
               }
            } else {       // some kind of error
               elt.setColor(TOOL_COLOR_DEAD);
               redrawElement(elt);
            }

         }
      }
   }

   /**
    * Linear search by label; the first match in list order wins.
    */
   private WorkspaceElement findElement(String id){
      Iterator i=getListIterator();
      while (i.hasNext()){
         WorkspaceElement ret=(WorkspaceElement)i.next();
         if (ret.label.equals(id))
            return ret;
      }
      return null;
   }
   
   /**
    * Every creation path goes through here, so the parent is told of each addition.
    */
   private void add(WorkspaceElement e){     // adds element to list 
      elementList.add(e);
      parent.changed();
   }

   // Loading functions - adds elements from XML mapping
   
   private Point readPoint(Element e){
      int x=Integer.parseInt(e.getAttribute("X"));
      int y=Integer.parseInt(e.getAttribute("Y"));
      return new Point(x, y);
   }
   
   /**
    * The box subclass follows the model type; anything unmatched becomes a generic box labelled
    * with the object's ID.
    */
   public WorkspaceElement createDataElement(Point p, ModelItem obj){
      WorkspaceElement.BlueBox e=null;
      if (obj instanceof Protein)
         e=new WorkspaceElement.ProteinBox(p, obj);
      else if (obj instanceof Alignment || obj instanceof PairwiseAlignmentSet)
         e=new WorkspaceElement.AlignmentBox(p, obj);
      else if (obj instanceof Network)
         e=new WorkspaceElement.NetworkBox(p, obj);
      else if (obj instanceof MicroArray)
         e=new WorkspaceElement.MicroarrayBox(p, obj);
      else 
         e=new WorkspaceElement.BlueBox(p, obj.getID(), obj);
      if (e!=null)
         add(e);
      return e;
   }
   
   /**
    * Lookup errors are printed and then treated like a missing ID: a dialog is shown and null is
    * returned, with nothing added.
    */
   public WorkspaceElement createDataElement(Point p, String repid){             // used to build element box
      ModelItem object=null;
      try{
         object=repository.findByID(repid);
      } catch (MinoniaException e){ e.printStackTrace();}
      if (object==null){
         JOptionPane.showMessageDialog(null, repid+" could not be found in repository.", "ID Error", JOptionPane.ERROR_MESSAGE);
         return null;
      }
      WorkspaceElement ret=createDataElement(p, object);
      parent.disableAll();
      return ret;
   }
   
   /**
    * Rebuilds a data box from saved X, Y and REP-ID attributes.
    */
   public WorkspaceElement createDataElement(Element e){
      return createDataElement(readPoint(e), e.getAttribute("REP-ID"));
   }
   
   /**
    * Links run both ways: the new box lists prevElt as an input, and prevElt lists the box as an
    * output.
    */
   public WorkspaceElement createDataElement(Point p, ModelItem obj, WorkspaceElement prevElt){     // creates data element and connects it to parent
      WorkspaceElement ret=createDataElement(p, obj);
      if (prevElt!=null){
         ret.addFromList(prevElt);
         prevElt.addToList(ret);
      }    
      return ret;
   }    
   
   /**
    * Selection boxes are added directly, not through the model-type dispatch above.
    */
   public WorkspaceElement createSelection(Point p, Selection select, WorkspaceElement prevElt){     // creates data element and connects it to parent
      WorkspaceElement ret=new WorkspaceElement.SelectionBox(p, select);
      add(ret);
      if (prevElt!=null){
         ret.addFromList(prevElt);
         prevElt.addToList(ret);
      }
      return ret;
   }

   public WorkspaceElement createSelection(Element e){
      String repid=e.getAttribute("REP-ID");
      ModelItem object=null;
      try{
         object=repository.findByID(repid);
      } catch (MinoniaException ge){ ge.printStackTrace();}
      if (object==null){
         JOptionPane.showMessageDialog(null, repid+" could not be found in repository.", "ID Error", JOptionPane.ERROR_MESSAGE);
         return null;
      }
      // Each INDEX child's IND attribute fills the array in document order; a missing or
      // non-numeric attribute throws.
      NodeList nl=e.getElementsByTagName("INDEX");
      int[] indices=new int[nl.getLength()];
      for (int i=0; i<nl.getLength(); i++){
         Node childNode=(Node)nl.item(i);
         if (childNode.getNodeType()!=Node.ELEMENT_NODE)
            continue;
         Element ind=(Element)childNode;
         indices[i]=Integer.parseInt(ind.getAttribute("IND"));
      }
      try{
         // Data is loaded before the selection is built, and the object is cast to Sequence, so
         // the ID must name a sequence.
         object.loadData(null);
         Selection select=new Selection("", (Sequence)object, indices);
         return createSelection(readPoint(e), select, null);
      } catch (MinoniaException ge){
         JOptionPane.showMessageDialog(null, "Could not create selection of "+repid+": "+ge.getMessage()+".", "ID Error", JOptionPane.ERROR_MESSAGE);
         return null;
      }
   }
   
         
   /**
    * The viewer is added to the list before the viewer window is opened; when an input box is
    * given, it is linked as the viewer's input.
    */
   public WorkspaceElement createViewer(Point p, String viewer_type, WorkspaceElement.BlueBox prevElement){  // rep for determining which viewer to build
      WorkspaceElement.Viewer e=null;
      try {
         e=new WorkspaceElement.Viewer(p, viewer_type);
         add(e);
         if (prevElement!=null){ 
            ModelItem object=prevElement.getDataObject();
            parent.addViewer(viewer_type, e, object);
            e.addFromList(prevElement);
            prevElement.addToList(e);
         }
         parent.disableAll();
      } catch (MinoniaException ge) {
         JOptionPane.showMessageDialog(null, "Could not open viewer: "+ge.getMessage(), "Viewer Error", JOptionPane.ERROR_MESSAGE);
         e=null; 
      }
      return e;
   }

   /**
    * The viewer type comes from the ID attribute; with no input box the window is not opened here,
    * and reopenViewer can open it once a connection exists.
    */
   public WorkspaceElement createViewer(Element e){  // rep for determining which viewer to build
      Point p=readPoint(e);
      String viewer_type=e.getAttribute("ID");
      return createViewer(p, viewer_type, null);
   }


   /**
    * The tool element wraps the repository's prototype for this type; unlike viewers, disableAll
    * runs only when an input box is given.
    */
   public WorkspaceElement.Tool createTool(Point p, String tool_type, WorkspaceElement.BlueBox prevElement){     // rep for determining which tool to build
      WorkspaceElement.Tool e=null;
      try {
         e=new WorkspaceElement.Tool(p, repository.getTool(tool_type));
         add(e);
         if (prevElement!=null){
            e.addFromList(prevElement);               // lists for drawing and storing connections
            prevElement.addToList(e);
            parent.disableAll();
         }
      } catch (MinoniaException ge) {
         JOptionPane.showMessageDialog(null, "Could not open tool: "+ge.getMessage(), "Tool Error", JOptionPane.ERROR_MESSAGE);
         e=null; 
      }
      return e;
   }
      
   public WorkspaceElement.Tool createTool(Element e){     // rep for determining which tool to build
      Point p=readPoint(e);
      // Saved tools store their type in a lowercase type attribute, unlike the other elements'
      // uppercase keys.
      String tool_type=e.getAttribute("type");
      return createTool(p, tool_type, null);
   }
      
         
   /**
    * Direction matters: elt1 becomes an input of elt2, and the tool code reads a tool's first
    * input as its data source.
    */
   public void createConnection(WorkspaceElement elt1, WorkspaceElement elt2){         // creates connection between 2 elements
      if (elt1!=null && elt2!=null){
         elt1.addToList(elt2);      // creates link between elements, and updates it on drawing and saving
         elt2.addFromList(elt1);
         redrawElement(elt1);
         parent.changed();
      }
   }
   
   
   /**
    * Reads and writes the sketch's mode and element fields directly; mode changes happen here,
    * apart from setMode.
    */
   static class MouseHandler extends MouseInputAdapter {
      
      private final WorkspaceSketch sketch;
    
      MouseHandler(WorkspaceSketch sketch){
         this.sketch=sketch;
      }
      
      public void mousePressed(MouseEvent e){
         // Context-menu presses are handled first and stop any mode change.
         if (popup(e))
            return;
         WorkspaceElement elt=isUnderCursor(e);
         if (elt!=null){
            // In connect mode only a data box can start a connection; otherwise a press on any
            // element starts moving it, even in draw mode, so a click on an existing element never
            // places a new one.
            if (sketch.mode==3){        // connect mode
               if (elt instanceof WorkspaceElement.BlueBox)
                  sketch.firstConnElement=elt;
            } else {
               sketch.mode=2;           // move mode
               sketch.movingElement=elt;
            }
         }
      }
      
      public void mouseDragged(MouseEvent e){
         if (sketch.mode==2 && sketch.movingElement!=null){
            sketch.movingElement.move(e.getPoint());
            sketch.redrawElement(sketch.movingElement);
         }
      }
         
      /**
       * Ends a move, or a connection attempt, and returns to idle; the connection is made only
       * when released over a tool.
       */
      public void mouseReleased(MouseEvent e){
         if (popup(e))
            return;
         if (sketch.mode==2){
            if (sketch.movingElement!=null){
               sketch.movingElement.move(e.getPoint());
               // The parent is repainted after the final move, not just this panel.
               sketch.parent.repaint();
            }
            sketch.movingElement=null;
            sketch.mode=0;
         } else if (sketch.mode==3){
            WorkspaceElement elt=isUnderCursor(e);
            if (sketch.firstConnElement!=null && elt!=null){       // only a tool can be drawn to
                  if (elt instanceof WorkspaceElement.Tool)
                     sketch.createConnection(sketch.firstConnElement, elt);
            }
            sketch.firstConnElement=null;
            sketch.mode=0;
         }
      }

      public void mouseClicked(MouseEvent e){
         if (popup(e))
            return;
         // Example: set to draw mode, a press on empty space leaves mode 1, release does nothing,
         // and the click creates the element at the pointer; the reset below means each draw mode
         // places one element.
         if (sketch.mode==1){     // draw mode: create new element of the type selected in the workspace
            int elementType=sketch.parent.getElementType();
            WorkspaceElement newElt=null;
            if (elementType==200){       // data element being drawn
               String obj=sketch.parent.getRightComboSelectedString();                       
               newElt=sketch.createDataElement(e.getPoint(), obj);         
            } else if (elementType==201){      // viewer element being drawn
               String obj=sketch.parent.getRightComboSelectedString();
               // The left combo entry is cast to a data box; a null entry creates an element with
               // no input.
               WorkspaceElement.BlueBox ref=(WorkspaceElement.BlueBox)sketch.parent.getLeftComboSelected();   
               if (obj!=null)                      // don't draw if no viewer type selected
                  newElt=sketch.createViewer(e.getPoint(), obj, ref);
            } else if (elementType==202){        // tool element being drawn
               String obj=sketch.parent.getRightComboSelectedString();
               WorkspaceElement.BlueBox ref=(WorkspaceElement.BlueBox)sketch.parent.getLeftComboSelected();  
               newElt=sketch.createTool(e.getPoint(), obj, ref);
            }                   
            if (newElt!=null)
               sketch.redrawElement(newElt);
         }
         sketch.mode=0;
      }
       
      /**
       * Highlighting follows the pointer only when idle; moving onto empty space keeps the last
       * highlight.
       */
      public void mouseMoved(MouseEvent e){
         WorkspaceElement elt=isUnderCursor(e);
         if (sketch.mode==0){
            if (elt!=null)
               sketch.highlightElement(elt);
         }
      }
      
      /**
       * Returns true for any popup gesture, even over empty space, so callers skip their normal
       * handling.
       */
      private boolean popup(MouseEvent e){
         boolean x=isPopup(e);
         if (x){
            WorkspaceElement elt=isUnderCursor(e);
            if (elt!=null){
               sketch.highlightElement(elt);
               if (elt instanceof WorkspaceElement.Tool){
                  // A finished tool offers only removal; one with requests in progress offers
                  // retry; one fed by a network box offers only remote runs; any other tool offers
                  // local or remote runs.
                  if (((WorkspaceElement.Tool)elt).allDone())
                     sketch.elementPopup.show(e.getComponent(), e.getX(), e.getY());
                  else if (((WorkspaceElement.Tool)elt).initialized())
                     sketch.retryToolPopup.show(e.getComponent(), e.getX(), e.getY());
                  else if (elt.getFromListAt(0) instanceof WorkspaceElement.NetworkBox)
                     sketch.runNetworkToolPopup.show(e.getComponent(), e.getX(), e.getY());
                  else
                     sketch.runToolPopup.show(e.getComponent(), e.getX(), e.getY());
               } else if (elt instanceof WorkspaceElement.Viewer)
                  sketch.viewerPopup.show(e.getComponent(), e.getX(), e.getY());
               else 
                  sketch.elementPopup.show(e.getComponent(), e.getX(), e.getY());
            }
         }
         return x;
      }
      
      private boolean isPopup(MouseEvent e){
         // Any event without the first button also counts as a popup, so for example a
         // middle-button press opens the menu.
         return e.isPopupTrigger() || ((e.getModifiers() & e.BUTTON1_MASK)==0);
      }
      
      /**
       * Returns the first element in list order whose bounds contain the point.
       */
      private WorkspaceElement isUnderCursor(MouseEvent e){
         Point p=e.getPoint();
         Iterator i=sketch.getListIterator();
         while (i.hasNext()){
            WorkspaceElement elt=(WorkspaceElement)i.next();
            if (elt.getBounds().contains(p))
               return elt;
         }
         return null;
      }
   }
   
   public void clear(){
      elementList.clear();
      repaint();
   }
   
   /**
    * Rebuilds a tool's requests from the first REQUESTS child: each REQUESTTOOL is cloned from the
    * prototype with no data object and then read from XML. Any request that throws is dropped, and
    * the tool is left as is when no REQUESTS element exists.
    */
   public void setToolState(WorkspaceElement.Tool tool, Element e){     // rebuilds current state of tool from save file
      NodeList nl=e.getElementsByTagName("REQUESTS");    
      if (nl.getLength()>0){
         Vector v=new Vector();
         NodeList requests=((Element)nl.item(0)).getElementsByTagName("REQUESTTOOL"); 
         for (int i=0; i<requests.getLength(); i++){
            try {
               RequestTool requestTool=(RequestTool)(tool.getPrototype().clone());
               requestTool.setParameters(null, tool, parent);
               requestTool.fromXML((Element)requests.item(i));
               v.add(requestTool);
            } catch (Exception ex){}
         }
         tool.addTools(v);
      }
   }

   /**
    * Each element writes its own XML, in list order.
    */
   public void toXML(PrintStream out){
      for (int j=0; j<elementList.size(); j++){
         WorkspaceElement elt=(WorkspaceElement)elementList.get(j);
         elt.toXML(out);
      }
   }
         
   
}
