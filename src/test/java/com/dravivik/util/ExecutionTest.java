/*
 * Checks three things about executions: one added to an ExecutionManager is counted but not run,
 * run() executes it in the caller's thread, and it leaves the count whether it ends normally or by
 * failure. The nested Outer declares its own setName so the tests can see which setName the inner
 * Loader's constructor reaches.
 */
package com.dravivik.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;

import org.junit.jupiter.api.Test;

/**
 * Executions: run in the caller's thread, counted until they finish.
 */
public class ExecutionTest
{
	/** An outer class with its own setName, like the workbench around its loader. */
	static class Outer
	{
		String name = "outer";

		void setName(String n) { name = n; }

		class Loader extends AbstractExecution
		{
			int runs;
			Exception failure;

			Loader(Exception failure)
			{
				this.failure = failure;
				// Binds to the setName that Loader inherits, not to Outer's; the last test checks
				// that Outer's name is unchanged.
				setName("loader");
			}

			protected void execute() throws Exception
			{
				runs++;
				if (failure != null)
					throw failure;
			}
		}
	}

	@Test
	public void onlyUnfinishedExecutionsAreCounted()
	{
		ExecutionManager m = new ExecutionManager();
		Outer.Loader ok = new Outer().new Loader(null);
		m.addExecution(ok);

		assertEquals(0, ok.runs, "registering does not run it");
		assertEquals(1, m.getUserExecutionCount());
		ok.run();
		assertEquals(1, ok.runs);
		assertEquals(0, m.getUserExecutionCount());
	}

	@Test
	public void failureIsRethrownAndStillFinishes()
	{
		ExecutionManager m = new ExecutionManager();
		IOException cause = new IOException("broken");
		Outer.Loader bad = new Outer().new Loader(cause);
		m.addExecution(bad);

		// A checked failure comes back wrapped, with the very same exception object as its cause.
		RuntimeException e = assertThrows(RuntimeException.class, bad::run);
		assertSame(cause, e.getCause());
		assertEquals(0, m.getUserExecutionCount());
	}

	@Test
	public void setNameInAnInnerExecutionDoesNotRenameTheOuterObject()
	{
		Outer outer = new Outer();
		outer.new Loader(null);
		assertEquals("outer", outer.name);
	}
}
