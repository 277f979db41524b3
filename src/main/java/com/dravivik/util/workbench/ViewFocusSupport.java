package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Tracks focus changes in views and fires 'view focus changed' events.
 */
public class ViewFocusSupport {

   /**
    * Keeps tracking in step with the view tree as child views are added or removed.
    */
   public class ViewHandler implements ViewListener {

      @Override
      public void viewsInserted(ViewEvent ev) {
         View[] children = ev.getChildren();
         if (children != null) {
            for (int c = 0; c < children.length; c++) {
               installViewRecursive(children[c]);
            }
         }
      }

      @Override
      public void viewsRemoved(ViewEvent ev) {
         View[] children = ev.getChildren();
         if (children != null) {
            for (int c = 0; c < children.length; c++) {
               uninstallViewRecursive(children[c]);
            }
         }
      }
   }

   /**
    * Extends tracking to components added to a tracked container after installation, and drops it
    * for removed ones.
    */
   public class ContainerHandler implements ContainerListener {

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.ContainerListener#componentAdded(java.awt.event.ContainerEvent)
       */
      @Override
      public void componentAdded(ContainerEvent e) {
         Component child = e.getChild();
         if (child != null) {
            installComponentRecursive(child);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.ContainerListener#componentRemoved(java.awt.event.ContainerEvent)
       */
      @Override
      public void componentRemoved(ContainerEvent e) {
         Component child = e.getChild();
         if (child != null) {
            uninstallComponentRecursive(child);
         }
      }
   }

   /**
    * focusLost is ignored, so the focus view stays set until another tracked component gains
    * focus.
    */
   public class FocusHandler implements FocusListener {

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
       */
      @Override
      public void focusGained(FocusEvent e) {
         Component comp = e.getComponent();
         if (comp != null) {
            handleFocusChanged(comp);
         }
      }

      /*
       * (non-Javadoc)
       * 
       * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
       */
      @Override
      public void focusLost(FocusEvent e) {
         // ignore
      }
   }

   private Vector views = new Vector();

   /**
    * Maps each tracked view's own component to its view; used to find the view that encloses a
    * focused component.
    */
   private Map viewByComponent = new HashMap();

   private EventListenerList viewFocusListenerList;

   private ViewHandler viewHandler = new ViewHandler();

   private ContainerHandler containerHandler = new ContainerHandler();

   private FocusHandler focusHandler = new FocusHandler();

   private Component focusOwner;

   private View focusView;

   /**
    * Constructor.
    * 
    * @param newViewFocusListenerList
    *              The event listeners that will be updated by this support
    */
   public ViewFocusSupport(EventListenerList newViewFocusListenerList) {
      this.setViewFocusListenerList(newViewFocusListenerList);
   }

   /**
    * Adds the given view to watch for focus changes (including all of its
    * children).
    * 
    * @param view
    *              The view to add
    */
   public void addView(View view) {
      installViewRecursive(view);
   }

   /**
    * Fires "view focus changed" to all registered listeners.
    */
   protected synchronized void fireViewFocusChanged(ViewFocusEvent ev) {
      // Get the listeners
      EventListenerList listeners = this.getViewFocusListenerList();
      if (listeners == null) {
         return;
      }

      // The listener list isn't synchronized. Make sure
      // no exception arises when a new listener is registered
      // while iterating through the listener list.

      Object[] l = listeners.getListenerList();

      // Process the listeners last to first, notifying
      // those that are interested in this event

      for (int i = l.length - 2; i >= 0; i -= 2) {
         if (l[i] == ViewFocusListener.class) {
            ((ViewFocusListener) l[i + 1]).viewFocusChanged(ev);
         }
      }
   }

   /**
    * Gets the component that has been focussed last.
    * 
    * @return Returns the focus owner, may be null
    */
   public Component getFocusOwner() {
      return focusOwner;
   }

   /**
    * Gets the view that corresponds to the given view component.
    * 
    * @param viewComponent
    *              The component to get the corresponding view for
    * @return Returns the view used for the given component
    */
   public View getView(Component viewComponent) {
      return (View) viewByComponent.get(viewComponent);
   }

   /**
    * Gets the event listener list for firing view focus events.
    * 
    * @return Returns the viewFocusListenerList
    */
   protected EventListenerList getViewFocusListenerList() {
      return this.viewFocusListenerList;
   }

   /**
    * Walks up the AWT parents, so the innermost tracked view that encloses the component is found.
    */
   protected View getViewOfChildComponent(Component child) {
      // Navigate up the AWT hierarchy until either an existing view has
      // been found or no more parent can be retrieved.

      while (child != null) {
         View v = getView(child);
         if (v != null) {
            return v;
         }

         child = child.getParent();
      }

      return null;
   }

   /**
    * The focus owner is recorded even when no view encloses it. The event fires on every focus
    * gain inside a view, even if the view is unchanged.
    */
   protected void handleFocusChanged(Component newFocusOwner) {
      setFocusOwner(newFocusOwner);

      View view = getViewOfChildComponent(newFocusOwner);
      if (view != null) {
         setFocusView(view);
         fireViewFocusChanged(new ViewFocusEvent(view, newFocusOwner));
      }
   }

   /**
    * Installs the focus listener on the given component.
    * 
    * @param comp
    *              The component to set up
    */
   protected synchronized void installComponentRecursive(Component comp) {
      // Check if the focus listener is already registered

      FocusListener[] fls = comp.getFocusListeners();
      // An already installed component is skipped with its whole subtree, so listeners are never
      // added twice and shared subtrees are not walked again.
      for (int i = 0; i < fls.length; i++) {
         if (fls[i] == focusHandler) {
            // The focus listener has been installed already.
            return;
         }
      }

      // Now add a listener for focus gains

      comp.addFocusListener(focusHandler);

      // Process all child components

      if (comp instanceof Container) {
         // Process all children

         Component[] sub = ((Container) comp).getComponents();
         for (int c = 0; c < sub.length; c++) {
            installComponentRecursive(sub[c]);
         }

         // Tack onto the container

         ((Container) comp).addContainerListener(containerHandler);
      }
   }

   /**
    * Adds a view to listen to component focus changes of.
    * 
    * @param view
    *              The view to add
    */
   protected synchronized void installViewRecursive(View view) {
      // Returns at once for a view already tracked, so adding a view twice has no effect.
      if (view == null
            || views.contains(view)) {
         return;
      }

      // Register the view
      views.add(view);

      // Determine how many children the view to add has and go recursive
      // into it (don't use iterators to allow concurrent linking and remove)

      int count = view.getChildCount();
      for (int c = 0; c < count; c++) {
         // Get the current child that's going to be added

         View childView = view.getChildAt(c);

         // Add the view recursively if it is not null

         if (childView != null) {
            installViewRecursive(childView);
         }
      }

      // Add a view listener

      view.addViewListener(viewHandler);

      // Also set this view up

      Component viewComp = view.getComponent();
      // getComponent creates the component if it does not exist yet. Each view is mapped to at
      // most one component.
      if (viewComp != null
            && !viewByComponent.containsValue(view)) {
         // Add this view

         viewByComponent.put(viewComp, view);

         // Also install the component's focus handler

         installComponentRecursive(viewComp);
      }
   }

   /**
    * Removes the given view from the list of focussed views.
    * 
    * @param view
    *              The view to remove
    */
   public void removeView(View view) {
      uninstallViewRecursive(view);
   }

   /**
    * Sets the component that has been focussed last.
    * 
    * @param newFocusOwner
    *              The focus owner to set
    */
   protected void setFocusOwner(Component newFocusOwner) {
      focusOwner = newFocusOwner;
   }

   /**
    * Sets the event listener list for firing view focus events.
    * 
    * @param newViewFocusListenerList
    *              The viewFocusListenerList to set
    */
   protected void setViewFocusListenerList(EventListenerList newViewFocusListenerList) {
      viewFocusListenerList = newViewFocusListenerList;
   }

   /**
    * Removes the installed focus listener from the given component.
    * 
    * @param comp
    *              The component to cleanup
    */
   protected synchronized void uninstallComponentRecursive(Component comp) {
      // Remove the focus listener

      comp.removeFocusListener(focusHandler);

      // Remove container listener

      if (comp instanceof Container) {
         // Remove container listener

         ((Container) comp).removeContainerListener(containerHandler);

         // Remove for all child components

         Component[] sub = ((Container) comp).getComponents();
         for (int c = 0; c < sub.length; c++) {
            uninstallComponentRecursive(sub[c]);
         }
      }
   }

   /**
    * Removes a view from listening to component focus changes.
    * 
    * @param view
    *              The view to remove
    */
   protected synchronized void uninstallViewRecursive(View view) {
      // isComponentInitialized is checked below so that removal never creates a component.
      if (view == null
            || !views.contains(view)) {
         return;
      }

      // Check if the view to remove is currently keeping the focus

      if (focusView == view) {
         // The view has been focussed. So this has to be reset.

         setFocusView(null);
         // Listeners are told about the lost focus before the view is untracked.
         fireViewFocusChanged(new ViewFocusEvent(null, null));
      }

      // Remove from views

      views.remove(view);

      // Determine how many children the view to remove has and go recursive
      // into it (don't use iterators to allow concurrent linking and remove)

      int count = view.getChildCount();
      for (int c = 0; c < count; c++) {
         // Get the current child that's going to be removed

         View childView = view.getChildAt(c);

         // Remove the view recursively if it is not null

         if (childView != null) {
            uninstallViewRecursive(childView);
         }
      }

      // Remove the view listener

      view.removeViewListener(viewHandler);

      // Also cleanup the entire component by 'removing' the focus handler.

      if (view.isComponentInitialized()) {
         // Check if the view component exists

         Component viewComp = view.getComponent();
         if (viewComp != null) {
            // Uninstall the focus handler

            uninstallComponentRecursive(viewComp);

            // Remove the view for this component

            viewByComponent.remove(viewComp);
         }
      }
   }

   public View getFocusView() {
      return focusView;
   }

   protected void setFocusView(View focusView) {
      this.focusView = focusView;
   }

}
