/*
 * Base for the app's async tasks. When AppContext reports no network, it cancels a task before
 * doInBackground runs. Otherwise it shows an optional progress dialog, which is dismissed on
 * completion or cancellation.
 */
package com.dalvovel.chat.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.dalvovel.chat.AppContext;

public abstract class BaseAsyncTask<Params, Progress, Result> extends
		AsyncTask<Params, Progress, Result> {

	public ProgressDialog pd;

	public BaseAsyncTask() {
		super();
	}

	public BaseAsyncTask(FragmentActivity act, boolean canCancel) {
		this(act, canCancel, null);
	}

	public BaseAsyncTask(FragmentActivity act, boolean canCancel,
			ProgressDialog pd) {
		super();
		// Without a supplied dialog one is built on the activity; canCancel decides whether
		// touching outside dismisses it.
		if (pd == null) {
			this.pd = new ProgressDialog(act);
		} else {
			this.pd = pd;
		}
		this.pd.setCanceledOnTouchOutside(canCancel);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		AppContext context = AppContext.getInstance();
		if (context != null && !context.isNetworkConnected()) {
			// After cancel(true), doInBackground is skipped and onCancelled runs instead of
			// onPostExecute, so subclasses must check isCancelled() in their own onPreExecute. A
			// null AppContext lets the task proceed.
			cancel(true);
		} else {
			if (pd != null && !pd.isShowing()) {
				pd.show();
			}
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (pd != null && pd.isShowing())
			pd.dismiss();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (pd != null && pd.isShowing())
			pd.dismiss();
		pd = null;
	}

	public interface AsyncTaskCallBack {
		void onStart();

		void onSuccess(int code, String msg);

		void onCancelled(String msg);

		void onFail(int code, String msg);
	}
}
