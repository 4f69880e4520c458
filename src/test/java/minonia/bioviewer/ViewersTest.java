/*
 * Opens each kind of viewer on an object of the sample repository through the workspace sketch,
 * then reads back what it shows: table cells, Jmol atom colours, labels and new workspace boxes.
 * The view helper places a data box and a viewer linked to it, then takes the last tab of the
 * window's first tabbed pane as that viewer. Colour changes are checked by polling with waitFor,
 * since they need not show at once after a click. The last test builds a protein straight from
 * adapter files and shows the views in a bare frame, with no workspace.
 */
package minonia.bioviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import minonia.adapters.DSSPAdapter;
import minonia.adapters.IsisAdapter;
import minonia.adapters.PDBAdapter;
import minonia.adapters.ProfAdapter;
import minonia.model.Sequence;
import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import cytoscape.CyNode;

import java.awt.Point;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;

import org.jmol.api.JmolViewer;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Each viewer opened from the workspace on the sample repository, and what it shows or selects. */
public class ViewersTest {
	/**
	 * Opaque ARGB values in the form getAtomArgb returns; GREY marks unselected residues, and the
	 * other three are the colours expected for selections and secondary structure states.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF, GREEN = 0xFF008000, GREY = 0xFF808080;

	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	Bioviewer window;
	WorkspaceSketch sketch;

	@Before
	public void open() throws Exception {
		window = Gui.open(Gui.settings(temp.getRoot()));
		sketch = window.getWorkspace().getWorkspaceSketch();
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/** Adds the data object and a viewer on it, as the workspace's mouse handler does; returns the new tab. */
	AbstractViewer view(String id, String viewer) throws Exception {
		// Runs on the event thread; the title check confirms that the viewer was added as the last
		// tab.
		return Gui.onEdt(() -> {
			WorkspaceElement.BlueBox box = (WorkspaceElement.BlueBox) sketch.createDataElement(new Point(20, 20), id);
			// The viewer is placed to the right of the box and linked to it as its input.
			sketch.createViewer(new Point(150, 20), viewer, box);
			JTabbedPane tabs = Gui.find(window.getContentPane(), JTabbedPane.class).get(0);
			assertEquals(viewer, tabs.getTitleAt(tabs.getTabCount() - 1));
			return (AbstractViewer) tabs.getComponentAt(tabs.getTabCount() - 1);
		});
	}

	/**
	 * Polls up to 100 times, 50 ms apart, so about five seconds; the final assert makes a
	 * condition that is never met fail the test.
	 */
	static void waitFor(BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	/** The colour of each atom's residue number, as Jmol shows it (the last atom of each residue). */
	static java.util.Map<Integer, Integer> residueColours(JmolView view) {
		JmolViewer jmol = (JmolViewer) view.viewer;
		java.util.Map<Integer, Integer> colours = new java.util.TreeMap<Integer, Integer>();
		for (int i = 0; i < jmol.getAtomCount(); i++) {
			String info = jmol.getAtomInfo(i); // e.g. [MET]101:A.CA #2
			// The residue number is the text between ']' and the first ':', '.' or '^'; for
			// [MET]101:A.CA #2 that is 101. Later atoms overwrite earlier ones in the TreeMap,
			// which keeps the numbers in ascending order.
			colours.put(Integer.parseInt(info.substring(info.indexOf(']') + 1).split("[:.^]")[0]), jmol.getAtomArgb(i));
		}
		return colours;
	}

	static void selectAminoAcid(JmolView view, String aa) throws Exception {
		// Sets the one-letter code in the view's first combo box on the event thread, then presses
		// Select.
		Gui.onEdt(() -> { Gui.find(view, JComboBox.class).get(0).setSelectedItem(aa); return null; });
		Gui.click(Gui.button(view, "Select"));
	}

	@Test
	public void sequenceViewerShowsTheSourceItsButtonChose() throws Exception {
		ProfView view = (ProfView) view("1TST_A", "Sequence Viewer");
		// The viewer opens on the PROF source, and the PROF toggle is the one that is pressed.
		assertEquals("PROF", view.source);
		assertTrue(Gui.button(view, "PROF").isSelected());
		JTable table = Gui.find(view, JTable.class).get(0);
		List<String> reliability = new ArrayList<String>();
		for (int row = 0; row < table.getRowCount(); row++)
			if ("Reliability".equals(table.getValueAt(row, 0))) reliability.add(table.getValueAt(row, 4).toString().trim());
		assertEquals("9", reliability.get(0)); // PROF's RI_S of residue 4; DSSP gives 10 everywhere
	}

	@Test
	public void jmolSelectsResiduesByTheirNumbersInThePdbFile() throws Exception {
		JmolView view = (JmolView) view("2OFF_A", "JMOL");
		// Greying everything first means only the later selection shows red; residue 127 turning
		// grey shows that the greying has been applied.
		Gui.click(Gui.button(view, "Grey All"));
		waitFor(() -> residueColours(view).get(127) == GREY);
		selectAminoAcid(view, "M");
		waitFor(() -> residueColours(view).get(101) == RED);
		// Only MET 101 turns red; SER 102 next to it stays grey.
		assertEquals(GREY, (int) residueColours(view).get(102));

		// SER 102, then the GLUs 104 and 105 added; adding SER again keeps the GLUs
		selectAminoAcid(view, "S");
		// add makes the next choice join the current selection instead of replacing it.
		Gui.click(Gui.button(view, "add"));
		selectAminoAcid(view, "E");
		Gui.click(Gui.button(view, "Grey All"));
		waitFor(() -> residueColours(view).get(104) == GREY);
		// Picking S alone after Grey All turns GLU 104 red again, so the selection built with add
		// outlives the greying.
		selectAminoAcid(view, "S");
		waitFor(() -> residueColours(view).get(104) == RED);
	}

	@Test
	public void jmolOpensCoordinatesHeldInMemory() throws Exception {
		Protein protein = (Protein) window.getRepository().findByID("1TST_A");
		// The protein's data is loaded first; getTertiary and isSolePDB must both hold for the
		// viewer to open the coordinates from memory.
		protein.loadData(null);
		assertTrue(protein.getTertiary() && protein.isSolePDB());
		JmolView view = (JmolView) view("1TST_A", "JMOL");
		// The model shows 27 distinct residue numbers, the same count as the 1TST chain read from
		// files in the last test.
		assertEquals(27, residueColours(view).size());
	}

	@Test
	public void swissmodelColoursEachResidueOfTheModelByItsState() throws Exception {
		JmolView view = (JmolView) view("5SWM", "SWISSMODEL");
		Sequence protein = (Sequence) window.getRepository().findByID("5SWM");
		java.util.Map<Integer, Integer> expected = new java.util.TreeMap<Integer, Integer>();
		// Residue numbers count from 1 while sequence items count from 0. H maps to red, S to blue
		// and L to green; any other state, or none, maps to grey.
		for (int number = 1; number <= protein.size(); number++) {
			String state = protein.getSequenceItemAt(number - 1).getSingleTextAttribute("Secondary Structure State", "PROF");
			expected.put(number, "H".equals(state) ? RED : "S".equals(state) ? BLUE : "L".equals(state) ? GREEN : GREY);
		}
		// Comparing the whole map also requires the model to hold exactly these residue numbers.
		waitFor(() -> expected.equals(residueColours(view)));
	}

	@Test
	public void esypredShowsTheModelAndSelectsItsResidues() throws Exception {
		JmolView view = (JmolView) view("6ESY", "ESYPRED");
		selectAminoAcid(view, "M");
		// Residue 1 is the model's methionine, so only it turns red and residue 2 stays grey.
		waitFor(() -> residueColours(view).get(1) == RED);
		assertEquals(GREY, (int) residueColours(view).get(2));
	}

	@Test
	public void alignmentViewerShowsTheAlignedSequences() throws Exception {
		AbstractViewer view = view("ALN1", "Alignment Viewer");
		JTable table = Gui.find(view, JTable.class).get(0);
		StringBuilder first = new StringBuilder();
		// Column 0 holds the row name, so the residues start at column 1 and are joined across the
		// row.
		for (int col = 1; col < table.getColumnCount(); col++) first.append(table.getValueAt(0, col));
		assertEquals("PEELAKKALEGN-KVEVTNGKVYVER", first.toString());
		assertEquals("1TST_A", table.getValueAt(0, 0));
	}

	@Test
	public void cytoscapeFlagsTheChosenNodesAndExportsTheirProteins() throws Exception {
		CytoscapeView view = (CytoscapeView) view("NET1", "Cytoscape");
		// Choosing 3QRS makes the labels mark it with '* ' and list its neighbour 1TST_A, indented
		// by two spaces.
		Gui.onEdt(() -> { Gui.find(view, JComboBox.class).get(0).setSelectedItem("3QRS"); return null; });
		Gui.click(Gui.button(view, "Select Node"));
		List<String> shown = new ArrayList<String>();
		for (JLabel label : Gui.find(view, JLabel.class)) shown.add(label.getText());
		assertTrue(shown.toString(), shown.contains("* 3QRS") && shown.contains("  1TST_A"));
		Gui.click(Gui.button(view, "+"));
		Gui.click(Gui.button(view, "+")); // each click zooms further
		for (JLabel label : Gui.find(view, JLabel.class))
			if (label.getText().equals("* 3QRS")) assertEquals(12 * 1.1 * 1.1, label.getFont().getSize2D(), 1e-3);

		// Keeps the nodes whose protein has a PDB structure; exporting them adds a data box for
		// each protein to the workspace.
		Gui.click(Gui.button(view, "Has tertiary structure (PDB)"));
		Gui.click(Gui.button(view, "Select Nodes"));
		Gui.click(Gui.button(view, "Export Protein(s)"));
		WorkspaceElement[] boxes = sketch.listElements(200);
		// listElements(200) gives the data boxes: the network's own box, then the exported 1TST_A.
		assertEquals(2, boxes.length);
		assertEquals("1TST_A", ((WorkspaceElement.BlueBox) boxes[1]).getDataObject().getID());
	}

	@Test
	public void theViewersTestMainsOpenAViewerWithoutAWorkspace() throws Exception {
		String dir = Gui.VIEWERS + "/";
		// Takes the first chain of the PDB file, then reads PROF, DSSP and ISIS into it, each
		// adapter working on the protein the step before returned.
		Protein protein = (Protein) ((PDBChainCollection) new PDBAdapter().readStructure(dir + "1tst.pdb")).iterator().next();
		protein = (Protein) new ProfAdapter().readStructure(dir + "1tst_a.prof", protein);
		protein = (Protein) new DSSPAdapter().readStructure(dir + "1tst.dssp", protein);
		Protein p = (Protein) new IsisAdapter().readStructure(dir + "1tst_a.isis", protein);
		JFrame frame = Gui.onEdt(() -> {
			JFrame f = new JFrame("TEST");
			f.setContentPane(new ProfView(p));
			// The second setContentPane replaces the ProfView, so the frame's content is the
			// JmolView that is read below.
			f.setContentPane(new JmolView(p));
			f.setVisible(true);
			return f;
		});
		assertEquals(27, residueColours((JmolView) frame.getContentPane()).size());
	}
}
