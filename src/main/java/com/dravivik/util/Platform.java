package com.dravivik.util;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The process-wide platform: it loads the plugins and extensions of a descriptor and hands out
 * the shared services (runtime context, beans toolkit, executions, preferences, file types).
 * <p>
 * Descriptor (a <code>java.util.Properties</code> file):
 * <pre>
 * plugin.&lt;plugin id&gt;  = &lt;plugin class&gt;
 * point.&lt;point id&gt;    = &lt;plugin id&gt;
 * ext.&lt;name&gt;.point    = &lt;point id&gt;     (absent: a bean template used through @name)
 * ext.&lt;name&gt;.class    = &lt;binary class name&gt;
 * ext.&lt;name&gt;.&lt;prop&gt;   = &lt;value&gt;
 * ext.&lt;name&gt;.children = @a, @b, -, @c
 * </pre>
 */
public class Platform {
	private final static Logger logger = Logger.getLogger(Platform.class.getName());

	private final static Platform instance = new Platform();

	/** Plugin id to started Plugin. */
	private final Map plugins = new HashMap();

	/** Point id to the id of the plugin serving it. */
	private final Map pointOwners = new HashMap();

	/** Entry name to Extension (delivered ones and bean templates). */
	private final Map extensions = new HashMap();

	private final RuntimeContext runtimeContext = new RuntimeContext();

	private final BeansToolkit beansToolkit = new BeansToolkit();

	private final ExecutionManager executionManager = new ExecutionManager();

	private final PreferencesRegistry preferencesRegistry = new PreferencesRegistry();

	private final FileTypeRegistry fileTypeRegistry = new FileTypeRegistry();

	/** Use {@link #getInstance}; tests of this package create their own platforms. */
	Platform() {
	}

	/**
	 * @return the process-wide platform
	 */
	public static Platform getInstance() {
		return instance;
	}

	/**
	 * Reads the descriptor, creates each declared plugin, starts it, and then hands every
	 * extension that names a point to the plugin serving that point.
	 *
	 * @throws IllegalArgumentException if the descriptor is inconsistent
	 */
	public synchronized void load(URL descriptor) throws Exception {
		Properties p = new Properties();
		InputStream in = descriptor.openStream();
		try {
			p.load(in);
		}
		finally {
			in.close();
		}

		Map newPlugins = new TreeMap();
		Map points = new TreeMap();
		Map exts = new TreeMap();

		for (Iterator i = new TreeSet(p.keySet()).iterator(); i.hasNext();) {
			String key = (String) i.next();
			String value = p.getProperty(key).trim();

			if (key.startsWith("plugin.")) {
				newPlugins.put(key.substring(7), value);
			}
			else if (key.startsWith("point.")) {
				points.put(key.substring(6), value);
			}
			else if (key.startsWith("ext.") && key.indexOf('.', 4) > 4) {
				int dot = key.indexOf('.', 4);
				String name = key.substring(4, dot);
				Map entry = (Map) exts.get(name);
				if (entry == null) {
					entry = new HashMap();
					exts.put(name, entry);
				}
				entry.put(key.substring(dot + 1), value);
			}
			else {
				throw new IllegalArgumentException("Unknown descriptor key: " + key);
			}
		}

		for (Iterator i = points.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			if (!newPlugins.containsKey(e.getValue()) && !plugins.containsKey(e.getValue()))
				throw new IllegalArgumentException("point." + e.getKey() + ": unknown plugin " + e.getValue());
		}
		pointOwners.putAll(points);

		// extensions (table for @name, and the delivery list)
		List delivered = new ArrayList();
		for (Iterator i = exts.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			String name = (String) e.getKey();
			Map entry = (Map) e.getValue();
			String pointId = (String) entry.remove("point");
			String className = (String) entry.remove("class");

			if (className == null)
				throw new IllegalArgumentException("ext." + name + ".class missing");
			if (pointId != null && !pointOwners.containsKey(pointId))
				throw new IllegalArgumentException("ext." + name + ": undeclared point " + pointId);

			Extension x = new Extension(name, pointId, className, entry);
			extensions.put(name, x);
			if (pointId != null)
				delivered.add(x);
		}

		// plugins: create all, then start each
		List started = new ArrayList();
		for (Iterator i = newPlugins.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			Class cls = Class.forName((String) e.getValue());
			Plugin plugin = (Plugin) Tools.newInstance(cls);
			plugin.setPlatform(this);
			plugins.put(e.getKey(), plugin);
			started.add(plugin);
		}
		for (Iterator i = started.iterator(); i.hasNext();) {
			((Plugin) i.next()).startup();
		}

		// delivery
		for (Iterator i = delivered.iterator(); i.hasNext();) {
			Extension x = (Extension) i.next();
			String pointId = x.getExtensionPointId();
			Plugin plugin = (Plugin) plugins.get(pointOwners.get(pointId));
			plugin.extensionAvailable(new ExtensionPoint(pointId), x);
		}
		logger.fine("Platform loaded " + descriptor + ": " + newPlugins.size() + " plugins, "
			+ delivered.size() + " extensions delivered");
	}

	/**
	 * @return the descriptor entry of that name, or null
	 */
	synchronized Extension getExtension(String name) {
		return (Extension) extensions.get(name);
	}

	/**
	 * @return the started plugin registered under the id, or null for an unknown id
	 */
	public synchronized Plugin getPlugin(String id) {
		return (Plugin) plugins.get(id);
	}

	/**
	 * @return the shared Swing runtime context
	 */
	public RuntimeContext getRuntimeContext() {
		return runtimeContext;
	}

	/**
	 * @return the shared beans toolkit
	 */
	public BeansToolkit getBeansToolkit() {
		return beansToolkit;
	}

	/**
	 * @return the shared execution manager
	 */
	public ExecutionManager getExecutionManager() {
		return executionManager;
	}

	/**
	 * @return the shared registry of preferences nodes
	 */
	public PreferencesRegistry getPreferencesRegistry() {
		return preferencesRegistry;
	}

	/**
	 * @return the shared file type registry
	 */
	public FileTypeRegistry getFileTypeRegistry() {
		return fileTypeRegistry;
	}

	/**
	 * Debug hook that receives views, their components and perspectives. It never throws.
	 */
	public void debugReference(Object o) {
		if (o != null && logger.isLoggable(Level.FINEST)) {
			logger.finest("reference: " + o.getClass().getName() + "@"
				+ Integer.toHexString(System.identityHashCode(o)));
		}
	}
}
