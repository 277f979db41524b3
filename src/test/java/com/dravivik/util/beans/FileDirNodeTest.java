/*
 * Builds a temporary tree root/a/b/c.txt and checks that FileDirNode.getChild returns the very
 * node that iteration yields, for any descendant file. It returns null for the root itself, a
 * missing file or a file outside the node. The directory-only variant finds folders, holds no
 * files and refuses add.
 */
package com.dravivik.util.beans;

import static org.junit.jupiter.api.Assertions.*;

import com.dravivik.util.FileContext;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Iterator;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileDirNodeTest {

	/**
	 * Linear scan of a node's direct children by file name, null when none matches.
	 */
	static FileDirNode child(FileDirNode node, String name) {
		for ( Iterator i = node.iterator(); i.hasNext(); ) {
			FileDirNode c = (FileDirNode)i.next();
			if ( c.getFile().getName().equals(name) ) return c;
		}
		return null;
	}

	@Test
	void getChildFindsTheNodeTheTreeHolds(@TempDir Path tmp) throws Exception {
		File root = tmp.toFile();
		File b = new File(new File(root, "a"), "b");
		assertTrue(b.mkdirs());
		File txt = new File(b, "c.txt");
		Files.writeString(txt.toPath(), "c");

		FileDirNode.NamedFileDirNode node = new FileDirNode.NamedFileDirNode(root, root.getPath());
		FileDirNode a = child(node, "a");
		FileDirNode nodeB = child(a, "b");
		FileDirNode nodeTxt = child(nodeB, "c.txt");
		assertNotNull(nodeTxt);
		assertTrue(nodeTxt.isEmpty());
		assertSame(nodeB, node.getChild(b));
		assertSame(nodeTxt, node.getChild(txt));
		assertSame(nodeTxt, a.getChild(txt));
		// A node's own file is not its child, so this lookup yields null.
		assertNull(node.getChild(root));
		assertNull(node.getChild(new File(root, "missing")));
		assertNull(nodeB.getChild(new File(root, "a")));

		FileDirNode.NamedDirOnlyNode dirs = new FileDirNode.NamedDirOnlyNode(root, root.getPath());
		FileContext dirB = dirs.getChild(b);
		assertEquals(b, dirB.getFile());
		assertTrue(((FileDirNode)dirB).isEmpty(), "folders only");
		assertNull(dirs.getChild(txt));
		assertThrows(UnsupportedOperationException.class, () -> dirs.add("x"));
	}
}
