/*
 * Reads and writes multiple sequence alignments in MSF layout. Reading fills an empty
 * MultipleAlignment. It collects sequence names from the header's Name: lines, then walks
 * interleaved blocks whose rows start with those names in header order. Each row's residues are
 * appended to one InputAlignedSubsequence per name, and all of them go to makeMultipleAlignment.
 * Writing emits a Name: header, a // separator, and each sequence as one unwrapped row.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.AlignmentGroup;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.gene.Nucleotide;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Vector;

public class MSFAdapter extends AbstractAdapter {


    public MSFAdapter() {
	dataClass = MultipleAlignment.class;
	sourceName = "MSF";
    }

    @Override public ModelItem readStructure(String filename, 
					     ModelItem supplied_instance) throws MinoniaException {


	// The instance is cast to Sequence and must have no positions yet; a populated one is refused,
	// not appended to.
	if (((Sequence)supplied_instance).size()>0) {
	    throw new AdapterException("alignment "+supplied_instance.getID()+" already populated");
	}
	
	BufferedReader lineReader = null;
	try {
	    File file = checkFileExists(filename,"msf");
	    lineReader = new BufferedReader(new FileReader(file));

	    String curStr;
	    String[] st;

	    // Throw out the first line

	    lineReader.readLine();

	    // look for any line starting with "Name: "

	    do {
		curStr = lineReader.readLine().trim();
		st = curStr.split("\\s+");
		
		if (st.length > 0 && st[0].equals("Name:")) break;
	    }
	    while (true);

	    // Consecutive Name: lines fix the sequence order, taking the second token of each as the
	    // name; the first line that is not a Name: line ends the list.
	    Vector seqIDs = new Vector();
	    do {
		seqIDs.add(st[1]);
		curStr = lineReader.readLine().trim();
		st = curStr.split("\\s+");
		if (!(st.length > 0 && st[0].equals("Name:"))) break;
	    }
	    while (true);

	    // Skips the rest of the header to the first row led by the first sequence's name and
	    // leaves that row in curStr for the block loop.
	    do {
		curStr = lineReader.readLine();
		st = curStr.trim().split("\\s+");
	    }
	    while (!(st.length > 0 && st[0].equals(seqIDs.elementAt(0))));

	    // The residue type is chosen once from the first row's first chunk. If it passes
	    // NucleotideChars.within, every sequence is nucleotide; otherwise amino acid.
	    Class theSequenceClass = InputAlignedSubsequence.NucleotideChars.within(st[1])
		? Nucleotide.class
		: AminoAcid.class;

	    InputAlignedSubsequence[] alignedSequences = new InputAlignedSubsequence[seqIDs.size()];
	    for (int i=0; i< seqIDs.size(); i++) {
		alignedSequences[i] =
		    new InputAlignedSubsequence(theSequenceClass,
						(String)seqIDs.elementAt(i),
						supplied_instance.getID()+".msf");
	    }

	    // Each block must give every sequence one row, in header order. A missing, one-token or
	    // misnamed row throws AdapterException.
	    do {
		for (int i=0; i<alignedSequences.length; i++) {
		    if (curStr == null) throw new AdapterException("file ended in mid-sequence");
		    st=curStr.trim().split("\\s+");
		    if (st.length < 2) throw new AdapterException("Invalid alignment line: "+curStr);
		    if (!st[0].equals(seqIDs.elementAt(i))) throw new AdapterException("mismatch in sequence name; looking for "+(String)seqIDs.elementAt(i)+", found "+st[0]);
		    
		    // Everything after the name, with spaces removed, is residue data; '.' becomes "-".
		    // For example, "s1 AC.G TT" adds A, C, -, G, T, T.
		    String seq=curStr.trim().substring(st[0].length()).replaceAll("\\s+","");
		    for (int j=0;j<seq.length(); j++) {
			if (seq.charAt(j)=='.') alignedSequences[i].addToSequence("-");
			else alignedSequences[i].addToSequence(seq.substring(j,j+1));
		    }
		    curStr=lineReader.readLine();
		}
		
		// The line right after a block's last row is dropped unchecked. Blank lines and lines
		// starting with a digit are then skipped. The next other line starts a new block, and end
		// of file ends the loop.
		do {
		    curStr = lineReader.readLine();
		    if (curStr != null) st = curStr.trim().split("\\s+");
		} 
		while (curStr != null && (st.length==0 || st[0].length()==0 || Character.isDigit(st[0].charAt(0))));
	    } while (curStr != null);
	    
	    // All rows are built into supplied_instance at once, with associated_repository passed
	    // along.
	    InputAlignedSubsequence.makeMultipleAlignment((MultipleAlignment) supplied_instance,
							  alignedSequences,
							  null,
							  associated_repository);


	    supplied_instance.addSource("MSF",filename,this,true);

	    return supplied_instance;

	} catch (IOException e) {
	    throw new AdapterException("File IO Error: "+e.getMessage());
	} finally { close(lineReader); }

    }

    /**
     * Writes instance to filepath. A null instance, one that is not a MultipleAlignment, or one
     * with no positions is refused with AdapterException.
     */
    public void printStructure(ModelItem instance, String filepath) 
    throws MinoniaException {
     	if (instance==null) 
    	    throw new AdapterException("Illegal Argument: Alignment instance was null.");
        if (!(instance instanceof MultipleAlignment))
	    throw new AdapterException("Illegal Argument: ClustalAdapter expects multiple alignment, not "+instance.getClass().getName());
    	try {

	    PrintStream output = new PrintStream(new FileOutputStream(filepath));
	    MultipleAlignment m = (MultipleAlignment) instance;
	    String sequenceIDs[];

	    if (m.size() <= 0) throw new AdapterException("Invalid alignment for Aln format - no sequence.");

	    int nameLength = 0;

	    int numSeq = m.sequences.size();
	    sequenceIDs = new String[numSeq];


            for (int i=0;i<numSeq;i++) {
	    	Sequence s= (Sequence) m.sequences.elementAt(i);
		String curIDStr = "  Name: ";

		sequenceIDs[i]=s.getID();

		// UNKNOWN sequences are written under their nameFromAlignment attribute instead of their
		// ID; the longest written name sets the column width.
		if (s.knowledgeStatus()==ModelItem.UNKNOWN) {
		    sequenceIDs[i]=(String)s.getSingleTextAttribute("nameFromAlignment");
		}

		curIDStr+=sequenceIDs[i];
		nameLength = Math.max(nameLength, sequenceIDs[i].length());

		output.println(curIDStr);
	    }

	    output.println("");
	    output.println("//");
	    output.println("");
		
	    // Names are padded to nameLength+1 characters so residues line up. With names "ab" and
	    // "abcd" the width is 5, giving "ab   " and "abcd ".
	    for (int i=0;i<numSeq;i++) {
		String curStr=sequenceIDs[i];
		
		while (curStr.length() <= nameLength) curStr+=" ";
		for (int posNumber=0; posNumber<m.size();posNumber++) {
		    AlignmentGroup ag = (AlignmentGroup) m.getSequenceItemAt(posNumber);
		    // A null slot in the AlignmentGroup is a gap written as '.', an UNKNOWN item is
		    // written as 'X', and any other item as its ID.
		    if (ag.items[i]==null) curStr += '.';
		    else if (ag.items[i].knowledgeStatus()==ModelItem.UNKNOWN) curStr+='X';
		    else curStr+=ag.items[i].getID();
		}
		
		output.println(curStr);
	    }
	}
        catch (IOException e) {
        	throw new AdapterException("File IO Error: "+e.getMessage());
        }
    }

 }
