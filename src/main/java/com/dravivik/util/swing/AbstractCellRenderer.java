package com.dravivik.util.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * Base class of panel cell renderers that draw over a transparent list: a selected cell gets a
 * translucent selection fill, a focused cell the focus border.
 */
public abstract class AbstractCellRenderer
	extends JPanel {

	private static final long serialVersionUID = -2210584460379470223L;

	private boolean selected;
	private boolean focus;

	/** Constructor */
	public AbstractCellRenderer() {
	}

	/** Sets whether the cell is drawn selected. */
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/** Sets whether the cell is drawn with the focus mark. */
	public void setFocus(boolean focus) {
		this.focus = focus;
	}

	protected void paintComponent(Graphics g) {
		if ( selected ) {
			Color c = UIManager.getColor("List.selectionBackground");
			if ( c == null ) c = Color.BLUE;
			g.setColor(new Color(c.getRed(), c.getGreen(), c.getBlue(), 96));
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		super.paintComponent(g);
		if ( focus ) {
			Border b = UIManager.getBorder("List.focusCellHighlightBorder");
			if ( b != null ) {
				b.paintBorder(this, g, 0, 0, getWidth(), getHeight());
			}
			else {
				g.setColor(getForeground());
				g.drawRect(0, 0, getWidth()-1, getHeight()-1);
			}
		}
	}

}
