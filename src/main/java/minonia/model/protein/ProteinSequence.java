package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class ProteinSequence extends SequenceImplementation {
	// item class, loaded on first use
	static Class aminoAcidClass;

	public ProteinSequence(){
		item_class = (aminoAcidClass==null ?
				(aminoAcidClass = loadClass( "minonia.model.protein.AminoAcid" ))
				: aminoAcidClass);
	}

	public ProteinSequence ( String id ) {
		super (
			id,
			(aminoAcidClass==null ?
				(aminoAcidClass = loadClass( "minonia.model.protein.AminoAcid" ))
				: aminoAcidClass)
		);
	}

	public ProteinSequence ( String id, ProteinSequence clone, boolean associate ) {
		super (
			id,
			(aminoAcidClass==null ?
				(aminoAcidClass = loadClass( "minonia.model.protein.AminoAcid" ))
				: aminoAcidClass),
			clone,
			associate
		);
	}

	static Class loadClass( String class_name )
	{
		try {
			return Class.forName ( class_name );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError ( e.getMessage() );
		}
	}
}
