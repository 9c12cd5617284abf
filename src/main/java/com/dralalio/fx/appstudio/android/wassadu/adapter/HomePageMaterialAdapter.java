/*
 * Feeds a list or grid with material items fetched page by page, and loads the next page when the
 * last row is bound. refresh clears the list and starts a DownloadNextTask. That task's background
 * step advances lastPageNumber and fetches that page: online from the REST service, with a copy
 * written to private storage, or offline from that copy. onPostExecute then appends the page,
 * rolls the page number back on failure, or stops paging when a page comes back empty. The flags
 * candownload and indownload, shared by adapter and task, allow one fetch at a time and mark the
 * end of paging.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.listener.LoadingListener;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class HomePageMaterialAdapter extends BaseAdapter {

    private Activity activity;
    /**
     * Index of the last page requested; -1 means none yet, so the first task asks for page 0.
     */
    private int lastPageNumber = -1;
    private List<MaterialRoomObject> items = new LinkedList<MaterialRoomObject>();
    private float itemWidth;
    private float itemHeight;
    /**
     * candownload turns false once a page comes back empty, and only refresh sets it true again;
     * indownload is true while a task is in flight and blocks a second one.
     */
    private boolean candownload = true, indownload;
    private UIHelper uiHelper;
    private LoadingListener loadingListener;
    private LayoutInflater inflater;
    /**
     * Held so that refresh can cancel a fetch still in flight.
     */
    private AsyncTask<Void, Void, Integer> runningTask;

    public HomePageMaterialAdapter(Activity context, float itemWidth, float itemHeight) {
        this.activity = context;
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        uiHelper = new UIHelper(activity);
        inflater = LayoutInflater.from(context);

        // The first page starts loading as soon as the adapter is built.
        refresh();
    }

    @Override
    public MaterialRoomObject getItem(int i) {
        return items.get(i);
    }

    public List<MaterialRoomObject> getItems() {
        return items;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        MaterialRoomObject material = getItem(i);
        // Binding the last row asks for the next page; the guard in downloadItems drops the call
        // while a page is loading or after paging has ended.
        if (i == getCount() - 1)
            downloadItems();
        // Sizes are set only on a fresh inflate, because a recycled view already carries them from
        // when it was first built.
        if (view == null) {
            view = inflater.inflate(R.layout.listitem_homepagemat, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.imageview1);
            ImageView logoview = (ImageView) view.findViewById(R.id.logo_imageview);
            ImageView backgroundview = (ImageView) view.findViewById(R.id.background_imageview);
            imageView.getLayoutParams().width = (int) itemWidth;
            imageView.getLayoutParams().height = (int) itemHeight;
            logoview.getLayoutParams().width = (int) itemWidth;
            backgroundview.getLayoutParams().width = (int) itemWidth;
            backgroundview.getLayoutParams().height = (int) itemHeight;
        }
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview1);
        ImageView logoview = (ImageView) view.findViewById(R.id.logo_imageview);
        // Rows are recycled, so the logo is reset on every bind before the brand image is
        // requested for this item.
        logoview.setImageResource(R.drawable.dummy_logo);

        Picasso.with(activity).load(material.getThumbnailImage()).placeholder(R.drawable.loadingcard_homemat).fit().into(imageView);
        Picasso.with(activity).load(material.getBrand()).into(logoview);

        return view;
    }

    public void refresh() {
        // Reset before downloading so the fetch starts again at page 0. A page still loading is
        // cancelled, so it neither lands in the new list nor holds up the new fetch.
        if (runningTask != null)
            runningTask.cancel(false);
        // Under AsyncTask a cancelled task never reaches onPostExecute, so the flags are reset
        // here rather than by that task.
        indownload = false;
        candownload = true;
        lastPageNumber = -1;
        items.clear();
        notifyDataSetChanged();
        downloadItems();
    }

    public void downloadItems() {
        if (!candownload || indownload)
            return;
        indownload = true;
        // The returned task replaces runningTask, so refresh always cancels the most recent fetch.
        runningTask = new DownloadNextTask().execute();
    }

    public boolean canloadNext() {
        return candownload && !indownload;
    }

    class DownloadNextTask extends AsyncTask<Void, Void, Integer> {
        final int maxTry = 3;
        int tryTime = 0;
        List<MaterialRoomObject> list;

        @Override
        protected Integer doInBackground(Void... params) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loadingListener != null)
                        loadingListener.onStart();
                }
            });
            // The page number moves on here, before the fetch. onPostExecute moves it back if the
            // fetch fails, so the same page is asked for again.
            lastPageNumber++;
            return downloadPage(lastPageNumber);
        }

        private int downloadPage(int page) {
            // A missing helper or rest adapter gives 0, which onPostExecute treats as a failure
            // and rolls the page number back.
            if (uiHelper == null)
                return 0;
            RestAdapter adapter = uiHelper.getRestAdapter();
            if (adapter == null)
                return 0;
            WassaduRestService service = adapter.create(WassaduRestService.class);
            try {
                if (uiHelper.isOnline()) {
                    list = service.getAllFirstPageMaterials(page);
                    // cache the page so it can be shown offline
                    String filename = uiHelper.toSafeFileName("service.getAllFirstPageMaterials(" + page + ")");
                    FileOutputStream fos = activity.openFileOutput(filename, Activity.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(list);
                    os.close();
                } else {
                    String filename = uiHelper.toSafeFileName("service.getAllFirstPageMaterials(" + page + ")");
                    // Offline with no cached file, list stays null but the result is still 1, so
                    // onPostExecute ends paging.
                    if (activity.getFileStreamPath(filename).exists()) {
                        FileInputStream fis = activity.openFileInput(filename);
                        ObjectInputStream is = new ObjectInputStream(fis);
                        list = (List<MaterialRoomObject>) is.readObject();
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception retries the same page, so a page gets up to four attempts: tryTime
                // 0, 1 and 2 each allow one more, and at 3 the counter resets and -1 is returned.
                if (tryTime < maxTry) {
                    tryTime++;
                    return downloadPage(page);
                } else {
                    tryTime = 0;
                    return -1;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Cleared first so that a new fetch may start even when this page failed.
            indownload = false;
            if (loadingListener != null)
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingListener.onComplete();
                    }
                });
            // Only a result of 1 changes the list or paging state. On 0 or -1 candownload stays
            // true, so a later scroll tries the same page again.
            if (result != 1)
                lastPageNumber--;
            if (result == 1) {
                // An empty or null page is read as the end of the data, so no further page is
                // requested until refresh.
                if (list == null || list.size() < 1) {
                    candownload = false;
                } else
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            items.addAll(list);
                            notifyDataSetChanged();
                        }
                    });
            }
            super.onPostExecute(result);
        }

    }

    public boolean isCandownload() {
        return candownload;
    }

    public boolean isIndownload() {
        return indownload;
    }

    public void setLoadingListener(LoadingListener loadingListener) {
        this.loadingListener = loadingListener;
    }

}
