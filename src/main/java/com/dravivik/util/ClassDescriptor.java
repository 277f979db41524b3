package com.dravivik.util;

import java.lang.reflect.Modifier;

/**
 * Describes a class by its binary name; the class is loaded (not initialized) when first asked.
 * A class that cannot be loaded is neither an interface nor abstract, and is assignable to nothing.
 */
public class ClassDescriptor {
	private final String name;

	private Class type;

	private boolean loaded;

	/**
	 * @param name the binary class name
	 */
	public ClassDescriptor(String name) {
		this.name = name;
	}

	/**
	 * @return the binary class name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the class, or null if it cannot be loaded
	 */
	public synchronized Class getType() {
		if (!loaded) {
			loaded = true;
			try {
				type = Class.forName(name, false, ClassDescriptor.class.getClassLoader());
			}
			catch (Throwable t) {
				type = null;
			}
		}
		return type;
	}

	/**
	 * @return true if the class is an interface
	 */
	public boolean isInterface() {
		Class c = getType();
		return c != null && c.isInterface();
	}

	/**
	 * @return true if the class is abstract (and not an interface)
	 */
	public boolean isAbstract() {
		Class c = getType();
		return c != null && !c.isInterface() && Modifier.isAbstract(c.getModifiers());
	}

	public String toString() {
		return name;
	}
}
