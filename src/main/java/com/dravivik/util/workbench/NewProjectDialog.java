package com.dravivik.util.workbench;

import com.dravivik.util.Tools;
import com.dravivik.util.swing.TransListCellRenderer;
import com.dravivik.util.workspace.ProjectType;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Font;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.text.Document;

/**
 * <code>NewProjectDialog</code> is used to create a 
 * new <code>Project</code> by choosing one of the 
 * possible <code>ProjectType</code>s for a 
 * <code>Workspace</code>.
 * 
 */
public class NewProjectDialog extends JPanel {

	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 905334169026832740L;

	/**
     * Custom renderer for the <code>ProjectType</code>s.
     * Shows the title, description and icon.
     */
    public class ProjectTypeListCellRenderer extends TransListCellRenderer {

		/**
		 * Serial Version UID
		 */
		private static final long serialVersionUID = -5501630895347643414L;

		/**
         * Renderer for a <code>ProjectType</code>.
         * @param list The list
         * @param value The value to display
         * @param index The cell index
         * @param isSelected <code>true</code> if the specified cell was selected
         * @param cellHasFocus <code>true</code> if the specified cell has the focus
         * @return The component used for drawing the specified value
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                boolean isSelected, boolean cellHasFocus) {
            // The superclass runs first so the ProjectType settings below override its text and
            // icon. Values that are not a ProjectType keep its rendering.
            Component rc = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value != null) {
                if (value instanceof ProjectType) {
                    ProjectType type = (ProjectType)value;
                    setFont(NewProjectDialog.this.getRendererFont());
                    // Concatenating with "" shows a null title as the text "null" instead of
                    // passing null.
                    setText("" + type.getTitle());
                    setIcon(type.getIcon());
                    setToolTipText(type.getDescription());
                }
            }
            return rc;
        }
    }

    /**
     * <code>JList</code> model for the <code>ProjectType</code>s.
     */
    private DefaultListModel ivjDefaultListModelTypes = null;

    /**
     * Cancel and close the dialog.
     */
    private JButton ivjJButtonCancel = null;

    /**
     * Label indicating the type of the project.
     */
    private JLabel ivjJLabel1 = null;

    /**
     * <code>JList</code> for available <code>ProjectType</code>s.
     */
    private JList ivjJListTypes = null;

    /**
     * Contains the action buttons.
     */
    private JPanel ivjJPanel1 = null;

    /**
     * Scroll pane for the project types <code>JList</code>.
     */
    private JScrollPane ivjJScrollPane1 = null;

    /**
     * Synchronizes model and view.
     */
    private boolean ivjConnPtoP2Aligning = false;

    /**
     * Inner class for all the event delegation.
     */
    IvjEventHandler ivjEventHandler = new IvjEventHandler();

    /**
     * Model of the project types list.
     */
    private ListSelectionModel ivjselectionModel1 = null;

    /**
     * Synchronizes model and view.
     */
    private boolean ivjConnPtoP3Aligning = false;

    /**
     * Document associated with the project name.
     */
    private Document ivjdocumentName = null;

    /**
     * Confirm the creation of the project.
     */
    private JButton ivjJButtonCreate = null;

    /**
     * Label for the project name field.
     */
    private JLabel ivjJLabel = null;

    /**
     * Field that hold the name of the project.
     */
    private JTextField ivjJTextFieldName = null;

    /**
     * Dialog associated with the current content pane.
     */
    private JDialog dialog;

    /**
     * Associated <code>WorkSpace</code>.
     */
    private Workspace workspace;

    /**
     * Flag that indicated if the dialog is confirmed.
     */
    private boolean confirmed = false;

    /**
     * Font of the renderer component.
     */
    private Font rendererFont;

    /** Provides logging capabilities */
    private static final Logger logger = Logger.getLogger(NewProjectDialog.class.getName());

    /**
     * Handles the events for this dialog.
     * 
     * This class does not handle all the events for this panel
     * but rather fires the action methods.
     */
    class IvjEventHandler implements java.awt.event.ActionListener, java.beans.PropertyChangeListener,
            javax.swing.event.DocumentListener, javax.swing.event.ListSelectionListener {

        /**
         * Dispatches the button and text field actions.
         */
        public void actionPerformed(java.awt.event.ActionEvent e) {
            // Sources are compared by identity with the lazily created components; each getter
            // returns the same instance once it exists.
            if (e.getSource() == NewProjectDialog.this.getJButtonCreate()) {
                connEtoC3(e);
            }
            if (e.getSource() == NewProjectDialog.this.getJButtonCancel()) {
                connEtoC4(e);
            }
            // Enter in the name field acts like pressing Create.
            if (e.getSource() == NewProjectDialog.this.getJTextFieldName()) {
                connEtoM1(e);
            }
        }

        /**
         * @see javax.swing.event.DocumentListener#changedUpdate(javax.swing.event.DocumentEvent)
         */
        public void changedUpdate(javax.swing.event.DocumentEvent e) {
            // All three document notifications lead to checkEnable, so the Create button follows
            // every edit of the name.
            if (e.getDocument() == NewProjectDialog.this.getdocumentName()) {
                connEtoC2(e);
            }
        }

        /**
         * @see javax.swing.event.DocumentListener#insertUpdate(javax.swing.event.DocumentEvent)
         */
        public void insertUpdate(javax.swing.event.DocumentEvent e) {
            if (e.getDocument() == NewProjectDialog.this.getdocumentName()) {
                connEtoC2(e);
            }
        }

        /**
         * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
         */
        public void propertyChange(java.beans.PropertyChangeEvent evt) {
            // When the list gets a new selection model or the field a new document, the stored
            // reference and its listener move with it.
            if (evt.getSource() == NewProjectDialog.this.getJListTypes()
                    && (evt.getPropertyName().equals("selectionModel"))) {
                connPtoP2SetTarget();
            }
            if (evt.getSource() == NewProjectDialog.this.getJTextFieldName()
                    && (evt.getPropertyName().equals("document"))) {
                connPtoP3SetTarget();
            }
        }

        /**
         * @see javax.swing.event.DocumentListener#removeUpdate(javax.swing.event.DocumentEvent)
         */
        public void removeUpdate(javax.swing.event.DocumentEvent e) {
            if (e.getDocument() == NewProjectDialog.this.getdocumentName()) {
                connEtoC2(e);
            }
        }

        /**
         * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
         */
        public void valueChanged(javax.swing.event.ListSelectionEvent e) {
            if (e.getSource() == NewProjectDialog.this.getselectionModel1()) {
                connEtoC1(e);
            }
        }
    }

    /**
     * <code>NewProjectDialog</code> constructor.
     */
    public NewProjectDialog() {
        initialize();
    }

    /**
     * Cancels and closes the dialog.
     */
    private void action_Cancel() {
        // The flag is set before dispose because dispose lets showDialog resume and read it at
        // once.
        setConfirmed(false);
        getDialog().dispose();
    }

    /**
     * Confirms and closes the dialog.
     */
    private void action_Create() {
        setConfirmed(true);
        getDialog().dispose();
    }

    /**
     * Enables the create button when a name and a type are given.
     */
    private void checkEnable() {
        // A name of "  " trims to "" and keeps Create disabled even when a type is selected.
        getJButtonCreate().setEnabled(getProjectName().length() > 0 && getProjectType() != null);
    }

    /**
     * connEtoC1: (selectionModel1.listSelection. --> NewProjectDialog.selectionModel1_valueChanged(Ljavax.swing.event.ListSelectionEvent;)V)
     * @param arg1 The triggering event
     */
    private void connEtoC1(javax.swing.event.ListSelectionEvent arg1) {
        try {
            this.selectionModel1_ValueChanged(arg1);
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoC2:  (Document.document. --> NewProjectDialog.documentName_Document()V)
     * @param evt The triggering event
     */
    private void connEtoC2(javax.swing.event.DocumentEvent evt) {
        try {
            this.documentName_Document();
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoC3: (JButtonCreate.action.actionPerformed(java.awt.event.ActionEvent) --> NewProjectDialog.action_Create()V)
     * @param arg1 The triggering event
     */
    private void connEtoC3(java.awt.event.ActionEvent arg1) {
        try {
            this.action_Create();
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoC4: (JButton.action.actionPerformed(java.awt.event.ActionEvent) --> NewProjectDialog.action_Cancel()V)
     * @param arg1 The triggering event
     */
    private void connEtoC4(java.awt.event.ActionEvent arg1) {
        try {
            this.action_Cancel();
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoC5: (NewProjectDialog.initialize() --> NewProjectDialog.newProjectDialog_Initialize()V)
     */
    private void connEtoC5() {
        try {
            this.newProjectDialog_Initialize();
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * connEtoM1: (JTextFieldName.action.actionPerformed(java.awt.event.ActionEvent) --> JButtonCreate.doClick(I)V)
     * @param arg1 java.awt.event.ActionEvent
     */
    private void connEtoM1(java.awt.event.ActionEvent arg1) {
        try {
            // doClick presses for 1 ms. A disabled button's model ignores the press, so Enter in
            // the name field creates nothing until checkEnable has enabled Create.
            this.getJButtonCreate().doClick(1);
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * Sets the project types model on the list.
     */
    private void connPtoP1SetTarget() {
        /* Set the target from the source */
        try {
            this.getJListTypes().setModel(this.getDefaultListModelTypes());
        } catch (java.lang.Throwable ivjExc) {
            this.handleException(ivjExc);
        }
    }

    /**
     * Sets the stored selection model on the project types list.
     */
    private void connPtoP2SetSource() {
        /* Set the source from the target */
        try {
            // Setting the list's selection model fires a "selectionModel" property change, which
            // calls connPtoP2SetTarget. The flag makes that call a no-op and so breaks the loop.
            if (ivjConnPtoP2Aligning == false) {
                this.ivjConnPtoP2Aligning = true;

                if (getselectionModel1() != null) {
                    this.getJListTypes().setSelectionModel(getselectionModel1());
                }
                this.ivjConnPtoP2Aligning = false;
            }
        } catch (java.lang.Throwable ivjExc) {
            // The flag is reset on failure so that later synchronisations are not skipped for
            // good.
            this.ivjConnPtoP2Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Stores the selection model of the project types list.
     */
    private void connPtoP2SetTarget() {
        /* Set the target from the source */
        try {
            if (ivjConnPtoP2Aligning == false) {
                this.ivjConnPtoP2Aligning = true;

                // setselectionModel1 moves the listener and then calls connPtoP2SetSource, which
                // does nothing while the flag is still set.
                this.setselectionModel1(this.getJListTypes().getSelectionModel());
                this.ivjConnPtoP2Aligning = false;
            }
        } catch (java.lang.Throwable ivjExc) {
            this.ivjConnPtoP2Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Sets the stored document on the project name field.
     */
    private void connPtoP3SetSource() {
        /* Set the source from the target */
        try {
            // This has the same guard as connPtoP2SetSource: setDocument fires a "document"
            // property change that would otherwise re-enter through connPtoP3SetTarget.
            if (ivjConnPtoP3Aligning == false) {
                this.ivjConnPtoP3Aligning = true;

                if (getdocumentName() != null) {
                    this.getJTextFieldName().setDocument(getdocumentName());
                }
                this.ivjConnPtoP3Aligning = false;
            }
        } catch (java.lang.Throwable ivjExc) {
            this.ivjConnPtoP3Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Stores the document of the project name field.
     */
    private void connPtoP3SetTarget() {
        /* Set the target from the source */
        try {
            if (ivjConnPtoP3Aligning == false) {
                this.ivjConnPtoP3Aligning = true;

                // setdocumentName moves the document listener and calls connPtoP3SetSource, which
                // is skipped while the flag is set.
                this.setdocumentName(this.getJTextFieldName().getDocument());
                this.ivjConnPtoP3Aligning = false;
            }
        } catch (java.lang.Throwable ivjExc) {
            this.ivjConnPtoP3Aligning = false;
            this.handleException(ivjExc);
        }
    }

    /**
     * Called when the project name changes.
     */
    private void documentName_Document() {
        checkEnable();
    }

    /**
     * Gets the <code>DefaultListModel</code> used for project types.
     * @return The <code>DefaultListModel</code> for project types
     */
    private DefaultListModel getDefaultListModelTypes() {
        // If construction throws, the error is logged and null is returned, and the next call
        // tries again.
        if (ivjDefaultListModelTypes == null) {
            try {
                ivjDefaultListModelTypes = new javax.swing.DefaultListModel();
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjDefaultListModelTypes;
    }

    /**
     * Gets or creates the dialog associated with this content pane.
     * @return The <code>JDialog</code> associated with this content pane.
     */
    public JDialog getDialog() {
        if (dialog == null) {
            // This frame is never shown; it only owns the dialog and carries the window icon. If
            // the icon fails to load, the dialog is built without it.
            JFrame frame = new JFrame();
            try {
                frame.setIconImage(Tools.createImage(frame, getClass(), "/com/dravivik/util/workbench/icons/newejbprj_wiz.gif"));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            dialog = new JDialog(frame);
            dialog.setTitle("Create Project");
            // setDialog replaces the dialog without making this panel its content pane.
            dialog.setContentPane(this);
        }
        return this.dialog;
    }

    /**
     * Gets the <code>Document</code> used with the project name.
     * @return The <code>Document</code> used with the project name
     */
    private Document getdocumentName() {
        return ivjdocumentName;
    }

    /**
     * Gets or creates the "Cancel" <code>JButton</code>.
     * @return The <code>JButton</code> used for canceling this dialog
     */
    private JButton getJButtonCancel() {
        if (ivjJButtonCancel == null) {
            try {
                ivjJButtonCancel = new javax.swing.JButton();
                ivjJButtonCancel.setName("JButton");
                // A missing icon resource makes this throw. The catch logs it and skips the rest
                // of the setup below, so the button has no text.
                ivjJButtonCancel.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                        "/com/dravivik/util/workbench/icons/cancel.gif")));
                ivjJButtonCancel.setFont(new java.awt.Font("dialog", java.awt.Font.PLAIN, 12));
                ivjJButtonCancel.setText("Cancel");
                ivjJButtonCancel.setMargin(new java.awt.Insets(2, 4, 2, 4));
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJButtonCancel;
    }

    /**
     * Gets or creates the "Create" <code>JButton</code>.
     * @return The <code>JButton</code> used for confirming this dialog
     */
    private JButton getJButtonCreate() {
        if (ivjJButtonCreate == null) {
            try {
                ivjJButtonCreate = new javax.swing.JButton();
                ivjJButtonCreate.setName("JButtonCreate");
                ivjJButtonCreate.setIcon(new javax.swing.ImageIcon(getClass().getResource(
                        "/com/dravivik/util/workbench/icons/newejbprj_wiz.gif")));
                ivjJButtonCreate.setText("Create");
                ivjJButtonCreate.setMargin(new java.awt.Insets(2, 4, 2, 4));
                // Create starts disabled; only checkEnable turns it on.
                ivjJButtonCreate.setEnabled(false);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJButtonCreate;
    }

    /**
     * Gets or creates the <code>JLabel</code> for the project name field.
     * @return The <code>JLabel</code> used to show the project name
     */
    private JLabel getJLabel() {
        if (ivjJLabel == null) {
            try {
                ivjJLabel = new javax.swing.JLabel();
                ivjJLabel.setName("JLabel");
                ivjJLabel.setIcon(null);
                ivjJLabel.setText("Project name:");
                ivjJLabel.setForeground(java.awt.Color.black);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJLabel;
    }

    /**
     * Gets or creates the <code>JLabel</code> used for the project type 
     * selection.
     * @return The <code>JLabel</code> used to show the project type
     */
    private JLabel getJLabel1() {
        if (ivjJLabel1 == null) {
            try {
                ivjJLabel1 = new javax.swing.JLabel();
                ivjJLabel1.setName("JLabel1");
                ivjJLabel1.setIcon(null);
                ivjJLabel1.setText("Project type:");
                ivjJLabel1.setForeground(java.awt.Color.black);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJLabel1;
    }

    /**
     * Gets or creates the <code>JList</code> used to show the project types.
     * @return The <code>JList</code> for the project types.
     */
    private JList getJListTypes() {
        if (ivjJListTypes == null) {
            try {
                ivjJListTypes = new javax.swing.JList();
                ivjJListTypes.setName("JListTypes");
                ivjJListTypes.setOpaque(false);
                ivjJListTypes.setBounds(0, 0, 160, 120);
                // With single selection, getSelectedIndex identifies the one chosen type.
                ivjJListTypes.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJListTypes;
    }

    /**
     * Gets or creates the <code>JPanel</code> for the Create/Cancel buttons.
     * @return The button <code>JPanel</code>
     */
    private JPanel getJPanel1() {
        if (ivjJPanel1 == null) {
            try {
                ivjJPanel1 = new javax.swing.JPanel();
                ivjJPanel1.setName("JPanel1");
                ivjJPanel1.setOpaque(false);
                ivjJPanel1.setLayout(new java.awt.GridBagLayout());

                java.awt.GridBagConstraints constraintsJButtonCreate = new java.awt.GridBagConstraints();
                constraintsJButtonCreate.gridx = 0;
                constraintsJButtonCreate.gridy = 0;
                constraintsJButtonCreate.fill = java.awt.GridBagConstraints.BOTH;
                constraintsJButtonCreate.insets = new java.awt.Insets(4, 4, 4, 4);
                // getJPanel1 is called inside its own initialisation. It does not recurse because
                // the field has already been assigned.
                getJPanel1().add(getJButtonCreate(), constraintsJButtonCreate);

                java.awt.GridBagConstraints constraintsJButtonCancel = new java.awt.GridBagConstraints();
                constraintsJButtonCancel.gridx = 1;
                constraintsJButtonCancel.gridy = 0;
                constraintsJButtonCancel.fill = java.awt.GridBagConstraints.BOTH;
                constraintsJButtonCancel.insets = new java.awt.Insets(4, 4, 4, 4);
                getJPanel1().add(getJButtonCancel(), constraintsJButtonCancel);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJPanel1;
    }

    /**
     * Gets or creates the <code>JScrollPane</code> used to show the 
     * project types <code>JList</code>.
     * @return The <code>JScrollPane</code> for the <code>JList</code> 
     * showing the project types
     */
    private JScrollPane getJScrollPane1() {
        if (ivjJScrollPane1 == null) {
            try {
                ivjJScrollPane1 = new javax.swing.JScrollPane();
                ivjJScrollPane1.setName("JScrollPane1");
                // This is the same non-recursive self-call: the field is already set.
                getJScrollPane1().setViewportView(getJListTypes());
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJScrollPane1;
    }

    /**
     * Gets or creates the field to show the project name.
     * @return The <code>JTextField</code> used for the project name
     */
    private JTextField getJTextFieldName() {
        if (ivjJTextFieldName == null) {
            try {
                ivjJTextFieldName = new javax.swing.JTextField();
                ivjJTextFieldName.setName("JTextFieldName");
                ivjJTextFieldName.setOpaque(false);
                // Thirty columns set the field's preferred width, which pack uses.
                ivjJTextFieldName.setColumns(30);
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
        return ivjJTextFieldName;
    }

    /**
     * Get the project name. 
     * @return The project name
     */
    public String getProjectName() {
        // The name is trimmed, so surrounding spaces are never part of it and a blank field counts
        // as empty.
        return this.getJTextFieldName().getText().trim();
    }

    /**
     * Get the selected project type.
     * @return The selected project type
     */
    public ProjectType getProjectType() {
        int index = this.getJListTypes().getSelectedIndex();
        // The index comes from the list and the element from the model. They match because
        // connPtoP1SetTarget installed this model on the list.
        return (index < 0) ? null : (ProjectType)this.getDefaultListModelTypes().getElementAt(index);
    }

    /**
     * Gets the font used for drawing the proejct type.
     * @return The <code>Font</code> to use
     */
    public Font getRendererFont() {
        return rendererFont;
    }

    /**
     * Gets the selection model of the project types list.
     * @return javax.swing.ListSelectionModel
     */
    private ListSelectionModel getselectionModel1() {
        return ivjselectionModel1;
    }

    /**
     * Gets the associated <code>Workspace</code> for the dialog.
     * @return the Workspace
     */
    public Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Logs an exception raised while handling the dialog.
     * @param e java.lang.Throwable
     */
    private void handleException(Throwable e) {
        // Every connection wrapper funnels its Throwable here, so nothing propagates to the Swing
        // event thread; it is only logged as WARNING.
        logger.log(Level.WARNING, getClass().getName(), e);
    }

    /**
     * Connection initialization.
     * @throws Exception if there is some error
     */
    private void initConnections() throws Exception {
        // Listeners are registered before the three sync calls, so a selection model or document
        // replaced later is still tracked.
        getJListTypes().addPropertyChangeListener(ivjEventHandler);
        getJTextFieldName().addPropertyChangeListener(ivjEventHandler);
        getJButtonCreate().addActionListener(ivjEventHandler);
        getJButtonCancel().addActionListener(ivjEventHandler);
        getJTextFieldName().addActionListener(ivjEventHandler);
        connPtoP1SetTarget();
        // This picks up the list's initial selection model and attaches the selection listener.
        // Without it, type changes would never reach checkEnable.
        connPtoP2SetTarget();
        // This picks up the field's initial document and attaches the document listener, so every
        // edit re-runs checkEnable.
        connPtoP3SetTarget();
    }

    /**
     * Initializes the layout and connections
     */
    private void initialize() {
        try {
            setName("NewProjectDialog");
            setLayout(new java.awt.GridBagLayout());
            // This size is used by main; showDialog sizes the dialog with pack instead.
            setSize(432, 308);

            java.awt.GridBagConstraints constraintsJLabel1 = new java.awt.GridBagConstraints();
            constraintsJLabel1.gridx = 0;
            constraintsJLabel1.gridy = 1;
            constraintsJLabel1.gridwidth = 2;
            constraintsJLabel1.anchor = java.awt.GridBagConstraints.WEST;
            constraintsJLabel1.insets = new java.awt.Insets(4, 4, 0, 4);
            add(getJLabel1(), constraintsJLabel1);

            java.awt.GridBagConstraints constraintsJScrollPane1 = new java.awt.GridBagConstraints();
            constraintsJScrollPane1.gridx = 0;
            constraintsJScrollPane1.gridy = 2;
            constraintsJScrollPane1.gridwidth = 2;
            constraintsJScrollPane1.fill = java.awt.GridBagConstraints.BOTH;
            constraintsJScrollPane1.weightx = 1.0;
            constraintsJScrollPane1.weighty = 1.0;
            constraintsJScrollPane1.insets = new java.awt.Insets(4, 4, 4, 4);
            add(getJScrollPane1(), constraintsJScrollPane1);

            java.awt.GridBagConstraints constraintsJPanel1 = new java.awt.GridBagConstraints();
            constraintsJPanel1.gridx = 0;
            constraintsJPanel1.gridy = 3;
            constraintsJPanel1.gridwidth = 2;
            constraintsJPanel1.anchor = java.awt.GridBagConstraints.EAST;
            constraintsJPanel1.weightx = 1.0;
            add(getJPanel1(), constraintsJPanel1);

            java.awt.GridBagConstraints constraintsJLabel = new java.awt.GridBagConstraints();
            constraintsJLabel.gridx = 0;
            constraintsJLabel.gridy = 0;
            constraintsJLabel.anchor = java.awt.GridBagConstraints.WEST;
            constraintsJLabel.insets = new java.awt.Insets(4, 4, 4, 4);
            add(getJLabel(), constraintsJLabel);

            java.awt.GridBagConstraints constraintsJTextFieldName = new java.awt.GridBagConstraints();
            constraintsJTextFieldName.gridx = 1;
            constraintsJTextFieldName.gridy = 0;
            constraintsJTextFieldName.fill = java.awt.GridBagConstraints.HORIZONTAL;
            constraintsJTextFieldName.weightx = 1.0;
            constraintsJTextFieldName.insets = new java.awt.Insets(4, 4, 4, 4);
            add(getJTextFieldName(), constraintsJTextFieldName);
            // Connections are made only after every component exists and has been added. connEtoC5
            // then installs the renderer.
            initConnections();
            connEtoC5();
        } catch (java.lang.Throwable ivjExc) {
            handleException(ivjExc);
        }
    }

    /**
     * Checks if the creation of a new project is confirmed.
     * @return <code>true</code> if the dialog is confirmed
     */
    protected boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Shows the panel in a standalone frame.
     * @param args
     */
    public static void main(String[] args) {
        try {
            JFrame frame = new JFrame();
            NewProjectDialog aNewProjectDialog = new NewProjectDialog();
            frame.setContentPane(aNewProjectDialog);
            frame.setSize(aNewProjectDialog.getSize());
            frame.addWindowListener(new java.awt.event.WindowAdapter() {
                public void windowClosing(java.awt.event.WindowEvent e) {
                    System.exit(0);
                }
            });
            frame.setVisible(true);
            java.awt.Insets insets = frame.getInsets();
            // Insets are known only once the frame is showing. Adding them makes the content area
            // match the panel; for example, a 30-pixel top inset gives a height of 338.
            frame.setSize(frame.getWidth() + insets.left + insets.right, frame.getHeight() + insets.top
                    + insets.bottom);
            frame.setVisible(true);
        } catch (Throwable exception) {
            System.err.println("Exception occurred in main() of javax.swing.JPanel");
            logger.log(Level.SEVERE, exception.getMessage(), exception);
        }
    }

    /**
     * Initialization of the components.
     */
    private void newProjectDialog_Initialize() {
        // The font is set before the renderer is installed because the renderer reads it on every
        // paint.
        setRendererFont(new Font("dialog", Font.PLAIN, 12));
        getJListTypes().setCellRenderer(new ProjectTypeListCellRenderer());
    }

    /**
     * Updates the current project type list information from the 
     * associated <code>WorkSpace</code>.
     */
    protected void refreshProjectTypes() {
        // The model is cleared on each call, so showing the dialog again does not duplicate the
        // types.
        getDefaultListModelTypes().removeAllElements();
        Workspace ws = getWorkspace();
        if (ws != null) {
            int count = ws.getProjectTypeCount();
            for (int c = 0; c < count; c++) {
                getDefaultListModelTypes().addElement(ws.getProjectTypeAt(c));
            }
            if (count > 0) {
                // Selecting the first type by default means only a name is needed to enable
                // Create.
                getJListTypes().setSelectedIndex(0);
            }
        }
    }

    /**
     * Called when the selected project type changes.
     * @param listSelectionEvent javax.swing.event.ListSelectionEvent
     */
    private void selectionModel1_ValueChanged(javax.swing.event.ListSelectionEvent listSelectionEvent) {
        checkEnable();
    }

    /**
     * Sets the confirm flag.
     * @param newConfirmed New value for the confirmed flag
     */
    protected void setConfirmed(boolean newConfirmed) {
        confirmed = newConfirmed;
    }

    /**
     * Sets the associated <code>JDialog</code> for this content 
     * pane.
     * @param newDialog The associated <code>JDialog</code>
     */
    protected void setDialog(JDialog newDialog) {
        dialog = newDialog;
    }

    /**
     * Sets the document of the project name and moves the listener to it.
     */
    private void setdocumentName(Document newValue) {
        // The identity check keeps the listener from being registered twice on the same document,
        // and it ends the property-change round trip.
        if (ivjdocumentName != newValue) {
            try {
                if (ivjdocumentName != null) {
                    ivjdocumentName.removeDocumentListener(ivjEventHandler);
                }
                ivjdocumentName = newValue;
                if (ivjdocumentName != null) {
                    ivjdocumentName.addDocumentListener(ivjEventHandler);
                }
                connPtoP3SetSource();
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
    }

    /**
     * Sets the renderer component font.
     * @param newRendererFont The <code>Font</code> to use for the renderer
     */
    public void setRendererFont(Font newRendererFont) {
        rendererFont = newRendererFont;
    }

    /**
     * Sets the selection model of the project types list and moves the listener to it.
     * @param newValue javax.swing.ListSelectionModel
     */
    private void setselectionModel1(ListSelectionModel newValue) {
        // The identity check keeps the listener from being registered twice on the same selection
        // model.
        if (ivjselectionModel1 != newValue) {
            try {
                if (ivjselectionModel1 != null) {
                    ivjselectionModel1.removeListSelectionListener(ivjEventHandler);
                }
                ivjselectionModel1 = newValue;
                if (ivjselectionModel1 != null) {
                    ivjselectionModel1.addListSelectionListener(ivjEventHandler);
                }
                connPtoP2SetSource();
            } catch (java.lang.Throwable ivjExc) {
                handleException(ivjExc);
            }
        }
    }

    /**
     * Sets the associated <code>Workspace</code> for the dialog.
     * @param newWorkspace The workspace to set
     */
    public void setWorkspace(Workspace newWorkspace) {
        workspace = newWorkspace;
    }

    /**
     * Shows the new project dialog.
     * @return <code>true</code> if the user confirms the dialog
     */
    public boolean showDialog() {
        // This throws before any component is touched, so a dialog without a workspace is never
        // shown.
        if (workspace == null) {
            throw new NullPointerException("workspace");
        }
        refreshProjectTypes();
        // Clearing a non-empty name fires a removal event, and checkEnable then disables Create
        // even though refreshProjectTypes just selected a type.
        getJTextFieldName().setText("");
        JDialog dlg = getDialog();
        // Closing the window from its title bar bypasses action_Cancel, so the flag is reset here
        // to make that case return false.
        setConfirmed(false);
        // pack runs after the types are reloaded so the dialog is sized to the current content.
        dlg.pack();
        Tools.centerWindow(dlg);
        // The dialog is modal, so setVisible blocks until a button disposes it and isConfirmed
        // then reads the user's choice.
        dlg.setModal(true);
        dlg.setVisible(true);
        // The unseen owner frame became displayable with the dialog; it is released with it.
        dlg.getOwner().dispose();
        return isConfirmed();
    }

}
