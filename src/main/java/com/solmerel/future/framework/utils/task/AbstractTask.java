/*
 * Base for tasks that fetch a URL and report to a listener through one shared TaskResult. The
 * constructor parses the URL and seeds the result as Create/OK, or as Fail/URLError when parsing
 * fails, which leaves url null. Subclasses push later changes through update, which also notifies
 * the listener. Cancelling only raises a flag that subclass loops poll.
 */
package com.solmerel.future.framework.utils.task;

import com.solmerel.future.framework.utils.logger.Logger;
import com.solmerel.future.framework.utils.network.model.Cancelable;
import com.solmerel.future.framework.utils.network.model.NetworkStatus;
import com.solmerel.future.framework.utils.network.model.NetworkStatusReason;
import com.solmerel.future.framework.utils.network.model.Task;
import com.solmerel.future.framework.utils.network.model.TaskListener;

import java.net.MalformedURLException;
import java.net.URL;

public abstract class AbstractTask implements Task , Cancelable {
	private static final String TAG = "AbstractTask";
	protected URL url;
	protected TaskListener listener;
	protected TaskResult result;
	protected boolean cancelled = false;
	/**
	 * Guards result changes and listener callbacks, which can come from a worker thread and a
	 * timer thread at the same time.
	 */
	protected Object lock = new Object();

	protected AbstractTask(String url, TaskListener listener) {
		this.listener = listener;
		NetworkStatus status = NetworkStatus.Create;
		NetworkStatusReason reason = NetworkStatusReason.OK;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
			Logger.error(TAG,
					String.format("new URL error!e.getMessage:%s", e.getMessage()));
			reason = NetworkStatusReason.URLError;
			status = NetworkStatus.Fail;
		}

		result = new TaskResult(System.currentTimeMillis());
		result.setStatus(status);
		result.setReason(reason);
	}

	/**
	 * NotChange for state or reason keeps the stored value, so a progress tick can refresh only
	 * the code; the listener runs while the lock is held.
	 */
	protected void update(int code, NetworkStatus state, NetworkStatusReason reason) {
		synchronized (lock) {
			result.setCode(code);
			if(NetworkStatus.NotChange != state) {
				result.setStatus(state);
			}
			if(NetworkStatusReason.NotChange != reason) {
				result.setReason(reason);
			}
			if(null != listener) {
				listener.onUpdate(result);
			}
		}
	}

	@Override
	public void cancel() {
		this.cancelled = true;
	}

}
