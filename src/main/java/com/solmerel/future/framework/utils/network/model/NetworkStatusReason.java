/*
 * Reason values passed together with a NetworkStatus to Task.finish.
 */
package com.solmerel.future.framework.utils.network.model;

public enum NetworkStatusReason {
	OK, NotChange, URLError, ConnectionError, AccountException, LocalFileRangeError, IOError, ServerRangeError, NetError
}
