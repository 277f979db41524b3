/*
 * Shows a status bar as a tool view. createGroup supplies a TStatusBar group, and createComponent
 * asks that group for a StatusBar instance using the view's tool context. The constructor sets the
 * title, tooltip and icon after the base construction.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.status.StatusBar;
import com.dravivik.util.status.TStatusBar;
import com.dravivik.util.tooling.AbstractToolGroup;
import com.dravivik.util.tooling.ToolContext;

import java.awt.Component;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * StatusBarView is a convenience that instantiates a StatusBar
 */
public class StatusBarView extends ToolView {


	private static final Logger logger = Logger.getLogger(StatusBarView.class.getName());



	public StatusBarView(){
		super();
		initStatusBarView();
	}


    @Override
	protected Component createComponent(){
    	return createStatusBar();
    }

    @Override
	protected AbstractToolGroup createGroup(){
    	TStatusBar rc = new TStatusBar();
    	rc.setName("StatusBar");
    	rc.setTooltip("StatusBar");
    	return rc;
    }
    
    protected StatusBar createStatusBar(){
    	ToolContext ctx = getToolContext();
    	return (StatusBar)getGroup().createInstance(ctx, StatusBar.class);
    }


    protected void initStatusBarView(){
    	setTitle("Status");
    	setTooltip("Status Bar");
		try{
    		URL url = getClass().getResource("/com/dravivik/util/workbench/icons/edit2.gif");
    		// If the icon resource is not on the classpath, the view has no icon and construction
    		// continues.
    		if(url != null) setIcon(new ImageIcon(url));
		}catch(Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
		}
    }
}
