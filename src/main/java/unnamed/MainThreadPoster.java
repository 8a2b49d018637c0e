/*
 * Waits out a delay on the main looper, then runs the task on the AsyncTask thread pool;
 * postDelayed wraps each task in a PostedTask whose run hands it to the executor.
 */
package unnamed;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.RejectedExecutionException;

public final class MainThreadPoster {
	
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());
	
	public static void post(Runnable task) {
		postDelayed(task, 0);
	}
	
	public static void postDelayed(Runnable task, long delayMillis) {
		
		if (task == null) {
			return;
		}
		
		final Message message = Message.obtain(mainHandler, new PostedTask(task));
		message.obj=task;
		// The caller's Runnable goes in obj and its hash code in what, while the Handler runs the
		// PostedTask callback.
		message.what=task.hashCode();
		mainHandler.sendMessageDelayed(message, delayMillis);
	}
	
	static final class PostedTask implements Runnable {
		private Runnable task;
		
		public PostedTask(Runnable task) {
			this.task = task;
		}
		
		@Override
		public final void run() {
			
			if (task != null) {
				try {
					AsyncTask.THREAD_POOL_EXECUTOR.execute(task);
				}catch (RejectedExecutionException e) {
					// executor is saturated: try again later from the main thread
					mainHandler.post(this);
					return;
				}
			}
			// Clearing the reference turns any repeated run into a no-op.
			task = null;
		}
	}
}
