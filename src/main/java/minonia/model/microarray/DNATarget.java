package minonia.model.microarray;

import minonia.model.gene.Gene;
import minonia.model.gene.GeneticSequence;

/** A DNA sequence that's a microarray target because of its similarity
    to a DNA target on an array. */

public class DNATarget extends GeneticSequence implements MicroArrayTarget {
    public DNATarget(Gene gene) {
	super("array target from " + gene.getID(),
	      false,
	      gene,     // exact region
	      false);   // origin is exact (??probably doesn't hold in general)
    }
}
