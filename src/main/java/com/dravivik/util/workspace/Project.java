package com.dravivik.util.workspace;

import com.dravivik.util.beans.BeanDropSupport;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextSupport;

/**
 * A project: a serializable bean context that holds beans and folders. Its name is its
 * <code>toString()</code>.
 */
public class Project extends BeanContextSupport {
	private static final long serialVersionUID = 7317845297104839421L;

	private final String name;

	private final String projectTypeName;

	private transient ProjectType projectType;

	Project(String name, ProjectType projectType) {
		this.name = name;
		this.projectTypeName = projectType.getName();
		this.projectType = projectType;
	}

	/**
	 * @return the type that made the project; after loading, the workspace's type of that name
	 */
	public ProjectType getProjectType() {
		if (projectType == null) {
			BeanContext bc = getBeanContext();
			if (bc instanceof Workspace)
				projectType = ((Workspace) bc).getProjectType(projectTypeName);
		}
		return projectType;
	}

	void setProjectType(ProjectType projectType) {
		this.projectType = projectType;
	}

	String getProjectTypeName() {
		return projectTypeName;
	}

	/**
	 * Refuses the project itself and a bean context that encloses it, as a drop does.
	 * @return false for those, else what the bean context returns
	 */
	@Override
	public boolean add(Object targetChild) {
		if (BeanDropSupport.encloses(targetChild, this))
			return false;
		return super.add(targetChild);
	}

	/**
	 * @return the project name
	 */
	@Override
	public String toString() {
		return name;
	}
}
