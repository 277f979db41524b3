package com.dravivik.util.workspace;

import java.util.EventListener;

/**
 * Hears the transactions of a workspace's store. Every call comes after the state has changed.
 */
public interface TransactionListener extends EventListener {
	/**
	 * A transaction was opened; <code>sp</code> is savepoint 0, the committed state.
	 */
	void transactionBegin(TransactionSavepoint sp);

	/**
	 * The transaction was committed up to <code>sp</code>.
	 */
	void transactionCommit(TransactionSavepoint sp);

	/**
	 * The transaction was rolled back to <code>sp</code>.
	 */
	void transactionRollback(TransactionSavepoint sp);

	/**
	 * A savepoint was added.
	 */
	void transactionSavepoint(TransactionSavepoint sp);

	/**
	 * A savepoint was dropped.
	 */
	void transactionRemoveSavepoint(TransactionSavepoint sp);
}
