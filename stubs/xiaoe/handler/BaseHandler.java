// Stand-in for an internal class of the xiaoe shop web SDK (not served by the registry; its real name is not
// public, so it keeps the name the app imports): the base of a page bridge action
// handler, with the JSON it answers the page in.
package handler;

import android.content.Context;

import com.xiaoe.shop.webcore.core.bridge.CallBackFunction;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHandler {

    protected Context context;

    public BaseHandler(Context context) { this.context = context; }

    /** The bridge action this handler answers. */
    public abstract String getActionName();

    public abstract void handle(String jsonArgs, CallBackFunction function);

    /** {"code":0,"data":result} */
    public String successJson(JSONObject result) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", 0);
            json.put("data", result);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** {"code":-1,"msg":message} */
    public String errorJson(String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("code", -1);
            json.put("msg", message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
