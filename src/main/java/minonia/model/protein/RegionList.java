package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class RegionList extends SequenceImplementation {

	static Class domainLikeRegionClass;

	public RegionList ( String id ){
		super ( id,
			(domainLikeRegionClass==null?
				(domainLikeRegionClass = loadClass(
					"minonia.model.protein.DomainLikeRegion" ))
				: domainLikeRegionClass));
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
