package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.adapters.PDBAdapter;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.protein.Protein;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * A protein visualizer that uses the Jmol java library for display.
 */

public class EsyPredView extends JmolView implements Constants
{
	
/**
 * Constructs a new Jmol data viewer.
 * @param data A Sequence Object containing the data to display
 * @param parent The WorkspaceElement containing the data being displayed
 * @param bv The Bioviwer panel used to view this data
 * @throws MinoniaException
 */
public EsyPredView(ModelItem data, WorkspaceElement parent, Bioviewer bv) throws MinoniaException
{
    super(data, parent, bv);
}

 
public EsyPredView(ModelItem data) throws MinoniaException
{
    super(data);
}


protected boolean validInput(ModelItem data)
{
    boolean valid = false; 
    try
    {
        // Sets the protein field as a side effect; data that is not a Sequence with a Protein
        // primary ends in a ClassCastException, which counts as invalid.
        protein = (Protein)((Sequence)data).getPrimary();
        valid = protein.haveSource("ESYPRED");
    }
    catch (ClassCastException CCE) {  }
    return valid; 
}

public String getName()
{
    return "ESYPRED";
}

protected void createJmolPanel() throws MinoniaException
{
    // The file name is fixed, so every view overwrites temp.pdb in the working directory before
    // Jmol reads it.
    String fileName = "temp.pdb";
    
    // Create the PDB adapter for output
    PDBAdapter adap = new PDBAdapter();
    PrintStream ps;
    
    // Write the data object to a temporary PDB file
    try { ps = new PrintStream(new FileOutputStream(fileName)); }
    catch (IOException eio) { throw 
        new MinoniaException("File IO Error: " + eio.getMessage()); }
    
    // Only atoms from the ESYPRED source are written, and the stream is closed before Jmol opens
    // the file.
    PDBAdapter.printAtomsFromMemory(ps,(Sequence)data,"ESYPRED");    
    ps.close();
    seqnumOffset = 1; // temp.pdb numbers residues from 1
    // Initialize the Jmol panel with the PDB file created above
    jmol = new JMolPanel(this, fileName);
    highlightSecondaryStructure();
}

}
