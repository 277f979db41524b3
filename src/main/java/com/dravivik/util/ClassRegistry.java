package com.dravivik.util;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;
import java.util.logging.Logger;

/**
 * The classes offered to class choosers: the JDK's concrete collections and maps, a few common
 * JDK classes, and every named class on the class path (directories and jars, following the
 * jars' manifest <code>Class-Path</code>, and the URLs of the loader of this class). The class path is scanned once, when first needed.
 */
public class ClassRegistry {
	private final static Logger logger = Logger.getLogger(ClassRegistry.class.getName());

	private final static String[] JDK_CLASSES = {
		"java.lang.Object", "java.lang.String", "java.lang.StringBuffer",
		"java.lang.StringBuilder", "java.util.Date",
		"java.util.ArrayList", "java.util.LinkedList", "java.util.Vector", "java.util.Stack",
		"java.util.ArrayDeque", "java.util.PriorityQueue",
		"java.util.HashSet", "java.util.LinkedHashSet", "java.util.TreeSet",
		"java.util.HashMap", "java.util.LinkedHashMap", "java.util.TreeMap",
		"java.util.Hashtable", "java.util.Properties", "java.util.IdentityHashMap",
		"java.util.WeakHashMap",
		"java.util.concurrent.ConcurrentHashMap", "java.util.concurrent.ConcurrentSkipListMap",
		"java.util.concurrent.ConcurrentSkipListSet", "java.util.concurrent.CopyOnWriteArrayList",
		"java.util.concurrent.CopyOnWriteArraySet", "java.util.concurrent.ConcurrentLinkedQueue",
		"java.util.concurrent.LinkedBlockingQueue", "java.util.concurrent.ArrayBlockingQueue",
		"java.beans.beancontext.BeanContextSupport",
	};

	/** Name to ClassDescriptor, sorted; null until first scanned. */
	private TreeMap descriptors;

	/**
	 * Creates the registry.
	 */
	public ClassRegistry() {
	}

	/**
	 * @return the descriptors of all known classes, sorted by name
	 */
	public synchronized ClassDescriptor[] getClassDescriptors() {
		TreeMap map = getDescriptors();
		return (ClassDescriptor[]) map.values().toArray(new ClassDescriptor[map.size()]);
	}

	/**
	 * @param name a binary class name, known or not
	 * @return its descriptor, or null if no such class can be loaded
	 */
	public synchronized ClassDescriptor getClassDescriptor(String name) {
		ClassDescriptor cd = (ClassDescriptor) getDescriptors().get(name);
		if (cd == null)
			cd = new ClassDescriptor(name);
		return cd.getType() != null ? cd : null;
	}

	/**
	 * @return true if the described class can be assigned to the named type
	 */
	public boolean isTypeAssignableFrom(String typeName, ClassDescriptor cd) {
		Class type = new ClassDescriptor(typeName).getType();
		Class c = (cd != null) ? cd.getType() : null;
		return type != null && c != null && type.isAssignableFrom(c);
	}

	/**
	 * @return the known classes that are subclasses or implementations of the named type
	 *         (the type itself excluded), or null if the type cannot be loaded
	 */
	public Class[] getSubClasses(String typeName) {
		Class type = new ClassDescriptor(typeName).getType();
		if (type == null)
			return null;

		ClassDescriptor[] all = getClassDescriptors();
		List list = new ArrayList();
		for (int c = 0; c < all.length; c++) {
			Class sub = all[c].getType();
			if (sub != null && sub != type && type.isAssignableFrom(sub))
				list.add(sub);
		}
		return (Class[]) list.toArray(new Class[list.size()]);
	}

	private TreeMap getDescriptors() {
		if (descriptors == null) {
			descriptors = new TreeMap();
			for (int c = 0; c < JDK_CLASSES.length; c++)
				add(JDK_CLASSES[c]);

			List path = new ArrayList();
			StringTokenizer st = new StringTokenizer(
				System.getProperty("java.class.path", ""), File.pathSeparator);
			while (st.hasMoreTokens())
				path.add(new File(st.nextToken()));
			for (ClassLoader l = ClassRegistry.class.getClassLoader(); l != null; l = l.getParent()) {
				if (l instanceof URLClassLoader)
					addFiles(((URLClassLoader) l).getURLs(), path);
			}
			// the list grows while it is read: jars add their manifest Class-Path
			for (int c = 0; c < path.size(); c++)
				scan((File) path.get(c), path);
			logger.fine("ClassRegistry: " + descriptors.size() + " classes");
		}
		return descriptors;
	}

	private void scan(File f, List path) {
		try {
			if (f.isDirectory())
				scanDirectory(f, "");
			else if (f.isFile() && f.getName().endsWith(".jar"))
				scanJar(f, path);
		}
		catch (Exception e) {
			logger.fine("Cannot scan " + f + ": " + e);
		}
	}

	private void scanDirectory(File dir, String prefix) {
		File[] files = dir.listFiles();
		if (files == null)
			return;
		for (int c = 0; c < files.length; c++) {
			String name = files[c].getName();
			if (files[c].isDirectory())
				scanDirectory(files[c], prefix + name + ".");
			else if (name.endsWith(".class"))
				add(prefix + name.substring(0, name.length() - 6));
		}
	}

	private void scanJar(File file, List path) throws Exception {
		JarFile jar = new JarFile(file);
		try {
			Manifest mf = jar.getManifest();
			String cp = (mf != null) ? mf.getMainAttributes().getValue(Attributes.Name.CLASS_PATH) : null;
			if (cp != null) {
				URL base = file.toURI().toURL();
				List urls = new ArrayList();
				StringTokenizer st = new StringTokenizer(cp);
				while (st.hasMoreTokens())
					urls.add(new URL(base, st.nextToken()));
				addFiles((URL[]) urls.toArray(new URL[urls.size()]), path);
			}
			for (Enumeration e = jar.entries(); e.hasMoreElements();) {
				String name = ((JarEntry) e.nextElement()).getName();
				if (name.endsWith(".class") && !name.startsWith("META-INF/"))
					add(name.substring(0, name.length() - 6).replace('/', '.'));
			}
		}
		finally {
			jar.close();
		}
	}

	/** Adds the local files among the URLs to the path, once each. */
	private static void addFiles(URL[] urls, List path) {
		for (int c = 0; c < urls.length; c++) {
			try {
				if ("file".equals(urls[c].getProtocol())) {
					File f = new File(urls[c].toURI());
					if (!path.contains(f))
						path.add(f);
				}
			}
			catch (Exception e) {
				logger.fine("Not a class path entry: " + urls[c]);
			}
		}
	}

	/** Adds a named class; package-info, module-info and anonymous or local classes are skipped. */
	private void add(String name) {
		if (name.endsWith("package-info") || name.endsWith("module-info"))
			return;
		int d = name.indexOf('$');
		while (d >= 0) {
			if (d + 1 < name.length() && Character.isDigit(name.charAt(d + 1)))
				return;
			d = name.indexOf('$', d + 1);
		}
		descriptors.put(name, new ClassDescriptor(name));
	}
}
