package com.dravivik.util.swing;

/**
 * Base class of look-and-feel styles.
 */
public abstract class AbstractLookAndFeelStyle
	implements LookAndFeelStyle {

	/** Constructor */
	public AbstractLookAndFeelStyle() {
	}

	/** @see LookAndFeelStyle#getName() */
	public abstract String getName();

	public String toString() {
		return String.valueOf(getName());
	}

}
