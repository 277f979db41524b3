package com.dravivik.util.workbench;

/**
 * An event that specifies which changes were made to a view.
 */
public class ViewEvent {

   /**
    * Indicates that children have been added.
    */
   public static final int VIEWS_INSERTED = 1;

   /**
    * Indicates that children have been removed.
    */
   public static final int VIEWS_REMOVED = -1;

   /**
    * @see #getType()
    */
   private int type;

   /**
    * @see #getView()
    */
   private View view;

   /**
    * @see #getChildren()
    */
   private View[] children;

   /**
    * Constructor.
    * 
    * @param newType
    *           the type of the event. Either VIEWS_INSERTED or VIEWS_REMOVED.
    * 
    * @param newView
    *           the view that this event is fired by.
    * 
    * @param newChildren
    *           the children related to this event.
    */
   public ViewEvent(int newType, View newView, View[] newChildren) {
      // The type is VIEWS_INSERTED (1) or VIEWS_REMOVED (-1). The children array is stored as
      // given, not copied. View always passes a one-element array with the affected child.
      setType(newType);
      setView(newView);
      setChildren(newChildren);
   }

   /**
    * Gets the children of this event.
    * 
    * @return Returns the children
    */
   public View[] getChildren() {
      return children;
   }

   /**
    * Gets the type of event. Either VIEWS_INSERTED or VIEWS_REMOVED.
    * 
    * @return Returns the type
    */
   public int getType() {
      return type;
   }

   /**
    * Gets the view that this event is fired by.
    * 
    * @return Returns the view
    */
   public View getView() {
      return view;
   }

   /**
    * Sets the children of this event.
    * 
    * @param newChildren
    *           The children to set
    */
   private void setChildren(View[] newChildren) {
      // Stored by reference; listeners see any later change to the array.
      children = newChildren;
   }

   /**
    * Sets the type of this event.
    * 
    * @param newType
    *           The type to set
    */
   private void setType(int newType) {
      type = newType;
   }

   /**
    * Sets the view of this event.
    * 
    * @param newView
    *           The view to set
    */
   private void setView(View newView) {
      view = newView;
   }

}
