/*
 * Shows one guide's profile screen. onCreate reads a guide id and a type string from the launching
 * intent, finds the views, wires the click handlers and then starts two authenticated GET
 * requests. The detail request fills the header, prices, person count and an HTML introduction,
 * and switches between the content layout, progress bar and warning text. The rate request appends
 * up to four reviews to the shared rates list, which the inner adapter renders and
 * measureListHeight sizes. Type "1" hides the price rows and sends the order button to a booking
 * screen; any other type shows prices and sends it to a consult screen.
 */
package net.syrivik.mima96.activity.teacher;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.bumptech.glide.Glide;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.company.CompanyGuideActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.GuideRate;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherInforActivity extends Activity {

    public ImageButton backButton;
    public TextView titleText;
    public TextView personCountText;
    public ImageView shareButton,headerImage;
    public RoundHomeImgView guideImage;
    public TextView guideNameText;
    public TextView guideIntroText;
    public TextView guideIntroText2;
    public TextView goodAtText;

    public TextView priceText;
    public TextView originalPriceText;

    public DisplayImageOptions displayOptions;
    /**
     * Read from the "id" extra, and 0 when that extra is absent; both request URLs end with it.
     */
    public int guideId;
    /**
     * Read from the "type" extra and may be null; only the exact string "1" selects the booking
     * variant, so null or any other value gets the consult variant with prices.
     */
    public String type;
    public Context context;
    /**
     * Assigned only in the detail request's success path; the company link, rate layout and order
     * button handlers all read their ids from it.
     */
    public GuidesNew guide;
    public WebView introWebView;
    public LinearLayout infoLayout;

    public TextView moreText;
    /**
     * Picks the info layout height after the detail loads: true keeps wrap-content, false fixes it
     * at 100dp. Nothing shown here sets it to false.
     */
    public boolean compactLayout = true;


    public ListView rateListView;
    /**
     * Shared state: getList appends to it, while GuideRateAdapter and measureListHeight read it
     * directly at call time.
     */
    public List<GuideRate> rates = new ArrayList<>();
    public GuideRateAdapter rateAdapter;

    public TextView orderButton, evaluateButton;

    public ProgressBar loadingProgress;
    public TextView warningText;
    public RelativeLayout contentLayout;
    public RelativeLayout rateLayout,priceLayout,priceLayout2;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.teacher_infor_activity);
        // The guide avatar shows the same placeholder while loading and on failure, and is cached
        // in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        context = this;
        Intent intent = getIntent();
        guideId = intent.getIntExtra("id", 0);
        type = intent.getStringExtra("type");

        // initView must run first, because bindEvents attaches listeners to the fields it assigns
        // and both request callbacks write to those views.
        initView();
        bindEvents();
        // The two requests are independent and asynchronous, so the detail and rate responses can
        // arrive in either order.
        loadGuideDetail();
        getList();
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);
        titleText = (TextView) findViewById(R.id.title);
        shareButton = (ImageView) findViewById(R.id.share_infor);
        headerImage = (ImageView) findViewById(R.id.header_img);
        guideImage = (RoundHomeImgView) findViewById(R.id.guide_img);
        guideNameText = (TextView) findViewById(R.id.guide_name);
        guideIntroText = (TextView) findViewById(R.id.guide_intro);
        guideIntroText2 = (TextView) findViewById(R.id.guide_intros);
        personCountText = (TextView) findViewById(R.id.person_count);
        goodAtText = (TextView) findViewById(R.id.goodAt);
        priceText = (TextView) findViewById(R.id.price);
        originalPriceText = (TextView) findViewById(R.id.original_price);
        introWebView = (WebView) findViewById(R.id.webView);
        infoLayout = (LinearLayout) findViewById(R.id.linearLayout);
        moreText = (TextView) findViewById(R.id.more);
        rateListView = (ListView) findViewById(R.id.listView);
        rateAdapter = new GuideRateAdapter();
        // The adapter is attached before any data exists; getCount returns 0 until getList adds
        // items.
        rateListView.setAdapter(rateAdapter);
        orderButton = (TextView) findViewById(R.id.order);
        evaluateButton = (TextView) findViewById(R.id.evaluate);
        loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
        warningText = (TextView) findViewById(R.id.warning);
        contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout0);

        rateLayout= (RelativeLayout) findViewById(R.id.relativeLayout);

        priceLayout= (RelativeLayout) findViewById(R.id.relativeLayout_price);
        priceLayout2= (RelativeLayout) findViewById(R.id.relativeLayout_price2);
        // Booking-type guides hide both price rows, and the detail callback also skips filling
        // prices for this type.
        if ("1".equals(type)) {
            priceLayout.setVisibility(View.GONE);
            priceLayout2.setVisibility(View.GONE);

        }
    }

    public class GuideRateAdapter extends BaseAdapter {
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener bitmapCache = new FadeInDisplayListener();
        /**
         * Review avatars fall back to the app icon while loading, on failure, and for an empty or
         * null URI.
         */
        public DisplayImageOptions iconOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon)
                .showImageOnFail(R.drawable.icon)
                .showImageForEmptyUri(R.drawable.icon)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        @Override
        public int getCount() {
            return rates.size();
        }

        @Override
        public Object getItem(int position) {
            return rates.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across changes to rates.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RateViewHolder holder;
            if (null == convertView) {
                convertView = LayoutInflater.from(context).inflate(R.layout.teacher_order_guide_rate_item, parent, false);
                holder = new RateViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.name);
                holder.timeText = (TextView) convertView.findViewById(R.id.time);
                holder.contentText = (TextView) convertView.findViewById(R.id.content);
                holder.avatar = (RoundHomeImgView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            }else {
                holder = (RateViewHolder) convertView.getTag();

            }
            if(rates.size()>0)
            {
                // The row shows whatever rates holds at the moment the list or measureListHeight
                // asks for it.
                GuideRate rate= rates.get(position);
                holder.nameText.setText(rate.getUserInfo().getName());
                holder.timeText.setText(rate.getCreatedAt());
                holder.contentText.setText(rate.getRatingText());
                Log.i("photo",rate.getUserInfo().getPhotoM()+"");
                ImageLoader.getInstance().displayImage(rate.getUserInfo().getCoverPath(), holder.avatar, iconOptions);

            }

            return convertView;
        }
    }

    public static class RateViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView contentText;
        public RoundHomeImgView avatar;

    }



    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Opens the company guide page with the guide's own id, its subcompany id, and the company
        // name as the title.
        guideIntroText2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, CompanyGuideActivity.class);
                intent.putExtra("id", guide.getId());
                intent.putExtra("companyId", guide.getSubcompanyId());
                intent.putExtra("title", guide.getCompanyName());
                startActivity(intent);
            }
        });

        rateLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The full review list is keyed by the guide's user id rather than the guideId
                // used by the requests here, and keeps the same type.
                Intent intent = new Intent(context, TeacherOrderGuideRateActivity.class);
                intent.putExtra("id", guide.getUserId());
                intent.putExtra("type", type);
                startActivity(intent);
            }
        });


        orderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a toast and the LoginByWxActivity screen instead of an order screen,
                // and no analytics event is recorded for them.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(context, LoginByWxActivity.class);
                    startActivity(intent);
                    return;
                }

                //预约订单
                if ("1".equals(type)) {
                    // Both branches record a Countly event with count 1 and the same segmentation:
                    // the app version prefixed with "Android", and the platform.
                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("ORDER_COURSE", map, 1);
                    // The booking screen receives the user id under the "id" key plus the guide's
                    // display name.
                    Intent intent = new Intent(context, TeacherOrderGuideSubmitActivity.class);
                    intent.putExtra("id", guide.getUserId());
                    intent.putExtra("name", guide.getName());
                    startActivity(intent);

                } else {

                    //咨询订单
                    Map<String, Object> map = new HashMap<>();
                    map.put("appVersion", "Android" + CrashApplication.version);
                    map.put("appPlat", "Android");
                    Countly.sharedInstance().events().recordEvent("ORDER_CONSULT",map,1);
                    // The consult screen receives the user id under the "userId" key, which
                    // differs from the booking branch, together with the type.
                    Intent intent = new Intent(context, TeacherOrderActivity.class);
                    intent.putExtra("userId", guide.getUserId());
                    intent.putExtra("type", type);
                    startActivity(intent);
                    return;
                }

            }
        });
    }

    /**
     * Only an empty or null url takes the blurred path, where the default resource is decoded and
     * blurred synchronously on the calling thread. A non-empty url goes to Glide with the
     * application context, so that image is shown without the blur. A null context or view does
     * nothing.
     */
    public static void blurBgPic(final Context mContext, final ImageView bgImv, final String url, final int defRes) {
        if (mContext != null && bgImv != null) {
            if (TextUtils.isEmpty(url)) {
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), defRes);
                bmp = blurBitmap(bmp, mContext.getApplicationContext());
                bgImv.setImageBitmap(bmp);
                return;
            }
            Glide.with(mContext.getApplicationContext()).load(url).into(bgImv);
        }
    }
    public final void  loadGuideDetail(){

        // The path ends with the guide id and type, so id 12 and type "1" give detail/12/1 before
        // appendAppParams adds its parameters; a null type is concatenated as the text "null".
        String url = UrlBuilder.appendAppParams("https://api.guides.example/apiv3/app/a2i/guide/detail/" + guideId + "/" + type);
         Log.e("TAG", "requsetData: "+url );
        new AuthRequest(context, Request.Method.GET, url, "guide_detail_intro", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // A transport error hides content and progress and shows a fixed failure message
                // in the warning text.
                contentLayout.setVisibility(View.GONE);
                loadingProgress.setVisibility(View.GONE);
                warningText.setVisibility(View.VISIBLE);
                warningText.setText("加载失败");
            }

            @Override
            public void onSuccess(String s) {
                Log.i("TAG", "onMySuccess: "+s);
                try {
                    JSONObject json = new JSONObject(s);
                    // Only code 0 counts as success; any other code shows the response's message
                    // field instead of the content.
                    if (json.getInt("code") == 0) {
                        json = new JSONObject(s);

                        ObjectMapper objectMapper = new ObjectMapper();
                        // Unknown properties are ignored, so extra server fields in item do not
                        // make readValue throw.
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        // The prices are read from data itself, while the guide fields come from
                        // data.item.
                        JSONObject object=json.getJSONObject("data");
                        JSONObject object1=object.getJSONObject("item");
                        guide = objectMapper.readValue(object1.toString(), GuidesNew.class);

                        ImageLoader.getInstance().displayImage(guide.getCoverPath(), guideImage, displayOptions);
                        blurBgPic(context, headerImage, guide.getCoverPath(), R.drawable.bg);
                        guideNameText.setText(guide.getName());
                        titleText.setText(guide.getName());
                        guideIntroText.setText(guide.getBrief());

                        // Commas in the specialities become middle-dot separators, so "a,b" shows
                        // as "a · b". A null goodAt throws here and lands in the catch block with
                        // the load-failure state.
                        goodAtText.setText(guide.getGoodAt().replaceAll(",", " · "));
                        if (!"1".equals(type)) {
                            priceText.setText("¥" + object.getString("present_price") + "元");
                            originalPriceText.setText("¥" + object.getString("original_price"));
                            // When the two price strings are equal the original price is hidden;
                            // otherwise it is shown struck through. setFlags replaces the paint's
                            // flags, so only strike-through and anti-aliasing stay set.
                            if(object.getString("present_price").equals(object.getString("original_price"))){
                                originalPriceText.setVisibility(View.GONE);
                            }
                            else
                            {
                                originalPriceText.setVisibility(View.VISIBLE);
                                originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            }
                            personCountText.setText(guide.getPersonCount() + "人咨询过");
                        } else {
                            personCountText.setText(guide.getPersonCount() + "人预约过");
                        }



                        // Emphasise the leading count in the person-count text
                        int size=(guide.getPersonCount()+"").length();
                        // size is the number of characters in the count, so a count of 125 styles
                        // the first three characters. trim keeps the count at index 0, where the
                        // spans start.
                        String str=personCountText.getText().toString().trim();
                        SpannableString spanString = new SpannableString(str);
                        // true makes 18 a dip size rather than pixels; SPAN_EXCLUSIVE_EXCLUSIVE
                        // keeps the styling from spreading to text inserted at either edge.
                        AbsoluteSizeSpan span = new AbsoluteSizeSpan(18,true);
                        spanString.setSpan(span, 0, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ForegroundColorSpan span1=new ForegroundColorSpan(Color.parseColor("#333333"));
                        spanString.setSpan(span1, 0, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        StyleSpan span2=new StyleSpan(android.graphics.Typeface.BOLD);
                        spanString.setSpan(span2, 0, size, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        personCountText.setText(spanString);
                        orderButton.setVisibility(View.VISIBLE);
                        // The introduction HTML is wrapped in a page whose style stretches every
                        // img to the WebView width.
                        String html="<html>\n" +
                                "<head>\n" +
                                "\t<style>\n" +
                                "\timg{width:100%}" +
                                "\t</style>\n" +
                                "\t</head><body>"+guide.getIntroduction()+
                                "  </body>\n" +
                                "</html>";
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to another app.
                        introWebView.setWebViewClient(new WebViewClient());
                        introWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                        // With a null base URL, relative paths in the introduction resolve against
                        // about:blank; the page is read as UTF-8.
                        introWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8",null);

                        if (compactLayout) {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
                            // Both branches use 20dp side margins; at density 3 that is 20 * 3 +
                            // 0.5 truncated to 60 px.
                            layoutParams.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
                            infoLayout.setLayoutParams(layoutParams);
                        } else {
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 100), 1.0f);
                            layoutParams.setMargins(dip2px(context, 20), 0, dip2px(context, 20), 0);
                            infoLayout.setLayoutParams(layoutParams);
                        }
                        // Content becomes visible only after every field above is filled without
                        // an exception.
                        contentLayout.setVisibility(View.VISIBLE);
                        loadingProgress.setVisibility(View.GONE);
                        warningText.setVisibility(View.GONE);
                    }
                    else {
                        // On a non-zero code the server message is shown as a toast and in the
                        // warning text.
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        contentLayout.setVisibility(View.GONE);
                        loadingProgress.setVisibility(View.GONE);
                        warningText.setVisibility(View.VISIBLE);
                        warningText.setText(json.getString("message"));

                    }
                } catch (Exception e) {
                    // Any JSON, Jackson or null failure in the success path ends here and shows
                    // the localized load_fail string.
                    e.printStackTrace();
                    contentLayout.setVisibility(View.GONE);
                    loadingProgress.setVisibility(View.GONE);
                    warningText.setVisibility(View.VISIBLE);
                    warningText.setText(getString(R.string.load_fail));
                }

            }
        };
    }

    /**
     * Sizes the ListView to show every row at once, by building each row through the adapter with
     * no recycled view, measuring it and adding dividers between rows. Four rows of 120px with a
     * 2px divider give 4 * 120 + 2 * 3 = 486px. It must run after rates changes, because getView
     * reads rates directly.
     */
    public final void measureListHeight() {
        ListAdapter listAdapter = rateListView.getAdapter();
        if (listAdapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, rateListView);
            // Zero encodes an UNSPECIFIED MeasureSpec for both dimensions, so each row reports its
            // natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = rateListView.getLayoutParams();
        params.height = totalHeight + (rateListView.getDividerHeight() * (listAdapter.getCount() - 1));
        rateListView.setLayoutParams(params);
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 before truncation so positive
     * values round to nearest: 20dp at density 2.625 gives 52.5 + 0.5 = 53.
     */
    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public void getList() {
        // Asks for at most four reviews for this guide and type, passing the current user's id.
        String url = UrlBuilder.appendAppParams("https://api.guides.example/apiv3/app/a2i/guide/rate/list/" + guideId + "/" + type + "?pageSize=" + 4+"&userId="+CrashApplication.getInstance().getUid());
        Log.i("url=",url);
        new AuthRequest(context, Request.Method.GET, url, "guide_rate_list", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // Errors are only logged, and the rate section is left as it was.
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject json = new JSONObject(s);

                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject object=json.getJSONObject("data");
                    JSONArray array = object.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject objectList = array.getJSONObject(i);
                        // Each entry is parsed on its own, with the same lenient mapper settings
                        // as the detail request.
                        GuideRate item = objectMapper.readValue(objectList.toString(), GuideRate.class);
                        // contains uses GuideRate's equals, so an item the list already holds is
                        // skipped and repeated loads do not duplicate rows.
                        if (!rates.contains(item)) {
                            rates.add(item);
                        }
                    }
                    // With no reviews the rate section is hidden and disabled, so its click
                    // handler cannot open the full list.
                    if(rates.size()==0)
                    {
                        rateLayout.setEnabled(false);
                        rateLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        rateLayout.setEnabled(true);
                        rateLayout.setVisibility(View.VISIBLE);
                    }
                    // count is the server's total review count, which can exceed the at most four
                    // rows shown.
                    evaluateButton.setText("咨询评价 ("+object.getInt("count")+")");
                    // The height is measured before notifyDataSetChanged, and this works because
                    // measureListHeight reads rates through the adapter directly.
                    measureListHeight();
                    rateAdapter.notifyDataSetChanged();
                    Log.i("size=",rates.size()+"");

                } catch (Exception e) {
                    // Items added before a failing entry stay in rates, but the visibility, count
                    // text and height updates after the loop are skipped.
                    e.printStackTrace();
                }

            }
        };
    }
    /**
     * Returns a new ARGB_8888 bitmap holding a blurred copy of the input and only reads the input
     * bitmap. Drawing the source into a 4-byte-per-pixel bitmap first matches the U8_4 element the
     * blur script works on. ScriptIntrinsicBlur needs API 17, hence the annotation.
     */
    @TargetApi(17)
    public static Bitmap blurBitmap(Bitmap bitmap, Context context) {
        Bitmap overlay = Bitmap.createBitmap(
                bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(overlay);
        Paint paint = new Paint();
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColorFilter(new PorterDuffColorFilter(0, PorterDuff.Mode.SRC_ATOP));
        canvas.drawBitmap(bitmap, 0, 0, paint);
        RenderScript rs = RenderScript.create(context.getApplicationContext());
        Allocation input = Allocation.createFromBitmap(
                rs,
                overlay,
                Allocation.MipmapControl.MIPMAP_NONE,
                Allocation.USAGE_SCRIPT
        );
        Allocation output = Allocation.createTyped(rs, input.getType());
        ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        script.setInput(input);
        // The radius is in pixels, and the intrinsic accepts values above 0 up to 25.
        script.setRadius(10f);
        script.forEach(output);
        // The blurred pixels are written back over the copy, so the caller's bitmap is never
        // touched.
        output.copyTo(overlay);
        // Destroying the RenderScript context after the copy releases its allocations and script.
        rs.destroy();
        return overlay;
    }
    // Removes the style attribute from every <img> tag in the given HTML.
    public static String getStr(String str) {
        String returnStr="";
        // Splitting on "<img" leaves the text before the first tag as chunk 0, which is copied
        // unchanged, and each later chunk gets "<img" put back. For <p>a<img style="w:1" src="x">
        // chunk 1 is  style="w:1" src="x">. style=" sits at index 1, and the closing quote is at
        // index 3 of the text after it, so the chunk becomes   src="x"> and the result is <p>a<img
        // src="x">.
        String[] list=str.split("<img");
        for(int i=0;i<list.length;i++){
            if(i!=0){
                // Each tag's chunk must contain '>', otherwise indexOf gives -1 and substring
                // throws; only the text before that first '>' is searched for style.
                String text=list[i].substring(0, list[i].indexOf(">"));
                if(text.substring(0,text.length()).indexOf("style=\"")!=-1){
                    int width=text.substring(0,text.length()).indexOf("style=\"");
                    int width1=list[i].substring(width+7).indexOf("\"");
                    String s=list[i].substring(0,width)+list[i].substring(width+7).substring(width1+1);
                    list[i]="<img"+s;
                }else{
                    list[i]="<img"+list[i];
                }
                returnStr+=list[i];
            }else{
                returnStr=list[0];
            }
        }
        return returnStr;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly session tracking follows the activity's visible lifetime: it starts here and
        // stops in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
