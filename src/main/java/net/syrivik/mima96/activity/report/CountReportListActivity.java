/*
 * Shows a paged list of address-book entries with their report status, loads each page from a
 * server endpoint, and opens one of several report screens when an entry is tapped. getList builds
 * the request URL from the current user id and the page field. Its callbacks then update the list,
 * page, loading and noMoreData fields, which the scroll listener and the refresh receiver also
 * read and change. Scrolling to the end of the list advances the page and appends the next one. A
 * refresh broadcast resets paging and reloads page 1. onCreate must call initViews before
 * bindListeners and getList, because both use the views and the footer that initViews sets up.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.AddressBook;

import org.json.JSONArray;
import org.json.JSONObject;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportNVipActivity;

public class CountReportListActivity extends Activity {
  public LayoutInflater inflater;
  public ImageButton backButton;
  public TextView moreButton;
  public BroadcastReceiver refreshReceiver;
  public ListView listView;
  public ReportAdapter adapter;
  public ProgressBar loadingBar;

  /**
   * Page that was last requested, starting at 1. The scroll listener advances it before calling
   * getList, and the failure paths step it back, so it always names the page to request or
   * re-request.
   */
  public int page = 1;
  public Context context;

  /**
   * loading blocks a second scroll-triggered request while one is pending. noMoreData stops paging
   * until a refresh resets it.
   */
  public Boolean loading = false, noMoreData = false;
  /**
   * The adapter reads this list directly. Entries from every page are appended in order, and
   * entries already present are skipped.
   */
  public List<AddressBook> addressBookList = new ArrayList<>();
  public ProgressBar footerProgress;
  public TextView footerMoreText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.count_report_list_activity);
    inflater = this.getLayoutInflater();
    this.context = this;
    // Only the refresh action is listened for. The receiver is unregistered in onDestroy, matching
    // this registration.
    refreshReceiver = new RefreshReceiver();
    IntentFilter f = new IntentFilter();
    f.addAction("report_list1_refresh");
    //兼容android13
    registerReceiver(refreshReceiver, f, Context.RECEIVER_EXPORTED);
    // initViews must run first: bindListeners sets listeners on the views it finds, and getList
    // writes to the footer views it creates.
    initViews();
    bindListeners();
    getList();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    unregisterReceiver(refreshReceiver);
  }

  //固定字体缩放比例，不跟随系统字体设置
  @Override
  public Resources getResources() {
    // Each call forces fontScale back to 1 on the Configuration object it reads. The Resources are
    // updated only when the scale differs, so a system scale of 1.3 is reset to 1.0 once rather
    // than on every call.
    Resources res = super.getResources();
    if (res != null) {
      Configuration configuration = res.getConfiguration();
      if (configuration != null && configuration.fontScale != 1.0F) {
        configuration.fontScale = 1f; //1 设置正常字体大小的倍数
        res.updateConfiguration(configuration, res.getDisplayMetrics());
      }
    }
    return res;
  }

  public final void bindListeners() {
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    moreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opens the fuller list screen with index 0 as its only extra.
        Intent i = new Intent(context, CountReportMoreListActivity.class);
        i.putExtra("index", 0);
        startActivity(i);
      }
    });
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging starts only when scrolling stops and the last visible position is both at least
        // 10 and the final position. getCount includes the footer, so with 15 entries the count is
        // 16 and position 15 must be on screen. A list of fewer than 10 entries never triggers
        // paging.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10
          && view.getLastVisiblePosition() == view.getCount() - 1 && !loading && !noMoreData) {
          // The page is advanced before the request. onError and showPageLoadFail step it back, so
          // a failed load of page 3 is requested again on the next scroll.
          page++;
          loading = true;
          footerMoreText.setText(getString(R.string.jmui_loading));
          footerProgress.setVisibility(View.VISIBLE);
          getList();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

      }
    });
  }

  public final void initViews() {
    backButton = (ImageButton) this.findViewById(R.id.countreport_back_btn);
    moreButton = (TextView) this.findViewById(R.id.relation_btn);
    listView = (ListView) this.findViewById(R.id.listView);
    loadingBar = (ProgressBar) this.findViewById(R.id.progressBar);
    // The footer is inflated without a parent and added before setAdapter, which older platform
    // versions require for footers. It holds the progress bar and status text that getList
    // updates.
    LinearLayout footer = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
    footerProgress = footer.findViewById(R.id.list_footer_progress);
    footerMoreText = footer.findViewById(R.id.tvFooterMore);
    listView.addFooterView(footer);
    adapter = new ReportAdapter();
    listView.setAdapter(adapter);
  }

  /**
   * Counts only addressBookList. ListView adds the footer row itself, so positions passed to
   * getView always index real entries.
   */
  public class ReportAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return addressBookList.size();
    }

    @Override
    public Object getItem(int position) {
      return addressBookList.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view = convertView;
      ReportViewHolder holder = null;
      // A holder is created only when a new row is inflated and is stored in the view's tag.
      // Recycled rows reuse it, which avoids repeated findViewById lookups.
      if (convertView == null) {
        view = inflater.inflate(R.layout.count_report_list_item1, parent, false);
        holder = new ReportViewHolder();

        holder.titleTv = (TextView) view.findViewById(R.id.title);
        holder.statusTv = (TextView) view.findViewById(R.id.status);
        holder.numberTv = (TextView) view.findViewById(R.id.number1);
        holder.nameTv = (TextView) view.findViewById(R.id.name_tv1);
        holder.birthdayTv = (TextView) view.findViewById(R.id.birthday_tv1);
        holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.relativeLayout1);
        holder.personalityImage = (ImageView) view.findViewById(R.id.image1);
        holder.interpersonalImage = (ImageView) view.findViewById(R.id.image2);
        holder.careerImage = (ImageView) view.findViewById(R.id.image3);
        holder.liunianImage = (ImageView) view.findViewById(R.id.image4);
        holder.reportTv1 = (TextView) view.findViewById(R.id.report_tv1);
        holder.reportTv2 = (TextView) view.findViewById(R.id.report_tv2);
        holder.reportTv3 = (TextView) view.findViewById(R.id.report_tv3);
        holder.reportTv4 = (TextView) view.findViewById(R.id.report_tv4);
        holder.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayout0);
        view.setTag(holder);
      } else {
        holder = (ReportViewHolder) view.getTag();

      }
      AddressBook addressBook = addressBookList.get(position);
      // Dashes in the stored birthday become slashes, so "1990-05-12" is shown as "1990/05/12".
      holder.birthdayTv.setText(addressBook.getBirthday().replace("-", "/"));
      holder.nameTv.setText(addressBook.name + "");
      holder.numberTv.setText(addressBook.g0 + "");

      // Paid members see the four report images regardless of the entry's flags. Other users see a
      // report's own image only if its flag is set, and lock1 otherwise.
      if (CrashApplication.isPaidMember()) {
        holder.personalityImage.setBackgroundResource(R.drawable.holographic_lock2);
        holder.careerImage.setBackgroundResource(R.drawable.holographic_lock5);
        holder.interpersonalImage.setBackgroundResource(R.drawable.holographic_lock4);
        holder.liunianImage.setBackgroundResource(R.drawable.holographic_lock3);
      } else {
        if (addressBook.getIsPersonality()) {
          holder.personalityImage.setBackgroundResource(R.drawable.holographic_lock2);
        } else {
          holder.personalityImage.setBackgroundResource(R.drawable.holographic_lock1);
        }

        if (addressBook.getIsCareer()) {
          holder.careerImage.setBackgroundResource(R.drawable.holographic_lock5);
        } else {
          holder.careerImage.setBackgroundResource(R.drawable.holographic_lock1);
        }

        if (addressBook.getIsInterpersonal()) {
          holder.interpersonalImage.setBackgroundResource(R.drawable.holographic_lock4);
        } else {
          holder.interpersonalImage.setBackgroundResource(R.drawable.holographic_lock1);
        }

        if (addressBook.getIsLiunian()) {
          holder.liunianImage.setBackgroundResource(R.drawable.holographic_lock3);
        } else {
          holder.liunianImage.setBackgroundResource(R.drawable.holographic_lock1);
        }
      }
      // The listener is set again on every bind, so a recycled row opens the entry it currently
      // shows. The entry is captured from this call of getView.
      holder.linearLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int year = addressBook.getYear();
          int month = addressBook.getMonth();
          int day = addressBook.getDay();
          // There are four routes, chosen by membership and by whether isChild holds for the birth
          // date. Among non-members, entries with all four report flags set go to the same VIP
          // screens that members reach.
          if (CrashApplication.isPaidMember()) {
            // Adult entries of paid members open the VIP report with control 3, the entry id and
            // "AddressBook" as the source.
            if (!CrashApplication.isChild(year, month, day)) {
              Intent i = new Intent().setClass(getApplicationContext(), V9CountReportVipActivity.class);
              Bundle bundle = new Bundle();
              bundle.putInt("year", year);
              bundle.putInt("month", month);
              bundle.putInt("day", day);
              bundle.putInt("control", 3);
              bundle.putString("name", addressBook.name);
              bundle.putString("from", "AddressBook");
              bundle.putString("addressbook_id", addressBook.id);
              if (addressBook.isLunar) {
                bundle.putBoolean("is_lunar", true);
              } else {
                bundle.putBoolean("is_lunar", false);
              }
              i.putExtras(bundle);
              startActivity(i);
            } else { //儿童版
              // This route passes neither addressbook_id nor orderId. The two non-member child
              // routes below pass both.
              Intent i = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
              i.putExtra("year", year);
              i.putExtra("month", month);
              i.putExtra("day", day);
              i.putExtra("name", addressBook.name);
              if (addressBook.isLunar) {
                i.putExtra("is_lunar", true);
              } else {
                i.putExtra("is_lunar", false);
              }
              i.putExtra("is_save", false);
              startActivity(i);
            }
          } else {
            if (!CrashApplication.isChild(year, month, day)) {
              // A non-member reaches the VIP report only when all four report flags are set. If
              // any one is missing, the non-VIP screen opens instead.
              if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal() && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                Intent i = new Intent().setClass(getApplicationContext(), V9CountReportVipActivity.class);

                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                bundle.putInt("control", 3);
                bundle.putString("name", addressBook.name);
                bundle.putString("from", "AddressBook");
                bundle.putString("addressbook_id", addressBook.id);
                if (addressBook.isLunar) {
                  bundle.putBoolean("is_lunar", true);
                } else {
                  bundle.putBoolean("is_lunar", false);
                }
                i.putExtras(bundle);
                startActivity(i);
              } else {
                // The non-VIP route adds an empty orderId and otherwise passes the same extras as
                // the VIP route.
                Intent i = new Intent().setClass(getApplicationContext(), V9CountReportNVipActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("year", year);
                bundle.putInt("month", month);
                bundle.putInt("day", day);
                bundle.putInt("control", 3);
                bundle.putString("orderId", "");

                bundle.putString("name", addressBook.name);
                bundle.putString("addressbook_id", addressBook.id);
                bundle.putString("from", "AddressBook");
                if (addressBook.isLunar) {
                  bundle.putBoolean("is_lunar", true);
                } else {
                  bundle.putBoolean("is_lunar", false);
                }
                i.putExtras(bundle);
                startActivity(i);
              }
            } else {
              // Child entries follow the same rule as adults: all four flags lead to the child VIP
              // screen, and anything less to the plain child screen.
              if (addressBook.getIsPersonality() && addressBook.getIsInterpersonal() && addressBook.getIsCareer() && addressBook.getIsLiunian()) {
                Intent i = new Intent().setClass(getApplicationContext(), CountReportChildVipActivity.class);
                i.putExtra("year", year);
                i.putExtra("month", month);
                i.putExtra("day", day);
                i.putExtra("name", addressBook.name);

                if (addressBook.isLunar) {
                  i.putExtra("is_lunar", true);
                } else {
                  i.putExtra("is_lunar", false);
                }
                i.putExtra("is_save", false);
                i.putExtra("addressbook_id", addressBook.id);
                i.putExtra("orderId", "");
                startActivity(i);
              } else {
                Intent i = new Intent().setClass(getApplicationContext(), CountReportChildActivity.class);
                i.putExtra("year", year);
                i.putExtra("month", month);
                i.putExtra("day", day);
                if (addressBook.isLunar) {
                  i.putExtra("is_lunar", true);
                } else {
                  i.putExtra("is_lunar", false);
                }
                i.putExtra("is_save", false);
                i.putExtra("name", addressBook.name);
                i.putExtra("addressbook_id", addressBook.id);
                i.putExtra("orderId", "");
                startActivity(i);
              }
            }
          }
        }
      });
      return view;
    }
  }

  public static class ReportViewHolder {
    public TextView titleTv;
    public TextView nameTv;
    public TextView birthdayTv;
    public TextView reportTv1;
    public TextView reportTv2;
    public TextView reportTv3;
    public TextView reportTv4;
    public TextView statusTv;

    public RelativeLayout relativeLayout;
    public ImageView personalityImage;
    public ImageView interpersonalImage;
    public ImageView careerImage;
    public ImageView liunianImage;
    public LinearLayout linearLayout;
    public TextView numberTv;
  }

  /**
   * Handles the refresh broadcast by restarting paging at page 1. The list itself stays on screen
   * until the new response arrives.
   */
  private class RefreshReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent.getAction().equals("report_list1_refresh")) {

        // page and noMoreData are reset here. The list is emptied when the page-1 response succeeds.
        page = 1;
        noMoreData = false;
        getList();
      }
    }
  }

  /**
   * The path ends with the user id and page, so user 42 on page 3 requests ".../report/list/42/3"
   * before UrlBuilder appends the app parameters. The request object is not kept; all state
   * changes happen in its two callbacks.
   */
  public void getList() {
    String broker = "https://api.app.example";
    String path = "/apiv3/app/a2i/addressbook/report/list/" + CrashApplication.getInstance().getCurrentUser().getId() + "/" + page;
    String url = UrlBuilder.appendAppParams(broker + path);
    Log.i("url=", url);
    new AuthRequest(context, Request.Method.GET, url, "report_list", false) {
      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        // Clearing loading lets the next scroll-to-end try again. Stepping the page back mirrors
        // the increment made by the scroll listener.
        loadingBar.setVisibility(View.GONE);
        //关闭加载中的状态
        loading = false;
        if (page > 1) {
          page--;
        }
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setText(getString(R.string.load_fail));
        return;
      }

      @Override
      public void onSuccess(String result) {
        Log.i("result=", result);
        loadingBar.setVisibility(View.GONE);
        //关闭加载中的状态
        loading = false;
        // Any page-1 response clears the list before the code or body is checked. This is how a
        // refresh replaces the old entries instead of adding to them.
        if(page ==1){
          addressBookList.clear();
          adapter.notifyDataSetChanged();
        }
        try {
          JSONObject jsonResult = new JSONObject(result);
          ObjectMapper objectMapper = new ObjectMapper();
          // Fields in the server's JSON that AddressBook does not declare are ignored instead of
          // causing readValue to throw.
          objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
          // Code 0 marks success. The entries are read from the data object's list array.
          if (jsonResult.getInt("code") == 0) {
            JSONObject data = jsonResult.getJSONObject("data");
            JSONArray jsonArray = data.getJSONArray("list");
            if (jsonArray.length() > 0) {
              for (int i = 0; i < jsonArray.length(); i++) {
                AddressBook addressBook = objectMapper.readValue(jsonArray.getJSONObject(i).toString(), AddressBook.class);
                // contains relies on AddressBook.equals. Entries already present, for example from
                // a page that partly loaded before a parse error, are not added twice.
                if (!addressBookList.contains(addressBook)) {
                  addressBookList.add(addressBook);
                }
              }
              // The footer text is hidden here. The scroll listener later changes its text but not
              // its visibility, so later loads show only the spinner.
              footerMoreText.setVisibility(View.GONE);
              footerProgress.setVisibility(View.GONE);
              adapter.notifyDataSetChanged();

            } else {
              // An empty first page shows the no-more text but leaves noMoreData false, so
              // scrolling can still request page 2. An empty later page sets noMoreData, which
              // stops further paging until a refresh.
              if (page == 1 && jsonArray.length() == 0) {
                // Only the text is set here, not its visibility. After an earlier successful load
                // has hidden the text, an empty refresh leaves it hidden.
                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                footerProgress.setVisibility(View.GONE);
              } else {
                // An empty page after the first ends paging. The scroll listener checks this flag
                // until a refresh clears it.
                noMoreData = true;
                footerMoreText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerMoreText.setText(getString(R.string.message_board_no_more_data));
              }
            }

          } else {
            // A non-zero code shows the server's message. The list is left as it was, and the page
            // advanced by scrolling is stepped back as in onError.
            Toast.makeText(context, jsonResult.getString("message"), Toast.LENGTH_SHORT).show();
            // Page 1 has already been cleared at this point, while for later pages the list is
            // unchanged. In both cases, page stays at 1 or steps back by one.
            showPageLoadFail();
          }
        } catch (Exception e) {
          // Covers JSON errors and readValue failures. If item 4 of page 2 fails to parse, items 1
          // to 3 stay in the list and page returns to 1. The next scroll then requests page 2
          // again, and contains skips the three already present.
          e.printStackTrace();
          showPageLoadFail();
          return;

        }
      }
    };
  }

  /**
   * Steps back the page advanced by scrolling, never below 1, and shows the load-failure text in
   * the footer. Used when a response is refused or cannot be read.
   */
  private void showPageLoadFail() {
    if (page > 1) {
      page--;
    }
    footerProgress.setVisibility(View.GONE);
    footerMoreText.setVisibility(View.VISIBLE);
    footerMoreText.setText(getString(R.string.load_fail));
  }

  /**
   * These static accessors read or write the given activity's fields directly, with no checks.
   * Setting page, loading or noMoreData from outside changes the paging state that the scroll
   * listener and getList rely on.
   */
  public static Context getContext(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.context;
  }
  public static Boolean getLoading(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.loading;
  }
  public static Boolean getNoMoreData(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.noMoreData;
  }
  public static ProgressBar getFooterProgress(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.footerProgress;
  }
  public static TextView getFooterMoreText(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.footerMoreText;
  }
  public static ProgressBar getLoadingBar(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.loadingBar;
  }
  public static int getPage(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.page;
  }
  public static LayoutInflater getInflater(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.inflater;
  }
  /**
   * Returns the same list object the adapter reads. Changes made through it appear only after the
   * adapter is notified.
   */
  public static List getAddressBookList(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.addressBookList;
  }
  public static ReportAdapter getAdapter(CountReportListActivity countreSportListActivity){
    return countreSportListActivity.adapter;
  }
  /**
   * Setting loading to false while a request is pending allows the scroll listener to start a
   * second request.
   */
  public static void setLoading(CountReportListActivity countreSportListActivity, Boolean loading){
    countreSportListActivity.loading = loading;
  }
  public static void setNoMoreData(CountReportListActivity countreSportListActivity, Boolean noMoreData){
    countreSportListActivity.noMoreData = noMoreData;
  }
  public static void setPage(CountReportListActivity countreSportListActivity, int page){
    countreSportListActivity.page = page;
  }
  //count sdk
  @Override
  public void onStart() {
    // Matches the Countly SDK's start and stop calls to this activity's visible lifetime, onStart
    // here and onStop below.
    super.onStart();
    Countly.sharedInstance().onStart(this);
  }
  @Override
  public void onStop() {
    super.onStop();
    Countly.sharedInstance().onStop();
  }
}
