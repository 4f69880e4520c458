/*
 * Describes a set of aligned sequences: their count, names, display lines and query start
 * position.
 */
package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.Sequence;

public interface Alignment {

  public int numSequences();
  public String[] sequenceNames();
  public String[] DisplayFormat() throws MinoniaException;
  public int queryStartPlace();
  public Sequence sequenceAt(int i);
}
