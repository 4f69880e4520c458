/*
 * Reads and writes networks in SIF form, where each line is a node name, optionally followed by a
 * relationship label and one or more target names. readStructure ensures the network has a
 * relationship, either looked up or created as InteractsWith. It then picks a separator from the
 * first line with more than one field and links the first node of each line to every later node on
 * it. printStructure does the reverse: it groups each node's neighbours by link string into one
 * line and lists nodes with no written links on their own lines at the end. Both methods set the
 * network field, and nodes are resolved through lookupNode and named through getNodeID.
 */
package minonia.adapters;

import minonia.MinoniaException;
import minonia.model.ModelItem;
import minonia.model.network.Network;
import minonia.model.network.NetworkAlignmentNode;
import minonia.model.network.NetworkNode;
import minonia.model.network.Relationship;
import minonia.model.protein.Protein;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class SIFAdapter extends NetworkAdapter {


  /**
   * Loads up a source file into a collection. Throws MinoniaExceptions if errors in
   * locating, opening, or parsing the file occur.
   *
   * @param   filename  filename to load
   * @param   filter    the collection to fill, if null construct a new collection
   */
  public ModelItem readStructure(String filename, ModelItem filter)
      throws MinoniaException {
    try {

      if (filter != null && !(filter instanceof Network)) {
        throw new AdapterException("Illegal Argument: SIFAdapter expects Network not "
            + filter.getClass().getName());
      }
      network = (Network) filter;
      // A relationship is set up only when there is no network or the network has none. A
      // repository entry named InteractsWith is reused; otherwise a new one accepting Protein and
      // NetworkAlignmentNode nodes is created and registered.
      if (network==null || network.rel == null) {
        String rel = "InteractsWith";
        Relationship r = null;
        if (associated_repository != null) {
          r = (Relationship) associated_repository.
              findByIDandClass(rel, Relationship.class);
        }
        if (r==null) {
          Class[] nodeClasses = new Class[2];
          nodeClasses[0] = Protein.class;
          nodeClasses[1] = NetworkAlignmentNode.class;
          r = new Relationship(rel, nodeClasses, false);
          if (associated_repository != null) {
            associated_repository.addObject(r, rel);
          }
        }
        if (network == null) {
          network = new Network(parseFilename(filename),r, Protein.class);
        } else {
          network.setRelationship(r, Protein.class);
        }
      }
      // node_class is copied from the network before any lookupNode call.
      node_class = network.node_class;

      File resultfile = checkFileExists(filename,"sif");
      BufferedReader in = new BufferedReader(new FileReader(resultfile));
      String line = in.readLine();
      String sep = null;
      // A tab anywhere after the first character selects tab separation, so names may contain
      // spaces. Otherwise, a line with two or more whitespace-separated words selects whitespace.
      // Single-name lines before either case are added as nodes.
      while (line != null) {
        if (line.indexOf('\t')>0) {
          sep = "\t";
          break;
        } else {
          String[] tokens = line.trim().split("\\s+");
          if (tokens.length > 1) {
            sep = "\\s+";
            break;
          }
          // no association yet, just a node name
          lookupNode(line.trim());
        }
        line = in.readLine();
      }
      // The line that fixed the separator is not skipped, so it is the first line parsed here.
      while (line != null) {
        String[] tokens = line.trim().split(sep);
        if (tokens.length == 1) { // no association, just a node name
           lookupNode(tokens[0]);
        } else {
          // The second field is the relationship label; for example, A pp B C links A to B and A
          // to C with label pp.
          String rel = tokens[1];
          NetworkNode a = lookupNode(tokens[0]);
          for (int i=2; i<tokens.length; i++) {
            NetworkNode b = lookupNode(tokens[i]);
            network.addLink(a,b,rel);
          }
        }
        line = in.readLine();
      }

      // do we have a filename that we can use later when trying to find a gml file?
      String gmlFilename = filename.substring(0,filename.lastIndexOf('.')) + ".gml";
      File gml = new File(gmlFilename);
      if (gml.exists()) {
        network.setGmlFilename(gmlFilename);
      }

      network.addSource("SIF", filename, this, true);
      network.setKnown();
      return network;

    } catch (IOException ioe) {
      throw new AdapterException ("File IO Error: " + ioe.getMessage());
    }
  }

  /** Print structure information to an output file */
  public void printStructure(ModelItem filter, String filename) throws MinoniaException {
    if (filter == null || !(filter instanceof Network)) {
      throw new AdapterException("Illegal Argument: need network");
    }
    try {
      network = (Network) filter;
      // nodes holds every node already written as a neighbour, and printedNodes every node whose
      // own lines are written. degree0nodes holds the candidates for a name-only line.
      HashSet nodes = new HashSet<NetworkNode>();
      HashSet degree0nodes = new HashSet<NetworkNode>();
      HashSet printedNodes = new HashSet<NetworkNode>();
      PrintStream out = new PrintStream(new FileOutputStream(filename));
      for (Iterator i = network.iterator(); i.hasNext();) {
        NetworkNode node = (NetworkNode) i.next();
        NetworkNode[] neighbors = node.neighbors(network);
        if (neighbors == null || neighbors.length <= 0) {
          // A node already written as someone's neighbour needs no separate line.
          if (nodes.contains(node) == false) {
            degree0nodes.add(node);
          }
          continue;
        }
        HashMap lines = new HashMap();
        for (int j = 0; j < neighbors.length; j++) {
          // For undirected relationships, an edge to a node whose own lines were already written
          // was printed from that side, so it is skipped here to avoid a duplicate.
          if (network.rel.directed == false && printedNodes.contains(neighbors[j])) {
            continue;
          }
          // Neighbours with the same link string share one line; for example, node A with B and C
          // under pp prints A, pp, B, C separated by tabs.
          String key = network.linkString(node, neighbors[j]);
          String line = (String) lines.get(key);
          if (line == null) {
            line = getNodeID(node) + '\t' + key;
          }
          line += '\t' + getNodeID(neighbors[j]);
          lines.put(key, line);
          // A neighbour listed here appears in the file, so it leaves the name-only list even if
          // it was added to it earlier.
          degree0nodes.remove(neighbors[j]);
          nodes.add(neighbors[j]);
        }
        for (Iterator k = lines.values().iterator(); k.hasNext();) {
          String line = (String) k.next();
          out.println(line);
        }
        printedNodes.add(node);
      }
      // Name-only lines come last and read back as single-field nodes.
      for (Iterator i = degree0nodes.iterator(); i.hasNext();) {
        out.println(getNodeID((NetworkNode) i.next()));
      }
    } catch (IOException e) {
      throw new AdapterException("File IO Error: " + e.getMessage());
    }
  }

}
