/*
 * The reason value passed as the last argument of BaseNetworkManager.cancelRequests.
 */
package com.solmerel.future.framework.network;

public enum CancelReason {
	CANCEL_REASON_USER
}
