/*
 * Something that can be told to stop; cancel takes no argument and returns nothing.
 */
package com.solmerel.future.framework.utils.network.model;

public interface Cancelable {

	void cancel();
}
