/*
 * Lets the user pick a phone area code. onCreate fetches name and code pairs from the server once,
 * stores each pair as a two-element array in areaList, and AreaAdapter renders one row per pair.
 * Tapping a row returns that pair's code in the "code" extra and closes the screen. initView must
 * run before getAreaList, because the response handler notifies the adapter that initView creates.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhoneAreaListActivity extends Activity {

    public Context context;
    public LayoutInflater inflater;
    public ImageButton backButton;
    public ListView listView;
    /**
     * Each entry is {name, code}. The adapter reads both indexes, and the click handler returns
     * index 1.
     */
    public List<String[]> areaList = new ArrayList<String[]>();
    public AreaAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_area_list_activity);
        context = this;
        inflater = getLayoutInflater();
        initView();
        bindListeners();
        getAreaList();
    }


    public final void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new AreaAdapter();
        listView.setAdapter(adapter);
    }

    public final void bindListeners() {

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes areaList directly, which holds because the adapter's rows
                // come from this same list.
                String[] item = areaList.get(i);
                Intent intent = new Intent(context, PhoneCheckActivity.class);
                intent.putExtra("code", item[1]);
                // Result code 0 has the same value as RESULT_CANCELED, so a pick is identified by
                // the "code" extra on the data intent.
                setResult(0, intent);
                finish();
            }
        });
    }

    public class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaList.size();

        }

        @Override
        public Object getItem(int i) {
            return areaList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Inflates a row only when no recycled view is offered, and caches its TextView in a
            // ViewHolder tag so reused rows skip findViewById.
            if (view == null) {
                view = inflater.inflate(R.layout.phone_area_list_item, viewGroup, false);
                viewHolder = new ViewHolder();
                viewHolder.titleText = (TextView) view.findViewById(R.id.title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            String[] item = areaList.get(i);
            // Name and code are joined with no separator. For example, {"Area","44"} displays
            // "Area44".
            viewHolder.titleText.setText(item[0] + item[1]);
            return view;
        }
    }

    /**
     * 获取地区码
     */
    public void getAreaList() {
        String path = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/uc/member/reg/areaList");
        new AuthRequest(context, Request.Method.GET, path, "get_reg_areaList", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.getInt("code");
                    // A nonzero code shows the server's message and leaves the list unchanged.
                    // Request errors are only logged, so the list stays empty.
                    if (code != 0) {
                        Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    JSONArray array = json.getJSONArray("data");
                    // An empty array returns without notifying the adapter.
                    if (array.length() <= 0)
                        return;
                    for (int i = 0; i < array.length(); i++) {
                        String[] ary = new String[2];
                        ary[0] = array.getJSONObject(i).getString("name");
                        ary[1] = array.getJSONObject(i).getString("code");
                        // Skips pairs already in the list, so repeated entries in the response
                        // appear once. Each check scans the whole list.
                        if (!containsArea(ary))
                            areaList.add(ary);
                    }
                    // The adapter is notified once, after all pairs are added.
                    adapter.notifyDataSetChanged();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
    private boolean containsArea(String[] ary) {
        for (String[] item : areaList) {
            // Arrays.equals compares element by element. Two separately built arrays with the same
            // name and code therefore count as equal, which reference equality would not do.
            if (Arrays.equals(item, ary))
                return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Forwards onStart to Countly; onStop below ends what this begins.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    /**
     * Static, so each row's cached holder keeps no reference to the activity.
     */
    public static class ViewHolder {
        public TextView titleText;
    }
}
