/*
 * Stand-in for HListView (it.sephiroth.android.library.widget), which no registry serves. A working
 * horizontal list with only the members this app calls: it asks its adapter only for the items that
 * fit from its scroll position, scrolls on drag, turns a tap into an item click, follows
 * notifyDataSetChanged and tells its ScrollCompletedListener when a scroll ends.
 */
package it.sephiroth.android.library.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class HListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private ScrollCompletedListener scrollCompletedListener;
	/** The first item shown, and how many pixels of it are scrolled out on the left. */
	private int firstPosition;
	private int firstOffset;
	/** Widths of the items measured so far, by position. */
	private final SparseIntArray widths = new SparseIntArray();
	/** Views taken off the list, by view type, for the adapter to reuse. */
	private final SparseArray<List<View>> scrap = new SparseArray<List<View>>();
	private final List<Integer> childTypes = new ArrayList<Integer>();
	private final int touchSlop;
	private float downX;
	private float lastX;
	private boolean dragging;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			widths.clear();
			if (firstPosition >= adapter.getCount()) {
				firstPosition = 0;
				firstOffset = 0;
			}
			updateEmptyView();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		firstPosition = 0;
		firstOffset = 0;
		widths.clear();
		scrap.clear();
		if (adapter != null) {
			adapter.registerDataSetObserver(observer);
		}
		updateEmptyView();
		requestLayout();
	}

	public void setScrollCompletedListener(ScrollCompletedListener scrollCompletedListener) {
		this.scrollCompletedListener = scrollCompletedListener;
	}

	/** Brings the item to the left edge; a position outside the adapter is ignored. */
	public void smoothScrollToPosition(int position) {
		if (adapter == null || position < 0 || position >= adapter.getCount()) {
			return;
		}
		firstPosition = position;
		firstOffset = 0;
		scrollItems(0);
		scrollCompleted();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			scrapFor(childTypes.get(i)).add(getChildAt(i));
		}
		removeAllViewsInLayout();
		childTypes.clear();
		if (adapter == null) {
			return;
		}
		int x = -firstOffset;
		for (int position = firstPosition; position < adapter.getCount() && x < getWidth(); position++) {
			View child = obtainView(position);
			addViewInLayout(child, -1, child.getLayoutParams(), true);
			childTypes.add(adapter.getItemViewType(position));
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = event.getX();
			lastX = downX;
			dragging = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && startDrag(event)) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			lastX = downX;
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (dragging || startDrag(event)) {
				scrollItems((int) (lastX - event.getX()));
				lastX = event.getX();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				scrollCompleted();
			} else {
				clickAt(event.getX());
			}
			dragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			break;
		}
		return true;
	}

	private boolean startDrag(MotionEvent event) {
		if (Math.abs(event.getX() - downX) > touchSlop) {
			dragging = true;
			lastX = event.getX();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	private void clickAt(float x) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight()) {
				int position = firstPosition + i;
				performItemClick(child, position, adapter.getItemId(position));
				return;
			}
		}
	}

	/** Moves the row by dx pixels, keeping it between its start and its end. */
	private void scrollItems(int dx) {
		if (adapter == null) {
			return;
		}
		int count = adapter.getCount();
		firstOffset += dx;
		while (firstPosition < count - 1 && firstOffset >= itemWidth(firstPosition)) {
			firstOffset -= itemWidth(firstPosition);
			firstPosition++;
		}
		int right = -firstOffset;
		for (int position = firstPosition; position < count && right < getWidth(); position++) {
			right += itemWidth(position);
		}
		if (right < getWidth()) {
			firstOffset -= getWidth() - right;
		}
		while (firstOffset < 0 && firstPosition > 0) {
			firstPosition--;
			firstOffset += itemWidth(firstPosition);
		}
		firstOffset = Math.max(0, firstOffset);
		requestLayout();
	}

	private void scrollCompleted() {
		if (scrollCompletedListener != null) {
			scrollCompletedListener.onScrollCompleted();
		}
	}

	private int itemWidth(int position) {
		int width = widths.get(position, -1);
		if (width < 0) {
			View child = obtainView(position);
			width = child.getMeasuredWidth();
			scrapFor(adapter.getItemViewType(position)).add(child);
		}
		return width;
	}

	/** Asks the adapter for the item's view, reusing a scrapped one, and measures it. */
	private View obtainView(int position) {
		List<View> views = scrapFor(adapter.getItemViewType(position));
		View convertView = views.isEmpty() ? null : views.remove(views.size() - 1);
		View child = adapter.getView(position, convertView, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			child.setLayoutParams(params);
		}
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		child.measure(params.width >= 0
						? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				params.height >= 0
						? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(height, params.height == ViewGroup.LayoutParams.MATCH_PARENT
								? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST));
		widths.put(position, child.getMeasuredWidth());
		return child;
	}

	private List<View> scrapFor(int type) {
		List<View> views = scrap.get(type);
		if (views == null) {
			views = new ArrayList<View>();
			scrap.put(type, views);
		}
		return views;
	}
}
