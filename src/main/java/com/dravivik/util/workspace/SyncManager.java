package com.dravivik.util.workspace;

import java.awt.Component;
import java.beans.beancontext.BeanContext;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

/**
 * The workspace's store: a directory with one serialized file per saved project, and the
 * transaction on top of it. Saving writes into the open transaction (the first save opens it,
 * each save adds a savepoint, savepoint 0 is the committed state); commit writes the pending
 * files to the directory, rollback drops them. Changes are found by comparing each open project
 * with what was last loaded or saved, updates by comparing the files with what was seen then.
 */
public class SyncManager {
	private static final Logger logger = Logger.getLogger(SyncManager.class.getName());

	private static final String SUFFIX = ".ser";

	/** What is known about an open project. */
	private static class Track {
		/** Store key (file name); null until first saved. */
		String key;

		/** Content as last loaded or saved; null when it has none in the store. */
		byte[] snapshot;

		/** The file as seen at load, save or commit. */
		String stamp;
	}

	/** What one save changed in memory, to undo on rollback. */
	private static class Undo {
		Project project;

		byte[] snapshot;

		List newIds = new ArrayList();
	}

	private final Workspace workspace;

	private File directory;

	/** Open project to Track. */
	private final Map tracks = new IdentityHashMap();

	/** Stored object to id. */
	private final Map ids = new IdentityHashMap();

	private long nextId = 1;

	/** Writes of the open transaction: key to file bytes, null for a deletion. */
	private Map pending = new HashMap();

	private final List savepoints = new ArrayList();

	SyncManager(Workspace workspace, File directory) {
		this.workspace = workspace;
		open(directory);
	}

	/**
	 * @return the directory of the system property <code>workbench.dir</code>, else
	 *         <code>~/.workbench</code>
	 */
	static File getDefaultDirectory() {
		String dir = System.getProperty("workbench.dir");
		if (dir != null)
			return new File(dir);
		return new File(System.getProperty("user.home"), ".workbench");
	}

	/**
	 * Makes the directory the store. The open projects become new to it.
	 */
	void open(File dir) {
		if (!isCommitted())
			throw new IllegalStateException("The transaction is not committed");
		dir.mkdirs();
		directory = dir;
		tracks.clear();
		ids.clear();
		logger.fine("Workspace directory: " + dir);
	}

	/**
	 * @return true when the store directory is open
	 */
	public boolean isActivated() {
		return directory != null && directory.isDirectory();
	}

	/**
	 * Compares every open project with the store.
	 */
	public Synchronization synchronizeAll() throws Exception {
		return synchronizeAll(Arrays.asList(workspace.toArray()).iterator());
	}

	/**
	 * Compares the given projects with the store. A project changed on both sides is listed as
	 * a change, an update and a conflict.
	 */
	public Synchronization synchronizeAll(Iterator projects) throws Exception {
		List changes = new ArrayList();
		List updates = new ArrayList();
		List conflicts = new ArrayList();
		while (projects.hasNext()) {
			Object o = projects.next();
			if (!(o instanceof Project))
				continue;
			Project p = (Project) o;
			boolean changed = isChanged(p);
			boolean updated = isUpdated(p);
			if (changed)
				changes.add(p);
			if (updated)
				updates.add(p);
			if (changed && updated)
				conflicts.add(p);
		}
		return new Synchronization(changes, updates, conflicts);
	}

	/**
	 * Saves every changed project into the transaction, opening it if needed.
	 *
	 * @return the number of projects saved; with 0 nothing happens
	 */
	public int saveAll() throws Exception {
		List list = new ArrayList();
		List contents = new ArrayList();
		Object[] projects = workspace.toArray();
		for (int c = 0; c < projects.length; c++)
			addIfChanged((Project) projects[c], list, contents);
		return saveProjects(list, contents);
	}

	/**
	 * Saves the changed projects that hold the given objects into the transaction.
	 *
	 * @return the number of projects saved
	 */
	public int save(Object[] objects, int offset, int count) throws Exception {
		List list = new ArrayList();
		List contents = new ArrayList();
		Map owners = getProjectsOfObjects();
		for (int c = offset; c < offset + count; c++) {
			Project p = (Project) owners.get(objects[c]);
			if (p != null && !containsSame(list, p))
				addIfChanged(p, list, contents);
		}
		return saveProjects(list, contents);
	}

	/**
	 * Replaces the projects that hold the given objects with the store's copy.
	 *
	 * @return the number of projects reloaded
	 */
	public int refresh(Object[] objects, int offset, int count) throws Exception {
		List list = new ArrayList();
		Map owners = getProjectsOfObjects();
		for (int c = offset; c < offset + count; c++) {
			Project p = (Project) owners.get(objects[c]);
			if (p != null && !containsSame(list, p) && contains(getKey(p)))
				list.add(p);
		}
		for (int c = 0; c < list.size(); c++) {
			Project old = (Project) list.get(c);
			String key = getKey(old);
			workspace.remove(old);
			load(key, old.getClass().getClassLoader());
		}
		return list.size();
	}

	/**
	 * @return true when no transaction is open
	 */
	public boolean isCommitted() {
		return savepoints.isEmpty();
	}

	/**
	 * Writes the pending state to the directory and ends the transaction.
	 */
	public void commit() throws Exception {
		if (savepoints.isEmpty())
			return;
		TransactionSavepoint last = (TransactionSavepoint) savepoints.get(savepoints.size() - 1);
		write(pending);
		pending = new HashMap();
		savepoints.clear();
		workspace.fireTransaction(l -> l.transactionCommit(last));
	}

	/**
	 * Drops everything saved since the last commit and ends the transaction. The projects keep
	 * their edits, which show again as changes.
	 */
	public void rollback() throws Exception {
		if (savepoints.isEmpty())
			return;
		TransactionSavepoint first = (TransactionSavepoint) savepoints.get(0);
		for (int c = savepoints.size() - 1; c > 0; c--)
			undo((TransactionSavepoint) savepoints.get(c));
		pending = new HashMap();
		savepoints.clear();
		workspace.fireTransaction(l -> l.transactionRollback(first));
	}

	/**
	 * @return the number of savepoints of the open transaction, 0 when none is open
	 */
	public int getSavepointCount() {
		return savepoints.size();
	}

	/**
	 * @return the savepoint at the index, oldest first; index 0 is the committed state
	 */
	public TransactionSavepoint getSavepointAt(int index) {
		return (TransactionSavepoint) savepoints.get(index);
	}

	/**
	 * Commits the state at the savepoint; it becomes savepoint 0 and the earlier ones are
	 * dropped.
	 */
	public void commit(TransactionSavepoint sp) throws Exception {
		int index = indexOf(sp);
		if (index == savepoints.size() - 1) {
			commit();
			return;
		}
		write(sp.pending);
		List removed = new ArrayList(savepoints.subList(0, index));
		savepoints.subList(0, index).clear();
		sp.pending = new HashMap();
		sp.undo = new ArrayList();
		fireRemoved(removed);
		workspace.fireTransaction(l -> l.transactionCommit(sp));
	}

	/**
	 * Restores the state at the savepoint and drops the saves after it; at savepoint 0 this is
	 * {@link #rollback()}.
	 */
	public void rollback(TransactionSavepoint sp) throws Exception {
		int index = indexOf(sp);
		if (index == 0) {
			rollback();
			return;
		}
		List removed = new ArrayList();
		for (int c = savepoints.size() - 1; c > index; c--) {
			TransactionSavepoint later = (TransactionSavepoint) savepoints.remove(c);
			undo(later);
			removed.add(later);
		}
		pending = new HashMap(sp.pending);
		fireRemoved(removed);
		workspace.fireTransaction(l -> l.transactionRollback(sp));
	}

	/**
	 * @return a reference for each project in the store, open or not
	 */
	public Iterator getProjectReferences() throws Exception {
		TreeSet keys = new TreeSet();
		File[] files = directory.listFiles();
		for (int c = 0; files != null && c < files.length; c++) {
			if (files[c].isFile() && files[c].getName().endsWith(SUFFIX))
				keys.add(files[c].getName());
		}
		for (Iterator i = pending.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (e.getValue() == null)
				keys.remove(e.getKey());
			else
				keys.add(e.getKey());
		}
		List refs = new ArrayList();
		for (Iterator i = keys.iterator(); i.hasNext();) {
			String key = (String) i.next();
			try {
				Object[] stored = readStored(key);
				refs.add(new DefaultProjectReference((String) stored[0], (String) stored[1],
					(String) stored[2], key));
			} catch (Exception e) {
				logger.log(Level.WARNING, "Not a stored project: " + key, e);
			}
		}
		return refs.iterator();
	}

	/**
	 * @return the store id of a saved or loaded object, or null
	 */
	public Object getObjectId(Object o) {
		return ids.get(o);
	}

	/**
	 * @return true if the object is not in the store (yet)
	 */
	public boolean isTransient(Object o) {
		return !ids.containsKey(o);
	}

	/**
	 * Lets the user choose another store directory and opens it. Refused while a transaction is
	 * open.
	 */
	public void openSwitchDatabaseDialog(Object owner) throws Exception {
		Component parent = (owner instanceof Component) ? (Component) owner : null;
		if (!isCommitted()) {
			JOptionPane.showMessageDialog(parent,
				"The transaction is not committed.\nCommit or roll back before switching.",
				"Switch workspace", JOptionPane.WARNING_MESSAGE);
			return;
		}
		JFileChooser chooser = new JFileChooser(directory);
		chooser.setDialogTitle("Switch workspace");
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if (chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION)
			open(chooser.getSelectedFile());
	}

	/**
	 * @return the store key of an open project, or null before its first save
	 */
	String getKey(Project p) {
		Track t = (Track) tracks.get(p);
		return (t == null) ? null : t.key;
	}

	/**
	 * @return true if the store holds a project under the path
	 */
	boolean contains(Object path) {
		if (!(path instanceof String))
			return false;
		if (pending.containsKey(path))
			return pending.get(path) != null;
		return new File(directory, (String) path).isFile();
	}

	/**
	 * Reads the project stored under the key, adds it to the workspace and records it as clean.
	 */
	Project load(String key, ClassLoader loader) throws Exception {
		Object[] stored = readStored(key);
		Project p = (Project) deserialize((byte[]) stored[3], loader);
		Track t = new Track();
		t.key = key;
		t.snapshot = content(p);
		t.stamp = stamp(key);
		tracks.put(p, t);
		assignIds(p, new ArrayList());
		workspace.add(p);
		return p;
	}

	/**
	 * Removes the project's stored copy inside the transaction.
	 */
	void delete(Project p) throws Exception {
		String key = getKey(p);
		if (!contains(key))
			return;
		if (savepoints.isEmpty())
			begin();
		pending.put(key, null);
		addSavepoint(new ArrayList());
	}

	/**
	 * Drops what is known about a closed project.
	 */
	void forget(Project p) {
		tracks.remove(p);
		List objects = new ArrayList();
		walk(p, objects);
		for (int c = 0; c < objects.size(); c++)
			ids.remove(objects.get(c));
	}

	private boolean isChanged(Project p) throws Exception {
		return isChanged(p, content(p));
	}

	private boolean isChanged(Project p, byte[] content) {
		Track t = (Track) tracks.get(p);
		return t == null || t.snapshot == null || !Arrays.equals(t.snapshot, content);
	}

	/** Adds the project and its content to the lists when it has changed. */
	private void addIfChanged(Project p, List list, List contents) throws Exception {
		byte[] content = content(p);
		if (isChanged(p, content)) {
			list.add(p);
			contents.add(content);
		}
	}

	private boolean isUpdated(Project p) {
		Track t = (Track) tracks.get(p);
		return t != null && t.key != null && !Objects.equals(t.stamp, stamp(t.key));
	}

	/** Saves the projects, whose contents are given in the same order, as one savepoint. */
	private int saveProjects(List list, List contents) throws Exception {
		if (list.isEmpty())
			return 0;
		if (savepoints.isEmpty())
			begin();
		List undo = new ArrayList();
		for (int c = 0; c < list.size(); c++) {
			Project p = (Project) list.get(c);
			Track t = (Track) tracks.get(p);
			if (t == null) {
				t = new Track();
				t.key = newKey(p);
				tracks.put(p, t);
			}
			Undo u = new Undo();
			u.project = p;
			u.snapshot = t.snapshot;
			pending.put(t.key, serialize(new Object[] { p.toString(), p.getClass().getName(),
				p.getProjectTypeName(), serialize(p) }));
			t.snapshot = (byte[]) contents.get(c);
			// Saving over a file changed on disk overwrites it: the change is taken as seen.
			t.stamp = stamp(t.key);
			assignIds(p, u.newIds);
			undo.add(u);
		}
		addSavepoint(undo);
		return list.size();
	}

	private void begin() {
		TransactionSavepoint sp = new TransactionSavepoint(new HashMap(), new ArrayList());
		savepoints.add(sp);
		workspace.fireTransaction(l -> l.transactionBegin(sp));
	}

	private void addSavepoint(List undo) {
		TransactionSavepoint sp = new TransactionSavepoint(new HashMap(pending), undo);
		savepoints.add(sp);
		workspace.fireTransaction(l -> l.transactionSavepoint(sp));
	}

	private void undo(TransactionSavepoint sp) {
		for (int c = sp.undo.size() - 1; c >= 0; c--) {
			Undo u = (Undo) sp.undo.get(c);
			Track t = (Track) tracks.get(u.project);
			if (t != null)
				t.snapshot = u.snapshot;
			for (int i = 0; i < u.newIds.size(); i++)
				ids.remove(u.newIds.get(i));
		}
	}

	private void fireRemoved(List removed) {
		for (int c = 0; c < removed.size(); c++) {
			TransactionSavepoint sp = (TransactionSavepoint) removed.get(c);
			workspace.fireTransaction(l -> l.transactionRemoveSavepoint(sp));
		}
	}

	private int indexOf(TransactionSavepoint sp) {
		for (int c = 0; c < savepoints.size(); c++) {
			if (savepoints.get(c) == sp)
				return c;
		}
		throw new IllegalArgumentException("Not a savepoint of the open transaction: " + sp);
	}

	/** Writes the files (through a temporary file) and deletes the deleted ones. */
	private void write(Map writes) throws IOException {
		for (Iterator i = writes.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String key = (String) e.getKey();
			File file = new File(directory, key);
			byte[] data = (byte[]) e.getValue();
			if (data == null) {
				Files.deleteIfExists(file.toPath());
			} else {
				File tmp = new File(directory, key + ".tmp");
				Files.write(tmp.toPath(), data);
				Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		for (Iterator i = tracks.values().iterator(); i.hasNext();) {
			Track t = (Track) i.next();
			if (t.key != null && writes.containsKey(t.key))
				t.stamp = stamp(t.key);
		}
	}

	/** @return name, class name, type name and serialized project stored under the key */
	private Object[] readStored(String key) throws Exception {
		byte[] data;
		if (pending.containsKey(key))
			data = (byte[]) pending.get(key);
		else
			data = Files.readAllBytes(new File(directory, key).toPath());
		if (data == null)
			throw new FileNotFoundException("Deleted: " + key);
		return (Object[]) deserialize(data, null);
	}

	private String stamp(String key) {
		File f = new File(directory, key);
		return f.exists() ? f.lastModified() + "/" + f.length() : null;
	}

	/** A file name from the project name, not used by the store or another open project. */
	private String newKey(Project p) {
		String base = String.valueOf(p).replaceAll("[^A-Za-z0-9._-]", "_");
		String key = base + SUFFIX;
		for (int n = 2; isKeyUsed(key); n++)
			key = base + "-" + n + SUFFIX;
		return key;
	}

	private boolean isKeyUsed(String key) {
		if (pending.containsKey(key) || new File(directory, key).exists())
			return true;
		for (Iterator i = tracks.values().iterator(); i.hasNext();) {
			if (key.equals(((Track) i.next()).key))
				return true;
		}
		return false;
	}

	/** @return every open project and the objects it holds, each mapped to the first project that holds it */
	private Map getProjectsOfObjects() {
		Map owners = new IdentityHashMap();
		Object[] projects = workspace.toArray();
		for (int c = 0; c < projects.length; c++) {
			List objects = new ArrayList();
			walk(projects[c], objects);
			for (int i = 0; i < objects.size(); i++) {
				if (!owners.containsKey(objects.get(i)))
					owners.put(objects.get(i), projects[c]);
			}
		}
		return owners;
	}

	private void assignIds(Project p, List added) {
		List objects = new ArrayList();
		walk(p, objects);
		for (int c = 0; c < objects.size(); c++) {
			Object o = objects.get(c);
			if (!ids.containsKey(o)) {
				ids.put(o, Long.valueOf(nextId++));
				added.add(o);
			}
		}
	}

	private static void walk(Object o, List out) {
		out.add(o);
		if (o instanceof BeanContext) {
			Object[] children = ((BeanContext) o).toArray();
			for (int c = 0; c < children.length; c++)
				walk(children[c], out);
		}
	}

	private static boolean containsSame(List list, Object o) {
		for (int c = 0; c < list.size(); c++) {
			if (list.get(c) == o)
				return true;
		}
		return false;
	}

	/**
	 * The project's name and serializable children, serialized. Unlike the project itself it
	 * does not depend on the listeners attached to the project.
	 */
	private static byte[] content(Project p) throws IOException {
		Object[] children = p.toArray();
		List kept = new ArrayList();
		for (int c = 0; c < children.length; c++) {
			if (children[c] instanceof Serializable)
				kept.add(children[c]);
		}
		return serialize(new Object[] { p.toString(), kept.toArray() });
	}

	static byte[] serialize(Object o) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(o);
		out.close();
		return bytes.toByteArray();
	}

	/** Reads an object, resolving classes through the loader first when one is given. */
	static Object deserialize(byte[] data, final ClassLoader loader) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data)) {
			@Override
			protected Class resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
				if (loader != null) {
					try {
						return Class.forName(desc.getName(), false, loader);
					} catch (ClassNotFoundException e) {
						// fall back to the default resolution
					}
				}
				return super.resolveClass(desc);
			}
		};
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}
}
