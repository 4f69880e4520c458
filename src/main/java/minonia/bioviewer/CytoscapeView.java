package minonia.bioviewer;

import cytoscape.CyNetwork;
import cytoscape.CyNode;
import cytoscape.Cytoscape;
import cytoscape.CytoscapeInit;
import cytoscape.view.CyNetworkView;
import cytoscape.view.CytoscapeDesktop;

import minonia.MinoniaException;
import minonia.adapters.SIFAdapter;
import minonia.model.ModelItem;
import minonia.model.ModelItemCollection;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;
import minonia.repository.SearchAttribute;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;

/**
 * A viewer designed for viewing networks using the Cytoscape library.
 */

public class CytoscapeView extends AbstractViewer implements Constants
{

/**
 * The panel containing any toolbar buttons and search settings 
 * for this visualization
 */
private JToolBar toolBar;
/**
 * The panel containing the Cytoscape component.
 */
private JPanel cytoscapePanel;

/**
 * Label providing identifier of the current network.
 */
private JLabel nameLabel;

/**
 * Combo box listing nodes in the network and allowing for selection
 * of one node for highlighting.
 */
private JComboBox nodeCombo;

/**
 * Check box deciding whether nodes found will be added to current selection or not.
 */
private JCheckBox newselectNode;

/**
 * Button for selecting the node currently selected in the nodeCombo box.
 */
private JButton selectNodeButton;

/**
 * Button for highlighting the node currently selected in the view.
 */
private JButton identifyNodeButton;

/**
 * Symbolizes a protein that is transmembrane
 */
private JCheckBox isTransmembrane;

/**
 * Combo box listing molecule localization
 * */
private JComboBox localization;

/**
 * Text box for inputing how many interaction sites the selected nodes should have
 */
private JTextField interactionSiteCount;

/**
 * Text box for inputing the required percent of interaction residues
 */
private JTextField interactionResiduePercent;

/**
 * Check box for selecting proteins with no beta-sheets
 */
private JCheckBox hasNoBeta;

/**
 * Check box for selecting proteins with no alpha helicies
 */
private JCheckBox hasNoAlpha;

/**
 * Check box for selecting proteins with tertiary structure
 */
private JCheckBox hasPDB;

/**
 * Check box for selecting proteins with swissprot data
 */
private JCheckBox hasSwissProt;

/**
 * Check box deciding whether nodes found will be added to current selection or not.
 */
private JCheckBox newselect;

/**
 * Button for selecting the nodes matching the criteria currently selected in the toolbar.
 */
private JButton selectNodesButton;

/**
 * Button for exporting the selected protein.
 */
private JButton exportProteinButton;

private JButton zoomIn;
private JButton zoomOut;

private CyNetwork cynetwork;
private CyNetworkView cynetworkview;

private String[] protIDs;


/**
 * Constructs a new CytoscapeViewr data viewer.
 * @param data A Network Object containing the data to display
 * @param parent The WorkspaceElement containing the data being displayed
 * @param bv The Bioviwer panel used to view this data
 * @exception MinoniaException
 */
public CytoscapeView(ModelItem data, WorkspaceElement parent, Bioviewer bv) throws MinoniaException
{
	super(data, parent, bv);
}


public CytoscapeView(ModelItem data) throws MinoniaException
{
	super(data);
}

/**
 * Only Network data is accepted; setView and the button handlers cast data to Network without
 * checking again.
 */
protected boolean validInput(ModelItem data)
{
	boolean valid = false;
	
	if(data instanceof Network)
		valid = true;
	return valid;
}

public String getName()
{
	return "Cytoscape";
}

protected JPanel setView() throws MinoniaException
{
	JPanel panel = new JPanel();
	panel.setLayout(new BorderLayout());
	
	// The toolbar is built before the Cytoscape panel, and the two are laid out side by side with
	// the toolbar on the east edge.
	createToolBar(data.getID(), (Network)data);
	
	createCytoscapePanel();
	
	panel.add(toolBar, BorderLayout.EAST);
	panel.add(cytoscapePanel, BorderLayout.CENTER);
	
	return panel;
}


/**
 * Constructs and lays out the toolbar, with its requisite components.
 * @param toolbarName A string containing the name of the toolbar to create
 * @param network A Network Object containing the data to display
 */

private void createToolBar(String toolbarName, Network network)
{
	toolBar = new JToolBar();

	// One column of 22 equal-height rows; this method adds 20 components, and adding more than 22
	// makes GridLayout open a second column.
	toolBar.setLayout(new GridLayout(22,1));
	// Add the label that identifies the current network.
	nameLabel = new JLabel(toolbarName);
	nameLabel.setFont(new Font("Serif", Font.BOLD, 14));
	toolBar.add(nameLabel);

	JPanel panel = new JPanel();
	// The zoom buttons pass false so they show only their icon, with the sign as tooltip.
	zoomIn = makeButton("Zoom In", "plus", "+", false);
	zoomIn.setEnabled(true);
	zoomOut = makeButton("Zoom Out", "minus", "-", false);
	zoomOut.setEnabled(true);
	
	panel.add(zoomIn);
	panel.add(zoomOut);
	toolBar.add(panel);
	
	toolBar.add(new JLabel(""));

	// Add a node combo box with exhaustive list of all current nodes.
	protIDs = new String[network.size()];
	Iterator it = network.iterator();
	// A TreeSet sorts the node IDs and drops repeated ones, so the combo lists them in ascending
	// order; index j in protIDs is index j in the combo, which the identify branch relies on.
	TreeSet ts = new TreeSet();
	while (it.hasNext()) ts.add(((NetworkNode)it.next()).getID());
	int k = 0;
	for (Iterator i = ts.iterator(); i.hasNext(); ) protIDs[k++] = (String)i.next();
	nodeCombo = Constants.Methods.createComboBox(protIDs, "Select a Node ID");
	toolBar.add(new JLabel("Network Proteins: "));
	toolBar.add(nodeCombo);
	
	newselectNode = new JCheckBox("overwrite", true);
	newselectNode.setToolTipText("Overwrite current selection");
	// Add a button to select a node.
	selectNodeButton = makeButton("select a node", "Zoom16", "Select Node");
	selectNodeButton.setEnabled(true);
	JPanel pan = new JPanel();
	pan.setLayout(new BorderLayout());
	pan.add(selectNodeButton, BorderLayout.CENTER);
	pan.add(newselectNode, BorderLayout.EAST); 
	toolBar.add(pan);

	// Add a button to identify a node.
	identifyNodeButton = makeButton("identify selected node", "Zoom16", "Identify Selected Node");
	identifyNodeButton.setEnabled(true);
	toolBar.add(identifyNodeButton);
	
	toolBar.add(new JLabel(""));
	isTransmembrane = new JCheckBox("Transmembrane Protein");
	toolBar.add(isTransmembrane);
	
	String[] localizations =  {"all", "Cytoplasmic", "Mitochondria", "DNA-binding", "Nuclear non-DNA-binding", "Organellar", "Extra-cellular"};
	localization = null;
	
	interactionSiteCount = new JTextField("");
	toolBar.add(new JLabel("Count of interaction sites: "));
	toolBar.add(interactionSiteCount);
	
	interactionResiduePercent = new JTextField("");
	toolBar.add(new JLabel("Percent of interaction residues: "));
	toolBar.add(interactionResiduePercent);
	
	hasNoBeta = new JCheckBox("Has no beta sheets");
	toolBar.add(hasNoBeta);
	
	hasNoAlpha = new JCheckBox("Has no alpha helicies");
	toolBar.add(hasNoAlpha);
	
	hasPDB = new JCheckBox("Has tertiary structure (PDB)");
	toolBar.add(hasPDB);
	
	hasSwissProt = new JCheckBox("Has SwissProt entry");
	toolBar.add(hasSwissProt);
	
	selectNodesButton = makeButton("select matching nodes", "Zoom16", "Select Nodes");
	selectNodesButton.setEnabled(true);
	JPanel jp = new JPanel();
	jp.setLayout(new BorderLayout());
	jp.add(selectNodesButton, BorderLayout.CENTER);
	toolBar.add(jp);

	toolBar.add(new JLabel(""));
	
	// Add a button to export selected proteins to workspace
	exportProteinButton = makeButton("export selection to workspace", "Export16", "Export Protein(s)");
	exportProteinButton.setEnabled(true);
	toolBar.add(exportProteinButton);
}

protected JButton makeButton(String name, String icon, String toolTip)
{
    return makeButton(name, icon, toolTip, true);
} 

/**
 * Every toolbar button reports to buttonClicked, which tells buttons apart by reference, so a new
 * button needs its own branch there.
 */
protected JButton makeButton(String name, String icon, String toolTip, boolean setText)
{
	JButton button = Constants.Methods.createButton(name, icon, toolTip, setText);
    button.addActionListener(
        new ActionListener()
        { public void actionPerformed(ActionEvent e) { buttonClicked(e); } });
    return button;
} 

/*
 * Creates and formats the Cytoscape panel to be rendered
 * in the main viewing area.
 */
private void createCytoscapePanel() throws MinoniaException
{
	// The properties file comes from the cytoscape.props system property, falling back to a fixed
	// path; Cytoscape is started headless and without dialogs.
	String[] props = {"-props", System.getProperty("cytoscape.props", "C:\\Program Files\\Cytoscape 2.1\\cytoscape.props"), "-headless","-noDialog"};
   
	CytoscapeInit init = new CytoscapeInit();
	// A failed init only prints the usage text; building the panel carries on regardless.
	if (!init.init(props)) System.out.println(init.getHelp());
	
	CytoscapeDesktop cyDesktop = Cytoscape.getDesktop();
	
	String filename = ((Network)data).getGmlFilename();
	
	// Networks without a GML file are written as SIF to temp.sif in the working directory,
	// replacing any earlier file of that name.
	if (filename == null) 
	{
		filename = "temp.sif";
		SIFAdapter adap = new SIFAdapter();
		try { adap.printStructure(data, filename); }
	catch (Exception eio) { throw new 
		MinoniaException("File IO Error: " + eio.getMessage()); }
	}
	
	cynetwork = Cytoscape.createNetworkFromFile(filename);
	cynetworkview = Cytoscape.createNetworkView(cynetwork);
	
	cytoscapePanel = new JPanel();
	JScrollPane sp = new JScrollPane();
	sp.setViewportView(cynetworkview.getComponent());
	
	cytoscapePanel.setLayout(new BorderLayout());
	cytoscapePanel.add(sp, BorderLayout.CENTER);
	
	// The Cytoscape desktop stays hidden; only the network view component is shown, inside this
	// panel's scroll pane.
	cyDesktop.setVisible(false);
}

/**
*  This method will return a node which has the id = name.
*
*  If no node matches the name, then it will return null.
*
*/
private CyNode getCytoscapeNode(String name) 
{
	CyNode gen_net_node = null;
		
    List<CyNode> nodes_found = Cytoscape.getCyNodesList();
        
        
    for (CyNode node : nodes_found)
    {
    	// Matching ignores case, so IDs that differ only in case resolve to the first node listed.
    	if (node.getIdentifier().equalsIgnoreCase(name)) 
        {
            gen_net_node = node;
            break;
        }
    }
    return gen_net_node;
}


/**
*  This method will return a node which has the id = name.
*  It will return null if no node with that id can be found.
*/
private ModelItem getMinoniaNode(String name) 
{
	ModelItem gen_net_node = null;
	for (Iterator i = ((Network)data).iterator(); i.hasNext();) 
	{
		ModelItem t_node = (ModelItem) i.next();
		if (t_node.getID().equalsIgnoreCase(name)) 
		{
			gen_net_node = t_node;
			break;
		}
	}
	return gen_net_node;
}

/**
 * Handles button click events for buttons in the toolbar.  It determines which button
 * was pressed and then calls the appropriate search function.
 *
 * @param bE The ActionEvent generated when the button was pressed
 */

private void buttonClicked(ActionEvent bE)
{
    // Each branch catches and prints its own exceptions, so a failed action leaves earlier steps
    // of that action in place and never reaches the caller.
    if (bE.getSource() == selectNodeButton)
	{
		try 
		{
			// The combo text is trimmed before the lookup.
			CyNode gen_net_node =getCytoscapeNode(nodeCombo.getSelectedItem().toString().trim());
        	// Unselect all
			if (newselectNode.isSelected()) cynetwork.unFlagAllNodes();
            cynetwork.setFlagged(gen_net_node, true);
		  }
        catch(Exception e) 
		{
        	e.printStackTrace();
		}
	} 
    else if (bE.getSource() == identifyNodeButton)
	{
    	try 
		{
			Set selectedNodes = cynetwork.getFlaggedNodes();
			// Only acts when exactly one node is flagged
			for (Iterator i = selectedNodes.iterator(); i.hasNext();) 
			{
				CyNode n = (CyNode)i.next();
				if (!i.hasNext()) 
				{
					for (int j=0; j<protIDs.length; j++)
						if (protIDs[j].equalsIgnoreCase(n.getIdentifier())) 
						{
							nodeCombo.setSelectedIndex(j);
							break;
						}
				}
				// The loop never goes past its first element; it only takes one node from the set,
				// and acts on it only when that node is also the last.
				break;
			}
    	}
		catch (Exception ex) 
		{
			ex.printStackTrace();
		}
    }
    else if (bE.getSource() == selectNodesButton)
	{
    	try 
		{
			Vector v = new Vector();
			if (isTransmembrane.isSelected())
				v.add( new SearchAttribute("TRANSMEMBRANE", 0.0, SearchAttribute.GREATER_THAN, "PROF"));
			String h = interactionSiteCount.getText();
			// -1 marks an empty or non-numeric field; such a field, or any negative number, adds
			// no criterion. Entering 3 requires at least 3 binding sites.
			double z = -1;
			try { z = Double.parseDouble(h); } catch (NumberFormatException XNFE) {}
			if (z>=0)
				v.add( new SearchAttribute("COUNT.IS_BINDING_SITE", new Double(z), SearchAttribute.GREATER_THAN_EQUAL, "ISIS") );
			h = interactionResiduePercent.getText();
			z = -1;
			try { z = Double.parseDouble(h); } catch (NumberFormatException XNFE) {}
			if (z>=0)
				v.add( new SearchAttribute("PERCENTAGE.IS_BINDING_SITE", new Double(z), SearchAttribute.GREATER_THAN_EQUAL, "ISIS") );
			if (hasNoBeta.isSelected())
				v.add( new SearchAttribute("COUNT.Secondary Structure State.S", new Double(0), SearchAttribute.LESS_THAN_EQUAL, "PROF") );
			if (hasNoAlpha.isSelected())
				v.add( new SearchAttribute("COUNT.Secondary Structure State.H", new Double(0), SearchAttribute.LESS_THAN_EQUAL, "PROF") );
			if (hasPDB.isSelected())
				v.add( new SearchAttribute("DATASOURCES", "PDB", SearchAttribute.CONTAINS) );
			if (hasSwissProt.isSelected())
				v.add( new SearchAttribute("PROTEINDATABASE", "swiss", SearchAttribute.EQUALS, "FASTA") );
			SearchAttribute[] atts = new SearchAttribute[v.size()];
			v.copyInto(atts);
			String[] foundNames = parent.getRepository().findIDsInCollection((ModelItemCollection)data, atts);
			// Unselect all
            if (newselectNode.isSelected()) cynetwork.unFlagAllNodes();
			for (int i=0; i<foundNames.length; i++) 
			{
				CyNode gen_net_node = getCytoscapeNode(foundNames[i]);
				// Found IDs with no node in the Cytoscape network are skipped.
				if (gen_net_node != null)
					cynetwork.setFlagged(gen_net_node, true);
			}
	 	} 
		catch (Exception ex) 
		{
			ex.printStackTrace();
	 	}
	}
	else if (bE.getSource() == exportProteinButton)
	{
		try 
		{
			// Export does nothing when this viewer has no parent workspace element or no icon.
			if (parent == null || icon == null) 
				return;
			    
			Set selectedNodes = cynetwork.getFlaggedNodes();
			   
			for (Iterator i = selectedNodes.iterator(); i.hasNext();) 
			{
				CyNode n = (CyNode)i.next();
			 	ModelItem minonia_node = getMinoniaNode(n.getIdentifier());
			 	parent.addDataObject(minonia_node, icon);
			}
		}
		catch(Exception e) 
		{
			e.printStackTrace();
		}
    }
    else
    {
    
    	// The zoom steps are not inverses: one step in and one out leaves the zoom at 1.1 × 0.9 =
    	// 0.99 of where it started.
    	if (bE.getSource() == zoomIn)
    		cynetworkview.setZoom(cynetworkview.getZoom() * 1.1);
    	else if (bE.getSource() == zoomOut)
    		cynetworkview.setZoom(cynetworkview.getZoom() * 0.9);
    }
}

}
