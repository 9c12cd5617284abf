/*
 * Shows a grid of materials fetched by a MaterialAdapter, and the "mode" argument chooses the
 * server endpoint, the ids passed along and the analytics screen name. onCreateView reads the
 * arguments and inflates a layout; search mode uses its own layout, which adds a tag entry field
 * and a horizontal tag strip. It then builds the adapter, wraps it in a swing-in animation
 * adapter, and wires item clicks, pull-to-refresh and scroll-based paging. A tap opens a
 * DetailsFragment through the hosting FragmentChangeActivity. Search tags are kept in a local list
 * that is mirrored into the adapter.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.MaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.SearchAdapter;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;

import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GridBoardFragment extends FragmentBase {
    /**
     * Values of the "mode" argument; each one selects an endpoint, the ids given to
     * MaterialAdapter and a screen name in onCreateView.
     */
    public static final int MODE_ALL_MAT = 0;
    public static final int MODE_MAT_BY_CAT = 1;
    public static final int MODE_GROUP_MAT = 2;
    public static final int MODE_MAT_BY_GROUP = 3;
    public static final int MODE_MAT_SEARCH = 4;
    public static final int MODE_MAT_BY_BRAND_BY_CAT = 5;
    /**
     * Read once from the arguments in onCreateView and checked again in onDetach to reset the
     * keyboard state after a search.
     */
    private int mode;
    private GridView gridView;
    /**
     * Both are -1 when missing from the arguments; brandId is passed on only in
     * MODE_MAT_BY_BRAND_BY_CAT.
     */
    private int catId, brandId;
    private String title;
    private TextView titleTextView;
    private EditText searchEditText;
    private SwipeRefreshLayout swipeContainer;
    /**
     * Shared by the click, refresh and scroll listeners, and replaced on every onCreateView call.
     */
    private MaterialAdapter materialAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // getArguments must not be null here; a missing "mode" reads as 0, which selects
        // MODE_ALL_MAT.
        Bundle bundle = getArguments();
        mode = bundle.getInt("mode");
        catId = bundle.getInt("catId", -1);
        brandId = bundle.getInt("brandId", -1);
        title = bundle.getString("title");

        // Default layout, used by every mode except search; the inflater and container parameters
        // are not used, so the view is inflated without a parent.
        View view = View.inflate(getActivity(), R.layout.fragment_grid_material_board, null);

        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        gridView = (GridView) view.findViewById(R.id.gridview1);
        titleTextView.setText(title);
        // The empty view takes the grid's place while the adapter has no items, and it holds the
        // refresh button wired near the end of this method.
        gridView.setEmptyView(view.findViewById(R.id.material_empty_layout));

        // Every case builds the adapter and attaches the same detail-click listener; the cases
        // differ only in endpoint, ids and analytics screen name.
        switch (mode) {
            case MODE_ALL_MAT:
                // The all-materials endpoint is given no id.
                materialAdapter = new MaterialAdapter(MODE_ALL_MAT, getActivity(), "http://api.example/wassadu/public/service/allMaterials");
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("MaterialDetailView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }

                break;
            case MODE_MAT_BY_CAT:
                // Filters by catId, which is -1 if the caller gave none.
                materialAdapter = new MaterialAdapter(MODE_MAT_BY_CAT, getActivity(), "http://api.example/wassadu/public/service/findAllMaterialByCategory", catId);
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("CategoryView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }

                break;
            case MODE_GROUP_MAT:
                // Same endpoint and catId as MODE_MAT_BY_GROUP; only the mode value given to the
                // adapter differs.
                materialAdapter = new MaterialAdapter(MODE_GROUP_MAT, getActivity(), "http://api.example/wassadu/public/service/findAllMaterialsInBrand", catId);
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("MaterialBoardDetailView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }

                break;
            case MODE_MAT_BY_GROUP:
                materialAdapter = new MaterialAdapter(MODE_MAT_BY_GROUP, getActivity(), "http://api.example/wassadu/public/service/findAllMaterialsInBrand", catId);
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("MaterialBoardDetailView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }
                break;
            case MODE_MAT_SEARCH:

                // Search mode swaps in a different layout. The title, grid and empty view must be
                // looked up again, because the earlier references point into the discarded view.
                view = View.inflate(getActivity(), R.layout.fragment_material_search, null);

                titleTextView = (TextView) view.findViewById(R.id.title_textview);
                gridView = (GridView) view.findViewById(R.id.gridview1);
                gridView.setEmptyView(view.findViewById(R.id.material_empty_layout));

                // Final so the anonymous listeners below can use it; it holds the tags in the
                // order they were entered and is the data behind the tag strip's SearchAdapter.
                final List<String> tags = new ArrayList<String>();
                final HListView tagHorizontalListView = (HListView) view.findViewById(R.id.tag_horizontallistview);

                titleTextView.setText(title);
                // Starts from catId alone; later tags narrow the results through addTag.
                materialAdapter = new MaterialAdapter(MODE_MAT_SEARCH, getActivity(), "http://api.example/wassadu/public/service/findAllByTag", catId);
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);


                searchEditText = (EditText) view.findViewById(R.id.search_edittext);
                final SearchAdapter adapter = new SearchAdapter(getActivity(), tags);
                tagHorizontalListView.setAdapter(adapter);

                // The key action is not checked, so both pressing and releasing enter arrive here;
                // the first one clears the field, so the length check makes the second do nothing.
                searchEditText.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // The entered text becomes a new search tag on the "enter" key
                        if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                            String tag = searchEditText.getText().toString();
                            if (tag != null && tag.length() > 0) {
                                if (getActivity() != null) {
                                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                                    Tracker t = app.getTracker();
                                    if (t != null) {
                                        // The event stores the tag under "SelectedTag", and
                                        // "Keyword" is always sent as the fixed text "empty".
                                        t.setScreenName("SearchView");

                                        Map<String, String> actionMap = new HitBuilders.EventBuilder()
                                                .setCategory("Search")
                                                .setAction("SelectedTag")
                                                .set("SelectedTag", tag)
                                                .set("Keyword", "empty")
                                                .build();

                                        t.send(actionMap);
                                    }
                                }
                                // The tag goes into the list and the adapter before the field is
                                // cleared, so the value read above is the one stored. Like the
                                // adapter, the list takes a tag only once.
                                if (!tags.contains(tag)) tags.add(tag);
                                materialAdapter.addTag(tag);
                                searchEditText.setText("");
                                // Refreshes the tag strip so that the new tag appears at its end.
                                adapter.notifyDataSetChanged();

                                // Uses the field's window token to hide the soft keyboard once a
                                // tag has been taken.
                                InputMethodManager inputManager =
                                        (InputMethodManager)
                                                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                                inputManager.hideSoftInputFromWindow(v.getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);

                            }
                        }
                        // Returning false passes the key event on to the field's default handling.
                        return false;
                    }
                });


                // Tapping a tag removes it; the size check ignores positions beyond the end of the
                // list.
                tagHorizontalListView.setOnItemClickListener(new it.sephiroth.android.library.widget.AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(it.sephiroth.android.library.widget.AdapterView<?> parent, View view, int position, long id) {
                        if (tags.size() > position) {
                            String tag = tags.get(position);
                            // The list drops the tag by index and the adapter drops it by value,
                            // which keeps the two in step; for example, tags [a, b, c] with a tap
                            // at position 1 leave [a, c] and remove "b" from the search.
                            tags.remove(position);
                            materialAdapter.removeTag(tag);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("SearchView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }


                break;

            case MODE_MAT_BY_BRAND_BY_CAT:
                materialAdapter = new MaterialAdapter(MODE_MAT_BY_BRAND_BY_CAT, getActivity(), "http://api.example/wassadu/public/service/findAllMaterialByCategory", catId, brandId);
                gridView.setOnItemClickListener(gridViewItemClickForDetailListener);

                if (getActivity() != null) {
                    WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                    Tracker t = app.getTracker();
                    if (t != null) {
                        t.setScreenName("MaterialInBrandView");
                        t.send(new HitBuilders.AppViewBuilder().build());
                    }
                }

                break;
        }


        // The swing-in wrapper animates items as they appear; it is given the grid before it
        // becomes the grid's adapter.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(materialAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);

        gridView.setAdapter(swingBottomInAnimationAdapter);

        // Looked up in whichever layout was inflated, so both layouts need a swipe_container.
        swipeContainer = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(onMaterialsRefresh);
        // The four colours that the refresh spinner cycles through.
        swipeContainer.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_red_light, android.R.color.holo_red_dark);

        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            // Paging runs only when the adapter reports that more can load, the list is longer
            // than the screen, and fewer than 1.5 screens of items remain from the first visible
            // one. Example: with 6 visible out of 20, a first item of 12 gives 8 < 9 and loads,
            // while a first item of 10 gives 10 and does not.
            @Override
            public void onScroll(
                    AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // Load the next page when the end of the list comes near
                if (materialAdapter.canloadNext() && (totalItemCount > visibleItemCount)
                        && (totalItemCount - firstVisibleItem) < (visibleItemCount * 1.5)) {
                    materialAdapter.downloadItems();
                }
            }
        });


        // The empty view's button turns on the spinner itself, because setRefreshing(true) does
        // not call the refresh listener, and then runs the same refresh as a pull.
        view.findViewById(R.id.material_empty_layout).findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                swipeContainer.setRefreshing(true);
                onMaterialsRefresh.onRefresh();
            }
        });

        return view;
    }

    /**
     * Created together with the fragment, before onCreateView, so every mode can attach it. It
     * gives DetailsFragment the adapter's whole item list along with the tapped index, under type
     * "MAT".
     */
    AdapterView.OnItemClickListener gridViewItemClickForDetailListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getActivity() != null) {
                List<MaterialRoomObject> items = materialAdapter.getItems();
                String type = "MAT";
                DetailsFragment detailsFragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putInt("position", position);
                // Because of this cast, the list returned by getItems must be Serializable, or a
                // ClassCastException is thrown.
                bundle.putSerializable("items", (Serializable) items);
                detailsFragment.setArguments(bundle);
                ((FragmentChangeActivity) getActivity()).switchContent(detailsFragment);
            }
        }
    };

    /**
     * Reloads the adapter and schedules the spinner to stop.
     */
    SwipeRefreshLayout.OnRefreshListener onMaterialsRefresh = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            materialAdapter.refresh();
            simulateWork();
        }
    };

    /**
     * Hides the refresh spinner 1250 ms later on the calling thread's looper, which is the UI
     * thread for the callers here; it does not wait for the reload to finish.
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
    public void onDetach() {
        // After a search, the activity window is set to keep the soft keyboard hidden, so the
        // keyboard does not stay open once this fragment is gone.
        if (mode == MODE_MAT_SEARCH)
            getActivity().getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onDetach();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

}
