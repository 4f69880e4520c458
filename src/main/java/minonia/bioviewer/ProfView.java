/*
 * A Swing viewer that lays a protein sequence out as a horizontally scrolling table, with one
 * column per residue. Its rows hold the residue symbol, its number and per-residue structure
 * attributes read from one annotation source, and a side toolbar filters and exports columns.
 * setView builds the toolbar before the table, because createToolBar sets the source field that
 * createTable and getStructureArrays then read. The source radio buttons change source and call
 * rewriteTable, which refills the attribute rows in place. The select button marks the residue
 * columns that pass all toolbar filters, export turns the selected columns back into residue
 * indexes for a new Selection, and each workspace-selection button highlights that selection's
 * residues.
 */
package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.adapters.DSSPAdapter;
import minonia.adapters.IsisAdapter;
import minonia.adapters.PDBAdapter;
import minonia.adapters.ProfAdapter;
import minonia.model.ModelItem;
import minonia.model.Selection;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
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

public class ProfView extends AbstractViewer implements Constants{
    /**
     * Rows 5 to 7 (RI_A reliability, relative accessibility, binding site) have no constant and
     * are indexed by literal numbers in rewriteTable and select, so the row order built in
     * getStructureArrays must stay in step with these values.
     */
    private int TABLE_AA_ROW = 0; //amino acid symbol row for table
    private int TABLE_NUM_ROW = 1; //amino acid index row for table
    private int TABLE_SS_ROW = 2; //secondary structure row for table
    private int TABLE_REL_ROW = 3; //reliability index of secondary structure row for table
    private int TABLE_ACC_ROW = 4; //solvent accessibility row for table

    private JButton selectButton, selectAllButton, exportButton;
    private JRadioButton newselect;
    private JRadioButton addselect;
    private JRadioButton[] ssButtons;
    private JLabel nameLabel;
    private JToolBar toolBar;
    private JScrollPane profResultsScrollPane;
    private JTable profTable; //store information from one or more secondary structure files
    
    private JComboBox AACombo; //amino acid
    private JComboBox SSCombo; //secondary structure
    private JTextField solventACC; //solvent accessibility
    private JTextField selectionName;
    private ButtonGroup solvAccCompare;
    private JComboBox solvAccReliable;
    private ButtonGroup solvRelAccCompare;
    private JComboBox relativeACC;
    private JComboBox relAccReliable;
    private ButtonGroup relRelCompare;
    private JCheckBox isBindingSite,isNotBindingSite;

    /**
     * Name of the annotation source used to fill the structure rows, or null when none is chosen;
     * createToolBar, createTable and changeSource write it, and every getSeqText and getSeqNum
     * call in this class passes it on.
     */
    public String source; //local storage for the secondary structure source
    /**
     * relevantSelections and selectionButtons are parallel arrays: the button at index i
     * highlights the selection at index i in buttonClicked.
     */
    private Selection[] relevantSelections;
    private JButton[] selectionButtons;

    public ProfView(ModelItem newData,
		    WorkspaceElement el,
		    Bioviewer dispatcher)
	throws MinoniaException {
	super(newData, el, dispatcher);
    }
    public ProfView(ModelItem newData)
	throws MinoniaException {
	super(newData);
    }
    
    public String getName() {
	return "Sequence Viewer";
    }
    /**
     * Accepts a Protein, or a Selection whose primary item is a Protein, and rejects anything
     * else; the table code later casts data to Sequence.
     */
    protected boolean validInput(ModelItem newData) {	
	boolean validity = false;    
	if (newData instanceof Protein) 
	    validity = true;
	else if (newData instanceof Selection &&
	    ((Selection)newData).getPrimary() instanceof Protein)
	    validity = true;
	return validity;
    }
    protected JPanel setView() throws MinoniaException {
	JPanel newView = new JPanel();
	newView.setLayout(new BorderLayout());
	createToolBar (data.getID());
	createTable();
	newView.add(toolBar , BorderLayout.EAST);
	newView.add(profResultsScrollPane,BorderLayout.CENTER);
	return newView;
    }
    
    /**
     * Each source radio button gets its own instance bound to one source name; a click stores that
     * name in the viewer's source field and refills the attribute rows from it.
     */
    private class changeSource implements ActionListener{
	private String source;
	private ProfView viewer;
	changeSource(ProfView viewer, String source){
		this.viewer = viewer; 
		this.source = source;
	}
	public void actionPerformed(ActionEvent e){
		viewer.source = source;
		viewer.rewriteTable();
	}
    }
    
    private void createToolBar(String name){
	toolBar = new JToolBar();
	toolBar.setLayout(new GridLayout(26,1));
	nameLabel = new JLabel(name);
	nameLabel.setFont(new Font("Serif",Font.BOLD,14));
	toolBar.add(nameLabel);

	Vector sources = availableSecondaryStructSources();
	int defaultIndex;
	ButtonGroup ssButtonGroup;
	// Radio buttons appear only when there are at least two sources. The default is the first
	// source, unless the first is "PDB", in which case the second is used; with one or no source
	// the field stays null and createTable picks a fallback.
	if (sources.size() > 1){ //more than one secondary structure source
	    ssButtons = new JRadioButton[sources.size()];
	    ssButtonGroup = new ButtonGroup();
	    defaultIndex = 0;
	    if(sources.elementAt(0).equals("PDB")) defaultIndex = 1; 
	    for (int i = 0; i < sources.size(); i++){
		String sourceName = (String)sources.elementAt(i);
		//default secondary structure source
		if (i == defaultIndex) this.source = sourceName;
		
		ssButtons[i] = new JRadioButton(sourceName);
		ssButtons[i].setToolTipText
		    ("Secondary Structure from " +sourceName);
		ssButtons[i].addActionListener
		    (new changeSource(this, sourceName));
		ssButtonGroup.add(ssButtons[i]);
	    }
	    ssButtons[defaultIndex].setSelected(true);

	    JPanel ssButtonPanel = new JPanel();
	    ssButtonPanel.setLayout(new GridLayout(1,ssButtons.length));
	    for (int i = 0; i < ssButtons.length; i++){
		ssButtonPanel.add(ssButtons[i]);
	    }
	    ssButtonPanel.setPreferredSize(new Dimension(24,24));
	    toolBar.add(ssButtonPanel);
	} else {ssButtons = null; source = null;}
	
	// Index 0 of each combo is "all", which select treats as no filter; select maps SSCombo
	// indexes 1 to 3 to the codes H, S and L, so that list's order must not change.
	String[] tempAA = new String[]
	{"all","D","E","R","K","H","N","Q","S","T","Y","A","G","V","L","I","P","F","M","W","C"};
	AACombo = createComboBox(tempAA,"Select an Amino Acid");
	String[] allAA = new String[]{"all","(H) Helix","(S) Sheet (extended)","(L) Loop"};
	toolBar.add(new JLabel("Amino Acids: "));
	toolBar.add(AACombo);

	SSCombo = createComboBox(allAA,"Select a Secondary Structure");
	toolBar.add(new JLabel("Structure: ")); 
	toolBar.add(SSCombo); 

	// Shared by both reliability combos; select parses the chosen entry as a number whenever it is
	// not "all".
	String[] threshold = new String[]
	{"all","9","8","7","6","5","4","3","2","1","0"};

	// Despite its name this combo is the secondary structure reliability filter: select compares
	// it with row 3 (RI_S) using solvRelAccCompare.
	solvAccReliable = createComboBox(threshold,"Select a Secondary Struct Reliability");
	solvRelAccCompare = new ButtonGroup();
	JPanel solvRelRadio = buildRadioGroup(solvRelAccCompare);
	toolBar.add(new JLabel("Secondary Struct Reliability: "));
	toolBar.add(solvAccReliable);
	toolBar.add(solvRelRadio);

	// Free-text threshold compared with row 4 (ACC); blank, unparsable or negative input turns
	// this filter off.
	solventACC = createTextField("Enter a Solvent Accesibility");
	solvAccCompare = new ButtonGroup();
	JPanel solvRadio = buildRadioGroup(solvAccCompare);
	toolBar.add(new JLabel("Solvent ACC: "));
	toolBar.add(solventACC); 
	toolBar.add(solvRadio);

	// Compared in select with row 5 (RI_A) using the relRelCompare buttons.
	relAccReliable = createComboBox(threshold,"Select a Solvent ACC Reliability");
	relRelCompare = new ButtonGroup();
	JPanel relRadio = buildRadioGroup(relRelCompare);
	toolBar.add(new JLabel("Solvent ACC Reliability: "));
	toolBar.add(relAccReliable);
	toolBar.add(relRadio);

	// The chosen e or b is compared as text with row 6 (Pbe).
	relativeACC = createComboBox
	    (new String[]{"all","e","b"},"Select a Relative Acc Reliability");
	toolBar.add(new JLabel("Relative ACC: "));
	toolBar.add(relativeACC);
	
	// The binding-site checkboxes exist only when an ISIS source is present, and select makes the
	// same hasSource check before touching them, since they stay null otherwise.
	if (hasSource("ISIS")){
	    isBindingSite = new JCheckBox("Is Binding Site");
	    toolBar.add(isBindingSite);
	    isNotBindingSite = new JCheckBox("Not Binding Site");
	    toolBar.add(isNotBindingSite);
	}
	
	selectionName = createTextField("Name of exported selection");
	
	selectButton = makeButton("select", "Zoom16", "Select");
	selectAllButton = null;
	exportButton = makeButton("export selection", "Export16", "Export");

        // "new" makes select clear the table selection before filtering; "add" keeps earlier
        // columns selected.
        newselect = new JRadioButton("new");
        newselect.setToolTipText("Overwrite current selection");
        newselect.setSelected(true);
        addselect = new JRadioButton("add");
        addselect.setToolTipText("Add to current selection");
        ButtonGroup bg = new ButtonGroup();
        bg.add(newselect);
        bg.add(addselect);
	JPanel buttonpanel = new JPanel();
	buttonpanel.setLayout(new GridLayout(1,2));
        buttonpanel.add(newselect);
        buttonpanel.add(addselect);
	buttonpanel.setPreferredSize(new Dimension(24,24));
	toolBar.add(new JLabel(""));
	toolBar.add(buttonpanel);

	toolBar.add(selectButton);
	toolBar.add(new JLabel("Name of exported selection:"));
	toolBar.add(selectionName);
	toolBar.add(exportButton);

        
        // Without a parent there is no workspace and so no highlight buttons. Every listed element
        // is cast to BlueBox, and only Selections whose primary is this very object (identity, not
        // equals) are kept.
        WorkspaceElement elements[] = parent == null ? new WorkspaceElement[0] : parent.getWorkspace().getWorkspaceSketch().listElements(200); //Bluebox
        Vector relevantElements = new Vector();
        for(int i = 0; i < elements.length; i++){
            WorkspaceElement.BlueBox b = (WorkspaceElement.BlueBox) elements[i];
            ModelItem mi = b.getDataObject();
            if(mi instanceof Selection && ((Selection) mi).getPrimary() == data)
                relevantElements.add(mi); //Selections operating on this protein
        }
        relevantSelections = new Selection[relevantElements.size()];
        selectionButtons = new JButton[relevantElements.size()];
        for(int i = 0; i < relevantElements.size(); i++){
            relevantSelections[i] = (Selection) relevantElements.elementAt(i);
            String s = (relevantSelections[i]).getID();
            selectionButtons[i] = makeButton("highlight selection "+s,"Export16",s);
            toolBar.add(selectionButtons[i]);
        }



    }
    /**
     * Builds an ==, >=, <= trio with == preselected; each button's mnemonic character is what
     * matchNum reads to pick the comparison, so label and mnemonic must stay paired.
     */
    private JPanel buildRadioGroup(ButtonGroup group){
	JRadioButton equals = new JRadioButton("==");
	equals.setSelected(true);
	equals.setMnemonic('=');
	JRadioButton greaterEquals = new JRadioButton(">=");
	greaterEquals.setMnemonic('>');
	JRadioButton lessEquals = new JRadioButton("<=");
	lessEquals.setMnemonic('<');
	group.add(equals);
	group.add(greaterEquals);
	group.add(lessEquals);
	JPanel relRadio = new JPanel();
	relRadio.setLayout(new GridLayout(1,3));
	
	relRadio.add(equals);
	relRadio.add(greaterEquals);
	relRadio.add(lessEquals);
	return relRadio;
    }
    
    private JComboBox createComboBox(String[] list, String toolTip){
    	return(Constants.Methods.createComboBox(list, toolTip));
    }
    private JTextField createTextField(String toolTip){
    	return(Constants.Methods.createTextField(toolTip));
    }
    /**
     * Every button made here sends its clicks to buttonClicked, which tells them apart by
     * comparing the event source with the stored button fields.
     */
    protected JButton makeButton(String imageName,
				 String toolTip,
				 String altText) {
    JButton button = Constants.Methods.createButton(imageName, toolTip, altText, true);
    button.addActionListener(new ActionListener(){
	    public void actionPerformed(ActionEvent e){
		buttonClicked(e);
	    }
	}); 
    return button;
	
    }
    private void createTable()throws MinoniaException {
	// A null source falls back to DSSP, then PROF; if neither is present, source stays null and
	// the structure rows are filled by passing a null source.
	if (source == null) {
	    if (hasSource("DSSP")) source = "DSSP";
	    else if (hasSource("PROF"))  source = "PROF";
	}
	    //no source is amino acids from sequence data only
	Sequence seq = (Sequence) data; 
	String[][] sequenceArray = getSequenceArrays(seq);
	String[][] structureArray = getStructureArrays(seq);
	
	// The label column gets an empty header and residue columns are numbered from 1, so table
	// column i shows residue i-1 of the sequence.
	String[] numbers = new String[seq.size()+1];
	numbers[0] = "";
	for (int i=1; i<seq.size()+1; i++) { //start at 1 because 0 contains ""
	    numbers[i] = String.valueOf(i);
	}
	// Two sequence rows followed by six structure rows give rows 0 to 7 in the order the TABLE_
	// constants and the literal 5, 6 and 7 indexes expect.
	String[][] tableArray = new String[sequenceArray.length + structureArray.length][];
	for(int i = 0; i < sequenceArray.length; i++)
		tableArray[i] = sequenceArray[i];
	for(int i = 0; i < structureArray.length; i++)
		tableArray[i+sequenceArray.length] = structureArray[i];
	profTable = new JTable(tableArray, numbers);	

	profTable.setAutoCreateColumnsFromModel(false);
	profTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	profTable.setShowHorizontalLines(false);
	// Only whole columns are selectable, so a selection stands for a set of residues; select and
	// the highlight code add columns with changeSelection in toggle mode.
	profTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
	profTable.setColumnSelectionAllowed(true);
	profTable.setRowSelectionAllowed(false);
	profTable.setSelectionBackground(Color.yellow);
	profTable.getColumnModel().getSelectionModel().addListSelectionListener(
	    new ListSelectionListener(){
		    public void valueChanged(ListSelectionEvent e){
			if(e.getValueIsAdjusting()) return;			
		    }
		}
	    );
	TableColumn firstColumn = null;
	// Column 0 holds the row labels and is made wider than the residue columns.
	for (int i = 0; i < profTable.getColumnCount(); i++) {
	    TableColumn column = profTable.getColumnModel().getColumn(i);
	    if (i > 0) column.setPreferredWidth(45);
	    else {
		firstColumn = column;
		firstColumn.setPreferredWidth(120);
	    }
	}
	profResultsScrollPane = new JScrollPane(profTable);
	profResultsScrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);
	profResultsScrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
    }
   
    /**
     * Refills rows 2 to 6 from the current source with the same row mapping as getStructureArrays;
     * the symbol, number and binding-site rows keep their built values. profTable is used
     * directly, so createTable must have run first.
     */
    public void rewriteTable(){
	Sequence sequence = (Sequence) data;
	for(int i = 0; i < sequence.size(); i++){
		profTable.setValueAt(getSeqText(sequence,i,"Secondary Structure State",source),TABLE_SS_ROW,i+1);
		profTable.setValueAt(getSeqNum(sequence,i,"RI_S",source),TABLE_REL_ROW,i+1);
		profTable.setValueAt(getSeqNum(sequence,i,"ACC",source),TABLE_ACC_ROW,i+1);
		profTable.setValueAt(getSeqNum(sequence,i,"RI_A",source),5,i+1);
		profTable.setValueAt(getSeqText(sequence,i,"Pbe",source),6,i+1);
	}
    }
    
    /**
     * Reads one residue's numeric attribute from the given source and shows it truncated to an
     * int, e.g. 7.8 becomes "7". A missing value or a MinoniaException yields "-na-", which
     * getTableDouble later reads as -1.0.
     */
    private String getSeqNum(Sequence sequence, int sequenceNumber, String property, String source) {
    	String info = "-na-";
    	try {
    		SequenceItem si = sequence.getSequenceItemAt(sequenceNumber);
    		Double d = si.getSingleNumberAttribute(property, source);
    		if (d != null) info = String.valueOf(d.intValue());
    	} catch (MinoniaException e) {
    		e.printStackTrace();
    		info = "-na-";
    	}
    	return info;
    }
    /**
     * Text counterpart of getSeqNum: returns the attribute string as it is, or "-na-" when it is
     * absent or a MinoniaException occurs.
     */
    private String getSeqText(Sequence sequence, int sequenceNumber, String property, String source) {
    	String info = "-na-";
    	try {
    		SequenceItem si = sequence.getSequenceItemAt(sequenceNumber);
    		String s = si.getSingleTextAttribute(property, source);
    		if (s != null) info = s.toString();
    	} catch (MinoniaException e) {
    		e.printStackTrace();
    		info = "-na-";
    	}
    	return info;
    }
    /**
     * Row 0 holds residue IDs and row 1 the sequence number plus one, e.g. sequence number 0 shows
     * as "1"; export and highlight read row 1 and subtract one to recover it.
     */
    private String[][] getSequenceArrays(Sequence sequence){
	int s = sequence.size()+1;
	String[] seq1 = new String[s];
	String[] seq2 = new String[s];
	seq1[0] = "Amino Acid";
	seq2[0] = "Seq Num";
	for (int i=0; i<sequence.size(); i++) {
	    seq1[i+1] = sequence.getSequenceItemAt(i).getID(); //amino acid symbols
	    seq2[i+1] = String.valueOf(sequence.getSequenceItemAt(i).getSequenceNumber()+1); //sequence numbers
	}
	String[][] sequenceArrays = new String[][]{seq1,seq2};
	return sequenceArrays;
    }
    /**
     * Each row starts as its label followed by "-na-" cells and is then filled per residue. The
     * returned order differs from the creation order: secondary structure, RI_S, ACC, RI_A, Pbe,
     * binding site, which is the row order every reader depends on.
     */
    private String[][] getStructureArrays(Sequence sequence){
	int s = sequence.size() + 1;
	String[] seq1 = buildArray(s,"Secondary Struct");
	String[] seq2 = buildArray(s,"Solvent Accesibility");	
	String[] seq3 = buildArray(s,"Reliability");
	String[] seq4 = buildArray(s,"Relative Accesibility");
	String[] seq5 = buildArray(s,"Reliability");
	for (int i=0; i<sequence.size(); i++) {
	    seq1[i+1] = getSeqText(sequence, i, "Secondary Structure State", source);
	    seq3[i+1] = getSeqNum(sequence, i, "RI_S", source);
	    seq2[i+1] = getSeqNum(sequence, i, "ACC", source);
	    seq4[i+1] = getSeqText(sequence, i, "Pbe", source);//burried/exposed/intermediate
	    seq5[i+1] = getSeqNum(sequence, i, "RI_A", source);
	}
	
	// Without an ISIS source this row stays all "-na-". With one, a residue shows "P" if it has an
	// IS_BINDING_SITE attribute (read without a source) and "-" if not, and a MinoniaException
	// leaves that cell at "-na-".
	String[] seq6 = buildArray(s,"Binding Site");
	if (hasSource("ISIS")){	    
	    for (int i=0; i<sequence.size(); i++) {
		try{
		    if (sequence.getSequenceItemAt(i).getSingleTextAttribute("IS_BINDING_SITE") == null)
			seq6[i+1] = "-";
		    else 
			seq6[i+1] = "P";
		} catch (MinoniaException gene){
		    // do nothing                    	   	    
		}
	    }
	}
     	 String[][] structureArrays = new String[][]{seq1,seq3,seq2,seq5,seq4,seq6};  
     	 return structureArrays;     	
    }
    /**
     * ln counts the label slot, so ln 4 gives the label and three "-na-" cells.
     */
    private String[] buildArray(int ln,String str){
	String temp [] = new String[ln];
	temp[0] = str;
	for(int j = 1; j < ln; j++)
	    temp[j] = "-na-";
	return temp;
    }
    
    private void buttonClicked(ActionEvent e){ //what to do when select or export clicked
	try {
		if(e.getSource() == selectButton){
			select();
		} else if (e.getSource() == selectAllButton) {
		    profTable.setColumnSelectionInterval(1,profTable.getColumnCount()-1);
		} else if (e.getSource() == exportButton) {
		    // Indexes come from the number row, not the column position: a selected column showing
		    // "5" becomes index 4.
		    int[] cols = profTable.getSelectedColumns();
		    for(int i=0; i<cols.length; i++) {
		    	cols[i] = (int)getTableDouble(TABLE_NUM_ROW, cols[i])-1; //one less than displayed value to give index of amino acid
		    }
		    Selection newSelection = null;
		    String sname = selectionName.getText().trim();
		    // A Selection view exports against its primary, so the new selection refers to the
		    // underlying protein; it is registered only when both parent and icon are set.
		    if (data instanceof Protein) newSelection = new Selection(sname, (Protein)data, cols);
		    else if (data instanceof Selection) newSelection = new Selection(sname, ((Selection)data).getPrimary(), cols);
		    if (parent != null && icon != null) parent.addSelection(newSelection, icon);
		}else{
		    for(int i = 0; i < selectionButtons.length; i++)
			if (e.getSource() == selectionButtons[i]){
			    profTable.clearSelection();
			    // j carries over between items, so the scan only moves forward and relies on the
			    // selection yielding items in ascending sequence order. For each item it advances
			    // until the number row reaches rescode or the last column; with numbers 1 to 5 and
			    // items of sequence number 1 and 3, it toggles columns 2 and 4.
			    int j = 0;
			    for(Iterator it = (relevantSelections[i]).iterator(); it.hasNext();){
				SequenceItem item = (SequenceItem) it.next();
				int rescode = item.getSequenceNumber()+1;
				int value = -1;
				while (value < rescode && j < profTable.getColumnCount()-1){ 
				    j++;
				    value = (int) getTableDouble(TABLE_NUM_ROW, j);
				}
				// Toggle true and extend false flip column j alone, leaving the other highlighted
				// columns in place.
				profTable.changeSelection(0,j, true, false);
			    }
			}
		}
	}
	catch (MinoniaException ge) { ge.printStackTrace(); }
    }
    /**
     * Tests each residue column against every active filter and adds the columns that pass all of
     * them; a filter is off when its value is null or negative, which is how "all" and blank
     * fields are encoded.
     */
    private void select(){

	if(newselect.isSelected()) profTable.clearSelection();
	
	String aaType = null; 
	
	if (AACombo.getSelectedIndex() > 0){
	    //0 is the 'all' field, don't compare
	    aaType = getComboSelectedString(AACombo);
	}
	
	String ssType = null;
	int temp = SSCombo.getSelectedIndex(); 
	if (temp == 1) ssType = "H";
	else if (temp == 2) ssType = "S";
	else if (temp == 3) ssType = "L";
	
	double solvACC = -1.0;
	String bVal = solventACC.getText();
	if ((bVal != null) && (!bVal.trim().equals(""))) {
	    try {
		solvACC = Double.parseDouble(bVal.trim());
	    } catch (NumberFormatException nfe) {
		solvACC = -1.0;
	    }
	}
	double relAccuracy = -1.0;
	if (solvAccReliable.getSelectedIndex() > 0){
	    relAccuracy = getComboSelectedDouble(solvAccReliable);
	}
	
	String relBurried= null;
	temp = relativeACC.getSelectedIndex(); 
	if(temp > 0) {
	    
	    //0 is the 'all' field, don't compare
	    relBurried = getComboSelectedString(relativeACC);
	}
	
	double sAccuracy = -1.0;
	if (relAccReliable.getSelectedIndex() > 0)
	    sAccuracy = getComboSelectedDouble(relAccReliable);


	// Exactly one ticked checkbox sets a filter; both or neither leave it off.
	String binding_site = null;
	if (hasSource("ISIS")){
	    if (isBindingSite.isSelected() && !isNotBindingSite.isSelected()) 
		binding_site = "P";  	    
	    else if (!isBindingSite.isSelected() && isNotBindingSite.isSelected()) 
		binding_site = "-";
	    	    
	}	

	


	// Column 0 holds row labels, so the scan starts at 1. Columns already selected are skipped, so
	// in add mode earlier results survive and the toggle below can only turn columns on.
	for (int i = 1; i < profTable.getColumnCount(); i++){
	    
	    if(profTable.isColumnSelected(i)) continue; //already selected
	    boolean popThis = true;
	    
	    if (popThis && aaType != null && !aaType.equals(getTableString(TABLE_AA_ROW,i))){
		popThis = false; 
	    }
	    
	    if (popThis && ssType != null) {
		    if(!ssType.equals(getTableString(TABLE_SS_ROW,i)))
				popThis = false;
	    }
	    
	    // Numeric cells are read through getTableDouble, so a "-na-" cell counts as -1.0: it fails
	    // == and >= with any threshold here but passes <=.
	    if (popThis && solvACC >= 0.0) {
	    	if (!matchNum(solvACC,getTableDouble(TABLE_ACC_ROW,i),solvAccCompare))
	    		popThis = false;
	    }
	    
	    if (popThis && relAccuracy >= 0.0) {
		if (!matchNum(relAccuracy,getTableDouble(TABLE_REL_ROW,i),solvRelAccCompare))
			popThis = false;
	    }
	    

	    if (popThis && relBurried != null) {
	    	if(!relBurried.equals(getTableString(6,i))) //relative accessibility row
	    		popThis = false;
	    }
	    
	    if (popThis && sAccuracy >= 0.0){
		if (!matchNum(sAccuracy,getTableDouble(5,i),relRelCompare)) //solvent accessibility reliability row
			popThis = false;
	    }

	    if (popThis && binding_site != null){
		if (!binding_site.equals(getTableString(7, i))) //binding site row
		    popThis = false;     
	    }
      
	    
	    if(popThis)	profTable.changeSelection(0,i, true, false);
	
	}
	
	
    }
    
    /**
     * Reads the comparison from the selected button's mnemonic and uses == when nothing is
     * selected. With threshold 7 and >=, a cell of 8 matches and a cell of 6 does not; == compares
     * doubles exactly, and the numeric rows hold whole numbers from getSeqNum.
     */
    private boolean matchNum(double threshold, double arg, ButtonGroup compareButton){
	boolean truth = false;
    int mnemonic = '=';
    ButtonModel bm = compareButton.getSelection();
    if(bm != null)
    	mnemonic = bm.getMnemonic();
	if (mnemonic == '=' && threshold == arg) truth = true;
	else if (mnemonic == '>' && arg >= threshold) truth = true;
	else if (mnemonic == '<' && arg <= threshold) truth = true;
	return truth;
    }
    
    
    /**
     * Trims so that comparisons with combo values ignore padding; every cell is filled when the
     * table is built, so getValueAt returns a value here.
     */
    private String getTableString(int row, int col){
	return profTable.getValueAt(row,col).toString().trim();
    }
    
    /**
     * Cells that do not parse, such as "-na-" or text codes, give -1.0.
     */
    private double getTableDouble(int row, int col){
	double temp = -1.0;
	try {
	    temp = Double.parseDouble(profTable.getValueAt(row,col).toString().trim());
	} catch (NumberFormatException nfe) {} //don't care, leave as -1.0
	return temp;
    }
    
    /**
     * select calls this only when the combo index is above 0, so the "all" entry is never parsed.
     */
    private double getComboSelectedDouble(JComboBox selectable){
	return(Double.parseDouble(selectable.getSelectedItem().toString().trim()));
    }
    private String getComboSelectedString(JComboBox selectable){
    	return selectable.getSelectedItem().toString().trim();
    }
    

    /**
     * Stand-alone test that loads a PDB structure and takes the first chain of the collection. It
     * then layers PROF, DSSP and ISIS data onto that chain, passing each adapter the previous
     * protein, and shows the resulting view in a frame. Any failure is printed, and no window
     * opens.
     */
    public static void main (String[] s){
	try {
    		PDBAdapter pdb = new PDBAdapter();
    		Protein p = (Protein) ((PDBChainCollection) pdb.readStructure("C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.pdb")).iterator().next();
    		ProfAdapter pr = new ProfAdapter();
    		Protein p2 = (Protein) pr.readStructure("C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.rdbProf", p);
    		DSSPAdapter ds = new DSSPAdapter();
    		Protein p3 = (Protein) ds.readStructure("C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9ins.dssp", p2);
    		IsisAdapter is = new IsisAdapter();
    		Protein p4 = (Protein) is.readStructure("C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.isis", p3);
    		System.out.println("TEST");
    		JFrame f = new JFrame("TEST");
    		f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    		f.setContentPane(new ProfView(p4));
    		f.setVisible(true);
    		f.setSize(700,500);
		} catch (Exception e){
			e.printStackTrace();
		}
    }
}
