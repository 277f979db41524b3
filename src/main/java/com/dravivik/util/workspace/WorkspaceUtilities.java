package com.dravivik.util.workspace;

import com.dravivik.util.Platform;

/**
 * Static helpers of the workspace package.
 */
public final class WorkspaceUtilities {
	private WorkspaceUtilities() {
	}

	/**
	 * @return the platform's workspace plugin, or null when it is not registered
	 */
	public static WorkspacePlugin getWorkspacePlugin() throws Exception {
		return (WorkspacePlugin) Platform.getInstance().getPlugin(
			WorkspacePlugin.WORKSPACE_PLUGIN_ID);
	}
}
