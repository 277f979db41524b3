package com.dravivik.util.workbench;

import com.dravivik.util.beans.Selectable;
import com.dravivik.util.beans.Selection;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.border.EtchedBorder;

/**
 * A Swing component for viewing file systems.
 * <p>
 * This version of a file explorer provides an address bar, a file tree view,
 * a file viewer, and a tool bar with navigation buttons.
 */
public class FileExplorer extends JPanel implements Selectable {

	private static final long serialVersionUID = -7120279567751636284L;
	
	private FileTreeView fileTreeView;
	private FileViewer fileViewer;
	
	private File directory;
	private boolean adjustingDirectory = false;
	private boolean adjustingFileTree = false;
	
	private ArrayList history;
	private int historyIndex;
	private int maxHistorySize = 1024;

	private FileViewerActionHandler fileViewerActionHandler = new FileViewerActionHandler();

	/**
	 * Action handler for files viewer.
	 */
	protected class FileViewerActionHandler implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			actionOpenSelectedObjects();
		}
	}

	private JPanel jPanelAddress = null;

	private JLabel jLabel = null;

	private JTextField jTextFieldAddress = null;

	private JButton jButtonGo = null;

	private JPanel jPanelContent = null;

	private JPanel jPanelTools = null;

	private JToolBar jToolBar = null;

	private JButton jButtonBack = null;

	private JButton jButtonForward = null;

	private JButton jButtonFolders = null;

	private JButton jButtonSearch = null;

	private JPanel jPanelSpacer = null;

	private JButton jButtonParent = null;

    private static final Logger logger = Logger.getLogger(FileExplorer.class.getName());

	/**
	 * Creates a file explorer.
	 */
	public FileExplorer() {
		super();
		
		initialize();
		
		initFileExplorer();
	}

	/**
	 * Initializes the Swing component.
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = GridBagConstraints.RELATIVE;
		gridBagConstraints2.gridx = GridBagConstraints.RELATIVE;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.weightx = 1.0D;
		gridBagConstraints1.weighty = 1.0D;
		gridBagConstraints1.gridy = 2;
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new Insets(0, 0, 0, 0);
		gridBagConstraints.gridy = 1;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(434, 307));
		this.add(getJPanelAddress(), gridBagConstraints);
		this.add(getJPanelContent(), gridBagConstraints1);
		this.add(getJPanelTools(), gridBagConstraints2);
	}

	/**
	 * This method initializes jPanelAddress	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelAddress() {
		if (jPanelAddress == null) {
			GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
			gridBagConstraints4.gridx = 2;
			gridBagConstraints4.insets = new Insets(2, 2, 2, 2);
			gridBagConstraints4.gridy = 2;
			GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
			gridBagConstraints3.insets = new Insets(0, 2, 0, 2);
			gridBagConstraints3.gridy = 2;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			gridBagConstraints.gridx = 1;
			jLabel = new JLabel();
			jLabel.setText("Address");
			jLabel.setFont(new Font("Dialog", Font.PLAIN, 12));
			jPanelAddress = new JPanel();
			jPanelAddress.setLayout(new GridBagLayout());
			jPanelAddress.setOpaque(false);
			jPanelAddress.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));
			jPanelAddress.add(jLabel, gridBagConstraints3);
			jPanelAddress.add(getJTextFieldAddress(), gridBagConstraints);
			jPanelAddress.add(getJButtonGo(), gridBagConstraints4);
		}
		return jPanelAddress;
	}

	/**
	 * This method initializes jTextFieldAddress	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextFieldAddress() {
		if (jTextFieldAddress == null) {
			jTextFieldAddress = new JTextField();
			jTextFieldAddress.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionAddressGo();
				}
			});
		}
		return jTextFieldAddress;
	}

	/**
	 * This method initializes jButtonGo	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonGo() {
		if (jButtonGo == null) {
			jButtonGo = new JButton();
			jButtonGo.setToolTipText("Go to specified location");
			jButtonGo.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/commit_trans.gif")));
			jButtonGo.setMargin(new Insets(0, 0, 0, 0));
			jButtonGo.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionAddressGo();
				}
			});
		}
		return jButtonGo;
	}

	/**
	 * This method initializes jPanelContent	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelContent() {
		if (jPanelContent == null) {
			GridLayout gridLayout1 = new GridLayout();
			gridLayout1.setRows(1);
			jPanelContent = new JPanel();
			jPanelContent.setLayout(gridLayout1);
			jPanelContent.setOpaque(false);
		}
		return jPanelContent;
	}

	/**
	 * This method initializes jPanelTools	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelTools() {
		if (jPanelTools == null) {
			GridLayout gridLayout = new GridLayout();
			gridLayout.setRows(1);
			jPanelTools = new JPanel();
			jPanelTools.setLayout(gridLayout);
			jPanelTools.setOpaque(false);
			jPanelTools.add(getJToolBar(), null);
		}
		return jPanelTools;
	}

	/**
	 * This method initializes jToolBar	
	 * 	
	 * @return javax.swing.JToolBar	
	 */
	private JToolBar getJToolBar() {
		if (jToolBar == null) {
			jToolBar = new JToolBar();
			jToolBar.setFloatable(false);
			jToolBar.add(getJButtonBack());
			jToolBar.add(getJButtonForward());
			jToolBar.add(getJButtonParent());
			jToolBar.add(getJPanelSpacer());
			jToolBar.add(getJButtonSearch());
			jToolBar.add(getJButtonFolders());
		}
		return jToolBar;
	}

	/**
	 * This method initializes jButtonBack	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonBack() {
		if (jButtonBack == null) {
			jButtonBack = new JButton();
			jButtonBack.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/nav_back.gif")));
			jButtonBack.setOpaque(false);
			jButtonBack.setMargin(new Insets(0, 0, 0, 0));
			jButtonBack.setToolTipText("Back..");
			jButtonBack.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionBack();
				}
			});
		}
		return jButtonBack;
	}

	/**
	 * This method initializes jButtonForward	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonForward() {
		if (jButtonForward == null) {
			jButtonForward = new JButton();
			jButtonForward.setToolTipText("Forward..");
			jButtonForward.setOpaque(false);
			jButtonForward.setMargin(new Insets(0, 0, 0, 0));
			jButtonForward.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/nav_forward.gif")));
			jButtonForward.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionForward();
				}
			});
		}
		return jButtonForward;
	}

	/**
	 * This method initializes jButtonFolders	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonFolders() {
		if (jButtonFolders == null) {
			jButtonFolders = new JButton();
			jButtonFolders.setToolTipText("Folders..");
			jButtonFolders.setOpaque(false);
			jButtonFolders.setMargin(new Insets(0, 0, 0, 0));
			jButtonFolders.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/nav_folders.gif")));
			jButtonFolders.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionFolders();
				}
			});
		}
		return jButtonFolders;
	}

	/**
	 * This method initializes jButtonSearch	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonSearch() {
		if (jButtonSearch == null) {
			jButtonSearch = new JButton();
			jButtonSearch.setToolTipText("Search..");
			jButtonSearch.setOpaque(false);
			jButtonSearch.setMargin(new Insets(0, 0, 0, 0));
			jButtonSearch.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/nav_search.gif")));
			jButtonSearch.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionSearch();
				}
			});
		}
		return jButtonSearch;
	}

	/**
	 * This method initializes jPanelSpacer	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanelSpacer() {
		if (jPanelSpacer == null) {
			jPanelSpacer = new JPanel();
			// This fixed 8x8 panel spaces the navigation buttons apart from Search and Folders.
			jPanelSpacer.setMaximumSize(new Dimension(8, 8));
			jPanelSpacer.setOpaque(false);
			jPanelSpacer.setMinimumSize(new Dimension(8, 8));
		}
		return jPanelSpacer;
	}

	/**
	 * Initialize the whole component.
	 */
	protected void initFileExplorer() {
		history = new ArrayList();
		// An index of -1 marks an empty history. setDirectory and handleHistoryChanged both rely
		// on this value.
		historyIndex = -1;
		
		this.getJButtonBack().setEnabled(false);
		this.getJButtonForward().setEnabled(false);
		
		// The focus request is queued on the event thread, so it runs after construction has
		// finished.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				getJTextFieldAddress().requestFocus();
			}
		});
	}
	
	/**
	 * Retrieves the file viewer.
	 * 
	 * @return the file viewer, may be <tt>null</tt> (no file viewer).
	 */
	public FileViewer getFileViewer() {
		return fileViewer;
	}

	/**
	 * New value for file viewer.
	 * 
	 * @param newFileViewer the new value for file viewer, may be <tt>null</tt> (no file viewer).
	 */
	public void setFileViewer(FileViewer newFileViewer) {
		// The action listener moves with the viewer, so only the current viewer can trigger
		// actionOpenSelectedObjects. The viewers are refreshed even when the same viewer is set
		// again.
		if (fileViewer != newFileViewer) {
			if (fileViewer != null) {
				// remove listener
				fileViewer.removeActionListener(fileViewerActionHandler);
			}
			
			fileViewer = newFileViewer;

			if (fileViewer != null) {
				// add listener
				fileViewer.addActionListener(fileViewerActionHandler);
			}
		}
		
		refreshViewers();
	}

	protected synchronized void refreshViewers() {
		// rebuild the content panel from scratch
		this.getJPanelContent().removeAll();

		// remember what is visible, because this is what will be shown
		Component leftComp = null, rightComp = null;
		
		if (fileViewer != null) {
			Component comp = fileViewer.getComponent();
			if (comp != null) {
				rightComp = comp;
			}
		}
		
		if (fileTreeView != null) {
			Component comp = fileTreeView.getComponent();
			if (comp != null) {
				leftComp = comp;
			}
		}
		
		if (leftComp != null) {
			if (rightComp != null) {
				JSplitPane split = new JSplitPane();
				split.setOpaque(false);
				split.setLeftComponent(leftComp);
				split.setRightComponent(rightComp);
				
				this.getJPanelContent().add(split);
			} else {
				this.getJPanelContent().add(leftComp);
			}
		} else {
			if (rightComp != null) {
				this.getJPanelContent().add(rightComp);
			}
		}

		// validate and repaint are needed because the children change after the panel may already
		// be on screen.
		this.getJPanelContent().validate();
		this.getJPanelContent().repaint();
	}

	protected void actionBack() {
		// if not enough history, just return without action
		if (historyIndex < 1) {
			return;
		}
		
		// decrement the index
		historyIndex--;
		
		// get the directory for the current index
		File dir = (File) history.get(historyIndex);

		handleHistoryChanged();
		
		// this call won't alter history
		setDirectory(dir);
	}

	protected void actionForward() {
		// get the number of elements in the history
		int num = history.size();
		
		// if we can't increment the index past the end of the list, just return without action
		if (((historyIndex + 1) >= num)) {
			return;
		}
		
		// increment the index
		historyIndex++;
		
		// get the directory for the current index
		File dir = (File) history.get(historyIndex);
		
		handleHistoryChanged();
		
		// this call won't alter history
		setDirectory(dir);
	}

	protected void actionSearch() {
	}
	
	protected void actionFolders() {
	}

	protected void actionAddressGo() {
		try {
			adjustingDirectory = true;
			
			// get the path in the address textfield
			String path = this.getJTextFieldAddress().getText();
			// convert it into a file
			File dir = null;
			
			// Empty address text becomes a null directory. That clears the current directory
			// without touching history, clears the tree selection and shows an empty file list.
			if ( (path != null) && (path.length() > 0) ){
				dir = new File(path);
			}

			// set the directory that we want to browse
			setDirectory(dir);
			// refresh the tree to reflect the same path
			refreshFileTree();
			// refresh the list to reflect the appropriate directory
			refreshFileViewer();
		} finally {
			// The reset happens in finally, so an exception thrown during the refreshes cannot
			// leave later setDirectory calls stuck with the address and viewer never updated.
			adjustingDirectory = false;
		}
	}

	protected void actionParent() {
		File dir = getDirectory();
		
		// Nothing happens when there is no directory or the directory is a root.
		if (dir != null) {
			File parent = dir.getParentFile();
			if (parent != null) {
				setDirectory(parent);
			}
		}
	}

	/**
	 * Retrieves the file tree view.
	 * 
	 * @return the file tree view, may be <tt>null</tt> if no file tree view
	 *         available.
	 */
	public FileTreeView getFileTreeView() {
		return fileTreeView;
	}

	/**
	 * New value for file tree view.
	 * 
	 * @param fileTreeView the new value for file tree view, may be <tt>null</tt> if no file tree view
	 *         available.
	 */
	public void setFileTreeView(FileTreeView fileTreeView) {
		this.fileTreeView = fileTreeView;
		refreshViewers();
	}

	/**
	 * This method initializes jButtonParent	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getJButtonParent() {
		if (jButtonParent == null) {
			jButtonParent = new JButton();
			// we put the button in a non-opaque state
			jButtonParent.setOpaque(false);
			// and now the icon
			jButtonParent.setIcon(new ImageIcon(getClass().getResource("/com/dravivik/util/workbench/icons/nav_parent.gif")));
			// resize it so the borders show nicely
			jButtonParent.setMargin(new Insets(0, 0, 0, 0));
			// set the tooltip
			jButtonParent.setToolTipText("Up..");
			// add the handler for button click
			jButtonParent.addActionListener(new java.awt.event.ActionListener() { 
				public void actionPerformed(ActionEvent e) {    
					actionParent();
				}
			});
		}
		return jButtonParent;
	}

	/**
	 * Retrieves the directory managed by this component.
	 * 
	 * @return the directory managed by this component as a File; may be <tt>null</tt>.
	 */
	public File getDirectory() {
		return directory;
	}

	/**
	 * Changes the directory to handle and represent.
	 * 
	 * @param directory the new directory for this component; may be <tt>null</tt>.
	 */
	public synchronized void setDirectory(File directory) {
		if (directory != null) {
			// Paths are normalised before they are compared with history entries. Without this,
			// "/a/b" and "/a/b/." would count as different entries.
			directory = FileExplorer.getAbsoluteFile(directory);
		}
		
		this.directory = directory;
		
		if (directory != null) {
			boolean addHist = true;
			int num;
			
			// An index of -1 means the history is empty, so the first non-null directory is always
			// added.
			if (historyIndex >= 0) {
				// we have some history
				File curr = (File) history.get(historyIndex);
				
				// if this is already the current history entry, don't add it
				addHist = !directory.equals(curr);
			}

			// Adding a directory discards every forward entry. With history [A, B, C] at index 0,
			// setting D moves the index to 1, removes indices 2 and 1, and appends D, giving [A,
			// D].
			if (addHist) {
				// first, increase the index
				historyIndex++;
				
				// add the new directory at the current index and remove everything after
				num = history.size();
				// we remove from the end for performance reasons
				for (int i = num - 1; i >= historyIndex; i--) {
					// remove at given index
					history.remove(i);
				}
				
				// add the new directory
				history.add(directory);
				
				// History holds at most maxHistorySize entries. When the 1025th entry is appended,
				// the oldest is dropped and the index returns to 1023, so it still points at the
				// newest entry.
				if (historyIndex + 1 > maxHistorySize) {
					// we have to remove the item at index 0
					
					// remove at position 0
					history.remove(0);
					
					// decrement index because element 0 was removed
					historyIndex--;
				}
				
				handleHistoryChanged();
			}
		}
		
		// show the parent button as enabled only if there is a parent to go to
		File parentDir = null;
		
		if (directory != null) {
			parentDir = directory.getParentFile();
		}
		
		// This is set before the early return below, so the Up button matches the directory on
		// both the outer and the nested call. It is disabled at a file system root and when the
		// directory is null.
		this.getJButtonParent().setEnabled(parentDir != null);
		
		// Back, Forward and the address field all funnel into this method. A call from outside the
		// address action fills the address field and runs actionAddressGo. That method sets
		// adjustingDirectory and calls back in here. The nested call finds the same directory as
		// the current history entry, so it adds nothing, and it stops at this check. This flag is
		// what ends the recursion.
		if (adjustingDirectory) {
			// we are already in the process of setting the directory
			return;
		}
		
		if (directory != null) {
			// get the absolute path
			String path = directory.getAbsolutePath();
			// set the path
			this.getJTextFieldAddress().setText(path);
			// go to the path set in the address
			this.actionAddressGo();
		}
	}

	protected void refreshFileTree() {
		// This guard stops re-entry if the tree view reacts to setSelectedFile by calling back
		// into this component.
		if (adjustingFileTree) {
			// already adjusting the file tree;
			return;
		}
		
		try {
			adjustingFileTree = true;
			
			File dir = getDirectory();
			
			FileTreeView tv = this.getFileTreeView();
			if (tv != null) {
				tv.setSelectedFile(dir);
			}
		} finally {
			adjustingFileTree = false;
		}
	}

	protected void refreshFileViewer() {
		FileViewer fv = this.getFileViewer();
		if (fv == null) {
			return;
		}
		
		File dir = getDirectory();
		
		File[] files = null;
		
		if (dir != null) {
			// listFiles returns null when dir does not denote a readable directory, so setFiles
			// can receive null here as well as an empty array.
			files = dir.listFiles();
		} else {
			// no directory: show no files
			files = new File[0];
		}
		
		fv.setFiles(files);
	}
	
	public Selection getSelection() {
		FileViewer fv = getFileViewer();
		// Without a file viewer there is nothing to select, so null is returned.
		if (fv == null) {
			return null;
		}
		return fv.getSelection();
	}

	/**
	 * Retrieves the absolute file for a given file.
	 * If a given file is "<code>/xxx/yyy/zzz/.</code>", 
	 * the resulting file (returned by this method) is "<code>/xxx/yyy/zzz</code>".
	 * @param f a given file
	 * @return an absolute file.
	 */
	public static final File getAbsoluteFile(File f) {
		// get the absolute file
		f = f.getAbsoluteFile();

		// strip trailing "." components
		for (; (f != null) && (f.getName().equals(".")); f = f.getParentFile()) {
		}

		return f;
	}
	
	protected void actionOpenSelectedObjects() {
		// get the workbench that contains this viewer
		Workbench wb = WorkbenchUtilities.getWorkbench(this);
		
		if (wb == null) {
			return;
		}
		
		FileViewer fv = this.getFileViewer();
		if (fv == null) {
			return;
		}
		
		Selection sel = fv.getSelection();
		if (sel == null) {
			return;
		}
		
		// collect the selected objects
		ArrayList selectedObjects = new ArrayList();
		
		sel.getSelectedObjects(selectedObjects);
		
		if (selectedObjects.isEmpty()) {
			// no need to open anything
			return;
		}

		// a single selected directory is browsed into instead of being opened
		int size = selectedObjects.size();

		// Only a selection made of exactly one directory is browsed into. Several objects, even if
		// all are directories, go to the workbench as one open request.
		if (size == 1) {
			Object o = selectedObjects.get(0);
			
			if (o != null) {
				if (o instanceof File) {
					File f = (File) o;
					if (f.isDirectory()) {
						// set the directory instead of opening it 
						setDirectory(f);
						return;
					}
				}
			}
		}

		try {
			WorkbenchExtensions.actionObjectOpen(wb, selectedObjects);
		} catch (Exception e) {
			handleException(e);
		}
	}

	protected void handleException(Throwable e) {
		logger.log(Level.SEVERE, e.getMessage(), e);
	}

	protected void handleHistoryChanged() {
		// the back button will be enabled only if there is some history to go in
		this.getJButtonBack().setEnabled(historyIndex > 0);

		// the forward button will be enabled only if there is some history to go to
		this.getJButtonForward().setEnabled(historyIndex < (history.size() - 1));
	}

}
