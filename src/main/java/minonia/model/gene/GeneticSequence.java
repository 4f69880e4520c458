package minonia.model.gene;

import minonia.model.SequenceImplementation;

/** A GeneticSequence is a string of Nucleotides, of DNA or RNA. */

public abstract class GeneticSequence extends SequenceImplementation {

  public GeneticSequence() {
    super();
    item_class = (nucleotideClass == null ?
	   (nucleotideClass = 
	    classForName("minonia.model.gene.Nucleotide")) : nucleotideClass);
  }
  public GeneticSequence(String name, boolean is_rna_test) {
    super(name, nucleotideClass == null ? 
	   (nucleotideClass = 
	    classForName("minonia.model.gene.Nucleotide")) : nucleotideClass);
    isRNA = is_rna_test;
  }
  public GeneticSequence(String name, boolean is_rna_test, GeneticSequence parent,
			 boolean handle_names) {
    super(name, nucleotideClass == null ?
	   (nucleotideClass = 
	    classForName("minonia.model.gene.Nucleotide")) : nucleotideClass,
	  parent, handle_names);
    isRNA = is_rna_test;
  }
  public boolean isRNA;

 static Class classForName(String name) {
    try { return Class.forName(name); } 
    catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
  }

  static Class nucleotideClass;
}
