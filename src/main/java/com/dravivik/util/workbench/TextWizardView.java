package com.dravivik.util.workbench;

import java.awt.Component;
import java.awt.Dimension;

/**
 * Text wizard view.
 */
public class TextWizardView extends AbstractConstructorView {
  // the text wizard panel
  private TextWizardPanel panel;

  /**
   * Creates the swing component for this view.
   * @return  the swing component
   */
  @Override
  protected Component createComponent() {
    return getPanel();
  }

  /**
   * Installs a child view (noop).
   */
  @Override
  protected void installChildComponent(View ch, Component chCmp) {
  }

  /**
   * Uninstalls a child view (noop).
   */
  @Override
  protected void uninstallChildComponent(View ch, Component chCmp) {
  }

  /**
   * Creates the text wizard panel.
   * @return  the created panel
   */
  protected TextWizardPanel createPanel() {
    TextWizardPanel rc = new TextWizardPanel();

    rc.setPreferredSize(new Dimension(300, 200));
    // The panel's Create action publishes through this back reference. Without it, creation fails
    // and is only logged.
    rc.setTextWizardView(this);

    return rc;
  }

  /**
   * Gets the text wizard panel.
   * @return  the text wizard panel
   */
  public TextWizardPanel getPanel() {
    // The panel is created on first access and reused afterwards.
    if (panel == null) {
      setPanel(createPanel());
    } // end if

    return panel;
  }

  /**
   * Sets the panel for this view.
   * @param panel  the text wizard panel
   */
  private void setPanel(TextWizardPanel panel) {
    this.panel = panel;
  }
}
