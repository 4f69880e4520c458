package minonia.model.microarray;

import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;

import java.util.HashSet;
import java.util.Iterator;

/** A specification of the exact layout of genes on a microarray. */

public class MicroArrayDesign extends ModelItemImplementation
	implements ModelItemCollection  {
    /** Number of "subarrays" on which this microarray is subdivided
	(e.g., duplicate sets of cDNA spots) */
    public int num_blocks;
    /** Each subarray might contain more than one column of spots. */
    public int h_size;
    /** Each subarray contains v_size rows of spots. */
    public int v_size;
    /** The spots on the array, indexed by [block][horiz][vert] --
	each spot corresponds to a single specific gene */
    public MicroArrayTarget[][][] targets;
    /** Actual measurements for individual array spots. */
    public MicroArraySet results;
    /** Data structure for implementing the ModelItemCollection interface */
    private HashSet targetSet;
    
    public MicroArrayDesign() {
	targets = null;
	results = new MicroArraySet(this, "");
	targetSet = new HashSet();
    }
    /** Set the ID of both the array and of the set of array results. */
    public void setID(String ID) {
	super.setID(ID);
	results.setID(ID);
    }
    
    public MicroArrayDesign(String ID, int num_blocks, int h_size, int v_size) {
	super(ID);
	results = new MicroArraySet(this, "");
	setDimensions(num_blocks, h_size, v_size);
    }

    /** Change the size and structure of the design. This must be done
	before adding any microarraytarget objects, but this method
	allows flexible changes to the dimensions before any objects
	are stored. */
    public void setDimensions(int num_blocks, int h_size, int v_size) {
	this.num_blocks = num_blocks;
	this.h_size = h_size;
	this.v_size = v_size;
	targets = new MicroArrayTarget[num_blocks][h_size][v_size];
	targetSet = new HashSet();
    }
    /** Assign a gene to a spot on the microarray (or assign null for an
	empty spot).
    @param block Subarray index (0 .. num_blocks)
    @param h Horizontal position (0 .. h_size)
    @param v Vertical position (0 .. v_size) **/
    public void setTarget(int block, int h, int v, MicroArrayTarget target) {
	targets[block][h][v] = target;
	if (target != null) targetSet.add(target.getPrimary());
    }
    /** Number of non-null targets used on this array */
    public int size() {return targetSet.size();}

    /** Iterator over set of MicroArrayTarget objects used in this array */
    public Iterator iterator() {return targetSet.iterator();}
}
