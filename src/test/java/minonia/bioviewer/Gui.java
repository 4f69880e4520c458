package minonia.bioviewer;

import minonia.MinoniaProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Helpers for the tests that open the main window (they need a display). */
class Gui {
	static final String VIEWERS = "src/test/resources/viewers";

	/** The shipped settings on the viewers' sample repository, with the data folder in dir. */
	static String settings(File dir) throws Exception {
		MinoniaProperties props = new MinoniaProperties("minonia.prop");
		props.setProperty("XML-REPOSITORY", VIEWERS + "/repository.xml");
		// The trailing slash is kept, since file names are joined onto this path directly.
		props.setProperty("DATA-DIRECTORY", dir.getPath() + "/");
		File file = new File(dir, "minonia.prop");
		try (OutputStream out = new FileOutputStream(file)) {
			props.store(out, null);
		}
		return file.getPath();
	}

	/** Runs the call on the event thread, as the program's own handlers run. */
	static <T> T onEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		// An exception thrown by the call is carried out of invokeAndWait and rethrown as is,
		// instead of wrapped in an InvocationTargetException.
		AtomicReference<Exception> failure = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try { result.set(call.call()); } catch (Exception e) { failure.set(e); }
		});
		if (failure.get() != null) throw failure.get();
		return result.get();
	}

	/** A main window with an empty workspace, as Bioviewer.main opens it. */
	static Bioviewer open(String settings) throws Exception {
		return onEdt(() -> {
			Bioviewer window = new Bioviewer(settings);
			window.addWorkspace(null);
			return window;
		});
	}

	static void closeAll() throws Exception {
		onEdt(() -> {
			for (Frame f : Frame.getFrames()) f.dispose();
			return null;
		});
	}

	/**
	 * Searches depth first. A component that matches is still searched into, so nested matches are
	 * found too.
	 */
	static <T extends Component> List<T> find(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(find((Container) child, type));
		}
		return found;
	}

	/** The button (or radio button) of the given text. */
	static AbstractButton button(Container c, String text) {
		for (AbstractButton b : find(c, AbstractButton.class))
			if (text.equals(b.getText()) || text.equals(b.getActionCommand())) return b;
		throw new AssertionError("no button " + text);
	}

	/** Starts the action on the event thread and answers the file dialog it opens with the file. */
	static void chooseFile(Runnable action, File file) throws Exception {
		answer(action, JFileChooser.class, c -> { c.setSelectedFile(file); c.approveSelection(); });
	}

	/** Starts the action on the event thread and presses OK in the message it shows. */
	static void dismissMessage(Runnable action) throws Exception {
		answer(action, JOptionPane.class, p -> button(p, "OK").doClick());
	}

	static <T extends Component> void answer(Runnable action, Class<T> type, Consumer<T> answer) throws Exception {
		// invokeLater, not invokeAndWait: a modal dialog opened by the action blocks until it is
		// answered. The loop polls the windows every 50 ms for 200 rounds, about 10 s, before
		// failing.
		SwingUtilities.invokeLater(action);
		for (int i = 0; i < 200; i++) {
			for (java.awt.Window w : java.awt.Window.getWindows()) {
				List<T> found = w.isShowing() ? find(w, type) : new ArrayList<T>();
				if (!found.isEmpty()) {
					onEdt(() -> { answer.accept(found.get(0)); return null; });
					onEdt(() -> null); // the action has finished
					return;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Sends a mouse event (button 1 or 3) to the component, as the user's mouse does. */
	static void mouse(Component c, int id, int x, int y, int button) throws Exception {
		onEdt(() -> {
			int mask = button == 1 ? java.awt.event.InputEvent.BUTTON1_DOWN_MASK : java.awt.event.InputEvent.BUTTON3_DOWN_MASK;
			// Only a press of button 3 is flagged as the popup trigger. The click count is always
			// 1.
			boolean popup = button == 3 && id == java.awt.event.MouseEvent.MOUSE_PRESSED;
			c.dispatchEvent(new java.awt.event.MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, 1, popup,
				button == 1 ? java.awt.event.MouseEvent.BUTTON1 : java.awt.event.MouseEvent.BUTTON3));
			return null;
		});
	}

	/** The showing menu item (of a menu or popup) of the given text. */
	static javax.swing.JMenuItem menuItem(String text) {
		for (java.awt.Window w : java.awt.Window.getWindows())
			for (javax.swing.JMenuItem item : find(w, javax.swing.JMenuItem.class))
				if (item.isShowing() && text.equals(item.getText())) return item;
		throw new AssertionError("no menu item " + text);
	}

	static void click(AbstractButton b) throws Exception {
		onEdt(() -> { b.doClick(); return null; });
	}
}
