package com.dravivik.util.beans.components;

import com.dravivik.util.swing.TransTreeCellRenderer;
import com.dravivik.util.Platform;
import com.dravivik.util.BeansToolkit;
import com.dravivik.util.beans.model.BeanTreeNode;

import java.awt.Component;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.beancontext.BeanContext;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/**
 * Renders the nodes of a bean tree: the bean's icon and label from the beans toolkit, and a
 * tooltip. A property node shows the property's name and value. Unselected rows paint no
 * background, so the tree may be transparent.
 */
public class BeanTreeCellRenderer implements TreeCellRenderer {

	private static final Logger logger = Logger.getLogger(BeanTreeCellRenderer.class.getName());

	private final BeansToolkit beansToolkit;
	private final DefaultTreeCellRenderer label = new TransTreeCellRenderer();

	/**
	 * Creates the renderer.
	 *
	 * @param btk the toolkit for icons, bean infos and property values; may be null
	 * @param tree the tree rendered (not used)
	 * @param rootContext the root context at creation (not used; it may be replaced later)
	 */
	public BeanTreeCellRenderer(BeansToolkit btk, BeanTree tree, BeanContext rootContext) {
		this.beansToolkit = btk;
	}

	/**
	 * Returns the label for the node.
	 */
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		label.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
		if (!(value instanceof BeanTreeNode)) {
			return label;
		}
		BeanTreeNode node = (BeanTreeNode) value;
		Object bean = node.getBean();
		FeatureDescriptor fd = node.getFeatureDescriptor();
		Object shown = bean;
		String text = String.valueOf(bean);
		String tip = null;
		if (fd instanceof PropertyDescriptor) {
			shown = getValue((PropertyDescriptor) fd, bean);
			text = fd.getDisplayName() + ": " + shown;
			tip = fd.getShortDescription();
		}
		else if (bean != null) {
			tip = getDescription(bean.getClass());
		}
		Icon icon = null;
		if (beansToolkit != null && shown != null) {
			icon = beansToolkit.getIcon(shown);
		}
		if (icon != null) {
			label.setIcon(icon);
		}
		label.setText(text);
		label.setToolTipText(tip != null ? tip : text);
		return label;
	}

	private Object getValue(PropertyDescriptor pd, Object bean) {
		try {
			return toolkit().getValue(pd, bean);
		}
		catch (Exception e) {
			logger.log(Level.FINE, "cannot read " + pd.getName(), e);
			return null;
		}
	}

	private BeansToolkit toolkit() {
		return beansToolkit != null ? beansToolkit : Platform.getInstance().getBeansToolkit();
	}

	/**
	 * The short description of the bean's class from the toolkit, or the class name.
	 */
	private String getDescription(Class c) {
		try {
			BeanInfo info = beansToolkit == null ? null : beansToolkit.getBeanInfo(c);
			BeanDescriptor bd = info == null ? null : info.getBeanDescriptor();
			if (bd != null && bd.getShortDescription() != null) {
				return bd.getShortDescription();
			}
		}
		catch (Exception e) {
			logger.log(Level.FINE, "no bean info for " + c, e);
		}
		return c.getName();
	}
}
