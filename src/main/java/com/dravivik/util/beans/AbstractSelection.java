package com.dravivik.util.beans;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Keeps the selected objects in order and tells the listeners of each change. Subclasses track
 * their component and supply the tree paths and the clipboard commands.
 */
public abstract class AbstractSelection implements Selection {

	private Object source;
	private List objects = new ArrayList();
	private List listeners = new ArrayList();

	/**
	 * Creates an empty selection.
	 * @param source the source named in the events (the selection itself if null)
	 */
	public AbstractSelection(Object source) {
		this.source = (source != null) ? source : this;
	}

	/** Returns the number of selected objects. */
	public int getSelectionCount() {
		return objects.size();
	}

	/** Returns the number of selected objects. */
	public int getSelectedObjectCount() {
		return objects.size();
	}

	/** Returns the selected object at the index. */
	public Object getSelectedObjectAt(int index) {
		return objects.get(index);
	}

	/** Appends all selected objects to dst. */
	public void getSelectedObjects(Collection dst) {
		dst.addAll(objects);
	}

	/** Adds a selection listener. */
	public synchronized void addSelectionListener(SelectionListener l) {
		listeners.add(l);
	}

	/** Removes a selection listener. */
	public synchronized void removeSelectionListener(SelectionListener l) {
		listeners.remove(l);
	}

	/** Inserts an object at the index and tells the listeners it was added. */
	protected void insertSelectedObjectAt(Object o, int index) {
		objects.add(index, o);
		fireSelectionEvent(SelectionEvent.ADDED, o);
	}

	/** Returns the index of an object equal to o, or -1. */
	protected int getSelectedObjectIndex(Object o) {
		return objects.indexOf(o);
	}

	/** Removes the object at the index and tells the listeners it was removed. */
	protected void removeSelectedObjectAt(int index) {
		Object o = objects.remove(index);
		fireSelectionEvent(SelectionEvent.REMOVED, o);
	}

	/** Removes an object equal to o, if selected. */
	protected void removeSelectedObject(Object o) {
		int index = getSelectedObjectIndex(o);
		if ( index >= 0 ) {
			removeSelectedObjectAt(index);
		}
	}

	private void fireSelectionEvent(int type, Object o) {
		Object[] array;
		synchronized (this) {
			array = listeners.toArray();
		}
		SelectionEvent ev = new SelectionEvent(source, type, new Object[] { o });
		for ( int c=0; c < array.length; c++ ) {
			((SelectionListener)array[c]).selectionChanged(ev);
		}
	}
}
