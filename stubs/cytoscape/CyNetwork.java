/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** A network: its nodes in the order they were read, and the flagged ones among them. */
public class CyNetwork {
	private final List<CyNode> nodes = new ArrayList<CyNode>();
	private final Set<CyNode> flagged = new LinkedHashSet<CyNode>();
	private final List<Runnable> listeners = new ArrayList<Runnable>();

	void addNode(CyNode node) {
		if (!nodes.contains(node)) nodes.add(node);
	}

	/** The network's nodes, in the order they were read. */
	public List<CyNode> nodesList() {
		return nodes;
	}

	/** Calls the listener whenever the flags change. */
	public void addFlagListener(Runnable listener) {
		listeners.add(listener);
	}

	public boolean isFlagged(CyNode node) {
		return flagged.contains(node);
	}

	public void unFlagAllNodes() {
		flagged.clear();
		flagsChanged();
	}

	public void setFlagged(CyNode node, boolean state) {
		if (!nodes.contains(node)) throw new IllegalArgumentException("node is not in this network");
		if (state) flagged.add(node);
		else flagged.remove(node);
		flagsChanged();
	}

	public Set<CyNode> getFlaggedNodes() {
		return new LinkedHashSet<CyNode>(flagged);
	}

	private void flagsChanged() {
		for (Runnable listener : listeners) listener.run();
	}
}
