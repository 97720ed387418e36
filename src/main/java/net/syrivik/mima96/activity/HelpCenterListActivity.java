/*
 * Lists the help questions of one category and opens the detail screen when a question is tapped.
 * onCreate reads the category id (0 if absent) and the title from the intent, builds the views
 * with an adapter backed by the questions list, and then requests the list. A response with code 0
 * replaces the list with the mapped entries of data.list, skips entries that contains() already
 * reports, and refreshes the adapter. Tapping a row records a view for that question and starts
 * HelpCenterDetailActivity with its id in the "id" extra.
 */
package net.syrivik.mima96.activity;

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

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.HelpQuestion;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterListActivity extends Activity {
    public Context context;

    public ImageButton backButton;
    public TextView titleView;
    public ListView listView;

    public ProgressBar progressBar;
    /**
     * Read directly by the adapter, so every change must be followed by notifyDataSetChanged for
     * the ListView to show it.
     */
    public List<HelpQuestion> questions = new ArrayList<>();
    public HelpQuestionAdapter adapter;
    public String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_help_list);

        context = this;

        int courseId = getIntent().getIntExtra("id", 0);
        // Read before initView, which displays it. A missing extra gives null.
        title = getIntent().getStringExtra("title");

        initView();

        bindEvents();

        loadQuestions(courseId);
    }
    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        titleView = (TextView) findViewById(R.id.title);

        // Relies on onCreate having already assigned title.
        titleView.setText(title);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        listView = (ListView) findViewById(R.id.listView);

        // The inner adapter reads the outer questions list directly and holds no data of its own.
        adapter = new HelpQuestionAdapter();

        listView.setAdapter(adapter);
    }


    public final void recordView(int questionId) {
        // The path ends in /addViews/{questionId}. The response is ignored and errors are only
        // printed.
        String url = UrlBuilder.appendAppParams("https://api.vendor.example/apiv3/app/a2i/help/addViews/" + questionId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {

            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }
        };
    }

    public final void loadQuestions(int courseId) {
        String url = UrlBuilder.appendAppParams("https://api.vendor.example/apiv3/app/a2i/help/list/" + courseId);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "", false) {
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);

                try {
                    // Hidden before parsing, so it disappears on every outcome of this callback.
                    progressBar.setVisibility(View.GONE);

                    JSONObject jsonObject = new JSONObject(response);
                    // Cleared before the code check, so each response replaces the list rather
                    // than appending to it, and a non-zero code leaves it empty.
                    questions.clear();
                    Log.i("response=", jsonObject.toString());

                    if (jsonObject.getInt("code") == 0) {

                        JSONObject dataJsonObject = jsonObject.getJSONObject("data");
                        ObjectMapper objectMapper = new ObjectMapper();
                        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        //Json型的问题列表数据转为问题对象
                        JSONArray courseJsonArray = dataJsonObject.getJSONArray("list");

                        HelpQuestion newQuestion;
                        // Each array element is mapped separately. For example, three elements
                        // where the third equals the first produce two rows.
                        for (int k = 0; k < courseJsonArray.length(); k++) {
                            JSONObject courseJsonObject = courseJsonArray.getJSONObject(k);
                            newQuestion = objectMapper.readValue(courseJsonObject.toString(), HelpQuestion.class);
                            // contains() relies on HelpQuestion.equals, so what counts as a
                            // duplicate is decided by that class.
                            if (!questions.contains(newQuestion)) {
                                questions.add(newQuestion);
                            }
                        }

                        // Called once after all additions, so the ListView redraws a single time.
                        adapter.notifyDataSetChanged();
                        listView.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }


                } catch (Exception e) {
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(VolleyError error) {
                // Errors only hide the spinner. The list keeps its previous contents and nothing
                // is logged.
                progressBar.setVisibility(View.GONE);
            }
        };
    }

    public class HelpQuestionAdapter extends BaseAdapter {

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
            // The position serves as the row id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ViewHolder viewHolder;
            // Rows are recycled. A row is inflated and its views cached in a ViewHolder tag only
            // when convertView is null; otherwise the cached holder is reused.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_help_list_item, null, false);

                viewHolder = new ViewHolder();
                viewHolder.iconView = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
                viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // The guard avoids calling get() on an empty list. A recycled row gets a fresh
            // listener bound to the question at this position.
            if (questions.size() > 0) {
                final HelpQuestion question = questions.get(position);
                viewHolder.titleView.setText(question.getTitle());
                viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The view is recorded before the detail screen starts. Both this call and
                        // intValue unbox the id, which throws if getId returns null.
                        recordView(question.getId());
                        Intent intent = new Intent(context, HelpCenterDetailActivity.class);
                        // The key "id" must match the one HelpCenterDetailActivity reads with
                        // getIntExtra.
                        intent.putExtra("id", question.getId().intValue());
                        startActivity(intent);
                    }
                });
            }


            return convertView;
        }


        /**
         * Caches a row's views so findViewById runs only when a row is inflated.
         */
        public class ViewHolder {
            public ImageView iconView;
            public TextView titleView;
            public RelativeLayout itemLayout;
        }
    }
}
