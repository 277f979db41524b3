package com.dravivik.util.workspace;

/**
 * Resolves references into projects of a workspace: an open project, a new project, a project
 * loaded from the store, or one imported from a project source.
 */
public class DefaultProjectLoader implements ProjectLoader {
	private final Workspace workspace;

	private final ClassLoader projectClassLoader;

	/**
	 * @param projectClassLoader loads the classes of stored and imported projects
	 */
	public DefaultProjectLoader(Workspace workspace, ClassLoader projectClassLoader) {
		this.workspace = workspace;
		this.projectClassLoader = projectClassLoader;
	}

	/**
	 * Returns the open project the reference names; otherwise creates a new project (no path),
	 * loads it from the store, or imports it from the first source that supports the reference,
	 * and adds it to the workspace. An import adds every project of the file and returns the
	 * first.
	 *
	 * @return the project, or null when nothing matches
	 */
	public Project getProject(ProjectReference ref) throws Exception {
		Project open = findOpenProject(ref);
		if (open != null)
			return open;

		Object path = ref.getProjectPath();
		SyncManager sync = workspace.getSyncManager();
		if (path == null) {
			ProjectType type = workspace.getProjectType(ref.getProjectTypeName());
			if (type == null)
				return null;
			Project project = type.createProject(ref);
			workspace.add(project);
			return project;
		}
		if (sync.contains(path))
			return sync.load((String) path, projectClassLoader);

		int num = workspace.getProjectSourceCount();
		for (int c = 0; c < num; c++) {
			ProjectSource source = workspace.getProjectSourceAt(c);
			if (source.supportsOpenProject(ref))
				return importProjects(source.loadProjects(ref, projectClassLoader));
		}
		return null;
	}

	public Project[] getProjects(ProjectReference[] refs, int offset, int count) throws Exception {
		Project[] projects = new Project[count];
		for (int c = 0; c < count; c++)
			projects[c] = getProject(refs[offset + c]);
		return projects;
	}

	/**
	 * A reference with a path matches the open project stored under it; one without a path
	 * matches an open project of the same name and type.
	 */
	private Project findOpenProject(ProjectReference ref) {
		Object path = ref.getProjectPath();
		Object[] projects = workspace.toArray();
		for (int c = 0; c < projects.length; c++) {
			Project p = (Project) projects[c];
			if (path != null) {
				if (path.equals(workspace.getSyncManager().getKey(p)))
					return p;
			} else if (p.toString().equals(ref.getProjectName())
				&& p.getProjectTypeName().equals(ref.getProjectTypeName())) {
				return p;
			}
		}
		return null;
	}

	private Project importProjects(ProjectPersistence[] persistences) throws Exception {
		Project first = null;
		for (int c = 0; c < persistences.length; c++) {
			ProjectPersistence pp = persistences[c];
			ProjectType type = workspace.getProjectType(pp.getProjectTypeName());
			if (type == null)
				throw new Exception("Unknown project type: " + pp.getProjectTypeName());
			Project project = type.restoreProject(pp);
			workspace.add(project);
			if (first == null)
				first = project;
		}
		return first;
	}
}
