package com.dravivik.util.beans;

import java.util.EventObject;

/**
 * Tells that objects were added to or removed from a {@link Selection}.
 */
public class SelectionEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	/** Type of an event about objects added to the selection. */
	public static final int ADDED = 1;
	/** Type of an event about objects removed from the selection. */
	public static final int REMOVED = 2;

	private int type;
	private Object[] objects;

	/**
	 * Creates the event.
	 * @param source the source of the selection
	 * @param type {@link #ADDED} or {@link #REMOVED}
	 * @param objects the objects added or removed
	 */
	public SelectionEvent(Object source, int type, Object[] objects) {
		super(source);
		this.type = type;
		this.objects = objects;
	}

	/** Returns {@link #ADDED} or {@link #REMOVED}. */
	public int getType() {
		return type;
	}

	/** Returns the number of objects the event is about. */
	public int getObjectCount() {
		return objects.length;
	}

	/** Returns the i-th added or removed object. */
	public Object getObject(int i) {
		return objects[i];
	}
}
