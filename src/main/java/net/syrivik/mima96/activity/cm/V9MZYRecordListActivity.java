/*
 * Shows a paged list of the signed-in member's card records fetched from a remote API, each row
 * with a thumbnail, title and date, and lets the user share a record. onCreate looks up the views,
 * requests page 1 and wires a scroll listener that requests the next page when the list settles at
 * its footer. Each response is parsed into the shared records list, which the inner adapter reads
 * directly, so page 1 creates the adapter and later pages only notify it. The loading and
 * noMoreData flags gate further requests, and a failure rolls the page counter back so the same
 * page is asked for again. Sharing may first ask for storage permission, and the permission
 * callback resumes the share with the row remembered in currentRecord.
 */
package net.syrivik.mima96.activity.cm;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.mimasaying.MzyCardRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import androidx.core.app.ActivityCompat;

/**
 * 记录列表页
 *
 */
public class V9MZYRecordListActivity extends Activity {
  public LayoutInflater inflater;
  public ListView listView;
  public RecordAdapter adapter;
  /**
   * Grows page by page and is never cleared; the adapter reads it by position, so rows appear in
   * arrival order.
   */
  public List<MzyCardRecord> records = new ArrayList<MzyCardRecord>();
  public LinearLayout progressLayout;
  public ProgressBar listProgress;
  public TextView noDataText;
  public DisplayImageOptions imageOptions;
  public Context context;
  /**
   * Set by a row's share click before shareRecord runs, possibly after a permission prompt, so
   * shareRecord reads whichever row was tapped last.
   */
  public MzyCardRecord currentRecord;
  public Member currentUser;
  public ImageButton backButton;
  public View footerView;
  public ProgressBar footerProgress;
  public TextView footerMore;
  /**
   * One-based page number placed at the end of the request path; raised before a scroll-triggered
   * request and lowered on failure only when above 1, so it never drops below 1.
   */
  public int page = 1;
  /**
   * True while a later page is being fetched, blocking further scroll-triggered requests until
   * success or failure clears it.
   */
  public boolean loading;
  /**
   * Set once an empty page arrives after page 1 and never reset, so no further pages are requested
   * by this instance.
   */
  public boolean noMoreData;
  /**
   * Matched in onRequestPermissionsResult to recognise the storage request made from a row's share
   * button.
   */
  public int permissionRequestCode = 1;


  /**
   * Called when the activity is first created.
   */
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.v9_mzy_record_list);

    inflater = LayoutInflater.from(V9MZYRecordListActivity.this);
    // Rows show the same placeholder while loading and on failure, and images are cached in memory
    // and on disk.
    imageOptions = new DisplayImageOptions.Builder()
      .showImageOnLoading(R.drawable.mzy_list_load)
      .showImageOnFail(R.drawable.mzy_list_load)
      .cacheInMemory(true)
      .cacheOnDisk(true)
      .build();
    
    context = V9MZYRecordListActivity.this;
    currentUser = CrashApplication.getInstance().getCurrentUser();
    // Must run before setupData and bindListeners, which both use the views it looks up.
    findViews();
    setupData();
    bindListeners();
    initSystemBar();
  }

  public void initSystemBar() {
    StatusBarHelper.setStatusBar(this,true);
  }

  /**
   * 释放内存
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    adapter = null;
    listView = null;
    listProgress = null;
    // Both caches belong to the shared ImageLoader instance, so cached images are cleared for the
    // whole app, not just this screen.
    ImageLoader.getInstance().clearDiskCache();
    ImageLoader.getInstance().clearMemoryCache();
  }


  @Override
  public void onRequestPermissionsResult(
    int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    if (requestCode == permissionRequestCode) {
      // Only the first result is checked because a single permission is requested; an empty array
      // counts as denied.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
        shareRecord();
      }else{
        Toast.makeText(context, "Permission Denied", Toast.LENGTH_SHORT).show();
      }
    }else{
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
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

  public final void bindListeners() {
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      public void onScrollStateChanged(AbsListView view, int scrollState) {

        //load more
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() > 7) {
          // The last adapter position is the footer view, so equality means the footer has
          // scrolled into view.
          if (view.getLastVisiblePosition() == view.getCount() - 1) {
            //列表加载更多数据
            if (loading || noMoreData) {
              //doNothing 加载其他页的数据ing or 列表也加载完毕 不再去load data
            } else {
              // Flag and page are set before the request so a second idle event is ignored
              // meanwhile; e.g. page 1 becomes 2 and the path ends in 2.
              loading = true;
              page += 1;
              footerMore.setVisibility(View.VISIBLE);
              footerProgress.setVisibility(View.VISIBLE);
              //load data
              requestRecordList();
              footerMore.setText(V9MZYRecordListActivity.this.getString(R.string.address_book_loading));
            }
          }
        }
      }

      public void onScroll(AbsListView view, int firstVisibleItem,
                           int visibleItemCount, int totalItemCount) {
      }
    });

    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        V9MZYRecordListActivity.this.finish();
      }
    });
  }

  /**
   * 暂时隐藏加载更多
   */
  public final void hideFooter() {
    // GONE hides the footer's content; the footer view itself stays attached to the list.
    footerProgress.setVisibility(View.GONE);
    footerMore.setVisibility(View.GONE);
  }

  /**
   * 加载数据
   */
  public final void setupData() {
    // The footer starts hidden because page 1 shows progress in the central progress area instead.
    hideFooter();
    requestRecordList();
  }

  /**
   * 加载页面上的view
   */
  public final void findViews() {
    backButton = findViewById(R.id.back_btn);
    listView = findViewById(R.id.shake_list);
    listProgress = findViewById(R.id.pb_mzy_list);
    noDataText = findViewById(R.id.tv_nodate);
    progressLayout = findViewById(R.id.ll_progb);
    // The footer is added here, before any adapter is set, which older Android versions require
    // for footer views.
    footerView = getLayoutInflater().inflate(R.layout.listview_footer, null, true);
    footerProgress = footerView.findViewById(R.id.list_footer_progress);
    footerMore = footerView.findViewById(R.id.tvFooterMore);
    listView.addFooterView(footerView);
  }

  /**
   * 从网络上获取数据
   */
  public final void requestRecordList() {
    // Only the first page uses the central progress area and loading text; later pages show
    // progress in the footer.
    if (page == 1) {
      progressLayout.setVisibility(View.VISIBLE);
      noDataText.setText(getString(R.string.address_book_loading));
    }
    // The path ends with the member id and page number, e.g. page 3 gives a path ending in the
    // member id then 3; app parameters are appended next.
    String url = "https://api.cardapp.example/apiv3/app/cm/mzy/v9/record_list/"
      + CrashApplication.getInstance().getMemberId()
      + "/"
      + page;

    url = UrlBuilder.appendAppParams(url);

    // No reference to the request is kept; the response is handled only in the overridden onError
    // and onSuccess below.
    new AuthRequest(this.getApplicationContext(), Request.Method.GET, url, "", false) {

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        progressLayout.setVisibility(View.GONE);
        loading = false;

        // Undoes the increment made by the scroll listener so the next scroll to the end asks for
        // the same page; page 1 stays at 1.
        if (page > 1) {
          page -= 1;
        }
      }

      @Override
      public void onSuccess(String respContent) {
        try {
          JSONArray recordArray = null;
          // A missing "data" or "list" key throws and is caught below, which hides the progress
          // area and rolls back the page.
          JSONObject jsonObject = new JSONObject(respContent);
          recordArray = jsonObject.getJSONObject("data").getJSONArray("list");

          if (recordArray != null) {
            // Hiding the progress area here covers every page; parseRecords shows it again only
            // for an empty first page.
            progressLayout.setVisibility(View.GONE);
            parseRecords(recordArray);
          }
        } catch (Exception e) {
          e.printStackTrace();
          progressLayout.setVisibility(View.GONE);
          loading = false;
          if (page > 1) {
            page -= 1;
          }
        }
      }
    };
  }


  /**
   * JSON格式数据解析
   */
  public final void parseRecords(JSONArray array) {
    LocaleUtils.getLocaleCode(context);
    try {
      ObjectMapper mapper = new ObjectMapper();
      // Unknown properties in the server JSON are skipped instead of failing the mapping.
      mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
      MzyCardRecord record = null;
      int arrayLength = array.length();
      if (arrayLength != 0) {
        for (int i = 0; i < arrayLength; i++) {
          // Each element is turned back into text and mapped by Jackson; a mapping error jumps to
          // the catch at the end.
          record = mapper.readValue(array.getJSONObject(i).toString(),
            MzyCardRecord.class);

          records.add(record);
        }

        // The adapter reads records directly, so only page 1 needs to create and attach it; later
        // pages just notify it.
        if (page == 1) {
          adapter = new RecordAdapter();
          listView.setAdapter(adapter);
          adapter.notifyDataSetChanged();
        } else {
          // Loading is cleared here for a later page that returned records, and in the catch below
          // on failure. An empty later page sets noMoreData instead, which also stops further requests.
          loading = false;
          adapter.notifyDataSetChanged();
        }
      } else {
        // Here the array is always empty, so only the page decides: an empty first page reuses the
        // progress area as an empty state with the spinner hidden and a no-data message.
        if (arrayLength == 0 && page == 1) {
          progressLayout.setVisibility(View.VISIBLE);
          listProgress.setVisibility(View.GONE);
          noDataText.setText(getString(R.string.MZY_list_nodate));
        } else {
          noMoreData = true;
          // The footer stays visible with the end-of-list text and no spinner.
          footerMore.setVisibility(View.VISIBLE);
          footerProgress.setVisibility(View.GONE);
          footerMore.setText(getString(R.string.message_board_no_more_data));
        }
      }

    } catch (Exception e) {
      // A parse failure hides the footer and rolls back the page, the same as a network failure.
      hideFooter();
      loading = false;
      if (page > 1) {
        page -= 1;
      }
      e.printStackTrace();
    }
  }


  /**
   * 列表adapter
   *
   */
  public class RecordAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // Position n maps to records index n; the footer row sits beyond these positions and is
      // handled by the ListView.
      return records.size();
    }

    @Override
    public Object getItem(int position) {
      return records.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Position doubles as the id, which matches the record only because records is only ever
      // appended to.
      return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
      ViewHolder holder = null;

      // A row is inflated only when the list offers no recycled view; its looked-up children are
      // cached in a ViewHolder stored as the tag.
      if (view == null) {
        holder = new ViewHolder();

        view = inflater.inflate(R.layout.v9_mzy_record_item, null);

        holder.image = view.findViewById(R.id.shake_image);
        holder.title = view.findViewById(R.id.shake_title);
        holder.time = view.findViewById(R.id.shake_time);
        holder.share = view.findViewById(R.id.shake_item_share);

        view.setTag(holder);
      } else {
        holder = (ViewHolder) view.getTag();
      }


      holder.title.setText(records.get(position).getCardTitle());
      // Shows only the text before the first space, so a timestamp made of a day part and a time
      // part shows just the day part; text with no space is shown whole.
      holder.time.setText(""
        + records.get(position).getCreatedAt().split(" ")[0]);

      // The listener is set on every bind so a recycled row shares the record at its current
      // position, not the one it first showed.
      holder.share.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          currentRecord = records.get(position);

          // Storage permission is checked only up to API 32 (S_V2); newer platforms share at once.
          // When not yet granted, sharing resumes in onRequestPermissionsResult.
          if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
            &&
            ContextCompat.checkSelfPermission(
              context,
              Manifest.permission.WRITE_EXTERNAL_STORAGE)
              != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(V9MZYRecordListActivity.this,
              new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
              permissionRequestCode);
          }else{
            shareRecord();
          }
        }
      });

      String givingMan = records.get(position).getCardPath();
      // Paths already starting with http are used as is; any other value, blank or null included,
      // is appended to the image host, and a null path becomes the text null.
      String photoUrl = (StringUtils.isNotBlank(givingMan) && givingMan.startsWith("http")) ? records.get(position).getCardPath() :
        "https://oss.cardapp.example" + records.get(position).getCardPath();

      ImageLoader.getInstance().displayImage(
        photoUrl,
        holder.image,
        imageOptions);
      return view;
    }
  }


  /**
   * Holds the four child views of one row so getView avoids repeated lookups on recycled rows.
   */
  public class ViewHolder {
    public ImageView image;
    public TextView title;
    public TextView time;
    public TextView share;
  }


  /**
   * 分享当前记录
   */
  public final void shareRecord() {
    Map<String, Object> event = new HashMap<String, Object>();
    event.put("appVersion", "Android" + CrashApplication.version);
    event.put("appPlat", "Android");
    event.put("countlySource", "sayingList");
    // One analytics share event with count 1 is recorded before the share screen opens.
    Countly.sharedInstance().events().recordEvent("MIMASAYING_SHARE", event, 1);

    String shareTitle = CrashApplication.getInstance().getCurrentUser()
      .getNickname() + this.getString(R.string.share_app_title);
    // The share link carries the current user's uid as its refid query value.
    String appUrl = "https://wx.cardapp.example/vip/?refid=" + CrashApplication.getInstance().getUid();
    String shareBody = this.getString(R.string.share_app_body);
    String shareImgUrl = currentRecord.getCardThumb();

    Intent intent = new Intent(context, ShareDialogActivity.class);
    intent.putExtra("share_url", appUrl);
    intent.putExtra("share_title", shareTitle);
    intent.putExtra("share_body", shareBody);
    intent.putExtra("share_img", shareImgUrl);
    // The record id is sent twice: as a string under one key and in its own type under the other,
    // so the receiver can read either.
    intent.putExtra("record_id", "" + currentRecord.getId());
    intent.putExtra("record_id2", currentRecord.getId());
    intent.putExtra("type", "mzy");
    startActivity(intent);

    Properties props = new Properties();
    props.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0");
    props.setProperty("buystatus", CrashApplication.userBuyStatus());
  }


}
