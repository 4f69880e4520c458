/*
 * A viewer that accepts only sequences whose primary protein carries a "SWISSMODEL" source, and
 * shows them by writing those atoms to a PDB file that a Jmol panel then loads. Workspace calls
 * validInput on a template instance to decide whether to offer this viewer, and createJmolPanel
 * builds the display.
 */
package minonia.bioviewer;

import minonia.MinoniaException;
import minonia.adapters.PDBAdapter;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.protein.Protein;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

public class SwissModelView extends JmolView implements Constants {	
	
	public SwissModelView(ModelItem data, WorkspaceElement input, Bioviewer parent) throws MinoniaException {
		super (data, input, parent);
	}
	
	public SwissModelView (ModelItem data) throws MinoniaException {
		super (data);
	}
	
	protected boolean validInput (ModelItem data) {
		boolean pass = false;
		try {
			// A data item that is not a Sequence, or whose primary is not a Protein, raises
			// ClassCastException and yields false; the cast protein is kept in the inherited field
			// even when the source check fails.
			protein = (Protein) ((Sequence) data).getPrimary();
			pass = protein.haveSource("SWISSMODEL");
		} catch (ClassCastException ee) {
		}
		return pass;
	}
	
	public String getName() {
		return "SWISSMODEL";
	}
	
	protected void createJmolPanel() throws MinoniaException {
		// write the SWISSMODEL atoms to a temporary PDB file for Jmol to load
		String filename = "temp.pdb";
		PDBAdapter pdbAdapter = new PDBAdapter();
		PrintStream f;
		try {
			f = new PrintStream(new FileOutputStream(filename));
		} catch (IOException ee) {
			throw new MinoniaException ("File IO Error: "+ee.getMessage());
		}
		pdbAdapter.printAtomsFromMemory (f, (Sequence) data, "SWISSMODEL");
		f.close();
		seqnumOffset = 1; // temp.pdb numbers residues from 1
		jmol = new JMolPanel (this, filename);
		highlightSecondaryStructure ();
	}
}
