/*
 * Shows a list of ActivityLive items in a RecyclerView. When one is tapped, it logs the user in
 * through a server endpoint before opening the item's link in a web view. onCreateViewHolder
 * inflates a row and LiveViewHolder caches its views. onBindViewHolder fills the title, date,
 * cover and replay label and attaches a click listener for that item. The listener checks network
 * and guest status, then calls loginToXiaoe, whose asynchronous POST response supplies a token
 * pair that is passed with the item's link and title to V9XiaoeWebViewActivity. openLive starts
 * the same login-and-open flow without a tap.
 */
package adapter3;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.bumptech.glide.Glide;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.login.V9LoginByWxActivity;
import net.syrivik.mima96.domain.xx.ActivityLive;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONObject;

import app.common.DateUtils;

public class TeacherLiveAdapter extends
		RecyclerView.Adapter<TeacherLiveAdapter.LiveViewHolder> {
	/**
	 * Held by reference; its size and items are read on each layout pass, so outside changes need
	 * an adapter notification to appear.
	 */
	public List<ActivityLive> liveItems;
	public Context context;

	public static class LiveViewHolder extends RecyclerView.ViewHolder {
		public View rootView;
		public RoundHomeImgView coverImage;
		public TextView titleText;
		public TextView dateText;
		public TextView playText;
		public LinearLayout detailLayout;

		/**
		 * Looks up the cover, title, date, play label and detail layout once per inflated row, so
		 * binding does no view searches.
		 */
		public LiveViewHolder(View itemView) {
			super(itemView);

			coverImage = (RoundHomeImgView) itemView.findViewById(R.id.photo_iv);
			titleText = (TextView) itemView.findViewById(R.id.title_tv);
			dateText = (TextView) itemView.findViewById(R.id.date_tv);
			playText = (TextView) itemView.findViewById(R.id.play_tv);
			detailLayout = (LinearLayout) itemView.findViewById(R.id.toDetail);
		}
	}

	public TeacherLiveAdapter(Context context, List<ActivityLive> liveItems) {
		this.context = context;
		this.liveItems = liveItems;
	}

	@Override
	public int getItemCount() {
		return liveItems.size();
	}

	@Override
	public void onBindViewHolder(LiveViewHolder liveViewHolder, int position) {
		ActivityLive ci = liveItems.get(position);
		liveViewHolder.titleText.setText(ci.getTitle());
		// The cover URL goes through String.valueOf, so a null cover logs as "null" instead of
		// throwing.
		Log.i("teacher.live.photo",String.valueOf(ci.getCover()));
		liveViewHolder.dateText.setText(DateUtils.formatMonthDayChinese(ci.getStartdate()));

		Glide.with(context).load(ci.getCover()).into(liveViewHolder.coverImage);
		// Every row gets the same fixed replay label from resources, whatever the item's own
		// state.
		liveViewHolder.playText.setText(context.getString(R.string.xx_live_back));

		
		liveViewHolder.itemView.setTag(position);
		liveViewHolder.itemView.setOnClickListener(createClickListener(ci));
	}

	/**
	 * Each bind creates a new listener capturing that row's item, so a recycled row opens the item
	 * it currently shows.
	 */
	private View.OnClickListener createClickListener(final ActivityLive ci) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Network is checked before the guest check, so an offline tap never redirects to
				// login.
				if (!NetworkUtils.isNetworkAvailable(context)) {
					Toast.makeText(context,
							context.getString(R.string.no_network), Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// Guests are sent to the login screen and no server login is attempted.
				if (CrashApplication.isGuester()) {
					Toast.makeText(
							context,
							context.getResources().getString(
									R.string.activity_login_warning),
							Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(context, V9LoginByWxActivity.class);
					context.startActivity(intent);
					return;
				}

				// This only starts the request. The web view opens later from the response
				// callback, not here.
				try {
					loginToXiaoe(ci);
					
				} catch (Exception e) {
				}
			}
		};
	}

	/**
	 * Static entry point that skips the network and guest checks done by the click listener and
	 * goes straight to the login request.
	 */
	public static void openLive(TeacherLiveAdapter adapter, final ActivityLive live) {
		adapter.loginToXiaoe(live);
	}
	
	/**
	 * After UrlBuilder appends the app's common parameters, this POSTs the current uid as user_id.
	 * Nothing opens until onSuccess runs with the response body.
	 */
	private void loginToXiaoe(final ActivityLive live){
		Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
		String url = "https://api.service.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
		url = UrlBuilder.appendAppParams(url);
		Map<String, String> params = new HashMap<>();
        params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
        
		new AuthRequest(context, Request.Method.POST, url,
				"ajaxXiaoeLogin", params, "", false) {
			@Override
			public void onError(VolleyError volleyError) {
				// Errors are only printed, so a failed request produces no toast and the tap has
				// no visible effect.
				volleyError.printStackTrace();
			}

			@Override
			public void onSuccess(String result) {
				// The response carries login tokens, so only its size is logged
				Log.i("xiaoe_result_post=",String.valueOf(result.length()));
				try {
					JSONObject json = new JSONObject(result);
					ObjectMapper om = new ObjectMapper();
					om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// A code of 0 means success, and data must then hold token_key and
					// token_value. If either is missing, getString throws and the catch below
					// prints it. Any other code shows the server's msg as a toast. For example,
					// code 0 with token_key k and token_value v opens the web view with k and v as
					// extras.
					if(json.getInt("code")==0){
						JSONObject data = json.getJSONObject("data");
						String token_key=data.getString("token_key");
						String token_value=data.getString("token_value");
						// No NEW_TASK flag is added, so this start relies on context being an
						// Activity.
						Intent intent = new Intent(context, V9XiaoeWebViewActivity.class);
						intent.putExtra("url", live.getLinkUrl());
						intent.putExtra("title", live.getTitle());
						intent.putExtra("token_key", token_key);
						intent.putExtra("token_value", token_value);
						context.startActivity(intent);
					}else {
						Toast.makeText(context, json.getString("msg"), Toast.LENGTH_SHORT).show();
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}
	@Override
	public LiveViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		// The parent supplies layout params, and attachToRoot is false because RecyclerView
		// attaches the row itself.
		View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.v9_zx_teacher_live_list_item, viewGroup, false);

		LiveViewHolder cvh = new LiveViewHolder(itemView);
		return cvh;
	}

}
