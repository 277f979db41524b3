package com.dravivik.util.tooling;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JMenuItem;

/**
 * A tool whose instances are menu items or buttons. Choosing an instance calls invoke with that
 * instance.
 */
public abstract class TAction extends AbstractTool {

	/**
	 * Calls invoke with the component that fired.
	 */
	private ActionListener invoker = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			invoke(e.getSource());
		}
	};

	/**
	 * Creates a JMenuItem for a menu type (JMenuItem and its sub-types) or for the default type
	 * (null), and a JButton for any other type.
	 */
	public Object createInstance(ToolContext context, Class type) {
		AbstractButton b;
		if (type == null || JMenuItem.class.isAssignableFrom(type)) {
			b = new JMenuItem();
		} else {
			b = new JButton();
		}
		b.addActionListener(invoker);
		addInstance(b, context);
		return b;
	}

	/**
	 * Performs the action.
	 * @param instance the instance that was used, normally the Swing component
	 */
	public abstract void invoke(Object instance);

	/**
	 * Sets text, icon and tooltip of a button or menu item, and enables it by the condition.
	 * A button that has an icon shows no text. Other objects and null are ignored.
	 */
	protected void refreshInstance(Object instance) {
		if (instance instanceof AbstractButton) {
			AbstractButton b = (AbstractButton) instance;
			b.setIcon(getIcon());
			b.setText(b instanceof JMenuItem || getIcon() == null ? getText() : null);
			b.setToolTipText(getTooltip());
		}
		refreshEnabled(instance);
	}
}
