/*
 * Shows the saved card's thumbnail and lets the user preview it or share it. onCreate reads the
 * card and cardRecordId extras and builds two share URLs from the record id. Preview opens
 * CardWebActivity with that id. Share first checks the network and storage permission, then opens
 * ShareDialogActivity with the URLs, a fixed title, a body made from the card title, and the
 * thumbnail address. The back button returns result code 1 with the card and record id, which lets
 * CardDetailActivity skip saving again. If the permission has to be requested, sharing continues
 * in onRequestPermissionsResult once it is granted.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.FadeInDisplayListener;
import util.ImageFetcher;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.StoragePermissions;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Timer;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Card;

/**
 * 分享贺卡
 */
@SuppressWarnings("deprecation")
public class CardSendActivity extends Activity {

	public ImageButton backButton;

	public TextView preWatchButton;

	public TextView shareButton;

	public ImageView photoView;

	/**
	 * 贺卡信息
	 */
	public Card card;

	/**
	 * 贺卡记录ID
	 */
	public int recordId;

	/**
	 * 贺卡图片加载器
	 */
	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions imageOptions;

	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new FadeInDisplayListener();



	public LayoutInflater inflater;

	/**
	 * 当前活动的上下文
	 */
	public Context context = this;

	public String shareUrl = null;

	public String twShareUrl = null;

	/**
	 * Cancelled in onDestroy so its thread does not outlive the screen.
	 */
	public Timer timer = new Timer();

	/**
	 * Bound to the main looper in onCreate, so showShareResult can show its toast from any thread.
	 */
	public Handler handler = null;
	/**
	 * Matched in onRequestPermissionsResult to tell this screen's storage request apart from
	 * others.
	 */
	public int permissionRequestCode =1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.card3);
		StatusBarHelper.setStatusBar(this, true);

		Bundle extras = getIntent().getExtras();
		card = (Card) extras.getSerializable("card");
		// Defaults to 0 when the extra is missing. Both share URLs end in this id, so a record id
		// of 15 gives ".../webdetail/15" and ".../wish/detail/15".
		recordId = extras.getInt("cardRecordId", 0);
		shareUrl = "http://www.cardportal.example/card/webdetail/"+recordId;
		twShareUrl ="https://h5.wishpages.example/wish/detail/"+recordId;

		imageOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.card4)
		.showImageOnFail(R.drawable.card4)
		.cacheInMemory(true).cacheOnDisc(true).build();

		handler = new Handler(context.getMainLooper());
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.initViews();
		this.setListeners();
	}

	@Override
	public void onStart() {
		super.onStart();
        Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        Countly.sharedInstance().onStop();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onPause() {
		super.onPause();

	}
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if(res!=null){
			Configuration config = res.getConfiguration();
			if(config!=null&&config.fontScale!=(float)1){
				config.fontScale=(float)1;
				res.updateConfiguration(config, res.getDisplayMetrics());
			}
		}
		return res;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the timer's background thread along with the screen.
		timer.cancel();
	}

	public final void setListeners() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent();
				i.putExtra("card", card);
				i.putExtra("cardRecordId", recordId);
				// Result code 1 with these two extras is exactly what
				// CardDetailActivity.onActivityResult checks for before it sets cardChanged.
				setResult(1, i);
				finish();
			}
		});

		preWatchButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(
							context.getApplicationContext(),
							CardSendActivity.this.getString(R.string.add_commen_mesh),
							Toast.LENGTH_SHORT).show();
					return;
				}

				Intent intent = new Intent(CardSendActivity.this,
						CardWebActivity.class);
				// The preview screen is given only the record id, not the card.
				intent.putExtra("cardRecordId", recordId);

				startActivity(intent);

			}
		});

		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(
							context.getApplicationContext(),
							CardSendActivity.this.getString(R.string.add_commen_mesh),
							Toast.LENGTH_SHORT).show();
					return;
				}
				// When permission is missing, sharing waits for onRequestPermissionsResult;
				// otherwise it happens right away.
				if(StoragePermissions.lacksStoragePermission(CardSendActivity.this)){
					StoragePermissions.requestStoragePermission(CardSendActivity.this,permissionRequestCode);
				}else{
					shareCard();
				}

				Properties p = new Properties();
				p.setProperty("cardid",String.valueOf(card.getId()));
				p.setProperty("title",String.valueOf(card.getTitle()));
				p.setProperty("uid",String.valueOf(CrashApplication.getInstance().getUid()));
			}
		});

	}

	public final void initViews() {
		backButton = (ImageButton) this.findViewById(R.id.back_btn);
		preWatchButton = (TextView) this.findViewById(R.id.pre_watch);
		shareButton = (TextView) this.findViewById(R.id.share);
		photoView = (ImageView) this.findViewById(R.id.card_photo);
		// This screen shows the card's thumbnail, not the full path used on the detail screen.
		imageLoader.displayImage(card.getThumb(), photoView, imageOptions, imageLoadListener);
	}

	/**
	 * 构建分享内容
	 */
	public final String buildShareBody() {
		// Falls back to a default name when the title is null or empty, then always appends the
		// "-贺卡" suffix; a title of "新年快乐" becomes "新年快乐-贺卡".
		String body = card.getTitle();
		if(body == null || body.isEmpty()) {
			body = "乐享贺卡";
		}

		body += "-贺卡";

		return body;
	}

	/**
	 * 分享贺卡
	 */
	public final void shareCard() {
		String shareBody = buildShareBody();

		Intent intent = new Intent(CardSendActivity.this, ShareDialogActivity.class);
		intent.putExtra("share_url", shareUrl);
		intent.putExtra("tw_share_url", twShareUrl);
		intent.putExtra("share_title", "送你一张贺卡！快来看一看吧！");
		intent.putExtra("share_body", String.valueOf(shareBody));
		// A thumbnail that does not start with "http" gets the storage host put in front. This
		// changes the card itself, so a later share sees the full URL and does not add the host
		// again, and the back button returns the changed card.
		if(card.getThumb() != null && !card.getThumb().startsWith("http")) {
			card.setThumb( "https://oss.greetcards.example" + card.getThumb());
		}

		intent.putExtra("share_img", card.getThumb());
		intent.putExtra("record_id",String.valueOf(recordId));
		// The second record field carries the uid rather than the record id.
		intent.putExtra("record_id2",CrashApplication.getInstance().getUid());
		intent.putExtra("type","wish");
		startActivity(intent);
	}

	/**
	 * If output is a directory, a delete is tried first. If output is already a file, the input is
	 * closed and nothing is written, so an existing file is kept. Otherwise the bytes are copied
	 * in 1024-byte chunks, and both streams are closed in finally even if reading fails.
	 */
	public void copy(InputStream input, File output) throws IOException {
		if(output.isDirectory()) {
			output.delete();
		}
		
		if (output.isFile() && output.exists()) { //判断文件是否存在
			input.close();
			return;
		}
		
		OutputStream outputStream = null;
		try {
			outputStream = new FileOutputStream(output);
			byte[] buffer = new byte[1024];

			int readLen = -1;
			// read returns -1 at the end of the stream, which ends the loop.
			while ((readLen = input.read(buffer)) > 0) {
				outputStream.write(buffer, 0, readLen);
			}
		} finally {
			input.close();
			if (outputStream != null) {
				outputStream.close();
			}
		}
	}

	/**
	 * Names the file with a yyyyMMddHHmmss timestamp plus ".jpg" under a fixed folder on external
	 * storage, creating the folder if needed. Two calls within the same second get the same name,
	 * and the second one skips the download because the file already exists. On an IOException the
	 * partial file is deleted and null is returned.
	 */
	public final String downloadThumbnail() {
		String imagePath = null;
		String imageName = null;
		
		if(card.getThumb() != null && !card.getThumb().isEmpty()) {
			String imageUrl = "https://oss.greetcards.example" + card.getThumb();
			ImageFetcher caches = new ImageFetcher();
		
	    	SimpleDateFormat formatter = new SimpleDateFormat ("yyyyMMddHHmmss");
	    	Date curDate = new Date(System.currentTimeMillis());
	    	imageName = formatter.format(curDate) + ".jpg";
	    	imagePath = Environment.getExternalStorageDirectory().toString() + "/cardportal/greetcards/";
	    	//Check directory.
	    	File parentDir = new File(imagePath );
	    	if(!parentDir.exists()) {
	    		parentDir.mkdirs();
	    	}
	    	
	    	File imageFile = new File(imagePath,imageName);
	
	    	if(!imageFile.exists()) {//文件不存在
	    		try {
	    			InputStream inputStream = caches.getInputStream(imageUrl);
	    			copy(inputStream, imageFile);
	    		} catch (IOException e) {
	    			e.printStackTrace();
	    			imageFile.delete();
	    			return null;
	    		}
	
	    	}
		}
    	
    	// Returns the folder path joined with the file name; the folder path already ends in a
    	// slash.
    	return imagePath + imageName;
	}
	
	/**
	 * 分享返回消息显示
	 *
	 * @param resultCode 分享结果码，0 为成功
	 */
	public final void showShareResult(final int resultCode) {
		// Posted to the main-looper handler so the toast is shown on the UI thread. Only code 0
		// shows the success message, and any other code shows nothing.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (resultCode == 0) {
					Toast.makeText(context,CardSendActivity.this.getString(R.string.card_seng_share_succeed),Toast.LENGTH_SHORT).show();

				}
			}
		});


	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == permissionRequestCode){
			// Only the first grant result is checked; sharing continues only when it is
			// PERMISSION_GRANTED.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareCard();
			} else {
				Toast.makeText(this,"权限已被禁止",Toast.LENGTH_SHORT).show();
			}
		}else{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
