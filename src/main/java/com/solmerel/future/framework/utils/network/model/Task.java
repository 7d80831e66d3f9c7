/*
 * A unit of network work with three calls: prepare, which answers a boolean, then start, then
 * finish with a status and a reason.
 */
package com.solmerel.future.framework.utils.network.model;

public interface Task {

	boolean prepare();

	void start();

	void finish(NetworkStatus state, NetworkStatusReason reason);
}
