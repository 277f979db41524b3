package com.dravivik.util.beans;

/**
 * A view that can take in a new or pasted bean.
 */
public interface BeanObserver {

	/** Adds the bean; returns true if it was taken in. */
	boolean addBean(Object bean) throws Exception;
}
