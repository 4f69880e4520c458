/*
 * Sequence whose items are DomainLikeRegion instances, named by id.
 */
package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class RegionList extends SequenceImplementation {

	public RegionList ( String id ){
		super ( id,
			DomainLikeRegion.class);
	}
}
