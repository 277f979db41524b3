package com.dravivik.util.tooling;

import java.util.EventObject;

/**
 * Reports children added to or removed from a tool group.
 */
public class ToolEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private Tool[] children;

	/**
	 * @param source the group
	 * @param children the children added or removed
	 */
	public ToolEvent(ToolGroup source, Tool[] children) {
		super(source);
		this.children = children;
	}

	/**
	 * @return the children added or removed
	 */
	public Tool[] getChildren() {
		return children;
	}
}
