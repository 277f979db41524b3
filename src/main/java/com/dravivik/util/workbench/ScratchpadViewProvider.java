/*
 * Configures each ScratchpadView that the base provider initializes. It gives the view the
 * provider's name, tooltip and icon, the workspace plugin's toolkit and drop support, a new tree
 * comparator and feature filter, and the toolbar and context-menu groups set on this provider.
 * Other view types get only the base initialization.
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

/**
 * Provider that initializes instances of ScratchpadView. Uses the plugin's BeansToolkit and
 * passes the configured ToolGroups for toolbar and context menu.
 */
public class ScratchpadViewProvider extends DefaultViewProvider {

	// This ToolGroup is passed to ScratchpadPanel to initialize the toolbar.
	private ToolGroup toolbarGroup;
	// This ToolGroup is used by BeanTreeView to initialize the context menu.
	private ToolGroup contextMenuGroup;



	private static final Logger logger = Logger.getLogger(ScratchpadViewProvider.class.getName());


	
	@Override
	protected void initView(View view){
		super.initView(view);

		if(view instanceof ScratchpadView){
			ScratchpadView sv = (ScratchpadView)view;
			sv.setTitle(getName());
			sv.setTooltip(getTooltip());
			sv.setIcon(getIcon());
			
			// All lookups happen before any setter on the view. A failure, such as a null plugin,
			// therefore leaves the view with its title, tooltip and icon but none of the tree
			// settings; the exception is logged, not rethrown.
			try{
				WorkspacePlugin wsPlugin = WorkbenchUtilities.getWorkspacePlugin();
				logger.fine("WorkspacePlugin: " + wsPlugin);

				// Initialize and configure required properties.
				BeansToolkit btk = wsPlugin.getBeansToolkit();
				logger.fine("BeansToolkit: " + btk);
	
				BeanDropSupport dropSupport = wsPlugin.getBeanDropSupport();
				logger.fine("BeanDropSupport: " + dropSupport);
				
				// A new comparator and filter are built for each view, so views never share them.
				DefaultBeanTreeComparator beanTreeComparator = new DefaultBeanTreeComparator();
				Comparator rootComp = new WorkbenchExtensions.BeanComparatorIgnoreCase();
				beanTreeComparator.setRootComparator(rootComp);
				
				FeatureDescriptorFilter featureFilter = new WorkbenchExtensions.FeatureDescriptorFilter_OnlyBeans();
				
				// The groups are read when the view is initialized, so they must be set on the
				// provider before views are created.
				ToolGroup toolbarGroup = getToolbarGroup();
				ToolGroup popupGroup = getContextMenuGroup();
	
				sv.setBeansToolkit(btk);
				sv.setBeanDropSupport(dropSupport);
				sv.setBeanTreeComparator(beanTreeComparator);
				sv.setFeatureDescriptorFilter(featureFilter);
				sv.setToolbarGroup(toolbarGroup);
				sv.setPopupMenuToolGroup(popupGroup);
			}catch(Exception e){
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}


	public ToolGroup getContextMenuGroup(){
		return contextMenuGroup;
	}
	public void setContextMenuGroup(ToolGroup contextMenuGroup){
		this.contextMenuGroup = contextMenuGroup;
	}

	public ToolGroup getToolbarGroup(){
		return toolbarGroup;
	}
	public void setToolbarGroup(ToolGroup toolbarGroup){
		this.toolbarGroup = toolbarGroup;
	}
}
