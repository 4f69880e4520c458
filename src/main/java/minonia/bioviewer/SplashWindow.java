package minonia.bioviewer;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JWindow;

/**
 * A plain undecorated window that shows a splash image while the
 * program starts.
 */
public class SplashWindow extends JWindow {
	private static SplashWindow instance;

	private SplashWindow(URL imageURL) {
		JLabel image = new JLabel(new ImageIcon(imageURL));
		getContentPane().add(image);
		pack();
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
	}

	/** Shows the image in a splash window, unless one is showing already. */
	public static void splash(URL imageURL) {
		if (instance == null) {
			instance = new SplashWindow(imageURL);
			instance.setVisible(true);
		}
	}

	/** Closes the splash window. */
	public static void disposeSplash() {
		if (instance != null) {
			instance.dispose();
			instance = null;
		}
	}

	/** Calls the main method of the named class with the given arguments. */
	public static void invokeMain(String className, String[] args) {
		try {
			Method main = Class.forName(className).getMethod("main", String[].class);
			main.invoke(null, (Object) args);
		} catch (Exception e) {
			throw new IllegalStateException("Could not start " + className, e);
		}
	}
}
