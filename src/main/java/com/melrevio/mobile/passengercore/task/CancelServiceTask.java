/*
 * Runs one cancel request through Util.postForSuccess on AsyncTask's background thread and reports
 * each stage to the responder on the UI thread. The responder hears cancelServiceSending before
 * the post, then either cancelServiceSend with the outcome or, if the task was cancelled,
 * cancelServiceCancelled in its place. The responder is called without a null check, so it must be
 * given.
 */
package com.melrevio.mobile.passengercore.task;

import android.os.AsyncTask;

import com.melrevio.mobile.passengercore.util.Util;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Asks the dispatch server to cancel a service off the UI thread; the responder gets true when the server accepted it.
 */
public class CancelServiceTask extends AsyncTask<Void, String, Boolean> {
	public static interface CancelServiceResponder {
		public void cancelServiceSending();
		public void cancelServiceSend(Boolean status);
		public void cancelServiceCancelled();
	}

	private final String url;
	private final List<NameValuePair> parameters;
	private final CancelServiceResponder responder;

	public CancelServiceTask(String url, List<NameValuePair> parameters, CancelServiceResponder responder) {
		this.url = url;
		this.parameters = parameters;
		this.responder = responder;
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// A false result covers both a refusal by the server and a failed request, so the
		// responder cannot tell them apart.
		return Util.postForSuccess(url, parameters);
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		responder.cancelServiceSending();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		responder.cancelServiceCancelled();
	}

	@Override
	protected void onPostExecute(Boolean status) {
		super.onPostExecute(status);
		responder.cancelServiceSend(status);
	}
}
