/*
 * Shows a paged, searchable list of channel entries fetched from a signed backend endpoint, ten
 * per page. The user can sort the entries, mark or unmark each one, call its phone number, or open
 * its invite details. Every load goes through ajaxLoadList, which reads the shared pageNo,
 * nameFilter, phoneFilter and orderBy fields; the search box, the sort popup and the scroll
 * listener set these fields before calling it. A response that arrives while pageNo is 1 replaces
 * quDaoList, later pages append to it, and QuDaoAdapter renders that same list object. The loading
 * and noMoreData flags gate scroll paging, and pageNo is stepped back when a later page fails.
 */
package net.syrivik.mima96.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.QuDao;

import org.json.JSONArray;
import org.json.JSONObject;

public class QudaoActivity extends Activity{
    public ListView listView;
    public QuDaoAdapter adapter;
    public LinearLayout footerView;
    public ProgressBar footerProgress;
    public TextView footerMoreText,moneyButton,numberText,sortText;
    public LayoutInflater inflater;
    public LinearLayout containerLayout;
    /**
     * The activity owns this list and hands it to QuDaoAdapter by reference, so every change to it
     * must be followed by adapter.notifyDataSetChanged before it shows on screen.
     */
    public List<QuDao> quDaoList=new ArrayList<>();
    /**
     * Labels for the sort popup. Position 0 selects ordering by reg_date and position 1 by
     * dev_count, so the order of the two add calls in onCreate must match that mapping.
     */
    public List<String> inviteTypes=new ArrayList<>();
    public Context context;
    /**
     * True while a scroll-triggered next-page request is in flight; every response, server error,
     * parse failure or network error clears it.
     */
    public boolean loading;
    /**
     * Set when a page after the first comes back empty. It stops further scroll loads until a
     * response arriving while pageNo is 1 clears it.
     */
    public boolean noMoreData;
    public PopupWindow sortPopup;
    public View dialogView;
    public AlertDialog alertDialog;
    public ImageButton backButton;
    public TextView clearButton;
    public EditText searchEdit;
    /**
     * One-based page number sent to the server. Scrolling increments it, search and sort reset it
     * to 1, and a failed later page steps it back by one so the same page is retried.
     */
    public int pageNo=1;
    public ProgressBar progressBar;
    public TextView warningText;
    /**
     * After any search, at most one of nameFilter and phoneFilter is non-empty: all-digit input
     * goes to phoneFilter and anything else to nameFilter.
     */
    public String nameFilter="";
    public String phoneFilter="";
    /**
     * Sort key, appended to the list request without encoding; this class only ever sets it to
     * reg_date or dev_count.
     */
    public String orderBy="reg_date";
    public QuDao selectedQuDao;
    /**
     * Reruns the search from page 1 on every text change, so each keystroke sends a new list
     * request.
     */
    public TextWatcher searchWatcher=new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            // Here s is the text before the change, so this reflects the old content;
            // afterTextChanged below sets the final visibility from the new text.
            if(s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
                pageNo=1;
                // Spaces are removed anywhere in the input, not only at the ends. For example,
                // "138 0013" becomes "1380013", which matches [0-9]* and is sent as the phone
                // filter, while "Li 3" becomes "Li3" and is sent as the name filter.
                String search=s.toString().replaceAll(" ","").trim();
                Pattern pattern = Pattern.compile("[0-9]*");
                Matcher matcher = pattern.matcher(search);
                if(!matcher.matches()){
                    nameFilter = search;
                    phoneFilter="";
                }else {
                    nameFilter = "";
                    phoneFilter = search;
                }
                Log.i("jjjj=",pageNo+"="+nameFilter+"="+phoneFilter+"="+orderBy);
                ajaxLoadList(pageNo,nameFilter,phoneFilter,orderBy);
            }else{
                clearButton.setVisibility(View.GONE);
                pageNo=1;
                phoneFilter="";
                nameFilter="";
                Log.i("jjjj=",pageNo+"="+nameFilter+"="+phoneFilter+"="+orderBy);
                ajaxLoadList(pageNo,nameFilter,phoneFilter,orderBy);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length()>0){
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
            }
        }
    };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qudao_activity);
        // The inflater and context are set first because initViews uses them for the footer and
        // the adapter. The inviteTypes list is filled before any popup can read it, listeners are
        // bound only once the views exist, and the first page loads last.
        inflater=getLayoutInflater();
        context=this;
        inviteTypes.add(getResources().getString(R.string.yqsj));
        inviteTypes.add(getResources().getString(R.string.yqrs));
        initViews();
        bindListeners();
        ajaxLoadList(pageNo,nameFilter,phoneFilter,orderBy);
    }

    /**
     * 绑定
     */
    public final void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchEdit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Touch mode focus is switched on only once the field is touched. Returning false
                // lets the EditText still handle the touch itself.
                searchEdit.setFocusableInTouchMode(true);
                return false;
            }
        });
        moneyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context,QudaoMoneyActivity.class);
                startActivity(intent);
            }
        });
        searchEdit.addTextChangedListener(searchWatcher);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The check runs only when scrolling stops. getCount includes the footer, so count
                // - 1 is the footer's position: with 10 rows plus the footer, count is 11 and a
                // last visible position of 10 passes both tests. With 9 rows the last position is
                // at most 9, so no further page is requested.
                if (scrollState == SCROLL_STATE_IDLE) {
                    //判断滚动到底部
                    if (view.getLastVisiblePosition() >=
                            10) {
                        if (view.getLastVisiblePosition() == view.getCount() - 1) {
                            // loading blocks a second request while one page is in flight.
                            // An empty later page sets noMoreData; a page-1 response clears it.
                            if (!loading&&!noMoreData) {
                                // pageNo is advanced before the request; the callbacks in
                                // ajaxLoadList step it back if that page fails.
                                pageNo++;
                                loading = true;
                                footerMoreText.setText(getString(R.string.jmui_loading));
                                footerProgress.setVisibility(View.VISIBLE);
                                ajaxLoadList(pageNo,nameFilter,phoneFilter,orderBy);
                            }
                        }
                    }

                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires searchWatcher, which clears both filters and reloads
                // page 1.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }
    /**
     * Tries to start the call through the telephony interface obtained by reflection. Whenever any
     * step fails, it opens the system dialer with the number instead.
     */
    public final void dial(String phone){
        Method getITelephony;
        try {
            // getITelephony is not public, so it is looked up with getDeclaredMethod and made
            // accessible. If it cannot be found, the system dialer is opened instead.
            getITelephony = TelephonyManager.class.getDeclaredMethod("getITelephony");
            getITelephony.setAccessible(true);
        } catch (SecurityException e) {
            e.printStackTrace();
            SystemUtils.openDialer(QudaoActivity.this, phone);
            return;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            SystemUtils.openDialer(QudaoActivity.this, phone);
            return;
        }

        TelephonyManager mTelephonyMgr;
        mTelephonyMgr = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // Every reflection failure is printed, and the system dialer is opened instead.
            Object obj = getITelephony.invoke(mTelephonyMgr);

            // If invoke returns null, getClass throws NullPointerException, which is caught below
            // and also falls back to the dialer.
            Class clazz = obj.getClass();

            Method method = clazz.getDeclaredMethod("dial",String.class);
            method.invoke(obj,phone);
            // Returning here skips the fallback; each catch below falls through to the dialer
            // call.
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
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        SystemUtils.openDialer(QudaoActivity.this, phone);
    }

    /**
     * findviewbyID
     */
    public final void initViews() {
        backButton=(ImageButton)findViewById(R.id.menu_btn);
        moneyButton=(TextView) findViewById(R.id.money);
        clearButton=(TextView) findViewById(R.id.cancel);
        searchEdit=(EditText) findViewById(R.id.edit_text);
        numberText=(TextView) findViewById(R.id.number);
        sortText=(TextView) findViewById(R.id.sort);
        progressBar=(ProgressBar)findViewById(R.id.progressbar);
        // The top progress bar stays visible until the first list response or error hides it.
        progressBar.setVisibility(View.VISIBLE);
        warningText=(TextView) findViewById(R.id.warning_tv);
        listView=(ListView)findViewById(R.id.listView);
        adapter=new QuDaoAdapter(context,quDaoList);
        listView.setAdapter(adapter);
        footerView= (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerProgress= (ProgressBar) footerView.findViewById(R.id.list_footer_progress);
        footerMoreText= (TextView) footerView.findViewById(R.id.tvFooterMore);
        // The ListView counts the footer as its last position, and the scroll listener's
        // end-of-list test depends on that.
        listView.addFooterView(footerView);
    }



    /**
     * ajax更新页面
     */
    public void ajaxLoadList(int page,String nickname,String mobilephone,String orderby) {
        // The name and phone values come from free text, so they are URL-encoded; orderby is
        // appended as is. The page size is fixed at 10, and UrlBuilder.appendSignedParams adds its
        // signing parameters to the finished URL.
        String signedUrl = UrlBuilder.appendSignedParams("https://api.backend.example/apiv3/app/a2i/bc/channel/index/"+CrashApplication.getInstance().getUid()
                +"?pageNo="+page+"&pageSize=10&name="+Uri.encode(nickname)+"&mobilephone="+Uri.encode(mobilephone)+"&orderBy="+orderby);
        Log.i("url=",signedUrl);
        final String mTag = "channel_index";
        // Results come back only through the two callbacks below. The method's arguments are used
        // only to build the URL, while the callbacks read and update the pageNo, loading and
        // noMoreData fields.
        new AuthRequest(context, Request.Method.GET, signedUrl,mTag,false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Unknown JSON properties are ignored, so extra fields sent by the server do
                    // not break the mapping to QuDao.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // This tests the pageNo field, not the page argument. Any response that
                    // arrives while pageNo is 1 replaces the list instead of appending to it, and
                    // re-enables paging.
                    if(pageNo==1) {
                        quDaoList.clear();
                        noMoreData=false;
                        adapter.notifyDataSetChanged();
                    }
                    if(jsonObject.getInt("code")==0){
                        loading=false;
                        JSONObject data=jsonObject.getJSONObject("data");
                        // The size field of data is shown in numberText with a suffix; it is read
                        // separately from the number of rows that list holds.
                        numberText.setText(data.getInt("size")+"人");
                        JSONArray jsonArray=data.getJSONArray("list");
                        jsonArray.length();
                        if(jsonArray.length()>0){
                            for(int i=0;i<jsonArray.length();i++){
                                QuDao quDao=objectMapper.readValue(jsonArray.getJSONObject(i).toString(),QuDao.class);
                                // contains relies on QuDao's equals, so an entry equal to one
                                // already in the list is not added a second time.
                                if(!quDaoList.contains(quDao)) {
                                    quDaoList.add(quDao);
                                }
                            }
                            footerMoreText.setVisibility(View.GONE);
                            footerProgress.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();

                        }else{
                            // An empty first page shows the no-data text. An empty later page
                            // marks the end of the list and stops further scroll loads.
                            if(pageNo==1&&jsonArray.length()==0){
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerMoreText.setText(getString(R.string.no_data));
                                footerProgress.setVisibility(View.GONE);
                                adapter.notifyDataSetChanged();
                            }else{
                                noMoreData=true;
                                footerMoreText.setVisibility(View.VISIBLE);
                                footerProgress.setVisibility(View.GONE);
                                footerMoreText.setText(getString(R.string.message_board_no_more_data));
                                adapter.notifyDataSetChanged();
                            }
                        }

                    }else{
                        // A non-zero code shows the server's message and steps pageNo back. For
                        // example, if page 3 fails, pageNo drops to 2 and the next scroll to the
                        // end asks for page 3 again.
                        ToastUtil.showCenterToast(context,jsonObject.getString("message"));
                        loading=false;
                        if(pageNo>1){
                            pageNo--;
                        }
                        footerProgress.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse or mapping failure is handled like a server error: loading is
                    // cleared, the page is stepped back and both spinners are hidden.
                    loading=false;
                    if(pageNo>1){
                        pageNo--;
                    }
                    progressBar.setVisibility(View.GONE);
                    footerProgress.setVisibility(View.GONE);
                }
            }
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // A network error gets the same rollback, so paging can be retried by scrolling
                // again.
                loading=false;
                if(pageNo>1){
                    pageNo--;
                }
                progressBar.setVisibility(View.GONE);
                footerProgress.setVisibility(View.GONE);
            }
        };
    }
    @TargetApi(21)
    public void dialog(){
        dialogView= LayoutInflater.from(context).inflate(R.layout.qudao_money_dialog, null);
        ListView listView=(ListView) dialogView.findViewById(R.id.listView);
        LinearLayout backdropLayout= (LinearLayout) dialogView.findViewById(R.id.linearLayout);
        listView.setAdapter(new InviteTypeAdapter());
        sortPopup = new PopupWindow(dialogView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        sortPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#55333333")));
        sortPopup.setFocusable(true);
        sortPopup.setOutsideTouchable(true);
        sortPopup.update();
        // The popup is anchored to sortText's window with bottom gravity and a vertical offset of
        // 10.
        sortPopup.showAtLocation(sortText, Gravity.BOTTOM, 0, 10);
        // A click on the backdrop layout closes the popup without changing the order.
        backdropLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sortPopup.dismiss();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pageNo=1;
                // Any position other than 0 or 1 only closes the popup; the adapter lists just the
                // two inviteTypes entries.
                if(position==0){
                    String search = searchEdit.getText().toString().replaceAll(" ", "").trim();
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher matcher = pattern.matcher(search);
                    if (!matcher.matches()) {
                        nameFilter = search;
                        phoneFilter = "";
                    } else {
                        nameFilter = "";
                        phoneFilter = search;
                    }
                    orderBy="reg_date";
                    ajaxLoadList(pageNo, nameFilter, phoneFilter, "reg_date");
                }else if(position==1){
                    String search = searchEdit.getText().toString().replaceAll(" ", "").trim();
                    Pattern pattern = Pattern.compile("[0-9]*");
                    Matcher matcher = pattern.matcher(search);
                    if (!matcher.matches()) {
                        nameFilter = search;
                        phoneFilter = "";
                    } else {
                        nameFilter = "";
                        phoneFilter = search;
                    }
                    orderBy="dev_count";
                    ajaxLoadList(pageNo, nameFilter, phoneFilter, "dev_count");
                }
                sortPopup.dismiss();
            }
        });
    }
    /**
     * Asks for confirmation before calling phone. Only the sure button dials, and both buttons
     * dismiss the shared alertDialog.
     */
    public void dialogs(final String phone){
        dialogView= LayoutInflater.from(context).inflate(R.layout.bind_phone_sure_dialog, null);
        TextView sure= (TextView) dialogView.findViewById(R.id.sure);
        TextView cancel= (TextView) dialogView.findViewById(R.id.cancel);
        TextView title1= (TextView) dialogView.findViewById(R.id.title1);
        TextView title2= (TextView) dialogView.findViewById(R.id.title2);
        TextView title3= (TextView) dialogView.findViewById(R.id.title3);
        title1.setText(getResources().getString(R.string.warm_prompt));
        title2.setText(getResources().getString(R.string.bddh));
        title3.setVisibility(View.GONE);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dial(phone);
                alertDialog.dismiss();
            }
        });
        // alertDialog is kept in a field so the button listeners above can dismiss it. The custom
        // view is set after show, once the dialog has been built.
        alertDialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
        alertDialog.show();
        alertDialog.setContentView(dialogView);
    }
    /**
     * Sends the unmark request for channelId. On code 0 it flips is_organization of the entry at
     * position id between 0 and 1 and redraws the list; any other code only shows the server's
     * message.
     */
    public void unmark(final int id,int channelId){
        String signedUrl = UrlBuilder.appendSignedParams("https://api.backend.example/apiv3/app/a2i/bc/channel/unmark/"+CrashApplication.getInstance().getUid()
                +"/"+channelId);
        Log.i("url=",signedUrl);
        final String mTag = "channel_unmark";
        new AuthRequest(context, Request.Method.GET, signedUrl,mTag,false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("code")==0){
                        // The position id is looked up when the response arrives, so it refers to
                        // whatever entry sits there at that time. An out-of-range index throws and
                        // is caught below without a message.
                        if(quDaoList.get(id).getIs_organization()==0){
                            quDaoList.get(id).setIs_organization(1);
                        }else{
                            quDaoList.get(id).setIs_organization(0);
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };

    }
    /**
     * Same flow as unmark but with the mark endpoint. Both methods flip the flag rather than set a
     * fixed value, so the row's add or added label swaps after either one succeeds.
     */
    public void mark(final int id, int channelId){
        String signedUrl = UrlBuilder.appendSignedParams("https://api.backend.example/apiv3/app/a2i/bc/channel/mark/"+CrashApplication.getInstance().getUid()
                +"/"+channelId);
        Log.i("url=",signedUrl);
        final String mTag = "channel_mark";
        new AuthRequest(context, Request.Method.GET, signedUrl,mTag,false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getInt("code")==0){
                        if(quDaoList.get(id).getIs_organization()==0){
                            quDaoList.get(id).setIs_organization(1);
                        }else{
                            quDaoList.get(id).setIs_organization(0);
                        }
                        adapter.notifyDataSetChanged();
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(context,jsonObject.getString("message"),Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };

    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sortPopup != null && sortPopup.isShowing()) {
            sortPopup.dismiss();
            sortPopup = null;
        }
        return super.onTouchEvent(event);
    }
    /**
     * Renders the list it was given, which is the activity's quDaoList. Row clicks call back into
     * the activity's mark, unmark and dialogs methods or start QudaoInviteActivity.
     */
    public class QuDaoAdapter extends BaseAdapter {
        public Context context;
        public List<QuDao> quDaos;
        public QuDaoAdapter(Context context, List<QuDao> quDaos) {
            this.context=context;
            this.quDaos=quDaos;
        }
        @Override
        public int getCount() {
            return quDaos.size();
        }
        @Override
        public QuDao getItem(int position) {
            return quDaos.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are recycled. A new row caches its child views in a ViewHolder stored as its
            // tag, and a reused row reads them back.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.qudao_item, null);
                holder = new ViewHolder();
                holder.regDateText=(TextView) convertView.findViewById(R.id.time);
                holder.devCountText=(TextView) convertView.findViewById(R.id.number);
                holder.phoneText=(TextView) convertView.findViewById(R.id.phone);
                holder.addText=(TextView) convertView.findViewById(R.id.add);
                holder.addedText=(TextView) convertView.findViewById(R.id.added);
                holder.nameText=(TextView) convertView.findViewById(R.id.name);
                holder.itemLayout=(RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            final QuDao quDao=quDaos.get(position);
            holder.regDateText.setText(quDao.getReg_date());
            holder.devCountText.setText(quDao.getDev_count()+"");
            holder.phoneText.setText(quDao.getMobilephone());
            holder.nameText.setText(quDao.getName());
            // An is_organization value of 1 shows the added label, whose click unmarks. Any other
            // value shows the add label, whose click marks.
            if(quDao.getIs_organization()==1){
                holder.addedText.setVisibility(View.VISIBLE);
                holder.addText.setVisibility(View.GONE);
            }else{
                holder.addedText.setVisibility(View.GONE);
                holder.addText.setVisibility(View.VISIBLE);
            }
            // Listeners are reattached on every bind so that a recycled row captures the current
            // position and entry.
            holder.addedText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    unmark(position,quDao.getTid());
                }
            });
            holder.addText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mark(position,quDao.getTid());
                }
            });
            // Rows with no devices open nothing. Clearing the listener stops a recycled row from
            // keeping the previous entry's click.
            if(quDao.getDev_count()>0){
                holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent=new Intent(context,QudaoInviteActivity.class);
                        // QudaoInviteActivity receives the entry's tid under id and its name under
                        // title.
                        intent.putExtra("id",quDao.getTid());
                        intent.putExtra("title",quDao.getName());
                        startActivity(intent);
                    }
                });
            } else {
                holder.itemLayout.setOnClickListener(null);
            }
            holder.phoneText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogs(quDao.getMobilephone());
                }
            });
            return convertView;
        }

        /**
         * Caches the child views of one row; itemLayout is the clickable row body.
         */
        public class ViewHolder {
            public TextView devCountText,regDateText,phoneText,addText,addedText,nameText,unusedText;
            public LinearLayout itemContainer;
            public RelativeLayout itemLayout;
        }
    }

    /**
     * Lists inviteTypes from the enclosing activity, one title row per entry, so the popup's
     * positions line up with that list's order.
     */
    public class InviteTypeAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return inviteTypes.size();
        }

        @Override
        public Object getItem(int position) {
            return inviteTypes.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            InviteTypeHolder holder = null;
            if(convertView==null){
                convertView= inflater.inflate(R.layout.invite_dialog_item,parent,false);
                holder = new InviteTypeHolder();
                holder.titleText= (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            }else{
                holder = (InviteTypeHolder) convertView.getTag();
            }
            holder.titleText.setText(inviteTypes.get(position));
            return convertView;
        }
    }
    /**
     * Holds a popup row's title view so a reused row skips findViewById.
     */
    public static class InviteTypeHolder{
        public TextView spareText2,spareText3,spareText4,spareText5,spareText6,titleText;
    }
}
