/*
 * Shows a searchable, paged list of a company's guides. Each edit in the search box resets to page
 * 1 and fetches from the guide list endpoint. Scrolling to the footer while idle fetches the next
 * page, and parseGuides puts the results into the list the adapter shares. The shared fields page,
 * loading, noMore and searcherStr coordinate these paths, and onError and the parse failure path
 * roll page back. Tapping a row opens CompanyGuideActivity, and the share button first asks for
 * storage permission on older Android versions.
 */
package net.syrivik.mima96.activity.company;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class CompanyGuideListActivity extends Activity {

    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built in onCreate with a placeholder shown while loading and for empty URIs, cached in
     * memory and on disk; getView passes it to every image load.
     */
    public DisplayImageOptions imageOptions;
    public ImageLoadingListener responseListener = new FadeInDisplayListener();


    // true until the first page has been parsed
    public boolean loading = true;
    public EditText nameEdit;
    public String searcherStr = "";
    public ListView listView;
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * Set when a response returns an empty list; it blocks further scroll-triggered loads until an
     * edit in the search box resets it to false.
     */
    public boolean noMore;
    public Context context;
    /**
     * 1-based page number sent in the URL; page 1 replaces the list, later pages append to it.
     */
    public int page = 1;
    /**
     * Shared by reference with the adapter, so changes made in parseGuides show once
     * notifyDataSetChanged runs.
     */
    public List<GuidesNew> guides = new ArrayList<>();

    /**
     * Read from the launching intent; it is -1 when the extra is absent and is still placed into
     * the request URL.
     */
    public int companyId;
    public LayoutInflater inflater;
    public ImageButton backButton;
    public ImageView shareButton;
    /**
     * Tag matched in onRequestPermissionsResult to recognise the storage permission request.
     */
    public int requestCode = 1;
    public String headerTitle;
    public GuideListAdapter adapter;
    public TextView countResultTitle;

    public TextWatcher watcher = new TextWatcher() {
        public String previousText;
        // True while the watcher itself restores previousText, so the nested callbacks from that
        // setText neither take a new snapshot nor check the text again.
        public boolean selfChange;
        public int selectionEnd;
        public int beforePos;
        public int startPos;

        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Snapshot of the text before each user edit, so it can be restored if the edit is
            // rejected.
            if (!selfChange) {
                selectionEnd = nameEdit.getSelectionEnd();
                previousText = charSequence.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + charSequence.toString());
            // Every change, including the watcher's own restoring setText, starts a fresh search
            // from page 1.
            searcherStr = charSequence.toString();
            page = 1;
            noMore = false;
            loadGuides();
            if (!selfChange) {
                // Only edits that insert two or more chars are checked; a single typed character
                // passes, while a paste or an emoji (two UTF-16 units) is inspected.
                if (count < 2) {
                    return;
                } else if (containsInvalidChar(charSequence.toString())) {
                    // Set before setText so the re-entrant onTextChanged clears the flag instead
                    // of validating again; the cursor is then moved to the end of the restored
                    // text.
                    selfChange = true;
                    Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                    nameEdit.setText(previousText);
                    Editable etable = nameEdit.getText();
                    if (Objects.nonNull(etable)) {
                        Selection.setSelection(etable, etable.length());
                    }
                }
            } else {
                selfChange = false;
            }
        }

        public boolean containsInvalidChar(String str) {
            int length = str.length();
            for (int i = 0; i < length; i++) {
                if (!isValidChar(str.charAt(i))) {
                    return true;
                }
            }
            return false;
        }

        public final boolean isValidChar(char c) {
            // Accepts NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD; a
            // surrogate unit (0xD800–0xDFFF) fails, so a pasted emoji such as U+1F600, stored as
            // two surrogates, makes containsInvalidChar return true.
            return (c == 0x00) ||
                   (c == 0x09) ||
                   (c == 0x0A) ||
                   (c == 0x0D) ||
                   (c >= 0x20 && c <= 0xD7FF) ||
                   (c >= 0xE000 && c <= 0xFFFD) ||
                   (c >= 0x10000 && c <= 0x10FFFF);
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_guide_list);
        context = this;
        imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageForEmptyUri(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();

        inflater = LayoutInflater.from(this);
        companyId = getIntent().getIntExtra("companyId", -1);
        initView();
        headerTitle = getIntent().getStringExtra("title");
        // The header shows the intent's title extra inside a fixed prefix and parentheses.
        countResultTitle.setText("讲师介绍(" + getIntent().getStringExtra("title") + ")");

        bindEvents();


        // The first page is requested and the footer hidden; it reappears when a later page is
        // being fetched or a response returns an empty list.
        loadGuides();
        hideFooter();
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android 12L and below, sharing waits for WRITE_EXTERNAL_STORAGE; if it is
                // missing, the permission is requested and showShare runs later from
                // onRequestPermissionsResult once granted.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
                        && ContextCompat.checkSelfPermission(CompanyGuideListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                ) {
                    String[] permissionList = {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    };
                    ActivityCompat.requestPermissions(CompanyGuideListActivity.this, permissionList, requestCode);
                    return;
                }
                showShare();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The footer view occupies position guides.size(), so taps on it are ignored.
                if (position >= guides.size()) {
                    return;
                }
                Intent intent = new Intent(context, CompanyGuideActivity.class);
                intent.putExtra("id", guides.get(position).getId());
                intent.putExtra("companyId", companyId);
                intent.putExtra("title", headerTitle);
                startActivity(intent);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    // Paging needs the last visible index to be at least 10 and to be the footer
                    // row; with 20 guides getCount() is 21 (footer included), so the last visible
                    // position must be 20.
                    if (absListView.getLastVisiblePosition() >= 10) {
                        if ((absListView.getLastVisiblePosition() == absListView.getCount() - 1) && !loading && !noMore) {
                            // Guards against duplicate requests while this page is in flight;
                            // parseGuides or onError clears it.
                            loading = true;
                            page++;
                            loadGuides();
                            footerText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            footerText.setText(getString(R.string.address_book_loading));
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void initView() {
        backButton = findViewById(R.id.back);
        countResultTitle = findViewById(R.id.txtCountResultTitle);
        shareButton = findViewById(R.id.share_infor);
        nameEdit = findViewById(R.id.name_edit);
        nameEdit.addTextChangedListener(watcher);

        listView = (ListView) findViewById(R.id.listView);
        adapter = new GuideListAdapter(context, guides);
        listView.setAdapter(adapter);
        // 增加分页查询
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        footerProgress = (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // A denial, or an empty result array when the request is interrupted, shows a toast and
        // then a dialog leading to the app settings page.
        if (requestCode == this.requestCode) {
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context, "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog(1);
            } else {
                showShare();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports activity start and stop to the Countly analytics SDK so its session tracking
        // follows this screen.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }


    /**
     * Non-cancelable dialog; the negative button only dismisses it, leaving the permission
     * ungranted.
     */
    public void showPermissionDialog(int osVersion) {
        AlertDialog.Builder builder =
                new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Opens this app's detail page in the system settings.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton(getString(R.string.jmui_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Builds the list URL from the user id, companyId, page and the UTF-8 encoded search text,
     * then creates an authenticated GET request whose callbacks update the list.
     */
    public final void loadGuides() {
        String url = null;
        try {
            url = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/guide/list/" + CrashApplication.getInstance().getUid()
                    + "/" + companyId + "/" + page + "?name=" + URLEncoder.encode(searcherStr, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The search text is captured per request, and a response that arrives after the text
        // changed is dropped, so slow results for "a" cannot overwrite the newer results for "ab".
        final String query = searcherStr;
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                if (!query.equals(searcherStr)) {
                    return;
                }
                {
                    try {
                        listView.setVisibility(View.VISIBLE);
                        JSONObject json = new JSONObject(response);
                        // A code other than 0 is handled as a failure through onError, as is any
                        // exception while reading the response.
                        if (json.getInt("code") == 0) {
                            ObjectMapper mapper = new ObjectMapper();
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            JSONArray jsonArray = json.getJSONObject("data").getJSONArray("list");
                            parseGuides(jsonArray);
                        } else {
                            onError(null);
                        }
                        adapter.notifyDataSetChanged();
                    } catch (Exception e) {
                        onError(null);
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Undoes the page++ made by the scroll listener so the next scroll retries the
                // same page; page 1 is never decremented.
                loading = false;
                if (page > 1)
                    page--;
                hideFooter();
            }
        };
    }

    /**
     * Hides both footer children but keeps the footer view in the list, so its row still counts in
     * getCount.
     */
    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);

    }

    /**
     * Reads the activity's guides list directly, so it keeps no copy of its own that would need
     * syncing.
     */
    public class GuideListAdapter extends BaseAdapter {
        public List<GuidesNew> guides;
        public Context context;

        public GuideListAdapter(Context context, List<GuidesNew> guides) {
            this.guides = guides;
            this.context = context;
        }

        @Override
        public int getCount() {
            if (guides == null)
                return 0;
            return guides.size();
        }

        @Override
        public Object getItem(int i) {
            if (guides == null)
                return null;
            return guides.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder;
            // Rows are inflated once and their subviews cached in a ViewHolder tag, so recycled
            // views skip findViewById.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_company_guide_list_item, null, false);
                holder = new ViewHolder();
                holder.guideName = (TextView) view.findViewById(R.id.guide_name);
                holder.guideIntro = (TextView) view.findViewById(R.id.guide_intro);
                holder.guideType = (TextView) view.findViewById(R.id.guide_type);
                holder.buttonView = view.findViewById(R.id.button_view);
                holder.guideImage = (RoundHomeImgView) view.findViewById(R.id.guide_img);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            if (guides != null) {
                GuidesNew guide = guides.get(i);
                holder.guideName.setText(guide.getName());
                holder.guideIntro.setText(guide.getBrief());
                // Comma-separated specialities are shown with separators, e.g. "A,B" becomes "A |
                // B".
                holder.guideType.setText(guide.getGoodAt().replace(",", " | "));
                holder.buttonView.setVisibility(View.VISIBLE);
                // Image loads use the shared placeholder options and the fade-in listener.
                ImageLoader.getInstance().displayImage(guide.getCoverPath(), holder.guideImage, imageOptions,
                        responseListener);
            }
            return view;
        }

        public class ViewHolder {
            public TextView guideName;
            public TextView guideIntro;
            public TextView guideType;
            public View buttonView;
            public RoundHomeImgView guideImage;
        }
    }

    public void showShare() {
        try {
            Properties properties = new Properties();
            properties.setProperty("isvip",CrashApplication.isPaidMember()?"1":"0");
            properties.setProperty("buystatus",CrashApplication.userBuyStatus());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析讲师
     *
     * @param array
     */
    public final void parseGuides(JSONArray array) {
        try {
            if (page == 1) {
                guides.clear();
            }
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (array.length() > 0) {
                hideFooter();
                for (int i = 0; i < length; i++) {
                    GuidesNew gn = mapper.readValue(array.getJSONObject(i).toString(),
                            GuidesNew.class);
                    if (!guides.contains(gn))
                        guides.add(gn);
                }
            } else {
                // An empty array ends paging; on page 1 the footer says no data exists, and on
                // later pages it shows the no-more-data message.
                if (page == 1 && array.length() == 0) {
                    noMore = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(" 数据没有");
                } else {
                    noMore = true;
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerText.setText(getString(R.string.message_board_no_more_data));
                }
            }
            loading = false;

        } catch (Exception e) {
            hideFooter();
            loading = false;
            if (page > 1)
                page--;
            e.printStackTrace();
        }
    }
}
