/*
 * A boolean property that subclasses set from view focus changes, starting as false. The boolean
 * is wrapped as a Boolean for the inherited setValue, and any exception is logged instead of
 * thrown. ViewSelected turns true when a non-null view gains focus. When a non-empty viewName is
 * set, it turns true only if the focused view's name equals that name.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.beans.AbstractProperty;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A condition that is true or false depending on the focused view.
 */
public abstract class ViewFocusCondition extends AbstractProperty {

   /**
    * the logger
    */
   private static final Logger logger = Logger
         .getLogger(ViewFocusCondition.class.getName());

   /**
    * Constructor.
    */
   public ViewFocusCondition() {
      super(null);

      // Do a default-initialize false
      setValue(false);
   }

   protected abstract void viewFocusChanged(View newFocusView);

   protected void setValue(boolean v) {
      try {
         setValue(v ? Boolean.TRUE : Boolean.FALSE);
      } catch (Exception e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
      }
   }

   public static class ViewSelected extends ViewFocusCondition {
      private String viewName;

      private boolean enabled = false;

      @Override
      protected void viewFocusChanged(View v) {
         String vName = null;
         boolean enable = false;
         if (v != null) {
            vName = v.getName();
            enable = true;
            // A null or empty viewName means any focused view counts.
            if (viewName != null
                  && viewName.length() > 0) {
               enable = viewName.equals(vName);
            }
         }
         // The value is set only when it changes. For example, with viewName "editor", moving
         // focus between two views named "tree" keeps the result false and sets nothing.
         if (enable == enabled) {
            return;
         }
         enabled = enable;

         setValue(enabled);
      }

      /**
       * @return the viewName
       */
      public String getViewName() {
         return viewName;
      }

      /**
       * @param viewName
       *           the viewName to set
       */
      public void setViewName(String viewName) {
         this.viewName = viewName;
      }
   }

}
