/*
 * Shows the photos of one album in a ViewPager, with a horizontal thumbnail strip below it that
 * tracks the current photo. loadPhotos fetches the album by id and fills two parallel lists:
 * ImageViews that become the pages, and image paths that the thumbnails load. currentIndex is the
 * shared state between the two views. A page change sets it and refreshes the strip, and tapping a
 * thumbnail sets it and moves the pager.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.HorizontalListView;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyPhotoTeamActivity extends Activity{

	private ViewPager viewPager;
	/**
	 * Filled together with imageViews in loadPhotos, so index i in both lists refers to the same
	 * photo; the strip reads paths and the pager reads imageViews.
	 */
	private ArrayList<String> paths = new ArrayList();
	public Context context;
	private LayoutInflater inflater;
	private int photoId;
	public DisplayImageOptions imageOptions;
	private HorizontalListView thumbList;
	private ThumbnailAdapter thumbAdapter;
	private PhotoPagerAdapter pagerAdapter;
	private TextView messageView;
	private ProgressBar loadingProgress;
	private ImageButton backButton;
	private TextView titleView;

	public List<ImageView> imageViews = new ArrayList<>();
	private ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener requestHelper = new FadeInDisplayListener();

	private List<ImageView> cachedViews = new ArrayList();
	private List<Bitmap> bitmaps = new ArrayList<>();
	private ViewGroup container;
	/**
	 * Index of the selected photo. The pager listener and thumbnail clicks write it, and
	 * ThumbnailAdapter reads it to enlarge one thumbnail.
	 */
	public int currentIndex = 0;
	private String type;
	
	 @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_company_photo_team);
		context = this;

		// initView runs first so that the title view and back button exist before the intent
		// extras and the click handler are applied.
		initView();
		photoId = getIntent().getIntExtra("id",-1);
		titleView.setText(getIntent().getStringExtra("title"));
		type = getIntent().getStringExtra("type");
		bindEvents();
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisc(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		getLayoutInflater();
		// inflater and imageOptions are set before loadPhotos because its success callback uses
		// both.
		inflater = LayoutInflater.from(this);
		loadPhotos();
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


	public void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	//加载数据
	public final void loadPhotos() {
		// The progress bar and message show until a response arrives; after a failure the message
		// stays visible with the load_fail text.
		loadingProgress.setVisibility(View.VISIBLE);
		messageView.setVisibility(View.VISIBLE);
		String url;
		if ("guide".equals(type)) {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/photo/item/" + photoId);
		} else {
			url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/company/photo/item/" + photoId);
		}

		Log.e("TAG", "getPhoto: " + url);
		new AuthRequest(context, Request.Method.GET, url, "", false) {
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject o = new JSONObject(result);
					if(o.getInt("code") == 0){
						JSONObject des = o.getJSONObject("data");
						JSONArray array = des.getJSONArray("list");
						// An empty list shows a toast but still goes on to refresh both adapters
						// and hide the loading views.
						if(array.length() == 0){
							ToastUtil.showCenterToast(getApplicationContext(), "没有照片");
						}
						for(int i=0;i<array.length();i++){
							JSONObject object = array.getJSONObject(i);
							// Each photo inflates its own layout and keeps only that layout's
							// ImageView, which becomes one page of the pager.
							View v = inflater.inflate(R.layout.myqrcode, null);
							ImageView imageView = (ImageView) v.findViewById(R.id.qr_img);
							ImageLoader.getInstance().displayImage(object.getString("path"), imageView,
									imageOptions);
							imageViews.add(imageView);
							String path = object.getString("path");
							paths.add(path);
						}
						pagerAdapter.notifyDataSetChanged();
						thumbAdapter.notifyDataSetChanged();
						//改变进度条的显示
						loadingProgress.setVisibility(View.GONE);
						//改变提示文字的显示
						messageView.setVisibility(View.GONE);
					}else{
						//改变进度条的显示
						loadingProgress.setVisibility(View.GONE);
						//改变提示文字的显示
						messageView.setVisibility(View.GONE);
						// A non-zero code shows the server's message field; if that field is
						// absent, getString throws and the catch sets the load-fail text.
						ToastUtil.showCenterToast(context, o.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					//改变进度条的显示
					loadingProgress.setVisibility(View.GONE);
					//改变提示文字的显示
					messageView.setText(getString(R.string.load_fail));

				}
			}

			@Override
			public void onError(VolleyError error) {
				//改变进度条的显示
				loadingProgress.setVisibility(View.GONE);
				//改变提示文字的显示
				messageView.setText(getString(R.string.load_fail));

			}

		};
	}

	public void initView() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		titleView = (TextView) findViewById(R.id.title);

		loadingProgress = (ProgressBar) findViewById(R.id.message_progressBar);
		messageView = (TextView) findViewById(R.id.message_tv);
		//获取viewpager
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		//缩略图
		thumbList = (HorizontalListView) findViewById(R.id.listView);

		pagerAdapter = new PhotoPagerAdapter();

		viewPager.setAdapter(pagerAdapter);

		thumbAdapter = new ThumbnailAdapter();

		thumbList.setAdapter(thumbAdapter);

		//给viewPager添加页面改变的监听器，让缩略图实时变大或变小
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				//页号对图片数量取模，得到当前图片下标
				int num = 0;
				// Because getCount equals imageViews.size(), every position is below the size and
				// the modulo returns the position itself; for example, position 2 of 5 photos
				// gives index 2.
				num = position % imageViews.size();
				currentIndex = num;
				// Refreshing the strip applies the enlarged size at the new currentIndex, and
				// setSelection scrolls the strip to that thumbnail.
				thumbAdapter.notifyDataSetChanged();
				thumbList.setSelection(num);
			}
		});

	}

	//缩略图适配器
	public class ThumbnailAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			return paths == null ? 0 : paths.size();
		}


		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ThumbnailHolder holder;
			if(convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.activity_company_photo_team_item, null);
				holder = new ThumbnailHolder();


				holder.image = (RoundHomeImgView) convertView.findViewById(R.id.photo);
				convertView.setTag(holder);
			}else {
				holder = (ThumbnailHolder) convertView.getTag();
			}
			if(paths.size() > 0){
				if (position == currentIndex) {
					//放大当前选择的项
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 250);
					holder.image.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(getItem(position), holder.image, imageOptions);
				} else {
					//其余项正常显示
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(300, 200);
					holder.image.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(getItem(position), holder.image, imageOptions);
				}
				holder.image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						currentIndex = position;
						// When this changes the page, the pager calls onPageSelected, which
						// refreshes the strip with the new selection.
						viewPager.setCurrentItem(position);
					}
				});
			}

			return convertView;
		}  
		
		@Override 
		public String getItem(int position) {
			return paths.get(position);
		}


		//缩略图ViewHolder缓存类
		private final class ThumbnailHolder{
			public RoundHomeImgView image;
		}
	}

	public class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the stored ImageView itself, so the check is by identity.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			int num = 0;
			// 对ViewPager页号求模取出View列表中要显示的项
			num = Math.abs(position % imageViews.size());
			ImageView view = (ImageView) imageViews.get(num);
			// 如果View已经在之前添加到了一个父组件,则必须先remove,否则会抛出IllegalStateException。
			ViewParent vp = view.getParent();
			// destroyItem leaves views attached, so a view that comes back into range may still be
			// inside the container; it is detached here before it is added again.
			if (vp != null) {
				ViewGroup parent = (ViewGroup) vp;
				parent.removeView(view);
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}
	}
}
