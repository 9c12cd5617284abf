/*
 * Stand-in for Groundy's GroundyTask (com.telly.groundy), which no registry serves: the work that
 * Groundy runs off the main thread, with its args and the context it was queued with.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;

public abstract class GroundyTask {

	private Context context;
	private Bundle args;
	private Groundy groundy;

	void start(Context context, Bundle args, Groundy groundy) {
		this.context = context;
		this.args = args;
		this.groundy = groundy;
	}

	protected abstract TaskResult doInBackground();

	protected Bundle getArgs() {
		return args;
	}

	protected Context getContext() {
		return context;
	}

	protected TaskResult succeeded() {
		return new TaskResult(true);
	}

	protected TaskResult failed() {
		return new TaskResult(false);
	}

	/** Reports progress (0 to 100) to the callback's @OnProgress method. */
	public void updateProgress(int progress) {
		groundy.deliverProgress(progress);
	}
}
