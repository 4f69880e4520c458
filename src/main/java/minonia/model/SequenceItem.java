/*
 * Abstract model item that holds its owning sequence and position, both unset (null, -1) until
 * assigned.
 */
package minonia.model;

public abstract class SequenceItem extends ModelItemImplementation {
  public Sequence primary = null;
  public int sequence_number = -1;

  public SequenceItem() {}

  public SequenceItem (String my_id) {
    super (my_id);
  }

  public int getSequenceNumber() { return sequence_number; }
}
