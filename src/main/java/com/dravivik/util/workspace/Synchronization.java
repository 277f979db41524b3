package com.dravivik.util.workspace;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The result of one comparison of projects with the store: outgoing changes (unsaved local
 * edits), incoming updates (files changed since they were loaded or saved) and conflicts (both).
 */
public class Synchronization {
	private final List changes;

	private final List updates;

	private final List conflicts;

	Synchronization(List changes, List updates, List conflicts) {
		this.changes = Collections.unmodifiableList(changes);
		this.updates = Collections.unmodifiableList(updates);
		this.conflicts = Collections.unmodifiableList(conflicts);
	}

	/**
	 * @return the number of objects with unsaved local changes
	 */
	public int getChangeCount() {
		return changes.size();
	}

	/**
	 * @return the number of objects changed in the store
	 */
	public int getUpdateCount() {
		return updates.size();
	}

	/**
	 * @return the number of objects changed on both sides
	 */
	public int getConflictCount() {
		return conflicts.size();
	}

	/**
	 * @return the objects with unsaved local changes
	 */
	public Iterator getChanges() {
		return changes.iterator();
	}

	/**
	 * @return the objects changed in the store
	 */
	public Iterator getUpdates() {
		return updates.iterator();
	}

	/**
	 * @return the objects changed on both sides
	 */
	public Iterator getConflicts() {
		return conflicts.iterator();
	}
}
