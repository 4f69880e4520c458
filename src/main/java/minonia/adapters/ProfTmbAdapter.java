/*
 * Reads PROFTMB output into a Protein and writes one back in a layout the reader accepts.
 * readStructure first finds the Score (Z-value): line and stores its number. It then concatenates
 * the chunks from each Sequence/Prediction line pair, and finally walks the sequence residue by
 * residue, either building new amino acids or checking existing ones, and attaches one prediction
 * character to each. printStructure writes the score and the same line pairs in chunks of 50
 * residues, with unknown residues written as X, which the reader maps back to unknown amino acids.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class ProfTmbAdapter extends AbstractAdapter {


  public ProfTmbAdapter() {
    dataClass = Protein.class;
    sourceName = "PROFTMB";
  }


  public ModelItem readStructure(String filename, ModelItem filter)
        throws MinoniaException {
      if (filter != null && !(filter instanceof Protein)) {
        throw new AdapterException("Illegal Arguement: ProfTmbAdapter expects Protein not "
            + filter.getClass().getName());
      }

      BufferedReader mtrx = null;
      try {
      Protein protein;
      boolean addingAminoAcids;
      // A new protein is named from the filename. A supplied protein only gets residues added when
      // it is still empty; otherwise its residues are matched position by position.
      if (filter==null) {
        protein = new Protein(parseFilename(filename));
        addingAminoAcids = true;
      } else {
        protein = (Protein) filter;
        addingAminoAcids = protein.size()==0;
      }
      File mtrxfile = checkFileExists(filename, "proftmb");
      mtrx = new BufferedReader(new FileReader(mtrxfile));

      String line = mtrx.readLine();
      String tokens[];
      while (true) {
        // no score line: leave the given item untouched
        if (line == null) {
          return filter;
        }
        // Whitespace splitting turns Score (Z-value): 1.5 into Score, (Z-value):, 1.5, so the
        // score is the third token.
        tokens = line.trim().split("\\s+");
        if (tokens.length >= 3 && tokens[0].equals("Score") && tokens[1].equals("(Z-value):")) {
          protein.addAttribute("ProfTmbScore", Double.parseDouble(tokens[2]), "PROFTMB");
          break;
        }
        line = mtrx.readLine();
      }
      String sequence = "", prediction = "";
      while (line != null) {
        line = mtrx.readLine();
        if (line == null){
          break;
        }
        tokens = line.trim().split("\\s+");
        // A Sequence line carries its chunk as the third token, as in Sequence :\tACDE, or else
        // the chunk is the whole next line. The Prediction line must follow directly and uses the
        // same two forms.
        if (tokens.length != 0 && tokens[0].equals("Sequence")) {
          if (tokens.length >= 3)
            sequence += tokens[2];
          else
            sequence += mtrx.readLine().trim();
          line = mtrx.readLine().trim();
          tokens = line.split("\\s+");
          if (tokens.length == 0 || !tokens[0].equals("Prediction"))
            throw new AdapterException( "Invalid format in Proftmb file: couldn's find \"Prediction\" keyword");
          if (tokens.length >= 3)
            prediction += tokens[2];
          else
            prediction += mtrx.readLine().trim();
        }
      }

      // Adding the sequence and predictions
      AminoAcid aaTemp;
      // The prediction must be at least as long as the sequence, because each residue takes the
      // character at the same index.
      for(int i = 0; i < sequence.length(); i++) {
          if (addingAminoAcids) {
            // X creates an AminoAcid with the no-argument constructor instead of from the letter.
            if (sequence.substring(i, i+1).equals("X")) {
            	aaTemp = new AminoAcid();
            } else {
              aaTemp = new AminoAcid(sequence.substring(i, i+1));
            }
            protein.addSequenceItem(aaTemp);
          } else {
            // better have the same sequence here!
            aaTemp = (AminoAcid) protein.getSequenceItemAt(i);
            // An X in the file is never checked against an existing residue. An unknown residue
            // takes the file's letter, and a known one must match it by AminoAcid.matchIDs or
            // reading throws.
            if (!sequence.substring(i, i+1).equals("X")) {
              if (aaTemp.knowledgeStatus() == ModelItem.UNKNOWN) {
                aaTemp.setID(sequence.substring(i, i+1));
                aaTemp.setKnown();
              } else if (!AminoAcid.matchIDs(aaTemp.getID(),sequence.substring(i, i+1))) {
                throw new AdapterException(
                    "Mismatched protein sequences - different Amino Acids at position " + i + ".");
              }
            }
          }
          aaTemp.addAttribute("ProfTmbPrediction", prediction.substring(i, i+1), "PROFTMB");
      }

      protein.addSource("PROFTMB", filename, this, true);
      protein.setKnown();
      return protein;

    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(mtrx); }
  }

  /** Print structure information to an output file */
  public void printStructure(ModelItem filter, String filename) throws MinoniaException {
    if (filter == null) {
      throw new AdapterException("Illegal Arguement: Protein instance was null.");
    }
    if (!(filter instanceof Protein)) {
      throw new AdapterException("Illegal Arguement: ProfTmbAdapter expects Protein not "
            + filter.getClass().getName());
    }
    PrintStream out = null;
    try {
      out = new PrintStream(new FileOutputStream(filename));
      Protein protein = (Protein) filter;
      // Written so that readStructure finds the value as the third whitespace token.
      out.println("Score (Z-value): "+ protein.getSingleNumberAttribute("ProfTmbScore"));

      // write the sequences out in a maximum of 50x per line.
      for (int j=0; j< protein.size(); j+= 50) {
          // Each label is followed by a space, a colon and a tab, so the reader sees the chunk as
          // the third token.
          String sequence = "Sequence :\t";
          String prediction = "Prediction :\t";
          // j steps by 50 and num caps each line pair at 50 residues; for example, 120 residues
          // give pairs for indices 0-49, 50-99 and 100-119.
          for (int i=j,num=0;num<50 && i< protein.size();i++,num++) {
              AminoAcid aatemp = (AminoAcid) protein.getSequenceItemAt(i);
              if (aatemp.knowledgeStatus() == ModelItem.UNKNOWN) {
                sequence += "X";
              } else {
                sequence += aatemp.getID();
              }
              // One prediction character per residue keeps this line aligned with the sequence
              // line.
              prediction +=(aatemp.getSingleTextAttribute("ProfTmbPrediction"));
          }
          out.println(sequence);
          out.println(prediction);
      }

    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(out); }
  }
}
