package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Selection;

import java.awt.BorderLayout;
import java.awt.Font;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.JLabel;
import javax.swing.JPanel;

/** Abstract class for all viewers.
 */
public class AbstractViewer extends JPanel {

    
    protected ModelItem data;     // *the* data
    protected Bioviewer parent;		// parent

    protected WorkspaceElement icon;	// workspace icon corresponding 
                                        // to this viewer

    protected JLabel sourcelabel;	// informative labels

    protected JPanel datapanel;		// panel where data are displayed

    protected String[] sources;         // sources
    

    private static String[] SecondaryStructSources = { 
        "DSSP",
        "JPRED",
        "PDB",
        "PORTER",
        "PROF",
        "PSIPRED",
        "SABLE1",
        "SABLE2",
        "SAMT99",
        "SSPRO",
        "YASPIN"
    }; 

    /** Returns true if string is a known secondary structure
     *  prediction source.
     */
    public static boolean isSecondaryStruct(String s) {
        // Since array is sorted, can be found quickly using binary search:
        return Arrays.binarySearch(SecondaryStructSources, s) >= 0;
    }

    
    /** Return vector of strings showing possible secondary
     *  structure sources for this viewer's model item.
     */
    protected Vector availableSecondaryStructSources() {
        Vector results = new Vector();
        for (int i = 0; i < sources.length; i++) {
            if (isSecondaryStruct(sources[i]))
                results.add(sources[i]);
        }
        return results;
    }
    
    /** Constructor.
     *  Throws													
     *  MinoniaException if creation of view fails 		
     */                                                         
    protected AbstractViewer(ModelItem item,
                             WorkspaceElement icon,
                             Bioviewer parent)
    			    throws MinoniaException {
	this.data = item;
        if (!validInput(item))
            throw new MinoniaException
            (item.getID() + " is not a valid type for viewer " +
             getName() + ": " + item.getClass().getName());

	this.parent = parent;
	this.icon = icon;
        panelLayout();
    }

    /** Constructor that does not need parent or icon
     *  (these will be relevant for project viewers only).
     */
    protected AbstractViewer(ModelItem item)
        throws MinoniaException {

        this.data = item;
        if (item != null) {
            if (!validInput(item))
                throw new MinoniaException
                (item.getID() + " is not a valid type for viewer " +
                 getName() + ": " + item.getClass().getName());
            panelLayout();
        }
    }


    /** Returns true if the given source
     *  (ignoring case) is one of the sources acceptable
     *  for the viewer.
     */
    public boolean hasSource(String s) {
        boolean found = false;
        for (int i = 0; i < sources.length; i++) {
            if (sources[i].equalsIgnoreCase(s)) {
                found = true;
                break;
            }
        }
        return found;
    }
    
    /** Sets or re-sets the panel layout.
     */
    protected void panelLayout()
        throws MinoniaException {

	// layout panel
	// write information about source
        String message = "DATA SOURCE(S): ";
        String[] src = data.getSources();

        // Catches viewing of a selection 
        // (should not happen any more)
        if (data instanceof Selection) {
            Selection sel = (Selection) data;
            src = sel.getPrimary().getSources();
        }

        if (src.length <= 0) {
            message = message + "unknown";
        }

        sources = src;

        for (int i = 0; i < src.length; i++) {
            message = message + src[i];
            if (i < src.length - 1) {
                message = message + ", ";
            }
        }

        String locus = data.getSingleTextAttribute("LOCUS");

        // add data locus designation, if it exists
        if (locus != null) {
            message = message + " " + locus;
        }
		
        sourcelabel = new JLabel(message);
        sourcelabel.setFont(
	       sourcelabel.getFont().deriveFont(Font.BOLD)		
	);
        datapanel = setView();

        setLayout(new BorderLayout());
        add(sourcelabel, BorderLayout.NORTH);
        add(datapanel, BorderLayout.CENTER);
    }

    /** Generates the viewer panel for the deferred item.
     */
    protected JPanel setView()
        throws MinoniaException {
 
        // default behavior does nothing
        return new JPanel();
    }
	
	
    /** Checks validity of the input model item.
     *  Must be overridden in all subclasses.
     */
    protected boolean validInput(ModelItem item) {
        // default behavior: no valid inputs
        return false;
    }

    /** Name of the specific viewer (subclasses).	
     */
    public String getName() {
        return "Viewer";
    }
	
}
