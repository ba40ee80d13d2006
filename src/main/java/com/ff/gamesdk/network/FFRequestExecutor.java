/*
 * Runs network work on a fixed pool of four threads; tasks submitted while all four are busy wait
 * in the pool's queue.
 */
package com.ff.gamesdk.network;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 网络请求线程池
 */
public class FFRequestExecutor {

	private static final int POOL_SIZE = 4;

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(POOL_SIZE, new ThreadFactory() {
		// Only touched inside the synchronized newThread, so the threads are named
		// ffsdk-request-1, ffsdk-request-2 and so on, with no repeats.
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ffsdk-request-" + (++count));
			// 不阻止进程退出
			thread.setDaemon(true);
			return thread;
		}
	});

	public static void doAsync(Runnable runnable) {
		EXECUTOR.execute(runnable);
	}
}
