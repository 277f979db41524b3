/*
 * ProjectType.annotateProject fills these values from the project, and a project source writes an
 * array of them to a file; on import the loader looks up the type by the stored type name and
 * throws when the workspace has no such type.
 */
package com.dravivik.util.workspace;

import java.io.Serializable;

/**
 * The exportable form of a project: its name, class, type and content.
 */
public class ProjectPersistence implements Serializable {
	private static final long serialVersionUID = -4409231585037514187L;

	private final String projectName;

	private final String projectClassName;

	private final String projectTypeName;

	private final Project project;

	ProjectPersistence(String projectName, String projectClassName, String projectTypeName,
		Project project) {
		this.projectName = projectName;
		this.projectClassName = projectClassName;
		this.projectTypeName = projectTypeName;
		this.project = project;
	}

	String getProjectName() {
		return projectName;
	}

	String getProjectClassName() {
		return projectClassName;
	}

	String getProjectTypeName() {
		return projectTypeName;
	}

	Project getProject() {
		return project;
	}
}
