package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.Coordinate;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.PairwiseAlignment;
import minonia.model.alignment.PairwiseAlignmentSet;
import minonia.model.protein.AminoAcid;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Adapter for a Jigsaw3d output file. This class is given a file name and a model,
 * and draws whatever data is found into the given model.
 * A pairwise alignment of the two protein sequence is pulled into the PairwiseAlignmentSet
 * which is passed as the model, and structure data from the ATOM lines is inserted
 * in the sequence in the query position of the pairwise alignment.
 * The ATOM lines are read up to the TER line.
 * 
 * @see minonia.model.ModelItem
 */
public class Jigsaw3dAdapter extends AbstractAdapter {

    /**
     * Simple null argument constructor.
     */
    public Jigsaw3dAdapter() {
      dataClass = PairwiseAlignmentSet.class;
      sourceName = "JIGSAW3D";
    }

    /**
     * Method to populate a PairwiseAlignmentSet model from a 3D-Jigsaw results file.
     * 
     * @param filename   the name of the 3D-Jigsaw file containing the data
     * @param model      the PairwiseAlignmentSet instance to populate
     * @return           the instance model as populated from the file
     * 
     * @exception MinoniaException - if any error occurs during read - IOException,
     *            file not found, etc.
     */
    public ModelItem readStructure(String filename, ModelItem model)
       throws MinoniaException
    {   // Load the data from the file
      BufferedReader reader = null;
      try {
        File threader_file = checkFileExists(filename, "3djigsaw");
        reader = new BufferedReader(new FileReader(threader_file));
        String line;
        InputAlignedSubsequence queryAlignment = null;
        InputAlignedSubsequence threadedSequence = null;
        // a query protein (a Sequence) gets only the model's coordinates, as in ESyPredAdapter
        PairwiseAlignmentSet alignmentSet = (model instanceof Sequence) ? null : (PairwiseAlignmentSet)model;
        if (alignmentSet != null) alignmentSet.setKnown();
        Class aaClass = AminoAcid.class;
        String Qid = parseFilename(filename);
        queryAlignment = new InputAlignedSubsequence(aaClass, Qid, filename);
        while ((line = reader.readLine()) != null) {
          // A 'REMARK query' line opens the two aligned sequences. The EVALUE line reads the
          // model's coordinates and ends the read, so only the first model is used. For an
          // alignment set the query block must come first so that threadedSequence exists.
          if (line.trim().startsWith("EVALUE ") || line.trim().equals("REMARK query")) {
            if (line.trim().startsWith("EVALUE ")) {
              PairwiseAlignment newAlign = null;
              Sequence thread;
              if (alignmentSet != null) {
                newAlign = InputAlignedSubsequence.makePairwiseAlignment(queryAlignment, threadedSequence, null, associated_repository);
                // This is the text after the 7 characters of 'EVALUE ': 'EVALUE 1e-5' gives 1e-5.
                newAlign.setEvalue(Double.parseDouble(line.trim().substring(7)));
                newAlign.addSource("JIGSAW3D",filename,this,true);
                thread = queryAlignment.getSequence();
              } else thread = (Sequence)model;

              AminoAcid lastAA = null;
              AminoAcid thisAA;
              // Reading stops only at a line that is exactly TER.
              while (!line.equals("TER")) {
                line = reader.readLine().trim();
                if (line.startsWith("ATOM")) {
                  String[] atomstrs = line.split("\\s+");
                  // The split ATOM fields are [2] atom name, [3] three-letter residue, [4] 1-based
                  // residue number and [5] to [7] x, y, z. A chain field would shift them.
                  int resNum = Integer.parseInt(atomstrs[4]);
                  thisAA = (AminoAcid)thread.getSequenceItemAt(resNum - 1);
                  // Atoms of one residue come together, so the residue name is checked only when
                  // the residue changes.
                  if (thisAA != lastAA && !thisAA.getID().equals(AminoAcid.getOneLetterCode(atomstrs[3])))
                    throw new AdapterException("inconsistent amino acid: "+atomstrs[4]+" is "+AminoAcid.getThreeLetterCode(thisAA.getID())+" in alignment, "+atomstrs[3]+" in ATOM");
                  lastAA = thisAA;
                  thisAA.getAtom(atomstrs[2]).setLocation(new Coordinate(Double.parseDouble(atomstrs[5]), Double.parseDouble(atomstrs[6]), Double.parseDouble(atomstrs[7]),"JIGSAW3D"));
                }
              } // while line != TER
              thread.addSource("JIGSAW3D",filename,this,true);   // Contributed 3-D structure to thread
              if (alignmentSet != null) {
                alignmentSet.query = newAlign.query;
                alignmentSet.addAlignment(newAlign);
                alignmentSet.addSource("JIGSAW3D",filename,this,true);
              }
              return model;
            } else {
              // Read both aligned sequences
              line = reader.readLine().trim();
              // The query runs until a REMARK line, whose text after 'REMARK ' is the threaded
              // protein's ID. That protein's sequence runs to the next REMARK line.
              while (!line.startsWith("REMARK ")) {
                queryAlignment.addToSequence(line);
                line = reader.readLine().trim();
              }   // first sequence has an unknown number of lines
              String threadedId = line.substring(7);  // record the ID of the threaded protein
              // A repeated query block appends to the same subsequences.
              if (threadedSequence == null)
	        threadedSequence = new InputAlignedSubsequence(aaClass, threadedId, filename);
              String thread_alignment = reader.readLine().trim();
              while (!thread_alignment.startsWith("REMARK ")) {
                threadedSequence.addToSequence(thread_alignment);
                thread_alignment = reader.readLine().trim();
              }
            }   // end else part of EVALUE
          }    // end if beginning of alignment set, or an evalue record
        }    // end while more lines to read
        // Without an EVALUE line no structure is read, yet an alignment set has still been marked
        // known.
        return model;
      } catch (IOException e)
        { throw new AdapterException("File IO Error: "+e.getMessage()); } finally { close(reader); }
      } // end of readStructure
  }
