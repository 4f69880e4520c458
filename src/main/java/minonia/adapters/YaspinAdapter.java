package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class adapts YASPIN secondary structure prediction into a Protein.
 * It makes the states H,E,- into L (Loop), H (Helix) and S (Strand), and
 * adds an RI_S reliability attribute to each amino acid.
 *
 * @See minonia.adapters.SecondaryStructurePredictionAdapter
 */

public class YaspinAdapter
  extends SecondaryStructurePredictionAdapter{

  public YaspinAdapter()
  {
    super();
    dataClass = Protein.class;
    sourceName = "YASPIN";
  }


  protected void readSecondaryStructureData(String filename, Protein protein)
    throws MinoniaException
  {
    BufferedReader br = null;
    try
    {
      File inputFile = checkFileExists(filename, "yaspin");
      br = new BufferedReader(new FileReader(inputFile));
      String line;
      String[] tokens;
      while (true)
      {
        line = br.readLine();
        if (line == null) throw new AdapterException("No sequence in YASPIN file " + filename);
        tokens = line.trim().split("\\s+");  // skip a few entries before we get to useful stuff
        // Prediction blocks begin with a two-token line whose first token is "AA:".
        if (tokens.length == 2)
          if (tokens[0].equals("AA:"))
            break;
      }
      String whole_seq = "";
      String whole_states = "";
      String whole_ss = "";
      // Each block is eight lines: residues, states and reliability digits, then five skipped
      // lines. The second token of each of the first three is appended. A missing next line, or
      // one that is not such an "AA:" line, ends the blocks.
      while (true)
      {
        whole_seq += tokens[1];
        line = br.readLine();
        tokens = line.trim().split("\\s+");
        // '-' becomes 'C' so that it reads as loop.
        whole_states += tokens[1].replace('-', 'C');
        line = br.readLine();
        tokens = line.trim().split("\\s+");
        whole_ss += tokens[1];
        br.readLine();
        br.readLine();
        br.readLine();
        br.readLine();
        br.readLine();
        line = br.readLine();
        if (line == null)  // the file ends after the last block
          break;
        tokens = line.trim().split("\\s+");
        if (tokens.length != 2)
          break;
        if (!tokens[0].equals("AA:"))
          break;
      }
      // whole_ss serves as the reliabilities, so each digit becomes that residue's RI_S.
      processPrediction(protein, whole_seq, whole_states, whole_ss);
    }
    catch (IOException e)
      { throw new AdapterException("File IO Error: " + e.getMessage()); } finally { close(br); }
  }








}
