/*
 * Shows a protein sequence's 3D structure in an embedded Jmol viewer and colours it by building
 * Jmol script strings from per-residue attributes. setView builds the side toolbar first, which
 * picks the secondary structure source, then the Jmol panel. The panel loads a PDB file (the
 * protein's own file, or a temp.pdb written from the sequence) and at once applies the secondary
 * structure colouring. Each button made by makeButton goes through JmolViewButtonListener to
 * buttonClicked, which picks a script: secondary structure, all grey, amino acid selection,
 * binding sites or a saved selection. These scripts share seqnumOffset, the chain from
 * protein.Chain() and the selected array.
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
import minonia.model.protein.AminoAcid;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JToolBar;

import org.jmol.adapter.smarter.SmarterJmolAdapter;
import org.jmol.api.JmolAdapter;
import org.jmol.api.JmolSimpleViewer;

public class JmolView extends AbstractViewer implements Constants {
    /**
     * Reused by JMolPanel.paint on every repaint to receive the panel size and clip bounds without
     * allocating new objects.
     */
    final Dimension currentSize = new Dimension();
    final Rectangle rectClip = new Rectangle();
    /**
     * Viewer and adapter are assigned by the JMolPanel constructor, so both stay null until
     * createJmolPanel has run.
     */
    JmolSimpleViewer viewer;
    JmolAdapter adapter;
    
    protected JMolPanel jmol;
    private JToolBar toolBar;
    private JLabel nameLabel;
    private JComboBox AACombo;
    private JButton selectButton, secondaryButton, greyAllButton, highlightBindingSitesButton, exportButton;
    private JTextField selectionName;
    private JRadioButton ssButtons[], newselect, addselect;
    private Integer selected[] = new Integer[0]; //holds the positions of
    //the selected residues
    public String source;
    /**
     * Workspace selections whose primary is this view's data, index-aligned with selectionButtons
     * so a button's index finds its selection.
     */
    private Selection[] relevantSelections;
    private JButton[] selectionButtons;
    
   
    /**
     * Set only when the protein has no tertiary structure in memory; null means the atoms come
     * from memory instead of a file.
     */
    private String PDBfilename;
    protected Protein protein;
    /**
     * Added to each item's sequence number to get the residue number used in Jmol scripts; forced
     * to 1 when the atoms are printed from memory.
     */
    protected int seqnumOffset;
    /**
     * Last secondary structure script, replayed by the secondary button and by select() when "all"
     * is chosen.
     */
    private String secondaryScript;
    private String bindingScript;
    
    public JmolView(ModelItem data, WorkspaceElement icon, Bioviewer parent) throws MinoniaException {
        super(data, icon, parent);
    }
    
    public JmolView(ModelItem data) throws MinoniaException{
        super(data);
    }
    
    /**
     * Accepts data only if it is a Sequence whose primary is a Protein with either tertiary
     * structure or a PDB filename. A ClassCastException means the wrong type and yields false. The
     * PDB offset attribute is read only once this.data is set.
     */
    protected boolean validInput(ModelItem data) {
        boolean goodInput = false;
        
        try {
            protein = (Protein)((Sequence)data).getPrimary();
            PDBfilename = protein.haveTertiary() ? null : protein.getFilename("PDB");
            if (this.data != null) 
                seqnumOffset = protein.getSingleNumberAttribute("PDBSeqNumOffset").intValue();
            if (PDBfilename != null || protein.haveTertiary()) 
                goodInput = true;
        }
        catch (ClassCastException e) {}//It's OK, if we get a ClassCastException
        //return false.  If we get a MinoniaException,
        //that's a problem, so print a stack trace.
        catch (MinoniaException e) { 
            e.printStackTrace();
        }
        return goodInput;
    }
    
    
    public String getName() {
        return "JMOL";
    }
    
    
    /**
     * The toolbar must be built before the Jmol panel, because createJmolPanel ends by colouring
     * with source, which createToolBar chooses.
     */
    protected JPanel setView() throws MinoniaException {
        JPanel splitPane = new JPanel();
        splitPane.setLayout(new BorderLayout());
        createToolBar(data.getID());
        createJmolPanel();
        splitPane.add(toolBar, BorderLayout.EAST);
        splitPane.add(jmol, BorderLayout.CENTER);
        return splitPane;
    }
    
    /**
     * Bound to one source radio button: choosing it switches the view's source and recolours the
     * secondary structure at once.
     */
    private class changeSource implements ActionListener {
        private String source;
        private JmolView viewer;
        changeSource(JmolView viewer,String source) {
            this.viewer = viewer;
            this.source = source;
        }
        public void actionPerformed(ActionEvent e) {
            viewer.source = source;
            try {
                viewer.highlightSecondaryStructure();
            }
            catch (MinoniaException w) {
                w.printStackTrace();
            }
        }
    }
    
    /**
     * Lays out the controls in a 22-row single-column grid: name, optional source chooser, amino
     * acid combo, new/add mode, action buttons, an ISIS binding-site button when that source
     * exists, and one button per related workspace selection.
     */
    private void createToolBar(String id) {
        int numRows = 22;
        toolBar = new JToolBar();
        toolBar.setLayout(new GridLayout(numRows,1));
        nameLabel = new JLabel(id);
        nameLabel.setFont(new Font("Serif",Font.BOLD,14));
        toolBar.add(nameLabel);
        
        // Add source chooser******
        Vector sources = availableSecondaryStructSources();
        if (sources.size() > 1) { //If there's more than one source for the
        //secondary structure info, offer a choice
        //of which one to use.
        
        
        ssButtons = new JRadioButton[sources.size()];
        ButtonGroup alt = new ButtonGroup();
        // When the first source is PDB, the second becomes the default, so with sources PDB and
        // DSSP the DSSP button starts selected; otherwise the first is used. Index 1 exists here
        // because this branch needs more than one source.
        int defaultSSbutton = sources.elementAt(0).equals("PDB") ? 1 : 0;
            for (int j = 0; j < sources.size(); j++) {
                String ss = (String) sources.elementAt(j);
                if (j == defaultSSbutton) {
                    source = ss;
                }
                ssButtons[j] = new JRadioButton(ss);
                ssButtons[j].setToolTipText("Secondary Structure from "+ss);
                ssButtons[j].addActionListener(new changeSource(this,ss));
                alt.add(ssButtons[j]);
            }
            
            ssButtons[defaultSSbutton].setSelected(true); //Select the default
            //secondary structure source
            JPanel ssp = new JPanel();
            ssp.setLayout(new GridLayout(1, ssButtons.length));
           
            for (int j= 0; j < ssButtons.length; j++) {
                ssp.add(ssButtons[j]);
            }
            ssp.setPreferredSize(new Dimension (24,24));
            toolBar.add(ssp);
        }
        else {  // if there's no choice of secondary structure source for this
        // protein, turn off the source chooser
            ssButtons = null;
            source = null;
        }
        
        //***END add source chooser
        String AAString[] = new String[]{"all",
        "D", "E",
        "R", "K", "H",
        "N", "Q", "S",
        "T", "Y",
        "A", "G", "V", "L", "I", "P",
        "F", "M", "W",
        "C"};
        
        
        // Index 0 is "all", which select() treats as no amino acid filter; the rest are one-letter
        // codes matched against each item's ID.
        AACombo = Constants.Methods.createComboBox(AAString,"Select an Amino Acid");
        toolBar.add(new JLabel("Amino Acids: "));
        toolBar.add(AACombo);
        
        selectButton = makeButton("select","Zoom16","Select");
        secondaryButton = makeButton("view secondary structure","Zoom16","View Secondary Structure");
       
        greyAllButton = makeButton("grey all","Zoom16","Grey All");
         exportButton = null;
         selectionName = null;
        // "new" replaces the current selection and "add" extends it; select() passes this state to
        // selectAmino as selectFresh.
        newselect = new JRadioButton("new");
        newselect.setToolTipText("Overwrite current selection");
        newselect.setSelected(true);
        addselect = new JRadioButton("add");
        addselect.setToolTipText("Add to current selection");
        ButtonGroup selectAlt = new ButtonGroup();
        selectAlt.add(newselect);
        selectAlt.add(addselect);
        JPanel selectp = new JPanel();
        selectp.setLayout(new GridLayout(1,2));
        selectp.add(newselect);
        selectp.add(addselect);
        selectp.setPreferredSize(new Dimension (24,24));
        toolBar.add(new JLabel(""));
        toolBar.add(selectp);
        toolBar.add(selectButton);
        toolBar.add(secondaryButton);
        toolBar.add(greyAllButton);
        
        if ( hasSource("ISIS") ) {
            highlightBindingSitesButton = makeButton("show binding sites","new16",
            "bind site");
            toolBar.add(highlightBindingSitesButton);
        }
        // Without a parent, no workspace is scanned and no selection buttons are added.
        WorkspaceElement icons[] = parent == null ? new WorkspaceElement[0] : parent.getWorkspace().getWorkspaceSketch().listElements(200);
        Vector selections = new Vector();
        for (int i = 0 ; i < icons.length ; i++) {
            ModelItem thisdata = ((WorkspaceElement.BlueBox)icons[i]).getDataObject();
            // Only selections built on this exact data object, compared by reference, get a
            // highlight button.
            if (thisdata instanceof Selection && (((Selection) thisdata).getPrimary() == data))
                selections.add(thisdata);
        }
        relevantSelections = new Selection[selections.size()];
        selectionButtons = new JButton[selections.size()];
        for (int i=0 ; i < selections.size() ; i++) {
            relevantSelections[i] = (Selection)selections.elementAt(i);
            String selectionID = relevantSelections[i].getID();
            selectionButtons[i] = makeButton("highlight selection " + selectionID,
            "Export16",
            selectionID);
            toolBar.add(selectionButtons[i]);
        }
        
    } //END createToolBar
 
    /**
     * All buttons share one listener type that forwards to buttonClicked, which tells them apart
     * by event source.
     */
    private JButton makeButton(String tip, String option, String action) {
        JButton thisButton = Constants.Methods.createButton(tip, option, action, true);
        thisButton.addActionListener(new JmolViewButtonListener(this));
        return thisButton;
    }
    
    
    
    /**
     * Opens the protein's own PDB file directly only when the view shows the protein itself, it is
     * the sole chain of that file and a filename exists. Otherwise the atoms are written to
     * temp.pdb in the working directory and that file is opened. A failure to create the file is
     * rethrown as MinoniaException.
     */
    protected void createJmolPanel() throws MinoniaException {
        String filename = null;
        if (data == protein && protein.isSolePDB() && PDBfilename != null)
            filename = PDBfilename;
        else {
            filename  = "temp.pdb";
            PDBAdapter pdbparser = new PDBAdapter();
            PrintStream out;
            
            try {
                out = new PrintStream(new FileOutputStream(filename));
            }
            catch (IOException e) {
                throw new MinoniaException("File IO Error: " + e.getMessage());
            }
            if (PDBfilename == null) seqnumOffset = 1; // printed from memory, numbered from 1
            pdbparser.printAtoms(out,PDBfilename,(Sequence) data);
            out.close();
        }
        jmol = new JMolPanel(this,filename);
        // Relies on source having already been set by createToolBar.
        highlightSecondaryStructure();
    }
    
    
    /**
     * Merges consecutive residues of one colour into a single range select: H is red, S blue, L
     * green, and anything else or missing is grey. A range ends when the colour changes or the
     * sequence number skips. For numbers 1,2,3,5 with states H,H,L,L and offset 0, the script gets
     * 1-2 red, 3-3 green and 5-5 green.
     */
    public void highlightSecondaryStructure() throws MinoniaException {
        secondaryScript = "";
        
        secondaryScript += "cartoon ON;";
        
        Sequence p = (Sequence)data;
        int j = 0, i = 0, rangeStart = 0, prev = 0;
        SequenceItem aa;
        String state, origState = null;
        
        //Iterate through the protein amino acids
        for (i=0; i < p.size(); i++) {
            aa = p.getSequenceItemAt(i);
            state = aa.getSingleTextAttribute("Secondary Structure State",source);
            j = aa.getSequenceNumber();
            
            String color="grey";
            if (state != null) {
                if (state.equals("L")) color="green";
                else if (state.equals("H")) color="red";
                else if (state.equals("S")) color="blue";
            }
            
            //check if secondary structure type has changed
            if (i == 0) {
                origState = color;
                rangeStart = j; //start residue of linked string.
            }
            else {
                // A gap in numbering also closes the range, so a range never spans numbers absent
                // from the sequence.
                if (j != prev+1 || !origState.equals(color)) {
                    //there was a change in Secondary Structure.
                    if (!origState.equals(""))
                        secondaryScript += createSelect(rangeStart+seqnumOffset,
                        prev+seqnumOffset, origState);
                    
                    origState = color;
                    rangeStart = j;//start residue of linked string.
                }
            }
            prev = j;
        }//END for - iterating through the amino acids
        
        
        
        //close out the final range
        if (!origState.equals(""))
            secondaryScript += createSelect(rangeStart+seqnumOffset,
            j+seqnumOffset, origState);
        
        //spin off
        secondaryScript += "spin off;";
        
        // Applied with the helix/sheet/turn legend drawn after the echo setup.
        jmol.applyScript(secondaryScript,secondaryKey);
    }
    
    
    /**
     * Echo setup that the two-argument applyScript places between every script and its legend.
     */
    static final String echo =
    "set echo bottom right;font echo 20 serif bolditalic;color echo white;";
    static final String secondaryKey =
    "echo \"Helix=Red, Sheet=Blue, Turn=Green\";";
    static final String selectedKey =
    "echo \"Selected=Red, Other=Grey\";";
    static final String bindingKey =
    "echo \"Binding Sites=Green, Other=Grey\";";
    
    /**
     * Compares the event source with each button by reference in a fixed order, with the
     * saved-selection buttons checked last. Any exception from a branch is printed rather than
     * thrown.
     */
    void buttonClicked(ActionEvent e) {
        try {
            if (e.getSource() == selectButton) {
                select();
            }
            else {
                if (e.getSource() == secondaryButton)
                    jmol.applyScript(secondaryScript,secondaryKey);
                else {
                    if (e.getSource() == greyAllButton)
                        jmol.applyScript(greyAll());
                    else {
                        if (e.getSource() == highlightBindingSitesButton) {
                            try {
                                highlightBindingSites();
                            } catch (MinoniaException w) { w.printStackTrace(); }
                        }
                        else {
                            if (e.getSource() == exportButton) {
                                // Copies the Integer positions into an int array for the Selection
                                // constructor; the new selection is registered only when both
                                // parent and icon exist.
                                int selectedCopy[] = new int[selected.length];
                                for(int i = 0; i < selected.length; i++) {
                                    selectedCopy[i] = selected[i].intValue();
                                }
                                Selection newSelection = null;
                                String selName = selectionName.getText().trim();
                                if (data instanceof Protein) {
                                    newSelection = new Selection (selName,
                                    (Protein)data,
                                    selectedCopy);
                                }
                                else if (data instanceof Selection) {
                                    newSelection = new Selection (selName,
                                    ((Selection)data).getPrimary(),
                                    selectedCopy);
                                }
                                if (parent != null && icon != null)
                                    parent.addSelection (newSelection, icon);
                            }
                            else {
                                // For a saved selection, selected is rebuilt from its items'
                                // sequence numbers. selectAmino then runs in add mode with an
                                // empty code, so red comes from selected unless an item's ID is
                                // itself empty.
                                for (int i = 0 ; i < selectionButtons.length ; i++)
                                    if (e.getSource() == selectionButtons[i]) {
                                    selected = new Integer[relevantSelections[i].size()];
                                    for (int j = 0 ; j < relevantSelections[i].size() ; j++)
                                        selected[j] = new Integer(relevantSelections[i].getSequenceItemAt(j).getSequenceNumber());
                                    jmol.applyScript(selectAmino(false,""), selectedKey);
                                    }
                            }
                        }
                    }
                }
            }
        } catch (Exception w) {w.printStackTrace();}
    }
    
    /**
     * With "all" chosen (index 0), the secondary structure script is replayed; otherwise the
     * chosen amino acid is highlighted, replacing or extending the selection according to the
     * new/add radio state.
     */
    private void select() {
        String selectScript = secondaryScript; // default is the secondary structure view.
        if (AACombo.getSelectedIndex() > 0) {
            String selectedAA = AACombo.getSelectedItem().toString().trim();
            try {
                selectScript = selectAmino(newselect.isSelected(),selectedAA);
            } catch (MinoniaException w) { w.printStackTrace(); }
        }
        jmol.applyScript(selectScript,selectedKey);
    }
    /**
     * Builds a script that turns cartoons off and paints each residue grey, one range per unbroken
     * run of sequence numbers: numbers 1,2,3,7,8 give ranges 1-3 and 7-8. It returns the script
     * without applying it.
     */
    private String greyAll() {
        String greyScript = "cartoon OFF;";
        SequenceItem aa;
        Sequence p = (Sequence)data;
        String color = "grey";
        int rangeStart = 0, j=0, prev=0;
        for (int i = 0; i < p.size(); i++) {
            aa = p.getSequenceItemAt(i);
            j = aa.getSequenceNumber();
            if (i == 0) rangeStart = j;
            else if (j != prev+1) {
                //there was break in the aa linkages.
                greyScript += createSelect(rangeStart+seqnumOffset,
                prev+seqnumOffset, color);
                rangeStart = j;
            }
            prev = j;
        }
        //close out the final range
        greyScript += createSelect(rangeStart+seqnumOffset,
        j+seqnumOffset, color);
        
        return(greyScript);
    }
    /**
     * Greys the whole structure first, then colours each residue that has an IS_BINDING_SITE
     * attribute green as its own one-residue range. The green script and its legend are applied
     * only if at least one site was found.
     */
    private void highlightBindingSites() throws MinoniaException {
        SequenceItem aa;
        bindingScript = "";
        for (int i = 0; i < ((Sequence)data).size(); i++) {
            aa = ((Sequence)data).getSequenceItemAt(i);
            String bindingsite = aa.getSingleTextAttribute("IS_BINDING_SITE");
            String color = "green";
            int j = ((Sequence)data).getSequenceItemAt(i).getSequenceNumber()+
            seqnumOffset;
            if (bindingsite != null) {
                bindingScript += createSelect(j,j,color,"25%");
            }
        }
        jmol.applyScript(greyAll());
        if (bindingScript.length() > 0)
            jmol.applyScript(bindingScript,bindingKey);
    }
    
    /**
     * Walks every item in order and colours it red if its ID equals selectedAA or its index is the
     * next entry of selected, else grey; selected is then rebuilt from the red indexes. The merge
     * expects selected in ascending order. Example: selected [2,5] in add mode, with item 3 being
     * K and selectedAA K, gives red at 2, 3 and 5 and selected becomes [2,3,5]. Each item must be
     * an AminoAcid, or the cast fails.
     */
    private String selectAmino(boolean selectFresh, String selectedAA)
    throws MinoniaException {
        // In new mode, previous picks are dropped, so only items matching the chosen amino acid
        // turn red.
        if (selectFresh) selected = new Integer[0];
        Vector selectedvect = new Vector();
        //set SS stuff to grey
        String selectSeq = "cartoon OFF;";
        AminoAcid thisAA;
        String color = "red";
        int selectedPos=0;
        
        for (int i = 0; i < ((Sequence)data).size(); i++) {
            
            thisAA = (AminoAcid)((Sequence)data).getSequenceItemAt(i);
            
            boolean wasSelected = (selectedPos < selected.length) &&
            i == selected[selectedPos].intValue();
            if (wasSelected) selectedPos++;
            if (thisAA.getID().equals(selectedAA) || wasSelected) {
                selectSeq += "select "+(thisAA.getSequenceNumber()+seqnumOffset)+":"+protein.Chain()+";color atoms "+color+";";
                selectedvect.add(new Integer(i));
            }
            else {
                selectSeq += "select "+(thisAA.getSequenceNumber()+seqnumOffset)+":"+protein.Chain()+";color atoms grey;";
            }
        }
        selected = new Integer[selectedvect.size()];
        selectedvect.copyInto(selected);
        return selectSeq;
    }
    /**
     * Uses the default spacefill of 25%.
     */
    private String createSelect(int from,int to,String color) {
        return createSelect(from,to,color,"25%");
    }
    /**
     * For 3, 7 and red, with a chain of A, this yields "select 3-7:A;color atoms red;spacefill
     * 25%;".
     */
    private String createSelect(int from,int to,String color, String size) {
        return ("" + "select "+from+"-"+to+":"+protein.Chain()+";color atoms "+color+
        ";spacefill "+size+";");
    }
    
    
    
    /**
     * Hosts the Jmol viewer: its constructor stores a new adapter and viewer in the enclosing
     * JmolView and loads the file, printing any error message the viewer returns.
     */
    static class JMolPanel extends JPanel {
        private final JmolView jmolView;
        
        public JMolPanel(JmolView jmolView, String filename) {
            this.jmolView = jmolView;
            jmolView.adapter = new SmarterJmolAdapter();
            jmolView.viewer = JmolSimpleViewer.allocateSimpleViewer(this,jmolView.adapter);
            String errMsg = jmolView.viewer.openFile(filename);
            if (errMsg != null) System.out.println(errMsg);
        }
        
        public JmolSimpleViewer getViewer () { return jmolView.viewer; }
        
        /**
         * Appends the echo setup and a legend, so the legend text is drawn in the bottom-right
         * corner.
         */
        public void applyScript (String script, String keyscript) {
            applyScript(script+echo+keyscript);
        }
        
        public void applyScript (String script) {
            jmolView.viewer.evalString(script);
        }
        
        
        /**
         * Renders the molecule image at the panel's current size into the given Graphics,
         * refreshing the shared size and clip fields first.
         */
        public void paint(Graphics g) {
            getSize(jmolView.currentSize);
            g.getClipBounds(jmolView.rectClip);
            jmolView.viewer.renderScreenImage(g,jmolView.currentSize.width,jmolView.currentSize.height);
        }
    }
    
    
    /**
     * Loads a structure from a PDB file, layers Prof, DSSP and ISIS attributes onto the same
     * protein in turn, and shows it in a 700x500 frame that exits on close.
     */
    public static void main(String[] args) { //test case: 9ins.pdb
        try {
            Protein p;
            String filename;
            filename="C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.pdb";
            p = (Protein)((PDBChainCollection)(new PDBAdapter()).readStructure(filename)).iterator().next();
            
            filename="C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.rdbProf";
            p = (Protein)(new ProfAdapter()).readStructure(filename,p);
            
            filename="C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9ins.dssp";
            p = (Protein)(new DSSPAdapter()).readStructure(filename,p);
            
            filename="C:\\term4\\genetegrate\\src\\dev.2.0\\genetegrate\\sampleData\\9INS.isis";
            p = (Protein)(new IsisAdapter()).readStructure(filename,p);
            
            JFrame f = new JFrame("TEST");
            f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            JmolView l = new JmolView(p);
            f.setContentPane(l);
            f.setVisible(true);
            f.setSize(700,500);
            
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
