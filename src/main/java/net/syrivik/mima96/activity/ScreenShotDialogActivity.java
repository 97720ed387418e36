/*
 * Shows a screenshot whose file path arrives in the "path" extra, in a window as wide as the
 * screen and as tall as its content, and offers share and feedback actions. onCreate stores the
 * path, then binds the views, loads the image and attaches the listeners in that order, because
 * loading and the listeners both use the views. Both actions pass the same path on to the next
 * activity.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;

public class ScreenShotDialogActivity extends Activity {

	public Context context;

	public static ScreenShotDialogActivity instance;

	public String filePath;

	public ImageView imageView;

	public TextView shareText, feedbackText;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_shot_dialog_activity);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		Intent intent = getIntent();
		this.filePath = intent.getStringExtra("path");

		context = this;
		// Both fields are set before the views are bound, so the listeners' getActivityContext
		// calls return this activity.
		instance = this;

		initViews();
		loadScreenshot();
		initClickListeners();
	}

	public final void initViews() {

		imageView = findViewById(R.id.image);

		shareText = findViewById(R.id.share);

		feedbackText = findViewById(R.id.feedback);
	}

	public final void loadScreenshot() {

		// A null, empty or whitespace-only path hides the image and the share action, and so does
		// a path to a file that does not exist; only feedback stays visible.
		if (StringUtils.isNotBlank(filePath)) {

			File file = new File(filePath);
			if (file.exists()) {
				Bitmap bmp = getLoacalBitmap(filePath);
				imageView.setImageBitmap(bmp);

			} else {
				imageView.setVisibility(View.GONE);
				shareText.setVisibility(View.GONE);
			}
		} else {
			imageView.setVisibility(View.GONE);
			shareText.setVisibility(View.GONE);
		}
	}

	public final void initClickListeners() {

		shareText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(getActivityContext(ScreenShotDialogActivity.this), ShareCommonImgActivity.class);
				intent.putExtra("type", "screenshot");
				// The share screen receives the path under "filePath" with type "screenshot",
				// while the feedback screen below receives it under "path".
				intent.putExtra("filePath", getFilePath(ScreenShotDialogActivity.this));
				startActivity(intent);
			}
		});

		feedbackText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent it = new Intent(getActivityContext(ScreenShotDialogActivity.this), FeedbackActivity.class);
				it.putExtra("path", getFilePath(ScreenShotDialogActivity.this));
				startActivity(it);
			}
		});
	}

	public static Context getActivityContext(ScreenShotDialogActivity activity) {
		return activity.context;
	}

	public static String getFilePath(ScreenShotDialogActivity activity) {
		return activity.filePath;
	}

	/**
	 * Opens the file at the given path and decodes it. A missing file is logged and yields null,
	 * and the finally block closes the stream whether decoding returned or threw.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			return BitmapFactory.decodeStream(fis);  ///把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
