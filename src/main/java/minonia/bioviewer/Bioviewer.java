package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.protein.Protein;
import minonia.repository.LocalRepository;
import minonia.repository.Repository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Constructor;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 *  Bioviewer is the main class for MINONIA. Basically,
 *  it is the workbench management system for the project.
 *  
 *  It provides an interface for loading/saving a bench, modifying
 *  the repository, adding items to the bench, and adding
 *  viewers to the workbench.
 *
 * @see ModelItem
 * @see AbstractViewer
 * @see Repository
 */
public class Bioviewer extends JFrame implements Constants
{	
	//*******************************************************************
	//private variables
	//*******************************************************************
	//menu bar
	private JMenuBar menuBar;
	private JMenu menuFile;
	private JMenuItem menuFileNew;
	private JMenuItem menuFileOpen;
	private JMenuItem menuFileSave;
	private JMenuItem menuFileSaveAs;
	private JMenuItem menuClearAll;
	private JMenuItem menuFileQuit;
	private JMenu menuRep;
	private JMenuItem menuRepAdd;
	private JMenuItem menuRepNewProt;
	private JMenuItem menuRepCommit;
	private JMenuItem menuRepRestore;
	private JMenu menuHelp;
	private JMenuItem menuHelpAbout;
	
	//toolbar
	private JToolBar toolBar;
	private JButton newButton;
	private JButton openButton;
	private JButton saveButton;
	private JButton clearAll;
	
	//tabbed panes
	private JTabbedPane tabbedPane;		//viewer
	
	//popup menus
	private JPopupMenu tabOptions;
	
	//Database manager
	private MinoniaProperties properties;
	private Repository repository;
	
	//workspace viewer
	private Workspace workspace;

	//class versioning
	private static final String VERSION="2.0";
//*******************************************************************
//Constructors
//*******************************************************************
	/**
	 *  Constructor
	 */
	public Bioviewer(String propertiesFile) throws MinoniaException, IOException
	{
		super ("Minonia 2.0");
		setIconImage(Methods.getAppIcon("gticon"));
		properties = new MinoniaProperties(propertiesFile);
		repository = new LocalRepository(properties);
		createMenu();
		createToolbar();
		getContentPane().add(toolBar,BorderLayout.NORTH);
		createTabbedpane();
		getContentPane().add(tabbedPane,BorderLayout.CENTER);
		Dimension screen = getToolkit().getScreenSize();
		// Centred at two-thirds of the screen: 1920x1080 gives x=320, y=180, size 1280x720.
		setBounds(screen.width/6, screen.height/6, 2*screen.width/3, 2*screen.height/3);
		// Closing goes through the listener below; when checkSaveCurrent returns false the window
		// stays open.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);  // closing asks to save first
		addWindowListener (
			new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					if (checkSaveCurrent()) closeWindow(e);
				}
			}
		);
		setVisible(true);
	}

	//*******************************************************************
	//Getters/Setters
	//*******************************************************************

	/**
	 * getWorkspace
	 * 
	 * Retrieves the current workspace
	 * 
	 * @return the workspace
	 */
	public Workspace getWorkspace(){return workspace;}
	
	/**
	 * getRepository 
	 * 
	 * @return the current repository
	 */
	public Repository getRepository(){return repository;}

 	//*******************************************************************
	//Build Menu
	//*******************************************************************	
	/**
	 * Builds the menu.
	 */
	private void createMenu()
	{
		menuBar = new JMenuBar();
		
		//file menu
		menuFile = new JMenu("Workspace");
		menuFile.setMnemonic('w');
		menuBar.add(menuFile);
		//file->open
		menuFileOpen = addMenuItem(
			"Restore",
			"Restore the workspace from a file",
			menuFile,
			true,
			'O',
			1
		);
		//file->clear
		menuClearAll = addMenuItem(
			"Clear",
			"Clear all items from the workspace",
			menuFile,
			true,
			'E',
			1
		);
		menuFile.addSeparator()	;
		//file->save
		menuFileSave = addMenuItem(
			"Save",
			"Save the current workspace",
			menuFile,
			true,
			'S',
			1
		);
		menuFile.addSeparator()	;
		//file->quit
		menuFileQuit = addMenuItem(
			"Quit",
			"Quit Bioviewer",
			menuFile,
			true,
			'Q',
			1
		);
		
		//repository menu
		menuRep = new JMenu("Repository");
		menuRep.setMnemonic('r');
		menuBar.add(menuRep);

		//repository->add
		menuRepAdd = addMenuItem(
			"Add File",
			"Add the contents of a file to the Repository",
			menuRep,
			true,
			'A',
			1
		);
		//repository->add a new protein
		menuRepNewProt = addMenuItem(
			"Create New Protein",
			"Create a new protein with no data",
			menuRep,
			true,
			'P',
			1
		);
		//repository->restore
		menuRepRestore = addMenuItem(
			"Restore",
			"Restore repository from an existing file",
			menuRep,
			true,
			'R',
			1
		);
		//repository->commit
		menuRepCommit = addMenuItem(
			"Commit",
			"Commits all changes to the Repository",
			menuRep,
			true,
			'C',
			1
		);

		setJMenuBar(menuBar);
	}
	
	/**
	 * addMenuItem
	 *	
	 * Private method for adding a menu item
	 */
	private JMenuItem addMenuItem(String title,String msg, JMenu menu, boolean enable, char shortcut, int modifiers)
	{
		JMenuItem item = new JMenuItem(title);
		item.setToolTipText(msg);
		item.setEnabled(enable);
		// The accelerator uses the platform's menu shortcut key with the given letter.
		item.setAccelerator(KeyStroke.getKeyStroke(shortcut, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		item.addActionListener (
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					menuItemSelected(e);
				}
			}
		);
		menu.add(item);
		return item;
	}

	/**
	 * addMenuItem
	 *	
	 * Private method for creating a menu item without adding it to a menu
	 */
	private JMenuItem addMenuItem(String title,String msg, JMenu menu, boolean enable)
	{
		JMenuItem item = new JMenuItem(title);
		item.setToolTipText(msg);
		item.setEnabled(enable);
		return item;
	}
	
	/**
	 * Creates the toolbar.
	 */
	private void createToolbar()
	{
		toolBar = new JToolBar();
		toolBar.setBorder(BorderFactory.createRaisedBevelBorder());
		//open button
		openButton = addButton("open an existing workbench","open16","open",toolBar);
		openButton.setEnabled(true);
		//save any activity
		saveButton = addButton("save the current workbench","save16","save",toolBar);
		saveButton.setEnabled(true);
		//clear the current workspace
		clearAll = addButton("clear the current workbench","new16","clear",toolBar);
		clearAll.setEnabled(true);
	}
	
	/**
	 * addButton
	 *	
	 * Private method for adding a button
	 */
	private JButton addButton(String tool, String icon, String act, JToolBar bar)
	{
		JButton b = Methods.createButton(tool,icon,act);
		bar.add(b);
		b.addActionListener (
			new ActionListener() 
			{
				public void actionPerformed(ActionEvent e) 
				{
					buttonClicked(e);
				}
			}
		);
		return b;
	}
		
	/**
	 * CreateTabbedpane	
	 *
	 * Creates the tabbed pane and its popup menu.
	 */
	private void createTabbedpane()
	{
		//initialize the tabbed pane
		tabbedPane = new JTabbedPane();
		tabbedPane.addChangeListener(
			new ChangeListener()
			{
				public void stateChanged(ChangeEvent event)
				{
					int selection = tabbedPane.getSelectedIndex();
				}
			}
		);
		tabbedPane.addMouseListener(new PopupListener(this));
		tabOptions = new JPopupMenu();
		JMenuItem item = new JMenuItem("close");
		item.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						// Popups only appear when the selected index is above 0, so this never
						// removes the workspace tab.
						tabbedPane.remove(tabbedPane.getSelectedIndex());
					}
				}
			);
		tabOptions.add(item);
		item = new JMenuItem("pop into frame");
		item.addActionListener(
				new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
					{
						Component comp = tabbedPane.getSelectedComponent();
						if (comp instanceof AbstractViewer == false) 
						{
							JOptionPane.showMessageDialog(null, "Action is only valid for bioviewer.AbstractViewers.", "Bioviewer Error",JOptionPane.ERROR_MESSAGE);
						}
						else
						{
							AbstractViewer v = (AbstractViewer)comp;
							//create a new frame
							JFrame f = new JFrame(v.getName());
							// Closing this frame disposes only the frame, not the main window.
							f.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
							//put the viewer into the frame
							f.getContentPane().add(v);
							//show the new frame
							f.pack();
							// Set after pack, so the frame always opens at 600x550 whatever the
							// viewer's preferred size.
							f.setSize(new Dimension(600,550));
							f.setVisible(true);
						}						
					}
				}
			);
		tabOptions.add(item);
	}

//*******************************************************************
//General Methods
//*******************************************************************

	/**
	 * addSelection
	 *
	 * Add a selection of a particular object
	 *
	 * @param s - the selection to add
	 * @param cont - the WorkspaCeElement that contains the selection.
	 * @throws MinoniaException if the WorkspaceELement does not tap the specified selection.
	 */
	public void addSelection(Selection s, WorkspaceElement cont) throws MinoniaException
	{
		workspace.addSelection(s,cont);
	}

	/**
	 * addDataObject
	 *
	 * Add an object to a particular WorkspaceELement
	 *
	 * @param data - the data object to add
	 * @param cont - the WorkspaceElement that can hold the item.
	 * @throws MinoniaException if the WorkspaceELement does not tap the specified type
	 * of object.
	 */
	public void addDataObject(ModelItem data,WorkspaceElement cont) throws MinoniaException
	{
		workspace.addDataObject(data,cont);
	}
	
	/**
	 * addWorkspace
	 *
	 * Adds a new workspace container into the Bioviewer
	 *
	 * @param filename the file from which to load the workspace.
	 * If null, an empty workspace is created.
	 * @throws MinoniaException if the file cannot be restored.
	 */	
	public void addWorkspace(String filename) throws MinoniaException
	{
		workspace = new Workspace(filename, properties, repository, this);
		// The Workspace must exist before fromXML, which fills it; read errors are shown in a
		// dialog, not thrown, so the tab is still added.
		if (filename != null) fromXML(filename);
		tabbedPane.add("Workspace",workspace);
		// Selects the tab just added, which is the last one.
		tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
	}
	
	/**
	 * addViewer	
	 *
	 * Create a new AbstractViewer and add it to the workbench.
	 *
	 * @param data - the ModelItem to display.
	 * @param type - the type of AbstractViewer to create.
	 * @param cont - the WorkspaceElement providing the data.
	 * @throws MinoniaException if the AbstractViewer cannot be created.
	 */
	public void addViewer(ModelItem data, WorkspaceElement cont, String type) throws MinoniaException
	{
		try
		{
			//get the class of the viewer
			Class viewerClass = Class.forName(type);
			//make sure the viewer is a subclass of AbstractViewer
			if (AbstractViewer.class.isAssignableFrom(viewerClass)==false) throw new MinoniaException("Invalid viewertype "+type+": viewer does not extend AbstractViewer.");
			//load the data before creating the viewer
			if (data instanceof Sequence) ((Sequence)data).getPrimary().loadData(null);
			else data.loadData(null);
			//the viewer needs a (ModelItem, WorkspaceElement, Bioviewer) constructor
			Class[] classes =
			{
				ModelItem.class,
				WorkspaceElement.class,
				this.getClass()
			};
			Object[] args = {data,cont,this};
			// getConstructor needs a public constructor with exactly these parameter types; since
			// the last one is this.getClass(), a subclass of Bioviewer would require a constructor
			// taking that subclass.
			Constructor viewerCons = viewerClass.getConstructor(classes);
			//add the viewer to the workbench
			AbstractViewer view = (AbstractViewer)viewerCons.newInstance(args);
			tabbedPane.add(view.getName(),view);
			tabbedPane.setSelectedIndex(tabbedPane.getTabCount()-1);
		}
		catch (ClassNotFoundException e) {throw new MinoniaException("Invalid viewertype "+type+": class not found.");}
		catch (Exception e2) 
		{
			e2.printStackTrace();
			throw new MinoniaException("Invalid viewertype "+type+": constructor not found.");
		}
	}
	
	/**
	 * flush
	 *
	 * Clears the current workbench of all viewers and data objects
	 */
	private void flush()
	{
		workspace.clear();
		//remove all extra bioviewer.AbstractViewers
		for (int i=tabbedPane.getTabCount()-1 ; i>0 ; i--) 
			tabbedPane.remove(i);
	}

//*******************************************************************
//Event Handlers
//*******************************************************************
	/**
	 * menuItemSelected
	 *
	 * Menu event handler
	 */
	private void menuItemSelected(ActionEvent e)
	{
		if (e.getSource() == menuClearAll)
		{
			if (checkSaveCurrent()) flush();
		}
		else if (e.getSource() == menuFileOpen)
		{
			if (checkSaveCurrent()) openWorkspace();
		}
		else if (e.getSource() == menuFileSave)
		{
			saveWorkspace(false);
		}
		else if (e.getSource() == menuFileQuit)
		{
			if (checkSaveCurrent()) closeWindow(null);
		}
		else if (e.getSource() == menuRepAdd)
		{
			//create the JFileChooser and run it
			File dir = new File(properties.getProperty("DATA-DIRECTORY"));
			JFileChooser fc = new JFileChooser(dir);
			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				String selectedFile = fc.getSelectedFile().getPath();
				// The text after the last dot, upper-cased: "data/x.aln" gives "ALN", which maps
				// to "CLUSTAL". With no dot, lastIndexOf gives -1, the whole path is taken,
				// matches no type, and the dialog is shown.
				String ext = selectedFile.substring(selectedFile.lastIndexOf('.')+1).toUpperCase();
				if (ext.equals("F")) ext = "FASTA";
				else if (ext.equals("ALN")) ext = "CLUSTAL";
				//acceptable types
				String[] types = {"FASTA","PDB","CLUSTAL","BLAST","HSSP","SIF"};
				String[] fileData = null;
				//see if this is an acceptable type
				String[] mainData = {selectedFile,null,ext};
				for (int i=0 ; i<types.length ; i++)
				{
					if (ext.equals(types[i])) 
					{
						fileData = mainData;
						break;
					}
				}
				//display a dialog if necessary
				if (fileData==null)
				{
					//display a dialog to ask the user for the file settings
					NewFileParametersDialog nfd = new NewFileParametersDialog(this,selectedFile,types);
					nfd.pack();
					nfd.setLocationRelativeTo(this);
					nfd.setVisible(true);
					// If the dialog is not confirmed, fileData stays null and nothing is added.
					if (nfd.isEntered()) 
					{
						fileData = nfd.getFileData();
						nfd.dispose();
					}
				}
				//add the data object to the repository
				if (fileData != null)
				{
					// A null item and key are passed, so the repository builds the object from the
					// path and type.
					try{repository.addObject(null,null,fileData[0],fileData[2]);}
					catch (MinoniaException gE)
					{
						JOptionPane.showMessageDialog(null, fileData[0]+" output could not be added: "+gE.getMessage(), "Repository Error",JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		}
		else if (e.getSource() == menuRepNewProt)
		{
			NewProteinParametersDialog nfd = new NewProteinParametersDialog(this);
			nfd.pack();
			nfd.setLocationRelativeTo(this);
			nfd.setVisible(true);
			if (nfd.isEntered())
			{
				String fileData = nfd.getFileData();
				// Blank or whitespace-only input adds nothing.
				if (fileData != null && fileData.trim().length()>0)
				{
					try
					{
						Protein addprot = new Protein();
						// The trimmed, upper-cased text serves both as the ID and as the
						// repository key: " abc1 " becomes "ABC1".
						addprot.setID(fileData.trim().toUpperCase());
						addprot.addAttribute("CreatedByUser","YES");
						repository.addObject(addprot,fileData.trim().toUpperCase());
					}
					catch (MinoniaException gE)
					{
						JOptionPane.showMessageDialog(null, fileData+" could not be added: "+gE.getMessage(), "Repository Error",JOptionPane.ERROR_MESSAGE);
					}
				}
				nfd.dispose();
			}
		}
		else if (e.getSource() == menuRepCommit)
		{
			//create the JFileChooser and run it
			try
			{
				File dir = new File(properties.getProperty("DATA-DIRECTORY"));
				JFileChooser fc2 = new JFileChooser(dir);
				int returnVal = fc2.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					String selectedFile = fc2.getSelectedFile().getPath();
					// try-with-resources closes the file even when commit throws; the error then
					// reaches the dialog below.
					try (java.io.PrintStream out = new java.io.PrintStream(new FileOutputStream(selectedFile))) { repository.commit(out); }
				}
			}
			catch (Exception e2)
			{
				JOptionPane.showMessageDialog(null, "Could not commit repository: "+e2.getMessage(), "Repository Error",JOptionPane.ERROR_MESSAGE);
			}
		}
		else if (e.getSource() == menuRepRestore)
		{
			//create the JFileChooser and run it
			try
			{
				File dir = new File(properties.getProperty("DATA-DIRECTORY"));
				JFileChooser fc2 = new JFileChooser(dir);
				int returnVal = fc2.showOpenDialog(this);
				if (returnVal == JFileChooser.APPROVE_OPTION)
				{
					// connect takes a list of paths; here it holds the single chosen file.
					String[] files = {fc2.getSelectedFile().getPath()};
					repository.connect(files);
				}
			}
			catch (MinoniaException e2)
			{
				JOptionPane.showMessageDialog(null, "Could not restore repository: "+e2.getMessage(), "Repository Error",JOptionPane.ERROR_MESSAGE);
			}
		}
		//redraw
		repaint();
	}
	
	/**
	 * buttonClicked
	 *
	 * Button event handler
	 */
	private void buttonClicked(ActionEvent e)
	{
		if (e.getSource() == clearAll)
		{
			if (checkSaveCurrent()) flush();
		}
		else if (e.getSource() == openButton)
		{
			if (checkSaveCurrent()) openWorkspace();
		}
		else if (e.getSource() == saveButton)
		{
			saveWorkspace(true);
		}
		//redraw
		repaint();
	}

	/**
	 * closeWindow
	 *
	 *  Closes the main window.
	 */
	final void closeWindow(WindowEvent e) 
 	{
    	dispose();
    	// Ends the whole JVM, which also closes any viewer frames that were popped out.
    	System.exit(0);
 	}
 	
 	/**
 	 * openWorkspace
 	 *
 	 * shows the file dialog and opens a workspace into the viewer.
 	 */
	private void openWorkspace()
	{
		try
		{
			//create the JFileChooser and run it
			File dir = new File(properties.getProperty("DATA-DIRECTORY"));
			JFileChooser fc = new JFileChooser(dir);
			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				//close all current viewers and data
				flush();
				String[] files = {fc.getSelectedFile().getPath()};
				// The same file feeds both the repository and the workspace, because toXML writes
				// the repository data inside the WORKSPACE element.
				repository.connect(files);
				fromXML(files[0]);
			}
		}
		catch (MinoniaException e2)
		{
			JOptionPane.showMessageDialog(null, "Could not restore workspace: "+e2.getMessage(), "Repository Error",JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private boolean saveWorkspace(boolean checkExisting)
	{
		boolean ok = true;
		// The toolbar save (checkExisting true) reuses the workspace's file; the menu save, or a
		// workspace with no file yet, always asks for a path.
		if (checkExisting && workspace.getFilename()!=null) ok = toXML(workspace.getFilename());
		else
		{
			//open the JFileChooser and run it
			File dir = new File(properties.getProperty("DATA-DIRECTORY"));
			JFileChooser fc = new JFileChooser(dir);
			int returnVal = fc.showOpenDialog(this);
			if (returnVal == JFileChooser.APPROVE_OPTION)
			{
				//save the workspace to the file
				ok = toXML(fc.getSelectedFile().getPath());
			}
			else ok=false;
		}
		return ok;
	}
	
	private boolean checkSaveCurrent()
	{
		boolean ok = true;
		if (workspace.hasChanged())
		{
			//create a confirmation dialog
			Object[] options = {"Yes","No","Cancel"};
			int n = JOptionPane.showOptionDialog(
			    this,
			    "Would you like to save the current workspace first?",
			    "Save?",
			    JOptionPane.YES_NO_CANCEL_OPTION,
			    JOptionPane.QUESTION_MESSAGE,
			    null,
			    options,
			    options[0]);
			// Index 2 is "Cancel" in the options array, and closing the dialog counts as cancel
			// too; "No" (1) lets the caller go on without saving.
			ok = n!=2 && n!=JOptionPane.CLOSED_OPTION;
			// On "Yes" the result of the save decides, so cancelling the file chooser or a failed
			// write stops the clear, open or quit that asked.
			if (n==0) ok = saveWorkspace(false);
		}
		return ok;
	}
	
	//*******************************************************************
	// XML methods
	//*******************************************************************	
	
	private boolean toXML(String filename)
	{
		boolean ok = true;
		try
		{
			java.io.PrintStream out = new java.io.PrintStream(new FileOutputStream(filename));
			// The WORKSPACE root wraps the repository output followed by the workspace; fromXML
			// rejects any file whose root has another tag name.
			out.println("<WORKSPACE>");
			repository.commit(out);
			workspace.toXML(out);
			out.println("</WORKSPACE>");
			out.flush();
			out.close();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure while writing makes this return false, which also stops a pending clear,
			// open or quit.
			JOptionPane.showMessageDialog(this, "Could not save workspace.","Error",JOptionPane.ERROR_MESSAGE);
			ok=false;
		}
		return ok;
	}
	
	private void fromXML(String filename)
	{
		//parser
		try 
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			//do not resolve external entities or DTDs
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(filename);
			Element elt = doc.getDocumentElement();
			// This must match the root tag written by toXML.
			if (elt.getTagName().equals("WORKSPACE") == false)
			{
				//invalid file
				JOptionPane.showMessageDialog(this, "This file does not contain a valid workspace.","Error",JOptionPane.ERROR_MESSAGE);
			}
			else
			{
				workspace.fromXML(elt);
				// After a restore the workspace tab is brought to the front.
				tabbedPane.setSelectedIndex(0);
			}
		}
		catch (ParserConfigurationException e)
		{
			e.printStackTrace();
			JOptionPane.showMessageDialog(this, "This file does not contain a valid workspace.","Error",JOptionPane.ERROR_MESSAGE);
		}
		catch (SAXException se)
		{
			se.printStackTrace();
			JOptionPane.showMessageDialog(this, "This file does not contain a valid workspace.","Error",JOptionPane.ERROR_MESSAGE);
		}
		catch (IOException ioe)
		{
			ioe.printStackTrace();
			JOptionPane.showMessageDialog(this, "Could not open workspace file.","Error",JOptionPane.ERROR_MESSAGE);
		}
		
	}
	
//*******************************************************************
// Popup listener
//*******************************************************************
	static class PopupListener extends MouseAdapter 
	{
		private final Bioviewer owner;
		PopupListener(Bioviewer owner) {this.owner=owner;}
		public void mousePressed(MouseEvent e) {maybeShowPopup(e);}
    	public void mouseReleased(MouseEvent e) {maybeShowPopup(e);}
    	private void maybeShowPopup(MouseEvent e) 
    	{
        	// The menu opens on the platform popup trigger, or on any press or release made
        	// without the first mouse button.
        	if (e.isPopupTrigger() || (e.getModifiers()&InputEvent.BUTTON1_MASK)==0)
        	{
        		// Tab 0 always holds the workspace, so the popup is only offered for viewer tabs;
        		// "close" and "pop into frame" therefore never act on the workspace itself.
        		if (owner.tabbedPane.getSelectedIndex()>0)
        			owner.tabOptions.show(e.getComponent(),e.getX(), e.getY());
			}
        }
    }
//*******************************************************************
// Main class
//*******************************************************************
	/**
	 *  does nothing but start a new Bioviewer object.
	 * Optionally, a single argument can be provided: an INI file to
	 * load the properties from. The default is minonia.prop.
	 */
	public static void main(String args[]) 
	{
		try
		{
	  		try
	  		{
		   		// This look and feel may be missing on some platforms; any failure is ignored and
		   		// the default look stays.
		   		UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
	  		}
	  		catch (Exception e) 
	  		{}
	  		String filename = "minonia.prop";
	  		// A first argument replaces the default properties file.
	  		if (args.length>0) filename = args[0];
	    	Bioviewer w = new Bioviewer(filename);
	    	// The frame is built without a workspace. Handlers that use it, such as
	    	// checkSaveCurrent and flush, need this call to have run first; it also makes the
	    	// workspace tab 0.
	    	w.addWorkspace(null);
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
		}
	}
}
