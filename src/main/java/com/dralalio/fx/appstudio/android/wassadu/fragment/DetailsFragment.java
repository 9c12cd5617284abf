/*
 * Shows a pager of detail pages, one per item in the argument list, plus a sliding drawer that
 * describes whichever page is on screen. The inner adapter adds each page as a DetailFragment in
 * the child fragment manager, tagged by pager id and position. When the pager scrolls or a page
 * reports that it has loaded, the fragment finds the page now on screen and copies its detail into
 * materialDetail. That field is shared by all the setUp methods: null shows "Loading..."
 * placeholders and a value fills in the real data. Icon taps open the drawer, fill its boxes and
 * show one of them; a tap on the mask or a back press closes it.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.FragmentChangeActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.ImageViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.ReferenceAdapter;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.helper.MoreBoxHelper;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialDetail;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.dralalio.fx.appstudio.android.wassadu.view.NonSwipeableViewPager;
import com.dralalio.fx.appstudio.android.wassadu.view.WrappingSlidingDrawer;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The host activity must be a FragmentChangeActivity, which the brand tap casts to, and its
 * application must be a WassaduApplication, which every tracker call casts to.
 */
public class DetailsFragment extends FragmentBase {

    /**
     * Passed unchanged into the arguments of every page fragment.
     */
    private String type;
    /**
     * Start index read from the arguments and used only to pick the first page; later code reads
     * viewPager.getCurrentItem() instead.
     */
    private int currentPosition;
    private NonSwipeableViewPager viewPager;

    private TextView titleTextView;
    private ProgressBar progressBar;

    private ImageView brandImageView;
    /**
     * Each of these four icons shares its click listener with the matching menu icon below.
     */
    private ImageView commentImageview;
    private ImageView moreImageview;
    private ImageView contactImageview;
    private ImageView infoImageview;


    /**
     * Only these menu icons change between normal and active drawables, through setDefaultImage
     * and the info, contact and more listeners.
     */
    private ImageView menuCommentImageview;
    private ImageView menuMoreImageview;
    private ImageView menuContactImageview;
    private ImageView menuInfoImageview;

    private WrappingSlidingDrawer drawer;
    /**
     * Clickable only while the drawer is open, so taps reach the page when it is closed; its click
     * closes the drawer.
     */
    private LinearLayout maskLayout;
    /**
     * Hidden while the drawer is open and shown again when it closes.
     */
    private View menuLayout;

    private TextView addressTextView;
    private TextView telTextView;
    private TextView faxTextView;
    private TextView videoTextView;
    private TextView websiteTextView;
    private TextView emailTextView;
    private TextView productNameTextView;
    private TextView categoryTextView;
    private TextView seriesTextView;
    private TextView productCodeTextView;
    private TextView sizeTextView;
    private TextView colorTextView;
    private TextView usageTextView;
    private TextView specialFeatureTextView;
    private TextView brandTextView;
    private TextView brandTitleTextView;
    private ImageView mapImageView;

    /**
     * After an info, contact or more tap, only the box that was tapped is left visible.
     */
    private View moreBoxLayout;
    private View contactBoxLayout;
    private View infoBoxLayout;
    private View referenceFrame;

    private TextView moreFromCatTextView;
    private TextView moreFromBrandTextView;
    private TextView referenceTextView;

    /**
     * One helper per horizontal list in the more box: materials of the same category and materials
     * of the same brand.
     */
    private MoreBoxHelper catMoreBoxHelper;
    private MoreBoxHelper brandMoreBoxHelper;

    /**
     * Indexed by pager position in getCount, getItem, setTitle and the tracker event labels, so
     * its order must match the pages.
     */
    private List<MaterialRoomObject> items;

    private DetailPagerAdapter adapter;


    /**
     * Detail of the page on screen, or null while that page is still loading or has no fragment
     * yet; every setUp method and the brand tap branch on it.
     */
    MaterialDetail materialDetail;

    private ReferenceAdapter referenceAdapter;

    private View topMaskView;

    private boolean uiVisible = true;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // When the application has no tracker, no screen hit is sent.
        Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
        if (t != null) {
            t.setScreenName("MaterialDetailView");
            t.send(new HitBuilders.AppViewBuilder().build());
        }
        // Inflated without a parent; the returned root becomes this fragment's view and is
        // captured by the tab listeners below.
        View view = getActivity().getLayoutInflater().inflate(R.layout.activity_detail, null);

        // Arguments must hold "type", "position" and a serializable "items" list. The pager's page
        // count and every page id come from that list. It is the opening list's live list, which
        // goes on growing as that list pages, so the pager keeps a copy.
        type = getArguments().getString("type");
        currentPosition = getArguments().getInt("position");
        // If the "items" key is missing, getSerializable yields null and the ArrayList constructor
        // throws NullPointerException.
        items = new ArrayList<MaterialRoomObject>((List<MaterialRoomObject>) getArguments().getSerializable("items"));


        topMaskView = view.findViewById(R.id.top_mask_frame);
        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        maskLayout = (LinearLayout) view.findViewById(R.id.mask_layout);

        viewPager = (NonSwipeableViewPager) view.findViewById(R.id.pager);
        viewPager.setSwipeable(true);
        // The pager id is part of every page tag, and the scroll listener rebuilds tags from
        // viewPager.getId(). A fixed id taken from a constant string's hashCode keeps those tags
        // the same each time the view is inflated, so fragments that are still in the child
        // manager can be found again.
        viewPager.setId("VP".hashCode());
        adapter = new DetailPagerAdapter();
        viewPager.setAdapter(adapter);

        // The listener is registered on the next line, so this jump to the starting page raises no
        // page callbacks of its own.
        viewPager.setCurrentItem(currentPosition);
        // All the refresh work happens in onPageScrolled, which fires many times while a page
        // moves; onPageSelected is left empty.
        viewPager.setOnPageChangeListener(onPageChangeListener);


        brandImageView = (ImageView) view.findViewById(R.id.brand_imageview);
        drawer = (WrappingSlidingDrawer) view.findViewById(R.id.slidingdrawer);
        commentImageview = (ImageView) view.findViewById(R.id.comment_imageview);
        moreImageview = (ImageView) view.findViewById(R.id.more_imageview);
        infoImageview = (ImageView) view.findViewById(R.id.info_imageview);
        contactImageview = (ImageView) view.findViewById(R.id.contact_imageview);

        menuCommentImageview = (ImageView) view.findViewById(R.id.menu_comment_imageview);
        menuMoreImageview = (ImageView) view.findViewById(R.id.menu_more_imageview);
        menuInfoImageview = (ImageView) view.findViewById(R.id.menu_info_imageview);
        menuContactImageview = (ImageView) view.findViewById(R.id.menu_contact_imageview);

        brandTextView = (TextView) view.findViewById(R.id.brand_textview);
        addressTextView = (TextView) view.findViewById(R.id.address_textview);
        telTextView = (TextView) view.findViewById(R.id.tel_textview);
        faxTextView = (TextView) view.findViewById(R.id.fax_textview);
        videoTextView = (TextView) view.findViewById(R.id.video_textview);
        websiteTextView = (TextView) view.findViewById(R.id.website_textview);
        emailTextView = (TextView) view.findViewById(R.id.email_textview);

        mapImageView = (ImageView) view.findViewById(R.id.map_imageview);

        categoryTextView = (TextView) view.findViewById(R.id.category_textview);
        brandTitleTextView = (TextView) view.findViewById(R.id.brand_title_textview);
        seriesTextView = (TextView) view.findViewById(R.id.series_textview);
        productNameTextView = (TextView) view.findViewById(R.id.product_name_textview);
        productCodeTextView = (TextView) view.findViewById(R.id.product_code_textview);
        colorTextView = (TextView) view.findViewById(R.id.color_textview);
        sizeTextView = (TextView) view.findViewById(R.id.size_textview);
        usageTextView = (TextView) view.findViewById(R.id.usage_textview);
        specialFeatureTextView = (TextView) view.findViewById(R.id.special_feature_textview);

        moreFromCatTextView = (TextView) view.findViewById(R.id.more_from_cat_textview);
        moreFromBrandTextView = (TextView) view.findViewById(R.id.more_from_brand_textview);

        menuLayout = view.findViewById(R.id.menu_layout);
        moreBoxLayout = view.findViewById(R.id.more_layout);
        contactBoxLayout = view.findViewById(R.id.contact_box_layout);
        infoBoxLayout = view.findViewById(R.id.info_box_layout);

        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);

        referenceTextView = (TextView) view.findViewById(R.id.reference_textview);
        referenceFrame = view.findViewById(R.id.references_frame);

        // Tapping the brand logo opens the brand's material grid once a detail has loaded.
        brandImageView.setOnClickListener(onBrandImageViewClickListener);

        moreImageview.setOnClickListener(onMoreClickListener);
        menuMoreImageview.setOnClickListener(onMoreClickListener);

        infoImageview.setOnClickListener(onInfoClickListener);
        menuInfoImageview.setOnClickListener(onInfoClickListener);

        contactImageview.setOnClickListener(onContactClickListener);
        menuContactImageview.setOnClickListener(onContactClickListener);

        commentImageview.setOnClickListener(openDrawerButtonOnClickListener);
        menuCommentImageview.setOnClickListener(openDrawerButtonOnClickListener);

        drawer.setOnDrawerCloseListener(onDrawerCloseListener);
        drawer.setOnDrawerOpenListener(onDrawerOpenListener);

        // A tap on the mask closes the drawer, but the next line keeps the mask unclickable until
        // the drawer opens.
        maskLayout.setOnClickListener(closeDrawerButtonOnClickListener);
        maskLayout.setClickable(false);

        // Filled only by setUpReference, with the current detail's reference list.
        referenceAdapter = new ReferenceAdapter(getActivity());
        // The brand box loads in the mode passed to GridBoardFragment when the brand image is
        // tapped.
        brandMoreBoxHelper = new MoreBoxHelper(GridBoardFragment.MODE_MAT_BY_GROUP, R.id.more_from_brand_listview, R.id.more_from_brand_loadmore_imageview, R.id.brand_material_empty_layout, R.id.brand_swipe_container, view, getActivity());
        catMoreBoxHelper = new MoreBoxHelper(GridBoardFragment.MODE_MAT_BY_CAT, R.id.more_from_cat_listview, R.id.more_from_cat_loadmore_imageview, R.id.cat_material_empty_layout, R.id.cat_swipe_container, view, getActivity());
        // The three tab listeners work the same way: each clears all the tab highlights,
        // highlights itself and shows only its own frame, so exactly one of brand, category or
        // reference content is visible.
        moreFromCatTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreDefaultImage();
                moreFromCatTextView.setBackgroundResource(R.drawable.more_button_background);
                // view here is the inflated root captured from onCreateView, not a click
                // parameter.
                view.findViewById(R.id.more_from_brand_frame).setVisibility(View.GONE);
                view.findViewById(R.id.more_from_cat_frame).setVisibility(View.VISIBLE);
                referenceFrame.setVisibility(View.GONE);
            }
        });
        moreFromBrandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreDefaultImage();
                moreFromBrandTextView.setBackgroundResource(R.drawable.more_button_background);
                view.findViewById(R.id.more_from_brand_frame).setVisibility(View.VISIBLE);
                view.findViewById(R.id.more_from_cat_frame).setVisibility(View.GONE);
                referenceFrame.setVisibility(View.GONE);
            }
        });

        // Shows the reference images, which setUpReference fills.
        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setMoreDefaultImage();
                referenceTextView.setBackgroundResource(R.drawable.more_button_background);
                view.findViewById(R.id.more_from_brand_frame).setVisibility(View.GONE);
                view.findViewById(R.id.more_from_cat_frame).setVisibility(View.GONE);
                referenceFrame.setVisibility(View.VISIBLE);
            }
        });

        ((HListView) view.findViewById(R.id.references_listview)).setAdapter(referenceAdapter);
        ((HListView) view.findViewById(R.id.references_listview)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                // position indexes the reference adapter, not the pager.
                intent.putExtra("httpurl", referenceAdapter.getItem(position).getUsageFull());
                getActivity().startActivity(intent);
            }
        });


        // performClick runs the listener above straight away, so the brand tab starts out
        // selected.
        moreFromBrandTextView.performClick();


        return view;
    }

    /**
     * Clears the highlight of all three tabs so the caller can highlight just one.
     */
    private void setMoreDefaultImage() {
        moreFromCatTextView.setBackgroundResource(android.R.color.transparent);
        moreFromBrandTextView.setBackgroundResource(android.R.color.transparent);
        referenceTextView.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Resets all four menu icons, the comment icon included, to their normal drawables before a
     * listener marks one as active.
     */
    private void setDefaultImage() {
        menuCommentImageview.setImageResource(R.drawable.material_detail_comment);
        menuContactImageview.setImageResource(R.drawable.contact);
        menuInfoImageview.setImageResource(R.drawable.info);
        menuMoreImageview.setImageResource(R.drawable.more);
    }

    /**
     * When the detail is null, the adapter keeps whatever items it had. An empty list hides the
     * reference tab and its frame and reselects the brand tab with performClick, so a hidden tab
     * never stays selected. The reference list must be non-null, because size() is called on it.
     */
    private void setUpReference() {
        if (materialDetail != null) {
            if (materialDetail.getMaterialReferenceList().size() > 0) {
                referenceAdapter.replaceItems(materialDetail.getMaterialReferenceList());
                referenceTextView.setVisibility(View.VISIBLE);
            } else {
                referenceTextView.setVisibility(View.GONE);
                referenceFrame.setVisibility(View.GONE);
                moreFromBrandTextView.performClick();
            }
        }
    }

    /**
     * Empties both lists while loading. Otherwise it hands the brand id to the brand helper and
     * the category id to the category helper, both through setCatId.
     */
    private void setupMoreBox() {
        if (materialDetail == null) {
            brandMoreBoxHelper.removeAllItem();
            catMoreBoxHelper.removeAllItem();
        } else {

            brandMoreBoxHelper.setCatId(Integer.valueOf(materialDetail.getBrandId()));
            catMoreBoxHelper.setCatId(Integer.valueOf(materialDetail.getCategoryId()));

        }
    }

    /**
     * Null detail: placeholders and no link handlers. Otherwise it fills in the brand's contact
     * data, sets a static map image, and shows the video, website and email rows with tap handlers
     * only when their fields are not blank.
     */
    public void setUpContactBox() {
        if (materialDetail == null) {
            // While loading, a tap on the map or a link does nothing and the fallback map drawable
            // is shown.
            mapImageView.setOnClickListener(null);
            videoTextView.setOnClickListener(null);
            websiteTextView.setOnClickListener(null);
            emailTextView.setOnClickListener(null);
            brandTextView.setText("Loading...");
            addressTextView.setText("Loading...");
            telTextView.setText("Loading...");
            faxTextView.setText("Loading...");
            videoTextView.setText("Loading...");
            websiteTextView.setText("Loading...");
            emailTextView.setText("Loading...");
            Picasso.with(getActivity()).load(R.drawable.map).into(mapImageView);
        } else {
            // Four %s slots: latitude and longitude for the map centre, then the same pair again
            // for the red marker.
            String mapUri = "http://maps.googleapis.com/maps/api/staticmap?center=%s,%s&zoom=13&size=300x300&maptype=roadmap&markers=color:red|%s,%s&sensor=false";
            // R.drawable.map stays in the view until the static map loads.
            Picasso.with(getActivity()).load(String.format(mapUri, materialDetail.getBrandLatitude(), materialDetail.getBrandLongtitude(), materialDetail.getBrandLatitude(), materialDetail.getBrandLongtitude())).placeholder(R.drawable.map).into(mapImageView);

            brandTextView.setText(materialDetail.getBrandName());
            addressTextView.setText(materialDetail.getBrandAddress());
            telTextView.setText(materialDetail.getBrandTel());
            faxTextView.setText(materialDetail.getBrandFax());

            String videoUriString = materialDetail.getYoutube() != null ? materialDetail.getYoutube() : "";
            if ( !videoUriString.startsWith("http") ) {
                videoUriString = "http://" + videoUriString;
            }
            // Links carrying a video_id parameter are rewritten to a plain watch URL
            String videoId = Uri.parse(videoUriString).getQueryParameter("video_id");
            if ( videoId!=null && !videoId.isEmpty() ) {
                videoUriString = "http://www.youtube.com/watch?v=" + videoId;
            }
            // The tap handler reads this text back as the URI it opens, so the rewritten form is
            // what gets launched.
            videoTextView.setText(videoUriString);

            websiteTextView.setText(materialDetail.getBrandWWW());
            emailTextView.setText(materialDetail.getBrandEmail());


            mapImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Locale.ENGLISH fixes the number format. Latitude 13.7, longitude 100.5 and
                    // brand name B give "geo:13.7,100.5?q=13.7,100.5 (B)"; the explicit component
                    // sends the intent to that maps activity.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(Locale.ENGLISH, "geo:%s,%s?q=%s,%s (%s)", materialDetail.getBrandLatitude(), materialDetail.getBrandLongtitude(), materialDetail.getBrandLatitude(), materialDetail.getBrandLongtitude(), materialDetail.getBrandName())));
                    i.setComponent(new ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity"));
                    startActivity(i);
                }
            });

            if (materialDetail.getYoutube() != null && materialDetail.getYoutube().trim().length() > 0) {
                videoTextView.setVisibility(View.VISIBLE);
                videoTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(videoTextView.getText().toString()));
                        intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
                        startActivity(intent);
                    }
                });
            } else {
                videoTextView.setVisibility(View.GONE);
            }

            if (materialDetail.getBrandWWW() != null && materialDetail.getBrandWWW().trim().length() > 0) {
                websiteTextView.setVisibility(View.VISIBLE);

                websiteTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse((materialDetail.getBrandWWW().contains("http") ? "" : "http://") + materialDetail.getBrandWWW()));
                        startActivity(intent);
                    }
                });
            } else {
                websiteTextView.setVisibility(View.GONE);
            }

            if (materialDetail.getBrandEmail() != null && materialDetail.getBrandEmail().trim().length() > 0) {
                emailTextView.setVisibility(View.VISIBLE);
                emailTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The SENDTO mailto intent goes to email apps, and the chooser lets the
                        // user pick one each time.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + materialDetail.getBrandEmail()));
                        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Wassadu App");
                        startActivity(Intent.createChooser(emailIntent, "Send Email"));
                    }
                });
            } else {
                emailTextView.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fills the info box from the detail, or shows "Loading..." in every field while it is null.
     */
    private void setUpInfo() {
        if (materialDetail == null) {
            categoryTextView.setText("Loading...");
            brandTitleTextView.setText("Loading...");
            seriesTextView.setText("Loading...");
            productNameTextView.setText("Loading...");
            productCodeTextView.setText("Loading...");
            colorTextView.setText("Loading...");
            sizeTextView.setText("Loading...");
            usageTextView.setText("Loading...");
            specialFeatureTextView.setText("Loading...");
        } else {
            categoryTextView.setText(materialDetail.getCategoryName());
            brandTitleTextView.setText(materialDetail.getBrandName());
            seriesTextView.setText(materialDetail.getSeries());
            productNameTextView.setText(materialDetail.getName());
            productCodeTextView.setText(materialDetail.getCode());
            colorTextView.setText(materialDetail.getColor());
            sizeTextView.setText(materialDetail.getSize());
            usageTextView.setText(materialDetail.getUsage());
            specialFeatureTextView.setText(materialDetail.getSpecialFeature());
        }
    }

    /**
     * Only the page on screen is used; neighbouring pages that the pager keeps loaded are ignored
     * here. The drawer boxes are refilled only while the drawer is open, because opening it
     * refills them anyway.
     */
    public void onLoadPageComplete(DetailFragment detailFragment) {
        int fragmentPosition = detailFragment.getPosition();
        // This local hides the field of the same name and holds the pager's live position.
        int currentPosition = viewPager.getCurrentItem();

        if (fragmentPosition == currentPosition) {
            // The page must already have its detail, because getName on the next line would throw
            // on null; the scroll listener calls this only after that check.
            materialDetail = detailFragment.getMaterialDetail();

            titleTextView.setText(materialDetail.getName());
            Picasso.with(getActivity()).load(materialDetail.getBrand()).into(brandImageView);

            if (drawer.isOpened()) {
                setupMoreBox();
                setUpReference();
                setUpContactBox();
                setUpInfo();
            }
        }
    }

    /**
     * Hides the spinner only when the page on screen finishes its image; when the page changes,
     * onPageScrolled checks isImageLoaded again.
     */
    public void onLoadImageComplete(DetailFragment detailFragment) {
        if (detailFragment.getPosition() == viewPager.getCurrentItem()) {
            Log.d("ProgressBar", "GONE");
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Each scroll frame the listener finds the fragment now current and syncs the spinner, the
     * title and materialDetail with it.
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Rebuilds the tag the way instantiateItem does, so it finds the page fragment if one
            // has been added; the outer class can read the adapter's private members.
            Fragment fragment = adapter.mFragmentManager.findFragmentByTag(adapter.makeFragmentName(viewPager.getId(), viewPager.getCurrentItem()));
            if (fragment != null) {
                DetailFragment detailFragment = (DetailFragment) fragment;
                if (detailFragment.isImageLoaded()) {
                    Log.d("ProgressBar", "GONE");
                    progressBar.setVisibility(View.GONE);
                } else {
                    Log.d("ProgressBar", "VISIBLE");
                    progressBar.setVisibility(View.VISIBLE);
                }
                // While the drawer is open, a loaded detail makes onLoadPageComplete refill the
                // boxes on every scroll frame.
                materialDetail = detailFragment.getMaterialDetail();
                if (materialDetail != null) {
                    onLoadPageComplete(detailFragment);
                } else {
                    // Not loaded yet: the title and logo come from the list entry instead.
                    setTitle();
                }
            } else {
                // No fragment for this position yet, so the drawer falls back to placeholders and
                // the title comes from the list entry.
                materialDetail = null;
                setTitle();
            }


        }

        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Info, contact and more all follow the same steps: send an event, mark their menu icon
     * active, open the drawer, then show their own box.
     */
    View.OnClickListener onInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
            if (t != null) {
                t.setScreenName("MaterialDetailView");
                // The event label is the id of the item on screen.
                Map<String, String> actionMap = new HitBuilders.EventBuilder().setCategory("Material").setAction("MaterialInfo").setLabel(""+items.get(viewPager.getCurrentItem()).getId()).build();
                t.send(actionMap);
            }
            setDefaultImage();
            menuInfoImageview.setImageResource(R.drawable.info_active);
            // Opening the drawer hides all three boxes, so the lines after it must run after this
            // call. If the drawer is already open, the call does nothing and only the boxes
            // switch.
            openDrawerButtonOnClickListener.onClick(v);

            infoBoxLayout.setVisibility(View.VISIBLE);
            moreBoxLayout.setVisibility(View.GONE);
            contactBoxLayout.setVisibility(View.GONE);

        }
    };

    View.OnClickListener onContactClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
            if (t != null) {
                t.setScreenName("MaterialDetailView");
                Map<String, String> actionMap = new HitBuilders.EventBuilder().setCategory("Material").setAction("Contact").setLabel(""+items.get(viewPager.getCurrentItem()).getId()).build();
                t.send(actionMap);
            }
            setDefaultImage();
            menuContactImageview.setImageResource(R.drawable.contact_active);
            openDrawerButtonOnClickListener.onClick(v);

            contactBoxLayout.setVisibility(View.VISIBLE);
            moreBoxLayout.setVisibility(View.GONE);
            infoBoxLayout.setVisibility(View.GONE);
        }
    };

    View.OnClickListener onMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
            if (t != null) {
                t.setScreenName("MaterialDetailView");
                Map<String, String> actionMap = new HitBuilders.EventBuilder().setCategory("Material").setAction("MoreMaterial").setLabel(""+items.get(viewPager.getCurrentItem()).getId()).build();
                t.send(actionMap);
            }
            setDefaultImage();
            menuMoreImageview.setImageResource(R.drawable.more_active);
            openDrawerButtonOnClickListener.onClick(v);

            moreBoxLayout.setVisibility(View.VISIBLE);
            contactBoxLayout.setVisibility(View.GONE);
            infoBoxLayout.setVisibility(View.GONE);
        }
    };

    /**
     * The drawer takes taps only while it is open.
     */
    SlidingDrawer.OnDrawerOpenListener onDrawerOpenListener = new SlidingDrawer.OnDrawerOpenListener() {
        public void onDrawerOpened() {
            drawer.setClickable(true);
        }
    };

    SlidingDrawer.OnDrawerCloseListener onDrawerCloseListener = new SlidingDrawer.OnDrawerCloseListener() {
        public void onDrawerClosed() {
            // Every way of closing the drawer ends here, including mask taps and back presses.
            drawer.setClickable(false);
            // However the drawer was closed, the mask lets taps through to the page again.
            maskLayout.setClickable(false);
            menuLayout.setVisibility(View.VISIBLE);

        }
    };

    /**
     * Does nothing if the drawer is already open. Otherwise it hides the menu, starts the open
     * animation, makes the mask clickable, hides every box and refills them all from the current
     * materialDetail, which may be null and then shows placeholders.
     */
    View.OnClickListener openDrawerButtonOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (!drawer.isOpened()) {
                menuLayout.setVisibility(View.GONE);
                drawer.animateOpen();
                maskLayout.setClickable(true);
                moreBoxLayout.setVisibility(View.GONE);
                contactBoxLayout.setVisibility(View.GONE);
                infoBoxLayout.setVisibility(View.GONE);
                setupMoreBox();
                setUpReference();
                setUpContactBox();
                setUpInfo();
            }

        }
    };

    /**
     * Attached to the mask, and reached from onBackPressed through performClick.
     */
    View.OnClickListener closeDrawerButtonOnClickListener = new View.OnClickListener() {

        public void onClick(View v) {
            if (drawer.isOpened()) {
                drawer.animateClose();
                maskLayout.setClickable(false);
            }

        }
    };


    /**
     * Title and logo for when no detail is loaded yet; it uses the list entry's getBrand1 image,
     * where a loaded page uses the detail's getBrand.
     */
    public void setTitle() {
        MaterialRoomObject materialRoomObject = items.get(viewPager.getCurrentItem());
        this.titleTextView.setText(materialRoomObject.getName());
        Picasso.with(getActivity()).load(materialRoomObject.getBrand1()).into(brandImageView);
    }

    /**
     * Ignored while the detail is null or the fragment is detached from its activity.
     */
    View.OnClickListener onBrandImageViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (materialDetail != null && getActivity() != null) {
                GridBoardFragment gridBoardFragment = new GridBoardFragment();

                Bundle bundle = new Bundle();
                // Same mode as brandMoreBoxHelper, so the grid lists the same brand's materials.
                bundle.putInt("mode", GridBoardFragment.MODE_MAT_BY_GROUP);
                // In this mode the "catId" key carries the brand id.
                bundle.putInt("catId", Integer.valueOf(materialDetail.getBrandId()));
                bundle.putString("title", materialDetail.getBrandName());
                gridBoardFragment.setArguments(bundle);

                ((FragmentChangeActivity) getActivity()).switchContent(gridBoardFragment);
            }
        }
    };

    /**
     * Gives outside code access to the pager, for example to read its current item.
     */
    public NonSwipeableViewPager getViewPager() {
        return viewPager;
    }

    // Attaches and detaches page fragments through the child fragment manager, tagged by pager id and index
    public class DetailPagerAdapter extends PagerAdapter {
        private static final String TAG = "FragmentPagerAdapter";
        private static final boolean DEBUG = false;
        /**
         * Collects every add, attach and detach between updates in one transaction; it is null
         * outside an update.
         */
        private FragmentTransaction mCurTransaction = null;
        /**
         * Child manager, so the page fragments belong to this fragment rather than the activity.
         */
        private final FragmentManager mFragmentManager;

        public DetailPagerAdapter() {
            // getChildFragmentManager needs this fragment to be attached; the adapter is built in
            // onCreateView, where it is.
            mFragmentManager = getChildFragmentManager();
        }

        @Override
        public int getCount() {
            return items.size();
        }


        /**
         * Called only when no fragment with the page's tag exists. Its arguments carry the item
         * id, the shared type and the position, which onLoadPageComplete reads back through
         * getPosition.
         */
        public Fragment getItem(int position) {
            Bundle bundle = new Bundle();
            bundle.putInt("id", items.get(position).getId());
            bundle.putString("type", type);
            bundle.putInt("position", position);
            DetailFragment f = new DetailFragment();
            f.setArguments(bundle);
            return f;
        }

        @Override
        public void startUpdate(View container) {
        }

        /**
         * Reuses a detached fragment found by its tag and attaches it again; otherwise it adds a
         * new one under the tag. For pager id P and position 3 the tag is "android:switcher:P:3".
         */
        @Override
        public Object instantiateItem(View container, int position) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }

            String name = makeFragmentName(container.getId(), position);
            Fragment fragment = mFragmentManager.findFragmentByTag(name);
            if (fragment != null) {
                Log.d(TAG, "Attaching item #" + position + ": f=" + fragment);
                mCurTransaction.attach(fragment);
            } else {
                fragment = getItem(position);
                Log.d(TAG, "Adding item #" + position + ": f=" + fragment);

                mCurTransaction.add(container.getId(), fragment,
                        makeFragmentName(container.getId(), position));
            }

            return fragment;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            Log.d(TAG, "Detaching item #" + position + ": f=" + object + " v="
                    + ((Fragment) object).getView());
            mCurTransaction.detach((Fragment) object);
        }

        @Override
        public void finishUpdate(View container) {
            if (mCurTransaction != null) {
                // Runs pending transactions right after commit, so page views exist before
                // isViewFromObject and the tag lookups check them; resetting to null starts a
                // fresh batch next time.
                mCurTransaction.commit();
                mCurTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // A page matches a child view only if that view is exactly the fragment's root view.
            return ((Fragment) object).getView() == view;
        }

        /**
         * Tag format shared by instantiateItem and the scroll listener; changing it would break
         * the scroll listener's lookups and stop instantiateItem from finding fragments it added
         * under the old format.
         */
        private String makeFragmentName(int viewId, int index) {
            return "android:switcher:" + viewId + ":" + index;
        }
    }

    /**
     * With the drawer open, back closes it through the mask and returns true; otherwise it returns
     * false and does nothing.
     */
    @Override
    public boolean onBackPressed() {
        if (drawer.isOpened()) {
            maskLayout.performClick();
            return true;
        } else {
            return false;
        }
    }
}
