package com.dravivik.util;

import java.io.File;

/**
 * A node of a tree of files: it stands for one file or directory and
 * finds the nodes of the files below it.
 */
public interface FileContext {
	/**
	 * @return the file or directory of this node
	 */
	File getFile();

	/**
	 * @param f a file anywhere below this node
	 * @return the node of that file in this subtree, or null
	 */
	FileContext getChild(File f);
}
