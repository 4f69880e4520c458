package minonia.model.gene;

import minonia.model.SequenceImplementation;

/** The SegmentSequence holds the GeneSegment instances of a Gene. */
public class SegmentSequence extends SequenceImplementation {
  public SegmentSequence(String name) {
    // Items must be GeneSegments; Gene.predict_protein casts each item to GeneSegment.
    super(name, GeneSegment.class);
  }

}
