/*
 * Checks the tool model. Groups (menu bar, menu, tool bar, status bar) build Swing components for
 * their children in priority order. Actions are invoked through their built items and find the
 * context those items were built in. Conditions named as context properties drive enabling, built
 * instances follow children added or removed later, and refresh pushes changed texts into what was
 * built. Small subclasses record invokes and group events, and menu builds a TMenu from an array
 * of tools.
 */
package com.dravivik.util.tooling;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dravivik.util.beans.AbstractProperty;
import com.dravivik.util.status.StatusBar;
import com.dravivik.util.status.TStatusBar;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

import org.junit.jupiter.api.Test;

class ToolingTest {

	/**
	 * A concrete context with nothing added, enough to bind built components to.
	 */
	static class Context extends AbstractToolContext {
	}

	/** Records every invoke. */
	static class Action extends TAction {
		/**
		 * The argument of each invoke; the menu-item case shows it is the clicked item.
		 */
		List invoked = new ArrayList();

		Action(String text) {
			setText(text);
		}

		public void invoke(Object instance) {
			invoked.add(instance);
		}
	}

	/** A condition as the workbench publishes it: a property with a Boolean value. */
	public static class Condition extends AbstractProperty {
		/**
		 * Starts at FALSE, so tools bound to it begin disabled.
		 */
		public Condition() {
			super(null);
			setValue(Boolean.FALSE);
		}
	}

	/** Records the group events. */
	static class Events implements ToolListener {
		List log = new ArrayList();

		public void childrenAdded(ToolEvent ev) {
			// Only the first child of each event is logged, by its text.
			log.add("added " + ((Tool) ev.getChildren()[0]).getText());
		}

		public void childrenRemoved(ToolEvent ev) {
			log.add("removed " + ((Tool) ev.getChildren()[0]).getText());
		}

		public void toolChanged(Tool tool) {
			log.add("changed");
		}
	}

	/**
	 * Adds the children in array order; the built order still follows priority, as
	 * higherPriorityChildComesFirst shows.
	 */
	private static TMenu menu(String text, Tool[] children) {
		TMenu m = new TMenu();
		m.setText(text);
		for (int i = 0; i < children.length; i++) {
			m.addChild(children[i]);
		}
		return m;
	}

	@Test
	void groupsBuildMenuBarToolBarPopupAndStatusBarWithChildrenInOrder() {
		Context ctx = new Context();
		Action a = new Action("A");
		Action b = new Action("B");
		TMenuBar bar = new TMenuBar();
		bar.addChild(menu("File", new Tool[] { a, new TSeparator(), b }));
		bar.addChild(menu("Edit", new Tool[] {}));

		// Given a context and the Swing type to build, the bar yields one JMenu per child menu.
		JMenuBar mb = (JMenuBar) bar.createInstance(ctx, JMenuBar.class);
		assertEquals(2, mb.getMenuCount());
		assertEquals("File", mb.getMenu(0).getText());
		assertEquals("Edit", mb.getMenu(1).getText());
		JMenu file = mb.getMenu(0);
		assertEquals(3, file.getMenuComponentCount());
		assertEquals("A", ((JMenuItem) file.getMenuComponent(0)).getText());
		// In a menu a TSeparator becomes a JPopupMenu.Separator, in a tool bar a
		// JToolBar.Separator.
		assertTrue(file.getMenuComponent(1) instanceof JPopupMenu.Separator);
		assertEquals("B", ((JMenuItem) file.getMenuComponent(2)).getText());

		TToolBar tb = new TToolBar();
		tb.addChild(a);
		tb.addChild(new TSeparator());
		tb.addChild(b);
		// The one-argument form, with no context, still gives a JToolBar.
		JToolBar jtb = (JToolBar) tb.createInstance(null);
		assertEquals(3, jtb.getComponentCount());
		assertEquals("A", ((JButton) jtb.getComponent(0)).getText());
		assertTrue(jtb.getComponent(1) instanceof JToolBar.Separator);
		assertEquals("B", ((JButton) jtb.getComponent(2)).getText());

		// a pop-up from a menu group, with no context
		JPopupMenu popup = (JPopupMenu) menu("Popup", new Tool[] { a, b }).createInstance(null, JPopupMenu.class);
		assertEquals(2, popup.getComponentCount());
		assertEquals("B", ((JMenuItem) popup.getComponent(1)).getText());

		TStatusBar sb = new TStatusBar();
		sb.addChild(a);
		StatusBar status = (StatusBar) sb.createInstance(ctx, StatusBar.class);
		// The status bar gets one component for its one action.
		assertEquals(1, status.getComponentCount());
	}

	@Test
	void higherPriorityChildComesFirst() {
		TMenu m = new TMenu();
		Action low = new Action("low");
		Action high = new Action("high");
		// high is added second yet built first, because its priority is set above low's.
		high.setPriority(2.0);
		m.addChild(low);
		m.addChild(high);
		JMenu jm = (JMenu) m.createInstance(null, JMenu.class);
		assertEquals("high", ((JMenuItem) jm.getMenuComponent(0)).getText());
		assertEquals("low", ((JMenuItem) jm.getMenuComponent(1)).getText());
	}

	@Test
	void actionIsInvokedThroughItsMenuItemAndFindsItsContext() {
		Context ctx = new Context();
		Action a = new Action("A");
		JMenu jm = (JMenu) menu("M", new Tool[] { a }).createInstance(ctx, JMenu.class);
		JMenuItem item = (JMenuItem) jm.getMenuComponent(0);

		item.doClick();

		assertEquals(1, a.invoked.size());
		// invoke gets the clicked item, and the context is reached from that item; an item not
		// built from the tool, and null, give null.
		assertSame(item, a.invoked.get(0));
		assertSame(ctx, a.getToolContext(item));
		assertNull(a.getToolContext(new JMenuItem()));
		assertNull(a.getToolContext(null));
	}

	@Test
	void menuWithoutMenuForTheContextGivesNoInstanceAndUnboundMenusHaveNoContext() {
		final List seen = new ArrayList();
		TMenu m = new TMenu() {
			// With no context no menu is made, so createInstance returns null, as the first
			// assertion checks.
			protected JMenu createMenu(ToolContext context, Class type) {
				if (context == null) {
					return null;
				}
				JMenu jm = new JMenu();
				// as DynamicMenu does: refreshed before the menu is bound
				refreshInstance(jm);
				// Records the context while the menu is not yet bound, which is null; once
				// createInstance returns, the menu reports ctx and shows the text.
				seen.add(getToolContext(jm));
				return jm;
			}
		};
		m.setText("T");
		assertNull(m.createInstance(null, JMenu.class));
		Context ctx = new Context();
		JMenu jm = (JMenu) m.createInstance(ctx, JMenu.class);
		assertNull(seen.get(0));
		assertSame(ctx, m.getToolContext(jm));
		assertEquals("T", jm.getText());
	}

	@Test
	void enablingFollowsTheConditionProperty() {
		Context ctx = new Context();
		Condition cond = new Condition();
		// Tools refer to the condition by the name of this context property.
		ctx.setProperty("anyObjectSelected", cond);
		Action bound = new Action("bound");
		bound.setCondition("anyObjectSelected");
		Action free = new Action("free");
		Action unknown = new Action("unknown");
		// A name with no such property leaves the tool enabled.
		unknown.setCondition("noSuchProperty");
		TToolBar tb = new TToolBar();
		tb.addChild(bound);
		tb.addChild(free);
		tb.addChild(unknown);
		JToolBar jtb = (JToolBar) tb.createInstance(ctx, JToolBar.class);
		JButton b = (JButton) jtb.getComponent(0);

		assertFalse(b.isEnabled());
		assertTrue(jtb.getComponent(1).isEnabled());
		assertTrue(jtb.getComponent(2).isEnabled());

		cond.setValue(Boolean.TRUE);
		assertTrue(b.isEnabled());
		cond.setValue(Boolean.FALSE);
		assertFalse(b.isEnabled());

		// a new value for the name replaces the old condition, which no longer counts
		Condition next = new Condition();
		next.setValue(Boolean.TRUE);
		// The button now follows next and no longer reacts to cond, and a plain Boolean value
		// under the name also counts.
		ctx.setProperty("anyObjectSelected", next);
		assertTrue(b.isEnabled());
		cond.setValue(Boolean.FALSE);
		assertTrue(b.isEnabled());
		ctx.setProperty("anyObjectSelected", Boolean.FALSE);
		assertFalse(b.isEnabled());

		// a menu bound to a condition follows it too
		TMenu m = menu("M", new Tool[] {});
		m.setCondition("anyObjectSelected");
		JMenu jm = (JMenu) m.createInstance(ctx, JMenu.class);
		assertFalse(jm.isEnabled());
		ctx.setProperty("anyObjectSelected", Boolean.TRUE);
		assertTrue(jm.isEnabled());
	}

	@Test
	void builtInstancesFollowAddedAndRemovedChildren() {
		Context ctx = new Context();
		Action a = new Action("A");
		Action c = new Action("C");
		TMenu file = menu("File", new Tool[] { a, c });
		TMenuBar bar = new TMenuBar();
		Events events = new Events();
		bar.addToolListener(events);
		// Two bars and one menu are built before the bar has any child; each must follow later
		// changes.
		JMenuBar mb = (JMenuBar) bar.createInstance(ctx, JMenuBar.class);
		JMenuBar mb2 = (JMenuBar) bar.createInstance(ctx, JMenuBar.class);
		JMenu jm = (JMenu) file.createInstance(ctx, JMenu.class);

		bar.addChild(file);
		assertEquals(1, bar.getChildCount());
		assertEquals("File", mb.getMenu(0).getText());
		assertEquals("File", mb2.getMenu(0).getText());

		// inserted between A and C by priority, in the built menu and in the bar's menus
		Action b = new Action("B");
		// c is removed and added again after its priority change, then B is added; A keeps its
		// default and stays first, then B at -1, then C at -2.
		b.setPriority(-1.0);
		c.setPriority(-2.0);
		file.removeChild(c);
		file.addChild(c);
		file.addChild(b);
		assertEquals("B", ((JMenuItem) jm.getMenuComponent(1)).getText());
		assertEquals("C", ((JMenuItem) jm.getMenuComponent(2)).getText());
		assertEquals("B", ((JMenuItem) mb.getMenu(0).getMenuComponent(1)).getText());

		file.removeChild(a);
		assertEquals(2, jm.getMenuComponentCount());
		assertEquals("B", ((JMenuItem) jm.getMenuComponent(0)).getText());

		bar.removeChild(file);
		// Removing file a second time changes nothing and adds no event, as the log holds a single
		// removal.
		bar.removeChild(file);
		assertEquals(0, mb.getMenuCount());
		assertEquals(0, bar.getChildCount());
		assertEquals(List.of("added File", "removed File"), events.log);
		bar.removeToolListener(events);
		bar.addChild(file);
		// After removeToolListener, adding again logs nothing.
		assertEquals(2, events.log.size());
	}

	@Test
	void refreshUpdatesBuiltInstancesOfTheGroupAndItsChildren() {
		Action a = new Action("old");
		TMenu m = menu("M", new Tool[] { a });
		TMenuBar bar = new TMenuBar();
		bar.addChild(m);
		JMenuBar mb = (JMenuBar) bar.createInstance(null, JMenuBar.class);

		a.setText("new");
		m.setText("Menu");
		// refresh pushes the changed texts of the group and its children into the bar built
		// earlier with no context.
		bar.refresh();

		assertEquals("Menu", mb.getMenu(0).getText());
		assertEquals("new", ((JMenuItem) mb.getMenu(0).getMenuComponent(0)).getText());
	}
}
