/*
 * Fills a list with trend categories fetched in the background, each row showing the category's
 * cover picture. Construction calls refresh, which empties the list and starts downloadItems. Each
 * download posts onStart to the listener, then runs on a worker thread. When online it calls the
 * service and writes the result to a private cache file; when offline it reads that file back if
 * it exists. Either way the list, which may be null, goes to the handler as message 1, which
 * reports onComplete and appends any items.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.listener.LoadingListener;
import com.dralalio.fx.appstudio.android.wassadu.model.TrendCategory;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class TrendCategoryAdapter extends BaseAdapter {
	private Activity activity;
	private LayoutInflater inflater;

	/**
	 * Starts empty; refresh clears it and the handler appends each downloaded batch to it.
	 */
	private List<TrendCategory> items = new LinkedList<>();

	/**
	 * Cleared after the first finished download, so later downloadItems calls do nothing until
	 * refresh sets it again.
	 */
	private boolean candownload = true;
	/**
	 * Set while a worker thread is running, so overlapping downloadItems calls start no second
	 * thread.
	 */
	private boolean indownload;

	private LoadingListener loadingListener;

	/**
	 * After an exception the download is retried while tryTime < 3, so tryTime goes 0, 1, 2 and
	 * there are at most four attempts before giving up.
	 */
	final int maxTry=3;
	int tryTime=0;
	private UIHelper uiHelper;

	public TrendCategoryAdapter(Activity activity) {
		this.activity = activity;
		inflater = LayoutInflater.from(activity);
		uiHelper = new UIHelper(activity);
		refresh();
	}

	@Override
	public TrendCategory getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TrendCategory trendCategory=getItem(position);
		if (convertView == null) {
			// A recycled row is reused as is; only a new row is inflated, with no parent.
			convertView = inflater.inflate(R.layout.listitem_homepagetrend, null);
		}

		ImageView imageView=(ImageView)convertView.findViewById(R.id.imageview1);
		// fit() scales the cover to the ImageView's size, and the placeholder shows until the
		// picture arrives.
		Picasso.with(activity).load(trendCategory.getCoverPic()).placeholder(R.drawable.loadingcard_trend).fit().into(imageView);



		return convertView;
	}

	public void refresh(){
		// Re-enables downloading and shows an empty list at once, before the new data comes in.
		candownload=true;
		items.clear();
		notifyDataSetChanged();
		downloadItems();
	}

	public void downloadItems() {
		if (candownload && !indownload) {
			indownload=true;
			// onStart is posted to the UI thread because refresh can run on any thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (loadingListener != null) {
						loadingListener.onStart();
					}
				}
			});
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (uiHelper != null) {
						RestAdapter restAdapter = uiHelper.getRestAdapter();

						if (restAdapter != null) {
							WassaduRestService service = restAdapter.create(WassaduRestService.class);
							try {
								List<TrendCategory> result = null;
								if (uiHelper.isOnline()) {
									//online => download
									 result = service.getTrendCategory();
									//cache the result for offline use

									String serializableFileName = uiHelper.toSafeFileName("service.getTrendCategory()");
									FileOutputStream fos = activity.openFileOutput(serializableFileName, Activity.MODE_PRIVATE);
									ObjectOutputStream os = new ObjectOutputStream(fos);
									os.writeObject(result);
									os.close();
								} else {
									//offline
									// => load the cached result from app storage

									String serializableFileName = uiHelper.toSafeFileName("service.getTrendCategory()");
									// With no cached file, result stays null and the handler only
									// reports completion.
									if (activity.getFileStreamPath(serializableFileName).exists()) {
										FileInputStream fis = activity.openFileInput(serializableFileName);
										ObjectInputStream is = new ObjectInputStream(fis);
										result = (List<TrendCategory>) is.readObject();
										is.close();
									}
								}




								// Both flags are cleared before the message is sent, so a handler
								// that starts a new download would not be blocked.
								candownload = false;
								indownload = false;
								Message message = new Message();
								message.obj = result;
								message.what = 1;
								handler.sendMessage(message);
							} catch (Exception e) {
								e.printStackTrace();
								if (tryTime < maxTry) {
									tryTime++;
									// indownload must be cleared first, or the guard in the
									// recursive call would reject it; each retry starts a new
									// worker thread.
									indownload = false;
									downloadItems();
								} else {
									// The counter is reset so the next refresh gets its full set
									// of retries.
									tryTime = 0;
									indownload = false;
									// An empty message ends the load, as a null result does.
									handler.sendEmptyMessage(1);
								}
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * Message 1 carries the downloaded list, or nothing once every try failed. items is only changed
	 * here, on the handler's looper.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (loadingListener != null) {
							// Completion is reported even when nothing arrived, so a loading
							// indicator stops in every case.
							loadingListener.onComplete();
						}

					}
				});
				if (msg.obj==null){
					return;
				}
				items.addAll((Collection<TrendCategory>) msg.obj);
				notifyDataSetChanged();
			}

			super.handleMessage(msg);
		}
	};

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
