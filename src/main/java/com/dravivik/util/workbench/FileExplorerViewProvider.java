/*
 * Fills in each FileExplorerView that this provider initializes with the workspace plugin's beans
 * toolkit and drop support, a fresh tree comparator and this provider's context menu group. Other
 * view types get only the base initialization.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.model.DefaultBeanTreeComparator;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The default ViewProvider implementation for FileExplorerView
 * views.  This creates a FileExplorerView with an appropriate set
 * of context objects that are retrieved from the workbench 
 * instance.
 */
public class FileExplorerViewProvider extends DefaultViewProvider {

	/**
	 * Handed unchanged to each FileExplorerView as its popup menu group; null until
	 * setContextMenuGroup is called.
	 */
	private ToolGroup contextMenuGroup;

	private static final Logger logger = Logger.getLogger(
				FileExplorerViewProvider.class.getName()
			);

	protected void initView(View v) {
		super.initView(v);
		if (v instanceof FileExplorerView) {
			FileExplorerView xv = (FileExplorerView)v;
			// The setters run only after every lookup succeeds, so any exception here, such as
			// calling methods on a null plugin, leaves the view with none of these values and is
			// only logged.
			try {
				// retrieve workspace plugin and 
				// copy relevant context properties
				WorkspacePlugin wsPlugin = WorkbenchUtilities.getWorkspacePlugin();
				logger.fine("WorkspacePlugin: " + wsPlugin);
				BeansToolkit btk = wsPlugin.getBeansToolkit();
				logger.fine("BeansToolkit: " + btk);
				BeanDropSupport dropSupport = wsPlugin.getBeanDropSupport();
				logger.fine("BeanDropSupport: " + dropSupport);
				DefaultBeanTreeComparator beanTreeComparator = 
						new DefaultBeanTreeComparator();
				// Only the root comparator is replaced; the rest of the comparator keeps its
				// defaults.
				Comparator rootComp = 
								new WorkbenchExtensions.BeanComparatorIgnoreCase();
				beanTreeComparator.setRootComparator(rootComp);
				
				xv.setBeansToolkit(btk);
				xv.setBeanDropSupport(dropSupport);
				xv.setBeanTreeComparator(beanTreeComparator);
				
				xv.setPopupMenuToolGroup(getContextMenuGroup());

			} catch (Exception e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}

	public ToolGroup getContextMenuGroup() {
		return contextMenuGroup;
	}
	
	public void setContextMenuGroup(ToolGroup contextMenuGroup) {
		this.contextMenuGroup = contextMenuGroup;
	}

}
