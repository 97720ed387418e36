/*
 * Fetches a list of phone areas from the server, shows it, and returns the chosen entry to the
 * caller. onCreate sets up the views, attaches the click handlers, then sends the GET request. Its
 * success callback fills areaList with [name, code] pairs and notifies AreaAdapter, which draws
 * its rows straight from that same list. Tapping a row finishes the screen with result code 0 and
 * that entry's code in the "code" extra. The back button finishes with no data.
 */
package net.syrivik.mima96.activity.login;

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

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class V9PhoneAreaListActivity extends BaseActivity {

    public ImageButton backButton;
    public ListView listView;
    public Context context;
    public LayoutInflater inflater;
    public AreaAdapter adapter;
    /**
     * Each row is a two-element array: index 0 holds the name and index 1 the code. The adapter,
     * the row click handler and the network callback all read this one list.
     */
    public List<String[]> areaList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        inflater = getLayoutInflater();

        // initView must run before bindEvents, which attaches listeners to its views. The request
        // also needs adapter to exist before its callback can call notifyDataSetChanged.
        initView();
        bindEvents();
        getAreaList();
        initSystemBar();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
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

    @Override
    public int setContentLayout() {
        return R.layout.v9_phone_area_list;
    }

    @Override
    public void onDestroyActivity() {

    }

    private void initView() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        listView = (ListView) findViewById(R.id.listView);
        adapter = new AreaAdapter();
        listView.setAdapter(adapter);

    }

    private void bindEvents() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // position indexes areaList directly. This works because the list has no header
                // rows and getItem maps each position one to one onto the list.
                String[] area = areaList.get(position);
                Intent intent = new Intent(getContext(), V9PhoneCheckActivity.class);
                intent.putExtra("code", area[1]);
                // 0 is the value of Activity.RESULT_CANCELED, which a plain back press also
                // produces. The caller can tell a pick apart only because this intent is non-null.
                // The intent names V9PhoneCheckActivity, but setResult only hands it back; it is
                // never started.
                setResult(0, intent);
                finish();
            }
        });

    }

    public void getAreaList() {
        String url = "https://api.service.example/apiv3/app/a2i/uc/member/reg/areaList";
        url = UrlBuilder.appendAppParams(url);

        new AuthRequest(context, Request.Method.GET, url, "get_reg_areaList", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                Toast.makeText(getContext(), getString(R.string.base_mesh_issue), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String result) {
                Log.i("TAG", "onMySuccess: " + result);
                try {
                    JSONObject json = new JSONObject(result);
                    // A body that is not JSON, or that lacks the code, data, name or code keys,
                    // throws into the catch below. The list then stays unchanged and no toast is
                    // shown.
                    int code = json.getInt("code");
                    if (code == 0) {
                        JSONArray array = json.getJSONArray("data");
                        // An empty data array skips the refresh, since nothing was added.
                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                String[] item = {
                                        array.getJSONObject(i).getString("name"),
                                        array.getJSONObject(i).getString("code"),
                                };
                                // Linear duplicate check: the pair is added only if no stored pair
                                // matches both its name and code under Arrays.equals. For example,
                                // two {"A","1"} entries in one response give one row, and calling
                                // getAreaList again adds nothing already shown.
                                boolean known = false;
                                for (String[] area : areaList) {
                                    known = known || Arrays.equals(area, item);
                                }
                                if (!known) {
                                    areaList.add(item);
                                }
                            }
                            // One refresh after all additions, rather than one per added row.
                            adapter.notifyDataSetChanged();

                        }
                    } else {
                        String message = json.getString("message");
                        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public class AreaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return areaList.size();
        }

        @Override
        public Object getItem(int position) {
            return areaList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            // Recycles convertView together with its tagged holder, so findViewById runs once for
            // each inflated row instead of on every bind.
            ViewHolder holder;
            if (convertView == null) {
                convertView = getInflater().inflate(R.layout.v9_phone_area_list_item, viewGroup, false);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String[] area = areaList.get(position);
            // Name and code are joined with no separator, so name "X" and code "9" display as
            // "X9".
            holder.titleView.setText(area[0] + area[1]);
            return convertView;
        }

    }

    public static class ViewHolder {
        public TextView titleView;

    }

    private LayoutInflater getInflater() {
        return inflater;
    }

    private Context getContext() {
        return context;
    }

}
