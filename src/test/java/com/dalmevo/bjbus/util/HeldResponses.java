/*
 * Swaps the HTTP client's thread pool for one that holds a strong reference to every task handed
 * to submit, for as long as the pool lives. Nothing a task refers to can then be collected while a
 * test waits for its callback.
 */
package com.dalmevo.bjbus.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Test support for screens that call through HttpUtil's loopj 1.4.4 client: once a request has
 * run, loopj reaches its response handler only through a WeakReference (android-async-http issue
 * #453), so a test's garbage collector can drop the handler before the idled main looper calls it
 * back. This pool (the client's own size) keeps every request it runs, and so its handler.
 */
public class HeldResponses extends ThreadPoolExecutor {
	/**
	 * This list is never trimmed, so an installed pool keeps every task it has received.
	 */
	private final List<Runnable> kept = Collections.synchronizedList(new ArrayList<Runnable>());

	private HeldResponses() {
		// The pool always has ten threads and an unbounded queue. Idle threads, core ones
		// included, end after one second, so the pool does not keep threads alive between
		// requests.
		super(10, 10, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		allowCoreThreadTimeOut(true);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable task, T value) {
		kept.add(task);
		return super.newTaskFor(task, value);
	}

	/** HttpUtil's client runs its requests here from now on. */
	public static void install() {
		HttpUtil.getClient().setThreadPool(new HeldResponses());
	}
}
