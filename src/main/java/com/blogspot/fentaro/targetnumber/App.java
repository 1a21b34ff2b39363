/*
 * Process-wide statics: a fixed thread pool with one thread per available processor, its size also
 * kept in coreCount, and a Handler posting to the main thread.
 */
package com.blogspot.fentaro.targetnumber;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import androidx.core.os.HandlerCompat;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressWarnings("unused")
public class App extends Application {

	public static int coreCount;
	public static ExecutorService executor = Executors.newFixedThreadPool(coreCount =
			Runtime.getRuntime().availableProcessors());
	// handler bound to the main thread's looper
	public static Handler mainHandler = HandlerCompat.createAsync(Looper.getMainLooper());

	public static void execute(Runnable run) {
		// A null task is ignored instead of reaching the pool.
		if (executor != null && run != null) {
			executor.execute(run);
		}
	}
}
