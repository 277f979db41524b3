package com.dravivik.util.workspace;

/**
 * Builds a fresh synchronization with the same scope as an earlier one.
 */
public interface ResyncManager {
	/**
	 * @return a new comparison of the projects with the store
	 */
	Synchronization resynchronize() throws Exception;
}
