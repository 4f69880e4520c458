package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;
import minonia.model.Sequence;
import minonia.model.SequenceItem;

import java.util.Iterator;
import java.util.Vector;

/** A PairwiseAlignmentSet is a collection of {@link PairwiseAlignment}
 *  objects, all comparing the same query {@link Sequence} with a list of
 *  other sequences.
 */
public class PairwiseAlignmentSet extends ModelItemImplementation 
  implements ModelItemCollection {

  public PairwiseAlignmentSet() { alignments = new Vector(); }
  /** Creates a mostly empty PairwiseAlignmentSet for the given query */
  public PairwiseAlignmentSet(Sequence query) {
    super(query.getID() + "-align");
    this.query = query;
    alignments = new Vector();
  }

  /** Adds alignment which <b>MUST</b> be of the same query Sequence as all
   *  the other PairwiseAlignments in the set */
  public void addAlignment(PairwiseAlignment align) throws ModelException {
    // Identity comparison: the alignment must hold the very same query Sequence object, not just
    // an equal one.
    if (align.query!=query)
      throw new ModelException(align.getID() + " wrongly added to set for query " + 
			       query.getID());
    alignments.add(align);
  }
  /** Returns a MultipleAlignment which combines all the pairwise alignments
   *  in the collection; it is built on the first call and, once complete, reused afterwards. */
  public MultipleAlignment getMultiple() throws MinoniaException {
    // Built only once; alignments added after the first call are not in the returned result.
    if (multipleVersion==null) {

      // Items take the query's class; row 0 is the query and row i+1 is the subject of alignment
      // i.
      MultipleAlignment multipleVersion = new MultipleAlignment(getID() + "-multiple", query.getClass());

      multipleVersion.addSequence(query);
      String[] names = getSources();
      if (names.length>0) {
	// Only the first source of this set is copied to the multiple alignment.
	ModelItemImplementation.dataSource data = getSource(names[0]);
	multipleVersion.addSource(data.sourceType, data.sourceFile,
		   data.sourceAdapter, data.inMemory);
      }

      /* Add the subjects, set each pairwise alignment's position to its
	 start, and find the lowest query position where any alignment starts. */
      AlignmentPair item;
      int[] places = new int[alignments.size()];
      int query_index = Integer.MAX_VALUE;
      for (int i=0;i<alignments.size();i++) {
	multipleVersion.addSequence(((PairwiseAlignment) alignments.elementAt(i)).subject);
	item = (AlignmentPair) ((PairwiseAlignment) 
	       alignments.elementAt(i)).getSequenceItemAt(0);
	places[i] = 0;
	// query_index starts at the lowest query sequence number at which any alignment begins.
	query_index = Math.min(query_index, item.query.getSequenceNumber());
      }
      boolean first_avail;
      while (true) {
	/* Decide the query item of the next group: a gap in the query from
	   any alignment takes precedence, otherwise the query item at
	   query_index.  Stop when no alignment can contribute. */
	SequenceItem[] aligned_items = new SequenceItem[alignments.size() + 1];
	first_avail = false;
	for (int i=0;i<alignments.size();i++) {
	  PairwiseAlignment pair = (PairwiseAlignment) alignments.elementAt(i);
	  if (places[i]<pair.size())
	    item = (AlignmentPair) pair.getSequenceItemAt(places[i]);
	  else
	    item = null;
	  // A query gap in any alignment wins: aligned_items[0] becomes null and the scan stops,
	  // making this group an insertion. Otherwise the alignment standing at query_index supplies
	  // the query item.
	  if (item!=null && (item.query==null ||
			     (!first_avail && item.query.getSequenceNumber()==query_index))) {
	    first_avail = true;
	    aligned_items[0] = item.query;
	    if (aligned_items[0]==null) break;
	  }
	}
	if (!first_avail) break;
	/* Fill in the subjects of the alignments which fit this group and
	   advance their positions; the others get null. */
	for (int i=0;i<alignments.size();i++) {
	  PairwiseAlignment pair = (PairwiseAlignment) alignments.elementAt(i);
	  if (places[i]<pair.size())
	    item = (AlignmentPair) pair.getSequenceItemAt(places[i]);
	  else
	    item = null;
	  // Alignments with a query gap, or at the current query item when the group has one, use up
	  // one pair; the rest get null and keep their place.
	  if (item!=null && (item.query==null ||
			     (aligned_items[0]!=null && item.query.getSequenceNumber()==query_index))) {
	    aligned_items[i+1] = item.subject;
	    places[i] += 1;
	  } else 
	    aligned_items[i+1] = null;
	}
	multipleVersion.addGroup(aligned_items, 'X');
	// A gap group leaves query_index unchanged, so the same query item is tried again in the next
	// round.
	if (aligned_items[0]!=null) query_index++;
      }
      // The cache is set only after the loop ends, so an exception partway leaves no half-built
      // result to be reused.
      this.multipleVersion = multipleVersion;
    }
    return multipleVersion;
  }
  public Iterator iterator()  { return alignments.iterator(); }
  public int size() { return alignments.size(); }

  public Sequence query;

  private Vector alignments;

  /* Cached result of getMultiple. */
  private MultipleAlignment multipleVersion = null;
}
