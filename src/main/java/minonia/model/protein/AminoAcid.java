package minonia.model.protein;

import minonia.MinoniaException;
import minonia.model.AllowedChars;
import minonia.model.ModelException;
import minonia.model.ModelItemCollection;
import minonia.model.SequenceItem;
import minonia.model.gene.Nucleotide;

import java.util.Iterator;
import java.util.Vector;

public class AminoAcid extends SequenceItem
  implements ModelItemCollection
{
	public SecondaryStructureState state = null;
	public Vector atoms;
	public Nucleotide codon_start;
	public Vector contacts;

	public AminoAcid() {
		atoms = new Vector();
		contacts = new Vector();
	}

	/**
	 * The letter is normalised before it is stored, so "ala" and "A" give the same item.
	 */
	public AminoAcid ( String _letter ) throws MinoniaException{
	    super ( getOneLetterCode ( _letter ) );
		atoms = new Vector();
		contacts = new Vector();
		codon_start = null;
	}

	public void addAtom ( Atom to_add ) {
		atoms.add ( to_add );
	}

	/**
	 * Retrieve the corresponding Atom for the provided ID.  Creates an Atom with the specified ID
	 * if it is not already found within the amino acid.
	 */
	public Atom getAtom ( String atomID ) {
		// Never returns null: a missing ID adds a new atom, so lookups grow the list and size().
		for (int i = 0; i < atoms.size(); i++)
			if ( ((Atom)atoms.elementAt(i)).getID().equals (atomID) )
				return (Atom)atoms.elementAt(i);

		//we didn't find the atom... create it
		Atom atom = new Atom ( atomID );
		atoms.add ( atom );

		return atom;
	}

	public void setStateType (String id, String source)
				throws MinoniaException
	{
		// You need to know where you get the information about which
		// ss-state the current amino acid belongs to.
		if ( source == null )
			throw new ModelException("Adding amino acid to secondary structure state requires" +
									 " specifying source");

		// Adding amino acid to a secondary structure state.
		addAttribute ("Secondary Structure State", id, source);
	}

	public int size() {
		return atoms.size();
	}

	public Iterator iterator() {
		return atoms.iterator();
	}

	/**
	 * id1 must not be null.
	 */
	public static boolean matchIDs ( String id1, String id2 ) {
		boolean matches = false;
		if ( id1.equals ( id2 ) ) matches = true;
		return matches;
	}

	/*static variables*/
	//CODES[][0] are three letter codes; CODES[][1] are one letter codes
	public static final String CODES[][] = { {"ALA", "A"},
		 {"ARG", "R"},
		 {"ASN", "N"},
		 {"ASP", "D"},
		 {"CYS", "C"},
		 {"GLN", "Q"},
		 {"GLU", "E"},
		 {"GLY", "G"},
		 {"HIS", "H"},
		 {"ILE", "I"},
		 {"LEU", "L"},
		 {"LYS", "K"},
		 {"MET", "M"},
		 {"PHE", "F"},
		 {"PRO", "P"},
		 {"SER", "S"},
		 {"THR", "T"},
		 {"TRP", "W"},
		 {"TYR", "Y"},
		 {"VAL", "V"},

		 // modified and non-standard residues
		 {"DPN", "F"},			// D-pHe
		 {"FTY", "Y"},			// 3-fluor Tyr
		 {"MSE", "M"},			// SeMet
		 {"NPH", "C"},			// 3((anthraquinone-2-carbonyl)aminooxy)
		 						//   aminopropionic acid
		 {"PCA", "E"},			// pyroGlu
		 {"PTH", "Y"}, 			// pTyr HIS ester
		 {"PTR", "Y"}			// pTyr

		};
	/**
	 * Only the twenty standard letters, so a single-letter input outside these throws.
	 */
	public static final AllowedChars Codes = new AllowedChars ( "ARNDCQEGHILKMFPSTWYV" );

	/**
	 * Turns a one- or three-letter code into the one-letter code. Unknown codes throw, never
	 * return null.
	 */
	public static String getOneLetterCode ( String code ) throws MinoniaException {
		if ( code.length() == 1 ) {
			if ( Codes.within ( code ) ) return ( code );
		} else {
			// Any length other than one is looked up as a three-letter code, ignoring case. A
			// modified residue yields its parent letter, so "MSE" gives "M".
			for (int i = 0; i < CODES.length; i++) {
				if (CODES[i][0].equalsIgnoreCase (code) )
					return CODES[i][1];
			}
		}
		throw new ModelException("Unknown Amino Acid code " + code);
	}

	public static String getThreeLetterCode ( String letter )
				throws MinoniaException {
		// Any three-character string comes back unchanged, without checking the table.
		if (letter.length() == 3)
			return letter;

		// Several three-letter codes share one letter, and the first row wins. The twenty standard
		// rows must stay above the modified ones so "F" gives "PHE", not "DPN".
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i][1].equalsIgnoreCase (letter) )
				return CODES[i][0];
		}

		throw new ModelException("Unknown Amino Acid code " + letter);
	}
}
