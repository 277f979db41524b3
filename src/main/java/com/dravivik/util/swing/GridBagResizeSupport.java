package com.dravivik.util.swing;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/**
 * Lays out the children of a GridBag panel again whenever the panel is resized.
 */
public class GridBagResizeSupport
	extends ComponentAdapter {

	/** Registers itself on the panel. */
	public GridBagResizeSupport(JPanel panel) {
		panel.addComponentListener(this);
	}

	public void componentResized(ComponentEvent e) {
		JPanel panel = (JPanel)e.getComponent();
		panel.revalidate();
		panel.repaint();
	}

}
