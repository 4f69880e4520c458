/*
 * Declares an indexed, ordered collection of sequence items with start and end positions, an item
 * class and a primary sequence; single additions may fail.
 */
package minonia.model;

import minonia.MinoniaException;

import java.util.Vector;

public interface Sequence extends ModelItemCollection {
  public SequenceItem getSequenceItemAt(int index);
  public void addSequenceItem (SequenceItem si)  throws MinoniaException;
  public void addAtStart (Vector items);
  public int getStart();
  public int getEnd();
  public Class itemClass();
  public Sequence getPrimary();
}
