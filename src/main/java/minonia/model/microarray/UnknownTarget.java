package minonia.model.microarray;

import minonia.model.SequenceImplementation;

/** A target which has only a Sequence format and a specific sequence without further information. **/

public class UnknownTarget extends SequenceImplementation implements MicroArrayTarget {
	
	public UnknownTarget() {
		super();
	}
	
	/** If specified, an ID for this UnknownTarget **/
	public UnknownTarget(String ID) {
		super();
		if (ID != null) super.setID(ID);  // **** OK to call setID() in constructor? ***
	}
}
