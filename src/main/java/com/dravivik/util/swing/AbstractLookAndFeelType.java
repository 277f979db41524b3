package com.dravivik.util.swing;

import java.util.ArrayList;
import java.util.List;

import javax.swing.LookAndFeel;

/**
 * Base class of look-and-feel types: holds the name and the styles. Subclasses build the
 * look-and-feel.
 */
public abstract class AbstractLookAndFeelType
	implements LookAndFeelType {

	private String name;
	private List styles = new ArrayList();

	/** Constructor */
	public AbstractLookAndFeelType() {
	}

	/** @see LookAndFeelType#getName() */
	public String getName() {
		return name;
	}

	/** Sets the name of this type. */
	public void setName(String name) {
		this.name = name;
	}

	/** Adds a style to this type. */
	public void addStyle(LookAndFeelStyle style) {
		if ( style != null ) {
			styles.add(style);
		}
	}

	/**
	 * Returns the style of the given name, or the first style for a null name, or null.
	 */
	LookAndFeelStyle getStyle(String styleName) {
		for ( int c=0; c < styles.size(); c++ ) {
			LookAndFeelStyle s = (LookAndFeelStyle)styles.get(c);
			if ( styleName == null || styleName.equals(s.getName()) ) return s;
		}
		return null;
	}

	/** @see LookAndFeelType#getLookAndFeel(LookAndFeelStyle) */
	public abstract LookAndFeel getLookAndFeel(LookAndFeelStyle style);

}
