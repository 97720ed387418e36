/*
 * Shows greeting texts grouped by category and, when one is tapped, either returns it to the
 * caller or shares it through OnekeyShare. onCreate reads the "weixin" extra into source, loads
 * category group "1" into the horizontal strip through initCategoryList, then showCategoryContents
 * fills the greetings list for the first category. Every greetings click handler reads the shared
 * contents field and keeps the tapped text in selectedText, which onRequestPermissionsResult
 * reuses once storage permission is granted after a request. showMenu swaps the whole category
 * group and rebinds both lists, using static helpers that read and write fields of a given
 * instance.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;

import ly.count.android.sdk.Countly;

import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.adapter4.CategoryAdapter;
import app.adapter4.CodeMenuAdapter;
import app.adapter4.GreetingsAdapter;

import app.db.SmsDataHelper;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Category;
import net.syrivik.mima96.domain.Content;
import net.syrivik.mima96.ui.HorizontalListView;

/**
 * 选择祝福语：返回给调用页面，或分享到微信
 */
public class AddressBookGreetingsActivity extends Activity {
    public ImageButton backButton; // 标题栏返回按钮
    /**
     * Title text; showMenu replaces it with the name string of the chosen category group.
     */
    public TextView titleView;

    /**
     * Source of categories and greeting texts, created in onCreate before any list is built, so
     * every loader depends on it being set.
     */
    public SmsDataHelper dao;
    /**
     * Value of the "weixin" intent extra; only the exact string "weixin" switches item clicks to
     * sharing, while null or any other value makes them return the text to the caller.
     */
    public String source = null;

    public ListView menuList;
    /**
     * Popup menu parts are built on the first showMenu call and reused afterwards, because
     * popupWindow stays non-null from then on.
     */
    public PopupWindow popupWindow;
    public View menuView;
    public List<String> menuTitles;
    public int unusedIndex;

    public SQLiteDatabase database;
    public String tag;
    /**
     * Horizontal strip of categories for the current group; its click listener is replaced each
     * time showMenu switches group.
     */
    public HorizontalListView categoryList;
    /**
     * loadContentList and the menu handlers mark the selection through this field, so it has to be
     * reassigned before content is loaded for a new group.
     */
    public CategoryAdapter categoryAdapter;
    public ListView contentList;
    /**
     * Greetings currently shown; click handlers index into this field at click time, so it is
     * replaced together with the list's adapter to keep positions aligned.
     */
    public List<Content> contents = new ArrayList<Content>();
    /**
     * Text of the last tapped greeting, kept so a share can resume in onRequestPermissionsResult
     * once storage permission is granted.
     */
    public String selectedText;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult handles only
     * results carrying this value.
     */
    public int permissionRequestCode = 1;
    /**
     * Set to the activity itself during field initialization; used for Toasts and
     * SharedPreferences.
     */
    public Context context = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_greetings);
        StatusBarHelper.setStatusBar(this, true);

        Intent intent = getIntent();
        // Only this extra decides the mode; it is read once, so the mode holds for the activity's
        // lifetime.
        source = intent.getStringExtra("weixin");

        dao = new SmsDataHelper(this);

        // Order matters: the title view and categoryAdapter must exist before showMenu or
        // showCategoryContents touch them.
        initHeader(); // 初始化标题栏
        initCategoryList(); // 加载类别列表
        // Needs categoryAdapter from initCategoryList; position 0 queries greetings numbered 0 + 4
        // = "4" and marks the first category selected.
        showCategoryContents(0, categoryAdapter);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Countly is told when the activity becomes visible; this call is paired with onStop
        // below.
        Countly.sharedInstance().onStart(this);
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
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for the storage request are handled here; any other code goes to the
        // superclass.
        if (requestCode == permissionRequestCode) {
            // An empty grantResults, which happens when the request is interrupted, is treated
            // like a denial; on grant the text kept in selectedText is shared with the fixed
            // promotional suffix appended.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 用户同意了权限，执行分享
                shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
            } else {
                // 用户拒绝了权限，进行相应的处理
                Toast.makeText(context, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Other request codes keep the platform's default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 初始化标题栏
     */
    public final void initHeader() {
        backButton = (ImageButton) findViewById(R.id.chooseGreetingsBackID);
        titleView = (TextView) findViewById(R.id.greetingsChooseTitle);

        // Back finishes without calling setResult, so the caller receives RESULT_CANCELED and no
        // text.
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
    }

    /*
     * 加载分类列表
     * */
    public final void initCategoryList() {
        categoryList = (HorizontalListView) findViewById(R.id.listview);
        List<Category> chooseList = new ArrayList<Category>();
        // Group "1" is the default, the same group menu entry 0 loads in showMenu, so the first
        // screen matches picking the first menu item.
        List<Category> athis = dao.getCategories("1");
        // Kept in a field because showCategoryContents and the click listener below reuse it, and
        // showMenu later replaces it.
        categoryAdapter = new CategoryAdapter(this, athis, 0);
        categoryList.setAdapter(categoryAdapter);

        categoryList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Category position p shows greetings numbered p + 4; for example the third
                // category (p = 2) queries "6".
                showCategoryContents(position, categoryAdapter);
            }

        });

    }

    /**
     * Rebinds the greetings list to greetings numbered idx + 4 and refreshes the current
     * categoryAdapter; showMenu passes 0, 18, 33 or 45, so each group's first category loads "4",
     * "22", "37" or "49", the same number its category click handler gives for position 0.
     */
    public final void loadContentList(int idx) {
        contentList = (ListView) findViewById(R.id.listGreetingsItem);
        //选择相应的祝福分类并显示子级列表
        String beginno = String.valueOf(idx + 4);
        contents = dao.getContents(beginno);
        GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);
        contentList.setAdapter(greetingsAdapter);
        // Selection is not changed here; the menu handlers call setSelectedPosition(0) before
        // loading, and this refresh redraws the strip with it.
        categoryAdapter.notifyDataSetChanged();

        contentList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads the contents field as it stands at click time, which is the list just
                // bound to this adapter.
                selectedText = contents.get(position).getZcontent();

                // 从微信入口进入时分享到微信
                if (source != null && "weixin".equals(source)) {
                    // Storage permission is only checked up to API 32 (S_V2); on newer releases
                    // sharing goes ahead without the check.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                        // Without the permission a request is made and this click ends; sharing
                        // resumes in onRequestPermissionsResult using selectedText.
                        if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            //没有授权 弹出弹窗提示用户授权
                            ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                            return;
                        }
                    }
                    // The shared text is the greeting plus a fixed promotional suffix; finish is
                    // not called, so this screen stays open under the share UI.
                    shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                    return;
                }else {
                    // 将选中内容返回
                    Intent intent = new Intent();
                    // Result mode: the caller gets RESULT_OK with the greeting in the "text"
                    // extra, and this screen closes.
                    intent.putExtra("text", selectedText);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });

    }

    /**
     * Shares greeting silently through OnekeyShare and first saves the share details plus the
     * current user's id, nickname and solar year, month and day to the private "SHARE_WEIXI"
     * preferences file.
     */
    public final void shareGreeting(String greeting) {
        UrlBuilder.appendSignedParams("http://www.app.example");
        // MobSDK is initialized before the OnekeyShare object is built, and this runs again on
        // every share.
        MobSDK.init(this);
        OnekeyShare oks = new OnekeyShare();
        /*关闭SSO授权*/
        oks.disableSSOWhenAuthorize();

        oks.setSilent(true); // 直接分享，不显示编辑页面

        // Each share overwrites the keys userId, isShare, name, year, month, day, title, body and
        // url in this file.
        SharedPreferences.Editor editor = context.getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE).edit();

        // 需要的数据写入SharedPreferences编辑器
        editor.putInt("userId", CrashApplication.getInstance().getUid());
        editor.putBoolean("isShare", true);
        // User values are read from the application's current user at the moment of sharing, so
        // they reflect whoever is signed in then.
        editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
        editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
        editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
        editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
        // 标题
        String title = "示例应用—APP,27秒揭开您生命的秘密";
        editor.putString("title", title);
        // 内容
        String body = greeting;
        editor.putString("body", body);
        // 分享的地址
        String link = "http://www.app.example";
        editor.putString("url", link);
        // apply() queues the write without blocking, so the share UI starts without waiting for
        // disk.
        editor.apply();


        // shareSDK 填充数据
        //标题
        oks.setTitle(title);
        //标题的网络链接
        oks.setTitleUrl(link);
        //分享文本
        oks.setText(body);
        //图片的网络路径
        oks.setImageUrl("https://cdn.app.example/img/ic_launcher136.png");
        //链接
        oks.setUrl(link);
        //评论
        oks.setComment("赞");
        //分享此内容的网站名称
        oks.setSite(getString(R.string.app_name));
        //分享此内容的网站地址
        oks.setSiteUrl(link);

        // 启动分享GUI
        oks.show(this);
    }

    /**
     * 弹出分类菜单，选定后加载对应分类
     */
    public final void showMenu(View view) {
        // Built once; later calls reuse popupWindow, menuView and menuList.
        if (popupWindow == null) {

            // The inflater is fetched from the application context by its service name.
            LayoutInflater mLayoutInflater = (LayoutInflater) getApplication().getSystemService("layout_inflater");
            menuView = mLayoutInflater.inflate(R.layout.code_menu, null);
            menuList = (ListView)menuView.findViewById(R.id.lvGroup);

            // Entry order defines the position checks below: entries 0 to 3 load category groups
            // "1", "2", "3" and "48".
            menuTitles = new ArrayList<String>();
            menuTitles.add(getString(R.string.qinpeng));
            menuTitles.add(getString(R.string.fengge));
            menuTitles.add(getString(R.string.yuyan));
            menuTitles.add(getString(R.string.jieri));
            CodeMenuAdapter adapter = new CodeMenuAdapter(this,menuTitles);
            menuList.setAdapter(adapter);

            // Width 280 and height 220 are given in pixels.
            popupWindow = new PopupWindow(menuView, 280,220); // 参数为1.View 2.宽度 3.高度
        }

        popupWindow.setFocusable(true); // 取得焦点
        popupWindow.setOutsideTouchable(true);  //点击窗口外关闭窗口
        // A background drawable is set so that touches outside the popup can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable()); // 设置空的背景

        // 获取控件在屏幕中的位置
        int[] location = new int[2];
        // location receives the view's on-screen x and y.
        view.getLocationOnScreen(location);
        // 计算在底部显示时popupWindow的Y坐标
        int yPos = location[1] + view.getHeight(); // 在控件下方
        // Shown centered horizontally with its top just below the anchor; for example a view at y
        // = 100 that is 48 high places the popup at y = 148.
        popupWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, yPos);

        // The item listener is set again on every call; each pick rebuilds the category strip and
        // greetings list for one group, then dismisses the popup.
        menuList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Group "1": the same data as onCreate; loadContentListOf with 0 shows greetings
                // "4".
                if (position == 0) {
                    //加载分类列表
                    List<Category> chooseList = new ArrayList<Category>();
                    List<Category> athis = dao.getCategories("1");
                    getTitleView(AddressBookGreetingsActivity.this).setText(R.string.qinpeng);
                    // categoryAdapter is replaced before loadContentListOf, because
                    // loadContentList refreshes whatever adapter the field holds.
                    categoryAdapter=new CategoryAdapter(AddressBookGreetingsActivity.this, athis, 0);
                    getCategoryList(AddressBookGreetingsActivity.this).setAdapter(categoryAdapter);
                    categoryAdapter.setSelectedPosition(0);
                    loadContentListOf(AddressBookGreetingsActivity.this, 0);
                    // Category clicks in this group use offset 4, so position p loads p + 4.
                    getCategoryList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            // The greetings ListView is looked up again by id and stored in
                            // contentList before it is rebound.
                            setContentList(AddressBookGreetingsActivity.this, (ListView)findViewById(R.id.listGreetingsItem));
                            //选择相应的祝福分类并显示子级列表
                            String beginno = String.valueOf(position + 4);
                            contents = dao.getContents(beginno);
                            GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);
                            getContentList(AddressBookGreetingsActivity.this).setAdapter(greetingsAdapter);

                            // Marks the tapped category and redraws the strip.
                            categoryAdapter.setSelectedPosition(position);
                            categoryAdapter.notifyDataSetChanged();
                            getContentList(AddressBookGreetingsActivity.this).setSelector(R.color.blue);

                            // Same click handling as showCategoryContents: share in "weixin" mode,
                            // otherwise return the text and finish.
                            getContentList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // contents was replaced just above, so the position matches
                                    // the list now bound.
                                    selectedText = contents.get(position).getZcontent();

                                    // 从微信入口进入时分享到微信
                                    if (source != null && "weixin".equals(source)) {
                                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                                            if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                //没有授权 弹出弹窗提示用户授权
                                                ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                return;
                                            }
                                        }
                                        shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                                        return;
                                    }else {
                                        // 将选中内容返回
                                        Intent intent = new Intent();
                                        intent.putExtra("text", selectedText);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }

                            });
                        }

                    });

                }
                // Group "2": the first category loads 18 + 4 = "22", matching position 0 in the
                // handler below.
                if (position == 1) {
                    //加载分类列表
                    setCategoryList(AddressBookGreetingsActivity.this, (HorizontalListView)findViewById(R.id.listview));
                    List<Category> chooseList = new ArrayList<Category>();
                    List<Category> athis = dao.getCategories("2");

                    getTitleView(AddressBookGreetingsActivity.this).setText(R.string.fengge);
                    categoryAdapter=new CategoryAdapter(AddressBookGreetingsActivity.this, athis, 0);
                    getCategoryList(AddressBookGreetingsActivity.this).setAdapter(categoryAdapter);
                    categoryAdapter.setSelectedPosition(0);
                    loadContentListOf(AddressBookGreetingsActivity.this, 18);
                    getCategoryList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setContentList(AddressBookGreetingsActivity.this, (ListView)findViewById(R.id.listGreetingsItem));
                            //选择相应的祝福分类并显示子级列表
                            String beginno = String.valueOf(position + 22);
                            contents = dao.getContents(beginno);
                            GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);
                            getContentList(AddressBookGreetingsActivity.this).setAdapter(greetingsAdapter);
                            // Selection is updated before the refresh so the tapped category is
                            // the one highlighted.
                            categoryAdapter.setSelectedPosition(position);
                            categoryAdapter.notifyDataSetChanged();

                            getContentList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Text comes from the contents field set above, kept in
                                    // selectedText for a possible permission round trip.
                                    selectedText = contents.get(position).getZcontent();

                                    // 从微信入口进入时分享到微信
                                    if (source != null && "weixin".equals(source)) {
                                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                                            if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                //没有授权 弹出弹窗提示用户授权
                                                ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                return;
                                            }
                                        }
                                        shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                                        return;
                                    }else {
                                        // 将选中内容返回
                                        Intent intent = new Intent();
                                        intent.putExtra("text", selectedText);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }

                            });
                        }

                    });

                }
                // Group "3": the first category loads 33 + 4 = "37", matching position 0 in the
                // handler below.
                if (position == 2) {
                    //加载分类列表
                    setCategoryList(AddressBookGreetingsActivity.this, (HorizontalListView)findViewById(R.id.listview));
                    List<Category> chooseList = new ArrayList<Category>();
                    List<Category> athis = dao.getCategories("3");

                    getTitleView(AddressBookGreetingsActivity.this).setText(R.string.yuyan);
                    categoryAdapter=new CategoryAdapter(AddressBookGreetingsActivity.this, athis, 0);
                    getCategoryList(AddressBookGreetingsActivity.this).setAdapter(categoryAdapter);
                    categoryAdapter.setSelectedPosition(0);
                    loadContentListOf(AddressBookGreetingsActivity.this, 33);
                    getCategoryList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                        @SuppressLint("ResourceAsColor")
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setContentList(AddressBookGreetingsActivity.this, (ListView)findViewById(R.id.listGreetingsItem));
                            //选择相应的祝福分类并显示子级列表
                            String beginno ="" + (position + 37);
                            contents = dao.getContents(beginno);
                            GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);
                            getContentList(AddressBookGreetingsActivity.this).setAdapter(greetingsAdapter);
                            categoryAdapter.setSelectedPosition(position);
                            categoryAdapter.notifyDataSetChanged();

                            getContentList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Text comes from the contents field set above, kept in
                                    // selectedText for a possible permission round trip.
                                    selectedText = contents.get(position).getZcontent();

                                    // 从微信入口进入时分享到微信
                                    if (source != null && "weixin".equals(source)) {
                                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                                            if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                //没有授权 弹出弹窗提示用户授权
                                                ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                return;
                                            }
                                        }
                                        shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                                        return;
                                    }else {
                                        // 将选中内容返回
                                        Intent intent = new Intent();
                                        intent.putExtra("text", selectedText);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }

                            });
                        }

                    });

                }
                // Group "48": the first category loads 45 + 4 = "49", matching position 0 in the
                // handler below.
                if (position == 3) {
                    //加载分类列表
                    setCategoryList(AddressBookGreetingsActivity.this, (HorizontalListView)findViewById(R.id.listview));
                    List<Category> chooseList = new ArrayList<Category>();
                    List<Category> athis = dao.getCategories("48");

                    getTitleView(AddressBookGreetingsActivity.this).setText(R.string.jieri);
                    categoryAdapter=new CategoryAdapter(AddressBookGreetingsActivity.this, athis, 0);
                    getCategoryList(AddressBookGreetingsActivity.this).setAdapter(categoryAdapter);
                    categoryAdapter.setSelectedPosition(0);
                    loadContentListOf(AddressBookGreetingsActivity.this, 45);
                    getCategoryList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            setContentList(AddressBookGreetingsActivity.this, (ListView)findViewById(R.id.listGreetingsItem));
                            //选择相应的祝福分类并显示子级列表
                            String beginno = String.valueOf(position + 49);
                            contents = dao.getContents(beginno);
                            GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);
                            getContentList(AddressBookGreetingsActivity.this).setAdapter(greetingsAdapter);
                            categoryAdapter.setSelectedPosition(position);
                            categoryAdapter.notifyDataSetChanged();
                            getContentList(AddressBookGreetingsActivity.this).setOnItemClickListener(new OnItemClickListener() {

                                @Override
                                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                    // Text comes from the contents field set above, kept in
                                    // selectedText for a possible permission round trip.
                                    selectedText = contents.get(position).getZcontent();

                                    // 从微信入口进入时分享到微信
                                    if (source != null && "weixin".equals(source)) {
                                        if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                                            if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                                    != PackageManager.PERMISSION_GRANTED) {
                                                //没有授权 弹出弹窗提示用户授权
                                                ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                                return;
                                            }
                                        }
                                        shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                                        return;
                                    }else {
                                        // 将选中内容返回
                                        Intent intent = new Intent();
                                        intent.putExtra("text", selectedText);
                                        setResult(RESULT_OK, intent);
                                        finish();
                                    }
                                }

                            });
                        }

                    });

                }

                // 操作完毕后，关闭对话框
                if(getPopupWindow(AddressBookGreetingsActivity.this) != null){
                    // Runs after each pick, once the lists have been rebuilt, so the menu closes.
                    getPopupWindow(AddressBookGreetingsActivity.this).dismiss();
                }

            }

        });

    }

    /**
     * Static helpers that read or write fields of the given instance; the menu handlers reach
     * categoryList, titleView, contentList and popupWindow through them.
     */
    public static HorizontalListView getCategoryList(AddressBookGreetingsActivity aThis) {
        return aThis.categoryList;
    }

    public static PopupWindow getPopupWindow(AddressBookGreetingsActivity aThis) {
        return aThis.popupWindow;
    }

    /**
     * Replaces the stored strip reference; the menu handlers pass the same view found by id.
     */
    public static void setCategoryList(AddressBookGreetingsActivity aThis, HorizontalListView horizontalListView) {
        aThis.categoryList = horizontalListView;
    }

    public static void setContentList(AddressBookGreetingsActivity aThis, ListView greetingsItem) {
        aThis.contentList = greetingsItem;
    }

    public static TextView getTitleView(AddressBookGreetingsActivity aThis) {
        return aThis.titleView;
    }

    /**
     * Forwards to loadContentList, so the greetings loaded are numbered idx + 4.
     */
    public static void loadContentListOf(AddressBookGreetingsActivity aThis, int idx) {
        aThis.loadContentList(idx);
    }

    /**
     * Forwards to shareGreeting with the text unchanged; no suffix is added here.
     */
    public static void shareGreetingOf(AddressBookGreetingsActivity aThis, String greeting) {
        aThis.shareGreeting(greeting);
    }

    /**
     * Forwards to showCategoryContents, which also marks idx selected on the given adapter.
     */
    public static void showCategoryContentsOf(AddressBookGreetingsActivity aThis, int idx, CategoryAdapter adapter) {
        aThis.showCategoryContents(idx, adapter);
    }

    public static int getPermissionRequestCode(AddressBookGreetingsActivity aThis) {
        return aThis.permissionRequestCode;
    }

    public static String getSource(AddressBookGreetingsActivity aThis) {
        return aThis.source;
    }

    public static ListView getContentList(AddressBookGreetingsActivity aThis) {
        return aThis.contentList;
    }

    // 显示所选分类（编号为 idx + 4）下的祝福内容，并标记选中的分类
    public final void showCategoryContents(int idx, CategoryAdapter adapter) {
        // Unlike loadContentList, this refreshes the adapter passed in and sets its selection to
        // idx, so the tapped category is highlighted.
        contentList = (ListView)findViewById(R.id.listGreetingsItem);
        // idx is the category position in group "1"; for example idx = 0 gives "4".
        String beginno = String.valueOf(idx + 4);
        contents = dao.getContents(beginno);
        GreetingsAdapter greetingsAdapter = new GreetingsAdapter(AddressBookGreetingsActivity.this,contents);

        contentList.setAdapter(greetingsAdapter);
        adapter.setSelectedPosition(idx);
        adapter.notifyDataSetChanged();

        contentList.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Reads contents at click time, which was replaced just above with the list now
                // bound.
                selectedText = contents.get(position).getZcontent();

                // 从微信入口进入时分享到微信
                if (source != null && "weixin".equals(source)) {
                    // Same API 32 (S_V2) limit as the other handlers: newer releases skip the
                    // storage check.
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.S_V2) {
                            if (ContextCompat.checkSelfPermission(AddressBookGreetingsActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                        //没有授权 弹出弹窗提示用户授权
                            ActivityCompat.requestPermissions(AddressBookGreetingsActivity.this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},permissionRequestCode);
                        // The click ends after the request; onRequestPermissionsResult shares
                        // selectedText if permission is granted.
                        return;
                    }
                }
                    // Shares with the fixed suffix and leaves the screen open.
                    shareGreeting(selectedText + "【示例应用】下载体验http://www.app.example");
                    return;
                }else {
                    // 将选中内容返回
                    Intent intent = new Intent();
                    // The caller reads the greeting from the "text" extra with RESULT_OK.
                    intent.putExtra("text", selectedText);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
    }

}
