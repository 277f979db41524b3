package com.dravivik.util.workbench;

import com.dravivik.util.tooling.ToolContext;

/**
 * SelectionToolContext extends ToolContext to allow access to the
 * selection state of the Workbench's active View.
 */
public interface SelectionToolContext extends ToolContext {

	/**
	 * Callers in this package check for null before using the result.
	 */
	public SelectionManager getSelectionManager();
}
