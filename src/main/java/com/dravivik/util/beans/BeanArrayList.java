package com.dravivik.util.beans;

import java.util.ArrayList;

/**
 * Several beans handled as one object, e.g. beans dropped together.
 */
public class BeanArrayList extends ArrayList {

	private static final long serialVersionUID = 1L;

	/** Creates an empty list. */
	public BeanArrayList() {
	}
}
