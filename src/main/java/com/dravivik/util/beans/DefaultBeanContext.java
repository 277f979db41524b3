package com.dravivik.util.beans;

import java.beans.beancontext.BeanContextSupport;

/**
 * A plain bean context.
 */
public class DefaultBeanContext extends BeanContextSupport {

	private static final long serialVersionUID = 1L;

	/** Creates an empty bean context. */
	public DefaultBeanContext() {
	}
}
