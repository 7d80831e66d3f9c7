/*
 * Receives a TaskResult each time onUpdate is called on it.
 */
package com.solmerel.future.framework.utils.network.model;

import com.solmerel.future.framework.utils.task.TaskResult;

public interface TaskListener {

	void onUpdate(TaskResult result);
}
