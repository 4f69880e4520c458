package minonia.model.microarray;

import minonia.model.ModelItemImplementation;

/** A substance that is used to assay the material on a 
    microarray. */

public class MicroArrayProbe extends ModelItemImplementation {
    public MicroArrayProbe() {
	super();
    }
    /** Probe with a specific ID **/
    public MicroArrayProbe(String ID) {
	super(ID);
    }
}
