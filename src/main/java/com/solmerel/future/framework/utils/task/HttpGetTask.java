/*
 * Fetches a URL's body as text with one GET on an Android AsyncTask and stores it in the shared
 * result. start prepares if needed and executes the FetchTask. doInBackground fills in status,
 * reason and content directly, and onPostExecute passes them to finish, which reports them with
 * code 100.
 */
package com.solmerel.future.framework.utils.task;

import android.os.AsyncTask;

import com.solmerel.future.framework.utils.IOUtils;
import com.solmerel.future.framework.utils.logger.Logger;
import com.solmerel.future.framework.utils.network.model.NetworkStatus;
import com.solmerel.future.framework.utils.network.model.NetworkStatusReason;
import com.solmerel.future.framework.utils.network.model.TaskListener;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpGetTask extends AbstractTask{
	private static final String TAG = "HttpGetTask";
	public static final int TIMEOUT_MS = 10 * 1000;
	private FetchTask fetchTask;

	public HttpGetTask(String url, TaskListener listener) {
		super(url, listener);
	}

	@Override
	public void finish(NetworkStatus state, NetworkStatusReason reason) {
		update(100, state, reason);
	}

	@Override
	public boolean prepare() {
		// A task not in Create, such as one whose URL failed to parse, is neither prepared nor
		// started, and the listener gets no update.
		if (NetworkStatus.Create != result.getStatus()) {
			return false;
		}
		fetchTask = new FetchTask();
		// When start triggers prepare, this runs on the caller's thread, so the listener hears
		// Init before start returns.
		update(0, NetworkStatus.Init, NetworkStatusReason.OK);
		return true;
	}

	@Override
	public void start()  {
		if((NetworkStatus.Init == result.getStatus() || prepare())) {
			fetchTask.execute(this.url);
		}
	}

	private class FetchTask extends AsyncTask<URL, Integer, TaskResult> {

		/**
		 * Writes into the task's own result instead of calling update, so the listener hears
		 * nothing until onPostExecute. An invalid URI gives ConnectionError; a non-200 status, a
		 * read failure or any other exception gives NetError.
		 */
		@Override
		protected TaskResult doInBackground(URL... params) {
			TaskResult result = HttpGetTask.this.result;
			HttpResponse httpResponse = null;
			InputStreamReader getHttpResponseReader = null;
			BufferedReader bufferedReader = null;
			StringBuilder sb = new StringBuilder();
			HttpClient httpClient = new DefaultHttpClient();
			httpClient.getParams().setParameter("http.connection.timeout",
					TIMEOUT_MS);
			HttpGet httpGet;
			try {
				httpGet = new HttpGet(params[0].toString());
			} catch (IllegalArgumentException e) {
				Logger.error(TAG,String.format("new HttpGet Error!e.getMessage:%s", e.getMessage()));
				result.setStatus(NetworkStatus.Fail);
				result.setReason(NetworkStatusReason.ConnectionError);
				return result;
			}

			try {
				httpResponse = httpClient.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
					throw new ClientProtocolException(
							"getHttpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK");
				}
				getHttpResponseReader = new InputStreamReader(httpResponse
						.getEntity().getContent());
				bufferedReader = new BufferedReader(getHttpResponseReader);

				String lineStr = null;
				// readLine strips line terminators and none are added back, so the stored content
				// has its lines joined together.
				while (!cancelled && (lineStr = bufferedReader.readLine()) != null) {
					sb.append(lineStr);
				}
				// A cancel seen after reading returns Cancel/OK and leaves content unset.
				if (cancelled) {
					result.setStatus(NetworkStatus.Cancel);
					result.setReason(NetworkStatusReason.OK);
					return result;
				}

				result.setStatus(NetworkStatus.Success);
				result.setReason(NetworkStatusReason.OK);
				HttpGetTask.this.result.setContent(sb.toString());

			} catch (Exception e) {
				Logger.error(TAG,
						String.format("doInBackground Error!e.getMessage:%s", e.getMessage()));
				result.setStatus(NetworkStatus.Fail);
				result.setReason(NetworkStatusReason.NetError);
			} finally {
				IOUtils.closeQuietly(bufferedReader);
				IOUtils.closeQuietly(getHttpResponseReader);
				httpClient.getConnectionManager().shutdown();
			}

			return result;
		}

		@Override
		protected void onPostExecute(TaskResult result) {
			finish(result.getStatus(), result.getReason());
		}

	}
}
