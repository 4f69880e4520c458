package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.model.alignment.Alignment;
import minonia.model.alignment.PairwiseAlignmentSet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

/** Viewer showing an alignment as a table.
 */
public class AlignmentView
    extends AbstractViewer
    implements Constants {

    private JTextField selectionName;

    private JButton export1Button;
    private JButton export2Button;

    private JRadioButton newselect, addselect;
    private JLabel nameLabel;
    private JToolBar toolBar;
    private JScrollPane alignmentScrollPane;
    private JTable alignmentTable;

    // Buttons for highlighting pre-existing selections
    private Selection[] relevantSelections;
    private JButton[] selectionButtons;

		
	/**
	 * Constructor.
	 * Throws
	 * MinoniaException if creation of view fails 
	 */                                                         
	public AlignmentView(
		ModelItem item, 
		WorkspaceElement icon,
		Bioviewer     parent)
	    throws MinoniaException {
			super(item, icon, parent);
	}

        /**
	 * Constructor that does not need parent or icon (these
	 * will be irrelevant for internal viewing)
	 * Throws
	 * MinoniaException if creation of view fails 
	 */                                                         
	public AlignmentView(ModelItem item)
	    throws MinoniaException {
			super(item);
	}

	
	/**
	 * Name of the specific viewer (subclasses).	
	 */
	public String getName() {
		return "Alignment Viewer";
	}
	
  
	/**
	 * Checks validity of the input model item.
	 */
    protected boolean validInput(ModelItem input) {
		boolean valid = false;
		if (input instanceof Alignment) {
                    valid = true;
                }
                else if (input instanceof PairwiseAlignmentSet) {
                    try {
                        boolean loaded = input.loadData(null);
                        if (loaded &&
                            ((PairwiseAlignmentSet) input).size() > 0) {

                            data = ((PairwiseAlignmentSet)input).getMultiple();
                            valid = true;
                        }
                    }
                    catch (MinoniaException g) {
                    }
                }
		return valid;
    }
		
	
    /**
     * Generates the viewer panel for the deferred item.
     */

    protected JPanel setView()
        throws MinoniaException {
        
        JPanel mainbox = new JPanel();
		mainbox.setLayout(new BorderLayout());

		createToolBar(data.getID());
		createTable();

		mainbox.add(toolBar, BorderLayout.EAST);
		mainbox.add(alignmentScrollPane, BorderLayout.CENTER);

        return mainbox;
    }

	/**
	 * Create a toolbar with a text field which is the name for the exported selection
	 * and an stack of buttons, one of which exports a selection of targets, the other 
	 * exports the residue selection, and the rest of which simply highlight
	 * pre-existing selections belonging to the master sequence.
	 */
	private void createToolBar(String title) {

		toolBar = new JToolBar();
		toolBar.setLayout(new GridLayout(26, 1));

		// remove "-multiple" to make the title prettier
		int pos = title.indexOf("-multiple");
		if (pos >= 0)
			title = title.substring(0, pos);
		nameLabel = new JLabel(title);
		nameLabel.setFont(new Font("Serif", Font.BOLD, 14));

		toolBar.add(nameLabel);

		// first line: name of selection
		selectionName = Methods.createTextField("Name of exported selection");
		
		// first menu: export options
		
		export1Button = makeButton(
			"export selected targets", 
			"Export16", 
			"Target Export");
		export2Button = makeButton(
			"export residue selection", 
			"Export16", 
			"Residue Selection Export");
		
		// and the second, third, fourth etc. simply make the specified selections visible

		toolBar.add(new JLabel(""));
		toolBar.add(export1Button);                               // Export Selection
		toolBar.add(new JLabel("Name of exported selection:"));
		toolBar.add(selectionName);
		toolBar.add(export2Button);                               // Export Residue Selection

		// Make buttons for existing selections
		WorkspaceElement[] selections =
			parent == null ? new WorkspaceElement[0] : parent.getWorkspace().getWorkspaceSketch().listElements(200);
		
		Vector exportedsels = new Vector();
		Alignment algn = (Alignment) data;
		Sequence master = algn.sequenceAt(0);

		for (int i = 0; i < selections.length; i++) {

			WorkspaceElement wse = selections[i];
			ModelItem modelItem = ((WorkspaceElement.BlueBox)wse).getDataObject();
			if (modelItem instanceof Selection) {
				Selection selection = (Selection) modelItem;
				Sequence parent = selection.getPrimary();
				if (parent == master) {
					exportedsels.addElement(selection);
				}
			}
		}

		relevantSelections = new Selection[exportedsels.size()];
		selectionButtons = new JButton[exportedsels.size()];

		for (int i = 0; i < exportedsels.size(); i++) {
			relevantSelections[i] =
				(Selection)exportedsels.elementAt(i);
			String selname = relevantSelections[i].getID();
			selectionButtons[i] = makeButton(
				"highlight selection " + selname,
				"Export16",
				selname);
			toolBar.add(selectionButtons[i]);
		}		
	}

	protected JButton makeButton(
		String toolTipText,
		String imageName,
		String actionCommand) {
		JButton button =
			Methods.createButton(
				toolTipText,
				imageName,
				actionCommand,
				true);
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				buttonClicked(e);
			}
		});

		return button;
	}

	
	/**
	 * Create a JTable to show the alignment and add all that's needed to it.
	 */
	private void createTable() 
	throws MinoniaException {

		Alignment algn = (Alignment) data;
		String[] format = algn.DisplayFormat();
		String[] names = algn.sequenceNames();

		// Make a header where residue numbers of the first sequence are shown
		// over its non-gap columns
		String[] column_headers =
			new String[format[0].length() + 1];

                        /* Determine the start residue of the user's query */
                int place = algn.queryStartPlace();

		for (int i = 0; i < format[0].length() + 1; i++) {
			if (i > 0 && format[0].charAt(i - 1) != '-')
			    column_headers[i] = String.valueOf(place++);
			else
                            column_headers[i] = "";
		}

		// An array of column headers has been created.

		String[][] algntableformat = new String[format.length][];

		for (int i = 0; i < format.length; i++) {

			algntableformat[i] =
				new String[column_headers.length];
			algntableformat[i][0] = names[i];

			for (int j = 1;
				j < column_headers.length;
				j++) {
				algntableformat[i][j] = String.valueOf(format[i].charAt(j - 1));
			}
		}

		alignmentTable = new JTable(algntableformat, column_headers);

		alignmentTable.setAutoCreateColumnsFromModel(false);
		alignmentTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		alignmentTable.setShowHorizontalLines(false);
		alignmentTable.setSelectionMode(
			ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		alignmentTable.setColumnSelectionAllowed(true);
		alignmentTable.setRowSelectionAllowed(true);
		alignmentTable.setSelectionBackground(Color.yellow);
		
		ListSelectionModel rowSM =
			alignmentTable.getColumnModel().getSelectionModel();

		rowSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				if (e.getValueIsAdjusting()) 
					return;  // ignore mouse presses and drags

			}
		});

		ListSelectionModel colSM = alignmentTable.getSelectionModel();
		colSM.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {

				if (e.getValueIsAdjusting()) 
					return;  // ignore mouse presses and drags

			}
		});

		TableColumn column = null;

		for (int i = 0; i < alignmentTable.getColumnCount(); i++) {
			column =
				alignmentTable.getColumnModel().getColumn(i);
			if (i > 0)
				column.setPreferredWidth(45);
			else
				column.setPreferredWidth(120);
		}

		alignmentScrollPane = new JScrollPane(alignmentTable);

		alignmentScrollPane.setHorizontalScrollBarPolicy(
			JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
		alignmentScrollPane.setVerticalScrollBarPolicy(
			JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

	}

	private void buttonClicked (ActionEvent e) {
  	   try {
		if (parent == null || icon == null) {
			// cannot export: icon or parent missing
		}
		else if (e.getSource() == export1Button) {

			//	put export routine here
			Alignment algn = (Alignment) data;

			int[] rows = alignmentTable.getSelectedRows();
		
			for (int i = 0; i < rows.length; i++) {

				Sequence s = algn.sequenceAt(rows[i]);

				// catches selections
				if (s != null)
					parent.addDataObject(s, icon);
			}
		}
		else if (e.getSource() == export2Button) {

			int[] columns =
				alignmentTable.getSelectedColumns();

			Alignment algn = (Alignment) data;

			// We make up a selection based on the first sequence in the alignment
			Sequence master = algn.sequenceAt(0); 
			String selName = selectionName.getText().trim();
			Selection newsel = new Selection(selName, master);
			
			for (int i = 0; i < columns.length; i++) {
				try {
					// Need to get at nongapped positions
					int position = Integer.parseInt(alignmentTable.getColumnName(columns[i])) - 1;
					newsel.addSequenceItem(master.getSequenceItemAt(position));
				}
				catch (NumberFormatException e3) {
					// do nothing: column title not a number
				}
			}
			parent.addSelection(newsel, icon);
		}

		else {
			for (int i = 0; i < selectionButtons.length; i++) {
				if (e.getSource() == selectionButtons[i]) {

					alignmentTable.clearSelection();

					int position = 0;

					for (Iterator it = relevantSelections[i].iterator(); it.hasNext(); ) {
						SequenceItem si = (SequenceItem)it.next();
						int rescode = si.getSequenceNumber() + 1;
						int num = -1;

						while (num < rescode && position < alignmentTable.getColumnCount() - 1) {
							String label = alignmentTable.getColumnName(++position);
							try {
								num = Integer.parseInt(label);
							}
							catch (NumberFormatException e3) {
								// do nothing: column title not a number
							}
						}
						if (num == rescode)
							alignmentTable.changeSelection(0, position, true, false);
					}
				}
			}
		}
	  }
          catch (MinoniaException g) {g.printStackTrace();}
	}
}
