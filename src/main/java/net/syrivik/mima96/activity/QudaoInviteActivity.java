/*
 * Shows a paged list of the members under one channel, picked by the "id" and "title" intent
 * extras. It fetches ten rows per request and appends the next page when the user scrolls to the
 * bottom. onCreate sets up the views and listeners, then asks for page 1. The scroll listener, the
 * sort popup and the response callbacks share pageNo, orderBy, loading and noMoreData to decide
 * which page to ask for and when to stop. Tapping a row whose dev count is above zero opens
 * another instance of this same activity for that row's tid, so the screen drills down one level
 * at a time. Tapping a phone number asks for confirmation, then tries a reflective dial call and
 * falls back to the system dialer.
 */
package net.syrivik.mima96.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.util.SystemUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.QuDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class QudaoInviteActivity extends Activity {
   public View dialogView;
   public TextView headerText,inviteText,sortText,numberText;
   public EditText keywordEdit;
   public ImageButton menuButton;
   public LayoutInflater inflater;



   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.qudao_invite_activity);
      inflater = getLayoutInflater();
      // getIntExtra falls back to 0 when "id" is absent, and that value goes straight into the
      // request path.
      channelId = getIntent().getIntExtra("id",0);
      channelTitle = getIntent().getStringExtra("title");
      // context must be set before initViews and ajaxLoadList, because the adapter and the request
      // both take it.
      context = this;
      // The order of these two labels matters: dialog() maps popup position 0 to "reg_date" and
      // position 1 to "dev_count".
      sortLabels.add("\u9080\u8bf7\u65f6\u95f4");sortLabels.add("TA\u7684\u9080\u8bf7\u4eba\u6570");
      // initViews has to run before bindListeners, which attaches to the views it finds. Both must
      // run before ajaxLoadList, whose callbacks touch progressBar, numberText, the footer views
      // and inviteAdapter.
      initViews();
      bindListeners();
      ajaxLoadList(pageNo, orderBy);
   }

   @Override
   public void onStart() {
      super.onStart();
      // Starts Countly tracking for this activity; onStop makes the matching stop call, so the two
      // stay paired.
      Countly.sharedInstance().onStart(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      Countly.sharedInstance().onStop();
   }

   public final void initViews() {
      // header
      menuButton = (ImageButton)findViewById(R.id.menu_btn);
      numberText = (TextView) findViewById(R.id.number);
      sortText = (TextView) findViewById(R.id.sort);
      inviteText = (TextView) findViewById(R.id.invite);
      countResultTitle = (TextView)findViewById(R.id.txtCountResultTitle);
      countResultTitle.setText(channelTitle+"\u7684\u9080\u8bf7");
      inviteText.setText(channelTitle+"\u7684\u9080\u8bf7");
      progressBar = (ProgressBar) findViewById(R.id.progressbar);
      // The full-screen spinner stays visible until the first response. onSuccess, its catch block
      // and onError each hide it.
      progressBar.setVisibility(View.VISIBLE);
      warningText = (TextView)findViewById(R.id.warning_tv);
      // listview
      listView = (ListView)findViewById(R.id.listView);
      // 注意前后顺序
      inviteAdapter = new InviteListAdapter(context, invitees);
      // The adapter holds the same invitees list object as the activity, so rows that ajaxLoadList
      // adds or clears show up once notifyDataSetChanged is called.
      listView.setAdapter(inviteAdapter);
      // The footer is inflated with no parent. Its spinner and text are reused for the loading,
      // no-data and no-more-data states.
      footerView = (LinearLayout)inflater.inflate(R.layout.listview_footer,null,false);
      footerProgress = (ProgressBar)footerView.findViewById(R.id.list_footer_progress);
      footerMoreText = (TextView)footerView.findViewById(R.id.tvFooterMore);
      listView.addFooterView(footerView);// 添加页尾
   }

   public final void bindListeners() {
      menuButton.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Closes only this screen; after a drill-down this returns to the parent channel's
            // list.
            finish();
         }
      });
      sortText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            dialog();
         }
      });
      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
         @Override
         public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_IDLE) {
               // Worked example: with one full page of 10 rows, getCount also counts the footer
               // and gives 11. When the footer at index 10 scrolls into view, both checks pass and
               // page 2 is requested. With fewer than 10 rows, scrolling never loads more.
               if (view.getLastVisiblePosition() >=10) {
                  if (view.getLastVisiblePosition() == view.getCount() - 1
                          && ! loading && ! noMoreData) { // 不是正在load请求 且 当前页不是最后一页
                     // The page number is advanced before the request. On error, a non-zero code or
                     // a parse exception it is stepped back (never below 1), so the next scroll asks
                     // for the same page again.
                     pageNo++;
                     // This blocks a second scroll from sending another request while one is still
                     // pending. It is cleared on any response code, on error and on exception.
                     loading = true; // 正在加载
                     footerMoreText.setText(getString(R.string.jmui_loading));
                     footerProgress.setVisibility(View.VISIBLE);
                     ajaxLoadList(pageNo, orderBy);
                  }
               }
            }
         }
         @Override
         public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
      });

   }

   /**
    * Binds QuDao rows from the shared invitees list into recycled item views. getItemId just
    * returns the position.
    */
   public class InviteListAdapter extends BaseAdapter {
      public Context context;
      public List<QuDao> invitees;
      public class InviteViewHolder {
         public ImageView avatarView;
         public TextView timeText,countText,key,phoneText;
         public Button actionButton;
         public TextView nameText;
         public RelativeLayout itemLayout;
      }

      public InviteListAdapter(Context context, List<QuDao> invitees) {
         this.context = context;
         this.invitees = invitees;
      }

      @Override
      public int getCount() {
         // Counts data rows only; the ListView accounts for the footer itself.
         return invitees.size();
      }

      @Override
      public QuDao getItem(int position) {
         return this.invitees.get(position);
      }

      @Override
      public long getItemId(int position) {
         return position;
      }

      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         InviteListAdapter.InviteViewHolder holder;
         if (convertView == null) {
            convertView = LayoutInflater.from(this.context).inflate(R.layout.qudao_invite_item, null);
            holder = new InviteListAdapter.InviteViewHolder();
            holder.timeText = (TextView) convertView.findViewById(R.id.time);
            holder.countText = (TextView) convertView.findViewById(R.id.number);
            holder.phoneText = (TextView) convertView.findViewById(R.id.phone);
            holder.nameText = (TextView) convertView.findViewById(R.id.name);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            // 注意！！！ 这个方法是给convertView（每个列表convertView）设置tag，而不是仅仅给这个convertView内部某个元素设置tag。
            // 设置tag后，就可以在 adapter.getView() 中利用 convertView.getTag() 拿到每个列表项的控件访问权。
            convertView.setTag(holder);
         } else {
            // 注意！！！ holder也是金典复用
            holder = (InviteListAdapter.InviteViewHolder) convertView.getTag();
         }
         // Declared final so the click listeners below capture this row's data. The listeners are
         // set again on every bind because row views are recycled.
         final QuDao dao = invitees.get(position);// 从集合里拿 当前数据
         holder.timeText.setText(dao.getReg_date());
         holder.countText.setText(dao.getDev_count()+"");
         holder.phoneText.setText(dao.getMobilephone());
         holder.nameText.setText(dao.getName());
         // 有下级邀请时可查看其邀请列表
         if (dao.getDev_count()>0) {
            // The child screen gets the row's tid as its channel id and the row's name as its
            // title. It then loads its own list in the same way.
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  Intent intent = new Intent(context,QudaoInviteActivity.class);
                  intent.putExtra("id",dao.getTid());
                  intent.putExtra("title",dao.getName());
                  startActivity(intent);
               }
            });
         } else {
            // A recycled view may still carry the listener of an earlier row with invitations.
            // Clearing it stops a tap here from opening that other row's list.
            holder.itemLayout.setOnClickListener(null);
         }
         // 拨打电话
         holder.phoneText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               dialogs(dao.getMobilephone());
            }
         });
         return convertView;
      }
   }

   /**
    * 渠道成员列表
    */
   public void ajaxLoadList(int page, String orderBy) {
      // The page size is fixed at 10. This must match the ">= 10" scroll check, which assumes a
      // full first page has ten rows. orderBy is "reg_date" or "dev_count".
      String url = "https://api.mimaku.cn/apiv3/app/a2i/bc/channel/sub/" + channelId + "?pageNo=" + page + "&pageSize=10&orderBy=" + orderBy;
      url = UrlBuilder.appendAppParams(url);
      Log.i("url=",url);
      // The request object is not kept anywhere; all response handling lives in the two callbacks
      // overridden here.
      new AuthRequest(context, Request.Method.GET, url, "channel_sub", false) {
         @Override
         public void onSuccess(String ret) {
            Log.i("TAG", "onMySuccess: "+ret);
            try {
               progressBar.setVisibility(View.GONE);
               ObjectMapper objectMapper = new ObjectMapper();
               // Unknown JSON fields are ignored, so extra server fields do not make the mapping
               // to QuDao fail.
               objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
               JSONObject jsonObj = new JSONObject(ret);
               // This reads the pageNo field, not the page argument. After a sort change resets
               // pageNo to 1, the old rows are dropped here, on any parsed response, before the
               // code is checked.
               if (pageNo==1) {
                  invitees.clear();
                  inviteAdapter.notifyDataSetChanged();
               }
               int code = jsonObj.getInt("code");
               if (code==0) {
                  loading = false;
                  JSONObject dataObj = jsonObj.getJSONObject("data");
                  // "size" is the total shown in the header count, which can differ from the
                  // number of rows loaded so far.
                  numberText.setText(dataObj.getInt("size")+"\u4eba");
                  JSONArray jsonArray = dataObj.getJSONArray("list");
                  int length = jsonArray.length();
                  if (jsonArray.length()>0) {
                     for (int i=0;i<jsonArray.length();i++) {
                        JSONObject jobj = jsonArray.getJSONObject(i);
                        QuDao obj = objectMapper.readValue(jobj.toString(), QuDao.class);
                        // List.contains compares rows with QuDao.equals. Whether a row repeated
                        // across overlapping pages is skipped depends on how QuDao defines
                        // equality.
                        if (!invitees.contains(obj)) {
                           invitees.add(obj); // 加到集合
                        }
                     }
                     // After a non-empty page the footer text is hidden, so nothing sits below the
                     // rows until the next load sets it again.
                     footerMoreText.setVisibility(View.GONE);
                     footerProgress.setVisibility(View.GONE);
                     inviteAdapter.notifyDataSetChanged();
                  } else if (pageNo==1 && jsonArray.length()==0) {
                     // 没有数据
                     footerMoreText.setText(getString(R.string.no_data));
                     // Only an empty first page lands here; the footer then shows the no-data text
                     // instead of the end-of-list text.
                     footerProgress.setVisibility(View.GONE);
                     inviteAdapter.notifyDataSetChanged();
                  } else {
                     noMoreData = true; // 最后一页了，不再滚动加载
                     // Worked example: with 25 members, page 3 returns 5 rows and is handled as a
                     // normal page. The next scroll asks for page 4, which comes back empty, lands
                     // here and stops further loading.
                     footerMoreText.setVisibility(View.VISIBLE);
                     footerProgress.setVisibility(View.GONE);
                     footerMoreText.setText(getString(R.string.message_board_no_more_data));
                     inviteAdapter.notifyDataSetChanged();
                  }
               } else {
                  loading = false;
                  if (pageNo>1) {
                     pageNo --;
                  }
                  footerProgress.setVisibility(View.GONE);
                  // The toast shows the server's own "message" string for the non-zero code.
                  String message = jsonObj.getString("message");
                  ToastUtil.showCenterToast(context, message);
               }
            } catch (Exception e) {
               // Any parsing failure lands here, such as a missing key or a row that cannot map to
               // QuDao. It resets the same state as onError.
               e.printStackTrace();
               loading = false;
               if (pageNo>1) {
                  pageNo --;
               }
               progressBar.setVisibility(View.GONE);
               footerProgress.setVisibility(View.GONE);
            }
         }
         @Override
         public void onError(VolleyError error) {
            error.printStackTrace();
            loading = false;
            if (pageNo>1) {
               pageNo --;
            }
            // Hides both spinners so a failed request does not leave either of them showing.
            progressBar.setVisibility(View.GONE);
            footerProgress.setVisibility(View.GONE);
         }
      };
   }

   /**
    * Holds the most recent phone confirmation dialog. The cancel and confirm listeners are created
    * before the dialog is built, and they read this field when clicked.
    */
   public AlertDialog alertDialog;
   @TargetApi(Build.VERSION_CODES.LOLLIPOP)
   public void dialog() {
      // The popup's root layout fills the screen; a tap on linearLayout dismisses it.
      dialogView = LayoutInflater.from(context).inflate(R.layout.qudao_money_dialog, null);
      ListView listView = (ListView)dialogView.findViewById(R.id.listView);
      LinearLayout linearLayout = (LinearLayout)dialogView.findViewById(R.id.linearLayout);
      listView.setAdapter(new InviteDialogAdapter());

      final PopupWindow popupWindow = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
      // The translucent color dims the screen behind the sort list.
      popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55333333")));
      popupWindow.setFocusable(true);
      popupWindow.setOutsideTouchable(true);
      popupWindow.update();
      // sortText only supplies the window to attach to. With MATCH_PARENT size, the gravity and
      // the 50-pixel offset place the full-screen popup against the bottom edge.
      popupWindow.showAtLocation(sortText, Gravity.BOTTOM, 0, 50);

      linearLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            popupWindow.dismiss();
         }
      });

      listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
         @Override
         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Choosing a sort restarts paging: pageNo 1 makes onSuccess clear the old rows, and
            // clearing noMoreData lets scrolling load again under the new order.
            pageNo = 1;
            noMoreData = false;
            // Any position other than 0 or 1 keeps the previous orderBy; only two labels exist, so
            // that case does not arise.
            if (position==0) {
               orderBy = "reg_date";
            } else if (position==1){
               orderBy = "dev_count";
            }
            ajaxLoadList(pageNo,orderBy);
            popupWindow.dismiss();
         }
      });
   }

   /**
    * Lists the sort labels from sortLabels and inflates rows with the activity's inflater.
    */
   public class InviteDialogAdapter extends BaseAdapter {
      @Override
      public int getCount() {
         return sortLabels.size();
      }
      @Override
      public Object getItem(int position) {
         return sortLabels.get(position);
      }
      @Override
      public long getItemId(int position) {
         return position;
      }
      @Override
      public View getView(int position, View convertView, ViewGroup parent) {
         DialogViewHolder holder;
         if (convertView == null) {
            convertView = inflater.inflate(R.layout.invite_dialog_item, parent, false);
            holder = new DialogViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
         } else {
            holder = (DialogViewHolder) convertView.getTag();
         }
         holder.titleText.setText(sortLabels.get(position));
         return convertView;
      }
   }
   /**
    * Only titleText is used by InviteDialogAdapter.
    */
   public static class DialogViewHolder {
      public TextView titleText, subtitleText, contentText, nameText, timeText, countText;
   }

   /**
    * Reuses a shared confirmation layout: it sets its own two titles and hides the third.
    */
   public void dialogs(final String phone) {
      dialogView = LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
      final TextView sureText = (TextView) dialogView.findViewById(R.id.sure);
      final TextView cancelText = (TextView) dialogView.findViewById(R.id.cancel);
      final TextView titleText1 = (TextView) dialogView.findViewById(R.id.title1);
      final TextView titleText2 = (TextView) dialogView.findViewById(R.id.title2);
      final TextView titleText3 = (TextView) dialogView.findViewById(R.id.title3);
      // 此弹窗可以复用的，这里设置不同的文字，消失一个控件
      titleText1.setText("\u6e29\u99a8\u63d0\u793a");
      titleText2.setText("\u60a8\u786e\u5b9a\u8981\u62e8\u6253\u6b64\u53f7\u7801\u5417");
      titleText3.setVisibility(View.GONE);

      cancelText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            alertDialog.dismiss();
         }
      });
      sureText.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            dialPhone(phone);
            alertDialog.dismiss();
         }
      });
      // The custom view is set after show(), because AlertDialog installs its own content when it
      // is first shown. A view set before that would be replaced.
      alertDialog = new AlertDialog.Builder(context,R.style.home_dialog).create();
      alertDialog.show();
      alertDialog.setContentView(dialogView);
   }

   // 拨打电话
   public final void dialPhone(String number) {
      // Stays null if the lookup below fails, and that null is what selects the fallback right
      // after.
      Method method1 = null;
      try {
         // getITelephony is not public on TelephonyManager, so it is looked up by reflection and
         // made accessible. If it is missing, the exception is printed and the system dialer is
         // opened instead.
         method1 = TelephonyManager.class.getDeclaredMethod("getITelephony");  // 定位到对象
         method1.setAccessible(true);
      } catch (SecurityException e) {
         e.printStackTrace();
      } catch (NoSuchMethodException e) {
         e.printStackTrace();
      }
      if (method1 == null) {
         SystemUtils.openDialer(QudaoInviteActivity.this, number);
         return;
      }
      try {
         // Calls the hidden method on this activity's TelephonyManager system service to get the
         // object that can dial.
         Object invokeObj = method1.invoke((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE));
         // "dial" is looked up on the runtime class of the object that getITelephony returns and
         // called with the number. Every failure is printed, and the system dialer is opened
         // instead.
         method1 = invokeObj.getClass().getDeclaredMethod("dial", String.class);   // 定位到对象的具体方法
         method1.invoke(invokeObj, number);
         // Returning here skips the dialer fallback once the reflective call succeeds.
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
      // Reached only when one of the caught exceptions in the block above was thrown.
      SystemUtils.openDialer(QudaoInviteActivity.this, number);
   }

   /**
    * pageNo is the page most recently requested. The scroll listener raises it, failures step it
    * back, and a sort change resets it to 1.
    */
   public int channelId,pageNo=1;
   public List<QuDao> invitees = new ArrayList<>();
   public InviteListAdapter inviteAdapter;
   public ListView listView;
   public Context context;
   public TextView countResultTitle;
   public ProgressBar progressBar,footerProgress;
   public LinearLayout footerView;
   public TextView warningText,footerMoreText;
   /**
    * The default orderBy matches sort position 0, so the first load and the first popup entry use
    * the same order.
    */
   public String channelTitle, keyword = "", filter = "", orderBy="reg_date";
   public List<String> sortLabels = new ArrayList<>();
   /**
    * Both start false. loading is set only by the scroll listener. noMoreData is set only when a
    * page after the first comes back empty, and is cleared on a sort change.
    */
   public boolean loading, noMoreData;
}
