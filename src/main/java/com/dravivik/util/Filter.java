package com.dravivik.util;

/**
 * Decides whether an object is accepted, e.g. a class offered by a class chooser.
 */
public interface Filter {
	/**
	 * @param o the object to test
	 * @return true if the object is accepted
	 */
	boolean accept(Object o);
}
