/*
 * Wraps a SavepointPanel as a view and creates the panel lazily on the first getPanel call. The
 * panel receives the workbench and workspace held at that moment. setWorkbench and setWorkspace
 * only store their values, so they must be called before the component is first created; later
 * calls never reach an existing panel.
 */
package com.dravivik.util.workbench;

import com.dravivik.util.workspace.Workspace;

import java.awt.Component;

public class SavepointView extends View{

    private Workbench workbench;
    private Workspace workspace;
    private SavepointPanel panel;
    
	/* (non-Javadoc)
	 * @see com.dravivik.util.workbench.View#createComponent()
	 */
	protected Component createComponent() {
		return getPanel();
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.workbench.View#installChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	protected void installChildComponent(View child, Component childComponent) {
	}

	/* (non-Javadoc)
	 * @see com.dravivik.util.workbench.View#uninstallChildComponent(com.dravivik.util.workbench.View, java.awt.Component)
	 */
	protected void uninstallChildComponent(View child, Component childComponent) {
	}

	protected SavepointPanel createPanel(){
		SavepointPanel p = new SavepointPanel();
		// The workbench is set before the workspace because setWorkspace refreshes immediately.
		// Errors during that first load can then be reported through the workbench's
		// RuntimeContext.
		p.setWorkbench(workbench);
		p.setWorkspace(workspace);
		return p;
	}

	public SavepointPanel getPanel() {
		// No locking here, so this is meant to be reached from a single thread, normally the Swing
		// event thread.
		if(panel == null){
			setPanel(createPanel());
		}
		return panel;
	}

	protected void setPanel(SavepointPanel panel) {
		this.panel = panel;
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
	}
}
