/*
 * Downloads a list of explications once, then shows them in a list with a header for each first
 * character and a QuickAlphabeticBar for jumping between letters. allExplications keeps the
 * complete downloaded set. Typing in the search field builds a filtered list with queryKey, and
 * updateList then installs a new ExplicationAdapter over it. Each time an ExplicationAdapter is
 * built, it computes the position where each first character begins and gives that map to the bar.
 * updateList then re-initialises the bar for the new list.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.MimaExplication;
import net.syrivik.mima96.domain.PointsType;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class MimaExplicationFragmentActivity extends Activity {

    private ListView listView;

    private QuickAlphabeticBar alphaBar;

    private View contentView;

    private MimaExplication selectedExplication;

    /**
     * This is the full set, with entries that compare equal added only once. Filtering builds new
     * lists and never changes this one.
     */
    private List<MimaExplication> allExplications = new ArrayList<MimaExplication>();

    private PointsType pointsType;

    private Member currentUser;

    private Context appContext;

    private BaseAdapter adapter;

    private List<MimaExplication> filteredExplications;

    private TextWatcher searchWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
            // Converts the CharSequence to a String. Text that is empty or only whitespace counts
            // as blank and shows the full list again.
            String keyword = s + "";

            if (StringUtils.isNotBlank(keyword)) {
                List<MimaExplication> filteredMimaExplication = queryKey(keyword, allExplications);
                updateList(filteredMimaExplication);
            } else { // 显示所有
                updateList(allExplications);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the inflater, for the adapters and for toasts.
        appContext = getApplicationContext();
        initViews(LayoutInflater.from(appContext));
        // contentView is inflated by hand in initViews so its children can be looked up before it
        // becomes the screen's content.
        setContentView(contentView);
        fetchExplications();

    }

    /**
     * 初始化界面控件
     *
     * @param inflater Inflater对象
     */
    private void initViews(LayoutInflater inflater) {

        contentView = inflater.inflate(R.layout.mima_explication, null);

        alphaBar = (QuickAlphabeticBar) contentView
                .findViewById(R.id.fast_scroller);
        listView = (ListView) contentView.findViewById(R.id.explication_list_view);

        View menuBtn = contentView.findViewById(R.id.menu_btn);

        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView searchEditText = (TextView) contentView.findViewById(R.id.searchMima);
        searchEditText.addTextChangedListener(searchWatcher);
    }

    private String firstLetter(String str) {
        // Returns the first character after trimming, so "  apple" gives "a". A title that is
        // empty or only whitespace throws here.
        return str.trim().substring(0, 1) + "";
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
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

    private void fetchExplications() {
        String url = "https://api.vendor.example/apiv3/app/a2i/cp/explication/list";
        url = UrlBuilder.appendAppParams(url);

        Log.i("url=", url);
        // A network error is only printed. The list stays empty and nothing retries the request.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url,
                "explication_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String str) {
                Log.i("result=", str);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(
                            DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
                            false);
                    JSONObject jsonObject = new JSONObject(str);
                    // A code of 0 means success. Any other code shows the server's "message" text
                    // as a toast and leaves the list unchanged.
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        // The "list" array is turned into a string and parsed again into a
                        // separate JSONArray before it is read.
                        String data = jsonObject.getJSONObject("data").getJSONArray("list").toString();
                        JSONArray mimaExplicationArray = new JSONArray(data);
                        MimaExplication mimaExplication = null;
                        if (mimaExplicationArray.length() > 0) {
                            for (int i = 0; i < mimaExplicationArray.length(); ++i) {
                                JSONObject mimaExplicationJsonObject = mimaExplicationArray
                                        .getJSONObject(i);
                                mimaExplication = mapper.readValue(mimaExplicationJsonObject.toString(), MimaExplication.class);
                                // Relies on MimaExplication's equals, so calling this method again
                                // does not add entries that compare equal to ones already stored.
                                if (!allExplications.contains(mimaExplication)) {
                                    allExplications.add(mimaExplication);
                                }
                            }
                        }
                        // Runs even when the array is empty, which installs an adapter with no
                        // rows and no letter index.
                        updateList(allExplications);
                    } else {
                        ToastUtil.showCenterToast(MimaExplicationFragmentActivity.this.getApplicationContext(),
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

    }

    /**
     * 更新列表
     *
     * @param explicationEntities List<MimaExplication>
     */
    private void updateList(List<MimaExplication> explicationEntities) {
        // A null list leaves the current adapter and bar unchanged.
        if (explicationEntities == null) {
            return;
        }
        // A new adapter is built on every call. Its constructor gives the letter map to alphaBar,
        // so it has to run before the bar is initialised.
        adapter = new ExplicationAdapter(appContext, explicationEntities);

        listView.setAdapter(adapter);
        alphaBar.init(contentView, "number");
        alphaBar.setListView(listView);
        alphaBar.setHight(alphaBar.getHeight());
        alphaBar.setVisibility(View.VISIBLE);
    }

    class ExplicationAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private List<MimaExplication> mList;
        private HashMap<String, Integer> alphaIndexer;
        private String[] sections;

        public ExplicationAdapter(Context context, List<MimaExplication> list) {
            mInflater = LayoutInflater.from(context);
            mList = list;
            // Maps each first character to the position of its first occurrence. For example,
            // titles "Apple", "Avocado", "Banana" give A→0 and B→2. Keys are case-sensitive, and
            // in an unsorted list a later run of the same letter is not indexed.
            alphaIndexer = new HashMap<String, Integer>();
            sections = new String[list.size()];

            if (mList.size() != 0) {
                for (int i = 0; i < list.size(); i++) {
                    // 得到字母索引
                    String key = firstLetter(mList.get(i).getTitle());
                    if (!alphaIndexer.containsKey(key)) {
                        alphaIndexer.put(key, i);
                    }
                }

            }
            Set<String> sectionLetters = alphaIndexer.keySet();
            // set TO list
            ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
            // The section letters are sorted in natural String order. Both the map and the sorted
            // letters come only from this adapter's list, so a filtered list gets its own
            // positions.
            Collections.sort(sectionList);
            sections = new String[sectionList.size()];
            sectionList.toArray(sections);
            alphaBar.setAlphaIndexer(alphaIndexer);
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ExplicationHolder explicationHolder;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.mima_explication_item, null);
                explicationHolder = new ExplicationHolder();

                explicationHolder.alpha = (TextView) convertView.findViewById(R.id.alpha);
                explicationHolder.name = (TextView) convertView.findViewById(R.id.mimaExplicationName);
                explicationHolder.introduction = (TextView) convertView.findViewById(R.id.mimaExplicationIntroduction);
                convertView.setTag(explicationHolder);
            } else {
                explicationHolder = (ExplicationHolder) convertView.getTag();
            }
            // Title and explication text are set on every call, because a recycled view still
            // holds the previous row's values.
            explicationHolder.name.setText(mList.get(position).getTitle());
            explicationHolder.introduction.setText(mList.get(position).getExplication());
            // 当前字母
            String key = firstLetter(mList.get(position).getTitle());

            // 上一个字母
            String previewKey = (position - 1) >= 0 ? firstLetter(mList.get(position - 1).getTitle()) : " ";

            // A header is shown only where the first character changes from the row above. For
            // "Apple", "Avocado", "Banana", headers appear on rows 0 and 2.
            if (!previewKey.equals(key)) {
                explicationHolder.alpha.setVisibility(View.VISIBLE);
                explicationHolder.alpha.setText(key);
            } else {
                explicationHolder.alpha.setVisibility(View.GONE);
            }

            return convertView;
        }

    }

    /**
     * Holds the child views of a row so that recycled rows skip the lookups.
     */
    static class ExplicationHolder {
        TextView alpha;
        TextView name;
        TextView introduction;
    }

    /**
     * Case-sensitive substring match on title or explication. A null field does not match.
     */
    public List<MimaExplication> queryKey(String str, List<MimaExplication> list) {
        List<MimaExplication> filterExplication = new ArrayList<MimaExplication>();
        try {
            for (MimaExplication explication : list) {
                if (StringUtils.contains(explication.getTitle(), str) || StringUtils.contains(explication.getExplication(), str)) {
                    filterExplication.add(explication);
                }
            }
        } catch (Exception e) {
            // Any exception during the loop starts a new download and returns only the matches
            // gathered before the exception.
            fetchExplications();
        }

        return filterExplication;
    }

}
