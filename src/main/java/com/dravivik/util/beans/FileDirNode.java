package com.dravivik.util.beans;

import com.dravivik.util.FileContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.beans.beancontext.BeanContextSupport;

/**
 * A node of a file tree: a file or folder whose children are the nodes of the folder's entries.
 * The children are read from the disk when they are first asked for. Nodes cannot be added.
 */
public class FileDirNode extends BeanContextSupport implements FileContext {

	private static final long serialVersionUID = 1L;

	private File file;
	private String name;
	private boolean showFiles;
	private transient boolean loaded;

	/**
	 * Creates the node.
	 * @param file the file or folder
	 * @param name the display name
	 * @param showFiles true if the children include files, false for folders only
	 */
	protected FileDirNode(File file, String name, boolean showFiles) {
		this.file = file;
		this.name = name;
		this.showFiles = showFiles;
	}

	/** Returns the file or folder of this node. */
	public File getFile() {
		return file;
	}

	/** Returns the node of f anywhere below this node (compared with File.equals), or null. */
	public FileContext getChild(File f) {
		List chain = new ArrayList();
		for ( File p = f; p != null && ! p.equals(file); p = p.getParentFile() ) {
			chain.add(0, p);
			if ( p.getParentFile() == null ) return null;
		}
		if ( f == null || chain.isEmpty() ) return null;
		FileDirNode node = this;
		for ( Iterator i = chain.iterator(); i.hasNext() && node != null; ) {
			File step = (File)i.next();
			FileDirNode next = null;
			for ( Iterator c = node.iterator(); c.hasNext(); ) {
				FileDirNode child = (FileDirNode)c.next();
				if ( step.equals(child.getFile()) ) {
					next = child;
					break;
				}
			}
			node = next;
		}
		return node;
	}

	/** Refuses: files are not added through the tree. */
	public boolean add(Object targetChild) {
		throw new UnsupportedOperationException("Cannot add to a file node: "+targetChild);
	}

	public Iterator iterator() {
		load();
		return super.iterator();
	}

	public int size() {
		load();
		return super.size();
	}

	public boolean isEmpty() {
		load();
		return super.isEmpty();
	}

	public boolean contains(Object o) {
		load();
		return super.contains(o);
	}

	public Object[] toArray() {
		load();
		return super.toArray();
	}

	public Object[] toArray(Object[] a) {
		load();
		return super.toArray(a);
	}

	/** Returns the display name. */
	public String toString() {
		return name;
	}

	/* reads the entries of the folder once, without membership events */
	private void load() {
		synchronized (children) {
			if ( loaded ) return;
			loaded = true;
			File[] files = file.listFiles();
			if ( files == null ) return;
			for ( int c=0; c < files.length; c++ ) {
				File f = files[c];
				if ( showFiles || f.isDirectory() ) {
					FileDirNode node = showFiles ? new NamedFileDirNode(f, f.getName()) : new NamedDirOnlyNode(f, f.getName());
					children.put(node, createBCSChild(node, null));
				}
			}
		}
	}

	/**
	 * A node that shows the folders below it, without files.
	 */
	public static class NamedDirOnlyNode extends FileDirNode {

		private static final long serialVersionUID = 1L;

		/** Creates the node of the folder with the display name. */
		public NamedDirOnlyNode(File file, String name) {
			super(file, name, false);
		}
	}

	/**
	 * A node that shows the folders and files below it.
	 */
	public static class NamedFileDirNode extends FileDirNode {

		private static final long serialVersionUID = 1L;

		/** Creates the node of the file or folder with the display name. */
		public NamedFileDirNode(File file, String name) {
			super(file, name, true);
		}
	}
}
