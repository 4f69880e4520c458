package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Adapter for a JPRED output file. This class is given a file name and a model,
 * and draws whatever data is found into the given model. It inherits most of its
 * functionality from SecondaryStructurePredictionAdapter; the first two lines of
 * the file are handed to processPrediction.
 * 
 * @see minonia.adapters.SecondaryStructurePredictionAdapter
 */
public class JpredAdapter extends SecondaryStructurePredictionAdapter {

    /** Simple null argument constructor. */
    public JpredAdapter() {
      dataClass = Protein.class;
      sourceName = "JPRED";
    }    // end of method constructor

    /**
     * Method to add secondary structure predictions from a JPRED file to a Protein.
     *
     * @param filename   the name of the JPRED file containing the data
     * @param model      the protein instance to be extended by the file data
     *
     * @exception MinoniaException  - if any error occurs during read - IOException,
     *            File not found, etc.
     */
    protected void readSecondaryStructureData(String filename, Protein model)
       throws MinoniaException
    {
      BufferedReader reader = null;
      try {
        File jpred_file = checkFileExists(filename, "jpred");
        reader = new BufferedReader(new FileReader(jpred_file));
        // Only the first two lines are read, the algorithm line and the site line. A shorter file
        // passes null for each missing line.
        String algorithm = reader.readLine();
        String sites     = reader.readLine();
        processPrediction(model, algorithm, sites, null);

      } catch (IOException e) {
        throw new AdapterException("File IO Error: "+e.getMessage());
      } finally { close(reader); }
    } // end of readSecondaryStructureData
  }
