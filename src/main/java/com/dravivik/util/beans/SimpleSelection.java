package com.dravivik.util.beans;

import javax.swing.tree.TreePath;

/**
 * A fixed selection of given objects. It has no tree paths and supports no clipboard commands.
 */
public class SimpleSelection extends AbstractSelection {

	/**
	 * Creates the selection.
	 * @param source the source of the selection
	 * @param objects the selected objects
	 */
	public SimpleSelection(Object source, Object[] objects) {
		super(source);
		for ( int c=0; c < objects.length; c++ ) {
			insertSelectedObjectAt(objects[c], c);
		}
	}

	/** Returns null: the objects have no tree paths. */
	public TreePath getSelectionPathAt(int selectionIndex) {
		return null;
	}

	/** Removes nothing; returns 0. */
	public int removeSelectedObjects() {
		return 0;
	}

	/** Copies nothing; returns 0. */
	public int copySelectedObjects() {
		return 0;
	}

	/** Cuts nothing; returns 0. */
	public int cutSelectedObjects() {
		return 0;
	}

	/** Returns false. */
	public boolean isPasteSupported() {
		return false;
	}

	/** Pastes nothing; returns 0. */
	public int pasteObjects() {
		return 0;
	}
}
