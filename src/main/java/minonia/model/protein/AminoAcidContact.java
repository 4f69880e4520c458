package minonia.model.protein;

import minonia.MinoniaException;
import minonia.model.ModelItemImplementation;

/**
 *	A contact between two amino acids, either known from a source
 *	or predicted with a value.
 */
public class AminoAcidContact extends ModelItemImplementation {
	public AminoAcid aa1;
	public AminoAcid aa2;

	public AminoAcidContact ( AminoAcid aa1, AminoAcid aa2, String source ){
		setaas(aa1, aa2);
		addSource ( source, null, null, true );
		setKnown();
	}

	public AminoAcidContact ( AminoAcid aa1, AminoAcid aa2, String source, double value ) throws MinoniaException {
		setaas ( aa1, aa2 );
		setPredicted( value, source );
	}

	private void setaas(AminoAcid aa1, AminoAcid aa2){
		this.aa1 = aa1;
		this.aa2 = aa2;
		aa1.contacts.add(this);
		aa2.contacts.add(this);
	}
}
