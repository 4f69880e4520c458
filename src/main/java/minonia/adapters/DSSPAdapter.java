/*
 * Reads DSSP secondary-structure files into Proteins and writes a PDBChainCollection back out in
 * DSSP's fixed-column layout. Columns are located through RANGES. From row 5 onward, a RANGES row
 * lines up with the BASE_LABELS entry of the same index; ACC_INDEX gives the accessibility row,
 * and the labels after column 38 of the "#" header line take the rows after that. readStructure
 * keeps the text before the header and the header itself as protein attributes. It sets each
 * residue's identity, accessibility and, when need_output is set, raw column text, and it groups
 * consecutive residues of the same mapped state into SecondaryStructureStates. printStructure
 * rebuilds numbered lines from those attributes and states.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.ModelItemImplementation;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;
import minonia.model.protein.SecondaryStructure;
import minonia.model.protein.SecondaryStructureState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.StringTokenizer;

public class DSSPAdapter extends AbstractAdapter {

    /**
     * Registers "DSSP" with ModelItemImplementation's known sources as soon as the adapter is
     * built, before any file is read.
     */
    public DSSPAdapter () {
        dataClass = Protein.class;
        sourceName = "DSSP"; 
        ModelItemImplementation.knownSource( "DSSP" );
    }

    // Label line marker and attribute keys
    public static String LABEL_HEADER = "#",
                         COMMENT = "DSSP_COMMENT",	
                         LABELS = "DSSP_LABELS";

    // Format-specific variables:
    public static int[][] RANGES = { {  0 ,  5 }, // SEQ NUM
				     {  5 , 10 }, // PDB NUM
				     { 11 , 12 }, // Chain
				     { 13 ,  0 }, // Amino acid
				     { 14 , 18 }, // Secondary Structure 
				     { 18 ,  0 }, // 3-Turn
				     { 19 ,  0 }, // 4-Turn
				     { 20 ,  0 }, // 5-Turn
				     { 21 ,  0 }, // Geometrical Bend
				     { 22 ,  0 }, // Chirality
				     { 23 ,  0 }, // Beta-Bridge Label
				     { 24 ,  0 }, // Beta-Bridge Label
				     { 25 , 29 }, // Beta-Bridge Partner
				     { 29 , 33 }, // Beta-Bridge Partner
				     { 33 ,  0 }, // Beta-Bridge Sheet Label
				     { 34 , 38 }, // Solvent Accessibility
				     { 38 , 50 }, // NH --> O 1
				     { 50 , 61 }, // O-->H-N
				     { 61 , 72 }, // NH --> O 2
				     { 72 , 83 }, // O-->H-N
                           	     { 83 , 91 }, // TCO
				     { 91 , 97 }, // KAPPA
				     { 97 ,103 }, // ALPHA
				     { 103 ,109 }, // PHI
				     { 109 ,115 }, // PSI
				     { 115 ,122 }, // SIN (PHI)
				     { 122 ,129 }, // SIN (OMEGA)
				     { 129 ,136 } };// SIN (CHI)
    /**
     * Entries 0 to 4 name key columns that are read by their own code; entries from 5 on are
     * attribute keys whose column is the RANGES row of the same index, so "3-TURNS" at index 5
     * uses RANGES[5], {18, 0}.
     */
    public static String[] BASE_LABELS = {"#", "SEQ NUM", "CHAIN", "AA", "SS",
					  "3-TURNS", "4-TURNS", "5-TURNS", "GEOME BEND", "CHIRALITY",
					  "BBL1", "BBL2", "BBPR1", "BBPR2", "BSL"};
    /**
     * Equals 15, the length of BASE_LABELS, which selects the RANGES row {34, 38} holding solvent
     * accessibility; extra header labels start at the row after it.
     */
    public static int ACC_INDEX =  BASE_LABELS.length;
					  

    public ModelItem readStructure( String Filename , ModelItem protein )	throws MinoniaException {
        
	String	textline;

        boolean	inFile;

        Protein master;
        
	int		i , j;
	int		prev_pos = 0; 
	String prev_state = null;
	SecondaryStructureState sstate = null;
	String[] extraLabels = null;
	String lowerCaseAA = null;

        if ( protein == null )
            throw new AdapterException( "DSSPAdapter expects existing protein" );

	// A chain collection is handled by reading the same file once per member; each pass keeps only
	// the lines whose chain column matches that member's chain.
	if ( protein instanceof PDBChainCollection ) {
	    Iterator iterStruct = ((PDBChainCollection )protein).iterator();
	    while (iterStruct.hasNext()) {
		ModelItem mi = (ModelItem )iterStruct.next();
		readStructure( Filename, mi);
	    }
	    return protein;
	} else if (!(protein.loadData("PDB"))) {
            throw new AdapterException( "Can't read DSSP data for " + protein.getID() +
					": no PDB data");
	}

        try {

            File f = checkFileExists( Filename, "dssp" );
            BufferedReader input = new BufferedReader( new FileReader( f ) );

	    textline = input.readLine();
            // becomes true once the column label line has been read
            inFile = false;
            master = (Protein )protein;
	    // The DSSP secondary structure is prepared before the loop so that addState below has
	    // somewhere to put states.
	    master.initializeSecondaryStructure("DSSP");
	    char chainId = master.Chain();

            while ( true ) {
		// Gather the info for each of the aminoacids	
		if ( textline == null || textline.trim().length() == 0 ) 
		    break;

		// The header is kept whole under LABELS, and its names after column 38 become extra
		// attribute keys. Because i++ runs before the right side is evaluated, each name gets its
		// 1-based position appended, so the third label gets "3" and repeated names stay distinct.
		if ( textline.trim().startsWith(LABEL_HEADER) ) {
		    master.addAttribute(LABELS, textline);
		    inFile = true;
		    StringTokenizer tokenLabel = new StringTokenizer(textline.substring(38), " ");
		    extraLabels = new String[tokenLabel.countTokens()];
		    i = 0;
		    while (tokenLabel.hasMoreTokens())
			extraLabels[i++] = (tokenLabel.nextToken()+String.valueOf(i));
		} else if (!inFile) {
		    if (need_output)
			master.addAttribute(COMMENT, textline);
                } else if (getAtRange( textline , RANGES[2] ).charAt(0) == chainId) {
                    String	tmpSeq;

                    tmpSeq = getAtRange( textline , RANGES[3] );
		    lowerCaseAA = null;
		    // A lower-case residue letter is kept as the LC attribute and treated as cysteine "C"
		    // for the identity check, matching DSSP's lower-case cysteine bridge labels.
		    if (Character.isLowerCase(tmpSeq.trim().charAt(0))) {
			lowerCaseAA = tmpSeq.trim();
			tmpSeq = "C";
		    }
                    // An "!" residue is DSSP's chain-break marker and yields no residue.
                    if ( !tmpSeq.equals("!") ) {
			// The PDB residue number minus PDBSeqNumOffset gives the 0-based sequence index;
			// number 25 with offset 1 gives item 24.
			int seqItem = Integer.parseInt(getAtRange(textline, RANGES[1]).trim()) - master.getSingleNumberAttribute("PDBSeqNumOffset").intValue();
                        AminoAcid amac = (AminoAcid )master.getSequenceItemAt( seqItem );
			// A residue whose identity is unknown takes DSSP's letter; a known one must match it
			// unless DSSP reports X, otherwise reading aborts.
			if ( amac.knowledgeStatus() == ModelItem.UNKNOWN ) {
			    amac.setID(tmpSeq);
			    amac.setKnown();
			} else if (!tmpSeq.equals("X")  &&  !AminoAcid.matchIDs(amac.getID(), tmpSeq))
			    throw new AdapterException( "Mismatched protein sequences - different Amino Acids at position " + seqItem + "." );
			if (lowerCaseAA != null) {
			    amac.addAttribute("LC", lowerCaseAA);
			}
			tmpSeq = getAtRange(textline, RANGES[4]).trim();
			String state_id = getStructureID(getAtRange(textline,RANGES[4]).trim());
			// A new state starts at the first residue, on a change of mapped state, or when the
			// index is not one past the previous one. For example, indexes 10 H, 11 G, 12 E and 14
			// E give the states H(10-11), S(12) and S(14).
			if ( prev_state == null || !state_id.equals( sstate.getID() ) ||
			     prev_pos != seqItem - 1 ) {
			    sstate = new SecondaryStructureState( state_id , master );
			    master.addState( sstate );
			}
			prev_state = state_id;
			prev_pos = seqItem;

			// add everything to all of the structs
			if (need_output) {
			    for( i = 5; i < BASE_LABELS.length ; i ++ )
				amac.addAttribute(BASE_LABELS[i], getAtRange(textline, RANGES[i]));
			}
			// Accessibility is stored as a number for every residue read; RI_S and RI_A are set to
			// 10 for each DSSP residue.
			amac.addAttribute("ACC", Double.parseDouble( getAtRange( textline, RANGES[ACC_INDEX]).trim()),"DSSP");  
			amac.addAttribute("RI_S", new Double(10), "DSSP");  
			amac.addAttribute("RI_A", new Double(10), "DSSP");  
			if (need_output) {
			    // Extra label j reads RANGES row j + 16, the rows that follow accessibility.
			    for (j = 0; j < extraLabels.length; j++) 
				amac.addAttribute(extraLabels[j], getAtRange(textline, RANGES[j + 1 + BASE_LABELS.length]));
			}

			sstate.addSequenceItem( amac , sourceName );
		    }
		}
                textline = input.readLine();
	    }

            master.addSource( sourceName , Filename , this , true );
            
	    return master;
                
	} catch ( IOException e ) {
	    throw new AdapterException( "File IO Error: " + e.getMessage() );
	}
	
    }

    private static String getStructureID (String naas) {
	if (naas.equals("G") || naas.equals("H") || naas.equals("I"))
	    return "H";
	if (naas.equals("E") || naas.equals("B"))
	    return "S";
	return "L";
    }

    /**
     * Returns the characters from x up to y when y is positive, else the single character at x; a
     * line shorter than the range throws.
     */
    private static String getAtRange ( String l, int[] r ) {
	int	x = r[0];
	int	y = r[1];

	if ( y > 0 )
	    return l.substring(x,y);
	else {
	    return String.valueOf(l.charAt(x));
	}
    }

    public void printStructure( ModelItem pchains , String Filename)
			throws MinoniaException {

	int i,j,k,y;
	String tmp;
	SecondaryStructure structure;
	SecondaryStructureState state;
	AminoAcid aaTmp;
	Protein protTmp;
	Iterator iterProt;
       PrintStream out;

	if ( pchains == null )
	    throw new AdapterException( "Illegal Arguement: Protein instance " +
		"was null." );
	if ( !(pchains instanceof PDBChainCollection) )
            throw new AdapterException( "Illegal Arguement: " + sourceName + "Adapter expects " +
                                        "PDBChainCollection not " + pchains.getClass().getName());

	try {
	    PDBChainCollection structs = (PDBChainCollection )pchains;
	    out = new PrintStream( new
		FileOutputStream( Filename ) ) ;
	    String[] extraLabels = null;
	    
	    // Comment and label lines are written from the first chain only. Its label line also
	    // rebuilds the extra attribute keys in the same suffixed form readStructure used, so the
	    // keys match.
	    iterProt = structs.iterator();
	    protTmp = (Protein )iterProt.next();
	    printLines(out, protTmp.getAttributeAsText(COMMENT));
	    printLines(out, protTmp.getAttributeAsText(LABELS));

	    // Copmiles an array of the labels from the "# LABELS" line
	    String sTmp = protTmp.getSingleTextAttribute(LABELS);
	    StringTokenizer tokenLabel = new StringTokenizer(sTmp.substring(38));
	    extraLabels = new String[tokenLabel.countTokens()];
	    i = 0;
	    while (tokenLabel.hasMoreTokens())
		extraLabels[i++] = (tokenLabel.nextToken()+String.valueOf(i));

	    i = 1;
	    do {
		if (i > 1) {
		    protTmp = (Protein )iterProt.next();
		    out.println(padFrontRange(String.valueOf(i++), RANGES[0]) + "        !*");
		}

		// All the total length of the set
		structure = protTmp.getSecondary();
		if ( protTmp.size() <= 0 )
		    throw new AdapterException( "Invalid protein for " +
			"DSSP format - no sequence." );
		if ( structure == null || structure.size() <= 0 )
		    throw new AdapterException( "Invalid protein for " +
			"DSSP format - no secondary structure." );

		// All the residues in each of the states in a struct
		for( j = 0 ; j < structure.size() ; j ++ ) {
		    // Residues are written grouped by state in state order, and the structure column gets
		    // the state ID, the mapped H, S or L, rather than the original DSSP letter.
		    state = (SecondaryStructureState )structure.getSequenceItemAt( j );
		    for( k = 0 ; k < state.size() ; k ++ ) {
			tmp = padFrontRange(String.valueOf(i++), RANGES[0]);
			aaTmp = (AminoAcid )state.getSequenceItemAt( k );

			// The 0-based sequence number is written as 1-based in the PDB number column.
			tmp += padFrontRange(String.valueOf(aaTmp.getSequenceNumber() + 1), RANGES[1]);
			tmp += " " + protTmp.Chain() + " ";
			// A stored lower-case letter is written in place of the residue ID, so cysteine labels
			// from reading appear again in the output.
			if (aaTmp.getAttributeAsText("LC") != null)
			    tmp += padFrontRange(aaTmp.getAttributeAsText("LC"), RANGES[3]);
			else
			    tmp += padFrontRange(aaTmp.getID(), RANGES[3]);
			tmp += padFrontRange(state.getID(), RANGES[4]);

			for(y = 5; y < BASE_LABELS.length; y++) {
			    tmp += padFrontRange(aaTmp.getAttributeAsText(BASE_LABELS[y]), RANGES[y]);
			}

			// A whole accessibility value loses its ".0", so 34.0 prints as 34 while 34.5 stays as
			// it is.
			String acc = String.valueOf(aaTmp.getSingleNumberAttribute("ACC"));
			if (acc.charAt(acc.length() - 2) == '.' && acc.charAt(acc.length() - 1) == '0') 
			    acc = acc.substring(0, acc.length() - 2);
			tmp += padFrontRange(acc, RANGES[ACC_INDEX]);
			for (y = 0; y < extraLabels.length; y++) 
			    tmp += padFrontRange(aaTmp.getAttributeAsText(extraLabels[y]), RANGES[y + 1 + BASE_LABELS.length]);
			out.println(tmp);
		    }
		}
	    } while (iterProt.hasNext());
        } catch ( IOException e ) {
            throw new AdapterException( "File IO Error: " + e.getMessage() );
        }
    }

    /**
     * Attribute text arrives as an array; only its first value is printed, and a null or empty
     * array prints an empty padded field.
     */
    private String padFrontRange(String[] toCheck, int[] intVal) {
	if (toCheck == null || toCheck.length == 0)
	    return padFrontRange("", intVal);
	else
	    return padFrontRange(toCheck[0], intVal);
    }
 
    /**
     * The width is end minus start, so {34, 38} pads to 4 through padstringFront; null is padded
     * as an empty string, and single-character rows (end 0) are returned unpadded.
     */
    private String padFrontRange(String toCheck, int[] intVal) {
	int lenToAdd;

	if (toCheck == null)
	    return padFrontRange("", intVal);
	if ( (lenToAdd = (intVal[1] - intVal[0])) > 0 )       
            return padstringFront( toCheck, lenToAdd );
	else
	    return toCheck;
    }


}
