/*
 * Shows the signed-in member's card records as a paged list and lets the user share one of them.
 * onCreate sets up image options and views, adds a footer to the list, then loads page 1;
 * scrolling to the end raises page and loads the next page. loadRecords sends an authenticated GET
 * whose success handler passes the JSON list to showRecords, which appends rows to records and
 * either installs the adapter (page 1) or refreshes it. page, loadingMore and noMoreData together
 * decide when another page may be requested, and a failed load lowers page again. A row's share
 * button stores selectedRecord, asks for storage permission on older Android versions, then
 * shareRecord logs an analytics event and opens ShareDialogActivity.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.mimasaying.MzyCardRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

public class MZYShakeListActivity extends Activity {
    private Member currentUser;
    private ListView listView;
    private ProgressBar listProgress;       // ListView 上的“加载中...”
    private RecordAdapter adapter;
    private DisplayImageOptions displayOptions;  // ImageLoader 的设置
    /**
     * Backing list for RecordAdapter; rows from every loaded page are appended here in order, and
     * the adapter reads it directly rather than holding its own copy.
     */
    private List<MzyCardRecord> records = new ArrayList<>();
    private ImageButton backButton;
    private LayoutInflater inflater;
    /**
     * Set by the share click before any permission request, so shareRecord run from
     * onRequestPermissionsResult still shares the row that was tapped.
     */
    private MzyCardRecord selectedRecord;
    /**
     * Request code for the storage permission request; onRequestPermissionsResult acts only on
     * this value and passes others to the superclass.
     */
    private int permissionRequestCode = 1;

    /**
     * One-based page number sent in the request path; raised before each next-page load and
     * lowered again when that load fails.
     */
    private int page = 1;

    private View footerView;
    private ProgressBar footerProgress;
    private TextView footerMoreText;

    private TextView noDataText;
    private LinearLayout loadingLayout;
    private boolean loadingMore;     // 正在读取下一页
    private boolean noMoreData;      // 没有数据了

    @Override
     protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mzy_shake_list);
        // Kept for RecordAdapter, which inflates each row with it.
        inflater = LayoutInflater.from(this);

        // The same drawable is shown while a thumbnail loads and when it fails, and images are
        // cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        currentUser = CrashApplication.getInstance().getCurrentUser();

        // findViews must run first because initData hides footer views and loadRecords touches
        // loadingLayout; the request answers asynchronously, so bindListeners after initData still
        // runs before any rows arrive.
        findViews();
        initData();
        bindListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter=null;
        listView=null;
        listProgress=null;
        // Both caches of the shared ImageLoader are emptied, so thumbnails are fetched again the
        // next time this screen opens.
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            // Only one permission is requested, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareRecord();
            } else {
                Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Countly's onStart and onStop are paired with this activity's visible lifetime.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    private void bindListeners(){
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                //滑动到底部，读取下一页数据
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() > 7) {
                    if(view.getLastVisiblePosition()==view.getCount()-1){
                        // Blocks a second request while one is running, and any request after an
                        // empty page has been seen.
                        if(!loadingMore && !noMoreData) {
                            loadingMore = true;
                            // Raised before loadRecords because the request URL is built from
                            // page.
                            page++;
                            footerMoreText.setVisibility(View.VISIBLE);
                            footerProgress.setVisibility(View.VISIBLE);
                            loadRecords();
                            // loadRecords returns before the response arrives, so this loading
                            // text stays visible in the footer while the request runs.
                            footerMoreText.setText(getString(R.string.address_book_loading));
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        // 返回按钮
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void hideFooter(){
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
    }


    /**
     * Hides the footer first, since page 1 uses the full-screen loading layout instead of the
     * footer.
     */
    private void initData(){
        hideFooter();
        loadRecords();
    }

    private void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.shake_list);
        listProgress = (ProgressBar) findViewById(R.id.pb_mzy_list);
        noDataText = (TextView) findViewById(R.id.tv_nodate);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_progb);
        // The footer is added before any adapter is set on the list.
        footerView = getLayoutInflater().inflate(R.layout.listview_footer,  null, true);
        footerProgress=(ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText = (TextView) footerView.findViewById(R.id.tvFooterMore);
        listView.addFooterView(footerView);
    }

    /**
     * 从服务器读取当前页的记录
     */
    private void loadRecords() {
        // Only the first page shows the full-screen loading layout; later pages show progress in
        // the footer.
        if(page==1) {
            loadingLayout.setVisibility(View.VISIBLE);
            noDataText.setText(getString(R.string.address_book_loading));
        }

        // The member id and the page number are the last two path segments.
        String url = "https://api.service.example/apiv3/app/a2i/cm/mzy/record_list/" + CrashApplication.getInstance().getMemberId() + "/" + page;
        url = UrlBuilder.appendAppParams(url);

        // The response comes back through onError or onSuccess.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingLayout.setVisibility(View.GONE);
                hideFooter();
                loadingMore = false;
                // Rolling back lets the next scroll retry the same page; a failed load of page 3
                // leaves page at 2, and the next scroll asks for 3 again.
                if(page>1)page--;
            }

            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The body must be shaped {"data":{"list":[...]}}. If parsing fails, the error
                    // is printed, the loading views are hidden and the raised page is rolled back.
                    JSONArray data = jsonObject.getJSONObject("data").getJSONArray("list");
                    loadingLayout.setVisibility(View.GONE);
                    showRecords(data);
                } catch (Exception e) {
                    e.printStackTrace();
                    loadingLayout.setVisibility(View.GONE);
                    hideFooter();
                    loadingMore = false;
                    if(page>1)page--;
                }
            }
        };
    }

    /**
     * 显示记录列表
     * @param records 当前页的记录
     */
    private void showRecords(JSONArray records) {
        // Row count before this page, so the catch block can remove any rows of this page that
        // were already added.
        int start = this.records.size();
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // JSON fields that MzyCardRecord does not declare are ignored instead of failing the
            // page.
            objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int size = records.length();
            if(size==0){
                // An empty first page keeps the loading layout visible but hides its spinner and
                // replaces the text with the no-data message.
                if(size==0 && page==1) {
                    loadingLayout.setVisibility(View.VISIBLE);
                    listProgress.setVisibility(View.GONE);
                    noDataText.setText(getString(R.string.MZY_list_nodate));
                    return;
                }else{     // 没读到数据表示没有更多数据了，显示原来的页，footer提示“没有更多数据”
                    noMoreData=true;
                    footerMoreText.setVisibility(View.VISIBLE);
                    footerProgress.setVisibility(View.GONE);
                    footerMoreText.setText(getString(R.string.message_board_no_more_data));
                    return;
                }
            }
            for (int i = 0; i < size; i++) {
                // Each element is turned back into a string and parsed by Jackson into an
                // MzyCardRecord.
                String temp = records.getJSONObject(i).toString();
                MzyCardRecord d = null;
                d = objectMapper.readValue(temp, MzyCardRecord.class);
                this.records.add(d);
            }
            // The adapter is created and attached only for page 1; later pages only notify,
            // because the adapter reads the appended records list directly.
            if(page==1){
                adapter = new RecordAdapter();
                listView.setAdapter(adapter);
                adapter.notifyDataSetChanged();
            }else{
                loadingMore = false;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            // A conversion error hides the footer, drops the rows of this page and rolls the page
            // back so paging can continue.
            while (this.records.size() > start) this.records.remove(this.records.size() - 1);
            loadingMore = false;
            if(page>1)page--;
            hideFooter();
            e.printStackTrace();
        }
    }


    private class RecordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are list positions, so they are not stable across reloads.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows inflate the layout once and keep their child views in a ViewHolder tag;
            // recycled rows reuse that holder.
            if (convertView == null) {      // 第一次显示此列表项
                View itemView = inflater.inflate(R.layout.mzy_shake_list_item, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) itemView.findViewById(R.id.shake_image);
                holder.titleView = (TextView) itemView.findViewById(R.id.shake_title);
                holder.timeView = (TextView) itemView.findViewById(R.id.shake_time);
                holder.shareButton =(Button) itemView.findViewById(R.id.shake_item_share);

                convertView = itemView;
                convertView.setTag(holder);
            } else {                        // 重复显示此列表项
                holder = (ViewHolder) convertView.getTag();
            }

            holder.titleView.setText(records.get(position).getCardTitle());
            // Shows only the text before the first space of createdAt; if there is no space the
            // whole value is shown.
            holder.timeView.setText("" + records.get(position).getCreatedAt().split(" ")[0]);
            // The listener is set again on every bind because a recycled row may now show a
            // different position.
            holder.shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedRecord = records.get(position);
                    // 检查并处理权限
                    if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
                        if (ContextCompat.checkSelfPermission(MZYShakeListActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MZYShakeListActivity.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                        } else {
                            shareRecord();
                        }
                    } else {
                        shareRecord();
                    }
                }
            });

            String url;
            // A path that starts with "http" is used as a full URL; any other value is appended to
            // the image host.
            if (StringUtils.isNotBlank(records.get(position).getCardPath()) &&
                    records.get(position).getCardPath().startsWith("http")) {
                url = records.get(position).getCardPath();
            } else {
                url = "https://oss.service.example" + records.get(position).getCardPath();
            }

            // The loading drawable from displayOptions shows until the image arrives, so a
            // recycled row does not keep its old picture.
            ImageLoader.getInstance().displayImage(url, holder.imageView, displayOptions);

            return convertView;
        }
    }

    private static class ViewHolder {
        ImageView imageView;
        TextView titleView;
        TextView timeView;
        Button shareButton;
    }
    /**
     * Logs a share event to Countly, builds a share link from the selected record's id and opens
     * ShareDialogActivity with the title, body, link and thumbnail; the id is sent twice, as a
     * string under record_id and as its own value under record_id2.
     */
    private void shareRecord() {
        Map<String, Object> segmentation = new HashMap<>();
        segmentation.put("appVersion", "Android" + CrashApplication.version);
        segmentation.put("appPlat", "Android");
        segmentation.put("countlySource", "sayingList");

        Countly.sharedInstance().events().recordEvent("MIMASAYING_SHARE", segmentation,1);

        String shareTitle = selectedRecord.getCardTitle();
        String shareBody = getString(R.string.MZY_shake_share_boty);
        // The detail link ends with the record id.
        String shareUrl = "https://wap.service.example/site/wap/saying/detail/"+selectedRecord.getId();

        String shareImg = selectedRecord.getCardThumb();

        Intent intent = new Intent(MZYShakeListActivity.this, ShareDialogActivity.class);
        intent.putExtra("share_url", shareUrl);
        intent.putExtra("share_title", shareTitle);
        intent.putExtra("share_body", shareBody);
        intent.putExtra("share_img", shareImg);
        intent.putExtra("record_id",""+selectedRecord.getId());
        intent.putExtra("record_id2",selectedRecord.getId());
        intent.putExtra("type","mzy");
        startActivity(intent);

        Properties prop = new Properties();
        prop.setProperty("isvip", CrashApplication.isPaidMember()?"1":"0");
        prop.setProperty("buystatus", CrashApplication.userBuyStatus());
    }
}
