package minonia.model.alignment;

import minonia.MinoniaException;
import minonia.model.Sequence;
import minonia.model.protein.Protein;

/** A ProteinFamily is a {@link MultipleAlignment} of {@link Protein}s with
 *  a name.  When a protein is added to the family, it remembers to which
 *  family it belongs.
 */
public class ProteinFamily extends MultipleAlignment {

  public ProteinFamily(String name) {
    super(name, Protein.class);    
  }
  /** Adds a sequence to the alignment, and sets the family within the Protein */
  public void addSequence(Sequence s) throws MinoniaException {
    // The sequence is added first and then linked back, so s must be a Protein or the cast throws
    // after it is already in the alignment.
    super.addSequence(s);
    ((Protein) s).family = this;
  }
}
