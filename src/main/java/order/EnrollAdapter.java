/*
 * Binds a list of Enroll orders to list rows and decides, per row, which action buttons to show
 * from the order's status string, phase and related fields. Each button either starts a screen or
 * makes a network call through AuthRequest. Cancelling passes through a confirmation dialog and
 * then requestCancel, which shows a non-cancelable progress dialog. On success markCancelled
 * rewrites the matching row, and the handler dismisses the progress dialog once a reply or error
 * arrives. The xiaoe course button opens an album screen, runs checkSurveyStatus, or calls
 * loginXiaoe, which reports the start through startCourse and then opens a web view with the
 * returned token pair.
 */
package order;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.common.DateUtils;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EvidenceActivity;
import net.syrivik.mima96.activity.V9XiaoeWebViewActivity;
import net.syrivik.mima96.activity.clock.ClockActivity;
import net.syrivik.mima96.activity.clock.ClockEnrollActivity;
import net.syrivik.mima96.activity.course.V10EnrollPayActivity;
import net.syrivik.mima96.activity.dxs.V9DxsCourseActivity;
import net.syrivik.mima96.activity.dxs.V9DxsSurveyActivity;
import net.syrivik.mima96.activity.fm.V9FMAlbumDetailActivity;
import net.syrivik.mima96.domain.Enroll;
import net.syrivik.mima96.domain.course.EmEnroll;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are rebound on each getView call, so every visibility and listener set there must be reset
 * or reassigned for recycled views.
 */
public class EnrollAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's list. markCancelled changes items in
     * place, so the caller sees the new status.
     */
    public List<Enroll> enrolls = new ArrayList<Enroll>();
    public final LayoutInflater inflater; // 填充器
    public Context context;
    /**
     * Of these three flags, only loading is written in this class: requestCancel sets it to true
     * and clears it in both callbacks.
     */
    public boolean dataLoaded = false;
    public boolean refreshing = false;
	public boolean loading = false;
	/**
	 * Created on the first showProgress call and reused afterwards. Dismissal happens only through
	 * the handler.
	 */
	public ProgressDialog progressDialog;
	/**
	 * Rebuilt by each showConfirmDialog call. The dialog's button listeners read this field at
	 * click time, not when they are created.
	 */
	public AlertDialog dialog;
	public View dialogView;

    /**
     * Stores the caller's list directly, so later changes the caller makes appear after
     * notifyDataSetChanged.
     */
    public EnrollAdapter(Context context, List<Enroll> enrolls) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.enrolls = enrolls;
    }

	/**
	 * Asks the server for the current user's center data. If code is 0, data.isSurvey picks the
	 * screen: true opens the course screen and false opens the survey screen. Any other code shows
	 * the server's message. Parse failures are swallowed without feedback, and network errors are
	 * only printed.
	 */
	public void checkSurveyStatus(){
		String url = "https://api.app.example/apiv3/app/dxs/userCenter/home/"+CrashApplication.getInstance().getUid();
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		// The request object is not kept. Its two callbacks are the only place the reply is
		// handled.
		new AuthRequest(context, Request.Method.GET, url, "userCenter_home", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(String result) {
				Log.i("TAG", "onMySuccess: " + result);
				try {
					JSONObject json = new JSONObject(result);
					// getInt and getBoolean throw if the key is missing. The empty catch below
					// then ends the callback with no screen and no toast.
					int code = json.getInt("code");
					if (code == 0) {
						ObjectMapper objectMapper = new ObjectMapper();
						objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
						JSONObject data = json.getJSONObject("data");
						boolean is_survey = data.getBoolean("isSurvey");
						if (is_survey){
							Intent intent = new Intent(context, V9DxsCourseActivity.class);
							context.startActivity(intent);
						}else{
							Intent intent = new Intent(context, V9DxsSurveyActivity.class);
							context.startActivity(intent);
						}
					} else {
						Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		};
	}


    @Override
    public int getCount() {
        return enrolls.size();
    }

    @Override
    public Object getItem(int position) {
        return enrolls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids follow list order rather than the order itself.
        return position;
    }
	/**
	 * Only what == 1 is handled, and the message's obj is ignored. This no-argument Handler binds
	 * to the Looper of the thread that builds the adapter, so that thread needs a Looper, normally
	 * the main thread.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if(msg.what==1){
				if (progressDialog!=null&&progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
		}
	};

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Inflation and view lookups run only for a new row. A recycled row gets its holder back
        // from the tag set below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.v9_my_order_item_course, parent, false);
	        holder = new ViewHolder();
	        holder.title = (TextView) convertView.findViewById(androidx.media.R.id.title);
	        holder.payStatus = (TextView) convertView.findViewById(R.id.payStatus);
	        holder.orderNo =  (TextView) convertView.findViewById(R.id.orderno);
	        holder.teacher =  (TextView) convertView.findViewById(R.id.teacher);
	        holder.price =  (TextView) convertView.findViewById(R.id.price);
	        holder.place =  (TextView) convertView.findViewById(R.id.place);

	        holder.grade =  (TextView) convertView.findViewById(R.id.grade);

	        holder.enrollTime =  (TextView) convertView.findViewById(R.id.enroll_time);
	        holder.startDate=  (TextView) convertView.findViewById(R.id.start_date);
	        holder.delete = (TextView) convertView.findViewById(R.id.delete);
	        holder.rebuy =  (TextView) convertView.findViewById(R.id.rebuy);
	        holder.repay2 =  (TextView) convertView.findViewById(R.id.repay2);
	        holder.cancel =  (TextView) convertView.findViewById(R.id.cancel);
	        holder.pay=  (TextView) convertView.findViewById(R.id.pay);
	        holder.repay =  (TextView) convertView.findViewById(R.id.repay);
	        holder.refund =  (TextView) convertView.findViewById(R.id.refund);

	        holder.detailImage = (ImageView) convertView.findViewById(R.id.detail); // 添加“详情”

	        holder.start=  (TextView) convertView.findViewById(com.mobile.auth.R.id.start);
	        holder.study=  (TextView) convertView.findViewById(R.id.study);
	        holder.clock=  (TextView) convertView.findViewById(R.id.clock);

	        holder.xiaoeCourse=  (TextView) convertView.findViewById(R.id.xiaoe_course);
	        holder.xiaoeLink=  (TextView) convertView.findViewById(R.id.xiaoe_link);
			holder.contentLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);


            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The price shows only for pending orders. A null total shows "0". Otherwise the text is
        // the currency symbol followed by the activity amount, for example the symbol plus "99"
        // when the activity amount is 99.
        final Enroll item = enrolls.get(position);
        holder.title.setText(item.getActivityTitle());
        holder.orderNo.setText(item.getMainOrderno());
        if ("0".equals(item.getStatus()) ){
            holder.price.setVisibility(View.VISIBLE);
            if (item.getTotalAmount()==null){
                holder.price.setText("0");
            }else{
                holder.price.setText(CurrencyUtil2.getCurrencySymbolFor(context,item.getCurrency()) + item.getActivityAmount());
            }

        }else{
            holder.price.setVisibility(View.GONE);
        }



        holder.teacher.setText(item.getTeacherName());
        holder.place.setText(item.getCityName());


        holder.grade.setText(item.getEnrollTypeName());
        holder.enrollTime.setText(item.getCreatedAt());

		// These buttons are hidden before the status rules run. Without this, a recycled row would
		// keep a button made visible by the row it showed before.
		holder.xiaoeLink.setVisibility(View.GONE);
		holder.xiaoeCourse.setVisibility(View.GONE);
		holder.cancel.setVisibility(View.GONE);
		holder.study.setVisibility(View.GONE);
		holder.clock.setVisibility(View.GONE);
		holder.pay.setVisibility(View.GONE);
		holder.start.setVisibility(View.GONE);

		holder.payStatus.setVisibility(View.VISIBLE);
		holder.payStatus.setText(item.getStatusName());
		// Writes the default back into the item, so later reads of isWebcast on this order never
		// see null.
		if (item.getIsWebcast()==null){
			item.setIsWebcast(false);
		}
		if ("0".equals(item.getStatus())) {//待支付
			// A pending order with no amount due gets no pay button but still gets cancel.
			if (item.getPaymentamount()>0.00){
				holder.pay.setVisibility(View.VISIBLE);
			}
			Log.i("actStartdate {}",item.getActStartdate());
			Log.i("datenow {}", app.util.DateUtils.currentDate());
			// getActStartdate() must not be null here, because compareTo is called on it.
			Log.i("actStartdate= datenow{}",String.valueOf(item.getActStartdate().compareTo(app.util.DateUtils.currentDate())));
			holder.cancel.setVisibility(View.VISIBLE);
		} else if ("1".equals(item.getStatus())){//已支付
			if ("1".equals(item.getStatus())) {
				// the course has not started yet
				if (item.getActStartdate().compareTo(app.util.DateUtils.currentDate())>0) {
					holder.cancel.setVisibility(View.VISIBLE);
				}
			}
			// The voucher button needs a non-blank voucher number and an activity id other than
			// 8670.
			if (StringUtils.isNotBlank(item.getVoucherno())&&item.getActivityId()!=8670){
				holder.start.setVisibility(View.VISIBLE);
			}
			// Phases 1960 and 2100 get the study and clock buttons. All other phases get the xiaoe
			// course button instead, when there is an address or a positive playback album id.
			if (item.getEnrollPhase()==1960||item.getEnrollPhase()==2100){
				if (item.getAlbumId()>0){
					holder.study.setVisibility(View.VISIBLE);
				}
				// The clock button needs a goal, and the end date (date only) must not come before
				// the creation time (date and time), as judged by before().
				if (item.getGoalId()>0
						&&!DateUtils.parseDateOnly(item.getActEnddate()).before(DateUtils.parseDateTime(item.getCreatedAt()))){
					holder.clock.setVisibility(View.VISIBLE);
				}
			}else{
				if (StringUtils.isNotBlank(item.getXiaoeAddress())||item.getPlaybackAlbumId()>0){
					holder.xiaoeCourse.setVisibility(View.VISIBLE);
				}
			}
		}else if ("2".equals(item.getStatus())){//已取消
		}else if ("3".equals(item.getStatus())){//已完成
			// Completed orders follow the same button rules as paid orders, except that cancel is
			// never shown.
			if (item.getEnrollPhase()==1960||item.getEnrollPhase()==2100){
				if (item.getAlbumId()>0){
					holder.study.setVisibility(View.VISIBLE);
				}
				if (item.getGoalId()>0
						&&!DateUtils.parseDateOnly(item.getActEnddate()).before(DateUtils.parseDateTime(item.getCreatedAt()))){
					holder.clock.setVisibility(View.VISIBLE);
				}
			}else{
				if (item.getEnrollPhase()!=1960&&item.getEnrollPhase()!=2100){
					if (StringUtils.isNotBlank(item.getXiaoeAddress())||item.getPlaybackAlbumId()>0){
						holder.xiaoeCourse.setVisibility(View.VISIBLE);
					}
				}
			}
			if (StringUtils.isNotBlank(item.getVoucherno())&&item.getActivityId()!=8670){
				holder.start.setVisibility(View.VISIBLE);
			}
		}


		// A null range is cleared to empty text so a recycled row does not keep the previous
		// order's dates.
		if (item.getActDateBetween()!=null){
			holder.startDate.setText(item.getActDateBetween());
		}else{
			holder.startDate.setText("");
		}
		// Listeners are reassigned on every bind and capture this row's final item, so a click
		// acts on the order currently shown.
		holder.pay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Copies the amounts and deductions into an EmEnroll that the payment screen
				// receives as the "product" extra.
				EmEnroll product=new EmEnroll();
				product.setOrderno(""+item.getMainOrderno());
				product.setStatus(item.getStatus());
				product.setActTitle(item.getActivityTitle());
				product.setRealAmount(item.getPaymentamount());
				product.setTotalAmount(item.getTotalAmount());
				product.setHongbaoAmount(item.getDeductibleHongbao());
				product.setHongbaoId(item.getHongbaoId());
				product.setUserpoints((double) item.getDeductibleUserpoints());
				product.setUserwallet(item.getDeductibleUserwallet());
				product.setHongbaoIds2(item.getHongbaoIds());
				product.setCurrency(item.getCurrency());
				Intent intent=new Intent(context,V10EnrollPayActivity.class);
				intent.putExtra("product",product);
				context.startActivity(intent);
			}
		});
        holder.start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context,EvidenceActivity.class);
                intent.putExtra("id", item.getId()+"");
                context.startActivity(intent);
            }
        });
        holder.study.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
				Intent intent = new Intent(context,V9FMAlbumDetailActivity.class);
				intent.putExtra("albumid", item.getAlbumId());
				context.startActivity(intent);
            }
        });
        holder.clock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Only a goal status of exactly "0" opens the enroll screen. Any other value, null
                // included, opens the clock screen.
                if ("0".equals(item.getGoalStatus())){
                    Intent intent = new Intent(context,ClockEnrollActivity.class);
                    intent.putExtra("id", item.getGoalId());
                    context.startActivity(intent);
                }else{
                    Intent intent = new Intent(context,ClockActivity.class);
                    intent.putExtra("id", item.getGoalId());
                    context.startActivity(intent);
                }
            }
        });

		holder.xiaoeCourse.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// TwIP is read only for its "true" test. When playbackAlbumId is positive it must
				// not be null, because equals is then called on it.
				String TwIP = CrashApplication.getInstance().getProperty("TwIP");
				int playbackAlbumId=item.getPlaybackAlbumId();
				Log.i("xiaoe_iswebcast", String.valueOf(item.getIsWebcast()));
				Log.i("xiaoe_course", String.valueOf(item.getXiaoeAddress()));

				// Example: with a playback album id of 0 and a non-blank address, the first test
				// fails and the second is false, so control goes to the else branch. Activity 8670
				// checks the survey, and any other activity logs in.
				if ((playbackAlbumId>0&&TwIP.equals("true"))
						||StringUtils.isBlank(item.getXiaoeAddress())){
					Intent intent = new Intent(context,V9FMAlbumDetailActivity.class);
					intent.putExtra("albumid", playbackAlbumId);
					context.startActivity(intent);
				}else{
					if (item.getActivityId()==8670){
						checkSurveyStatus();
					}else{
						loginXiaoe(item);
					}
				}

			}
		});

		holder.xiaoeLink.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ClipboardManager myClipboard;
				// The platform returns the content ClipboardManager, which extends the older text
				// class cast to here, so setText copies plain text.
				myClipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);

				myClipboard.setText(item.getXiaoeAddress());
				Toast.makeText(context, context.getResources().getString(R.string.enroll_copy_xiaoe), Toast.LENGTH_SHORT).show();
			}
		});

        holder.cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only pending or paid orders reach the dialog. The order's numeric id, not its
				// main order number, travels on to requestCancel and markCancelled.
				if ("0".equals(item.getStatus()) || "1".equals(item.getStatus())) {//待支付
					showConfirmDialog("订单取消后不可恢复，您确定要进行取消操作吗？",11, String.valueOf(item.getId()));
				}
			}
		});

        return convertView;
    }

	/**
	 * Posts the user id to the login endpoint. A code of 0 starts the course report and opens the
	 * web view. Any other code shows the server's message. Exceptions are only printed.
	 */
	public final void loginXiaoe(Enroll item){
		Log.i("xiaoe_login_init", "ajaxXiaoeLogin");
		String authUrl = "https://api.app.example/apiv2/xiaoe/sdk/xe.sdk.account.login";
		String url = UrlBuilder.appendAppParams(authUrl);

		Map<String, String> params = new HashMap<String, String>();
		params.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
		new AuthRequest(context, Request.Method.POST, url, "ajaxXiaoeLogin",params,"",false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(String result) {
				Log.i("xiaoe_result_post=", "response received");
				try {
					JSONObject json = new JSONObject(result);
					ObjectMapper objectMapper=new ObjectMapper();
					objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,false);
					// data is read before code. A reply without a data object leaves it null, so a
					// nonzero code still shows the server's message.
					JSONObject data = json.optJSONObject("data");
					Integer code = json.getInt("code");
					if (code==0){
						// startCourse runs before the tokens are read. If token_key or token_value
						// is missing, getString throws into the catch below, so the start is
						// reported but no screen opens.
						startCourse(item);
						String token_key=data.getString("token_key");
						String token_value=data.getString("token_value");
						Intent intent = new Intent(context,V9XiaoeWebViewActivity.class);
						intent.putExtra("url", item.getXiaoeAddress());
						intent.putExtra("title", item.getActivityTitle());
						intent.putExtra("token_key", token_key);
						intent.putExtra("token_value", token_value);
						context.startActivity(intent);
					}else{
						Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * mark is accepted but not read. The message text and orderNo are the only inputs that shape
	 * the dialog.
	 */
	public void showConfirmDialog(String msg, int mark, String orderNo) {
		dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
		TextView contentText = (TextView) dialogView.findViewById(com.mobile.auth.R.id.content);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView sure = (TextView) dialogView.findViewById(R.id.sure);
		contentText.setText(msg);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses whatever dialog the field holds at click time, which is the one
				// created below.
				dialog.dismiss();
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				requestCancel(orderNo);
			}
		});
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		dialog.show();
		// The content view is set after show() because AlertDialog builds its own layout while
		// showing. A view set before that point would be replaced.
		dialog.setContentView(dialogView);
	}

	/**
	 * Sends userId, orderId and a fixed reason. The progress dialog stays up until one of the
	 * callbacks posts message 1 to the handler.
	 */
	public final void requestCancel(final String orderNo) {
		loading = true;
		showProgress();
		String url = "https://api.app.example/apiv3/app/a2i/ec2/enroll/cancel";
		url = UrlBuilder.appendAppParams(url);

		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("orderId", orderNo);
		params.put("cancelReason", "用户自己取消订单");
		new AuthRequest(context, Request.Method.POST, url, "enroll_cancel",params,"",false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				loading = false;
				// Sends what = 1 with true as obj. The handler checks only what.
				handler.sendMessage(handler.obtainMessage(1,true));
				Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String result) {
				Log.i("enrollCancel {}",result);
				loading = false;
				try {
					JSONObject json = new JSONObject(result);

					Integer code = json.getInt("code");
					// Both branches toast the server's message. Only code 0 also updates the local
					// row, so a refused cancel leaves the list unchanged.
					switch (code) {
						case 0: {
							Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
							markCancelled(orderNo);
							break;
						}
						default:
							Toast.makeText(context, json.getString("message"), Toast.LENGTH_SHORT).show();
							break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, context.getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
				}
				// Placed after the try block so the progress dialog is dismissed whether or not
				// the reply parsed.
				handler.sendMessage(handler.obtainMessage(1,true));
			}
		};
	}

	/**
	 * setCancelable(false) keeps the user from dismissing the dialog by hand, so only handler
	 * message 1 closes it.
	 */
	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
		}
		progressDialog.setCancelable(false);
		progressDialog.setMessage("提交中...");
		progressDialog.show();
	}
	/**
	 * Reports a course start with the order id, device build strings, Android release, the app
	 * version resource and a fixed "Android" source. The reply is only logged, and errors are only
	 * printed.
	 */
	public void startCourse(Enroll item){
		Log.i("startCourse","startCourse");
		final String devicename = Build.BRAND + "";
		final String devicemodel = Build.PRODUCT + "";
		final String deviceversion = Build.VERSION.RELEASE + "";
		Map<String, String> params = new HashMap<String, String>();
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		params.put("orderId", String.valueOf(item.getId()));
		params.put("devicename", String.valueOf(devicemodel ));
		params.put("devicemodel", String.valueOf(devicename));
		params.put("deviceversion", String.valueOf(deviceversion ));
		params.put("appversion",context.getString(R.string.app_version_name));
		params.put("source","Android");

		String authUrl = "https://api.app.example/apiv3/app/a2i/ec2/enroll/start";
		String url = UrlBuilder.appendAppParams(authUrl);

		new AuthRequest(context, Request.Method.POST, url, "ajaxStartCourse",params,"",false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
			}
			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				}
		};
	}
    /**
     * orderNo holds the enrollment id as decimal text. It must fit in a long, or Long.valueOf
     * throws. Only the first match changes, and the refresh redraws the row with no action
     * buttons.
     */
    public void markCancelled(String orderNo ){
        for (int i = 0; i < enrolls.size(); i++) {
			// getId() must not be null, since it is unboxed. If no row matches, nothing changes
			// and the list is not redrawn.
			if (enrolls.get(i).getId().longValue() == Long.valueOf(orderNo).longValue()) {
                enrolls.get(i).setStatus("2");
                enrolls.get(i).setStatusName("已取消");
                notifyDataSetChanged();
				break;
            }
        }
    }


    /**
     * Holds the row views found once per inflated row. Fields that getView never assigns stay
     * null.
     */
    public static class ViewHolder {
        public TextView title;
        public TextView count;
        public TextView price;
        public TextView payStatus;
        public TextView orderNo;
        public TextView teacher;
        public TextView place;
        public TextView grade;

        public TextView category;
        public TextView category2;
        public TextView category3;
        public TextView category4;
        public TextView category5;
        public TextView categoryValue;
        public TextView distance;
        public LinearLayout ll;
        public LinearLayout mainOrderLayout;
        public TextView payHalf;
        public TextView startDate;
        public ImageView image3;
        public TextView badge;

		public TextView enrollTime;
        public TextView delete;
        public TextView rebuy;

        public TextView repay2;
        public TextView cancel;
        public TextView pay;

        public TextView repay;
        public TextView refund;

        public TextView start;
        public TextView study;
        public TextView clock;

        public TextView xiaoeCourse;
        public TextView xiaoeLink;

        public ImageView detailImage;

		public RelativeLayout contentLayout;

    }

}
