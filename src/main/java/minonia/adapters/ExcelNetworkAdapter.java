/*
 * Reads a tab-separated table together with a companion properties file into a Network, and writes
 * a network's nodes back out as tab-separated lines. readStructure first takes its setup from the
 * properties: relationship, node class, column count, id column, per-column attribute names and
 * link targets, discarded rows and the edge threshold. It then walks each data row, storing cells
 * as attributes on the row's node and linking each configured target node to it when the cell's
 * number exceeds the threshold. The network being built or written is kept in the inherited
 * network field.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.MinoniaProperties;
import minonia.model.ModelItem;
import minonia.model.network.Network;
import minonia.model.network.NetworkNode;
import minonia.model.network.Relationship;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Iterator;
import java.util.Set;

public class ExcelNetworkAdapter extends NetworkAdapter {


  /**
   * A null modelItem makes a new Network, while a given Network is reused with its relationship
   * replaced. The Relationship comes from the associated repository when one is registered under
   * the RELATIONSHIP name; otherwise it is created and registered.
   */
  public ModelItem readStructure(String filename, ModelItem modelItem) throws MinoniaException {

    int i, thisColumn, columns, idColumn;
    double threshold;
    String relationshipName, propValue;
    Relationship rel = null;
    NetworkNode node;
    String [] attributes;
    NetworkNode [] links;
    
    MinoniaProperties props;
    Set discarded;

    File file;
    BufferedReader reader = null;
    try {
      if (modelItem != null && ! (modelItem instanceof Network)) {
        throw new AdapterException("Illegal Argument: ExcelNetworkAdapter expects Network not " + modelItem.getClass().getName());
      }
  
  
      // The properties file is the data file name with ".prop" appended, e.g. "net.xls" gives
      // "net.xls.prop". RELATIONSHIP, NODE-CLASS, COLUMNS, IDCOLUMN and EDGE_THRESHOLD must all be
      // present, because their values are trimmed or parsed directly.
      props = new MinoniaProperties(filename + ".prop");
      relationshipName = props.getProperty("RELATIONSHIP").trim();

      node_class = Class.forName(props.getProperty("NODE-CLASS").trim());
      
      if (this.associated_repository != null) {
        rel = (Relationship)
          this.associated_repository.findByIDandClass(relationshipName, Relationship.class);
      }
      
      if (rel == null) {
        Class [] classes = new Class[1];
        classes[0] = node_class;
        
        // DIRECTED is read only when a new relationship is made; any case of "yes", ignoring
        // surrounding spaces, means directed, and an absent value means undirected.
        String directedFlag = props.getProperty("DIRECTED");
        boolean directed =
          ((directedFlag != null) && (directedFlag.trim().equalsIgnoreCase("YES")));
        
        rel = new Relationship(relationshipName, classes, directed);
        if (this.associated_repository != null) {
          this.associated_repository.addObject(rel, relationshipName);
        }
      }
    
      if (modelItem == null) {
        this.network = new Network(this.parseFilename(filename), rel, node_class);
      }
      else {
        this.network = (Network) modelItem;
        this.network.setRelationship(rel, node_class);
      }

      // Unlike DIRECTED, this value is not trimmed, so " YES" counts as false.
      propValue = props.getProperty("INCLUDE-ISOLATED-NODES");
      this.include_isolated_nodes = ((propValue != null) &&
                                 (propValue.equalsIgnoreCase("YES")));

      
      
      columns = Integer.parseInt(props.getProperty("COLUMNS").trim());
      idColumn = Integer.parseInt(props.getProperty("IDCOLUMN").trim());
      attributes = new String[columns];
      links = new NetworkNode[columns];

      String nodeName;
      // For column i, ATTRIBUTEi names the attribute the cell is stored under and NODEi names the
      // node linked to each row whose cell passes the threshold; either may be absent, leaving
      // null so that the column is skipped for that purpose.
      for(i = 0; i < columns; i++) {
        attributes[i] =
          props.getProperty("ATTRIBUTE" + i);

        nodeName = props.getProperty("NODE" + i);
        if (nodeName == null) {
            links[i] = null;
        }
        else {
          links[i] = lookupNode(nodeName);
        }
      }
      // Rows whose id-column value appears in the comma-separated DISCARDED_ROWS list are skipped
      // entirely.
      discarded = props.getPropertySet("DISCARDED_ROWS", ",");
      threshold = Double.parseDouble(
          props.getProperty("EDGE_THRESHOLD").trim());
          

      file = this.checkFileExists(filename, "xls");
      reader = new BufferedReader(new FileReader(file));

      String nextLine, fields[];

      // skip keyword lines up to and including the first tab-separated line, the headers
      while (reader.readLine().split("\t").length <= 1)
        ;

      // Every row must have more than idColumn fields, and at least as many fields as COLUMNS.
      while ((nextLine = reader.readLine()) != null) {
        fields = nextLine.split("\t", -1);  // keep empty cells at the end
        if (discarded.contains(fields[idColumn])) {
          continue;
        }
        
        node = lookupNode(fields[idColumn]);
        for(i=0; i < columns; i++) {

          if (attributes[i] != null) {
            node.addAttribute(attributes[i], fields[i]);
          }
          
          if (links[i] != null) {
            // Blank cells never link, and the comparison is strict: with threshold 0.5, a cell of
            // 0.5 adds no link while 0.7 does. A non-blank, non-numeric cell throws
            // NumberFormatException.
            if (fields[i].trim().length() > 0 && Double.parseDouble(fields[i]) > threshold) {
              network.addLink(links[i], node);
            }
          }
        }
        
        // Nodes still unknown after their attributes are set are handed to the repository to be
        // resolved by those attributes.
        if (node.knowledgeStatus() == ModelItem.UNKNOWN
            && this.associated_repository != null) {
          this.associated_repository.lookupByAttributes(node);
        }
      }
      
      
      // GML is resolved against the data file's directory, e.g. "/data/net.xls" with GML=net.gml
      // gives "/data/net.gml"; with no separator the name is used as is. It is recorded only if
      // that file exists.
      String gmlName = props.getProperty("GML");
      if (gmlName != null) {
        // relative filename
        gmlName = filename.substring(0, filename.lastIndexOf(File.separatorChar) + 1) + 
                    props.getProperty("GML");
        if ((new File(gmlName)).exists()) {
          this.network.setGmlFilename(gmlName);
        }
      }
    }
    catch (IOException ioE) {
      throw new AdapterException("File IO Error: " + ioE.getMessage());
    }
    catch (ClassNotFoundException cnfE) {
      throw new MinoniaException(cnfE.getMessage());
    } finally { close(reader); }

    this.network.addSource("EXCELNETWORK", filename, this, true);
    this.network.setKnown();
    return this.network;
  }

  /**
   * Writes one line per node: the node ID followed by tab-separated values of the two fixed
   * attributes "Mm Unigene" and "Hs Unigene".
   */
  public void printStructure(ModelItem modelItem, String filename) throws MinoniaException {
    if (modelItem == null || ! (modelItem instanceof Network)) {
      throw new AdapterException("Illegal Argument: need network");
    }
    try {
      this.network = (Network) modelItem;
      PrintStream ps = new PrintStream(new FileOutputStream(filename));
      NetworkNode node;
      String [] attributes = {"Mm Unigene", "Hs Unigene"};
      
      for(Iterator i = this.network.iterator(); i.hasNext(); ) {
        node = (NetworkNode) i.next();
        String nodeName = this.getNodeID(node);
        for(int j = 0; j < attributes.length; j++) {
          nodeName += "\t" + node.getSingleTextAttribute(attributes[j]);
        }
        ps.println(nodeName);
      }

    }
    catch (IOException ioE) {
      throw new AdapterException("File IO Error: " + ioE.getMessage());
    }    
  }
}
