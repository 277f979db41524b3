package com.dravivik.util.status;

import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Container;

/**
 * A tool group whose instance is a StatusBar holding the components of its tools.
 */
public class TStatusBar extends AbstractToolGroup {

	/**
	 * @return a new StatusBar
	 */
	protected Container createContainer(ToolContext context, Class type) {
		return new StatusBar();
	}
}
