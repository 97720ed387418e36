/*
 * Handles the reply of the accept-order call. A code of 0 toasts the server message and reloads
 * the first page of the tab the dialog was opened from. Other codes show the message through
 * ToastUtil.showCenterToast instead. Errors and exceptions are logged, and each path ends by
 * dismissing the dialog.
 */
package app.home3;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import app.util.AuthRequest;
import app.util.ToastUtil;

import com.android.volley.VolleyError;

import java.util.Map;

import org.json.JSONObject;

public class ConfirmOrderRequest extends AuthRequest {
    public final ConfirmOrderListener listener;
    public final DialogInterface dialog;

    public ConfirmOrderRequest(ConfirmOrderListener listener, Context context, int method, String url, String reqFlag, Map<String, String> params, String response, boolean is, DialogInterface dialog){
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
            // getInt throws when code is missing or not numeric. The catch below takes any
            // Exception, so that case, and an exception thrown while reloading, still reaches
            // dialog.dismiss.
            int code = jsonObject.getInt("code");
            if (code == 0){ // 并且成功
                Toast.makeText(listener.fragment.getContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                // Setting the index to 1 before the call makes requestOrders empty the tab's list
                // and fill it from page 1. For example, tabType 1 sets pageIndex2 to 1 and calls
                // requestOrders2.
                if(listener.tabType == 0){
                    listener.fragment.pageIndex1 = 1;
                    listener.fragment.requestOrders1(); // 重新刷新列表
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
                ToastUtil.showCenterToast(listener.fragment.getContext(), jsonObject.getString("message"));
            }
            dialog.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
            dialog.dismiss();
        }
    }
}
