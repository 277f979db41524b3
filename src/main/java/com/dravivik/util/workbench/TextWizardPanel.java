package com.dravivik.util.workbench;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.lang.reflect.Constructor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Text wizard ui panel.
 */
public class TextWizardPanel extends JPanel {

  /**
   * Serial version UID
   */
  private static final long serialVersionUID = -8339229970173397905L;

  // the owner
  private TextWizardView textWizardView;

  // ui members
  private JScrollPane jScrollPane = null;
  private JTextArea jTextArea = null;
  private JComboBox jComboBoxType = null;
  private JButton jButtonCreate = null;
  private JPanel jPanel = null;
  private JLabel jLabel = null;

  private static final Logger logger = Logger.getLogger(TextWizardPanel.class.getName());


  /**
   * Default constructor.
   */
  public TextWizardPanel() {
    // init the gui
    initialize();
    
    // init the wizard panel
    initTextWizardPanel();
  }

  /**
   * Initializes the gui.
   */
  private void initialize() {
    // The text area sits in row 1, spans both columns and takes all spare space. The type/create
    // bar sits at column 1, row 2, with no extra weight.
    GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
    gridBagConstraints21.gridx = 1;
    gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
    gridBagConstraints21.weightx = 0.0D;
    gridBagConstraints21.weighty = 0.0D;
    gridBagConstraints21.gridy = 2;
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.weightx = 1.0;
    gridBagConstraints.weighty = 1.0;
    gridBagConstraints.insets = new Insets(4, 4, 4, 4);
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.gridx = 0;
    setLayout(new GridBagLayout());
    // This is only the initial size, since the owning view sets its own preferred size.
    setSize(new Dimension(389, 224));
    add(getJScrollPane(), gridBagConstraints);
    add(getJPanel(), gridBagConstraints21);
  }

  /**
   * This method initializes jScrollPane.
   *
   * @return  the scroll pane
   */
  private JScrollPane getJScrollPane() {
    if (jScrollPane == null) {
      jScrollPane = new JScrollPane();
      jScrollPane.setOpaque(false);
      jScrollPane.setViewportView(getJTextArea());
    } // end if

    return jScrollPane;
  }

  /**
   * This method initializes jTextArea.
   *
   * @return  the text pane
   */
  private JTextArea getJTextArea() {
    if (jTextArea == null) {
      jTextArea = new JTextArea();
      jTextArea.setOpaque(false);
    } // end if

    return jTextArea;
  }

  /**
   * This method initializes jComboBoxType.
   *
   * @return  the combo box
   */
  @SuppressWarnings("unchecked")
  private JComboBox getJComboBoxType() {
    if (jComboBoxType == null) {
      jComboBoxType = new JComboBox();
    } // end if

    return jComboBoxType;
  }

  /**
   * This method initializes jButtonCreate.
   *
   * @return  the button
   */
  private JButton getJButtonCreate() {
    if (jButtonCreate == null) {
      jButtonCreate = new JButton();
      jButtonCreate.setText("Create");
      // The icon is loaded from the classpath, so the resource must exist at this absolute path.
      jButtonCreate.setIcon(new ImageIcon(getClass().getResource(
            "/com/dravivik/util/workbench/icons/newaccessbean_wiz.gif")));
      jButtonCreate.setMargin(new Insets(2, 4, 2, 4));
      jButtonCreate.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          actionCreate();
        }
      });
    } // end if

    return jButtonCreate;
  }

  /**
   * Fills the type combo box with the supported text classes.
   */
  protected void initTextWizardPanel() {
    // Each entry must name a class with a public constructor taking one String, because
    // actionCreate calls exactly that constructor.
    String[] textClasses = {"String", "StringBuffer", "StringBuilder"};

    JComboBox combo = getJComboBoxType();

    for(int i = 0; i < textClasses.length; i++) {
      combo.addItem(textClasses[i]);
    } // end for
  }

  /**
   * Handles create action.
   */
  protected void actionCreate() {
    String text = getJTextArea().getText();
    Object item = getJComboBoxType().getSelectedItem();

    // With no selection nothing is created.
    if (item == null) {
      return;
    } // end if

    String clazzName = String.valueOf(item);

    try {
        // check for package
        if (clazzName.indexOf(".") < 0) {
          clazzName = "java.lang." + clazzName;
        } // end if

        // get class
        Class clazz = Class.forName(clazzName);

        logger.fine("Text class: " + clazz);

        // get constructor
        Constructor constr = clazz.getConstructor(new Class[] {String.class});
        logger.fine("Constructor: " + constr);

        // create instance
        Object obj = constr.newInstance(new Object[] {text});
        logger.fine("Text object: " + obj);

        // publish object
        textWizardView.publish(obj);
    } catch(Exception e) {
        logger.log(Level.SEVERE, e.getMessage(), e);
    } // end try
  }

  /**
   * Gets the text wizard view.
   * @return  the text wizard view
   */
  protected TextWizardView getTextWizardView() {
    return textWizardView;
  }

  /**
   * Sets the text wizard view.
   * @param textWizardView  the text wizard view
   */
  protected void setTextWizardView(TextWizardView textWizardView) {
    this.textWizardView = textWizardView;
  }
  /**
   * This method initializes jPanel.
   *
   * @return  panel
   */
  private JPanel getJPanel() {
    if (jPanel == null) {
      // In the bar the label is column 0, the combo column 1 and the button column 2. Only the
      // button has weight, so it takes the extra width and is anchored at the east edge.
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.insets = new Insets(0, 4, 4, 4);
      gridBagConstraints1.gridy = 0;
      jLabel = new JLabel();
      jLabel.setText("Type:");
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints2.gridx = 1;
      gridBagConstraints2.gridy = 0;
      gridBagConstraints2.weightx = 0.0;
      gridBagConstraints2.insets = new Insets(0, 4, 4, 4);
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.anchor = GridBagConstraints.EAST;
      gridBagConstraints3.gridx = 2;
      gridBagConstraints3.gridy = 0;
      gridBagConstraints3.weightx = 1.0;
      gridBagConstraints3.insets = new Insets(0, 4, 4, 4);
      jPanel = new JPanel();
      jPanel.setLayout(new GridBagLayout());
      jPanel.setOpaque(false);
      // Add order does not matter, because every constraint sets gridx and gridy.
      jPanel.add(getJButtonCreate(), gridBagConstraints3);
      jPanel.add(getJComboBoxType(), gridBagConstraints2);
      jPanel.add(jLabel, gridBagConstraints1);
    }

    return jPanel;
  }

}
