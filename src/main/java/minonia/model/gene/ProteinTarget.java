package minonia.model.gene;

import minonia.model.microarray.MicroArrayTarget;
import minonia.model.protein.Protein;

/** A Protein used as a MicroArrayTarget, for measuring the expression
 *  of proteins.
 */
public class ProteinTarget extends Protein implements MicroArrayTarget {
  public ProteinTarget(String name) { super(name); }
}
