/*
 * Shows a list of DxsCourse entries as rows with a title and one of two icons, laid out in a
 * left-right zigzag. A tap first checks that the network is available and that the course has a
 * non-blank link, and only then does loginToCourse post the current user's id to a login endpoint.
 * On a response code of 0, the returned token key and value go with the course link, title and id
 * to a web view activity. Any other code shows the server's message as a toast.
 */
package app.adapter2;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.domain.dxs.DxsCourse;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseHolder> {
    /**
     * Kept as passed in, not copied, so positions given to onBindViewHolder index straight into
     * the caller's list; a caller that changes it must notify the adapter itself.
     */
    public List<DxsCourse> courses;
    public Context context;
    public CourseAdapter(Context context, List<DxsCourse> courses) {
        this.context = context;
        this.courses = courses;
    }

    /**
     * Builds the login URL with the app's common parameters appended by UrlBuilder, then hands the
     * POST to an AuthRequest subclass; its onError and onSuccess overrides carry the whole
     * outcome, and nothing is returned to the caller.
     */
    public final void loginToCourse(final DxsCourse course) {
        Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
        String xiaoe_login_url = "https://api.course.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
        xiaoe_login_url = UrlBuilder.appendAppParams(xiaoe_login_url);

        Map<String, String> params = new HashMap<>();
        // The user id comes from the application singleton at tap time, not from the course, so
        // every course logs in the same account.
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        new AuthRequest(context, Request.Method.POST, xiaoe_login_url, "ajaxXiaoeLogin", params, "", false) {
            @Override
            public void onError(VolleyError error) {
                // A failed request is only printed; the user gets no toast and nothing is retried.
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("xiaoe_result_post=", "response received");
                try {
                    JSONObject result = new JSONObject(response);
                    ObjectMapper mapper = new ObjectMapper();
                    mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                    // "data" is read before "code" is checked. A response without a data object
                    // leaves it null, so a non-zero code still shows the server's message.
                    JSONObject jsonObject = result.optJSONObject("data");

                    if (result.getInt("code") == 0) {
                        // If "data" is missing on a success code, jsonObject is null and this
                        // throws a NullPointerException; a missing token field throws
                        // JSONException instead. Both end in the catch below, so no activity
                        // starts.
                        String token_key = jsonObject.getString("token_key");
                        String token_value = jsonObject.getString("token_value");
                        String linkUrl = course.getLinkUrl();

                        // On the tap path the link placed in the intent is the one already checked
                        // as non-blank in the click listener.
                        Intent intent = new Intent(CourseAdapter.this.context, V9XiaoeWebViewActivity.class);
                        intent.putExtra("url", linkUrl);
                        intent.putExtra("title", course.getTitle());
                        intent.putExtra("token_key", token_key);
                        intent.putExtra("token_value", token_value);
                        intent.putExtra("type", "dxs");
                        intent.putExtra("activityId", course.getId());
                        CourseAdapter.this.context.startActivity(intent);
                    }else {
                        // A non-zero code without a "message" field makes getString throw, so the
                        // failure is only printed and no toast appears.
                        Toast.makeText(CourseAdapter.this.context, result.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public void onBindViewHolder(CourseHolder holder, int position) {
        DxsCourse course = courses.get(position);
        holder.titleView.setText(course.getTitle());
        // Comparing from the literal side keeps a null type from throwing; a null or any other
        // type gets the second icon.
        if ("AT12".equals(course.getType())) {
            holder.photoView.setBackgroundResource(R.mipmap.dxs_icon_1_on);
        } else {
            holder.photoView.setBackgroundResource(R.mipmap.dxs_icon_2_on);
        }
        // Alternates row alignment by position parity: positions 0 and 2 align left, 1 and 3 align
        // right.
        if (position % 2 == 0) {
            holder.toDetailLayout.setGravity(Gravity.LEFT);
        } else {
            holder.toDetailLayout.setGravity(Gravity.RIGHT);
        }
        holder.itemView.setTag(position);
        // A fresh listener is made on each bind and captures this course, so a recycled row acts
        // on the course it currently shows.
        holder.itemView.setOnClickListener(createClickListener(course));
    }

    public final View.OnClickListener createClickListener(final DxsCourse course) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    Toast.makeText(context, context.getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                    return;
                }
                // A blank or null link makes the tap do nothing: no request is sent and no message
                // is shown.
                if (StringUtils.isNotBlank(course.getLinkUrl())) {
                    loginToCourse(course);
                }
            }
        };
    }

    @Override
    public CourseHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.v9_dxs_course_item, parent,
                false);
        CourseHolder courseHolder = new CourseHolder(view);
        return courseHolder;
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }

    public static class CourseHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public RoundHomeImgView photoView;
        public LinearLayout toDetailLayout;

        public CourseHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title_tv);
            photoView = (RoundHomeImgView) view.findViewById(R.id.photo_iv);
            toDetailLayout = (LinearLayout) view.findViewById(R.id.toDetail);
        }
    }
}
