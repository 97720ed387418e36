/*
 * Shows the current member's applications, fetched from the server, in a list. onCreate reads the
 * member id from the application object, builds the views, opens a progress dialog, attaches an
 * adapter to the memberApplies list, then starts the request. The success callback parses the JSON
 * into that same list and calls notifyDataSetChanged, so the adapter is never replaced. The dialog
 * is dismissed on success, on error, when there is no network, or when the activity is destroyed.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MemberApply;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberApplyListActivity extends Activity{

	public String className = getClass().getSimpleName();	
	
	public final CrashApplication app = CrashApplication.getInstance();
    
	public RelativeLayout loadingLayout;

	public ProgressDialog progressDialog;

	/**
	 * Backing list shared by reference with the adapter; parseApplies clears and refills this
	 * exact instance.
	 */
	public List<MemberApply> memberApplies = new ArrayList<MemberApply>();

	public MemberApplyAdapter adapter;
	public ListView listView;
	public ImageButton backButton;
	public Context context = this;
	/**
	 * Read in onCreate before the request starts, because fetchJson ends the URL with it.
	 */
	public int memberId;

	/**
	 * Always returns null; rows reach memberApplies only through fetchJson's callback. Without a
	 * network, the dialog opened in initViews is closed here and a toast explains why.
	 */
	public List<MemberApply> loadApplyList() {
		if (NetworkUtils.isNetworkAvailable(this)) {
			fetchJson();
		}else{
			if (null != progressDialog && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			Toast.makeText(this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
		return null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// memberId must be set before loadApplyList runs, or the URL would end with the default 0.
		memberId = CrashApplication.getInstance().getMemberId();
		setContentView(R.layout.member_apply_list);
		initViews();
		loadApplyList();
	}

	public final void initViews() {
		loadingLayout = (RelativeLayout)findViewById(R.id.address_app_list_rl2);
		backButton = (ImageButton)findViewById(R.id.address_app_list_back_ibt);
		listView =  (ListView)findViewById(R.id.address_app_list_item_lv);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadingLayout.setVisibility(View.VISIBLE);
		// The dialog stays up until fetchJson's callback, the no-network branch or onDestroy
		// dismisses it.
		showDialg();
		 // The adapter wraps memberApplies itself, so later in-place refills show up after a
		 // notify.
		 adapter = new MemberApplyAdapter(context, memberApplies);
		listView.setAdapter(adapter);
		loadingLayout.setVisibility(View.GONE);
	}

	public static MemberApplyAdapter getAdapter(MemberApplyListActivity activity){
		return activity.adapter;
	}
	
	/**
	 * Static bridge so the anonymous request subclass can call parseApplies on this activity.
	 */
	public static void fillList(MemberApplyListActivity listActivity,JSONArray jsonArray){
		listActivity.parseApplies(jsonArray);
	}
	
	// // 解析JSON数组 添加到集合
	public final void parseApplies(JSONArray jsonArray) {
		// Clearing first means a repeated fetch replaces rows instead of appending. Entries equal
		// to one already added, by MemberApply.equals, are skipped. If any element fails to parse,
		// the catch ends the loop and the list keeps only the entries before it.
		memberApplies.clear();
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				MemberApply memberApply = mapper.readValue(jsonObject.toString(), MemberApply.class);
				if (!memberApplies.contains(memberApply)) {
					memberApplies.add(memberApply);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static ProgressDialog getProgressDialog(MemberApplyListActivity activity){
		return activity.progressDialog;
	}
	
	public void fetchJson() {
		
		// The member id is the last path segment: member 42 ends the path with /list/42, before
		// UrlBuilder adds its parameters.
		String url = "https://api.service.example/apiv3/app/a2i/uc/member/apply/list/"+memberId;
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		// Nothing else is called on this object; results come back only through the two overrides
		// below.
		new AuthRequest(getApplicationContext(),Request.Method.GET,url,"apply_list",false) {
			
			@Override
			public void onSuccess(String response) {
				// The dialog is closed before parsing, so it goes away even if the parse below
				// throws.
				if (null != getProgressDialog(MemberApplyListActivity.this) && getProgressDialog(MemberApplyListActivity.this).isShowing()) {
					getProgressDialog(MemberApplyListActivity.this).dismiss();
				}
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
					
					JSONObject resultJsonObject = new JSONObject(response);
					int code = resultJsonObject.getInt("code");
					// Only code 0 is treated as success, with rows under data.list. Any other code
					// shows the server's "message", and the list stays as it was.
					if(code == 0){
						resultJsonObject = resultJsonObject.getJSONObject("data");
						JSONArray allListJsonArray = resultJsonObject.getJSONArray("list");
						fillList(MemberApplyListActivity.this, allListJsonArray);
						// Must follow fillList so the ListView re-reads the refilled shared list.
						getAdapter(MemberApplyListActivity.this).notifyDataSetChanged();
					}else{
						ToastUtil.showCenterToast(getApplicationContext(), resultJsonObject.getString("message"));
					}
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				if (null != getProgressDialog(MemberApplyListActivity.this) && getProgressDialog(MemberApplyListActivity.this).isShowing()) {
					getProgressDialog(MemberApplyListActivity.this).dismiss();
				}
			}
		};
	}
	

	/**
	 * Caches a row's view lookups in its tag so recycled rows skip findViewById.
	 */
	public static class MemberApplyViewHolder{
	    public  TextView statusView;
	    public TextView nameView;
	    public TextView createdView;
	    public TextView labelView;
	    public TextView gradeView;
	    public TextView extraView;
	}

	
	public class MemberApplyAdapter extends BaseAdapter {
		
		public LayoutInflater inflater;

		public List<MemberApply> items = new ArrayList<MemberApply>();

		public Context context;

		/**
		 * Keeps the caller's list rather than the field's initial empty list, which is how
		 * parseApplies's refill reaches the view.
		 */
		public MemberApplyAdapter(Context context,List<MemberApply> items) {
			this.context = context;
			this.items = items;
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberApplyViewHolder holder; 
			// Inflates and looks up views only for a new row; a recycled row brings its holder
			// back through the tag.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.member_apply_list_item, parent, false);
				holder  = new MemberApplyViewHolder();
				holder.labelView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv1);
				holder.gradeView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv2);
				holder.createdView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv3);
				holder.extraView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv4);
				holder.nameView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv5);
				holder.statusView = (TextView)convertView.findViewById(R.id.address_app_list_item_tv6);
				convertView.setTag(holder);
			}else {
				holder = (MemberApplyViewHolder)convertView.getTag();
			}
			
			MemberApply memberApply = items.get(position);
			// Only four of the six holder views are filled; labelView and extraView keep the
			// layout's text.
			if(null != memberApply){
				holder.gradeView.setText(memberApply.getGradeName());
				holder.createdView.setText(memberApply.createdAt);
				holder.nameView.setText(memberApply.name);
				holder.statusView.setText(memberApply.auditStatusName());
			}
			return convertView;
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closing a still-showing dialog here keeps it from outliving the activity's window.
		if(progressDialog != null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly start and stop calls are paired per activity so the SDK can track when this
		// screen is visible.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	

	public void showDialg() {
		// One dialog is reused across calls; the message is reset and the dialog is shown each
		// time.
		if (null == progressDialog) {
			progressDialog = new ProgressDialog(this);
		}
		progressDialog.setMessage(getString(R.string.requiring_data));
		progressDialog.show();
	}
}
