/*
 * Initializes constructor views: after the default setup, a ConstructorView also receives the
 * beans toolkit and its class registry from the workspace plugin. Any failure while fetching them
 * is logged at SEVERE and swallowed, so the view is still created.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides constructor for viewing GUI beans.
 */
public class ConstructorViewProvider extends DefaultViewProvider
{

// Static ---------------------------------------------------------------------

  private static final Logger logger =
      Logger.getLogger(ConstructorViewProvider.class.getName());

// ViewProvider ---------------------------------------------------------------

  /**
   * Initializes the view by setting the ConstructorViewProvider specific
   * values into the provided object.
   */
  protected void initView(final View v)
  {
    // Sets the provider, title, tooltip and icon on any view type; the rest applies only to a
    // ConstructorView.
    super.initView(v);

    if (v instanceof ConstructorView)
    {
      final ConstructorView cv = (ConstructorView) v;

      cv.setTitle(getName());
      cv.setTooltip(getTooltip());
      cv.setIcon(getIcon());

      try {
        final WorkspacePlugin wsPlugin =
            WorkbenchUtilities.getWorkspacePlugin();
        logger.fine("WorkspacePlugin: " + wsPlugin);
        final BeansToolkit btk = wsPlugin.getBeansToolkit();
        logger.fine("BeansToolkit: " + btk);
        cv.setBeansToolkit(btk);
        // A null toolkit fails here after it has already been stored on the view, leaving the
        // registry unset.
        cv.setClassRegistry(btk.getClassRegistry());
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

}// ConstructorViewProvider
