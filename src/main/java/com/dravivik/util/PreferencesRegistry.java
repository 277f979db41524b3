package com.dravivik.util;

import java.util.HashMap;
import java.util.Map;

/**
 * A registry of named preferences nodes.
 */
public class PreferencesRegistry {
	private final Map nodes = new HashMap();

	/**
	 * Creates an empty registry.
	 */
	public PreferencesRegistry() {
	}

	/**
	 * @return true if a node is registered under the key
	 */
	public synchronized boolean containsKey(String key) {
		return nodes.containsKey(key);
	}

	/**
	 * Deletes the node registered under the key.
	 */
	public synchronized void removePreferences(String key) {
		nodes.remove(key);
	}

	/**
	 * @return the node registered under the key, or null
	 */
	public synchronized Preferences getPreferences(String key) {
		return (Preferences) nodes.get(key);
	}
}
