/*
 * Loads predicted atom coordinates into a sequence, either one passed in or one built from the
 * file's own alignment. Given a PairwiseAlignmentSet, it first reads the query and target lines
 * after the first ">" header, builds a PairwiseAlignment from them and adds it to the set. It then
 * reopens the file so that coordinates are searched from the start. In both cases the section
 * after the "PARENT " line is scanned up to "TER", and each ATOM record's position and attributes
 * are placed on the matching residue's atom.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.Coordinate;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Atom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Adapter to read ESyPred output files.
 */
public class ESyPredAdapter extends AbstractAdapter {

    public ESyPredAdapter() {
        dataClass = PairwiseAlignmentSet.class;
        sourceName = "ESYPRED";
    }

    public ModelItem readStructure( String filename , ModelItem protein )
	throws MinoniaException {

        String line;
        String[]	infoArr;
	Sequence seq;

        BufferedReader input = null;
        try {
            File f = checkFileExists(filename, "esypred");
            input = new BufferedReader(new FileReader( f ));

	    if ( protein instanceof PairwiseAlignmentSet ) {
		PairwiseAlignmentSet set = (PairwiseAlignmentSet )protein;
		set.setKnown();
		InputAlignedSubsequence gi;
        Class aminoAcidClass = AminoAcid.class;

		// The query sequence is named from the filename through parseFilename.
		String queryName = parseFilename(filename);
		do {
		    line = input.readLine();
		} while (line != null && (line.trim().length() == 0 ? true : line.trim().charAt(0) != '>'));
		// A file with no ">" header leaves the set marked known but otherwise untouched.
		if (line == null) return protein;

		// skip the line after the header, then read the query sequence
		input.readLine();
		line = input.readLine().trim();

		gi = new InputAlignedSubsequence(aminoAcidClass, queryName, filename);

		// take the sequence without the asterisks
		gi.addToSequence(line.substring(0, line.indexOf('*')));

		// skip a line, then read the target's info line
		input.readLine();
		line = input.readLine().trim();
		// The target name is field 1 of the colon-separated info line, with field 3 appended after
		// an underscore when that field is not blank.
		infoArr = line.split(":");

		// name the target from the info fields
		String name = infoArr[1];
		if (infoArr[3].trim().length() > 0) name += "_" + infoArr[3];
		InputAlignedSubsequence gj = new InputAlignedSubsequence(aminoAcidClass, name, filename);

		// get the sequence without asterisk switch dashes to X's
		line = input.readLine().trim();
		// Gaps in the target line become X before the sequence is built.
		gj.addToSequence(line.substring(0, line.indexOf('*')).replace('-', 'X'));
		PairwiseAlignment alignment = InputAlignedSubsequence.makePairwiseAlignment(gi, gj, null, associated_repository);				
		alignment.addSource("ESYPRED", filename, this, true);
		// The set's query is taken from the alignment, so it refers to the same query as the
		// alignment just added.
		set.query = alignment.query;
		set.addAlignment(alignment);
		set.addSource("ESYPRED", filename, this, true);
		seq = gi.getSequence();
		close(input);
		// The file is reopened because the coordinate section is searched from the first line.
		input = new BufferedReader(new FileReader( f ));
	    } else {
		seq = (Sequence ) protein;
	    }

	    line = input.readLine().trim();
	    while (!line.startsWith("PARENT ")) {
		line = input.readLine().trim();
	    }
	    AminoAcid priorAA = null;
	    do {
		if (line.startsWith("ATOM")) {
		    // Fields split on whitespace: 1 serial, 2 atom name, 3 three-letter residue, 4 1-based
		    // residue number, and 5 to 7 x, y, z.
		    infoArr = line.split("\\s+");
		    AminoAcid currAA = (AminoAcid )seq.getSequenceItemAt(Integer.parseInt(infoArr[4]) - 1);
		    // The residue letter is checked only on the first atom of each residue, that is, when
		    // the residue changes from the previous record.
		    if (priorAA != currAA && !currAA.getID().equals(AminoAcid.getOneLetterCode(infoArr[3])))
			throw new AdapterException("inconsistent amino acid: " + infoArr[4] + " is " + AminoAcid.getThreeLetterCode(currAA.getID()) + " in alignment, " + infoArr[3] + " in ATOM");
		    priorAA = currAA;
		    Atom at = currAA.getAtom(infoArr[2]);
		    at.setLocation( new Coordinate(Double.parseDouble(infoArr[5]), Double.parseDouble( infoArr[6]), Double.parseDouble(infoArr[7]), "ESYPRED"));

		    at.addAttribute("serial", Double.parseDouble(infoArr[1]), "ESYPRED");
		    // When occupancy and temperature factor run together in one token, the factor is what
		    // follows its first four characters; a four-character token such as "1.00" means the
		    // factor is the next token.
		    String tmp = ((infoArr[8].length() <= 4) ? infoArr[9] : infoArr[8].substring(4));
		    at.addAttribute("tempFactor",tmp,"ESYPRED");
		}
		line = input.readLine().trim();
	    } while (!line.equals("TER"));
	    seq.addSource("ESYPRED", filename, this, true);
	    return protein;
        } catch ( IOException e ) {
            throw new AdapterException("File IO Error: " + e.getMessage());
        } finally { close(input); }
    }

    static final int alignmentLineLength = 60;
    static final int alignmentStringStart = 10;
}
