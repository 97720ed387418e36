/*
 * Shows one company's detail screen. onCreate reads a Company from the intent, finds the views,
 * builds a three-page course pager with empty lists, wires the click handlers, then requests the
 * company detail from the backend. When the response has code 0, courses and photos are parsed
 * with Jackson into shared lists, the company field is replaced with the full record, and initData
 * fills the views and splits the courses into pages of eight. The three list adapters wrap the
 * same page lists that initData fills, so the pages update in place when initData notifies them.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import androidx.annotation.Nullable;

import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.ActivityDetailMapActivity;
import net.syrivik.mima96.activity.WebViewCommonActivity;
import net.syrivik.mima96.domain.Company;
import net.syrivik.mima96.domain.CompanyPhoto;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.ui.FmListView;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.RoundHomeImgView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import androidx.viewpager.widget.PagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class CompanyIntroActivity extends Activity {
    public TextView titleText;
    public TextView nameText;
    public TextView phoneText;
    public TextView addressText;
    public TextView aboutText;
    public TextView expandButton;
    public ProgressBar progressBar;
    public WebView webView;
    /**
     * Flipped by taps on the fold text view. It starts true and is only read inside that click
     * handler.
     */
    public boolean introExpanded = true;
    public ObservableScrollView scrollView;
    public TextView photoWarningText;
    public RoundHomeImgView teamImage;
    public LinearLayout viewTopLayout;
    public RoundHomeImgView companyImageOne;
    public RoundHomeImgView companyImageTwo;
    public LinearLayout contentLayout;
    public FoldTextView introText;
    public ImageView shareImage;
    public RelativeLayout companyLayout;
    /**
     * Filled by loadCompanyDetail from the activity_list array, skipping any entry already present
     * by Course.equals. initData copies it into the three page lists below.
     */
    public ArrayList<Course> courses = new ArrayList<>();
    public ArrayList<CompanyPhoto> photos = new ArrayList<>();
    /**
     * Holds courses 0 to 7. Its adapter keeps this same list instance, so the list must be filled
     * in place and never reassigned.
     */
    public ArrayList<Course> firstCourses = new ArrayList<>();
    /**
     * Holds courses 8 to 15 when there are more than eight.
     */
    public ArrayList<Course> secondCourses = new ArrayList<>();
    /**
     * Holds course 16 onward, with no upper limit. A list of 30 courses puts 14 here.
     */
    public ArrayList<Course> thirdCourses = new ArrayList<>();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions imageOptions;
    public ImageLoadingListener imageDisplayer = new FadeInDisplayListener();
    public Company company;
    public ImageView indicatorOne;
    public ImageView indicatorTwo;
    public ImageView indicatorThree;
    public FmListView firstListView;
    public FmListView secondListView;
    public FmListView thirdListView;
    public WrapContentHeightViewPager viewPager;
    public Context context;
    public LayoutInflater layoutInflater;
    /**
     * The three inflated list pages in pager order. PageViewAdapter adds and removes them by
     * position.
     */
    public ArrayList<View> pageViews;
    public CourseAdapter firstAdapter;
    public CourseAdapter secondAdapter;
    public CourseAdapter thirdAdapter;
    public RelativeLayout teamLayout;
    /**
     * False clamps the intro web view box to 100dp high, and true lets it wrap its content. Both
     * initData and the expand button read this flag.
     */
    public boolean contentExpanded = false;
    public ImageButton backButton;

    /**
     * Must run after initView because it dereferences the view fields. The handlers read company
     * and photos when tapped, not when bound, so they see the data loaded later by
     * loadCompanyDetail.
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        introText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (introExpanded) {
                    introExpanded = false;
                    introText.setFullString(company.getIntroductionSimple());
                } else {
                    introExpanded = true;
                    introText.setFullString(company.getIntroductionSimple());
                }
            }
        });
        phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the mobile number of the current company record. dialNumber falls back to
                // the system dialer when the reflective call cannot be made.
                dialNumber(company.getMobilephone());

            }
        });
        addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The map screen needs both values. If either the city or the address is null, a
                // centred toast is shown instead.
                if (company.getCityName() != null && company.getAddress() != null) {
                    Intent intent = new Intent(context, ActivityDetailMapActivity.class);
                    intent.putExtra("place", company.getAddress());
                    intent.putExtra("city", company.getCityName());
                    startActivity(intent);
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.activity_detail_no_address));
                }
            }
        });
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the title and the URL come from string resources, and the flag extra is the
                // fixed value "message".
                Intent intent = new Intent(context, WebViewCommonActivity.class);
                intent.putExtra("title", getString(R.string.abort_us));
                intent.putExtra("url", getString(R.string.abount_url));
                intent.putExtra("flag", "message");
                startActivity(intent);
            }
        });
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        companyImageOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyPhotoTeamActivity.class);
                // Reads photos when tapped. initData hides this view when the list is empty,
                // because get(0) on an empty list throws.
                intent.putExtra("title", photos.get(0).getTitle());
                intent.putExtra("id", photos.get(0).getId());
                startActivity(intent);
            }
        });
        companyImageTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses index 1, so it relies on initData hiding this view when there are fewer
                // than two photos. Unlike the first image, it also passes type "company".
                Intent intent = new Intent(context, CompanyPhotoTeamActivity.class);
                intent.putExtra("title", photos.get(1).getTitle());
                intent.putExtra("id", photos.get(1).getId());
                intent.putExtra("type", "company");
                startActivity(intent);
            }
        });
        companyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the whole photo list for this company by its id.
                Intent intent = new Intent(context, CompanyPhotoActivity.class);
                intent.putExtra("id", company.getId());
                intent.putExtra("type", "company");
                startActivity(intent);
            }
        });
        expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // New layout params replace the old ones wholesale, so the 20dp side margins must
                // be set again in both branches. Collapsing sets a fixed 100dp height, and
                // expanding uses WRAP_CONTENT. The button label changes to match the new state.
                if (contentExpanded) {
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 100), 1);
                    layout.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
                    contentLayout.setLayoutParams(layout);
                    contentExpanded = false;
                    expandButton.setText("展开全部");

                } else {
                    LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
                    layout.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
                    contentLayout.setLayoutParams(layout);
                    contentExpanded = true;
                    expandButton.setText("收起");

                }
            }
        });
    }

    /**
     * Multiplies by the screen density and adds 0.5 before the int cast truncates, which rounds to
     * the nearest pixel. For example, 13dp at density 1.5 gives 19.5 + 0.5 = 20.0, which becomes
     * 20.
     */
    public int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Called only from the success path of loadCompanyDetail, after company has been replaced and
     * courses and photos filled. The course split appends to the page lists without clearing them
     * first.
     */
    public void initData() {
        titleText.setText(company.getName() + "分公司介绍");
        // Wraps the HTML introduction in a minimal page whose CSS makes every img fill the width,
        // so embedded pictures fit the column.
        String htmlData = "<html>\n" +
                "<head>\n" +
                "\t<style>\n" +
                "\timg{width:100%}" +
                "\t</style>\n" +
                "\t</head>" +
                "<body>" + company.getIntroduction() +
                "  </body>\n" +
                "</html>";
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // With a null base URL the page loads as about:blank, so relative links in the
        // introduction have no base to resolve against.
        webView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
        // Applies the current contentExpanded state, which is false on first load, so the intro
        // box starts at 100dp.
        if (contentExpanded) {
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layout.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
            contentLayout.setLayoutParams(layout);
        } else {
            LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dip2px(context, 100), 1);
            layout.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
            contentLayout.setLayoutParams(layout);
        }
        nameText.setText(company.getContact());
        phoneText.setText(company.getMobilephone());
        addressText.setText(company.getAddress());
        // A null cover path hides both the team layout and its image. Otherwise the image loader
        // fetches the cover asynchronously, using the shared options and the fade-in listener.
        if (company.getCoverPath() == null) {
            teamLayout.setVisibility(View.GONE);
            teamImage.setVisibility(View.GONE);
        } else {
            teamLayout.setVisibility(View.VISIBLE);
            teamImage.setVisibility(View.VISIBLE);
            imageLoader.displayImage(company.getCoverPath(), teamImage, imageOptions, imageDisplayer);
        }
        // With no photos, the warning text shows and both images are hidden. With one photo, only
        // the first image is loaded. With two or more, the first two are shown and any others are
        // not displayed here.
        if (photos.size() > 0) {
            photoWarningText.setVisibility(View.GONE);
            if (photos.size() == 1) {
                imageLoader.displayImage(photos.get(0).getCoverPath(), companyImageOne, imageOptions, imageDisplayer);
                companyImageTwo.setVisibility(View.GONE);
            } else {
                companyImageOne.setVisibility(View.VISIBLE);
                companyImageTwo.setVisibility(View.VISIBLE);
                imageLoader.displayImage(photos.get(0).getCoverPath(), companyImageOne, imageOptions, imageDisplayer);
                imageLoader.displayImage(photos.get(1).getCoverPath(), companyImageTwo, imageOptions, imageDisplayer);
            }
        } else {
            //隐藏
            photoWarningText.setVisibility(View.VISIBLE);
            companyImageOne.setVisibility(View.GONE);
            companyImageTwo.setVisibility(View.GONE);
        }
        // Pages hold at most eight courses, except the third, which takes all the rest. For
        // example, 20 courses go 0–7 to the first page, 8–15 to the second and 16–19 to the third.
        // 12 courses fill the first page and put 8–11 on the second. 5 courses all go on the first
        // page.
        if (courses.size() > 16) {
            viewTopLayout.setVisibility(View.VISIBLE);

            for (int i = 16; i < courses.size(); i++) {
                thirdCourses.add(courses.get(i));
            }
            for (int i = 8; i < 16; i++) {
                secondCourses.add(courses.get(i));
            }
            for (int i = 0; i < 8; i++) {
                firstCourses.add(courses.get(i));
            }
        } else if (courses.size() > 8) {
            viewTopLayout.setVisibility(View.VISIBLE);
            for (int i = 8; i < courses.size(); i++) {
                secondCourses.add(courses.get(i));
            }
            for (int i = 0; i < 8; i++) {
                firstCourses.add(courses.get(i));
            }
        } else if (courses.size() > 0) {
            viewTopLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < courses.size(); i++) {
                firstCourses.add(courses.get(i));
            }
        } else {
            // With no courses the whole pager area is hidden.
            viewTopLayout.setVisibility(View.GONE);
        }
        // All three adapters wrap the lists just filled, so notifying them redraws every page,
        // including the empty ones.
        firstAdapter.notifyDataSetChanged();
        secondAdapter.notifyDataSetChanged();
        thirdAdapter.notifyDataSetChanged();

    }

    /**
     * Requires layoutInflater to be set first, which onCreate does. It looks up every view,
     * inflates the same list layout three times so each page has its own listView, and finally
     * builds the adapters via setViewPagerData.
     */
    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);
        shareImage = (ImageView) findViewById(R.id.share_infor);
        titleText = (TextView) findViewById(R.id.title);
        nameText = (TextView) findViewById(R.id.name);
        phoneText = (TextView) findViewById(R.id.phone);
        addressText = (TextView) findViewById(R.id.address);
        aboutText = (TextView) findViewById(R.id.aboutAT);
        expandButton = (TextView) findViewById(R.id.all);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The progress bar stays visible until the response is handled. The success path hides it,
        // and so do the parse-error and network-error paths.
        progressBar.setVisibility(View.VISIBLE);
        webView = (WebView) findViewById(R.id.webView);
        contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
        scrollView = (ObservableScrollView) findViewById(R.id.scrollView);
        photoWarningText = (TextView) findViewById(R.id.photo_wraning);
        teamImage = (RoundHomeImgView) findViewById(R.id.team_img);
        companyImageOne = (RoundHomeImgView) findViewById(R.id.company_img1);
        companyImageTwo = (RoundHomeImgView) findViewById(R.id.company_img2);
        teamLayout = (RelativeLayout) findViewById(R.id.relativeLayout_team);
        companyLayout = (RelativeLayout) findViewById(R.id.relativeLayout_company);
        viewTopLayout = (LinearLayout) findViewById(R.id.ll_viewtop);
        introText = (FoldTextView) findViewById(R.id.normal);
        indicatorOne = (ImageView) findViewById(R.id.image1);
        indicatorTwo = (ImageView) findViewById(R.id.image2);
        indicatorThree = (ImageView) findViewById(R.id.image3);
        viewPager = (WrapContentHeightViewPager) findViewById(R.id.viewpager);
        pageViews = new ArrayList<View>();
        // Inflated with no parent. The pager adapter attaches each page to the container later, in
        // instantiateItem.
        View firstPage = layoutInflater.inflate(R.layout.activity_company_intro_list, null);
        View secondPage = layoutInflater.inflate(R.layout.activity_company_intro_list, null);
        View thirdPage = layoutInflater.inflate(R.layout.activity_company_intro_list, null);
        pageViews.add(firstPage);
        pageViews.add(secondPage);
        pageViews.add(thirdPage);
        firstListView = (FmListView) firstPage.findViewById(R.id.listView);
        secondListView = (FmListView) secondPage.findViewById(R.id.listView);
        thirdListView = (FmListView) thirdPage.findViewById(R.id.listView);
        viewPager.setObjectForPosition(firstPage, 0);
        viewPager.setObjectForPosition(secondPage, 1);
        viewPager.setObjectForPosition(thirdPage, 2);
        setViewPagerData();
    }

    /**
     * The order matters here. imageOptions, context and layoutInflater must exist before initView,
     * and company must be read before loadCompanyDetail uses its id. The image options show a
     * loading drawable while fetching, a placeholder for empty or failed URIs, and cache in memory
     * and on disk.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_intro);
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisk(true).build();
        context = this;
        layoutInflater = getLayoutInflater();
        company = (Company) getIntent().getSerializableExtra("company");
        initView();
        bindEvents();
        loadCompanyDetail();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking is started and stopped in step with the activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Creates the pager adapter and the three course adapters while the page lists are still
     * empty. initData later fills those lists and notifies the adapters. The page listener keeps
     * the three indicator dots in step with the visible page.
     */
    public void setViewPagerData() {
        PageViewAdapter pageAdapter = new PageViewAdapter();
        viewPager.setAdapter(pageAdapter);
        firstAdapter = new CourseAdapter(context, firstCourses);
        firstListView.setAdapter(firstAdapter);
        secondAdapter = new CourseAdapter(context, secondCourses);
        secondListView.setAdapter(secondAdapter);
        thirdAdapter = new CourseAdapter(context, thirdCourses);
        thirdListView.setAdapter(thirdAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page's dot gets the home_course_point drawable and the other two
                // get coner2. Positions outside 0–2 change nothing.
                if (position == 0) {
                    viewPager.setCurrentItem(0);
                    indicatorOne.setBackgroundResource(R.drawable.home_course_point);
                    indicatorTwo.setBackgroundResource(R.drawable.coner2);
                    indicatorThree.setBackgroundResource(R.drawable.coner2);
                } else if (position == 1) {
                    viewPager.setCurrentItem(1);
                    indicatorOne.setBackgroundResource(R.drawable.coner2);
                    indicatorTwo.setBackgroundResource(R.drawable.home_course_point);
                    indicatorThree.setBackgroundResource(R.drawable.coner2);
                } else if (position == 2) {
                    viewPager.setCurrentItem(2);
                    indicatorOne.setBackgroundResource(R.drawable.coner2);
                    indicatorTwo.setBackgroundResource(R.drawable.coner2);
                    indicatorThree.setBackgroundResource(R.drawable.home_course_point);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Serves the pre-inflated pages from pageViews. Each page view is its own key object, so
     * isViewFromObject compares identity.
     */
    public class PageViewAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the held view for this position and returns that same view as the page key.
            container.addView(pageViews.get(position));
            return pageViews.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews, so the same view can
            // be attached again when the page returns.
            container.removeView(pageViews.get(position));
        }
    }

    /**
     * Keeps a reference to the list it is given, not a copy, so items added by initData appear
     * after notifyDataSetChanged. Rows are inflated with the activity's layoutInflater field.
     */
    public class CourseAdapter extends BaseAdapter {
        public Context context;
        public List<Course> courses;
        public LayoutInflater inflater;

        public CourseAdapter(Context context, List<Course> courses) {
            this.context = context;
            this.courses = courses;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // A null list yields zero rows.
            if (courses != null) {
                return courses.size();
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return courses.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // On the first call a row is inflated and its two text views are cached in the tag.
            // Recycled rows reuse that holder instead of calling findViewById again.
            if (convertView == null) {
                convertView = layoutInflater.inflate(
                        R.layout.activity_company_intro_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.timeView = (TextView) convertView.findViewById(R.id.time);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (courses.size() > 0) {
                // Shows only the text before the first space in startdate, which is the date part
                // of a "date time" value. A value with no space is shown whole.
                viewHolder.timeView.setText("" + courses.get(position).getStartdate().split(" ")[0]);
                viewHolder.titleView.setText(courses.get(position).getTitle());
            }
            return convertView;
        }
    }

    public static class ViewHolder {
        public TextView timeView;
        public TextView titleView;
    }

    /**
     * Downloads the first URL off the main thread. Then, on the main thread, it scales the image
     * to the display width and puts it in teamImage. A null result, or any exception while
     * scaling, shows the scaled placeholder instead.
     */
    public class BitmapLoadTask extends AsyncTask<String, Void, Bitmap> {
        @Override
        public Bitmap doInBackground(String... urls) {
            return loadBitmapFromUrl(urls[0]);
        }

        @Override
        public void onPostExecute(Bitmap bitmap) {
            try {
                if (bitmap == null) {
                    teamImage.setImageBitmap(getPlaceholderBitmap());
                } else {
                    int displayWidth = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
                    int width = bitmap.getWidth();
                    int height = bitmap.getHeight();
                    // The same factor is used on both axes to keep the aspect ratio. For example,
                    // a 1080px display and a 540×300 bitmap give a factor of 2.0, so the image
                    // becomes 1080×600.
                    float scaleWidth = ((float) displayWidth) / width;
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
                    teamImage.setImageBitmap(scaledBitmap);
                }
            } catch (Exception e) {
                teamImage.setImageBitmap(getPlaceholderBitmap());
                e.printStackTrace();
            }
        }

    }

    // Dials through the hidden ITelephony interface obtained by reflection
    public final void dialNumber(String number) {
        // Any of the exceptions caught here is printed, and the system dialer is opened instead.
        Method method = null;
        try {
            // getDeclaredMethod also finds non-public methods, and setAccessible lets the private
            // getter be invoked.
            method = TelephonyManager.class.getDeclaredMethod("getITelephony");

            method.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        // method is still null only when the lookup threw, so the dialer is opened straight away.
        if (method == null) {
            SystemUtils.openDialer(CompanyIntroActivity.this, number);
            return;
        }
        Object telephony = null;
        try {
            // Invokes the getter on the system TelephonyManager, then looks up a dial(String)
            // method on the class of the returned object.
            telephony = method.invoke((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
            telephony.getClass().getDeclaredMethod("dial", String.class).invoke(telephony, number);
            // Returning here skips the dialer fallback below, which runs only when one of the
            // listed exceptions is caught.
            return;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        SystemUtils.openDialer(CompanyIntroActivity.this, number);
    }

    /**
     * Builds the detail URL from the company id, with app parameters added by UrlBuilder. The
     * response is handled in the anonymous AuthRequest subclass. A success parses the data and
     * calls initData, and an error only hides the progress bar.
     */
    public final void loadCompanyDetail() {
        String url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/company/detail/" + company.getId());
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject commonObject = new JSONObject(response);
                    int code = commonObject.getInt("code");
                    // A code of 0 means success. Any other code shows the server's message field
                    // as a toast.
                    if (code == 0) {
                        JSONObject dataObject = commonObject.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown JSON fields are ignored, so extra server fields do not fail the
                        // mapping into Course, CompanyPhoto or Company.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray courseArray = dataObject.getJSONArray("activity_list");
                        for (int i = 0; i < courseArray.length(); i++) {
                            JSONObject courseObject = courseArray.getJSONObject(i);
                            Course course = objectMapper.readValue(courseObject.toString(), Course.class);
                            // Skipping duplicates depends on Course.equals. If a second request
                            // ran, entries already present would not be added again.
                            if (!courses.contains(course)) {
                                courses.add(course);
                            }
                        }
                        JSONArray photoArray = dataObject.getJSONArray("photo_list");
                        for (int i = 0; i < photoArray.length(); i++) {
                            CompanyPhoto photo = objectMapper.readValue(photoArray.get(i).toString(), CompanyPhoto.class);
                            if (!photos.contains(photo)) {
                                photos.add(photo);
                            }
                        }
                       // Replaces the intent's company with the full detail record. This must
                       // happen before initData, which reads it. The click handlers also read this
                       // field when tapped, so they use the new record.
                       company= objectMapper.readValue(dataObject.getJSONObject("company").toString(), Company.class);
                        initData();
                        scrollView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(context, commonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
            }

        };
    }

    public final Bitmap getPlaceholderBitmap() { //根据屏幕宽度缩放占位图
        // Scales the placeholder drawable to the display width with the same uniform factor
        // BitmapLoadTask uses, so fallback images match the size of loaded ones.
        int displayWidth = ((WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE)).getDefaultDisplay().getWidth();
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float scaleWidth = ((float) displayWidth) / width;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleWidth);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    /**
     * Resolves the path through UrlBuilder.backendUrl and makes a blocking HTTP request, so it
     * must run off the main thread, as BitmapLoadTask's background step does. It returns null on
     * any exception or when BitmapFactory cannot decode the stream.
     */
    public final Bitmap loadBitmapFromUrl(String company_img) {
        Bitmap bitmap = null;
        try {
            try {
                URL url = new URL(UrlBuilder.backendUrl(company_img));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoInput(true);
                conn.connect();
                InputStream is = conn.getInputStream();
                bitmap = BitmapFactory.decodeStream(is);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
