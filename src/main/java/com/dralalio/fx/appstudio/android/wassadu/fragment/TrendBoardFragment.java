/*
 * Shows a grid of trend items for one category, taken from the fragment arguments "catId" and
 * "title", and opens a tapped item according to its type text. PDF and image items are first
 * looked for in the app's private files directory under the last segment of their file path. When
 * that file is missing, a background download task is queued with one of two callback objects,
 * which move a shared progress dialog and then open the saved file. YouTube items go to the
 * YouTube app, with an in-app web view as fallback. Pull-to-refresh and the empty view's refresh
 * control both reload the adapter, and the spinner is stopped by a fixed 1250 ms timer.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.artifex.mupdf.MuPDFActivity;
import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.activity.ImageViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.activity.WebViewActivity;
import com.dralalio.fx.appstudio.android.wassadu.adapter.TrendByCatAdapter;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendByCatObject;
import com.dralalio.fx.appstudio.android.wassadu.task.DownloadFileTask;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.telly.groundy.Groundy;
import com.telly.groundy.annotations.OnFailure;
import com.telly.groundy.annotations.OnProgress;
import com.telly.groundy.annotations.OnSuccess;
import com.telly.groundy.annotations.Param;

import java.io.File;
import java.util.Map;

public class TrendBoardFragment extends FragmentBase {
    private GridView gridView;
    private TrendByCatAdapter trendByCatAdapter;
    /**
     * Holds the dialog of the most recent download, and both callback objects move and dismiss
     * whichever dialog this field points at when they run.
     */
    private ProgressDialog progressdialog;
    /**
     * Falls back to -1 when the arguments carry no "catId".
     */
    private int catId;
    private SwipeRefreshLayout swipeContainer;
    private String title;
    private TextView titleTextView;
    /**
     * Picks one action from the item's type text, and a type matching none of the three branches
     * does nothing.
     */
    AdapterView.OnItemClickListener onTrendObjectClick = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            TrendByCatObject trendByCatObject = trendByCatAdapter.getItem(position);
            // Analytics is sent only while the fragment is attached and the application has a
            // tracker.
            if(getActivity() != null){
                Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
                if(t != null){
                    t.setScreenName("TrendDetailView");
                    Map<String, String> actionMap = new HitBuilders.EventBuilder().
                            setCategory("Trend").setAction("ViewTrendDetail").setLabel("" + trendByCatObject.getId()).build();
                    t.send(actionMap);
                }
            }
            // The path serves both as the download URL and, through its last segment, as the local
            // file name, so a path ending in /docs/guide.pdf maps to guide.pdf in the files
            // directory.
            String path = trendByCatObject.getFileName();
            // The match is a case-insensitive substring test, checked in the order pdf, youtube,
            // image, so a type containing both "pdf" and "image" takes the PDF branch.
            if(trendByCatObject.getType().toLowerCase().contains("pdf")){
                File dest = new File(getActivity().getFilesDir(), new File(path).getName());
                // A copy saved earlier is opened directly and is not downloaded again.
                if(dest.exists()){
                    showBook(dest);
                }else{
                    // The task reports to mCallback, which opens the finished file as a book.
                    Groundy.create(DownloadFileTask.class)
                            .arg("url", path)
                            .callback(mCallback)
                            .queueUsing(getActivity());

                    // The dialog is shown right after queueing and cannot be cancelled, so it
                    // stays up until the success or failure handler dismisses it. The maximum of
                    // 100 assumes progress arrives on a 0–100 scale.
                    progressdialog = ProgressDialog.show(getActivity(), "Downloading", "Please wait");
                    progressdialog.setIndeterminate(false);
                    progressdialog.setMax(100);
                    progressdialog.setCancelable(false);
                    progressdialog.setCanceledOnTouchOutside(false);
                }
            }else if(trendByCatObject.getType().toLowerCase().contains("youtube")){
                try {
                    Intent videoClient = new Intent(Intent.ACTION_VIEW);
                    videoClient.setData(Uri.parse(path));
                    // Pinning the intent to one activity makes startActivity throw
                    // ActivityNotFoundException when that app is absent, which sends control to
                    // the web view fallback below.
                    videoClient.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
                    startActivity(videoClient);
                }catch(ActivityNotFoundException e){
                    // The same URL is handed to the in-app web view.
                    Intent intent = new Intent(getActivity(), WebViewActivity.class);
                    intent.putExtra("url", path);
                    getActivity().startActivity(intent);
                }

            }else if(trendByCatObject.getType().toLowerCase().contains("image")){
                File dest = new File(getActivity().getFilesDir(), new File(path).getName());
                if(dest.exists()){
                    Intent intent = new Intent(getActivity(), ImageViewActivity.class);
                    intent.putExtra("url", dest.getAbsolutePath());
                    getActivity().startActivity(intent);
                }else{
                    // Same flow as the PDF branch, except the result goes to
                    // downloadImageCallback, which opens an image viewer instead.
                    Groundy.create(DownloadFileTask.class)
                            .arg("url", path)
                            .callback(downloadImageCallback)
                            .queueUsing(getActivity());

                    progressdialog = ProgressDialog.show(getActivity(), "Downloading", "Please wait");
                    progressdialog.setIndeterminate(false);
                    progressdialog.setMax(100);
                    progressdialog.setCancelable(false);
                    progressdialog.setCanceledOnTouchOutside(false);
                }
            }

        }
    };

    /**
     * The adapter is reloaded, and the spinner is turned off by a timer rather than by the
     * adapter.
     */
    SwipeRefreshLayout.OnRefreshListener onMaterialsRefresh = new SwipeRefreshLayout.OnRefreshListener (){
        @Override
        public void onRefresh() {
            trendByCatAdapter.refresh();
            simulateWork();
        }
    };

    /**
     * Receives progress, success and failure from the PDF download; Groundy finds these handlers
     * by their annotations, so their method names carry no meaning.
     */
    private final Object mCallback = new Object() {
        @OnProgress(DownloadFileTask.class)
        public void onNiceProgress(@Param("com.telly.groundy.key.PROGRESS") int progress) {
            Log.d("progress", "" + progress);
            progressdialog.setProgress(progress);
        }

        @OnSuccess(DownloadFileTask.class)
        public void onBeautifulSuccess(@Param("url") String url) {
            Log.d("progress", "success");
            // The dialog is dismissed before the attachment check so it does not stay on screen.
            progressdialog.dismiss();
            // A board left while the file downloaded opens nothing; the saved file opens on the
            // next tap.
            if (getActivity() == null) {
                return;
            }
            // Rebuilds the same local path the click handler checked, from the last segment of the
            // returned url.
            File dest = new File(getActivity().getFilesDir(), new File(url).getName());
            showBook(dest);
        }

        @OnFailure(DownloadFileTask.class)
        public void onTragedy(@Param("com.telly.groundy.key.ERROR") String error) {
            // Failure is only logged and the dialog closed, with no message shown to the user.
            Log.d("progress", error);
            progressdialog.dismiss();
        }
    };

    /**
     * Mirrors mCallback, but on success it opens ImageViewActivity with the saved file's absolute
     * path.
     */
    private final Object downloadImageCallback = new Object() {
        @OnProgress(DownloadFileTask.class)
        public void onNiceProgress(@Param("com.telly.groundy.key.PROGRESS") int progress) {
            Log.d("progress", "" + progress);
            progressdialog.setProgress(progress);
        }

        @OnSuccess(DownloadFileTask.class)
        public void onBeautifulSuccess(@Param("url") String url) {
            Log.d("progress", "success");
            progressdialog.dismiss();
            if (getActivity() == null) {
                return;
            }
            File dest = new File(getActivity().getFilesDir(), new File(url).getName());
            Intent intent = new Intent(getActivity(), ImageViewActivity.class);
            intent.putExtra("url", dest.getAbsolutePath());
            getActivity().startActivity(intent);
        }

        @OnFailure(DownloadFileTask.class)
        public void onTragedy(@Param("com.telly.groundy.key.ERROR") String error) {
            Log.d("progress", error);
            progressdialog.dismiss();
        }
    };

    /**
     * Sends a screen view, then builds the grid from the arguments, so the fragment must be given
     * arguments before it is shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if(getActivity() != null){
            Tracker t = ((WassaduApplication) getActivity().getApplication()).getTracker();
            if(t != null){
                t.setScreenName("TrendDetailView");
                t.send(new HitBuilders.AppViewBuilder().build());
            }
        }

        Bundle bundle = getArguments();
        catId = bundle.getInt("catId", -1);
        title = bundle.getString("title");
        // Inflated with no parent, and the returned view becomes the fragment's root.
        View view = View.inflate(getActivity(), R.layout.fragment_grid_material_board, null);
        titleTextView = (TextView) view.findViewById(R.id.title_textview);
        gridView = (GridView) view.findViewById(R.id.gridview1);
        titleTextView.setText(title);
        trendByCatAdapter = new TrendByCatAdapter(getActivity(), catId);
        // The wrapper animates items in, while the click listener still reads items by position
        // from the inner adapter.
        SwingBottomInAnimationAdapter swingBottomInAnimationAdapter = new SwingBottomInAnimationAdapter(trendByCatAdapter);
        swingBottomInAnimationAdapter.setAbsListView(gridView);
        gridView.setAdapter(swingBottomInAnimationAdapter);

        swipeContainer =
                (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeContainer.setOnRefreshListener(onMaterialsRefresh);
        swipeContainer.setColorScheme(android.R.color.holo_orange_light,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_light,
                android.R.color.holo_red_dark);

        gridView.setOnItemClickListener(onTrendObjectClick);
        // The empty layout takes the grid's place while the adapter has no items.
        gridView.setEmptyView(view.findViewById(R.id.material_empty_layout));
        // Calling onRefresh directly does not show the spinner, so it is switched on by hand first
        // to match a pull gesture.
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
     * The Handler binds to the calling thread's looper, here the main thread of the UI callbacks.
     * After 1250 ms it hides the spinner whether or not loading has ended.
     */
    public void simulateWork() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeContainer.setRefreshing(false);
            }
        }, 1250 );
    }

    private void showBook(File file){
        // The data URI is the bare absolute path with no scheme, and MuPDFActivity receives it
        // with ACTION_VIEW.
        Uri uri = Uri.parse(file.getAbsolutePath());
        Intent intent = new Intent(getActivity(), MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onBackPressed() {
        // Returns false on every call, and the fragment adds no back-press handling of its own.
        return false;
    }
}
