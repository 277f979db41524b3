/*
 * Shows files as a tree of file contexts, rooted either at one directory or at every file system
 * root. setRootFile builds a new root context from nodes whose kind depends on hideFiles at that
 * moment, so hideFiles must be set before setRootFile to take effect. setSelectedFile looks the
 * file up among those roots, expands its parent and selects and scrolls to it, clears the
 * selection when it is not found, and makes no change when it is already the single selection.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.FileContext;
import com.dravivik.util.beans.FileDirNode;
import com.dravivik.util.beans.model.BeanTreeNode;

import java.awt.Component;
import java.awt.Dimension;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;
import java.io.File;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.tree.TreePath;

/**
 * A view showing FileContext context objects as a tree.
 */
public class FileTreeView extends BeanTreeView {
	
	private File rootFile;
	private boolean hideFiles;

	private static final Logger logger = Logger.getLogger(
				FileTreeView.class.getName());

	public FileTreeView() {
		super();
		initFileView();
	}
	
	protected void initFileView() {
		setName("FileView");
		setTitle("Files");
	}
	
	protected Component createComponent() {
		// Starting from minus the start time and adding the end time leaves the elapsed
		// milliseconds, e.g. -1000 + 1042 = 42.
		long ms = -System.currentTimeMillis();
		Component rc = super.createComponent();
		ms += System.currentTimeMillis();
		logger.fine("FileTreeView component created in " + ms + " ms.");
		if (rc instanceof JComponent) {
			((JComponent)rc).setPreferredSize(new Dimension(250, 500));
		}
		return rc;
	}
	
	/**
	 * Get root directory or "null" for multiple paths view.
	 */
	public File getRootFile() {
		return rootFile;
	}
	
	/**
	 * Set root directory. If "null", a view with multiple roots
	 * will be created based on  File.listRoots().
	 */
	public synchronized void setRootFile(File newRootFile) {
		this.rootFile = newRootFile;
		
		// create root context
		BeanContext rootContext = new BeanContextSupport();
		if (rootFile == null) {
			// contruct multiple roots system
			File[] roots = File.listRoots();
			// Falls back to the current directory as the only root when no file system roots are
			// reported.
			if ((roots == null) || (roots.length < 1)) {
				roots = new File[] { new File(".") };
			}
			int num = roots.length;
			for (int c = 0; c < num; c++) {
				rootContext.add(createRootFileContext(roots[c]));
			}
		} else {
			// use only single root
			rootContext.add(createRootFileContext(rootFile));
		}
		
		// invoke root context to the view
		this.setRootContext(rootContext);
	}
	
	// create a root file context object (overridable)
	protected FileContext createRootFileContext(File file) {
		// hideFiles is read only here, when nodes are created; changing it later does not alter
		// existing nodes until the root is set again.
		if (hideFiles) {
			// Each root node is named by its path, so the label shows the full path rather than
			// just the last name.
			return new FileDirNode.NamedDirOnlyNode(file, file.getPath());
		}
		return new FileDirNode.NamedFileDirNode(file, file.getPath());
	}
	
	/**
	 * Select filecontext to display in tree view.
	 */
	public synchronized void setSelectedFile(File f) {
		BeanContext rootContext = getRootContext();
		FileContext selContext = null;
		if ((f != null) && (rootContext != null)) {
			Iterator i = rootContext.iterator();
			while (i.hasNext()) {
				Object o = i.next();
				// For each root, an exact match on the root's own file wins; otherwise the root is
				// asked for a child matching the file, and the first root giving a result ends the
				// search.
				if ((o != null) && (o instanceof FileContext)) {
					FileContext fc = (FileContext)o;
					File rf = fc.getFile();
					if ((rf != null) && (rf.equals(f))) {
						selContext = fc;
					}
					if (selContext == null) {
						selContext = fc.getChild(f);
					}
					if (selContext != null) {
						break;
					}
				}
			}
		}
		if (selContext != null) {
			TreePath selPath = getTreePath(selContext);
			logger.fine("FileContext: " + selContext + " >> " + selPath);
			if (selPath != null) {
				TreePath[] oldPaths = getBeanTree().getSelectionPaths();
				// Returns early when the one selected node already holds the same file, so an
				// unchanged selection is not set again.
				if ((oldPaths != null) && (oldPaths.length == 1)) {
					TreePath oldPath = oldPaths[0];
					if (oldPath != null) {
						BeanTreeNode oldNode = 
								(BeanTreeNode)oldPath.getLastPathComponent();
						Object oldBean = oldNode.getBean();
						if ((oldBean != null) && 
									(oldBean instanceof FileContext)) {
							FileContext fc = (FileContext)oldBean;
							File oldFile = fc.getFile();
							File newFile = selContext.getFile();
							if ((oldFile != null) && (newFile != null) && 
										(newFile.equals(oldFile))) {
								return;
							}
						}
					}
				}
				// Expanding the parent first makes the node reachable before it is selected and
				// scrolled into view.
				TreePath parentPath = selPath.getParentPath();
				if (parentPath != null) {
					getBeanTree().expandPath(parentPath);
				}
				getBeanTree().setSelectionPath(selPath);
				getBeanTree().scrollPathToVisible(selPath);
				return;
			}
		}
		// Reached when the file is null, no root holds it, or no tree path exists for its node.
		getBeanTree().clearSelection();
	}

	/**
	 * @return the hideFiles
	 */
	public boolean isHideFiles() {
		return hideFiles;
	}

	/**
	 * @param hideFiles the hideFiles to set
	 */
	public void setHideFiles(boolean hideFiles) {
		this.hideFiles = hideFiles;
	}

}
