/*
 * Drives a shown workbench through its Swing window to check three jobs: switching perspective
 * with the chooser combo box, refreshing every view from the Project menu, and saving and loading
 * a perspective's view layout. Each test opens a workbench with WorkbenchFixture.open and closes
 * it in a finally block, so a failed assertion still takes the window down. Any call that touches
 * Swing components runs through WorkbenchFixture.edt, and click, select and idle wait for queued
 * events before assertions read state. The desktop helper reaches the DesktopView that the layout
 * tests use to set and read window states.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

/**
 * Switching perspective through the chooser in the lower right corner, refreshing the
 * workbench from the Project menu, saving and restoring the view layout of a perspective.
 */
class WindowJobsTest {

	/** A view that counts its refreshes, or fails on them. */
	static class RefreshView extends ComponentView {
		/**
		 * Set once at construction; when true, refresh throws after the superclass refresh has
		 * run, so refreshes stays at zero.
		 */
		final boolean broken;
		int refreshes;

		RefreshView(boolean broken) {
			super(new JLabel("refresh"));
			this.broken = broken;
		}

		public void refresh() {
			// The inherited refresh runs before the failure check, so a broken view still does its
			// superclass work before it throws.
			super.refresh();
			if (broken) {
				throw new IllegalStateException("view cannot refresh");
			}
			// Counted only after the check passes; the refresh test expects exactly one here, so
			// one Project/Refresh reaches the good view once even though another view throws.
			refreshes++;
		}
	}


	/**
	 * Both casts assume the current perspective is a DefaultPerspective whose content view is a
	 * DesktopView; anything else ends the test with a ClassCastException.
	 */
	private static DesktopView desktop(DefaultWorkbench wb) {
		return (DesktopView) ((DefaultPerspective) wb.getPerspective()).getContentView();
	}

	/**
	 * A Scratchpad view opened in the first perspective and a Clipboard view opened in the second
	 * must each stay in its own perspective across both switches, and the chooser's selection must
	 * follow the current perspective.
	 */
	@Test
	void chooserSwitchesBetweenTheDeclaredPerspectivesEachWithItsOwnDesktop() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			JFrame frame = WorkbenchFixture.frame(wb);
			Perspective first = wb.getPerspective();
			JComboBox combo = chooser(frame);
			assertEquals(2, combo.getItemCount());
			assertSame(first, combo.getSelectedItem());
			// If first is item 0 the other one is item 1, else item 0; with the two items asserted
			// above this picks whichever perspective is not current, whatever the combo's order.
			Perspective second = (Perspective) combo.getItemAt(first == combo.getItemAt(0) ? 1 : 0);
			// opened perspectives are shown in bold
			assertTrue(WorkbenchFixture.edt(() -> bold(combo, first)));
			assertFalse(WorkbenchFixture.edt(() -> bold(combo, second)));
			// The view is added to the current perspective, which is still first here.
			WorkbenchFixture.click(wb, "View", "Scratchpad");
			View kept = first.getViewOfType(ScratchpadView.class);
			assertNotNull(kept);

			// After the switch the content pane's first component must be the second perspective's
			// component, and that perspective counts as opened.
			select(combo, second);
			assertSame(second, wb.getPerspective());
			assertTrue(wb.isPerspectiveOpened(second));
			assertSame(second.getComponent(), frame.getContentPane().getComponent(0));
			assertEquals(0, second.getViewCount(), "its own empty desktop");
			WorkbenchFixture.click(wb, "View", "Clipboard");
			assertEquals(1, second.getViewCount());
			// The chooser is looked up again from the content pane after the switch, and its
			// selection must now be the second perspective.
			JComboBox secondCombo = chooser(frame);
			assertSame(second, secondCombo.getSelectedItem());

			select(secondCombo, first);
			assertSame(first, wb.getPerspective());
			assertSame(first.getComponent(), frame.getContentPane().getComponent(0));
			// The very same view instance comes back, so switching away and back does not rebuild
			// a perspective's views.
			assertSame(kept, first.getViewOfType(ScratchpadView.class));
			assertNull(second.getViewOfType(ScratchpadView.class));
			assertEquals(1, second.getViewCount(), "the view opened there stays there");
			assertSame(first, chooser(frame).getSelectedItem());

			// the perspective left behind is closed, then removed
			WorkbenchFixture.edt(() -> {
				// Closing and removing are separate calls, each run on the Swing thread; after
				// removal one perspective remains of the two.
				wb.closePerspective(second);
				return null;
			});
			assertFalse(wb.isPerspectiveOpened(second));
			WorkbenchFixture.edt(() -> {
				wb.removePerspective(second);
				return null;
			});
			assertEquals(1, wb.getPerspectiveCount());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** The combo box of the perspective chooser in the lower right corner of the window. */
	private static JComboBox chooser(JFrame frame) throws Exception {
		// The content pane is searched depth first on the Swing thread and the first
		// PerspectiveChooser found is used; if none exists the null fails on isShowing.
		PerspectiveChooser chooser = WorkbenchFixture.edt(() -> WorkbenchFixture.find(frame.getContentPane(), PerspectiveChooser.class));
		assertTrue(chooser.isShowing(), "chooser in the lower right corner");
		return WorkbenchFixture.find(chooser, JComboBox.class);
	}

	/** Picks the perspective in the chooser as a person would. */
	private static void select(JComboBox combo, Perspective p) throws Exception {
		WorkbenchFixture.edt(() -> {
			// setSelectedItem fires the combo's listeners on the Swing thread, which is where the
			// perspective switch happens; idle then lets anything that switch queued run before
			// the caller checks.
			combo.setSelectedItem(p);
			return null;
		});
		WorkbenchFixture.idle();
	}

	private static boolean bold(JComboBox combo, Object item) {
		// Asks the combo's own renderer for the component it would draw for the item in a
		// throwaway JList at index 0, neither selected nor focused, and reads whether its font is
		// bold.
		return combo.getRenderer().getListCellRendererComponent(new JList(), item, 0, false, false).getFont().isBold();
	}

	/**
	 * One view throws on refresh and one counts; the failure must show as an Information dialog
	 * carrying the exception message, and the good view must still be refreshed once after OK.
	 */
	@Test
	void refreshRefreshesEveryViewAndReportsAFailingOne() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			RefreshView broken = new RefreshView(true);
			RefreshView good = new RefreshView(false);
			WorkbenchFixture.edt(() -> {
				wb.getPerspective().addView(broken);
				wb.getPerspective().addView(good);
				return null;
			});
			WorkbenchFixture.click(wb, "Project", "Refresh");
			// With a null button, answer only waits for any showing dialog and returns it without
			// clicking, so its title and text can be read before OK closes it.
			JDialog dialog = WorkbenchFixture.answer(null);
			assertEquals("Information", dialog.getTitle());
			assertTrue(text(dialog).contains("view cannot refresh"), text(dialog));
			WorkbenchFixture.answer("OK");
			WorkbenchFixture.idle();
			assertEquals(1, good.refreshes);
			// The window still has its menu bar after the failing refresh.
			assertNotNull(WorkbenchFixture.frame(wb).getJMenuBar());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * Collects the text of every JLabel anywhere below the container, depth first, each followed
	 * by a space; a JLabel is itself a Container and is also descended into, which adds nothing
	 * when it has no children. For labels "a" and "b" the result is "a b ".
	 */
	private static String text(Container c) {
		String s = "";
		for (Component child : c.getComponents()) {
			if (child instanceof JLabel) {
				s += ((JLabel) child).getText() + " ";
			}
			if (child instanceof Container) {
				s += text((Container) child);
			}
		}
		return s;
	}

	/**
	 * Three views get three different window states, the layout is saved, every view is closed,
	 * and the layout is loaded again; the views must come back in order with their providers, the
	 * clipboard view minimized with normal bounds 10,20,300,200, the scratchpad maximized and the
	 * file explorer detached into its own showing window.
	 */
	@Test
	void savedLayoutRestoresEachViewWithItsBoundsAndState() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "View", "Clipboard");
			WorkbenchFixture.click(wb, "View", "Scratchpad");
			WorkbenchFixture.click(wb, "View", "File Explorer");
			DefaultPerspective pers = (DefaultPerspective) wb.getPerspective();
			DesktopView desk = desktop(wb);
			// Views are taken by index in the order the menu clicks opened them, the order the
			// restored layout must keep.
			View clip = pers.getViewAt(0);
			View scratch = pers.getViewAt(1);
			View files = pers.getViewAt(2);
			Rectangle bounds = new Rectangle(10, 20, 300, 200);
			DefaultPerspective.PreferencesImpl prefs = new DefaultPerspective.PreferencesImpl();
			WorkbenchFixture.edt(() -> {
				desk.setViewBounds(clip, bounds);
				desk.setViewMinimized(clip, true);
				desk.setViewMaximized(scratch, true);
				assertTrue(desk.detachView(files));
				// Saved while all three views are still open and in their states; closing them
				// afterwards empties the perspective, as the count check shows.
				pers.savePreferences(prefs);
				clip.close();
				scratch.close();
				files.close();
				return null;
			});
			assertEquals(0, pers.getViewCount());
			// KEY_VIEW_COUNT holds the number of saved views, three here.
			assertEquals(3, prefs.getInt(DefaultPerspective.KEY_VIEW_COUNT));

			WorkbenchFixture.edt(() -> {
				pers.loadPreferences(prefs);
				return null;
			});
			// idle lets whatever loadPreferences queued on the Swing thread finish before the
			// views are counted.
			WorkbenchFixture.idle();
			assertEquals(3, pers.getViewCount());
			View clip2 = pers.getViewAt(0);
			View scratch2 = pers.getViewAt(1);
			View files2 = pers.getViewAt(2);
			assertEquals("ClipboardViewProvider", clip2.getProvider().getId());
			assertEquals("ScratchpadViewProvider", scratch2.getProvider().getId());
			assertEquals("FileExplorerViewProvider", files2.getProvider().getId());
			// The normal bounds are compared because the clipboard view is minimized; they are the
			// bounds set before minimizing.
			assertEquals(bounds, desk.getViewNormalBounds(clip2));
			assertTrue(desk.isViewMinimized(clip2));
			assertTrue(desk.isViewMaximized(scratch2));
			assertFalse(desk.isViewMaximized(clip2));
			assertTrue(desk.isViewDetached(files2));
			assertTrue(SwingUtilities.getWindowAncestor(files2.getComponent()).isShowing());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * Entry 0 names a provider that does not exist; entry 1 names the clipboard provider with
	 * bounds stored as a String instead of a Rectangle plus a minimized flag. Loading must skip
	 * entry 0, open only the clipboard view, and leave it unminimized.
	 */
	@Test
	void layoutSkipsAnUnknownProviderAndBoundsThatAreNoRectangle() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultPerspective pers = (DefaultPerspective) wb.getPerspective();
			DefaultPerspective.PreferencesImpl prefs = new DefaultPerspective.PreferencesImpl();
			// Keys are the view index, a dot and the property name, with the count under
			// KEY_VIEW_COUNT.
			prefs.setInt(DefaultPerspective.KEY_VIEW_COUNT, 2);
			prefs.setObject("0.provider", "NoSuchViewProvider");
			prefs.setObject("1.provider", "ClipboardViewProvider");
			prefs.setObject("1.bounds", "0,0,10,10");
			prefs.setObject("1.minimized", Boolean.TRUE);
			WorkbenchFixture.edt(() -> {
				pers.loadPreferences(prefs);
				// a perspective outside any workbench loads nothing
				DefaultPerspective loose = new DefaultPerspective();
				loose.loadPreferences(prefs);
				assertEquals(0, loose.getViewCount());
				return null;
			});
			WorkbenchFixture.idle();
			// The skipped entry leaves no gap, so the clipboard view sits at index 0.
			assertEquals(1, pers.getViewCount());
			View clip = pers.getViewAt(0);
			assertEquals("ClipboardViewProvider", clip.getProvider().getId());
			// without usable bounds the saved window state is not applied
			assertFalse(desktop(wb).isViewMinimized(clip));
			// Its internal frame is showing, as for a window opened without any saved state.
			assertTrue(desktop(wb).getInternalFrame(clip).isShowing());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}
}
