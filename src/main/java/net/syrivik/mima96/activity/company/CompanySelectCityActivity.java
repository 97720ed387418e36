/*
 * Shows a screen for picking a city: the city passed in as the "position" extra sits in a row at
 * the top, and a grid below lists companies fetched from a remote list endpoint. onCreate seeds
 * cityNames, wires the views and listeners, then calls loadCompanies. On success, loadCompanies
 * fills the shared companies list, refreshes CompanyAdapter and rebuilds the top row through
 * initData. Tapping the top entry or a grid cell finishes the activity with result code 1 and the
 * chosen name in the "cityname" extra. While loading only the progress bar shows, and on any
 * failure a reload view appears that calls loadCompanies again.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.UrlBuilder;
import app.util.AuthRequest;

import java.util.ArrayList;
import java.util.List;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Company;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 功能描述：显示机构选择页面
 */

public class CompanySelectCityActivity extends Activity {

    public DisplayImageOptions imageOptions;
    public GridView gridView;
    public CompanyAdapter adapter;
    /**
     * City name read from the launching intent's "position" extra; it becomes the first entry of
     * cityNames.
     */
    public String position;
    public Context context;

    public ImageButton backButton;

    public LinearLayout currentCityLayout;
    public LinearLayout listLayout;

    public ProgressBar progressBar;
    public TextView reloadingView;

    /**
     * Grows across reloads and is never cleared here; loadCompanies skips entries already present,
     * so a retry does not duplicate rows as long as Company equality matches the same company.
     */
    public List<Company> companies = new ArrayList<>();
    /**
     * Holds three entries after onCreate: the passed-in city followed by two empty strings, and
     * initData draws one row per entry.
     */
    public List<String> cityNames = new ArrayList<>();

    public void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Retry path; this view is only made visible after a network error, a nonzero response
        // code or a parsing failure.
        reloadingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCompanies();
            }
        });
    }

    public final void loadCompanies() {
        // The list and the retry view stay hidden while the spinner shows; every exit of both
        // callbacks hides the spinner again.
        progressBar.setVisibility(View.VISIBLE);
        listLayout.setVisibility(View.GONE);
        reloadingView.setVisibility(View.GONE);
        String url = UrlBuilder.appendAppParams("https://api.sample-school.example/apiv3/app/a2i/company/list2");
        Log.i("url=", url);
        // The anonymous subclass receives the outcome of this GET (sent with an empty body)
        // through onSuccess or onError.
        new AuthRequest(context, Request.Method.GET, url, "", false) {

            @Override
            public void onError(VolleyError error) {
                reloadingView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject objDate = new JSONObject(response);
                    // A code of 0 marks success; any other value comes with a "message" that is
                    // shown as a toast.
                    int coseNumber = objDate.getInt("code");
                    if (coseNumber == 0) {
                        JSONObject data = objDate.getJSONObject("data");
                        final ObjectMapper mapper = new ObjectMapper();
                        // Ignoring unknown properties lets list items carry fields that Company
                        // does not declare without failing the whole parse.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONArray jsonArray = data.getJSONArray("list");
                        Company company;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each array element is turned back into a JSON string and bound to
                            // Company on its own.
                            company = mapper.readValue(jsonArray.get(i).toString(), Company.class);
                            // Depends on Company's equals; with identity equality every reload
                            // would append the whole list again.
                            if (!companies.contains(company)) {
                                companies.add(company);
                            }
                        }

                        // The grid is notified first so it shows the new companies, then the top
                        // city row is rebuilt; initData does not read companies but runs on every
                        // successful load.
                        adapter.notifyDataSetChanged();
                        initData();
                        listLayout.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                    } else {
                        reloadingView.setVisibility(View.VISIBLE);
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(context, objDate.getString("message"),
                                Toast.LENGTH_SHORT).show();
                    }

                } catch (final Exception e) {
                    // Any JSON or mapping error falls back to the same retry state as a network
                    // error, and companies keeps whatever items were added before the failure.
                    reloadingView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        };
    }

    public void initData() {
        // Guards against an empty list; with the three entries seeded in onCreate it always
        // passes.
        if (cityNames.size() > 0) {
            // Cleared first so that each successful load rebuilds the rows instead of appending
            // another set.
            currentCityLayout.removeAllViews();
            LinearLayout.LayoutParams layoutParams;
            // A weight of 1.0 on every row splits the layout evenly, so with three entries each
            // row gets a third of the space.
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
            for (int i = 0; i < cityNames.size(); i++) {
                View footerView = getLayoutInflater().inflate(R.layout.activity_company_select_city_item, currentCityLayout, false);
                CityViewHolder viewHolder = new CityViewHolder();
                viewHolder.title = (TextView) footerView.findViewById(R.id.title);
                footerView.setTag(viewHolder);
                viewHolder.title.setText(cityNames.get(i));
                // Only the first row is visible and carries the location icon; INVISIBLE rows
                // still take up their weighted space, which keeps the first row at one third.
                if (i == 0) {
                    viewHolder.title.setVisibility(View.VISIBLE);
                    Drawable nav_up2 = getResources().getDrawable(R.drawable.position_zi);
                    // setCompoundDrawables draws nothing without bounds, so they are set to the
                    // drawable's minimum size.
                    nav_up2.setBounds(0, 0, nav_up2.getMinimumWidth(), nav_up2.getMinimumHeight());
                    viewHolder.title.setCompoundDrawables(nav_up2, null, null, null);

                } else {
                    viewHolder.title.setVisibility(View.INVISIBLE);
                }
                viewHolder.title.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        // Every row returns the passed-in city at index 0, whichever row it is;
                        // the other rows are invisible and so cannot be tapped.
                        intent.putExtra("cityname", cityNames.get(0));
                        // Result code 1 with the "cityname" extra is the same contract the grid
                        // cells use.
                        setResult(1, intent);
                        finish();
                    }
                });

                currentCityLayout.addView(footerView, layoutParams);
            }
        }
    }

    public void initView() {
        backButton = (ImageButton) findViewById(R.id.back);

        currentCityLayout = (LinearLayout) findViewById(R.id.current_city);
        gridView = (GridView) findViewById(R.id.gridView);
        // Attached before any data exists; it reports zero items until loadCompanies fills
        // companies.
        adapter = new CompanyAdapter();
        gridView.setAdapter(adapter);

        listLayout = (LinearLayout) findViewById(R.id.linearLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        reloadingView = (TextView) findViewById(R.id.reloading);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_select_city);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageForEmptyUri(R.drawable.home_jiexi_load).cacheInMemory(true)
                .cacheOnDisk(true).build();

        context = CompanySelectCityActivity.this;
        Intent intent = getIntent();
        position = intent.getStringExtra("position");
        cityNames.add(position);
        cityNames.add("");
        cityNames.add("");

        // Views must be looked up before bindEvents and loadCompanies touch them, or those calls
        // would hit null fields.
        initView();
        bindEvents();

        loadCompanies();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session starts and stops together with the activity's visibility.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Shared by the top rows and the grid cells, since both inflate the same item layout.
     */
    public static class CityViewHolder {
        public TextView title;
    }

    public class CompanyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return companies.size();
        }

        @Override
        public Object getItem(int index) {
            return companies.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            CityViewHolder viewHolder;
            // A new cell is inflated only when there is no recycled view; a recycled one already
            // carries its holder as a tag.
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.activity_company_select_city_item, parent, false);
                viewHolder = new CityViewHolder();
                viewHolder.title = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (CityViewHolder) view.getTag();
            }
            // The label is the name followed by the activity count in parentheses, for example a
            // name "X" with a count of 5 shows "X(5)".
            viewHolder.title.setText(companies.get(position).getName() + "(" + companies.get(position).getActivity_count() + ")");
            // The listener is replaced on every bind so that a recycled cell returns the company
            // now at this position, not the one it first showed.
            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("cityname", companies.get(position).getName());
                    setResult(1, intent);
                    finish();
                }
            });
            return view;
        }
    }
}
