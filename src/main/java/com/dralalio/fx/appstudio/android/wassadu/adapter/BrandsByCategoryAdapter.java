/*
 * Backs a list of brand logos for one category id. The constructor calls refresh, which clears the
 * list and starts a single background DownloadNextTask. When online, the task fetches every brand
 * of the category in one call and serialises the list to a private file named after the call. When
 * offline, it reads that file if it exists. On success onPostExecute appends the list and turns
 * candownload off, so the last-row trigger in getView starts nothing more until refresh.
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
import com.dralalio.fx.appstudio.android.wassadu.model.Brand;
import com.squareup.picasso.Picasso;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class BrandsByCategoryAdapter extends BaseAdapter {

	private List<Brand> items = new LinkedList<Brand>();
	private boolean candownload = true;
	private boolean indownload;
	
	private int catId = -1;

	private Activity activity;
	private LayoutInflater inflater;
	private UIHelper uiHelper;

	public BrandsByCategoryAdapter(Activity activity,int catId) {
		this.activity = activity;
		this.catId = catId;
		inflater = LayoutInflater.from(activity);
		uiHelper = new UIHelper(activity);
		refresh();
	}

	@Override
	public Brand getItem(int position) {

		// A position past the end is clamped to the last item, e.g. position 7 with 5 items
		// returns item 4. On an empty list getCount()-1 is -1, and the LinkedList get throws.
		return getCount() > position ? items.get(position) : items
				.get(getCount() - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Brand brand = null;
		if (position < items.size())
			brand = getItem(position);

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_brand, null);
		}
		// Reaching the last row asks for more. downloadItems does nothing once candownload is
		// false or while a task is running.
		if (position == getCount() - 1) {
			downloadItems();
		}

		ImageView logoImageView = (ImageView) convertView.findViewById(R.id.brand_imageview);
		if(brand!=null){
			Picasso.with(activity).load(brand.getLogo1()).placeholder(R.drawable.brand_loading).fit().into(logoImageView);
		}
		return convertView;
	}

	class DownloadNextTask extends AsyncTask<Void, Void, Integer> {
		List<Brand> list;

		final int maxTry = 3;
		int tryTime = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			return downloadPage();
		}

		/**
		 * Returns 1 on success, 0 when the helper or its RestAdapter is missing, and -1 after
		 * retries run out. Any exception retries by recursion up to maxTry more times, so at most
		 * 4 attempts in all, and tryTime is reset when giving up.
		 */
		private int downloadPage() {
			int status;
			try {

				if (uiHelper == null)
					status = 0;
				else {
					RestAdapter restAdapter = uiHelper.getRestAdapter();

					if (restAdapter == null)
						status = 0;
					else {
						WassaduRestService service = restAdapter
								.create(WassaduRestService.class);

						if (uiHelper.isOnline()) {
							list = service.getAllBrandInCategory(catId);
							// The same name is built in both branches, so an offline read finds
							// what an online fetch wrote. For example, catId 5 gives
							// "service.getAllBrandInCategory(5)" before toSafeFileName.
							String fileName = uiHelper.toSafeFileName("service.getAllBrandInCategory("
									+ catId + ")");
							FileOutputStream fos = activity.openFileOutput(fileName, Activity.MODE_PRIVATE);
							ObjectOutputStream os = new ObjectOutputStream(fos);
							os.writeObject(list);
							os.close();
						} else {
							// offline: read the cached list if there is one
							String fileName = uiHelper.toSafeFileName("service.getAllBrandInCategory("
									+ catId + ")");
							if (activity.getFileStreamPath(fileName).exists()) {
								FileInputStream fis = activity
										.openFileInput(fileName);
								ObjectInputStream is = new ObjectInputStream(
										fis);
								list = (List<Brand>) is.readObject();
								is.close();
							}

						}
						// Status is 1 even offline with no cached file. list then stays null and
						// onPostExecute adds nothing.
						status = 1;

					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				if (tryTime < maxTry) {
					tryTime++;
					status = downloadPage();

				} else {
					tryTime = 0;
					status = -1;
				}
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Cleared on every result, so a later downloadItems can start a new task even after a
			// failure.
			indownload = false;
			if (result == 1 && list != null) {
				// The whole category arrives in one response, so no further download is allowed.
				candownload = false;
				items.addAll(list);
				notifyDataSetChanged();
			}

			super.onPostExecute(result);
		}

	}

	/**
	 * refresh does not stop a running task. While one runs, indownload keeps downloadItems from
	 * starting another, and that task's list is then added to the cleared items.
	 */
	public void refresh() {

		candownload = true;
		
		items.clear();
		notifyDataSetChanged();
		downloadItems();
	}

	public void downloadItems() {
		// The indownload guard keeps at most one task started from this adapter at a time.
		if(candownload && !indownload){
			indownload = true;
			new DownloadNextTask().execute();
		}
	}

	public boolean canloadNext(){
		return candownload&&!indownload;
	}
	public boolean isCandownload() {
		return candownload;
	}

	public boolean isIndownload() {
		return indownload;
	}

}
