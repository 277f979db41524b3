package com.dravivik.util.workbench;

import com.dravivik.util.Platform;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

/**
 * Starts the workbench the way WorkbenchMain joins it, each time on a new, empty store directory,
 * and helps the tests to use it as a person would: menu entries, dialog buttons, the Swing thread.
 */
final class WorkbenchFixture {

	private WorkbenchFixture() {
	}

	/**
	 * Loads the descriptor into the platform (new plugins, a new workspace on a new temporary
	 * store), then creates and shows a workbench on the Swing thread.
	 */
	static DefaultWorkbench open() throws Exception {
		File store = Files.createTempDirectory("workbench").toFile();
		System.setProperty("workbench.dir", store.getPath());
		Platform.getInstance().load(WorkbenchMain.class.getResource(WorkbenchMain.DESCRIPTOR));
		return edt(() -> {
			DefaultWorkbench wb = WorkbenchMain.createWorkbench();
			wb.show();
			return wb;
		});
	}

	/**
	 * Closes the workbench through its own shutdown; a refused shutdown disposes the window.
	 */
	static void close(DefaultWorkbench wb) throws Exception {
		if (!wb.shutdownNormally()) {
			edt(() -> {
				wb.dispose();
				return null;
			});
		}
	}

	/** Closes the workbench, answering the scratchpad's "Discard ?" prompt with Yes while it shows. */
	static void closeDiscarding(DefaultWorkbench wb) throws Exception {
		Thread t = new Thread(() -> {
			try {
				close(wb);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		long end = System.currentTimeMillis() + 10000;
		while (t.isAlive() && System.currentTimeMillis() < end) {
			AbstractButton yes = edt(() -> {
				for (Window w : Window.getWindows()) {
					AbstractButton b = w.isShowing() ? button(w, "Yes") : null;
					if (b != null) {
						return b;
					}
				}
				return null;
			});
			if (yes != null) {
				// an option pane resets its value once it has been shown: click after that
				Thread.sleep(300);
				edt(() -> {
					yes.doClick(0);
					return null;
				});
			}
			t.join(50);
		}
	}

	/** Runs the call on the Swing thread and returns its result. */
	static <T> T edt(Callable<T> call) throws Exception {
		Object[] result = new Object[1];
		Exception[] failure = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				result[0] = call.call();
			} catch (Exception e) {
				failure[0] = e;
			}
		});
		if (failure[0] != null) {
			throw failure[0];
		}
		return (T) result[0];
	}

	/** The main window of the workbench. */
	static JFrame frame(DefaultWorkbench wb) {
		return (JFrame) SwingUtilities.getWindowAncestor(wb.getPerspective().getComponent());
	}

	/** The entry of the menu bar's menu, looked up in submenus too; null when there is none. */
	static JMenuItem menuItem(DefaultWorkbench wb, String menu, String item) throws Exception {
		return edt(() -> {
			JMenuBar bar = frame(wb).getJMenuBar();
			for (int i = 0; i < bar.getMenuCount(); i++) {
				if (menu.equals(bar.getMenu(i).getText())) {
					return find(bar.getMenu(i), item);
				}
			}
			return null;
		});
	}

	private static JMenuItem find(JMenu menu, String item) {
		for (Component c : menu.getMenuComponents()) {
			if (c instanceof JMenuItem && item.equals(((JMenuItem) c).getText())) {
				return (JMenuItem) c;
			}
			if (c instanceof JMenu) {
				JMenuItem found = find((JMenu) c, item);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the menu entry as a person would and waits until the Swing thread has handled it. */
	static void click(DefaultWorkbench wb, String menu, String item) throws Exception {
		JMenuItem mi = menuItem(wb, menu, item);
		if (mi == null) {
			throw new AssertionError("no menu entry " + menu + "/" + item);
		}
		SwingUtilities.invokeLater(() -> mi.doClick(0));
		idle();
	}

	/**
	 * Gives the component the focus, as a click would, and waits until it holds it: a dialog that
	 * has just closed may hand the focus back to the window's last owner after a first request.
	 */
	static void focus(Component c) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (!edt(() -> c.isFocusOwner())) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("no focus for " + c.getClass().getName());
			}
			SwingUtilities.invokeLater(() -> c.requestFocus());
			Thread.sleep(50);
		}
		idle();
	}

	/** Waits until the Swing thread has handled what was queued so far. */
	static void idle() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
		});
	}

	/**
	 * Waits for a dialog showing a button with the given text, returns the dialog and, unless the
	 * button text is null, clicks that button.
	 */
	static JDialog answer(String button) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			JDialog dialog = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && (button == null || button(w, button) != null)) {
						return (JDialog) w;
					}
				}
				return null;
			});
			if (dialog != null) {
				if (button != null) {
					// an option pane resets its value once it has been shown: click after that
					Thread.sleep(300);
					AbstractButton b = button(dialog, button);
					SwingUtilities.invokeLater(() -> b.doClick(0));
					idle();
				}
				return dialog;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with the button " + button);
	}

	/** The first component of that type in the container, or null. */
	static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first button with that text in the container, or null. */
	static AbstractButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
				return (AbstractButton) child;
			}
			if (child instanceof Container) {
				AbstractButton b = button((Container) child, text);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}
}
