/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape;

/** A node of the shared root graph, known by its identifier. */
public class CyNode {
	private final String identifier;

	CyNode(String identifier) {
		this.identifier = identifier;
	}

	public String getIdentifier() {
		return identifier;
	}
}
