/*
 * Drives a live DefaultWorkbench through WorkbenchFixture: it opens the scratchpad view, fills it
 * with beans, selects them in its tree and clicks Edit or pop-up items. It then reads back the top
 * tree rows, the collections and the clipboard manager. select waits until the workbench's
 * selection manager reports the tree's own selection, and the Edit actions depend on this. Swing
 * state is read and changed through WorkbenchFixture.edt. Clicks that start further work are
 * queued with invokeLater and followed by WorkbenchFixture.idle before results are read. Each case
 * closes its workbench in finally.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.beans.ClipboardManager;
import com.dravivik.util.beans.Selection;
import com.dravivik.util.beans.model.BeanTreeNode;
import com.dravivik.util.workspace.Project;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

/**
 * Copy, cut, paste and remove objects in the scratchpad through the Edit menu
 * and the object pop-up, view the clipboard, undo and redo, and collect objects in the scratchpad.
 */
class ClipboardJobsTest {

	@Test
	void copyClipsTheSelectedObjectsAndKeepsThem() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		ScratchpadView sp = scratchpad(wb, "alpha", "beta");
		try {
			select(wb, sp);
			// With nothing selected, Copy stays disabled.
			assertFalse(WorkbenchFixture.menuItem(wb, "Edit", "Copy").isEnabled());
			select(wb, sp, "alpha", "beta");
			WorkbenchFixture.click(wb, "Edit", "Copy");
			ClipboardManager cm = wb.getClipboardManager();
			assertEquals(Arrays.asList("alpha", "beta"), new ArrayList(cm.getObjects()));
			// Copy leaves clip action 2 and cut leaves 1, as the cut case asserts; copying keeps
			// the objects in place.
			assertEquals(2, cm.getClipAction());
			assertEquals(Arrays.asList("alpha", "beta"), rows(sp));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void pasteAddsTheClipboardObjectsToTheSelectedCollectionWhichCanStillBeRemoved() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		List list = new ArrayList();
		// The scratchpad holds "alpha" and an empty list, the collection to paste into.
		ScratchpadView sp = scratchpad(wb, "alpha", list);
		try {
			select(wb, sp, "alpha");
			WorkbenchFixture.click(wb, "Edit", "Copy");
			select(wb, sp, list);
			WorkbenchFixture.click(wb, "Edit", "Paste");
			assertEquals(Arrays.asList("alpha"), list);
			// It was copied, not cut, so alpha stays in the root as well.
			assertTrue(sp.getRootContext().contains("alpha"));
			// the pasted-into list has a new hash code, and is still found
			select(wb, sp, list);
			WorkbenchFixture.click(wb, "Edit", "Remove");
			assertEquals(Arrays.asList("alpha"), rows(sp));
			assertFalse(sp.getRootContext().contains(list));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void cutMovesTheObjectOnlyWhenItIsPasted() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		List list = new ArrayList();
		ScratchpadView sp = scratchpad(wb, "alpha", list);
		try {
			select(wb, sp, "alpha");
			WorkbenchFixture.click(wb, "Edit", "Cut");
			assertEquals(1, wb.getClipboardManager().getClipAction());
			// Cutting only marks alpha; it stays in the root until a paste.
			assertTrue(sp.getRootContext().contains("alpha"));
			select(wb, sp, list);
			WorkbenchFixture.click(wb, "Edit", "Paste");
			assertEquals(Arrays.asList("alpha"), list);
			// The paste moves it out of the root into the list.
			assertFalse(sp.getRootContext().contains("alpha"));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void pasteOnTheCutProjectKeepsItAndAnObjectCutInOneProjectMovesToAnother() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			// Each new project comes back as the tree view's selection; the sorted rows put alpha
			// at row 0 and beta at row 1.
			ProjectJobsTest.createProject(wb, "beta");
			ProjectTreeView view = WorkbenchFixture.edt(() -> WorkbenchExtensions.getProjectTreeView(wb));
			JTree tree = WorkbenchFixture.edt(() -> (JTree) WorkbenchFixture.find((Container) view.getComponent(), JTree.class));
			Project beta = (Project) ProjectJobsTest.selected(view).get(0);
			ProjectJobsTest.createProject(wb, "alpha");
			Project alpha = (Project) ProjectJobsTest.selected(view).get(0);
			Point point = new Point(1, 2);
			selectRow(tree, 0);
			ProjectJobsTest.clickEnabled(wb, "Edit", "Cut");
			// Pasting with the cut project itself selected leaves it in the workspace, empty, and
			// still on the clipboard.
			ProjectJobsTest.clickEnabled(wb, "Edit", "Paste");
			assertTrue(wb.getWorkspace().contains(alpha));
			assertEquals("[alpha, beta]", ProjectJobsTest.rows(view).toString());
			assertTrue(alpha.isEmpty());
			assertEquals(Arrays.asList(alpha), new ArrayList(wb.getClipboardManager().getObjects()));

			// A point is put in alpha and alpha is expanded, so row 1 is the point and row 2 is
			// beta.
			WorkbenchFixture.edt(() -> {
				alpha.add(point);
				tree.expandRow(0);
				return null;
			});
			selectRow(tree, 1);
			ProjectJobsTest.clickEnabled(wb, "Edit", "Cut");
			selectRow(tree, 2);
			ProjectJobsTest.clickEnabled(wb, "Edit", "Paste");
			// Cut in alpha and pasted on beta, the point moves across.
			assertFalse(alpha.contains(point));
			assertTrue(beta.contains(point));
		} finally {
			ProjectJobsTest.shut(wb);
		}
	}

	@Test
	void pasteRejectsNonCollectionAndMultipleTargetsAndFallsBackToTheRoot() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		List list = new ArrayList(Arrays.asList("inner"));
		ScratchpadView sp = scratchpad(wb, "beta", list);
		try {
			WorkbenchFixture.edt(() -> {
				// Expands the list so "inner" has a row to select.
				tree(sp).getBeanTree().expandPath(tree(sp).getTreePath(list));
				return null;
			});
			select(wb, sp, "inner");
			WorkbenchFixture.click(wb, "Edit", "Copy");
			select(wb, sp, "beta");
			// A String is not a collection, so this paste adds nothing; neither does the next one,
			// made with two targets selected.
			WorkbenchFixture.click(wb, "Edit", "Paste");
			select(wb, sp, "beta", list);
			WorkbenchFixture.click(wb, "Edit", "Paste");
			assertEquals(Arrays.asList("inner"), list);
			// The root still holds just beta and the list.
			assertEquals(2, sp.getRootContext().size());
			// With no selection the paste goes to the root context.
			select(wb, sp);
			WorkbenchFixture.click(wb, "Edit", "Paste");
			assertTrue(sp.getRootContext().contains("inner"));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void removeFromThePopupTakesAllSelectedObjectsOut() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		ScratchpadView sp = scratchpad(wb, "alpha", "beta", "gamma");
		try {
			select(wb, sp, "alpha", "gamma");
			Rectangle row = WorkbenchFixture.edt(() -> tree(sp).getBeanTree().getPathBounds(tree(sp).getTreePath("gamma")));
			WorkbenchFixture.edt(() -> {
				JTree t = tree(sp).getBeanTree();
				// A right-button press inside the gamma row, while alpha and gamma are selected,
				// opens the object pop-up.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
						InputEvent.BUTTON3_DOWN_MASK, row.x + 2, row.y + 2, 1, true, MouseEvent.BUTTON3));
				return null;
			});
			// Looked up on the Swing thread among the showing pop-ups.
			JMenuItem remove = WorkbenchFixture.edt(() -> popupItem("Remove"));
			assertNotNull(remove);
			assertTrue(remove.isEnabled());
			// The click is queued to the Swing thread instead of being run through edt, and idle
			// follows before the rows are read.
			SwingUtilities.invokeLater(() -> remove.doClick(0));
			WorkbenchFixture.idle();
			assertEquals(Arrays.asList("beta"), rows(sp));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void undoRestoresAllRemovedObjectsAtOnceAndRedoRemovesThemAgain() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		ScratchpadView sp = scratchpad(wb, "alpha", "beta", "gamma");
		try {
			assertFalse(WorkbenchFixture.menuItem(wb, "Edit", "Undo").isEnabled());
			assertFalse(WorkbenchFixture.menuItem(wb, "Edit", "Redo").isEnabled());
			select(wb, sp, "alpha", "beta");
			// Both objects go out in one removal, so one undo brings both back.
			WorkbenchFixture.click(wb, "Edit", "Remove");
			assertEquals(Arrays.asList("gamma"), rows(sp));
			assertTrue(WorkbenchFixture.menuItem(wb, "Edit", "Undo").isEnabled());

			WorkbenchFixture.click(wb, "Edit", "Undo");
			assertEquals(Arrays.asList("alpha", "beta", "gamma"), rows(sp));
			assertFalse(WorkbenchFixture.menuItem(wb, "Edit", "Undo").isEnabled());
			assertTrue(WorkbenchFixture.menuItem(wb, "Edit", "Redo").isEnabled());

			WorkbenchFixture.click(wb, "Edit", "Redo");
			assertEquals(Arrays.asList("gamma"), rows(sp));
			assertTrue(WorkbenchFixture.menuItem(wb, "Edit", "Undo").isEnabled());
			assertFalse(WorkbenchFixture.menuItem(wb, "Edit", "Redo").isEnabled());
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void clipboardViewListsTheFlavorsAndPreviewsTheText() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		ScratchpadView sp = scratchpad(wb, "alpha", "beta");
		try {
			WorkbenchFixture.click(wb, "View", "Clipboard");
			ClipboardView cv = WorkbenchFixture.edt(() -> (ClipboardView) view(wb, ClipboardView.class));
			TransferDataPanel panel = cv.getPanel().getTransferDataPanel();
			JComboBox types = WorkbenchFixture.edt(() -> (JComboBox) WorkbenchFixture.find(panel, JComboBox.class));
			// Before any copy the flavor list is empty.
			assertEquals(0, types.getItemCount());

			select(wb, sp, "alpha", "beta");
			WorkbenchFixture.click(wb, "Edit", "Copy");
			List flavors = WorkbenchFixture.edt(() -> {
				List l = new ArrayList();
				for (int i = 0; i < types.getItemCount(); i++) {
					l.add(types.getItemAt(i));
				}
				return l;
			});
			assertTrue(flavors.contains(DataFlavor.stringFlavor));
			// the first flavor is the list of beans itself, which has no preview
			assertEquals(null, WorkbenchFixture.edt(() -> WorkbenchFixture.find(panel, JTextArea.class)));
			String text = WorkbenchFixture.edt(() -> {
				types.setSelectedItem(DataFlavor.stringFlavor);
				JTextArea area = (JTextArea) WorkbenchFixture.find(panel, JTextArea.class);
				// An editable area gives the word "editable", so the next assertion fails unless
				// the preview is read-only.
				return area.isEditable() ? "editable" : area.getText();
			});
			// The two copied strings joined by a newline.
			assertEquals("alpha\nbeta", text);
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	@Test
	void scratchpadCollectsNewObjectsSortedIgnoringCase() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		ScratchpadView sp = scratchpad(wb);
		try {
			// The wizard opens from the scratchpad's button; each pass types one text and presses
			// Create.
			AbstractButton wizard = WorkbenchFixture.edt(() -> WorkbenchFixture.button(sp.getScratchpadPanel(), "Text Wizard..."));
			SwingUtilities.invokeLater(() -> wizard.doClick(0));
			WorkbenchFixture.idle();
			TextWizardView tw = WorkbenchFixture.edt(() -> (TextWizardView) view(wb, TextWizardView.class));
			assertNotNull(tw);
			for (String s : new String[] { "beta", "Alpha", "gamma" }) {
				AbstractButton create = WorkbenchFixture.edt(() -> {
					((JTextArea) WorkbenchFixture.find((Container) tw.getComponent(), JTextArea.class)).setText(s);
					return WorkbenchFixture.button((Container) tw.getComponent(), "Create");
				});
				SwingUtilities.invokeLater(() -> create.doClick(0));
				WorkbenchFixture.idle();
			}
			// Ignoring case, Alpha sorts first although it was typed second.
			assertEquals(Arrays.asList("Alpha", "beta", "gamma"), rows(sp));
		} finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/** Opens the scratchpad through View > Open View and puts the beans in it. */
	private static ScratchpadView scratchpad(DefaultWorkbench wb, Object... beans) throws Exception {
		WorkbenchFixture.click(wb, "View", "Scratchpad");
		// The view is looked up and filled on the Swing thread.
		return WorkbenchFixture.edt(() -> {
			ScratchpadView sp = (ScratchpadView) view(wb, ScratchpadView.class);
			for (Object bean : beans) {
				sp.addBean(bean);
			}
			return sp;
		});
	}

	private static BeanTreeView tree(ScratchpadView sp) {
		return sp.getScratchpadPanel().getBeanTreeView();
	}

	/** Selects the beans in the scratchpad tree and focuses it, as a click would. */
	private static void select(DefaultWorkbench wb, ScratchpadView sp, Object... beans) throws Exception {
		WorkbenchFixture.edt(() -> {
			TreePath[] paths = new TreePath[beans.length];
			for (int i = 0; i < beans.length; i++) {
				// Each bean's path comes from the BeanTreeView; with no beans the array is empty
				// and the selection is emptied.
				paths[i] = tree(sp).getTreePath(beans[i]);
			}
			tree(sp).getBeanTree().setSelectionPaths(paths);
			return null;
		});
		WorkbenchFixture.focus(tree(sp).getBeanTree());
		// Polls every 20 ms for up to 5 seconds until the selection manager reports this tree's
		// own Selection object, which happens once the tree has focus.
		long end = System.currentTimeMillis() + 5000;
		while (WorkbenchFixture.edt(() -> wb.getSelectionManager().getSelection() != tree(sp).getSelection())) {
			assertTrue(System.currentTimeMillis() < end, "the scratchpad tree got no focus");
			Thread.sleep(20);
		}
		Selection sel = tree(sp).getSelection();
		// The tree's selection must count as many objects as were asked for.
		assertEquals(beans.length, (int) WorkbenchFixture.edt(() -> sel.getSelectedObjectCount()));
	}

	/** Selects the row of the tree and focuses it, as a click would. */
	private static void selectRow(JTree tree, int row) throws Exception {
		// Unlike select, this does not wait for the selection manager to follow.
		WorkbenchFixture.edt(() -> {
			tree.setSelectionRow(row);
			return null;
		});
		WorkbenchFixture.focus(tree);
	}

	/** The beans shown in the top rows of the scratchpad tree, in order. */
	private static List rows(ScratchpadView sp) throws Exception {
		return WorkbenchFixture.edt(() -> {
			List l = new ArrayList();
			for (int i = 0; i < tree(sp).getBeanTree().getRowCount(); i++) {
				TreePath p = tree(sp).getBeanTree().getPathForRow(i);
				// A path count of 2 means a direct child of the root; rows of expanded children
				// are skipped.
				if (p.getPathCount() == 2) {
					l.add(((BeanTreeNode) p.getLastPathComponent()).getBean());
				}
			}
			return l;
		});
	}

	/**
	 * The first view of the given type in the current perspective, or null.
	 */
	private static View view(DefaultWorkbench wb, Class type) {
		Perspective p = wb.getPerspective();
		for (int i = 0; i < p.getViewCount(); i++) {
			if (type.isInstance(p.getViewAt(i))) {
				return p.getViewAt(i);
			}
		}
		return null;
	}


	/**
	 * The first item with the given text in any showing pop-up of any window, or null.
	 */
	private static JMenuItem popupItem(String text) {
		for (Window w : Window.getWindows()) {
			for (Component c : allPopups(w)) {
				for (Component item : ((JPopupMenu) c).getComponents()) {
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
						return (JMenuItem) item;
					}
				}
			}
		}
		return null;
	}

	private static List<Component> allPopups(Container c) {
		List<Component> l = new ArrayList<>();
		for (Component child : c.getComponents()) {
			// A showing pop-up is collected without looking inside it; other containers are
			// searched further.
			if (child instanceof JPopupMenu && child.isShowing()) {
				l.add(child);
			} else if (child instanceof Container) {
				l.addAll(allPopups((Container) child));
			}
		}
		return l;
	}

}
