/*
 * Keeps its own copy of one material's usage references and shows each one as a thumbnail cell in
 * a list or row. replaceItems swaps the whole contents and asks the attached view to redraw.
 * getView reuses a recycled cell when one is passed in, and has Picasso load that row's thumbnail
 * into the cell's image, with a placeholder shown until the image arrives.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialReference;
import com.squareup.picasso.Picasso;

import java.util.LinkedList;
import java.util.List;

/**
 * The usage references of one material, each shown by its thumbnail.
 */
public class ReferenceAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private List<MaterialReference> items = new LinkedList<MaterialReference>();

	public ReferenceAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
	}

	public void replaceItems(List<MaterialReference> references) {
		// The references are copied into this adapter's own list, so later changes to the caller's
		// list only show after the next replaceItems.
		items.clear();
		items.addAll(references);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MaterialReference getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_homepagetrend, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview1);
		// Picasso binds each load to its target view, so a recycled cell drops the load of the row
		// it showed before. fit() scales the image to the view's measured size.
		Picasso.with(activity).load(getItem(position).getUsageThumbnail())
				.placeholder(R.drawable.loadingcard_trend).fit().into(imageView);
		return convertView;
	}
}
