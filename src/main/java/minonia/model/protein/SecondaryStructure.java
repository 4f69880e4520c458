/*
 * Sequence whose items are SecondaryStructureState instances, created under id.
 */
package minonia.model.protein;

import minonia.model.SequenceImplementation;

public class SecondaryStructure extends SequenceImplementation {

	public SecondaryStructure ( String id ){
		super ( id,
			SecondaryStructureState.class);
	}
}
