package com.dravivik.util.swing;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;

import javax.swing.JPanel;

/**
 * A panel that paints a custom background: a paint (a colour or a tiled texture) over the whole
 * panel and, if set, an image stretched to the panel. With the custom background off it paints
 * like a plain panel.
 */
public class BackgroundPanel
	extends JPanel {

	private static final long serialVersionUID = -4046190711870271460L;

	private boolean customBackgroundEnabled;
	private transient Paint backgroundPaint;
	private transient Image backgroundImage;

	/** Constructor */
	public BackgroundPanel() {
	}

	/** Switches the custom background on or off. */
	public void setCustomBackgroundEnabled(boolean enabled) {
		this.customBackgroundEnabled = enabled;
		repaint();
	}

	/** Sets the paint that fills the panel (a colour, or a texture anchored at 0,0). */
	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
		repaint();
	}

	/** Sets the image drawn stretched over the paint, or null for none. */
	public void setBackgroundImage(Image image) {
		this.backgroundImage = image;
		repaint();
	}

	protected void paintComponent(Graphics g) {
		if ( ! customBackgroundEnabled ) {
			super.paintComponent(g);
			return;
		}
		Graphics2D g2 = (Graphics2D)g.create();
		try {
			g2.setPaint(backgroundPaint != null ? backgroundPaint : getBackground());
			g2.fillRect(0, 0, getWidth(), getHeight());
			if ( backgroundImage != null ) {
				g2.drawImage(backgroundImage, 0, 0, getWidth(), getHeight(), this);
			}
		}
		finally {
			g2.dispose();
		}
	}

}
