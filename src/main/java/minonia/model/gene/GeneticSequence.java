/*
 * Abstract base for nucleotide sequences: every constructor makes Nucleotide the item class and,
 * when given a name, records whether the sequence is RNA.
 */
package minonia.model.gene;

import minonia.model.SequenceImplementation;

/** A GeneticSequence is a string of Nucleotides, of DNA or RNA. */

public abstract class GeneticSequence extends SequenceImplementation {

  public GeneticSequence() {
    super();
    item_class = Nucleotide.class;
  }
  public GeneticSequence(String name, boolean is_rna_test) {
    super(name, Nucleotide.class);
    isRNA = is_rna_test;
  }
  public GeneticSequence(String name, boolean is_rna_test, GeneticSequence parent,
			 boolean handle_names) {
    super(name, Nucleotide.class,
	  parent, handle_names);
    isRNA = is_rna_test;
  }
  /**
   * Stays false after the no-argument constructor, which never sets it.
   */
  public boolean isRNA;

}
