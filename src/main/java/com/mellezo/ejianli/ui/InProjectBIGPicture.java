/*
 * Shows the image from the "imageUrl" extra full screen, loaded through xUtils BitmapUtils, and
 * tapping the finish text closes the screen.
 */
package com.mellezo.ejianli.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.mellezo.R;

public class InProjectBIGPicture extends Activity {

	private ImageView image;
	private BitmapUtils bitmapUtils;
	private TextView finish;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.inproject_big_picture);
	
		image = (ImageView) findViewById(R.id.inproject_big_photo);
		finish=(TextView)findViewById(R.id.picture_finish);
		String imageUrl = getIntent().getStringExtra("imageUrl");
		bitmapUtils = new BitmapUtils(this);
		// The image is loaded by BitmapUtils, not here, so a missing or bad URL gives no error on
		// this screen.
		bitmapUtils.display(image , imageUrl);
		finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}
}
