/*
 * Drives the file explorer end to end: each test builds a temporary folder, opens a workbench,
 * opens the explorer from the View menu, then acts on it by setting the address field, pressing
 * toolbar buttons and sending mouse events to the table, header and tree. All widget work runs on
 * the Swing thread through WorkbenchFixture.edt, and the actions that open views or pop-ups are
 * queued and followed by WorkbenchFixture.idle before anything is checked. The last test works on
 * the table model and viewer directly, without a workbench.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.FileType;
import com.dravivik.util.FileTypeRegistry;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * The file explorer, opened through View / Open View / File Explorer, browses a
 * temporary folder, sorts by column header, and opens a folder or a file on a double click.
 */
class FileJobsTest {

	/** Browses a folder through the address bar and sorts its files by the headers. */
	@Test
	void browseShowsDetailsAndHeaderClicksSort() throws Exception {
		// The folder is built before the workbench opens, and every test closes the workbench in
		// finally.
		File dir = folder();
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			FileExplorer exp = openExplorer(wb);
			JTable table = WorkbenchFixture.find(exp, JTable.class);
			go(exp, dir.getPath());
			assertEquals(dir.getAbsoluteFile(), exp.getDirectory());
			// Four rows: sub, A.log, b.txt and c.
			assertEquals(4, WorkbenchFixture.edt(() -> table.getRowCount()));

			// Name twice: descending, then ascending with the folder first and case ignored
			clickHeader(table, 0);
			assertEquals("[c, b.txt, A.log, sub]", names(table).toString());
			clickHeader(table, 0);
			assertEquals("[sub, A.log, b.txt, c]", names(table).toString());
			// Size: smallest first
			clickHeader(table, 1);
			// Folders are left out of the size order, so sub is removed and only the three files
			// are compared: A.log (10), c (1024), b.txt (2000).
			List files = names(table);
			files.remove("sub");
			assertEquals("[A.log, c, b.txt]", files.toString());

			int b = names(table).indexOf("b.txt");
			int c = names(table).indexOf("c");
			// Sizes as rendered, trailing space included: 2000 bytes shows as "2 KB ", 1024 as "1
			// KB ", 10 as "10 B ", and a folder shows no size.
			assertEquals("2 KB ", cell(table, b, 1));
			assertEquals("1 KB ", cell(table, c, 1));
			assertEquals("10 B ", cell(table, names(table).indexOf("A.log"), 1));
			assertEquals("", cell(table, names(table).indexOf("sub"), 1));
			assertEquals("txt", cell(table, b, 2));
			assertEquals("", cell(table, c, 2));
			// The date cell is only checked against a yyyy-MM-dd HH:mm shape, since the file times
			// vary from run to run.
			assertTrue(cell(table, b, 3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"), cell(table, b, 3));

			// a click on a folder in the tree browses it
			go(exp, new File(dir, "sub").getPath());
			// Browsing sub first makes the tree differ from the table, so the selection below is
			// what moves the explorer back to dir.
			WorkbenchFixture.edt(() -> {
				JTree tree = WorkbenchFixture.find(exp, JTree.class);
				for (int i = 0; i < tree.getRowCount(); i++) {
					// Tree nodes are matched by their string form against the folder's simple
					// name, and every matching row is selected.
					if (dir.getName().equals(String.valueOf(tree.getPathForRow(i).getLastPathComponent()))) {
						tree.setSelectionRow(i);
					}
				}
				return null;
			});
			WorkbenchFixture.idle();
			assertEquals(dir.getAbsoluteFile(), exp.getDirectory());
			assertEquals(4, WorkbenchFixture.edt(() -> table.getRowCount()));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** Empty and bad addresses, and Back, Forward and Up at the ends. */
	@Test
	void addressAndHistoryButtons() throws Exception {
		File dir = folder();
		File sub = new File(dir, "sub").getAbsoluteFile();
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			FileExplorer exp = openExplorer(wb);
			JTable table = WorkbenchFixture.find(exp, JTable.class);
			AbstractButton back = tool(exp, "Back..");
			AbstractButton forward = tool(exp, "Forward..");
			AbstractButton up = tool(exp, "Up..");

			go(exp, dir.getPath());
			// Two visits give one step of history, so Back is enabled and Forward is not until
			// Back is used.
			go(exp, sub.getPath());
			assertTrue(back.isEnabled());
			assertFalse(forward.isEnabled());
			press(back);
			assertEquals(dir.getAbsoluteFile(), exp.getDirectory());
			assertEquals(4, WorkbenchFixture.edt(() -> table.getRowCount()));
			assertTrue(forward.isEnabled());
			press(forward);
			assertEquals(sub, exp.getDirectory());
			assertFalse(forward.isEnabled());
			// Up goes from sub to its parent dir.
			press(up);
			assertEquals(dir.getAbsoluteFile(), exp.getDirectory());

			// A path that does not exist leaves the table empty.
			go(exp, new File(dir, "missing").getPath());
			assertEquals(0, WorkbenchFixture.edt(() -> table.getRowCount()));
			// An empty address clears the directory to null, and with no folder there is nothing
			// for Up to go to.
			go(exp, "");
			assertNull(exp.getDirectory());
			assertEquals(0, WorkbenchFixture.edt(() -> table.getRowCount()));
			assertFalse(up.isEnabled());

			// A file system root has no parent, so Up stays disabled there.
			File root = File.listRoots()[0];
			go(exp, root.getPath());
			assertFalse(up.isEnabled());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** A double click on a folder enters it, one on a file opens it in a new view. */
	@Test
	void doubleClickEntersFolderAndOpensFile() throws Exception {
		File dir = folder();
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			FileExplorer exp = openExplorer(wb);
			JTable table = WorkbenchFixture.find(exp, JTable.class);
			go(exp, dir.getPath());
			// The row index is looked up by name because the sort order decides where sub is.
			doubleClick(table, names(table).indexOf("sub"));
			assertEquals(new File(dir, "sub").getAbsoluteFile(), exp.getDirectory());
			assertEquals("[inner.txt]", names(table).toString());

			int views = wb.getPerspective().getViewCount();
			// Row 0 is inner.txt, the only entry in sub.
			doubleClick(table, 0);
			assertEquals(views + 1, wb.getPerspective().getViewCount());
			// The new view is appended, so it sits at the old view count as index.
			View opened = wb.getPerspective().getViewAt(views);
			assertTrue(opened instanceof EditorView, "" + opened);

			// the pop-up of the table (declared for the provider) closes the explorer
			FileExplorerView explorerView = (FileExplorerView) wb.getPerspective().getViewOfType(FileExplorerView.class);
			// Brings the explorer view back in front after the editor opened, before its table is
			// right-clicked.
			WorkbenchFixture.edt(() -> {
				explorerView.toFront();
				return null;
			});
			WorkbenchFixture.idle();
			WorkbenchFixture.edt(() -> {
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, 5, 5, 1, true, MouseEvent.BUTTON3));
				return null;
			});
			// popupOf throws if no pop-up was opened for the table; the ancestor of its Close View
			// entry is then taken as the menu to act on.
			JPopupMenu popup = WorkbenchFixture.edt(() -> (JPopupMenu) SwingUtilities.getAncestorOfClass(JPopupMenu.class,
					WorkbenchFixture.button(popupOf(table), "Close View")));
			assertNotNull(popup);
			release(WorkbenchFixture.button(popup, "Close View"));
			assertNull(wb.getPerspective().getViewOfType(FileExplorerView.class));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * Sorting keeps the files that compare equal, a row sorter sorts the type
	 * column, and a type without a name is sorted by the extension.
	 */
	@Test
	void sortingKeepsEqualFilesAndSortsTypeCells() throws Exception {
		File dir = folder();
		File a = new File(dir, "A.log");
		File b = new File(dir, "b.txt");
		File c = new File(dir, "c");
		// A.log is rewritten to 2000 bytes, the same size as b.txt, so the size comparator sees
		// them as equal.
		Files.write(a.toPath(), new byte[2000]);
		FileDetailsTableModel model = new FileDetailsTableModel();
		model.setFileTypeRegistry(new FileTypeRegistry());
		model.addFile(a);
		model.addFile(b);
		model.addFile(c);
		model.setFileComparator(new FileDetailsTableViewer.FileSizeComparator());
		// All three rows remain although two files compare equal, and c at 1024 bytes is the
		// smallest, so it comes first.
		assertEquals(3, model.getRowCount(), "A.log and b.txt have the same size");
		assertEquals(c, model.getFileAt(0));

		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);
		table.getRowSorter().toggleSortOrder(FileDetailsTableModel.COLUMN_TYPE);
		// After the row sorter sorts the type column ascending, A.log is expected at view row 1;
		// convertRowIndexToModel maps that view row back to the model row.
		assertEquals(a, model.getFileAt(table.convertRowIndexToModel(1)));

		FileDetailsTableViewer viewer = new FileDetailsTableViewer();
		viewer.setFileTypeRegistry(new FileTypeRegistry() {
			public FileType getFileType(File f) {
				// Only c gets a type whose name is null, so the comparator must fall back to the
				// extension for it.
				return f.equals(c) ? new FileType(null) : super.getFileType(f);
			}
		});
		// FileTypeComparator is an inner class and needs the viewer instance that holds the
		// registry above.
		Comparator byType = viewer.new FileTypeComparator();
		// Both directions are checked, so the order between b.txt and c is opposite and
		// consistent.
		assertTrue(byType.compare(b, c) > 0);
		assertTrue(byType.compare(c, b) < 0);
	}

	// ---------------------------------------------------------------- helpers

	/** A new folder with sub/inner.txt, A.log (10 B), b.txt (2000 B) and c (1024 B). */
	private static File folder() throws Exception {
		// Sizes are chosen to fall on both sides of 1024 so the size column shows both B and KB.
		File dir = Files.createTempDirectory("explorer").toFile();
		File sub = new File(dir, "sub");
		sub.mkdir();
		Files.write(new File(sub, "inner.txt").toPath(), "inner".getBytes());
		Files.write(new File(dir, "A.log").toPath(), new byte[10]);
		Files.write(new File(dir, "b.txt").toPath(), new byte[2000]);
		Files.write(new File(dir, "c").toPath(), new byte[1024]);
		return dir;
	}

	/** Opens the explorer through View / Open View / File Explorer and waits until it is set up. */
	private static FileExplorer openExplorer(DefaultWorkbench wb) throws Exception {
		WorkbenchFixture.click(wb, "View", "File Explorer");
		WorkbenchFixture.idle();
		FileExplorerView view = (FileExplorerView) wb.getPerspective().getViewOfType(FileExplorerView.class);
		// getViewOfType gives null when no such view exists, which fails here instead of later.
		assertNotNull(view, "no file explorer view");
		WorkbenchFixture.idle();
		return view.getExplorer();
	}

	/** Types the path into the address bar and presses Enter. */
	private static void go(FileExplorer exp, String path) throws Exception {
		WorkbenchFixture.edt(() -> {
			JTextField address = WorkbenchFixture.find(exp, JTextField.class);
			address.setText(path);
			address.postActionEvent();
			return null;
		});
	}

	/**
	 * Finds the toolbar button by its tooltip, searching every nested container; it throws an
	 * AssertionError when no button has that tooltip.
	 */
	private static AbstractButton tool(FileExplorer exp, String tip) throws Exception {
		return WorkbenchFixture.edt(() -> {
			List all = new ArrayList();
			collect(exp, AbstractButton.class, all);
			for (Object o : all) {
				if (tip.equals(((AbstractButton) o).getToolTipText())) {
					return (AbstractButton) o;
				}
			}
			throw new AssertionError("no button " + tip);
		});
	}

	private static void press(AbstractButton b) throws Exception {
		// The click is queued on the Swing thread instead of run inside edt, and idle follows so
		// the assertions see its effects.
		SwingUtilities.invokeLater(() -> b.doClick(0));
		WorkbenchFixture.idle();
	}

	/** Releases the mouse over the menu entry, which closes its pop-up and then runs the entry. */
	private static void release(AbstractButton item) throws Exception {
		SwingUtilities.invokeLater(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		WorkbenchFixture.idle();
	}

	/**
	 * Reads the rendered text of column 0 for each view row, so the list follows the current sort.
	 */
	private static List names(JTable table) throws Exception {
		return WorkbenchFixture.edt(() -> {
			List names = new ArrayList();
			for (int i = 0; i < table.getRowCount(); i++) {
				names.add(text(table, i, 0));
			}
			return names;
		});
	}

	/** The text the table shows in the cell (view column). */
	private static String cell(JTable table, int row, int col) throws Exception {
		return WorkbenchFixture.edt(() -> text(table, row, col));
	}

	private static String text(JTable table, int row, int col) {
		// prepareRenderer configures the renderer for the cell, and the cast assumes that
		// component is a JLabel; its text is what the user sees, formatting included.
		return ((JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText();
	}

	private static void clickHeader(JTable table, int col) throws Exception {
		WorkbenchFixture.edt(() -> {
			Rectangle r = table.getTableHeader().getHeaderRect(col);
			// A single MOUSE_CLICKED event at the middle of the column's header rectangle, as a
			// left click there.
			table.getTableHeader().dispatchEvent(new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED,
					System.currentTimeMillis(), 0, r.x + r.width / 2, r.y + r.height / 2, 1, false, MouseEvent.BUTTON1));
			return null;
		});
	}

	/** Presses, releases and clicks the row twice, as a double click with the left button. */
	private static void doubleClick(JTable table, int row) throws Exception {
		WorkbenchFixture.edt(() -> {
			Rectangle r = table.getCellRect(row, 0, true);
			int x = r.x + 5;
			int y = r.y + r.height / 2;
			// The press, release and click events are sent twice, and the second round carries a
			// click count of 2, which marks them as a double click.
			for (int count = 1; count <= 2; count++) {
				long t = System.currentTimeMillis();
				// The left button mask on the press makes the table select the row before the
				// clicks arrive.
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_PRESSED, t, InputEvent.BUTTON1_DOWN_MASK, x, y, count, false, MouseEvent.BUTTON1));
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_RELEASED, t, 0, x, y, count, false, MouseEvent.BUTTON1));
				table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, t, 0, x, y, count, false, MouseEvent.BUTTON1));
			}
			return null;
		});
		WorkbenchFixture.idle();
	}

	/** The pop-up menu shown over the component. */
	private static Container popupOf(Component c) {
		for (MenuElement e : MenuSelectionManager.defaultManager().getSelectedPath()) {
			// Only a pop-up whose invoker is this component counts; other open menus on the
			// selected path are skipped.
			if (e instanceof JPopupMenu && ((JPopupMenu) e).getInvoker() == c) {
				return (JPopupMenu) e;
			}
		}
		throw new AssertionError("no pop-up menu " + java.util.Arrays.asList(MenuSelectionManager.defaultManager().getSelectedPath()));
	}


	/**
	 * Depth first; a matching child is still searched, since a button is itself a container and
	 * may hold more buttons.
	 */
	private static void collect(Container c, Class type, List all) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				all.add(child);
			}
			if (child instanceof Container) {
				collect((Container) child, type, all);
			}
		}
	}
}
