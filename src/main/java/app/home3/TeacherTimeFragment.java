/*
 * Loads the teacher's accept-order flag and the day and hour slots from the server into two grids,
 * lets the user toggle them, and posts them back. The fragment's weekList and hourList are the
 * same objects the two TimeAdapters hold. Filling them in place and calling notifyDataSetChanged
 * refreshes the grids, and taps in the grids change the beans that saveTimes later reads. The root
 * view is built and loaded once, then reused each time the fragment's view is recreated. A
 * successful save pops the fragment off the back stack.
 */
package app.home3;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.TeacherTime;

import org.json.JSONObject;

/**
 * The teacher's serve time: whether orders are taken at all, and on which weekdays and hours.
 * Each day and hour toggles between available ("1") and not ("0"); saving sends the whole
 * setting back.
 */
public class TeacherTimeFragment extends SelectableFragment implements View.OnClickListener {

    public View rootView;
    public ImageButton menuBackButton;
    public TextView titleText;
    public CheckBox acceptCheck;
    public GridView weekGrid;
    public GridView hourGrid;
    public Button saveButton;
    public ProgressBar progressBar;

    /**
     * Final and shared with the adapters; replacing these lists instead of refilling them would
     * leave the grids showing stale data.
     */
    public final List<TeacherTime.DataBean.WeekListBean> weekList = new ArrayList<>();
    public final List<TeacherTime.DataBean.WeekListBean> hourList = new ArrayList<>();
    public TimeAdapter weekAdapter;
    public TimeAdapter hourAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated and the times loaded only the first time. Later calls return the
        // same view with the user's unsaved toggles intact.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.teacher_time_fragment, null);
            initViews(rootView);
            loadTimes();
        }
        // A reused root may still be attached to its old container. Returning it while it has a
        // parent would throw IllegalStateException when it is added again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initViews(View view) {
        menuBackButton = (ImageButton) view.findViewById(R.id.menu_back);
        titleText = (TextView) view.findViewById(R.id.txtAppTitle);
        acceptCheck = (CheckBox) view.findViewById(R.id.accept_order_check);
        weekGrid = (GridView) view.findViewById(R.id.week_grid);
        hourGrid = (GridView) view.findViewById(R.id.hour_grid);
        saveButton = (Button) view.findViewById(R.id.save_btn);
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        titleText.setText("服务时间");
        weekAdapter = new TimeAdapter(weekList);
        hourAdapter = new TimeAdapter(hourList);
        weekGrid.setAdapter(weekAdapter);
        hourGrid.setAdapter(hourAdapter);
        menuBackButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.menu_back:
                // Back to the teacher home page below this one on the back stack.
                getActivity().getSupportFragmentManager().popBackStack();
                break;
            case R.id.save_btn:
                saveTimes();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBackPressed2() {
        // Always false, so the host activity handles the back key itself.
        return false;
    }

    public final void loadTimes() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/guide/teacher/get_time/"
                + CrashApplication.getInstance().getUid());
        // The spinner is hidden again in both callbacks.
        progressBar.setVisibility(View.VISIBLE);
        new AuthRequest(getContext(), Request.Method.GET, url, "teacher_get_time", false) {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    // Fields the server sends that TeacherTime lacks are ignored rather than
                    // failing the parse.
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    TeacherTime time = mapper.readValue(response, TeacherTime.class);
                    // Code 0 with data is success; any other reply shows the server's message and
                    // leaves the grids as they were.
                    if (time.getCode() == 0 && time.getData() != null) {
                        acceptCheck.setChecked(time.getData().isIsAcceptorder());
                        // Both lists are cleared before filling, so a reload does not duplicate
                        // slots. A null list from the server leaves its grid empty.
                        weekList.clear();
                        hourList.clear();
                        if (time.getData().getWeek_list() != null) {
                            weekList.addAll(time.getData().getWeek_list());
                        }
                        if (time.getData().getHour_list() != null) {
                            hourList.addAll(time.getData().getHour_list());
                        }
                        weekAdapter.notifyDataSetChanged();
                        hourAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getContext(), time.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // A parse failure is only logged; the grids keep what they showed before.
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * The times marked available, joined with commas, e.g. "1,3,5".
     */
    public static String joinAvailable(List<TeacherTime.DataBean.WeekListBean> times) {
        // For example, times 1, 2 and 3 with available values "1", "0" and "1" give "1,3". With
        // none available the result is "".
        StringBuilder builder = new StringBuilder();
        for (TeacherTime.DataBean.WeekListBean time : times) {
            if ("1".equals(time.getAvailable())) {
                // A comma is written before every entry except the first, so there is no leading
                // or trailing comma.
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(time.getTime());
            }
        }
        return builder.toString();
    }

    public final void saveTimes() {
        String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/guide/teacher/save_time");
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        // The checkbox state is sent as "1" or "0", the same encoding the slots use.
        params.put("is_acceptorder", acceptCheck.isChecked() ? "1" : "0");
        params.put("week", joinAvailable(weekList));
        params.put("hour", joinAvailable(hourList));
        progressBar.setVisibility(View.VISIBLE);
        new AuthRequest(getContext(), Request.Method.POST, url, "teacher_save_time", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(String response) {
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject json = new JSONObject(response);
                    // The message is shown whatever the code. A missing message or code throws
                    // JSONException, which is caught, so the screen stays open.
                    Toast.makeText(getContext(), json.getString("message"), Toast.LENGTH_SHORT).show();
                    if (json.getInt("code") == 0) {
                        // The fragment closes only on code 0; on any other code the user stays and
                        // can retry.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * One toggle per day or hour; a tap flips its availability.
     */
    public class TimeAdapter extends BaseAdapter {
        /**
         * The same list object as the fragment's, so toggles made here are what saveTimes sends.
         */
        public final List<TeacherTime.DataBean.WeekListBean> times;

        public TimeAdapter(List<TeacherTime.DataBean.WeekListBean> times) {
            this.times = times;
        }

        @Override
        public int getCount() {
            return times.size();
        }

        @Override
        public Object getItem(int position) {
            return times.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // No holder is used, so the checkbox is looked up again on every bind.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_time_item, parent, false);
            }
            final TeacherTime.DataBean.WeekListBean time = times.get(position);
            CheckBox timeCheck = (CheckBox) convertView.findViewById(R.id.time_check);
            timeCheck.setText(time.getTime());
            // Clearing any checked-change listener keeps the setChecked call below from firing one
            // on a recycled view.
            timeCheck.setOnCheckedChangeListener(null);
            timeCheck.setChecked("1".equals(time.getAvailable()));
            // A click listener is used rather than a checked-change one, so only user taps change
            // the bean. The CheckBox toggles its own checked display.
            timeCheck.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // "1" becomes "0", and any other value, null included, becomes "1", matching
                    // what the checkbox now shows.
                    time.setAvailable("1".equals(time.getAvailable()) ? "0" : "1");
                }
            });
            return convertView;
        }
    }
}
