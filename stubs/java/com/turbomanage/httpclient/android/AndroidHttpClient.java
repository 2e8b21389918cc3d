/*
 * Stand-in for com.turbomanage.httpclient.android.AndroidHttpClient, the Android module of
 * basic-http-client, which no registry serves. Built on the served http-client-java: an
 * AsyncHttpClient whose requests run in an AsyncTask, so that the callback's onComplete/onError
 * are called on the UI thread. Only the members the app calls.
 */
package com.turbomanage.httpclient.android;

import android.os.AsyncTask;

import com.turbomanage.httpclient.AsyncCallback;
import com.turbomanage.httpclient.AsyncHttpClient;
import com.turbomanage.httpclient.AsyncRequestExecutor;
import com.turbomanage.httpclient.AsyncRequestExecutorFactory;
import com.turbomanage.httpclient.HttpRequest;
import com.turbomanage.httpclient.HttpResponse;

public class AndroidHttpClient extends AsyncHttpClient {

	/**
	 * @param baseUrl the address that the paths given to get/post are appended to
	 */
	public AndroidHttpClient(String baseUrl) {
		super(new AsyncRequestExecutorFactory() {
			public AsyncRequestExecutor getAsyncRequestExecutor(AsyncHttpClient client,
					AsyncCallback callback) {
				return new RequestTask(client, callback);
			}
		}, baseUrl);
	}

	/**
	 * Runs one request (with the client's retries) off the UI thread and reports back on it.
	 */
	private static class RequestTask extends AsyncTask<HttpRequest, Void, HttpResponse>
			implements AsyncRequestExecutor {

		private final AsyncHttpClient client;
		private final AsyncCallback callback;
		private Exception error;

		RequestTask(AsyncHttpClient client, AsyncCallback callback) {
			this.client = client;
			this.callback = callback;
		}

		public void execute(HttpRequest request) {
			super.execute(request);
		}

		@Override
		protected HttpResponse doInBackground(HttpRequest... requests) {
			try {
				return client.tryMany(requests[0]);
			} catch (Exception e) {
				error = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(HttpResponse response) {
			if (error != null) {
				callback.onError(error);
			} else {
				callback.onComplete(response);
			}
		}
	}
}
