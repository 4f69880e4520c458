package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Atom;
import minonia.model.protein.Protein;
import minonia.tools.RequestTool;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.io.PrintStream;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * WorkspaceElement is the basic building block for the Workspace. Everything the
 * Workspace displays must be represented by one of these.<p>
 *
 * A quick listing of the subclass hierarchy:
 * <ul>
 * <li>DataWrapper: wrapper around a parsed-data object
 * <li>Viewer: representation of an active viewer object
 * <li>Tool: representation of an active tool object
 * <li>Text: a text label
 * <li>BlueBox: generic wrapper for a parsed-data object that is not yet parsed
 *		<ul>
 *		<li>ProteinBox
 *		<li>AlignmentBox
 *		<li>SelectionBox
 *		<li>NetworkBox
 *		<li>MicroarrayBox
 *		</ul>
 * </ul>
 */
public abstract class WorkspaceElement{
    ////////////////////////////////////// Variables
    static public int COUNT = 0;
    static public final Point ORIGIN = new Point(0, 0);

    protected Color color;
    protected boolean highlighted = false;

    protected Point position;
    protected Point textLabelPosition;
    protected int elementType;
    protected String label, orig_label;

    protected LinkedList fromList = new LinkedList(); //Parents
    protected LinkedList toList = new LinkedList();	  //Kids

    ////////////////////////////////////// Methods

    public abstract Rectangle getBounds();
    public abstract void draw(Graphics2D g2);

    /**
     * This does nothing complicated: it just makes a note of the element type
     * and formats the label. The label is formatted specially, with a running
     * number attached in front, and wrapped every nine characters.
     */
    public WorkspaceElement(int type, Color c, String input, Point startPoint){
	elementType = type;
	color = c;
	orig_label = input;
	label = "";
	// COUNT is static and post-incremented, so each element built in this run gets the next
	// number, whatever its subclass.
	String temp = COUNT++ + ": " + input;
	// The label is the running number plus the input, broken into rows of at most nine characters.
	// For example, COUNT 3 and input "ProteinXYZ" give "3: ProteinXYZ", which becomes "3:
	// Protei\nnXYZ".
	while(temp.length() > 9){
	    label = label + temp.substring(0,9) + "\n";
	    temp = temp.substring(9);
	}
	label = label + temp;
	position = startPoint;
	// This is overridden by subclasses and runs inside the superclass constructor, before subclass
	// fields are initialised. An override must therefore only set textLabelPosition and must not
	// read subclass fields.
	setLabelPosition();
    }

    /**
     * Sets where the label is drawn, relative to the element's position.
     */
    public void setLabelPosition(){
	textLabelPosition = new Point(ORIGIN.x+1, ORIGIN.y+1);
    }

    public void setHighlighted(boolean onOff){
	highlighted = onOff;
    }

    public Color getColor(){
	return color;
    }

    public void setColor(Color c){
	color = c;
    }

    public Point getPosition(){ return position; }

    public Point getCenter(){
	Rectangle rc = getBounds();
	// getBounds is already translated by position, but only its width and height are used. For a
	// 50x60 box at (100,40) the centre is (125,70).
	return new Point(position.x + rc.width/2, position.y + rc.height/2);
    }

    public String toString(){ return label; }

    protected Rectangle getBounds(Rectangle innerBounds){
	// Shapes are built at ORIGIN and moved here by position, so position is the top-left corner on
	// screen. For example, inner (0,0,50,60) at (100,40) becomes (100,40,50,60).
	AffineTransform xform = AffineTransform.getTranslateInstance(position.x, position.y);
	return xform.createTransformedShape(innerBounds).getBounds();
    }

    /**
     * When a WorkspaceElement is added to the screen, it needs to find a likely
     * starting location: just below and to the right of this element.
     */
    public Point getChildStart(){
	Rectangle rc = getBounds();
	// This gives a 15-pixel gap beyond the bounds on both axes. For a 50x60 box at (100,40) the
	// child starts at (165,115).
	return new Point(position.x + rc.width + 15, position.y + rc.height + 15);
    }


    /**
     * This takes the basic shape and fills it with color, using the Java2D
     * utilities. The shape is drawn relative to the element's position.
     *
     * @param g2D Java2D object for doing drawing
     * @param pathOfArea shape to draw
     * @param ptrColor color for fill
     */
    public void draw(Graphics2D g2D, Shape pathOfArea, Color ptrColor){
	// The outline is drawn, then the shape is filled, then the outline is drawn again. The fill
	// covers the inner half of the first stroke, and the second draw restores the full outline in
	// the highlight colour.
	g2D.setPaint(highlighted ? Color.magenta : ptrColor);

	// The transform is saved and restored so that the translation by position does not build up
	// across elements drawn with the same Graphics2D.
	AffineTransform useXform = g2D.getTransform();
	g2D.translate(position.x, position.y);
	g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	g2D.draw(pathOfArea);
	g2D.setPaint(ptrColor);
	g2D.fill(pathOfArea);
	g2D.setPaint(highlighted ? Color.magenta : ptrColor);
	g2D.draw(pathOfArea);
	g2D.setTransform(useXform);
    }

    /**
     * Draws the label at the element's position, one line per row; every
     * continuation line is prefixed with '-'.
     */
    public void drawLabel(Graphics2D g2d){
	drawLabel(g2d, label);
    }

    protected void drawLabel(Graphics2D g2d, String label){
	if(label != null){
	    AffineTransform temp = g2d.getTransform();
	    Composite oldComp = g2d.getComposite();

	    g2d.translate(position.x, position.y);

	    g2d.setPaint(Constants.TEXT_COLOR);
	    // This is the same Point object as textLabelPosition, not a copy. It is only read here.
	    Point labelTemp = textLabelPosition;

	    //String wrapping code
	    String newLabel = label.replaceAll("\n", "\n-");
	    StringTokenizer st = new StringTokenizer(newLabel, "\n");
	    int gap = 0;
	    while(st.hasMoreTokens()){
		String tempToken = st.nextToken();
		g2d.drawString(tempToken, labelTemp.x, labelTemp.y+gap);
		// Rows are a fixed 10 pixels apart, whatever font is current.
		gap += 10;
	    }

	    g2d.setTransform(temp);
	    g2d.setComposite(oldComp);
	}
    }

    /**
     * Only children in toList are joined, so each link is drawn once, by its parent. The line
     * colour follows this element's highlight, not the child's.
     */
    public void drawConnections(Graphics2D g2){
	Iterator i = getToListIterator();
	while(i.hasNext()){
	    WorkspaceElement element = (WorkspaceElement)i.next();
	    Line2D.Double conn = new Line2D.Double(getCenter(), element.getCenter());
	    g2.setPaint(highlighted ? Color.magenta : Constants.CONNECTION_COLOR);
	    g2.draw(conn);
	}
    }

    /**
     * The given Point is stored as it is, so a later move by offsets changes that same object in
     * place.
     */
    public void move(Point p){ position = p; }

    /**
     * Moves the element by the given offsets.
     *
     * @param i amount to move element in X
     * @param j amount to move element in Y
     * @param mn parameter not currently used
     * @param mx parameter not currently used
     */
    public void move(int i, int j, Point mn, Point mx){
	// This changes the Point object in place, so any caller holding getPosition() sees the change.
	position.x += i;
	position.y += j;
    }

    /**
     *
     *
     * @param i WorkspaceElement that this object draws its data from
     */
    public void addFromList(WorkspaceElement i){
	// A LinkedList accepts duplicates, and remove takes out only the first match.
	fromList.add(i);
    }

    public WorkspaceElement getFromListAt(int i){
	return (WorkspaceElement)fromList.get(i);
    }
    public boolean removeFromList(WorkspaceElement o){
	return fromList.remove(o);
    }
    public void removeAllFromList(){ fromList.clear(); }
    public Iterator getFromListIterator(){ return fromList.listIterator(); }

    public void addToList(WorkspaceElement o){
	toList.add(o);
    }
    public WorkspaceElement getToListAt(int i){
	return (WorkspaceElement)toList.get(i);
    }
    public boolean removeToList(WorkspaceElement o){
	return toList.remove(o);
    }
    public void removeAllToList(){ toList.clear(); }
    public Iterator getToListIterator(){ return toList.listIterator(); }

    /**
     * Only this element's lists change: from becomes a parent and to becomes a child. The other
     * elements' own lists are left as they are.
     */
    public void setLinkingElements(WorkspaceElement from, WorkspaceElement to){
	addFromList(from);
	addToList(to);
    }

    /**
     * Prints the data about the X,Y coordinates of this element so that it can be
     * read back into its proper spot later.
     *
     * @param out PrintStream for writing to the saved file
     */
    public void toXML(PrintStream out){
	out.println("\t<ELEMENT class=\"" + getClass().getName() + "\">");
	out.println("\t\t<PARAM name=\"position\">" + position.x + ", " + position.y + "</PARAM>");
	// label holds the running number and any inserted newlines, not the raw input. toParentXML
	// writes the same value, so parents are referred to by this exact text.
	out.println("\t\t<PARAM name=\"ID\">" + label + "</PARAM>");
	out.println("\t</ELEMENT>");
    }

    /**
     * Writes one FROM entry for every parent of this element.
     *
     * @param out PrintStream for writing to the saved file
     */
    protected void toParentXML(PrintStream out){
	Iterator i = getFromListIterator();
	while(i.hasNext()){
	    WorkspaceElement element = (WorkspaceElement)i.next();
	    // A parent is referred to by its formatted label, so this must match the ID that parent
	    // wrote.
	    out.println("\t\t<FROM ID=\"" + element.label + "\" > </FROM>");
	}
    }

    ////////////////////////////////////// Subclass: DataWrapper

    /**
     * This is the wrapper around a parsed-data object. The graphic representation
     * requires a background box, a label and internal buttons which indicate
     * which kinds of data are present.
     */
    static public class DataWrapper extends WorkspaceElement{
	////////////////////////////////////// Variables
	private Rectangle2D.Double rectangle;
	private Color[] internalColors;
	private ModelItem dataObject;

	////////////////////////////////////// Methods
	/**
	 * This coerces the interior colors into place: black = there, white = not.
	 * The buttons stand for sequence, secondary structure and atom locations.
	 *
	 * @param p location for doing drawing
	 * @param input Data object wrapped by this DataWrapper
	 */
	public DataWrapper(Point p, ModelItem input){
	    // The element type 200 is the same one BlueBox uses.
	    super(200, Constants.DATA_COLOR, input.getID(), p);
	    dataObject = input;

	    rectangle = new Rectangle2D.Double(ORIGIN.x, ORIGIN.y, 50, 60);
	    internalColors = new Color[3];

	    // Any input whose status is not UNKNOWN is cast to Protein, so such input must be a
	    // Protein or the cast throws. Black means the data is present and white means it is
	    // absent.
	    if(input.knowledgeStatus() != ModelItem.UNKNOWN){
		Protein protein = (Protein)input;
		if(protein.size() == 0)  internalColors[0] = Color.white; else internalColors[0] = Color.black;
		if(protein.getSecondary().size() == 0) internalColors[1] = Color.white; else internalColors[1] = Color.black;

		boolean structureFound = false;
		// The labelled break stops both loops at the first atom that has a PDB location.
		residues: for(int i = 0; i < protein.size(); i++){
		    AminoAcid a = (AminoAcid)protein.getSequenceItemAt(i);
		    for(int j = 0; j < a.atoms.size(); j++){
			Atom at = (Atom)a.atoms.elementAt(j);
			if(at.getLocation("PDB") != null){
			    structureFound = true;
			    break residues;
			}
		    }
		}
		if(structureFound){
		    internalColors[2] = Color.black;
		}else{
		    internalColors[2] = Color.white;
		}
	    }else{
		internalColors[0] = Color.white;
		internalColors[1] = Color.white;
		internalColors[2] = Color.white;
	    }
	}

	public ModelItem getDataObject(){ return dataObject; }

	public void setLabelPosition(){
	    textLabelPosition = new Point(5, 10);
	}

	public Rectangle getBounds(){
	    return getBounds(rectangle.getBounds());
	}

	/**
	 *
	 *
	 * @param i amount to move element in X
	 * @param j amount to move element in Y
	 * @param min parameter not currently used
	 * @param max parameter not currently used
	 */
	public void move(int i, int j, Point min, Point max){
	    position.x += i;
	    position.y += j;
	}

	/**
	 * Draws the box, its label, the internal buttons and the connections.
	 *
	 * @param g2 Java2D object for doing drawing
	 */
	public void draw(Graphics2D g2){
	    draw(g2, rectangle, color);
	    drawLabel(g2);

	    double xPlace = ORIGIN.x + 5;
	    // The three 10-pixel circles sit 15 pixels apart at x 5, 20 and 35, with y = 60 - 15 = 45
	    // inside the box.
	    double yPlace = ORIGIN.y + rectangle.height - 15;
	    for(int i = 0; i < internalColors.length; i++){
		draw(g2, new Ellipse2D.Double(xPlace, yPlace, 10, 10), internalColors[i]);
		xPlace += 15;
	    }
	    drawConnections(g2);
	}
    }

    ////////////////////////////////////// Subclass: Viewer

    /**
     * Graphic representation for a viewer. Displays the viewer's name inside
     * a circle.
     */
    static public class Viewer extends WorkspaceElement{
	////////////////////////////////////// Variables
	private Ellipse2D.Double circle;
	private String viewerType;

	////////////////////////////////////// Methods
	/**
	 * Creates a circle using a standard bounding box; the viewer type is
	 * also used as the label.
	 *
	 * @param target location to put this element
	 * @param type type of the viewer
	 */
	public Viewer(Point target, String type){
	    super(201, Constants.VIEWER_COLOR, type, target);
	    circle = new Ellipse2D.Double(ORIGIN.x, ORIGIN.y, 60, 60);
	    viewerType = type;
	}

	public String getViewerType(){ return viewerType; }

	public void setLabelPosition(){
	    textLabelPosition = new Point(5, 30);
	}

	public Rectangle getBounds(){
	    return getBounds(circle.getBounds());
	}

	/**
	 *
	 *
	 * @param i amount to move element in X
	 * @param j amount to move element in Y
	 * @param min parameter not currently used
	 * @param max parameter not currently used
	 */
	public void move(int i,int j,Point min, Point max){
	    position.x += i;
	    position.y += j;
	}

	/**
	 *
	 * @param g2 Java2D object for doing drawing
	 */
	public void draw(Graphics2D g2){
	    draw(g2, circle, color);
	    drawLabel(g2);
	    drawConnections(g2);
	}

	public void toXML(PrintStream out){
	    // ID is the numbered, wrapped label, while type is the raw input passed to the
	    // constructor.
	    out.println("\t<VIEWER ID=\"" + label + "\" type=\"" + orig_label + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    out.println("\t</VIEWER>");
	}

    }

    ////////////////////////////////////// Subclass: Tool

    /**
     * Graphic representation for a tool. The symbol is a triangle, with its
     * task name written inside.
     */
    static public class Tool extends WorkspaceElement{
	////////////////////////////////////// Variables
	private Polygon triangle;
	private RequestTool prototype;
	private RequestTool[] tools = null;

	////////////////////////////////////// Methods
	/**
	 * The initial state of this tool is with the label showing the task name,
	 * followed by "run?" (i.e. "do you want to run this tool?")
	 *
	 * @param startPoint new location for this tool
	 * @param p RequestTool copy for this task
	 */
	public Tool(Point startPoint, RequestTool p){
	    super(202, Constants.TOOL_COLOR_CREATED, p.getType(), startPoint);
	    prototype = p;
	    triangle = new Polygon();
	    // The triangle is 70 wide and 50 high, with its apex at the top centre (35,0).
	    triangle.addPoint(ORIGIN.x, ORIGIN.y + 50);
	    triangle.addPoint(ORIGIN.x + 70, ORIGIN.y + 50);
	    triangle.addPoint(ORIGIN.x + 35, ORIGIN.y);
	}
	public RequestTool getPrototype(){ return prototype; }

	public void setLabelPosition(){
	    textLabelPosition = new Point(5, 25);
	}

	public Rectangle getBounds(){
	    return getBounds(triangle.getBounds());
	}

	/**
	 *
	 *
	 * @param i amount to move element in X
	 * @param j amount to move element in Y
	 * @param min parameter not currently used
	 * @param max parameter not currently used
	 */
	public void move(int i, int j, Point min, Point max){
	    position.x += i;
	    position.y += j;
	}

	/**
	 * Sets a single request for this tool.
	 *
	 * @param t the request to track
	 */
	void addTool(RequestTool t){
	    // This replaces any requests set before.
	    tools = new RequestTool[1];
	    tools[0] = t;
	}

	/**
	 * Sets the requests for this tool. The job can be one large job or any
	 * number of smaller jobs.
	 *
	 * @param v a set of tools that do the work required by the original request
	 */
	void addTools(Vector v){
	    tools = new RequestTool[v.size()];
	    // copyInto throws if an element of v cannot be stored as a RequestTool.
	    v.copyInto(tools);
	}

	/**
	 * Before drawing, the requests are examined to build the label:
	 * <ul>
	 * <li>not started yet: "run?"
	 * <li>a request is initializing: its expected response time
	 * <li>a request was not run: "FAILED"
	 * </ul>
	 *
	 * @param g2D Java2D object for doing drawing
	 */
	public void draw(Graphics2D g2D){
	    // This local label hides the field, so the status text is only drawn. The stored label,
	    // and the ID written by toXML, stay the same.
	    String label = prototype.getType();
	    if(tools == null){
		label = label + "\nrun?";
	    }else{
		Date largest = null; //Expected for the tool to be done.
		boolean failed = false;
		for(int i = 0; i < tools.length; i++){
		    // The latest expected time among WAITING requests is kept. If any request is waiting,
		    // that time is shown instead of FAILED. If none is waiting or failed, only the type is
		    // shown.
		    if(tools[i].state() == RequestTool.WAITING && (largest == null || tools[i].expectedResponseTime().after(largest)))
			largest = tools[i].expectedResponseTime();
		    if(tools[i].state() == RequestTool.FAILED)
			failed = true;
		}
		if(largest != null)  label += "\nexpected " + RequestTool.shortString(largest);
		else if(failed == true) label += "\nFAILED";
	    }
	    draw(g2D, triangle, color);
	    drawLabel(g2D, label);
	    drawConnections(g2D);
	}

	/**
	 * Checks every Request connected with this tool. Makes sure that every
	 * request is done--if not, returns false.
	 *
	 * @return boolean indicating that all requests have finished
	 */
	public boolean allDone(){
	    // Before any request is set this returns false. An empty vector passed to addTools makes
	    // it return true.
	    if(tools == null){
		return false;
	    }else{
		for(int i = 0; i < tools.length; i++){
		    if(tools[i].state() != RequestTool.DONE) return false;
		}
		return true;
	    }
	}
	public boolean initialized(){ return tools == null ? false : true; }

	/**
	 * Retries every unfinished request. In order to prevent popups for every
	 * Request, this method shows only one message in a dialog box.
	 */
	public void retry(){
	    String toShow = null;
	    // tools is dereferenced here, so addTool or addTools must have been called first.
	    for(int i = 0; i < tools.length; i++){
		if(tools[i].state() != RequestTool.DONE){
		    tools[i].retry();
		    // The message of a WAITING request wins over the others, and the last waiting one is
		    // kept. If none is waiting, the first unfinished request's message is used.
		    if(toShow == null || tools[i].state() == RequestTool.WAITING)
			toShow = tools[i].getMessage();
		}
	    }
	    if(toShow != null){
		JOptionPane.showMessageDialog(null, getPrototype().getType() + ": " + toShow);
	    }
	}

	/**
	 * Writes the tool, its parents and its unfinished requests.
	 *
	 * @param out PrintStream for writing
	 */
	public void toXML(PrintStream out){
	    out.println("\t<TOOL ID=\"" + label + "\" " +
			"type=\"" + orig_label + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");

	    toParentXML(out);

	    if(tools != null){
		out.println("\t<REQUESTS>");
		for(int j = 0; j < tools.length; j++){
		    // Only unfinished requests are written. The REQUESTS block is still written, possibly
		    // empty, once requests exist.
		    if(tools[j].state() != RequestTool.DONE)
			tools[j].toXML(out);
		}
		out.println("\t</REQUESTS>");
	    }

	    out.println("\t</TOOL>");
	}
    }

    ////////////////////////////////////// Subclass: Text

    /**
     * A text label.
     */
    static public class Text extends WorkspaceElement{
	////////////////////////////////////// Variables
	private Font font = Constants.DEFAULT_FONT;
	private Rectangle2D.Double bounds;

	////////////////////////////////////// Methods
	/**
	 *
	 * @param start new location for this element
	 * @param input text for this element
	 */
	public Text(Point start, String input){
	    super(204, Constants.TEXT_COLOR, input, start);
	    // The bounds are a fixed 20x20 whatever the length of the text.
	    bounds = new Rectangle2D.Double(ORIGIN.x, ORIGIN.y, 20, 20);
	}

	public Rectangle getBounds(){
	    return getBounds(bounds.getBounds());
	}

	/**
	 * Draws the label in this element's font.
	 *
	 * @param g2 Java2D object for doing drawing
	 */
	public void draw(Graphics2D g2){
	    // The font is put back after drawing so that later elements keep their own font.
	    Font oldFont = g2.getFont();
	    g2.setFont(font);
	    drawLabel(g2);
	    g2.setFont(oldFont);
	}
    }

    ////////////////////////////////////// Subclass: BlueBox

    /**
     * Generic blue box, which refers to any type of data that hasn't been parsed
     * yet.
     *
     * @see ProteinBox
     * @see AlignmentBox
     * @see SelectionBox
     * @see NetworkBox
     * @see MicroarrayBox
     */
    static public class BlueBox extends WorkspaceElement{
	////////////////////////////////////// Variables
	protected Rectangle2D.Double rectangle;
	protected ModelItem dataObject;

	////////////////////////////////////// Methods
	public BlueBox(Point startPoint, String label, ModelItem i){
	    super(200, Constants.DATA_COLOR, label, startPoint);
	    rectangle = new Rectangle2D.Double(ORIGIN.x, ORIGIN.y, 50, 60);
	    dataObject = i;
	}

	public ModelItem getDataObject(){ return dataObject; }

	public void setLabelPosition(){
	    textLabelPosition = new Point(5, 10);
	}

	public Rectangle getBounds(){
	    return getBounds(rectangle.getBounds());
	}

	/**
	 *
	 *
	 * @param i amount to move element in X
	 * @param j amount to move element in Y
	 * @param min parameter not currently used
	 * @param max parameter not currently used
	 */
	public void move(int i, int j, Point min, Point max){
	    position.x += i;
	    position.y += j;
	}

	/**
	 * Draws the box, its label, the subclass internals and the connections.
	 *
	 * @param g2 Java2D object for doing drawing
	 */
	public void draw(Graphics2D g2){
	    draw(g2, rectangle, color);
	    drawLabel(g2);

	    // Subclasses override this hook to draw their symbol after the box and label and before
	    // the connections.
	    drawInternals(g2);
	    drawConnections(g2);
	}

	public void drawInternals(Graphics2D g2){
	}

	public String getRepID(){
	    String repID = null;
	    try{
		// If the attribute is missing or reading it fails, the data object's ID is used.
		repID = dataObject.getSingleTextAttribute("REP-ID");
	    }catch(MinoniaException ex){}
	    if(repID == null) repID = dataObject.getID();
	    return repID;
	}

	/**
	 *
	 * @param out PrintStream for writing to the saved file
	 */
	public void toXML(PrintStream out){
	    out.println("\t<DATA ID=\"" + label + "\" REP-ID=\"" + getRepID() + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    out.println("\t</DATA>");
	}
    }

    /**
     * Graphic representation for protein objects. Displays three cameos
     * which indicate if our protein component is informed about sequence,
     * secondary, and structure information.
     */
    static public class ProteinBox extends BlueBox{
	////////////////////////////////////// Variables
	private Color[] internalColors;

	////////////////////////////////////// Methods
	/**
	 * Fills the first cameo if the protein has any source (light gray if it
	 * only has a sequence), the second if it has a secondary-structure source,
	 * and the third if it has a PDB source.
	 *
	 * @param p location for doing drawing
	 * @param input Data object wrapped by this ProteinBox
	 */
	public ProteinBox(Point p, ModelItem input){
	    super(p, input.getID(), input);

	    internalColors = new Color[3];
	    internalColors[0] = Color.white;
	    internalColors[1] = Color.white;
	    internalColors[2] = Color.white;

	    if(!(input instanceof Protein))
		JOptionPane.showMessageDialog(null, input.getID() + " is not a protein.", "ID Error", JOptionPane.ERROR_MESSAGE);
	    else{
		String[] sources = input.getSources();
		// Any source gives black. With no source but a non-empty sequence the first cameo is light
		// gray.
		if(sources.length > 0) internalColors[0] = Color.black;
		else if(((Sequence)input).size() > 0) internalColors[0] = Color.lightGray;

		for(int i = 0; i < sources.length; i++){
		    if(sources[i].equalsIgnoreCase("PDB")) internalColors[2] = Color.black;
		    else if(AbstractViewer.isSecondaryStruct(sources[i])) internalColors[1] = Color.black;
		}
	    }
	}

	public void drawInternals(Graphics2D g2){
	    double start = ORIGIN.x + 5;
	    double height = ORIGIN.y + rectangle.height;
	    height = height - 15;

	    // The cameos are recomputed on every draw, so sources added after construction show up. A
	    // colour only moves away from white and is never reset to white.
	    String[] sources = dataObject.getSources();
	    if(sources.length > 0) internalColors[0] = Color.black;
	    else if(((Sequence)dataObject).size() > 0) internalColors[0] = Color.lightGray;
	    for(int i = 0; i < sources.length; i++){
		// "PDB" matches in any case and is checked first, so a PDB source never counts as
		// secondary structure.
		if(sources[i].equalsIgnoreCase("PDB")) internalColors[2] = Color.black;
		else if(AbstractViewer.isSecondaryStruct(sources[i])) internalColors[1] = Color.black;
	    }
	    for(int i = 0; i < internalColors.length; i++){
		draw(g2, new Ellipse2D.Double(start, height, 10, 10), internalColors[i]);
		start += 15;
	    }
	}

    }

    /**
     * Graphic representation for alignment objects. Two offset horizontal
     * lines inside the box.
     */
    static public class AlignmentBox extends BlueBox{
	////////////////////////////////////// Variables
	private String repositoryID;

	////////////////////////////////////// Methods
	/**
	 * Just sets the blue-box and stores the REP-ID attribute from the input.
	 *
	 * @param p location for doing drawing
	 * @param input Data object wrapped by this AlignmentBox
	 */
	public AlignmentBox(Point p, ModelItem input){
	    super(p, input.getID(), input);

	    try{
		repositoryID = input.getSingleTextAttribute("REP-ID");
		if(repositoryID == null) repositoryID = input.getID();
	    }catch(Exception ex){
		ex.printStackTrace();
		repositoryID = input.getID();
	    }
	}

	public void drawInternals(Graphics2D g2){
	    double xStart = ORIGIN.x + 5;
	    // In the 50x60 box the first line runs from (5,35) to (35,35). The second, shifted 10
	    // right and 5 down, runs from (15,40) to (45,40).
	    double xEnd = ORIGIN.x + rectangle.width - 15;
	    double yStart = ORIGIN.y + rectangle.height - 25;
	    draw(g2, new Line2D.Double(xStart, yStart, xEnd, yStart), Color.BLACK);
	    xStart = xStart + 10;
	    xEnd = xEnd + 10;
	    yStart += 5;
	    draw(g2, new Line2D.Double(xStart, yStart, xEnd, yStart), Color.BLACK);
	}

	public String getRepID(){ return repositoryID; }
	public void toXML(PrintStream out){
	    out.println("\t<DATA ID=\"" + label + "\" REP-ID=\"" + getRepID() + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    out.println("\t</DATA>");
	}
    }

    /**
     * Graphic representation for Selection objects. A diamond inside the box.
     */
    static public class SelectionBox extends BlueBox{
	////////////////////////////////////// Methods
	/**
	 * Just sets the blue-box.
	 *
	 * @param p location for doing drawing
	 * @param s Data object wrapped by this SelectionBox
	 */
	public SelectionBox(Point p, Selection s){ super(p, s.getID(), s); }

	public void drawInternals(Graphics2D g2){
	    double xStart = ORIGIN.x + 5;
	    double xEnd = ORIGIN.x + rectangle.width - 5;
	    // The diamond's corners are (5,35), (25,25), (45,35) and (25,45).
	    double midStart = (xStart + (xEnd-xStart)/2);

	    double yStart = ORIGIN.y + 25;
	    double yEnd = ORIGIN.y + rectangle.height - 15;
	    double midY = (yStart + (yEnd-yStart)/2);

	    int[] xA, yA;
	    xA = new int[4];
	    yA = new int[4];
	    xA[0] = (int)xStart; yA[0] = (int)midY;
	    xA[1] = (int)midStart;  yA[1] = (int)yStart;
	    xA[2] = (int)xEnd;    yA[2] = (int)midY;
	    xA[3] = (int)midStart;  yA[3] = (int)yEnd;
	    draw(g2, new Polygon(xA, yA, 4), Constants.SELECTION_COLOR);
	}

	public String getRepID(){
	    String repID = null;
	    try{
		// The REP-ID comes from the selection's primary item, not from the selection itself.
		repID = ((Selection)dataObject).getPrimary().getSingleTextAttribute("REP-ID");
	    }catch(MinoniaException ex){}
	    if(repID == null) repID = ((Selection)dataObject).getPrimary().getID();
	    return repID;
	}

	/**
	 *
	 * @param out PrintStream for writing to the saved file
	 */
	public void toXML(PrintStream out){
	    out.println("\t<SELECT ID=\"" + label + "\" REP-ID=\"" + getRepID() + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    for(int i = 0; i < ((Selection)dataObject).size(); i++){
		// One INDEX entry is written per selected item, holding that item's sequence number.
		out.println("\t\t<INDEX IND=\"" + ((Selection)dataObject).getSequenceItemAt(i).getSequenceNumber() + "\" />");
	    }
	    out.println("\t</SELECT>");
	}

    }

    /**
     * Graphic representation for network objects. A few crossing lines inside
     * the box.
     */
    static public class NetworkBox extends BlueBox{
	////////////////////////////////////// Variables
	private String repositoryID;

	////////////////////////////////////// Methods
	/**
	 * Just sets the blue-box and stores the REP-ID attribute from the input.
	 *
	 * @param p location for doing drawing
	 * @param input Data object wrapped by this NetworkBox
	 */
	public NetworkBox(Point p, ModelItem input){
	    super(p, input.getID(), input);

	    try{
		repositoryID = input.getSingleTextAttribute("REP-ID");
		if(repositoryID == null) repositoryID = input.getID();
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	}

	/**
	 * The offsets add up from one line to the next. Starting from (5,35)-(45,35), the lines become
	 * (15,25)-(35,45), (25,15)-(25,55) and (35,25)-(15,45), and all of them cross at (25,35).
	 */
	int[][] gaps = new int[][]{{0,0,0,0}, {10,-10,-10,10}, {10,-10,-10,10}, {10,10,-10,-10}};
	public void drawInternals(Graphics2D g2){
	    double xStart = ORIGIN.x + 5;
	    double yStart = ORIGIN.y + rectangle.height - 25;
	    double xEnd = ORIGIN.x + rectangle.width - 5;
	    double yEnd = ORIGIN.y + rectangle.height - 25;
	    for(int i = 0; i < gaps.length; i++){
		xStart += gaps[i][0];
		yStart += gaps[i][1];
		xEnd += gaps[i][2];
		yEnd += gaps[i][3];
		draw(g2, new Line2D.Double(xStart, yStart, xEnd, yEnd), Color.BLACK);
	    }
	}

	public String getRepID(){ return repositoryID; }
	public void toXML(PrintStream out){
	    out.println("\t<DATA ID=\"" + label + "\" REP-ID=\"" + getRepID() + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    out.println("\t</DATA>");
	}
    }

    /**
     * Graphic representation for Microarray objects. Mountains!
     */
    static public class MicroarrayBox extends BlueBox{
	////////////////////////////////////// Variables
	private String repositoryID;

	////////////////////////////////////// Methods
	/**
	 * Just sets the blue-box and stores the REP-ID attribute from the input.
	 *
	 * @param p location for doing drawing
	 * @param input Data object wrapped by this MicroarrayBox
	 */
	public MicroarrayBox(Point p, ModelItem input){
	    super(p, input.getID(), input);

	    try{
		repositoryID = input.getSingleTextAttribute("REP-ID");
		if(repositoryID == null) repositoryID = input.getID();
	    }catch(Exception ex){
		ex.printStackTrace();
	    }
	}

	/**
	 * The offsets add up from one line to the next. The lines are (5,35)-(45,35), (5,45)-(45,45),
	 * then the uprights (15,25)-(15,55), (25,25)-(25,55) and (35,25)-(35,55).
	 */
	int[][] gaps = new int[][]{{0,0,0,0}, {0,10,0,10}, {10, -20, -30, 10}, {10,0,10,0}, {10,0,10,0}};
	public void drawInternals(Graphics2D g2){
	    double xStart = ORIGIN.x + 5;
	    double yStart = ORIGIN.y + rectangle.height - 25;
	    double xEnd = ORIGIN.x + rectangle.width - 5;
	    double yEnd = ORIGIN.y + rectangle.height - 25;
	    for(int i = 0; i < gaps.length; i++){
		xStart += gaps[i][0];
		yStart += gaps[i][1];
		xEnd += gaps[i][2];
		yEnd += gaps[i][3];
		draw(g2, new Line2D.Double(xStart, yStart, xEnd, yEnd), Color.BLACK);
	    }
	}

	public String getRepID(){ return repositoryID; }
	public void toXML(PrintStream out){
	    out.println("\t<DATA ID=\"" + label + "\" REP-ID=\"" + getRepID() + "\" " +
			"X=\"" + position.x + "\" Y=\"" + position.y + "\">");
	    toParentXML(out);
	    out.println("\t</DATA>");
	}
    }
}
