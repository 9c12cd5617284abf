/*
 * Plain stand-in for MuPDF's reader (com.artifex.mupdf), a PDF renderer that is not rebuilt here.
 * Started with ACTION_VIEW and a file's path as data, it shows which file it was asked to open.
 */
package com.artifex.mupdf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView textView = new TextView(this);
		textView.setText(getIntent().getData().getPath());
		setContentView(textView);
	}
}
