package com.dravivik.util.workbench;

import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.TToolBar;
import com.dravivik.util.tooling.Tool;
import com.dravivik.util.tooling.ToolContext;
import com.dravivik.util.tooling.ToolEvent;
import com.dravivik.util.tooling.ToolListener;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * View class for a toolbar. The view is implemented as swing tool bar,
 * available tools at creation time are rendered as buttons in the tool bar.
 */
public class ToolBarView extends ToolView {

  // the panel for the tool container
  private JPanel toolBarPanel;

  // the tool bar component
  private Component toolBarComponent;

  /**
   * The handler is created with the instance, so it exists when createGroup registers it.
   */
  private ToolHandler toolHandler = new ToolHandler();
  private AbstractToolGroup toolBar;

  /**
   * Inner handler class for tool listener.
   */
  protected class ToolHandler implements ToolListener {

    /**
     * Called when children were added to the tool group.
     * @param ev  the tool event
     */
    public void childrenAdded(ToolEvent ev) {
      handleToolsChanged();
    };

    /**
     * Called when children were removed from the tool group.
     * @param ev  the tool event
     */
    public void childrenRemoved(ToolEvent ev) {
      handleToolsChanged();
    };

    /**
     * Called when the tool changes.
     * @param tool  the changed tool
     */
    public void toolChanged(Tool tool) {
      handleToolsChanged();
    }
  }


  /**
   * Creates the swing component for this view.
   * @return  the swing component
   */
  @Override
  protected Component createComponent() {
    return getToolBarPanel();
  }

  /**
   * Creates the tool group for this view.
   * @return  the initialized tool bar
   * @throws  Exception if an exception occurs
   */
  @Override
  protected AbstractToolGroup createGroup() throws Exception {
    TToolBar rc = new TToolBar();

    rc.setName("ToolBar");
    rc.setTooltip("Tool bar");

    // add tool listener
    rc.addToolListener(toolHandler);

    return rc;
  }

  /**
   * Creates the Java swing tool bar.
   * @return  the initialized swing tool bar
   */
  protected JToolBar createJToolBar() {
    ToolContext ctx = getToolContext();

    return (JToolBar)getGroup().createInstance(ctx, JToolBar.class);
  }

  /**
   * Creates the tool bar panel.
   * @return  the initialized tool bar panel
   */
  protected JPanel createToolBarPanel() {
    JPanel rc = new JPanel();

    // A 1x1 grid makes the single tool bar fill the panel.
    rc.setLayout(new GridLayout(1, 1));

    // install the tool container
    toolBarComponent = createJToolBar();
    toolBar = getGroup();

    return rc;
  }

  /**
   * Retrieves the tool bar panel.
   * @return  the tool bar panel
   */
  protected JPanel getToolBarPanel() {
    if (toolBarPanel == null) {
      // The panel must be stored before handleToolsChanged runs, because that method returns early
      // while the panel is null.
      setToolBarPanel(createToolBarPanel());

      // update tool visibility
      handleToolsChanged();
    } // end if

    return toolBarPanel;
  }

  /**
   * Sets the tool bar panel.
   * @param toolBarPanel  the tool bar panel
   */
  private void setToolBarPanel(JPanel toolBarPanel) {
    this.toolBarPanel = toolBarPanel;
  }

  /**
   * Updates visibility of the tool bar according to the visible tools.
   * If no tools are visible, the tools are removed from the tool panel.
   */
  protected void handleToolsChanged() {
    JPanel panel = toolBarPanel;

    // Tool events that arrive before the panel exists are ignored. The initial state is set when
    // the panel is created.
    if (panel == null) {
      // tool bar not yet created
      return;
    } // end if

    AbstractToolGroup toolBar = this.toolBar;
    int count = (toolBar == null ? 0 : toolBar.getChildCount());

    // Only a mismatch is acted on: a bar shown with no tools, or nothing shown while tools exist.
    // In every other case the panel already matches.
    if (panel.getComponentCount() > 0) {
      if (count > 0) {
        return;
      } // end if
    } else {
      if (count <= 0) {
        return;
      } // end if
    } // end if

    // toggle the toolbar components
    panel.removeAll();

    if (count > 0 && toolBarComponent != null) {
      panel.add(toolBarComponent);
    } // end if

    // Revalidate and repaint so the added or removed bar shows at once.
    panel.validate();
    panel.repaint();
  }

}
