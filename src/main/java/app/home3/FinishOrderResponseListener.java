/*
 * Receives the parsed JSON reply of the finish-order request. A code of "0" toasts the server
 * message and reloads the first page of the tab the dialog came from. Any other code only toasts
 * the message. Both codes, and a JSONException from a missing key, end by dismissing the dialog.
 */
package app.home3;

import android.content.DialogInterface;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

public class FinishOrderResponseListener implements Response.Listener<JSONObject>{
    public final FinishOrderListener listener;
    public final DialogInterface dialog;

    public FinishOrderResponseListener(FinishOrderListener listener, DialogInterface dialog){
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        try {
            // JSONObject.getString returns a numeric value as its text, so a reply whose code is
            // the number 0 or the string "0" matches here.
            if("0".equals(response.getString("code"))){
                // 结束订单成功，刷新当前列表
                Toast.makeText(listener.fragment.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
                // Setting the page index to 1 before the call makes requestOrders clear the list
                // rather than append. For example, tabType 3 sets pageIndex4 to 1 and calls
                // requestOrders4. A tabType outside 0 to 3 skips the reload.
                if(listener.tabType == 0){
                    listener.fragment.pageIndex1 = 1;
                    listener.fragment.requestOrders1();
                } else if(listener.tabType == 1){
                    listener.fragment.pageIndex2 = 1;
                    listener.fragment.requestOrders2();
                } else if(listener.tabType == 2){
                    listener.fragment.pageIndex3 = 1;
                    listener.fragment.requestOrders3();
                } else if(listener.tabType == 3) {
                    listener.fragment.pageIndex4 = 1;
                    listener.fragment.requestOrders4();
                }
            } else {
                Toast.makeText(listener.fragment.getContext(), response.getString("message"), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
