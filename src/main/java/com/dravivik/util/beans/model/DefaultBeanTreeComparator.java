package com.dravivik.util.beans.model;

import java.beans.FeatureDescriptor;
import java.util.Comparator;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * The default order of a bean tree: the beans of a node come before its features. The beans of
 * the root context are ordered by the root comparator, if one is set. Beans of a List keep the
 * list order, other beans are ordered by their text ignoring case. Features are ordered by their
 * display name ignoring case.
 */
public class DefaultBeanTreeComparator
	implements BeanTreeComparator {

	/**
	 * Comparator of the top-level beans, or null
	 */
	private Comparator rootComparator;

	/** Constructor */
	public DefaultBeanTreeComparator() {
	}

	/**
	 * Sets the comparator of the top-level beans (the children of the root context). It compares
	 * the beans themselves. Null means the default order.
	 */
	public void setRootComparator(Comparator c) {
		this.rootComparator = c;
	}

	/** @see BeanTreeComparator#compare(BeanTreeNode, BeanTreeNode) */
	public int compare(BeanTreeNode a, BeanTreeNode b) {
		boolean beanA = isBeanNode(a);
		boolean beanB = isBeanNode(b);
		if ( beanA != beanB ) {
			return beanA ? -1 : 1;
		}
		if ( ! beanA ) {
			return text(a.getFeatureDescriptor()).compareToIgnoreCase(text(b.getFeatureDescriptor()));
		}
		TreeNode parent = a.getParent();
		if ( parent != null && parent.getParent() == null && rootComparator != null ) {
			return rootComparator.compare(a.getBean(), b.getBean());
		}
		if ( parent instanceof BeanTreeNode && ((BeanTreeNode)parent).getBean() instanceof List ) {
			return 0;
		}
		return String.valueOf(a.getBean()).compareToIgnoreCase(String.valueOf(b.getBean()));
	}

	private static boolean isBeanNode(BeanTreeNode node) {
		return !node.isFeatureNode();
	}

	private static String text(FeatureDescriptor fd) {
		String s = fd.getDisplayName();
		return s == null ? "" : s;
	}

}
