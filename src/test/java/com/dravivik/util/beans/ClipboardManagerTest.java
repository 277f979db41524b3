/*
 * Tests ClipboardManager with a ClipSource that drops a cut object from its own list once a cut
 * transfer is reported. A paste helper adds each clipboard object to a target and reports back
 * only those the target accepted. Copy leaves the source intact, and cut empties the source only
 * on paste. Listeners and the previous ClipboardOwner hear of each change, and the clipboard's
 * Transferable offers the objects as text.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.EventQueue;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.junit.jupiter.api.Test;

class ClipboardManagerTest {

	/** A source like BeanTreeView's: a cut bean leaves the list when a cut transfer is reported. */
	static class ListSource implements ClipSource {
		List list; int action;
		ListSource(List list, int action) { this.list = list; this.action = action; }
		public int getClipAction() { return action; }
		/**
		 * Supports only the action the source was built with, so a CUT source refuses COPY.
		 */
		public boolean isClipActionSupported(int a) { return a == action; }
		public void objectTransferred(Object o, int a) {
			// Removes only when both the source and the reported transfer are cuts; a COPY source
			// ignores every report.
			if ( action == CUT && a == CUT ) list.remove(o);
		}
	}

	/** Pastes like BeanTreeView.pasteObjects. */
	static void paste(ClipboardManager cm, Collection target) {
		Collection beans = cm.getObjects();
		int action = cm.getClipAction();
		for ( Iterator i = beans.iterator(); i.hasNext(); ) {
			Object o = i.next();
			// When target.add returns false, for example a set already holding the object, no
			// transfer is reported, so a cut object stays in its source.
			if ( target.add(o) ) cm.objectTransferred(o, action);
		}
	}

	@Test
	void copyThenPasteKeepsTheSource() {
		ClipboardManager cm = new ClipboardManager();
		assertNull(cm.getObjects());
		List src = new ArrayList(Arrays.asList("a", "b"));
		cm.setContents(new ArrayList(src), null, new ListSource(src, ClipSource.COPY));
		// With a COPY source, getClipAction is expected to return 2; the cut test expects 1 for
		// CUT.
		assertEquals(2, cm.getClipAction());
		List dst = new ArrayList();
		paste(cm, dst);
		assertEquals(Arrays.asList("a", "b"), dst);
		assertEquals(Arrays.asList("a", "b"), src);
	}

	@Test
	void cutBeanLeavesItsSourceOnlyWhenPasted() {
		ClipboardManager cm = new ClipboardManager();
		List src = new ArrayList(Arrays.asList("a", "b"));
		List clipped = new ArrayList(src);
		cm.setContents(clipped, null, new ListSource(src, ClipSource.CUT));
		clipped.clear(); // the manager keeps its own copy
		assertEquals(1, cm.getClipAction());
		assertEquals(2, src.size(), "a cut alone removes nothing");
		List dst = new ArrayList();
		paste(cm, dst);
		assertEquals(Arrays.asList("a", "b"), dst);
		assertTrue(src.isEmpty());
		assertEquals(2, cm.getObjects().size(), "contents stay after the paste");
	}

	@Test
	void changesReachListenersOwnersAndTheClipboardView() throws Exception {
		ClipboardManager cm = new ClipboardManager();
		assertNull(cm.getTransferable());
		final int[] changes = new int[1];
		final int[] lost = new int[1];
		ClipboardListener l = new ClipboardListener() {
			public void clipboardChanged(ClipboardManager m) { changes[0]++; }
		};
		cm.addClipboardListener(l);
		ClipboardOwner first = (c, t) -> lost[0]++;
		cm.setContents(Arrays.asList("x", "y"), first, null);
		cm.setContents(Arrays.asList("z"), (c, t) -> {}, null);
		// Waits on an empty task on the event queue so that any notices queued there have run
		// before counting.
		EventQueue.invokeAndWait(() -> {});
		assertEquals(2, changes[0]);
		assertEquals(1, lost[0], "the previous owner loses ownership");
		assertEquals("z", cm.getTransferable().getTransferData(DataFlavor.stringFlavor));
		assertEquals(0, cm.getClipAction(), "no source, no clip action");
		cm.objectTransferred("z", ClipSource.CUT); // no source: nothing to report to
		cm.removeClipboardListener(l);
		// Setting an empty list clears the contents, so getObjects returns null again; the
		// listener, already removed, does not count this change.
		cm.setContents(new ArrayList(), null, null);
		assertEquals(2, changes[0]);
		assertNull(cm.getObjects());
	}
}
