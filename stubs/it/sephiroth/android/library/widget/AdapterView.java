/*
 * Stand-in for HListView's AdapterView (it.sephiroth.android.library.widget), which no registry
 * serves: the item click listener and the empty view that HListView shares.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;

public abstract class AdapterView<T extends Adapter> extends ViewGroup {

	public interface OnItemClickListener {
		void onItemClick(AdapterView<?> parent, View view, int position, long id);
	}

	private OnItemClickListener onItemClickListener;
	private View emptyView;

	public AdapterView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public abstract T getAdapter();

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	public boolean performItemClick(View view, int position, long id) {
		if (onItemClickListener == null) {
			return false;
		}
		playSoundEffect(android.view.SoundEffectConstants.CLICK);
		onItemClickListener.onItemClick(this, view, position, id);
		return true;
	}

	/** While the adapter is missing or empty, the empty view shows in place of this view. */
	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		updateEmptyView();
	}

	protected void updateEmptyView() {
		if (emptyView == null) {
			return;
		}
		boolean empty = getAdapter() == null || getAdapter().isEmpty();
		emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
		setVisibility(empty ? View.GONE : View.VISIBLE);
	}
}
