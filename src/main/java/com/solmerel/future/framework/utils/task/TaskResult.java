/*
 * Mutable record of a task's code, status, reason, content and start time, shared between a task
 * and its listener. Elapsed time runs from construction to each call of getElapsedTime.
 */
package com.solmerel.future.framework.utils.task;

import android.text.TextUtils;

import com.solmerel.future.framework.utils.network.model.NetworkStatus;
import com.solmerel.future.framework.utils.network.model.NetworkStatusReason;

public class TaskResult {
	private String content;
	private int code;
	private NetworkStatus status;
	private NetworkStatusReason reason;
	private long startTime;

	public TaskResult(long startTime) {
		this.startTime = startTime;
	}

	public int getCode() {
		return code;
	}

	public NetworkStatusReason getReason() {
		return reason;
	}

	public String getContent() {
		return content;
	}

	public long getElapsedTime() {
		long currentTimeMillis = System.currentTimeMillis();
		return currentTimeMillis - startTime;
	}

	public NetworkStatus getStatus() {
		return status;
	}

	/**
	 * True for both null and an empty string.
	 */
	public boolean isContentEmpty() {
		return TextUtils.isEmpty(content);
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public void setStatus(NetworkStatus status) {
		this.status = status;
	}

	public void setReason(NetworkStatusReason reason) {
		this.reason = reason;
	}
}
