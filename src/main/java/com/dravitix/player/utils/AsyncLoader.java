package com.dravitix.player.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.dravitix.player.R;

/**
 * Base of the app's request tasks. networkInfo tells doInBackground whether a network is up.
 * While the task runs a progress dialog shows its message (unless setProgressOpen(false));
 * without a network a toast says so instead (unless setShowOpen(false)). Subclasses that
 * override onPostExecute call super so the dialog closes.
 */
public abstract class AsyncLoader<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	protected boolean networkInfo;
	private Context context;
	private String message;
	private boolean progressOpen = true;
	private boolean showOpen = true;
	private ProgressDialog progressDialog;

	public AsyncLoader(Context context) {
		this(context, R.string.pull_to_refresh_refreshing_label);
	}

	public AsyncLoader(Context context, int msgResId) {
		this(context, context.getString(msgResId));
	}

	public AsyncLoader(Context context, String message) {
		this.context = context;
		this.message = message;
		// Checked once, when the task is built, not when it runs.
		networkInfo = NetStateUtils.checkNetwork();
	}

	public void setProgressOpen(boolean progressOpen) {
		this.progressOpen = progressOpen;
	}

	public void setShowOpen(boolean showOpen) {
		this.showOpen = showOpen;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Without a network no dialog is opened, so onPostExecute has nothing to dismiss.
		if (!networkInfo) {
			if (showOpen) {
				CommontUtils.showToast(context, R.string.net_cannot_used);
			}
		} else if (progressOpen) {
			progressDialog = ProgressDialog.show(context, null, message);
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// progressDialog is null when no dialog was shown, either because there was no network or
		// because setProgressOpen(false) was called.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
