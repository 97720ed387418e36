/*
 * Loads a list of explication entries from the server and shows them under first-character
 * headers, with an alphabet fast-scroll bar and a search box. onCreate builds the view and sets it
 * as content, then starts the load. The success callback fills the shared explications list and
 * hands it to setupList, which builds a new ExplicationAdapter and wires the fast scroller. Each
 * change in the search text rebuilds the adapter from either the full list or queryKey's filtered
 * copy. The adapter constructor maps each first character to its first position and gives that map
 * to the fast scroller, so the scroller must be bound before any adapter is made.
 */
package net.syrivik.mima96.activity.cp;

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

import app.util.AuthRequest;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MimaExplication;
import net.syrivik.mima96.util.QuickAlphabeticBar;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class V9CpMimaUnionActivity extends Activity {
    /**
     * The full loaded list, which loads only append to. Search always filters this list and never
     * replaces it.
     */
    public List<MimaExplication> explications = new ArrayList<>();
    public QuickAlphabeticBar fastScroller;
    public ListView listView;
    public Context context;
    public View rootView;
    public BaseAdapter adapter;
    public List<MimaExplication> searchResults;

    public final void initViews(LayoutInflater inflater) {
        // Inflated with no parent; onCreate then sets the result as the content view.
        rootView = inflater.inflate(R.layout.v9_cp_mima_union, null);
        fastScroller = (QuickAlphabeticBar)rootView.findViewById(
                R.id.fast_scroller);
        listView = (ListView)rootView.findViewById(
                R.id.explication_list_view);
        rootView.findViewById(
                R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        ((TextView)rootView.findViewById(
                R.id.search)).addTextChangedListener(searchWatcher);
    }

    /**
     * Appends to explications instead of replacing it, so a repeated load adds only items not
     * already equal to one in the list.
     */
    public final void loadExplications() {
        String url = UrlBuilder.appendAppParams(
                "https://api.service.example/apiv3/app/cp/explication/v9/list");
        Log.i("url=", url);

        new AuthRequest(getApplicationContext(), Request.Method.GET, url,
                "explication_list", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("result=", result);
                JSONObject jsonObject;
                JSONObject dataObject;
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    // A code of 0 means the data is present; any other code shows the server's
                    // message.
                    if(code == 0) {
                        dataObject = jsonObject.getJSONObject("data");
                        JSONArray array = dataObject.getJSONArray("list");
                        // An item that fails to deserialize is skipped. Any other exception stops
                        // the loop; items added before it stay in the list, but setupList is not
                        // reached.
                        if(array.length() > 0) {
                            for(int i = 0;i < array.length(); ++i) {
                                JSONObject object = array.getJSONObject(i);
                                MimaExplication explication;
                                try {
                                    explication = mapper.readValue(object.toString(), MimaExplication.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                // contains uses equals on MimaExplication, so equal items returned
                                // twice are kept once.
                                if(!explications.contains(explication))
                                    explications.add(explication);
                            }
                        }

                        // Runs even when the array is empty, giving an empty adapter.
                        setupList(explications);
                    } else {
                        ToastUtil.showCenterToast(getApplicationContext(),
                                jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showCenterToast(getApplicationContext(), getString(R.string.load_fail));
                }
            }
        };
    }

    /**
     * A null list leaves the current adapter in place. Otherwise every call builds a new adapter
     * and re-initialises the fast scroller with the "number" mode and its current height.
     */
    public final void setupList(List<MimaExplication> mimaExplications) {
        if (mimaExplications == null) {
            return;
        }

        adapter = (BaseAdapter) new ExplicationAdapter(context, mimaExplications);
        listView.setAdapter(adapter);

        fastScroller.init(rootView, "number");
        fastScroller.setListView(listView);
        fastScroller.setHight(fastScroller.getHeight());
        fastScroller.setVisibility(View.VISIBLE);
    }

    public void initSystemBar() {
        boolean on = true;
        StatusBarHelper.setStatusBar(this, on);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        LocaleUtils.applySavedLanguage(this);
        LayoutInflater inflater = LayoutInflater.from(context);
        initViews(inflater);

        setContentView(rootView);


        loadExplications();

        initSystemBar();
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

    public static class ViewHolder {
        public TextView alphaView;
        public TextView nameView;
        public TextView introView;
    }

    /**
     * Builds the header index from the list it is given. Only the first position of each character
     * is recorded, so a character that reappears later gets a second header in the list but the
     * scroller still jumps to its first position.
     */
    public class ExplicationAdapter extends BaseAdapter {
        public List<MimaExplication> explications;
        public LayoutInflater inflater;
        public HashMap<String, Integer> alphaIndex;
        public String[] sections;

        public ExplicationAdapter(Context context, List<MimaExplication> explications) {
            inflater = LayoutInflater.from(context);
            this.explications = explications;
            alphaIndex = new HashMap<>();
            sections = new String[explications.size()];

            if (explications.size() != 0) {         
                // Example: titles "Ai", "An", "Bo" give the map {"A": 0, "B": 2}.
                for(int i = 0; i < explications.size(); i++) {
                    // 当前首字母
                    String currentStr = indexLetterOf(explications.get(i).getTitle());

                    if (!alphaIndex.containsKey(currentStr)) 
                        alphaIndex.put(currentStr, i);
                }
            }

            Set<String> sectionLetters = alphaIndex.keySet();

            ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

            // Sorted in natural String order, which compares UTF-16 code units.
            Collections.sort(sectionList);

            sections = new String[sectionList.size()];

            sectionList.toArray(sections);

            // Hands the character-to-position map to the scroller that the activity bound, which
            // is why setupList needs fastScroller already set.
            fastScroller.setAlphaIndexer(alphaIndex);
        }

        @Override
        public int getCount() {
            return explications.size();
        }

        @Override
        public Object getItem(int i) {
            return explications.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.v9_cp_mima_union_item, null);
                viewHolder = new ViewHolder();
                viewHolder.alphaView = (TextView)convertView.findViewById(R.id.alpha);
                viewHolder.nameView = (TextView)convertView.findViewById(
                        R.id.mimaExplicationName);
                viewHolder.introView = (TextView)convertView.findViewById(
                        R.id.mimaExplicationIntroduction);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder)convertView.getTag();
            }

            MimaExplication explication = explications.get(position);
            viewHolder.nameView.setText(explication.getTitle());
            viewHolder.introView.setText(explication.getExplication());

            // 当前首字母
            String currentStr = indexLetterOf(explications.get(position).getTitle());
            // 上一个首字母，如果不存在为“ ”
            String previewStr = (position - 1) >= 0 ? 
                    indexLetterOf(explications.get(position - 1).getTitle()) : " ";

            // A header shows when the first character differs from the previous row's. Row 0 is
            // compared with " ", which indexLetterOf never returns after trimming, so row 0 always
            // has a header. For "Ai", "An", "Bo", headers show at rows 0 ("A") and 2 ("B").
            if (!previewStr.equals(currentStr)) {
                viewHolder.alphaView.setVisibility(View.VISIBLE);
                viewHolder.alphaView.setText(currentStr);
            } else {
                viewHolder.alphaView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Returns the first character after trimming. A title that is empty or only whitespace throws
     * StringIndexOutOfBoundsException, and the same title breaks the adapter constructor and
     * getView.
     */
    public final String indexLetterOf(String str) {
        return String.valueOf(str.trim().substring(0, 1).charAt(0));
    }

    public TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The raw text is used as the key without trimming, so leading or trailing spaces must
            // also match; only blank text restores the full list.
            String key = s + "";
            if(StringUtils.isNotBlank(key)) 
                setupList(queryKey(key, explications));
            else
                setupList(explications);
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void afterTextChanged(Editable s) {}
    };

    /**
     * Returns a new list and never modifies the argument. A null title or explication does not
     * match.
     */
    public List<MimaExplication> queryKey(String key, List<MimaExplication> explications) {
        List<MimaExplication> resultList = new ArrayList<>();

        try {
            MimaExplication explication;
            for (Iterator<MimaExplication> it = explications.iterator(); it.hasNext();)
            {
                explication  = (MimaExplication)it.next();
                // StringUtils.contains is case-sensitive: the key "ab" matches "Cab" but not "AB".
                // Either the title or the explication can match.
                if (StringUtils.contains(explication.getTitle(), key) || StringUtils.contains(explication.getExplication(), key))
                    resultList.add(explication);
            }
        } catch (Exception e) {
            // An exception ends the scan and starts a new load; the matches found before it are
            // still returned.
            loadExplications();
        }

        return resultList;
    }    
}
