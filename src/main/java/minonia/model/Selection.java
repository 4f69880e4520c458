/*
 * Builds a named secondary view over an existing sequence, optionally filled from item indexes,
 * and prints its items' sequence numbers, for example "( 3, 5 )".
 */
package minonia.model;

import minonia.MinoniaException;

public class Selection extends SequenceImplementation {
  public Selection (String name, Sequence seq) {
    super ((name.trim().length() == 0 ? "Selection" : name.trim()) + ": " + seq.getID(),
        seq.itemClass(), seq, false);
  }

  public Selection (String name, Sequence seq, int[] indexes) throws MinoniaException
  {
    super ((name.trim().length() == 0 ? "Selection" : name.trim()) + ": " + seq.getID(),
      seq.itemClass(),
      seq, false);

    // Indexes must point to items with increasing sequence numbers, or addSequenceItem throws
    // ModelException.
    for (int i=0; i < indexes.length; i++) {
      addSequenceItem (seq.getSequenceItemAt(indexes[i]));
    }
  }

  public String toString() {
    String ret = "( ";
    for (int i=0; i < size(); i++) {
      if (i==0)
        ret += getSequenceItemAt(i).sequence_number;
      else ret += ", " + getSequenceItemAt(i).sequence_number;
    }
    // An empty selection yields "(  )".
    ret += " )"; return ret;
  }
}
