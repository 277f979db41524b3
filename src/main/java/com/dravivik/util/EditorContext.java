package com.dravivik.util;

import javax.swing.Icon;

/**
 * The host of an {@link Editor}: lets the editor update the title, icon,
 * tooltip and dirty flag that are shown for it.
 */
public interface EditorContext {
	/** Sets the title shown for the editor. */
	void setTitle(String title);

	/** Sets the icon shown for the editor. */
	void setIcon(Icon icon);

	/** Sets the tooltip shown for the editor. */
	void setTooltip(String tooltip);

	/** Marks the editor as holding unsaved changes, or not. */
	void setDirty(boolean dirty);
}
