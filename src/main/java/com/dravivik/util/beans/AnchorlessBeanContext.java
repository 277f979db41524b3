package com.dravivik.util.beans;

import java.beans.beancontext.BeanContext;
import java.beans.beancontext.BeanContextMembershipEvent;
import java.beans.beancontext.BeanContextSupport;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A bean context that holds beans without becoming their context: adding or removing a bean never
 * sets its bean context, so it stays in the context it belongs to.
 */
public class AnchorlessBeanContext extends BeanContextSupport {

	private static final long serialVersionUID = 1L;

	/** Creates an empty context. */
	public AnchorlessBeanContext() {
	}

	/** Adds the bean, leaving its own bean context as it is; false if held already. */
	public boolean add(Object targetChild) {
		if ( targetChild == null ) throw new IllegalArgumentException();
		synchronized (BeanContext.globalHierarchyLock) {
			synchronized (children) {
				if ( containsKey(targetChild) ) return false;
				children.put(targetChild, createBCSChild(targetChild, null));
			}
			fireChildrenAdded(new BeanContextMembershipEvent(getBeanContextPeer(), new Object[] { targetChild }));
		}
		return true;
	}

	/**
	 * True if the bean is held. The beans are compared one by one, because a collection bean's
	 * hash code changes with its contents (for example after a paste into it).
	 */
	public boolean containsKey(Object o) {
		synchronized (children) {
			for (Iterator i = children.keySet().iterator(); i.hasNext();) {
				Object k = i.next();
				if (k == o || (o != null && o.equals(k)))
					return true;
			}
			return false;
		}
	}

	/** True if the bean is held; see {@link #containsKey(Object)}. */
	public boolean contains(Object o) {
		return containsKey(o);
	}

	/**
	 * Removes the bean, leaving its own bean context as it is; false if not held. A bean whose
	 * hash code has changed is found after the beans are hashed anew.
	 */
	public boolean remove(Object targetChild) {
		synchronized (children) {
			if (!children.containsKey(targetChild) && containsKey(targetChild)) {
				HashMap held = new HashMap(children);
				children.clear();
				children.putAll(held);
			}
		}
		return remove(targetChild, false);
	}
}
