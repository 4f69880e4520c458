/*
 * Opens the main window through Bioviewer.main, Splasher.main or Gui.open and drives it from the
 * test thread: the empty workspace tab, saving through the toolbar's file dialog, the tab popup
 * menu and the sketch's repainting. Gui runs each step on the event thread and answers the dialogs
 * an action opens. close disposes every frame after each test, so windows don't carry over into
 * the next.
 */
package minonia.bioviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** The main window as its starts open it, and the jobs of its toolbar. */
public class MainWindowTest {
	@Rule
	public TemporaryFolder temp = new TemporaryFolder();

	@After
	public void close() throws Exception {
		Gui.closeAll();
	}

	static Bioviewer mainWindow() {
		// Frame.getFrames also lists disposed frames, so isDisplayable skips main windows left by
		// earlier tests.
		for (Frame f : Frame.getFrames())
			if (f instanceof Bioviewer && f.isDisplayable()) return (Bioviewer) f;
		throw new AssertionError("no main window");
	}

	/** The workspace tab offers the data types of the settings' file types. */
	static void assertEmptyWorkspaceWithDataTypes(Bioviewer window) {
		JTabbedPane tabs = Gui.find(window.getContentPane(), JTabbedPane.class).get(0);
		assertEquals("Workspace", tabs.getTitleAt(0));
		assertEquals(0, window.getWorkspace().getWorkspaceSketch().listElements(200).length);
		JComboBox types = Gui.find(window.getWorkspace(), JComboBox.class).get(0);
		assertTrue(types.getItemCount() > 0);
		assertTrue(Arrays.asList(window.getRepository().getDataTypes()).contains("minonia.model.protein.Protein"));
		assertNotNull(Gui.button(window, "open"));
		assertNotNull(Gui.button(window.getWorkspace(), "data"));
	}

	@Test
	public void bioviewerMainOpensAnEmptyWorkspaceWithTheShippedSettings() throws Exception {
		// The window is looked up once main returns, so main is expected to have built it by then.
		Bioviewer.main(new String[] {"minonia.prop"});
		Bioviewer window = mainWindow();
		assertEquals("Minonia 2.0", window.getTitle());
		assertEmptyWorkspaceWithDataTypes(window);
	}

	@Test
	public void splasherShowsTheSplashAndOpensTheMainWindow() throws Exception {
		Splasher.main(new String[] {"minonia.prop"});
		assertEmptyWorkspaceWithDataTypes(mainWindow());
		// Any splash window must be disposed by the time the main window is up.
		for (Window w : Window.getWindows())
			if (w instanceof SplashWindow) assertTrue(!w.isDisplayable());
	}

	@Test
	public void toolbarSaveWritesTheWorkspaceWithItsRepository() throws Exception {
		File saved = new File(temp.getRoot(), "workspace.xml");
		Bioviewer window = Gui.open(Gui.settings(temp.getRoot()));
		Gui.onEdt(() -> window.getWorkspace().getWorkspaceSketch().createDataElement(new Point(20, 20), "1TST_A"));
		// The click runs on the event thread; chooseFile answers the dialog with the file and
		// waits until the save has finished.
		Gui.chooseFile(() -> Gui.button(window, "save").doClick(), saved);

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(saved);
		assertEquals("WORKSPACE", doc.getDocumentElement().getTagName());
		assertEquals(1, doc.getElementsByTagName("REPOSITORY").getLength());
		assertTrue(doc.getElementsByTagName("OBJECT").getLength() > 5);
		// The DATA element records the placed element's repository ID and its x of 20.
		org.w3c.dom.Element data = (org.w3c.dom.Element) doc.getElementsByTagName("DATA").item(0);
		assertEquals("1TST_A", data.getAttribute("REP-ID"));
		assertEquals("20", data.getAttribute("X"));
		// Saving clears the workspace's changed flag.
		assertTrue(!window.getWorkspace().hasChanged());
	}

	@Test
	public void tabPopupPopsAViewerIntoAFrameAndClosesATab() throws Exception {
		Bioviewer window = Gui.open(Gui.settings(temp.getRoot()));
		WorkspaceSketch sketch = window.getWorkspace().getWorkspaceSketch();
		JTabbedPane tabs = Gui.find(window.getContentPane(), JTabbedPane.class).get(0);
		Gui.onEdt(() -> {
			WorkspaceElement.BlueBox box = (WorkspaceElement.BlueBox) sketch.createDataElement(new Point(20, 20), "ALN1");
			sketch.createViewer(new Point(150, 20), "Alignment Viewer", box);
			sketch.createViewer(new Point(150, 120), "Alignment Viewer", box);
			return null;
		});
		// Three tabs: the workspace plus one for each viewer.
		assertEquals(3, tabs.getTabCount());
		java.awt.Rectangle tab = tabs.getBoundsAt(2);
		// A right-button press, which counts as a popup trigger, inside the third tab.
		Gui.mouse(tabs, java.awt.event.MouseEvent.MOUSE_PRESSED, tab.x + 5, tab.y + 5, 3);
		Gui.click(Gui.menuItem("pop into frame"));
		// Popping takes the tab out (3 to 2) and shows the viewer in its own frame titled
		// Alignment Viewer.
		assertEquals(2, tabs.getTabCount());
		boolean popped = false;
		for (Frame f : Frame.getFrames())
			popped |= f.isShowing() && "Alignment Viewer".equals(f.getTitle()) && !Gui.find(f, AlignmentView.class).isEmpty();
		assertTrue(popped);

		// Bounds are read again after the removal; tab 1 is the remaining viewer, and closing it
		// leaves only the workspace.
		Gui.mouse(tabs, java.awt.event.MouseEvent.MOUSE_PRESSED, tabs.getBoundsAt(1).x + 5, tabs.getBoundsAt(1).y + 5, 3);
		Gui.click(Gui.menuItem("close"));
		assertEquals(1, tabs.getTabCount());
	}

	@Test
	public void theSketchClearsWhatItDrewBefore() throws Exception {
		Bioviewer window = Gui.open(Gui.settings(temp.getRoot()));
		WorkspaceSketch sketch = window.getWorkspace().getWorkspaceSketch();
		BufferedImage image = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		WorkspaceElement box = Gui.onEdt(() -> sketch.createDataElement(new Point(20, 20), "1TST_A"));
		Gui.onEdt(() -> { sketch.paint(g); return null; });
		// Point (40, 40) lies inside the box placed at (20, 20), so it shows DATA_COLOR.
		assertEquals(Constants.DATA_COLOR.getRGB(), image.getRGB(40, 40));

		Gui.onEdt(() -> sketch.remove(box));
		// The same Graphics is painted again after the removal; the point must turn white, so
		// paint clears the whole area rather than drawing over the earlier picture.
		Gui.onEdt(() -> { sketch.paint(g); return null; });
		assertEquals(Color.WHITE.getRGB(), image.getRGB(40, 40));
	}
}
