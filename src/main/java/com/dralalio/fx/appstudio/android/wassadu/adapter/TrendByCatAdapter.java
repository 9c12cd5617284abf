/*
 * Shows trend cover cards for one category, fetched in a single background call when the adapter
 * is created or refreshed. The task requests the trends for catId, caches the serialized list in a
 * private file keyed by catId, and reads that file back when offline. onPostExecute appends any
 * result and turns candownload off after every attempt, so there is no paging. Only refresh sets
 * candownload again. An exception repeats the whole call up to three more times.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendByCatObject;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class TrendByCatAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;
	private boolean indownload;
	private List<TrendByCatObject> items = new LinkedList<TrendByCatObject>();
	private boolean candownload = true;
	private UIHelper uiHelper;
	private int catId;
	/**
	 * Kept so refresh can cancel it. A cancelled AsyncTask skips onPostExecute, so its list is
	 * never added.
	 */
	private AsyncTask<Void, Void, List<TrendByCatObject>> runningTask;


	public TrendByCatAdapter(Activity activity,int catId) {
		this.catId = catId;
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		uiHelper = new UIHelper(activity);
		refresh();
	}


	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public TrendByCatObject getItem(int position) {
		// Returns null for positions at or past the end of the list instead of throwing.
		return position < items.size()? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View itemView = null;
		TrendByCatObject trendByCatObject = getItem(position);
		if(trendByCatObject != null){
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.listitem_homepagetrend, null);
			}

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview1);
			// Picasso fits the cover to the ImageView and shows the placeholder while loading. A
			// new request on a recycled ImageView replaces the old one.
			Picasso.with(activity).load(trendByCatObject.getCover()).placeholder(R.drawable.loadingcard_trend).fit()
					.into(imageView);
			itemView = convertView;
		}
		return itemView;
	}

	public void refresh() {
		// A load still running is cancelled, so only the new one fills the list.
		if (runningTask != null) {
			runningTask.cancel(false);
		}
		candownload = true;
		items.clear();
		notifyDataSetChanged();
		downloadItems();
	}

	/**
	 * Starts a new task on every call, with no check of candownload or indownload. refresh cancels
	 * the previous task before calling this.
	 */
	public void downloadItems() {
		runningTask = new DownloadTask().execute();
	}

	public boolean canloadNext() {
		return candownload && indownload == false;
	}

	public boolean isCandownload() {
		return candownload;
	}

	public boolean isIndownload() {
		return indownload;
	}

	class DownloadTask extends AsyncTask<Void, Void, List<TrendByCatObject> > {
		final int maxTry = 3;
		int tryTime = 0;

		@Override
		protected List<TrendByCatObject>  doInBackground(Void... params) {
			return downloadPage();
		}

		// Online: fetches the trends and caches them to a file; offline: reads the cached list if present.
		private List<TrendByCatObject>  downloadPage() {
			if (uiHelper == null) {
				return null;
			}
			RestAdapter adapter = uiHelper.getRestAdapter();
			if (adapter == null)
				return null;

			WassaduRestService service = adapter
					.create(WassaduRestService.class);
			// list starts as null, so offline without a cache file the method returns null and
			// nothing is added.
			List<TrendByCatObject> list =null;
			try {
					if (uiHelper.isOnline()) {
						list = service.getTrendByCategory(catId,3);
						// The cache name holds only catId, so the file for a category is
						// overwritten on each online load.
						String fileName = uiHelper.toSafeFileName("service.getTrendByCategory("
								+ catId +")");
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.getTrendByCategory("
								+ catId +")");
						File file = activity.getFileStreamPath(fileName);
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<TrendByCatObject> ) is.readObject();
							is.close();
						}

					}
				return list;
			} catch (Exception e) {
				// On an exception the whole call is retried through recursion. After the fourth
				// failure the counter resets and null is returned.
				e.printStackTrace();
				if (tryTime < maxTry) {
					tryTime++;
					return downloadPage();
				}
				tryTime = 0;
				return null;
			}
		}

		@Override
		protected void onPostExecute( List<TrendByCatObject>  result) {
			// Cleared whatever the result, so canloadNext stays false until refresh.
			candownload = false;
			indownload = false;
			// A null result leaves the list empty and sends no notification.
			if(result!=null){
				items.addAll(result);
				notifyDataSetChanged();
				super.onPostExecute(result);
			}
		}
	}

}
