/*
 * Tracks which view has focus and what is selected in it, following the workbench's active
 * perspective. Attaching a workbench registers a perspective listener and hooks the current
 * perspective. Focus events from that perspective then set the focused view and the selection, and
 * each view change is pushed to the registered ViewFocusConditions. Listener registrations are
 * moved on every change, so only the current workbench and perspective are observed.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;

import java.awt.Component;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class WorkbenchSelectionManager extends AbstractSelectionManager {
    private Workbench workbench;
    private Perspective perspective;
    private View view;
    private WorkbenchHandler workbenchHandler;
    private ViewFocusHandler viewFocusHandler;
    /**
     * This is a HashSet, so adding a condition twice keeps one entry, and the notification order
     * is not fixed.
     */
    private Set viewFocusConditions;

    public WorkbenchSelectionManager(Workbench wb) {
        this.workbenchHandler = new WorkbenchHandler();
        this.viewFocusHandler = new ViewFocusHandler();
        this.viewFocusConditions = new HashSet();
        // Runs after the handlers are built, because setWorkbench registers workbenchHandler at
        // once.
        setWorkbench(wb);
    }

    public Workbench getWorkbench() {
        return this.workbench;
    }

    /**
     * Passing the same workbench does nothing. Otherwise the old listener is detached and the new
     * workbench's current perspective is adopted, or null when wb is null.
     */
    protected synchronized void setWorkbench(Workbench wb) {
        if (this.workbench == wb) {
            return;
        }
        if (this.workbench != null) {
            this.workbench.removeWorkbenchListener(this.workbenchHandler);
        }
        this.workbench = wb;
        Perspective pers = null;
        if (this.workbench != null) {
            this.workbench.addWorkbenchListener(this.workbenchHandler);
            pers = this.workbench.getPerspective();
        }
        setPerspective(pers);
    }

    public Perspective getPerspective() {
        return this.perspective;
    }

    protected synchronized void setPerspective(Perspective pers) {
        if (this.perspective == pers) {
            return;
        }
        if (this.perspective != null) {
            this.perspective.removeViewFocusListener(this.viewFocusHandler);
        }
        this.perspective = pers;
        if (this.perspective != null) {
            this.perspective.addViewFocusListener(this.viewFocusHandler);
        }
    }

    public View getView() {
        return this.view;
    }

    /**
     * Conditions fire only when the view actually changes. The notification itself runs under the
     * lock taken by fireViewFocusChanged.
     */
    protected void setView(View v) {
        if (this.view == v) {
            return;
        }
        this.view = v;
        fireViewFocusChanged();
    }

    public synchronized void addViewFocusCondition(ViewFocusCondition condition) {
        if (condition == null) {
            return;
        }
        this.viewFocusConditions.add(condition);
        // The current view is pushed at once, so a new condition starts in step without waiting
        // for the next focus change.
        condition.viewFocusChanged(this.view);
    }

    public synchronized void removeViewFocusCondition(ViewFocusCondition condition) {
        this.viewFocusConditions.remove(condition);
    }

    protected synchronized void fireViewFocusChanged() {
        View v = this.view;
        Iterator i = this.viewFocusConditions.iterator();
        while (i.hasNext()) {
            ((ViewFocusCondition)i.next()).viewFocusChanged(v);
        }
    }

    protected class WorkbenchHandler implements WorkbenchListener {
        public void perspectiveActivated(Perspective p) {
            WorkbenchSelectionManager.this.setPerspective(p);
        }

        /**
         * Clears only if the deactivated perspective is the tracked one. A late deactivation of an
         * older perspective therefore leaves a newly activated one attached.
         */
        public void perspectiveDeactivated(Perspective p) {
            if (p == WorkbenchSelectionManager.this.perspective) {
                WorkbenchSelectionManager.this.setPerspective(null);
            }
        }

        public void perspectiveAdded(Perspective p) {
        }

        public void perspectiveClosed(Perspective p) {
        }

        public void perspectiveOpened(Perspective p) {
        }

        public void perspectiveRemoved(Perspective p) {
        }

        public void viewProviderAdded(ViewProvider vp) {
        }

        public void viewProviderRemoved(ViewProvider vp) {
        }
    }

    protected class ViewFocusHandler implements ViewFocusListener {
        public void viewFocusChanged(ViewFocusEvent e) {
            Component c = e.getComponent();
            View v = e.getView();
            // A view without a parent counts as no view, so focus from a detached view clears the
            // focused view.
            if (v != null && v.getParent() == null) {
                v = null;
            }
            Selection sel = null;
            // The nearest Selectable, starting with the focused component itself, supplies the
            // selection. For example, a plain table inside a Selectable panel uses the panel's
            // selection.
            while (c != null) {
                if (c instanceof Selectable) {
                    sel = ((Selectable)c).getSelection();
                    break;
                }
                c = c.getParent();
            }
            // The view's own selection is used only when no component on the parent chain is
            // Selectable.
            if (sel == null && v != null && v instanceof Selectable) {
                sel = ((Selectable)v).getSelection();
            }
            // View conditions are notified before the selection is applied.
            WorkbenchSelectionManager.this.setView(v);
            WorkbenchSelectionManager.this.setSelection(sel);
        }
    }
}
