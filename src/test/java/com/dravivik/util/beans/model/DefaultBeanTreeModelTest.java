/*
 * Checks that DefaultBeanTreeModel builds nodes for the beans of a BeanContextSupport root,
 * ordered by an optional comparator. The tree follows adds and removes: at once when they are made
 * on the Swing thread, and after the Swing thread has run when they come from another thread. It
 * stops following a replaced root or a removed nested context. findNode reaches beans through
 * nested contexts and file directory contexts, with getPathToRoot giving the node chain. The
 * feature filter decides which descriptors appear as leaf children of a bean. The helpers build
 * the model, list child beans and log tree events as short strings.
 */
package com.dravivik.util.beans.model;

import static org.junit.jupiter.api.Assertions.*;

import com.dravivik.util.FileContext;
import com.dravivik.util.beans.FileDirNode;

import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.beancontext.BeanContextSupport;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefaultBeanTreeModelTest {

	/** A named bean context, like a project. */
	public static class Box extends BeanContextSupport {
		private final String name;
		public Box(String name) { this.name = name; }
		public String toString() { return name; }
	}

	/** A bean with two properties. */
	public static class Item {
		public String getName() { return "n"; }
		public void setName(String s) {}
		public int getSecret() { return 1; }
		public void setSecret(int i) {}
	}

	/**
	 * Builds a model with no initial root, and the filter may be null. When sorted, a comparator
	 * ordering beans by toString, ignoring case, is installed before setRootBean, and callers
	 * expect the first children already in that order.
	 */
	private static DefaultBeanTreeModel model(BeanContextSupport root, boolean sorted, com.dravivik.util.beans.FeatureDescriptorFilter filter) {
		DefaultBeanTreeModel m = new DefaultBeanTreeModel(null, filter);
		if ( sorted ) {
			DefaultBeanTreeComparator comp = new DefaultBeanTreeComparator();
			comp.setRootComparator((a, b) -> String.valueOf(a).compareToIgnoreCase(String.valueOf(b)));
			m.setBeanTreeComparator(comp);
		}
		m.setRootBean(root);
		return m;
	}

	/**
	 * Beans of the direct children only; every child is taken to be a BeanTreeNode.
	 */
	private static List beans(TreeNode node) {
		List l = new ArrayList();
		for ( int c=0; c < node.getChildCount(); c++ ) {
			l.add(((BeanTreeNode)node.getChildAt(c)).getBean());
		}
		return l;
	}

	/**
	 * Logs each event kind, with the first child index for inserts and removals, as in "inserted
	 * 2".
	 */
	private static List events(DefaultBeanTreeModel m) {
		List events = new ArrayList();
		m.addTreeModelListener(new TreeModelListener() {
			public void treeNodesChanged(TreeModelEvent e) { events.add("changed"); }
			public void treeNodesInserted(TreeModelEvent e) { events.add("inserted " + e.getChildIndices()[0]); }
			public void treeNodesRemoved(TreeModelEvent e) { events.add("removed " + e.getChildIndices()[0]); }
			public void treeStructureChanged(TreeModelEvent e) { events.add("structure"); }
		});
		return events;
	}

	@Test
	void showsSortedChildrenAndFollowsAddAndRemove() throws Exception {
		BeanContextSupport root = new BeanContextSupport();
		// Ignoring case gives a, b, C, not the order in which they were added.
		root.add("b"); root.add("C"); root.add("a");
		DefaultBeanTreeModel m = model(root, true, null);
		TreeNode rootNode = (TreeNode)m.getRoot();
		assertEquals(List.of("a", "b", "C"), beans(rootNode));
		List events = events(m);

		// a paste or drop on the Swing thread shows at once, in sorted place
		SwingUtilities.invokeAndWait(() -> root.add("B2"));
		// Ignoring case, "b" < "b2" < "c", so B2 lands at index 2.
		assertEquals(List.of("a", "b", "B2", "C"), beans(rootNode));
		// a removal from another thread shows once the Swing thread has run
		root.remove("b");
		// An empty task run with invokeAndWait returns only after the updates already queued to
		// the Swing thread have run.
		SwingUtilities.invokeAndWait(() -> {});
		assertEquals(List.of("a", "B2", "C"), beans(rootNode));
		// The removal reports index 1, the place b held once B2 was in.
		assertEquals(List.of("inserted 2", "removed 1"), events);

		// a new root: the old one is let go
		m.setRootBean(new BeanContextSupport());
		events.clear();
		SwingUtilities.invokeAndWait(() -> root.add("x"));
		// Adding to the old root after the swap gives no event.
		assertEquals(List.of(), events);
	}

	@Test
	void followsNestedContextsUntilTheyAreRemoved() throws Exception {
		BeanContextSupport root = new BeanContextSupport();
		Box project = new Box("p");
		root.add(project);
		DefaultBeanTreeModel m = model(root, true, null);
		BeanTreeNode projectNode = (BeanTreeNode)((TreeNode)m.getRoot()).getChildAt(0);
		assertFalse(projectNode.isLeaf(), "an empty context is a branch");
		assertEquals(0, projectNode.getChildCount());
		List events = events(m);

		SwingUtilities.invokeAndWait(() -> project.add("x"));
		assertEquals(List.of("x"), beans(projectNode));
		SwingUtilities.invokeAndWait(() -> root.remove(project));
		SwingUtilities.invokeAndWait(() -> project.add("y"));
		// Adding y after the project left the tree fires nothing, so only the two earlier events
		// remain.
		assertEquals(List.of("inserted 0", "removed 0"), events);
	}

	@Test
	void findsNestedBeanAndItsPath() {
		BeanContextSupport root = new BeanContextSupport();
		Box project = new Box("p");
		Box folder = new Box("f");
		root.add(new Box("other"));
		root.add(project);
		project.add(folder);
		DefaultBeanTreeModel m = model(root, true, null);

		// nothing expanded yet: found through the contexts that hold it
		BeanTreeNode node = m.findNode(folder);
		assertNotNull(node);
		assertSame(folder, node.getBean());
		Object[] path = m.getPathToRoot(node);
		// The path is root, project, folder.
		assertEquals(3, path.length);
		assertSame(m.getRoot(), path[0]);
		assertSame(project, ((BeanTreeNode)path[1]).getBean());

		// a plain bean is found among the created nodes
		Item item = new Item();
		folder.add(item);
		// The folder's node is already built, so adding to its context shows at once as a child.
		assertEquals(1, node.getChildCount());
		assertSame(item, m.findNode(item).getBean());
		// An Item that was never added to any context gives null.
		assertNull(m.findNode(new Item()));
	}

	@Test
	void findsFileContextSeveralLevelsDown(@TempDir Path dir) throws Exception {
		// On disk: dir/a/b and dir/c; the sought context is b, two levels below the top directory
		// node.
		Path deep = Files.createDirectories(dir.resolve("a").resolve("b"));
		Files.createDirectories(dir.resolve("c"));
		BeanContextSupport root = new BeanContextSupport();
		FileDirNode.NamedDirOnlyNode top = new FileDirNode.NamedDirOnlyNode(dir.toFile(), dir.toString());
		root.add(top);
		DefaultBeanTreeModel m = model(root, true, null);
		FileContext fc = top.getChild(deep.toFile());

		BeanTreeNode node = m.findNode(fc);
		assertNotNull(node);
		assertSame(fc, node.getBean());
		Object[] path = m.getPathToRoot(node);
		// The path is root node, top directory, a, b.
		assertEquals(4, path.length);
		assertEquals(new File(dir.toFile(), "a"), ((FileContext)((BeanTreeNode)path[2]).getBean()).getFile());
	}

	@Test
	void featureFilterDecidesWhichFeaturesShow() {
		BeanContextSupport root = new BeanContextSupport();
		Item item = new Item();
		root.add(item);
		DefaultBeanTreeModel m = model(root, true, (info, f) -> f instanceof PropertyDescriptor && ! "secret".equals(f.getName()));
		TreeNode rootNode = (TreeNode)m.getRoot();
		assertEquals(1, rootNode.getChildCount(), "the root shows only the beans of its context");
		BeanTreeNode itemNode = (BeanTreeNode)rootNode.getChildAt(0);
		List names = new ArrayList();
		for ( int c=0; c < itemNode.getChildCount(); c++ ) {
			BeanTreeNode child = (BeanTreeNode)itemNode.getChildAt(c);
			FeatureDescriptor fd = child.getFeatureDescriptor();
			assertTrue(fd instanceof PropertyDescriptor);
			assertSame(item, child.getBean());
			assertTrue(child.isLeaf());
			names.add(fd.getName());
		}
		// class comes from getClass and secret is filtered out; the remaining features appear in
		// this order.
		assertEquals(List.of("class", "name"), names);

		// without a filter no feature shows
		BeanTreeNode plain = (BeanTreeNode)((TreeNode)model(root, true, null).getRoot()).getChildAt(0);
		assertTrue(plain.isLeaf());
	}

}
