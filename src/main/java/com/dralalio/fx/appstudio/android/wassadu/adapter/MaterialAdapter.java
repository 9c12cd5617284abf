/*
 * Feeds a grid of material cards, loading them page by page in a background task and appending
 * each page to an in-memory list that the views read from. Binding the last row in getView asks
 * for the next page, except in the tag-search mode. refresh restarts from page zero, and addTag
 * and removeTag restart the search whenever the tag set changes. Two flags gate fetching:
 * indownload blocks a second task while one runs, and candownload turns off once a page comes back
 * empty. Each mode's branch works the same way: online results are serialized to a private file
 * named after the call, and offline that file is read back if it exists.
 */
package com.dralalio.fx.appstudio.android.wassadu.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.asset.AppAsset;
import com.dralalio.fx.appstudio.android.wassadu.fragment.GridBoardFragment;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialRoomObject;
import com.dralalio.fx.appstudio.android.wassadu.view.ExtendedImageView;
import com.dralalio.fx.appstudio.android.wassadu.view.ExtendedImageView.OnImageChangeListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import retrofit.RestAdapter;

public class MaterialAdapter extends BaseAdapter {

	private int mode = 0; // 1 -> by category, 3 -> in brand, 4 -> by tag, 5 -> by brand and category, otherwise all
	private Activity activity;
	private LayoutInflater inflater;
	/**
	 * Index of the last page requested. -1 means none has been requested yet.
	 */
	private int lastPageNumber = -1;
	/**
	 * True from the moment downloadItems starts a task until that task's onPostExecute runs, or
	 * until refresh, a tag change or the empty-tags branch clears it.
	 */
	private boolean indownload;
	private List<MaterialRoomObject> items = new LinkedList<MaterialRoomObject>();
	/**
	 * Cleared when a successful fetch yields no rows, which stops further paging until refresh or
	 * a tag change sets it again.
	 */
	private boolean candownload = true;
	private UIHelper uiHelper;
	/**
	 * Sent as the group id or the category id, depending on the mode. brandId is only used in the
	 * brand-and-category mode.
	 */
	private int catId = -1;
	private int brandId;
	// only used in tag mode (4)
	private List<String> tags;
	/**
	 * Kept so refresh and tag changes can cancel it. A cancelled AsyncTask never reaches
	 * onPostExecute, so a stale page is never appended to items.
	 */
	private AsyncTask<Void, Void, Integer> runningTask;

	/**
	 * brandId keeps its default of 0 here. Loading of the first page starts immediately through
	 * refresh.
	 */
	public MaterialAdapter(int mode, Activity activity, int catId,
			String facebookId) {
		this.mode = mode;
		this.activity = activity;
		this.catId = catId;
		inflater = LayoutInflater.from(activity);
		// Only the search mode gets a tag list, so tags stays null in every other mode.
		if (mode == GridBoardFragment.MODE_MAT_SEARCH) {
			tags = new ArrayList<String>();
		}
		uiHelper = new UIHelper(activity);
		refresh();
	}
	public MaterialAdapter(int mode, Activity activity, String searchParameters, int catId, int brandId) {
		this.mode = mode;
		this.activity = activity;
		this.catId = catId;
		this.brandId = brandId;
		inflater = LayoutInflater.from(activity);
		if (mode == GridBoardFragment.MODE_MAT_SEARCH) {
			tags = new ArrayList<String>();
		}
		uiHelper = new UIHelper(activity);
		refresh();
		
	}
	/**
	 * Chains through the four-argument form, so catId and brandId both end up as -1.
	 */
	public MaterialAdapter(int mode, Activity activity, String searchParameters) {
		this(mode,activity,searchParameters,-1);
	}
	/**
	 * searchAttribute becomes catId.
	 */
	public MaterialAdapter(int mode, Activity activity, String searchParameters, int searchAttribute) {
		this(mode, activity, searchParameters, searchAttribute, -1);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public MaterialRoomObject getItem(int position) {
		return getCount() >= position ? items.get(position) : items
				.get(getCount() - 1);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	/**
	 * Width of a card's background view, measured on a layout pass and shared by every row. It
	 * stays -1 until that first measurement.
	 */
	int itemWidth = -1;
	/**
	 * Whenever a card image changes, this forces the image's layout width to the measured card
	 * width so images line up with the background. Before measurement it leaves the layout params
	 * alone.
	 */
	OnImageChangeListener onImageChangeListener = new OnImageChangeListener() {

		@Override
		public void imageChangedInView(ExtendedImageView extendedImageView) {

			if (itemWidth > -1) {
				extendedImageView.getLayoutParams().width = itemWidth;
			}

		}
	};

	/**
	 * Inflates and wires listeners only for new rows, then rebinds both images for every call,
	 * whether the row is new or recycled.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MaterialRoomObject material = null;
		// For a position past the end of the list, material stays null and the row keeps only its
		// logo background.
		if (position < items.size()) {
			material = getItem(position);
		}
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listitem_homepagemat, null);

			final ExtendedImageView imageView = (ExtendedImageView) convertView
					.findViewById(R.id.imageview1);

			// Until a layout pass sets itemWidth, each newly inflated row registers its own
			// listener. They all write the same field.
			if (itemWidth == -1) {
				final View backgroundView = convertView
						.findViewById(R.id.background_imageview);
				ViewTreeObserver observer = backgroundView.getViewTreeObserver();
				observer.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@SuppressLint("NewApi")
					@Override
					public void onGlobalLayout() {
						// This is read inside a layout callback because getWidth returns 0 before
						// the view has been laid out.
						itemWidth = backgroundView.getWidth();

						// removeOnGlobalLayoutListener exists only from API 16, so older devices
						// use the deprecated name. Removing the listener makes each one measure
						// just once.
						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
							backgroundView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							removeGlobalOnLayoutListener(observer);
						}
					}

					@SuppressWarnings("deprecation")
					private void removeGlobalOnLayoutListener(ViewTreeObserver vto) {
						backgroundView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
			}
			ExtendedImageView logoImageView = (ExtendedImageView) convertView
					.findViewById(R.id.logo_imageview);
			logoImageView.setDrawingCacheEnabled(true);
			logoImageView.setImageChangeListener(onImageChangeListener);

			imageView.setImageChangeListener(onImageChangeListener);
		}
		// Binding the last row drives paging through downloadItems, which does nothing while a
		// page is loading or after the end has been reached. Search mode is skipped because its
		// results are fetched only when the tags change.
		if (position == getCount() - 1 && mode != GridBoardFragment.MODE_MAT_SEARCH) {
			downloadItems();
		}

		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.imageview1);
		ImageView logoImageView = (ImageView) convertView
				.findViewById(R.id.logo_imageview);
		// The logo is reset first because a recycled row may still show the previous material's
		// logo.
		logoImageView.setImageResource(R.drawable.mat_logo_background);
		if (material != null) {
			Picasso.with(activity).load(material.getThumbnailImage())
					.placeholder(R.drawable.loadingcard_homemat).fit()
					.into(imageView);
			// getBrand is passed to Picasso as the image source for the logo.
			Picasso.with(activity).load(material.getBrand())
					.into(logoImageView);
		}
		return convertView;
	}

	/**
	 * Restarts paging from page 0. A page still loading is cancelled, and the list is cleared and
	 * notified first, so the old rows disappear before the new fetch returns.
	 */
	public void refresh() {
		if (runningTask != null) runningTask.cancel(false);
		indownload = false;
		candownload = true;
		lastPageNumber = -1;
		items.clear();
		notifyDataSetChanged();
		downloadItems();
	}

	/**
	 * indownload is set before the task starts, so a second call from another getView returns at
	 * once instead of fetching the same page twice.
	 */
	public void downloadItems() {
		if (candownload && !indownload) {
			indownload = true;
			runningTask = new DownloadNextTask().execute();
		}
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

	/**
	 * Fetches one page into its own list field and returns a status. 1 means the call completed, 0
	 * means it was not attempted (no helper, no rest adapter, no tags), and -1 means every retry
	 * failed. onPostExecute merges the result on the UI thread.
	 */
	class DownloadNextTask extends AsyncTask<Void, Void, Integer> {
		List<MaterialRoomObject> list;
		/**
		 * One try plus up to three retries of the same page, so at most four attempts.
		 */
		final int maxTry = 3;
		int tryTime = 0;

		@Override
		protected Integer doInBackground(Void... params) {
			// The counter advances before the fetch, so after refresh (-1) the first page
			// requested is 0. A page that still fails after retries moves it back, so the next run
			// asks for the same page again.
			lastPageNumber++;
			return downloadPage(lastPageNumber);
		}

		// Online: fetches the page and caches it to a file; offline: reads the cached page if present.
		private int downloadPage(int page) {
			try {
				if (uiHelper == null) {
					return 0;
				}
				RestAdapter adapter = uiHelper.getRestAdapter();
				if (adapter == null)
					return 0;

				WassaduRestService service = adapter
						.create(WassaduRestService.class);

				if (mode == GridBoardFragment.MODE_MAT_BY_GROUP) {
					if (uiHelper.isOnline()) {
						list = service.findAllMaterialsInBrand(page,
								AppAsset.facebookToken, "" + catId);
						// The cache name is built from the call text with the page, token and id,
						// then passed through toSafeFileName. The offline branch builds the
						// identical string, so both sides refer to the same file.
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialsInBrand("
								+ page
								+ ", "
								+ AppAsset.facebookToken
								+ ", "
								+ catId + ")");
						// MODE_PRIVATE replaces any earlier file with that name, so the cache
						// always holds the latest copy of the page.
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialsInBrand("
								+ page
								+ ", "
								+ AppAsset.facebookToken
								+ ", "
								+ catId + ")");
						File file = activity.getFileStreamPath(fileName);
						// With no cache file, list stays null and the method still returns 1.
						// onPostExecute reads that as the end of the data.
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<MaterialRoomObject>) is.readObject();
							is.close();
						}

					}
				} else if (mode == GridBoardFragment.MODE_MAT_BY_CAT) {
					if (uiHelper.isOnline()) {
						list = service.findAllMaterialByCategory(page,
								catId + "");
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialByCategory("
								+ page + ", " + catId + ")");
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialByCategory("
								+ page + ", " + catId + ")");
						File file = activity.getFileStreamPath(fileName);
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<MaterialRoomObject>) is.readObject();
							is.close();
						}

					}
				}else if (mode == GridBoardFragment.MODE_MAT_BY_BRAND_BY_CAT) {
					if (uiHelper.isOnline()) {
						// The arguments are passed in the order brandId, catId, page.
						list = service.getAllMaterialInBrandAndCategory(brandId ,catId,page);
						// The cache name appends brandId, so these files never share a name with
						// the category-only mode's files.
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialByCategory("
								+ page + ", " + catId + ","+brandId+")");
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.findAllMaterialByCategory("
								+ page + ", " + catId + ","+brandId+")");
						File file = activity.getFileStreamPath(fileName);
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<MaterialRoomObject>) is.readObject();
							is.close();
						}

					}
				}else if (mode == GridBoardFragment.MODE_MAT_SEARCH) {

					// With no tags, the list is emptied on the UI thread and no request is made.
					// The 0 return then steps lastPageNumber back in onPostExecute.
					if (tags.size() < 1) {
						indownload = false;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								items.clear();
								notifyDataSetChanged();
							}
						});
						return 0;
					}
					// Tags are joined with single spaces. For example, red and wood become "red
					// wood", with no trailing space.
					String tagstring = "";
					for (int i = 0; i < tags.size(); i++) {
						tagstring += tags.get(i);
						if (i < tags.size() - 1) {
							tagstring += " ";
						}
					}
					if (uiHelper.isOnline()) {
						// The page number is not sent here, so one call returns the whole result
						// for the joined tags.
						list = service.findAllByTag("empty", tagstring);
						String fileName = uiHelper.toSafeFileName("service.findAllByTag(empty, "
								+ tagstring + ")");
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.findAllByTag(empty, "
								+ tagstring + ")");
						File file = activity.getFileStreamPath(fileName);
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<MaterialRoomObject>) is.readObject();
							is.close();
						}

					}

				} else {
					// Every mode not matched above lists all materials by page.
					if (uiHelper.isOnline()) {
						list = service.findAllMaterials(page);
						String fileName = uiHelper.toSafeFileName("service.findAllMaterials("
								+ page + ")");
						FileOutputStream fos = activity.openFileOutput(
								fileName, Context.MODE_PRIVATE);
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(list);
						os.close();
					} else {
						String fileName = uiHelper.toSafeFileName("service.findAllMaterials("
								+ page + ")");
						File file = activity.getFileStreamPath(fileName);
						if (file.exists()) {
							FileInputStream fis = activity
									.openFileInput(fileName);
							ObjectInputStream is = new ObjectInputStream(fis);
							list = (List<MaterialRoomObject>) is.readObject();
							is.close();
						}

					}
				}
				return 1;
			} catch (Exception e) {
				e.printStackTrace();
				if (tryTime < maxTry) {
					tryTime++;
					return downloadPage(page);
				}
				tryTime = 0;
				return -1;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so items and notifyDataSetChanged change together where the
			// adapter's views see them.
			indownload = false;
			if (result == 1) {
				// A successful but empty or missing page marks the end of the data. After 0 or -1,
				// candownload is left unchanged, so a later scroll can try the same page again.
				if (list == null || list.size() < 1) {
					candownload = false;
				} else {
					items.addAll(list);
					notifyDataSetChanged();
				}
			} else {
				// A 0 result also steps back. For example, page 2 returning 0 leaves
				// lastPageNumber at 1, so the next run asks for page 2 again.
				lastPageNumber--;
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Returns the adapter's own list. Changes made through it are not followed by
	 * notifyDataSetChanged.
	 */
	public List<MaterialRoomObject> getItems() {
		return items;
	}

	/**
	 * Returns the live tag list, which is null outside the search mode.
	 */
	public List<String> getTags() {
		return tags;
	}

	/**
	 * Only valid in mode 4, since tags is null otherwise. Duplicate tags are ignored. A search still
	 * running is cancelled, and clearing indownload lets the new one start at once.
	 */
	public void addTag(String tag) {
		if (!tags.contains(tag)) {
			tags.add(tag);
			items.clear();
			notifyDataSetChanged();
			runningTask.cancel(false);
			indownload = false;
			candownload = true;
			downloadItems();
		}
	}

	/**
	 * Same restart as addTag, but without the contains check. Removing the last tag sends the new
	 * task into the empty-tags branch, which clears the grid.
	 */
	public void removeTag(String tag) {
		tags.remove(tag);
		items.clear();
		notifyDataSetChanged();
		runningTask.cancel(false);
		indownload = false;
		candownload = true;
		downloadItems();
	}

}
