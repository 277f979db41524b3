package com.dravivik.util.swing;

/**
 * A style (e.g. a theme or colour scheme) of a look-and-feel type.
 */
public interface LookAndFeelStyle {

	/** The name of the style. */
	String getName();

}
