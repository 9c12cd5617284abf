package it.sephiroth.android.library.widget;

/**
 * Interface with a single method which is called when the scroll completed
 */
public interface ScrollCompletedListener {

	/**
	 * Takes no arguments, so listeners must read any scroll state themselves.
	 */
	public abstract void onScrollCompleted();

}
