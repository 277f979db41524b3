package com.dravivik.util.workbench;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * Layout state kept for a view: normal bounds, minimized, maximized and detached flags, and
 * separate bounds for the detached state. The rectangles are stored as given, not copied, so later
 * changes to them show through.
 */
public class ViewConstraints implements Serializable {

   private static final long serialVersionUID = 3573332855528680791L;

   private Rectangle bounds;

   private boolean minimized;

   private boolean maximized;

   private boolean detached;

   private Rectangle detachedBounds;

   /**
    * @return the bounds
    */
   public Rectangle getBounds() {
      return bounds;
   }

   /**
    * @param bounds
    *           the bounds to set
    */
   public void setBounds(Rectangle bounds) {
      this.bounds = bounds;
   }

   /**
    * @return the minimized
    */
   public boolean isMinimized() {
      return minimized;
   }

   /**
    * @param minimized
    *           the minimized to set
    */
   public void setMinimized(boolean minimized) {
      this.minimized = minimized;
   }

   /**
    * @return the maximized
    */
   public boolean isMaximized() {
      return maximized;
   }

   /**
    * @param maximized
    *           the maximized to set
    */
   public void setMaximized(boolean maximized) {
      this.maximized = maximized;
   }

   /**
    * @return the detached
    */
   public boolean isDetached() {
      return detached;
   }

   /**
    * @param detached
    *           the detached to set
    */
   public void setDetached(boolean detached) {
      this.detached = detached;
   }

   /**
    * @return the detachedBounds
    */
   public Rectangle getDetachedBounds() {
      return detachedBounds;
   }

   /**
    * @param detachedBounds
    *           the detachedBounds to set
    */
   public void setDetachedBounds(Rectangle detachedBounds) {
      this.detachedBounds = detachedBounds;
   }

}
