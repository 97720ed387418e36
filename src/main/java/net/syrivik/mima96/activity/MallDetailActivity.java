/*
 * Shows one package's detail screen, chosen by the integer "index" extra. onCreate fills four
 * parallel arrays (row names, series ids, activity ids, phase ids) for that index. initView then
 * sets the header text, the list price and a banner scaled to screen width, and fills a list that
 * is stretched to its full height inside the scroll view. loadDate fetches one course by the "id"
 * extra and, on success, stores it in course and shows its amount with thousands commas as the
 * current price. The buy and detail buttons do nothing until that course has arrived; each list
 * row opens an activity detail or an activity list using the arrays at its own position.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.Course;

import org.json.JSONObject;

/**
 * 套餐详情
 */
public class MallDetailActivity extends Activity {

    /**
     * Holds the activity itself; the click listeners, toasts and the adapter use it as their
     * Context.
     */
    public Context context;
    public String title;
    /**
     * Package selector read from the "index" extra, defaulting to 0; onCreate picks the row arrays
     * from it and initView picks the header, price text and banner from it.
     */
    public int index;

    public TextView lastPriceView;
    public TextView nowPriceView;
    /**
     * seriesIds, phaseIds, activityIds and itemNames are parallel: entry i of each describes list
     * row i, so every case in onCreate must give all four the same length.
     */
    public int[] seriesIds;
    public int[] phaseIds;
    public int[] activityIds;
    public String[] itemNames;

    public MallItemAdapter itemAdapter;
    public LayoutInflater inflater;
    public ScrollView scrollView;

    public TextView titleView;
    public TextView title2View;
    public TextView descView;
    public ImageView imageView;
    public TextView detailView;

    public ListView listView;

    public TextView buyButton;

    public ImageButton backButton;

    /**
     * Stays null until loadDate gets a response with code 0 and a non-null "act"; the buy and
     * detail click handlers check it and ignore clicks while it is null.
     */
    public Course course;

    /**
     * Row icons, reused in a cycle by MallItemAdapter.getView when a package has more than four
     * rows.
     */
    public int[] itemIcons = new int[]{R.drawable.mall_item_icon1, R.drawable.mall_item_icon2,
    R.drawable.mall_item_icon3, R.drawable.mall_item_icon4};

    public int[] detailIcons = new int[]{R.drawable.mall_detail_wufu, R.drawable.mall_detail_ai,
    R.drawable.mall_detail_dhaizi, R.drawable.mall_detail_team};

    public String[] wechatUrls1 = new String[]{"1",
            "https://mp.weixin.qq.com/s/ao7QyZ9g6oGB4Mjx1vslxA",
            "https://mp.weixin.qq.com/s/T84pK_pX6WEvUAL0-wwzeA",
            "https://mp.weixin.qq.com/s/n3Mn7wyvym3e-Xw8rhHUmQ",
            "https://mp.weixin.qq.com/s/2-4b5QUPb__NL38hKHZI8g",
            "https://mp.weixin.qq.com/s/XAw0JZwjmEvVcUm8RfhuFQ",
            "https://mp.weixin.qq.com/s/XAw0JZwjmEvVcUm8RfhuFQ",
            "https://mp.weixin.qq.com/s/XAw0JZwjmEvVcUm8RfhuFQ",
            "https://mp.weixin.qq.com/s/v2hVe3ckDeHObO23bT9TYQ"
    };

    public String[] wechatUrls2 = new String[]{"1",
            "https://mp.weixin.qq.com/s/Jvum0eH09RWlGhfPcNIizg",
            "https://mp.weixin.qq.com/s/1UiPkqliYUR3AoGWpCc17Q",
            "https://mp.weixin.qq.com/s/BmWG3_Kdb9JG_bCAwxvqPA",
            "https://mp.weixin.qq.com/s/WJpBt8-AN5dJoeRQFJbQvQ",
            "https://mp.weixin.qq.com/s/kIq-nocMoBQs-Og0-41sKw",
            "https://mp.weixin.qq.com/s/NHaiI7oDHgYXiM0RmuKCBw",
            "https://mp.weixin.qq.com/s/v2hVe3ckDeHObO23bT9TYQ"
    };

    public String[] wechatUrls3 = new String[]{
            "https://mp.weixin.qq.com/s/3zAdPvEkFe3_v9E497suqg",
            "https://mp.weixin.qq.com/s/9cnjiCpIWXnDSmvNjTm5QA",
            "https://mp.weixin.qq.com/s/1ktXNSIxthB_VmK79d5v0Q",
            "https://mp.weixin.qq.com/s/cLwFpQ2A8hRIHXTxuAkPvg"
    };

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call below, so the Countly analytics session covers the time this
        // screen is visible.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * 处理系统字体放大，app也跟着变大的问题
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            // A fontScale other than 1 is forced back to 1 and pushed into the shared Resources,
            // so text sizes ignore the system font setting; once it is 1 again, later calls skip
            // the update.
            if (configuration != null && configuration.fontScale != 1) {//非默认值
                configuration.fontScale = 1;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mall_detail_activity);

        context = this;
        inflater = LayoutInflater.from(this);

        index = getIntent().getIntExtra("index", 0);
        title = getIntent().getStringExtra("title");

        // Only indexes 0 to 5 have a case; each case sets itemNames, seriesIds, activityIds and
        // phaseIds together before initView builds the list from them.
        switch (index){
            case 0:
                itemNames = new String[]{getString(R.string.mall_detail_pm),
                        getString(R.string.mall_detail_pool_mima),
                        getString(R.string.mall_detail_ninesi),
                        getString(R.string.mall_detail_life),
                        getString(R.string.mall_detail_at)
                };
                // Example for case 0, row 0: its course button opens the list for series 1, phase
                // 1, and its detail link opens activity 3893.
                seriesIds = new int[]{1, 1, 1, 1, 1};
                activityIds = new int[]{3893, 3894, 3895, 3896, 3897};
                phaseIds = new int[]{1, 96, 120, 2, 121};
                break;

            case 1:
                itemNames = new String[]{getString(R.string.mall_detail_heart),
                        getString(R.string.mall_detail_mengxiang),
                        getString(R.string.mall_detail_childer),
                        getString(R.string.mall_detail_xiangfen),
                        getString(R.string.mall_detail_body),
                        getString(R.string.mall_detail_oh),
                        getString(R.string.mall_detail_taluo),
                        getString(R.string.mall_detail_mzy),
                        getString(R.string.mall_detail_at)
                };
                seriesIds = new int[]{3, 3, 3, 3, 3, 3, 2, 3, 1};
                activityIds = new int[]{3898, 3899, 3900, 3901, 3902, 3903, 3905, 3906, 3897};
                phaseIds = new int[]{3, 1106, 1207, 1122, 1104, 1131, 1112, 1118, 121};
                break;
            case 2:
                // Case 2 builds its row names from literal strings rather than string resources,
                // so they are not localized.
                itemNames = new String[]{"AT青少年成长营",
                        "思维导图",
                        "商业理财",
                        "魅力表达",
                        "生涯规划",
                        "情商心理",
                        "时间管理",
                        "设计思维",
                        "快速学习",
                        "K12亲子幸福社群活动",
                        "家庭教练陪伴访谈",
                        "其实我懂你的心",
                        "亲子沟通无障碍"
                };
                seriesIds = new int[]{2, 2, 2, 2, 2,2,2,2,2,2,2,2,2};
                activityIds = new int[]{3921, 4344, 4346, 4345, 4347, 4348, 4349, 4351, 4350,
                        4352, 4353, 3922, 3923};
                phaseIds = new int[]{5, 1904, 1906, 1905, 1907, 1908, 1909, 1910, 1911,
                        1912, 1913, 1126, 1120};
                break;

            case 3:
                itemNames = new String[]{getString(R.string.mall_detail_shicai),
                        getString(R.string.mall_detail_team),
                        getString(R.string.mall_detail_height),
                        getString(R.string.mall_detail_jiazhi)
                };
                seriesIds = new int[]{4, 4, 4, 4};
                activityIds = new int[]{3938, 3939, 3940, 3941};
                phaseIds = new int[]{1110, 1109, 1117, 116};
                break;

            case 4:
                itemNames = new String[]{getString(R.string.mall_detail_mengxiangqihang),
                        getString(R.string.mall_detail_duxin),
                        getString(R.string.mall_detail_understant),
                        getString(R.string.mall_detail_qinzigoutong),
                        getString(R.string.mall_detail_jianjin),
                        getString(R.string.mall_detail_qingxu),
                        getString(R.string.mall_detail_team),
                        getString(R.string.mall_detail_gaojixiao),
                        getString(R.string.mall_detail_miantan),
                        getString(R.string.mall_detail_mzyxin)
                };
                seriesIds = new int[]{3, 3, 2, 2, 3, 2, 4, 4, 4,3};
                activityIds = new int[]{3899, 3903, 3922,3923, 3942, 3924, 3939, 3943, 3944,3906};
                phaseIds = new int[]{1106, 1131, 1126, 1120, 122, 1121, 1109, 1116, 1201,1118};
                break;

            case 5:
                itemNames = new String[]{getString(R.string.mall_detail_zuosiyouxiang),
                        getString(R.string.mall_detail_wudonglive),
                        getString(R.string.mall_detail_zero),
                        getString(R.string.mall_detail_zhihui),
                        getString(R.string.mall_detail_qinmi)
                };
                seriesIds = new int[]{4, 3, 4, 2, 3};
                activityIds = new int[]{3945, 3902, 3947, 3948, 3949};
                phaseIds = new int[]{1209, 1104, 1211, 1208, 1130};
                break;
        }

        // Order matters: initView finds the views and builds the adapter from the arrays set
        // above, bindEvents then attaches listeners to those views, and loadDate comes last with
        // the "id" extra, defaulting to 0.
        initView();
        bindEvents();
        loadDate(getIntent().getIntExtra("id", 0));
    }

    /**
     * Wires the header buttons. Back closes the screen; buy and detail only act once loadDate has
     * stored a course.
     */
    public void bindEvents(){
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user goes to the enrollment screen with the loaded course,
                // enroll_type 0 and a navigation title. A guest gets a login warning toast and is
                // sent to the login screen instead.
                if (course != null) {
                    boolean isGuester = CrashApplication.isGuester();
                    if (!isGuester) {
                        Intent intent = new Intent(context, ActivityEnrollNewActivity.class);
                        intent.putExtra("activity", course);
                        intent.putExtra("enroll_type", 0);
                        intent.putExtra("nav_title", getString(R.string.activity_detail_apply_student_new));
                        startActivity(intent);
                    } else {
                        Toast.makeText(context,
                                getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(context, LoginByWxActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });

        detailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full activity detail for the course loaded by loadDate, passing the
                // whole object rather than an id.
                if (course != null) {
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    intent.putExtra("activity", course);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * Looks up the views and fills the header for the current index. It then sets up the row list,
     * sizes it, and scrolls back to the top.
     */
    public void initView(){
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);
        titleView.setText(title);

        descView = (TextView) findViewById(R.id.desc);
        imageView = (ImageView) findViewById(R.id.image);
        title2View = (TextView) findViewById(R.id.title2);
        detailView = (TextView) findViewById(R.id.detail);
        lastPriceView = (TextView) findViewById(R.id.last_price);

        // Each index sets a subtitle, a fixed list-price text and a banner image. Only indexes 4
        // and 5 show the description text; the others hide it.
        if (index == 0) {
            title2View.setText(getString(R.string.mall_unline_wufu));
            lastPriceView.setText("108,000/19天");
            descView.setVisibility(View.GONE);
            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_wufu));
        } else if (index == 1) {
            title2View.setText(getString(R.string.mall_unline_ai));
            lastPriceView.setText("87,760/21天");
            descView.setVisibility(View.GONE);
            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_ai));
        } else if (index == 2) {
            title2View.setText("K12亲子幸福社群陪伴计划");
            lastPriceView.setText("39,520/12天");
            descView.setVisibility(View.GONE);
            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_k12));
        } else if (index == 3) {
            title2View.setText(getString(R.string.mall_unline_team));
            lastPriceView.setText("138,400/4天");
            descView.setVisibility(View.GONE);
            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_team));
        } else if (index == 4) {
            title2View.setText(getString(R.string.mall_happainess));
            lastPriceView.setText("22080元/12天");
            descView.setVisibility(View.VISIBLE);
            descView.setText(getString(R.string.mall_detail_106));

            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_xf));
        } else if (index == 5) {
            title2View.setText(getString(R.string.mall_joy));
            lastPriceView.setText("20400元/6天");
            descView.setVisibility(View.VISIBLE);
            descView.setText(getString(R.string.mall_detail_53));

            imageView.setImageBitmap(createScaledBitmap(R.drawable.mall_detail_xy));
        }

        // These lookups must stay in initView, before bindEvents attaches the buy listener and
        // before loadDate writes the price.
        buyButton = (TextView) findViewById(R.id.buy);
        nowPriceView = (TextView) findViewById(R.id.now_price);

        listView = (ListView) findViewById(R.id.listView);

        // The adapter reads itemNames and, in its click handlers, the id arrays, so onCreate's
        // switch must run first.
        itemAdapter = new MallItemAdapter(context, itemNames);
        listView.setAdapter(itemAdapter);
        itemAdapter.notifyDataSetChanged();

        // Must follow setAdapter, because measureListHeight returns without changes when the list
        // has no adapter.
        measureListHeight();
        // Posting defers the scroll until after onCreate has finished, so the scroll view starts
        // at the top once the resized list is in place.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * 按各项实际高度设置列表高度，使其在ScrollView中完全展开
     */
    public final void measureListHeight() {
        // A ListView inside a ScrollView would otherwise show only part of its rows, so its height
        // is set to the sum of all rows.
        Adapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh (no recycled view) and measured with spec 0, which is
            // MeasureSpec.UNSPECIFIED, so it reports its natural height.
            View listItem = adapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows. Example: 5 rows of 120 px with 2 px dividers
        // give 600 + 2 × 4 = 608 px.
        params.height = totalHeight
                + (listView.getDividerHeight() * (adapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    /**
     * 按比例缩放图片
     *
     * @return 新的bitmap
     */
    public final Bitmap createScaledBitmap(int id) {

        // Scales a drawable so its width equals the screen width and keeps its aspect ratio.
        // Example: a 720×400 image on a 1080-wide screen gets scale 1.5 and becomes 1080×600.
        int screenWidth = ((WindowManager) getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getWidth();

        Bitmap br = BitmapFactory.decodeResource(getResources(),
                id);
        int width = br.getWidth();
        int height = br.getHeight();

        float scale = (float) screenWidth / (float) width;

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The last argument turns on filtering, which smooths the image when it is scaled.
        Bitmap dstbmp = Bitmap.createBitmap(br, 0, 0, width, height, matrix,
                true);

        // Returns an immutable ARGB_4444 copy, which uses two bytes per pixel instead of the four
        // used by ARGB_8888.
        return dstbmp.copy(Bitmap.Config.ARGB_4444, false);

    }

    /**
     * Builds the detail URL from the current user's uid and the given id, then adds the app
     * parameters with UrlBuilder. The AuthRequest subclass created here gets the GET method and
     * the URL, and receives the result in onSuccess or onError.
     */
    public void loadDate(int id) {
        String url = UrlBuilder.appendAppParams("https://api.mall.example/apiv3/app/a2i/activity/detail/get/"
                + CrashApplication.getInstance().getUid() + "/" + id);
        new AuthRequest(context, Method.GET, url, "activity_detail", false) {

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jobj = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields in the response that Course does not declare are skipped instead of
                    // failing the mapping.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // "data" is read before "code" is checked, so a response without "data" throws
                    // even when its code is non-zero, and the catch below shows the load-fail
                    // toast instead of the server message.
                    JSONObject data = jobj.getJSONObject("data");
                    int code = jobj.getInt("code");
                    if (code == 0) {
                        // A null "act" leaves course null, so buy and detail stay inactive and the
                        // current price is not set.
                        if (!data.isNull("act")) {
                            JSONObject jCourse = data.getJSONObject("act");
                            course = mapper.readValue(jCourse.toString(), Course.class);

                            // 价格按千位加逗号
                            String price = course.getAmount() + "";
                            if (price.length() > 3) {
                                if (price.length() > 6) {
                                    price = price.substring(0, price.length() - 6) + "," +
                                            price.substring(price.length() - 6, price.length() - 3) +
                                            "," + price.substring(price.length() - 3) + "元";
                                } else {
                                    price = price.substring(0, price.length() - 3) + "," +
                                            price.substring(price.length() - 3) + "元";
                                }
                            } else {
                                price = price + "元";
                            }
                            nowPriceView.setText(price);
                        }

                    } else {
                        // A non-zero code shows the server's "message" text and leaves course
                        // unchanged.
                        Toast.makeText(MallDetailActivity.this.context, jobj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Any parse or mapping failure, including a missing field, ends here with the
                    // generic load-fail toast.
                    e.printStackTrace();
                    Toast.makeText(MallDetailActivity.this.context, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network or HTTP failures reported by Volley show the same load-fail toast as a
                // parse error.
                error.printStackTrace();
                Toast.makeText(MallDetailActivity.this.context, getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
            }
        };
    }

    /**
     * Inner (non-static) adapter, so getView can use the activity's inflater, icon table, id
     * arrays and startActivity. It shows one row per entry in names.
     */
    public class MallItemAdapter extends BaseAdapter {

        public Context context;
        public DisplayImageOptions displayOptions;
        public String [] names;
        public ImageLoader imageLoader = ImageLoader.getInstance();
        public ImageLoadingListener imageCache = new FadeInDisplayListener();

        public MallItemAdapter(Context context, String[] names) {
            this.context = context;
            this.names = names;
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.loading)
                    .showImageForEmptyUri(R.drawable.placeholder)
                    .showImageOnFail(R.drawable.placeholder)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .build();
        }

        @Override
        public int getCount() {
            // The row count comes from names alone; the id arrays are indexed by the same
            // position, so they must be at least as long.
            return names.length;
        }

        @Override
        public Object getItem(int position) {
            return names[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.mall_item, null);
                viewHolder = new ViewHolder();
                viewHolder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.detailView = (TextView) convertView.findViewById(R.id.detail);
                viewHolder.courseButton = (TextView) convertView
                        .findViewById(R.id.course);
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);

                convertView.setTag(viewHolder);
            }else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.titleView.setText(names[position]);
            // For positions 0 to 3 the index is the position itself; beyond that it wraps.
            // Example: position 6 uses 6 % 4 = 2, the third icon.
            viewHolder.iconView.setBackgroundResource(itemIcons[position > 3 ? position % itemIcons.length: position]);

            viewHolder.detailView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ActivityDetailNewActivity.class);
                    // The detail link opens the activity detail by id (the activityIds entry)
                    // rather than by the Course object that the header detail button passes.
                    intent.putExtra("activityId", activityIds[position]);
                    startActivity(intent);
                }
            });

            viewHolder.courseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A series id of 0 makes the course button do nothing; none of the arrays set
                    // in onCreate contain 0.
                    if(seriesIds[position] == 0){
                        return;
                    }
                    Intent intent = new Intent(context, ActivityListActivity.class);
                    // Passes a query-style filter. Example: case 0, row 1 sends
                    // "series=1&phase=96". The row name becomes the title, and both "sid" and "id"
                    // carry the series id.
                    intent.putExtra("series", "series="+seriesIds[position] + "&phase="+phaseIds[position]);
                    intent.putExtra("title", names[position]);
                    intent.putExtra("sid", seriesIds[position]);
                    intent.putExtra("id", seriesIds[position]);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        /**
         * Holds the subviews found once per inflated row, so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public RelativeLayout container;
            public TextView titleView;
            public TextView detailView;
            public TextView courseButton;
            public ImageView iconView;
        }
    }
}
