/*
 * Hosts, in a modal dialog, a list of the project references known to the workspace's sync
 * manager, sorted and shown with each project type's icon and title. setWorkspace must come before
 * showDialog, which rebuilds the list each time it opens. The list's selection listener calls
 * checkEnable, which stores the selected references and enables Load when at least one is chosen.
 * After showDialog returns true, callers read getSelectedProjects.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.Tools;
import com.dravivik.util.swing.TransListCellRenderer;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.ProjectType;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Comparator;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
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

public class LoadProjectDialog extends JPanel {

	private static final long serialVersionUID = 6655891134023071293L;

	private JDialog dialog;

	private Workspace workspace;

	private boolean confirmed = false;

	private JScrollPane jScrollPane = null;

	private JList jListProject = null;

	private JPanel jPanelButtons = null;

	private JButton jButtonLoad = null;

	private JButton jButtonCancel = null;

	private DefaultListModel projectListModel;

	/**
	 * Replaced on each selection change by checkEnable; null until the first change, and a
	 * zero-length array when nothing is selected.
	 */
	private ProjectReference[] selectedProjects;

	private final static Logger logger = Logger
			.getLogger(LoadProjectDialog.class.getName());

	/**
	 * Orders references by project name, then project class name, then the path's string form.
	 * Example: names "alpha" and "beta" give a negative result without looking further. A
	 * reference whose name is null sorts before the other one.
	 */
	public static class ProjectReferenceComparator implements Comparator {
		public int compare(Object a, Object b) {
			if (a == b)
				return 0;
			int rc;
			ProjectReference ra = (ProjectReference) a;
			ProjectReference rb = (ProjectReference) b;
			String na = ra.getProjectName();
			String nb = rb.getProjectName();
			if (na == null)
				return -1;
			if (nb == null)
				return 1;
			rc = na.compareTo(nb);
			if (rc != 0)
				return rc;
			rc = ra.getProjectClassName().compareTo(
					rb.getProjectClassName());
			if (rc != 0)
				return rc;
			rc = ra.getProjectPath().toString().compareTo(
					rb.getProjectPath().toString());
			return rc;
		}
	}

	/**
	 * An inner class, so it can reach getWorkspace to look up each reference's project type.
	 */
	public class ProjectListCellRenderer extends TransListCellRenderer {

		private static final long serialVersionUID = -5801739088937159186L;

		public ProjectListCellRenderer() {
			super();
		}

		@Override
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			Component rc = super.getListCellRendererComponent(list, value,
					index, isSelected, cellHasFocus);
			if (value != null && (value instanceof ProjectReference)) {
				ProjectReference info = (ProjectReference) value;
				String projectName = info.getProjectName();
				String projectTypeName = info.getProjectTypeName();
				Workspace ws = getWorkspace();
				ProjectType projectType = null;
				if (ws != null) {
					projectType = ws.getProjectType( projectTypeName);
				}
				// String.valueOf shows a missing name as the text "null" rather than failing.
				setText(String.valueOf(projectName));
				// With no workspace or an unknown type name, the icon and tooltip are both cleared
				// instead of keeping those from the rendered value.
				Icon icon = projectType == null ? null : projectType.getIcon();
				setIcon(icon);
				String tooltip = projectType == null ? null : projectType
						.getTitle();
				setToolTipText(tooltip);
			}
			return rc;
		}
	}

	/**
	 * This is the default constructor
	 */
	public LoadProjectDialog() {
		super();
		// initialize builds the components first; initDialog then creates the model and the
		// renderer.
		initialize();
		initDialog();
	}

	/**
	 * This method initializes this
	 * 
	 * @return void
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		JLabel jLabel = new JLabel();
		// Grid rows: label 0, project list 1, buttons 3; only the list takes extra space.
		this.setLayout(new GridBagLayout());
		this.setSize(404, 284);
		gridBagConstraints1.gridx = 1;
		gridBagConstraints1.gridy = 0;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		gridBagConstraints1.insets = new java.awt.Insets(4, 4, 4, 4);
		jLabel.setText("Available Projects:");
		gridBagConstraints2.gridx = 1;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.weightx = 1.0;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints2.insets = new java.awt.Insets(0, 4, 0, 4);
		gridBagConstraints3.gridx = 1;
		gridBagConstraints3.gridy = 3;
		gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
		this.add(jLabel, gridBagConstraints1);
		this.add(getJScrollPane(), gridBagConstraints2);
		this.add(getJPanelButtons(), gridBagConstraints3);
	}

	public boolean showDialog() {
		if (workspace == null)
			throw new NullPointerException("workspace");

		refreshAvailableProjects();
		JDialog dlg = getDialog();
		this.setConfirmed(false);
		// A fixed size is set instead of pack, replacing the 213 by 99 set in getDialog.
		dlg.setSize(200, 300);
		Tools.centerWindow(dlg);
		dlg.setModal(true);
		// The dialog is modal, so this blocks until Load or Cancel disposes it or the user closes
		// the window, which leaves confirmed false.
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
			// A failure to load the icon is only logged; the dialog is still created.
			frame.setIconImage(Tools.createImage(frame, this.getClass(),
					"/com/dravivik/util/workbench/icons/loadproject.gif"));
			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
			dialog = new JDialog(frame);

			dialog.setTitle("Load Project(s)");
			dialog.setContentPane(this);
			dialog.setSize(213, 99);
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
			jScrollPane.setViewportView(getJListProject());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes jListProject
	 * 
	 * @return javax.swing.JList
	 */
	private JList getJListProject() {
		if (jListProject == null) {
			jListProject = new JList();
			jListProject.setOpaque(false);
			jListProject.addListSelectionListener(new ListSelectionListener() {

				public void valueChanged(ListSelectionEvent e) {
					// Every change of selection runs checkEnable, so selectedProjects always
					// matches the list.
					checkEnable();
				}

			});
		}
		return jListProject;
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
			jPanelButtons.add(getJButtonLoad(), gridBagConstraints4);
			jPanelButtons.add(getJButtonCancel(), gridBagConstraints5);
		}
		return jPanelButtons;
	}

	/**
	 * This method initializes jButtonLoad
	 * 
	 * @return javax.swing.JButton
	 */
	private JButton getJButtonLoad() {
		if (jButtonLoad == null) {
			jButtonLoad = new JButton();
			jButtonLoad.setText("Load");
			jButtonLoad.setMargin(new java.awt.Insets(2, 4, 2, 4));
			jButtonLoad.setIcon(new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/loadproject.gif")));
			// Disabled until checkEnable sees at least one selected project.
			jButtonLoad.setEnabled(false);
			jButtonLoad.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// The flag is set before dispose, because dispose lets showDialog return and
					// read it.
					setConfirmed(true);
					dialog.dispose();
				}
			});
		}
		return jButtonLoad;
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
		return projectListModel;
	}

	void setProjectSourceListModel(DefaultListModel projectSourceListModel) {
		this.projectListModel = projectSourceListModel;
	}

	protected void refreshAvailableProjects() {
		projectListModel.removeAllElements();
		try {
			logger.fine("getting available projects..");
			SyncManager sync = workspace.getSyncManager();
			
			// The comparator sorts the references, and the TreeSet keeps only one of any
			// references that compare equal (same name, class name and path).
			TreeSet refs = new TreeSet( new ProjectReferenceComparator());
			Iterator it = sync.getProjectReferences();
			while( it.hasNext()) {
				ProjectReference ref = (ProjectReference) it.next();
				// Null references from the sync manager are skipped.
				if( ref == null) continue;
				refs.add( ref);
			}
			// The model is filled only after every reference is collected. A failure while reading
			// the sync manager therefore leaves the list empty rather than partly filled.
			Iterator i = refs.iterator();
			while( i.hasNext()) {
				projectListModel.addElement( i.next());
			}
		} catch (Exception e) {
			handleException(e);
		}
	}

	protected void handleException(Throwable e) {
		// Logs at SEVERE with the exception's string form as the message; protected so a subclass
		// can replace the handling.
		logger.log(Level.SEVERE, "" + e, e);
	}

	private void initDialog() {
		projectListModel = new DefaultListModel();
		getJListProject().setCellRenderer(new ProjectListCellRenderer());
		getJListProject().setModel(projectListModel);
	}

	protected void checkEnable() {
		// Indices come in ascending order, so the array follows list order. Example: rows 0 and 2
		// selected give an array of two references, and Load is enabled.
		int[] sel = getJListProject().getSelectedIndices();
		int num = sel.length;
		ProjectReference[] array = new ProjectReference[ num];
		for( int c=0; c<num; c++) {
			array[ c] = (ProjectReference) projectListModel.get( sel[ c]);
		}
		setSelectedProjects( array);
		getJButtonLoad().setEnabled(num > 0);
	}

	public ProjectReference[] getSelectedProjects() {
		return selectedProjects;
	}

	protected void setSelectedProjects(ProjectReference[] selectedProjects) {
		this.selectedProjects = selectedProjects;
	}

}
