/*
 * Lists the help questions of one category, given by the "id" and "title" extras, and opens the
 * detail screen for a tapped question. onCreate fills the views, then loadList fetches the
 * category and rebuilds the shared questions list that the inner adapter reads, and then tells the
 * adapter to refresh. A tap first reports a view of that question, then starts
 * V9HelpCenterDetailActivity with its id.
 */
package net.syrivik.mima96.activity.cm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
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
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HelpQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9HelpCenterListActivity extends Activity {
    private Context context;

    private ProgressBar progressBar;
    private ImageButton backButton;
    private TextView titleView;
    private ListView listView;
    /**
     * The list adapter reads questions directly, so every change to that list must be followed by
     * notifyDataSetChanged.
     */
    private ImageLoader adapter;
    private LinearLayout emptyLayout;

    private String title;

    /**
     * Shared between this activity and the adapter; it is emptied and refilled each time a reply
     * parses.
     */
    private List<HelpQuestion> questions = new ArrayList<HelpQuestion>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_help_list);
        StatusBarHelper.setStatusBar(this, true);

        context = this;
        // 0 when the extra is missing; that value is then put straight into the request path.
        int categoryId = getIntent().getIntExtra("id", 0);
        title = getIntent().getStringExtra("title");
        initView();
        bindEvents();
        loadList(categoryId);
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.txtAppTitle);
        titleView.setText(title);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);
        // Attached while questions is still empty, so no rows show until loadList refreshes the
        // adapter.
        adapter = new ImageLoader();
        listView.setAdapter(adapter);
        emptyLayout = (LinearLayout) findViewById(R.id.nodata_ll);
    }

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void loadList(int categoryId) {
        String urlVal = "https://api.helpdesk.example/apiv3/app/help/v11/list/" + categoryId;
        urlVal = UrlBuilder.appendAppParams(urlVal);
        Log.i("url=", urlVal);

        new AuthRequest(context, Request.Method.GET, urlVal, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    progressBar.setVisibility(View.GONE);
                    JSONObject json = new JSONObject(response);
                    // Emptied as soon as the reply parses, before the code is checked.
                    questions.clear();
                    Log.i("response=", json.toString());

                    if (json.getInt("code") == 0) {
                        JSONObject data = json.getJSONObject("data");
                        ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = data.getJSONArray("list");
                        // Each element is mapped on its own; an element that fails to map ends the
                        // loop and goes to the catch block.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            HelpQuestion question = mapper.readValue(jsonArray.getJSONObject(i).toString(), HelpQuestion.class);
                            // Duplicates are found with HelpQuestion's equals; if two elements
                            // compare equal, only the first is kept.
                            if (!questions.contains(question)) {
                                questions.add(question);
                            }
                        }

                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                        // Because the list was just emptied, a zero-length array is the only case
                        // that leaves questions empty, so this matches an empty list.
                        if (jsonArray.length() == 0) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        }
                    } else {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Network errors only hide the spinner; no message is shown and the rows stay as
                // they were.
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    /**
     * Reports that question id was opened. The reply is ignored and errors are only printed, so
     * opening the detail screen never waits for it.
     */
    private void recordView(int id) {
        String urlVal = "https://api.helpdesk.example/apiv3/app/a2i/help/addViews/" + id;
        urlVal = UrlBuilder.appendAppParams(urlVal);
        Log.i("url=", urlVal);

        new AuthRequest(context, Request.Method.GET, urlVal, "", false) {
            @Override
            public void onSuccess(String response) {
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    private class ImageLoader extends BaseAdapter {

        @Override
        public int getCount() {
            return questions.size();
        }

        @Override
        public Object getItem(int position) {
            return questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions serve as ids, so an id follows the row's position rather than its
            // question.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            // A new row is inflated, and its child views cached in a ViewHolder tag, only when no
            // recycled view is passed in; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.v9_help_item, null, false);
                holder = new ViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.container = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (questions.size() > 0) {
                final HelpQuestion question = questions.get(position);
                holder.title.setText(question.getTitle());

                // The listener is replaced on every bind, so a recycled row opens the question now
                // at this position, not the one it showed before.
                holder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recordView(question.getId());
                        Intent intent = new Intent(context, V9HelpCenterDetailActivity.class);
                        // The detail screen reads an int extra named "id", so the id is unwrapped
                        // to a primitive here.
                        intent.putExtra("id", question.getId().intValue());
                        startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        /**
         * Holds the row's child views so recycled rows skip findViewById.
         */
        public class ViewHolder {
            public ImageView icon;
            public TextView title;
            public RelativeLayout container;

        }
    }
}
