package com.dravivik.util.workbench;

import java.util.EventListener;

/**
 * Registers view event listeners.
 */
public interface ViewListener extends EventListener {

   /**
    * Fired when child views were inserted in this view.
    * 
    * @param ev
    *            The view that notifies about the change
    */
   void viewsInserted(ViewEvent ev);

   /**
    * Fired when child views were removed from this view.
    * 
    * @param ev
    *            The view that notifies about the change
    */
   void viewsRemoved(ViewEvent ev);

}
