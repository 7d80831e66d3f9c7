/*
 * Builds a download or GET task and starts it before returning it, so listener callbacks can
 * arrive before the caller holds the returned task.
 */
package com.solmerel.future.framework.utils.task;

import com.solmerel.future.framework.utils.network.model.Task;
import com.solmerel.future.framework.utils.network.model.TaskListener;

public class TaskFactory {

	public final static String TYPE_SPEEX = "speex";
	public final static String TYPE_PHOTO = "photo";

	public static Task createDownloadTask(String url, String filePath, TaskListener listener) {
		DownloadTask task = new DownloadTask(url, filePath, listener);
		task.start();
		return task;
	}
	
	public static Task createHttpGetTask(String url, TaskListener listener) {
		HttpGetTask task = new HttpGetTask(url, listener);
		task.start();
		return task;
		
	}
}
