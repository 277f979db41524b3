package com.dravivik.util.tooling;

/**
 * A tool that has child tools. Its instances (menu bar, menu, pop-up menu, tool bar, status bar)
 * hold the instances of its children.
 */
public interface ToolGroup extends Tool {

	/**
	 * @return the number of child tools, separators included
	 */
	int getChildCount();

	/**
	 * @param l the listener to add
	 */
	void addToolListener(ToolListener l);

	/**
	 * @param l the listener to remove
	 */
	void removeToolListener(ToolListener l);
}
