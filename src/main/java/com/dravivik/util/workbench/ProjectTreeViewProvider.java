/*
 * Configures each ProjectTreeView it initializes from the workspace plugin: toolkit, drop support,
 * case-insensitive sorting of root beans, a bean-only feature filter, this provider's toolbar and
 * context menu groups, and the workspace as root context. An exception at any step is logged at
 * SEVERE and swallowed. The view then keeps whatever had been set before the failure. The tool
 * groups are copied into the view at initialization time, so they must be set on this provider
 * before views are created.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.FeatureDescriptorFilter;
import com.dravivik.util.beans.model.DefaultBeanTreeComparator;
import com.dravivik.util.tooling.ToolGroup;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.util.Comparator;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProjectTreeViewProvider extends DefaultViewProvider{

	private ToolGroup toolbarGroup;
	private ToolGroup contextMenuGroup;

    /**
     * Logger
     */
    private static final Logger logger =
        Logger.getLogger(ProjectTreeViewProvider.class.getName());
    
	public ProjectTreeViewProvider(){
		super();
	}
	
	/**
	 * Views of other types receive only the default initialization.
	 */
	protected void initView(View v){
		super.initView(v);
		if(v instanceof ProjectTreeView){
			ProjectTreeView pv = (ProjectTreeView)v;
			try{
				WorkspacePlugin wsPlugin = WorkbenchUtilities.getWorkspacePlugin();
				logger.fine("WorkspacePlugin: " + wsPlugin);
				BeansToolkit btk = wsPlugin.getBeansToolkit();
				logger.fine("BeansToolkit: " + btk);
				BeanDropSupport dropSupport = wsPlugin.getBeanDropSupport();
				logger.fine("BeanDropSupport: " + dropSupport);
				
				//set properties
				pv.setBeanDropSupport(dropSupport);
				pv.setBeansToolkit(btk);
				//bean tree display comparator
				DefaultBeanTreeComparator beanTreeComparator = new DefaultBeanTreeComparator();
				//root objects are sorted ignoring case
				Comparator rootComp = new WorkbenchExtensions.BeanComparatorIgnoreCase();
				// Only the root-level ordering is replaced; deeper levels use
				// DefaultBeanTreeComparator's own ordering.
				beanTreeComparator.setRootComparator(rootComp);
				pv.setBeanTreeComparator(beanTreeComparator);
				
				//feature descriptor filter
				FeatureDescriptorFilter filter = new WorkbenchExtensions.FeatureDescriptorFilter_OnlyBeans();
				pv.setFeatureDescriptorFilter(filter);
				
				//tooling
				pv.setToolbarGroup(getToolbarGroup());
				pv.setPopupMenuToolGroup(getContextMenuGroup());
				// Swaps the scratch AnchorlessBeanContext for the workspace. Because this is the
				// last step, any earlier exception leaves the view on its scratch context.
				pv.setRootContext(wsPlugin.getWorkspace());
			}catch(Exception e){
				//log exception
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
	public ToolGroup getToolbarGroup() {
		return toolbarGroup;
	}
	public void setToolbarGroup(ToolGroup toolbarGroup) {
		this.toolbarGroup = toolbarGroup;
	}
}
