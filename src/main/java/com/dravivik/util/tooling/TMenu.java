package com.dravivik.util.tooling;

import java.awt.Container;

import javax.swing.JMenu;

/**
 * A tool group whose instance is a JMenu, or a JPopupMenu when JPopupMenu.class is asked for.
 */
public class TMenu extends AbstractToolGroup {

	/**
	 * Uses createMenu; a null menu means no instance.
	 */
	protected Container createContainer(ToolContext context, Class type) {
		return createMenu(context, type);
	}

	/**
	 * Creates the empty menu of an instance.
	 * @param context the tool context
	 * @param type the requested type
	 * @return a new JMenu, or null for no menu
	 */
	protected JMenu createMenu(ToolContext context, Class type) {
		return new JMenu();
	}

	/**
	 * Sets text, icon and tooltip of a JMenu and enables it by the condition. Null, other objects
	 * and menus not yet bound are accepted.
	 */
	protected void refreshInstance(Object instance) {
		super.refreshInstance(instance);
		if (instance instanceof JMenu) {
			JMenu m = (JMenu) instance;
			m.setText(getText());
			m.setIcon(getIcon());
			m.setToolTipText(getTooltip());
		}
	}
}
