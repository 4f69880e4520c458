/*
 * Builds workspaces through the same mouse events and popup menus a user would use, then checks
 * the resulting elements, tabs and data objects. listElements takes a kind code, used here as 200
 * for data boxes, 201 for viewers and 202 for tools. place selects a toolbar button and two combo
 * entries, then clicks the sketch; popup right-clicks an element and returns one of its menu
 * items. Remote tool output is supplied by copying sample files into the temporary folder the
 * settings use, before a retry or a restore. The restore test saves a workspace, edits the saved
 * file and reads it into a second window.
 */
package minonia.bioviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The workspace's jobs, done as its mouse handler and popup menus do them. */
public class WorkspaceTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	String settings;
	Bioviewer window;
	WorkspaceSketch sketch;

	@Before
	public void open() throws Exception {
		settings = Gui.settings(temp.getRoot());
		window = Gui.open(settings);
		sketch = window.getWorkspace().getWorkspaceSketch();
	}

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	/**
	 * Places a tool at height 150 directly through the sketch on the event thread and redraws it,
	 * without going through the toolbar.
	 */
	WorkspaceElement.Tool tool(String type, WorkspaceElement.BlueBox input, int x) throws Exception {
		return Gui.onEdt(() -> {
			WorkspaceElement.Tool tool = sketch.createTool(new Point(x, 150), type, input);
			sketch.redrawElement(tool);
			return tool;
		});
	}

	static int tabs(Bioviewer window) {
		// Counts the tabs of the window's first tabbed pane; one tab remains after the workspace
		// is cleared, so the count is one more than the open viewers.
		return Gui.find(window.getContentPane(), JTabbedPane.class).get(0).getTabCount();
	}

	/** Picks the type or data object and the item in the workspace toolbar's lists, then clicks at x, y. */
	WorkspaceElement place(String button, Object left, String right, int x, int y) throws Exception {
		// All three kinds are counted before the click, so the test can check that exactly one
		// element was added.
		int before = sketch.listElements(200).length + sketch.listElements(201).length + sketch.listElements(202).length;
		Gui.click(Gui.button(window.getWorkspace(), button));
		List<JComboBox> lists = Gui.find(window.getWorkspace(), JComboBox.class);
		Gui.onEdt(() -> {
			// Entries are matched by toString because the left list holds types or data boxes
			// rather than plain strings; the last match wins.
			for (int i = 0; i < lists.get(0).getItemCount(); i++)
				if (lists.get(0).getItemAt(i).toString().equals(left.toString())) lists.get(0).setSelectedIndex(i);
			lists.get(1).setSelectedItem(right);
			return null;
		});
		// A single left click at x, y places an element with the chosen settings.
		Gui.mouse(sketch, MouseEvent.MOUSE_CLICKED, x, y, 1);
		java.util.LinkedList<WorkspaceElement> all = new java.util.LinkedList<WorkspaceElement>();
		// The last element of the sketch's list is taken to be the one just placed.
		for (java.util.Iterator i = sketch.getListIterator(); i.hasNext();) all.add((WorkspaceElement) i.next());
		assertEquals(before + 1, all.size());
		return all.getLast();
	}

	/** Right-clicks the element: the item of the popup menu it shows. */
	JMenuItem popup(WorkspaceElement element, String item) throws Exception {
		// Selects tab 0 first, so that the sketch is the visible tab when it is clicked.
		Gui.onEdt(() -> { Gui.find(window.getContentPane(), JTabbedPane.class).get(0).setSelectedIndex(0); return null; });
		Point at = element.getCenter();
		// Pressing button 3 at the element's centre opens its popup menu.
		Gui.mouse(sketch, MouseEvent.MOUSE_PRESSED, at.x, at.y, 3);
		return Gui.menuItem(item);
	}

	@Test
	public void addElementsWithTheMouseDragThemAndRunToolsFromTheirPopups() throws Exception {
		WorkspaceElement.BlueBox box = (WorkspaceElement.BlueBox) place("data", "Protein", "6ESY", 20, 20);
		WorkspaceElement viewer = place("viewer", box, "Sequence Viewer", 150, 20);
		// Placing a viewer opens a tab beside the one that is already there.
		assertEquals(2, tabs(window));
		WorkspaceElement.Tool local = (WorkspaceElement.Tool) place("tool", box, "PROF", 20, 150);
		WorkspaceElement.Tool remote = (WorkspaceElement.Tool) place("tool", box, "ISIS", 150, 150);
		// A tool's first linked element is its input box.
		assertSame(box, local.getFromListAt(0));

		// The drag starts inside the box placed at 20, 20; the box ends at the release point, not
		// at the last drag point.
		Gui.mouse(sketch, MouseEvent.MOUSE_PRESSED, 30, 30, 1);
		Gui.mouse(sketch, MouseEvent.MOUSE_DRAGGED, 250, 40, 1);
		Gui.mouse(sketch, MouseEvent.MOUSE_RELEASED, 300, 50, 1);
		assertEquals(new Point(300, 50), box.getPosition());

		// run locally asks for the output file; in that file, residue 4 (index 3) is a helix.
		Gui.chooseFile(popup(local, "run locally")::doClick, new File(Gui.VIEWERS, "1tst_a.prof"));
		Protein protein = (Protein) box.getDataObject();
		assertTrue(protein.haveSource("PROF") && protein.loadData("PROF"));
		assertEquals("H", protein.getSequenceItemAt(3).getSingleTextAttribute("Secondary Structure State", "PROF"));

		// Running remotely shows a message and leaves the tool started but not done, because no
		// output file is in the folder yet.
		Gui.dismissMessage(popup(remote, "run remotely")::doClick);
		assertTrue(remote.initialized() && !remote.allDone());
		Files.copy(Paths.get(Gui.VIEWERS, "1tst_a.isis"), temp.getRoot().toPath().resolve("6esy.isis"));
		// With the expected file now in place, retry completes the request.
		Gui.click(popup(remote, "retry"));
		assertTrue(remote.allDone());

		WorkspaceElement.Tool esypred = (WorkspaceElement.Tool) place("tool", box, "ESYPRED", 300, 150);
		Gui.chooseFile(popup(esypred, "run locally")::doClick, new File(Gui.VIEWERS, "6esy.esypred"));
		WorkspaceElement[] boxes = sketch.listElements(200);
		assertSame(esypred, boxes[boxes.length - 1].getFromListAt(0)); // its output box hangs from the tool

		// reopen adds another tab for the same viewer element.
		Gui.click(popup(viewer, "reopen"));
		assertEquals(3, tabs(window));
		Gui.click(popup(viewer, "remove"));
		assertEquals(0, sketch.listElements(201).length);
		// Item 1 of menu 0 clears the workspace; answering No to saving removes every data box and
		// every viewer tab, leaving one tab.
		Gui.answer(() -> window.getJMenuBar().getMenu(0).getItem(1).doClick(), JOptionPane.class, p -> Gui.button(p, "No").doClick());
		assertEquals(0, sketch.listElements(200).length);
		assertEquals(1, tabs(window));
	}

	@Test
	public void aToolOnANetworkGivesEachNodeProteinWithASequenceItsOutput() throws Exception {
		WorkspaceElement.BlueBox box = (WorkspaceElement.BlueBox) place("data", "Network", "NET1", 20, 20);
		WorkspaceElement.Tool prof = (WorkspaceElement.Tool) place("tool", box, "PROF", 20, 150);
		// Output files are named from the lower-cased ID plus .rdbProf; only these four nodes'
		// proteins have a sequence.
		String[] withSequence = {"1TST_A", "2XYZ_B", "3QRS", "5SWM"};
		for (String id : withSequence)
			Files.copy(Paths.get(Gui.VIEWERS, "1tst_a.prof"), temp.getRoot().toPath().resolve(id.toLowerCase() + ".rdbProf"));
		Gui.dismissMessage(popup(prof, "run remotely")::doClick); // 4NEW and 5ISO have no sequence
		assertTrue(prof.initialized());
		// Each of these proteins now points its PROF source at its own file.
		for (String id : withSequence)
			assertEquals(id, new File(temp.getRoot(), id.toLowerCase() + ".rdbProf").getPath(),
				window.getRepository().findByID(id).getFilename("PROF"));
	}

	@Test
	public void unsavedWorkStaysWhenTheSavePromptOrTheFileDialogIsClosedOrCancelled() throws Exception {
		place("data", "Protein", "6ESY", 20, 20);
		JMenuItem clear = window.getJMenuBar().getMenu(0).getItem(1), restore = window.getJMenuBar().getMenu(0).getItem(0);
		// Closing the save prompt's window, instead of answering it, leaves the box in place.
		Gui.answer(clear::doClick, JOptionPane.class, p -> javax.swing.SwingUtilities.getWindowAncestor(p).dispatchEvent(
			new java.awt.event.WindowEvent(javax.swing.SwingUtilities.getWindowAncestor(p), java.awt.event.WindowEvent.WINDOW_CLOSING)));
		assertEquals(1, sketch.listElements(200).length);
		// Restore: answering No to saving and then cancelling the file chooser also leaves the
		// box.
		Gui.answer(restore::doClick, JOptionPane.class, p -> Gui.button(p, "No").doClick());
		Gui.answer(() -> {}, javax.swing.JFileChooser.class, c -> c.cancelSelection());
		assertEquals(1, sketch.listElements(200).length);
		// Closing the main window and choosing Cancel in the prompt keeps the window open.
		Gui.answer(() -> window.dispatchEvent(new java.awt.event.WindowEvent(window, java.awt.event.WindowEvent.WINDOW_CLOSING)),
			JOptionPane.class, p -> Gui.button(p, "Cancel").doClick());
		assertTrue(window.isShowing());
	}

	@Test
	public void toolParametersNameTheOutputInTheOutputFolder() throws Exception {
		ToolParametersDialog dialog = Gui.onEdt(() -> new ToolParametersDialog(window, "p53", "PROF", "out"));
		// Row 1, column 1 of the parameters is the output file: the folder, a separator, the name,
		// '.' and the tool type, so out/p53.PROF on Unix.
		assertEquals("out" + File.separator + "p53.PROF", dialog.getParameters()[1][1]);
	}

	@Test
	public void restoreKeepsToolLinksPendingRequestsAndPlainDataBoxes() throws Exception {
		// Adds the 2OFF PDB file so that a box holding a chain collection is saved and restored as
		// well.
		Gui.onEdt(() -> { window.getRepository().addObject(null, null, Gui.VIEWERS + "/2off.pdb", "PDB"); return null; });
		WorkspaceElement.BlueBox protein = (WorkspaceElement.BlueBox) Gui.onEdt(() -> sketch.createDataElement(new Point(20, 20), "1TST_A"));
		Gui.onEdt(() -> sketch.createDataElement(new Point(300, 20), "2OFF"));
		WorkspaceElement.Tool pending = tool("PROF", protein, 20);
		WorkspaceElement.Tool idle = tool("PROF", protein, 120);
		Gui.onEdt(() -> sketch.createViewer(new Point(150, 20), "Sequence Viewer", protein));
		// Only pending is sent, so it waits for its output while idle stays uninitialised; the two
		// must print differently, as the next assert checks.
		Gui.dismissMessage(() -> sketch.initializeTool(pending));
		assertTrue(pending.initialized() && !pending.allDone());
		assertNotEquals(pending.toString(), idle.toString());

		File saved = new File(temp.getRoot(), "workspace.xml");
		Gui.chooseFile(() -> Gui.button(window, "save").doClick(), saved);
		// later: the tool's output has come, and the time it was expected has passed
		Files.copy(Paths.get(Gui.VIEWERS, "1tst_a.prof"), temp.getRoot().toPath().resolve("1tst_a.rdbProf"));
		// Every saved EXPECTEDTIME is rewritten to the epoch in the default date format, so the
		// restored request is past due and finds the output copied above.
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
			.replaceAll("EXPECTEDTIME = \"[^\"]*\"", "EXPECTEDTIME = \"" + DateFormat.getDateTimeInstance().format(new Date(0)) + "\"");
		Files.write(saved.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		Bioviewer restored = Gui.open(settings);
		// In the new window, Restore is item 0 of menu 0.
		Gui.chooseFile(() -> restored.getJMenuBar().getMenu(0).getItem(0).doClick(), saved);
		WorkspaceSketch sketch2 = restored.getWorkspace().getWorkspaceSketch();
		WorkspaceElement[] boxes = sketch2.listElements(200);
		assertEquals(2, boxes.length);
		assertTrue(((WorkspaceElement.BlueBox) boxes[1]).getDataObject() instanceof PDBChainCollection);
		WorkspaceElement[] tools = sketch2.listElements(202);
		assertEquals(2, tools.length);
		// Both tools and the viewer still hang from the first box, as they did when saved.
		assertSame(boxes[0], tools[0].getFromListAt(0));
		assertSame(boxes[0], tools[1].getFromListAt(0));
		assertSame(boxes[0], sketch2.listElements(201)[0].getFromListAt(0));
		// The viewer's tab is reopened on restore, so there are two tabs.
		assertEquals(2, tabs(restored));
		WorkspaceElement.Tool request = (WorkspaceElement.Tool) tools[0];
		// The pending tool has finished from the output file, while the idle one stays
		// uninitialised.
		assertTrue(request.initialized() && request.allDone());
		assertTrue(!((WorkspaceElement.Tool) tools[1]).initialized());
		assertTrue(((WorkspaceElement.BlueBox) boxes[0]).getDataObject().getFilename("PROF").endsWith("1tst_a.rdbProf"));
	}
}
