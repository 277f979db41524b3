/*
 * Hosts, in a modal dialog, a panel where the user picks one of the workspace's project sources
 * and fills in that source's own property editor to name a project to import. setWorkspace must
 * come before showDialog, which refills the source list from the workspace and selects the first
 * entry. Each selection change rebuilds the editor area through refreshPropertyEditor. Both
 * selection changes and editor property changes run checkEnable, which enables Import only for a
 * ProjectReference the selected source accepts and records that source and reference. After
 * showDialog returns true, callers read getProjectSource and getProjectReference.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Tools;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.ProjectSource;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ImportProjectDialog extends JPanel {

	private static final long serialVersionUID = 6662283199750709310L;

	/**
	 * Built lazily by getDialog; the button listeners dispose it to end the modal wait in
	 * showDialog.
	 */
	private JDialog dialog;

	private Workspace workspace;

	/**
	 * Set to true only by the Import button; showDialog resets it before each showing.
	 */
	private boolean confirmed = false;

	private JScrollPane jScrollPane = null;

	private JList jListSource = null;

	private JPanel jPanelButtons = null;

	private JButton jButtonOpen = null;

	private JButton jButtonCancel = null;

	private DefaultListModel projectSourceListModel;

	/**
	 * Property editor of the selected source, or null; checkEnable reads its value to decide
	 * whether Import is allowed.
	 */
	private PropertyEditor editor;

	/**
	 * One shared listener instance, so it can be detached from the old editor when the selection
	 * moves.
	 */
	private EditorListener editorListener = new EditorListener();

	private JPanel jPanelEditor = null;

	/**
	 * Set together with projectReference by checkEnable: both are non-null only while Import is
	 * enabled, otherwise both are null.
	 */
	private ProjectSource projectSource;

	private ProjectReference projectReference;

	private static final Logger logger = Logger
			.getLogger(ImportProjectDialog.class.getName());

	private class EditorListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent evt) {
			checkEnable();
		}

	}

	/**
	 * This is the default constructor
	 */
	public ImportProjectDialog() {
		super();
		// initialize builds the components first; initOpenDialog then creates the list model that
		// refreshProjectSources later fills.
		initialize();
		initOpenDialog();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		JLabel jLabel = new JLabel();
		// Grid rows: label 0, source list 1, editor panel 2, buttons 3. List and editor both have
		// weighty 1, so extra height is split between them. showDialog packs the dialog, so the
		// size set here is replaced by preferred sizes.
		this.setLayout(new GridBagLayout());
		this.setSize(404, 284);
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 4);
		jLabel.setText("Source:");
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(0, 4, 0, 4);
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.weightx = 1.0D;
		gridBagConstraints6.weighty = 1.0D;
		gridBagConstraints6.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints6.insets = new java.awt.Insets(4, 4, 4, 4);
		this.add(jLabel, gridBagConstraints1);
		this.add(getJScrollPane(), gridBagConstraints2);
		this.add(getJPanelButtons(), gridBagConstraints3);
		this.add(getJPanelEditor(), gridBagConstraints6);
	}

	public boolean showDialog() {
		// Without a workspace there is nothing to list, so the call fails before any window is
		// built.
		if (workspace == null)
			throw new NullPointerException("workspace");

		refreshProjectSources();
		JDialog dlg = getDialog();
		// Reset so a result left from an earlier showing cannot leak. Closing the window any way
		// other than Import leaves it false.
		this.setConfirmed(false);
		dlg.pack();
		Tools.centerWindow(dlg);
		dlg.setModal(true);
		// The dialog is modal, so this call blocks until a button disposes the dialog or the user
		// closes it.
		dlg.setVisible(true);
		// The unseen owner frame became displayable with the dialog; it is released with it.
		dlg.getOwner().dispose();
		return isConfirmed();
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	private void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public JDialog getDialog() {
		if (dialog == null) {
			JFrame frame = new JFrame();
			try {
				// A failure to load the icon is only logged; the dialog is still built, just
				// without that frame icon.
				frame.setIconImage(Tools.createImage(frame, this.getClass(),
						"/com/dravivik/util/workbench/icons/import_wiz.gif"));
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			// The frame only owns the dialog and is never shown itself.
			dialog = new JDialog(frame);

			dialog.setTitle("Import Project(s)");
			dialog.setContentPane(this);
		}
		return dialog;
	}

	void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}

	public Workspace getWorkspace() {
		return workspace;
	}

	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
	}

	/**
	 * This method initializes jScrollPane
	 * 
	 * @return javax.swing.JScrollPane
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJListSource());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jListSource
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListSource() {
		if (jListSource == null) {
			jListSource = new JList();
			// Not opaque, so the list's own background is not filled.
			jListSource.setOpaque(false);
			jListSource.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Every selection change, including the one made by refreshProjectSources,
					// swaps the editor component for the new source.
					refreshPropertyEditor();
				}

			});
		}
		return jListSource;
	}

	/**
	 * This method initializes jPanelButtons
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelButtons() {
		if (jPanelButtons == null) {
			GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			jPanelButtons = new JPanel();
			jPanelButtons.setLayout(new GridBagLayout());
			gridBagConstraints4.insets = new java.awt.Insets(4, 4, 4, 4);
			gridBagConstraints5.insets = new java.awt.Insets(4, 0, 4, 4);
			jPanelButtons.add(getJButtonOpen(), gridBagConstraints4);
			jPanelButtons.add(getJButtonCancel(), gridBagConstraints5);
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonOpen
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonOpen() {
		if (jButtonOpen == null) {
			jButtonOpen = new JButton();
			jButtonOpen.setText("Import");
			jButtonOpen.setMargin(new java.awt.Insets(2, 4, 2, 4));
			jButtonOpen.setIcon(new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/import_wiz.gif")));
			// Starts disabled; only checkEnable turns it on, once the editor holds an acceptable
			// ProjectReference.
			jButtonOpen.setEnabled(false);
			jButtonOpen.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag is set before dispose, because dispose lets showDialog return and
					// read it.
					setConfirmed(true);
					dialog.dispose();
				}
			});
		}
		return jButtonOpen;
	}

	/**
	 * This method initializes jButtonCancel
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.setMargin(new java.awt.Insets(2, 4, 2, 4));
			jButtonCancel.setIcon(new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/cancel.gif")));
			jButtonCancel.setFont(new java.awt.Font("Dialog", java.awt.Font.PLAIN,
					12));
			jButtonCancel.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					setConfirmed(false);
					dialog.dispose();
				}
			});
		}
		return jButtonCancel;
	}

	protected DefaultListModel getProjectSourceListModel() {
		return projectSourceListModel;
	}

	void setProjectSourceListModel(DefaultListModel projectSourceListModel) {
		this.projectSourceListModel = projectSourceListModel;
	}

	protected void refreshProjectSources() {
		// The list is rebuilt in the workspace's own index order, dropping entries from any
		// earlier showing.
		projectSourceListModel.removeAllElements();
		int num = workspace.getProjectSourceCount();
		for (int c = 0; c < num; c++) {
			ProjectSource source = workspace.getProjectSourceAt(c);
			projectSourceListModel.addElement(source);
		}
		if (num > 0) {
			// Selecting the first source runs the selection listener, so its editor is built
			// before the dialog appears. With no sources, nothing is selected and Import stays
			// disabled.
			getJListSource().setSelectedIndex(0);
		}
	}

	private void initOpenDialog() {
		projectSourceListModel = new DefaultListModel();
		getJListSource().setCellRenderer(
				new ExportProjectDialog.ProjectSourceListCellRenderer());
		getJListSource().setModel(projectSourceListModel);
	}

	protected void refreshPropertyEditor() {
		int i = getJListSource().getSelectedIndex();
		getJPanelEditor().removeAll();
		if (editor != null) {
			// The listener is detached before the editor is dropped, so a replaced editor can no
			// longer trigger checkEnable.
			editor.removePropertyChangeListener(editorListener);
			editor = null;
		}
		if (i >= 0) {
			try {
				ProjectSource source = (ProjectSource) projectSourceListModel
						.get(i);
				editor = source
						.createOpenProjectPropertyEditor();
				// Only a custom editor component is shown. An editor without one is still kept, so
				// checkEnable below reads its value once, but its later changes are not heard.
				if (editor != null && editor.supportsCustomEditor()) {
					Component comp = editor.getCustomEditor();
					if (comp != null) {
						editor.addPropertyChangeListener(editorListener);
						getJPanelEditor().add(comp);
						comp.requestFocus();
					}
				}
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		// Components were added or removed after layout, so the panel is laid out and repainted
		// again.
		getJPanelEditor().validate();
		getJPanelEditor().repaint();
		// Runs even when nothing is selected, so the Import button and stored result match the new
		// editor.
		checkEnable();
	}

	/**
	 * This method initializes jPanelEditor
	 * 
	 * @return javax.swing.JPanel
	 */
	private JPanel getJPanelEditor() {
		if (jPanelEditor == null) {
			GridLayout gridLayout7 = new GridLayout();
			jPanelEditor = new JPanel();
			jPanelEditor.setLayout(gridLayout7);
			jPanelEditor.setBorder(BorderFactory
					.createEtchedBorder(javax.swing.border.EtchedBorder.RAISED));
			// One row, so the single editor component fills the whole panel.
			gridLayout7.setRows(1);
		}
		return jPanelEditor;
	}

	protected void checkEnable() {
		int i = getJListSource().getSelectedIndex();
		boolean enabled = false;
		ProjectSource source = null;
		ProjectReference ref = null;
		if (i >= 0) {
			if (editor != null) {
				source = (ProjectSource) projectSourceListModel.get(i);
				Object value = editor.getValue();
				// Example: a source is selected and its editor value is a ProjectReference that
				// supportsOpenProject accepts, so Import is enabled and both are stored. If the
				// value is null or some other type, enabled stays false.
				if (value != null && (value instanceof ProjectReference)) {
					ref = (ProjectReference) value;
					enabled = source.supportsOpenProject( ref);
				}
			}
		}
		// A rejected or missing reference clears both fields, so callers never see a source
		// without a reference.
		if (!enabled) {
			source = null;
			ref = null;
		}
		setProjectSource(source);
		setProjectReference(ref);
		getJButtonOpen().setEnabled(enabled);
	}

	public ProjectReference getProjectReference() {
		return projectReference;
	}

	protected void setProjectReference(ProjectReference projectReference) {
		this.projectReference = projectReference;
	}

	public ProjectSource getProjectSource() {
		return projectSource;
	}

	protected void setProjectSource(ProjectSource projectSource) {
		this.projectSource = projectSource;
	}
}
