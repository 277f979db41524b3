package com.dravivik.util.workspace;

import javax.swing.Icon;

/**
 * A kind of project: creates new projects, builds their exportable form and rebuilds them on
 * import.
 */
public class ProjectType {
	private final String name;

	private final String title;

	private final String description;

	private final Icon icon;

	ProjectType(String name, String title, String description, Icon icon) {
		this.name = name;
		this.title = title;
		this.description = description;
		this.icon = icon;
	}

	/**
	 * @return the unique id of the type
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the display name
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @return a short description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return the icon, or null
	 */
	public Icon getIcon() {
		return icon;
	}

	/**
	 * @return the exportable form of the project, which any project source can write
	 */
	public ProjectPersistence annotateProject(Project project) throws Exception {
		return new ProjectPersistence(project.toString(), project.getClass().getName(), name,
			project);
	}

	/**
	 * @return a new empty project named as the reference
	 */
	Project createProject(ProjectReference ref) {
		return new Project(ref.getProjectName(), this);
	}

	/**
	 * @return the project read back from its exportable form
	 */
	Project restoreProject(ProjectPersistence persistence) {
		Project project = persistence.getProject();
		project.setProjectType(this);
		return project;
	}
}
