package com.dravivik.util.workbench;

import java.awt.Component;

/**
 * Notification that a component of a view received focus.
 */
public class ViewFocusEvent {

   /**
    * Both fields are null when the focused view has been removed from tracking.
    */
   private View view;

   private Component component;

   /**
    * Constructor.
    * 
    * @param newView
    *              the view that contains the component with focus
    * 
    * @param newComponent
    *              the component that received focus
    */
   public ViewFocusEvent(View newView, Component newComponent) {
      setView(newView);
      setComponent(newComponent);
   }

   /**
    * Gets the component that received focus.
    * 
    * @return Returns the component
    */
   public Component getComponent() {
      return component;
   }

   /**
    * Gets the view that contains the component with focus.
    * 
    * @return Returns the view
    */
   public View getView() {
      return view;
   }

   /**
    * Sets the component that received focus.
    * 
    * @param newComponent
    *              The component to set
    */
   private void setComponent(Component newComponent) {
      component = newComponent;
   }

   /**
    * Sets the view that contains the component with focus.
    * 
    * @param newView
    *              The view to set
    */
   private void setView(View newView) {
      view = newView;
   }

}
