package com.dravivik.util;

/**
 * An extension point: a <code>point.&lt;id&gt;</code> entry of the platform descriptor.
 */
public class ExtensionPoint {
	private final String id;

	/**
	 * @param id the point id
	 */
	public ExtensionPoint(String id) {
		this.id = id;
	}

	/**
	 * @return the point id
	 */
	public String getId() {
		return id;
	}

	public String toString() {
		return id;
	}
}
