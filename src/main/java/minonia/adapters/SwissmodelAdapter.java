package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.Coordinate;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Atom;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Vector;

public class SwissmodelAdapter
      extends AbstractAdapter
{
  public SwissmodelAdapter()
  {
    super();
    dataClass = MultipleAlignment.class;
    sourceName = "SWISSMODEL";
  }

    public ModelItem readStructure(String inputFilename, ModelItem currentData)
            throws MinoniaException
    {
      // Null data goes to the single-argument readStructure.
      if (currentData == null)  // no existing data: read into a new instance
	return readStructure(inputFilename);
      try {
	  File inputFile = checkFileExists(inputFilename, "swissmodel");
	  BufferedReader br = new BufferedReader(new FileReader(inputFile));
	  Class residueClass = AminoAcid.class;
	  InputAlignedSubsequence[] subsequences = null;
	  String fullSequenceID = parseFilename(inputFilename);
	  String line;
	  Vector names = new Vector();
	  int targetStart = 0;

	// skip to alignments
	while (!(line = br.readLine()).startsWith("SEQALI"))
	  ;
	// parse alignments
	line = br.readLine();  // skip the "SEQALI" line
	// Each pass reads one group of alignment blocks: SEQALI lines until one with a blank column
	// 10, then the Identity line.
	while (line.startsWith("SEQALI"))
	{
	  Vector sequences = new Vector(); // temporary storage for this set of blocks
          do
          {
	    // names (find the full sequence (as found at top of file) and make the rest of the others)
	    if (subsequences == null)
            {
	      // Fixed columns: 10-15 hold a name or "TARGET", 20-25 the target start residue number,
	      // and 26-79 the aligned residues, with spaces becoming gaps.
	      if (line.substring(10, 16).equals("TARGET"))
              {
		names.add(fullSequenceID);
		targetStart = Integer.parseInt(line.substring(20, 26).trim());
	      }
	      else
              {
		// Other entries are named by four characters, plus "_" and the chain character when column
		// 14 is not '_'.
		String name = line.substring(10, 14);
		if (line.charAt(14) != '_')
		  name += "_" + line.charAt(14);
		names.add(name);
	      }
	    }
	    sequences.add(line.substring(26, 80).replace(' ', '-'));
	    line = br.readLine();
	  }
	  while (line.charAt(10) != ' ');
	  br.readLine();  // skip the "Identity" line
	  // Skips non-target SEQALI lines; stops at the next TARGET line, which starts another group,
	  // or at a non-SEQALI line, which ends the outer loop.
	  do
	    line = br.readLine();
	  while (line.startsWith("SEQALI") && !(line.length() > 10 && line.substring(10).startsWith("TARGET")));
	  // construct subsequence objects if haven't already done so and add this block of data to them
	  // sequences (in sequences Vector) each correspond to subsequences (existing or just created)
	  if (subsequences == null)
          {
	    subsequences = new InputAlignedSubsequence[names.size()];
	    for (int i = 0; i < subsequences.length; i++)
	      subsequences[i] = new InputAlignedSubsequence(residueClass, (String) names.elementAt(i), inputFilename);
	  }
	  // add new block to the subsequences
	  for (int i = 0; i < subsequences.length; i++)
	    subsequences[i].addToSequence((String) sequences.elementAt(i));
	}
      // now should have built subsequence objects and have said objects
      Sequence fullSequence;
      if (currentData instanceof MultipleAlignment)
      {
	InputAlignedSubsequence.makeMultipleAlignment((MultipleAlignment) currentData, subsequences, null,
						      associated_repository);
	currentData.addSource("SWISSMODEL", inputFilename, this, true);
	// Subsequence 0 is the target; its sequence receives the coordinates.
	fullSequence = subsequences[0].getSequence();
      }
      else
      {
	fullSequence = (Sequence) currentData;
	subsequences[0].associateWithFullSequence(associated_repository);
      }
      // now fill out coordinates
      // skip to ATOM lines
      while (!(line = br.readLine()).startsWith("ATOM"))
	;

      String[] atomresults;
      // An ATOM residue number plus this offset is the full-sequence index; with start place 5 and
      // targetStart 1, ATOM residue 1 gives index 5.
      int fullSeqOffset = subsequences[0].getStartPlace() - targetStart;
      AminoAcid prevAA = null;

      while (line.startsWith("ATOM"))
      {
	// The split relies on whitespace between fields: 1 serial, 2 atom name, 3 residue name, 4
	// residue number, 5-7 x, y, z, 9 temperature factor.
	atomresults = line.split("\\s+");
	AminoAcid aa = (AminoAcid) fullSequence.getSequenceItemAt(Integer.parseInt(atomresults[4]) + fullSeqOffset);
	// The residue name is checked once per residue, when the amino acid changes, by comparing
	// one-letter codes.
	if (aa != prevAA)
	  if (!aa.getID().equals(AminoAcid.getOneLetterCode(atomresults[3])))
	    throw new AdapterException("inconsistent amino acid: " + atomresults[4] + "+" + fullSeqOffset +
				       " is " + AminoAcid.getThreeLetterCode(aa.getID()) + " in alignment, "
				       + atomresults[3] + " in ATOM");
	prevAA = aa;
	Atom a = aa.getAtom(atomresults[2]);
	a.setLocation(new Coordinate(Double.parseDouble(atomresults[5]), Double.parseDouble(atomresults[6]),
				     Double.parseDouble(atomresults[7]), "SWISSMODEL"));
        a.addAttribute("serial", Double.parseDouble(atomresults[1]), "SWISSMODEL");
        a.addAttribute("tempFactor", atomresults[9], "SWISSMODEL");

        line = br.readLine();
      }

      // done; record the source
      fullSequence.addSource("SWISSMODEL", inputFilename, this, true);
    }
    catch (IOException e)
      { throw new AdapterException("File IO Error: " + e.getMessage()); }

      return currentData;
    }


}
