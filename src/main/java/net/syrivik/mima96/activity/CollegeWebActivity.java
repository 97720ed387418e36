package net.syrivik.mima96.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ToastUtil;
import app.util.UrlBuilder;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CourseOrder;
import net.syrivik.mima96.domain.Product;

import enums.OrderType;

import org.apache.commons.lang.StringUtils;

import com.android.volley.Request;
import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

public class CollegeWebActivity extends BaseAjaxActivity implements View.OnClickListener{

	/**
	 * Tag for this activity's Volley requests; ajaxLoadList uses it to cancel earlier requests
	 * before queueing a new one.
	 */
	public String className = getClass().getCanonicalName();
	
	public WebView webView;                //第一个WebView
	public WebView backupWebView;
	
	public String title;					//标题
	
	public String flag;
	
	public LinearLayout networkErrorLayout;
	
	public ImageButton backButton3;
	
	public ImageView imageView;
	
	/**
	 * Set by onReceivedError and cleared by onPageStarted; onPageFinished still runs after an
	 * error, so this flag stops it from showing the failed page.
	 */
	public boolean loadFailed = false;		//记录webview的加载状态
	
	public TextView titleView;
	
	public RelativeLayout loadingLayout;
	
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration con = res.getConfiguration();
			if (con != null && con.fontScale != 1.0f) {
				con.fontScale = 1.0f;
				res.updateConfiguration(con,res.getDisplayMetrics());
			}
		}
		return res;
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getIntent().getStringExtra("title");
        flag = getIntent().getStringExtra("flag");
        titleText.setText(title);
        loadWebView();
    }
	
    private void loadWebView() {

		WebViewClient webViewClient = new WebViewClient(){

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				loadFailed = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (loadFailed) return;
				CollegeWebActivity.this.webView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				reloadButton.setVisibility(View.GONE);
                // Asks the loaded page to pass the inner markup of its html element to
                // local_obj.showSource, reached through window.
                view.loadUrl("javascript:window.local_obj.showSource(document.getElementsByTagName('html')[0].innerHTML);");
			}
			
	        @Override  
	        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {  
	        	loadFailed = true;
	            super.onReceivedError(view, errorCode, description, failingUrl);  
	            // -2 is WebViewClient.ERROR_HOST_LOOKUP, meaning the host could not be resolved,
	            // which gets the network message; any other code gets the try-later message.
	            if (errorCode == -2){
	            	ToastUtil.showLongCenterToast(context, context.getString(R.string.The_network_is_not_to_force));
	            }else{
	            	ToastUtil.showLongCenterToast(context, context.getString(R.string.Try_Again_Later));
	            }
				webView.setVisibility(View.INVISIBLE);
				reloadLayout.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				reloadButton.setVisibility(View.VISIBLE);
	        }
	        
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        if(url.contains("mobile://pay_")){
		        	String[] urlArray = url.split("_");
		        	if(urlArray.length > 1 && urlArray[0].length()>0 && "mobile://pay".equals(urlArray[0])){
		        		String enrollId = urlArray[1];
	        			if(StringUtils.isNotBlank(enrollId)){
	        				ajaxLoadList(enrollId);
	        			}
		        	}
		        	return true;
		        }else{
					return super.shouldOverrideUrlLoading(view, url);
				}
			}

		};
		
		// webview
		webView = (WebView)this.findViewById(R.id.webview);
		webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webView.setWebViewClient(webViewClient);

		String url = getIntent().getStringExtra("url");
		
		url = UrlBuilder.buildSignedUrl(url,false);

		webView.requestFocus();
		WebSettings webSettings = webView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// Serves cached content whenever it exists, even if it is stale, and goes to the network
		// only on a cache miss.
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// JavaScript must be on for the showSource call made in onPageFinished to run.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);// 字体大小设置
		webSettings.setSupportZoom(true);

		webView.loadUrl(url);
    }
	
	//加载报名订单并跳转到支付页面
	public void ajaxLoadList(String enroll_id)
	{
	
		// Fetches one enrollment by the id taken from the pay link through a signed GET, and on
		// success opens PayActivity for it.
		String url = "https://api.mimaku.cn/api/v5/enrollment/one/" + enroll_id;
		
		url = UrlBuilder.buildSignedUrl(url,false);
		
		Request<String> request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				{
					try 
					{
						// Unknown JSON fields are ignored so extra server fields do not fail the
						// parse; any parse error is only printed, and no payment screen opens.
						ObjectMapper objectMapper=new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						CourseOrder order = objectMapper.readValue(response.toString(),
								CourseOrder.class);
						
						Product p = new Product();
						p.setId(String.valueOf(order.getActivity_id()));
						p.setOrderId(String.valueOf(order.getId()));
						p.setSubject(order.getActivity_title());
						p.setBody(order.getActivity_title());
						// Price and original price both come from the order amount, so the two
						// values are always equal.
						p.setPrice(String.valueOf(order.getAmount()));
						p.setOrginPrice(String.valueOf(order.getAmount()));
						p.setOrderType(OrderType.ENROLL_PAY.getValue());
						Intent intent = new Intent(CollegeWebActivity.this,PayActivity.class);
						intent.putExtra("product", p);
						startActivity(intent);
						
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		
						
			}
		}, new Response.ErrorListener() {

	            @Override
	            public void onErrorResponse(VolleyError error) {

	            	error.printStackTrace();
	            }
	        });

		// Cancelling by tag first leaves only the newest enrollment lookup from this activity
		// pending, so repeated taps on a pay link start just the latest one.
		CrashApplication.getHttpQueue().cancelAll(className); 
		request.setTag(className);
		CrashApplication.getHttpQueue().add(request);
	}
	
	@Override
	public void backEvent(View v) {
		
		// Installs a listener on the inherited backButton instead of handling this click directly;
		// its later clicks step back through the WebView history and finish only when there is
		// none.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			}
		});
	}
	
	@Override
	public void reloadPageEvent(View v) {
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Repeat events from a held key are skipped. When there is history, the WebView goes back
        // and the key is consumed; otherwise the activity finishes and the event still goes to
        // super.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else 
            {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
	
	@Override
    public void onStart()
	{
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }
    
	@Override
    public void onStop()
    {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
	
	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void onDestroy()
	{
        super.onDestroy();
        // Detaches the client so page events that arrive after destruction no longer reach this
        // activity's views.
        this.webView.setWebViewClient(null);
    }
	
}
