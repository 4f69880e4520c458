/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape.view;

import cytoscape.CyNetwork;
import cytoscape.CyNode;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/** A plain view of a network: one label a node, the flagged ones in bold red and marked with '*'. */
public class CyNetworkView {
	private static final float BASE_FONT_SIZE = 12f;
	private final CyNetwork network;
	private final JPanel panel = new JPanel(new GridLayout(0, 1));
	private double zoom = 1.0;

	public CyNetworkView(CyNetwork network) {
		this.network = network;
		panel.setBackground(Color.white);
		network.addFlagListener(new Runnable() { public void run() { refresh(); } });
		refresh();
	}

	public JComponent getComponent() {
		return panel;
	}

	public double getZoom() {
		return zoom;
	}

	/** Sets the zoom factor: the labels' size against the plain size. */
	public void setZoom(double zoom) {
		this.zoom = zoom;
		refresh();
	}

	/**
	 * Only a column of labels; Cytoscape draws the graph itself, with edges and a layout.
	 */
	private void refresh() {
		panel.removeAll();
		for (CyNode node : network.nodesList()) {
			boolean flagged = network.isFlagged(node);
			JLabel label = new JLabel((flagged ? "* " : "  ") + node.getIdentifier());
			label.setFont(label.getFont().deriveFont(flagged ? Font.BOLD : Font.PLAIN, (float) (BASE_FONT_SIZE * zoom)));
			label.setForeground(flagged ? Color.red : Color.black);
			panel.add(label);
		}
		panel.revalidate();
		panel.repaint();
	}
}
