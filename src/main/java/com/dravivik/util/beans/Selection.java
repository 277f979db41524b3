package com.dravivik.util.beans;

import java.util.Collection;

import javax.swing.tree.TreePath;

/**
 * The objects a user has selected in a view, with the commands that work on them.
 * The tree paths at 0..count-1 run parallel to the selected objects.
 */
public interface Selection {

	/** Returns the number of selection entries, one for each selected object. */
	int getSelectionCount();

	/** Returns the number of selected objects. */
	int getSelectedObjectCount();

	/** Returns the selected object at the index, in selection order. */
	Object getSelectedObjectAt(int index);

	/** Appends all selected objects, in selection order, to dst. */
	void getSelectedObjects(Collection dst);

	/** Returns the tree path of the selection entry at the index, or null. */
	TreePath getSelectionPathAt(int selectionIndex);

	/** Removes the selected objects from their containers; returns how many were removed. */
	int removeSelectedObjects();

	/** Copies the selected objects to the clipboard; returns how many were clipped. */
	int copySelectedObjects();

	/** Cuts the selected objects to the clipboard; returns how many were clipped. */
	int cutSelectedObjects();

	/** Returns true if objects can be pasted into this selection. */
	boolean isPasteSupported();

	/** Pastes the clipboard objects into this selection; returns how many were pasted. */
	int pasteObjects();

	/** Adds a listener that is told of every change of the selected objects. */
	void addSelectionListener(SelectionListener l);

	/** Removes a selection listener. */
	void removeSelectionListener(SelectionListener l);
}
