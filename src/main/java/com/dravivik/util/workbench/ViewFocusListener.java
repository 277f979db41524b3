package com.dravivik.util.workbench;

import java.util.EventListener;

/**
 * Event handler for view focus changes.
 */
public interface ViewFocusListener extends EventListener {

   /**
    * Fired when a view receives focus.
    * 
    * @param ev
    *              The event specifying the view that has focus
    */
   void viewFocusChanged(ViewFocusEvent ev);

}
