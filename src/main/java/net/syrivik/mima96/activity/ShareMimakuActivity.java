/*
 * Builds a shareable poster from layout data fetched from the server, and lets the user share it
 * as an image file. The share type response sets the size and margins of the thumbnail,
 * background, QR code and two text lines, each scaled by screenWidth/1080. The QR code is drawn
 * plain first and then redrawn with the user's cover image or the launcher icon as its logo.
 * Tapping share captures drawingLayout into a file and opens ShareCommonImgActivity. For the
 * "invite" type, a gift VIP toggle is read on every resume and switched through open and close
 * requests. Dragging down on touchLayout loads a web page.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import app.enums.ModuleType;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;

import android.net.http.SslError;

import qrcode.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Request;

import com.android.volley.toolbox.ImageRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;

/**
 * Fields are filled in stages: views in initView, layout data and dataJson when the share type
 * response arrives, bitmap and imageFile on each share tap, and giftVipState from the gift VIP
 * responses.
 */
public class ShareMimakuActivity extends Activity {
	
	public ImageButton backButton;
	public TextView titleView;
	
	public ProgressBar progressBar;
	
	public String title;
	public String type;
	
	public RelativeLayout changeLayout;
	
	public ImageView shareInfoView;
	
	public RelativeLayout drawingLayout;
	public RelativeLayout secondLayout;
	
	public Bitmap bitmap;
	public File imageFile;
	public FileOutputStream outputStream;
	
	public RelativeLayout reportLayout;
	public RelativeLayout qrcodeLayout;
	public RelativeLayout textLayout;
	public ImageView reportView;
	public ImageView reportBg;
	public TextView text1View;
	public TextView text2View;
	
	/**
	 * Raw body of the share type response, kept as text so it can be passed unchanged to
	 * ShareChangeActivity.
	 */
	public String dataJson;
	
	/**
	 * Thumbnail size in the server's 1080-wide units; it is converted to screen pixels only when
	 * layout params are built.
	 */
	public int thumbWidth;
	public int thumbHeight;
	
	public ImageView qrcodeImage;
	
	public Context context;
	
	public ImageLoader imageLoader = ImageLoader.getInstance();
	public DisplayImageOptions imageOptions;
	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageCache = new FadeInDisplayListener();
	
	/**
	 * Width of the display in pixels, read once in onCreate; every server coordinate is multiplied
	 * by it and then divided by 1080.
	 */
	public int screenWidth;
	
	public WebView webView;
	public ScrollView scrollView;
	/**
	 * Raw screen coordinates of the last ACTION_DOWN, used as the origin for the drag distance on
	 * later move events.
	 */
	public int touchStartX, touchStartY;
	public RelativeLayout touchLayout;//下拉
	public RelativeLayout overlayLayout;
	public TextView loadingText;//加载
	public TextView textView;//下拉提示
	
	public ToggleButton selectToggle;//选择
	public int giftVipState = 0;// 0是开启，1是关闭

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_mimaku_activity);
		context = this;
		// Both extras may be absent; type is then null, and string concatenation puts "null" into
		// the request URL and the saved file name.
		title = getIntent().getStringExtra("title");
		type = getIntent().getStringExtra("type");
		
		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		
		// Views must be found before bindEvents attaches listeners and before the share type
		// response, which uses them, is handled.
		initView();
		bindEvents();
		ajaxLoadList();
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only the invite type shows the gift VIP toggle, so its state is fetched again each time
		// the screen returns to the foreground.
		if ("invite".equals(type)) {
			getStatus();
		}
	}

	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				if (configuration.fontScale != 1.0f) {
					configuration.fontScale = 1.0f;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.countreport_back_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		changeLayout = (RelativeLayout) findViewById(R.id.change_rl);
		
		shareInfoView = (ImageView) findViewById(R.id.share_infor);
		
		titleView = (TextView) findViewById(R.id.txtCountResultTitle);
		// The title comes from the intent extra read in onCreate, so initView must run after it is
		// read.
		titleView.setText(title);

		reportView = (ImageView) findViewById(R.id.report);
		text1View = (TextView) findViewById(R.id.text1);
		text2View = (TextView) findViewById(R.id.text2);
		qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);
		drawingLayout = (RelativeLayout) findViewById(R.id.rl);
		secondLayout = (RelativeLayout) findViewById(R.id.rl1);
		qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
		reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
		textLayout = (RelativeLayout) findViewById(R.id.text_rl);
		
		reportBg = (ImageView) findViewById(R.id.report_bg);
		webView = (WebView) findViewById(R.id.webview);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		
		touchLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		overlayLayout = (RelativeLayout) findViewById(R.id.relativeLayout2);
		loadingText = (TextView) findViewById(R.id.loading_txt);
		textView = (TextView) findViewById(R.id.text);
		selectToggle = (ToggleButton) findViewById(R.id.select);
	}

	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		shareInfoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The layout is captured and written to disk on every tap, so the shared file
				// always matches what is on screen at that moment.
				initData();
				// saveShareBitmap deletes the file when writing fails, so a missing file here
				// means the capture failed; only invite and hxbd stop here, as only they pass the
				// file on.
				if (!getImageFile().exists() && ("invite".equals(getType()) || "hxbd".equals(getType()))) {
					Toast.makeText(getContext(), getString(R.string.save_photo_fail), Toast.LENGTH_SHORT).show();
					return;
				}
				
				// For types other than invite and hxbd the activity is started with no extras.
				Intent intent = new Intent(getContext(), ShareCommonImgActivity.class);
				if ("invite".equals(getType())) {
					intent.putExtra("type", "invite");
					intent.putExtra("filePath", getImageFile().getAbsolutePath());
				}else if ("hxbd".equals(getType())) {
					intent.putExtra("type", "hxbd");
					intent.putExtra("filePath", getImageFile().getAbsolutePath());
				}
				startActivity(intent);
			}
		});
		
		changeLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getContext(), ShareChangeActivity.class);
				// Passes the raw response text, which may be null if the share type request has
				// not yet succeeded.
				intent.putExtra("data", getDataJson());
				intent.putExtra("type", getType());
				startActivity(intent);
			}
		});

		selectToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The action depends on giftVipState, not on isChecked; the state changes only
				// when an open or close response reports code 0, so a failed request leaves the
				// next tap choosing the same action.
				if (giftVipState == 0) {// 0是开启，1是关闭
					close();
				}else {
					open();
				}
            }
        });

		touchLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
			      // Returning true for every action keeps the whole gesture on touchLayout so
			      // later move events keep arriving.
			      switch (event.getAction()) {  
			      case MotionEvent.ACTION_DOWN:
			    	  touchStartX = (int) event.getRawX();  
			    	  touchStartY = (int) event.getRawY();  
			         break;  
			      case MotionEvent.ACTION_MOVE:  
			         int moveX = (int) event.getRawX();  
			         int moveY = (int) event.getRawY();  
			         int dx = moveX - touchStartX;  
			         int dy = moveY - touchStartY;  
			         int left = v.getLeft();  
			         int top = dy + v.getTop();
			         int right = v.getRight();  
			         int bottom = dy + v.getBottom();
			         // Once the finger is dragged down more than 20 pixels, the hint is swapped for
			         // the loading text and the page is loaded. This runs again on every later
			         // move event past the threshold.
			         if (dy > 20) {
			        	 textView.setVisibility(View.INVISIBLE);
			        	 loadingText.setVisibility(View.VISIBLE);
			        	 loadWebView();
					 }
			         break;  
		        }  
		        return true;  
			}
		});
	}
	
	public void ajaxLoadList() {
		// record_id is fixed at 1; user id and type come from the application and the intent.
		String url = "https://api.share.example/apiv3/app/a2i/sc/type/get" +
				"?" + "user_id=" + CrashApplication.getInstance().getUid() + "&" + "type=" + type + "&" + "record_id=" +"1";
		url = UrlBuilder.appendAppParams(url);
		
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "share_type", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				
				// On failure the share button is hidden, so no capture can be attempted from an
				// empty poster.
				progressBar.setVisibility(View.GONE);
				shareInfoView.setVisibility(View.GONE);
				Toast.makeText(getContext(), "连接服务器失败", Toast.LENGTH_SHORT).show();
				error.printStackTrace();
			}
			
			@Override
			public void onSuccess(String jsonStr) {
				Log.i("TAG", "onMySuccess: "+jsonStr);
				progressBar.setVisibility(View.GONE);
				
				// Stored before parsing, so the text is available even when the code is non-zero
				// or parsing fails.
				setDataJson(jsonStr);
				
				try {
					final JSONObject json = new JSONObject(jsonStr);
					final int code = json.getInt("code");
					if (0 == code) {
						scrollView.setVisibility(View.VISIBLE);
						shareInfoView.setVisibility(View.VISIBLE);
						
						JSONObject jsd = json.getJSONObject("data");
						JSONObject jsf = jsd.getJSONObject("shareType");
						
						setThumbWidth(jsf.getInt("thumb_width"));
						setThumbHeight(jsf.getInt("thumb_height"));
						
						imageLoader.displayImage(jsf.getString("thumb_path"), getReportView(), imageOptions, getImageCache());
						imageLoader.displayImage(jsf.getString("template_path"), getReportBg(), imageOptions, getImageCache());
						
						// Example for screenWidth 720: width 850*720/1080 = 566, height
						// 1100*720/1080 = 733, margin 115*720/1080 = 76, which setDiagramView5
						// turns into 95 on both sides.
						setDiagramView5(getDrawingLayout(),screenWidth*850/1080,screenWidth*1100/1080,screenWidth*115/1080);
						setDiagramView5(getSecondLayout(),screenWidth*850/1080,screenWidth*1100/1080,0);
						// Example for screenWidth 1440 and thumb_x 300: 300*1440/1080 = 400, and
						// setDiagramView multiplies by 1.25, giving left and right margins of 500.
						setDiagramView(getReportLayout(),jsf.getInt("thumb_x")*screenWidth/1080,jsf.getInt("thumb_y")*screenWidth/1080,jsf.getInt("thumb_x")*screenWidth/1080);
						setDiagramView2(getReportView(),getThumbWidth()*screenWidth/1080,getThumbHeight()*screenWidth/1080,0);
						setDiagramView(getQrcodeLayout(),jsf.getInt("qrcode_x")*screenWidth/1080,jsf.getInt("qrcode_y")*screenWidth/1080,0);
						// qrcode_width is used for both sides, so the QR view is square; for
						// screenWidth 1080 and qrcode_width 200 it is 250 by 250 after the 1.25
						// factor.
						setDiagramView2(getQrcodeImage(),jsf.getInt("qrcode_width")*screenWidth/1080,jsf.getInt("qrcode_width")*screenWidth/1080,0);
						setDiagramView(getTextLayout(),screenWidth*25/1080,jsf.getInt("qrcode_y")*screenWidth/1080,0);
						setDiagramView3(getText1View(),jsf.getInt("qrcode_width")*screenWidth/1080);

						// For the MRYS type the two server strings are swapped between the views
						// and the second line sits 80 units down instead of 50.
						if (ModuleType.MRYS.getCode().equals(getType())) {
							setDiagramView4(getText2View(),screenWidth*80/1080,jsf.getInt("qrcode_width")*screenWidth/1080);
							getText1View().setText(jsf.getString("text2"));
							getText2View().setText(jsf.getString("text1"));
						}else {
							setDiagramView4(getText2View(),screenWidth*50/1080,jsf.getInt("qrcode_width")*screenWidth/1080);
							getText1View().setText(jsf.getString("text1"));
							getText2View().setText(jsf.getString("text2"));
						}
						
						Bitmap bitmap = null;
						// A plain QR code is shown at once so the view is never empty while a logo
						// version is prepared; qrcode_width 200 gives a 250 by 250 bitmap.
						bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), null);
						getQrcodeImage().setImageBitmap(bitmap);
						
						// Only a cover path containing "http" is fetched; any other value,
						// including null, falls back to the launcher icon as the logo.
						if (CrashApplication.getInstance().getCurrentUser().getCoverPath() != null && CrashApplication.getInstance().getCurrentUser()
								.getCoverPath().contains("http")){
							
							loadQrcodeImage(CrashApplication.getInstance().getCurrentUser()
									.getCoverPath(), jsf);
							
						}else {
							try {
								Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
								// If drawing with the launcher icon throws, the catch below draws
								// the plain code again.
								bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), logo);
								getQrcodeImage().setImageBitmap(bitmap);
							} catch (Exception e) {
								bitmap = null;
								bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), null);
								getQrcodeImage().setImageBitmap(bitmap);
							}
						}
						
					} else {
						// A non-zero code leaves the scroll view and share button as they were and
						// shows the server's message.
						Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		};
	}

	public void initData() {
		drawingLayout.setDrawingCacheEnabled(true);  
		// The drawing cache is copied because disabling the cache on the next line releases it.
		bitmap = Bitmap.createBitmap(drawingLayout.getDrawingCache());
		drawingLayout.setDrawingCacheEnabled(false); 
		
		saveShareBitmap(bitmap);
	}

	public final void saveShareBitmap(Bitmap bitmap) {
		// The folder is created on first use; mkdirs creates any missing parent folders too.
		File foder = new File(Environment.getExternalStorageDirectory(), "/mima96/share");
		if (!foder.exists()) {
			foder.mkdirs();
		}
		// One file per type, so each capture overwrites the previous one of the same type.
		imageFile = new File(foder, type+".jpg");
		try {
			outputStream = new FileOutputStream(imageFile);
			// Quality 100 is the highest setting accepted by compress.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
			outputStream.flush();
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
			// Deleting the partial file makes the existence check in the share click handler show
			// the failure toast.
			imageFile.delete();
		}finally{
			try {
				outputStream.flush();
				outputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Wraps content and multiplies every given margin by 1.25; the bottom margin is always 0.
	 */
	public void setDiagramView(View v, int marginLeft, int marginTop, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParams.setMargins((int) (marginLeft * 1.25), (int) (marginTop * 1.25), (int) (marginRight * 1.25), 0);
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Width and height are multiplied by 1.25, but marginRight is applied as given.
	 */
	public void setDiagramView2(View v, int width, int height, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (width * 1.25), (int) (height * 1.25));
		
		layoutParams.setMargins(0, 0, marginRight, 0);
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Only the right margin is set, multiplied by 1.25.
	 */
	public void setDiagramView3(View v, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParams.setMargins(0, 0, (int) (marginRight * 1.25), 0);
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Top and right margins are multiplied by 1.25; left and bottom are 0.
	 */
	public void setDiagramView4(View v, int marginTop, int marginRight) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		layoutParams.setMargins(0, (int) (marginTop * 1.25), (int) (marginRight * 1.25), 0);
		v.setLayoutParams(layoutParams);
	}
	
	/**
	 * Width and height are used as given, while the same margin, multiplied by 1.25, is applied to
	 * both left and right.
	 */
	public void setDiagramView5(View v, int width, int height, int margin) {
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
		
		layoutParams.setMargins((int) (margin * 1.25), 0, (int) (margin * 1.25), 0);
		v.setLayoutParams(layoutParams);
	}

	/**
	 * Tries three logos in turn: the downloaded cover, then the launcher icon, then none;
	 * whichever succeeds first replaces the plain QR code already shown.
	 */
	public final void loadQrcodeImage(String coverPath, final JSONObject jsf) {
		
		Request<Bitmap> request = new ImageRequest(coverPath,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap cover) {
						try {
							// The cover is decoded as RGB_565 with no size limit, since 0 and 0
							// are passed as the maximum width and height.
							Bitmap bitmap = null;
							bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), cover);
							getQrcodeImage().setImageBitmap(bitmap);
						} catch (Exception e) {
							// Reached when drawing with the cover throws, for example if the JSON
							// fields cannot be read.
							Bitmap headPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							try {
								Bitmap bitmap = null;
								bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), headPortrait);
								getQrcodeImage().setImageBitmap(bitmap);
							} catch (Exception e2) {
								// Last fallback: a QR code with no logo; only a JSONException is
								// caught here, so a missing field leaves the existing image in
								// place.
								Bitmap plainQrCode = null;
								try {
									plainQrCode = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), null);
									getQrcodeImage().setImageBitmap(plainQrCode);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}
						}
					}
		}, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed cover download goes straight to the launcher icon logo.
				Bitmap headPortrait = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				try {
					Bitmap bitmap = null;
					bitmap = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), headPortrait);
					getQrcodeImage().setImageBitmap(bitmap);
				} catch (Exception e) {
					Bitmap plainQrCode = null;
					try {
						plainQrCode = QrCodeUtil.createQrCode(getContext(), jsf.getString("qrcode_content"), (int) (jsf.getInt("qrcode_width") * 1.25), (int) (jsf.getInt("qrcode_width") * 1.25), null);
						getQrcodeImage().setImageBitmap(plainQrCode);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
		// Sixty second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
		// same timeout.
		request.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(request);
	}

	private Context getContext(){
		return context;
	}

	public void loadWebView() {
		// Text size is fixed to normal so the page does not follow the WebView's text zoom.
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		WebViewClient webChromeClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("url==", url);
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// The loading text is hidden only when the page finishes, so it stays visible
				// while loading.
				getLoadingText().setVisibility(View.GONE);
				getWebView().setVisibility(View.VISIBLE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// On an error the loading text stays visible with a failure message and the page
				// area is hidden.
				getLoadingText().setText("加载失败");
				getWebView().setVisibility(View.INVISIBLE);
			}

			public void handleSslError(WebView view, SslErrorHandler handler, SslError error) {
				handler.cancel();
			}
		};
		webView.setWebViewClient(webChromeClient);

		webView.getSettings().setJavaScriptEnabled(true);
		// Only invite and hxbd have a page; for other types no URL is loaded and the loading text
		// remains shown.
		if ("invite".equals(type)) {
			loadurl(webView,"https://wx.share.example/bulletin/detail/254");
		}else if ("hxbd".equals(type)) {
			loadurl(webView,"https://wx.share.example/bulletin/detail/253");
		}
	}

	public void loadurl(final WebView view, final String url) {
		view.loadUrl(url);
	}

	private WebView getWebView() {
		return webView;
	}
	
	private int getThumbWidth() {
		return thumbWidth;
	}

	private void setThumbHeight(int thumbHeight) {
		this.thumbHeight = thumbHeight;
	}

	private void setDataJson(String dataJson) {
		this.dataJson = dataJson;
	}

	private void setThumbWidth(int thumbWidth) {
		this.thumbWidth = thumbWidth;
	}

	private com.nostra13.universalimageloader.core.listener.ImageLoadingListener getImageCache() {
		return imageCache;
	}

	private int getThumbHeight() {
		return thumbHeight;
	}

	private TextView getLoadingText() {
		return loadingText;
	}

	private ImageView getQrcodeImage() {
		return qrcodeImage;
	}

	private RelativeLayout getQrcodeLayout() {
		return qrcodeLayout;
	}

	private RelativeLayout getOverlayLayout() {
		return overlayLayout;
	}

	private ImageView getReportView() {
		return reportView;
	}

	private ImageView getReportBg() {
		return reportBg;
	}

	private RelativeLayout getReportLayout() {
		return reportLayout;
	}

	private RelativeLayout getDrawingLayout() {
		return drawingLayout;
	}

	private RelativeLayout getSecondLayout() {
		return secondLayout;
	}

	private ToggleButton getSelectToggle() {
		return selectToggle;
	}

	private String getDataJson() {
		return dataJson;
	}

	private TextView getText1View() {
		return text1View;
	}

	private TextView getText2View() {
		return text2View;
	}

	private File getImageFile() {
		return imageFile;
	}

	private RelativeLayout getTextLayout() {
		return textLayout;
	}

	private String getType() {
		return type;
	}

	/**
	 * Reads whether gift VIP has been granted and whether it is open, and updates the overlay,
	 * giftVipState and the switch image to match.
	 */
	public void getStatus() {
		String url = "https://api.share.example/apiv3/app/a2i/em/giftvip/status/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "giftvip_open", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String jsonStr) {
				try {
					final JSONObject json = new JSONObject(jsonStr);
					final int code = json.getInt("code");
					if (0 == code) {
						JSONObject data = json.getJSONObject("data");
						boolean hasGrantedGiftVip = data.getBoolean("hasGrantedGiftVip");

						// When gift VIP was never granted the overlay stays hidden, so the toggle
						// cannot be reached.
						if (hasGrantedGiftVip) {
							getOverlayLayout().setVisibility(View.VISIBLE);
							boolean openGiftVip = data.getBoolean("openGiftVip");
							if (openGiftVip) {
								giftVipState = 0;
								getSelectToggle().setButtonDrawable(R.drawable.switch1);
							} else {
								giftVipState = 1;
								getSelectToggle().setButtonDrawable(R.drawable.switch2);
							}
						} else {
							getOverlayLayout().setVisibility(View.GONE);
						}
					} else {
						Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Asks the server to open gift VIP; state and switch image change only after a code 0
	 * response.
	 */
	public void open() {
		String url = "https://api.share.example/apiv3/app/a2i/em/giftvip/open/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "giftvip_open", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String jsonStr) {
				try {
					final JSONObject json = new JSONObject(jsonStr);
					final int code = json.getInt("code");
					if (0 == code) {
						giftVipState = 0;
						getSelectToggle().setButtonDrawable(R.drawable.switch1);
						Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
						
						// The "refresh_giftvip" broadcast tells any registered receiver that the
						// gift VIP state has changed.
						Intent intent = new Intent();
	            		intent.setAction("refresh_giftvip");  
	            		ShareMimakuActivity.this.sendBroadcast(intent);  
					} else {
						Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * Mirror of open: sets giftVipState to 1 and shows the second switch image only on a code 0
	 * response.
	 */
	public void close() {
		String url = "https://api.share.example/apiv3/app/a2i/em/giftvip/close/" + CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		new AuthRequest(context, Request.Method.GET, url, "giftvip_close", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String jsonStr) {
				try {
					final JSONObject json = new JSONObject(jsonStr);
					final int code = json.getInt("code");
					if (0 == code) {
						giftVipState = 1;
						getSelectToggle().setButtonDrawable(R.drawable.switch2);
						
						Intent intent = new Intent();
	            		intent.setAction("refresh_giftvip");  
	            		ShareMimakuActivity.this.sendBroadcast(intent);  
	            		
	            		Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	@Override
	public void onStart() {
		super.onStart();
        // Countly needs matching onStart and onStop calls to track the session of this activity.
        Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
        Countly.sharedInstance().onStop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
}
