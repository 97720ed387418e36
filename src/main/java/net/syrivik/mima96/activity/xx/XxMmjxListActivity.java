/*
 * Lists knowledge entries page by page and opens CompanyGuideActivity for a tapped entry. onCreate
 * sets up the list with a footer, binds the listeners and asks for page 1. A scroll that comes to
 * rest on the footer asks for the next page. fetchList's callbacks either merge the page through
 * addItemsFrom or roll back through endFailedLoad. The field idle is true while a request is out,
 * and isLoadingMore is set once a page comes back empty; together they gate the scroll listener.
 * The search watcher restarts from page 1 on each text change.
 */
package net.syrivik.mima96.activity.xx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import app.adapter3.KnowledgeAdapter2;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.company.CompanyGuideActivity;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import org.json.JSONArray;
import org.json.JSONObject;

public class XxMmjxListActivity extends Activity {
    private Context context;
    private LayoutInflater inflater;
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener dataSource = new FadeInDisplayListener();

    private ListView listView;
    /**
     * Shared with the adapter and changed in place. Entry positions match list rows, and the
     * footer sits at position list.size().
     */
    public List<CntKnowledge> list = new ArrayList<>();

    private LinearLayout footerLayout;
    private TextView footerText;
    private ProgressBar footerProgress;

    private KnowledgeAdapter2 adapter;

    private int companyId;
    private String title;

    /**
     * Starts true, so no scroll load can begin before the first response. addItemsFrom and
     * endFailedLoad set it false when a request ends, and the scroll listener sets it true again
     * before fetching.
     */
    private boolean idle = true;
    /**
     * Set when a page comes back empty, which stops further scroll loads. Only the search watcher
     * clears it.
     */
    private boolean isLoadingMore;//是否已经没有更多数据


    public int page = 1;
    private int startPage = 1;//起始页


    private ImageButton backButton;
    private TextView resultCountTitle;

    private EditText searchInput;
    private ImageView searchClearIcon;
    public String searcherStr = "";


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xx_knowledge_mmjx_list);
        context = this;
        displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load)
                .showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
        inflater = LayoutInflater.from(this);

        companyId = 0;
        initView();
        bindEvents();

        fetchList();
        hideFooter();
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

    /**
     * 事件绑定
     */
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                XxMmjxListActivity.this.finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击底部加载视图时不跳转
                if (position < list.size() && list.get(position) != null) {
                    Intent companyGuide = new Intent(context, CompanyGuideActivity.class);
                    companyGuide.putExtra("id", list.get(position).getId());
                    companyGuide.putExtra("companyId", companyId);
                    companyGuide.putExtra("title", title);

                    startActivity(companyGuide);
                }
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // getCount includes the footer, so the last visible position equals getCount()-1
                // only when the footer is on screen; with 20 entries that is position 20. The >=
                // 10 check keeps short lists from paging.
                if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() >= 10) {
                    if (view.getLastVisiblePosition() == view.getCount() - 1
                            && !idle
                            && !isLoadingMore
                    ) {
                        // Marking the request as out before fetchList stops a second idle scroll
                        // from asking for the same page twice.
                        idle = true;
                        page++;
                        fetchList();

                        // The footer shows the loading text until addItemsFrom hides or replaces
                        // it, or endFailedLoad hides it.
                        footerText.setVisibility(View.VISIBLE);
                        footerProgress.setVisibility(View.VISIBLE);
                        footerText.setText(getString(R.string.address_book_loading));
                    }
                }

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void initView() {

        backButton = findViewById(R.id.back);
        resultCountTitle = findViewById(R.id.txtCountResultTitle);
        listView = findViewById(R.id.listView);

        // 设置ListView和适配器
        adapter = new KnowledgeAdapter2(context, list);
        listView.setAdapter(adapter);

        footerLayout = (LinearLayout) inflater.inflate(R.layout.listview_footer, null, false);
        footerText = footerLayout.findViewById(R.id.tvFooterMore);
        footerProgress = footerLayout.findViewById(R.id.list_footer_progress);
        listView.addFooterView(footerLayout);
    }

    private void fetchList() {
        // 发起API请求获取知识列表
        String url = "https://api.service.example/apiv3/app/a2i/lc/knowledge/index/v8/mmjxList?userId=" + CrashApplication.getInstance().getUid() + "&currentPage=" + page;
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onError(VolleyError error) {

                endFailedLoad();

            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    listView.setVisibility(View.VISIBLE);
                    JSONObject jsonArray = new JSONObject(response);
                    int code = jsonArray.getInt("code");
                    // Only code 0 is read for data.list. Any other code is rolled back like a
                    // network error, but the adapter is still told to redraw.
                    if (code == 0) {
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject data = jsonArray.getJSONObject("data");
                        JSONArray array = data.getJSONArray("list");
                        addItemsFrom(array);
                    } else {
                        endFailedLoad();
                    }
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    endFailedLoad();
                    e.printStackTrace();
                }
            }
        };
    }

    private void hideFooter() {
        footerProgress.setVisibility(View.GONE);
        footerText.setVisibility(View.GONE);
    }

    /**
     * Ends a page request that failed or was refused: hides the footer, lets scroll loading run again
     * and steps page back, never below 1, so the same page is asked for next time.
     */
    private void endFailedLoad() {
        hideFooter();
        idle = false; //刷新完成

        //设置不循环加载
        if (page > 1) {
            page = page - 1;
        }
    }

    /**
     * Merges one page into list and sets the footer from what came back. Page 1 first clears the
     * list, so a restart from the watcher replaces entries rather than appending. Entries already
     * present by CntKnowledge's equals are skipped. Only an empty page stops paging; a page of
     * even one entry leaves isLoadingMore false.
     */
    private void addItemsFrom(JSONArray array) {

        try {
            //下拉刷新重新写入数据
            if (page == 1) {
                list.clear();
            }

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            int length = array.length();
            if (array.length() > 0) {
                hideFooter();
                for (int i = 0; i < length; i++) {
                    JSONObject object = array.getJSONObject(i);
                    CntKnowledge knowledge = mapper.readValue(object.toString(), CntKnowledge.class);
                    if (!list.contains(knowledge)) {
                        list.add(knowledge);
                    }
                }
            } else if (page == 1 && array.length() == 0) {
                isLoadingMore = true;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(" 数据没有");
            } else {
                isLoadingMore = true;
                footerText.setVisibility(View.VISIBLE);
                footerProgress.setVisibility(View.GONE);
                footerText.setText(getString(R.string.message_board_no_more_data));
            }
            // Reached by every parse that doesn't throw, so the scroll listener may load again
            // unless isLoadingMore was set above.
            idle = false;
        } catch (Exception e) {
            endFailedLoad();

            e.printStackTrace();
        }

    }


    //监听监听输入框输入
    public TextWatcher watcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        private String lastText;
        private int selectionEnd;
        // Set just before setText rewrites the input, which runs the watcher again. In that nested
        // pass beforeTextChanged records nothing, and onTextChanged clears the flag instead of
        // checking again.
        private boolean ignoreChange;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (!ignoreChange) {
                selectionEnd = searchInput.getSelectionEnd();
                lastText = s.toString();
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Log.e("TAG", "onTextChanged: " + s.toString());
            searcherStr = s.toString();
            page = 1;
            isLoadingMore = false;
            fetchList();
            if (!ignoreChange) {
                // 检查是否包含表情符号
                if (count >= 2 && containsInvalidChars(s.toString())) {
                    ignoreChange = true;
                    Toast.makeText(context, getString(R.string.tag_edit_wraning), Toast.LENGTH_SHORT).show();
                    searchInput.setText(lastText);
                    Editable text = searchInput.getText();
                    if (Objects.nonNull(text)) {
                        Selection.setSelection(text, text.length());
                    }
                    return;
                }
            } else {
                ignoreChange = false;
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        private boolean containsInvalidChars(String input) {
            return containsInvalidChars(input, 0, input.length());
        }

        // Scans length characters from start and returns at the first invalid one. For start 2 and
        // length 3 it checks indices 2, 3 and 4; a length of 0 returns false.
        private boolean containsInvalidChars(String input, int start, int length) {
            for (int i = start, n = start + length; i < n; i++) {
                char c = input.charAt(i);
                if (!isValidChar(c)) {
                    // If we encounter an invalid character, return true.
                    return true;
                }
            }

            // We checked all the characters in the given string. None were invalid.
            return false;
        }

        // Accepts NUL, tab, line feed, carriage return, 0x20–0xD7FF and 0xE000–0xFFFD. A char is
        // 16 bits, so each surrogate half (0xD800–0xDFFF), 0xFFFE, 0xFFFF and the other controls
        // below 0x20 are rejected.
        private boolean isValidChar(char c) {
            return (c == 0x00)
                    || (c == 0x09)
                    || (c == 0x0a)
                    || (c == 0x0d)
                    || (c >= 0x20 && c <= 0xd7ff)
                    || (c >= 0xe000 && c <= 0xfffd)
                    || (c >= 0x10000 && c <= 0x10ffff);
        }
    };


}
