package es.obdato.aplecdelcaragol.utils;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Hands out the HTTP client used by the synchronizers to talk to the festival backend.
 */
public class CustomHttpClient {

	/** Connection timeout in milliseconds */
	public static final int HTTP_TIMEOUT = 30 * 1000;

	private CustomHttpClient() {}

	/**
	 * Returns a new client with the connection and socket timeouts set.
	 */
	public static HttpClient getHttpClient() {
		// A new client on every call; nothing is shared between callers.
		HttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
		// Also the read timeout: a response that stays silent for 30 s fails.
		HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
		return httpClient;
	}
}
