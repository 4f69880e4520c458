package minonia.model.microarray;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.ModelItemImplementation;

import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;

/** A set of results obtained using a particular microarray design,
    kept in order of their IDs. **/

public class MicroArraySet extends ModelItemImplementation {
    public MicroArrayDesign design;
    private TreeSet arrays;

    /** @param design The MicroArrayDesign object that represents all
	arrays in this set.
	@param type Description of what kind of result the arrays
	    represent, e.g., "signal". If the set is empty, this can
	    be the empty string.
	**/
    public MicroArraySet(MicroArrayDesign design, String type) {
	super(design.getID() + type);
	this.design = design;
	arrays = new TreeSet(new IDorder());
    }

    /** Add a MicroArray to the set; the MicroArray must have the right design. **/
    public void add(MicroArray array) throws MinoniaException {
	if (array.design != design)
 	    throw new ModelException
 		(array.getID() + " can't be added to set; design is " +
 		 array.design + " instead of " + design);
	arrays.add(array);
    }

    /** Iterate over the MicroArrays in the set */
    public Iterator iterator() {return arrays.iterator();}

    private class IDorder implements Comparator {
    	public int compare(Object a, Object b) {
	    ModelItem item1 = (ModelItem) a;
	    ModelItem item2 = (ModelItem) b;
	    return item1.getID().compareTo(item2.getID());
    	}
    }
}
