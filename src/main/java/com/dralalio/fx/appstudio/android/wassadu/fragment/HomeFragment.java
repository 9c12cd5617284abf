/*
 * Builds the home screen from two horizontal lists, materials and trend categories, each in its
 * own pull-to-refresh container with an empty view whose button reloads it. The trend adapter is
 * created at once. The material adapter waits for the first layout pass, because its item size
 * comes from its container's measured height, and it stays null until then, which is why the
 * material refresh paths check for null. Each adapter's LoadingListener stops its spinner when
 * loading completes, and the material listener also slides a load-more image in and out. Taps open
 * a TrendBoardFragment or a DetailsFragment through FragmentChangeActivity.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.HomePageMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.adapter.TrendCategoryAdapter;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.listener.LoadingListener;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendCategory;
import com.dralalio.fx.appstudio.android.wassadu.view.CustomHorizontalSwipeToRefreshLayout;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nineoldandroids.animation.ObjectAnimator;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import static com.dralalio.fx.appstudio.android.wassadu.helper.MoreBoxHelper.dipToPixels;

import java.io.Serializable;
import java.util.List;

public class HomeFragment extends FragmentBase {
    private HListView materialListView, trendCategoryListView;
    private CustomHorizontalSwipeToRefreshLayout materialSwipeContainer, trendSwipeContainer;
    private TrendCategoryAdapter trendCategoryAdapter;
    private HomePageMaterialAdapter homePageMaterialAdapter;
    /**
     * Slid sideways by showLoadingMore and hideLoadingMore while materials load.
     */
    private ImageView  loadMoreImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The screen view is sent before inflation, once for each onCreateView call.
        if (getActivity() != null) {
            WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
            Tracker t = app.getTracker();
            if (t != null) {
                t.setScreenName("HomeScreen");
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }

        // Inflated without a parent; the inflater and container parameters are not used.
        View view = View.inflate(getActivity(), R.layout.fragment_home, null);

        materialListView = (HListView) view.findViewById(R.id.material_listview);
        trendCategoryListView = (HListView) view.findViewById(R.id.trend_listview);
        loadMoreImageView=(ImageView)view.findViewById(R.id.loadmore_imageview);

        materialSwipeContainer = (CustomHorizontalSwipeToRefreshLayout) view.findViewById(R.id.material_swipe_container);
        trendSwipeContainer = (CustomHorizontalSwipeToRefreshLayout) view.findViewById(R.id.trend_swipe_container);

        /*** materialList lister***/
        materialListView.setEmptyView(view.findViewById(R.id.material_empty_layout));
        trendCategoryListView.setEmptyView(view.findViewById(R.id.trend_empty_layout));
        materialSwipeContainer.setOnRefreshListener(onMaterialRefresh);
        materialSwipeContainer.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_red_light, android.R.color.holo_red_dark);

        // Does nothing until the layout listener below has built the material adapter.
        view.findViewById(R.id.material_empty_layout).findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (homePageMaterialAdapter != null)
                    homePageMaterialAdapter.refresh();
            }
        });
        /*** materialist*/

        /*** trendListView **/
        trendSwipeContainer.setOnRefreshListener(onTrendRefresh);
        trendSwipeContainer.setColorScheme(android.R.color.holo_orange_light, android.R.color.holo_orange_dark, android.R.color.holo_red_light, android.R.color.holo_red_dark);

        // Built at once with no item size, unlike the material adapter.
        trendCategoryAdapter=  new TrendCategoryAdapter(getActivity());
        trendCategoryListView.setAdapter(trendCategoryAdapter);

        materialListView.setOnItemClickListener(onMaterialClick);


        view.findViewById(R.id.trend_empty_layout).findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trendCategoryAdapter.refresh();
            }
        });

        // Only completion matters here, and it stops the trend spinner.
        trendCategoryAdapter.setLoadingListener( new LoadingListener(){
            @Override
            public void onStart() {

            }

            @Override
            public void onComplete() {
                trendSwipeContainer.setRefreshing(false);
            }
        });

        trendCategoryListView.setOnItemClickListener(onTrendCategoryClick);
        // position is the index of the trend category last tapped on this instance, or 0 before
        // any tap, so a recreated view scrolls back to that category.
        trendCategoryListView.smoothScrollToPosition(position);

        /**trendListViewend***/

        ViewTreeObserver observer = materialSwipeContainer.getViewTreeObserver();
        // Waits for a real measured height; while the height is 0 it returns and stays registered
        // for the next layout pass.
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float height = materialSwipeContainer.getMeasuredHeight();
                if (height < 1) {
                    return;
                }

                // removeOnGlobalLayoutListener exists only from Jelly Bean on, and older releases
                // have only removeGlobalOnLayoutListener. Removing the listener ensures that the
                // adapter is built just once.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    materialSwipeContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    materialSwipeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                // calculate the item height
                float margin = dipToPixels(getActivity(), 8f);
                Log.d("mat height", height + " px");
                // Item height is the container height minus an 8 dp margin, and item width is 0.6
                // of that height; for example, 400 px with a 16 px margin gives 384 px by 230.4
                // px.
                height -= margin;
                float width = height * 0.6f;
                Log.d("margin height", margin + " px");
                Log.d("item height", height + " px");
                Log.d("item width", width + " px");

                homePageMaterialAdapter = new HomePageMaterialAdapter(getActivity(), width, height);
                materialListView.setAdapter(homePageMaterialAdapter);
                // When loading starts, the load-more image slides into view; when it completes,
                // the spinner stops and the image slides back out.
                homePageMaterialAdapter.setLoadingListener(new LoadingListener() {

                    @Override
                    public void onStart() {
                        showLoadingMore();
                    }

                    @Override
                    public void onComplete() {
                        materialSwipeContainer.setRefreshing(false);
                        hideLoadingMore();
                    }
                });


            }
        });

        return view;
    }


    /**
     * Written by onTrendCategoryClick and read by the scroll call in onCreateView.
     */
    int position;

    AdapterView.OnItemClickListener onTrendCategoryClick=new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TrendCategory trendCategory=trendCategoryAdapter.getItem(position);

            if (getActivity() != null) {
                WassaduApplication app = ((WassaduApplication) getActivity().getApplication());
                Tracker t = app.getTracker();
                if (t != null) {
                    t.setScreenName("TrendCategoryView");
                    t.send(new HitBuilders.AppViewBuilder().build());
                }
            }

            // The category's id and name become the "catId" and "title" arguments of the
            // TrendBoardFragment.
            Bundle bundle=new Bundle();
            bundle.putInt("catId", trendCategory.getId());
            bundle.putString("title", trendCategory.getName());
            Fragment fragment = new TrendBoardFragment();
            fragment.setArguments(bundle);
            ((FragmentChangeActivity) getActivity()).switchContent(fragment);

            // Stored after the switch so the list can scroll back to this category when this
            // fragment's view is created again.
            HomeFragment.this.position=position;
            Log.d("position",""+position);
        }
    };


    /**
     * Passes the adapter's full item list and the tapped index to DetailsFragment under type
     * "MAT". homePageMaterialAdapter is already set whenever an item can be tapped, because the
     * list has no adapter before it exists.
     */
    AdapterView.OnItemClickListener onMaterialClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (getActivity() != null) {
                List<MaterialRoomObject> items = homePageMaterialAdapter.getItems();
                String type = "MAT";
                DetailsFragment detailsFragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putInt("position", position);
                bundle.putSerializable("items", (Serializable) items);
                detailsFragment.setArguments(bundle);
                ((FragmentChangeActivity) getActivity()).switchContent(detailsFragment);
            }
        }
    };

    /**
     * Ignores pulls that arrive before the first layout pass has built the adapter.
     */
    CustomHorizontalSwipeToRefreshLayout.OnRefreshListener onMaterialRefresh = new CustomHorizontalSwipeToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            if (homePageMaterialAdapter != null)
                homePageMaterialAdapter.refresh();

        }
    };
    CustomHorizontalSwipeToRefreshLayout.OnRefreshListener onTrendRefresh=new CustomHorizontalSwipeToRefreshLayout.OnRefreshListener(){
        @Override
        public void onRefresh() {
            trendCategoryAdapter.refresh();
        }
    };

    /**
     * Moves the image right by its own width, sliding it out of view, while showLoadingMore moves
     * it back to 0. Any exception from the animation is printed and ignored, so loading carries
     * on.
     */
    private void hideLoadingMore(){
        try {
            ObjectAnimator.ofFloat(loadMoreImageView, "translationX", loadMoreImageView.getWidth()).start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    private void showLoadingMore(){
        try {
            ObjectAnimator.ofFloat(loadMoreImageView, "translationX", 0).start();
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }




    @Override
    public boolean onBackPressed() {
        return false;
    }
}
