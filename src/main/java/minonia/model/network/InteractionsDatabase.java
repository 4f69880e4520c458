package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.protein.Protein;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/** Minonia's store of information on which proteins interact with which */

public class InteractionsDatabase extends Network {
  /**
   * Filled only by addNode, so lookupNode sees every protein added directly or through addLink; a
   * later node with an already used ID replaces the earlier entry here.
   */
  private HashMap nodesByID;

  public InteractionsDatabase() throws MinoniaException {
    nodesByID = new HashMap();
    Class[] nc = new Class[1];
    // Protein must be one of the relationship's node classes, or setRelationship throws.
    nc[0] = Protein.class;
    setRelationship(new Relationship("InteractsWith", nc,
				     false),  // symmetric
		    Protein.class);
    // Proteins added here are not told they belong to this database.
    inform_nodes = false;
  }
  
  public InteractionsDatabase(String ID) throws MinoniaException {
    super(ID, null, null);
    Class[] nc = new Class[1];
    nc[0] = Protein.class;
    // super(ID, null, null) skipped the class check and left no relationship; this call sets the
    // real one and resets links and caches.
    setRelationship(new Relationship("InteractsWith", nc,
				     false),  // symmetric
		    Protein.class);
    nodesByID = new HashMap();
    inform_nodes = false;
  }
    
  public void addNode(NetworkNode n) throws MinoniaException {
    // If super.addNode throws, the node is never indexed by ID.
    super.addNode(n);
    nodesByID.put(n.getID(), n);
  }
    
  /** If a Protein by this ID is in the database, return it */
  public NetworkNode lookupNode(String ID) {
    return (NetworkNode) nodesByID.get(ID);
  }

  /** Construct a new Network that is the set of all protein-protein
      interactions involving a particular protein.
      @param protein  The protein whose interactions will be returned
      @param depth    How deeply this protein is connected to proteins in the database.
		      To get a list of its neighbors, use "1". To get a list of its neighbors
		      and their neighbors, use "2". Etc.
      @return A Network of all the interactions **/
  public Network getInteractions(NetworkNode protein, int depth) throws MinoniaException {
    // A protein not in this database gives null, not an empty network.
    if (protein == null || ! nodes.contains(protein)) return null;
    // The result shares this database's relationship and node class, so its links keep the same
    // directedness.
    Network interactions = new Network(protein.getID() +
				       "Interactions",
				       rel, node_class);
    interactions.addNode(protein);
    getInteractions(interactions, depth);
    return interactions;
  }

  /** Add all proteins within a particular connectivity depth to the
      network, including all links among them that already exist in
      the InteractionsDatabase. **/
  public void getInteractions(Network container, int depth)
      throws MinoniaException {
    HashSet branchNodes = new HashSet();  // accumulates leaves of the branching tree
    // The start set includes every node already in container, not only a single protein.
    Iterator i = container.iterator();
    while (i.hasNext()) branchNodes.add(i.next());
    // Each pass adds the neighbours of everything gathered so far: depth 0 keeps only the start
    // nodes, depth 2 from P adds P's neighbours and theirs.
    for (int d = 0; d < depth; ++d) {
      // A snapshot is iterated because adding to a HashSet while iterating it throws
      // ConcurrentModificationException.
      Object[] leaves = branchNodes.toArray();
      for (int k = 0; k < leaves.length; ++k) {
	NetworkNode[] neighbors = getNeighbors((NetworkNode) leaves[k]);
	if (neighbors != null) for (int l = 0; l < neighbors.length; ++l)
	    branchNodes.add(neighbors[l]);
      }
    }
    // Only links with both ends inside the gathered set are copied, keeping their method strings;
    // a symmetric link is met from both ends, but addLink just replaces it.
    Iterator nodeIter = branchNodes.iterator();
    while (nodeIter.hasNext()) {
      NetworkNode node1 = (NetworkNode) nodeIter.next();
      NetworkNode[] neighbors = getNeighbors(node1);
      if (neighbors != null) for (int m = 0; m < neighbors.length; ++m)
	  if (branchNodes.contains(neighbors[m]))
	    container.addLink(node1, neighbors[m], linkString(node1, neighbors[m]));
    }
  }
}
