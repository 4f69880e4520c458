package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;
import minonia.model.protein.SecondaryStructureState;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class can extract data from Sable output.  A valid Sable file
 * should have one of each of the following lines:
 * "REMARK version <name>"        (version string, used as the source name)
 * "# AA Prd PSa"                 (column headers)
 * "# -- --- ---"                 (some more)
 * <Amino Acid Code> <Sable Prediction> <Reliability column> (One for each residue)
 * "END", which ends the prediction lines.
 *
 * Requires Protein.
 * @see minonia.model.protein.Protein
 */

public class SableAdapter
  extends SecondaryStructurePredictionAdapter {

  public SableAdapter()
  {
    super();
    dataClass = Protein.class;
    sourceName = "SABLE";
  }


    /**
     * Reads the prediction lines and marks up the protein with them.
     * Throws AdapterException.
     */
  protected void readSecondaryStructureData(String filename, Protein protein)
    throws MinoniaException
  {
    try
    {
      File inputFile = checkFileExists(filename, "sable");
      BufferedReader br = new BufferedReader(new FileReader(inputFile));
      String line;
      String[] tokens;

      while (true)
      {
        line = br.readLine();
        if (line == null)
          throw new AdapterException("Invalid Sable file: no version line");
        tokens = line.trim().split("\\s+");
        // Only a line of at least three tokens starting "REMARK version" ends the search; running
        // out of lines first is an error.
        if (tokens.length > 2 && tokens[0].equals("REMARK") && tokens[1].equals("version"))
          break;
      }
      // From here on sourceName is the version token in upper case, so the states, RI_S attributes
      // and the addSource call in readStructure use it rather than the constructor's value.
      sourceName = tokens[2].toUpperCase();  // should be "SABLE"

      // Two "header" lines
      br.readLine();
      br.readLine();
      line = br.readLine();
      int residueNum = 0;
      SecondaryStructureState currentState = null;
      // Each line before "END" is one residue, numbered from 0 in file order; the reliability code
      // is the third character of the third token.
      while (!line.trim().equals("END"))
      {
        tokens = line.trim().split("\\s+");
        // currentState is fed back in so that consecutive residues with the same state extend one
        // state object.
        currentState = processAAPrediction(protein, residueNum, currentState,
          tokens[0].charAt(0), tokens[1].charAt(0), tokens[2].charAt(2));
        line = br.readLine();
        residueNum++;
      }
    }
    catch (IOException e)
    {
      throw new AdapterException("File IO Error: " + e.getMessage());
    }
  }


}
