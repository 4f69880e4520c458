/*
 * Defines an AWT event whose id is a tool's state code, and converts between state codes and their
 * lowercase names by offset from FIRST_STATE.
 */
package minonia.tools;

import java.awt.AWTEvent;

/**
* Event sent when the state of a tool changes.
*/

public class ToolStateEvent extends AWTEvent {
	// possible tool states
	public static final int FIRST_STATE = 2000;
	public static final int CREATED = 2000;
	public static final int INITIALIZED = 2001;
	public static final int RUNNING = 2002;
	public static final int DONE = 2003;
	public static final int DEAD = 2004;

	public static final String[] STATUS_NAMES = {"created", "initialized", "running", "done", "dead"};
	public static final int LAST_STATE = 2003;


	public ToolStateEvent(AbstractTool tool, int state) {
		super(tool,state);
	}

	public ToolStateEvent(String label, int state) {
		super(label,state);
	}

	public static String getStatusName(int state) {
		// The index is the code minus 2000, so RUNNING (2002) gives "running"; codes outside 2000
		// to 2004 throw an index exception.
		return STATUS_NAMES[state-FIRST_STATE];
	}

	public static int getStatusInt(String state_name) {
		// Matching ignores case, and a name that matches no entry leaves the index at 0, so it
		// maps to CREATED (2000).
		int state = 0;
		for (int i = 0; i < STATUS_NAMES.length; i++) {
			if (state_name.equalsIgnoreCase(STATUS_NAMES[i])) {
				state = i;
				break;
			}
		}
		return state + FIRST_STATE;
	}
}
