package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * This class adapts SAM-T99 secondary structure prediction into a Protein.
 * It assumes the H,E,-  coding.  See SecondaryStructurePredictionAdapter
 * for details of what it does when adding states to the protein.
 *
 * @See minonia.adapters.SecondaryStructurePredictionAdapter
 */

public class Samt99Adapter
  extends SecondaryStructurePredictionAdapter
{

  public Samt99Adapter()
  {
    super();
    dataClass = Protein.class;
    sourceName = "SAMT99";
  }


  protected void readSecondaryStructureData(String filename, Protein protein)
    throws MinoniaException
  {
    // No sequence is passed below, so every residue code is 'X'; an empty protein would be built
    // only from blank amino acids, so an existing sequence is required.
    if (from_scratch)
    {
      throw new AdapterException("Invalid protein for Samt99Adapter - sequence unavailable");
    }
    BufferedReader br = null;
    try
    {
      File inputFile = checkFileExists(filename, "Samt99");
      br = new BufferedReader(new FileReader(inputFile));
      br.readLine();  // skip the header line
      String all_states = br.readLine();
      // The second line holds every state; '-' becomes 'C' so that processAAPrediction reads it as
      // loop.
      processPrediction(protein, null, all_states.replace('-', 'C'), null);
    }
    catch (IOException e)
    {
      throw new AdapterException("File IO Error: " + e.getMessage());
    } finally { close(br); }
  }


}
