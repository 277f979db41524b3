package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.Platform;
import com.dravivik.util.beans.CustomizerProvider;
import com.dravivik.util.beans.IconProvider;
import com.dravivik.util.swing.AbstractLookAndFeelType;
import com.dravivik.util.swing.BackgroundPanel;
import com.dravivik.util.swing.LookAndFeelManager;
import com.dravivik.util.swing.LookAndFeelStyle;
import com.dravivik.util.tooling.TMenu;
import com.dravivik.util.tooling.ToolProvider;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Label;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.beans.beancontext.BeanContext;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.LookAndFeel;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.Test;

/**
 * Container views on the desktop, look-and-feel types and providers of
 * the workbench plugin, animated frame changes, and the desktop's background, pop-up and
 * auto-hide of detached windows.
 */
class DesktopJobsTest {

	/** An embedded window, a tabbed view and a grid-bag view shown on the desktop. */
	@Test
	void containerViewsHostComponents() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			JFrame source = WorkbenchFixture.edt(() -> {
				JFrame f = new JFrame("Embedded source");
				JMenuBar bar = new JMenuBar();
				bar.add(new JMenu("Tools"));
				f.setJMenuBar(bar);
				f.getContentPane().add(new JLabel("embedded content"));
				f.pack();
				f.setVisible(true);
				return f;
			});
			EmbeddedWindowView embedded = WorkbenchFixture.edt(() -> {
				EmbeddedWindowView v = new EmbeddedWindowView(source);
				wb.getPerspective().addView(v);
				return v;
			});
			JInternalFrame frame = frameOf(embedded);
			assertEquals("Embedded source", frame.getTitle());
			assertTrue(frame.isShowing());
			assertFalse(source.isVisible());
			assertSame(source.getJMenuBar(), WorkbenchFixture.find(frame, JMenuBar.class));
			assertTrue(WorkbenchFixture.find(frame, JLabel.class).isShowing());

			TabbedView tabs = new TabbedView();
			GridBagView grid = new GridBagView();
			JLabel right = new JLabel("right");
			WorkbenchFixture.edt(() -> {
				grid.addView(tabs, constraints(0));
				grid.addView(new ComponentView(right), constraints(1));
				tabs.addChild(titled("A title longer than sixteen"));
				tabs.addChild(titled("Short"));
				wb.getPerspective().addView(grid);
				return null;
			});
			JTabbedPane pane = (JTabbedPane) tabs.getComponent();
			assertEquals("A title longer t..    ", pane.getTitleAt(0));
			assertEquals("Short    ", pane.getTitleAt(1));
			assertEquals(1, pane.getSelectedIndex());
			GridBagLayout layout = (GridBagLayout) ((Container) grid.getComponent()).getLayout();
			assertEquals(1, layout.getConstraints(right).gridx);
			assertEquals(0, layout.getConstraints(pane).gridx);
			assertTrue(frameOf(grid).isShowing() && right.isShowing());

			// a plain frame with several children hands all of them over
			Frame plain = new Frame("Plain");
			plain.setLayout(new FlowLayout());
			Label one = new Label("one");
			Label two = new Label("two");
			plain.add(one);
			plain.add(two);
			new EmbeddedWindowView(plain);
			assertEquals(0, plain.getComponentCount());
			assertSame(one.getParent(), two.getParent());

			// a window without content cannot be embedded
			RuntimeException e = assertThrows(RuntimeException.class, () -> new EmbeddedWindowView(new Frame()));
			assertTrue(e.getMessage().startsWith("No window content component found"), e.getMessage());
			source.dispose();
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/**
	 * The installed look-and-feels and the declared look-and-feel types, icon and
	 * customizer providers reach the plugin, and its types are registered with the manager.
	 */
	@Test
	void lookAndFeelTypesAndProvidersAreRegistered() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultWorkbenchPlugin plugin = (DefaultWorkbenchPlugin) WorkbenchUtilities.getWorkbenchPlugin();
			BeanContext toolProviders = plugin.getToolProviders();
			File descriptor = File.createTempFile("extensions", ".properties");
			String self = DesktopJobsTest.class.getName();
			Files.write(descriptor.toPath(), String.join("\n",
					"point.com.dravivik.util.tooling.ToolProvider = com.dravivik.util.workbench.WorkbenchPlugin",
					"ext.testTools.point = com.dravivik.util.tooling.ToolProvider",
					"ext.testTools.class = " + self + "$Provider",
					"point.com.dravivik.util.swing.LookAndFeelType = com.dravivik.util.workbench.WorkbenchPlugin",
					"point.com.dravivik.util.beans.IconProvider = com.dravivik.util.workbench.WorkbenchPlugin",
					"point.com.dravivik.util.beans.CustomizerProvider = com.dravivik.util.workbench.WorkbenchPlugin",
					"ext.testLaf.point = com.dravivik.util.swing.LookAndFeelType",
					"ext.testLaf.class = " + self + "$RecordingType",
					"ext.testLaf.name = Recording",
					"ext.testIcons.point = com.dravivik.util.beans.IconProvider",
					"ext.testIcons.class = " + self + "$Provider",
					"ext.testCustomizers.point = com.dravivik.util.beans.CustomizerProvider",
					"ext.testCustomizers.class = " + self + "$Provider").getBytes());
			Platform.getInstance().load(descriptor.toURI().toURL());
			// the provider joins the context that was built before it came
			assertTrue(toolProviders.iterator().next() instanceof Provider);

			BeanContext types = plugin.getLookAndFeelTypes();
			List names = new ArrayList();
			RecordingType recording = null;
			for (Iterator i = types.iterator(); i.hasNext();) {
				Object t = i.next();
				if (t instanceof RecordingType) {
					recording = (RecordingType) t;
				} else {
					names.add(((AbstractLookAndFeelType) t).getName());
				}
			}
			List installed = new ArrayList();
			for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
				installed.add(info.getName());
			}
			assertEquals(new TreeSet(installed), new TreeSet(names));
			assertNotNull(recording, "declared type missing");
			assertEquals(1, types.size() - installed.size());

			// the manager reaches the registered type, and no longer after its removal
			LookAndFeelManager manager = plugin.getLookAndFeelManager();
			recording.asked = 0;
			manager.installLookAndFeel("Recording", null);
			assertEquals(1, recording.asked);
			types.remove(recording);
			manager.installLookAndFeel("Recording", null);
			assertEquals(1, recording.asked);

			assertTrue(plugin.getIconProviders().iterator().next() instanceof Provider);
			assertEquals(1, plugin.getIconProviders().size());
			assertTrue(plugin.getCustomizerProviders().iterator().next() instanceof Provider);
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** Minimize, restore and close of a view frame are animated on the desktop. */
	@Test
	void frameChangesAreAnimated() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "View", "Clipboard");
			WorkbenchFixture.click(wb, "View", "Clipboard");
			View first = wb.getPerspective().getViewAt(0);
			View second = wb.getPerspective().getViewAt(1);
			JInternalFrame frame = frameOf(second);
			JDesktopPane desktop = frame.getDesktopPane();
			assertTrue(frame.isSelected());

			// the frame is replaced at once by a shrinking snapshot; its icon and the next frame follow
			assertTrue(clickAnimates(wb, "Minimize View"));
			assertTrue(frame.isIcon());
			assertFalse(frame.isShowing());
			assertSame(desktop, frame.getDesktopIcon().getParent());
			assertTrue(frameOf(first).isSelected());
			awaitAnimationEnd(wb);

			assertTrue(WorkbenchFixture.edt(() -> {
				second.toFront();
				return animatingNow(wb);
			}));
			assertFalse(frame.isIcon());
			assertNull(frame.getDesktopIcon().getParent());
			awaitAnimationEnd(wb);
			assertSame(desktop, frame.getParent());
			assertTrue(frame.isSelected());

			assertTrue(clickAnimates(wb, "Close View"));
			assertFalse(frame.isShowing());
			awaitAnimationEnd(wb);
			assertEquals(1, wb.getPerspective().getViewCount());

			// switched off, the frame iconifies plainly; its icon stays within the desktop's extent
			((DefaultPerspective) wb.getPerspective()).setWindowAnimationEnabled(false);
			JInternalFrame low = frameOf(first);
			WorkbenchFixture.edt(() -> {
				first.toFront();
				desktop.getDesktopManager().setBoundsForFrame(low, 0, 2000, 200, 100);
				return null;
			});
			assertFalse(clickAnimates(wb, "Minimize View"));
			assertTrue(low.isIcon());
			assertTrue(WorkbenchFixture.edt(() -> new Rectangle(desktop.getPreferredSize())
					.contains(low.getDesktopIcon().getBounds())));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** The desktop's colour and image, and its pop-up menu from the descriptor. */
	@Test
	void desktopBackgroundAndPopup() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultPerspective pers = (DefaultPerspective) wb.getPerspective();
			WorkbenchFixture.edt(() -> {
				pers.setDefaultBackground(Color.red);
				return null;
			});
			assertEquals(Color.red.getRGB(), desktopPixel(wb));

			File png = File.createTempFile("tile", ".png");
			BufferedImage tile = new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 4; x++) {
				for (int y = 0; y < 4; y++) {
					tile.setRGB(x, y, Color.green.getRGB());
				}
			}
			ImageIO.write(tile, "png", png);
			WorkbenchFixture.edt(() -> {
				pers.setCustomBackgroundURL(png.toURI().toString());
				pers.setCustomBackgroundEnabled(true);
				return null;
			});
			assertEquals(Color.green.getRGB(), desktopPixel(wb));
			// an image that cannot be read keeps the colour
			WorkbenchFixture.edt(() -> {
				pers.setCustomBackgroundURL(new File(png.getParentFile(), "missing.png").toURI().toString());
				return null;
			});
			assertEquals(Color.red.getRGB(), desktopPixel(wb));

			// right-click on the empty desktop: the declared pop-up; Preferences... opens its view
			JPopupMenu popup = rightClickDesktop(wb);
			assertNotNull(popup, "no desktop pop-up");
			assertNotNull(WorkbenchFixture.button(popup, "Refresh"));
			release(WorkbenchFixture.button(popup, "Preferences..."));
			assertNotNull(wb.getPerspective().getViewOfType(PreferencesView.class));

			// an empty group gives no pop-up
			pers.setContextMenuGroup(new TMenu());
			assertNull(rightClickDesktop(wb));
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** A detached view's window hides while the workbench is iconified and comes back. */
	@Test
	void detachedWindowsHideWithTheIconifiedWorkbench() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			((DefaultPerspective) wb.getPerspective()).setAutoHideDetachedViews(true);
			WorkbenchFixture.click(wb, "View", "Clipboard");
			WorkbenchFixture.click(wb, "View", "Detach View");
			Frame detached = (Frame) SwingUtilities.getWindowAncestor(wb.getPerspective().getViewAt(0).getComponent());
			assertTrue(detached instanceof WorkbenchContainer && detached.isVisible());
			awaitActive(detached, true);

			windowEvent(wb, WindowEvent.WINDOW_ICONIFIED);
			assertFalse(detached.isVisible());
			awaitActive(detached, false);
			windowEvent(wb, WindowEvent.WINDOW_DEICONIFIED);
			assertTrue(detached.isVisible());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** Focus going from the workbench to another program hides its detached windows. */
	@Test
	void detachedWindowsHideWhenTheWorkbenchLosesFocus() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			((DefaultPerspective) wb.getPerspective()).setAutoHideDetachedViews(true);
			WorkbenchFixture.click(wb, "View", "Clipboard");
			WorkbenchFixture.click(wb, "View", "Detach View");
			Frame detached = (Frame) SwingUtilities.getWindowAncestor(wb.getPerspective().getViewAt(0).getComponent());
			// the detached window takes the focus, then loses it to another program; the test
			// sends those events itself, so the window may take no real focus from here on
			awaitActive(detached, true);
			WorkbenchFixture.edt(() -> {
				detached.setFocusableWindowState(false);
				detached.dispatchEvent(new WindowEvent(detached, WindowEvent.WINDOW_DEACTIVATED));
				return null;
			});
			WorkbenchFixture.idle();
			assertFalse(detached.isVisible());
			windowEvent(wb, WindowEvent.WINDOW_ACTIVATED);
			assertTrue(detached.isVisible());
		} finally {
			WorkbenchFixture.close(wb);
		}
	}

	// ---------------------------------------------------- declared look-and-feel extensions

	/** A declared look-and-feel type that counts how often a look-and-feel is asked of it. */
	public static class RecordingType extends AbstractLookAndFeelType {
		int asked;

		public LookAndFeel getLookAndFeel(LookAndFeelStyle style) {
			asked++;
			return null;
		}
	}

	/** A declared icon, customizer and tool provider. */
	public static class Provider implements IconProvider, CustomizerProvider, ToolProvider {
	}

	// ---------------------------------------------------------------- helpers

	private static JInternalFrame frameOf(View v) throws Exception {
		return WorkbenchFixture.edt(() -> (JInternalFrame) SwingUtilities.getAncestorOfClass(JInternalFrame.class, v.getComponent()));
	}

	private static View titled(String title) {
		ComponentView v = new ComponentView(new JLabel(title));
		v.setTitle(title);
		return v;
	}

	private static GridBagConstraints constraints(int gridx) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = gridx;
		return gbc;
	}

	/** Clicks the View menu entry and tells whether an animation runs right after it. */
	private static boolean clickAnimates(DefaultWorkbench wb, String item) throws Exception {
		AbstractButton mi = WorkbenchFixture.menuItem(wb, "View", item);
		return WorkbenchFixture.edt(() -> {
			mi.doClick(0);
			return animatingNow(wb);
		});
	}

	private static boolean animating(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> animatingNow(wb));
	}

	/** Whether an animation's snapshot is on the workbench window (on the Swing thread). */
	private static boolean animatingNow(DefaultWorkbench wb) {
		return WorkbenchFixture.find(WorkbenchFixture.frame(wb).getLayeredPane(), AnimationEffects.AnimationComponent.class) != null;
	}

	private static void awaitAnimationEnd(DefaultWorkbench wb) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (animating(wb)) {
			assertTrue(System.currentTimeMillis() < end, "animation does not end");
			Thread.sleep(20);
		}
		WorkbenchFixture.idle();
	}

	/** The colour the desktop shows in its lower right corner. */
	private static int desktopPixel(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> {
			BackgroundPanel back = WorkbenchFixture.find(WorkbenchFixture.frame(wb).getContentPane(), BackgroundPanel.class);
			BufferedImage img = new BufferedImage(back.getWidth(), back.getHeight(), BufferedImage.TYPE_INT_RGB);
			back.paint(img.getGraphics());
			return img.getRGB(back.getWidth() - 5, back.getHeight() - 5) | 0xff000000;
		});
	}

	/** Right-clicks the empty desktop and returns the pop-up menu that shows, or null. */
	private static JPopupMenu rightClickDesktop(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> {
			JDesktopPane desktop = WorkbenchFixture.find(WorkbenchFixture.frame(wb).getContentPane(), JDesktopPane.class);
			Rectangle r = desktop.getVisibleRect();
			MouseEvent e = new MouseEvent(desktop, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(),
					InputEvent.BUTTON3_DOWN_MASK, r.width - 5, r.height - 5, 1, true, MouseEvent.BUTTON3);
			desktop.dispatchEvent(e);
			for (MenuElement m : MenuSelectionManager.defaultManager().getSelectedPath()) {
				if (m instanceof JPopupMenu && ((JPopupMenu) m).getInvoker() == desktop) {
					return (JPopupMenu) m;
				}
			}
			return null;
		});
	}

	/** Releases the mouse over the menu entry, which closes its pop-up and then runs the entry. */
	private static void release(AbstractButton item) throws Exception {
		SwingUtilities.invokeLater(() -> item.dispatchEvent(new MouseEvent(item, MouseEvent.MOUSE_RELEASED,
				System.currentTimeMillis(), 0, 5, 5, 1, false, MouseEvent.BUTTON1)));
		WorkbenchFixture.idle();
	}

	/** Waits a while until the window system has made the window (in)active, as it does on its own. */
	private static void awaitActive(Window w, boolean active) throws Exception {
		long end = System.currentTimeMillis() + 3000;
		while (w.isActive() != active && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		WorkbenchFixture.idle();
	}

	/** Sends the workbench window the event its window system would send. */
	private static void windowEvent(DefaultWorkbench wb, int id) throws Exception {
		WorkbenchFixture.edt(() -> {
			JFrame f = WorkbenchFixture.frame(wb);
			f.dispatchEvent(new WindowEvent(f, id));
			return null;
		});
		WorkbenchFixture.idle();
	}

}
