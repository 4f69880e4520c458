package minonia.demos;

import minonia.bioviewer.Bioviewer;

/**
 * Starts the main window of the workbench, as Splasher asks for it.
 * The settings file is the optional first argument.
 */
public class BioviewerDemo {
	public static void main(String[] args) {
		Bioviewer.main(args);
	}
}
