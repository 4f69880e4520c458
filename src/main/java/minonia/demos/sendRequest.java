package minonia.demos;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.adapters.FastaAdapter;
import minonia.model.ModelItem;
import minonia.model.protein.Protein;
import minonia.repository.LocalRepository;
import minonia.repository.Repository;
import minonia.tools.RequestTool;

import java.io.File;

/**
 *
 * A demo class for testing the RequestTool
 *
 */
public class sendRequest extends Demo {

  private LocalRepository localConnect() throws Exception {
    // create a local repository from the Minonia properties object
    LocalRepository rep = new LocalRepository(props);
    return rep;
  }

  /**
   * Constructor
   *@param props MinoniaProperties.
   */
  public sendRequest(MinoniaProperties props) throws MinoniaException {
    super(props);
  }

  /**
   * Create an object from the first argument, and apply the second argument
   * to it.
   * @param args Arguments to the program
   */
  public static void main(String[] args) {
   if (args.length < 2 || args[0].equalsIgnoreCase("-h")) {
      System.out.println(
          "Usage: minonia.demos.sendRequest <tool-name> <objectname> <prop-file>");
    }
    // With fewer than two arguments the demo runs with a built-in tool name and object file
    // instead of stopping after the usage text.
    if (args.length < 2) args = new String[]{"SWISSMODEL", "P53.txt"};
    String toolname = args[0], objectname = args[1];

    // The properties file defaults to "minonia.prop" relative to the working directory; a third
    // argument replaces it.
    String location = "minonia.prop";
   

    if (args.length > 2) {
      location = args[2];
    }

    try {
      MinoniaProperties props = new MinoniaProperties(location);
      sendRequest demo = new sendRequest(props);
      Repository rep;
      rep=demo.localConnect();
      
      // The repository's tool is cloned so the parameters set below stay on this copy. A tool that
      // is not a RequestTool fails the cast and ends up in the catch block.
      RequestTool tool = (RequestTool) rep.getTool(toolname).clone();

      // if the object is a file open it with the FASTA adapter,
      // else find it by its ID
      ModelItem item;
      // A name that exists as a file path is read as FASTA before any lookup by ID is tried.
      File fastafile = new File(objectname);
      if (fastafile.exists()) {
        item = new FastaAdapter().readStructure(objectname);
      }
      else {
        item = rep.findByID(objectname);
      }
      if (item == null) {                 // unknown object: use a new protein with that ID
        item = new Protein();
        item.setID(objectname);
      }

      // apply the requested tool and receive either a message or a file
      tool.setParameters(item, null, null);
  
        tool.sendRequest();  

      // A null message means the answer went to a file, whose name is the item's data source
      // registered under the tool name.
      String message = tool.getMessage();
      if (message != null) {
          System.out.println(message);
      }
      else
      {
        System.out.println("answer returned in file "+ item.getFilename(toolname));
      }
        
    }
    catch (Exception ex) {
      System.out.println("ERROR");
      ex.printStackTrace();
    }
  }


/**
 * Same steps as main, but the message or file name is returned. Null comes back when fewer than
 * two arguments are given or any step throws.
 */
public static String sendRequest(String[] args) {
       if (args.length < 2 || args[0].equalsIgnoreCase("-h")) {
      System.out.println(
          "Usage: minonia.demos.sendRequest <tool-name> <objectname> <prop-file>");
      if (args.length < 2) return null;
    }
    
    String toolname = args[0], objectname = args[1];

    String location = "minonia.prop";
   

    if (args.length > 2) {
      location = args[2];
    }

    try {
      MinoniaProperties props = new MinoniaProperties(location);
      sendRequest demo = new sendRequest(props);
      Repository rep;
      rep=demo.localConnect();
      
      RequestTool tool = (RequestTool) rep.getTool(toolname).clone();

      // if the object is a file open it with the FASTA adapter,
      // else find it by its ID
      ModelItem item;
      File fastafile = new File(objectname);
      if (fastafile.exists()) {
        item = new FastaAdapter().readStructure(objectname);
      }
      else {
        item = rep.findByID(objectname);
      }
      if (item == null) {                 // unknown object: use a new protein with that ID
        item = new Protein();
        item.setID(objectname);
      }

      // apply the requested tool and receive either a message or a file
      tool.setParameters(item, null, null);
  
        tool.sendRequest();  

      String message = tool.getMessage();
      if (message != null) {
          System.out.println(message);
          return message;
      }
      else
      {
        System.out.println("answer returned in file "+ item.getFilename(toolname));
        return item.getFilename(toolname);
      }
        
    }
    catch (Exception ex) {
      System.out.println("ERROR");
      ex.printStackTrace();
    }
  
      return null;
}
}
