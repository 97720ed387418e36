/*
 * Handles the server reply to a delete-order request made from the relation report list.
 * DeleteOrderClickListener passes itself in, so this callback can reach the list activity, the
 * ReportMore being deleted and a type number that picks one of five lists. When the reply's code
 * is 0, the item is removed from that list and its adapter is refreshed; if the list is now empty,
 * the no-data layout is shown with a matching image. Any other code shows the server's message in
 * a toast, and network errors and parse failures are only printed.
 */
package net.syrivik.mima96.activity.report;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;

import net.syrivik.mima96.R;

import org.json.JSONObject;

public class DeleteOrderCallback extends AuthRequest {
    /**
     * Holds the activity, the item to remove and the list type; all three are read on every
     * successful reply.
     */
    private final DeleteOrderClickListener clickListener;

    public DeleteOrderCallback(DeleteOrderClickListener clickListener, Context context, int method, String url, String tag, boolean isCachable) {
        super(context, method, url, tag, isCachable);
        this.clickListener = clickListener;
    }

    @Override
    public void onError(VolleyError error) {
        // A network failure leaves every list unchanged and shows the user no message.
        error.printStackTrace();
    }

    @Override
    public void onSuccess(String result) {
        Log.i("TAG", "onMySuccess: " + result);
        try {
            JSONObject orderStatus = new JSONObject(result);
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // getInt throws if the reply has no integer code field; that goes to the catch below,
            // so no list changes.
            if (orderStatus.getInt("code") != 0) {
                Toast.makeText(V9CountReportRelationListActivity.getHostContext(clickListener.activity), orderStatus.getString("message"), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // Types 1 to 5 each have their own list, adapter and no-data image; any other type
                // ignores a successful reply and leaves the screen as it is.
                if (clickListener.type == 1) {
                    // Removes the item captured when delete was clicked; the adapter refresh that
                    // follows is what makes the row disappear from the screen.
                    V9CountReportRelationListActivity.getPersonRecords(clickListener.activity).remove(clickListener.reportMore);
                    V9CountReportRelationListActivity.getPersonAdapter(clickListener.activity).notifyDataSetChanged();
                    // Checked after removal: deleting the only entry of a one-item list leaves
                    // size 0 and switches the page to the no-data layout with the person image.
                    if (V9CountReportRelationListActivity.getPersonRecords(clickListener.activity).size() == 0) {
                        V9CountReportRelationListActivity.getNoDataLayout(clickListener.activity).setVisibility(View.VISIBLE);
                        V9CountReportRelationListActivity.getNoDataImage(clickListener.activity).setImageResource(R.mipmap.cp_nodata_person);
                    }
                } else if (clickListener.type == 2) {
                    V9CountReportRelationListActivity.getFriendReports(clickListener.activity).remove(clickListener.reportMore);
                    V9CountReportRelationListActivity.getFriendAdapter(clickListener.activity).notifyDataSetChanged();
                    if (V9CountReportRelationListActivity.getFriendReports(clickListener.activity).size() == 0) {
                        V9CountReportRelationListActivity.getNoDataLayout(clickListener.activity).setVisibility(View.VISIBLE);
                        V9CountReportRelationListActivity.getNoDataImage(clickListener.activity).setImageResource(R.mipmap.cp_nodata_friend);
                    }
                } else if (clickListener.type == 3) {
                    V9CountReportRelationListActivity.getQinmiReports(clickListener.activity).remove(clickListener.reportMore);
                    V9CountReportRelationListActivity.getQinmiAdapter(clickListener.activity).notifyDataSetChanged();
                    if (V9CountReportRelationListActivity.getQinmiReports(clickListener.activity).size() == 0) {
                        V9CountReportRelationListActivity.getNoDataLayout(clickListener.activity).setVisibility(View.VISIBLE);
                        V9CountReportRelationListActivity.getNoDataImage(clickListener.activity).setImageResource(R.mipmap.cp_nodata_qinmi);
                    }
                } else if (clickListener.type == 4) {
                    V9CountReportRelationListActivity.getJobRecords(clickListener.activity).remove(clickListener.reportMore);
                    V9CountReportRelationListActivity.getJobAdapter(clickListener.activity).notifyDataSetChanged();
                    if (V9CountReportRelationListActivity.getJobRecords(clickListener.activity).size() == 0) {
                        V9CountReportRelationListActivity.getNoDataLayout(clickListener.activity).setVisibility(View.VISIBLE);
                        V9CountReportRelationListActivity.getNoDataImage(clickListener.activity).setImageResource(R.mipmap.cp_nodata_job);
                    }
                } else if (clickListener.type == 5) {
                    V9CountReportRelationListActivity.getQinziReports(clickListener.activity).remove(clickListener.reportMore);
                    V9CountReportRelationListActivity.getQinziAdapter(clickListener.activity).notifyDataSetChanged();
                    if (V9CountReportRelationListActivity.getQinziReports(clickListener.activity).size() == 0) {
                        V9CountReportRelationListActivity.getNoDataLayout(clickListener.activity).setVisibility(View.VISIBLE);
                        V9CountReportRelationListActivity.getNoDataImage(clickListener.activity).setImageResource(R.mipmap.cp_nodata_qinzi);
                    }
                }
            }
        } catch (Exception e) {
            // JSON errors, such as a missing message field when the code is non-zero, end here and
            // are only printed.
            e.printStackTrace();
        }
    }
}
