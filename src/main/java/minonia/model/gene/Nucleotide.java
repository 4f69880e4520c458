package minonia.model.gene;

import minonia.model.SequenceItem;
import minonia.model.protein.AminoAcid;

/** A Nucleotide is a single structure in a molecule of RNA or DNA,
 *  the SequenceItem of a {@link GeneticSequence}.
 */
public class Nucleotide extends SequenceItem {
  /** A bonds with T or U, and G bonds with C. */
  public static final int A=0, G=1, C=2, T=3, U=3;
  public static final int UNKNOWN_BASE = 4;

  /** Names of the bases; must be kept in sync with the above constants. */
  public static String[] base_codes = {"A", "G", "C", "T", "UNKNOWN"};

  /** One of the nucleotide codes. */
  public int base;

  /** The segment of a Gene which this nucleotide belongs to, if any. */
  public GeneSegment segment;
  /** The amino acid coded by the codon this nucleotide is part of */
  public AminoAcid coded_amino_acid;

  /** Translation of a codon into an amino acid name; not implemented yet,
   *  always returns a placeholder string. */
  public static String decode_codon(int base1, int base2, int base3) {
    return "NOT IMPLEMENTED YET!";
  }

  /** The complementary base: A with T/U, G with C.  Any other value
   *  gives UNKNOWN_BASE. */
  public static int bonding_base (int base) {
    if (base < 0 || base > 3) return UNKNOWN_BASE;
    return 3 - base;
  }

  /** Blank Nucleotide */
  public Nucleotide() {
    segment = null;
    base = UNKNOWN_BASE;
  }

  /** Makes a Nucleotide with the standard base name. */
  public Nucleotide(int base) {
    super(base_codes[base]);
    this.base = base;
    segment = null;
    coded_amino_acid = null;
  }

  /** Makes nucleotide from its name, one of A, G, C and T; any other
   *  name gives UNKNOWN_BASE. */
   public Nucleotide(String name) {
     super(name);
     base = 0;
     while (base < 4 && !(base_codes[base].equalsIgnoreCase(name)))
       base++;
     segment = null;
     coded_amino_acid = null;
   }
}
