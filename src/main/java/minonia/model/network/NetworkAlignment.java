package minonia.model.network;

import minonia.MinoniaException;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/** defines one alignment between two networks */
public class NetworkAlignment extends Network {
/** how many neighbors must the query and target have for the former to be
a potential fuzzy ortholog of the latter? */
    public static int neighbor_threshold = 4;
/** used to generate unique ids */
    public static int count = 0;
/** the network for which we have found ortholog(s) in the target */
    public Network query;
/** the (ostensibly) reference network */
    public Network target;
/** the overall alignment score (whatever that means for the application/algorithm) */
    public float score;
/** the query nodes to align to the nodes of the target */
    public HashSet query_nodes;
/** the ortholog nodes in the target network */
    public HashSet target_nodes;
/** the pairs of nodes we currently suspect represent a non-ortholog mapping */
    public Vector non_orthologs;
/** a subroutine expanding the alignment is adding new nodes */
    private boolean doing_expansion;
/** on the previous aborted expansion attempt, were we successful? (avoid
redoing work) */
    private boolean expansion_succeeded;
/** if true, allow second-order expansions */
    private boolean allow_indirect;

    /**
     * Builds an empty alignment over query and target. Its nodes are NetworkAlignmentNode, and it
     * uses query.rel as its relationship.
     */
    public NetworkAlignment (Network query, Network target, float score)
		throws MinoniaException
    {
	// count is static and incremented first, so the first alignment is numbered 1, and two
	// alignments with the same networks and score still get distinct ids.
	super(query.getID() + '-' + target.getID() + "-Alignment" + ++count +
			"-score" + score, query.rel,
			NetworkAlignmentNode.class);
	this.query = query;
	this.target = target;
	this.score = score;
	query_nodes = new HashSet();
	target_nodes = new HashSet();
	non_orthologs = new Vector();
	doing_expansion = false;
	expansion_succeeded = false;
	allow_indirect = false;
    }
/** turn on second-order (indirect) expansions */
    public void allowIndirect ()
    {
	allow_indirect = true;
    }
    /**
     * The node must be a NetworkAlignmentNode. Any other type is added to the network first and
     * then fails the cast below with ClassCastException.
     */
    public void addNode (NetworkNode node) throws MinoniaException
    {
	super.addNode(node);
	// Nodes added while an expansion is running join the network but are never recorded as
	// anchors.
	if (!doing_expansion) {
	    NetworkAlignmentNode anode = (NetworkAlignmentNode) node;
	    // A side becomes an anchor only if its own network returns a non-null neighbor array for
	    // it.
	    if (query.getNeighbors(anode.query) != null)
		query_nodes.add(anode.query);
	    if (target.getNeighbors(anode.target) != null)
		target_nodes.add(anode.target);
	}
    }
/** try to insert fuzzy matches in the space between current anchors and
return true if we were successful */
    public boolean expand () throws MinoniaException
    {
	// A nested call during an expansion does no work and returns the current success flag.
	if (doing_expansion)
	    return expansion_succeeded;
	// Every early return below clears this flag through the assignment in its return expression.
	doing_expansion = true;
// if there are fewer than [this.neighbor_threshold] query or target nodes,
// we can't possibly find fuzzy matches, so don't bother
	if ((query_nodes.size() < neighbor_threshold)
		|| (target_nodes.size() < neighbor_threshold))
	    return doing_expansion = false;
	// Despite its name, this map collects neighbors from both networks. Each non-anchor neighbor
	// maps to the anchors it touches, query side first, then target side.
	Hashtable query_neighbors = new Hashtable();
	Hashtable indirect_query_neighbors = new Hashtable();
	int i;
	Network network = query;
	HashSet anchors = query_nodes;
	Iterator anchors_iterator = anchors.iterator();
	while (true) {
	    // next() is called before hasNext(), so this relies on a non-empty anchor set. The size
	    // check above guarantees that only while neighbor_threshold is at least 1.
	    NetworkNode anchor = (NetworkNode) anchors_iterator.next();
	    NetworkNode[] neighbors = network.getNeighbors(anchor);
	    if (neighbors != null) {
		HashSet direct_neighbors;
		if (allow_indirect) {
		    direct_neighbors = new HashSet();
		    for (i = 0; i < neighbors.length; i++)
			direct_neighbors.add(neighbors[i]);
		} else
		    direct_neighbors = null;
		for (i = 0; i < neighbors.length; i++) {
		    // Anchors are never candidates, so expansion only proposes nodes outside the current
		    // anchors.
		    if (anchors.contains(neighbors[i]))
			continue;
		    Vector neighbor_anchors =
			(Vector) query_neighbors.get(neighbors[i]);
		    if (neighbor_anchors == null) {
			neighbor_anchors = new Vector();
			query_neighbors.put(neighbors[i], neighbor_anchors);
		    }
		    neighbor_anchors.add(anchor);
		    if (allow_indirect) {
			NetworkNode[] indirect_neighbors =
				network.getNeighbors(neighbors[i]);
			for (int j = 0; j < indirect_neighbors.length; j++) {
			    // This skips anchors and this anchor's own direct neighbors, so a node counts as
			    // indirect only when it is exactly two steps from the anchor.
			    if (anchors.contains(indirect_neighbors[j])
				    || direct_neighbors.contains(indirect_neighbors[j]))
				continue;
			    neighbor_anchors =
				(Vector) indirect_query_neighbors.get(indirect_neighbors[j]);
			    if (neighbor_anchors == null) {
				neighbor_anchors = new Vector();
				indirect_query_neighbors.put(indirect_neighbors[j], neighbor_anchors);
			    }
			    /* the same anchor could be a neighbor of two indirect
			    neighbors; we need to be able to distinguish *aligned*
			    indirect neighbors from non-aligned pairs -- e.g. two neighbors
			    might both have the indirect neighbor x, but still
			    need to be distinguished if they are not aligned to
			    be the same as each other in the opposing network
			    */
			    neighbor_anchors.add(anchor);
			}
		    }
		}
	    }
	    if (anchors_iterator.hasNext())
		continue;
	    // Once the query anchors are used up, the same pass runs over the target anchors, and then
	    // the loop ends.
	    if (network == query) {
		network = target;
		anchors = target_nodes;
		anchors_iterator = anchors.iterator();
	    } else
		break;
	}
	// These maps invert the ones above: each anchor maps to its candidates that touch at least
	// neighbor_threshold anchors.
	Hashtable query_anchors = new Hashtable();
	Hashtable target_anchors = new Hashtable();
	Hashtable indirect_query_anchors = new Hashtable();
	Hashtable indirect_target_anchors = new Hashtable();
	Enumeration qn_enumeration = query_neighbors.keys();
	while (qn_enumeration.hasMoreElements()) {
	    NetworkNode query_neighbor =
		(NetworkNode) qn_enumeration.nextElement();
	    Vector neighbor_anchors =
		(Vector) query_neighbors.get(query_neighbor);
	    // With the threshold at 4, a neighbor touching only 3 anchors is dropped.
	    if (neighbor_anchors.size() < neighbor_threshold)
		continue;
	    for (Iterator ii = neighbor_anchors.iterator(); ii.hasNext(); ) {
		NetworkNode anchor = (NetworkNode) ii.next();
		Hashtable direct_anchors;
		// The side is chosen by membership in query_nodes, so a node in both sets is treated as a
		// query anchor.
		if (query_nodes.contains(anchor))
		    direct_anchors = query_anchors;
		else
		    direct_anchors = target_anchors;
		Vector neighbor_list =
			(Vector) direct_anchors.get(anchor);
		if (neighbor_list == null) {
		    neighbor_list = new Vector();
		    direct_anchors.put(anchor, neighbor_list);
		}
		neighbor_list.add(query_neighbor);
	    }
	}
	if (allow_indirect) {
	    qn_enumeration = indirect_query_neighbors.keys();
	    while (qn_enumeration.hasMoreElements()) {
		NetworkNode query_neighbor =
			(NetworkNode) qn_enumeration.nextElement();
		Vector neighbor_anchors =
			(Vector) indirect_query_neighbors.get(query_neighbor);
		if (neighbor_anchors.size() < neighbor_threshold)
		    continue;
		for (Iterator ii = neighbor_anchors.iterator();
				ii.hasNext(); ) {
		    NetworkNode anchor = (NetworkNode) ii.next();
		    Hashtable direct_anchors;
		    if (query_nodes.contains(anchor))
			direct_anchors = indirect_query_anchors;
		    else
			direct_anchors = indirect_target_anchors;
		    Vector neighbor_list =
			(Vector) direct_anchors.get(anchor);
		    if (neighbor_list == null) {
			neighbor_list = new Vector();
			direct_anchors.put(anchor, neighbor_list);
		    }
		    neighbor_list.add(query_neighbor);
		}
	    }
	}
	// If either side has no surviving candidate, no pair can be formed.
	if ((query_anchors.size() + indirect_query_anchors.size() == 0)
	    || (target_anchors.size() + indirect_target_anchors.size() == 0))
	    return doing_expansion = false;
	Hashtable expanded_nodes = new Hashtable();
	String[] orthology_types;
	// Index i picks the lists: 0 is direct/direct, 1 is direct query with indirect target, 2 is
	// indirect query with direct target. Without indirect expansions only index 0 runs, labelled
	// "pp".
	if (allow_indirect)
	    orthology_types = new String[] { "dd", "di", "id" };
	else
	    orthology_types = new String[] { "pp", "di", "id" };
	// Each existing alignment node serves as an anchor pair, and its query and target sides look
	// up candidate lists separately.
	for (Iterator ii = nodes.iterator(); ii.hasNext(); ) {
	    NetworkAlignmentNode node = (NetworkAlignmentNode) ii.next();
	    for (i = 0; i < (allow_indirect ? 3 : 1); i++) {
		Vector source_nodes =
			(Vector) query_anchors.get(node.query);
		if (i == 2)
		    source_nodes =
			    (Vector) indirect_query_anchors.get(node.query);
		Vector target_nodes =
			(Vector) target_anchors.get(node.target);
		if (i == 1)
		    target_nodes =
			(Vector) indirect_target_anchors.get(node.target);
		if ((source_nodes == null) || (target_nodes == null))
		    continue;
		// Every pairing of a query-side candidate with a target-side candidate is proposed with a
		// NaN score.
		for (int a = 0; a < source_nodes.size(); a++) {
		    for (int b = 0; b < target_nodes.size(); b++) {
			NetworkAlignmentNode new_node =
				new NetworkAlignmentNode(
				(NetworkNode) source_nodes.elementAt(a),
				(NetworkNode) target_nodes.elementAt(b),
				Float.NaN);
			// Proposals merge by their (query, target) pair through NetworkAlignmentNode.equals
			// and collect every anchor that proposed them. If one anchor proposes the same pair
			// under two indices, the later label replaces the earlier one.
			Hashtable anchor_types =
				(Hashtable) expanded_nodes.get(new_node);
			if (anchor_types == null) {
			    anchor_types = new Hashtable();
			    expanded_nodes.put(new_node, anchor_types);
			}
			anchor_types.put(node, orthology_types[i]);
		    }
		}
	    }
	}
	Enumeration en_enumeration = expanded_nodes.keys();
	while (en_enumeration.hasMoreElements()) {
	    NetworkAlignmentNode node =
		(NetworkAlignmentNode) en_enumeration.nextElement();
	    Hashtable node_anchors = (Hashtable) expanded_nodes.get(node);
	    if (!above_threshold(node_anchors))
		continue;
	    // A single accepted proposal is enough to report success.
	    expansion_succeeded = true;
	    Enumeration a_enumeration = node_anchors.keys();
	    while (a_enumeration.hasMoreElements()) {
		NetworkAlignmentNode anchor =
			(NetworkAlignmentNode) a_enumeration.nextElement();
		// doing_expansion is still set here, so any addNode call made while linking adds no
		// anchors.
		addLink(node, anchor, (String) node_anchors.get(anchor));
	    }
	}
	doing_expansion = false;
	return expansion_succeeded;
    }
/** does the given set of putative orthologs for another node meet our
threshold requirement? */
    private boolean above_threshold (Hashtable anchors)
    {
	// Counts distinct query and target sides among the anchors. Four anchors sharing one query
	// node give a query count of 1 and fail with threshold 4.
	HashSet source_nodes = new HashSet();
	HashSet target_nodes = new HashSet();
	Enumeration nodes_it = anchors.keys();
	while (nodes_it.hasMoreElements()) {
	    NetworkAlignmentNode anchor =
		(NetworkAlignmentNode) nodes_it.nextElement();
	    source_nodes.add(anchor.query);
	    target_nodes.add(anchor.target);
	}
	return (source_nodes.size() >= neighbor_threshold)
		&& (target_nodes.size() >= neighbor_threshold);
    }
}
