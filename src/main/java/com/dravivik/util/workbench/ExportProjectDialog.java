/*
 * A Swing panel hosted in a modal dialog lets the user choose one of the workspace's project
 * sources and fill in that source's own property editor before exporting. The constructor builds
 * the layout and installs the list model and renderer. showDialog refills the list from the
 * workspace, selects the first source and blocks until Export or Cancel disposes the dialog. Each
 * list selection swaps in the selected source's custom editor and listens to it. Each selection or
 * editor change reruns checkEnable, which enables Export and records the chosen source and
 * reference that callers read after showDialog returns true.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Tools;
import com.dravivik.util.swing.TransListCellRenderer;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.ProjectSource;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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
import javax.swing.border.EtchedBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class ExportProjectDialog
			extends JPanel {

	
	/**
	 * The Serial Version UID.
	 */
	private static final long serialVersionUID = 1853260707225745319L;

	
	/**
	 * The dialog.
	 */
	private JDialog dialog;

	
	/**
	 * The Workspace to use.
	 */
	private Workspace workspace;
	
	
	/**
	 * Did the user confirm ?
	 */
	private boolean confirmed = false;
	
	
	private JScrollPane jScrollPane = null;

	private JList jListTarget = null;

	private JPanel jPanelButtons = null;

	private JButton jButtonSave = null;

	private JButton jButtonCancel = null;

	/**
	 * Holds ProjectSource objects in workspace order; list selection indexes are used directly as
	 * indexes into this model.
	 */
	private DefaultListModel projectSourceListModel;

	/**
	 * The editor for the currently selected source, or null; editorListener is attached to at most
	 * this one editor at a time.
	 */
	private PropertyEditor editor;

	private EditorListener editorListener = new EditorListener();

	private JPanel jPanelEditor = null;

	/**
	 * Set only by checkEnable; this and projectReference are both non-null only while Export is
	 * enabled.
	 */
	private ProjectSource projectSource;

	private ProjectReference projectReference;


	private static final Logger logger =
			Logger.getLogger(ExportProjectDialog.class.getName());


	
	public ExportProjectDialog() {
		initialize();
		// initSaveDialog creates the list model that refreshProjectSources and
		// refreshPropertyEditor use without null checks, so construction must run it.
		initSaveDialog();
	}
	
	
	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		// All cells sit in column 1: label row 0, source list row 1, editor panel row 2, buttons
		// row 3; the list and the editor panel share extra space through equal weights.
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		JLabel jLabel = new JLabel();
		
		this.setLayout(new GridBagLayout());
		this.setSize(404, 284);
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = GridBagConstraints.WEST;
		gridBagConstraints1.insets = new Insets(4, 4, 4, 4);
		jLabel.setText("Destination:");
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new Insets(0, 4, 0, 4);
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.anchor = GridBagConstraints.EAST;
		gridBagConstraints6.gridx = 1;
		gridBagConstraints6.gridy = 2;
		gridBagConstraints6.weightx = 1.0;
		gridBagConstraints6.weighty = 1.0;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.insets = new Insets(4, 4, 4, 4);
		this.add(jLabel, gridBagConstraints1);
		this.add(getJScrollPane(), gridBagConstraints2);
		this.add(getJPanelButtons(), gridBagConstraints3);
		this.add(getJPanelEditor(), gridBagConstraints6);
	}


	public boolean showDialog() {
		// A workspace must be set before showing, because refreshProjectSources reads the sources
		// from it.
		if (workspace == null)
			throw new NullPointerException("workspace");
		refreshProjectSources();
		
		JDialog dlg = getDialog();
		// Reset so that an Export from an earlier showing does not carry over into this one.
		setConfirmed(false);
		
		dlg.pack();
		Tools.centerWindow(dlg);
		
		dlg.setModal(true);
		// setVisible blocks here until the Export or Cancel handler disposes the dialog.
		dlg.setVisible(true);
		// >>> MODAL >>>
		
		// <<< MODAL <<<
		// The unseen owner frame became displayable with the dialog; it is released with it.
		dlg.getOwner().dispose();
		// True only when Export was pressed; Cancel or closing the window leaves it false.
		return isConfirmed();
	}
	
	
	public boolean isConfirmed() {
		return confirmed;
	}


	private void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}


	/**
	 * This method returns the dialog.
	 *
	 * @return
	 */
	public JDialog getDialog() {
		// The dialog is created lazily on a new hidden frame, which exists to carry the export
		// icon; if the icon cannot be loaded, the failure is logged and the dialog is still built.
		if(dialog == null) {
			JFrame frame = new JFrame();

			try {
				frame.setIconImage(Tools.createImage(frame, getClass(),
						"/com/dravivik/util/workbench/icons/export_wiz.gif"));
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						e.getMessage(), e);
			}
			
			dialog = new JDialog(frame);
			dialog.setTitle("Export Project(s)");
			// The panel itself becomes the dialog content, so every component built in initialize
			// is what the dialog shows.
			dialog.setContentPane(this);
		}
		return dialog;
	}


	/**
	 * @param dialog
	 */
	void setDialog(JDialog dialog) {
		this.dialog = dialog;
	}


	/**
	 * @return the workspace
	 */
	public Workspace getWorkspace() {
		return workspace;
	}


	/**
	 * @param workspace the workspace to set
	 */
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
			jScrollPane.setViewportView(getJListTarget());
		}
		return jScrollPane;
	}


	/**
	 * This method initializes jListTarget
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListTarget() {
		if (jListTarget == null) {
			jListTarget = new JList();
			jListTarget.setOpaque(false);
			jListTarget.addListSelectionListener(new ListSelectionListener() { 
				public void valueChanged(ListSelectionEvent e) {
					// Every selection change, including the one made by refreshProjectSources,
					// rebuilds the editor area and reevaluates Export.
					refreshPropertyEditor();
				}
			});
		}
		return jListTarget;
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
			gridBagConstraints4.insets = new Insets(4, 4, 4, 4);
			gridBagConstraints5.insets = new Insets(4, 0, 4, 4);
			jPanelButtons.add(getJButtonSave(), gridBagConstraints4);
			jPanelButtons.add(getJButtonCancel(), gridBagConstraints5);
		}
		return jPanelButtons;
	}


	/**
	 * This method initializes jButtonSave
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonSave() {
		if (jButtonSave == null) {
			jButtonSave = new JButton();
			jButtonSave.setText("Export");
			jButtonSave.setMargin(new Insets(2, 4, 2, 4));
			jButtonSave.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/export_wiz.gif")));
			// Export starts disabled; only checkEnable turns it on, once a supported reference is
			// present.
			jButtonSave.setEnabled(false);
			jButtonSave.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					setConfirmed(true);
					// Disposing the dialog ends the modal wait in showDialog, which then returns
					// the confirmed flag.
					dialog.dispose();
				}
			});
		}
		return jButtonSave;
	}


	/**
	 * This method initializes the cancel button
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonCancel() {
		if (jButtonCancel == null) {
			jButtonCancel = new JButton();
			jButtonCancel.setText("Cancel");
			jButtonCancel.setMargin(new Insets(2, 4, 2, 4));
			jButtonCancel.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/cancel.gif")));
			jButtonCancel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButtonCancel.addActionListener(new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
					setConfirmed(false);
					dialog.dispose();
				}
			});
		}
		return jButtonCancel;
	}


	/**
	 * @return the projectSourceListModel
	 */
	protected DefaultListModel getProjectSourceListModel() {
		return projectSourceListModel;
	}


	/**
	 * @param projectSourceListModel the projectSourceListModel to set
	 */
	void setProjectSourceListModel(DefaultListModel projectSourceListModel) {
		this.projectSourceListModel = projectSourceListModel;
	}


	/**
	 * Rebuilds the list from the workspace each time the dialog is shown, so sources added or
	 * removed since the last showing appear.
	 */
	protected void refreshProjectSources() {
		// Remove existing list items.
		projectSourceListModel.removeAllElements();
		
		// Add new list items.
		int num = workspace.getProjectSourceCount();
		for (int c = 0; c < num; c++) {
			ProjectSource source = workspace.getProjectSourceAt(c);
			projectSourceListModel.addElement(source);
		}
		
		// Select first element.
		if (num > 0) {
			// With no sources, nothing is selected, and the editor area and Export keep whatever
			// state the last refresh left.
			getJListTarget().setSelectedIndex(0);
		}
	}


	private void initSaveDialog() {
		projectSourceListModel = new DefaultListModel();

		// Install renderer and model.
		getJListTarget().setCellRenderer(new ProjectSourceListCellRenderer());
		getJListTarget().setModel(projectSourceListModel);
	}


	/**
	 * Replaces the editor area with the custom editor of the selected source; index -1 leaves the
	 * area empty.
	 */
	protected void refreshPropertyEditor() {
		int i = getJListTarget().getSelectedIndex();
		
		// Remove existing property editor(s).
		getJPanelEditor().removeAll();
		
		// Remove existing listener(s).
		if (editor != null) {
			// Detaching before replacing ensures that later changes in an old editor no longer
			// trigger checkEnable.
			editor.removePropertyChangeListener(editorListener);
			editor = null;
		}
		
		// If an entry is selected...
		if (i >= 0) {
			try {
				ProjectSource source = (ProjectSource) projectSourceListModel.get(i);
				
				// Create a PropertyEditor for the ProjectSource.
				editor = source.createSaveProjectPropertyEditor();
				
				// If we have an editor...
				if ((editor != null) && editor.supportsCustomEditor()) {
					Component comp = editor.getCustomEditor();
					if(comp != null) {
						// Add listener to new property editor.
						editor.addPropertyChangeListener(editorListener);
						
						// Add new property editor.
						getJPanelEditor().add(comp);
						
						// Request focus on the Editor component.
						comp.requestFocus();
					}
				}
			} catch (Exception e) {
				// A failing source is logged, and the editor area stays empty for that selection.
				logger.log(Level.SEVERE,
						e.getMessage(), e);
			}
		}

		// Components were added or removed after the panel was laid out, so it must be validated
		// and repainted to show the change.
		getJPanelEditor().validate();
		getJPanelEditor().repaint();
		
		// Runs on every path, so Export and the stored source and reference always match the new
		// selection.
		checkEnable();
	}


	private JPanel getJPanelEditor() {
		if (jPanelEditor == null) {
			GridLayout gridLayout7 = new GridLayout();
			jPanelEditor = new JPanel();
			jPanelEditor.setLayout(gridLayout7);
			jPanelEditor.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			// A single-row grid lets the one custom editor fill the whole panel.
			gridLayout7.setRows(1);
		}
		return jPanelEditor;
	}


	/**
	 * Example: with index 2 selected and an editor value that is a ProjectReference the source
	 * accepts, Export is enabled and both are stored; with a null value, a non-reference value or
	 * a rejected reference, Export is disabled and both are cleared to null.
	 */
	protected void checkEnable() {
		int i = getJListTarget().getSelectedIndex();
		
		boolean enabled = false;
		ProjectSource source = null;
		ProjectReference ref = null;
		
		if ((i >= 0) && (editor != null)) {
			source = (ProjectSource) projectSourceListModel.get(i);
			Object value = editor.getValue();
			if ((value != null) && (value instanceof ProjectReference)) {
				ref = (ProjectReference) value;
				enabled = source.supportsSaveProject(ref);
			}
		}
		
		if (!enabled) {
			source = null;
			ref = null;
		}
		
		setProjectSource(source);
		setProjectReference(ref);
		
		getJButtonSave().setEnabled(enabled);
	}


	/**
	 * @return the projectReference
	 */
	public ProjectReference getProjectReference() {
		return projectReference;
	}


	/**
	 * @param projectReference the projectReference to set
	 */
	protected void setProjectReference(ProjectReference projectReference) {
		this.projectReference = projectReference;
	}


	/**
	 * @return the projectSource
	 */
	public ProjectSource getProjectSource() {
		return projectSource;
	}


	/**
	 * @param projectSource the projectSource to set
	 */
	protected void setProjectSource(ProjectSource projectSource) {
		this.projectSource = projectSource;
	}


	private class EditorListener
			implements PropertyChangeListener {
		
		public void propertyChange(PropertyChangeEvent evt) {
			// Any property change can alter the editor value, so every change reruns the enable
			// check.
			checkEnable();
		}
	}


	public static class ProjectSourceListCellRenderer
			extends TransListCellRenderer {
		
		
		/**
		 * The UID.
		 */
		private static final long serialVersionUID = -5749782815499076508L;

		
		/**
		 * Create an ProjectSourceListCellRenderer.
		 */
		public ProjectSourceListCellRenderer() {
		}
		

		public Component getListCellRendererComponent(JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
			// The superclass prepares the cell first; the text, icon and tooltip are then
			// overridden only for ProjectSource values, and other values keep the superclass
			// rendering.
			Component rc = super.getListCellRendererComponent(list,value,index,isSelected,cellHasFocus);
			
			if ((value != null) && (value instanceof ProjectSource)) {
				ProjectSource source = (ProjectSource) value;
				// Concatenating with an empty string turns a null name into the text "null" rather
				// than failing.
				setText("" + source.getName());
				setIcon(source.getIcon());
				setToolTipText(source.getTooltip());
			}

			return rc;
        }
	}
}
