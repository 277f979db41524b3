package com.dravivik.util.workspace;

/**
 * Names a project without a loaded instance: a store entry, an import or export location, or a
 * new project.
 */
public interface ProjectReference {
	/**
	 * @return the name of the project
	 */
	String getProjectName();

	/**
	 * @return the project class name, or null when the project type decides
	 */
	String getProjectClassName();

	/**
	 * @return the name of the project type, as {@link ProjectType#getName()}
	 */
	String getProjectTypeName();

	/**
	 * @return the location: null for a new project, the store key for a stored project, a
	 *         <code>java.io.File</code> for an import or export
	 */
	Object getProjectPath();
}
