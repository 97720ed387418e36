/*
 * Shows one image file full screen and lets the user ask to delete it. onCreate reads the path and
 * position from the intent and decodes the file straight into the ImageView. Confirming the delete
 * dialog returns the position to the caller with result code 10 and closes. Back and cancel leave
 * without setting a result. Countly session tracking follows onStart and onStop.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

/**
 * 功能描述：查看大图
 * 
 **/

public class MemberApplyBigImageActivity extends Activity {
	private ImageView imageView;
	private int position; // 要删除照片的位置
	private AlertDialog deleteDialog;

	private void initView() {
		imageView = (ImageView) findViewById(R.id.img);
		findViewById(R.id.back).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.delete).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog();
					}
				});
	}

	public void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.fm_delete_photo));
		builder.setTitle(R.string.login_warm_prompt);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent intent = getIntent();
						// The intent that started this screen is reused as the result, with the
						// position under "result".
						intent.putExtra("result", position);
						MemberApplyBigImageActivity.this.setResult(10, intent);
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		deleteDialog = builder.create();
		deleteDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_apply_image);
		initView();
		String path = getIntent().getStringExtra("path");
		// Read from the "potion" extra; it defaults to 0 when the extra is absent.
		position = getIntent().getIntExtra("potion", 0);
		// BitmapFactory returns null when the file can't be decoded, which leaves the view empty.
		imageView.setImageBitmap(BitmapFactory.decodeFile(path));
	}

	@Override
	protected void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
