/*
 * Base class for background jobs that show a "please wait" dialog. The dialog appears as soon as
 * the task is constructed. Subclasses put the work in doWork(), which runs off the UI thread. Any
 * Exception it throws is caught and returned as the task result; onPostExecute then dismisses the
 * dialog and passes that exception, or null, to onFinished.
 */
package com.zenrolor.music;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.IOException;

public abstract class ProgressTask extends AsyncTask {
	private Context context;
	private ProgressDialog progressDialog;

	public ProgressTask(Context context, String message) {
		this.context = context;
		progressDialog = ProgressDialog.show(context,
				message,
				context.getString(R.string.pleasewait), true);
	}

	/**
	 * Turns a thrown Exception into a return value so it can cross back to the UI thread; Errors
	 * are not caught here.
	 */
	private Exception executeTask() {
		Exception ex;
		try {
			doWork();
			ex = null;
		}
		catch (Exception exception) {
			ex = exception;
		}
		return ex;
	}

	protected abstract void doWork() throws IOException;

	/**
	 * Runs on the UI thread once doWork() is done, with its exception or null on success.
	 */
	protected void onFinished(Exception exception) {
		if (exception != null)
			Toast.makeText(context, exception.toString(),
					Toast.LENGTH_LONG).show();
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return executeTask();
	}

	@Override
	protected void onPostExecute(Object result) {
		Exception exception = (Exception) result;
		progressDialog.dismiss();
		onFinished(exception);
	}
}
