package com.dravivik.util.swing;

import java.awt.Color;

import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A tree cell renderer for transparent trees: unselected rows paint no background.
 */
public class TransTreeCellRenderer
	extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -6178386264542812606L;

	/** Constructor */
	public TransTreeCellRenderer() {
		setOpaque(false);
		// A plain (non-UIResource) colour survives a look-and-feel change.
		setBackgroundNonSelectionColor(new Color(0, 0, 0, 0));
	}

}
