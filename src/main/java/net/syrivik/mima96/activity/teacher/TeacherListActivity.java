/*
 * Shows a searchable, paged list of guides for the category passed as the "type" extra, and opens
 * a detail screen when a row is tapped. onCreate sets the title from type and requests page 1.
 * Scrolling to the bottom increments pageNo and requests the next page, while each edit of the
 * search box resets to page 1 and fetches again with the new keyword. Every request goes through
 * getList, whose callbacks replace or extend the shared guides list, update loading, noMoreData,
 * the footer and the warning text, and then notify GuideAdapter, which reads guides directly. The
 * search watcher also undoes multi-character insertions that contain rejected characters by
 * restoring the previous text.
 */
package net.syrivik.mima96.activity.teacher;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareCommonActivity;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONObject;

public class TeacherListActivity extends Activity {

  public LayoutInflater inflater;
  public ListView listView;
  public GuideAdapter adapter;
  public EditText searchEdit;
  public ImageView shareButton;
  public LinearLayout footerView;
  public TextView warningText;
  public TextView footerMoreText;
  public ProgressBar footerProgress;
  public ProgressBar progressBar;
  public ImageButton backButton;
  public TextView titleText;

  /**
   * 1-based number of the most recently requested page. getList sends it, a scroll to the bottom
   * increments it, a search resets it to 1, and onError steps it back when a later page fails.
   */
  public int pageNo = 1;
  public List<GuidesNew> guides = new ArrayList<>();
  /**
   * True while a scroll-triggered page is in flight, so further scrolls to the bottom do not
   * request more pages. Both request callbacks clear it.
   */
  public boolean loading;
  /**
   * Set when a later page comes back empty, and blocks scroll loading until a search edit clears
   * it.
   */
  public boolean noMoreData;
  public Context context;
  /**
   * Either empty or "&keyword=" plus the URI-encoded search text, appended as it stands to the
   * request URL.
   */
  public String keywordParam = "";
  /**
   * Category code from the launching intent, also placed in the request path. "1" to "4" select
   * the title and the empty-list message, "1" also hides the consultation count in rows, and the
   * value is passed on to the detail screen; any other value leaves the title unchanged.
   */
  public String type;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.teacher_list_activity);
    inflater = getLayoutInflater();
    context = this;
    type = getIntent().getStringExtra("type");
    // initView has to run before bindEvents and getList, because both use the views it looks up.
    initView();
    bindEvents();
    if ("1".equals(type)){
      titleText.setText("讲师介绍");
    }else if ("2".equals(type)){
      titleText.setText("论码解析");
    }else if ("3".equals(type)){
      titleText.setText("密之语解析");
    }else if ("4".equals(type)){
      titleText.setText("OH卡咨询");
    }
    // The first request uses pageNo 1 and an empty keyword.
    getList();
  }

  public void initView() {
    backButton = findViewById(R.id.back_btn);
    titleText = findViewById(R.id.txtCountResultTitle);
    shareButton = findViewById(R.id.share);
    searchEdit = findViewById(R.id.name_edit);
    searchEdit.addTextChangedListener(watcher);

    listView = findViewById(R.id.listView);
    adapter = new GuideAdapter();
    listView.setAdapter(adapter);
    progressBar = findViewById(R.id.progressBar);
    warningText = findViewById(R.id.warning);
    // Inflated without a parent and then added below the list, the footer holds the loading
    // spinner or the no-more-data text, and it counts toward the list view's getCount.
    footerView = (LinearLayout) inflater.inflate(R.layout.listview_footer,
        null, false);
    footerProgress = footerView.findViewById(R.id.list_footer_progress);
    footerMoreText = footerView.findViewById(R.id.tvFooterMore);
    listView.addFooterView(footerView);
  }

  public void bindEvents(){
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    shareButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(getContext(TeacherListActivity.this), ShareCommonActivity.class);
        startActivity(intent);
      }
    });
    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Fires only when scrolling stops with the last position (the footer) visible and at least
        // 11 positions present. Example: 10 guides plus the footer give getCount 11 and last
        // position 10, so page 2 is requested; with 9 guides the last position is 9 and no further
        // page is requested.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
            && view.getLastVisiblePosition() >= 10
            && (view.getLastVisiblePosition() == (view
            .getCount() - 1))) {
          // 到了最底部
          if (!loading && !noMoreData) {
            pageNo++;
            loading = true;
            // Load more data
            footerMoreText.setText(getString(R.string.jmui_loading));
            footerProgress.setVisibility(View.VISIBLE);

            // The keyword is read again from the search box, so the next page matches the current
            // filter.
            keywordParam = "&keyword=" + Uri.encode(searchEdit.getText().toString().trim());
            getList();
          }
        }
      }

      public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
      }
    });
  }

  /**
   * Builds the list URL from the member id, type, pageNo and keywordParam plus the shared app
   * parameters, then issues an authenticated GET. The callbacks read the pageNo field as it is
   * when the response arrives, not as it was when the request was built.
   */
  public void getList(){
    String url = "https://api.guide-app.example/apiv3/app/a2i/guide/more/list/"+ CrashApplication.getInstance().getMemberId() +"/"+type+"?pageNo="+pageNo + keywordParam;;
    url= UrlBuilder.appendAppParams(url);
    Log.i("url=",url);
    new AuthRequest(context, Request.Method.GET,url,"guide_more_list",false){

      @Override
      public void onError(VolleyError error) {
        error.printStackTrace();
        // A failed later page is rolled back so the next scroll requests it again.
        if (pageNo > 1) {
          pageNo--;
        }
        loading = false;
        progressBar.setVisibility(View.GONE);
        footerProgress.setVisibility(View.GONE);
        footerMoreText.setVisibility(View.GONE);
        // On failure the footer is hidden and the warning row takes its place with a retry
        // message.
        warningText.setVisibility(View.VISIBLE);
        warningText.setText("获取数据失败，请刷新重试");
      }

      @Override
      public void onSuccess(String response) {
        // The initial spinner is hidden here and in onError.
        progressBar.setVisibility(View.GONE);
        Log.i("TAG", "onMySuccess: " + response);

        // A first-page response replaces the list; later pages are appended to it.
        if (pageNo == 1) {
          guides.clear();
        }

        loading = false;
        try {
          JSONObject json = new JSONObject(response);
          ObjectMapper m = new ObjectMapper();
          // Unknown JSON properties are ignored, so extra server fields do not make readValue
          // throw.
          m.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
          // Expects {"data":{"list":[...]}}. A missing key throws and is handled by the catch
          // below.
          JSONArray array = json.getJSONObject("data").getJSONArray("list");
          int size = array.length();
          if (array.length() > 0) {
            for (int i = 0; i < array.length(); i++) {
              GuidesNew task = m.readValue(array.getJSONObject(i).toString(), GuidesNew.class);
              // contains relies on GuidesNew's equals, so an item already loaded from an earlier
              // page is not added again.
              if (!guides.contains(task))
                guides.add(task);
            }
            Log.i("size=",""+guides.size());
            warningText.setVisibility(View.GONE);
            footerMoreText.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
          } else {
            // An empty first page shows a category-specific empty message, while an empty later
            // page means the end was reached.
            if (pageNo == 1 && size == 0) {
              footerMoreText.setVisibility(View.GONE);
              if ("1".equals(type)){
                warningText.setText("暂无讲师");
              }else if ("2".equals(type)){
                warningText.setText("暂无论码师");
              }else if ("3".equals(type)){
                warningText.setText("暂无密之语解析师");
              }else if ("4".equals(type)){
                warningText.setText("暂无OH卡师");
              }
              warningText.setVisibility(View.VISIBLE);
              footerProgress.setVisibility(View.GONE);
            } else {
              warningText.setVisibility(View.GONE);
              // Stays true until afterTextChanged resets it, so further scrolls do nothing; pageNo
              // keeps the empty page's number.
              noMoreData = true;
              footerMoreText.setVisibility(View.VISIBLE);
              footerProgress.setVisibility(View.GONE);
              footerMoreText.setText(getString(R.string.message_board_no_more_data));
            }
          }
          adapter.notifyDataSetChanged();
        } catch (Exception e) {
          // Parse errors are logged. loading is already false, and the adapter is notified of
          // any change already made to the list.
          e.printStackTrace();
          adapter.notifyDataSetChanged();
        }
      }
    };
  }

  /**
   * Reads rows straight from the activity's guides list, so it must be notified after every change
   * to that list. Item ids are positions.
   */
  public class GuideAdapter extends BaseAdapter {

    public ImageLoadingListener imageCache = new FadeInDisplayListener();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Avatars show R.drawable.icon while loading and on failure, and are cached in memory and on
     * disk.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.icon).showImageOnFail(R.drawable.icon)
        .cacheInMemory(true).cacheOnDisk(true).build();

    @Override
    public int getCount() {
      return guides.size();
    }

    @Override
    public Object getItem(int position) {
      return guides.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      // Recycled rows reuse the ViewHolder stored as the row's tag, which avoids repeated
      // findViewById calls.
      if (convertView == null) {
        convertView = getInflater(TeacherListActivity.this).inflate(R.layout.teacher_list_item, parent, false);
        holder = new ViewHolder();
        holder.nameText = convertView.findViewById(R.id.guide_name);
        holder.typeText = convertView.findViewById(R.id.guide_type);
        holder.introText = convertView.findViewById(R.id.guide_intro);
        holder.askText = convertView.findViewById(R.id.ask);
        holder.detailLayout = convertView.findViewById(R.id.detail);
        holder.avatarView = convertView.findViewById(R.id.guide_img);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      if (guides.size() > 0){
        final GuidesNew guide = guides.get(position);

        holder.nameText.setText(guide.getName());
        // Turns the skill list into pipe-separated text. "A,B" becomes "A|B"; with no comma,
        // spaces inside the trimmed text are replaced, so " A B " becomes "A|B"; otherwise the
        // text is shown as it is.
        if (guide.getGoodAt().contains(",")){
          holder.typeText.setText(guide.getGoodAt().replaceAll(",","|"));
        }else if (guide.getGoodAt().trim().contains(" ")){
          holder.typeText.setText(guide.getGoodAt().trim().replaceAll(" ","|"));
        }else {
          holder.typeText.setText(guide.getGoodAt());
        }
        holder.introText.setText(guide.getBrief());
        ImageLoader.getInstance().displayImage(guide.getCoverPath(), holder.avatarView, displayOptions);

        // Category "1" rows hide the consultation count, and all other categories show it.
        if ("1".equals(type)){
          holder.askText.setVisibility(View.GONE);
        }else {
          holder.askText.setVisibility(View.VISIBLE);
          holder.askText.setText("咨询过"+guide.getPersonCount()+"人");
        }

        // The listener is replaced on every bind, so a recycled row opens the guide now at its
        // position, passing that guide's user id and the current type.
        holder.detailLayout.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            Intent askIntent = new Intent(getContext(TeacherListActivity.this), TeacherInforActivity.class);
            askIntent.putExtra("id",guide.getUserId());
            askIntent.putExtra("type",type);
            startActivity(askIntent);
          }
        });

      }
      return convertView;
    }
  }

  /**
   * Holds a row's child views and is stored as the row's tag.
   */
  public static class ViewHolder {
    public TextView nameText,typeText,introText,askText;
    public LinearLayout detailLayout;
    public RoundHomeImgView avatarView;
  }

  /**
   * Checks search edits and fetches again after each one. selfChanging marks the programmatic
   * restore so that its own callbacks skip the check, and restoredText makes the afterTextChanged
   * of a rejected edit return without fetching.
   */
  public TextWatcher watcher = new TextWatcher() {

    /**
     * 是否正在改变，防止递归
     */
    public boolean selfChanging;
    /**
     * 上一个状态的字符串
     */
    public String lastText;
    public int startPos;
    public int beforeCount;
    /**
     * 上一个状态的光标位置
     */
    public int selectionEnd;
    public boolean restoredText;


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      if (!selfChanging) {
        // Saves the text before each user edit so that a rejected edit can be undone.
        selectionEnd = getSearchEdit(TeacherListActivity.this).getSelectionEnd();
        lastText = s.toString();
      }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      Log.e("TAG", "onTextChanged: " + s.toString());
      if (!selfChanging) {
        // The check runs only when two or more characters arrive in one change, as with a paste;
        // single typed characters are not checked.
        if (count >= 2 && hasInvalidChar(s.toString())) {
          selfChanging = true;
          Toast.makeText(getContext(TeacherListActivity.this), TeacherListActivity.this.getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
          // setText calls this watcher again synchronously. The nested beforeTextChanged is
          // skipped, the nested onTextChanged clears selfChanging, and the nested afterTextChanged
          // fetches with the restored text, because restoredText is set only after setText
          // returns.
          getSearchEdit(TeacherListActivity.this).setText(lastText);
          restoredText = true;
          Editable text = getSearchEdit(TeacherListActivity.this).getText();
          if (Objects.nonNull(text)){
            // Moves the cursor to the end of the restored text.
            Selection.setSelection(text, text.length());
          }

        }
      } else {
        selfChanging = false;
      }
    }

    /**
     * 是否有非法字符
     */
    public boolean hasInvalidChar(String str) {
      int strLen = str.length();
      for (int i = 0; i < strLen; i++) {
        char c = str.charAt(i);
        if (!isValidChar(c)) {
          return true;
        }
      }
      return false;
    }

    /**
     * 是否有效字符
     */
    public final boolean isValidChar(char c) {
      // Accepts NUL, tab, LF, CR, 0x20–0xD7FF and 0xE000–0xFFFD. A surrogate char, as in the
      // UTF-16 pair for a character outside the Basic Multilingual Plane, and 0xFFFE and 0xFFFF,
      // count as invalid.
      return (c == 0x0
              || c == 0x9
              || c == 0xA
              || c == 0xD)
              || ((c >= 0x20) && (c <= 0xD7FF))
              || ((c >= 0xE000) && (c <= 0xFFFD))
              || ((c >= 0x10000) && (c <= 0x10FFFF));
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Skips the outer callback of a rejected edit, since the restore has already started a
      // fetch.
      if (restoredText) {
        restoredText = false;
        return;
      }
      // Both branches restart from page 1 and clear noMoreData. Non-empty text sets the encoded
      // keyword and empty text clears it; unlike the scroll path, the text is not trimmed here.
      if (s.length() > 0){
        keywordParam = "&keyword="+Uri.encode(s.toString());
        pageNo = 1;
        setNoMoreData(TeacherListActivity.this, false);
        getList();
      }else {
        keywordParam = "";
        pageNo = 1;
        setNoMoreData(TeacherListActivity.this, false);
        getList();
      }
    }

  };

  /**
   * Static accessors that take the activity instance. The watcher and the adapter use getContext,
   * getSearchEdit, getInflater and setNoMoreData.
   */
  public static Context getContext(TeacherListActivity teacherListActivity){
    return teacherListActivity.context;
  }
  public static EditText getSearchEdit(TeacherListActivity teacherListActivity){
    return teacherListActivity.searchEdit;
  }
  public static GuideAdapter getAdapter(TeacherListActivity teacherListActivity){
    return teacherListActivity.adapter;
  }
  public static LayoutInflater getInflater(TeacherListActivity teacherListActivity){
    return teacherListActivity.inflater;
  }
  public static boolean isNoMoreData(TeacherListActivity teacherListActivity){
    return teacherListActivity.noMoreData;
  }
  public static String getType(TeacherListActivity teacherListActivity){
    return teacherListActivity.type;
  }
  public static boolean isLoading(TeacherListActivity teacherListActivity){
    return teacherListActivity.loading;
  }
  public static ProgressBar getProgressBar(TeacherListActivity teacherListActivity){
    return teacherListActivity.progressBar;
  }
  public static ProgressBar getFooterProgress(TeacherListActivity teacherListActivity){
    return teacherListActivity.footerProgress;
  }
  public static TextView getFooterMoreText(TeacherListActivity teacherListActivity){
    return teacherListActivity.footerMoreText;
  }
  public static TextView getWarningText(TeacherListActivity teacherListActivity){
    return teacherListActivity.warningText;
  }
  public static void setLoading(TeacherListActivity teacherListActivity, boolean loading){
    teacherListActivity.loading = loading;
  }
  public static void setNoMoreData(TeacherListActivity teacherListActivity, boolean noMoreData){
    teacherListActivity.noMoreData = noMoreData;
  }

  @Override
  public void onStart() {
    super.onStart();
    // Countly session tracking follows the activity's visible lifetime: it starts here and stops
    // in onStop.
    Countly.sharedInstance().onStart(this);
  }

  @Override
  public void onStop() {
    super.onStop();
    Countly.sharedInstance().onStop();
  }
}
