package com.dravivik.util.beans;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The clipboard of beans shared by the views. It holds the clipped beans with their
 * {@link ClipSource}, and reports each paste back to that source.
 */
public class ClipboardManager {

	private Clipboard clipboard = new Clipboard("Beans");
	private List objects = new ArrayList();
	private ClipSource source;
	private List listeners = new ArrayList();

	/** Creates an empty clipboard. */
	public ClipboardManager() {
	}

	/**
	 * Replaces the contents with the beans. The previous owner loses ownership, and the
	 * listeners are told of the change.
	 * @param beans the clipped beans
	 * @param owner the new owner of the contents
	 * @param source the source of the beans, which declares the clip action
	 */
	public void setContents(Collection beans, ClipboardOwner owner, ClipSource source) {
		synchronized (this) {
			this.objects = new ArrayList(beans);
			this.source = source;
			clipboard.setContents(new BeanTransferable(objects), owner);
		}
		fireClipboardChanged();
	}

	/** Returns the clipped beans, or null if the clipboard holds none. */
	public synchronized Collection getObjects() {
		if ( objects.isEmpty() ) return null;
		return new ArrayList(objects);
	}

	/**
	 * Returns the clip action of the contents, {@link ClipSource#CUT} or {@link ClipSource#COPY},
	 * or 0 if there is no source.
	 */
	public synchronized int getClipAction() {
		return (source != null) ? source.getClipAction() : 0;
	}

	/** Reports to the source of the contents that a clipped object was pasted with the clip action. */
	public void objectTransferred(Object o, int clipAction) {
		ClipSource s;
		synchronized (this) {
			s = source;
		}
		if ( s != null ) {
			s.objectTransferred(o, clipAction);
		}
	}

	/** Returns the contents as a Transferable, or null if empty. */
	public Transferable getTransferable() {
		return clipboard.getContents(this);
	}

	/** Adds a listener told of each change of the contents. */
	public synchronized void addClipboardListener(ClipboardListener l) {
		listeners.add(l);
	}

	/** Removes a clipboard listener. */
	public synchronized void removeClipboardListener(ClipboardListener l) {
		listeners.remove(l);
	}

	private void fireClipboardChanged() {
		Object[] array;
		synchronized (this) {
			array = listeners.toArray();
		}
		for ( int c=0; c < array.length; c++ ) {
			((ClipboardListener)array[c]).clipboardChanged(this);
		}
	}
}
