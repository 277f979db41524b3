/*
 * Tests the three drop steps of BeanDropSupport: reading beans out of a Transferable, deciding
 * whether a target may take a bean, and adding accepted beans to a target context. Beans dragged
 * through createTransferable come back as the same instances, and a Java file list comes back as
 * its files. Plain text or a null transferable yields false.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

class BeanDropSupportTest {

	BeanDropSupport support = new BeanDropSupport();

	@Test
	void dragDataGivesBackTheVeryBeans() {
		// assertSame rather than assertEquals below: the transferable must carry the references,
		// not copies.
		Object a = new Object(), b = new StringBuffer("b");
		List dst = new ArrayList();
		assertTrue(support.enumerateDropBeans(null, support.createTransferable(Arrays.asList(a, b)), dst));
		assertSame(a, dst.get(0));
		assertSame(b, dst.get(1));

		List files = Arrays.asList(new File("/tmp/x"));
		Transferable fileList = new Transferable() {
			public DataFlavor[] getTransferDataFlavors() { return new DataFlavor[] { DataFlavor.javaFileListFlavor }; }
			public boolean isDataFlavorSupported(DataFlavor f) { return DataFlavor.javaFileListFlavor.equals(f); }
			public Object getTransferData(DataFlavor f) { return files; }
		};
		dst.clear();
		assertTrue(support.enumerateDropBeans(null, fileList, dst));
		assertEquals(files, dst);

		assertFalse(support.enumerateDropBeans(null, new StringSelection("text"), dst));
		assertFalse(support.enumerateDropBeans(null, (Transferable)null, dst));
	}

	@Test
	void acceptsNeitherTheTargetNorItsEnclosingContextsNorHeldBeans() {
		DefaultBeanContext outer = new DefaultBeanContext();
		DefaultBeanContext inner = new DefaultBeanContext();
		outer.add(inner);
		Object held = "held";
		inner.add(held);
		assertFalse(support.acceptDropBean(inner, inner));
		assertFalse(support.acceptDropBean(inner, outer));
		assertFalse(support.acceptDropBean(inner, held));
		assertFalse(support.acceptDropBean(inner, null));
		assertFalse(support.acceptDropBean(new FileDirNode.NamedFileDirNode(new File("/"), "/"), "x"));
		assertTrue(support.acceptDropBean(outer, "new"));
	}

	@Test
	void dropAddsTheAcceptedBeansToTheTarget() throws Exception {
		DefaultBeanContext target = new DefaultBeanContext();
		Object held = "held", a = new StringBuffer("a"), b = new ArrayList();
		target.add(held);
		List beans = new ArrayList(Arrays.asList(a, held, target, b));
		// Of the four beans, held is already in target and target cannot go into itself, so only a
		// and b are added, giving three members with held.
		support.dropBeans(beans, target, DnDConstants.ACTION_COPY);
		assertTrue(target.contains(a));
		assertTrue(target.contains(b));
		assertEquals(3, target.size());
		// only the beans added stay, so an undo over the list removes exactly those
		assertEquals(Arrays.asList(a, b), beans);
		assertSame(a, beans.get(0));
	}
}
