/*
 * Drives the workbench's View menu: it opens each declared provider's view, changes the state of
 * the selected view and closes views. After each step it checks the DesktopView's internal frames
 * and the perspective's view list. Entries that act on the selected view are enabled only once
 * focus reaches it, so use and poll wait for them. Save and discard prompts are modal, so the
 * clicks that raise them are queued and the prompts answered through WorkbenchFixture.answer.
 * DirtyView counts its save calls and becomes clean only when saveable is set, so the close test
 * can check that a save leaving it dirty keeps it open.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.Test;

/**
 * Opens each declared view from View / Open View, maximizes, minimizes, restores,
 * detaches, reattaches and closes the selected view through the View menu.
 */
class ViewJobsTest {

	/** The providers the descriptor declares, as their Open View entries read. */
	private static final String[] VIEWS = { "Projects", "Scratchpad", "Clipboard", "Constructor",
			"Customizer", "File Explorer" };

	/** A view that counts as changed until it is saved, if saving is allowed. */
	static class DirtyView extends ComponentView {
		/**
		 * This is false unless a test sets it, and no test does, so save never clears the dirty
		 * flag.
		 */
		boolean saveable;
		int saves;

		DirtyView() {
			super(new JLabel("changed"));
			setTitle("Dirty");
			// The view starts dirty, so closing it always raises the save prompt first.
			setDirty(true);
		}

		public void save() throws Exception {
			saves++;
			if (saveable) {
				setDirty(false);
			}
		}
	}

	private static DesktopView desktop(DefaultWorkbench wb) {
		// The cast expects the perspective's content view to be a DesktopView. Any other type
		// throws ClassCastException.
		return (DesktopView) ((DefaultPerspective) wb.getPerspective()).getContentView();
	}

	/** Opens the view through the Open View menu and returns the view it added. */
	private static View openView(DefaultWorkbench wb, String name) throws Exception {
		// The new view is appended after the existing ones. With two views open, for example, it
		// is found at index 2.
		int before = wb.getPerspective().getViewCount();
		WorkbenchFixture.click(wb, "View", name);
		assertEquals(before + 1, (int) WorkbenchFixture.edt(() -> wb.getPerspective().getViewCount()), name);
		return WorkbenchFixture.edt(() -> wb.getPerspective().getViewAt(before));
	}

	@Test
	void openViewMenuOpensEachDeclaredViewAsAShowingFrame() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			JMenu menu = (JMenu) WorkbenchFixture.menuItem(wb, "View", "Open View");
			// The Open View menu has one entry per declared provider: six.
			assertEquals(VIEWS.length, (int) WorkbenchFixture.edt(() -> menu.getMenuComponentCount()));
			for (String name : VIEWS) {
				View view = openView(wb, name);
				assertEquals(name, view.getTitle());
				assertNotNull(view.getProvider());
				JInternalFrame frame = desktop(wb).getInternalFrame(view);
				assertTrue(frame.isShowing(), name);
				assertEquals(name, frame.getTitle());
				assertSame(view, wb.getPerspective().getSelectedView(), name);
			}
			// the public call reuses an open view unless a new one is asked for
			View clip = WorkbenchFixture.edt(() -> WorkbenchUtilities.openView(wb, "ClipboardViewProvider", false));
			assertEquals("Clipboard", clip.getTitle());
			assertEquals(VIEWS.length, wb.getPerspective().getViewCount());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	@Test
	void maximizeMinimizeAndRestoreActOnTheSelectedView() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			View view = openView(wb, "Clipboard");
			DesktopView desk = desktop(wb);
			use(wb, "Maximize View");
			assertTrue(desk.isViewMaximized(view));
			// maximizeView returns false when the view is already maximized. minimizeView below
			// behaves the same way.
			assertFalse(WorkbenchFixture.edt(() -> wb.getPerspective().maximizeView(view)), "already maximized");
			use(wb, "Restore View");
			assertFalse(desk.isViewMaximized(view));
			use(wb, "Minimize View");
			assertTrue(desk.isViewMinimized(view));
			assertFalse(WorkbenchFixture.edt(() -> wb.getPerspective().minimizeView(view)), "already minimized");
			use(wb, "Restore View");
			assertFalse(desk.isViewMinimized(view));
			// the frame comes back at the end of the restore animation
			poll(desk.getInternalFrame(view)::isShowing);
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	@Test
	void detachMovesTheViewIntoItsOwnWindowAndRestoreOrIconifyBringsItBack() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			View view = openView(wb, "Scratchpad");
			DesktopView desk = desktop(wb);
			Component content = view.getComponent();
			use(wb, "Detach View");
			assertTrue(desk.isViewDetached(view));
			// After detaching, the content's window ancestor is a separate window titled after the
			// view, and the internal frame is hidden.
			Window window = WorkbenchFixture.edt(() -> javax.swing.SwingUtilities.getWindowAncestor(content));
			assertTrue(window != WorkbenchFixture.frame(wb) && window.isShowing());
			assertEquals("Scratchpad", ((Frame) window).getTitle());
			assertFalse(desk.getInternalFrame(view).isVisible());

			use(wb, "Restore View");
			assertFalse(desk.isViewDetached(view));
			assertFalse(window.isShowing());
			assertTrue(desk.getInternalFrame(view).isShowing());
			assertSame(WorkbenchFixture.frame(wb), WorkbenchFixture.edt(() -> javax.swing.SwingUtilities.getWindowAncestor(content)));

			// iconifying the detached window reattaches the view
			assertTrue(WorkbenchFixture.edt(() -> wb.getPerspective().detachView(view)));
			// as the window system reports it (the test display has no window manager)
			WorkbenchFixture.edt(() -> {
				// This is dispatched directly on the Swing thread, since iconifying raises no
				// modal dialog.
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ICONIFIED));
				return null;
			});
			// The view is reattached after the event is handled, so its state is polled.
			poll(() -> !desk.isViewDetached(view));
			assertTrue(desk.getInternalFrame(view).isShowing());

			// the close box of the detached window closes the view
			assertTrue(WorkbenchFixture.edt(() -> wb.getPerspective().detachView(view)));
			WorkbenchFixture.edt(() -> {
				// Closing the detached window removes the view from the perspective instead of
				// reattaching it.
				window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING));
				return null;
			});
			assertFalse(window.isShowing());
			assertFalse(has(wb, view));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	@Test
	void closeViewAsksToSaveADirtyViewAndCancelOrAStillDirtySaveKeepItOpen() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DirtyView view = WorkbenchFixture.edt(() -> {
				DirtyView v = new DirtyView();
				// A view added directly, not through the menu, also becomes the selected view.
				wb.getPerspective().addView(v);
				return v;
			});
			assertSame(view, wb.getPerspective().getSelectedView());
			JMenuItem close = WorkbenchFixture.menuItem(wb, "View", "Close View");
			poll(close::isEnabled);

			// The click is queued because the save prompt is modal. Cancel keeps the view open
			// without saving.
			javax.swing.SwingUtilities.invokeLater(() -> close.doClick(0));
			assertNotNull(WorkbenchFixture.answer("Cancel"));
			WorkbenchFixture.idle();
			assertTrue(has(wb, view));

			javax.swing.SwingUtilities.invokeLater(() -> close.doClick(0));
			WorkbenchFixture.answer("Yes");
			WorkbenchFixture.idle();
			// Yes calls save once. saveable is false, so the view stays dirty and stays open.
			assertEquals(1, view.saves);
			assertTrue(has(wb, view), "still dirty after saving");

			// the frame's close box asks the same; No closes without saving
			JInternalFrame frame = desktop(wb).getInternalFrame(view);
			// The internal frame's default close action raises the same prompt. No closes the view
			// without another save, so the count stays 1.
			javax.swing.SwingUtilities.invokeLater(frame::doDefaultCloseAction);
			WorkbenchFixture.answer("No");
			WorkbenchFixture.idle();
			assertEquals(1, view.saves);
			assertFalse(has(wb, view));
			assertFalse(frame.isShowing());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	@Test
	void closingAScratchpadWithTransientObjectsNeedsYesToDiscard() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			ScratchpadView pad = (ScratchpadView) openView(wb, "Scratchpad");
			// A bean held by the scratchpad makes Close View ask "Discard ?". No keeps the view,
			// and Yes closes it.
			WorkbenchFixture.edt(() -> pad.addBean(new java.util.ArrayList()));
			JMenuItem close = WorkbenchFixture.menuItem(wb, "View", "Close View");
			poll(close::isEnabled);
			javax.swing.SwingUtilities.invokeLater(() -> close.doClick(0));
			assertEquals("Discard ?", WorkbenchFixture.answer("No").getTitle());
			WorkbenchFixture.idle();
			assertTrue(has(wb, pad));
			javax.swing.SwingUtilities.invokeLater(() -> close.doClick(0));
			WorkbenchFixture.answer("Yes");
			WorkbenchFixture.idle();
			assertFalse(has(wb, pad));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * Clicks the View menu entry once it is enabled: the entries on the selected view follow the
	 * keyboard focus, which reaches a new frame a little later.
	 */
	private static void use(DefaultWorkbench wb, String item) throws Exception {
		JMenuItem mi = WorkbenchFixture.menuItem(wb, "View", item);
		poll(mi::isEnabled);
		WorkbenchFixture.click(wb, "View", item);
	}

	/**
	 * The search compares by identity over the perspective's views, on the Swing thread.
	 */
	private static boolean has(DefaultWorkbench wb, View view) throws Exception {
		return WorkbenchFixture.edt(() -> {
			Perspective p = wb.getPerspective();
			for (int i = 0; i < p.getViewCount(); i++) {
				if (p.getViewAt(i) == view) {
					return true;
				}
			}
			return false;
		});
	}

	/**
	 * This interface lets poll take method references to checks that throw checked exceptions.
	 */
	private interface Check {
		boolean ok() throws Exception;
	}

	private static void poll(Check check) throws Exception {
		// The deadline is 5 seconds, with a check every 20 ms, evaluated on the Swing thread.
		long end = System.currentTimeMillis() + 5000;
		while (!WorkbenchFixture.edt(check::ok)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(20);
		}
	}
}
