/*
 * One shared pool of three threads runs every submitted task. Tasks beyond three wait in the queue
 * until a thread frees up, and nothing here shuts the pool down.
 */
package com.game.lxsdk.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs the SDK's fire-and-forget uploads off the calling thread. */
public class ThreadPoolManager {
	private static ThreadPoolManager instance;
	private final ExecutorService pool = Executors.newFixedThreadPool(3);

	public static synchronized ThreadPoolManager getInstance() {
		if (instance == null) {
			instance = new ThreadPoolManager();
		}
		return instance;
	}

	public void addTask(Runnable task) {
		pool.execute(task);
	}
}
