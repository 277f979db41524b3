package com.dravivik.util.tooling;

import java.awt.Component;
import java.awt.Container;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToolBar;

/**
 * Base of the tool groups. The children are kept in descending priority, children of equal
 * priority in the order they were added. An instance is a Swing container that holds the
 * instances of the children; every container built so far is kept up to date when children are
 * added or removed.
 */
public abstract class AbstractToolGroup extends AbstractTool implements ToolGroup {

	private List children = new ArrayList();

	private List listeners = new ArrayList();

	/** container -> (child -> weak reference to the child's instance in that container) */
	private Map built = new WeakHashMap();

	/**
	 * Creates the empty container of this group for the requested type.
	 * @param context the tool context, may be null
	 * @param type the requested type, null for the default
	 * @return the container, or null for none
	 */
	protected abstract Container createContainer(ToolContext context, Class type);

	/**
	 * Builds the container (a JPopupMenu when JPopupMenu.class is asked for, else the group's
	 * own kind) and adds the children's instances in order. Children that give no Component are
	 * left out.
	 */
	public Object createInstance(ToolContext context, Class type) {
		Container c = type == JPopupMenu.class ? new JPopupMenu() : createContainer(context, type);
		if (c == null) {
			return null;
		}
		Map items = new IdentityHashMap();
		synchronized (built) {
			built.put(c, items);
		}
		Tool[] all = getChildren();
		for (int i = 0; i < all.length; i++) {
			Object item = all[i].createInstance(context, getItemType(c));
			if (item instanceof Component) {
				c.add((Component) item);
				items.put(all[i], new WeakReference(item));
			}
		}
		addInstance(c, context);
		return c;
	}

	/**
	 * Enables the container by the condition.
	 */
	protected void refreshInstance(Object instance) {
		refreshEnabled(instance);
	}

	/**
	 * Refreshes the instances of this group and of its children.
	 */
	public void refresh() {
		super.refresh();
		Tool[] all = getChildren();
		for (int i = 0; i < all.length; i++) {
			all[i].refresh();
		}
	}

	/**
	 * @return the number of children, separators included
	 */
	public int getChildCount() {
		synchronized (children) {
			return children.size();
		}
	}

	/**
	 * Adds a child after the children of higher or equal priority, adds its instance to every
	 * container built so far and fires childrenAdded.
	 * @param child the tool to add
	 */
	public void addChild(Tool child) {
		int index;
		Tool[] before;
		synchronized (children) {
			index = children.size();
			while (index > 0 && ((Tool) children.get(index - 1)).getPriority() < child.getPriority()) {
				index--;
			}
			before = (Tool[]) children.subList(0, index).toArray(new Tool[index]);
			children.add(index, child);
		}
		Object[] containers = getContainers();
		for (int i = 0; i < containers.length; i++) {
			Container c = (Container) containers[i];
			Map items = getItems(c);
			Object item = child.createInstance(getToolContext(c), getItemType(c));
			if (items == null || !(item instanceof Component)) {
				continue;
			}
			int pos = 0;
			for (int j = 0; j < before.length; j++) {
				if (items.get(before[j]) != null) {
					pos++;
				}
			}
			int count = c instanceof JMenu ? ((JMenu) c).getMenuComponentCount() : c.getComponentCount();
			c.add((Component) item, Math.min(pos, count));
			items.put(child, new WeakReference(item));
			changed(c);
		}
		fireChildren(new ToolEvent(this, new Tool[] { child }), true);
	}

	/**
	 * Removes a child, takes its instance out of every container built so far and fires
	 * childrenRemoved. A tool that is not a child is ignored.
	 * @param child the tool to remove
	 */
	public void removeChild(Tool child) {
		synchronized (children) {
			if (!children.remove(child)) {
				return;
			}
		}
		Object[] containers = getContainers();
		for (int i = 0; i < containers.length; i++) {
			Container c = (Container) containers[i];
			Map items = getItems(c);
			WeakReference ref = items == null ? null : (WeakReference) items.remove(child);
			Component item = ref == null ? null : (Component) ref.get();
			if (item != null) {
				c.remove(item);
				changed(c);
			}
		}
		fireChildren(new ToolEvent(this, new Tool[] { child }), false);
	}

	/**
	 * @param l the listener to add
	 */
	public void addToolListener(ToolListener l) {
		synchronized (listeners) {
			listeners.add(l);
		}
	}

	/**
	 * @param l the listener to remove
	 */
	public void removeToolListener(ToolListener l) {
		synchronized (listeners) {
			listeners.remove(l);
		}
	}

	private Tool[] getChildren() {
		synchronized (children) {
			return (Tool[]) children.toArray(new Tool[children.size()]);
		}
	}

	private Object[] getContainers() {
		synchronized (built) {
			return built.keySet().toArray();
		}
	}

	private Map getItems(Container c) {
		synchronized (built) {
			return (Map) built.get(c);
		}
	}

	/**
	 * The type asked of the children: menus for a menu bar, menu items for a menu or pop-up,
	 * buttons for a tool bar, and any component otherwise.
	 */
	private static Class getItemType(Container c) {
		if (c instanceof JMenuBar) {
			return JMenu.class;
		}
		if (c instanceof JMenu || c instanceof JPopupMenu) {
			return JMenuItem.class;
		}
		if (c instanceof JToolBar) {
			return JButton.class;
		}
		return Component.class;
	}

	private static void changed(Container c) {
		if (c instanceof JComponent) {
			((JComponent) c).revalidate();
		} else {
			c.validate();
		}
		c.repaint();
	}

	private void fireChildren(ToolEvent ev, boolean added) {
		Object[] all;
		synchronized (listeners) {
			all = listeners.toArray();
		}
		for (int i = 0; i < all.length; i++) {
			if (added) {
				((ToolListener) all[i]).childrenAdded(ev);
			} else {
				((ToolListener) all[i]).childrenRemoved(ev);
			}
		}
	}
}
