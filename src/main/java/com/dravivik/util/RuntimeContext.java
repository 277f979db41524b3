package com.dravivik.util;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * The user interface of the platform: modal Swing dialogs for prompts and messages.
 */
public class RuntimeContext {
	private final static Logger logger = Logger.getLogger(RuntimeContext.class.getName());

	/**
	 * Creates the context.
	 */
	public RuntimeContext() {
	}

	/**
	 * Shows a modal option dialog. The options are Strings (shown as buttons) or the
	 * AbstractButtons themselves; pressing one closes the dialog.
	 *
	 * @param message a String or a Component
	 * @return the index of the chosen option, or -1 if the dialog was closed
	 */
	public int prompt(String title, Object message, Object[] options) {
		final JOptionPane pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE,
			JOptionPane.DEFAULT_OPTION, null, options, null);
		ActionListener closer = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				pane.setValue(e.getSource());
			}
		};

		// JOptionPane does not wire component options: their action sets the value itself.
		for (int c = 0; c < options.length; c++) {
			if (options[c] instanceof AbstractButton)
				((AbstractButton) options[c]).addActionListener(closer);
		}
		try {
			JDialog dialog = pane.createDialog(getParent(null), title);
			dialog.setVisible(true);
			dialog.dispose();
		}
		finally {
			for (int c = 0; c < options.length; c++) {
				if (options[c] instanceof AbstractButton)
					((AbstractButton) options[c]).removeActionListener(closer);
			}
		}

		Object value = pane.getValue();
		for (int c = 0; c < options.length; c++) {
			if (options[c] == value)
				return c;
		}
		return -1;
	}

	/**
	 * Asks a yes/no question.
	 *
	 * @return true if the user answered yes
	 */
	public boolean prompt(String title, String message) {
		int rc = JOptionPane.showConfirmDialog(getParent(null), message, title,
			JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
		return rc == JOptionPane.YES_OPTION;
	}

	/**
	 * Shows an information message.
	 *
	 * @param source the reporting component, or null
	 */
	public void notify(Object source, String message) {
		JOptionPane.showMessageDialog(getParent(source), message, "Information",
			JOptionPane.INFORMATION_MESSAGE);
	}

	/**
	 * Shows an error and logs it.
	 *
	 * @param source the reporting component, or null
	 */
	public void notifyError(Object source, Throwable t) {
		logger.log(Level.WARNING, "Error reported", t);
		String msg = t.getMessage();
		if (msg == null)
			msg = t.toString();
		JOptionPane.showMessageDialog(getParent(source), msg, "Error",
			JOptionPane.ERROR_MESSAGE);
	}

	/** The source if it is a component, otherwise the active window (or null). */
	private static Component getParent(Object source) {
		if (source instanceof Component)
			return (Component) source;
		return KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();
	}
}
