package minonia.model.network;

import minonia.MinoniaException;
import minonia.model.ModelException;
import minonia.model.ModelItemCollection;
import minonia.model.ModelItemImplementation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Stack;
import java.util.Vector;

/** A network is a locally connected set of GeneticObjects, such as a
    set of proteins with known protein-protein interactions, or a set
    of known genetic pathways. */

public class Network extends ModelItemImplementation
	implements ModelItemCollection  {
    /** The type of relationships linking members of this Network */
    public Relationship rel;
    public Class node_class;
    protected HashSet nodes;
    /**
     * Maps each node to a map from neighbour to the link's method string; only nodes with outgoing
     * links have an entry.
     */
    private HashMap links;
    /**
     * Cache of definitive paths keyed by pair; cleared whenever links change.
     */
    private HashMap shortest_paths;
    private int small_world;  // -1 means not calculated yet
    /** If this network was loaded from a GML file, the name of that file.
      @see setGmlFilename() **/
    private String gml_filename;
    /** Whether contained nodes should be notified of ModelItemCollection
	enclosures. */
    protected boolean inform_nodes;

    public Network() {
	nodes = new HashSet();
	gml_filename = null;
	
	inform_nodes = false;
    }
    
    public Network(String ID, Relationship relationship, Class node_class)
	    throws MinoniaException {
	super(ID);
	nodes = new HashSet();
	setRelationship(relationship, node_class);
	gml_filename = null;
	inform_nodes = false;
    }
    
    public void setRelationship(Relationship relationship, Class node_class) throws MinoniaException {
	int r;
	// Classes are compared by identity, so a subclass of an accepted class is rejected; a null
	// relationship skips the check.
	for (r = 0; relationship != null &&
		    r < relationship.node_classes.length &&
		    relationship.node_classes[r] != node_class;
	     ++r);
	if (relationship != null && r >= relationship.node_classes.length) throw new ModelException
	    ("relationship " + relationship.getID() + " is not valid for nodes of class " +
	     node_class.getName());
	this.node_class = node_class;
	rel = relationship;
	// Changing the relationship discards all links and cached distances.
	links = new HashMap();
	shortest_paths = new HashMap();
	small_world = -1;
    }

    public void addNode(NetworkNode n) throws MinoniaException {
	// HashSet ignores a node already present, so addLink on existing nodes adds no duplicates.
	nodes.add(n);
	if (inform_nodes) n.addNetwork(this);
	// Any change invalidates the file mapping; addLink clears it too, since it calls addNode.
	gml_filename = null;
    }
    
    /** Return the first NetworkNode in this Network with this ID,
      or null if no such NetworkNode exists.  Networks don't store
      ID's, so this function is useless in a general Network;
      it is useful for subclasses such as InteractionsDatabase. **/
    public NetworkNode lookupNode(String ID) {return null;}

    /** Create a new link between two proteins in a network and flag a
	method to be applied to that link. If the network or proteins do
	not exist, add them. Any previous link between the two proteins
	will be replaced. */
    public void addLink(NetworkNode a, NetworkNode b, String method)
	    throws MinoniaException {
	addNode(a);
	addNode(b);
	insertIntoLinks(a, b, method);
	// For an undirected relationship the reverse entry makes hasLink(b, a) and getNeighbors(b) see
	// the link.
	if (!rel.directed) insertIntoLinks(b, a, method);
	shortest_paths.clear();
	small_world = -1;
    }

    /** Create a new link between two proteins in this network, with method "pp".
	If the network or proteins do not exist, add them. Any previous link between the two
	proteins will be replaced. */
    public void addLink(NetworkNode a, NetworkNode b) throws MinoniaException {
    	addLink(a, b, "pp");
    }

    /** Delete the link between two proteins. */
    public void removeLink(NetworkNode a, NetworkNode b) {
    	removeFromLinks(a, b);
    	// Nodes stay in the network after their links are removed.
    	if (! rel.directed) removeFromLinks(b, a);
	shortest_paths.clear();
	small_world = -1;
	gml_filename = null;
    }
    
    private void insertIntoLinks(NetworkNode a, NetworkNode b, String method) {
	HashMap outgoing = (HashMap) links.get(a);
	if (outgoing == null) {
	    outgoing = new HashMap();
	    links.put(a, outgoing);
	}
	outgoing.put(b, method);
    }
    
    private void removeFromLinks(NetworkNode a, NetworkNode b) {
	HashMap outgoing = (HashMap) links.get(a);
	if (outgoing != null)
	    outgoing.remove(b);
    }
    
    /** Note that this network is represented in a file in .gml format.
	(This is done for a network loaded from a gml file, so that when
	the gml file is read again, the same ID numbers as are used in the
	existing file will be used, allowing multiple different networks
	representing different data to be superimposed without renumbering.)
	The file name is forgotten when nodes are added or links removed. **/
    public void setGmlFilename(String filename) {gml_filename = filename;}
    public String getGmlFilename() {return gml_filename;}
	
    /** Get all proteins that are linked to a protein in the network. */
    public NetworkNode[] getNeighbors(NetworkNode n) {
	HashMap outgoing = (HashMap) links.get(n);
	// Callers must handle null for a node with no outgoing links; neighbour order follows HashMap
	// iteration and is unspecified.
	if (outgoing == null) return null;
	NetworkNode[] neighbors = new NetworkNode[outgoing.size()];
	Iterator i = outgoing.keySet().iterator();
	int count = 0;
	while (i.hasNext()) neighbors[count++] = (NetworkNode) i.next();
	return neighbors;
    }

    /** A path stored as a Vector in reverse order: the node after from is
	the last element, the next one the next-to-last, and so forth. **/
    private class path_as_partial_vector extends Vector {
	public int length;
	Network network;
	NetworkNode from, to;
	/** Whether the rest of the path is stored in shortest_paths **/
	public boolean in_map;

	public path_as_partial_vector(Network network, NetworkNode from, NetworkNode to, int length) {
	    this.length = length;
	    this.network = network;
	    this.from = from;
	    this.to = to;
	    in_map = false;
	}

	public path_as_partial_vector(Network network, NetworkNode from, NetworkNode to, NetworkNode first_node, int length) {
	    this.length = length;
	    this.network = network;
	    this.from = from;
	    this.to = to;
	    super.add(first_node);
	    in_map = true;
	}

	/**
	 * Prepends n: the old start goes to the end of the vector and n becomes from, so the vector
	 * holds the path in reverse.
	 */
	public boolean add(Object n) {
	    // Saturates so Integer.MAX_VALUE, meaning no path, never overflows.
	    if (length < Integer.MAX_VALUE) ++length;
	    super.add(from);
	    from = (NetworkNode) n;
	    return true;
	}

	/** A path of length 1 has no interior nodes, only endpoints at 0 and 1;
	    a path of length 2 has 1 interior node and endpoints at 0 and 2;
	    etc. **/
	public NetworkNode nodeAt(int position) {
	    if (position == 0) return from;
	    if (position == size()) return to;
	    if (position > size()) return null;
	    return (NetworkNode) elementAt(size() - position);
	}

	/** The node preceding the node at this position in the path from
	    from to to. **/
	public NetworkNode nodeBefore(int position) {
	    if (position == size() && in_map) {
		pair p = new pair(to, (NetworkNode) elementAt(size() - 1));
		return ((shortest_path) shortest_paths.get(p)).first_node;
	    }
	    return nodeAt(position - 1);
	}
    }
    
    public boolean hasLink(NetworkNode a, NetworkNode b) {
	HashMap outgoing = (HashMap) links.get(a);
	if (outgoing == null) return false;
	return outgoing.containsKey(b);
    }

    /** The method string of the link from a to b, or null if there is none. */
    public String linkString(NetworkNode a, NetworkNode b) {
	HashMap outgoing = (HashMap) links.get(a);
	if (outgoing == null) return null;
	return (String) outgoing.get(b);
    }

    /** Remove from this network all links that are present in another network. */
    public void removeAll(Network network) {
	for (Iterator i = network.iterator(); i.hasNext();) {
	    NetworkNode n = (NetworkNode) i.next();
	    // Links are matched by endpoint only; method strings are ignored.
	    HashMap outgoing = (HashMap) links.get(n);
	    if (outgoing == null) continue;
	    HashMap other = (HashMap) network.links.get(n);
	    if (other == null) continue;
	    for (Iterator j = other.keySet().iterator(); j.hasNext();)
		outgoing.remove(j.next());
	}
	shortest_paths.clear();
	small_world = -1;
	gml_filename = null;
    }

    /** A shortest path; first_node is the first beyond from, node_before_last is the last link before to.
	'shortest' stores whether this is known to be the shortest route from A to B; only such paths are
	entered in shortest_paths.**/
    private class shortest_path {
	public int length;  // 0 from a node to itself, 1 if A is linked to B, Integer.MAX_VALUE if not found
	public NetworkNode first_node, node_before_last;
	public boolean shortest;
	public shortest_path(NetworkNode first_node, NetworkNode node_before_last, int length, boolean shortest) {
	    this.length = length;
	    this.first_node = first_node;
	    this.node_before_last = node_before_last;
	    this.shortest = shortest;
	}
	public shortest_path reverse() {
	    // Swapping the ends describes the same path from B to A, which matches only for undirected
	    // relationships.
	    return new shortest_path(node_before_last, first_node, length, shortest);
	}
    }

    /** @return Length of the shortest path from A to B, or Integer.MAX_VALUE if none is found. **/
    private int findDistance(NetworkNode A, NetworkNode B) {
	return recursiveShortestPath(A, B, new Stack(), Integer.MAX_VALUE).length;
    }
    
    /** Find the shortest path from A to B, including both endpoints */
    private NetworkNode[] findShortestPath(NetworkNode A, NetworkNode B) {
	shortest_path shortest_path1 = recursiveShortestPath(A, B, new Stack(), Integer.MAX_VALUE);
	if (shortest_path1.length == Integer.MAX_VALUE) return null;
	// Example: A-C-D-B has length 3 and needs 4 slots.
	NetworkNode[] path = new NetworkNode[shortest_path1.length + 1];
	path[0] = A;
	path[path.length - 1] = B;
	// Walks the cache: path[1] is C, then the entry for (C, B) gives D as its first_node; each
	// intermediate pair must already be cached.
	if (path.length > 2) {  // fill in the interior nodes
	    path[1] = shortest_path1.first_node;
	    pair p = new pair(shortest_path1.first_node, B);
	    for (int i = 2; i < path.length - 1; ++i) {
		shortest_path1 = (shortest_path) shortest_paths.get(p);
		path[i] = shortest_path1.first_node;
		// The pair is only used for lookups, never stored, so changing it does not alter any key
		// in the map.
		p.from = shortest_path1.first_node;
	    }
	}
	return path;
    }

    /** Return a string version of a node's id, in a type-independent way;
    if the node has a NetworkName attribute, use it in place of the actual ID.
    @param node The node whose name is desired.
    @return A human-understandable ID for the node.  It might contain blank
    spaces or other characters not useful to the Minonia program.  The
    String is not guaranteed to be unique; two nodes might share the same
    human-understandable ID, and in that case they can be distinguished by
    their object IDs. **/
    protected String getNodeID(NetworkNode node) {
	try {
	  String name = node.getSingleTextAttribute("NetworkName");
	  return (name == null) ? node.getID() : name;
	} catch (MinoniaException e) {return e.getMessage();}
    }
    
    /** Increment an integer, stopping at Integer.MAX_VALUE **/
    private static int increment(int a) {
	// Keeps Integer.MAX_VALUE as the no-path marker instead of wrapping to a negative number.
	return (a == Integer.MAX_VALUE) ? a : a + 1;
    }

    private shortest_path recursiveShortestPath(NetworkNode A, NetworkNode B, Stack visited_stack, int megalength) {
	shortest_path shortest_path1;
	// Nodes are compared by identity; a node's distance to itself is 0.
	if (A == B) return new shortest_path(null, null, 0, true);
	else {
	    shortest_path1 = (shortest_path) shortest_paths.get(new pair(A, B));
	    if (shortest_path1 == null) {  // This route has not been checked yet
		HashMap outgoing = (HashMap) links.get(A);
		if (outgoing != null && outgoing.containsKey(B))  // A-B is a direct link
		    shortest_path1 = new shortest_path(B, A, 1, true);
		else {
		    if (outgoing != null && megalength > 1)
			throw new Error("shortest-path search under construction");
		    shortest_path1 = new
			shortest_path(null, null, Integer.MAX_VALUE, outgoing == null);
		}
		// Only definitive results are cached; for undirected relationships the reverse pair is
		// cached too.
		if (shortest_path1.shortest) {
		    shortest_paths.put(new pair(A, B), shortest_path1);
		    if (! rel.directed) shortest_paths.put(new pair(B, A),
							   shortest_path1.reverse());
		}
	    }
	    return shortest_path1;
	}
    }

    /**
     * Largest distance over all ordered node pairs, cached until links change; with no nodes
     * nothing is computed and -1 is returned each time.
     */
    private int smallWorld() {
	if (small_world == -1)	
	    for (Iterator i = nodes.iterator(); i.hasNext();) {
		NetworkNode A = (NetworkNode) i.next();
		for (Iterator j = nodes.iterator(); j.hasNext();) {
		    NetworkNode B = (NetworkNode) j.next();
		    int distance = findDistance(A, B);
		    if (distance > small_world) {
			small_world = distance;
			// Nothing exceeds Integer.MAX_VALUE, so the search stops at the first unreachable
			// pair.
			if (small_world == Integer.MAX_VALUE) return small_world;
		    }
		}
	    }
	return small_world;
    }

    /** Return how many nodes are in this Network. */
    public int size() {
	return nodes.size();
    }

    /** From ModelItemCollection */
    public Iterator iterator() {
	return nodes.iterator();
    }

    /** An ordered pair of nodes, used as a key into shortest_paths **/
    private class pair {
	NetworkNode from;
	NetworkNode to;

	public pair(NetworkNode from, NetworkNode to) {
	    this.from = from;
	    this.to = to;
	}

	public boolean equals(Object o) {
	    pair o1 = (pair) o;
	    // Nodes are compared by identity, not equals().
	    return from == o1.from && to == o1.to;
	}

	/** distinct pairs might have identical hashCodes;
	    they are considered distinct because they return
	    false when their equals() functions are applied */
	public int hashCode() {
	    // The sum is symmetric, so (A, B) and (B, A) share a hash code; both nodes must be
	    // non-null.
	    return from.hashCode() + to.hashCode();
	}
    }
}
