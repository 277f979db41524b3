/*
 * Tests AbstractSelection through a stub subclass whose view-specific operations do nothing, then
 * SimpleSelection built from an array. The listener records the event type, its first object and
 * the selection count at notification time. This shows that each event fires after the change,
 * carries one object and has the view as source.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;

class SelectionTest {

	static class TestSelection extends AbstractSelection {
		TestSelection(Object source) { super(source); }
		public TreePath getSelectionPathAt(int i) { return null; }
		public int removeSelectedObjects() { return 0; }
		public int copySelectedObjects() { return 0; }
		public int cutSelectedObjects() { return 0; }
		public boolean isPasteSupported() { return false; }
		public int pasteObjects() { return 0; }
	}

	@Test
	void listenersGetAddedAndRemovedEventsAfterTheChange() {
		Object view = new Object();
		final TestSelection sel = new TestSelection(view);
		final List seen = new ArrayList();
		SelectionListener l = new SelectionListener() {
			public void selectionChanged(SelectionEvent ev) {
				// Reading the count inside the listener shows it already includes the change: 1,
				// 2, then 3 for the three inserts.
				seen.add(ev.getType() + ":" + ev.getObject(0) + ":" + sel.getSelectedObjectCount());
				assertEquals(1, ev.getObjectCount());
				assertSame(view, ev.getSource());
			}
		};
		sel.addSelectionListener(l);
		sel.insertSelectedObjectAt("a", 0);
		sel.insertSelectedObjectAt("b", 1);
		// Inserting c at index 1 pushes b to index 2.
		sel.insertSelectedObjectAt("c", 1);
		assertEquals(Arrays.asList("1:a:1", "1:b:2", "1:c:3"), seen);
		assertEquals("c", sel.getSelectedObjectAt(1));

		// removal by an equal instance, as BeanTreeView re-reads property values
		sel.removeSelectedObject(new String("b"));
		// Removing an object not in the selection fires nothing, so only one removal event is
		// added; type 2 marks removal and 1 insertion.
		sel.removeSelectedObject("missing");
		assertEquals("2:b:2", seen.get(3));
		assertEquals(4, seen.size());
		assertEquals(-1, sel.getSelectedObjectIndex("b"));

		List dst = new ArrayList();
		sel.getSelectedObjects(dst);
		assertEquals(Arrays.asList("a", "c"), dst);
		assertEquals(2, sel.getSelectionCount());

		// With the listener removed, the removal below reaches no one and the record stays at
		// four.
		sel.removeSelectionListener(l);
		sel.removeSelectedObjectAt(0);
		assertEquals(4, seen.size());
	}

	@Test
	void simpleSelectionHoldsTheGivenObjects() {
		Selection sel = new SimpleSelection(null, new Object[] { "x", "y" });
		assertEquals(2, sel.getSelectionCount());
		assertEquals("y", sel.getSelectedObjectAt(1));
		assertFalse(sel.isPasteSupported());
	}
}
