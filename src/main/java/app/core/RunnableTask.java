/*
 * Wraps a Runnable in an AsyncTask so that it runs on a background thread. The parameters are
 * ignored and the result is always null.
 */
package app.core;

import android.os.AsyncTask;

public class RunnableTask extends AsyncTask<String, Integer, String> {
	public Runnable runnable = null;

	public RunnableTask(Runnable runner) {
		super();
		this.runnable = runner;
	}

	@Override
	public String doInBackground(String... params) {
		runnable.run();
		return null;
	}
}
