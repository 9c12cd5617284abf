/*
 * Shows one material's full image in a zoomable view. The material id, type and position come from
 * the arguments. A worker thread fetches the MaterialDetail by id and hands it to the handler as
 * message 2. That step logs an analytics event, starts loading the full image through a Picasso
 * Target and tells the parent DetailsFragment the page is loaded. When the bitmap arrives, message
 * 3 tells the parent the image is loaded, and imageLoaded records the state.
 */
package com.dralalio.fx.appstudio.android.wassadu.fragment;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.application.WassaduApplication;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.dralalio.fx.appstudio.android.wassadu.helper.WassaduRestService;
import com.dralalio.fx.appstudio.android.wassadu.model.MaterialDetail;
import com.dralalio.fx.appstudio.android.wassadu.view.TouchImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.Map;

import retrofit.RestAdapter;

public class DetailFragment extends Fragment {
	private TouchImageView mainImageView;
	private UIHelper uiHelper;
	private int id;
	private String type;
	/**
	 * Not used here; it is kept so the parent can tell pages apart through getPosition.
	 */
	private int position;
	private MaterialDetail materialDetail;
	private boolean imageLoaded;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Bundle bundle=getArguments();
		id=bundle.getInt("id");
		type=bundle.getString("type");
		position=bundle.getInt("position");
		uiHelper = new UIHelper(getActivity());
		// Stored in the view field declared below.
		view = getActivity().getLayoutInflater().inflate(R.layout.fragment_detail, null);
		mainImageView = (TouchImageView) view.findViewById(R.id.main_imageview);
		mainImageView.setMinZoom(1f);
		downloadDetail(type,id);
		return view;
	}

	private View view;

	/**
	 * Only id reaches the service call; type is passed along unchanged to each retry.
	 */
	public void downloadDetail(final String type, final int id) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (uiHelper != null) {
					RestAdapter restAdapter = uiHelper.getRestAdapter();
					if (restAdapter != null) {
						WassaduRestService service = restAdapter.create(WassaduRestService.class);
						try {
							MaterialDetail result = service.getMaterialDetail(id);
							Message message = new Message();
							message.what = 2;
							Bundle bundle = new Bundle();
							// The detail travels in the Bundle as a Serializable under the key
							// "result".
							bundle.putSerializable("result", result);
							message.setData(bundle);
							myHandler.sendMessage(message);
						} catch (Exception e) {
							// Each failure starts another download thread with the same type and
							// id, with no try limit.
							e.printStackTrace();
							// retry until the detail is loaded
							downloadDetail(type,id);
						}
					}
				}
			}
		}).start();
	}

	/**
	 * Created when the fragment is built, so its callback runs on that thread's looper.
	 */
	private Handler myHandler = new Handler(new IncomingHandlerCallback());

	class IncomingHandlerCallback implements Handler.Callback {
		@Override
		public boolean handleMessage(Message message) {
			if (message.what == 2) {


				// Stored before anything else so getMaterialDetail returns it once the parent is
				// told the page is loaded.
				materialDetail= (MaterialDetail) message.getData().getSerializable("result");

				if (getActivity() != null) {
					Tracker t = ((WassaduApplication)getActivity().getApplication()).getTracker();
					if (t != null) {
						t.setScreenName("MaterialDetailView");
						Map<String, String> actionMap = new HitBuilders.EventBuilder()
								.setCategory("Material")
								.setAction("ViewMaterialDetail")
								.setLabel(materialDetail.getId())
								.build();
						t.send(actionMap);
					}
				}
				loadImage(mainImageView, materialDetail.getFullImage());
				// The parent must be a DetailsFragment, or the cast fails.
				if (getParentFragment()!=null){
					((DetailsFragment)getParentFragment()).onLoadPageComplete(DetailFragment.this);
				}
			}
			if (message.what == 3) {
				if (getParentFragment()!=null){
					((DetailsFragment)getParentFragment()).onLoadImageComplete(DetailFragment.this);
				}
			}

			// Returning true marks every message as handled, whatever its what value.
			return true;
		}
	}

	/**
	 * Kept in a field because Picasso holds targets only weakly, so a local target could be
	 * collected before the image loads.
	 */
	private Target target = new Target() {


		@Override
		public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
			// Picasso calls this on the main thread; message 3 then tells the parent after this
			// callback returns.
			mainImageView.setImageBitmap(bitmap);
			imageLoaded=true;
			Message message = new Message();
			message.what = 3;
			myHandler.sendMessage(message);
		}

		@Override
		public void onBitmapFailed(Drawable errorDrawable) {
			imageLoaded=false;
		}

		@Override
		public void onPrepareLoad(Drawable placeHolderDrawable) {
			imageLoaded=false;
		}
	};

	public void loadImage(final ImageView imageView,final String uri) {
		// Always loads into the shared target, which sets mainImageView itself.
		Picasso.with(getActivity()).load(uri).into(target);
	}

	public MaterialDetail getMaterialDetail() {
		return materialDetail;
	}

	public int getPosition() {
		return position;
	}

	public boolean isImageLoaded() {
		return imageLoaded;
	}

	public void setImageLoaded(boolean imageLoaded) {
		this.imageLoaded = imageLoaded;
	}
}
