/*
 * Carries the reply of a cancel-order call back into the teacher order screen. A reply with code 0
 * toasts the server message, sets the page index of the tab named by the listener's tabType back
 * to 1 and requests that tab again. Any other code only toasts the message. A transport error, a
 * JSON parse failure and both reply codes all end by dismissing the dialog it was given.
 */
package app.home3;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.util.AuthRequest;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrderRequest extends AuthRequest {
    public final CancelOrderListener listener;
    public final DialogInterface dialog;

    public CancelOrderRequest(CancelOrderListener listener, Context context, int method, String url, String reqFlag, Map<String, String> params, String response, boolean is, DialogInterface dialog){
        super(context, method, url, reqFlag, params, response, is);
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onError(VolleyError error) {
        error.printStackTrace();
        dialog.dismiss();
    }

    @Override
    public void onSuccess(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            if(jsonObject.getInt("code") == 0){
                // 取消成功，刷新当前列表
                Toast.makeText(listener.fragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // tabType 0 to 3 selects one of the fragment's four lists. Setting its page index
                // to 1 first makes requestOrders clear the list and load page 1 instead of
                // appending a later page. For example, tabType 2 sets pageIndex3 to 1 and calls
                // requestOrders3. Any other tabType reloads nothing.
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
                Toast.makeText(listener.fragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
            }
            dialog.dismiss();
        } catch (JSONException e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
