package com.dravivik.util.swing;

import javax.swing.LookAndFeel;

/**
 * A look-and-feel the user can choose, with its styles.
 * 
 * @see LookAndFeelManager
 */
public interface LookAndFeelType {

	/** The name of the look-and-feel type. */
	String getName();

	/**
	 * Builds the look-and-feel for a style.
	 * @param style one of the type's styles, or null for its default
	 * @return the look-and-feel, or null if it cannot be created
	 */
	LookAndFeel getLookAndFeel(LookAndFeelStyle style);

}
