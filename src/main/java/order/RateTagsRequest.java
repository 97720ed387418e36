/*
 * Handles the rating-tag response for one order. On code 0 it refills the adapter's five tag lists
 * from data.tagsList and opens the rating screen with the order number, a cover image and the
 * tags. A network error shows a load_fail toast.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.TeacherRateActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class RateTagsRequest extends AuthRequest {
    /**
     * Gives access to the adapter's context and tag lists and to the order being rated.
     */
    public final RateTagsClickListener listener;

    public RateTagsRequest(RateTagsClickListener rateTagsClickListener, Context context, int method, String url, String tag, boolean isSetTimeOut) {
        super(context, method, url, tag, isSetTimeOut);
        this.listener = rateTagsClickListener;
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
        Toast.makeText(this.listener.adapter.context, this.listener.adapter.context.getString(R.string.load_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject object = new JSONObject(response);
            // The lists are cleared only on code 0; a failed response leaves the tags from an
            // earlier fetch in place.
            if (object.getInt("code") == 0) {
                //这里获取标签
                this.listener.adapter.firstTags.clear();
                this.listener.adapter.secondTags.clear();
                this.listener.adapter.thirdTags.clear();
                this.listener.adapter.fourthTags.clear();
                this.listener.adapter.fifthTags.clear();

                ObjectMapper mapper = new ObjectMapper();
                mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

                JSONArray jsonArray = object.getJSONObject("data").getJSONArray("tagsList");
                // Each element's text has its quotes and brackets stripped and is then split on
                // commas. For example, ["kind","clear"] becomes kind,clear and then two tags. An
                // empty [] becomes one empty-string tag.
                for (int i = 0; i < jsonArray.length(); i++) {
                    String tagText = jsonArray.get(i).toString();
                    tagText = tagText.replaceAll("\"", "");
                    tagText = tagText.replaceAll("]", "");
                    tagText = tagText.replaceAll("\\[", "");

                    String[] tags = tagText.split(",");
                    // Elements 0 to 4 fill the first to fifth lists in order; any element past
                    // index 4 is read but dropped.
                    if (i == 0) {
                        for (int j = 0; j < tags.length; j++)
                            this.listener.adapter.firstTags.add(tags[j]);
                    }

                    if (i == 1) {
                        for (int j = 0; j < tags.length; j++)
                            this.listener.adapter.secondTags.add(tags[j]);
                    }
                    if (i == 2) {
                        for (int j = 0; j < tags.length; j++)
                            this.listener.adapter.thirdTags.add(tags[j]);
                    }

                    if (i == 3) {
                        for (int j = 0; j < tags.length; j++)
                            this.listener.adapter.fourthTags.add(tags[j]);
                    }
                    if (i == 4) {
                        for (int j = 0; j < tags.length; j++)
                            this.listener.adapter.fifthTags.add(tags[j]);
                    }
                }

                Intent intent = new Intent(this.listener.adapter.context, TeacherRateActivity.class);
                intent.putExtra("orderno", this.listener.order.getOrderno());
                // Uses the teacher's cover when user info exists; otherwise it uses a fixed
                // default image address.
                if (this.listener.order.getUserInfo() != null) {
                    intent.putExtra("img", this.listener.order.getUserInfo().getCoverPath());
                } else {
                    intent.putExtra("img", "https://cdn.service.example/img/ic_launcher136.png");

                }
                // These are the adapter's shared lists, so a later tag fetch overwrites what they
                // hold.
                intent.putStringArrayListExtra("des1", this.listener.adapter.firstTags);
                intent.putStringArrayListExtra("des2", this.listener.adapter.secondTags);
                intent.putStringArrayListExtra("des3", this.listener.adapter.thirdTags);
                intent.putStringArrayListExtra("des4", this.listener.adapter.fourthTags);
                intent.putStringArrayListExtra("des5", this.listener.adapter.fifthTags);
                this.listener.adapter.context.startActivity(intent);
            }
            // The server message is shown for every code, including after the rating screen has
            // been started.
            Toast.makeText(this.listener.adapter.context, object.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
