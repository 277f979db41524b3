/*
 * An immutable, serializable project reference whose four values are fixed at construction;
 * equality, hash code and text all derive from them. The store lists its entries with a String
 * store key as path, a project source's file editor builds one with only a File path set, and a
 * null path makes the loader create a new project.
 */
package com.dravivik.util.workspace;

import java.io.Serializable;
import java.util.Objects;

/**
 * A project reference holding its four values.
 */
public class DefaultProjectReference implements ProjectReference, Serializable {
	private static final long serialVersionUID = 2385102348576238561L;

	private final String projectName;

	private final String projectClassName;

	private final String projectTypeName;

	private final Object projectPath;

	/**
	 * Creates a reference; class name and path are null for a new project.
	 */
	public DefaultProjectReference(String projectName, String projectClassName,
		String projectTypeName, Object projectPath) {
		this.projectName = projectName;
		this.projectClassName = projectClassName;
		this.projectTypeName = projectTypeName;
		this.projectPath = projectPath;
	}

	public String getProjectName() {
		return projectName;
	}

	public String getProjectClassName() {
		return projectClassName;
	}

	public String getProjectTypeName() {
		return projectTypeName;
	}

	public Object getProjectPath() {
		return projectPath;
	}

	/**
	 * Equal when all four values are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof DefaultProjectReference))
			return false;
		DefaultProjectReference r = (DefaultProjectReference) o;
		// Objects.equals counts two nulls as equal, so two references that carry only the same
		// File path, as the file editor builds them, are equal.
		return Objects.equals(projectName, r.projectName)
			&& Objects.equals(projectClassName, r.projectClassName)
			&& Objects.equals(projectTypeName, r.projectTypeName)
			&& Objects.equals(projectPath, r.projectPath);
	}

	@Override
	public int hashCode() {
		return Objects.hash(projectName, projectClassName, projectTypeName, projectPath);
	}

	/**
	 * @return <code>name [type] @path</code>
	 */
	@Override
	public String toString() {
		return projectName + " [" + projectTypeName + "] @" + projectPath;
	}
}
