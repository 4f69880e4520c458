/*
 * Reads a FASTA protein file into a Protein and writes a sequence back out in FASTA layout. Header
 * lines beginning with ">" become attributes (database, gene name and the whole line), and letters
 * on every other line become amino-acid residues. When the given protein already holds residues,
 * the file is instead checked against them position by position, and residues that were unknown
 * are filled in. printStructure replays the stored header lines and prints residues in
 * space-separated groups of ten.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.Sequence;
import minonia.model.SequenceItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;

public class FastaAdapter extends AbstractAdapter {

  public static String COMMENT_HEADER = ">";
  
  /**
   * Attribute name under which header lines are stored; printStructure reads it back to rebuild
   * the header.
   */
  public static String COMMENT = "FASTA-COMMENT";

  /**
   * When true, the header text between the second bar and the following space is replaced by the
   * protein's own ID, e.g. ">db|acc|name desc" with ID "P1" becomes ">db|acc|P1 desc".
   */
  public boolean fixID = false;

  
  public FastaAdapter() {

    super();
    this.dataClass = Protein.class;
    this.sourceName = "FASTA";
  }

  public ModelItem readStructure(String filename, ModelItem modelItem) throws MinoniaException  {
    File file;
    BufferedReader reader = null;
    Protein protein;
    String line;
    // i counts every residue letter read across all sequence lines and is the position compared
    // against an existing protein.
    int i = 0, barPos, barPos2, eqPos, spPos;
    char [] chars;
    boolean wildCardsAllowed = true;
    try {
      file = this.checkFileExists(filename, "fasta");
      reader = new BufferedReader(new FileReader(file));

      // set up protein
      line = reader.readLine();

      if (modelItem == null) {
        protein = new Protein(this.parseFilename(filename));
      }
      else {
        // A protein that already has residues switches reading into checking mode, where letters
        // are matched against it instead of appended.
        if ((protein = (Protein) modelItem).size() > 0) wildCardsAllowed = false;
        protein.setKnown();
      }
      while (line != null) {
        if (line.startsWith(COMMENT_HEADER)) {
            // read to first bar as database
            barPos = line.indexOf('|');
            // The database is the text between ">" and the first bar, e.g. ">sp|..." gives "sp".
            if (barPos > 0) {
              protein.addAttribute("PROTEINDATABASE",
                  line.substring(1, barPos),
                  "FASTA");
            }
            
            // protein ID runs from the second bar to the next space
            barPos2 = line.indexOf('|', barPos + 1);
            spPos = line.indexOf(' ', barPos2);
            if (this.fixID && spPos > 0) {
            	line = line.substring(0, barPos2 + 1) + protein.getID()
            		+ line.substring(spPos);
            }
            
            // The gene name is everything after the 10-character "GENE_NAME=" key, to the end of
            // the line.
            eqPos = line.indexOf("GENE_NAME=");
            if (eqPos > 0) {
              protein.addAttribute("GENE_NAME", line.substring(eqPos + 10), "FASTA");
            }
            
            protein.addAttribute(COMMENT,line);
          }
        else {
          // Each letter is a residue, while digits, spaces and other symbols are ignored.
          chars = line.toCharArray();
          for (int j = 0; j < chars.length; j++) {
            if (Character.isLetter(chars[j])) {
              if (wildCardsAllowed) {
                AminoAcid aa;
                // X, Z and B are ambiguous codes and become unknown AminoAcid placeholders.
                if (chars[j] == 'X' || chars[j] == 'Z' || chars[j] == 'B') {
                  aa = new AminoAcid();
                }
                else {
                  aa = new AminoAcid(String.valueOf(chars[j]));
                }
                protein.addSequenceItem(aa);
              }
              else {
                // In checking mode, ambiguous letters in the file leave the existing residue as it
                // stands.
                if (chars[j] != 'X' &&
                    chars[j] != 'Z' &&
                    chars[j] != 'B') {
                  AminoAcid residue =
                    (AminoAcid) protein.getSequenceItemAt(i);
                  if (residue.knowledgeStatus() == ModelItem.UNKNOWN) {
                    // we were wildcards before, now we know
                    // the real thing
                    residue.setID(String.valueOf(chars[j]));
                    residue.setKnown();
                  }
                  else {
                    // already set, confirm that it is consistent
                    if (! AminoAcid.matchIDs(residue.getID(),
                        String.valueOf(chars[j]))
                     ) {
                      throw new AdapterException("Amino Acid mismatch at " + filename +
                                                 " location " + i + ": " + chars[j] +
                                                 " should be " + residue.getID());
                    }
                  }
                }
              }
              // i advances for every letter, wildcards included, so positions stay aligned with
              // the existing protein.
              i++;
              
              
            }
          }
        }
        line = reader.readLine();
      }
    }
    catch (IOException ioE) {
      throw new AdapterException("File IO Error: " + ioE.getMessage());
    } finally { close(reader); }

    protein.addSource("FASTA", filename, this, true);

    return protein;
  }

  /**
   * The output file is created before the sequence is checked, so an empty sequence leaves an
   * empty file behind.
   */
  public void printStructure(ModelItem modelItem, String filename) throws MinoniaException  {
    if (modelItem == null) {
      throw new AdapterException("Illegal Arguement: Protein instance was null.");
    }
    
    PrintStream ps = null;
    String [] comment;
    String toPrint;
    SequenceItem residue;
    try {
      Sequence pr = (Sequence) modelItem;
      
      ps = new PrintStream(new FileOutputStream(filename));
      
      // check protein
      if (pr.size() <= 0) {
        throw new AdapterException("Invalid protein for FASTA format - no sequence.");
      }
      
      comment = pr.getAttributeAsText(COMMENT);
      // With no stored header, a minimal one is built from the ID: "> " followed by the ID.
      if (comment == null || comment.length == 0) {
        comment = new String[1];
        comment[0] = "> " + pr.getID();
      }
      printLines(ps, comment);

      toPrint="";
      for(int j = 0; j < pr.size(); j++) {
        residue = pr.getSequenceItemAt(j);
        // Unknown residues are printed as X, matching how X is read back as a wildcard.
        if (residue.knowledgeStatus() == ModelItem.UNKNOWN) {
          toPrint += "X";
        }
        else {
          toPrint += residue.getID();
        }
        
        if ((j+1) % 10 == 0) {
          toPrint += " ";
        }
        
        // With one-character IDs, the line is flushed once 50 residues and their 5 group spaces
        // reach 55 characters, so each full line holds 50 residues.
        if (toPrint.length() > 54) {
        // chuck it out
          ps.println(toPrint);
          toPrint="";
        }
      }
      
      if (!toPrint.equals("")) {
        ps.println(toPrint);
      }
      
      
    }
    catch (IOException ioE) {
      throw new AdapterException("File IO Error: " + ioE.getMessage());
    } finally { close(ps); }
  }
}
