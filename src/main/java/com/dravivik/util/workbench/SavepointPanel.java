/*
 * Lists a workspace's transaction savepoints and lets the user commit up to, or roll back from,
 * the selected one. refresh reloads both the savepoints list and the JList model from the
 * SyncManager and selects the last entry. The two stay index-aligned because the same non-null
 * savepoints go into each. Commit and rollback disable both buttons and defer their work to a
 * later event-thread pass. That pass highlights the affected range, asks for confirmation through
 * the workbench's RuntimeContext if there is one, calls the SyncManager and refreshes. Errors are
 * logged and also reported to that RuntimeContext when one exists.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.RuntimeContext;
import com.dravivik.util.swing.AbstractCellRenderer;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.TransactionSavepoint;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SavepointPanel extends JPanel {

	private static final long serialVersionUID = -2942845018627937905L;
	/**
	 * Applied by initSavepointPanel; if setDateFormat is given null, the renderer falls back to
	 * Date.toString.
	 */
	public static final String DEFAULT_DATE_FORMAT_PATTERN = "yyyy-MM-dd HH:mm:ss.SSS";
	
	private Workbench workbench;
    private Workspace workspace;
    private DateFormat dateFormat;
    /**
     * Mirrors the list model entry for entry, so a selected list index looks up its
     * TransactionSavepoint directly.
     */
    private List savepoints = new ArrayList();
    private Icon iconCommitted;
    private Icon iconUncommitted;
    
    private JScrollPane jScrollPane = null;
    private JList jListSavepoints = null;
    private JPanel jPanel = null;
    private JButton jButtonCommit = null;
    private JButton jButtonRollback = null;

    /**
     * Logger
     */
    private static final Logger logger =
        Logger.getLogger(SavepointPanel.class.getName());
    
    /**
     * Renders each row as one label showing the savepoint time and an icon chosen by row position.
     */
    protected class SavepointListCellRenderer extends AbstractCellRenderer implements ListCellRenderer{
    	
		private static final long serialVersionUID = 4728073474285938723L;
		private JLabel label = new JLabel();
    	private String tooltip;
    	
    	public SavepointListCellRenderer(){
    		super();
    		setOpaque(false);
    		setLayout(new GridLayout(1,1));
    		add(label);
    	}
    	
        public Component getListCellRendererComponent(
                JList list,
                Object value, 
                int index, 
                boolean isSelected,
                boolean cellHasFocus) {
    		
    		setSelected(isSelected);
    		setFocus(cellHasFocus);
    		String text = null;
    		Icon icon = null;
    		// Values that are not savepoints render as an empty label with no icon.
    		if(value != null && value instanceof TransactionSavepoint){
    			TransactionSavepoint sp = (TransactionSavepoint)value;
    			long millis = sp.getMillis();
    			if(dateFormat == null){
    				text = "" + new Date(millis);
    			}else{
    				text = dateFormat.format(new Date(millis));
    			}
    			// Row 0 gets the committed icon and every later row the uncommitted one. The
    			// status comes from position alone, not from the savepoint.
    			if(index == 0){
    				icon = iconCommitted;
    			}else{
    				icon = iconUncommitted;
    			}
    		}
    		
    		if(text == null){
    			text = "";
    		}
    		
    		label.setText(text);
    		label.setIcon(icon);
    		// The tooltip is reset on every render and never set, so rows show no tooltip.
    		tooltip = null;
    		return this;
        }
        
    	public String getToolTipText(){
    		return getToolTipText(null);
    	}
        public String getToolTipText(MouseEvent event){
        	return tooltip;
        }
    }
    
	/**
	 * The list stays empty until setWorkspace is called, because neither initializer calls
	 * refresh.
	 */
	public SavepointPanel() {
		super();
		initialize();
		initSavepointPanel();
	}
	/**
	 * The list sits in row 1 with weighty 1 and takes all extra height. The button panel in row 2
	 * has weighty 0 and keeps its preferred height.
	 */
	private void initialize() {
		GridBagConstraints panelConstraints = new GridBagConstraints();
		panelConstraints.gridx = 0;
		panelConstraints.weightx = 1.0D;
		panelConstraints.weighty = 0.0D;
		panelConstraints.fill = GridBagConstraints.BOTH;
		panelConstraints.gridy = 2;
		GridBagConstraints scrollConstraints = new GridBagConstraints();
		scrollConstraints.fill = GridBagConstraints.BOTH;
		scrollConstraints.gridy = 1;
		scrollConstraints.weightx = 1.0;
		scrollConstraints.weighty = 1.0;
		scrollConstraints.insets = new Insets(4, 4, 0, 4);
		scrollConstraints.gridx = 0;
		setLayout(new GridBagLayout());
		setSize(new Dimension(285, 250));
		add(getJScrollPane(), scrollConstraints);
		add(getJPanel(), panelConstraints);
	}
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getJListSavepoints());
		}
		return jScrollPane;
	}
	/**
	 * This method initializes jListSavepoints	
	 * 	
	 * @return javax.swing.JList	
	 */
	private JList getJListSavepoints() {
		if (jListSavepoints == null) {
			jListSavepoints = new JList();
			// Single selection lets checkEnable and both actions work from getSelectedIndex alone.
			jListSavepoints.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			jListSavepoints.addListSelectionListener(new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Also fires for the temporary range selections the actions make and for the
					// selection that refresh restores.
					checkEnable();
				}
			});
		}
		return jListSavepoints;
	}
	public Workbench getWorkbench() {
		return workbench;
	}
	public void setWorkbench(Workbench workbench) {
		this.workbench = workbench;
	}
	public Workspace getWorkspace() {
		return workspace;
	}
	public void setWorkspace(Workspace workspace) {
		this.workspace = workspace;
		// Setting the workspace reloads the list right away, including when the workspace is null,
		// which yields an empty list.
		refresh();
	}
	protected void refresh() {
		// Cleared before reloading so that stale entries cannot break the index alignment with the
		// new model.
		savepoints.clear();
		DefaultListModel model = new DefaultListModel();
		Workspace ws = getWorkspace();
		if(ws != null){
			SyncManager sync = ws.getSyncManager();
			if(sync != null){
				try{
					// If the SyncManager throws partway through, the savepoints read so far stay
					// listed and the error goes to handleException.
					int num = sync.getSavepointCount();
					for (int i = 0; i < num; i++) {
						TransactionSavepoint sp = sync.getSavepointAt(i);
						// Null savepoints are skipped in both collections, which keeps the indexes
						// aligned.
						if(sp != null){
							savepoints.add(sp);
							model.addElement(sp);
						}
					}
				}catch(Exception e){
					handleException(e);
				}
			}
		}
		getJListSavepoints().setModel(model);
		
		int num = model.getSize();
		// Selects and scrolls to the last entry. With 3 savepoints, index 2 is selected, which
		// enables both Commit and Rollback.
		if(num > 0){
			getJListSavepoints().setSelectedIndex(num-1);
			Rectangle rect = getJListSavepoints().
				getCellBounds(num-1, num-1);
			getJListSavepoints().scrollRectToVisible(rect);
		}
		// Runs even when the list is empty; with index -1 both buttons end up disabled.
		checkEnable();
	}

	protected void initSavepointPanel(){
		SimpleDateFormat format = new SimpleDateFormat(DEFAULT_DATE_FORMAT_PATTERN);
		setDateFormat(format);
		
		// Buttons start disabled because nothing is selected yet.
		getJListSavepoints().setCellRenderer(new SavepointListCellRenderer());
		checkEnable();
		try{
			// A missing resource makes getResource return null and the ImageIcon constructor
			// throw. The error is logged, and that icon and any icon after it stay null, so rows
			// render without them.
			iconCommitted = new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/green-ball.gif"));
			iconUncommitted = new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/outgo_synch.gif"));
		}catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
	}
	public DateFormat getDateFormat() {
		return dateFormat;
	}
	public void setDateFormat(DateFormat dateFormat) {
		this.dateFormat = dateFormat;
	}
	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints rollbackConstraints = new GridBagConstraints();
			rollbackConstraints.gridx = 1;
			rollbackConstraints.insets = new Insets(4, 0, 4, 4);
			rollbackConstraints.gridy = 0;
			GridBagConstraints commitConstraints = new GridBagConstraints();
			commitConstraints.gridx = 0;
			commitConstraints.insets = new Insets(4, 4, 4, 4);
			commitConstraints.weightx = 1.0D;
			// Weight 1 with east anchoring pushes the Commit button, and the Rollback button after
			// it, to the right edge.
			commitConstraints.anchor = GridBagConstraints.EAST;
			commitConstraints.gridy = 0;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.add(getJButtonCommit(), commitConstraints);
			jPanel.add(getJButtonRollback(), rollbackConstraints);
		}
		return jPanel;
	}
	/**
	 * This method initializes jButtonCommit	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonCommit() {
		if (jButtonCommit == null) {
			jButtonCommit = new JButton();
			jButtonCommit.setText("Commit");
			jButtonCommit.setIcon(new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/commit_trans.gif")));
			jButtonCommit.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButtonCommit.setToolTipText("Commit changes until the selected savepoint...");
			jButtonCommit.setMargin(new Insets(2, 4, 2, 4));
			jButtonCommit.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionCommit();
				}
			});
		}
		return jButtonCommit;
	}
	/**
	 * This method initializes jButtonRollback	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonRollback() {
		if (jButtonRollback == null) {
			jButtonRollback = new JButton();
			jButtonRollback.setIcon(new ImageIcon(getClass().getResource(
					"/com/dravivik/util/workbench/icons/rollback.gif")));
			jButtonRollback.setText("Rollback");
			jButtonRollback.setFont(new Font("Dialog", Font.PLAIN, 12));
			jButtonRollback.setToolTipText("Rollback changes to the selected savepoint...");
			jButtonRollback.setMargin(new Insets(2, 4, 2, 4));
			jButtonRollback.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					actionRollback();
				}
			});
		}
		return jButtonRollback;
	}
	
	protected void actionCommit() {
		getJButtonCommit().setEnabled(false);
		getJButtonRollback().setEnabled(false);
		// Buttons are disabled first so that a second click cannot queue another action. The work
		// then runs on a later event-thread pass.
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				int index = getJListSavepoints().getSelectedIndex();
				if(index < 0) return;
				// Valid because savepoints and the list model share indexes.
				TransactionSavepoint sp= (TransactionSavepoint)savepoints.get(index);
				if(sp == null) return;
				Workspace ws = getWorkspace();
				if(ws == null) return;
				SyncManager sync = ws.getSyncManager();
				if(sync == null) return;
				boolean doCommit = false;
				try{
					// Temporarily highlights rows 0 through the selected index to show what the
					// commit covers. For example, a selection at index 2 highlights rows 0, 1 and
					// 2.
					getJListSavepoints().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					getJListSavepoints().getSelectionModel().
						setSelectionInterval(0, index);
					// A null RuntimeContext, or no workbench, commits without asking.
					RuntimeContext rc = (workbench == null) ? null : workbench.getRuntimeContext();
					if(rc == null){
						doCommit = true;
					}else{
						String title = "Commit ?";
						String message = "Are you sure to commit the changes";
						message += "\nuntil the selected save point ?";
						boolean ok = rc.prompt(title, message);
						if(ok){
							doCommit = true;
						}else{
							// The finally block still runs on cancel, restoring single selection
							// and the original row.
							return;
						}
					}
				}finally{
					// Resetting the selected index fires the selection listener, so checkEnable
					// recomputes the buttons.
					getJListSavepoints().setSelectionMode(
						ListSelectionModel.SINGLE_SELECTION);
					getJListSavepoints().setSelectedIndex(index);
				}
				if(doCommit){
					try{
						sync.commit(sp);
					}catch(Exception e){
						handleException(e);
					}finally{
						// Refreshes whether the commit succeeded or failed, so the list reflects
						// the SyncManager's current savepoints.
						refresh();
					}
				}
			}
		});
	}
	protected void actionRollback() {
		getJButtonCommit().setEnabled(false);
		getJButtonRollback().setEnabled(false);
		SwingUtilities.invokeLater(new Runnable(){
			public void run() {
				int index = getJListSavepoints().getSelectedIndex();
				if(index < 0) return;
				TransactionSavepoint sp= (TransactionSavepoint)savepoints.get(index);
				if(sp == null) return;
				Workspace ws = getWorkspace();
				if(ws == null) return;
				SyncManager sync = ws.getSyncManager();
				if(sync == null) return;
				boolean doRollback = false;
				try{
					// Highlights the selected row through the last one to show which savepoints
					// the rollback discards. For example, index 1 of 4 highlights rows 1 to 3.
					getJListSavepoints().setSelectionMode(
						ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
					int num = savepoints.size();
					getJListSavepoints().getSelectionModel().
						setSelectionInterval(index, num-1);
					// With no workbench or no RuntimeContext, the rollback proceeds without
					// asking.
					RuntimeContext rc = (workbench == null) ? null : workbench.getRuntimeContext();
					if(rc == null){
						doRollback = true;
					}else{
						String title = "Rollback ?";
						String message = "Are you sure to discard the changes";
						message += "\nsince the selected save point ?";
						boolean ok = rc.prompt(title, message);
						if(ok){
							doRollback = true;
						}else{
							return;
						}
					}
				}finally{
					getJListSavepoints().setSelectionMode(
							ListSelectionModel.SINGLE_SELECTION);
					getJListSavepoints().setSelectedIndex(index);
				}
				if(doRollback){
					try{
						sync.rollback(sp);
					}catch(Exception e){
						handleException(e);
					}finally{
						// Refreshes after every rollback attempt, including a failed one.
						refresh();
					}
				}
			}
		});
	}
	
	protected void checkEnable(){
		// Commit needs a selected row above index 0; Rollback needs any selected row. Index 0
		// enables only Rollback, and -1 (no selection) disables both.
		int i = getJListSavepoints().getSelectedIndex();
		boolean enableCommit = false;
		boolean enableRollback = false;

		if(i > 0){
			//select any save point except the first one
			enableCommit = true;
		}
		
		if(i >= 0){
			//select any entry in the save point list
			enableRollback = true;
		}
		
		getJButtonCommit().setEnabled(enableCommit);
		getJButtonRollback().setEnabled(enableRollback);
	}
    /**
     * handles exceptions
     *
     */
    protected void handleException(Throwable e){
        // Always logs the error; the user is notified only when a workbench with a RuntimeContext
        // is set.
        logger.log(Level.SEVERE, e.getMessage(), e);
        Workbench wb = getWorkbench();
        if(wb != null){
            RuntimeContext rc = wb.getRuntimeContext();
            if(rc != null){
                rc.notifyError(this, e);
                return;
            }
        }
    }
}
