/*
 * Shows one image from the intent: the "httpurl" extra is loaded as a URL, else the "url" extra is
 * loaded as a local file path. With neither extra it shows an error dialog and closes.
 */
package com.dralalio.fx.appstudio.android.wassadu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.dralalio.fx.appstudio.android.wassadu.R;
import com.dralalio.fx.appstudio.android.wassadu.helper.UIHelper;
import com.squareup.picasso.Picasso;

import java.io.File;

public class ImageViewActivity extends Activity {
	UIHelper uiHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_view);
		ImageView imageView = (ImageView) findViewById(R.id.imageview);
		uiHelper = new UIHelper(ImageViewActivity.this);
		
		String url;
		// When both extras are present, only "httpurl" is used.
		if(getIntent().hasExtra("httpurl")){
			url = getIntent().getStringExtra("httpurl");
			Picasso.with(this).load(url).into(imageView);
		}
		
		else if(getIntent().hasExtra("url")){
			url = getIntent().getStringExtra("url");
			Picasso.with(this).load(new File(url)).into(imageView);
		}
		else{
			uiHelper.showErrorDialog("ไม่สามารถเปิดไฟล์นี้ได้");
			finish();
		}
	}
	
}
