/*
 * Stand-in for Groundy (com.telly.groundy), which no registry serves. A working replacement with
 * only the members this app calls: the task runs on its own thread with its args and context, and
 * its result reaches the callback object's @OnSuccess or @OnFailure method on the main thread, each
 * @Param filled from the result by its name.
 */
package com.telly.groundy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Map;

public class Groundy {

	public static final String KEY_PROGRESS = "com.telly.groundy.key.PROGRESS";
	public static final String KEY_ERROR = "com.telly.groundy.key.ERROR";

	private final Class<? extends GroundyTask> taskClass;
	private final Bundle args = new Bundle();
	private Object callback;

	private Groundy(Class<? extends GroundyTask> taskClass) {
		this.taskClass = taskClass;
	}

	public static Groundy create(Class<? extends GroundyTask> taskClass) {
		return new Groundy(taskClass);
	}

	public Groundy arg(String key, String value) {
		args.putString(key, value);
		return this;
	}

	public Groundy callback(Object callback) {
		this.callback = callback;
		return this;
	}

	public void queueUsing(Context context) {
		final GroundyTask task;
		try {
			task = taskClass.newInstance();
		} catch (Exception e) {
			throw new IllegalArgumentException("Cannot create " + taskClass, e);
		}
		task.start(context, args, this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				TaskResult result;
				try {
					result = task.doInBackground();
				} catch (Exception e) {
					result = new TaskResult(false);
					result.add(KEY_ERROR, String.valueOf(e.getMessage()));
				}
				if (result.isSuccess()) {
					deliver(OnSuccess.class, result.getValues());
				} else {
					deliver(OnFailure.class, result.getValues());
				}
			}
		}).start();
	}

	void deliverProgress(int progress) {
		deliver(OnProgress.class, Collections.<String, Object>singletonMap(KEY_PROGRESS, progress));
	}

	/** Calls, on the main thread, each method of the callback marked with kind for this task class. */
	private void deliver(final Class<? extends Annotation> kind, final Map<String, Object> values) {
		if (callback == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Method method : callback.getClass().getDeclaredMethods()) {
					Annotation mark = method.getAnnotation(kind);
					if (mark == null || taskClassOf(mark) != taskClass) {
						continue;
					}
					Annotation[][] marks = method.getParameterAnnotations();
					Object[] params = new Object[marks.length];
					for (int i = 0; i < marks.length; i++) {
						for (Annotation a : marks[i]) {
							if (a instanceof Param) {
								params[i] = values.get(((Param) a).value());
							}
						}
					}
					try {
						method.setAccessible(true);
						method.invoke(callback, params);
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				}
			}
		});
	}

	private static Class<?> taskClassOf(Annotation mark) {
		if (mark instanceof OnSuccess) {
			return ((OnSuccess) mark).value();
		}
		if (mark instanceof OnFailure) {
			return ((OnFailure) mark).value();
		}
		return ((OnProgress) mark).value();
	}
}
