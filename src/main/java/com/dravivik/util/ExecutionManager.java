package com.dravivik.util;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Monitors executions: it counts those that have not finished yet. It never runs them.
 */
public class ExecutionManager {
	private final List executions = new ArrayList();

	/**
	 * Creates a manager with no executions.
	 */
	public ExecutionManager() {
	}

	/**
	 * Registers the execution for monitoring; the caller runs it.
	 */
	public synchronized void addExecution(AbstractExecution e) {
		executions.add(e);
	}

	/**
	 * @return the number of registered executions that have not finished
	 */
	public synchronized int getUserExecutionCount() {
		for (Iterator i = executions.iterator(); i.hasNext();) {
			if (((AbstractExecution) i.next()).isFinished())
				i.remove();
		}
		return executions.size();
	}
}
