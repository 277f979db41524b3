package com.dravivik.util;

/**
 * Boxing helpers for table and tree data.
 */
public final class Data {
	private Data() {
	}

	/**
	 * @return the boxed value
	 */
	public static Long toLong(long v) {
		return Long.valueOf(v);
	}

	/**
	 * @return the boxed value
	 */
	public static Integer toInteger(int v) {
		return Integer.valueOf(v);
	}
}
