/*
 * Builds a PairwiseAlignmentSet from a text file of PARENT sections, pairing the query named by
 * the file with each PARENT structure found in the repository. For each section it opens that
 * structure's PDB file and matches each alignment record's atom number to an ATOM line to get the
 * structure's residue number. Numbering gaps on either side are padded into both sequences so they
 * stay equal in length. A TER line closes the section into one PairwiseAlignment.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class LibellulaAdapter extends AbstractAdapter {

    static final int alignmentLineLength = 60;
    static final int alignmentStringStart = 10;


    public LibellulaAdapter() {

	dataClass = PairwiseAlignmentSet.class;
	sourceName = "LIBELLULA";
    }



public ModelItem readStructure(String filename, ModelItem supplied_instance) 
  throws MinoniaException {

    try {
	File file = checkFileExists(filename,"libellula");
	BufferedReader lineReader = new BufferedReader(new FileReader(file));

	PairwiseAlignmentSet target=(PairwiseAlignmentSet)supplied_instance;
	target.setKnown();
	Class aminoAcidClass = AminoAcid.class;

	String queryProteinName = parseFilename(filename);
	HashMap PDB2NCBI = new HashMap();
	String curStr;

	do {
	    // skip ahead to the next PARENT record
	    while ((curStr=lineReader.readLine()) != null && !curStr.trim().startsWith("PARENT ")); 
	    if (curStr == null) return target;

	    // Seven is the length of "PARENT ", so the rest of the trimmed line is the structure ID,
	    // looked up in the repository as file type PDB.
	    String pdbName = curStr.trim().substring(7);
	    InputAlignedSubsequence querySeq = new InputAlignedSubsequence(aminoAcidClass,
									   queryProteinName,
									   filename);
	    InputAlignedSubsequence subjectSeq = new InputAlignedSubsequence(aminoAcidClass,
									     pdbName,
									     filename);
	    
	    Protein targetProtein = (Protein)associated_repository.findByIDandFileType(pdbName,"PDB");
	    // An unknown structure is skipped: continue reaches the always-true condition, so the next
	    // PARENT search passes over this section's records.
	    if (targetProtein == null) continue;
	    int PDBSequenceOffset = targetProtein.getSingleNumberAttribute("PDBSeqNumOffset").intValue();

	    subjectSeq.setSequence(targetProtein);
	    File targetFile = checkFileExists(targetProtein.getFilename("PDB"),"pdb");
	    BufferedReader structureReader = new BufferedReader(new FileReader(targetFile));
	    
	    while (!structureReader.readLine().startsWith("ATOM"));

	    int prevPDBseqNum = -1;
	    int prevAlignedSeqNum = -1;

	    do {
		curStr = lineReader.readLine();
		String[] alignment = curStr.trim().trim().split("\\s+");

		if (alignment[0].equals("TER")) {
		    PairwiseAlignment finishedAlignment = InputAlignedSubsequence.makePairwiseAlignment(querySeq,
													subjectSeq,
													null,
													associated_repository);
		    finishedAlignment.addSource("LIBELLULA",filename,this,true);
		    // The set's query is overwritten by every finished alignment, so it ends as the last
		    // one's query.
		    target.query = finishedAlignment.query;
		    target.addAlignment(finishedAlignment);
		    target.addSource("LIBELLULA",filename,this,true);
		    break;
		}
		
		// Field 4 is the query residue number; the first record sets the query start place one
		// lower.
		int curAlignedSeqNum=Integer.parseInt(alignment[4]);

		if (prevAlignedSeqNum < 0) {
		    prevAlignedSeqNum = curAlignedSeqNum;
		    querySeq.setStartPlace(prevAlignedSeqNum-1);
		}
		else {
		    // With a previous number of 5 and a current one of 8, positions 6 and 7 each add a
		    // subject gap against an unknown query residue, and the counter ends at 8.
		    prevAlignedSeqNum++;
		    for (;prevAlignedSeqNum<curAlignedSeqNum;prevAlignedSeqNum++) {
			subjectSeq.addToSequence("-");
			querySeq.addToSequence("X");
		    }
		}
		
		String PDBSeqData;
		// The reader only moves forward to the ATOM line whose columns 6–11 (the atom serial
		// field) equal field 1, so records must follow PDB file order.
		do {
		    PDBSeqData=structureReader.readLine();
		}
		while (!PDBSeqData.substring(6,11).trim().equals(alignment[1]));

		// Columns 22–26 are the residue sequence number; the protein's PDBSeqNumOffset is
		// subtracted to give the subject position.
		int curPDBseqNum=Integer.parseInt(PDBSeqData.substring(22,26).trim())-PDBSequenceOffset;

		if (prevPDBseqNum < 0) {
		    prevPDBseqNum = curPDBseqNum;
		    subjectSeq.setStartPlace(prevPDBseqNum);
		}
		else {
		    // The same padding with roles swapped: residues skipped in the structure become query
		    // gaps against unknown subject residues.
		    prevPDBseqNum++;
		    for (;prevPDBseqNum<curPDBseqNum;prevPDBseqNum++) {
			querySeq.addToSequence("-");
			subjectSeq.addToSequence("X");
		    }
		}

		querySeq.addToSequence(AminoAcid.getOneLetterCode(alignment[3]));
		subjectSeq.addToSequence("X"); //no positional info here
		
	    }
	    while (true);
	    
	}
	while (true);

    } 
    catch (IOException e) {
	throw new AdapterException("File IO Error: "+e.getMessage());
    } 
}

}
