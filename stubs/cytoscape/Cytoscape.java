/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape;

import cytoscape.view.CyNetworkView;
import cytoscape.view.CytoscapeDesktop;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The root of the program: its desktop, the shared nodes, and the networks read from SIF files. */
public class Cytoscape {
	private static CytoscapeDesktop desktop;
	private static final Map<String, CyNode> rootNodes = new LinkedHashMap<String, CyNode>();

	public static synchronized CytoscapeDesktop getDesktop() {
		if (desktop == null) desktop = new CytoscapeDesktop();
		return desktop;
	}

	/**
	 * Reads a SIF file, one interaction a line ("source relationship target..."),
	 * or a lone node name; the fields are separated by tabs, or else by blanks.
	 */
	public static synchronized CyNetwork createNetworkFromFile(String filename) {
		CyNetwork network = new CyNetwork();
		try (BufferedReader in = new BufferedReader(new FileReader(filename))) {
			for (String line = in.readLine(); line != null; line = in.readLine()) {
				String[] fields = line.trim().split(line.indexOf('\t') >= 0 ? "\t" : "\\s+");
				for (int i = 0; i < fields.length; i++) {
					if (i != 1 && fields[i].trim().length() > 0) network.addNode(getCyNode(fields[i].trim()));
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return network;
	}

	public static CyNetworkView createNetworkView(CyNetwork network) {
		return new CyNetworkView(network);
	}

	/** All nodes of the root graph, of every network read. */
	public static synchronized List<CyNode> getCyNodesList() {
		return new ArrayList<CyNode>(rootNodes.values());
	}

	private static CyNode getCyNode(String identifier) {
		CyNode node = rootNodes.get(identifier);
		if (node == null) rootNodes.put(identifier, node = new CyNode(identifier));
		return node;
	}
}
