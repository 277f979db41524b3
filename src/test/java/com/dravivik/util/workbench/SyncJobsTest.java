/*
 * Drives the workbench's Project menu and frame close box from the test thread, then checks the
 * workspace, its sync manager and the store directory. Each test opens a workbench and makes
 * unsaved changes by adding beans to new projects. It then clicks entries or answers prompts,
 * queuing through later any step that opens a modal dialog so the test thread stays free to answer
 * it through WorkbenchFixture.answer. Save keeps changes in the open transaction without writing
 * the store, Commit writes one "<name>.ser" file per project, and the Savepoints view lists the
 * transaction's savepoints. Every test ends in discardAndClose, so a failure leaves no dialog,
 * transaction or project for the next test.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.AbstractExecution;
import com.dravivik.util.Platform;
import com.dravivik.util.workspace.DefaultProjectReference;
import com.dravivik.util.workspace.Project;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Workspace;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Closing the workbench with its save/commit prompts, saving all changes,
 * committing the transaction, synchronizing with the store and committing or rolling back to a
 * savepoint, all through the entries of the descriptor.
 */
class SyncJobsTest {

	/** The store directory of the fixture's workspace. */
	private static File store() {
		// The directory comes from the "workbench.dir" system property. If that property is unset,
		// new File(null) throws a NullPointerException.
		return new File(System.getProperty("workbench.dir"));
	}

	/** Opens a new project of the workspace's project type, as "New Project..." does. */
	private static Project project(DefaultWorkbench wb, String name) throws Exception {
		// The project is built on the Swing thread by the workspace's project loader, from a
		// reference of type "project" carrying the given name. The tests expect a committed
		// project "alpha" to be stored as alpha.ser.
		return WorkbenchFixture.edt(() -> WorkbenchExtensions.createProjectLoader(wb.getWorkspace())
			.getProject(new DefaultProjectReference(name, null, "project", null)));
	}

	/** Adds a bean to the project on the Swing thread: an unsaved change. */
	private static void change(Project p, Object bean) throws Exception {
		// Each bean added counts as one change, so two projects with one bean each make "Saved
		// changes: 2".
		WorkbenchFixture.edt(() -> p.add(bean));
	}

	/**
	 * The tests read pending, unsaved changes as synchronizeAll().getChangeCount() on this
	 * manager.
	 */
	private static SyncManager sync(DefaultWorkbench wb) {
		return wb.getWorkspace().getSyncManager();
	}

	/** Clicks the entry and answers the information it shows with OK; returns its message. */
	private static String notice(DefaultWorkbench wb, String item) throws Exception {
		// The click opens a modal information dialog. answer(null) returns that showing dialog so
		// its message can be read, and answer("OK") then dismisses it.
		WorkbenchFixture.click(wb, "Project", item);
		// read before the answer: a closed option dialog drops its content
		JDialog dialog = WorkbenchFixture.answer(null);
		// String.valueOf turns a non-string or null message into text, so the result can always be
		// compared.
		String message = WorkbenchFixture.edt(() -> String.valueOf(WorkbenchFixture.find(dialog, JOptionPane.class)
			.getMessage()));
		WorkbenchFixture.answer("OK");
		return message;
	}


	/** The texts of the labels in the container. */
	private static List<String> labels(Container c) {
		List<String> texts = new ArrayList<>();
		// The search is depth-first. A JLabel is itself a Container, so its children are searched
		// as well, and a label's text comes before any label text nested inside it.
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				texts.add(((JLabel) child).getText());
			}
			if (child instanceof Container) {
				texts.addAll(labels((Container) child));
			}
		}
		return texts;
	}

	/** Runs the action later on the Swing thread, for actions that open a modal dialog. */
	private static void later(Runnable r) throws Exception {
		// A modal dialog's show blocks its caller until the dialog closes. Queuing the action,
		// instead of running it inside an edt block, leaves the test thread free to find and
		// answer the dialog.
		SwingUtilities.invokeLater(r);
		WorkbenchFixture.idle();
	}

	/** Polls until the condition holds (evaluated on the Swing thread). */
	private static void await(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 seconds, with a check every 20 ms, so about 500 checks run before the
		// AssertionError. The condition is evaluated on the Swing thread, so component state is
		// read where Swing changes it.
		long end = System.currentTimeMillis() + 10000;
		while (!WorkbenchFixture.edt(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(20);
		}
	}

	/**
	 * Closes a dialog a failed test left open, drops the open transaction and the projects, then
	 * closes the workbench without prompts.
	 */
	private static void discardAndClose(DefaultWorkbench wb) throws Exception {
		// Open dialogs are disposed first, because a modal dialog left showing would block the
		// steps that follow.
		WorkbenchFixture.edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing()) {
					w.dispose();
				}
			}
			return null;
		});
		// This step is skipped when the workbench has no perspective or its frame was already
		// disposed, as happens after a close-box test succeeds.
		if (wb.getPerspective() != null && WorkbenchFixture.frame(wb).isDisplayable()) {
			WorkbenchFixture.edt(() -> {
				Workspace ws = wb.getWorkspace();
				// Rolling back and removing every project leaves no unsaved change and no open
				// transaction. The final close therefore shows no Save or Commit prompt.
				ws.getSyncManager().rollback();
				for (Object p : ws.toArray()) {
					ws.remove(p);
				}
				return null;
			});
			WorkbenchFixture.close(wb);
		}
	}

	// ------------------------------------------------------------------ closing the workbench

	@Test
	void closeBoxSavesAndCommitsUnsavedChangesThenClosesTheWindow() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		JFrame frame = WorkbenchFixture.frame(wb);
		try {
			change(project(wb, "alpha"), "bean");

			// The event is the one a click on the close box produces. It is queued because the
			// Save prompt it raises is modal.
			later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			JDialog prompt = WorkbenchFixture.answer("Save");
			assertEquals("Close without saving ?", prompt.getTitle());

			// The window closes after the prompt is answered, so its state is polled rather than
			// checked at once.
			await(() -> !frame.isDisplayable());
			assertTrue(new File(store(), "alpha.ser").isFile());
			// Saving from this prompt outside a transaction also commits. The test checks for the
			// file in the store, an empty workspace and a committed workspace.
			assertEquals(0, wb.getWorkspace().size());
			assertTrue(wb.getWorkspace().isCommitted());
		} finally {
			discardAndClose(wb);
		}
	}

	@Test
	void closeIsRefusedByRunningTasksAndCancelAndAnOpenTransactionIsAskedToCommit() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		JFrame frame = WorkbenchFixture.frame(wb);
		AbstractExecution task = new AbstractExecution() {
			@Override
			protected void execute() {
			}
		};
		try {
			Project p = project(wb, "beta");
			change(p, "first");
			// Saving "first" opens a transaction. Only the later "second" stays unsaved, and the
			// final close therefore asks to commit.
			WorkbenchFixture.edt(() -> sync(wb).saveAll());
			change(p, "second");

			// a running user task refuses before any other prompt
			Platform.getInstance().getExecutionManager().addExecution(task);
			later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			assertEquals("Running Tasks!", WorkbenchFixture.answer("Continue").getTitle());
			// The task is run so that the close attempts that follow are not met by the Running
			// Tasks prompt again. It is run again in finally, in case the test fails before this
			// line.
			task.run();
			WorkbenchFixture.idle();
			assertTrue(frame.isShowing());

			// Cancel: nothing saved, the window stays
			later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			assertEquals("Close without saving ?", WorkbenchFixture.answer("Cancel").getTitle());
			WorkbenchFixture.idle();
			assertTrue(frame.isShowing());
			// After Cancel, only "second" is pending: 1 change. Nothing has been written to the
			// store.
			assertEquals(1, sync(wb).synchronizeAll().getChangeCount());
			assertFalse(new File(store(), "beta.ser").exists());

			// Save inside an open transaction does not commit; the next prompt asks
			later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
			WorkbenchFixture.answer("Save");
			// Two prompts come in sequence: Save writes the change into the open transaction, then
			// the Commit / Rollback prompt ends it.
			JDialog prompt = WorkbenchFixture.answer("Commit");
			assertEquals("Commit / Rollback ?", prompt.getTitle());

			await(() -> !frame.isDisplayable());
			assertTrue(new File(store(), "beta.ser").isFile());
			assertTrue(wb.getWorkspace().isCommitted());
		} finally {
			task.run();
			discardAndClose(wb);
		}
	}

	// ------------------------------------------------------------------ save

	@Test
	void saveStoresAllChangesInTheTransactionAndReportsTheCount() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			change(project(wb, "alpha"), "a");
			change(project(wb, "beta"), "b");

			// Two projects with one bean each give a count of 2. The saved changes are no longer
			// pending, but the transaction stays open.
			assertEquals("Saved changes: 2", notice(wb, "Save"));
			assertFalse(wb.getWorkspace().isCommitted());
			assertEquals(0, sync(wb).synchronizeAll().getChangeCount());
			// not written before commit
			assertEquals(0, store().list().length);

			// A second Save right after the first has nothing left to store.
			assertEquals("No changes found", notice(wb, "Save"));
		} finally {
			discardAndClose(wb);
		}
	}

	// ------------------------------------------------------------------ commit

	@Test
	void commitIsEnabledByTheOpenTransactionAndWritesTheStore() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			AbstractButton commit = WorkbenchFixture.menuItem(wb, "Project", "Commit");
			AbstractButton savepoints = WorkbenchFixture.menuItem(wb, "Project", "Savepoints...");
			// Before any Save there is no open transaction, so neither Commit nor Savepoints is
			// enabled.
			assertFalse(commit.isEnabled());
			assertFalse(savepoints.isEnabled(), "nothing to roll back");

			change(project(wb, "alpha"), "a");
			notice(wb, "Save");
			// The entries' enabled state follows the transaction after the save, so it is polled.
			await(() -> commit.isEnabled() && savepoints.isEnabled());

			assertEquals("Transaction committed", notice(wb, "Commit"));
			assertTrue(wb.getWorkspace().isCommitted());
			assertTrue(new File(store(), "alpha.ser").isFile());
			// Commit ends the transaction, so both entries become disabled again.
			await(() -> !commit.isEnabled() && !savepoints.isEnabled());
		} finally {
			discardAndClose(wb);
		}
	}

	// ------------------------------------------------------------------ synchronize

	@Test
	void synchronizeListsLocalChangesAndSaveClosesTheView() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// With no pending change, Synchronize shows a notice instead of opening a view.
			assertEquals("No changes found", notice(wb, "Synchronize..."));
			assertNull(wb.getPerspective().getViewOfType(SynchronizationView.class));

			Project p = project(wb, "alpha");
			change(p, "a");
			WorkbenchFixture.click(wb, "Project", "Synchronize...");
			SynchronizationView view = (SynchronizationView) wb.getPerspective()
				.getViewOfType(SynchronizationView.class);
			assertEquals("Synchronize", view.getTitle());
			SynchronizationPanel panel = view.getSyncPanel();
			assertEquals(SynchronizationPanel.MODE_OUTGOING, panel.getMode());
			assertTrue(labels(panel).contains("Local changes: 1"));
			JList list = WorkbenchFixture.find(panel, JList.class);
			// The changed project is listed and already selected when the view opens.
			assertArrayEquals(new Object[] { p }, list.getSelectedValues());

			AbstractButton save = WorkbenchFixture.button(panel, "Save");
			// Clearing the selection disables Save, and selecting row 0 again enables it. Save
			// therefore needs at least one selected project.
			WorkbenchFixture.edt(() -> {
				list.clearSelection();
				return null;
			});
			assertFalse(save.isEnabled());
			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(0);
				return null;
			});
			assertTrue(save.isEnabled());

			WorkbenchFixture.edt(() -> {
				// doClick(0) presses the button with no hold delay. Saving closes the view and
				// leaves the change saved but uncommitted.
				save.doClick(0);
				return null;
			});
			assertNull(wb.getPerspective().getViewOfType(SynchronizationView.class));
			assertFalse(wb.getWorkspace().isCommitted());
			assertEquals(0, sync(wb).synchronizeAll().getChangeCount());
		} finally {
			discardAndClose(wb);
		}
	}

	@Test
	void updateTakesTheStoredCopyAndChangesOnBothSidesShowAsConflicts() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			Project p = project(wb, "alpha");
			change(p, "a");
			notice(wb, "Save");
			notice(wb, "Commit");
			File file = new File(store(), "alpha.ser");
			// The first committed version is kept so it can be written back after the second
			// commit.
			byte[] first = Files.readAllBytes(file.toPath());
			change(p, "b");
			notice(wb, "Save");
			notice(wb, "Commit");
			// someone else puts the first version back
			Files.write(file.toPath(), first);

			WorkbenchFixture.click(wb, "Project", "Update...");
			SynchronizationPanel panel = ((SynchronizationView) wb.getPerspective()
				.getViewOfType(SynchronizationView.class)).getSyncPanel();
			assertEquals(SynchronizationPanel.MODE_INCOMING, panel.getMode());
			assertTrue(labels(panel).contains("Incoming updates: 1"));
			WorkbenchFixture.edt(() -> {
				WorkbenchFixture.button(panel, "Update").doClick(0);
				return null;
			});
			assertNull(wb.getPerspective().getViewOfType(SynchronizationView.class));
			Project loaded = (Project) wb.getWorkspace().toArray()[0];
			// Update replaces the project with the stored copy, which holds only "a".
			assertArrayEquals(new Object[] { "a" }, loaded.toArray());

			// changed here and in the store
			change(loaded, "c");
			// A local change plus a changed store file make the same project a conflict.
			Files.write(file.toPath(), new byte[0]);
			WorkbenchFixture.click(wb, "Project", "Synchronize...");
			SynchronizationPanel conflicts = ((SynchronizationView) wb.getPerspective()
				.getViewOfType(SynchronizationView.class)).getSyncPanel();
			assertEquals(SynchronizationPanel.MODE_CONFLICTS, conflicts.getMode());
			assertTrue(labels(conflicts).contains("Conflicts: 1"));
			assertFalse(WorkbenchFixture.button(conflicts, "?TODO?").isEnabled());

			// the local change is taken back: Refresh of the conflicts shows only the update
			WorkbenchFixture.edt(() -> loaded.remove("c"));
			// The Refresh button is searched from the parent of the scroll pane that holds the
			// conflict list, not from the whole panel.
			Container conflictPane = WorkbenchFixture.edt(() -> SwingUtilities.getAncestorOfClass(JScrollPane.class,
				WorkbenchFixture.find(conflicts, JList.class)).getParent());
			WorkbenchFixture.edt(() -> {
				WorkbenchFixture.button(conflictPane, "Refresh").doClick(0);
				return null;
			});
			// With the local change removed, Refresh finds only the store's change, and the panel
			// switches to incoming mode.
			assertEquals(SynchronizationPanel.MODE_INCOMING, conflicts.getMode());
			assertTrue(labels(conflicts).contains("Incoming updates: 1"));
		} finally {
			discardAndClose(wb);
		}
	}

	// ------------------------------------------------------------------ savepoints

	/** Saves two changes of a new project "alpha": the transaction holds three savepoints. */
	private static void saveTwice(DefaultWorkbench wb) throws Exception {
		// Each Save adds one savepoint. Together with the one the list shows when the transaction
		// opens, that makes three rows.
		Project p = project(wb, "alpha");
		change(p, "a");
		notice(wb, "Save");
		change(p, "b");
		notice(wb, "Save");
	}

	@Test
	void savepointsCommitUpToARowAndRollBackFromARow() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			saveTwice(wb);

			WorkbenchFixture.click(wb, "Project", "Savepoints...");
			SavepointView view = (SavepointView) wb.getPerspective().getViewOfType(SavepointView.class);
			assertEquals("Transaction", view.getTitle());
			SavepointPanel panel = view.getPanel();
			JList list = WorkbenchFixture.find(panel, JList.class);
			AbstractButton commit = WorkbenchFixture.button(panel, "Commit");
			AbstractButton rollback = WorkbenchFixture.button(panel, "Rollback");
			// The list starts with three rows and the last one, index 2, selected.
			assertEquals(3, list.getModel().getSize());
			assertEquals(2, list.getSelectedIndex());

			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(0);
				return null;
			});
			// On row 0 Commit is disabled, but Rollback is enabled.
			assertFalse(commit.isEnabled());
			assertTrue(rollback.isEnabled());

			// answering no changes nothing
			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(1);
				return null;
			});
			later(() -> commit.doClick(0));
			// Answering No to the Commit prompt leaves the three rows, the selection on row 1 and
			// an empty store.
			assertEquals("Commit ?", WorkbenchFixture.answer("No").getTitle());
			WorkbenchFixture.idle();
			assertEquals(3, list.getModel().getSize());
			assertEquals(1, list.getSelectedIndex());
			assertFalse(new File(store(), "alpha.ser").exists());

			// commit up to row 1 writes the first save
			later(() -> commit.doClick(0));
			WorkbenchFixture.answer("Yes");
			// Committing up to row 1 writes the first save and drops one row, leaving 2. The
			// transaction stays open.
			await(() -> list.getModel().getSize() == 2);
			assertTrue(new File(store(), "alpha.ser").isFile());
			assertFalse(wb.getWorkspace().isCommitted());

			// rollback from row 0 drops the second save: it is a change again
			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(0);
				return null;
			});
			later(() -> rollback.doClick(0));
			// Rolling back from row 0 empties the list and ends the transaction. The second save's
			// bean is pending again, so the change count is 1.
			assertEquals("Rollback ?", WorkbenchFixture.answer("Yes").getTitle());
			await(() -> list.getModel().getSize() == 0);
			assertTrue(wb.getWorkspace().isCommitted());
			assertEquals(1, sync(wb).synchronizeAll().getChangeCount());
		} finally {
			discardAndClose(wb);
		}
	}

	@Test
	void aPanelWithoutWorkbenchCommitsAndRollsBackWithoutAsking() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			saveTwice(wb);
			SavepointPanel panel = WorkbenchFixture.edt(() -> {
				// The panel is built directly with only a workspace, outside any workbench, so
				// Commit and Rollback show no confirmation and the test answers nothing.
				SavepointPanel sp = new SavepointPanel();
				sp.setWorkspace(wb.getWorkspace());
				return sp;
			});
			JList list = WorkbenchFixture.find(panel, JList.class);
			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(1);
				return null;
			});

			later(() -> WorkbenchFixture.button(panel, "Commit").doClick(0));
			await(() -> list.getModel().getSize() == 2);
			assertTrue(new File(store(), "alpha.ser").isFile());

			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(0);
				return null;
			});
			later(() -> WorkbenchFixture.button(panel, "Rollback").doClick(0));
			await(() -> list.getModel().getSize() == 0);
			assertTrue(wb.getWorkspace().isCommitted());
		} finally {
			discardAndClose(wb);
		}
	}

	@Test
	void aSavepointTheTransactionNoLongerHoldsIsReportedAndTheListReloads() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			change(project(wb, "alpha"), "a");
			notice(wb, "Save");
			WorkbenchFixture.click(wb, "Project", "Savepoints...");
			SavepointPanel panel = ((SavepointView) wb.getPerspective().getViewOfType(SavepointView.class))
				.getPanel();
			JList list = WorkbenchFixture.find(panel, JList.class);
			// A single Save gives two rows.
			assertEquals(2, list.getModel().getSize());
			// committed elsewhere: the listed savepoints are gone
			notice(wb, "Commit");

			later(() -> WorkbenchFixture.button(panel, "Rollback").doClick(0));
			WorkbenchFixture.answer("Yes");
			// Rolling back to a savepoint that no longer exists shows an Error dialog. The list
			// then reloads empty, and the committed file stays in the store.
			assertEquals("Error", WorkbenchFixture.answer("OK").getTitle());
			await(() -> list.getModel().getSize() == 0);
			assertTrue(new File(store(), "alpha.ser").isFile());
		} finally {
			discardAndClose(wb);
		}
	}
}
