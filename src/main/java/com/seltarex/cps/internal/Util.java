/*
 * Starts an AsyncTask on AsyncTask's shared thread pool executor instead of the default serial
 * one, so several started tasks run in parallel.
 */
package com.seltarex.cps.internal;

import android.os.AsyncTask;

/**
 * Static helpers of the CPS library.
 */
public class Util {

	/**
	 * Runs the task on the thread pool, so tasks don't wait for each other.
	 */
	@SafeVarargs
	public static <P, G, R> void execute(AsyncTask<P, G, R> task, P... params) {
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
