package minonia.tools;

import java.util.EventListener;

/**
* Listener for changes in the state of a tool.
*/

public interface ToolStateListener extends EventListener {
	public void stateChanged(ToolStateEvent e);
}
