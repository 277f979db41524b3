package com.dravivik.util.workbench;

import com.dravivik.util.Editor;
import com.dravivik.util.EditorContext;
import com.dravivik.util.Platform;

import java.awt.Component;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.event.EventListenerList;
import javax.swing.undo.UndoManager;

/**
 * A view provides either UI and some level of functionality to the user.
 * 
 * <p>
 * Views are visual containers that either provide UI or don't. They can
 * contain child views that are represented arbitrarily in the UI as the
 * container sees fit.
 * </p>
 */
public abstract class View extends AbstractWorkbenchObject implements Editor {

   public static final String VIEW_LISTENER_LIST = View.class.getName()
         + "#viewListenerList";

   /**
    * The view provider
    */
   private ViewProvider provider;

   /**
    * The parent view
    */
   private View parent;

   /**
    * The child views
    */
   private Vector children = new Vector();

   /**
    * The component associated with this view.
    */
   private Component viewComponent;

   /**
    * The view listeners of this node
    */
   private EventListenerList viewListenerList = new EventListenerList();

   /**
    * The constraints associated with this view.
    */
   private ViewConstraints viewConstraints;

   /**
    * Indicates whether or not this view has been modified.
    */
   private boolean dirty;

   private EditorContext editorContext;

   private static final Logger logger = Logger.getLogger(View.class.getName());

   /**
    * This is the default constructor, initializes this object.
    */
   public View() {
      super();
      initAbstractView();
   }

   /**
    * Adds the given view to this view node. The view will be added at the end
    * of the child views.
    * 
    * @param v
    *           The child view to add
    */
   protected synchronized void addChild(View v) {
      insertChildAt(v, getChildCount());
   }

   /**
    * Creates the UI component for this view. Should not yet manipulate the UI
    * at this point (no <code>setBounds</code> or similar, not even
    * <code>addComponent</code>).
    */
   protected abstract Component createComponent();

   /*
    * Fires "views inserted" to all registered listeners.
    */
   protected synchronized void fireViewsInserted(ViewEvent ev) {
      // Guaranteed to return a non-null array

      Object[] l = viewListenerList.getListenerList();

      // Process the listeners last to first, notifying
      // those that are interested in this event

      for (int i = l.length - 2; i >= 0; i -= 2) {
         // Entries come in class/listener pairs, so the class is at even indices and its listener
         // right after it.
         if (l[i] == ViewListener.class) {
            ((ViewListener) l[i + 1]).viewsInserted(ev);
         }
      }
   }

   /*
    * Fires "views removed" to all registered listeners.
    */
   protected synchronized void fireViewsRemoved(ViewEvent ev) {
      // Guaranteed to return a non-null array

      Object[] l = viewListenerList.getListenerList();

      // Process the listeners last to first, notifying
      // those that are interested in this event

      for (int i = l.length - 2; i >= 0; i -= 2) {
         if (l[i] == ViewListener.class) {
            ((ViewListener) l[i + 1]).viewsRemoved(ev);
         }
      }
   }

   /**
    * Gets the view with the given name. If no view matches the given name, null
    * is returned.
    * 
    * @param name
    *           The name of the view to get
    * @return Returns null or a view
    */
   public View getChild(String name) {
      int count = children.size();
      for (int c = 0; c < count; c++) {
         View v = (View) children.get(c);
         // name must not be null; children whose name is null never match.
         if (name.equals(v.getName())) {
            return v;
         }
      }
      return null;
   }

   /**
    * Gets the child at a specific index.
    * 
    * @param i The index of the child to get
    * @return Returns one child
    */
   public View getChildAt(int i) {
      return (View) children.get(i);
   }

   /**
    * The total number of child views contained by this view.
    * 
    * @return Returns number of children.
    */
   public int getChildCount() {
      return children.size();
   }

   /**
    * Gets the index of the given child. If the given view is not an existing
    * child, -1 is returned.
    * 
    * @param v The child to get the index from
    * @return Returns the index of the given child
    */
   public int getChildIndex(View v) {
      return children.indexOf(v);
   }

   /**
    * Gets the component of this view. If the component is not yet created, it
    * will be created on the fly.
    * 
    * @return Returns the component of this view
    */
   public final Component getComponent() {
      // If createComponent returns null, it is called again on every later call.
      if (viewComponent == null) {
         setComponent(createComponent());
      }

      return viewComponent;
   }

   /**
    * Gets the container view that contains this view.
    * 
    * @return Returns the container view
    */
   public final View getParent() {
      return parent;
   }

   /**
    * Returns the chain from the root view down to v, or an empty array for null. For root > a > b,
    * getViewPath(b) gives [root, a, b].
    */
   protected View[] getViewPath(View v) {
      if (v == null) {
         return new View[0];
      }
      return getViewPath(v, 0);
   }

   /**
    * i counts levels walked so far; the root allocates the array at the full depth, and each level
    * fills its slot on the way back. With depth 3, the root goes to rc[3-3]=0, a to rc[3-2]=1 and
    * b to rc[3-1]=2.
    */
   protected View[] getViewPath(View v, int i) {
      View[] rc = null;
      i++;

      View p = v.getParent();

      if (p == null) {
         rc = new View[i];
      } else {
         rc = getViewPath(p, i);
      }

      rc[rc.length - i] = v;
      return rc;
   }

   /**
    * Without a perspective the exception is only logged; otherwise the perspective decides how to
    * handle it.
    */
   protected void handleException(Throwable e) {
      Perspective pers = getPerspective();
      if (pers == null) {
         if (logger.isLoggable(Level.FINE)) {
            logger.fine("Uncaught exception in view: " + this);
         }
         logger.log(Level.SEVERE, e.getMessage(), e);
      } else {
         pers.handleException(e);
      }
   }

   /**
    * Initializes the view.
    */
   protected void initAbstractView() {
      Platform.getInstance().debugReference(this);
   }

   /**
    * Inserts a child view at the given index.
    * 
    * @param v
    *           The view to insert
    * @param i
    *           The index of the spot to put the new view
    */
   protected synchronized void insertChildAt(View v, int i) {
      // Null and self-insertion are ignored, so a view can never become its own child.
      if (v == null || v == this) {
         return;
      }
      // Vector.insertElementAt throws for an index below 0 or above the child count.
      children.insertElementAt(v, i);

      // Backlink the child view to this view
      if (v instanceof View) {
         v.setParent(this);
      }
      Component comp = v.getComponent();
      // A child without a component stays in the list and keeps its parent link, but is neither
      // installed nor announced to listeners.
      if (comp == null) {
         return;
      }

      Platform.getInstance().debugReference(comp);

      installChildComponent(v, comp);

      fireViewsInserted(new ViewEvent(ViewEvent.VIEWS_INSERTED, this,
            new View[] { v }));
   }

   /**
    * Installs a newly created child (component) inside the UI structure for
    * this view.
    * 
    * @param child
    *           The child view that has been created
    * @param childComponent
    *           The component of the child view
    */
   protected abstract void installChildComponent(View child,
         Component childComponent);

   /**
    * Determines whether or not the given component is a child component (in AWT
    * terms) of the receiver component.
    * 
    * @param comp
    *           The component to check
    * @return true if the given component is a child component, false if not
    */
   public boolean isChildComponent(Component comp) {
      // If no component exists yet or the given
      // component is null, then return false.

      if (viewComponent == null
            || comp == null) {
         return false;
      }

      // Navigate up the AWT hierarchy until either the parent
      // container is reached or no more parent can be retrieved.

      while (comp != null) {
         if (comp == viewComponent) {
            return true;
         }

         comp = comp.getParent();
      }

      return false;
   }

   /**
    * Checks if the component of this view has been initialized already (since
    * <code>getComponent</code> lazily creates the component when it is first
    * called).
    * 
    * @return Returns true if the component has been initialized already
    */
   public final boolean isComponentInitialized() {
      return viewComponent != null;
   }

   /**
    * Removes the given child from the children list of this view.
    * 
    * @param v
    *           The child to remove
    */
   protected synchronized void removeChild(View v) {
      if (v == null) {
         return;
      }
      if (!children.contains(v)) {
         return;
      }
      // The parent link is cleared before close(), so the child's disposal does not call back into
      // removeChild.
      v.setParent(null);

      uninstallChildComponent(v, v.getComponent());

      children.removeElement(v);
      v.close();

      fireViewsRemoved(new ViewEvent(ViewEvent.VIEWS_REMOVED, this,
            new View[] { v }));
   }

   /**
    * Removes the child at the given location.
    * 
    * @param i
    *           The index of the child to remove
    */
   protected synchronized void removeChildAt(int i) {
      removeChild(getChildAt(i));
   }

   protected void setComponent(Component newViewComponent) {
      viewComponent = newViewComponent;
   }

   synchronized void setParent(View newParent) {
      // parentChanged is only called when the parent really changes.
      if (parent == newParent) {
         return;
      }

      View old = parent;
      parent = newParent;
      parentChanged(old, newParent);
   }

   /**
    * Uninstalls a child (component) from the UI structure for this view.
    * 
    * @param v
    *           The child view that has been removed
    * @param component
    *           The view component that has been removed
    */
   protected abstract void uninstallChildComponent(View v, Component component);

   /**
    * Refreshes the display of this view.
    */
   public void refresh() {
      if (logger.isLoggable(Level.FINE)) {
         logger.fine("Refresh: " + this);
      }

      if (viewComponent != null) {
         viewComponent.validate();
         viewComponent.repaint();
      }

      if (children != null) {
         for (Iterator i = children.iterator(); i.hasNext();) {
            View v = (View) i.next();
            if (v != null) {
               v.refresh();
            }
         }
      }

      // Repainted again after the children have refreshed.
      if (viewComponent != null) {
         viewComponent.repaint();
      }
   }

   /**
    * @return the viewConstraints
    */
   public ViewConstraints getViewConstraints() {
      return viewConstraints;
   }

   /**
    * @param viewConstraints
    *           the viewConstraints to set
    */
   public void setViewConstraints(ViewConstraints viewConstraints) {
      this.viewConstraints = viewConstraints;
   }

   /*
    * (non-Javadoc)
    * 
    * @see java.lang.Object#finalize()
    */
   @Override
   protected void finalize() throws Throwable {
      logger.fine("View finalized: " + this);
   }

   /**
    * Indicates that the parent has changed and some internal cleanups have been
    * done.
    * 
    * @param oldParent
    *           The old parent of this view (may be null)
    * @param newParent
    *           The new parent of this view (may be null)
    */
   protected void parentChanged(View oldParent, View newParent) {
   }

   /**
    * Registers the given view listener with the view.
    * 
    * @param l
    *           The listener to add
    */
   public void addViewListener(ViewListener l) {
      viewListenerList.add(ViewListener.class, l);
   }

   /**
    * Removes the given view listener from this view.
    * 
    * @param l
    *           The listener to remove
    */
   public void removeViewListener(ViewListener l) {
      viewListenerList.remove(ViewListener.class, l);
   }

   /**
    * Gets the perspective that this view resides in, if any.
    * 
    * @return Returns this view's perspective, or null.
    */
   public Perspective getPerspective() {
      // Delegates up the parent chain; a view without a parent yields null unless a subclass
      // overrides this.
      View p = parent;
      return p == null ? null : p.getPerspective();
   }

   /**
    * Gets the workbench that this view resides in, if any.
    * 
    * @return Returns this view's workbench, or null.
    */
   public Workbench getWorkbench() {
      Perspective p = getPerspective();
      return p == null ? null : p.getWorkbench();
   }

   protected UndoManager getUndoManager() {
      Workbench wb = getWorkbench();
      return wb == null ? null : wb.getUndoManager();
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.dravivik.util.Editor#isDirty()
    */
   @Override
   public boolean isDirty() throws Exception {
      // A view counts as dirty if it or any descendant is dirty.
      if (dirty) {
         return true;
      }
      int num = getChildCount();

      for (int c = 0; c < num; c++) {
         View v = getChildAt(c);
         if (v != null && v.isDirty()) {
            return true;
         }
      }
      return false;
   }

   protected void setDirty(boolean dirty) {
      this.dirty = dirty;
   }

   /*
    * (non-Javadoc)
    * 
    * @see com.dravivik.util.Editor#save()
    */
   @Override
   public void save() throws Exception {

      // Save all contents that need saving
      int num = getChildCount();
      // Only dirty children are saved; this view's own dirty flag is not cleared here.
      for (int c = 0; c < num; c++) {
         View v = getChildAt(c);
         if (v != null && v.isDirty()) {
            v.save();
         }
      }
   }

   /**
    * Asks the user to save pending changes before closing.
    * 
    * @return true if the view may be closed
    */
   public boolean promptClose() throws Exception {
      if (!isDirty()) {
         return true;
      }

      return promptSaveAndClose();
   }

   /**
    * Yes saves and allows closing only if nothing is still dirty afterwards. No allows closing
    * without saving. Cancel or closing the dialog keeps the view open.
    */
   protected boolean promptSaveAndClose() throws Exception {
      String title = "Save Changes";
      String message = "Save changes ?";
      int optionType = JOptionPane.YES_NO_CANCEL_OPTION;
      int messageType = JOptionPane.QUESTION_MESSAGE;

      int rc = JOptionPane.showConfirmDialog(viewComponent, message, title,
            optionType, messageType);

      if (rc == JOptionPane.YES_OPTION) {
         save();
         return isDirty() ? false : true;
      } else if (rc == JOptionPane.NO_OPTION) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Closes the view and all its subviews. The view can't be used afterwards.
    */
   public synchronized void close() {
      // A view whose component was never created is not disposed.
      if (viewComponent == null) {
         return;
      }

      // disposeInternal runs even if a subclass's dispose throws.
      try {
         dispose();
      } finally {
         disposeInternal();
      }
   }

   protected synchronized void dispose() {
   }

   private synchronized void disposeInternal() {
      View p = parent;
      if (p != null) {
         p.removeChild(this);
      }
      if (children != null) {
         int num = children.size();
         // Removing from the end keeps the remaining indices valid while the vector shrinks.
         for (int i = num - 1; i >= 0; i--) {
            View v = (View) children.remove(i);
            v.close();
         }
      }

      viewComponent = null;
      parent = null;
      provider = null;

      // Resets the state so a closed view no longer reports pending changes.
      dirty = false;
   }

   /**
    * @return the provider
    */
   public ViewProvider getProvider() {
      return provider;
   }

   /**
    * @param provider
    *           the provider to set
    */
   protected void setProvider(ViewProvider provider) {
      this.provider = provider;
   }

   /**
    * Activates this view - bring it to front.
    */
   public void toFront() {
      Perspective pers = getPerspective();
      if (pers == null) {
         return;
      }
      pers.toFront(this);
   }

   /**
    * @return the editorContext
    */
   public EditorContext getEditorContext() {
      return editorContext;
   }

   /**
    * @param editorContext
    *           the editorContext to set
    */
   @Override
   public void setEditorContext(EditorContext editorContext) {
      this.editorContext = editorContext;
   }
}
