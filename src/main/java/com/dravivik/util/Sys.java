package com.dravivik.util;

import java.util.logging.Logger;

/**
 * Debug output.
 */
public final class Sys {
	private final static Logger logger = Logger.getLogger(Sys.class.getName());

	private Sys() {
	}

	/**
	 * Writes one debug line to the log (level FINE).
	 */
	public static void println(String s) {
		logger.fine(s);
	}
}
