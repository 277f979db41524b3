package com.dravivik.util.beans.components;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Tree that shows the beans of a {@link com.dravivik.util.beans.model.DefaultBeanTreeModel}.
 * It is empty until a model is set.
 */
public class BeanTree extends JTree {

	/**
	 * Creates a tree without a model.
	 */
	public BeanTree() {
		super((TreeModel) null);
	}

	/**
	 * Re-reads the shown nodes (labels, icons, sizes) and repaints them, keeping the expanded
	 * paths and the selection.
	 */
	public void refresh() {
		// reinstalling the UI rebuilds its layout cache from the model and re-expands the
		// expanded paths; selection and expansion state live in the tree itself
		updateUI();
		repaint();
	}
}
