/*
 * Reads PSIPRED horizontal output into a Protein. After the header line starting '# PSIPRED', it
 * concatenates the Conf, Pred and AA rows of each block and hands the three strings to
 * processPrediction.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class PsipredAdapter extends SecondaryStructurePredictionAdapter {


  public PsipredAdapter() {
    dataClass = Protein.class;
    sourceName = "PSIPRED";
  }

  protected void readSecondaryStructureData(String filename, Protein target_protein)
      throws MinoniaException {
    try {
      File input = checkFileExists(filename,"psipred");
      BufferedReader in = new BufferedReader(new FileReader(input));
      String predString = "", confString = "", seqString = "";
      String line;
      String[] tokens;
      while ((line = in.readLine()) != null) {
        tokens = line.trim().split("\\s+");
        if (tokens.length > 1 && tokens[0].equals("#") && tokens[1].equals("PSIPRED")) {
          break;
        }
      }
      // Each block is read as one skipped line, the Conf line, the Pred and AA lines, then two
      // more skipped lines. The loop ends at end of file or at a line that is not a Conf: line
      // with content.
      do {
        in.readLine();
        line = in.readLine();
        if (line == null) break;
        tokens = line.trim().split("\\s+");
        if (!tokens[0].equals("Conf:") || tokens.length < 2) break;
        confString += tokens[1];
        // The Pred and AA rows must follow Conf directly, and the second token of each is taken.
        tokens = in.readLine().trim().split("\\s+");
        predString += tokens[1];
        tokens = in.readLine().trim().split("\\s+");
        seqString += tokens[1];
        in.readLine();
        in.readLine();
      } while (true);
      processPrediction(target_protein, seqString,predString,confString);
    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    }
  }
}
