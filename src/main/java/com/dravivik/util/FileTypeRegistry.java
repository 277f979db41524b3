package com.dravivik.util;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Gives the type of a file: a folder, a file with a name extension ("TXT File"), or a plain
 * file. The same name always gives the same shared FileType instance.
 */
public class FileTypeRegistry {
	private final FileType folder = new FileType("Folder");

	private final FileType file = new FileType("File");

	/** Lower-case extension to FileType. */
	private final Map byExtension = new HashMap();

	/**
	 * Creates the registry.
	 */
	public FileTypeRegistry() {
	}

	/**
	 * @return the type of the file, or null for null
	 */
	public synchronized FileType getFileType(File f) {
		if (f == null)
			return null;
		if (f.isDirectory())
			return folder;

		String name = f.getName();
		int dot = name.lastIndexOf('.');
		if (dot <= 0 || dot == name.length() - 1)
			return file;

		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		FileType t = (FileType) byExtension.get(ext);
		if (t == null) {
			t = new FileType(ext.toUpperCase(Locale.ROOT) + " File");
			byExtension.put(ext, t);
		}
		return t;
	}

	/**
	 * @return all types of the file (here: its one type), or null for null
	 */
	public FileType[] getFileTypes(File f) {
		FileType t = getFileType(f);
		return (t != null) ? new FileType[] { t } : null;
	}
}
