/*
 * Drives the workbench's object jobs end to end through its menus, views and drop targets; each
 * test opens a fresh workbench with WorkbenchFixture.open and closes it in a finally block. Beans
 * are seeded into the default scratchpad's tree by scratchpadTree. They are selected with select,
 * which also waits until the selection manager reports that tree as its view. Menu entries are
 * then clicked, or their texts read with entries. Swing state is mostly touched inside
 * WorkbenchFixture.edt, and idle lets queued events settle before asserting. Counter,
 * CounterBeanInfo and CounterCustomizer supply a bean with its own customizer and preferred
 * methods. drop and dragOver feed hand-built DnD events whose callbacks are recorded in a Drop.
 */
package com.dravivik.util.workbench;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.beans.BeanDescriptor;
import java.beans.Customizer;
import java.beans.MethodDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import com.dravivik.util.beans.DefaultBeanContext;

import org.junit.jupiter.api.Test;

/**
 * Creating, opening, inspecting objects, invoking their methods, dragging them.
 */
class ObjectJobsTest {

	/** The rows a customizer shows for a Counter, but the count. */
	static final String COUNTER_ROWS = "class=" + Counter.class + ",count=";

	/**
	 * With no bean view focused, the object built by the constructor view lands in the scratchpad,
	 * whose root context then holds exactly that one StringBuilder.
	 */
	@Test
	void newObjectCreatesThroughAConstructorIntoTheScratchpad() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "Object", "New Object...");
			ConstructorView cv = WorkbenchFixture.edt(() -> (ConstructorView) wb.getPerspective().getViewOfType(ConstructorView.class));
			assertNotNull(cv);
			create(cv, "hello");
			ScratchpadView sv = WorkbenchFixture.edt(() -> (ScratchpadView) wb.getPerspective().getViewOfType(ScratchpadView.class));
			assertNotNull(sv);
			// The root context is copied into a list so its single element can be read by index.
			List beans = new ArrayList(sv.getRootContext());
			assertEquals(1, beans.size());
			assertEquals("hello", beans.get(0).toString());
			assertTrue(beans.get(0) instanceof StringBuilder);
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * The tree is the last focused bean view, so the new object goes into the selected ArrayList;
	 * with a non-collection selected it is added at the tree's root instead.
	 */
	@Test
	void newObjectGoesToTheLastFocusedBeanViewAndToTheScratchpadWhenThatRefuses() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			ArrayList list = new ArrayList();
			StringBuilder plain = new StringBuilder("plain");
			BeanTreeView tree = scratchpadTree(wb, list, plain);
			WorkbenchFixture.click(wb, "Object", "New Object...");
			ConstructorView cv = WorkbenchFixture.edt(() -> (ConstructorView) wb.getPerspective().getViewOfType(ConstructorView.class));
			// Selecting after the constructor view has opened makes the tree the view the
			// selection manager reports when create presses the button.
			select(wb, tree, list);
			create(cv, "into the list");
			assertEquals("[into the list]", list.toString());
			// a selected object that is no collection makes the tree refuse the new object
			select(wb, tree, plain);
			create(cv, "into the root");
			// Three is the list and plain seeded by scratchpadTree plus the StringBuilder that the
			// tree refused into the selection.
			assertEquals(3, WorkbenchFixture.edt(() -> tree.getRootContext().size()));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * With one ArrayList selected, the New submenu shows one entry per type offered for
	 * java.lang.Object, then a separator and Object...; clicking HashMap puts a fresh HashMap into
	 * the list.
	 */
	@Test
	void newEntryOfTheSelectedTypeAddsItsObjectIntoTheSelectedCollection() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			ArrayList list = new ArrayList();
			StringBuilder other = new StringBuilder("other");
			BeanTreeView tree = scratchpadTree(wb, list, other);
			select(wb, tree, list);
			// the plugin's entries for java.lang.Object come in no fixed order
			String e = entries(wb, "Object", "New");
			assertTrue(e.equals("ArrayList HashMap - Object...") || e.equals("HashMap ArrayList - Object..."), e);
			WorkbenchFixture.click(wb, "Object", "HashMap");
			assertEquals(1, list.size());
			assertTrue(list.get(0) instanceof HashMap);
			// with two selected objects only "Object..." is offered
			select(wb, tree, list, other);
			assertEquals("Object...", entries(wb, "Object", "New"));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * Open shows the selected Counter in an editor titled with its class name without the package,
	 * using the CounterCustomizer named by CounterBeanInfo, which must receive that very Counter.
	 */
	@Test
	void openShowsTheSelectedBeanInItsOwnCustomizer() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			Counter counter = new Counter();
			BeanTreeView tree = scratchpadTree(wb, counter);
			select(wb, tree, counter);
			WorkbenchFixture.click(wb, "Object", "Open");
			EditorView ev = WorkbenchFixture.edt(() -> (EditorView) wb.getPerspective().getViewOfType(EditorView.class));
			assertNotNull(ev);
			assertEquals("ObjectJobsTest$Counter", ev.getTitle());
			CounterCustomizer c = WorkbenchFixture.edt(() -> (CounterCustomizer) ev.getComponent());
			assertSame(counter, c.object);
			// a double-click on the row opens it the same way
			Point p = rowCenter(tree, counter);
			WorkbenchFixture.edt(() -> {
				JTree t = tree.getBeanTree();
				// A MOUSE_CLICKED event with click count 2 and no modifiers, dispatched straight
				// to the JTree on the EDT, acts as the double click without a real mouse.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, p.x, p.y, 2, false));
				return null;
			});
			// The first Open left one editor, so a count of 2 shows the double click opened
			// another.
			assertEquals(2, editorCount(wb));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * For one Counter the Open with submenu lists its own customizer, DefaultCustomizer and
	 * Other..., each pair split by a separator; choosing DefaultCustomizer shows a properties
	 * table of the counter.
	 */
	@Test
	void openWithOffersTheSharedCustomizersAndOpensTheChosenOne() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			Counter counter = new Counter();
			BeanTreeView tree = scratchpadTree(wb, counter);
			select(wb, tree, counter);
			assertEquals("ObjectJobsTest$CounterCustomizer - DefaultCustomizer - Other...", entries(wb, "Object", "Open with"));
			WorkbenchFixture.click(wb, "Object", "DefaultCustomizer");
			EditorView ev = WorkbenchFixture.edt(() -> (EditorView) wb.getPerspective().getViewOfType(EditorView.class));
			assertNotNull(ev);
			JTable table = WorkbenchFixture.edt(() -> (JTable) named((Container) ev.getComponent(), "properties"));
			// cells joins the rows as name=value, so a fresh Counter reads COUNTER_ROWS followed
			// by its count 0.
			assertEquals(COUNTER_ROWS + "0", WorkbenchFixture.edt(() -> cells(table)));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * A Counter and a StringBuilder have no customizer in common, so only DefaultCustomizer and
	 * Other... are offered, and choosing it opens one editor per selected bean.
	 */
	@Test
	void openWithOnBeansOfDifferentCustomizersOffersTheDefaultOneAndOpensEachBean() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			Counter counter = new Counter();
			StringBuilder text = new StringBuilder("text");
			BeanTreeView tree = scratchpadTree(wb, counter, text);
			select(wb, tree, counter, text);
			assertEquals("DefaultCustomizer - Other...", entries(wb, "Object", "Open with"));
			WorkbenchFixture.click(wb, "Object", "DefaultCustomizer");
			assertEquals(2, editorCount(wb));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * The Invoke submenu lists the preferred methods as add... and increment, then a separator and
	 * Method...; add... opens a view titled Invoke with an argument field param0, an invoke button
	 * and a result field.
	 */
	@Test
	void invokeOffersThePreferredMethodsAndInvokesOnTheSelectedBean() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			Counter counter = new Counter();
			BeanTreeView tree = scratchpadTree(wb, counter);
			select(wb, tree, counter);
			assertEquals("add... increment - Method...", entries(wb, "Object", "Invoke"));
			WorkbenchFixture.click(wb, "Object", "add...");
			View v = WorkbenchFixture.edt(() -> wb.getPerspective().getViewOfType(ComponentView.class));
			assertEquals("Invoke", v.getTitle());
			Container panel = (Container) v.getComponent();
			// The argument is typed, the button clicked and the result read in one EDT call, so
			// the test expects the call add(5) to have finished inside doClick, taking count from
			// 0 to 5.
			String result = WorkbenchFixture.edt(() -> {
				((JTextComponent) named(panel, "param0")).setText("5");
				((AbstractButton) named(panel, "invoke")).doClick(0);
				return ((JTextComponent) named(panel, "result")).getText();
			});
			assertEquals("Done.", result);
			assertEquals(5, counter.getCount());
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * A StringBuilder dropped on the DefaultBeanContext row is accepted and joins that context;
	 * Edit > Undo takes it out again.
	 */
	@Test
	void dropOnABeanContextRowAddsTheBeansAndUndoRemovesThem() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultBeanContext ctx = new DefaultBeanContext();
			BeanTreeView tree = scratchpadTree(wb, ctx);
			StringBuilder bean = new StringBuilder("dropped");
			// The drop goes through the tree's own DropTarget at the middle of the context's row,
			// so the tree resolves that row as the place the beans land.
			Drop drop = drop(wb, tree.getBeanTree().getDropTarget(), rowCenter(tree, ctx), bean);
			assertEquals(Boolean.TRUE, drop.completed);
			assertTrue(ctx.contains(bean));
			WorkbenchFixture.click(wb, "Edit", "Undo");
			assertFalse(ctx.contains(bean));
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * A drop on a row holding a plain object is refused and adds nothing at the root, and dragging
	 * a bean over the context that already holds it is rejected.
	 */
	@Test
	void dropIsRefusedOnARowThatIsNoBeanContextAndDragOverOnAContextHoldingTheBean() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			DefaultBeanContext ctx = new DefaultBeanContext();
			StringBuilder inside = new StringBuilder("inside");
			ctx.add(inside);
			StringBuilder plain = new StringBuilder("plain");
			BeanTreeView tree = scratchpadTree(wb, ctx, plain);
			DropTarget dt = tree.getBeanTree().getDropTarget();
			Object other = new StringBuilder("other");

			Drop drop = drop(wb, dt, rowCenter(tree, plain), other);
			// FALSE rather than null shows that the target did call dropComplete, reporting
			// failure.
			assertEquals(Boolean.FALSE, drop.completed);
			// Two is still just the seeded ctx and plain, so the refused bean did not fall through
			// to the root.
			assertEquals(2, WorkbenchFixture.edt(() -> tree.getRootContext().size()));

			// inside was added to ctx before the tree was built, so the drag over ctx's row should
			// end in rejectDrag, recorded as FALSE.
			Drop over = dragOver(wb, dt, rowCenter(tree, ctx), inside);
			assertEquals(Boolean.FALSE, over.accepted);
		}
		finally {
			WorkbenchFixture.closeDiscarding(wb);
		}
	}

	/**
	 * The Customizer view's customizer is itself a drop target; one dropped Counter fills the
	 * properties table with that counter's rows, and two dropped beans list each bean followed by
	 * its rows.
	 */
	@Test
	void customizerViewShowsTheDroppedBeanOrTheListOfDroppedBeans() throws Exception {
		DefaultWorkbench wb = WorkbenchFixture.open();
		try {
			WorkbenchFixture.click(wb, "View", "Customizer");
			CustomizerView cv = WorkbenchFixture.edt(() -> (CustomizerView) wb.getPerspective().getViewOfType(CustomizerView.class));
			assertNotNull(cv);
			Component mizer = WorkbenchFixture.edt(() -> (Component) cv.getCustomizer());
			JTable table = WorkbenchFixture.edt(() -> (JTable) named((Container) mizer, "properties"));
			Counter a = new Counter();
			a.add(2);
			assertEquals(Boolean.TRUE, drop(wb, mizer.getDropTarget(), new Point(5, 5), a).completed);
			assertEquals(COUNTER_ROWS + "2", WorkbenchFixture.edt(() -> cells(table)));

			Counter b = new Counter();
			drop(wb, mizer.getDropTarget(), new Point(5, 5), a, b);
			// With a at count 2 and b at count 0, the table reads a's text with an empty value,
			// a's class and count=2 rows, then b's text, its class row and count=0.
			assertEquals(a + "=," + COUNTER_ROWS + "2," + b + "=," + COUNTER_ROWS + "0", WorkbenchFixture.edt(() -> cells(table)));
		}
		finally {
			WorkbenchFixture.close(wb);
		}
	}

	/** What a drop target said to a drop or drag event. */
	static class Drop {
		/**
		 * Stays null unless the target calls dropComplete, so a test can tell no answer from a
		 * refusal.
		 */
		Boolean completed;
		/**
		 * Set true by acceptDrag and false by rejectDrag; null when the target calls neither.
		 */
		Boolean accepted;
	}

	/** Drops the beans at the point through the drop target, carried as a drag of beans carries them. */
	static Drop drop(DefaultWorkbench wb, DropTarget dt, Point p, Object... beans) throws Exception {
		// The Transferable comes from the workbench's bean drop support, so the target reads the
		// same data a real drag of these beans would carry.
		Transferable t = wb.getBeanDropSupport().createTransferable(Arrays.asList(beans));
		Drop result = new Drop();
		WorkbenchFixture.edt(() -> {
			// The event has user action copy and source actions copy or move; getTransferable and
			// dropComplete are overridden to hand out t directly and record the outcome instead of
			// going through a native drag session.
			dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY_OR_MOVE) {
				public Transferable getTransferable() {
					return t;
				}

				public void dropComplete(boolean success) {
					result.completed = success;
				}
			});
			return null;
		});
		// idle lets work queued on the EDT by the drop finish before the caller checks the
		// contexts.
		WorkbenchFixture.idle();
		return result;
	}

	/** Drags the beans over the point of the drop target. */
	static Drop dragOver(DefaultWorkbench wb, DropTarget dt, Point p, Object... beans) throws Exception {
		Transferable t = wb.getBeanDropSupport().createTransferable(Arrays.asList(beans));
		Drop result = new Drop();
		WorkbenchFixture.edt(() -> {
			// acceptDrag and rejectDrag are overridden only to record the answer; the action
			// passed to acceptDrag is ignored.
			dt.dragOver(new DropTargetDragEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_COPY,
					DnDConstants.ACTION_COPY_OR_MOVE) {
				public Transferable getTransferable() {
					return t;
				}

				public void acceptDrag(int action) {
					result.accepted = true;
				}

				public void rejectDrag() {
					result.accepted = false;
				}
			});
			return null;
		});
		return result;
	}

	/** The middle of the bean's row in the tree. */
	static Point rowCenter(BeanTreeView tree, Object bean) throws Exception {
		return WorkbenchFixture.edt(() -> {
			// The bean must have a shown row, since getPathBounds returns null for a path that is
			// not visible; the int casts truncate, so a row at x 10 and width 45 gives a centre x
			// of 32.
			Rectangle r = tree.getBeanTree().getPathBounds(tree.getTreePath(bean));
			return new Point((int) r.getCenterX(), (int) r.getCenterY());
		});
	}

	/** A bean with its own customizer and preferred methods (see CounterBeanInfo). */
	public static class Counter {
		/**
		 * Starts at 0 for every new Counter, which the expected "count=0" rows rely on.
		 */
		private int count;

		public int getCount() {
			return count;
		}

		public void increment() {
			count++;
		}

		/**
		 * n may be negative, and the sum wraps around on int overflow like any int addition.
		 */
		public void add(int n) {
			count += n;
		}
	}

	/** Names the customizer of Counter and marks increment, add and getCount preferred. */
	public static class CounterBeanInfo extends SimpleBeanInfo {
		/**
		 * The Introspector finds this class because its name is Counter's binary name plus
		 * BeanInfo; the customizer class given here is the one the Open test expects to see.
		 */
		public BeanDescriptor getBeanDescriptor() {
			return new BeanDescriptor(Counter.class, CounterCustomizer.class);
		}

		/**
		 * Builds one descriptor per name in the order given; the inner loop scans every public
		 * method of Counter, inherited ones included, and each name here matches exactly one, so
		 * three descriptors result.
		 */
		public MethodDescriptor[] getMethodDescriptors() {
			try {
				String[] names = { "increment", "add", "getCount" };
				MethodDescriptor[] mds = new MethodDescriptor[names.length];
				for (int i = 0; i < names.length; i++) {
					for (Method m : Counter.class.getMethods()) {
						if (m.getName().equals(names[i])) {
							mds[i] = new MethodDescriptor(m);
							mds[i].setPreferred(true);
						}
					}
				}
				return mds;
			}
			catch (Exception e) {
				// A null from getMethodDescriptors tells the Introspector to fall back to finding
				// the methods by reflection.
				return null;
			}
		}
	}

	/** The customizer of Counter; remembers its object. */
	public static class CounterCustomizer extends JPanel implements Customizer {
		/**
		 * Set by setObject; tests compare it with assertSame, so it must be the bean itself.
		 */
		Object object;

		/**
		 * Fires no property change; the listener methods that Customizer requires are inherited
		 * from JPanel.
		 */
		public void setObject(Object bean) {
			object = bean;
		}
	}

	/** Creates a StringBuilder of the text through the (String) constructor in the view's panel. */
	static void create(ConstructorView cv, String text) throws Exception {
		Container panel = cv.getNewObjectPanel();
		WorkbenchFixture.edt(() -> {
			((JTextComponent) named(panel, "search")).setText("java.lang.StringBuilder");
			JList cons = (JList) named(panel, "constructors");
			// Selects the constructor whose only parameter is String; StringBuilder has just one
			// such constructor, so exactly one index is selected.
			for (int i = 0; i < cons.getModel().getSize(); i++) {
				Class[] p = ((Constructor) cons.getModel().getElementAt(i)).getParameterTypes();
				if (p.length == 1 && p[0] == String.class) {
					cons.setSelectedIndex(i);
				}
			}
			((JTextComponent) named(panel, "param0")).setText(text);
			((AbstractButton) named(panel, "create")).doClick(0);
			return null;
		});
		// Waiting for idle lets the created object reach its target view before the caller
		// inspects it.
		WorkbenchFixture.idle();
	}

	/** The beans tree of the default scratchpad, opened through its provider, holding the beans. */
	static BeanTreeView scratchpadTree(DefaultWorkbench wb, Object... beans) throws Exception {
		return WorkbenchFixture.edt(() -> {
			// The scratchpad comes from WorkbenchExtensions, and the returned tree is the one
			// later passed to select and rowCenter.
			ScratchpadView sv = WorkbenchExtensions.getDefaultScratchpadView(wb);
			for (Object b : beans) {
				sv.addBean(b);
			}
			return sv.getScratchpadPanel().getBeanTreeView();
		});
	}

	/** Selects the beans in the tree and gives the tree the focus, as a click would. */
	static void select(DefaultWorkbench wb, BeanTreeView tree, Object... beans) throws Exception {
		WorkbenchFixture.edt(() -> {
			tree.setSelectedObjects(beans);
			return null;
		});
		// Focus reaches the selection manager through events, so the loop polls every 20 ms for up
		// to 5 seconds until that manager names this tree, failing with an AssertionError
		// otherwise.
		WorkbenchFixture.focus(tree.getBeanTree());
		long end = System.currentTimeMillis() + 5000;
		while (WorkbenchFixture.edt(() -> wb.getSelectionManager().getView()) != tree) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the tree got no focus");
			}
			Thread.sleep(20);
		}
		// A final idle lets menu entries that depend on the selection update before they are read.
		WorkbenchFixture.idle();
	}

	/** The texts of the submenu's entries, "-" for a separator. */
	static String entries(DefaultWorkbench wb, String menu, String submenu) throws Exception {
		JMenuItem m = WorkbenchFixture.menuItem(wb, menu, submenu);
		// The submenu must exist; it is cast to JMenu so its entries can be listed.
		assertNotNull(m, submenu);
		return WorkbenchFixture.edt(() -> {
			String s = "";
			// getMenuComponents includes separators, which are no JMenuItem and become "-"; each
			// text is followed by a space and the last is trimmed, giving for example "add...
			// increment - Method...".
			for (Component c : ((JMenu) m).getMenuComponents()) {
				s += (c instanceof JMenuItem ? ((JMenuItem) c).getText() : "-") + " ";
			}
			return s.trim();
		});
	}

	/** The number of editor views in the perspective. */
	static int editorCount(DefaultWorkbench wb) throws Exception {
		return WorkbenchFixture.edt(() -> {
			int n = 0;
			for (int i = 0; i < wb.getPerspective().getViewCount(); i++) {
				// Counts every view of the perspective that is an EditorView, whatever bean it
				// shows.
				n += wb.getPerspective().getViewAt(i) instanceof EditorView ? 1 : 0;
			}
			return n;
		});
	}

	/** The property rows of the table as name=value, comma separated. */
	static String cells(JTable table) {
		String s = "";
		for (int r = 0; r < table.getRowCount(); r++) {
			// Rows are joined with a comma before every row but the first; each value goes through
			// string concatenation, so a null cell reads "null". Callers run this on the EDT.
			s += (r > 0 ? "," : "") + table.getValueAt(r, 0) + "=" + table.getValueAt(r, 1);
		}
		return s;
	}

	/** The component of that name in the container, or null. */
	static Component named(Container c, String name) {
		// Depth-first search: each child's own name is checked before descending into it, so the
		// first match in component order wins.
		for (Component child : c.getComponents()) {
			if (name.equals(child.getName())) {
				return child;
			}
			// Every Swing component is a Container, so the search descends into all JComponents,
			// not only panels.
			if (child instanceof Container) {
				Component found = named((Container) child, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
