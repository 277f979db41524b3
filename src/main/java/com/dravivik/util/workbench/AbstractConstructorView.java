package com.dravivik.util.workbench;

import com.dravivik.util.beans.BeanObserver;

import java.util.logging.Logger;

/**
 * A <code>View</code> that is a part of a view constructor.
 */

public abstract class AbstractConstructorView
        extends View {
    /**
     * Handles focus changes.
     * Any <code>BeanObserver</code> view focused by the user
     * becomes the <i>target component</i>.
     */
    protected class ViewFocusHandler
            implements ViewFocusListener {

        /**
         * Constructor.
         */
        public ViewFocusHandler() {
        }

        public void viewFocusChanged(ViewFocusEvent e) {
            handleViewFocusChanged(e);
        }
    }

    private Perspective perspective;
    /**
     * One handler per view, so the exact listener registered with a perspective can later be
     * removed from it.
     */
    private ViewFocusHandler viewFocusHandler = new ViewFocusHandler();
    private BeanObserver selectedBeanObserver;

    private static final Logger logger =
            Logger.getLogger(AbstractConstructorView.class.getName());

    /**
     * Constructor.
     */
    public AbstractConstructorView() {
    }

    /**
     * Closes the view.
     */
    public synchronized void close() {
        super.close();
        // The reference is dropped only after super.close(), so a later publish falls back to the
        // scratchpad view.
        selectedBeanObserver = null;
    }

    /**
     * @return the object viewer that is currently on focus
     */
    public BeanObserver getSelectedBeanObserver() {
        return selectedBeanObserver;
    }

    /**
     * Sets the view having focus.
     */
    public void setSelectedBeanObserver(BeanObserver selectedBeanObserver) {
        this.selectedBeanObserver = selectedBeanObserver;
    }

    /**
     * The default implementation makes any other focused
     * <code>BeanObserver</code> view the selected bean observer.
     */
    protected void handleViewFocusChanged(ViewFocusEvent e) {
        View view = e.getView();
        if (view != null) {
            // Focus moving to this view itself, to a null view, or to a view that is not a
            // BeanObserver leaves the current selection unchanged.
            if (view == this) {
                return;
            } else {
                if (view instanceof BeanObserver) {
                    setSelectedBeanObserver((BeanObserver) view);
                    return;
                }
            }
        }
    }

    protected synchronized void parentChanged(View oldParent, View newParent) {
        super.parentChanged(oldParent, newParent);
        Perspective newPers = getPerspective();
        // A parent change that keeps the same perspective must not register the handler a second
        // time.
        if (newPers == perspective) {
            return;
        }
        // Detach from the old perspective before attaching to the new one, so only one perspective
        // ever notifies this view.
        if (perspective != null) {
            perspective.removeViewFocusListener(viewFocusHandler);
        }
        perspective = newPers;
        if (perspective != null) {
            perspective.addViewFocusListener(viewFocusHandler);
        }
    }

    /**
     * Adds the specified object to the selected bean observer,
     * falling back to the default scratchpad view.
     */
    protected synchronized boolean publish(Object obj)
            throws Exception {
        // The field is read once, so the target cannot change between the checks and the call
        // below.
        BeanObserver observer = selectedBeanObserver;
        logger.fine("Target: "+observer);
        if (observer != null) {
            try {
                if (observer instanceof View) {
                    ((View)observer).toFront();
                }
                // A false return or any Throwable falls through to the default scratchpad view
                // instead of ending the call.
                if (observer.addBean(obj)) {
                    return true;
                }
            } catch(Throwable e) {
                handleException(e);
            }
        }
        /* use the default scratchpad view */
        observer = WorkbenchExtensions.getDefaultScratchpadView(perspective);
        try {
            if (observer instanceof View) {
                ((View)observer).toFront();
            }
            if (observer.addBean(obj)) {
                return true;
            }
        } catch(Throwable e) {
            handleException(e);
        }
        /* no success */
        logger.fine("DEBUG: failed to publish: object="+obj+", observer="+observer);
        return false;
    }
}
