package minonia.demos;

import minonia.MinoniaException;
import minonia.MinoniaProperties;

/**
 *
 * Superclass for demos. Includes directory constants and a constructor that
 * takes a MinoniaProperties object.
 * Subclasses will demonstrate operation of specific packages, and in many
 * cases, the order of calls necessary to use them.
 *
 */
public abstract class Demo {

  /** The folder containing data files, read from the DATA-DIRECTORY property. */
  static public String DEMO_FOLDER;

  /** This should point to a directory into which output files are written. */
  public String OUTPUT_FOLDER;

  /** This should point to a directory from which input files are read. */
  public String INPUT_FOLDER;

  /** The properties object associated with the demo */
  public MinoniaProperties props;

  /**
   * Main constructor; stores the properties and reads the data directory.
   * @param props The Minonia properties.
   */
  public Demo(MinoniaProperties props) throws MinoniaException {
    this.props = props;
    DEMO_FOLDER = props.getProperty("DATA-DIRECTORY");
    if (DEMO_FOLDER == null) {
      throw new MinoniaException("Invalid prop file: no DATA-DIRECTORY found.");
    }
  }
}
