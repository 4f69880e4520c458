/*
 * A Swing panel for building a data-flow diagram of data objects, viewers, analysis tools and
 * selections; a toolbar of element buttons and two combo boxes picks what to add, while a
 * WorkspaceSketch draws and holds the elements. The constructor reads tool types from the
 * properties, builds one template per viewer class by reflection, and shortens the repository's
 * data type names for display. Each toolbar button sets selectedType (200, 201 or 202 from the
 * data, viewer and tool selectors) and the sketch mode, and picking an item in the left combo
 * fills the right combo for that type. fromXML rebuilds a saved diagram in three passes, then
 * links elements and restores tool state.
 */
package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.repository.Repository;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is the workspace for specifying data flows.  It is a panel that
 * allows users to graphically create, display, modify, and save interconnections of
 * data flows.  There are four element categories: data objects, viewers, analysis
 * tools, and selections.
 */
public class Workspace extends JPanel implements Constants {

	/**
	 * VIEWER_NAMES and VIEWER_CLASS are parallel arrays: the name at index i belongs to the class
	 * at index i, which addViewer, populateViewers and the template array all rely on.
	 */
	public static String[] VIEWER_NAMES = {"Sequence Viewer", "JMOL", "Alignment Viewer",
		"Cytoscape", "SWISSMODEL", "ESYPRED"};

	public static String[] VIEWER_CLASS = {"minonia.bioviewer.ProfView",
		"minonia.bioviewer.JmolView",
		"minonia.bioviewer.AlignmentView",
		"minonia.bioviewer.CytoscapeView",
		"minonia.bioviewer.SwissModelView",
		"minonia.bioviewer.EsyPredView"};

	/**
	 * One instance per VIEWER_CLASS entry, each built with a null ModelItem; in this class they
	 * are used only to answer validInput in populateViewers.
	 */
	public static AbstractViewer[] VIEWER_TEMPLATE;
	public static String[] TOOLS = {};	// all tool types from the properties
	public static String[] NETWORKTOOLS = {}; // tool types without an ID suffix

	private MinoniaProperties properties;
	private Repository repository;
	private int selectedType = 0;
	private WorkspaceSketch sketch;
	private Bioviewer parent;
	private String filename;
	private boolean hasChanged = false;
	private String[] dataTypes;
	private String[] datatypeList;
	private JButton squareButton;	// indicate data element
	private JButton circleButton;	// indicate viewer
	private JButton toolButton;	// indicate tool
	private JButton lineButton = null;	// never created, stays null
	private JComboBox leftCombo;
	private JComboBox rightCombo;
	private JLabel leftLabel;
	private JLabel rightLabel;

	public Workspace (String filename, MinoniaProperties properties,
	                  Repository repository, Bioviewer parent) throws MinoniaException {
		this.filename = filename;
		this.properties = properties;
		this.parent = parent;
		this.repository = repository;
		
		// TOOLS and NETWORKTOOLS are static, so every new Workspace replaces the lists seen by all
		// instances; a tool goes into NETWORKTOOLS only when its "<tool>-IDSUFFIX" property is
		// absent.
		TOOLS = properties.getMultipleProperties("TOOLTYPES", ",");	// get tool list from properties
		Vector v = new Vector();
		for (int i = 0;i < TOOLS.length;i++) {
			if (properties.getProperty(TOOLS[i] + "-IDSUFFIX") == null)	// if tools DO NOT have IDSUFFIX
				v.add(TOOLS[i]);
		}
		
		NETWORKTOOLS = new String[v.size()];
		v.toArray(NETWORKTOOLS);

		// create a template for each viewer type that will be added to the workspace
		VIEWER_TEMPLATE = new AbstractViewer[VIEWER_NAMES.length];
		for (int i = 0;i < VIEWER_NAMES.length;i++) {
			try {
				// Each viewer class needs a public constructor taking one ModelItem; any
				// reflection failure aborts construction with a MinoniaException naming the class.
				Class viewerType = Class.forName(VIEWER_CLASS[i]);
				Class[] argtypes = {ModelItem.class};
				Object[] params = {null};
				Constructor ce = viewerType.getConstructor(argtypes);
				VIEWER_TEMPLATE[i] = (AbstractViewer) ce.newInstance(params);
			} catch (Exception ee) {
				throw new MinoniaException("Invalid viewertype "+VIEWER_CLASS[i]+": class not found.");
			}
		}

		// constructing datatype list
		dataTypes = repository.getDataTypes();
		datatypeList = new String[dataTypes.length];
		for (int i = 0;i < dataTypes.length;i++) {
			// Keeps the text after the last dot, e.g. "minonia.model.Sequence" shows as
			// "Sequence"; dataTypes keeps the full names at the same indices so a combo index maps
			// back to the full type.
			int index = dataTypes[i].lastIndexOf(".");
			if (index >= 0) {
				datatypeList[i] = dataTypes[i].substring(index+1);
			} else {
				datatypeList[i] = dataTypes[i];
			}
		}

		// create workspace controller and put all pieces together
		sketch = new WorkspaceSketch (this, properties, repository);
		this.setLayout(new BorderLayout());
		// makeWorkspaceToolbar calls selectDataObject, which uses sketch, so the sketch has to
		// exist before the toolbar is built.
		this.add(makeWorkspaceToolbar(), BorderLayout.NORTH);
		this.add(sketch, BorderLayout.CENTER);

		// The toolbar setup enabled the controls through selectDataObject, so they are turned off
		// again until a toolbar button is pressed.
		disableAll(); // disable all controls
		sketch.setMode(0); // initial sketch mode
	}

	public Bioviewer getFrame() {
		return parent;
	}

	public WorkspaceSketch getWorkspaceSketch() {
		return sketch;
	}

	public Repository getRepository () {
		return repository;
	}

	public int getElementType() {
		// defining the current element being selected
		return selectedType;
	}

	public String getLeftComboSelectedString() {
		return leftCombo.getSelectedItem().toString().trim();
	}

	public String getRightComboSelectedString() {
		Object obj = rightCombo.getSelectedItem();
		// Gives null when the right combo is empty, e.g. before a left item has been chosen.
		return obj == null? null: obj.toString().trim();
	}

	public Object getLeftComboSelected () {
		return leftCombo.getSelectedItem();
	}

	public Object getRightComboSelected () {
		return rightCombo.getSelectedItem();
	}

	public String getFilename() {
		return filename;
	}

	public boolean hasChanged () {
		return hasChanged;
	}

	public void changed() {
		hasChanged = true;
	}
	
	//This is the "Create" box area
	private JToolBar makeWorkspaceToolbar() {
		class AL implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				selectElementType(e);
			}
		}
		AL actionListener = new AL();

		class IL implements ItemListener {
			public void itemStateChanged(ItemEvent e) {
				selectListItem (e);
			}
		}
		IL itemListener = new IL();

		JToolBar toolbar = new JToolBar();

		squareButton =  Methods.createButton("add data object","rectangle","data");
		squareButton.addActionListener(actionListener);
		
		circleButton = Methods.createButton("add viewer","circle","viewer");
		circleButton.addActionListener(actionListener);
		
		toolButton = Methods.createButton("add analysis tool","triangle","tool");
		toolButton.addActionListener(actionListener);
		
		toolbar.add(squareButton);
		toolbar.add(circleButton);
		toolbar.add(toolButton);

		String[] comboCtrlList = new String[] {};
		leftCombo = Methods.createComboBox(comboCtrlList, "", true);
		leftCombo.addItemListener(itemListener);
		
		rightCombo = Methods.createComboBox(comboCtrlList, "", true);
	
		leftLabel = new JLabel ("?", SwingConstants.RIGHT);
		leftLabel.setMaximumSize (new Dimension(50, 25));
		
		rightLabel = new JLabel ("?", SwingConstants.RIGHT);
		rightLabel.setMaximumSize (new Dimension(50, 25));

		toolbar.add(leftLabel);
		toolbar.add(leftCombo);
		toolbar.add(rightLabel);
		toolbar.add(rightCombo);

		toolbar.setBorder (BorderFactory.createRaisedBevelBorder());

		// Fills the left combo with data types so the toolbar starts in the data-object state.
		selectDataObject ();

		return toolbar;
	}
	
	// reporting hook; does nothing here
	public void report(String message) {}
	
	private void setComboData (JComboBox combo, Object[] data, String tooltip) {
		if (tooltip != null) {
			combo.setToolTipText(tooltip);
		}
		// Callers pass null data to empty the right combo until a left item is chosen.
		combo.removeAllItems();
		if (data != null) {
			for (int i = 0;i < data.length;i++) combo.addItem(data[i]);
		}
	}

	/**
	 * Add a new viewer in the sketch
	 */
	public void addViewer (String item, WorkspaceElement source, ModelItem data) throws MinoniaException {
		for (int i = 0; i < VIEWER_NAMES.length;i++) {
			// An unknown display name matches nothing and adds no viewer.
			if (VIEWER_NAMES[i].equals(item)) {
				parent.addViewer(data, source, VIEWER_CLASS[i]);
				break;
			}
		}
	}

	/**
	 * Add a new selection in the sketch
	 */
	public void addSelection (Selection data, WorkspaceElement source) throws MinoniaException {
		sketch.createSelection (source.getChildStart(), data, source);
	}

	/**
	 * Add a new data object in the sketch
	 */
	public void addDataObject (ModelItem data, WorkspaceElement viewerSource) throws MinoniaException {
		sketch.createDataElement (viewerSource.getChildStart(), data, viewerSource);
	}

	private void selectElementType (ActionEvent actionPerform) {

		if(actionPerform.getSource() == squareButton) {
			selectDataObject ();
		} else if (actionPerform.getSource() == circleButton) {
			selectViewer ();
		} else if (actionPerform.getSource() == toolButton) {
			selectAnalysisTool ();
		} else if (actionPerform.getSource() == lineButton) {
			selectConnection ();
		}
	}

	private void selectDataObject () {
		enableAll ();
		// selectedType is set before the left combo is filled, because adding items can select the
		// first one and reach selectListItem, which branches on this value.
		selectedType = 200;
		sketch.setMode (1);
		rightLabel.setText ("Items: ");
		setComboData (rightCombo, null, "data IDs");
		leftLabel.setText("Types: ");
		setComboData (leftCombo, datatypeList, "data types");
		sketch.highlightElement (null);
	}

	private void selectViewer () {
		enableAll ();
		selectedType = 201;
		sketch.setMode (1);
		rightLabel.setText ("Viewers: ");
		setComboData (rightCombo, null, "available viewers");
		leftLabel.setText("Objects: ");
		// Only elements listed for 200 are offered, and populateViewers casts the chosen one to
		// BlueBox.
		WorkspaceElement[] list = sketch.listElements (200);
		setComboData (leftCombo, list, "data objects");
	}

	private void selectAnalysisTool () {
		enableAll ();

		selectedType = 202;
		sketch.setMode (1);
		rightLabel.setText ("Tools: ");
		setComboData (rightCombo, null, "available analysis tools");
		leftLabel.setText ("Objects: ");

		// The analysis tool selector lists the sketch elements registered under 205, unlike the
		// viewer selector's 200.
		WorkspaceElement[] list = sketch.listElements (205);
		setComboData (leftCombo, list, "data objects");
	}

	private void selectConnection () {
		// Connection mode disables the combos, since drawing a link needs no type or item choice.
		disableAll ();
		selectedType = 203;
		sketch.setMode(3);
	}

	public void disableAll() {
		rightLabel.setEnabled(false);
		leftLabel.setEnabled(false);
		leftCombo.setEnabled(false);
		rightCombo.setEnabled(false);
	}

	public void enableAll () {
		rightLabel.setEnabled(true);
		leftLabel.setEnabled(true);
		leftCombo.setEnabled(true);
		rightCombo.setEnabled(true);
	}

	private void selectListItem (ItemEvent e) {
		// Only selection events from the left combo are handled; deselect events raised while
		// items are replaced are ignored.
		if (e.getSource () == leftCombo && e.getStateChange() == ItemEvent.SELECTED) {
			if (selectedType == 200) {
				int index = leftCombo.getSelectedIndex();
				// With no selection the first data type is used.
				if (index < 0) index = 0;
				populateDataID (dataTypes[index]);
			} else if (selectedType == 201) {
				populateViewers ((WorkspaceElement.BlueBox) getLeftComboSelected());
			} else if (selectedType == 202) {
				populateTools ((WorkspaceElement) getLeftComboSelected());
			}
		}
	}

	private void populateDataID (String dataType) {
		String[] list = new String[0];
		try {
			// On a repository failure the stack trace is printed and the right combo is emptied.
			list = repository.listID (dataType);
		} catch (MinoniaException ee) {
			ee.printStackTrace();
		}
		setComboData (rightCombo, list, null);
	}

	private void populateViewers (WorkspaceElement.BlueBox blueBox) {
		sketch.highlightElement (blueBox);
		Vector<String> v = new Vector<String>();

		for (int i = 0; i < VIEWER_TEMPLATE.length; i++) {
			// Every viewer template is asked whether it accepts the box's data, so the right combo
			// lists only viewers that can show it.
			if (VIEWER_TEMPLATE[i].validInput(blueBox.getDataObject())) {
				v.add(VIEWER_NAMES[i]);
			}
		}
		setComboData (rightCombo, v.toArray(), null);
	}

	private void populateTools (WorkspaceElement workspaceElement) {
		sketch.highlightElement(workspaceElement);
		// A ProteinBox is offered every tool type; any other element gets only the tools without
		// an ID suffix.
		setComboData (rightCombo, workspaceElement instanceof WorkspaceElement.ProteinBox?
			TOOLS : NETWORKTOOLS, null);
	}

	public void clear () {
		sketch.clear ();
		// Clearing or saving makes the workspace count as unchanged until changed() is called
		// again.
		hasChanged = false;
	}

	public void toXML (PrintStream f) {
		sketch.toXML (f);
		hasChanged = false;
	}

	public void fromXML (Element element) {
		Hashtable<String, WorkspaceElement> map = new Hashtable<String, WorkspaceElement>();
		Hashtable<String,NodeList> fromTable = new Hashtable<String,NodeList>();
		Hashtable<WorkspaceElement.Tool,Element> toolTable = new Hashtable<WorkspaceElement.Tool,Element>();
		NodeList list = element.getChildNodes();
		// data and tools first, then selections, then viewers
		for (int pass = 0;pass < 3;pass++) {
			for (int i = 0;i < list.getLength();i++) {
				Node node = list.item(i);
				if (node.getNodeType() == Node.ELEMENT_NODE) {
					String cn = ((Element) node).getTagName();
					WorkspaceElement element2;
					// DATA and TOOL come in pass 0 and SELECT in pass 1, so when a viewer is read
					// in pass 2 the element it hangs from is already in the ID map.
					if (cn.equals ("DATA") && pass == 0) {
						element2 = sketch.createDataElement ((Element) node);
						addFrom (map, (Element) node, element2, fromTable);
					} else if (cn.equals ("VIEWER") && pass == 2) {
						// The viewer's parent is the element whose ID matches the first FROM
						// child; viewers are added with no FROM table, so connectFroms never links
						// them and createViewer gets the parent directly.
						WorkspaceElement.BlueBox parent = (WorkspaceElement.BlueBox) map.get((((Element) (((Element) node).getElementsByTagName("FROM").item(0)))).getAttribute("ID"));
						// X and Y are parsed as ints, so a missing or non-numeric attribute throws
						// NumberFormatException.
						Point startPoint = new Point(Integer.parseInt (((Element) node).getAttribute ("X")),
						                             Integer.parseInt (((Element) node).getAttribute ("Y")));
						element2 = sketch.createViewer (startPoint, ((Element) node).getAttribute ("type"), parent);
						addFrom (map, (Element) node, element2, null);
					} else if (cn.equals ("SELECT") && pass == 1) {
						element2 = sketch.createSelection ((Element) node);
						addFrom (map, (Element) node, element2, fromTable);
					} else if (cn.equals ("TOOL") && pass == 0) {
						WorkspaceElement.Tool tool = sketch.createTool ((Element) node);
						addFrom (map, (Element) node, tool, fromTable);
						// Tools are kept with their XML so their state can be restored after
						// connectFroms has linked them.
						if (tool != null) toolTable.put (tool, (Element) node);
					}
				}
			}
		}
		connectFroms (map, fromTable);
		// restore pending requests once the tools are joined to their input
		for (Enumeration<WorkspaceElement.Tool> tools = toolTable.keys();tools.hasMoreElements();) {
			WorkspaceElement.Tool tool = tools.nextElement();
			sketch.setToolState (tool, toolTable.get(tool));
		}
	}

	private void addFrom (Hashtable<String,WorkspaceElement> map, Element element, WorkspaceElement link, Hashtable<String,NodeList> fromTable) {
		// A null element is skipped, so its ID never enters the map and FROM links that name it
		// are dropped later in connectFroms.
		if (link == null) return;
		// A duplicate ID replaces the earlier element in the map, so later lookups find only the
		// last one.
		map.put (element.getAttribute ("ID"), link);
		// getElementsByTagName returns every descendant FROM element, not only direct children.
		if (fromTable != null) fromTable.put (element.getAttribute ("ID"), element.getElementsByTagName("FROM"));
	}

	private void connectFroms (Hashtable<String,WorkspaceElement> map, Hashtable<String,NodeList> fromTable) {
		// For each recorded element, every FROM ID found in the map yields a connection from that
		// element to the recorded one; e.g. a TOOL "t1" holding FROM "d1" links data d1 to tool
		// t1.
		for (Enumeration<String> enumer = fromTable.keys();enumer.hasMoreElements();) {
			String id = enumer.nextElement();
			WorkspaceElement to = map.get(id);
			NodeList list = fromTable.get(id);
			for (int i = 0;i < list.getLength();i++) {
				WorkspaceElement from = map.get (((Element) list.item(i)).getAttribute ("ID"));
				if (from != null) sketch.createConnection (from, to);
			}
		}
	}
}
