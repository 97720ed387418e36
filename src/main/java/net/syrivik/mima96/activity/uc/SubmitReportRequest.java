/*
 * Handles the reply to a report-submission request for a V10UserCityActivity, reading and updating
 * that screen only through its static accessors. On error it clears the screen's saving flag,
 * hides its progress dialog and shows a failure toast. On a reply with code 0 it opens one of two
 * report screens and closes the city screen; CrashApplication.isChild, given the screen's year,
 * month and day, picks which one. Any other code shows the server's message.
 */
package net.syrivik.mima96.activity.uc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.android.volley.VolleyError;

import app.util.AuthRequest;
import app.util.ToastUtil;

import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class SubmitReportRequest extends AuthRequest {
    /**
     * The screen whose saving flag, progress dialog, context and year, month and day fields the
     * callbacks read and update.
     */
    final private V10UserCityActivity activity;
    /**
     * Passes every request argument to AuthRequest unchanged and only keeps the activity for use
     * in the callbacks.
     */
    public SubmitReportRequest(final V10UserCityActivity activity, Context context, int method, String url, String tag, Map<String, String> params, String cacheDuration, boolean isShouldCache) {
        super(context, method, url, tag, params, cacheDuration, isShouldCache);
        this.activity = activity;
    }

    @Override
    public void onError(VolleyError error) {
        // Reset first so that a later tap on the submit button is not refused as a save still in
        // progress.
        V10UserCityActivity.setSaving(activity, false);
        error.printStackTrace();
        if (V10UserCityActivity.getProgressDialog(activity).isShowing()) {
            V10UserCityActivity.getProgressDialog(activity).dismiss();
        }
        ToastUtil.showCenterToast(V10UserCityActivity.getActivityContext(activity), activity.getString(R.string.input_submit_failed));
    }
    @Override
    public void onSuccess(String result) {
        Log.i("result=", result);
        V10UserCityActivity.setSaving(activity, false);
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("code");
            // Any nonzero code counts as a refusal by the server, so its message is shown instead
            // of navigating.
            if (code == 0) {
                // Adults get a Bundle with control=1 and an empty addressbook_id; children get
                // plain extras with is_save=true and an empty name. Both receive the same year,
                // month and day, with is_lunar false.
                if (!CrashApplication.isChild(V10UserCityActivity.getYear(activity), V10UserCityActivity.getMonth(activity), V10UserCityActivity.getDay(activity))){
                    Intent intent = new Intent();
                    intent.setClass(V10UserCityActivity.getActivityContext(activity), V9CountReportVipActivity.class);
                    Bundle bundle1 = new Bundle();
                    bundle1.putInt("year", V10UserCityActivity.getYear(activity));
                    bundle1.putInt("month", V10UserCityActivity.getMonth(activity));
                    bundle1.putInt("day", V10UserCityActivity.getDay(activity));
                    bundle1.putInt("control", 1);
                    bundle1.putBoolean("is_lunar", false);
                    bundle1.putString("addressbook_id", "");
                    intent.putExtras(bundle1);
                    activity.startActivity(intent);
                    // finish() takes this screen off the back stack, so Back from the report does
                    // not return to the city picker.
                    activity.finish();
                }else{
                    Intent intent = new Intent().setClass(V10UserCityActivity.getActivityContext(activity), V9CountReportChildVipActivity.class);
                    intent.putExtra("year",V10UserCityActivity.getYear(activity));
                    intent.putExtra("month",V10UserCityActivity.getMonth(activity));
                    intent.putExtra("day",V10UserCityActivity.getDay(activity));
                    intent.putExtra("is_lunar",false);
                    intent.putExtra("is_save",true);
                    intent.putExtra("name","");
                    activity.startActivity(intent);
                    activity.finish();
                }
            } else {
                ToastUtil.showCenterToast(V10UserCityActivity.getActivityContext(activity), jsonObject.getString("message"));
            }
            // Runs for both code branches, after any navigation has already been started.
            if (V10UserCityActivity.getProgressDialog(activity).isShowing()) {
                V10UserCityActivity.getProgressDialog(activity).dismiss();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (V10UserCityActivity.getProgressDialog(activity).isShowing()) {
                V10UserCityActivity.getProgressDialog(activity).dismiss();
            }
            ToastUtil.showCenterToast(V10UserCityActivity.getActivityContext(activity), activity.getString(R.string.input_submit_failed));
        }
    }
}
