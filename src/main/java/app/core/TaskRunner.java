/*
 * Starts Runnables as RunnableTasks, each on a new cached thread pool. Only the latest task is
 * remembered, so cancelTask can interrupt that task while it runs.
 */
package app.core;

import android.os.AsyncTask;

import java.util.concurrent.Executors;

public class TaskRunner {

	public static RunnableTask runningTask;

	public static void execute(Runnable runnable) {
		runningTask = (RunnableTask) new RunnableTask(runnable)
				.executeOnExecutor(Executors.newCachedThreadPool(),
						new String[] {});
	}

	public static void cancelTask() {
		// Tasks started before the latest one are no longer referenced and cannot be cancelled
		// here.
		if(null != runningTask && runningTask.getStatus() == AsyncTask.Status.RUNNING) {
			runningTask.cancel(true);
		}
	}
}
