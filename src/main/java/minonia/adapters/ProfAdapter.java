/*
 * Reads PROF secondary-structure prediction output into a Protein and writes a Protein back in the
 * same tab-separated layout. readSecondaryStructureData skips '#' comment lines until one names
 * PROT_ID. It then treats the next non-empty line as the column header and each later line as one
 * residue, and finally stores a protein-level transmembrane score. The header line and the comment
 * lines are kept as protein attributes, so printStructure can repeat them and rebuild the same
 * columns; it falls back to a four-column layout when no header was stored. readtokens splits a
 * tab-tokenised line for both directions, and format renders one stored attribute as one cell.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.SequenceItem;
import minonia.model.protein.AminoAcid;
import minonia.model.protein.Protein;
import minonia.model.protein.SecondaryStructureState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collections;
import java.util.StringTokenizer;
import java.util.Vector;

public class ProfAdapter extends SecondaryStructurePredictionAdapter {

  /**
   * Every line starting with this marker is a comment line, and such lines are kept under COMMENT
   * only when need_output is set.
   */
  public static String COMMENT_HEADER = "#";
  public static String COMMENT = "PROF_COMMENT";
  /**
   * A comment line containing this text switches the reader into data mode, and the protein ID is
   * taken from the text after its first colon.
   */
  public static String PROT_ID = "PROT_ID";
  public static String LABELS = "PROF_LABELS";
  /**
   * How many of the highest pM values are averaged into the TRANSMEMBRANE attribute.
   */
  private static final int num_TM_residues = 20;


  public ProfAdapter() {
    dataClass = Protein.class;
    sourceName = "PROF";
  }

  protected void readSecondaryStructureData(String filename, Protein target_protein)
      throws MinoniaException {
    BufferedReader in = null;
    try {
      File input = checkFileExists(filename,"prof");
      in = new BufferedReader(new FileReader(input));
      String nextLine = in.readLine();
      boolean id_set = false;
      String[] labels = null;
      // Column positions come from the header line. no_loc is the running residue index, so the
      // nth data line fills the nth sequence item.
      int aa_loc = -1, phel_loc = -1, no_loc = 0, ris_loc = -1, pm_loc=-1;
      // Holds 10 minus each pM value, so that an ascending sort puts the largest pM values first.
      Vector transmembrane_scores = new Vector();
      boolean reading_prof_data = false;
      // The state returned for one residue is handed back in when the next residue is processed.
      SecondaryStructureState prev = null;
      while (nextLine != null) {
        if (nextLine.startsWith(COMMENT_HEADER)) {
          if (need_output) {
            target_protein.addAttribute(COMMENT, nextLine);
          }
          // Only the first comment line naming PROT_ID sets the ID, and only when unknown_protein
          // is set.
          if (nextLine.indexOf(PROT_ID) > 0) {
            if (unknown_protein && !id_set) {
              target_protein.setID(nextLine.substring(nextLine.indexOf(":")+1).trim());
              id_set = true;
            }
            reading_prof_data = true;
          }
        } else if (reading_prof_data && nextLine.trim().length()>0) {
          StringTokenizer st = new StringTokenizer(nextLine, "\t");
          // The first data line is the column header, and its columns fix aa_loc, phel_loc and
          // ris_loc for every later line.
          if (labels == null) {
            labels = readtokens(st);
            for (int i=0; i<labels.length; i++) {
               if (labels[i].equals("AA")) {
                 aa_loc = i;
               }
               if (labels[i].equals("PHEL")) {
                 phel_loc = i;
               }
               if (labels[i].equals("RI_S")) {
                 ris_loc = i;
               }
               // PACC is renamed ACC, so its values are stored under the same attribute name as an
               // ACC column.
               if (labels[i].equals("PACC")) {
                 labels[i] = "ACC";
               }
               if (labels[i].equals("pM")) {
                 pm_loc = i;
               }
            }
            target_protein.addAttribute(LABELS, nextLine);
          } else {
            // AA and PHEL are required, because each residue needs its amino acid letter and
            // predicted state. A missing RI_S column instead sends 'X' as the reliability.
            if (aa_loc < 0 || phel_loc < 0) {
              throw new AdapterException("Unknown indicies for AA or PHEL.");
            }
            String[] data = readtokens(st);
            AminoAcid aa = null;
            if (need_sequence) {
              // Only the first character of the AA, PHEL and RI_S cells is used.
              prev = processAAPrediction(target_protein, no_loc, prev, data[aa_loc].charAt(0), data[phel_loc].charAt(0), ris_loc < 0 ? 'X' : data[ris_loc].charAt(0));
              aa = (AminoAcid) target_protein.getSequenceItemAt(no_loc++);
            }
            for (int i=0; i<labels.length; i++) {
              if (need_sequence) {
                // Numeric columns are parsed as doubles. ACC and RI_A are kept whenever the
                // sequence is needed, while the probability, reliability and Ot columns are kept
                // only when need_output is also set. A non-numeric cell makes parseDouble throw
                // NumberFormatException.
                if (labels[i].equals("ACC")  || labels[i].equals("RI_A") ||
                    (need_output && (labels[i].equals("pH") || labels[i].equals("pE") ||
                    labels[i].equals("pL") || labels[i].equals("PREL") ||
                    labels[i].startsWith("Ot") || labels[i].equals("RI_M") ||
                    labels[i].equals("pM") || labels[i].equals("pN")) ) ) {
                  aa.addAttribute(labels[i], Double.parseDouble(data[i]), "PROF");
                } else if (labels[i].equals("Pbe") ||
                   (need_output && (labels[i].equals("Pbie") || labels[i].equals("PMN") ||
                     labels[i].equals("PRMN") || labels[i].equals("PiMo")) ) ) {
                  // Text-valued columns such as Pbe are stored as the raw cell string.
                  aa.addAttribute(labels[i], data[i], "PROF");
                }
              }
              if (labels[i].equals("pM")) {
                 // The pM score is collected even when need_sequence is off; for example, pM 8 is
                 // stored as 2.
                 transmembrane_scores.add(new Integer(10-Integer.parseInt(data[i])));
              }
            }
          }
        }
        nextLine = in.readLine();
      }
      // Without a pM column, no TRANSMEMBRANE attribute is added.
      if (transmembrane_scores.size()>0) {
        Collections.sort(transmembrane_scores);
        int sum = 0;
        int i = 0;
        // Subtracting from 10 again restores the original pM values, so this sums the largest
        // num_TM_residues of them, or all of them if there are fewer. Example: pM 9, 3, 8 are
        // stored as 1, 7, 2 and sorted to 1, 2, 7. They are summed back as 9 + 8 + 3 = 20 over i =
        // 3, and round(6.67) gives 7.
        while (i < num_TM_residues && i < transmembrane_scores.size()) {
           sum += 10 - ((Integer) transmembrane_scores.elementAt(i)).intValue();
           i++;
        }
        target_protein.addAttribute("TRANSMEMBRANE",Math.round((double)sum/i), "PROF");
      }
 
    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(in); }
  }
  

  /**
   * Sizes the array by countTokens, so it must be called before any token is consumed.
   * StringTokenizer yields no empty token between consecutive tabs.
   */
  private String[] readtokens(StringTokenizer st) {
    String[] data = new String[st.countTokens()];
    int i = 0;
    while (st.hasMoreTokens()) {
      data[i++] = st.nextToken();
    }
    return data;
  }


  /** Print structure information to an output file */
  public void printStructure(ModelItem filter, String filename)
      throws MinoniaException {

    if (filter == null) {
      throw new AdapterException("Illegal Arguement: Protein instance was null.");
    }
    if (!(filter instanceof Protein)) {
      throw new AdapterException("Illegal Arguement: ProfAdapter expects Protein not "
          + filter.getClass().getName());
    }

    PrintStream out = null;
    try {
      out = new PrintStream(new FileOutputStream(filename));
      Protein target_protein = (Protein)filter;

      // The output file has already been created by this point, but nothing has been written to it
      // yet.
      if (target_protein.size() <= 0)  {
        throw new AdapterException("Invalid protein for PROF format - no sequence.");
      }
      // Comment lines saved during reading are written first and form the file's header block.
      printLines(out, target_protein.getAttributeAsText(COMMENT));

      String labels = target_protein.getSingleTextAttribute(LABELS);
      // Without a stored header, only the residue number, amino acid, state and RI_S columns are
      // written.
      if (labels == null) { labels = "No\tAA\tPHEL\tRI_S"; }
      out.println(labels);

      String[] tokens = readtokens(new StringTokenizer(labels,"\t"));
      int counter = 1, aa_pos = -1, phel_pos = -1, seq_pos = -1;
      for (int i=0; i<tokens.length; i++) {
        if (tokens[i].equals("AA")) aa_pos = i;
        if (tokens[i].equals("PHEL")) phel_pos = i;
        if (tokens[i].equals("No")) seq_pos = i;
        // The header was already printed with PACC, but the lookup name becomes ACC to match what
        // the reader stored.
        if (tokens[i].equals("PACC")) tokens[i] = "ACC";
      }

      for (int i=0; i < target_protein.size(); i++ ) {
        String data = "";
        SequenceItem aa = target_protein.getSequenceItemAt(i);
        for (int j=0; j<tokens.length; j++) {
          if (j>0) data += "\t";
          if (j==seq_pos) {
            // Residues are numbered from 1 in the No column.
            data += counter++;
          } else if (j==aa_pos) {
            data += aa.getID();
          } else if (j==phel_pos) {
            String state = aa.getSingleTextAttribute("Secondary Structure State");
            if (state == null) {
              data += " ";
            } else if (state.equals("S")) {
              data += "E";
            } else {
              data += state;
            }
          } else {
            // Every other column, RI_S included, comes from the residue attribute of the same
            // name. A missing attribute leaves an empty cell.
            data += format(aa.getAttribute(tokens[j]));
          }
        }
        out.println(data);
      }

    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(out); }
  }

  /**
   * Numbers are truncated to whole values, and arrays contribute only their first element; for
   * example, a Double 45.7 becomes 45. Null or any other type yields an empty string.
   */
  private static String format(Object attrib) {
    String format = "";
    if (attrib != null) {
       if (attrib instanceof Double[]) {
       Double[] a = (Double[]) attrib;
       format += a[0].intValue();
      } else if (attrib instanceof Double) {
       Double a = (Double) attrib;
       format += a.intValue();
      } else if (attrib instanceof String[]) {
       String[] a = (String[]) attrib;
       format += a[0];
      } else if (attrib instanceof String) {
       format += (String) attrib;
      }
    }
    return format;
  }


}
