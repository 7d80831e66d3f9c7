/*
 * Status values a Task reports when finish is called, paired with a NetworkStatusReason.
 */
package com.solmerel.future.framework.utils.network.model;

public enum NetworkStatus {
	Create, Init, Process, Success, Fail, Cancel, NotChange
}
