/*
 * Handles the response of the rating tags list request. On a code of 0 it refills five string
 * lists held by the order activity from data.tagsList and opens TeacherRateActivity with them,
 * then shows the response message as a toast. It reaches the activity and the order through the
 * OrderRateClickListener that issued the request.
 */
package net.syrivik.mima96.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class TagsListCallback extends AuthRequest {
    public final OrderRateClickListener listener;

    public TagsListCallback(OrderRateClickListener listener, Context context, int method, String url, String requestTag, boolean intentFinishAfterError) {
        super(context, method, url, requestTag, intentFinishAfterError);
        this.listener = listener;
    }

    @Override
    public void onError(VolleyError error) {
        // A failed request shows nothing to the user; the stack trace is only printed.
        error.printStackTrace();
    }

    @Override
    public void onSuccess(String body) {
        try {

            JSONObject o = new JSONObject(body);
            if (o.getInt("code") == 0) {
                // Clearing first keeps a second tap from appending onto the lists filled by the
                // first.
                listener.adapter.activity.cachedUrls.clear();
                listener.adapter.activity.cachedTitles.clear();
                listener.adapter.activity.cachedNames.clear();
                listener.adapter.activity.cachedTags.clear();
                listener.adapter.activity.cachedKeys.clear();
                new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                JSONObject data = o.getJSONObject("data");
                JSONArray tagsArray = data.getJSONArray("tagsList");
                for (int i = 0; i < tagsArray.length(); i++) {
                    // Each element is turned into its JSON text, stripped of quotes and brackets,
                    // then split on commas, e.g. ["a","b"] becomes "a,b" and then {"a","b"}; an
                    // empty array yields one empty string, and a value that itself contains a
                    // comma is split in two.
                    String[] tagsValueArray = tagsArray.get(i).toString().replaceAll("\"", "").replaceAll("]", "").replaceAll("\\[", "").split(",");
                    // Elements 0 to 4 fill cachedUrls, cachedTitles, cachedNames, cachedTags and
                    // cachedKeys in that order; any later elements are skipped.
                    if (i == 0) {
                        for (int k = 0; k < tagsValueArray.length; k++) {
                            listener.adapter.activity.cachedUrls.add(tagsValueArray[k]);
                        }
                    }
                    if (i == 1) {
                        for (int k = 0; k < tagsValueArray.length; k++) {
                            listener.adapter.activity.cachedTitles.add(tagsValueArray[k]);
                        }
                    }
                    if (i == 2) {
                        for (int k = 0; k < tagsValueArray.length; k++) {
                            listener.adapter.activity.cachedNames.add(tagsValueArray[k]);
                        }
                    }
                    if (i == 3) {
                        for (int k = 0; k < tagsValueArray.length; k++) {
                            listener.adapter.activity.cachedTags.add(tagsValueArray[k]);
                        }
                    }
                    if (i == 4) {
                        for (int k = 0; k < tagsValueArray.length; k++) {
                            listener.adapter.activity.cachedKeys.add(tagsValueArray[k]);
                        }
                    }
                }

                Intent i = new Intent(MyOrderActivity.getPageContext(listener.adapter.activity), TeacherRateActivity.class);
                i.putExtra("orderno", listener.order.getOrderno());
                // Without user info a fixed image URL is passed instead of the cover path.
                if (listener.order.getUserInfo() != null) {
                    i.putExtra("img", listener.order.getUserInfo().getCoverPath());
                } else {
                    i.putExtra("img", "https://cdn.appvendor.example/img/ic_launcher136.png");
                }
                // The five lists go out as des1 to des5 in the order they were filled.
                i.putStringArrayListExtra("des1", listener.adapter.activity.cachedUrls);
                i.putStringArrayListExtra("des2", listener.adapter.activity.cachedTitles);
                i.putStringArrayListExtra("des3", listener.adapter.activity.cachedNames);
                i.putStringArrayListExtra("des4", listener.adapter.activity.cachedTags);
                i.putStringArrayListExtra("des5", listener.adapter.activity.cachedKeys);
                listener.adapter.activity.startActivity(i);
            }
            // Runs for any code, including after the rating screen is launched; a missing
            // "message" key throws and lands in the catch below.
            Toast.makeText(MyOrderActivity.getPageContext(listener.adapter.activity), o.getString("message"), Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
