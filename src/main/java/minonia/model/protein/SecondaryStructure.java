package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class SecondaryStructure extends SequenceImplementation {
	// item class, loaded on first use
	static Class secondaryStructureStateClass;

	public SecondaryStructure ( String id ){
		super ( id,
			(secondaryStructureStateClass==null?
				(secondaryStructureStateClass = loadClass(
					"minonia.model.protein.SecondaryStructureState" ))
				: secondaryStructureStateClass));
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
