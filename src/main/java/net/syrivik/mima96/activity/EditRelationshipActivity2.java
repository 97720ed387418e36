/*
 * Lets the user name a new address-book group and saves it to the server. initViews wires the save
 * button to submit, which rejects a blank name and otherwise calls createAddressBook. That method
 * serializes the group with Jackson and posts it through the shared Volley queue. On a success
 * code it refreshes the cached group list via getRelationship, hands the typed name back to the
 * caller and closes. memberId is read in onCreate and must be set before getRelationship builds
 * its URL.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.io.StringWriter;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBookGroup;

import org.json.JSONArray;
import org.json.JSONObject;

import com.android.volley.Response;

import com.android.volley.toolbox.JsonObjectRequest;

public class EditRelationshipActivity2 extends Activity{
    // 用于标识当前Activity的TAG
    public String tag = getClass().getSimpleName();
    /**
     * As a field initializer it refers to this activity instance from construction onward; the
     * anonymous listeners read it through getContext.
     */
    public Context context = this;
    public TextView titleView;
    public ImageButton backButton;
    /**
     * Captured when the activity object is created; getRelationship stores the fetched group list
     * in it.
     */
    public final CrashApplication app = CrashApplication.getInstance();
    /**
     * Filled from the application in onCreate and appended to the group-list URL.
     */
    public int memberId;
    public TextView saveButton;
    public EditText nameEdit;

    /**
     * Builds the request body from the current, untrimmed text of nameEdit, the signed-in user's
     * id and an order value of 0.
     */
    public void createAddressBook(){
        AddressBookGroup addressBookGroup = new AddressBookGroup();
        addressBookGroup.setGroupName(nameEdit.getText().toString());
        addressBookGroup.setUserId(CrashApplication.getInstance().getUid());
        addressBookGroup.setOrderBy(0);
        StringWriter writer = new StringWriter();
        JSONObject json =  new JSONObject();
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try{
            // Jackson writes the bean's properties to a JSON string, which is then parsed into an
            // org.json object because JsonObjectRequest takes that type. If either step throws,
            // the empty JSONObject created above is posted instead.
            objectMapper.writeValue(writer, addressBookGroup);
            json = new JSONObject(writer.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
        String saveUrl = UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/a2i/addressbookgroup/create");
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, saveUrl, json, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(getTag(EditRelationshipActivity2.this),response.toString());
                try {
                    // A code of 0 means success. Any other code only shows the server's message
                    // and leaves the screen open. A missing code or message field falls into the
                    // catch and shows nothing.
                    if(response.getInt("code") == 0){
                        getRelationship();
                        Intent intent = new Intent();
                        intent.putExtra("result", getNameEdit(EditRelationshipActivity2.this).getText().toString());
                        // Returns result code 0 with the name under "result"; the caller reads it
                        // in onActivityResult.
                        setResult(0, intent);
                        finish();
                        Toast.makeText(getContext(EditRelationshipActivity2.this), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(getContext(EditRelationshipActivity2.this), response.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or HTTP failure, shows the submit-failure string followed by
                // Volley's error message.
                ToastUtil.showCenterToast(getContext(EditRelationshipActivity2.this), getString(R.string.mimaku_submit_failure)+ error.getMessage());
            }
        });
        CrashApplication.getHttpQueue().add(jsonObjectRequest);
    }
    /**
     * 初始化界面按钮的状态
     */
    public final void initViews(){
        titleView=(TextView) findViewById(R.id.txtCountResultTitle);
        backButton=(ImageButton) findViewById(R.id.back_btn);
        nameEdit=(EditText) findViewById(R.id.myNameID);
        saveButton=(TextView) findViewById(R.id.myinfo_save_btn);
        // The caller supplies the heading under "title" and the current name under "result". The
        // name is shown as a hint, not as editable text, so saving needs fresh input.
        Intent intent=getIntent();
        titleView.setText(intent.getStringExtra("title"));
        nameEdit.setHint(intent.getStringExtra("result"));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * 数据的验证
     */
    public void submit() {
        // validate
        String phone = nameEdit.getText().toString().trim();
        // The check uses the trimmed text, so whitespace-only input is rejected and nothing is
        // sent. createAddressBook still sends the untrimmed text.
        if (phone.length() == 0) {
            Toast.makeText(getApplicationContext(),getString(R.string.edit_relation_relation),Toast.LENGTH_SHORT).show();
            return;
        }
        createAddressBook();
    }

    /**
     * Fetches the group list for memberId. On code 0 it stores data.list as a JSON string under
     * LOCAL_ADDRESS_BOOK_GROUP; errors and other codes leave the stored value untouched.
     */
    public void getRelationship(){
        String relationListUrl = "https://api.service.example/apiv3/app/a2i/addressbookgroup/list/" + memberId;
        relationListUrl = UrlBuilder.appendAppParams(relationListUrl);
        new AuthRequest(getApplicationContext(), Request.Method.GET, relationListUrl, "addressbookgroup_list", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response){
                try{
                    JSONObject result = new JSONObject(response);
                    int code = result.getInt("code");
                    if(code == 0){
                        JSONArray list = result.getJSONObject("data").getJSONArray("list");
                        app.setProperty("LOCAL_ADDRESS_BOOK_GROUP", list.toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    public Resources getResources() {
        // Forces fontScale back to 1.0 so the system font-size setting does not enlarge this
        // screen's text. The configuration is rewritten only when the scale differs.
        Resources res = super.getResources();
        if (res != null) {
            android.content.res.Configuration config = res.getConfiguration();
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }
        return res;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_addressbook);
        memberId=CrashApplication.getInstance().getMemberId();
        initViews();
    }
    @Override
    public void onPause() {
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Static accessors that the anonymous listeners use to reach instance fields.
     */
    public static String getTag(EditRelationshipActivity2 editRelationshipActivity2) {
        return editRelationshipActivity2.tag;
    }

    public static Context getContext(EditRelationshipActivity2 editRelationshipActivity2) {
        return editRelationshipActivity2.context;
    }

    public static EditText getNameEdit(EditRelationshipActivity2 editRelationshipActivity2) {
        return editRelationshipActivity2.nameEdit;
    }
}
