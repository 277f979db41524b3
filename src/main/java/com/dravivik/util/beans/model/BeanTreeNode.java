package com.dravivik.util.beans.model;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * A node of a {@link DefaultBeanTreeModel}. A bean node shows a bean (its feature is the
 * bean's BeanDescriptor); its children are the beans it holds, if it is a collection or bean
 * context, and the features the model's filter accepts. A feature node (e.g. a
 * PropertyDescriptor) shows a feature of the bean that owns it and has no children. The
 * children are created on first request.
 */
public class BeanTreeNode
	implements TreeNode {

	private final DefaultBeanTreeModel model;
	private final BeanTreeNode parent;
	private final Object bean;
	private FeatureDescriptor featureDescriptor;
	/**
	 * The child nodes, or null while they have not been created
	 */
	List children;

	BeanTreeNode(DefaultBeanTreeModel model, BeanTreeNode parent, Object bean, FeatureDescriptor feature) {
		this.model = model;
		this.parent = parent;
		this.bean = bean;
		this.featureDescriptor = feature;
	}

	/**
	 * Returns the bean of a bean node, or the bean that owns the feature of a feature node.
	 */
	public Object getBean() {
		return bean;
	}

	/**
	 * Returns the BeanDescriptor of a bean node or the feature (e.g. a PropertyDescriptor) of a
	 * feature node.
	 */
	public FeatureDescriptor getFeatureDescriptor() {
		if ( featureDescriptor == null && bean != null ) {
			BeanInfo info = model.getBeanInfo(bean);
			BeanDescriptor bd = info == null ? null : info.getBeanDescriptor();
			featureDescriptor = bd != null ? bd : new BeanDescriptor(bean.getClass());
		}
		return featureDescriptor;
	}

	/** True for a node that shows a feature of its bean rather than the bean itself. */
	boolean isFeatureNode() {
		return featureDescriptor != null && ! (featureDescriptor instanceof BeanDescriptor);
	}

	List getChildren() {
		if ( children == null ) {
			children = model.createChildren(this, null);
			model.attach(this);
		}
		return children;
	}

	/** @see TreeNode#getChildAt(int) */
	public TreeNode getChildAt(int childIndex) {
		return (TreeNode)getChildren().get(childIndex);
	}

	/** @see TreeNode#getChildCount() */
	public int getChildCount() {
		return getChildren().size();
	}

	/** @see TreeNode#getParent() */
	public TreeNode getParent() {
		return parent;
	}

	/** @see TreeNode#getIndex(TreeNode) */
	public int getIndex(TreeNode node) {
		return DefaultBeanTreeModel.indexOf(getChildren(), node);
	}

	/** @see TreeNode#getAllowsChildren() */
	public boolean getAllowsChildren() {
		return ! isLeaf();
	}

	/** Bean contexts and collections are always branches; feature nodes are leaves. */
	public boolean isLeaf() {
		if ( isFeatureNode() ) return true;
		if ( bean instanceof Collection ) return false;
		return getChildCount() == 0;
	}

	/** @see TreeNode#children() */
	public Enumeration children() {
		return Collections.enumeration(getChildren());
	}

	/** The bean's text for a bean node, the feature's display name for a feature node. */
	public String toString() {
		if ( isFeatureNode() ) return featureDescriptor.getDisplayName();
		return String.valueOf(bean);
	}

}
