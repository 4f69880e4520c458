/*
 * Holds alignments that all share one query network and one target network, rejecting any
 * alignment whose endpoints differ. Alignments are kept in the order they were added, and iterator
 * and size report on them.
 */
package minonia.model.network;

import minonia.model.ModelException;
import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;

import java.util.Iterator;
import java.util.Vector;

/** collects several NetworkAlignments between two networks */
public class NetworkAlignmentSet extends ModelItemImplementation
implements ModelItemCollection {
/** the query network of every collected alignment */
    public Network query;
/** the target network of every collected alignment */
    public Network target;
    private Vector alignments;
    public NetworkAlignmentSet (Network query, Network target)
    {
	// The set's ID joins the query ID, the target ID and "-alignments", so query "a" and target
	// "b" give "a-b-alignments".
	super(query.getID() + '-' + target.getID() + "-alignments");
	this.query = query;
	this.target = target;
	alignments = new Vector();
    }
    public void addAlignment (NetworkAlignment alignment)
    	throws ModelException
    {
	// The networks are compared by reference, so a distinct Network object with equal content
	// still causes the exception.
	if ((alignment.query != query) || (alignment.target != target))
	    throw new ModelException(alignment.getID() +
			" wrongly added to set for query " + query.getID());
	alignments.add(alignment);
    }
    public Iterator iterator ()
    {
	return alignments.iterator();
    }
    public int size ()
    {
	return alignments.size();
    }
}
