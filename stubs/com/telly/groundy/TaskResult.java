/*
 * Stand-in for Groundy's TaskResult (com.telly.groundy), which no registry serves: whether a task
 * succeeded, and the named values it hands to its callback.
 */
package com.telly.groundy;

import java.util.HashMap;
import java.util.Map;

public class TaskResult {

	private final boolean success;
	private final Map<String, Object> values = new HashMap<String, Object>();

	TaskResult(boolean success) {
		this.success = success;
	}

	public TaskResult add(String key, Object value) {
		values.put(key, value);
		return this;
	}

	boolean isSuccess() {
		return success;
	}

	Map<String, Object> getValues() {
		return values;
	}
}
