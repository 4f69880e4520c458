/*
 * Holds an ordered list of items of one class, either as a primary sequence or as a secondary one
 * drawn from a primary. A primary stamps each added item with its position as sequence_number and
 * records itself as the item's primary. A secondary only accepts items already numbered by its
 * primary sequence, in strictly increasing order, and with no gaps when is_consecutive is set.
 * getStart and getEnd report the first and last sequence numbers.
 */
package minonia.model;

import minonia.MinoniaException;

import java.util.Iterator;
import java.util.Vector;

/** Represents a generic sequence.  Items added to a secondary sequence must come from
  * its primary sequence in increasing order; continuity is only enforced when
  * is_consecutive is set. */

public abstract class SequenceImplementation
    extends SequenceItem implements Sequence {

  protected Vector items = new Vector();
  protected Class item_class;
  /**
   * Equals this for a primary sequence; otherwise the sequence whose items may be added.
   */
  public Sequence primary_sequence;
  public boolean is_consecutive;

  public SequenceImplementation() {
    item_class = SequenceItem.class;
    primary_sequence = this;
  }

  public SequenceImplementation (String name, Class icl) {
    super (name);
    item_class = icl;
    primary_sequence = this;
  }

  public SequenceImplementation (String name, Class icl, Sequence s, boolean consec) {
    super (name);
    item_class = icl;
    primary_sequence = s;
    is_consecutive = consec;
  }

  public void addSequenceItem (SequenceItem si) throws MinoniaException
  {
    // Rejects items that are not instances of item_class before any numbering happens.
    if (!item_class.isInstance(si))
      throw new ModelException ("Cannot add " + si.getClass().getName()
          + " to " + getClass().getName() + " - only "
          +  item_class.getName() + " is valid.");

    if (primary_sequence == this) {
      // A non-negative number means another primary already owns the item; only unnumbered items
      // can join.
      if (si.sequence_number >= 0) {
        throw new ModelException ("Attempt to enter " + si.getID()
            + " into more than one primary sequence");
      }
      else {
        // Numbering by current size gives the first item 0, the second 1, and so on.
        si.sequence_number = size();
        si.primary = this;
      }
    }
    else {
      int si_seq_no = si.sequence_number;
      if (si_seq_no < 0) {
        throw new ModelException (si.getID() + "hasn't been entered into primary sequence yet; can't enter into " + getID());
      }
      else if (size() > 0) {
        // With a last number of 4, adding 5 passes, 6 passes only when not consecutive, and 4 or
        // lower throws.
        int final_seq_no = getSequenceItemAt(size()-1).sequence_number;
        if (si_seq_no <= final_seq_no
            || (is_consecutive && si_seq_no != final_seq_no+1)) {
          throw new ModelException (si.getID() + "added to " + getID() + "out of order; " + final_seq_no + " followed by " + si_seq_no + ".");
        }
      }
      // Checked after ordering, so an out-of-order item from the wrong primary reports the
      // ordering error.
      if (primary_sequence != si.primary) {
        throw new ModelException (si.getID() + " from primary sequence " + si.primary.getID()
          + "; expected items from " + primary_sequence.getID());
      }
    }

    items.add(si);
  }

  public SequenceItem getSequenceItemAt(int index) {
    return (SequenceItem) items.elementAt(index);
  }

  /**
   * For a primary, every item is renumbered from 0, so two items inserted before three existing
   * ones give numbers 0 to 4. A secondary does no checks here.
   */
  public void addAtStart (Vector other) {
    items.addAll(0, other);
    if (primary_sequence == this) {
      for (int i=0; i < size(); i++) {
        ((SequenceItem) items.elementAt(i)).sequence_number = i;
        ((SequenceItem) items.elementAt(i)).primary = this;
      }
    }
  }

  public int size() {
   return items.size();
  }

  public Iterator iterator() {
    return items.iterator();
  }

  /**
   * Returns -1 when empty; otherwise the first item's sequence number rather than 0.
   */
  public int getStart() {
    if (items.isEmpty()) return -1;
    else return getSequenceItemAt(0).sequence_number;
  }

  public int getEnd() {
    if (items.isEmpty()) return -1;
    else return getSequenceItemAt(size()-1).sequence_number;
  }

  public Class itemClass() {
    return item_class;
  }

  public Sequence getPrimary() {
    return primary_sequence;
  }

  /**
   * Marks every data source as not in memory and drops all items.
   */
  public void unloadData() {
    setFilePointer();
    for (int i=0; i < dataSources.length; i++) {
      dataSources[i].inMemory = false;
    }
    items.clear();
  }

}
