/*
 * Shows the log entries for one order, whose id is read from the launching intent's order extra.
 * onCreate builds the views, shows a loading layout and sends a single request. On success each
 * list item is mapped to an OrderState and appended to the list the adapter shares, then the
 * adapter is refreshed. Errors, nonzero codes and parse failures hide the loading layout and show
 * a toast. Pending requests are cancelled by tag when the screen is destroyed.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.adapter4.OrderStateAdapter;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.OrderState;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStateActivity extends Activity implements View.OnClickListener {
	public ImageButton menuBtn;
	public TextView mTitle;

	public LayoutInflater mLayoutInflater;
	/**
	 * Runtime class name, also used as a cancel tag in onDestroy.
	 */
	public String TAG = getClass().getSimpleName();
	public OrderStateAdapter adapter;
	public RelativeLayout mRecommend;
	public ProgressBar mProgressbar;
	public LinearLayout mLoadingLayout;
	public ListView stateListView;
	/**
	 * Passed to the adapter by reference, so rows appended here show after notifyDataSetChanged.
	 */
	public List<OrderState> orderStates=new ArrayList<>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_state_activity);
		mLayoutInflater = LayoutInflater.from(this);
		initViews();

		// The loading layout stays visible until the request returns through either callback.
		mLoadingLayout.setVisibility(View.VISIBLE);
		loadOrderStates();
	}

	public final void initViews() {
		menuBtn = (ImageButton) findViewById(R.id.menu_btn);
		mTitle = (TextView) findViewById(R.id.txtAppTitle);

		mRecommend=(RelativeLayout) findViewById(R.id.rl_recommend);

		mProgressbar = (ProgressBar) findViewById(R.id.progressbar_mzy_teacher);
		mLoadingLayout = (LinearLayout) findViewById(R.id.loading_order_state);
		stateListView = (ListView) findViewById(R.id.order_state_lv);

		adapter = new OrderStateAdapter(OrderStateActivity.this, orderStates, mLayoutInflater);
		stateListView.setAdapter(adapter);
		menuBtn.setOnClickListener(this);
	}

	public final void loadOrderStates(){
		// A missing extra puts the text null in the path, since string concatenation renders a
		// null reference that way.
		String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/log_list/"+getIntent().getStringExtra("order");
		url = UrlBuilder.appendAppParams(url);
		// The tag guide_order_log_list matches the one cancelled in onDestroy.
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "guide_order_log_list", false) {

			@Override
			public void onError(VolleyError volleyError) {
				mLoadingLayout.setVisibility(View.GONE);
				volleyError.printStackTrace();
				Toast.makeText(getApplicationContext(), getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String s) {

				mLoadingLayout.setVisibility(View.GONE);
				ObjectMapper mapper = new ObjectMapper();
				// Unknown fields are ignored so that extra server fields do not fail mapping.
				mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
				try {
					JSONObject jsonObject = new JSONObject(s);
					if(jsonObject.getInt("code")==0){
						JSONObject dataObject = jsonObject.getJSONObject("data");
						JSONArray jsonArray = dataObject.getJSONArray("list");
						OrderState orderState;
						// Items are appended, not replaced; the list starts empty because this
						// load runs only from onCreate.
						for(int i=0;i<jsonArray.length();i++){
							orderState = mapper.readValue(jsonArray.get(i).toString(), OrderState.class);
							// Static accessors reach the activity's list and adapter from inside
							// the anonymous request class.
							getStates(OrderStateActivity.this).add(orderState);
						}
						getAdapter(OrderStateActivity.this).notifyDataSetChanged();
					}else{
						// Nonzero code: the server message is shown as a toast and the list stays
						// as it was.
						Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any JSON or mapping exception lands here and ends the callback after the
					// toast.
					mLoadingLayout.setVisibility(View.GONE);
					Toast.makeText(getApplicationContext(), getString(R.string.server_abnormal_toast), Toast.LENGTH_SHORT).show();
					return;
				}

			}
		};
	}

	@Override
	public void onClick(View v) {
		// Only the menu button is registered with this listener, and it closes the screen.
		switch (v.getId()) {
		
		case R.id.menu_btn:// menu按钮
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests on the shared queue that are tagged with this class's simple name
		// or with the order log request tag.
		CrashApplication.getHttpQueue().cancelAll(TAG);
		CrashApplication.getHttpQueue().cancelAll("guide_order_log_list");
	}

    @Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Raw List return; the caller adds OrderState items to the same list the adapter reads.
	 */
	public static List getStates(OrderStateActivity orderStateActivity) {
		return orderStateActivity.orderStates;
	}

	public static LinearLayout getLoadingLayout(OrderStateActivity orderStateActivity) {
		return orderStateActivity.mLoadingLayout;
	}

	public static OrderStateAdapter getAdapter(OrderStateActivity orderStateActivity) {
		return orderStateActivity.adapter;
	}
}
