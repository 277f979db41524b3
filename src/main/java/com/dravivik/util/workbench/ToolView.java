package com.dravivik.util.workbench;

import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract tool view for the standard tool bars.
 */
public abstract class ToolView extends View {

  // the tool group containing the tools
  private AbstractToolGroup group;
  private ToolContext toolContext;

  private static final Logger logger = Logger.getLogger(ToolView.class.getName());

  /**
   * Creates the tool group for this view.
   * @return  the tool group
   */
  protected abstract AbstractToolGroup createGroup() throws Exception;

  /**
   * Retrieves the tool group for this view.
   * @return  the tool group
   */
  protected AbstractToolGroup getGroup() {
    // The group is created on first access. Any Throwable from createGroup is logged and the group
    // stays null, so callers must handle null and the next call tries again.
    if (group == null) {
      try {
        setGroup(createGroup());
      } catch(Throwable exc) {
        logger.log(Level.SEVERE, exc.getMessage(), exc);
      } // end try
    } // end if

    return group;
  }

  /**
   * Installs a child view (noop).
   */
  @Override
  protected void installChildComponent(View ch, Component chCmp) {
  }

  /**
   * Sets the tool group for this view.
   * @param newGroup the tool group
   */
  protected void setGroup(AbstractToolGroup newGroup) {
    // Replacing the group does not touch listeners or components built from the old one.
    group = newGroup;
  }

  /**
   * Uninstalls a child view (noop).
   */
  @Override
  protected void uninstallChildComponent(View ch, Component chCmp) {
  }

  /**
   * Gets the tool context.
   * @return  the tool context
   */
  public ToolContext getToolContext() {
    return toolContext;
  }

  /**
   * Sets the tool context.
   * @param toolContext  the tool context
   */
  public void setToolContext(ToolContext toolContext) {
    this.toolContext = toolContext;
  }
}
