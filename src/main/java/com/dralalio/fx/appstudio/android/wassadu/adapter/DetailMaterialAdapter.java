/*
 * Backs a paged grid of materials whose source is chosen by mode: a brand (group) id with the
 * stored Facebook token, a category id, or all materials. downloadItems moves lastPageNumber
 * forward and starts a DownloadNextTask; getView calls it when the last row is drawn. Each page is
 * fetched online and cached in a private file named after the call and its arguments, or read from
 * that file when offline. onPostExecute appends a non-empty page, stops paging on an empty one,
 * and steps the page back on failure so the next request repeats it. refresh cancels the running
 * task and starts again from page 0.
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
import com.dralalio.fx.appstudio.android.wassadu.asset.AppAsset;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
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

public class DetailMaterialAdapter extends BaseAdapter {

	/**
	 * Starts at -1 because downloadItems increments it before each fetch, so the first request is
	 * page 0.
	 */
	private int lastPageNumber = -1;
	private List<MaterialRoomObject> items = new LinkedList<MaterialRoomObject>();
	private boolean candownload = true;
	private boolean indownload;
	private int catId = -1;
	private int mode;
	private float itemWidth;
	private float itemHeight;
	private Activity activity;
	private LayoutInflater inflater;
	private UIHelper uiHelper;
	private LoadingListener loadingListener;
	/**
	 * Kept so refresh can cancel it. cancel(false) lets doInBackground finish but skips
	 * onPostExecute.
	 */
	private AsyncTask<Void, Void, Integer> runningTask;

	public DetailMaterialAdapter(int mode, Activity activity, int catId,
			String facebookId, float itemWidth,float itemHeight) {
		this.mode = mode;
		this.activity = activity;
		this.catId = catId;
		this.itemHeight = itemHeight;
		this.itemWidth = itemWidth;
		
		inflater = LayoutInflater.from(activity);
		uiHelper = new UIHelper(activity);
		refresh();
	}
	
	/**
	 * Setting the same id does nothing; a new id drops the loaded pages and starts again from page
	 * 0.
	 */
	public void setCatId(int catId){
		if(this.catId!=catId){
			this.catId = catId;
			refresh();
		}
	}
	/**
	 * catId -1 makes a brand or category list drop any in-flight result in onPostExecute.
	 * candownload false blocks further pages until refresh().
	 */
	public void removeAllItem(){
		catId = -1;
		indownload=false;
		candownload=false;
		items.clear();
		notifyDataSetChanged();
	}
	/**
	 * Uses catId -1. In group or category mode, results are then discarded until setCatId supplies
	 * a real id.
	 */
	public DetailMaterialAdapter(int mode, Activity activity,float itemWidth,float itemHeight) {
		this(mode, activity, -1, null,itemWidth,itemHeight);
	}

	@Override
	public MaterialRoomObject getItem(int position) {

		// There is no bounds clamp here, unlike the brand adapter; position must be below
		// getCount().
		return items.get(position);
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
		MaterialRoomObject materialRoomObject = getItem(position);

		// Sizes are applied only to freshly inflated rows. Recycled rows keep the sizes set when
		// they were created, and the logo gets only a width.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listitem_homepagemat, null);

			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageview1);
			ImageView logoImageView = (ImageView) convertView
					.findViewById(R.id.logo_imageview);
			ImageView backgroundImageview = (ImageView) convertView.findViewById(R.id.background_imageview);
			imageView.getLayoutParams().width = (int) itemWidth;
			imageView.getLayoutParams().height = (int) itemHeight;
			
			logoImageView.getLayoutParams().width = (int) itemWidth;
			
			backgroundImageview.getLayoutParams().width = (int) itemWidth;
			backgroundImageview.getLayoutParams().height = (int) itemHeight;

		}
		// The last visible row requests the next page. downloadItems ignores the call if paging
		// has stopped or a page is in flight.
		if (position == getCount() - 1) {
			downloadItems();
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageview1);
		ImageView logoImageView = (ImageView) convertView
				.findViewById(R.id.logo_imageview);
		logoImageView.setImageResource(R.drawable.dummy_logo);
		Picasso.with(activity).load(materialRoomObject.getBrand())
				.into(logoImageView);
		Picasso.with(activity)
				.load(materialRoomObject.getThumbnailImage())
				.placeholder(R.drawable.loadingcard_homemat)
				.fit()
				.into(imageView);

		
		
		return convertView;
	}

	class DownloadNextTask extends AsyncTask<Void, Void, Integer> {
		List<MaterialRoomObject> list;

		final int maxTry = 3;
		int tryTime = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			// doInBackground runs off the UI thread, so onStart is posted to it. The page number
			// is read as downloadItems left it.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(loadingListener!=null){
						loadingListener.onStart();
					}
				}
			});
			return downloadPage(lastPageNumber);
		}

		/**
		 * Returns 1 on success, including offline with no cached file, and 0 when the helper or
		 * RestAdapter is missing or retries run out. Exceptions retry the same page by recursion,
		 * at most 3 more times.
		 */
		private int downloadPage(final int page) {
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
						// Group mode sends the stored Facebook token and the id as a string.
						if (mode == GridBoardFragment.MODE_MAT_BY_GROUP) {
							if (uiHelper.isOnline()) {
								list = service
										.findAllMaterialsInBrand(
												page,
												AppAsset.facebookToken,""+catId);
								// The name repeats the call and its arguments. For example, page 2
								// and catId 7 give "service.findAllMaterialsInBrand(2, token, 7)",
								// which toSafeFileName then turns into a file name.
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterialsInBrand("
												+ page
												+ ", "
												+ AppAsset.facebookToken
												+ ", "
												+ catId + ")");
								FileOutputStream fos = activity.openFileOutput(
										fileName, Activity.MODE_PRIVATE);
								ObjectOutputStream os = new ObjectOutputStream(
										fos);
								os.writeObject(list);
								os.close();
							} else {
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterialsInBrand("
												+ page
												+ ", "
												+ AppAsset.facebookToken
												+ ", "
												+ catId + ")");
								if (activity.getFileStreamPath(fileName)
										.exists()) {
									FileInputStream fis = activity
											.openFileInput(fileName);
									ObjectInputStream is = new ObjectInputStream(
											fis);
									list = (List<MaterialRoomObject>) is
											.readObject();
									is.close();
								}

							}
						}
						//Category
						else if(mode==GridBoardFragment.MODE_MAT_BY_CAT) {
							if (uiHelper.isOnline()) {
								list = service.findAllMaterialByCategory(page,""+catId);
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterialByCategory("
												+ page
												+ ", "
												+ catId + ")");
								FileOutputStream fos = activity.openFileOutput(
										fileName, Activity.MODE_PRIVATE);
								ObjectOutputStream os = new ObjectOutputStream(
										fos);
								// With a null page the cache file is still created, but nothing is
								// written to it.
								if(list!=null){
									os.writeObject(list);
								}
								os.close();
							} else {
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterialByCategory("
												+ page
												+ ", "
												+ catId + ")");
								if (activity.getFileStreamPath(fileName)
										.exists()) {
									FileInputStream fis = activity
											.openFileInput(fileName);
									ObjectInputStream is = new ObjectInputStream(
											fis);
									list = (List<MaterialRoomObject>) is
											.readObject();
									is.close();
								}

							}
						}
						else {
							if (uiHelper.isOnline()) {
								list = service.findAllMaterials(page);
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterials("
												+ page + ")");
								FileOutputStream fos = activity.openFileOutput(
										fileName, Activity.MODE_PRIVATE);
								ObjectOutputStream os = new ObjectOutputStream(
										fos);
								os.writeObject(list);
								os.close();
							} else {
								String fileName = uiHelper
										.toSafeFileName("service.findAllMaterials("
												+ page + ")");
								if (activity.getFileStreamPath(fileName)
										.exists()) {
									FileInputStream fis = activity
											.openFileInput(fileName);
									ObjectInputStream is = new ObjectInputStream(
											fis);
									list = (List<MaterialRoomObject>) is
											.readObject();
									is.close();
								}

							}

						}
						// Offline with no cache file, list stays null, which onPostExecute treats
						// as the end of the data.
						status = 1;

					}
				}

			} catch (Exception exception) {
				exception.printStackTrace();
				if (tryTime < maxTry) {
					tryTime++;
					status = downloadPage(page);

				} else {
					tryTime = 0;
					status = 0;
				}
			}

			return status;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Reset before the discard check, so a dropped result still frees the adapter for the
			// next download.
			indownload = false;
			
			if(loadingListener!=null){
				// onPostExecute already runs on the UI thread, so runOnUiThread calls onComplete
				// at once.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						loadingListener.onComplete();
						
					}
				});
			}
			
			
			// Results that arrive while a brand or category list has no id (catId -1) are discarded.
			if (catId == -1 && (mode == GridBoardFragment.MODE_MAT_BY_GROUP || mode == GridBoardFragment.MODE_MAT_BY_CAT)) {

			} else {
				// Non-1 status steps the page back, e.g. a failed page 3 sets lastPageNumber to 2
				// and the next downloadItems asks for 3 again.
				if (result == 1) {
					// A null or empty page ends paging until refresh or setCatId.
					if (list == null || list.size() < 1) {
						candownload = false;
					} else {
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								items.addAll(list);
								notifyDataSetChanged();
								
							}
						});
						
					}
				} else {
					// A failed page is asked for again by the next download.
					lastPageNumber--;
				}
				super.onPostExecute(result);
			}

		}

	}

	public void setLoadingListener(LoadingListener loadingListener) {
		this.loadingListener = loadingListener;
	}

	public void refresh() {
		// A page still loading is cancelled, so its result never reaches the new list.
		if (runningTask != null) {
			runningTask.cancel(false);
		}
		// Reset here because a cancelled task never reaches onPostExecute to clear it.
		indownload = false;
		candownload = true;
		lastPageNumber = -1;
		items.clear();
		notifyDataSetChanged();
		downloadItems();
	}

	public void downloadItems() {
		// lastPageNumber is incremented before the task starts, and the task reads that value as
		// its page.
		if (candownload && !indownload) {
			indownload = true;
			lastPageNumber++;
			runningTask = new DownloadNextTask().execute();
		}

	}

	public boolean canloadNext() {
		return candownload && !indownload;
	}

	public boolean isCandownload() {
		return candownload;
	}

	public boolean isIndownload() {
		return indownload;
	}

	/**
	 * Returns the adapter's own list, so changes made through it show only after
	 * notifyDataSetChanged.
	 */
	public List<MaterialRoomObject> getItems() {
		return items;
	}

}
