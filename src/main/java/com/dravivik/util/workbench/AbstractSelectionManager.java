/*
 * Tracks one Selection and relays its changes to registered SelectionCondition objects.
 * setSelection moves the shared SelectionHandler from the old selection to the new one, then
 * notifies, and the handler forwards each later change to fireSelectionChanged, which hands the
 * current selection to every condition. Conditions sit in a HashSet, so duplicates are ignored and
 * notification order is unspecified.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.SelectionEvent;
import com.dravivik.util.beans.SelectionListener;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Abstract base selection manager.
 */

public abstract class AbstractSelectionManager
        implements SelectionManager {

    /**
     * Handles selection changes.
     */
    protected class SelectionHandler
            implements SelectionListener {
        /**
         * Constructor.
         */
        public SelectionHandler() {
        }

        /**
         * @see SelectionListener#selectionChanged
         */
        public void selectionChanged(SelectionEvent ev) {
            // The event's contents are ignored; conditions receive the manager's current selection
            // instead.
            fireSelectionChanged();
        }
    }

    private Selection selection;
    private SelectionHandler selectionHandler = new SelectionHandler();
    private Set selectionConditions = new HashSet();

    /**
     * Constructor.
     */
    public AbstractSelectionManager() {
    }

    public Selection getSelection() {
        return selection;
    }

    /**
     * Updates the selection.
     */
    protected synchronized void setSelection(Selection sel) {
        // Setting the same instance again returns early, so the handler is never registered twice
        // and no notification fires.
        if (selection == sel) {
            return;
        }
        if (selection != null) {
            selection.removeSelectionListener(selectionHandler);
        }
        selection = sel;
        if (selection != null) {
            selection.addSelectionListener(selectionHandler);
        }
        fireSelectionChanged();
    }

    public synchronized void addSelectionCondition(SelectionCondition condition) {
        if (condition == null) {
            return;
        }
        selectionConditions.add(condition);
        // A new condition is told the current selection at once, which may be null, so it starts
        // in step.
        condition.selectionChanged(selection);
    }

    public synchronized void removeSelectionCondition(SelectionCondition condition) {
        selectionConditions.remove(condition);
    }

    /**
     * Notifies the conditions that the selection has changed.
     */
    protected synchronized void fireSelectionChanged() {
        Selection sel = selection;
        Iterator i = selectionConditions.iterator();
        while (i.hasNext()) {
            ((SelectionCondition)i.next()).selectionChanged(sel);
        }
    }
}
