/*
 * Turns each string of a tag list into a padded text chip that is built in code, not inflated from
 * a layout. The adapter keeps a reference to the caller's list rather than a copy, so getCount and
 * getItem always read that list as it is now.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.R;

import java.util.List;

/**
 * One chip per search tag. It shows the caller's list, which the caller changes before calling
 * notifyDataSetChanged.
 */
public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<String> tags;

	public SearchAdapter(Activity activity, List<String> tags) {
		this.activity = activity;
		this.tags = tags;
	}

	@Override
	public int getCount() {
		return tags.size();
	}

	@Override
	public String getItem(int position) {
		return tags.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is reused as it is, and padding, background and text are all set again,
		// so nothing from its earlier row stays on it.
		TextView textView = convertView == null ? new TextView(activity) : (TextView) convertView;
		// Converts 8 dp to pixels for this screen: at a density of 2.0 this gives 16 px. The cast
		// truncates any fraction.
		int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				activity.getResources().getDisplayMetrics());
		textView.setPadding(padding, padding, padding, padding);
		textView.setBackgroundResource(R.drawable.more_button_background);
		textView.setText(getItem(position));
		return textView;
	}
}
