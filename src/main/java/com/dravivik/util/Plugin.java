package com.dravivik.util;

import com.dravivik.util.tooling.TSeparator;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A plugin of the {@link Platform}. The platform creates it with its no-arg constructor, starts
 * it and hands it every extension of the points it serves through {@link #extensionAvailable}.
 */
public class Plugin {
	private final static Logger logger = Logger.getLogger(Plugin.class.getName());

	/** Descriptor key of the children of a tool group. */
	private final static String CHILDREN = "children";


	private Platform platform;

	/**
	 * Creates the plugin; the platform sets itself before {@link #startup}.
	 */
	public Plugin() {
	}

	void setPlatform(Platform platform) {
		this.platform = platform;
	}

	/**
	 * @return the platform this plugin runs in
	 */
	protected Platform getPlatform() {
		return platform;
	}

	/**
	 * Called once by the platform, before any extension is delivered.
	 */
	protected void startup() {
		logger.fine("Plugin started: " + getClass().getName());
	}

	/**
	 * Called when the plugin stops.
	 */
	protected void shutdown() {
		logger.fine("Plugin stopped: " + getClass().getName());
	}

	/**
	 * An extension of a point this plugin serves has become available.
	 */
	protected void extensionAvailable(ExtensionPoint point, Extension x) {
	}

	/**
	 * An extension of a point this plugin serves is no longer available.
	 */
	protected void extensionUnavailable(ExtensionPoint point, Extension x) {
	}

	/**
	 * Creates a new instance of the extension's class with its no-arg constructor, sets its bean
	 * properties from the descriptor (in key order) and then adds its <code>children</code> in
	 * order. A property value is converted to the setter's parameter type: String as is; numbers,
	 * boolean and char parsed; Icon from a class-path path; Color as #RRGGBB; String[] as a comma
	 * list; any other type as <code>@name</code>, a new instance of the descriptor entry
	 * <code>name</code>. A child is <code>@name</code> or <code>-</code> (a separator).
	 */
	protected Object getExtensionInstance(Extension x) throws Exception {
		Class cls = Class.forName(x.getClassName(), true, getClassLoader());
		Object bean = Tools.newInstance(cls);

		Map props = new TreeMap(x.getProperties());
		String children = (String) props.remove(CHILDREN);

		for (Iterator i = props.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			setProperty(bean, (String) e.getKey(), (String) e.getValue());
		}

		if (children != null) {
			String[] items = split(children);
			for (int c = 0; c < items.length; c++) {
				addChild(bean, createChild(items[c]));
			}
		}
		return bean;
	}

	private ClassLoader getClassLoader() {
		return getClass().getClassLoader();
	}

	/** Sets one bean property through a public one-argument setter whose type fits the value. */
	private void setProperty(Object bean, String prop, String value) throws Exception {
		String setter = "set" + Character.toUpperCase(prop.charAt(0)) + prop.substring(1);
		Method[] ms = bean.getClass().getMethods();
		List candidates = new ArrayList();

		for (int c = 0; c < ms.length; c++) {
			if (ms[c].getName().equals(setter) && ms[c].getParameterTypes().length == 1) {
				// A reference prefers a bean-typed setter, any other value a String setter.
				boolean isString = ms[c].getParameterTypes()[0] == String.class;
				if (isString != value.startsWith("@"))
					candidates.add(0, ms[c]);
				else
					candidates.add(ms[c]);
			}
		}
		if (candidates.isEmpty()) {
			throw new IllegalArgumentException("No setter for property '" + prop + "' in "
				+ bean.getClass().getName());
		}

		IllegalArgumentException failure = null;
		for (Iterator i = candidates.iterator(); i.hasNext();) {
			Method m = (Method) i.next();
			Object arg;
			try {
				arg = convert(value, m.getParameterTypes()[0], bean.getClass());
			}
			catch (IllegalArgumentException e) {
				failure = e;
				continue;
			}
			m.invoke(bean, new Object[] { arg });
			return;
		}
		throw new IllegalArgumentException("Property '" + prop + "' of "
			+ bean.getClass().getName() + ": " + failure.getMessage(), failure);
	}

	/**
	 * Converts a descriptor value to the given type.
	 *
	 * @throws IllegalArgumentException if the value does not fit the type
	 */
	private Object convert(String value, Class type, Class base) throws Exception {
		String v = value.trim();

		if (type == String.class)
			return value;
		if (type == boolean.class || type == Boolean.class) {
			if (!v.equalsIgnoreCase("true") && !v.equalsIgnoreCase("false"))
				throw new IllegalArgumentException("Not a boolean: " + value);
			return Boolean.valueOf(v);
		}
		if (type == int.class || type == Integer.class)
			return Integer.valueOf(v);
		if (type == double.class || type == Double.class)
			return Double.valueOf(v);
		if (type == long.class || type == Long.class)
			return Long.valueOf(v);
		if (type == float.class || type == Float.class)
			return Float.valueOf(v);
		if (type == short.class || type == Short.class)
			return Short.valueOf(v);
		if (type == byte.class || type == Byte.class)
			return Byte.valueOf(v);
		if (type == char.class || type == Character.class) {
			if (value.length() != 1)
				throw new IllegalArgumentException("Not a char: " + value);
			return Character.valueOf(value.charAt(0));
		}
		if (type == String[].class)
			return split(value);
		if (type == Icon.class || type == ImageIcon.class) {
			try {
				return Tools.getIcon(base, v);
			}
			catch (FileNotFoundException e) {
				throw new IllegalArgumentException("Icon not found: " + v, e);
			}
		}
		if (type == Color.class)
			return Color.decode(v);
		if (v.startsWith("@")) {
			Object o = createReference(v);
			if (!type.isInstance(o))
				throw new IllegalArgumentException(v + " is not a " + type.getName());
			return o;
		}
		throw new IllegalArgumentException("Cannot convert '" + value + "' to " + type.getName());
	}

	/** A new instance of the descriptor entry named by "@name". */
	private Object createReference(String ref) throws Exception {
		String name = ref.substring(1).trim();
		Extension x = (platform != null) ? platform.getExtension(name) : null;

		if (x == null)
			throw new IllegalArgumentException("Unknown descriptor entry: " + ref);
		return getExtensionInstance(x);
	}

	private Object createChild(String item) throws Exception {
		if (item.equals("-"))
			return new TSeparator();
		if (item.startsWith("@"))
			return createReference(item);
		throw new IllegalArgumentException("A child must be @name or '-': " + item);
	}

	/** Calls the group's one-argument addChild method that takes the child. */
	private static void addChild(Object group, Object child) throws Exception {
		for (Class c = group.getClass(); c != null; c = c.getSuperclass()) {
			Method[] ms = c.getDeclaredMethods();
			for (int i = 0; i < ms.length; i++) {
				Method m = ms[i];
				if (m.getName().equals("addChild") && m.getParameterTypes().length == 1
					&& m.getParameterTypes()[0].isInstance(child)) {
					m.setAccessible(true);
					m.invoke(group, new Object[] { child });
					return;
				}
			}
		}
		throw new IllegalArgumentException(group.getClass().getName()
			+ " has no addChild for " + child.getClass().getName());
	}

	/** Splits a comma list into trimmed, non-empty items. */
	private static String[] split(String list) {
		String[] parts = list.split(",");
		List items = new ArrayList();

		for (int c = 0; c < parts.length; c++) {
			String s = parts[c].trim();
			if (s.length() > 0)
				items.add(s);
		}
		return (String[]) items.toArray(new String[items.size()]);
	}
}
