package com.dravivik.util.swing;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/**
 * A list cell renderer for transparent lists: unselected cells paint no background.
 */
public class TransListCellRenderer
	extends DefaultListCellRenderer {

	private static final long serialVersionUID = 3001851627405310922L;

	/** Constructor */
	public TransListCellRenderer() {
	}

	public Component getListCellRendererComponent(JList list, Object value, int index,
		boolean isSelected, boolean cellHasFocus) {
		super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		setOpaque(isSelected);
		return this;
	}

}
