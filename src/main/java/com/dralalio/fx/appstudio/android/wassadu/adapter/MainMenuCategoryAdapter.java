/*
 * Shows technique categories as plain padded text rows, fetched in one request rather than by
 * page. The constructor reads the display metrics used for padding and calls refresh, which clears
 * the list and starts a DownloadTask. That task asks the REST service when online and writes the
 * result to a private file, or reads that file when offline. Its onPostExecute appends a non-null
 * result to the list.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.model.Category;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class MainMenuCategoryAdapter extends BaseAdapter {

    private Activity activity;
    private List<Category> items = new LinkedList<Category>();
    UIHelper uiHelper;
    /**
     * Filled once in the constructor and used by getView to turn dp into pixels.
     */
    DisplayMetrics metrics;
    /**
     * Held so that refresh can cancel a fetch still in flight.
     */
    private AsyncTask<Void, Void, List<Category>> runningTask;


    public MainMenuCategoryAdapter(Activity context) {
        this.activity = context;
        uiHelper = new UIHelper(activity);

        metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        refresh();
    }

    @Override
    public Category getItem(int i) {
        return items.get(i);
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
        final Category category = getItem(i);
        // A new TextView is built on every call; the recycled view passed in is not reused.
        TextView textView = new TextView(activity);
        // 8 dp becomes pixels by screen density, for example 16 px at a density of 2.0.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);
        textView.setPadding(padding, padding, padding, padding);
        textView.setText(category.getName());

        return textView;
    }

    public void refresh() {
        // A fetch still running is cancelled, so the list is filled once.
        if (runningTask != null)
            runningTask.cancel(false);
        items.clear();
        notifyDataSetChanged();
        downloadItems();
    }

    /**
     * There is no guard against overlapping calls. Each completed fetch appends the whole category
     * list; only refresh clears items first and cancels the fetch before.
     */
    public void downloadItems() {
        // Each call starts a new task and replaces runningTask, so refresh can only cancel the
        // most recent one.
        runningTask = new DownloadTask().execute();
    }

    class DownloadTask extends AsyncTask<Void, Void, List<Category>> {
        final int maxTry = 3;
        int tryTime = 0;

        @Override
        protected List<Category> doInBackground(Void... voids) {
            return downloadPage();
        }

        private List<Category> downloadPage() {
            if (uiHelper == null)
                return null;
            RestAdapter adapter = uiHelper.getRestAdapter();
            if (adapter == null)
                return null;
            WassaduRestService service = adapter.create(WassaduRestService.class);
            // Stays null when offline with no cached file, so nothing is added to the list.
            List<Category> list = null;
            try {
                if (uiHelper.isOnline()) {
                    list = service.getAllTechniqueCategories();
                    // cache the categories so they can be shown offline
                    String filename = uiHelper.toSafeFileName("service.getAllTechniqueCategories()");
                    FileOutputStream fos = activity.openFileOutput(filename, Activity.MODE_PRIVATE);
                    ObjectOutputStream os = new ObjectOutputStream(fos);
                    os.writeObject(list);
                    os.close();
                } else {
                    String filename = uiHelper.toSafeFileName("service.getAllTechniqueCategories()");
                    if (activity.getFileStreamPath(filename).exists()) {
                        FileInputStream fis = activity.openFileInput(filename);
                        ObjectInputStream is = new ObjectInputStream(fis);
                        list = (List<Category>) is.readObject();
                        is.close();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception retries the whole request, giving up to four attempts; after the
                // last one the counter resets and null is returned.
                if (tryTime < maxTry) {
                    tryTime++;
                    list = downloadPage();
                } else {
                    tryTime = 0;
                    list = null;
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Category> categories) {
            // A null result, from a missing helper or rest adapter, a missing cache or spent
            // retries, leaves the list as it was.
            if (categories != null) {
                items.addAll(categories);
                notifyDataSetChanged();
                super.onPostExecute(categories);
            }
        }
    }
}
