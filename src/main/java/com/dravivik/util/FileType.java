package com.dravivik.util;

import java.io.File;
import java.util.Collections;
import java.util.Iterator;

/**
 * A kind of file, e.g. a folder or the files with one name extension.
 */
public class FileType {
	private final String name;

	/**
	 * @param name the display name
	 */
	public FileType(String name) {
		this.name = name;
	}

	/**
	 * @return the display name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return the tools that open the file; this type offers none
	 */
	public Iterator getOpenWithActions(File f) {
		return Collections.emptyIterator();
	}

	public String toString() {
		return name;
	}
}
