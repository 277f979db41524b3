package com.dravivik.util.status;

import java.awt.FlowLayout;

import javax.swing.JPanel;

/**
 * A horizontal, transparent bar that holds the components of a TStatusBar's tools.
 */
public class StatusBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Creates an empty status bar.
	 */
	public StatusBar() {
		super(new FlowLayout(FlowLayout.LEFT, 2, 0));
		setOpaque(false);
	}
}
