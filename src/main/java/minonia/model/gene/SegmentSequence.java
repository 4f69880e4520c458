package minonia.model.gene;

import minonia.model.SequenceImplementation;

/** The SegmentSequence holds the GeneSegment instances of a Gene. */
public class SegmentSequence extends SequenceImplementation {
  public SegmentSequence(String name) {
    super(name, geneSegmentClass == null ?
	  (geneSegmentClass = classForName("minonia.model.gene.GeneSegment")) :
	  geneSegmentClass);
  }

  static Class geneSegmentClass;
  static Class classForName(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

}
