package com.dravivik.util;

/**
 * A component that edits something: it can be dirty, can save its
 * changes and is hosted by an {@link EditorContext}.
 */
public interface Editor {
	/**
	 * @return true if the editor holds unsaved changes
	 */
	boolean isDirty() throws Exception;

	/**
	 * Saves the changes of the editor.
	 */
	void save() throws Exception;

	/**
	 * Sets the context that hosts this editor.
	 */
	void setEditorContext(EditorContext ctx);
}
