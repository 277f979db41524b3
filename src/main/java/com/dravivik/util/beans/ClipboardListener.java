package com.dravivik.util.beans;

import java.util.EventListener;

/**
 * Listens for changes of the contents of a {@link ClipboardManager}.
 */
public interface ClipboardListener extends EventListener {

	/** Called after the clipboard contents changed. */
	void clipboardChanged(ClipboardManager manager);
}
