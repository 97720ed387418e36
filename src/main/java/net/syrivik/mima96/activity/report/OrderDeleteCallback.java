/*
 * Handles the server reply to a report delete request. On success it removes the deleted
 * ReportMore from the matching list in CountReportMoreListActivity and refreshes that list's
 * adapter. The OrderDeleteClickListener that starts the request supplies the activity, the report
 * and a listType that chooses the list.
 */
package net.syrivik.mima96.activity.report;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;

import org.json.JSONObject;

/**
 * 删除report，更新列表
 */
public class OrderDeleteCallback extends AuthRequest {

    /**
     * Supplies the activity, the ReportMore to drop and the list selector; it is read only in
     * onSuccess.
     */
    public final OrderDeleteClickListener clickListener;

    public OrderDeleteCallback(final OrderDeleteClickListener clickListener, Context context, int method, String url, String cacheKey, boolean shouldCache_){
        // The request arguments pass straight to AuthRequest, and the listener is stored
        // afterwards.
        super(context, method, url, cacheKey, shouldCache_);
        this.clickListener = clickListener;
    }

    @Override
    public void onSuccess(String s) {
        Log.i("TAG", "onMySuccess: "+s);
        try {
            JSONObject jsonObject = new JSONObject(s);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            if (jsonObject.getInt("code")==0) {
                // listType values 1 to 5 pick the all, friend, intimacy, job and qinzi lists in
                // that order. Any other value leaves every list untouched, even though the server
                // reported success.
                if (clickListener.listType == 1) {
                    // Removes the element equal to the listener's ReportMore, then notifies the
                    // adapter so the row disappears.
                    CountReportMoreListActivity.getAllReports(clickListener.activity).remove(clickListener.more);
                    CountReportMoreListActivity.getAllAdapter(clickListener.activity).notifyDataSetChanged();
                } else if (clickListener.listType == 2) {
                    CountReportMoreListActivity.getFriendReports(clickListener.activity).remove(clickListener.more);
                    CountReportMoreListActivity.getFriendAdapter(clickListener.activity).notifyDataSetChanged();
                } else if (clickListener.listType == 3) {
                    CountReportMoreListActivity.getIntimacyReports(clickListener.activity).remove(clickListener.more);
                    CountReportMoreListActivity.getIntimacyAdapter(clickListener.activity).notifyDataSetChanged();
                } else if (clickListener.listType == 4) {
                    CountReportMoreListActivity.getJobReports(clickListener.activity).remove(clickListener.more);
                    CountReportMoreListActivity.getJobAdapter(clickListener.activity).notifyDataSetChanged();
                } else if (clickListener.listType == 5) {
                    CountReportMoreListActivity.getQinziReports(clickListener.activity).remove(clickListener.more);
                    CountReportMoreListActivity.getQinziAdapter(clickListener.activity).notifyDataSetChanged();
                }
            } else {
                // A non-zero code shows the server message, and the list stays as it was.
                Toast.makeText(CountReportMoreListActivity.getContext(clickListener.activity), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // A malformed reply is only printed, and no list changes.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(VolleyError volleyError) {
        volleyError.printStackTrace();
    }
}
