/*
 * Shows a searchable, paged list of guides fetched from a remote API, and opens a guide detail
 * screen when a row is tapped. onCreate builds the views, wires the listeners and requests page 1.
 * Typing in the search box restarts at page 1, and scrolling to the end of the list asks for the
 * next page. Each response goes from requestGuides into parseGuides, which fills the shared guides
 * list that GuidesAdapter renders. The loading, noMoreData and pageNo fields keep the scroll
 * trigger and in-flight requests in step.
 */
package net.syrivik.mima96.activity.zx;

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

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Properties;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.company.CompanyGuideActivity;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class ZxGuideListActivity extends Activity {
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public DisplayImageOptions displayOptions;
    public ImageLoadingListener imageCallback = new FadeInDisplayListener();
    public ImageButton backButton;
    public LinearLayout footerView;
    public TextView footerText;
    public ProgressBar footerProgress;
    /**
     * True while a page request is pending, which stops the scroll listener from sending another
     * one. The constructor starts it as true, so no paging happens before the first response;
     * parseGuides or onError clears it.
     */
    public boolean loading;
    public EditText searchEdit;
    /**
     * Set once a page comes back empty, which stops further paging until a search text change
     * resets it to false.
     */
    public boolean noMoreData;
    /**
     * The same list instance is handed to GuidesAdapter, so clearing or adding here is what the
     * ListView shows after notifyDataSetChanged.
     */
    public List<GuidesNew> guides;
    /**
     * One-based page number, placed in the request URL path.
     */
    public int pageNo = 1;
    public GuidesAdapter adapter;
    public ListView listView;
    public LayoutInflater inflater;
    public Context context;
    public int companyId;
    public ImageView shareButton;
    public TextView titleCountText;

    public int permissionRequestCode = 1;//申请权限的 code

    /**
     * Current search text, URL-encoded into the name query parameter; it is also compared against
     * each response's query to drop stale results.
     */
    public String searcherStr = "";

    public String title;

    public ZxGuideListActivity() {
        this.loading = true;

        this.pageNo = 1;
        this.guides = new ArrayList<>();
    }


    /**
     * Every text change restarts the search from page 1. If one change inserts two or more
     * characters and any of them fall outside the accepted ranges, the box is reverted to its
     * earlier text. The restoring flag makes the callbacks fired by that revert skip the check
     * once.
     */
    public TextWatcher watcher = new TextWatcher() {
        public int inputStart;
        public int inputBefore;
        public int cursorPos;
        public String previousText;
        public boolean restoring;

        // Stops at the first rejected character; an empty string returns false.
        public boolean containsInvalidChars(String str) {
            int len = str.length();
            for (int i = 0; i < len; i++) {
                if (isValidXmlChar(str.charAt(i)) == false) {
                    return true;
                }
            }
            return false;
        }

        // Accepts tab, line feed, carriage return and the listed ranges, which leave out the
        // surrogate halves 0xD800 to 0xDFFF that encode emoji as pairs.
        public final boolean isValidXmlChar(char c) {
            return c == 0x0 || c == 0x9 || c == 0xA || c == 0xD ||
                    (c >= 0x20 && c <= 0xD7FF) ||
                    (c >= 0xE000 && c <= 0xFFFD) ||
                    (c >= 0x10000 && c <= 0x10FFFF);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Snapshot taken before the edit lands, so onTextChanged can put it back.
            if (restoring == false) {
                cursorPos = searchEdit.getSelectionEnd();
                previousText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());

            searcherStr = s.toString();
            pageNo = 1;
            noMoreData = false;
            // A request goes out for every change, including the revert's own setText, which then
            // searches the restored text.
            requestGuides();
            if (restoring == false) {
                // An emoji arrives as a surrogate pair, which adds two chars at once, so
                // single-character edits skip the scan.
                if (count >= 2 && containsInvalidChars(s.toString())) { // 排除输入某些emoji的情况
                    restoring = true;
                    Toast.makeText(context,
                            getString(R.string.tag_edit_wraning),
                            Toast.LENGTH_SHORT).show();
                    searchEdit.setText(previousText);

                    Editable editable = searchEdit.getText();
                    if (Objects.nonNull(editable)) {
                        // setText resets the selection, so the caret is moved back to the end of
                        // the restored text.
                        Selection.setSelection(editable, editable.length());
                    }
                }
            } else {
                restoring = false;
            }

        }


        @Override
        public void afterTextChanged(Editable s) {

        }
    };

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
                // On Android 12L and below, write-storage permission is checked at runtime first.
                // If it is missing, the result comes back through onRequestPermissionsResult with
                // permissionRequestCode; newer versions go straight to showShare.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                    if (ContextCompat.checkSelfPermission(ZxGuideListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //没有权限，向用户请求权限
                        ActivityCompat.requestPermissions(ZxGuideListActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                        return;
                    }
                }

                showShare();
            }
        });

        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the footer view also reports clicks, with a position past the last guide
                if (position < guides.size() && guides.get(position) != null) {
                    Intent intent = new Intent(context, CompanyGuideActivity.class);
                    // The detail screen gets the tapped guide's id, the companyId and this
                    // screen's title.
                    intent.putExtra("id", guides.get(position).getId());
                    intent.putExtra("companyId", companyId);
                    intent.putExtra("title", title);
                    startActivity(intent);
                }
            }
        });

        this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // State 0 is SCROLL_STATE_IDLE, so this fires only when the list comes to rest
                // with its last row showing. getCount includes the footer: with 20 guides the
                // count is 21, and it triggers when position 20 is visible. The check of at least
                // 10 keeps short lists from paging.
                if (scrollState == 0 && view.getLastVisiblePosition() >= 10 && view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMoreData) {
                    // Set before the request so that repeated idle events can't send a duplicate
                    // page request.
                    loading = true;
                    pageNo++;
                    requestGuides();
                    footerText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.VISIBLE);
                    footerText.setText(getString(R.string.address_book_loading));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }

        });

    }

    public void initView() {
        backButton = findViewById(R.id.back);
        titleCountText = findViewById(R.id.txtCountResultTitle);
        shareButton = findViewById(R.id.share_infor);
        searchEdit = findViewById(R.id.name_edit);

        searchEdit.addTextChangedListener(watcher);

        listView = findViewById(R.id.listView);

        // The adapter shares this activity's guides list rather than holding a copy.
        adapter = new GuidesAdapter(context, guides);
        listView.setAdapter(adapter);

        // The footer shows either the loading spinner or an end-of-data message, and it counts as
        // an extra row in the ListView.
        footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = footerView.findViewById(R.id.tvFooterMore);
        footerProgress = footerView.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerView);
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.zx_guide_list);
        context = this;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true).build();
        inflater = LayoutInflater.from(this);
        // Always 0 here; it goes into the request URL and into the detail screen's extras.
        companyId = 0;
        initView();
        title = getIntent().getStringExtra("title");
        titleCountText.setText(getIntent().getStringExtra("title"));
        bindEvents();
        // The first page is requested, and the footer is hidden so no spinner shows during the
        // initial load. loading is still true from the constructor, so scrolling can't page until
        // this response arrives.
        requestGuides();
        hideFooter();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if (requestCode == permissionRequestCode) {
            // Only one permission was requested, so only grantResults[0] matters; the array is
            // empty if the request was cancelled.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // 权限被用户同意
                showShare();
            } else {
                // 权限被用户拒绝
                Toast.makeText(context, "权限被禁止", Toast.LENGTH_SHORT).show();
                // After a denial, a dialog offers to open the app's settings page.
                showPermissionDialog(1);
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Analytics session tracking, started and stopped together with the activity's visible
        // lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Builds a dialog that can't be cancelled: OK opens the system settings page for this app, and
     * Cancel just dismisses it.
     */
    public void showPermissionDialog(int type) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getString(R.string.permisson_request));
        dialogBuilder.setMessage(getString(R.string.permisson_intro));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Opens this app's detail page in the system settings so the user can grant the
                // permission by hand.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });

        dialogBuilder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();

            }
        });
        AlertDialog dialog = dialogBuilder.create();
        dialog.show();

    }

    /**
     * Builds a GET URL from the user id, companyId, pageNo and the URL-encoded search text, then
     * adds app parameters through UrlBuilder. For example, uid 42, company 0, page 2 and search "a
     * b" give .../42/0/2?name=a+b. The anonymous AuthRequest supplies the success and error
     * callbacks.
     */
    public final void requestGuides() {
        String postUrl = null;
        try {
            postUrl = UrlBuilder.appendAppParams("https://api.guides.example/apiv3/app/a2i/guide/list/" +
                    CrashApplication.getInstance().getUid() + "/" +
                    companyId + "/" + this.pageNo + "?name=" + URLEncoder.encode(searcherStr, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Captured at send time so the callback can tell whether the search text changed while the
        // request was in flight.
        final String query = searcherStr;
        new AuthRequest(context, com.android.volley.Request.Method.GET, postUrl, "", false) {

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                // Drops responses for an older query. If "a" is pending and the user has already
                // typed "ab", the results for "a" are ignored.
                if (!query.equals(searcherStr)) {
                    return;
                }
                JSONObject jsonObject1 = null;
                try {
                    listView.setVisibility(View.VISIBLE);
                    jsonObject1 = new JSONObject(response);
                    int code = jsonObject1.getInt("code");
                    // Code 0 means success; any other code goes through onError, which rolls the
                    // page back.
                    if (code == 0) {
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = jsonObject1.getJSONObject("data")
                                .getJSONArray("list");
                        parseGuides(jsonArray);

                    } else {
                        onError(null);
                    }
                    // Called after both outcomes so the list redraws whatever guides now holds.
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    // Malformed JSON or missing data or list keys are treated like a network
                    // failure.
                    onError(null);
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(VolleyError error) {
                // Clears loading and rolls pageNo back so the next scroll retries the same page. A
                // failed page 3 leaves pageNo at 2, so the next scroll asks for 3 again; page 1
                // stays at 1.
                loading = false;
                if (pageNo > 1) {
                    pageNo--;
                }
                hideFooter();
            }
        };

    }

    public final void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Puts the member flag isvip ("1" for a paid member, "0" otherwise) and the buy status into a
     * Properties object; any exception is printed and swallowed.
     */
    public void showShare() {
        try {
            Properties property = new Properties();
            String isVip = CrashApplication.isPaidMember() ? "1" : "0";
            property.setProperty("isvip", isVip);
            String buystatus = CrashApplication.userBuyStatus();
            property.setProperty("buystatus", buystatus);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public class GuidesAdapter extends BaseAdapter {
        public List<GuidesNew> guides = null;
        public Context context = null;

        public GuidesAdapter(Context context, List<GuidesNew> guides) {
            this.guides = guides;
            this.context = context;
        }

        @Override
        public int getCount() {
            // A null list is reported as zero rows instead of throwing.
            return guides == null ? 0 : guides.size();
        }

        @Override
        public Object getItem(int position) {
            return guides == null ? null : guides.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.zx_guide_list_item,
                        null, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.guide_name);
                holder.introText = (TextView) convertView.findViewById(R.id.guide_intro);
                holder.typeText = (TextView) convertView.findViewById(R.id.guide_type);
                holder.buttonView = convertView.findViewById(R.id.button_view);
                holder.guideImage = (RoundHomeImgView) convertView.findViewById(R.id.guide_img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (guides != null) {
                GuidesNew guide = guides.get(position);

                holder.nameText.setText(guide.getName());

                holder.introText.setText(guide.getBrief());

                // goodAt is a comma-separated list shown with bar separators, so "a,b" becomes "a
                // | b".
                holder.typeText.setText(guide.getGoodAt().replace(",", " | "));
                holder.buttonView.setVisibility(View.VISIBLE);
                // Uses the options from onCreate: a placeholder while loading and on failure, with
                // memory and disk caching, plus the fade-in listener.
                ImageLoader.getInstance().displayImage(guide.getCoverPath(), holder.guideImage, displayOptions, imageCallback);
            }
            return convertView;
        }

        public class ViewHolder {
            public TextView nameText;
            public TextView introText;
            public TextView typeText;
            public View buttonView;
            public RoundHomeImgView guideImage;
        }
    }

    /**
     * Page 1 replaces the list and later pages append to it, skipping any guide already present as
     * judged by GuidesNew.equals. Both paths clear loading at the end.
     */
    public final void parseGuides(JSONArray array) {
        try {
            if (this.pageNo == 1) {
                this.guides.clear();
            }

            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (array.length() > 0) {
                hideFooter();

                for (int i = 0; i < length; i++) {
                    GuidesNew guide = objectMapper.readValue(array.getJSONObject(i).toString(), GuidesNew.class);
                    if (!this.guides.contains(guide)) {
                        this.guides.add(guide);
                    }
                }

            } else {
                // An empty page sets noMoreData either way. On page 1 the footer shows a fixed
                // no-data message; on later pages it shows the no-more-data string with the
                // spinner hidden.
                if (this.pageNo == 1 && array.length() == 0) {
                    this.noMoreData = true;
                    this.footerText.setVisibility(View.VISIBLE);
                    this.footerProgress.setVisibility(View.GONE);
                    this.footerText.setText(" 数据没有");
                } else {
                    this.noMoreData = true;
                    this.footerText.setVisibility(View.VISIBLE);
                    this.footerProgress.setVisibility(View.GONE);
                    this.footerText.setText(this.getString(R.string.message_board_no_more_data));
                }
            }
            this.loading = false;
        } catch (Exception e) {
            hideFooter();
            this.loading = false;
            if (this.pageNo > 1) {
                --this.pageNo;
            }

            e.printStackTrace();
        }
    }

}
