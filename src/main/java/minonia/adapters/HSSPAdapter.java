package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.alignment.InputAlignedSubsequence;
import minonia.model.alignment.MultipleAlignment;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * adapter for reading multiple sequence alignments in HSSP format.
 *
 * Sequence for the aligned structure will be retrieved from repository, if possible.
 * 
 * The parameters "PDBID", "NALIGN", "KCHAIN" and "SEQLENGTH" from the HSSP header are used;  "PDBID" is
 * used as the ID of the first sequence, "NALIGN" indicates how many homologs there are, "KCHAIN"
 * lists the chains of the aligned structure.  If the model ID carries a chain designation that
 * chain is used, otherwise the first chain listed in "KCHAIN" is appended to the PDBID.
 * 
 * The alignment string is retrieved starting at position 51, and is 70 characters long.
 */
public class HSSPAdapter extends AbstractAdapter {
   static final int alignmentLineLength = 70;
   static final int alignmentStringStart = 51;
  /**
   * Simple null argument constructor.
   */
  public HSSPAdapter() {
    dataClass = MultipleAlignment.class;
    sourceName = "HSSP";
  }

  /**
   * Method to populate a MultipleAlignment instance from a HSSP format file.
   * @param filename   the name of the HSSP file containing the data
   * @param model      the MultipleAlignment instance to populate
   * @return           the instance populated from the file
   * 
   * @exception MinoniaException - if any error occurs during read - IOException, File not found
   */
  public ModelItem readStructure(String filename, ModelItem model)
     throws MinoniaException
  {
    // Sequences are only appended below, so an alignment that already holds residues is rejected
    // rather than mixed with new data.
    if (((Sequence)model).size() > 0)
      throw new AdapterException("alignment " + model.getID() + " already populated");
    BufferedReader reader = null;
    try {
    File hssp_file = checkFileExists(filename, "hssp");
    reader = new BufferedReader(new FileReader(hssp_file));
    String[] key;
    String pdbID = null;
    InputAlignedSubsequence[] protein_list = null;
    String[] chain_list = null;
    String chain = " ";
    int seqlen = 0;
    String line;

    // Find the important parameters in the HSSP header
    do {
      // The header ends at the line whose first token is NR.; a blank line gives an empty first
      // token and is skipped. The homolog list starts right after it.
      line = reader.readLine().trim();
      // NALIGN counts homologs only, so one extra slot is kept at index 0 for the aligned
      // structure. KCHAIN gives its chains as the ninth token, comma separated.
      if ((key = line.split("\\s+"))[0].equals("PDBID"))
        pdbID = key[1];
      else if (key[0].equals("NALIGN"))
        protein_list = new InputAlignedSubsequence[Integer.parseInt(key[1]) + 1];
      else if (key[0].equals("KCHAIN"))
        chain_list = key[8].split(",");
      else if (key[0].equals("SEQLENGTH"))
        seqlen = Integer.parseInt(key[1]);
    }
    while (key[0].length() == 0 || !key[0].equals("NR."));
    if (pdbID == null || protein_list == null)
      throw new AdapterException("Invalid file: must contain PDBID and NALIGN lines");
    // Without KCHAIN the chain stays blank, which later lets lines of every chain into the
    // alignment.
    if (chain_list != null) {
      int chain_pos = -1;
      int i = model.getID().lastIndexOf('-');
      // A model ID such as 1abc_A-x names chain A: the character before the last '-' is the chain
      // and the one before that is '_', so pdbID becomes 1abc_A. That chain must be listed in
      // KCHAIN.
      if (i > 2 && model.getID().charAt(i - 2) == '_') {
        pdbID = model.getID().substring(0, i);
        chain = model.getID().substring(i - 1, i);
        for (chain_pos = 0;
             chain_pos < chain_list.length && chain_list[chain_pos].charAt(0) != chain.charAt(0);
             chain_pos++)
           ;
        if (chain_pos >= chain_list.length)
          throw new AdapterException(" chain " + chain + " not used in HSSP alignment");
      } else pdbID += "_" + (chain = chain_list[0]);
    }
    protein_list[0] = new InputAlignedSubsequence(AminoAcid.class, pdbID, model.getID() + ".hssp");

    ModelItem refProt = null;
    if (associated_repository != null) {
      // Entries held only as file pointers are loaded first, so their full sequences are there
      // when insertions are filled in.
      refProt = associated_repository.findByIDandClass(pdbID, Protein.class);
      if (refProt != null && refProt.knowledgeStatus() == ModelItem.FILEPOINTER)
        refProt.loadData(null);
    }

    protein_list[0].setSequence((Sequence)refProt);

    for (int i = 1; i < protein_list.length; i++) {
      line = reader.readLine();
      key = line.trim().split("\\s+");
      // Homolog lines must be numbered 1, 2, 3 in order. Columns 50 to 53 give the homolog's
      // 1-based start, which is stored 0-based.
      if (Integer.parseInt(key[0]) != i)
        throw new AdapterException("Protein list in wrong order; expected " + i + ", encountered " + key[0]);
      protein_list[i] = new InputAlignedSubsequence(AminoAcid.class,
		key[2], model.getID() + ".hssp");
      if (associated_repository != null) {
        ModelItem prEntry = associated_repository.findByIDandClass(key[2], Protein.class);
        if (prEntry != null && prEntry.knowledgeStatus() == ModelItem.FILEPOINTER)
          prEntry.loadData(null);
        protein_list[i].setSequence((Sequence)prEntry);
      }
      protein_list[i].setStartPlace(Integer.parseInt(line.substring(49,53).trim()) - 1);
    }   // Process info on all the aligned proteins

    // Reading the alignments - first see if any gap placements need to be checked
    int[][] ndx = new int[protein_list.length][seqlen];
    int i,j;
    boolean gapInfo = false;
    // ndx[p][r] counts residues protein p inserts at reference position r, and -1 marks one whose
    // length is not yet known. refSeqPos tracks each protein's place in its own full sequence.
    int[] refSeqPos = new int[protein_list.length];
    for (i = 0; i < protein_list.length; i++) {
      refSeqPos[i] = protein_list[i].getStartPlace();
      for (j = 0; j < seqlen; j++)
        ndx[i][j] = 0;
    }
    int numRef = 0;
    // main loop: read each group of up to 70 aligned proteins
    for(int numGroup = 1; numGroup < protein_list.length; numGroup += alignmentLineLength) {
      int lineCount = 0;
      do {
        line = reader.readLine();
        key = line.trim().split("\\s+");
      } while(!key[0].equals("1"));
      // key[0] - line count, key[1] - residue number, key[2] - chain, key[3] - residue of the reference protein
      int prevResNum = Integer.parseInt(key[1]) - 1;
      boolean inAlign = false;  boolean stopAlign = false;
      while (Character.isDigit(key[0].charAt(0))) {
        lineCount++;
        if (Integer.parseInt(key[0]) != lineCount)
          throw new AdapterException("line " + key[0] + " out of order in alignment info line for group " + numGroup);
        // A '!' in the residue number column marks a chain break. Inside the chosen chain it flags
        // the current reference position, so the next residue can record how many residues were
        // skipped.
        boolean gapFlag = key[1].equals("!");
        boolean refJ = (chain.equals(" ") || chain.equals(key[2].charAt(0) + ""));
        if (gapFlag) {
          if (inAlign)
            ndx[0][refSeqPos[0] - protein_list[0].getStartPlace()] = -1;
        } else { // fill in ndx array, sequence if necessary
          if (refJ && !inAlign) {
            if (numGroup == 1)
              protein_list[0].setStartPlace(Integer.parseInt(key[1]) - 1);           
            refSeqPos[0] = protein_list[0].getStartPlace(); inAlign = true;
          } else if (!refJ && inAlign) {
            inAlign = refJ; stopAlign = true;
          }
          numRef = refSeqPos[0] - protein_list[0].getStartPlace();
          if (inAlign) {
            int resNum = Integer.parseInt(key[1]) - 1;
            if (numGroup == 1 && ndx[0][numRef] == -1) {
              // Residues missing at a break: residue 40 followed by residue 45 gives 44 - 39 - 1 =
              // 4.
              ndx[0][numRef] = resNum - prevResNum - 1;
              gapInfo = true;
            }
            prevResNum = resNum;
            // Every block repeats the reference column, so its sequence is taken from the first
            // block only.
            if (numGroup == 1)
              protein_list[0].addToSequence(key[3]); // get sequence for reference protein
            // next go across the aligned homologous proteins, and fill in ndx and sequence arrays
            String oneLetter;
            for (i = numGroup; i < numGroup + alignmentLineLength && i < protein_list.length; i++) {
              if (line.length() <= (alignmentStringStart + i - numGroup) || line.charAt(alignmentStringStart + i - numGroup) == ' ' || line.charAt(alignmentStringStart + i - numGroup) == '.')
                protein_list[i].addToSequence("-");
              else {
                oneLetter = line.substring(alignmentStringStart + i - numGroup, alignmentStringStart + i - numGroup + 1).toUpperCase();
                protein_list[i].addToSequence(oneLetter);
                // A lowercase residue borders an insertion in the homolog. The first one flags the
                // next reference position. A lowercase on a flagged position searches the
                // homolog's own sequence for the letter, and the distance is the insertion length:
                // expected at 20 and found at 23 gives 3.
                if (Character.isLowerCase(line.charAt(alignmentStringStart + i - numGroup))) {
                  int newLoc = 0;
                  if (ndx[i][numRef] == 0)
                    ndx[i][numRef+1] = -1;
                  else if (protein_list[i].getSequence() != null && protein_list[i].getStartPlace() >= 0) {
                    int startRP = refSeqPos[i];
                    for (newLoc = startRP; newLoc < protein_list[i].getSequence().size() && !(protein_list[i].getSequence().getSequenceItemAt(newLoc).getID().equals(oneLetter)); newLoc++)
                      ;
                    if (newLoc >= protein_list[i].getSequence().size())
                      throw new AdapterException("Error filling in gap in " + i + " " + protein_list[i].getSequence().getID() +
                        ": can't find " + oneLetter + " after position " +
                        protein_list[i].getStartPlace() + " + " + numRef + " = " +
                        refSeqPos[i]);
                    ndx[i][numRef] = newLoc - startRP;
                    refSeqPos[i] = newLoc;
                    gapInfo = true;
                  }
                }
                refSeqPos[i]++;
              }
            }
            refSeqPos[0]++;
          }
          else if (!stopAlign) {
            for (i = numGroup; i < numGroup + alignmentLineLength && i < protein_list.length; i++)
              if (line.length() > (alignmentStringStart + i - numGroup) && (line.charAt(alignmentStringStart + i - numGroup) != ' ') && (line.charAt(alignmentStringStart + i - numGroup) != '.')) {
                if (Character.isLowerCase(line.charAt(alignmentStringStart + i - numGroup)))
                  protein_list[i].setStartPlace(Integer.MIN_VALUE);   // start place can no longer be determined
                else
                  protein_list[i].setStartPlace(protein_list[i].getStartPlace() + 1);
              }
          }
        }   // end if not a gap line
        line = reader.readLine();
        key = line.trim().split("\\s+");
      } // while lines of this group remain
    } // for each group

    // Insertions are spliced in column by column. Each protein takes its own inserted residues
    // from its full sequence, then pads with '-' up to the longest insertion at that column, and
    // j2 shifts all later columns. With insertions of 3 and 1 at one column, those proteins get 3
    // residues and 1 residue plus 2 gaps, and all others get 3 gaps.
    if (gapInfo) {   // we have gap info, need to fill out sequence arrays
      for (int ppos = 0; ppos < protein_list.length; ppos++)
      refSeqPos[ppos] = protein_list[ppos].getStartPlace() - 1;
      int j2 = 0;
      for (i = 0; i < numRef; i++) {
        int maxGap = 0;
        for (j = 0; j < protein_list.length; j++) {
          maxGap = Math.max(maxGap, ndx[j][i]);
          if (!protein_list[j].deletionAt(i))
            refSeqPos[j]++;
        }
        if (maxGap>0) {
          for (j = 0; j < protein_list.length; j++) {
            int k;
            for (k = i+j2; k < (i+j2+ndx[j][i]); k++) {
              protein_list[j].addToSequence(protein_list[j].getSequence().getSequenceItemAt(refSeqPos[j]++).getID(), k);
            }
            for (; k < (i+j2+maxGap); k++) {
              protein_list[j].addToSequence("-", k);
            }
          }
          j2 += maxGap;
        }
      }
    }

    MultipleAlignment hssp_alignment = (MultipleAlignment)model;
    InputAlignedSubsequence.makeMultipleAlignment(hssp_alignment, protein_list, null, associated_repository);
    model.addSource("HSSP",filename,this,true);
    return model;
    } catch (IOException e)
      { throw new AdapterException("File IO Error: "+e.getMessage()); } finally { close(reader); }
  }    // end of method readStructure
}
