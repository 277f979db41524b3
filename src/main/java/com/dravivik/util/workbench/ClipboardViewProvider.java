/*
 * View provider that gives each ClipboardView it initialises the provider's name, tooltip and
 * icon, along with the beans toolkit and clipboard manager taken from the workspace plugin. Lookup
 * failures are logged, and the view is left without a toolkit or manager.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.workspace.WorkspacePlugin;

import java.util.logging.Level;
import java.util.logging.Logger;

public class ClipboardViewProvider extends DefaultViewProvider {
	
	private static final Logger logger = Logger.getLogger(ClipboardViewProvider.class.getName());
	
	public ClipboardViewProvider(){
	}
	
	protected void initView(View v){
		super.initView(v);
		// Views of other types get only the base class initialisation.
		if (v instanceof ClipboardView){
			ClipboardView cv = (ClipboardView)v;
			cv.setTitle(getName());
			cv.setTooltip(getTooltip());
			cv.setIcon(getIcon());
			
			// Any exception, including a null plugin from the lookup, is logged at SEVERE instead
			// of propagated; if it occurs before the setters run, the view keeps no manager.
			try{
				WorkspacePlugin wsPlugin = WorkbenchUtilities.getWorkspacePlugin();
				logger.fine("WorkspacePlugin: " + wsPlugin);

				BeansToolkit btk = wsPlugin.getBeansToolkit();
				logger.fine("BeansToolkit: " + btk);
				
				ClipboardManager cm = wsPlugin.getClipboardManager();
				logger.fine("ClipboardManager: " + cm);
    			
	            cv.setBeansToolkit(btk);
	            cv.setManager(cm);
			}catch(Exception e){
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
	}
}
