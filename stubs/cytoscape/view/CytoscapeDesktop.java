/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape.view;

import javax.swing.JFrame;

/** The program's own main window; Minonia embeds the network views instead and keeps it hidden. */
public class CytoscapeDesktop extends JFrame {
	/**
	 * Only a titled, empty frame, unlike Cytoscape's own window with its menus and panels.
	 */
	public CytoscapeDesktop() {
		super("Cytoscape Desktop");
	}
}
