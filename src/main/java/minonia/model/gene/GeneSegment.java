package minonia.model.gene;

import minonia.MinoniaException;
import minonia.model.SequenceItem;

public class GeneSegment extends GeneticSequence {

  public GeneSegment() {
    super();
  }
  /** Creates a GeneSegment which is a part of the given Gene */
  public GeneSegment(String name, boolean is_exon, Gene g) {
    super(name, false, g, true);
    this.is_exon = is_exon;
  }
  /** @see SequenceImplementation#addSequenceItem(SequenceItem) */
  public void addSequenceItem(SequenceItem add) throws MinoniaException {
    super.addSequenceItem(add);
    ((Nucleotide) add).segment = this;
  }

  public boolean is_exon;
}
