/*
 * Stand-in for Cytoscape 2.x (a whole host program that no registry serves):
 * only the members that minonia.bioviewer.CytoscapeView calls.
 */
package cytoscape;

/** Start-up of the program from its command-line options. */
public class CytoscapeInit {
	private static final String HELP = "options: -props <file>  -headless  -noDialog";

	/** Takes the options; false if one of them is not known. */
	public boolean init(String[] args) {
		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-props")) i++;
			else if (!args[i].equals("-headless") && !args[i].equals("-noDialog")) return false;
		}
		return true;
	}

	public String getHelp() {
		return HELP;
	}
}
