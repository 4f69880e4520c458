package minonia.model.microarray;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;

import java.util.Iterator;

/** One actual microarray. */

public class MicroArray extends ModelItemImplementation
	implements ModelItemCollection  {
    /** Probe used on this array (set of cDNA or oligo targets) */
    public MicroArrayProbe probe;
    /** Geometry of this array */
    public MicroArrayDesign design;
    /** Actual spots, indexed by [block][horiz][vert] */
    public MicroArraySpot[][][] spots;
    /** If this is a copy of another microarray, this refers to the
	primary object it was copied from; if this is a primary
	microarray, then this refers to itself. */
    public MicroArray primary_copy;
    
    /** Construct an empty microarray object to serve as a container.
	The caller must set the ID and design before the spots of the
	array can hold results; the design is set with setDesign(). **/
    public MicroArray() {
	design = null;
	probe = new MicroArrayProbe();
	primary_copy = this;
    }

    /** Construct a new MicroArray representing assay results on a
	particular microarray. */
    public MicroArray(String ID, MicroArrayProbe probe)
	    throws MinoniaException {
	super(ID);
	design = null;
	this.probe = probe;
	primary_copy = this;
    }

    /** Create arrays to store data for each spot in this microarray. */
    public void setDesign(MicroArrayDesign design) throws MinoniaException {
	if (this.design != null)
	    throw new ModelException(getID() +
				     " already has known design");
	this.design = design;
	design.results.add(this);
	spots = new MicroArraySpot
	    [this.design.num_blocks]
	    [this.design.h_size]
	    [this.design.v_size];
	for (int block = 0; block < this.design.num_blocks; ++block)
	    for (int h = 0; h < this.design.h_size; ++h)
		for (int v = 0; v < this.design.v_size; ++v) {
		    if (this.design.targets[block][h][v] == null)
			spots[block][h][v] = null;
		    else
			spots[block][h][v] =
			    new MicroArraySpot
			    (this.design.targets[block][h][v],
			     this);
		}
    }

    /** Construct a microarray made of deep copies of each MicroArraySpot
	from a source MicroArray. */
    public MicroArray(MicroArray m) {
	super(m.getID());
	this.probe = m.probe;
	this.design = m.design;
	this.primary_copy = m.primary_copy;
	spots = new MicroArraySpot[design.num_blocks]
			    [design.h_size]
			    [design.v_size];
	for (int block = 0; block < design.num_blocks; ++block)
	    for (int h = 0; h < design.h_size; ++h)
		for (int v = 0; v < design.v_size; ++v) {
		    if (m.spots[block][h][v] == null)
			spots[block][h][v] = null;
		    else
			spots[block][h][v] = new MicroArraySpot(m.spots[block][h][v]);
		}
    }

    /** Number of actual targets used on this microarray. */
    public int size() {
	return (design == null) ? 0 : design.size();
    }

    /** Iterator over the targets used on this microarray. */
    public Iterator iterator() {
	return (design == null) ? null : design.iterator();
    }
}
