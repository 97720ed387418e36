/*
 * Shows the report for the core number in the "code" extra as one of nine background images, with
 * a QR code of a share link sized to the screen. Sharing makes the QR view visible, waits half a
 * second, captures the report layout into a bitmap, saves it through MediaSaver and opens
 * ShareCommonImgActivity with the saved file path. The QR view is hidden again once the capture is
 * taken.
 */
package net.syrivik.mima96.activity.cp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util.MediaSaver;

import qrcode.QrCodeUtil;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonImgActivity;

/**
 *	培养关系树
 */
public class V10CpTreeReportActivity extends BaseActivity {
	public ImageButton backButton;
	
	public TextView titleView;
	
	public ImageView shareButton;
	
	public ScrollView scrollView;
	
	public RelativeLayout reportLayout;
	
	public ImageView qrCodeView;
	
	/** 报告截图 */
	public Bitmap reportBitmap;
	
	/**
	 * Path returned by MediaSaver.saveBitmap for the latest capture; it is passed to the share
	 * screen as "filePath".
	 */
	public String filePath;
	
	public Context activityContext;
	
	/**
	 * Only "1" to "9" pick a background; any other value, including null, keeps the layout's own
	 * background.
	 */
	public String code;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityContext = this;
		
		code = getIntent().getStringExtra("code");
		
		// initViews must come before bindEvents and initData, which use the views it looks up, and
		// code must already be read for initData.
		initViews();
		bindEvents();
		initData();
		// 初始化状态栏
		initSystemBar();
	}

	private void bindEvents() {
		// 返回按钮
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 分享
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The QR view is shown first and the capture is posted 500 ms later so it has a
				// chance to be drawn into the layout before the snapshot.
				getQrCodeView(V10CpTreeReportActivity.this).setVisibility(View.VISIBLE);
				// 延迟截图，等待二维码显示
				new Handler().postDelayed(new Runnable() {
					public void run() {
						setReportBitmap(V10CpTreeReportActivity.this, getBitmap(getReportLayout(V10CpTreeReportActivity.this)));
						// The file name ends in the current time in milliseconds, so captures
						// taken at different milliseconds get different names.
						setFilePath(V10CpTreeReportActivity.this, new MediaSaver(activityContext).saveBitmap(getReportBitmap(V10CpTreeReportActivity.this), "tanenttree_" + System.currentTimeMillis()));
						getQrCodeView(V10CpTreeReportActivity.this).setVisibility(View.GONE);

						Intent intent = new Intent(activityContext, ShareCommonImgActivity.class);
						intent.putExtra("type", "cp_tree");
						intent.putExtra("filePath", getFilePath(V10CpTreeReportActivity.this));
						startActivity(intent);
					}
				}, 500L);				
			}
		});
	}
	
	public static Bitmap getReportBitmap(V10CpTreeReportActivity activity) {
		return activity.reportBitmap;
	}
	
	public static String getFilePath(V10CpTreeReportActivity activity) {
		return activity.filePath;
	}
	
	public static ImageView getQrCodeView(V10CpTreeReportActivity activity) {
		return activity.qrCodeView;
	}
	
	public static RelativeLayout getReportLayout(V10CpTreeReportActivity activity) {
		return activity.reportLayout;
	}
	
	public static void setReportBitmap(V10CpTreeReportActivity activity, Bitmap value) {
		activity.reportBitmap = value;
	}
	
	public static void setFilePath(V10CpTreeReportActivity activity, String value) {
		activity.filePath = value;
	}

	/**
	 * 根据当前的屏幕宽度对图片做等比例缩放处理
	 *
	 * @param resId 要处理的图片资源ID
	 */
	private Bitmap loadScaledBitmap(int resId) {
		// The scale factor is screen width divided by image width, used for both axes; for example
		// a 1080-pixel screen and a 750-pixel image give 1.44, so the image grows to 1080 pixels
		// wide while keeping its proportions.
		WindowManager winManager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int screenWidth = winManager.getDefaultDisplay().getWidth();

		// 将资源文件解析赋值到 Bitmap 对象中
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
		// 取得该图片的宽
		int bitmapWidth = bitmap.getWidth();
		// 取得该图片的高
		int bitmapHeight = bitmap.getHeight();

		// 计算：屏幕宽 / 图片宽 = 缩放比例
		float result = (float) screenWidth / bitmapWidth;
		
		Matrix matrix = new Matrix();
		// 使用 Matrix 的方法 postScale
		// 参数 1 ：x 轴放大倍率
		// 参数 2 ： y 轴放大倍率
		matrix.postScale(result, result);

		// 创建缩放后的图片
		Bitmap bitMap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth, bitmapHeight, matrix, true);

		// 复制为 ARGB_4444 格式的不可变图片
		bitMap = bitMap.copy(Bitmap.Config.ARGB_4444, false);

		return bitMap;
	}

	
	/**
	 * 初始化 activity 布局
	 */
	private void initViews() {
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.back_btn);
		
		// 分享
		shareButton = (ImageView) findViewById(R.id.share_infor);
		
		// 图片自适应
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		reportLayout = (RelativeLayout) findViewById(R.id.report_ll);
		
		// 二维码
		qrCodeView = (ImageView) findViewById(R.id.qrcode_img);
	}
	
	public Bitmap getBitmap(RelativeLayout layout) {
        // The drawing cache is turned on only around the snapshot, and the returned bitmap is made
        // from that cache with Bitmap.createBitmap.
        layout.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
        layout.setDrawingCacheEnabled(false);
        return bitmap;
    }


	
	public void initData() {
		// The background is chosen by exact string match on code.
		if ("1".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_1));
		} else if ("2".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_2));
		} else if ("3".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_3));
		} else if ("4".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_4));
		} else if ("5".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_5));
		} else if ("6".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_6));
		} else if ("7".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_7));
		} else if ("8".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_8));
		} else if ("9".equals(code)) {
			reportLayout.setBackground(getDrawable(R.mipmap.v10_cp_tree_9));
		}
		// 二维码尺寸按缩放后背景图宽度的 80/750 计算
		float result = loadScaledBitmap(R.mipmap.v10_cp_tree_1).getWidth() * 1.0F / 750 * 80.0F;
		
		// The size is always measured from the first background image, whatever the code; for
		// example a scaled width of 1080 gives 1080 / 750 * 80 = 115.2, truncated to 115 pixels.
		int qrCodeSize = (int) result;
		
		// The link carries the current user's id from CrashApplication as its refid parameter.
		String shareUrl = "https://app.example/vip/?refid=" + CrashApplication.getInstance().getUid();
		// The QR code is first built with the launcher icon as its logo; if that throws any
		// exception, it is built again with a null logo.
		try {
			Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, null);
			Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(this.activityContext, shareUrl, qrCodeSize, qrCodeSize, logo);
			qrCodeView.setImageBitmap(qrCodeBitmap);
		} catch (Exception e) {
			Bitmap qrCodeBitmap = QrCodeUtil.createQrCode(this.activityContext, shareUrl, qrCodeSize, qrCodeSize, null);
			qrCodeView.setImageBitmap(qrCodeBitmap);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**
	 * 计数分析SDK
	 */
	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart and onStop are paired with the activity's own start and stop.
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onDestroyActivity() {
		
	}

	@Override
	public int setContentLayout() {
		return R.layout.v10_cp_tree_report;
	}
}
