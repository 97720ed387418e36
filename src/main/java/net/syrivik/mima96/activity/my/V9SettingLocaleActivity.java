/*
 * Lets the user pick the app language from a list fetched over HTTP and apply it. onCreate builds
 * the views and calls getList, whose success callback re-decodes the body and hands the
 * languageList array to loadLanguages. That method fills languages, highlights the entry whose
 * value matches the stored "locale" preference, and wires the row taps. Taps update selectedPos,
 * beforePos and pending, and recolour the save button when the choice differs from initialPos. The
 * save button runs confirm, which stores the chosen tag and value, switches the app language and
 * restarts the main screen.
 */
package net.syrivik.mima96.activity.my;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.LocaleUtils;
import app.util.PrefsManager;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import switchaccount.LocaleAdapter;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.domain.LocaleLanguage;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9SettingLocaleActivity extends Activity {

    public String tag = getClass().getSimpleName();
    public Context context;
    public ImageButton backBtn;
    public ListView listView;
    public ProgressDialog progressDialog;
    /**
     * selectedPos is the row confirm will save. beforePos is the last tapped or initially matched
     * row, and initialPos is the row of the stored language.
     */
    public int listPage, selectedPos, lastPos, beforePos, initialPos, tempPos;
    public String savedTag, savedValue;
    public LocaleAdapter adapter;
    public String defaultTag;
    public List<LocaleLanguage> languages = new ArrayList<LocaleLanguage>();
    public TextView saveBtn;
    /**
     * Set when a repeat tap on the beforePos row has cleared its highlight; the next tap on that
     * row restores it.
     */
    public boolean pending;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.v9_common_select_line);

        StatusBarHelper.setStatusBar(this, true);

        context = this;
        Intent intent = getIntent();
        initViews();

        // Starts the fetch at once; the list stays empty, and confirm does nothing, until the
        // request succeeds.
        getList(0);
    }


    public void confirm() {
        // Guards the get below: before the list loads, or if loading failed, there is no entry to
        // save.
        if (languages.isEmpty()) {
            return;
        }
        LocaleLanguage language = languages.get(selectedPos);
        String locale = language.getTag();
        String value = language.getValue();

        // Stores both tag and value under the "locale" preferences; loadLanguages later reads
        // "value" back to find the current row.
        PrefsManager prefs = new PrefsManager(context, "locale");

        Log.i("language.tag", String.valueOf(locale));
        Log.i("language.value", String.valueOf(value));

        prefs.putString("name", locale);
        prefs.putString("value", value);

        // Runs before the restart below, so the language is changed before MainActivityV9 is
        // launched.
        LocaleUtils.changeAppLanguage(context, value);
        Log.i("language.value2", prefs.getString("value"));


        //重启首页
        Activity activity = (V9SettingLocaleActivity) context;
        Intent intent = new Intent(context, MainActivityV9.class);
        // CLEAR_TOP removes activities above an existing MainActivityV9 in the task, and the
        // "page" extra asks it to open on home; this screen then finishes itself.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page", "home");
        context.startActivity(intent);
        activity.finish();
    }

    /**
     * 获取语言列表
     */
    public void getList(int i) {
        // Records the argument; the request below does not use it.
        listPage = i;
        showDialg();

        String url = UrlBuilder.appendAppParams("https://oss.appserver.example/upload220/app/locale.json");
        Log.i("url=", url);

        // Both callbacks dismiss the dialog opened by showDialg; on error the list simply stays
        // empty.
        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "get_list", false) {
            @Override
            public void onError(VolleyError error) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String result) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }

                try {
                    // Encoding as ISO-8859-1 turns each char of the body into one percent-escaped
                    // byte, and decoding those bytes as UTF-8 rebuilds text whose UTF-8 bytes had
                    // been read one byte per char; for example the two chars Ã¤ come back as ä.
                    // Chars above U+00FF cannot be encoded and become '?'.
                    String str = URLEncoder.encode(result, "iso8859-1");
                    String decode = URLDecoder.decode(str, "UTF-8");
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    JSONObject jsonObj = new JSONObject(decode);
                    // Throws if the key is missing, which the catch below only logs.
                    JSONArray languageList = jsonObj.getJSONArray("languageList");
                    loadLanguages(languageList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 so the system font-size setting does not enlarge this screen's
        // text; the configuration is updated only when it differs, so later calls find it already
        // fixed.
        Resources res = super.getResources();
        if (res != null) {
            Configuration config = res.getConfiguration();

            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }


    public final void initViews() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);

        TextView title = (TextView) findViewById(R.id.txtAppTitle);
        title.setText(getString(R.string.setting_locale));

        saveBtn = (TextView) findViewById(R.id.save_btn);
        saveBtn.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.province_spinner);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    public final void loadLanguages(JSONArray languageList) {
        // Cleared first so a repeated load does not append to the previous list.
        languages.clear();
        try {
            PrefsManager prefs = new PrefsManager(context, "locale");
            // Value saved by confirm; used to find the row to pre-select.
            String currentValue = prefs.getString("value");

            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

            int length = languageList.length();
            for (int i = 0; i < length; i++) {
                JSONObject languageObj = languageList.getJSONObject(i);
                LocaleLanguage language = mapper.readValue(languageObj.toString(), LocaleLanguage.class);
                // Skips entries already present, as judged by LocaleLanguage equality.
                if (!languages.contains(language)) {
                    languages.add(language);
                }

                //记录当前语言所在的位置
                if ((language.getValue()).equals(currentValue)) {
                    // Takes the index in the JSON array; if nothing matches, beforePos keeps its
                    // earlier value, 0 on a first load, so the first row is pre-selected.
                    beforePos = i;
                    initialPos = beforePos;
                }
            }

            adapter = new LocaleAdapter(context, languages);

            listView.setAdapter(adapter);
            adapter.setSelectedPosition(beforePos);
            selectedPos = beforePos;

            // A tap on a different row highlights it. Taps on the row already in beforePos
            // alternate: the first clears the highlight and sets pending, the next restores it.
            // For example, with row 2 shown: tap 2 clears it, tap 2 again shows it, tap 4 shows 4.
            // selectedPos takes the tapped row even when its highlight is cleared, so confirm
            // saves that row.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                    selectedPos = pos;

                    if (selectedPos == beforePos) {
                        if (!pending) {
                            beforePos = selectedPos;
                            adapter.setSelectedPosition(-1);
                            pending = true;
                        } else {
                            beforePos = pos;
                            adapter.setSelectedPosition(pos);
                            pending = false;
                        }
                    } else {
                        pending = false;
                        beforePos = pos;
                        adapter.setSelectedPosition(pos);
                    }

                    adapter.notifyDataSetInvalidated();

                    Log.i("beforePostion", String.valueOf(beforePos));
                    Log.i("afterPosition", String.valueOf(selectedPos));

                    // Green marks a choice that differs from the stored language, grey a return to
                    // it; the save button calls confirm either way.
                    if (selectedPos != initialPos) {
                        saveBtn.setBackgroundResource(R.drawable.v9_btn_green_shape);
                    } else {
                        saveBtn.setBackgroundResource(R.drawable.v9_btn_gray_shape);
                    }

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }


    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen's start and stop to Countly.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    public void showDialg() {
        // Reuses one dialog across calls; tapping outside does not dismiss it.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        progressDialog.setCanceledOnTouchOutside(false);

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }
}
