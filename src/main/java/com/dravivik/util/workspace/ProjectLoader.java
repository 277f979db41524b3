package com.dravivik.util.workspace;

/**
 * Resolves project references into projects of the workspace.
 */
public interface ProjectLoader {
	/**
	 * Returns the project the reference names and makes it a member of the workspace.
	 *
	 * @return the project, or null when nothing matches
	 */
	Project getProject(ProjectReference ref) throws Exception;

	/**
	 * Calls {@link #getProject} for <code>refs[offset..offset+count-1]</code>.
	 *
	 * @return an array of length <code>count</code>, null where nothing matched
	 */
	Project[] getProjects(ProjectReference[] refs, int offset, int count) throws Exception;
}
