package com.dravivik.util.tooling;

import java.awt.Container;

import javax.swing.JMenuBar;

/**
 * A tool group whose instance is a JMenuBar; its children become menus.
 */
public class TMenuBar extends AbstractToolGroup {

	/**
	 * @return a new JMenuBar
	 */
	protected Container createContainer(ToolContext context, Class type) {
		return new JMenuBar();
	}
}
