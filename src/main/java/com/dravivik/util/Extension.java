package com.dravivik.util;

import java.util.Collections;
import java.util.Map;

/**
 * One <code>ext.&lt;name&gt;.*</code> entry of the platform descriptor: the class to create,
 * its bean properties and, if it contributes to one, the id of its extension point.
 */
public class Extension {
	private final String name;

	private final String pointId;

	private final String className;

	private final Map properties;

	/**
	 * @param name       the entry name, used by <code>@name</code> references
	 * @param pointId    the extension point id, or null for a bean template
	 * @param className  the binary name of the class to create
	 * @param properties bean property name to descriptor value (String to String)
	 */
	public Extension(String name, String pointId, String className, Map properties) {
		this.name = name;
		this.pointId = pointId;
		this.className = className;
		this.properties = Collections.unmodifiableMap(properties);
	}

	/**
	 * @return the entry name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the id of the point this extension contributes to, or null
	 */
	public String getExtensionPointId() {
		return pointId;
	}

	/**
	 * @return the binary name of the extension's class
	 */
	public String getClassName() {
		return className;
	}

	/**
	 * @return the bean properties (String to String), <code>children</code> included
	 */
	public Map getProperties() {
		return properties;
	}

	public String toString() {
		return name + " (" + className + ")";
	}
}
