/*
 * Downloads a URL into a local file and resumes from the file's current length when the server
 * honours byte ranges. prepare reads the content length, probes range support and opens the file
 * at its end. start then runs prepare if needed, and the transfer, on a new thread. The transfer
 * uses 512 KiB range requests when resumable, or one plain GET otherwise, and each request appends
 * to the shared RandomAccessFile and advances downloadedBytes. A timer reports the percentage
 * every second until finish stops it and reports the file path with the final state.
 */
package com.solmerel.future.framework.utils.task;

import com.solmerel.future.framework.utils.IOUtils;
import com.solmerel.future.framework.utils.logger.Logger;
import com.solmerel.future.framework.utils.network.model.NetworkStatus;
import com.solmerel.future.framework.utils.network.model.NetworkStatusReason;
import com.solmerel.future.framework.utils.network.model.TaskListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class DownloadTask extends AbstractTask{
	private static final String TAG = "DownloadTask";
	public static final int CONNECT_TIMEOUT_MS = 20000;
	private static final int PROGRESS_INTERVAL_MS = 1000;
	private static final int BUFFER_SIZE = 4096;
	/**
	 * Size of each range request in resumable mode, 524,288 bytes.
	 */
	private static final int BLOCK_SIZE = 512 * 1024;
	private RandomAccessFile outputFile;
	private String filePath;
	private long startOffset;
	private long totalSize;
	private boolean resumable;
	/**
	 * Starts at the existing local file length and grows as bytes are written; both getProgress
	 * and the block loop read it.
	 */
	private long downloadedBytes;
	private ProgressTask progressTask;
	private Timer progressTimer;
	private HttpParams httpParams;

	public DownloadTask(String url, String filePath, TaskListener listener) {
		super(url, listener);
		this.filePath = filePath;
	}

	/**
	 * Asks for only the first two bytes; a 206 reply counts as range support, while any other code
	 * or an exception yields false. The connection is released on every path.
	 */
	private boolean supportsRange() {
		HttpClient httpClient = new DefaultHttpClient(httpParams);
		HttpGet httpGet = new HttpGet(this.url.toString());
		httpGet.addHeader("RANGE", "bytes=0-1");
		int statusCode = 0;
		HttpResponse httpResponse;
		try {
			httpResponse = httpClient.execute(httpGet);
			statusCode = httpResponse.getStatusLine().getStatusCode();
		} catch (Exception e) {
			release(null, httpGet, httpClient);
			return false;
		}
		if (HttpStatus.SC_PARTIAL_CONTENT != statusCode) {
			release(null, httpGet, httpClient);
			return false;
		}
		release(null, httpGet, httpClient);
		return true;
	}

	@Override
	public void start()  {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Status Init means prepare already succeeded; otherwise prepare runs here, and on
				// failure it has already reported Fail, so the thread simply ends.
				if((NetworkStatus.Init == result.getStatus() || prepare())) {
					update(getProgress(), NetworkStatus.Process, NetworkStatusReason.OK);

					progressTimer = new Timer();
					progressTask = new ProgressTask();
					// Ticks begin after one second and repeat every second on the timer's own
					// thread, hence the lock in update.
					progressTimer.scheduleAtFixedRate(progressTask, PROGRESS_INTERVAL_MS, PROGRESS_INTERVAL_MS);

					NetworkStatus status = NetworkStatus.Success;
					NetworkStatusReason nsr = downloadAll();
					if (NetworkStatusReason.OK != nsr) {
						status = NetworkStatus.Fail;
					}
					// A cancel takes precedence over a download error: the result becomes Cancel
					// with reason OK.
					if(cancelled) {
						status = NetworkStatus.Cancel;
						nsr = NetworkStatusReason.OK;
					}
					// A failure while closing the file overrides every earlier outcome with Fail
					// and IOError.
					try {
						if(null != outputFile) {
							outputFile.close();
						}
					} catch (IOException e) {
						Logger.error(TAG, String.format("close file Error!e.getMessage:%s", e.getMessage()));
						status = NetworkStatus.Fail;
						nsr = NetworkStatusReason.IOError;
					}
					finish(status, nsr);
				}
			}
		}).start();
	}

	/**
	 * Loops from the current offset until no bytes remain, a block fails or the task is cancelled.
	 * Each block is at most BLOCK_SIZE: for a total of 1,200,000 with 1,048,576 already written,
	 * the last block is 151,424 bytes, range 1048576-1199999. A short block is not an error,
	 * because the next pass restarts from the new downloadedBytes.
	 */
	private NetworkStatusReason downloadAll() {
		NetworkStatusReason nsr = NetworkStatusReason.OK;
		byte[] buffer = new byte[BUFFER_SIZE];
		if (this.resumable) {
			while (!cancelled) {
				long downloadedBytes = this.downloadedBytes;
				long remaining = totalSize - downloadedBytes;
				if (0 == remaining) {
					break;
				}
				long blockSize = downloadedBytes
						+ BLOCK_SIZE > totalSize ? totalSize - downloadedBytes
						: BLOCK_SIZE;
				nsr = this.downloadBlock(buffer, this.downloadedBytes,
						blockSize);
				if (NetworkStatusReason.OK != nsr) {
					return nsr;
				}
			}
			return nsr;
		}else {
			// With offset 0 and blockSize equal to totalSize, downloadBlock sends no Range header
			// and expects 200.
			nsr = downloadBlock(buffer, 0, totalSize);
			return nsr;
		}
	}

	/**
	 * getContentLength gives -1 when the length is unknown, and prepare treats that as a
	 * connection error.
	 */
	private int fetchTotalSize() throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(CONNECT_TIMEOUT_MS);

		int size = connection.getContentLength();
		connection.disconnect();

		return size;
	}

	/**
	 * Truncates to a whole percent: 300,000 of 1,200,000 bytes gives 25. A zero total gives 0.
	 */
	private int getProgress() {
		if (0 == totalSize) {
			return 0;
		}
		return (int) (((double) downloadedBytes / totalSize) * 100);
	}

	@Override
	public boolean prepare() {
		NetworkStatusReason nsr = result.getReason();
		NetworkStatus status = result.getStatus();
		if (NetworkStatus.Create == status) {
			this.totalSize = -1;
			try {
				this.totalSize = fetchTotalSize();
			} catch (IOException e) {
				Logger.error(TAG,
						String.format("getFileTotalSize Error!e.getMessage:%s", e.getMessage()));
				nsr = NetworkStatusReason.ConnectionError;
			}
			if(-1 == this.totalSize) {
				nsr = NetworkStatusReason.ConnectionError;
			} else if (3 == this.totalSize) {
				nsr = NetworkStatusReason.AccountException;
			} else {
				// Range support must be known before prepareLocalFile, which deletes an existing
				// file when resuming is not possible.
				this.resumable = supportsRange();
				nsr = prepareLocalFile(this.totalSize);
			}
		}
		if (NetworkStatus.Create == status && NetworkStatusReason.OK == nsr) {
			// These parameters are built after supportsRange has run, so they apply to the block
			// requests.
			this.httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(this.httpParams, CONNECT_TIMEOUT_MS);
			HttpConnectionParams.setSoTimeout(this.httpParams, CONNECT_TIMEOUT_MS);
			update(getProgress(), NetworkStatus.Init, NetworkStatusReason.OK);
			return true;
		}else {
			update(getProgress(), NetworkStatus.Fail, nsr);
			return false;
		}
	}

	/**
	 * A local file longer than the remote size gives LocalFileRangeError. Otherwise the file is
	 * opened for writing at its end, and that length becomes both startOffset and downloadedBytes.
	 */
	private NetworkStatusReason prepareLocalFile(long totalSize) {
		try {
			File localFile = new File(filePath);
			boolean fileExists = localFile.exists();
			if (!resumable && fileExists) {
				localFile.delete();
				fileExists = false;
			}
			if (!fileExists) {
				localFile.createNewFile();
			}
			long localFileSize = localFile.length();
			if (localFileSize > totalSize) {
				return NetworkStatusReason.LocalFileRangeError;
			} else {
				try {
					this.outputFile = new RandomAccessFile(localFile, "rw");
					this.outputFile.seek(localFileSize);
				} catch (Exception e) {
					Logger.error(TAG, String.format("new RandomAccessFile error!e.getMessage:%s", e.getMessage()));
					return NetworkStatusReason.IOError;
				}
				this.startOffset = localFileSize;
				this.downloadedBytes = this.startOffset;
				return NetworkStatusReason.OK;
			}
		} catch (IOException e) {
			Logger.error(TAG,
					String.format("createNewFile error!e.getMessage:%s", e.getMessage()));
			return NetworkStatusReason.IOError;
		}
	}

	private NetworkStatusReason downloadBlock(byte[] buffer, long fileOffset,
			long blockSize) {
		InputStream serverDataStream = null;
		HttpClient httpClient = null;
		HttpGet httpGet = null;
		try {
			httpClient = new DefaultHttpClient(httpParams);
			httpGet = new HttpGet(this.url.toString());
			// A Range header is sent unless the request covers the whole file from offset 0. The
			// expected status follows from that, 206 for a range and 200 otherwise, and any
			// mismatch gives ServerRangeError.
			boolean requestPartial = fileOffset != 0 || totalSize != blockSize;
			if (requestPartial) {
				httpGet.addHeader("RANGE", "bytes=" + fileOffset + "-"
								+ (fileOffset + blockSize - 1));
			}
			HttpResponse httpResponse = httpClient.execute(httpGet);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			int expectedCode = requestPartial ? HttpStatus.SC_PARTIAL_CONTENT
					: HttpStatus.SC_OK;
			if (responseCode != expectedCode) {
				Logger.error(TAG, String.format("conn.getResponseCode():StatusCode:%d", httpResponse.getStatusLine().getStatusCode()));
				release(null, httpGet, httpClient);
				return NetworkStatusReason.ServerRangeError;
			}
			serverDataStream = httpResponse.getEntity().getContent();
		} catch (IOException e) {
			Logger.error(TAG,
					String.format("getFileBlock openConnection error!e.getMessage:%s", e.getMessage()));
			release(null, httpGet, httpClient);
			return NetworkStatusReason.ConnectionError;
		}
		int nbyte = 0;
		try {
			// Cancel is checked before each read of up to 4096 bytes, so a cancel ends the block
			// at a buffer boundary and the method still returns OK.
			while (!cancelled
					&& (nbyte = serverDataStream.read(buffer, 0, BUFFER_SIZE)) != -1) {
				try {
					outputFile.write(buffer, 0, nbyte);
					downloadedBytes += nbyte;
				} catch (IOException e) {
					release(serverDataStream, httpGet, httpClient);
					return NetworkStatusReason.IOError;
				}
			}
		} catch (IOException e) {
			release(serverDataStream, httpGet, httpClient);
			return NetworkStatusReason.NetError;
		}
		release(serverDataStream, httpGet, httpClient);
		return NetworkStatusReason.OK;
	}

	/**
	 * Closes the stream if there is one, aborts the request and shuts down the client's connection
	 * manager; any argument may be null.
	 */
	private void release(InputStream inputStream, HttpRequestBase uriRequest,
			HttpClient httpClient) {
		IOUtils.closeQuietly(inputStream);
		// Abort the request
		if (uriRequest != null) {
			uriRequest.abort();
		}
		// Shut down the client's connections
		if (httpClient != null) {
			ClientConnectionManager manager = httpClient.getConnectionManager();
			if (manager != null) {
				manager.shutdown();
			}
		}
	}

	@Override
	public void finish(NetworkStatus state, NetworkStatusReason reason) {
		// Stops further progress ticks before the final report.
		progressTask.cancel();
		progressTimer.cancel();

		result.setContent(this.filePath);
		update(getProgress(), state, reason);
	}

	/**
	 * Sends a progress-only update; NotChange leaves status and reason as they are.
	 */
	private class ProgressTask extends TimerTask {
		@Override
		public void run() {
			update(getProgress(), NetworkStatus.NotChange, NetworkStatusReason.NotChange);
		}
	}
}
