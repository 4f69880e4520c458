/*
 * A stretch of a protein's sequence in one secondary structure state, with constants for the state
 * codes. Amino acids join only through the add that takes a source, which links each one to this
 * state and records its type.
 */
package minonia.model.protein;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.SequenceItem;

public class SecondaryStructureState
	extends ProteinSequence
{

	/* static variables */
	public static final String HELIX = "H";
	public static final String SHEET = "S";
	public static final String OTHER = "L";
	public static final String B = "B";
	public static final String G = "G";
	public static final String SPC = "SPC";

	public SecondaryStructureState ( String id, Protein parent ){
		super ( id, parent, true );
	}

	public void addSequenceItem ( SequenceItem item )
			throws MinoniaException {
		// Refused so that no amino acid joins a state without a source.
		throw new ModelException("Adding amino acid to secondary structure state requires" +
								 " specifying source");
	}

	public void addSequenceItem ( SequenceItem item, String source )
			throws MinoniaException {
		AminoAcid aa = (AminoAcid)item;
		// The state link is set before the inherited add, and the state type, named by this
		// state's ID, after it.
		aa.state = this;
		super.addSequenceItem ( item );
		aa.setStateType ( getID(), source );
	}
}
