package com.dravivik.util.workbench;

import com.dravivik.util.beans.AbstractProperty;
import com.dravivik.util.workspace.TransactionListener;
import com.dravivik.util.workspace.TransactionSavepoint;
import com.dravivik.util.workspace.Workspace;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base condition for workspace transactions.
 */
public abstract class TransactionCondition extends AbstractProperty {
  private Workspace workspace;
  /**
   * One handler per condition, so the same instance can be removed from the old workspace.
   */
  private TransHandler transHandler = new TransHandler();


  /**
   * Inner transaction event handler.
   */
  protected class TransHandler implements TransactionListener {

    /**
     * Called when a transaction is started.
     * @param sp  the savepoint
     */
    public void transactionBegin(TransactionSavepoint sp) {
      handleTransactionChange();
    }

    /**
     * Called when a transaction is committed.
     * @param sp  the savepoint
     */
    public void transactionCommit(TransactionSavepoint sp) {
      handleTransactionChange();
    }

    /**
     * Called when a transaction is rolled back.
     * @param sp  the savepoint
     */
    public void transactionRollback(TransactionSavepoint sp) {
      handleTransactionChange();
    }

    /**
     * Called when a savepoint is created.
     * @param sp  the savepoint
     */
    public void transactionSavepoint(TransactionSavepoint sp) {
      handleTransactionChange();
    }

    /**
     * Called when a savepoint is removed.
     * @param sp  the savepoint
     */
    public void transactionRemoveSavepoint(TransactionSavepoint sp) {
      handleTransactionChange();
    }
  }

  /**
   * The commit condition property.
   */
  public static class CommitCondition extends TransactionCondition {

    /**
     * Handles transaction changes.
     */
    @Override
    protected void handleTransactionChange() {
      Workspace ws = getWorkspace();

      if (ws == null) {
        setValue(false);
        return;
      }

      // The value is true only while isCommitted() reports false.
      setValue( ! ws.isCommitted() );
    }
  }

  /**
   * The rollback condition property.
   */
  public static class RollbackCondition extends TransactionCondition {

    /**
     * Handles transaction changes.
     */
    @Override
    protected void handleTransactionChange() {
      Workspace ws = getWorkspace();

      // Rollback is enabled while a workspace is set and its transaction is not committed.
      setValue(ws != null && ! ws.isCommitted());
    }
  }

  private static final Logger logger = Logger.getLogger(TransactionCondition.class.getName());


  /**
   * Default constructor.
   */
  public TransactionCondition() {
    // The value starts false until a workspace is attached.
    super(null);
    setValue(false);
  }

  /**
   * Sets the current value
   * @param v  the new value
   */
  protected void setValue(boolean v) {
    try {
      // Exceptions from the property setter are logged and not rethrown, so transaction callbacks
      // do not fail here.
      setValue(v ? Boolean.TRUE : Boolean.FALSE);
    } catch(Exception exc) {
      logger.log(Level.SEVERE, exc.getMessage(), exc);
    } // end try
  }

  /**
   * Handles transaction changes and updates the value.
   */
  protected abstract void handleTransactionChange();

  /**
   * Gets the workspace
   * @return  the workspace
   */
  public Workspace getWorkspace() {
    return workspace;
  }

  /**
   * Sets the workspace.
   * @param newWorkspace  the workspace
   */
  public synchronized void setWorkspace(Workspace newWorkspace) {
    // For the same workspace this returns early, so the handler is never registered twice.
    if (workspace == newWorkspace) {
      return;
    } // end if

    // remove transaction listener from old workspace
    if (workspace != null) {
      // Detach from the old workspace first so its transactions stop updating this value.
      workspace.removeTransactionListener(transHandler);
    } // end if

    workspace = newWorkspace;

    // add transaction listener to new workspace
    if (workspace != null) {
      workspace.addTransactionListener(transHandler);
    } // end if

    // The value is recomputed at once, because the new workspace may already be in a transaction
    // or may be null.
    handleTransactionChange();
  }
}
