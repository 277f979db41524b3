package com.dravivik.util;

/**
 * A unit of work that an {@link ExecutionManager} can monitor. {@link #run} performs
 * {@link #execute} in the caller's thread and marks the execution finished afterwards.
 */
public abstract class AbstractExecution implements Runnable {
	private volatile String name;

	private volatile double progress;

	private volatile boolean finished;

	/**
	 * Creates an execution that has not run yet.
	 */
	protected AbstractExecution() {
	}

	/**
	 * The work itself.
	 */
	protected abstract void execute() throws Exception;

	/**
	 * Runs {@link #execute} in the caller's thread and marks the execution finished, also when
	 * it fails. A checked failure is rethrown wrapped in a RuntimeException.
	 */
	public void run() {
		try {
			execute();
		}
		catch (RuntimeException e) {
			throw e;
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
		finally {
			finished = true;
		}
	}

	/**
	 * @return true once {@link #run} has ended
	 */
	boolean isFinished() {
		return finished;
	}

	/**
	 * Sets the display name.
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Sets the progress, a fraction from 0.0 to 1.0.
	 */
	public void setProgress(double progress) {
		this.progress = Math.max(0.0, Math.min(1.0, progress));
	}

	public String toString() {
		return name + " (" + Math.round(progress * 100) + "%)";
	}
}
