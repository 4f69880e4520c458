/*
 * Sequence whose items are amino acids, with the item class fixed to AminoAcid in every
 * constructor.
 */
package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class ProteinSequence extends SequenceImplementation {

	/**
	 * Sets item_class directly, since this constructor passes nothing to the superclass.
	 */
	public ProteinSequence(){
		item_class = AminoAcid.class;
	}

	public ProteinSequence ( String id ) {
		super (
			id,
			AminoAcid.class
		);
	}

	public ProteinSequence ( String id, ProteinSequence clone, boolean associate ) {
		super (
			id,
			AminoAcid.class,
			clone,
			associate
		);
	}
}
