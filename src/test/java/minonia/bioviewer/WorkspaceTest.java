package minonia.bioviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import minonia.model.protein.PDBChainCollection;
import minonia.model.protein.Protein;

import java.awt.Point;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DateFormat;
import java.util.Date;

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

	WorkspaceElement.Tool tool(String type, WorkspaceElement.BlueBox input, int x) throws Exception {
		return Gui.onEdt(() -> {
			WorkspaceElement.Tool tool = sketch.createTool(new Point(x, 150), type, input);
			sketch.redrawElement(tool);
			return tool;
		});
	}

	static int tabs(Bioviewer window) {
		return Gui.find(window.getContentPane(), JTabbedPane.class).get(0).getTabCount();
	}

	@Test
	public void addElementsRunAToolLocallyRemoveAndClear() throws Exception {
		WorkspaceElement.BlueBox box = (WorkspaceElement.BlueBox) Gui.onEdt(() -> sketch.createDataElement(new Point(20, 20), "6ESY"));
		WorkspaceElement viewer = Gui.onEdt(() -> sketch.createViewer(new Point(150, 20), "Sequence Viewer", box));
		assertEquals(2, tabs(window));
		WorkspaceElement.Tool prof = tool("PROF", box, 20);
		assertSame(box, prof.getFromListAt(0));

		Gui.chooseFile(() -> sketch.localTool(prof), new File(Gui.VIEWERS, "1tst_a.prof"));
		Protein protein = (Protein) box.getDataObject();
		assertTrue(protein.haveSource("PROF") && protein.loadData("PROF"));
		assertEquals("H", protein.getSequenceItemAt(3).getSingleTextAttribute("Secondary Structure State", "PROF"));

		Gui.onEdt(() -> sketch.remove(viewer));
		assertEquals(0, sketch.listElements(201).length);
		assertEquals(1, sketch.listElements(202).length);
		Gui.onEdt(() -> { window.getWorkspace().clear(); return null; });
		assertEquals(0, sketch.listElements(200).length);
		assertTrue(!window.getWorkspace().hasChanged());
	}

	@Test
	public void restoreKeepsToolLinksPendingRequestsAndPlainDataBoxes() throws Exception {
		Gui.onEdt(() -> { window.getRepository().addObject(null, null, Gui.VIEWERS + "/2off.pdb", "PDB"); return null; });
		WorkspaceElement.BlueBox protein = (WorkspaceElement.BlueBox) Gui.onEdt(() -> sketch.createDataElement(new Point(20, 20), "1TST_A"));
		Gui.onEdt(() -> sketch.createDataElement(new Point(300, 20), "2OFF"));
		WorkspaceElement.Tool pending = tool("PROF", protein, 20);
		WorkspaceElement.Tool idle = tool("PROF", protein, 120);
		Gui.onEdt(() -> sketch.createViewer(new Point(150, 20), "Sequence Viewer", protein));
		Gui.dismissMessage(() -> sketch.initializeTool(pending));
		assertTrue(pending.initialized() && !pending.allDone());
		assertNotEquals(pending.toString(), idle.toString());

		File saved = new File(temp.getRoot(), "workspace.xml");
		Gui.chooseFile(() -> Gui.button(window, "save").doClick(), saved);
		// later: the tool's output has come, and the time it was expected has passed
		Files.copy(Paths.get(Gui.VIEWERS, "1tst_a.prof"), temp.getRoot().toPath().resolve("1tst_a.rdbProf"));
		String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
			.replaceAll("EXPECTEDTIME = \"[^\"]*\"", "EXPECTEDTIME = \"" + DateFormat.getDateTimeInstance().format(new Date(0)) + "\"");
		Files.write(saved.toPath(), xml.getBytes(StandardCharsets.UTF_8));

		Bioviewer restored = Gui.open(settings);
		Gui.chooseFile(() -> restored.getJMenuBar().getMenu(0).getItem(0).doClick(), saved);
		WorkspaceSketch sketch2 = restored.getWorkspace().getWorkspaceSketch();
		WorkspaceElement[] boxes = sketch2.listElements(200);
		assertEquals(2, boxes.length);
		assertTrue(((WorkspaceElement.BlueBox) boxes[1]).getDataObject() instanceof PDBChainCollection);
		WorkspaceElement[] tools = sketch2.listElements(202);
		assertEquals(2, tools.length);
		assertSame(boxes[0], tools[0].getFromListAt(0));
		assertSame(boxes[0], tools[1].getFromListAt(0));
		assertSame(boxes[0], sketch2.listElements(201)[0].getFromListAt(0));
		assertEquals(2, tabs(restored));
		WorkspaceElement.Tool request = (WorkspaceElement.Tool) tools[0];
		assertTrue(request.initialized() && request.allDone());
		assertTrue(!((WorkspaceElement.Tool) tools[1]).initialized());
		assertTrue(((WorkspaceElement.BlueBox) boxes[0]).getDataObject().getFilename("PROF").endsWith("1tst_a.rdbProf"));
	}
}
