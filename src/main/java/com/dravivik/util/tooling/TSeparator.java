package com.dravivik.util.tooling;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

/**
 * A separator between the tools of a group.
 */
public class TSeparator extends AbstractTool {

	/**
	 * Creates a menu separator for a menu item type or the default type (null), a tool bar
	 * separator for a button or tool bar type, and a vertical separator otherwise (menu bar,
	 * status bar).
	 */
	public Object createInstance(ToolContext context, Class type) {
		JSeparator sep;
		if (type == null || (JMenuItem.class.isAssignableFrom(type) && type != JMenu.class) || type == JPopupMenu.class) {
			sep = new JPopupMenu.Separator();
		} else if (type == JButton.class || type == JToolBar.class) {
			sep = new JToolBar.Separator();
		} else {
			sep = new JSeparator(SwingConstants.VERTICAL);
		}
		addInstance(sep, context);
		return sep;
	}

	/**
	 * A separator has nothing to refresh.
	 */
	protected void refreshInstance(Object instance) {
	}
}
