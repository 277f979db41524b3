package com.dravivik.util.beans;

/**
 * A view or component that has a current {@link Selection}.
 */
public interface Selectable {

	/** Returns the current selection. */
	Selection getSelection();
}
