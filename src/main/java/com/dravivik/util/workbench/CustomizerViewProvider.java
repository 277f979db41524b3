/*
 * Initializes customizer views: after the default setup, a CustomizerView receives the beans
 * toolkit, its class registry and the bean drop support, all fetched from the workspace plugin.
 * Any exception is logged at SEVERE and swallowed, so the view is still created but may lack some
 * of these.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Provides GUI JavaBeans customizer as a view.
 */
public class CustomizerViewProvider extends DefaultViewProvider
{

// Static ---------------------------------------------------------------------

  private static final Logger logger =
      Logger.getLogger(CustomizerViewProvider.class.getName());

// ViewProvider ---------------------------------------------------------------

  /**
   * Initializes the view by setting the CustomizerViewProvider specific
   * values into the provided object.
   */
  protected void initView(final View v)
  {
    super.initView(v);

    if (v instanceof CustomizerView)
    {
      final CustomizerView cv = (CustomizerView) v;

      cv.setTitle(getName());
      cv.setTooltip(getTooltip());
      cv.setIcon(getIcon());

      try {
        final WorkspacePlugin wsPlugin =
            WorkbenchUtilities.getWorkspacePlugin();
        logger.fine("WorkspacePlugin: " + wsPlugin);

        final BeansToolkit btk = wsPlugin.getBeansToolkit();
        logger.fine("BeansToolkit: " + btk);

        final BeanDropSupport dropSupport = wsPlugin.getBeanDropSupport();
        logger.fine("BeanDropSupport: " + dropSupport);

        // No setter runs until all lookups succeed, so a lookup failure leaves every value unset.
        // A null toolkit fails at the next line, after the toolkit is already stored.
        cv.setBeansToolkit(btk);
        cv.setClassRegistry(btk.getClassRegistry());
        // Without drop support, the view's drag and drop handlers return at once and ignore every
        // drag.
        cv.setBeanDropSupport(dropSupport);
      } catch (Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
      }
    }
  }

}// CustomizerViewProvider
