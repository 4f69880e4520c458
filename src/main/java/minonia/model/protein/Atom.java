/*
 * Holds an atom's coordinates keyed two ways: by the source string each Coordinate reports, and by
 * the StructureAlignment it was placed under. The alignment map is created only on the first
 * aligned set, so aligned lookups before then return null.
 */
package minonia.model.protein;

import minonia.model.Coordinate;
import minonia.model.ModelItemImplementation;
import minonia.model.alignment.StructureAlignment;

import java.util.HashMap;

public class Atom
  extends ModelItemImplementation
{
	private HashMap locations;
	private HashMap alignments;

	public Atom ( String id ) {
		super ( id );
		locations = new HashMap();
		alignments = null;
	}

	public Coordinate getLocation ( String source ) {
		return (Coordinate)locations.get ( source );
	}

	public void setLocation ( Coordinate c ) {
		// A later coordinate with the same Source() replaces the earlier one.
		locations.put ( c.Source(), c );
	}

	public Coordinate getLocation ( StructureAlignment source ) {
		Coordinate aligned = null;
		if ( alignments != null )
			aligned = (Coordinate)alignments.get ( source );
		return aligned;
	}

	public void setLocation ( Coordinate c, StructureAlignment source ) {
		if ( alignments == null ) alignments = new HashMap();
		alignments.put ( source, c );
	}
}
