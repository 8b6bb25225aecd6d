/*
 * Posts tasks to the main looper with timing logs, or hands them to the shared background
 * executor.
 */
package me.belnovo.zhibo.utils;

import android.os.Handler;
import android.os.Looper;

public final class MainThreadUtils {

	private static Handler mainHandler;
	private static boolean initialized;

	static  {
		// The main handler exists as soon as the class loads, so posting works from any thread.
		initMainHandler();
	}

	private static void initMainHandler() {
		if (initialized == false) {
			initialized = true;
			mainHandler = new Handler(Looper.getMainLooper());
		}
	}

	/**
	 * Posts the task and logs how long it took to run.
	 */
	private static final void postDelayedTimed(Handler handler, final String tag, final Runnable task, long delayMillis) {
		if (handler != null) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					long fromNanos = System.nanoTime();
					try {
						task.run();
					} catch (Throwable ex) {
						ex.printStackTrace();
						
						LogUtils.error(ex.toString());
					} finally {
						// Nanoseconds are converted to whole milliseconds, truncated: 2,500,000 ns
						// logs as 2ms. The time is measured even when the task throws.
						long msTook =  (System.nanoTime() - fromNanos) / 1000000;
						
						LogUtils.buildTag((tag == null ? "" : tag) + " (" + msTook + "ms)");
					}
				}
			}, delayMillis);
		}
	}
	
	public static final void post(Runnable r) {
		postDelayed("UI Thread posting..", r, 0);
	}
	
	public static final void postDelayed(String tag, Runnable r, long delayMillis) {
		postDelayedTimed(mainHandler, tag, r, delayMillis);
	}

	public static void postBackground(Runnable r) {
		BackgroundExecutor.getInstance().execute(r);
	}
}
