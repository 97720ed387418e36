/*
 * Shows a paged list of photo material posts filtered by category, and lets the user copy a post's
 * text, open a poster screen, view details or save its images to shared storage. onCreate builds
 * the views, maps the launching "xyLabel" extra to a category id, then starts the list request and
 * the category request. ajaxLoadList fills the photos list that the inner MaterialPhotoAdapter
 * renders. Scrolling to the bottom or tapping a category chip changes currentPage or categoryId
 * and reloads. On older Android versions, saving first checks the storage permission and parks the
 * items in pendingItems until onRequestPermissionsResult; downloadImage then fetches each bitmap
 * with Volley and writeBitmapToFile stores it as a PNG.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import app.common.DateUtils;

import enums.AgreementType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.DialogActivity;
import net.syrivik.mima96.activity.MsgInfoPhotoActivity;
import net.syrivik.mima96.activity.SearchActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.domain.material.MaterialPhotoCategory;
import net.syrivik.mima96.domain.material.MaterialPhotoItem;
import net.syrivik.mima96.ui.MyGridView;

import adapter.PhotoItemAdapter;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

import com.android.volley.Response;

public class MaterialPhotoListActivity extends Activity {

	public int index = 0;

	public ListView listView;
	/**
	 * The activity itself, used as the context by the inner adapter, the dialogs and the
	 * AuthRequest callbacks.
	 */
	public Context context = this;
	private MaterialPhotoAdapter adapter;
	/**
	 * The adapter is given this same list object, so clearing or appending here is what the rows
	 * show after notifyDataSetChanged.
	 */
	private List<MaterialPhoto> photos = new ArrayList<MaterialPhoto>();
	/**
	 * One-based page number sent to the server. The scroll listener raises it before a request,
	 * and a failed request lowers it back so the same page is retried.
	 */
	public int currentPage = 1;

	public LayoutInflater inflater;
	public LinearLayout footerView;
	private ProgressBar progressBar;
	private ProgressBar footerProgress;
	private TextView footerMoreText;
	/**
	 * Set while a next-page request is in flight so repeated idle scroll events do not start a
	 * second request.
	 */
	private boolean loading;
	private TextView warningText;
	/**
	 * Becomes true when a page after the first comes back empty, and stops further paging. Only a
	 * category tap resets it.
	 */
	private boolean noMoreData;
	public Member member;
	public Animation animation;
	public ImageButton backButton;
	public RelativeLayout searchLayout;
	private List<MaterialPhotoCategory> categories = new ArrayList<MaterialPhotoCategory>();
	public LinearLayout categoryLayout;
	/**
	 * Index of the highlighted chip; -1 highlights none until initCourseCategoryData finds a
	 * category whose id equals categoryId.
	 */
	public int selectedCategory = -1;
	/**
	 * An empty id is sent as an empty cateId and matches the synthetic all-categories chip, whose
	 * id is also empty.
	 */
	private String categoryId = "";
	public String label;

	/**
	 * Items whose download waits for the storage permission result; filled by the row download
	 * button just before the permission request.
	 */
	public List<MaterialPhotoItem> pendingItems = new ArrayList<>();
	/**
	 * Matches the adapter's requestCode of 1, so permission results from the row buttons are
	 * handled in onRequestPermissionsResult.
	 */
	public int permissionRequestCode = 1;
	public boolean loaded = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.material_photo_index);
		// The inflater must be set before initViews, which uses it to inflate the list footer.
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.member = CrashApplication.getInstance().getCurrentUser();
		// initViews runs before bindListeners because the listeners attach to the views it looks
		// up.
		initViews();
		bindListeners();

		IntentFilter filter = new IntentFilter();
		filter.addAction("refresh_pl2");

		// A blank label preselects index 0, the all-categories chip, which is added first when the
		// categories arrive.
		label =  getIntent().getStringExtra("xyLabel");
		if (StringUtils.isBlank(label)) {
			selectedCategory = 0;
		}
		// Each known label maps to a fixed category id; for example, a label equal to the QXSZ
		// value sets categoryId to "201603". An unknown or blank label leaves the id empty, so all
		// categories load.
		if (AgreementType.SSED.getValue().equals(label)) {
			categoryId = "201602";
		} else if (AgreementType.SSJD.getValue().equals(label)) {
			categoryId = "201612";
		} else if (AgreementType.SSSD.getValue().equals(label)) {
			categoryId = "201613";
		} else if (AgreementType.QXSZ.getValue().equals(label)) {
			categoryId = "201603";
		} else if (AgreementType.QXXX.getValue().equals(label)) {
			categoryId = "201610";
		} else if (AgreementType.QXQS.getValue().equals(label)) {
			categoryId = "201611";
		} else if (AgreementType.OHCARD.getValue().equals(label)) {
			categoryId = "201605";
		} else if (AgreementType.NLSP.getValue().equals(label)) {
			categoryId = "201606";
		} else if (AgreementType.XDLSP.getValue().equals(label)) {
			categoryId = "201609";
		}

		Log.i("xyLabel ",String.valueOf(label));
		Log.i("photoCateogryId ",String.valueOf(categoryId));

		// Both requests are asynchronous, and chip highlighting is only computed once the category
		// response arrives.
		ajaxLoadList();
		getDataCategory();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the first result is checked because exactly one permission is requested.
		if (requestCode == permissionRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// 权限被授予，执行操作
				for (MaterialPhotoItem item : pendingItems) {
					// Once the permission is granted, each parked item is downloaded at once,
					// without the confirmation dialog used on the normal path.
					downloadImage(item.getPath());
				}
			} else {
				// 权限被拒绝
				Toast.makeText(context, "权限被禁止",Toast.LENGTH_SHORT).show();
				// The denial path offers the system settings page, since a refused permission may
				// no longer be requestable from the app.
				showPermissionDialog(1);
			}
		}
	}

	private void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		searchLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, SearchActivity.class);
				startActivity(intent);
			}
		});
		// Loads the next page only when scrolling stops with the final row in view. getCount
		// includes the footer, so 10 photos give a count of 11 and a last position of 10, which
		// triggers. With 5 photos the last position is 5, which is below 10, so short lists never
		// page.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
						&& view.getLastVisiblePosition() >= 10
						&& view.getLastVisiblePosition() == view.getCount() - 1) {

					if (!loading && !noMoreData) {
						// The page is raised before the request. onError and the parse-failure
						// path lower it back if it is above 1.
						currentPage = currentPage + 1;
						loading = true;
						footerMoreText.setText(getString(R.string.jmui_loading));
						footerProgress.setVisibility(View.VISIBLE);
						ajaxLoadList();
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the Countly analytics session tracking for this activity.
		Countly.sharedInstance().onStart(this);
	}

	/**
	 * Asks for confirmation, then starts one independent download per item. Each download shows
	 * its own success or failure toast.
	 */
	private void showSaveDialog(final List<MaterialPhotoItem> items) {

		android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.kindly_reminder));
		builder.setMessage("保存图片");
		builder.setPositiveButton(getString(R.string.Ensure) , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				for (MaterialPhotoItem item : items) {

					downloadImage(item.getPath());

				}


				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.Cancel) ,new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	/**
	 * Not cancelable, so the user must either go to the settings page or dismiss it explicitly.
	 * The settings intent targets this app's own details page through its package name.
	 */
	public void showPermissionDialog(int requestCode){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permisson_request));
		builder.setMessage(getString(R.string.permisson_intro));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		});
		builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}


	/**
	 * Picks the base directory by platform level: the public Pictures folder on Android 13 and
	 * above, the external storage root below that, each with a mima96/images subfolder. The folder
	 * is created if missing.
	 */
	private File createImageFile(int f) {
		File path = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
				? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
				: Environment.getExternalStorageDirectory(),
				"/mima96/images");
		if (!path.exists()) {
			path.mkdirs();
		}

		// File name is a DateUtils.uniqueId(4) value plus a .png extension.
		String name = DateUtils.uniqueId(4) + ".png";
		File imgs[] = path.listFiles();
		// A flag of 0 only logs the directory listing and its length; it does not change the
		// returned file.
		if (f == 0 && imgs != null) {
			Log.i("TAG", "getFile: "+imgs+"length"+imgs.length);
		}
		File file = new File(path, name);
		// An empty file is created up front. If creation throws IOException, the error is printed
		// and the File object is still returned for the caller to open.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * Gives the list a fixed height equal to its measured content, so the list itself does not
	 * need to scroll. Nothing happens when no adapter is set.
	 */
	private void setListViewHeight(ListView listView) {
		Adapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		// Each row is measured at most at the screen width minus 40dp. A height spec of 0 is
		// MeasureSpec.UNSPECIFIED, so each row reports its natural height.
		int childw = getResources().getDisplayMetrics().widthPixels - dip2px(this, 40);
		int sp = View.MeasureSpec.makeMeasureSpec(childw,
				View.MeasureSpec.AT_MOST);
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, listView);
			listItem.measure(sp, 0);
			totalHeight += listItem.getMeasuredHeight();

		}

		int count = listAdapter.getCount();
		int dividerTotalHeight = listView.getDividerHeight() * count - 1;

		totalHeight += dividerTotalHeight;

		ViewGroup.LayoutParams params = this.listView.getLayoutParams();
		params.height = totalHeight;
		this.listView.setLayoutParams(params);
	}

	private void downloadImage(String imageUrl) {
		Log.i("loadingImage", String.valueOf(imageUrl));

		// Non-blank paths that do not start with "http" are treated as relative and get the
		// storage host prefixed; for example "/img/a.png" becomes host plus "/img/a.png". Absolute
		// URLs, blank values and null pass through unchanged.
		String url = StringUtils.isNotBlank(imageUrl) && !imageUrl.startsWith("http")
				? "https://oss.service.example" + imageUrl
				: imageUrl;

		// Max width and height of 0 tell Volley to decode at full size. RGB_565 uses half the
		// memory of ARGB_8888 but drops transparency.
		ImageRequest imageRequest = new ImageRequest(url,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						writeBitmapToFile(bitmap);
					}
				}, 0, 0, Bitmap.Config.RGB_565,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(getApplicationContext(), "保存图片失败",
								Toast.LENGTH_SHORT).show();
					}
				});
		CrashApplication.getHttpQueue().add(imageRequest);
	}

	/**
	 * Writes the bitmap into a fresh file from createImageFile and announces it to the media
	 * scanner so gallery apps can list it.
	 */
	private void writeBitmapToFile(Bitmap bitmap) {
		File file = createImageFile(0);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// PNG is lossless, so the quality value of 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			getApplication().sendBroadcast(new Intent(
					Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri
					.fromFile(file)));
			Toast.makeText(getApplicationContext(), "保存图片成功",
					Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Toast.makeText(getApplicationContext(), "保存图片失败",
					Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		} finally {
			try {
				out.flush();
				out.close();
				// The bitmap is recycled after the write, so it must not be drawn or reused after
				// this call.
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Renders each MaterialPhoto as a row with its title, time, one image or an image grid, and
	 * copy, poster and download buttons. It reads the activity's photos list directly.
	 */
	public class MaterialPhotoAdapter extends BaseAdapter {

		private Context context;
		private List<MaterialPhoto> photos;
		private LayoutInflater inflater;
		ImageLoader imageLoader = ImageLoader.getInstance();
		/**
		 * Shows a stub while loading, the app icon for an empty URI and an error image on failure.
		 * Images are cached in memory and on disk.
		 */
		private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.ic_stub)
				.showImageForEmptyUri(R.drawable.icon)
				.showImageOnFail(R.drawable.ic_error)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.build();
		private ImageLoadingListener imageCache = new FadeInDisplayListener();
		private ViewFlipper viewFlipper = null;
		private int requestCode = 1;
		private ArrayList<String> imagePaths = null;
		private MaterialPhoto selectedPhoto;
		List<MaterialPhotoItem> items = new ArrayList<>();

		private EditText editText;
		private PopupWindow popupWindow;
		private IWXAPI wxApi;
		private Integer pendingPosition;
		private  LayoutInflater itemInflater;


		/**
		 * With a null context, every field stays null, and getCount still returns 0 when photos is
		 * null.
		 */
		public MaterialPhotoAdapter(Context con, List<MaterialPhoto> photos, Member member) {
			if (con != null) {
				this.context = con;
				this.photos = photos;
				try {
					inflater = (LayoutInflater) con.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				} catch (NullPointerException e) {
					Log.e("System.out", "捕获到异常");
				}
			}
		}

		@Override
		public int getCount() {
			if (photos != null){
				return photos.size();
			}
			return 0;
		}

		@Override
		public MaterialPhoto getItem(int position) {
			return photos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: views are looked up once per inflated row and cached in its
		 * tag. Every listener is rebound on each call, because a recycled row must act on its
		 * current photo, not the photo it showed before.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MaterialPhoto photo = getItem(position);
			final ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.material_photo_list_item, parent, false);
				holder = new ViewHolder();
				holder.detailLayout = convertView.findViewById(R.id.toDetail);
				holder.photoImage = convertView.findViewById(R.id.msg_photo);
				holder.nameText = convertView.findViewById(R.id.msg_name);
				holder.dateText = convertView.findViewById(R.id.msg_date);
				holder.contentText = convertView.findViewById(R.id.msg_content);
				holder.contentPhotoLayout = convertView.findViewById(R.id.content_photo_layout);
				holder.contentImage = convertView.findViewById(R.id.content_photo);
				holder.timeText = convertView.findViewById(R.id.time);
				holder.photoGrid = convertView.findViewById(R.id.noScrollgridview);
				holder.copyButton = convertView.findViewById(R.id.msg_copy_btn);
				holder.haibaoButton = convertView.findViewById(R.id.save_haibao_btn);
				holder.downloadButton = convertView.findViewById(R.id.download_photo_btn);
				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			if (photo != null) {

				holder.contentText.setText(photo.getTitle());
				holder.timeText.setText(photo.getCreatedAt());

				bindImages(holder, photo);

				holder.detailLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						createLoginCheckedDetailListener(photo).onClick(v);
					}
				});

				holder.copyButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the legacy text ClipboardManager, which stores the title as plain
						// text.
						ClipboardManager cmb = (ClipboardManager) context
								.getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(photo.getTitle());
						Toast.makeText(context, "文案已复制到粘贴板", Toast.LENGTH_SHORT)
								.show();
					}
				});
				// Opens the poster screen. A post with no items does nothing.
				holder.haibaoButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new ArrayList<>();
						List<MaterialPhotoItem> items = photo.getItems();
						if (items == null || items.isEmpty()) {
							return;
						}
						ArrayList<String> imageList = new ArrayList<String>();
						// The image list is filled only when there are two or more items; for
						// example, 3 items with one null path give 2 entries. A single-item post
						// sends an empty list and relies on share_img alone.
						if (items != null && items.size()>1) {
							for (MaterialPhotoItem item: items) {
								if (item.getPath() != null) {
									imageList.add(item.getPath());
								}
							}
						}
						Intent intent = new Intent(getApplicationContext(), MaterialHaibaoActivity.class);
						intent.putExtra("share_url", "");
						intent.putExtra("share_title", "");
						intent.putExtra("share_body", "");
						// This reads the first item; a null or empty item list has
						// already returned above.
						intent.putExtra("share_img", photo.getItems().get(0).getPath());

						intent.putStringArrayListExtra("imageList", imageList);
						intent.putExtra("record_id", "-1");
						intent.putExtra("record_id2", -1);
						intent.putExtra("type", "sign");

						startActivity(intent);


					}

				});
				holder.downloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// On Android 12L and below without write permission, the post's items are
						// parked in pendingItems and the permission is requested. The result
						// handler then downloads them directly. On newer versions, or with the
						// permission granted, the confirmation dialog is shown instead.
						if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							pendingItems.clear();
							if (photo.getItems() != null) {
								pendingItems.addAll(photo.getItems());
							}
							ActivityCompat.requestPermissions(MaterialPhotoListActivity.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);

						} else {

							showSaveDialog(photo.getItems());
						}


					}
				});
			}
			return convertView;
		}

		/**
		 * Both image containers are hidden first, so a recycled row never keeps the previous
		 * post's images. A post with a null or empty item list shows neither container.
		 */
		private void bindImages(ViewHolder holder, MaterialPhoto photo) {

			holder.photoGrid.setVisibility(View.GONE);
			holder.contentPhotoLayout.setVisibility(View.GONE);

			imagePaths = new ArrayList<String>();
			// Exactly one item uses the large single image, and tapping it opens DialogActivity
			// with that path.
			if (photo.getItems() != null && photo.getItems().size() ==1) {

				holder.contentPhotoLayout.setVisibility(View.VISIBLE);
				imageLoader.displayImage(photo.getItems().get(0).getPath(),
						holder.contentImage, displayOptions,
						imageCache);
				holder.contentImage.setOnClickListener(createUrlClickListener
						(photo.getItems().get(0).getPath()));

			} else if (photo.getItems() != null && photo.getItems().size() >1) {

				// Only non-null paths are collected for the full-screen viewer, while the grid
				// adapter receives every item.
				ArrayList<String> imageList = new ArrayList<String>();
				for (MaterialPhotoItem item: photo.getItems()) {
					if (item.getPath() != null)
						imageList.add(item.getPath());
				}

				holder.photoGrid.setVisibility(View.VISIBLE);
				holder.photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
				PhotoItemAdapter gridPhotoAdapter = new PhotoItemAdapter(context, photo.getItems());
				holder.photoGrid.setAdapter(gridPhotoAdapter);
				holder.photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parentView, View itemView,
											int itemPosition, long rowId) {
						// Tapping a grid cell opens MsgInfoPhotoActivity with the collected paths
						// and the tapped cell's position as the start index, unless no network is
						// available.
						if (! NetworkUtils.isNetworkAvailable(context)) {
							Toast.makeText(
									context,
									context.getString(R.string.mimaku_load_fail),
									Toast.LENGTH_SHORT).show();
						}
						else {
							Intent intent = new Intent(context, MsgInfoPhotoActivity.class);
							intent.putStringArrayListExtra("imageList", imageList);
							intent.putExtra("ID", itemPosition);
							context.startActivity(intent);
						}
					}
				});
			}
		}

	 	/**
	 	 * Guests are sent to LoginByWxActivity with a warning toast. Other users proceed with the
	 	 * photo last stored in selectedPhoto by createDownloadListener.
	 	 */
	 	public  void requestDownload(){
			if (CrashApplication.isGuester()) {

				Toast.makeText(context,
						getResources().getString(R.string.activity_login_warning),
						Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(context, LoginByWxActivity.class);
				context.startActivity(intent);

			} else {
				onDownload(selectedPhoto);

			}
		}
		public  void onDownload(MaterialPhoto item){

		}

		/**
		 * Opens the given image path in DialogActivity only when a network is available; otherwise
		 * it shows a no-network toast.
		 */
		private View.OnClickListener createUrlClickListener(final String path) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!NetworkUtils.isNetworkAvailable(context)) {
						Toast.makeText(
								context,
								context.getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(context, DialogActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra("url", path);
						context.startActivity(intent);
					}
				}
			};
		}

		public  View.OnClickListener createDownloadListener(final MaterialPhoto photo) {

			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The photo is stored before the permission check so that requestDownload can
					// act on it later, after the permission flow.
					selectedPhoto =  photo;
					if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

						// This cast requires the adapter's context to be this activity, as it is
						// when initViews builds the adapter.
						ActivityCompat.requestPermissions((MaterialPhotoListActivity) context, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
					} else {

						if (CrashApplication.isGuester()) {

							Toast.makeText(context,
									getResources().getString(R.string.activity_login_warning),
									Toast.LENGTH_SHORT).show();
							Intent intent = new Intent(context, LoginByWxActivity.class);
							context.startActivity(intent);

						} else {
							onDownload(photo);

						}

					}
				}

			};

		}


		/**
		 * Opens the detail screen with the photo id and checks neither network nor login, unlike
		 * the listener below.
		 */
		private View.OnClickListener createPhotoDetailListener(final MaterialPhoto photo) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getApplicationContext(), MaterialPhotoDetailActivity.class);
					intent.putExtra("id", photo.getId());
					startActivity(intent);
				}
			};
		}

		//查看详情
		private View.OnClickListener createLoginCheckedDetailListener(
				final MaterialPhoto photo) {
			return new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// The network check comes first, so a guest with no network sees the
					// no-network toast rather than being sent to login.
					if (!NetworkUtils.isNetworkAvailable(context)) {
						Toast.makeText(context, context.getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
						return;
					}
					if (CrashApplication.isGuester()) {
						Toast.makeText( context,
								context.getResources().getString(R.string.activity_login_warning),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(context, LoginByWxActivity.class);
						context.startActivity(intent);

					} else {
						Intent intent = new Intent(context, MaterialPhotoDetailActivity.class);
						intent.putExtra("id", photo.getId());
						context.startActivity(intent);
					}
				}
			};
		}

	}

	/**
	 * Builds the list request from the user id, currentPage and categoryId. An empty categoryId is
	 * still sent, as an empty cateId value.
	 */
	public void ajaxLoadList() {


		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/material/index/v8/photoList?userId="
						+ CrashApplication.getInstance().getUid()
						+ "&currentPage="
						+ currentPage
						+ "&cateId="
						+ categoryId);
		Log.i("url===", url);
		new AuthRequest(context, Request.Method.GET, url, "photo_list", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// Failure hides the spinner and footer and clears the loading flag, so a later
				// scroll can retry.
				progressBar.setVisibility(View.GONE);
				hideFooterViews();
				loading = false;

				if (currentPage > 1) {
					currentPage--;
				}
			}

			@Override
			public void onSuccess(String response) {
				Log.i("response=", response);

				progressBar.setVisibility(View.GONE);
				// A first-page response replaces the list instead of appending to it. A category
				// tap also clears it, so that stale rows are not shown while waiting.
				if (currentPage == 1) {
					photos.clear();
				}

				try {
					// Unknown JSON fields are ignored, so extra server fields do not fail
					// deserialization. Each element of data.list becomes one MaterialPhoto.
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject obj = new JSONObject(response);
					JSONArray data = obj.getJSONObject("data")
							.getJSONArray("list");
					if (data.length() > 0) {
						for (int i = 0; i < data.length(); i++) {

							JSONObject object = data.getJSONObject(i);
							MaterialPhoto photo = objectMapper.readValue(object.toString(), MaterialPhoto.class);
							photos.add(photo);
						}
						warningText.setVisibility(View.GONE);
						footerMoreText.setVisibility(View.GONE);
						footerProgress.setVisibility(View.GONE);
					} else {


						// An empty first page shows the "no data" warning. An empty later page
						// sets noMoreData and shows the no-more-data footer text, which ends
						// paging.
						if (currentPage == 1 && data.length() == 0) {
							hideFooterViews();
							warningText.setText(getString(R.string.no_data));
							warningText.setVisibility(View.VISIBLE);
						} else {
							warningText.setVisibility(View.GONE);
							noMoreData = true;
							footerMoreText.setVisibility(View.VISIBLE);
							footerProgress.setVisibility(View.GONE);
							footerMoreText.setText(getString(R.string.message_board_no_more_data));
						}

					}

					loading = false;

					// Runs for both empty and non-empty pages, so a cleared first page redraws as
					// empty.
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
					hideFooterViews();
					loading = false;

					if (currentPage > 1) {
						currentPage--;
					}

				}

			}

		};
	}

	/**
	 * Converts dp to pixels, rounding to the nearest pixel. For example, 15dp at density 1.5 gives
	 * 22.5 + 0.5 = 23.
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * The category response is expected to be a top-level JSON array of dictionary entries. On
	 * failure, only a running animation is cancelled.
	 */
	public void getDataCategory() {
		String url = UrlBuilder
				.appendAppParams("https://api.service.example/apiv3/app/a2i/common/dd/2016");
		Log.i("getDataCategory", "url: " + url);
		new AuthRequest(context, Request.Method.GET, url, "category_list", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (animation != null) {
					animation.cancel();
					animation = null;
				}
			}

			@Override
			public void onSuccess(String response) {
				try {
					JSONArray data = new JSONArray(response);
					parseCategories(data);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		};
	}

	/**
	 * Rebuilds the category list with a synthetic all-categories entry first. Its empty id matches
	 * the default categoryId, so it is highlighted at index 0.
	 */
	private void parseCategories(JSONArray data) {
		try {
			int size;
			categories.clear();
			MaterialPhotoCategory all = new MaterialPhotoCategory();
			all.setId("");
			all.setTitle("全部");
			categories.add(all);

			ObjectMapper objectMapper = new ObjectMapper();
			objectMapper.configure(
					DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			if ((size = data.length()) != 0) {
				for (int i = 0; i < size; i++) {
					JSONObject object = data.getJSONObject(i);
					// Each dictionary entry supplies the chip's title from its name and its id
					// from its id.
					Datadictionary item = objectMapper.readValue(object.toString(), Datadictionary.class);
					MaterialPhotoCategory category = new MaterialPhotoCategory();
					category.setTitle(item.getName());
					category.setId(item.getId());

					// Entries that the list already contains under MaterialPhotoCategory equality
					// are skipped.
					if (!categories.contains(category)) {
						categories.add(category);
					}
				}

				// Chips are rebuilt only when the server returned at least one entry. An empty
				// array leaves the layout as it was.
				initCourseCategoryData();


			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Removes and recreates every chip on each call. Equal layout weights make the chips share the
	 * row width.
	 */
	public void initCourseCategoryData() {
		if (categories.size() > 0) {
			categoryLayout.removeAllViews();
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1);
			Log.i("photoCategoryList", String.valueOf(categories.size()));
			for (int i = 0; i < categories.size(); i++) {
				// The chip whose id equals categoryId becomes selected. If none matches, the
				// previous selectedCategory is kept.
				if ( categories.get(i).getId().equals(categoryId) ) {
					selectedCategory = i;
				}

				Log.i("cateogryId_index",categories.get(i).getId());
				Log.i("cateogryId_index",String.valueOf(i));
				Log.i("cateogryId",String.valueOf(categoryId));
				Log.i("cateogryId_indexset",String.valueOf(selectedCategory));

				View labelView = LayoutInflater.from(context).inflate(
						R.layout.xx_offline_course_category_item, categoryLayout,
						false);
				final MaterialIndexActivity.CategoryViewHolder holder = new MaterialIndexActivity.CategoryViewHolder();

				holder.titleView = (TextView) labelView.findViewById(R.id.title);

				labelView.setTag(holder);
				holder.titleView.setText(categories.get(i).getTitle());

				// The selected chip gets white text on the purple shape; all others get gray text
				// on the gray shape.
				if (selectedCategory == i) {

					holder.titleView.setTextColor(getResources().getColor(
							R.color.white));
					holder.titleView.setBackground(getResources()
							.getDrawable(
									R.drawable.btn_purple_shape));
				} else {
					holder.titleView.setTextColor(getResources().getColor(
							R.color.gray));
					holder.titleView.setBackground(getResources().getDrawable(
							R.drawable.btn_gray_shape));
				}

				// The tapped chip's category is found again by its trimmed title, so two
				// categories with the same title both resolve to the first. If no title matches,
				// categoryId stays empty and all categories load.
				holder.titleView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String label = holder.titleView.getText().toString()
								.trim();
						categoryId = "";
						for (int j = 0; j < categories.size(); j++) {
							if (categories.get(j).getTitle().equals(label)) {
								selectedCategory = j;
								categoryId = categories.get(j).getId();
								break;
							}
						}
						// The order resets paging before reloading. Chips are redrawn with the new
						// highlight, the page returns to 1, noMoreData is cleared and the list is
						// emptied, then page 1 of the new category is requested.
						initCourseCategoryData();
						currentPage = 1;
						noMoreData = false;
						photos.clear();
						adapter.notifyDataSetChanged();
						ajaxLoadList();// 重新加载数据
					}
				});
				categoryLayout.addView(labelView, param);
			}
		}
	}

	/**
	 * Hides both footer widgets together, used whenever no paging feedback should be visible.
	 */
	private void hideFooterViews() {
		footerProgress.setVisibility(View.GONE);
		footerMoreText.setVisibility(View.GONE);
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		searchLayout = (RelativeLayout) findViewById(R.id.home_search_rl);
		categoryLayout = (LinearLayout) findViewById(R.id.category_ll);
		listView = (ListView) findViewById(R.id.listView);
		adapter = new MaterialPhotoAdapter(context, this.photos, this.member);
		listView.setAdapter(adapter);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		warningText = (TextView) findViewById(R.id.warning);

		// The footer is inflated without a parent, and its text and spinner are kept so paging
		// code can show loading and end-of-list states.
		footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer,
				null, false);
		footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
		footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
		listView.addFooterView(footerView);

	}

	/**
	 * Caches one row's child views so getView can skip repeated findViewById calls on recycled
	 * rows.
	 */
	public class ViewHolder {
		public LinearLayout detailLayout;
		public ImageView photoImage;
		public TextView nameText;
		public TextView dateText;
		public TextView contentText;
		public ImageView contentImage;
		public TextView timeText;
		public LinearLayout contentPhotoLayout;
		public MyGridView photoGrid;
		public Button copyButton;
		public Button haibaoButton;
		public Button downloadButton;
	}

}
