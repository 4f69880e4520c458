package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.SequenceImplementation;
import minonia.model.SequenceItem;

/** The PairwiseAlignment ModelItem represents a pairwise alignment of two
 *  Sequences.  It is a SequenceImplementation containing SequenceItems of
 *  type {@link AlignmentPair}.  For each item in the sequence, either of the
 *  'query' and 'subject' variables of the AlignmentPair may be null,
 *  indicating an insertion or deletion at that position; otherwise the
 *  SequenceItems of the two sequences are aligned against each other.
 *  A match is indicated by either
 *  (a) both query and subject non-null, and with the same ID, or
 *  (b) an AlignmentPair that was specifically constructed as a match.
 */
public class PairwiseAlignment extends SequenceImplementation implements Alignment {
  /** Makes a blank PairwiseAlignment with no defined query or subject seqeunce,
   *  to be filled in later. */
  public PairwiseAlignment() throws MinoniaException {
    // The no-argument form leaves query and subject null, so setSequences must be called before
    // sequenceNames or addPair is used.
    item_class = AlignmentPair.class;
    query = subject = null;
    last_query_item = last_subject_item = null;
  }

  /** Constructs a PairwiseAlignment for the two given empty Sequences. */
  public PairwiseAlignment(Sequence query, Sequence subject) throws MinoniaException {
    // The ID joins the two sequence IDs with a hyphen, e.g. query "A" and subject "B" give "A-B".
    super(query.getID() + "-" + subject.getID(), AlignmentPair.class);
    setSequences(query, subject);
  }
  /** @return number of sequences involved in this alignment (2) */
  public int numSequences() { return 2; }
  /** @return array containing three strings, query name, match spaces,
   *  and subject name, for displaying the alignment in 3 lines */
  public String[] sequenceNames() {
    String[] result = new String[3];
    result[0] = query.getID();
    // Case carries knowledge status: an UNKNOWN sequence's name is shown in lower case, any other
    // in upper case.
    if (query.knowledgeStatus() == ModelItem.UNKNOWN)
      result[0] = result[0].toLowerCase();
    else
      result[0] = result[0].toUpperCase();
    // The middle line is the match line, which has no name.
    result[1] = "";
    result[2] = subject.getID();
    if (subject.knowledgeStatus() == ModelItem.UNKNOWN)
      result[2] = result[2].toLowerCase();
    else
      result[2] = result[2].toUpperCase();
    return result;
  }
  /** @return 1-based position in the query of the first non-gap query item */
  public int queryStartPlace() {
    // Leading query gaps are skipped, then the 0-based sequence number is made 1-based, e.g. query
    // item number 4 gives 5.
    int i=0;
    while (((AlignmentPair) getSequenceItemAt(i)).query==null) i++;
    return ((AlignmentPair) getSequenceItemAt(i)).query.getSequenceNumber() + 1;
  }
  /** @return the query for 0, the subject for 2, otherwise null */
  public Sequence sequenceAt(int i) {
    if (i==0) return query;
    if (i==2) return subject;
    // Index 1 is the match line of the three-line display, so it has no sequence.
    return null;
  }
  /** Sets and/or resets the sequences aligned */
  public void setSequences(Sequence query, Sequence subject) throws MinoniaException {
    // Both sequences must be of the same class, so that their items can be aligned against each
    // other.
    if (query.getClass() != subject.getClass())
      throw new ModelException(query.getID() + " is a " + query.getClass().getName() +
			       ", " + subject.getID() + " is a " + 
			       subject.getClass().getName() + "; can't align");
    this.query = query;
    this.subject = subject;
    // Clearing the last items restarts the in-order check in addPair for the new pair of
    // sequences; the E-value is NaN until setEvalue is called.
    last_query_item = last_subject_item = null;
    evalue = Double.NaN;
  }

  /** Sets and/or resets the E-value, or probability that this alignment happened
   *  without a valid homology between the sequences being compared. */
  public void setEvalue(double e) { evalue = e; }

  /** Adds an AlignmentPair -- passing null for either of the parameters
   *  query_item or subject_item indicates an insert or deletion.
   *  @param match  The match indicator is set 'true' by default if both
   *  query_item and subject_item are not null and have the same ID string;
   *  if this boolean is set true, the match indicator will be true REGARDLESS
   *  of the ID strings of query_item and subject_item.
   */
  public void addPair(SequenceItem query_item, SequenceItem subject_item,
		      boolean match)
      throws MinoniaException {
    if (query_item!=null) {
      if (query_item.primary!=query)
	throw new ModelException("item " + query_item.getID() + 
				 " not from sequence " + query.getID());
      // Non-gap items of each sequence must arrive consecutively, e.g. after item 3 only item 4
      // may come; gaps don't update the last item, so any number may fall in between.
      if (last_query_item!=null &&
	  query_item.sequence_number != (last_query_item.sequence_number + 1))
	throw new ModelException("items from " + query.getID() + " aligned out of sequence");
      last_query_item = query_item;
    }
    if (subject_item!=null) {
      if (subject_item.primary!=subject)
	throw new ModelException("item " + subject_item.getID() + 
				 " not from sequence " + subject.getID());
      if (last_subject_item!=null &&
	  subject_item.sequence_number != (last_subject_item.sequence_number + 1))
	throw new ModelException("items from " + subject.getID() + " aligned out of sequence");
      last_subject_item = subject_item;
    }
    // A pair is a match when forced, or when both sides are present with equal IDs; a pair with a
    // null side is a match only when forced.
    addSequenceItem(new AlignmentPair(query_item, subject_item, match ||
				      (query_item!=null && subject_item!=null && 
				       query_item.getID().equals(subject_item.getID()))));
  }
  /** Returns an array of 3 strings which display the alignment over three
   *  lines: query, match line, subject.  A gap is shown as "-", a predicted
   *  item as "?", otherwise the item's ID.  The middle line shows the ID for
   *  matches with equal IDs, "+" for other matches, and a space for gaps,
   *  predicted items and non-matches.
   */
  public String[] DisplayFormat() throws MinoniaException {
    String[] names = {"", "", ""};
    boolean gap;
    for (int i=0;i<size();i++) {
      AlignmentPair item = (AlignmentPair) getSequenceItemAt(i);
      // Predicted items also count as a gap here, so the match line stays blank for them even in a
      // matching pair.
      gap = false;
      if (item.query==null) {
	names[0] += "-";
	gap = true;
      } else if (item.query.knowledgeStatus()==ModelItem.UNKNOWN) {
	names[0] += "?";
	gap = true;
      } else
	names[0] += item.query.getID();

      if (item.subject==null) {
	names[2] += "-";
	gap = true;
      } else if (item.subject.knowledgeStatus()==ModelItem.UNKNOWN) {
	names[2] += "?";
	gap = true;
      } else
	names[2] += item.subject.getID();

      // Equal IDs put the ID itself on the match line; a forced match with different IDs shows
      // "+".
      if (!gap && item.is_match) {
	if (item.query.getID().equals(item.subject.getID()))
	  names[1] += item.query.getID();
	else
	  names[1] += "+";
      } else
	names[1] += " ";
    }
    return names;
  }

  public double evalue;

  /** The sequences at the top and bottom of the alignment, respectively. */
  public Sequence query, subject;
  /**
   * Last non-gap item added from each sequence, null before the first one; used to keep items in
   * order.
   */
  private SequenceItem last_query_item, last_subject_item;
}
