/*
 * Exercises Workspace on a JUnit temporary directory used as its store: new, save, commit and
 * reload of projects, savepoints and rollback, synchronizing against the stored files, export and
 * import through a project source, delete and close, and finding the workspace plugin through the
 * Platform. Projects are made through DefaultProjectLoader from a reference that names only a
 * project type, and read back through the sync manager's project references, often in a fresh
 * Workspace on the same directory. Each project holds a single StringBuilder whose text is the
 * content under test. The tests show that saveAll only adds savepoints, while files in the
 * directory change on commit.
 */
package com.dravivik.util.workspace;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyEditor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTextField;

import com.dravivik.util.Platform;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workspace on a temporary store directory: new, save, commit, load, savepoints,
 * rollback, synchronize, export/import and delete.
 */
class WorkspaceTest
{
	/**
	 * JUnit gives each test its own empty directory, so file counts start at zero.
	 */
	@TempDir
	File dir;

	/** "New Project": a reference with no class and no path, through the loader. */
	private static Project newProject(Workspace ws, String name) throws Exception
	{
		// Uses the first registered project type; class name and path are null, which makes the
		// loader create a new project rather than read a stored one.
		String type = ws.getProjectTypeAt(0).getName();
		return loader(ws).getProject(new DefaultProjectReference(name, null, type, null));
	}

	private static DefaultProjectLoader loader(Workspace ws)
	{
		// A new loader on each call; since a fresh loader still returns an already open project,
		// that reuse comes from the workspace, not from the loader.
		return new DefaultProjectLoader(ws, ClassLoader.getSystemClassLoader());
	}

	private static List references(Workspace ws) throws Exception
	{
		// Copies the sync manager's iterator of stored references into a list so tests can count
		// it and walk it again.
		List refs = new ArrayList();
		for (Iterator i = ws.getSyncManager().getProjectReferences(); i.hasNext();)
			refs.add(i.next());
		return refs;
	}

	/** Loads the project stored under its name in a fresh workspace on the same directory. */
	private Project reload(String name) throws Exception
	{
		// A new Workspace on the same directory reads what was committed there, which is how these
		// tests look at the store; null when no reference has that name.
		Workspace fresh = new Workspace(dir);
		for (Iterator i = references(fresh).iterator(); i.hasNext();) {
			ProjectReference ref = (ProjectReference) i.next();
			if (name.equals(ref.getProjectName()))
				return loader(fresh).getProject(ref);
		}
		return null;
	}

	private static String text(Project p)
	{
		Object[] beans = p.toArray();
		// Every project in these tests holds exactly one bean; this fails when the count differs.
		assertEquals(1, beans.length);
		return beans[0].toString();
	}

	private static StringBuilder bean(Project p)
	{
		return (StringBuilder) p.toArray()[0];
	}

	/**
	 * A new project is transient and counts as one change until saveAll, which writes nothing;
	 * only commit creates the file, after which a fresh workspace lists one reference carrying the
	 * name, the Project class, the type name and a path.
	 */
	@Test
	void newProjectSavedAndCommittedLoadsBackInFreshWorkspace() throws Exception
	{
		Workspace ws = new Workspace(dir);
		assertFalse(ws.add("not a project"), "the workspace holds projects only");
		Project p = newProject(ws, "alpha");
		assertTrue(ws.contains(p));
		assertEquals("alpha", p.toString());
		assertSame(ws.getProjectTypeAt(0), p.getProjectType());
		p.add(new StringBuilder("hello"));
		SyncManager sync = ws.getSyncManager();
		assertTrue(sync.isActivated());
		assertTrue(sync.isTransient(p));
		assertEquals(1, sync.synchronizeAll().getChangeCount(), "a new project is unsaved");

		assertEquals(1, sync.saveAll());
		assertFalse(ws.isCommitted());
		assertFalse(sync.isTransient(p));
		assertEquals(0, sync.synchronizeAll().getChangeCount());
		assertEquals(0, dir.list().length, "nothing is written before commit");
		sync.commit();
		assertTrue(ws.isCommitted());
		// Commit leaves no savepoints behind.
		assertEquals(0, sync.getSavepointCount());

		Workspace fresh = new Workspace(dir);
		List refs = references(fresh);
		assertEquals(1, refs.size());
		ProjectReference ref = (ProjectReference) refs.get(0);
		assertEquals("alpha", ref.getProjectName());
		assertEquals(Project.class.getName(), ref.getProjectClassName());
		assertEquals(ws.getProjectTypeAt(0).getName(), ref.getProjectTypeName());
		assertNotNull(ref.getProjectPath());

		// getProjects takes the references with an offset, 0, and a count, 1.
		Project loaded = loader(fresh).getProjects(new ProjectReference[] { ref }, 0, 1)[0];
		assertTrue(fresh.contains(loaded));
		assertEquals("hello", text(loaded));
		assertSame(fresh.getProjectTypeAt(0), loaded.getProjectType());
		assertSame(loaded, loader(fresh).getProject(ref), "an open project is not loaded twice");
		assertEquals(1, fresh.size());
		assertEquals(0, fresh.getSyncManager().synchronizeAll().getChangeCount(),
			"a loaded project is clean");
		assertNull(loader(fresh).getProject(new DefaultProjectReference("x", null, "no-type", null)));
	}

	/**
	 * Two workspaces each create a project named same; after both commit there are two files and
	 * two references, so the second did not overwrite the first.
	 */
	@Test
	void projectsOfTheSameNameGetTheirOwnFiles() throws Exception
	{
		Workspace ws = new Workspace(dir);
		newProject(ws, "same").add(new StringBuilder("one"));
		ws.getSyncManager().saveAll();
		ws.getSyncManager().commit();
		Workspace other = new Workspace(dir);
		newProject(other, "same").add(new StringBuilder("two"));
		other.getSyncManager().saveAll();
		other.getSyncManager().commit();
		assertEquals(2, references(other).size());
		assertEquals(2, dir.list().length);
	}

	/** Records each event with the commit state seen by the listener. */
	private static class Recorder implements TransactionListener
	{
		/**
		 * Entries read like begin/open or rollback/committed, the suffix being ws.isCommitted()
		 * when the event arrived.
		 */
		final List events = new ArrayList();

		final Workspace ws;

		Recorder(Workspace ws)
		{
			this.ws = ws;
		}

		private void add(String name)
		{
			events.add(name + (ws.isCommitted() ? "/committed" : "/open"));
		}

		public void transactionBegin(TransactionSavepoint sp)
		{
			add("begin");
		}

		public void transactionCommit(TransactionSavepoint sp)
		{
			add("commit");
		}

		public void transactionRollback(TransactionSavepoint sp)
		{
			add("rollback");
		}

		public void transactionSavepoint(TransactionSavepoint sp)
		{
			add("savepoint");
		}

		public void transactionRemoveSavepoint(TransactionSavepoint sp)
		{
			add("remove");
		}
	}

	/**
	 * Three saves of edited text plus the begin mark give four savepoints, and a saveAll with no
	 * edit adds none; the recorder shows the commit state each listener call sees.
	 */
	@Test
	void savepointsCommitToAndRollbackTo() throws Exception
	{
		Workspace ws = new Workspace(dir);
		Recorder rec = new Recorder(ws);
		ws.addTransactionListener(rec);
		SyncManager sync = ws.getSyncManager();
		Project p = newProject(ws, "beta");
		StringBuilder b = new StringBuilder("v1");
		p.add(b);
		sync.saveAll();
		// replace(0, 2, ...) overwrites both characters in place, so the text goes v1, v2, v3 and
		// each saveAll finds a change.
		b.replace(0, 2, "v2");
		sync.saveAll();
		b.replace(0, 2, "v3");
		sync.saveAll();
		assertEquals(0, sync.saveAll(), "nothing changed since the last save");
		assertEquals(4, sync.getSavepointCount(), "begin mark + 3 saves");
		TransactionSavepoint sp0 = sync.getSavepointAt(0);
		TransactionSavepoint sp2 = sync.getSavepointAt(2);
		assertTrue(sp0.getMillis() <= sp2.getMillis());
		assertEquals(List.of("begin/open", "savepoint/open", "savepoint/open", "savepoint/open"),
			rec.events);

		// commit up to the second save: v2 is stored, sp2 becomes the committed mark
		rec.events.clear();
		// Savepoint 0 is the begin mark and 1 the first save, so sp2 holds v2; committing to it
		// removes the two savepoints before it and leaves sp2 plus the v3 save, with the workspace
		// still uncommitted.
		sync.commit(sp2);
		assertEquals("v2", text(reload("beta")));
		assertEquals(2, sync.getSavepointCount());
		assertSame(sp2, sync.getSavepointAt(0));
		assertFalse(sync.isCommitted());
		assertEquals(List.of("remove/open", "remove/open", "commit/open"), rec.events);

		// rolling back to the committed mark drops v3; the edit shows again as a change
		rec.events.clear();
		// Only one rollback event arrives and the listener already sees committed, so the
		// committed state is set before the event fires.
		sync.rollback(sync.getSavepointAt(0));
		assertTrue(sync.isCommitted());
		assertEquals(List.of("rollback/committed"), rec.events);
		assertEquals("v2", text(reload("beta")));
		assertEquals(1, sync.synchronizeAll().getChangeCount());

		// rollback to a middle savepoint keeps the saves up to it
		b.replace(0, 2, "v4");
		sync.saveAll();
		b.replace(0, 2, "v5");
		sync.saveAll();
		// Savepoint 0 is the committed mark and 1 the v4 save; rolling back to it drops the v5
		// save, leaving two savepoints.
		TransactionSavepoint first = sync.getSavepointAt(1);
		sync.rollback(first);
		assertEquals(2, sync.getSavepointCount());
		assertEquals(1, sync.synchronizeAll().getChangeCount(), "v5 is unsaved again");
		// Commit writes the last remaining save, v4, not the v5 text still held in memory.
		sync.commit();
		assertEquals("v4", text(reload("beta")));
		assertTrue(sync.isCommitted());
	}

	/**
	 * gamma is committed, then an edit to it and a new project delta are saved, already listed in
	 * the workspace as two references, and rolled back; the stored file must be byte for byte
	 * unchanged, delta leaves no file and is transient again, and both edits count as changes.
	 */
	@Test
	void rollbackAfterSaveLeavesTheStoreAsItWas() throws Exception
	{
		Workspace ws = new Workspace(dir);
		SyncManager sync = ws.getSyncManager();
		Project p = newProject(ws, "gamma");
		p.add(new StringBuilder("kept"));
		sync.saveAll();
		sync.commit();
		// The directory holds one file after the single commit, so index 0 is gamma's file.
		File file = dir.listFiles()[0];
		byte[] before = Files.readAllBytes(file.toPath());

		bean(p).append("-edited");
		Project q = newProject(ws, "delta");
		q.add(new StringBuilder("new"));
		assertEquals(2, sync.saveAll());
		assertEquals(2, references(ws).size(), "the listing shows the open transaction");
		sync.rollback();

		assertTrue(sync.isCommitted());
		assertArrayEquals(before, Files.readAllBytes(file.toPath()));
		assertEquals(1, dir.list().length);
		assertEquals(1, references(ws).size());
		assertTrue(sync.isTransient(q), "a rolled back new project is not stored");
		assertEquals(2, sync.synchronizeAll().getChangeCount(), "both edits are unsaved again");
		assertEquals("kept", text(reload("gamma")));
	}

	/**
	 * ws and mine share the directory; mine holds a loaded copy of eps that it edits while ws
	 * commits a newer version, so the same project shows as a change, an update and a conflict
	 * before refresh takes the stored copy.
	 */
	@Test
	void editIsOutgoingAndFileChangeIsIncoming() throws Exception
	{
		Workspace ws = new Workspace(dir);
		SyncManager sync = ws.getSyncManager();
		newProject(ws, "eps").add(new StringBuilder("a"));
		sync.saveAll();
		sync.commit();

		Workspace mine = new Workspace(dir);
		Project p = reload(mine, "eps");
		SyncManager mySync = mine.getSyncManager();
		Synchronization s = mySync.synchronizeAll();
		assertEquals(0, s.getChangeCount() + s.getUpdateCount() + s.getConflictCount());

		bean(p).append("b");
		s = mySync.synchronizeAll();
		assertEquals(1, s.getChangeCount());
		assertSame(p, s.getChanges().next());
		assertEquals(0, s.getUpdateCount());
		// An empty iterator checks no project, so no change is reported although p is edited.
		assertEquals(0, mine.getSyncManager().synchronizeAll(List.of().iterator()).getChangeCount());

		// another workspace on the same directory changes the file
		File file = dir.listFiles()[0];
		long seen = file.lastModified();
		Project theirs = reload(ws, "eps");
		bean(theirs).append("xyz");
		sync.saveAll();
		sync.commit();
		// Moves the file's modification time five seconds past the value read before the other
		// commit, so it differs from what mine saw when it loaded eps.
		file.setLastModified(seen + 5000);
		s = mySync.synchronizeAll();
		assertEquals(1, s.getUpdateCount());
		assertSame(p, s.getUpdates().next());
		assertEquals(1, s.getConflictCount(), "changed on both sides");
		assertSame(p, s.getConflicts().next());

		// update takes the store's copy
		assertEquals(1, mySync.refresh(new Object[] { p }, 0, 1));
		// refresh replaces the object: p leaves the workspace and a project loaded from the store
		// takes its place, with "a" plus the other side's "xyz" and without the local "b".
		assertFalse(mine.contains(p));
		Project updated = (Project) mine.toArray()[0];
		assertEquals("axyz", text(updated));
		s = mySync.synchronizeAll();
		assertEquals(0, s.getChangeCount() + s.getUpdateCount() + s.getConflictCount());

		// a changed bean saves the project that holds it
		bean(updated).append("!");
		// The array holds the bean, not its project; the result 1 is the one project saved.
		assertEquals(1, mySync.save(new Object[] { bean(updated) }, 0, 1));
		mySync.commit();
		assertEquals("axyz!", text(reload("eps")));
	}

	/**
	 * Loads through the given workspace instead of a fresh one; when the project is already open
	 * there the same instance comes back, so theirs is the eps project ws created.
	 */
	private static Project reload(Workspace ws, String name) throws Exception
	{
		for (Iterator i = references(ws).iterator(); i.hasNext();) {
			ProjectReference ref = (ProjectReference) i.next();
			if (name.equals(ref.getProjectName()))
				return loader(ws).getProject(ref);
		}
		return null;
	}

	/**
	 * Depth-first search for the first JTextField at or below the component, or null.
	 */
	private static JTextField field(Component c)
	{
		if (c instanceof JTextField)
			return (JTextField) c;
		if (c instanceof Container) {
			Component[] cs = ((Container) c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				JTextField f = field(cs[i]);
				if (f != null)
					return f;
			}
		}
		return null;
	}

	/** The reference a source's editor yields once the file name is typed. */
	private static ProjectReference typed(PropertyEditor editor, File file)
	{
		// Typing the path into the custom editor's first text field must fire at least one
		// property change at once, after which the editor's value is read as the reference.
		List fired = new ArrayList();
		editor.addPropertyChangeListener(e -> fired.add(e));
		assertTrue(editor.supportsCustomEditor());
		field(editor.getCustomEditor()).setText(file.getPath());
		assertFalse(fired.isEmpty(), "an edit fires a property change");
		return (ProjectReference) editor.getValue();
	}

	/**
	 * zeta is exported through the save editor of the first project source without touching the
	 * store; a workspace on a subdirectory imports the file through its open editor and gets a
	 * transient project with the same name and text and its own first project type.
	 */
	@Test
	void exportThenImportGivesTheProjectBack() throws Exception
	{
		Workspace ws = new Workspace(dir);
		Project p = newProject(ws, "zeta");
		p.add(new StringBuilder("content"));
		ProjectSource source = ws.getProjectSourceAt(0);
		File file = new File(dir, "export.prj");

		ProjectReference out = typed(source.createSaveProjectPropertyEditor(), file);
		assertTrue(source.supportsSaveProject(out));
		assertFalse(source.supportsOpenProject(out), "nothing to import yet");
		source.saveProjects(out, new ProjectPersistence[] {
			p.getProjectType().annotateProject(p) });
		assertTrue(ws.isCommitted(), "export does not touch the store");
		assertEquals(0, references(ws).size());

		// A subdirectory of dir serves as the second workspace's store.
		Workspace other = new Workspace(new File(dir, "other"));
		ProjectReference in = typed(other.getProjectSourceAt(0).createOpenProjectPropertyEditor(), file);
		assertTrue(other.getProjectSourceAt(0).supportsOpenProject(in));
		Project imported = loader(other).getProject(in);
		assertNotNull(imported);
		assertTrue(other.contains(imported));
		assertEquals("zeta", imported.toString());
		assertEquals("content", text(imported));
		assertSame(other.getProjectTypeAt(0), imported.getProjectType());
		assertTrue(other.getSyncManager().isTransient(imported));
		assertEquals(1, other.getSyncManager().synchronizeAll().getChangeCount(),
			"an imported project is unsaved");
	}

	/**
	 * Both projects are committed to two files; keep then gets an unsaved bean and is closed with
	 * remove, while gone is deleted. The commit removes only gone's file, and loading keep again
	 * gives a project without the unsaved bean.
	 */
	@Test
	void deleteRemovesTheStoredFileAndCloseKeepsIt() throws Exception
	{
		Workspace ws = new Workspace(dir);
		SyncManager sync = ws.getSyncManager();
		Project keep = newProject(ws, "keep");
		Project gone = newProject(ws, "gone");
		sync.saveAll();
		sync.commit();
		assertEquals(2, dir.list().length);

		keep.add(new StringBuilder("unsaved"));
		assertTrue(ws.remove(keep), "close");
		ws.delete(gone);
		assertEquals(0, ws.size());
		assertEquals(1, references(ws).size(), "the deleted project is no longer listed");
		sync.commit();
		assertEquals(1, dir.list().length);
		ProjectReference ref = (ProjectReference) references(ws).get(0);
		assertEquals("keep", ref.getProjectName());
		assertEquals(0, loader(ws).getProject(ref).size(), "close dropped the unsaved edit");
	}

	/**
	 * A one-line descriptor maps the workspace plugin id to WorkspacePlugin; the plugin must share
	 * the platform's beans toolkit, hand out the same clipboard manager, drop support and
	 * workspace on every call, and commit into the workbench.dir directory.
	 */
	@Test
	void pluginIsFoundThroughThePlatformAndOwnsOneWorkspaceOnWorkbenchDir() throws Exception
	{
		File descriptor = new File(dir, "platform.properties");
		Files.writeString(descriptor.toPath(), "plugin." + WorkspacePlugin.WORKSPACE_PLUGIN_ID
			+ " = " + WorkspacePlugin.class.getName() + "\n");
		Platform.getInstance().load(descriptor.toURI().toURL());
		File store = new File(dir, "store");
		// setProperty returns the previous value, which the finally block restores, or clears when
		// there was none, so later code sees workbench.dir as before.
		String old = System.setProperty("workbench.dir", store.getPath());
		try {
			WorkspacePlugin wsp = WorkspaceUtilities.getWorkspacePlugin();
			assertNotNull(wsp);
			assertSame(Platform.getInstance().getBeansToolkit(), wsp.getBeansToolkit());
			assertSame(wsp.getClipboardManager(), wsp.getClipboardManager());
			assertSame(wsp.getBeanDropSupport(), wsp.getBeanDropSupport());
			Workspace ws = wsp.getWorkspace();
			assertSame(ws, wsp.getWorkspace());
			newProject(ws, "p");
			ws.getSyncManager().saveAll();
			ws.getSyncManager().commit();
			assertEquals(1, store.list().length, "the store is the workbench.dir directory");
		} finally {
			if (old == null)
				System.clearProperty("workbench.dir");
			else
				System.setProperty("workbench.dir", old);
		}
	}
}
