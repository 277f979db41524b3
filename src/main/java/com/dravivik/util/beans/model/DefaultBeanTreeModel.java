package com.dravivik.util.beans.model;

import com.dravivik.util.Platform;
import com.dravivik.util.BeansToolkit;
import com.dravivik.util.FileContext;
import com.dravivik.util.beans.FeatureDescriptorFilter;

import java.beans.BeanInfo;
import java.beans.FeatureDescriptor;
import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextChild;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextMembershipListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

/**
 * The tree model of a bean tree. The (hidden) root node shows a root bean context; its
 * children are the beans of that context. Every bean node has as children the beans it holds
 * (if it is a collection or bean context) and the features of the bean that the feature filter
 * accepts (none without a filter). Children are created on first request and sorted by the
 * bean tree comparator. The model listens to every bean context whose children it shows, so
 * that beans added to or removed from it show at once.
 */
public class DefaultBeanTreeModel
	extends DefaultTreeModel {

	private static final Logger logger = Logger.getLogger(DefaultBeanTreeModel.class.getName());

	/**
	 * Listens to one bean context for the nodes that show its children.
	 * It is not serializable, so a serialized context does not take the model along.
	 */
	private class ContextListener
		implements BeanContextMembershipListener {
		final BeanContext context;
		final List nodes = new ArrayList();

		ContextListener(BeanContext context) {
			this.context = context;
		}
		public void childrenAdded(BeanContextMembershipEvent bcme) {
			membershipChanged(this);
		}
		public void childrenRemoved(BeanContextMembershipEvent bcme) {
			membershipChanged(this);
		}
	}

	private BeansToolkit beansToolkit;
	private FeatureDescriptorFilter featureDescriptorFilter;
	private BeanTreeComparator beanTreeComparator;
	/**
	 * The listened bean contexts (by identity) with their listeners
	 */
	private Map contextListeners = new IdentityHashMap();

	/**
	 * Creates an empty model.
	 * @param btk gives bean infos; may be null (then the platform's toolkit is used)
	 * @param filter decides which features of a bean become child nodes; null shows none
	 */
	public DefaultBeanTreeModel(BeansToolkit btk, FeatureDescriptorFilter filter) {
		super(null);
		this.beansToolkit = btk;
		this.featureDescriptorFilter = filter;
	}

	/**
	 * Sets the order of child nodes; null keeps the natural order. It applies to children
	 * created from now on.
	 */
	public void setBeanTreeComparator(BeanTreeComparator c) {
		this.beanTreeComparator = c;
	}

	/**
	 * Shows the given bean context (null shows nothing). The model lets go of the old root.
	 */
	public void setRootBean(BeanContext root) {
		releaseAll();
		setRoot(root == null ? null : new BeanTreeNode(this, null, root, null));
	}

	/**
	 * Drops all nodes and stops listening to any bean context.
	 */
	public void removeAllBeans() {
		releaseAll();
		setRoot(null);
	}

	/**
	 * Returns the bean node that holds the bean (by identity), or null. Nodes already created are
	 * searched first. Otherwise the nodes are created down the way to the bean: through the
	 * bean contexts that hold it (for a BeanContextChild), or through the nodes of its parent
	 * folders (for a FileContext).
	 */
	public BeanTreeNode findNode(Object bean) {
		BeanTreeNode root = (BeanTreeNode)getRoot();
		if ( bean == null || root == null ) return null;
		BeanTreeNode node = findCreated(root, bean);
		while ( node == null && root != null ) {
			BeanTreeNode next = null;
			List list = root.getChildren();
			for ( int c=0; c < list.size() && next == null; c++ ) {
				BeanTreeNode child = (BeanTreeNode)list.get(c);
				if ( child.isFeatureNode() ) continue;
				if ( child.getBean() == bean ) {
					node = child;
				}
				else if ( leadsTo(child.getBean(), bean) ) {
					next = child;
				}
			}
			root = next;
		}
		return node;
	}

	/* true if the bean lies below the holder */
	private static boolean leadsTo(Object holder, Object bean) {
		if ( bean instanceof BeanContextChild ) {
			Object o = ((BeanContextChild)bean).getBeanContext();
			for ( int c=0; o != null && c < 1000; c++ ) {
				if ( o == holder ) return true;
				o = (o instanceof BeanContextChild) ? ((BeanContextChild)o).getBeanContext() : null;
			}
		}
		if ( holder instanceof FileContext && bean instanceof FileContext ) {
			File dir = ((FileContext)holder).getFile();
			File f = ((FileContext)bean).getFile();
			for ( f = f == null ? null : f.getParentFile(); f != null && dir != null; f = f.getParentFile() ) {
				if ( f.equals(dir) ) return true;
			}
		}
		return false;
	}

	private BeanTreeNode findCreated(BeanTreeNode node, Object bean) {
		if ( node.getBean() == bean && ! node.isFeatureNode() ) return node;
		if ( node.children == null ) return null;
		for ( int c=0; c < node.children.size(); c++ ) {
			BeanTreeNode found = findCreated((BeanTreeNode)node.children.get(c), bean);
			if ( found != null ) return found;
		}
		return null;
	}

	BeanInfo getBeanInfo(Object bean) {
		try {
			BeansToolkit btk = beansToolkit != null ? beansToolkit : Platform.getInstance().getBeansToolkit();
			return btk.getBeanInfo(bean.getClass());
		}
		catch (Exception e) {
			logger.log(Level.FINE, "no bean info: "+bean.getClass(), e);
			return null;
		}
	}

	/**
	 * Creates the sorted child nodes of a node, reusing matching nodes of old (may be null).
	 */
	List createChildren(BeanTreeNode node, List old) {
		List list = new ArrayList();
		if ( node.isFeatureNode() ) return list;
		Object bean = node.getBean();
		if ( bean == null ) return list;
		List unused = old == null ? new ArrayList() : new ArrayList(old);
		if ( bean instanceof Collection ) {
			Object[] elements;
			try {
				elements = ((Collection)bean).toArray();
			}
			catch (RuntimeException e) {
				logger.log(Level.FINE, "cannot list: "+bean, e);
				elements = new Object[0];
			}
			for ( int c=0; c < elements.length; c++ ) {
				if ( elements[c] != null ) {
					list.add(childNode(node, elements[c], null, unused));
				}
			}
		}
		// The root shows only the beans of its context.
		if ( node.getParent() != null && featureDescriptorFilter != null ) {
			BeanInfo info = getBeanInfo(bean);
			if ( info != null ) {
				addFeatures(node, info, info.getPropertyDescriptors(), unused, list);
				addFeatures(node, info, info.getMethodDescriptors(), unused, list);
				addFeatures(node, info, info.getEventSetDescriptors(), unused, list);
			}
		}
		sort(list);
		return list;
	}

	private void addFeatures(BeanTreeNode node, BeanInfo info, FeatureDescriptor[] features, List unused, List list) {
		if ( features == null ) return;
		for ( int c=0; c < features.length; c++ ) {
			if ( features[c] != null && featureDescriptorFilter.accept(info, features[c]) ) {
				list.add(childNode(node, node.getBean(), features[c], unused));
			}
		}
	}

	private BeanTreeNode childNode(BeanTreeNode parent, Object bean, FeatureDescriptor feature, List unused) {
		for ( int c=0; c < unused.size(); c++ ) {
			BeanTreeNode n = (BeanTreeNode)unused.get(c);
			boolean match = feature == null
				? ( ! n.isFeatureNode() && n.getBean() == bean )
				: ( n.isFeatureNode() && n.getFeatureDescriptor().getClass() == feature.getClass()
					&& String.valueOf(feature.getName()).equals(n.getFeatureDescriptor().getName()) );
			if ( match ) {
				unused.remove(c);
				return n;
			}
		}
		return new BeanTreeNode(this, parent, bean, feature);
	}

	private void sort(List list) {
		final BeanTreeComparator comp = beanTreeComparator;
		if ( comp == null || list.size() < 2 ) return;
		try {
			Collections.sort(list, new Comparator() {
				public int compare(Object a, Object b) {
					return comp.compare((BeanTreeNode)a, (BeanTreeNode)b);
				}
			});
		}
		catch (RuntimeException e) {
			logger.log(Level.FINE, "cannot sort", e);
		}
	}

	/**
	 * Starts listening to the node's bean if it is a bean context; called once its children
	 * exist.
	 */
	void attach(BeanTreeNode node) {
		Object bean = node.getBean();
		if ( node.isFeatureNode() || ! (bean instanceof BeanContext) ) return;
		ContextListener l = (ContextListener)contextListeners.get(bean);
		if ( l == null ) {
			l = new ContextListener((BeanContext)bean);
			contextListeners.put(bean, l);
			l.context.addBeanContextMembershipListener(l);
		}
		l.nodes.add(node);
	}

	/**
	 * Stops listening for the node and its created descendants.
	 */
	private void release(BeanTreeNode node) {
		if ( node.children == null ) return;
		for ( int c=0; c < node.children.size(); c++ ) {
			release((BeanTreeNode)node.children.get(c));
		}
		ContextListener l = (ContextListener)contextListeners.get(node.getBean());
		if ( l != null && l.nodes.remove(node) && l.nodes.isEmpty() ) {
			contextListeners.remove(l.context);
			l.context.removeBeanContextMembershipListener(l);
		}
	}

	private void releaseAll() {
		Iterator i = contextListeners.values().iterator();
		while ( i.hasNext() ) {
			ContextListener l = (ContextListener)i.next();
			l.context.removeBeanContextMembershipListener(l);
		}
		contextListeners.clear();
	}

	private void membershipChanged(final ContextListener l) {
		if ( SwingUtilities.isEventDispatchThread() ) {
			reload(l);
		}
		else {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					reload(l);
				}
			});
		}
	}

	private void reload(ContextListener l) {
		// The listener is stale if the model has let go of the context meanwhile.
		if ( contextListeners.get(l.context) != l ) return;
		Object[] nodes = l.nodes.toArray();
		for ( int c=0; c < nodes.length; c++ ) {
			reloadChildren((BeanTreeNode)nodes[c]);
		}
	}

	/**
	 * Re-reads the children of a node and fires the removed and inserted nodes.
	 */
	private void reloadChildren(BeanTreeNode node) {
		List old = node.children;
		if ( old == null ) return;
		List fresh = createChildren(node, old);
		List kept = new ArrayList();
		List removed = new ArrayList();
		int[] removedIndices = new int[old.size()];
		for ( int c=0; c < old.size(); c++ ) {
			Object n = old.get(c);
			if ( indexOf(fresh, n) >= 0 ) {
				kept.add(n);
			}
			else {
				removedIndices[removed.size()] = c;
				removed.add(n);
			}
		}
		if ( ! removed.isEmpty() ) {
			node.children = kept;
			for ( int c=0; c < removed.size(); c++ ) {
				release((BeanTreeNode)removed.get(c));
			}
			int[] indices = new int[removed.size()];
			System.arraycopy(removedIndices, 0, indices, 0, indices.length);
			nodesWereRemoved(node, indices, removed.toArray());
		}
		List added = new ArrayList();
		List keptInNewOrder = new ArrayList();
		for ( int c=0; c < fresh.size(); c++ ) {
			Object n = fresh.get(c);
			if ( indexOf(kept, n) >= 0 ) {
				keptInNewOrder.add(n);
			}
			else {
				added.add(Integer.valueOf(c));
			}
		}
		node.children = fresh;
		if ( ! keptInNewOrder.equals(kept) ) {
			nodeStructureChanged(node);
		}
		else if ( ! added.isEmpty() ) {
			int[] indices = new int[added.size()];
			for ( int c=0; c < indices.length; c++ ) {
				indices[c] = ((Integer)added.get(c)).intValue();
			}
			nodesWereInserted(node, indices);
		}
	}

	static int indexOf(List list, Object o) {
		for ( int c=0; c < list.size(); c++ ) {
			if ( list.get(c) == o ) return c;
		}
		return -1;
	}

}
