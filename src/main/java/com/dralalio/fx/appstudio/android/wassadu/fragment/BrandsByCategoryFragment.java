/*
 * Shows the brands of one category in a grid, using the catId and title passed in the arguments,
 * and logs a screen view. Scrolling near the end asks the adapter for the next page.
 * Pull-to-refresh and the empty view's refresh button both run the same refresh listener. Tapping
 * a brand opens a GridBoardFragment listing that brand's materials within the category.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.BrandsByCategoryAdapter;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.model.Brand;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

public class BrandsByCategoryFragment extends FragmentBase{
	private BrandsByCategoryAdapter brandsAdapter;
	private GridView gridView;
	private TextView titleTextView;
	private SwipeRefreshLayout swipeContainer;
	private String title;
	private int catId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (getActivity() != null) {
			// Only logged when the fragment is attached, since the tracker comes from the
			// activity's Application.
			Tracker t = ((WassaduApplication)getActivity().getApplication()).getTracker();
			if (t != null) {
				t.setScreenName("CategoryView");
				t.send(new HitBuilders.AppViewBuilder().build());
			}
		}

		// The arguments must have been set, or this throws; a missing catId becomes -1.
		Bundle bundle = getArguments();
		catId = bundle.getInt("catId", -1);
		title = bundle.getString("title");
		View view = View.inflate(getActivity(), R.layout.fragment_grid_material_board, null);

		titleTextView = (TextView) view.findViewById(R.id.title_textview);
		gridView = (GridView) view.findViewById(R.id.gridview1);

		titleTextView.setText(title);

		// The empty layout replaces the grid while the adapter has no items, and it holds the
		// manual refresh button.
		gridView.setEmptyView(view.findViewById(R.id.material_empty_layout));
		brandsAdapter = new BrandsByCategoryAdapter(getActivity(), catId);
		gridView.setOnItemClickListener(gridViewItemClickForDetailListener);
		// The animation wrapper needs its list view before it becomes the grid's adapter.
		SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(brandsAdapter);
		swingBottomInAnimationAdapter.setAbsListView(gridView);
		gridView.setAdapter(swingBottomInAnimationAdapter);
		swipeContainer = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(onMaterialsRefresh);
		swipeContainer.setColorScheme(android.R.color.holo_orange_light,
				android.R.color.holo_orange_dark,
				android.R.color.holo_red_light,
				android.R.color.holo_red_dark);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (brandsAdapter.canloadNext()) {
					// Worked example: with 20 items, 6 visible and the first at 12, 20 - 12 = 8 <
					// 9, so the next page loads; from 10 it is 10 < 9, so it does not. The first
					// check skips grids that are not yet scrollable.
					if (totalItemCount > visibleItemCount && totalItemCount - firstVisibleItem < visibleItemCount * 1.5) {
						brandsAdapter.downloadItems();
					}
				}
			}
		});
		// Shows the spinner by hand, because calling the listener directly does not do it.
		view.findViewById(R.id.material_empty_layout).findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				swipeContainer.setRefreshing(true);
				onMaterialsRefresh.onRefresh();
			}
		});
		return view;
	}

	AdapterView.OnItemClickListener gridViewItemClickForDetailListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Brand brand=brandsAdapter.getItem(position);
			Bundle bundle = new Bundle();
			// grid board mode: materials of a brand within a category
			bundle.putInt("mode", GridBoardFragment.MODE_MAT_BY_BRAND_BY_CAT);
			// catId and title are passed on so the next screen keeps the category context.
			bundle.putInt("catId", catId);
			bundle.putInt("brandId", brand.getId());
			bundle.putString("title", title);
			GridBoardFragment gridBoardFragment = new GridBoardFragment();
			gridBoardFragment.setArguments(bundle);
			// Only switches when the host activity is a FragmentChangeActivity; otherwise the tap
			// does nothing.
			if (getActivity() != null&&getActivity() instanceof FragmentChangeActivity) {
				((FragmentChangeActivity) getActivity()).switchContent(gridBoardFragment);

			}
		}
	};

	SwipeRefreshLayout.OnRefreshListener onMaterialsRefresh = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			brandsAdapter.refresh();
			simulateWork();
		}
	};

	/**
	 * Hides the spinner after a fixed 1250 ms, whether or not the adapter has finished
	 * downloading.
	 */
	public void simulateWork() {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeContainer.setRefreshing(false);
			}
		}, 1250);
	}


	@Override
	public boolean onBackPressed() {
		return false;
	}
}
