/*
 * Parses a FUGUE text report into pairwise alignments of the query, named after the file, against
 * each HOMSTRAD parent it lists. The profile table is read first into a map from profile ID to
 * z-score. Each HOMSTRAD hit is then located, its PARENT line found, and its residue-pair lines
 * read up to TER into two aligned subsequences with gaps filled in. Each pair becomes a
 * PairwiseAlignment carrying the z-score and is added to the given set.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;

public class FugueAdapter extends AbstractAdapter {

  final static int alignmentLineLength = 60;
  final static int alignmentStringStart = 10;

  public FugueAdapter() {
    super();
    this.dataClass = PairwiseAlignmentSet.class;
    this.sourceName = "FUGUE";
  }

  public ModelItem readStructure(String filename, ModelItem modelItem) throws MinoniaException  {
    BufferedReader reader;
    File file;
    String parentName;
    InputAlignedSubsequence parentSequence;
    int queryNumber, parentNumber, queryPos, parentPos;
    String [] fields;
    PairwiseAlignmentSet alignmentSet;
    
    try {
      file = this.checkFileExists(filename, "fugue");
      reader = new BufferedReader(new FileReader(file));

      // modelItem must be a non-null PairwiseAlignmentSet; it is cast and marked known without a
      // check.
      alignmentSet = (PairwiseAlignmentSet) modelItem;
      alignmentSet.setKnown();
      
      Class aaClass = AminoAcid.class;
      String query = this.parseFilename(filename);
      
      // skip to profiles list
      String line = reader.readLine();
      while (line != null && !line.trim().startsWith("#  Profile")) {
        line = reader.readLine();
      }
      
      if (line == null) {
        throw new AdapterException("Invalid fugue file " + filename
            + ": no list of profiles");
      }
      
      // skip to profile lines
      line = reader.readLine();
      // Lines containing '#' after the profile heading are column headers; the file must continue
      // past them.
      while (line.indexOf('#') >= 0) {
        line = reader.readLine();
      }
      
      HashMap zScoresByProfileID = new HashMap();
      
      // read until the next line containing '#' ends the profiles
      do { 
        // The profile ID is the first field and the z-score the fifth, e.g. "d1abc 120 30 40 5.3"
        // maps "d1abc" to 5.3; rows with five or fewer fields are ignored.
        fields = line.trim().split("\\s+");
        if (fields.length > 4)
          zScoresByProfileID.put(fields[0], Double.valueOf(fields[4]));
        
        line=reader.readLine();
      }
      while (line.indexOf('#') < 0);
      
      // now there are a list of best fits
      while ((line = reader.readLine()) != null) {
        fields = line.trim().split("\\s+");
          
        // For a hit row, the fourth field is the database name and the sixth is the profile ID
        // used to fetch the z-score, which is null if that profile was not listed.
        if (fields.length >= 6 && fields[3].equals("HOMSTRAD")) {
          // this is one from our database
          
          Double zScore = (Double) zScoresByProfileID.get(fields[5]);
          
          do {
            line = reader.readLine();
            fields = line.trim().split("\\s+");
          }
          while (!(fields.length >= 2 && fields[0].equals("PARENT")));
          
          parentName = fields[1];
            
          InputAlignedSubsequence querySequence = new InputAlignedSubsequence(aaClass, query, filename);
          parentSequence = new InputAlignedSubsequence(aaClass, parentName, filename);
          
          // -1 marks that no residue pair has been read yet for this hit.
          queryPos = -1;
          parentPos = -1;
          
          do {
            line = reader.readLine();
            fields = line.trim().trim().split("\\s+");
            if (fields[0].equals("TER")) {
              break;
            }
            // Each pair line holds the query residue, query number, parent residue and parent
            // number, and a line starting with TER ends the block.
            queryNumber = Integer.parseInt(fields[1]);
            if (queryPos < 0) {
              // first one
              queryPos = queryNumber;
              // The start place is zero-based, so a first query number of 15 gives 14.
              querySequence.setStartPlace(queryPos - 1);
            }
            else {
              // store any preceding gaps
              queryPos++;
              // A skip in query numbering, e.g. 15 then 18, adds two columns with "X" for the
              // unread query residues 16 and 17 and "-" in the parent.
              while (queryPos < queryNumber) {
                parentSequence.addToSequence("-");
                querySequence.addToSequence("X");
                queryPos++;
              }
            }

            parentNumber = Integer.parseInt(fields[3]);
            if (parentPos < 0) {
              parentPos = parentNumber;
            }
            else {
              parentPos++;
              // This mirrors the query case: skipped parent numbers become "X" in the parent and
              // gaps in the query.
              while (parentPos < parentNumber) {
                querySequence.addToSequence("-");
                parentSequence.addToSequence("X");
                parentPos++;
              }
            }
            
            querySequence.addToSequence(fields[0]);
            parentSequence.addToSequence(fields[2]);

          }
          while (line != null);
          
          
          PairwiseAlignment alignment = InputAlignedSubsequence.makePairwiseAlignment(querySequence, parentSequence, null, this.associated_repository);
          
          alignment.addAttribute("ZSCORE", zScore, "FUGUE");
          alignment.addSource("FUGUE", filename, this, true);
          
          // The set's query is overwritten by each alignment, so it ends up holding the last hit's
          // query.
          alignmentSet.query = alignment.query;
          alignmentSet.addAlignment(alignment);
        }
      }
    }
    catch (IOException ioE) {
      throw new AdapterException("File IO Error: " + ioE.getMessage());
    }
    
    alignmentSet.addSource("FUGUE", filename, this, true);

    return alignmentSet;
  }

}
