package com.dravivik.util.tooling;

import java.awt.Container;

import javax.swing.JToolBar;

/**
 * A tool group whose instance is a JToolBar; its actions become buttons.
 */
public class TToolBar extends AbstractToolGroup {

	/**
	 * @return a new JToolBar
	 */
	protected Container createContainer(ToolContext context, Class type) {
		return new JToolBar();
	}
}
