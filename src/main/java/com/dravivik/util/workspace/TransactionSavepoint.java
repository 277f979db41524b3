package com.dravivik.util.workspace;

import java.util.List;
import java.util.Map;

/**
 * A savepoint of the open transaction: the store's pending writes at that point and what to undo
 * in memory when the saves after it are rolled back.
 */
public class TransactionSavepoint {
	private final long millis = System.currentTimeMillis();

	/** Pending writes at this point: store key to file bytes, null for a deletion. */
	Map pending;

	/** The saves that made this point, as {@link SyncManager} undo entries. */
	List undo;

	TransactionSavepoint(Map pending, List undo) {
		this.pending = pending;
		this.undo = undo;
	}

	/**
	 * @return the creation time in milliseconds
	 */
	public long getMillis() {
		return millis;
	}
}
