/*
 * Builds the list of technique categories in the sliding menu and turns a tap on a category into a
 * new content screen. onCreateView creates a new adapter for each view and keeps it in a field.
 * The click listener reads that field to find the tapped category, packs the category's id and
 * name into a BrandsByCategoryFragment, and hands that fragment to the host activity's
 * switchContent.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MainMenuCategoryAdapter;
import com.dralalio.fx.appstudio.android.wassadu.model.Category;

/**
 * The menu behind the content. Its Home, Search and All rows call
 * FragmentChangeActivity.menuItemClick from the layout; a technique category opens its brands.
 */
public class MainMenuFragment extends Fragment {
	private MainMenuCategoryAdapter categoryAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_menu, container, false);
		ListView categoryListView = (ListView) view.findViewById(R.id.category_listview);
		categoryAdapter = new MainMenuCategoryAdapter(getActivity());
		categoryListView.setAdapter(categoryAdapter);
		categoryListView.setOnItemClickListener(onCategoryClick);
		return view;
	}

	/**
	 * The listener is created together with the fragment, before onCreateView runs. It only reads
	 * categoryAdapter when a row is tapped, and by then the list it is attached to, together with
	 * the adapter, exists.
	 */
	AdapterView.OnItemClickListener onCategoryClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes the adapter directly, because the list has no header rows that
			// would shift it.
			Category category = categoryAdapter.getItem(position);
			Bundle bundle = new Bundle();
			bundle.putInt("catId", category.getId());
			bundle.putString("title", category.getName());
			// The host is cast to FragmentChangeActivity when switching content, so this menu only
			// works inside that activity; in any other host, a tap throws ClassCastException.
			BrandsByCategoryFragment fragment = new BrandsByCategoryFragment();
			// Arguments are set before the fragment is handed over, because a fragment's arguments
			// can no longer be set once its state has been saved.
			fragment.setArguments(bundle);
			((FragmentChangeActivity) getActivity()).switchContent(fragment);
		}
	};
}
