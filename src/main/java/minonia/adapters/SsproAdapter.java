package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class expects SSPro output.
 *
 * @See minonia.adapters.SecondaryStructurePredictionAdapter
 */

public class SsproAdapter
  extends SecondaryStructurePredictionAdapter {

  public SsproAdapter()
  {
    super();
    dataClass = Protein.class;
    sourceName = "SSPRO";
  }

  protected void readSecondaryStructureData(String filename, Protein protein)
    throws MinoniaException
  {
    BufferedReader br = null;
    try
    {
      File inputFile = checkFileExists(filename, sourceName);
      br = new BufferedReader(new FileReader(inputFile));
      // skip to "Prediction:" line
      while (!br.readLine().trim().equals("Prediction:"))
        ;
      // read sequence line and combine lines into sequence and states
      String whole_seq = "";
      String whole_states = "";
      String whole_ss = "";
      while (true)
      {
        // Each block is five lines: one skipped, residues, states, then two skipped. A blank
        // residue line or one starting "Porter " ends the blocks.
        br.readLine();  // first line of the block is skipped
        String seq = br.readLine();
        if (seq.trim().length() == 0 || seq.trim().startsWith("Porter "))  // end of the prediction blocks
          break;
        // Residues and states are concatenated across blocks and paired by position only.
        whole_seq += seq.trim();
        whole_states += br.readLine().trim();
        br.readLine();
        br.readLine();  // skip the two remaining lines of the block
      }
      // With no reliabilities, no RI_S attributes are added.
      processPrediction(protein, whole_seq, whole_states, null);
    }
    catch (IOException e)
    {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(br); }
  }


}
