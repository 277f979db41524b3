package com.dravivik.util.workspace;

import com.dravivik.util.BeansToolkit;
import com.dravivik.util.Plugin;
import com.dravivik.util.beans.BeanDropSupport;
import com.dravivik.util.beans.ClipboardManager;

/**
 * The workspace plugin: owns the shared workspace, clipboard manager and drop support.
 */
public class WorkspacePlugin extends Plugin {
	/** The plugin id. */
	public static final String WORKSPACE_PLUGIN_ID = "com.dravivik.util.workspace.WorkspacePlugin";

	private Workspace workspace;

	private ClipboardManager clipboardManager;

	private BeanDropSupport beanDropSupport;

	/**
	 * @return the shared workspace, created on first use on the default store directory
	 */
	public synchronized Workspace getWorkspace() {
		if (workspace == null)
			workspace = new Workspace();
		return workspace;
	}

	/**
	 * @return the platform's beans toolkit
	 */
	public BeansToolkit getBeansToolkit() throws Exception {
		return getPlatform().getBeansToolkit();
	}

	/**
	 * @return the shared clipboard manager
	 */
	public synchronized ClipboardManager getClipboardManager() throws Exception {
		if (clipboardManager == null)
			clipboardManager = new ClipboardManager();
		return clipboardManager;
	}

	/**
	 * @return the shared drop support
	 */
	public synchronized BeanDropSupport getBeanDropSupport() throws Exception {
		if (beanDropSupport == null)
			beanDropSupport = new BeanDropSupport();
		return beanDropSupport;
	}
}
