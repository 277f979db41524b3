/*
 * Runs project jobs through the Project and View menus, their dialogs and the project tree's
 * pop-up. It checks the workspace's projects, the tree rows and whether Close Project is enabled.
 * dialog finds windows by title. press posts its click with invokeLater, so a click that opens a
 * modal dialog does not hold up the test thread, and then waits for idle. Menu enabling follows
 * focus and selection through events, so enabled polls rather than reading once. Every test ends
 * in shut, which rolls back the open transaction and removes all projects before closing. Files
 * live in the directory named by the workbench.dir system property.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.dravivik.util.workspace.DefaultProjectReference;
import com.dravivik.util.workspace.Project;
import com.dravivik.util.workspace.ProjectPersistence;
import com.dravivik.util.workspace.ProjectReference;
import com.dravivik.util.workspace.ProjectSource;
import com.dravivik.util.workspace.SyncManager;
import com.dravivik.util.workspace.Workspace;

/**
 * Projects and the workspace, run through the menus and the project pop-up of the descriptor:
 * new project, load, import, export, close, delete, the project tree and switch workspace.
 */
class ProjectJobsTest {

	/**
	 * With the tree already open from View > Projects, creating Alpha adds one project, opens no
	 * second tree, shows and selects Alpha and enables Close Project.
	 */
	@Test
	void newProjectShowsInTheProjectTreeOpenedFromTheViewMenu() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "View", "Projects");
			ProjectTreeView opened = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			createProject(wb, "Alpha");
			assertEquals(1, wb.getWorkspace().size());
			// One tree view shows that the new project reused the tree opened from the menu.
			assertEquals(1, treeViews(wb));
			assertEquals("[Alpha]", rows(opened).toString());
			assertEquals("[Alpha]", selected(opened).toString());
			assertTrue(enabled(WorkbenchFixture.menuItem(wb, "Project", "Close Project"), true));
		} finally {
			shut(wb);
		}
	}

	/**
	 * Create stays disabled for an empty or blank name, and Enter on a blank name leaves the
	 * dialog open; a real name enables Create, and Cancel then adds no project and opens no tree.
	 */
	@Test
	void newProjectNeedsANameAndCancelCreatesNothing() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "Project", "New Project...");
			JDialog d = dialog("Create Project");
			AbstractButton create = WorkbenchFixture.button(d, "Create");
			assertFalse(WorkbenchFixture.edt(() -> create.isEnabled()));
			WorkbenchFixture.edt(() -> {
				field(d).setText("   ");
				// postActionEvent fires the field's action as Enter would, testing that a blank
				// name is refused there too.
				field(d).postActionEvent();
				return null;
			});
			assertFalse(WorkbenchFixture.edt(() -> create.isEnabled()));
			assertTrue(d.isShowing());
			WorkbenchFixture.edt(() -> {
				field(d).setText("Beta");
				return null;
			});
			assertTrue(WorkbenchFixture.edt(() -> create.isEnabled()));
			press(d, "Cancel");
			assertEquals(0, wb.getWorkspace().size());
			assertEquals(0, treeViews(wb));
		} finally {
			shut(wb);
		}
	}

	@Test
	void loadShowsTheSavedProjectsAndLoadsTheChosenOne() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// Alpha and Beta are saved and committed, then removed from the workspace, so the
			// store still holds both for the Load dialog to list while the tree is empty.
			createProject(wb, "Alpha");
			createProject(wb, "Beta");
			WorkbenchFixture.edt(() -> {
				Workspace ws = wb.getWorkspace();
				ws.getSyncManager().saveAll();
				ws.getSyncManager().commit();
				for (Object p : ws.toArray()) {
					ws.remove(p);
				}
				return null;
			});
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			assertEquals("[]", rows(view).toString());

			WorkbenchFixture.click(wb, "Project", "Load Project...");
			JDialog d = dialog("Load Project(s)");
			JList list = (JList) WorkbenchFixture.find(d, JList.class);
			assertEquals("[Alpha, Beta]", WorkbenchFixture.edt(() -> names(list)).toString());
			// Load stays disabled until a row is picked; index 1 is Beta, so only Beta is loaded.
			assertFalse(WorkbenchFixture.edt(() -> WorkbenchFixture.button(d, "Load").isEnabled()));
			WorkbenchFixture.edt(() -> {
				list.setSelectedIndex(1);
				return null;
			});
			press(d, "Load");
			assertEquals("[Beta]", rows(view).toString());
		} finally {
			shut(wb);
		}
	}

	@Test
	void importAddsTheProjectsOfAnExportedFile() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// The export file lives in the test's workbench.dir directory.
			File file = new File(System.getProperty("workbench.dir"), "alpha.export");
			createProject(wb, "Alpha");
			WorkbenchFixture.edt(() -> {
				Workspace ws = wb.getWorkspace();
				Project p = (Project) ws.toArray()[0];
				// The first project source writes Alpha's persistence into the file through a
				// reference carrying only the file; Alpha is then removed so the import has
				// something to add back.
				ProjectSource source = ws.getProjectSourceAt(0);
				source.saveProjects(new DefaultProjectReference(null, null, null, file),
					new ProjectPersistence[] { p.getProjectType().annotateProject(p) });
				ws.remove(p);
				return null;
			});

			WorkbenchFixture.click(wb, "Project", "Import Project...");
			JDialog d = dialog("Import Project(s)");
			AbstractButton importButton = WorkbenchFixture.button(d, "Import");
			WorkbenchFixture.edt(() -> {
				// A path to a file that does not exist keeps Import disabled.
				field(d).setText(file.getPath() + ".missing");
				return null;
			});
			assertFalse(WorkbenchFixture.edt(() -> importButton.isEnabled()));
			WorkbenchFixture.edt(() -> {
				field(d).setText(file.getPath());
				return null;
			});
			press(d, "Import");
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			assertEquals("[Alpha]", rows(view).toString());
		} finally {
			shut(wb);
		}
	}

	@Test
	void exportWritesTheSelectedProjectToTheChosenFile() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			File file = new File(System.getProperty("workbench.dir"), "out.export");
			createProject(wb, "Alpha");
			// clickEnabled waits for the entry to follow the new project's selection before
			// clicking.
			clickEnabled(wb, "Project", "Export Project...");
			JDialog d = dialog("Export Project(s)");
			AbstractButton export = WorkbenchFixture.button(d, "Export");
			WorkbenchFixture.edt(() -> {
				// A path inside a missing directory keeps Export disabled.
				field(d).setText(new File(file.getParentFile(), "no/such/dir").getPath());
				return null;
			});
			assertFalse(WorkbenchFixture.edt(() -> export.isEnabled()));
			WorkbenchFixture.edt(() -> {
				field(d).setText(file.getPath());
				return null;
			});
			press(d, "Export");
			assertTrue(file.isFile());

			// the file is read back by an import
			WorkbenchFixture.edt(() -> {
				Workspace ws = wb.getWorkspace();
				ws.remove(ws.toArray()[0]);
				// The loader reads the exported file through a file-only reference and puts Alpha
				// back into the workspace, which the next line checks.
				WorkbenchExtensions.createProjectLoader(ws).getProject(
					new DefaultProjectReference(null, null, null, file));
				return null;
			});
			assertEquals("[Alpha]", String.valueOf(Arrays.asList(wb.getWorkspace().toArray())));
		} finally {
			shut(wb);
		}
	}

	/**
	 * Closing an unsaved project asks first; Cancel keeps it, and Discard removes it from the
	 * workspace and the tree and disables Close Project.
	 */
	@Test
	void closeAsksAboutUnsavedChangesAndClosesOnDiscard() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			createProject(wb, "Alpha");
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			clickEnabled(wb, "Project", "Close Project");
			press(dialog("Close project without saving?"), "Cancel");
			assertEquals("[Alpha]", rows(view).toString());

			clickEnabled(wb, "Project", "Close Project");
			press(dialog("Close project without saving?"), "Discard");
			assertEquals(0, wb.getWorkspace().size());
			assertEquals("[]", rows(view).toString());
			// enabled waits for the disabled state and returns it, so false here means the entry
			// followed the now empty selection.
			assertFalse(enabled(WorkbenchFixture.menuItem(wb, "Project", "Close Project"), false));
		} finally {
			shut(wb);
		}
	}

	/**
	 * Saving and committing stores Alpha as Alpha.ser in workbench.dir; the pop-up's Delete
	 * Project asks first, Cancel keeps the row, Delete removes it, and the file is gone after a
	 * further commit.
	 */
	@Test
	void deleteAsksAndRemovesTheProjectFromTheStore() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			createProject(wb, "Alpha");
			SyncManager sync = wb.getWorkspace().getSyncManager();
			WorkbenchFixture.edt(() -> {
				sync.saveAll();
				sync.commit();
				return null;
			});
			File stored = new File(System.getProperty("workbench.dir"), "Alpha.ser");
			assertTrue(stored.isFile());
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));

			// The right-click on row 0, Alpha, opens the project pop-up; choose closes it and
			// fires Delete Project.
			choose(rightClick(view, 0), "Delete Project");
			press(dialog("Delete project ?"), "Cancel");
			assertEquals("[Alpha]", rows(view).toString());

			choose(rightClick(view, 0), "Delete Project");
			press(dialog("Delete project ?"), "Delete");
			assertEquals("[]", rows(view).toString());
			WorkbenchFixture.edt(() -> {
				sync.commit();
				return null;
			});
			assertFalse(stored.exists());
		} finally {
			shut(wb);
		}
	}

	@Test
	void projectTreeSortsIgnoringCaseAndItsSelectionDrivesTheProjectEntries() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// Created as beta, Gamma, alpha, yet the rows sort ignoring case as alpha, beta,
			// Gamma.
			createProject(wb, "beta");
			createProject(wb, "Gamma");
			createProject(wb, "alpha");
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			assertEquals("[alpha, beta, Gamma]", rows(view).toString());

			// a project shows its beans, but no properties, methods or events of them
			Project alpha = (Project) selected(view).get(0);
			WorkbenchFixture.edt(() -> {
				alpha.add(new java.awt.Point(1, 2));
				JTree tree = (JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class);
				// Row 0 is alpha, which puts its Point at row 1; expanding that row shows nothing
				// under it, as the row list checks.
				tree.expandRow(0);
				tree.expandRow(1);
				return null;
			});
			// Focus goes to the tree so Close Project follows its selection.
			WorkbenchFixture.focus(WorkbenchFixture.find((Container) view.getComponent(), JTree.class));
			assertEquals("[alpha, java.awt.Point[x=1,y=2], beta, Gamma]", rows(view).toString());
			JMenuItem close = WorkbenchFixture.menuItem(wb, "Project", "Close Project");
			assertTrue(enabled(close, true));

			// a right-click on empty space clears the selection and shows the project pop-up
			JPopupMenu popup = rightClick(view, -1);
			assertEquals("[]", selected(view).toString());
			assertFalse(enabled(close, false));
			assertTrue(WorkbenchFixture.button(popup, "Close Project") != null);
			WorkbenchFixture.edt(() -> {
				popup.setVisible(false);
				((JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class)).setSelectionRow(1);
				return null;
			});
			// a bean inside a project is no project
			assertEquals("[]", selected(view).toString());
			assertFalse(enabled(close, false));
			WorkbenchFixture.edt(() -> {
				((JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class)).setSelectionRow(2);
				return null;
			});
			assertEquals("[beta]", selected(view).toString());
			assertTrue(enabled(close, true));
		} finally {
			shut(wb);
		}
	}

	@Test
	void switchWorkspaceOpensTheChosenStore() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// A second workspace in a new temporary directory gets a project Remote, saved and
			// committed, so its store lists Remote.
			File other = Files.createTempDirectory("workbench").toFile();
			Workspace ws2 = new Workspace(other);
			WorkbenchExtensions.createProjectLoader(ws2).getProject(
				new DefaultProjectReference("Remote", null, "project", null));
			ws2.getSyncManager().saveAll();
			ws2.getSyncManager().commit();

			// refused while a transaction is open
			createProject(wb, "Local");
			// saveAll leaves changes awaiting commit, so the switch is refused with a dialog of
			// the same title, which OK dismisses.
			WorkbenchFixture.edt(() -> wb.getWorkspace().getSyncManager().saveAll());
			WorkbenchFixture.click(wb, "Project", "Switch Workspace...");
			press(dialog("Switch workspace"), "OK");
			WorkbenchFixture.edt(() -> {
				// Committing closes the transaction, so the next Switch Workspace... shows the
				// directory chooser.
				wb.getWorkspace().getSyncManager().commit();
				return null;
			});

			WorkbenchFixture.click(wb, "Project", "Switch Workspace...");
			JDialog d = dialog("Switch workspace");
			WorkbenchFixture.edt(() -> {
				JFileChooser chooser = (JFileChooser) WorkbenchFixture.find(d, JFileChooser.class);
				// Choosing the directory and approving it acts as a user picking the other store;
				// Load then lists only Remote.
				chooser.setSelectedFile(other);
				chooser.approveSelection();
				return null;
			});
			WorkbenchFixture.idle();

			WorkbenchFixture.click(wb, "Project", "Load Project...");
			JDialog load = dialog("Load Project(s)");
			JList list = (JList) WorkbenchFixture.find(load, JList.class);
			assertEquals("[Remote]", WorkbenchFixture.edt(() -> names(list)).toString());
			press(load, "Cancel");
		} finally {
			shut(wb);
		}
	}

	// ---------------------------------------------------------------- helpers

	/** Drops the transaction and the projects, so the shutdown asks nothing, and closes. */
	static void shut(DefaultWorkbench wb) throws Exception {
		WorkbenchFixture.edt(() -> {
			Workspace ws = wb.getWorkspace();
			// rollback drops uncommitted saves, and toArray gives a copy, so every project can be
			// removed while looping.
			ws.getSyncManager().rollback();
			for (Object p : ws.toArray()) {
				ws.remove(p);
			}
			return null;
		});
		WorkbenchFixture.close(wb);
	}

	/** Runs Project > New Project..., types the name and presses Create. */
	static void createProject(DefaultWorkbench wb, String name) throws Exception {
		WorkbenchFixture.click(wb, "Project", "New Project...");
		JDialog d = dialog("Create Project");
		// The name goes into the dialog's first text field before Create is pressed.
		WorkbenchFixture.edt(() -> {
			field(d).setText(name);
			return null;
		});
		press(d, "Create");
	}

	/** Waits for a showing dialog of that title. */
	static JDialog dialog(String title) throws Exception {
		// Polls every 20 ms for up to 10 seconds, checking all windows on the EDT for a showing
		// JDialog with exactly that title, and fails with an AssertionError otherwise.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			JDialog found = WorkbenchFixture.edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
						return (JDialog) w;
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no dialog " + title);
	}

	/** Clicks the button of that text as a person would, and waits until it is handled. */
	static void press(Container c, String text) throws Exception {
		AbstractButton b = WorkbenchFixture.edt(() -> WorkbenchFixture.button(c, text));
		assertNotNull(b, "no button " + text);
		// The click is posted rather than run inside edt; two idle waits let the click and the
		// events its handling queues both run.
		SwingUtilities.invokeLater(() -> b.doClick(0));
		WorkbenchFixture.idle();
		WorkbenchFixture.idle();
	}

	/**
	 * Waits until the menu entry's enabled state is the expected one (focus and selection reach
	 * the tool conditions through events) and returns the state it has then.
	 */
	static boolean enabled(JMenuItem item, boolean expected) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		// Polls every 20 ms for up to 5 seconds; the state returned afterwards is whatever the
		// entry has, so the caller's assert fails if the expected state never came.
		while (WorkbenchFixture.edt(() -> item.isEnabled()) != expected && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return WorkbenchFixture.edt(() -> item.isEnabled());
	}

	/** Clicks the menu entry once it is enabled, as a person would. */
	static void clickEnabled(DefaultWorkbench wb, String menu, String item) throws Exception {
		assertTrue(enabled(WorkbenchFixture.menuItem(wb, menu, item), true), item + " stays disabled");
		WorkbenchFixture.click(wb, menu, item);
	}

	/** The number of project trees in the perspective. */
	static int treeViews(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> {
			int n = 0;
			Perspective pers = wb.getPerspective();
			for (int i = 0; i < pers.getViewCount(); i++) {
				if (pers.getViewAt(i) instanceof ProjectTreeView) {
					n++;
				}
			}
			return n;
		});
	}

	/** The project names the list shows. */
	static List names(JList list) {
		List names = new ArrayList();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			// Each list element must be a ProjectReference, whose project name is read.
			names.add(((ProjectReference) list.getModel().getElementAt(i)).getProjectName());
		}
		return names;
	}

	/**
	 * Right-clicks the row of the view's tree (below the last row when negative) and returns the
	 * pop-up menu shown.
	 */
	static JPopupMenu rightClick(ProjectTreeView view, int row) throws Exception {
		WorkbenchFixture.idle();
		return WorkbenchFixture.edt(() -> {
			JTree tree = (JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class);
			// For a negative row the tree needs at least one row; the press goes five pixels below
			// the last row's bounds, for example y 63 for a last row at y 40 and height 18, else
			// at the row's vertical middle.
			Rectangle r = (row < 0) ? tree.getRowBounds(tree.getRowCount() - 1) : tree.getRowBounds(row);
			int y = (row < 0) ? r.y + r.height + 5 : r.y + r.height / 2;
			// A press with button 3 and the popup-trigger flag set is what shows the tree's
			// pop-up, dispatched straight to the JTree.
			tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
				InputEvent.BUTTON3_DOWN_MASK, r.x + 5, y, 1, true, MouseEvent.BUTTON3));
			// The pop-up shown by that press is the first element of the menu selection manager's
			// path, so it must open during dispatch.
			MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
			return (JPopupMenu) path[0];
		});
	}

	/** Chooses the pop-up entry as a mouse click does: the pop-up closes, then the entry fires. */
	static void choose(JPopupMenu popup, String item) throws Exception {
		AbstractButton b = WorkbenchFixture.edt(() -> WorkbenchFixture.button(popup, item));
		SwingUtilities.invokeLater(() -> {
			// Clearing the selected path closes the pop-up first, as a real click does, then the
			// entry fires; posting both keeps a modal dialog from holding up the test thread.
			MenuSelectionManager.defaultManager().clearSelectedPath();
			b.doClick(0);
		});
		WorkbenchFixture.idle();
	}

	static JTextField field(Container c) {
		// Returns the first JTextField found in the dialog, cast from the fixture's search.
		return (JTextField) WorkbenchFixture.find(c, JTextField.class);
	}


	/** The texts of the tree's rows. */
	static List rows(ProjectTreeView view) throws Exception {
		WorkbenchFixture.idle();
		return WorkbenchFixture.edt(() -> {
			// Rows include expanded children, each shown by the toString of its node's last path
			// component.
			JTree tree = (JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class);
			List rows = new ArrayList();
			for (int i = 0; i < tree.getRowCount(); i++) {
				rows.add(tree.getPathForRow(i).getLastPathComponent().toString());
			}
			return rows;
		});
	}

	/** The projects selected in the view. */
	static List selected(ProjectTreeView view) throws Exception {
		WorkbenchFixture.idle();
		return WorkbenchFixture.edt(() -> {
			List list = new ArrayList();
			// getSelectedProjects fills the list with the selected projects only, so a selected
			// bean inside a project leaves it empty.
			WorkbenchExtensions.getSelectedProjects(view, list);
			return list;
		});
	}
}
