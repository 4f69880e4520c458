package minonia.tools;

import minonia.MinoniaProperties;

/**
 * A thread that runs an analysis tool in order to create output.
 * An overall session ID is generated, to ensure that the ID of
 * any item of output created will be unique when saved to disk.
 */

public abstract class AbstractTool extends Thread {
	/**
	 * Load time in milliseconds, shared by every tool in this run. Combined with the counter, it
	 * keeps IDs distinct across sessions saved to the same disk.
	 */
	protected static String sessionID = String.valueOf(System.currentTimeMillis());
	protected static int sessionCounter = 0;
	protected String ID;
	protected boolean DEBUG = false;
	protected int currentState = 0;
	protected String type = "UNKNOWN";
	protected ToolStateListener stateListener;
	protected String[][] parameters = null;

	/**
	 * Creates the tool with a unique identifier, in the "created" state.
	 * No data is assigned to the tool yet.
	 *
	 */
	public AbstractTool() {
		ID = generateID();
		currentState = ToolStateEvent.CREATED;
	}

	/**
	 * Generates a unique identifier from the session ID and a counter.
	 *
	 * @return a unique String identifier
	 */
	public static String generateID() {
		// The counter is appended with no separator. For example, session "1000" gives "10000",
		// then "10001".
		return sessionID + String.valueOf(sessionCounter++);
	}

	/**
	 * Returns the identifier associated with this tool
	 *
	 * @return the identifier associated with this tool
	 */
	public String getID() {
		return ID;
	}

	/**
	 * Returns the type of this tool.
	 *
	 * @return the type of this tool.
	 */
	public String getType() {
    return type;
  }

	public boolean createsNewObject() {
		return false;
	}

	/**
	 * Returns the current status of this tool
	 *
	 * @return the current status of this tool
	 */
	public int getCurrentState() {
		return currentState;
	}

	/**
	 * Turns debugging output on or off.
	 *
	 * @param d - set DEBUG to be true or false
	 */
	public void setDebug(boolean d) {
		DEBUG = d;
	}

	/**
	 * Sets up the parameters which have already been determine and which are
	 * to be used while running the tool;
	 *
	 * @param props - access to general properties established for this system
	 * @param params - an array of pairs of Strings.  Each pair consists of a
	 * 		parameter name and a parameter value.
	 */
	public void setParameters(MinoniaProperties props, String[][] params) throws ToolException {
		// Parameters may be set again while the tool is created or initialized. Any state numbered
		// above INITIALIZED is rejected.
		if (currentState > ToolStateEvent.INITIALIZED) {
			throw new ToolException("Cannot initialize tool once it is running or complete.");
		}

		// Stored before setParametersInternal runs, so getParameter already works inside it. If
		// the subclass throws, the new array stays but the state does not change.
		parameters = params;

		setParametersInternal(props, params);

		// Reached only after the subclass accepts the parameters; run() refuses any other state.
		setState(ToolStateEvent.INITIALIZED);
	}

	public abstract void setParametersInternal(MinoniaProperties props, String[][] params) throws ToolException;

	public String[][] getParameters() {
		return parameters;
	}

	/**
	 * First pair whose name matches wins. Returns null when no parameters are set or the name is
	 * absent.
	 */
	public String getParameter(String paramName) {
		if (parameters == null) {
			return null;
		}

		for ( int i=0; i<parameters.length; i++) {
			if (parameters[i][0].equals(paramName)) {
				return parameters[i][1];
			}
		}

		return null;
	}


	public void run() {
		// A second call, or a call before setParameters, only prints an error; runInternal is not
		// entered.
		if (currentState != ToolStateEvent.INITIALIZED) {
			System.err.println("Cannot run tool which is not in initialized state.");
		} else {
			setState(ToolStateEvent.RUNNING);
			runInternal();
		}
	}

	public abstract void runInternal();

	public void setState(int newState) {
		// Setting the same state again notifies no one.
		if (currentState == newState) {
			return;
		}
		currentState = newState;

		if (stateListener == null) {
			return;
		}

		ToolStateEvent e = new ToolStateEvent(this, newState);
		stateListener.stateChanged(e);
	}

  public synchronized void addToolStateListener(ToolStateListener l) {
  	// The multicaster chains listeners, so setState reaches them all through one reference.
  	stateListener = ToolStateMulticaster.add(stateListener,l);
  }

  public synchronized void removeToolStateListener(ToolStateListener l) {
   	stateListener = ToolStateMulticaster.remove(stateListener,l);
  }
}
