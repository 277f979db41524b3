/*
 * Undo manager that notifies its own listeners when an edit is accepted and refreshes the
 * workbench after undo or redo. addEdit forwards to UndoManager and fires undoableEditHappened
 * only if the edit was taken, so rejected edits raise no event. FINE logging traces each added,
 * undone and redone edit.
 */
package com.dravivik.util.workbench;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.EventListenerList;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

public class WorkbenchUndoManager extends UndoManager {
	private static final long serialVersionUID = -1787245729665531234L;
	private static final Logger logger = Logger.getLogger(WorkbenchUndoManager.class.getName());

	private final EventListenerList undoableEditListeners = new EventListenerList();
	private Workbench workbench;

	/**
	 * Without a workbench, undo and redo still work but skip the refresh.
	 */
	protected WorkbenchUndoManager() {
		super();
	}

	public WorkbenchUndoManager(Workbench workbench) {
		this();
		setWorkbench(workbench);
	}

	protected Workbench getWorkbench() {
		return workbench;
	}

	protected void setWorkbench(Workbench workbench) {
		this.workbench = workbench;
	}

	public synchronized boolean addEdit(UndoableEdit anEdit) {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("addEdit: " + anEdit);
		}
		if (super.addEdit(anEdit)) {
			fireUndoableEditHappened(anEdit);
			return true;
		}
		return false;
	}

	protected void undoTo(UndoableEdit edit) throws CannotUndoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("undoTo: " + edit);
		}
		try {
			super.undoTo(edit);
		} finally {
			Workbench wb = getWorkbench();
			if (wb != null) {
				wb.refresh();
			}
		}
	}

	protected void redoTo(UndoableEdit edit) throws CannotRedoException {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("redoTo: " + edit);
		}
		try {
			super.redoTo(edit);
		} finally {
			Workbench wb = getWorkbench();
			if (wb != null) {
				wb.refresh();
			}
		}
	}

	protected synchronized void addUndoableEditListener(UndoableEditListener l) {
		undoableEditListeners.add(UndoableEditListener.class, l);
	}

	protected synchronized void removeUndoableEditListener(UndoableEditListener l) {
		undoableEditListeners.remove(UndoableEditListener.class, l);
	}

	protected synchronized void fireUndoableEditHappened(UndoableEdit edit) {
		Object[] ll = undoableEditListeners.getListenerList();
		// The event object is built only when at least one listener exists.
		if (ll.length > 0) {
			UndoableEditEvent ev = new UndoableEditEvent(this, edit);
			// EventListenerList stores class and listener pairs, so the listeners sit at odd
			// indexes. With two listeners the array length is 4, and c visits 1 and 3.
			for(int c=1; c < ll.length; c+=2) {
				((UndoableEditListener)ll[c]).undoableEditHappened(ev);
			}
		}
	}
}
