package com.dravivik.util.beans.model;

/**
 * Orders the child nodes of a node in a bean tree.
 * 
 * @see DefaultBeanTreeModel#setBeanTreeComparator(BeanTreeComparator)
 */
public interface BeanTreeComparator {

	/**
	 * Compares two nodes that have the same parent.
	 * @return a negative number, zero or a positive number as a comes before, together with
	 * or after b
	 */
	int compare(BeanTreeNode a, BeanTreeNode b);

}
