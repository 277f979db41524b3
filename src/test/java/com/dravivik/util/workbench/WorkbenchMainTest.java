package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

import org.junit.jupiter.api.Test;

/**
 * The program starts as WorkbenchMain joins it, shows its window with the menus of the
 * descriptor, opens the project tree through its provider id, and closes again.
 */
class WorkbenchMainTest {

	@Test
	void startShowsTheDeclaredMenusOpensTheProjectTreeAndCloses() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		JFrame frame = WorkbenchFixture.frame(wb);
		assertTrue(frame.isShowing());
		JMenuBar bar = frame.getJMenuBar();
		String menus = WorkbenchFixture.edt(() -> {
			String s = "";
			for (int i = 0; i < bar.getMenuCount(); i++) {
				s += bar.getMenu(i).getText() + " ";
			}
			return s.trim();
		});
		assertEquals("Project Edit Object View", menus);
		assertNotNull(WorkbenchFixture.menuItem(wb, "Project", "New Project..."));

		ProjectTreeView tree = WorkbenchFixture.edt(() -> WorkbenchExtensions.openProjectTreeView(wb));
		assertSame(tree, WorkbenchExtensions.getProjectTreeView(wb));
		assertSame(wb.getWorkspace(), tree.getRootContext());

		WorkbenchFixture.close(wb);
		assertFalse(frame.isShowing());
	}
}
