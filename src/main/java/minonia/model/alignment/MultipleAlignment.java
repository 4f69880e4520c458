/*
 * Builds an alignment column by column. Sequences are registered first with addSequence, and then
 * each addGroup call appends one AlignmentGroup holding one item per sequence, or null for a gap.
 * addSequence is refused once any group exists, so the column width is fixed before the first
 * group is added. addGroup requires each non-null item to come from the sequence at its index and
 * to directly follow the last item taken from that sequence. DisplayFormat and sequenceNames
 * return one string per sequence plus a final entry for the clustal row.
 */
package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.SequenceImplementation;
import minonia.model.SequenceItem;

import java.util.Iterator;
import java.util.Vector;

/**
 * An alignment of several sequences of one common class.
 */
// Columns are stored as alignment groups.  Sequences are not necessarily
// complete.
public class MultipleAlignment extends SequenceImplementation implements Alignment {
  public Vector sequences;	// of Sequence, of common type
  /**
   * Parallel to sequences: the most recent non-null item placed for each sequence, or null before
   * its first.
   */
  private Vector last_items;	// of SequenceItem, keep them in order, last ones so far
  /**
   * addSequence compares getClass() exactly, so a subclass of this class is rejected.
   */
  public Class sequence_class;	// Gene or Protein

  public MultipleAlignment() {
	super();
	item_class = AlignmentGroup.class;
	sequences = new Vector();
	last_items = new Vector();
	}

  public MultipleAlignment(String id, Class sequence_class) {
	super(id, AlignmentGroup.class);
	this.sequence_class = sequence_class;
	sequences = new Vector();
	last_items = new Vector();
	}

  public void addSequence(Sequence sequence) throws MinoniaException {
	if (size() > 0)
		throw new ModelException("Tried to add new sequence to alignment " +
			getID() + "; alignment groups already added to alignment");
	if (sequence.getClass() != sequence_class)
		throw new ModelException("Can't add " + sequence.getClass().getName() + " to " +
			getID() + "; " + sequence_class.getName() + " required");
	sequences.add(sequence);
	// Keeps last_items the same length as sequences, so index i refers to the same sequence in
	// both.
	last_items.add(null);
	}

  public void addGroup(SequenceItem[] items, char clustal_char) throws MinoniaException {
	if (items.length != sequences.size())
		throw new ModelException("group of " + items.length + " added to alignment "
			+ getID() + " with " + sequences.size() + " sequences");
	else
	{
		for (int i = 0; i < items.length; i++)
		{
			if (items[i] != null)
			{
				if (items[i].primary != (sequences.elementAt(i)))
					throw new ModelException("item " + items[i].getID() +
						" not from sequence " + ((ModelItem)sequences.elementAt(i)).getID());
				// Gap columns leave last_items unchanged, so numbers must run consecutively across
				// gaps; for example, after item 4 the next non-null item must be 5.
				if (last_items.elementAt(i) != null &&
					items[i].sequence_number != ((SequenceItem)last_items.elementAt(i)).sequence_number + 1)
					throw new ModelException("items from " +
						((ModelItem)sequences.elementAt(i)).getID() +
						" aligned out of sequence: " + ((SequenceItem)last_items.elementAt(i)).sequence_number +
						" " + ((SequenceItem)last_items.elementAt(i)).getID() + " followed by " + items[i].sequence_number +
						" " + items[i].getID());
				last_items.setElementAt(items[i], i);
				}
			}
		}
	AlignmentGroup group = new AlignmentGroup(items, clustal_char);
	addSequenceItem(group);
	}

  public int numSequences() {
	return sequences.size();
	}

  public String[] sequenceNames() {
	// An array of names of sequences.
	// All lower case indicates a sequence that is not fully known.
	String[] retval = new String[sequences.size() + 1];
	for (int i=0; i < sequences.size(); i++)
	{
		ModelItem sequence = (ModelItem)sequences.elementAt(i);
		retval[i] = sequence.getID();
		// Case marks knowledge status: lower case for an unknown sequence, upper case otherwise.
		if (sequence.knowledgeStatus() == ModelItem.UNKNOWN)
			retval[i] = retval[i].toLowerCase();
		else
			retval[i] = retval[i].toUpperCase();
		}
	// Empty trailing entry lines up with the clustal row produced by DisplayFormat.
	retval[sequences.size()] = "";
	return retval;
	}

  public String[] DisplayFormat() throws MinoniaException {
	String[] retval = new String[sequences.size() + 1];
	for (int i=0; i <= sequences.size(); i++) retval[i] = "";
	for (Iterator itt = iterator(); itt.hasNext();)
	{
	  AlignmentGroup group = (AlignmentGroup)itt.next();
	  for (int i=0; i < sequences.size(); i++)
	  {
		// Appends "-" for a gap, "X" for an item of unknown status, otherwise the item's ID.
		retval[i] = retval[i] +
		(group.items[i] == null ? "-" :
		  (group.items[i].knowledgeStatus() == ModelItem.UNKNOWN) ? "X" :
			group.items[i].getID());
		}
	  retval[sequences.size()] = retval[sequences.size()] + group.clustalChar();
	  }
	return retval;
	}

 public int queryStartPlace() {
	// Skips leading columns where the first sequence has a gap, then converts that item's number
	// to a 1-based place; for example, number 9 gives 10.
	int whichone = 0;
	while (((AlignmentGroup)getSequenceItemAt(whichone)).items[0] == null) whichone++;
	return (((AlignmentGroup)getSequenceItemAt(whichone)).items[0].getSequenceNumber() + 1);
	}

  public Sequence sequenceAt(int ordinal) {
	try
	{
		return (Sequence)sequences.elementAt(ordinal);
		}
	catch(ArrayIndexOutOfBoundsException e)
		{
		// An out-of-range ordinal yields null instead of an exception.
		return null;
		}
	}

}
