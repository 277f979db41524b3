package com.dravivik.util.swing;

import java.awt.GraphicsConfiguration;

import javax.swing.JFrame;

/**
 * Tells whether the frame of a full-screen capable view is in full-screen mode.
 */
public class FullscreenSupport {

	private JFrame frame;

	/** Binds this support to a frame, or unbinds it with null. */
	public void setFrame(JFrame frame) {
		this.frame = frame;
	}

	/** True while the bound frame is the full-screen window of its screen. */
	public boolean isWindowFullscreen() {
		JFrame f = frame;
		if ( f == null ) return false;
		GraphicsConfiguration gc = f.getGraphicsConfiguration();
		return gc != null && gc.getDevice().getFullScreenWindow() == f;
	}

}
