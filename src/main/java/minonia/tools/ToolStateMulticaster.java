/*
 * Chains ToolStateListener objects into a binary tree of multicaster nodes, so that one reference
 * fans each ToolStateEvent out to every listener. add and remove return the new head, which
 * callers must store in place of the old one.
 */
package minonia.tools;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

public class ToolStateMulticaster extends AWTEventMulticaster implements ToolStateListener {
	protected ToolStateMulticaster(EventListener a, EventListener b) {
		super(a,b);
	}


	public static ToolStateListener add(ToolStateListener a,
										ToolStateListener b) {
		return (ToolStateListener) addInternal(a,b);
	}

	public static ToolStateListener remove(ToolStateListener l,
										   ToolStateListener oldl) {
		return (ToolStateListener) removeInternal(l,oldl);
	}

	protected static EventListener addInternal(
							EventListener a, EventListener b) {
		// A null side returns the other side unchanged, so a lone listener is stored without
		// wrapping.
		if (a == null)
			return b;
		if (b == null)
			return a;

		return new ToolStateMulticaster(a,b);
	}

	protected EventListener remove(EventListener oldl) {
		if (oldl == a) {
			return b;
		}

		if (oldl == b) {
			return a;
		}

		// Neither child is the target, so both subtrees are searched; if neither changed, this
		// same node is returned.
		EventListener newa = removeInternal(a,oldl);
		EventListener newb = removeInternal(b,oldl);
		if (newa == a && newb == b) {
			return this;
		}

		return addInternal(newa,newb);
	}

	/**
	 * Calls a before b, so listeners fire in the order they were added.
	 */
	public void stateChanged(ToolStateEvent e) {
		if (a != null) ((ToolStateListener) a).stateChanged(e);
		if (b != null) ((ToolStateListener) b).stateChanged(e);
	}

}
