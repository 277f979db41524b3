package com.dravivik.util.tooling;

/**
 * A tool is a factory for Swing objects: menus, menu items, buttons, tool bars and the like.
 * Every instance it creates is bound to the tool context it was created with.
 */
public interface Tool {

	/**
	 * Creates an instance of the requested type, bound to the given context.
	 * @param context the tool context, may be null
	 * @param type the requested kind of instance (for example JMenuItem.class), may be null
	 * @return the new instance, or null if this tool makes none for the context
	 */
	Object createInstance(ToolContext context, Class type);

	/**
	 * Creates an instance of this tool's default type.
	 * @param context the tool context, may be null
	 * @return the new instance
	 */
	Object createInstance(ToolContext context);

	/**
	 * Brings every instance created by this tool up to date.
	 */
	void refresh();

	/**
	 * @return the sort key; higher comes first
	 */
	double getPriority();

	/**
	 * @return the label, may be null
	 */
	String getText();
}
