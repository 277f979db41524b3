package com.dravivik.util.beans;

import java.util.EventListener;

/**
 * Listens for changes of a {@link Selection}.
 */
public interface SelectionListener extends EventListener {

	/** Called after objects were added to or removed from the selection. */
	void selectionChanged(SelectionEvent ev);
}
