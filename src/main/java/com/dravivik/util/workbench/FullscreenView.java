package com.dravivik.util.workbench;

import com.dravivik.util.swing.FullscreenSupport;

/**
 * Interface to make a View or other visible component a "Fullscreen" component.
 */
public interface FullscreenView {

	/**
	 * @return FullscreenSupport object bound to this View.
	 */
	public FullscreenSupport getFullscreenSupport();

}
