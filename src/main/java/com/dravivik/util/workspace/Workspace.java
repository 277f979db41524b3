package com.dravivik.util.workspace;

import com.dravivik.util.workbench.icons.Resources;

import java.beans.beancontext.BeanContextSupport;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * The workspace: a bean context whose children are the open projects, with its project types,
 * its project sources and its store ({@link SyncManager}). One project type (a plain project that
 * holds beans) and one project source (a file) are registered.
 */
public class Workspace extends BeanContextSupport {
	private static final long serialVersionUID = -1660349377402418807L;

	private final transient List projectTypes = new ArrayList();

	private final transient List projectSources = new ArrayList();

	private final transient List listeners = new ArrayList();

	private final transient SyncManager syncManager;

	/**
	 * Creates a workspace on the directory named by the system property
	 * <code>workbench.dir</code>, by default <code>~/.workbench</code>.
	 */
	public Workspace() {
		this(SyncManager.getDefaultDirectory());
	}

	/**
	 * Creates a workspace whose store is the given directory.
	 */
	public Workspace(File directory) {
		projectTypes.add(new ProjectType("project", "Project",
			"A project that holds beans", icon(Resources.NEWEJBPRJ_WIZ_GIF)));
		projectSources.add(new ProjectSource("File",
			"Export to or import from a file", icon(Resources.EXPORT_WIZ_GIF)));
		syncManager = new SyncManager(this, directory);
	}

	/** The icon at the class-path path, or null when it is missing. */
	private static Icon icon(String path) {
		URL url = Workspace.class.getResource(path);
		return (url == null) ? null : new ImageIcon(url);
	}

	/**
	 * Adds a project; anything else is refused.
	 *
	 * @return true if the project was added
	 */
	@Override
	public boolean add(Object o) {
		if (!(o instanceof Project))
			return false;
		return super.add(o);
	}

	/**
	 * Closes a project: it leaves the workspace, its unsaved changes are dropped and the store
	 * is not touched.
	 */
	@Override
	public boolean remove(Object o) {
		boolean removed = super.remove(o);
		if (removed)
			syncManager.forget((Project) o);
		return removed;
	}

	/**
	 * Closes the project and removes it from the store, inside the open transaction.
	 */
	public void delete(Project project) throws Exception {
		syncManager.delete(project);
		remove(project);
	}

	/**
	 * @return the store and transaction manager
	 */
	public SyncManager getSyncManager() {
		return syncManager;
	}

	/**
	 * @return true when no transaction is open
	 */
	public boolean isCommitted() {
		return syncManager.isCommitted();
	}

	/**
	 * Registers a listener for the store's transactions.
	 */
	public void addTransactionListener(TransactionListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * Removes a transaction listener.
	 */
	public void removeTransactionListener(TransactionListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	/** Tells every transaction listener of a change, through the call given. */
	void fireTransaction(Consumer<TransactionListener> call) {
		Object[] ls;
		synchronized (listeners) {
			ls = listeners.toArray();
		}
		for (int c = 0; c < ls.length; c++)
			call.accept((TransactionListener) ls[c]);
	}

	/**
	 * @return the number of project types
	 */
	public int getProjectTypeCount() {
		return projectTypes.size();
	}

	/**
	 * @return the project type at the index, in display order
	 */
	public ProjectType getProjectTypeAt(int index) {
		return (ProjectType) projectTypes.get(index);
	}

	/**
	 * @return the project type of that name, or null
	 */
	public ProjectType getProjectType(String name) {
		for (int c = 0; c < projectTypes.size(); c++) {
			ProjectType type = (ProjectType) projectTypes.get(c);
			if (type.getName().equals(name))
				return type;
		}
		return null;
	}

	/**
	 * @return the number of project sources
	 */
	public int getProjectSourceCount() {
		return projectSources.size();
	}

	/**
	 * @return the project source at the index
	 */
	public ProjectSource getProjectSourceAt(int index) {
		return (ProjectSource) projectSources.get(index);
	}
}
