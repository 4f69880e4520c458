package minonia.model.gene;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItem;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;
import minonia.model.network.NetworkNodeImplementation;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.util.Vector;

/** A Gene is a GeneticSequence of Nucleotides which is divided into
 *  GeneSegments (exons and introns) and may code for a Protein.  It can
 *  also take part in Networks as a NetworkNode.
 */

public class Gene extends GeneticSequence implements NetworkNode {
  public Gene() {
    super();
    // With no name given, the segment sequence is named "UNKNOWN".
    segments = new SegmentSequence("UNKNOWN");
    coded_protein = null;
    network_impl = new NetworkNodeImplementation(this);
  }
  /** Creates a Gene with the given name */
  public Gene(String name) {
    // A Gene is always built as non-RNA: false is passed as is_rna_test.
    super(name, false);
    segments = new SegmentSequence(name);
    coded_protein = null;
    network_impl = new NetworkNodeImplementation(this);
  }

  /** @return false if any nucleotide is predicted, has no segment, or belongs
   *  to a predicted segment */
  public boolean segments_known() {
    Nucleotide n;
    for (int i=0;i<size();i++) {
      n = (Nucleotide) getSequenceItemAt(i);
      // A nucleotide outside every segment makes the division unknown, just like a predicted
      // nucleotide or segment.
      if (n.knowledgeStatus()==ModelItem.UNKNOWN ||
	  n.segment==null || n.segment.knowledgeStatus()==ModelItem.UNKNOWN)
	return false;
    }
    return true;
  }

  /** Uses the sequence of GeneSegments to generate the coded protein of this
   *  gene, translating each triple of bases in the exons into an amino acid
   *  until a STOP codon is found.  The protein is marked as predicted from
   *  "INTERNAL" and stored in coded_protein.  Throws a ModelException if the
   *  coded protein is already known, the segments aren't known, an exon's
   *  length isn't divisible by 3, or no STOP codon is found.
   */
  public void predict_protein() throws MinoniaException {
    // Only a KNOWN protein blocks prediction; an earlier predicted one is replaced.
    if (coded_protein!=null && coded_protein.knowledgeStatus()==ModelItem.KNOWN)
      throw new ModelException("protein coded by " + getID() + " already known.");
    if (!segments_known())
      throw new ModelException("Can't predict protein for " + getID() + 
			       ": division into segments isn't known");
    Protein coded = new Protein("predicted protein for " + getID());
    coded.setPredicted(Double.NaN, "INTERNAL");
    /* Go through each segment and build up the protein sequence */
    GeneSegment segment;
    Nucleotide n1, n2, n3;
    AminoAcid aa;
    String aa_name;
    boolean found_stop = false;
    segment_loop:
    for (int seg_index=0;seg_index<segments.size();seg_index++) {
      segment = (GeneSegment) segments.getSequenceItemAt(seg_index);
      // Introns are skipped; since every exon must be a multiple of 3, no codon spans two exons.
      if (!segment.is_exon) continue;
      if (segment.size()%3>0)
	throw new ModelException("Exon " + seg_index + " in " + getID() + 
				 " of length not divisible by 3");
      /* Get triples, convert to amino acids on the fly,
	 and adding them to the protein */
      for (int i=0;segment.size()>i;i+=3) {
	// Codons start at bases 0, 3, 6, ...; e.g. an exon of 9 bases gives three codons.
	n1 = (Nucleotide) segment.getSequenceItemAt(i);
	n2 = (Nucleotide) segment.getSequenceItemAt(i+1);
	n3 = (Nucleotide) segment.getSequenceItemAt(i+2);
	aa_name = Nucleotide.decode_codon(n1.base,n2.base,n3.base);
	/* A 'STOP' codon ends the translation of all segments. */
	if (aa_name.equals("STOP")) {
	  // The STOP codon adds no amino acid, and no later exon is read.
	  found_stop = true;
	  break segment_loop;
	}
	/* We create the amino acid, and set the connection both way -
	   the AA and its 3 nucleotides. */
	aa = new AminoAcid(aa_name);
	// The amino acid points to its first base, and all three bases point back to it.
	aa.codon_start = n1;
	n1.coded_amino_acid = aa;
	n2.coded_amino_acid = aa;
	n3.coded_amino_acid = aa;
	coded.addSequenceItem(aa);
      }
    }
    // Without a STOP the new protein is dropped and coded_protein keeps its earlier value.
    if (!found_stop)
      throw new ModelException("STOP codon not found in " + getID());
    // Both links are set only after a full translation, so a failure never attaches a partial
    // protein.
    coded.coding_gene = this;
    coded_protein = coded;
  }
  /** @see NetworkNodeImplementation#Networks() */
  public Vector Networks() { return network_impl.Networks(); }
  /** @see NetworkNodeImplementation#addNetwork(Network) */
  public void addNetwork(Network n) throws MinoniaException {
    network_impl.addNetwork(n);
  }
  /** @see NetworkNodeImplementation#neighbors(Network) */
  public NetworkNode[] neighbors(Network n) {
    return network_impl.neighbors(n);
  }
  /** @see NetworkNodeImplementation#degree(Network) */
  public int degree(Network n) {
    return network_impl.degree(n);
  }
  /** the sequence of segments which make up this Gene. */
  public SegmentSequence segments;
  /** Protein coded by this gene */
  public Protein coded_protein;

  /** Delegate for the NetworkNode methods */
  private NetworkNodeImplementation network_impl;

}
