/*
 * Wires a horizontal list inside a given view to a paged material adapter, and opens a details
 * screen for a tapped item. The adapter's item size depends on the swipe container's measured
 * height, so a one-shot global-layout listener builds it on the first layout with a nonzero
 * height. Until then every path that touches the adapter does nothing. Scrolling to the end asks
 * the adapter for its next page, the adapter's loading listener slides a loading image in and out,
 * and a swipe or the empty view's refresh control reloads it. The category id can be set before or
 * after the adapter exists.
 */
package com.dralalio.fx.appstudio.android.wassadu.helper;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.DetailMaterialAdapter;
import com.dralalio.fx.appstudio.android.wassadu.fragment.DetailsFragment;
import com.dralalio.fx.appstudio.android.wassadu.listener.LoadingListener;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.dralalio.fx.appstudio.android.wassadu.view.CustomHorizontalSwipeToRefreshLayout;
import com.nineoldandroids.animation.ObjectAnimator;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;
import it.sephiroth.android.library.widget.ScrollCompletedListener;

import java.io.Serializable;
import java.util.List;

public class MoreBoxHelper {

    /**
     * Passed unchanged to the adapter when it is built.
     */
    private int mode;
    private int listviewId;
    private int imageviewId;
    private View view;
    private Activity activity;
    private ImageView moreLoadingImageView;
    private DetailMaterialAdapter moreListAdapter;
    private CustomHorizontalSwipeToRefreshLayout materialSwipeContainer;
    /**
     * Stays -1 until setCatId is called, so an adapter built earlier starts with -1.
     */
    private int catId = -1;

    ScrollCompletedListener moreListViewScrollCompletedListener = new ScrollCompletedListener() {
        @Override
        public void onScrollCompleted() {
            // Checks for null because scrolling can finish before the first layout has built the
            // adapter.
            if (moreListAdapter != null && moreListAdapter.canloadNext()) {
                moreListAdapter.downloadItems();
            }
        }
    };

    public MoreBoxHelper(int mode, int listviewId, int imageViewId, int emptyViewId, int swipeRefreshLayoutId, View mainView, Activity activity) {
        this.mode = mode;
        this.listviewId = listviewId;
        this.imageviewId = imageViewId;
        this.view = mainView;
        this.activity = activity;

        // Every id passed in must exist in mainView with the matching view type, or the casts and
        // calls below fail.
        HListView moreListView = (HListView) view.findViewById(listviewId);
        View emptyView = view.findViewById(emptyViewId);
        moreListView.setEmptyView(emptyView);
        moreListView.setScrollCompletedListener(moreListViewScrollCompletedListener);

        moreLoadingImageView = (ImageView) view.findViewById(imageViewId);
        materialSwipeContainer =
                (CustomHorizontalSwipeToRefreshLayout) view.findViewById(swipeRefreshLayoutId);
        materialSwipeContainer.setOnRefreshListener(onMaterialRefresh);
        materialSwipeContainer.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_light,
                android.R.color.holo_red_dark);

        final ViewTreeObserver observer = materialSwipeContainer.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                float containerHeight = materialSwipeContainer.getMeasuredHeight();
                // A layout with zero height is skipped, and the listener stays registered so that
                // a later layout can try again.
                if (containerHeight < 1) {
                    return;
                }
                // removeGlobalOnLayoutListener is the older name of the same call. Removing the
                // listener keeps the adapter from being rebuilt on every layout, which would
                // replace it and drop its loaded items.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    materialSwipeContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    materialSwipeContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                Log.d("mat height", containerHeight + " px");
                // For example, with a 400 px container at density 2, the margin is 16 px, the item
                // height is 384 px and the width is 230.4 px, a 0.6 width-to-height ratio.
                float margin = dipToPixels(activity, 8.0f);
                float itemHeight = containerHeight - margin;
                float width = itemHeight * 0.6f;
                Log.d("margin height", margin + " px");
                Log.d("item height", itemHeight + " px");
                Log.d("item width", width + " px");

                moreListAdapter = new DetailMaterialAdapter(mode, activity, catId, null, width, itemHeight);
                // The loading image follows the adapter's page loads, shown on start and hidden on
                // completion.
                moreListAdapter.setLoadingListener(new LoadingListener() {
                    @Override
                    public void onStart() {
                        showLoadingMore();
                    }

                    @Override
                    public void onComplete() {
                        hideLoadingMore();
                    }
                });

                moreListView.setAdapter(moreListAdapter);

            }
        });

        moreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Taps are ignored when there is no activity or the adapter has not been built
                // yet.
                if (activity == null || moreListAdapter == null) {
                    return;
                }
                List<MaterialRoomObject> items = moreListAdapter
                        .getItems();
                String type = "MAT";

                DetailsFragment detailsFragment = new DetailsFragment();
                Bundle bundle = new Bundle();
                bundle.putString("type", type);
                bundle.putInt("position", position);
                // The cast throws ClassCastException if the adapter's list is not Serializable.
                bundle.putSerializable("items", (Serializable) items);
                detailsFragment.setArguments(bundle);
                ((FragmentChangeActivity) activity).switchContent(detailsFragment);
            }
        });

        // The empty view must contain R.id.refresh_layout. The spinner is switched on by hand
        // because calling onRefresh directly does not show it.
        emptyView.findViewById(R.id.refresh_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                materialSwipeContainer.setRefreshing(true);
                onMaterialRefresh.onRefresh();
            }
        });
    }

    /**
     * The id is kept here for an adapter built later, and passed on to one that already exists.
     */
    public void setCatId(int catId) {
        this.catId = catId;
        if (moreListAdapter != null) {
            moreListAdapter.setCatId(catId);
        }
    }

    public void removeAllItem(){
        // Does nothing before the first layout has built the adapter.
        if(moreListAdapter != null){
            moreListAdapter.removeAllItem();
        }
    }

    /**
     * Converts density-independent pixels with the display density, so 8 dp at density 1.5 gives
     * 12 px.
     */
    public static float dipToPixels(Context context, float dipValue) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    }

    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor registers it. It does nothing until the adapter is built.
     */
    CustomHorizontalSwipeToRefreshLayout.OnRefreshListener onMaterialRefresh = new
            CustomHorizontalSwipeToRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {

                    if (moreListAdapter != null) {
                        moreListAdapter.refresh();
                        simulateWork();
                    }
                }
            };

    /**
     * Slides the image right by its own width. Exceptions are only printed, so a failed animation
     * cannot interrupt loading.
     */
    private void hideLoadingMore() {
        try {
            ObjectAnimator.ofFloat(moreLoadingImageView, "translationX", moreLoadingImageView
                    .getWidth()).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showLoadingMore() {
        try {
            // Moves the image back to its resting position.
            ObjectAnimator.ofFloat(moreLoadingImageView, "translationX", 0).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the swipe spinner 1250 ms later on the calling thread's looper, independent of whether
     * the reload has finished.
     */
    public void simulateWork() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                materialSwipeContainer.setRefreshing(false);
            }
        }, 1250);
    }

}
