/*
 * Collects the invoice details for one e-bill order passed in through the launching Intent and
 * submits them to the server as an invoice request. onCreate looks up the views, attaches
 * listeners, then shows the order amount. The three radio-group listeners keep the fields
 * invoiceType, isVatSpecial, isEnterprise and invoiceContent in step with the visible form, and
 * the save handler validates against those same fields. addBank reads them together with the text
 * fields into a POST request. Every response path re-enables the save button and dismisses the
 * shared progress dialog; success also broadcasts a list refresh and closes the screen.
 */
package net.syrivik.mima96.activity.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import app.util.NetworkUtils;
import app.util.RequestParams;
import util.StatusBarHelper;
import app.util.StringBodyRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ebill.EbillOrder;

import org.json.JSONObject;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;

/**
 * 申请开票
 */
public class V9EbillInvoiceApplyActivity extends Activity{
    public static final int SELECT_CAMER=0;
    public static final int SELECT_PICTURE=1;
    public Context context;
    public LinearLayout rootLayout;
    public ImageButton backButton;
    public EditText titleEdit;
    public EditText taxNoEdit;
    public EditText vatBankAccountEdit;//银行账号
    public EditText vatBankNameEdit;//开户银行
    public EditText vatCompanyAddressEdit;//公司地址
    public EditText vatCompanyNameEdit;//未使用
    public EditText vatTelephoneEdit;//联系电话

    public EditText emailEdit;
    public TextView amountText;
    public Button saveButton;
    public RadioGroup specialRadioGroup;//发票类型
    public RadioButton invoiceType1Radio;//专用发票
    public RadioButton invoiceType2Radio;//普通发票
    public RadioGroup taitouRadioGroup;
    public RadioButton taitouCompanyRadio;//购货方公司
    public RadioButton taitouPersonRadio;//购货方个人
    public RadioGroup contentRadioGroup;
    public RadioButton contentRadio1;
    public RadioButton contentRadio2;

    public LinearLayout taxNoLayout;
    public LinearLayout vatMoreLayout;

    public EbillOrder ebillOrder;

    public ProgressDialog progressDialog;

    public int memberId;
    /**
     * The listeners below change these four fields only when a selection actually changes, so
     * until the user touches a group these defaults are what validation checks and what addBank
     * sends: ordinary invoice, company buyer, technical service fee.
     */
    public Boolean isVatSpecial=false;//是否为增值税专用发票
    public Boolean isEnterprise=true;//是否为公司(购货方)
    public String invoiceType= "2";//发票类型 1专用 2普通
    /**
     * The label text itself is sent as invoiceContent, not a 1 or 2 code.
     */
    public String invoiceContent="技术服务费";//发票内容 1技术服务费 2咨询服务费
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v9_ebill_invoice_apply);
        StatusBarHelper.setStatusBar(this,true);

        // The launching Intent must carry a serializable EbillOrder under the key "ebill";
        // initData and addBank dereference ebillOrder without a null check.
        memberId=CrashApplication.getInstance().getMemberId();
        context=this;
        ebillOrder=(EbillOrder) getIntent().getSerializableExtra("ebill");
        // initView must run before bindEvents, because bindEvents attaches listeners to the views
        // that initView assigns.
        initView();
        bindEvents();
        initData();
    }


    public void initView(){
        rootLayout=(LinearLayout)findViewById(R.id.linearLayout);
        backButton=(ImageButton)findViewById(R.id.back_btn);
        titleEdit=(EditText)findViewById(R.id.invoice_title_et);
        taxNoEdit=(EditText)findViewById(R.id.invoiceTaxNo_et);
        vatBankAccountEdit=(EditText)findViewById(R.id.vatBankAccount_et);
        // The phone input type brings up a numeric-style keypad for the bank account field.
        vatBankAccountEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        vatBankNameEdit=(EditText)findViewById(R.id.vatBankName_et);
        vatCompanyAddressEdit=(EditText)findViewById(R.id.vatCompanyAddress_et);
        vatTelephoneEdit=(EditText)findViewById(R.id.vatTelephone_et);
        emailEdit=(EditText)findViewById(R.id.email_et);
        amountText=(TextView)findViewById(R.id.amount_tv);
        saveButton=(Button)findViewById(R.id.save_btn);

        specialRadioGroup=(RadioGroup)findViewById(R.id.special_rg);
        invoiceType1Radio=(RadioButton)findViewById(R.id.invoice_type1_rb);
        invoiceType2Radio=(RadioButton)findViewById(R.id.invoice_type2_rb);
        taitouRadioGroup=(RadioGroup)findViewById(R.id.taitou_rg);
        taitouCompanyRadio=(RadioButton)findViewById(R.id.taitou_company_rb);
        taitouPersonRadio=(RadioButton)findViewById(R.id.taitou_person_rb);
        contentRadioGroup=(RadioGroup)findViewById(R.id.invoice_content_rg);
        contentRadio1=(RadioButton)findViewById(R.id.invoice_content1_rb);
        contentRadio2=(RadioButton)findViewById(R.id.invoice_content2_rb);
        taxNoLayout=(LinearLayout)findViewById(R.id.invoiceTaxNo_ll);
        vatMoreLayout=(LinearLayout)findViewById(R.id.vat_more_ll);
    }
    public void bindEvents(){
        // Tapping empty space on the root layout dismisses the soft keyboard.
        rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first empty field, showing one toast per
                // tap. Title and email are always required. Tax number is required for a company
                // buyer. The four VAT fields are required only for a special invoice with a
                // company buyer. Example: an ordinary invoice for a company needs title, tax
                // number and email; for a person it needs only title and email.
                if("".equals(titleEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写发票抬头");
                    return;
                }
                if(isEnterprise&&"".equals(taxNoEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写公司税号");
                    return;
                }
                if("1".equals(invoiceType)&&isEnterprise&&"".equals(vatBankAccountEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写银行帐号");
                    return;
                }
                if("1".equals(invoiceType)&&isEnterprise&&"".equals(vatBankNameEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写开户银行");
                    return;
                }
                if("1".equals(invoiceType)&&isEnterprise&&"".equals(vatCompanyAddressEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写公司地址");
                    return;
                }
                if("1".equals(invoiceType)&&isEnterprise&&"".equals(vatTelephoneEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写联系电话");
                    return;
                }
                if("".equals(emailEdit.getText().toString().trim())){
                    ToastUtil.showCenterToast(context,"请填写电子邮箱");
                    return;
                }
                if (NetworkUtils.isNetworkAvailable(context)) {
                    // Disabling the button before the request starts blocks a second submission
                    // while one is in flight; each response and error path in addBank enables it
                    // again.
                    saveButton.setEnabled(false);
                    addBank();
                } else {
                    ToastUtil.showCenterToast(context, getString(R.string.no_network));
                }
            }
        });
        //发票类型
        specialRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int radio) {
                switch (radio) {
                    // Choosing a special invoice forces the buyer to company. invoiceType is set
                    // to "1" before setChecked, so when setChecked fires the buyer listener it
                    // already sees "1". That listener then sets isEnterprise and shows the tax
                    // number and VAT blocks. The person option becomes INVISIBLE rather than GONE,
                    // so the row keeps its layout space.
                    case R.id.invoice_type1_rb:
                        invoiceType ="1";
                        isVatSpecial=true;
                        vatMoreLayout.setVisibility(View.VISIBLE);
                        // Selected and unselected icons are swapped by hand here and in the other
                        // listeners, so each case must set both buttons of its group.
                        invoiceType1Radio.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        invoiceType2Radio.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        taitouCompanyRadio.setChecked(true);
                        taitouPersonRadio.setChecked(false);
                        taitouCompanyRadio.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        taitouPersonRadio.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        taitouPersonRadio.setVisibility(View.INVISIBLE);
                        break;
                    case R.id.invoice_type2_rb:
                        // Switching back to an ordinary invoice makes the person option visible
                        // again but leaves the current buyer choice as it is.
                        taitouPersonRadio.setVisibility(View.VISIBLE);
                        invoiceType ="2";
                        isVatSpecial=false;
                        vatMoreLayout.setVisibility(View.GONE);
                        invoiceType1Radio.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        invoiceType2Radio.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        break;
                }
            }
        });
        //购货方公司/个人
        taitouRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int radio) {
                switch (radio) {
                    case R.id.taitou_company_rb:
                        Log.i("taitou_rg", "company");
                        isEnterprise=true;
                        taxNoLayout.setVisibility(View.VISIBLE);
                        // For a company buyer the extra VAT block is shown only while the invoice
                        // type is special.
                        if("1".equals(invoiceType)){
                            vatMoreLayout.setVisibility(View.VISIBLE);
                        }else{
                            vatMoreLayout.setVisibility(View.GONE);
                        }
                        taitouCompanyRadio.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        taitouPersonRadio.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        break;
                    case R.id.taitou_person_rb:
                        Log.i("taitou_rg", "person");
                        // isEnterprise false makes the save handler skip the tax number and VAT
                        // checks. The hidden fields keep any text already typed in them.
                        isEnterprise=false;
                        taxNoLayout.setVisibility(View.GONE);
                        vatMoreLayout.setVisibility(View.GONE);
                        taitouCompanyRadio.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        taitouPersonRadio.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        break;
                }
            }
        });
        //发票内容
        contentRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int radio) {
                switch (radio) {
                    case R.id.invoice_content1_rb:
                        Log.i("invoice_content_rg", "技术服务费");
                        invoiceContent = "技术服务费";
                        contentRadio1.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        contentRadio2.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        break;
                    case R.id.invoice_content2_rb:
                        Log.i("invoice_content_rg", "咨询服务费");
                        invoiceContent = "咨询服务费";
                        contentRadio1.setButtonDrawable(getDrawable(R.drawable.radio_unselected));
                        contentRadio2.setButtonDrawable(getDrawable(R.drawable.radio_selected));
                        break;
                }
            }
        });
    }
    public void initData(){
        // getPaymentAmount must not be null here, since toString is called on it directly; the
        // amount is shown with the yuan suffix appended.
        amountText.setText(ebillOrder.getPaymentAmount().toString() + "元");
    }



    /**
     * 添加资料
     */
    public void addBank(){
        // The progress dialog is shown before the request is built; the response and error
        // listeners below are responsible for dismissing it.
        showDialg();
        String url= UrlBuilder.appendAppParams("https://api.service.example/apiv3/app/ebill/invoice/create");
        Log.i("url=",url);
        RequestParams requestParams =new RequestParams();
        requestParams.put("userId",String.valueOf(memberId));
        requestParams.put("ebillId",String.valueOf(ebillOrder.getId()));
        requestParams.put("ebillNo",ebillOrder.getOutTradeNo());
        requestParams.put("invoiceAmount",String.valueOf(ebillOrder.getPaymentAmount()));
        requestParams.put("invoiceContent",invoiceContent);
        // The tax number is sent for every buyer type, including a person, using whatever the
        // field currently holds, possibly empty.
        requestParams.put("invoiceTaxNo",taxNoEdit.getText().toString().trim());
        requestParams.put("invoiceTitle",titleEdit.getText().toString().trim());
        requestParams.put("invoiceType",invoiceType);
        // The booleans go to the server as the strings "true" or "false".
        requestParams.put("isEnterprise",String.valueOf(isEnterprise));
        requestParams.put("isVatSpecial",String.valueOf(isVatSpecial));
        // The VAT fields are added only for a special invoice with a company buyer, the same
        // condition the save handler validates. The company name is taken from the invoice title,
        // not from a separate field.
        if("1".equals(invoiceType)&&isEnterprise){
            requestParams.put("vatBankAccount",vatBankAccountEdit.getText().toString().trim());
            requestParams.put("vatBankName",vatBankNameEdit.getText().toString().trim());
            requestParams.put("vatCompanyAddress",vatCompanyAddressEdit.getText().toString().trim());
            requestParams.put("vatCompanyName",titleEdit.getText().toString().trim());
            requestParams.put("vatTelephone",vatTelephoneEdit.getText().toString().trim());
        }
        requestParams.put("email",emailEdit.getText().toString().trim());
        Log.i("params=",requestParams.toString());
        Request<String> request=new StringBodyRequest(Request.Method.POST,requestParams,url, new Response.Listener<String>() {
            @Override
            public void onResponse(String result) {
                Log.i("result=", result);
                if (result != null) {
                    try {
                        Log.i("code=", result);
                        JSONObject json=new JSONObject(result);
                        // A code of 0 means success. The list-refresh broadcast goes out before
                        // finish, and the server's message is toasted on both outcomes. A reply
                        // that is not JSON, or that lacks code or message, falls into the catch
                        // and shows the generic failure text instead.
                        if(json.getInt("code")==0){
                            Intent intent=new Intent();
                            intent.setAction("ebill_list_refresh");
                            sendBroadcast(intent);
                            // finish is asynchronous, so the button and dialog calls that follow
                            // still run on this instance. onDestroy also dismisses the dialog if
                            // it is still showing.
                            finish();
                            saveButton.setEnabled(true);
                            Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                        }else{
                            Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
                            saveButton.setEnabled(true);
                            progressDialog.dismiss();
                        }
                    } catch (Exception e) {
                        ToastUtil.showCenterToast(context, getString(R.string.input_submit_failed));
                        saveButton.setEnabled(true);
                        progressDialog.dismiss();
                        e.printStackTrace();
                    }
                }else{
                    // A null body is treated as a failure, with the same cleanup as the error
                    // listener.
                    saveButton.setEnabled(true);
                    progressDialog.dismiss();
                    Toast.makeText(getApplicationContext(),R.string.input_submit_failed, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts and HTTP error statuses arrive here once Volley's
                // retries are used up.
                error.printStackTrace();
                saveButton.setEnabled(true);
                progressDialog.dismiss();
                Toast.makeText(getApplicationContext(),R.string.input_submit_failed,Toast.LENGTH_SHORT).show();
            }
        });
        //设置超时
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1.0f));
        // A 60 000 ms timeout with one retry and multiplier 1.0 means the retry waits 60 000 + 60
        // 000 × 1.0 = 120 000 ms. The error listener can therefore fire up to about three minutes
        // after submission.
        CrashApplication.getHttpQueue().add(request);
    }

    public void showDialg(){
        // One dialog is created lazily and reused on later submissions; its message is reset each
        // time before showing.
        if(progressDialog==null){
            progressDialog=new ProgressDialog(this);
        }
        progressDialog.setMessage(getString(R.string.input_submit));
        progressDialog.show();
    }
    public final void hideKeyboard(){
        InputMethodManager inputMethodManager=(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // The focus and window-token checks avoid calling hide when no view has focus.
        // HIDE_NOT_ALWAYS leaves open a keyboard that was shown with SHOW_FORCED.
        if(inputMethodManager.isActive()&&getCurrentFocus()!=null&&getCurrentFocus().getWindowToken()!=null){
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a dialog that is still showing when the activity is destroyed prevents a
        // leaked-window error.
        if(progressDialog!=null&&progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // Countly's onStart and onStop must be called in pairs across the activity's visible
        // lifetime so that its session counting stays balanced.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }



}
