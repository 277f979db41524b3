package com.dravivik.util.tooling;

import java.util.EventListener;

/**
 * Listens to the children of a tool group.
 */
public interface ToolListener extends EventListener {

	/**
	 * Called after children were added to the group.
	 * @param ev the event
	 */
	void childrenAdded(ToolEvent ev);

	/**
	 * Called after children were removed from the group.
	 * @param ev the event
	 */
	void childrenRemoved(ToolEvent ev);

	/**
	 * Called when a tool changed.
	 * @param tool the changed tool
	 */
	void toolChanged(Tool tool);
}
