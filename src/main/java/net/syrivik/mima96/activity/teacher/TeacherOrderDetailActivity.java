/*
 * Shows one guide order, fetched by the "id" extra, and lets the user act on it. onCreate finds
 * the views, wires the buttons and calls loadOrderDetail. A successful load maps the order and
 * guide with Jackson, fills the screen through bindOrderData and updateButtons, then calls
 * getPrice for the score and balance deductions. Cancel, delete and finish first pass through the
 * confirm dialog, which calls cancelOrder, deleteOrder or finishOrder. Each of these raises a busy
 * flag that the click handlers check, and shows the shared progressDialog, which dismissHandler
 * later closes; a successful cancel or finish reloads the detail, while a delete broadcasts
 * "order_list_refresh" and closes the screen.
 */
package net.syrivik.mima96.activity.teacher;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.annotation.Nullable;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayActivity;
import net.syrivik.mima96.activity.TeacherRateActivity;
import net.syrivik.mima96.domain.GuideOrder;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.Product;
import net.syrivik.mima96.ui.RoundHomeImgView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DateUtils;

import enums.OrderType;

import androidx.core.app.ActivityCompat;

import ly.count.android.sdk.Countly;

/**
 * The order and guide fields stay null until the first successful loadOrderDetail, and the click
 * handlers read them without null checks, so every action here assumes a detail load has
 * completed.
 */
public class TeacherOrderDetailActivity extends Activity {

	/**
	 * The only Message.what value dismissHandler acts on; messages with any other what are
	 * ignored.
	 */
	public static final int MSG_DISMISS_DIALOG = 1;

	public ImageButton backButton;
	public RelativeLayout contentLayout;
	public ScrollView scrollView;
	public RelativeLayout payLayout;
	public RelativeLayout payDetailLayout;
	public TextView payButton;
	public TextView cancelOrderButton;
	
	public RelativeLayout consultLayout;
	public RelativeLayout consultDetailLayout;
	public RelativeLayout refundLayout;
	
	public RelativeLayout cancelLayout;
	public RelativeLayout cancelDetailLayout;
	public TextView rebuyButton;
	public TextView deleteButton;
	
	public RelativeLayout orderLayout;
	public RelativeLayout orderDetailLayout;
	public TextView buyAgainButton;
	public TextView rateButton;
	public TextView finishButton;
	public TextView consultButton;
	public RelativeLayout guideLayout;
	public RoundHomeImgView guideImage;
	public TextView guideNameView;
	public TextView guideIntroView;
	public LinearLayout priceLayout;
	public TextView priceView;
	public TextView scoreView;
	public TextView balanceView;
	public TextView payAmountView;
	public TextView customerNameView;
	public TextView genderView;
	public TextView birthdayView;
	public TextView phoneView;
	public TextView describeView;
	
	public TextView guideLabel;
	public RelativeLayout serviceLayout;
	public TextView orderNameView;
	public TextView yuyueTimeView;
	public TextView orderNumberView;
	public TextView orderCreateTimeView;
	public TextView moneyView;
	
	public TextView refundView;
	public TextView gotoRefundView;
	
	public ProgressBar progressBar;
	
    /**
     * Set by getPrice: the score deduction in currency units (canScore divided by 100), or 0 when
     * the server reports scores as unsupported or missing.
     */
    public double scoreDeduction;
    /**
     * Set by getPrice from the server's balance, or 0 when balance use is unsupported or absent.
     */
    public double balanceAmount;
    /**
     * Order amount minus scoreDeduction, then minus balanceAmount; sub floors each step at zero,
     * so this is never negative.
     */
    public double payAmount;
    
	/**
	 * Both are replaced wholesale on every successful detail load, including the reloads after
	 * cancel and finish.
	 */
	public GuideOrder order;
	public GuidesNew guide;

	/**
	 * Filled by loadRateTags from the first five entries of the server's tagsList, in order, and
	 * passed to the rating screen as des1 to des5; they are cleared before each fill.
	 */
	public ArrayList<String> rateTags1 = new ArrayList<String>();
	public ArrayList<String> rateTags2 = new ArrayList<String>();
	public ArrayList<String> rateTags3 = new ArrayList<String>();
	public ArrayList<String> rateTags4 = new ArrayList<String>();
	public ArrayList<String> rateTags5 = new ArrayList<String>();

	/**
	 * Busy flags: each is set true when its request starts and reset in both callbacks; the
	 * cancel, delete, finish and rate handlers read the matching flag to refuse a repeat tap while
	 * a request is in flight.
	 */
	public boolean submitting = false;
	public boolean deleting = false;
	public boolean finishingOrder = false;
	public boolean loadingTags = false;
	public boolean cancelling = false;
	
	/**
	 * One dialog shared by every action; showDialg creates it lazily and reuses it, and
	 * dismissHandler is the code path that closes it.
	 */
	public ProgressDialog progressDialog;

	public Context context;

	public String orderNo;
	
	public int orderId;
	
	public String tempText;
	
	public DisplayImageOptions imageOptions;

	public Member currentMember;

	/**
	 * A Handler built with no Looper binds to the thread that creates it, here the main thread
	 * during construction, so the dismiss runs on the UI thread whatever thread sends the message.
	 */
	public Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The isShowing check makes a late or duplicate dismiss message harmless; the boolean
			// obj sent with the message is never read.
			if (msg.what == MSG_DISMISS_DIALOG && progressDialog != null
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};
	
	public AlertDialog dialog;
	public View dialogView;

	/**
	 * Order matters here: context must be set before the listeners and request callbacks use it,
	 * and the views must be found before loadOrderDetail, whose callbacks write to them.
	 */
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.teacher_order_detail_activity);
		
		// The same placeholder is shown while the guide image loads and when it fails, and images
		// are cached in memory and on disk; bindOrderData passes these options to ImageLoader.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.mzy_list_load).showImageOnFail(R.drawable.mzy_list_load).cacheInMemory(true).cacheOnDisk(true).build();
		
		this.context = this;

		Intent intent = getIntent();
		// A missing extra gives 0, and the detail request is then sent for order id 0.
		orderId = intent.getIntExtra("id", 0);
		
		currentMember = CrashApplication.getInstance().getCurrentUser();

		initViews();
		setClickListeners();
		
		loadOrderDetail(orderId);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Paired with onStop so Countly sees each visible session of this screen start and end.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Each cast must match the widget type in teacher_order_detail_activity; a mismatch throws
	 * ClassCastException as soon as the activity opens.
	 */
	public final void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		contentLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		
		payLayout = (RelativeLayout) findViewById(R.id.relativeLayout_pay);
		payDetailLayout = (RelativeLayout) findViewById(R.id.linearLayout_pay);
		payButton = (TextView) findViewById(R.id.goto_pay);
		cancelOrderButton = (TextView) findViewById(R.id.cancel_order);
		
		consultLayout = (RelativeLayout) findViewById(R.id.relativeLayout_zixun);
		consultDetailLayout = (RelativeLayout) findViewById(R.id.linearLayout_zixun);
		refundLayout = (RelativeLayout) findViewById(R.id.relativeLayout_refund);
		
		cancelLayout = (RelativeLayout) findViewById(R.id.relativeLayout_cancel);
		cancelDetailLayout = (RelativeLayout) findViewById(R.id.linearLayout_cancel);
		rebuyButton = (TextView) findViewById(R.id.rebuy);
		deleteButton = (TextView) findViewById(R.id.delete);
		
		orderLayout = (RelativeLayout) findViewById(R.id.relativeLayout_order);
		orderDetailLayout = (RelativeLayout) findViewById(R.id.linearLayout_order);
		buyAgainButton = (TextView) findViewById(R.id.buy_again);
		rateButton = (TextView) findViewById(R.id.rate);
		finishButton = (TextView) findViewById(R.id.finish);
		consultButton = (TextView) findViewById(R.id.order_duihua);
		
		guideLayout = (RelativeLayout) findViewById(R.id.relativeLayout_guide);
		guideImage = (RoundHomeImgView) findViewById(R.id.guide_img);
		guideNameView = (TextView) findViewById(R.id.guide_name);
		guideIntroView = (TextView) findViewById(R.id.guide_intro);
		priceLayout = (LinearLayout) findViewById(R.id.linearLayout_price);
		priceView = (TextView) findViewById(R.id.price);
		scoreView = (TextView) findViewById(R.id.score);
		balanceView = (TextView) findViewById(R.id.balance);
		payAmountView = (TextView) findViewById(R.id.payAmount);
		customerNameView = (TextView) findViewById(R.id.name);
		genderView = (TextView) findViewById(R.id.gender);
		birthdayView = (TextView) findViewById(R.id.birthday);
		phoneView = (TextView) findViewById(R.id.phone);
		describeView = (TextView) findViewById(R.id.describe);
		guideLabel = (TextView) findViewById(R.id.guide);
		orderNameView = (TextView) findViewById(R.id.order_name);
		yuyueTimeView = (TextView) findViewById(R.id.yuyue_time);
		orderNumberView = (TextView) findViewById(R.id.order_number);
		orderCreateTimeView = (TextView) findViewById(R.id.order_create_time);
		moneyView = (TextView) findViewById(R.id.money);
		
		refundView = (TextView) findViewById(R.id.refund);
		gotoRefundView = (TextView) findViewById(R.id.goto_refund);
		
		serviceLayout = (RelativeLayout) findViewById(R.id.relativeLayout_kefu);
	}
		
	public final void setClickListeners() {
		// Broadcasts before finishing so that any receiver registered for "order_list_refresh" can
		// reload its list when the user leaves this screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setAction("order_list_refresh");
				sendBroadcast(intent);
				finish();
			}
		});
		
		serviceLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The same fixed number is dialled in onRequestPermissionsResult after the
				// permission is granted, so the two literals must stay the same.
				callPhone("4000000000");
			}
		});
		
		guideLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Types "2" and "3" open the teacher page by the guide's user id plus the order
				// type; every other type opens it by the guide's own id, with the subcompany id
				// and company name as extras.
				if ("2".equals(order.getType())) {
					Intent intent = new Intent(context, TeacherInforActivity.class);
					intent.putExtra("id", guide.getUserId());
					intent.putExtra("type", order.getType());
					startActivity(intent);
				} else if ("3".equals(order.getType())) {
					Intent intent = new Intent(context, TeacherInforActivity.class);
					intent.putExtra("id", guide.getUserId());
					intent.putExtra("type", order.getType());
					startActivity(intent);
				} else {
					Intent intent = new Intent(context, TeacherInforActivity.class);
					intent.putExtra("id", guide.getId());
					intent.putExtra("companyId", guide.getSubcompanyId());
					intent.putExtra("title", guide.getCompanyName());
					startActivity(intent);
				}
			}
		});
		
		payButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The appointment time and the current time (formatted in GMT+08:00 by
				// formatCurrentTime) go to DateUtils.minutesBetween; the pay screen opens only
				// when that returns a negative value, and otherwise the consult_order_last message
				// is shown.
				if (NetworkUtils.isNetworkAvailable(context)) {
					String t1 = order.getYuyueDatetime();
					String t2 = formatCurrentTime();
					int minutes = DateUtils.minutesBetween(t1, t2);
					if (minutes < 0) {
						// The order amount is used as both price and original price, and the order
						// type is GUIDE_PAY; PayActivity receives the Product serialised under the
						// key "product".
						Product product = new Product();
						product.setId(String.valueOf(order.getGuideId()));
						product.setOrderId(String.valueOf(order.getId()));
						product.setSubject(order.getServiceName());
						product.setBody(order.getServiceName());
						product.setPrice(String.valueOf(order.getAmount()));
						product.setOrginPrice(String.valueOf(order.getAmount()));
						product.setOrderType(OrderType.GUIDE_PAY.getValue());
						Intent intent = new Intent(context, PayActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("product", product);
						intent.putExtras(bundle);
						startActivity(intent);
					} else{
		            	Toast.makeText(context, getString(R.string.consult_order_last), Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		cancelOrderButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {				
				if (NetworkUtils.isNetworkAvailable(context)) {
					// A tap while a cancel is in flight only shows a toast; otherwise the confirm
					// dialog opens with flag 1, which routes to cancelOrder.
					if (cancelling) {
						Toast.makeText(context, "正在取消订单，请勿重复点击", Toast.LENGTH_SHORT).show();
					} else {
						dialog("订单取消后不可恢复，您确定要进行取消操作吗", 1);
					}		
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
		});
		
		rebuyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// Rebooking opens the booking screen for the same guide id and order type;
					// buyAgainButton below does the same.
					Intent intent = new Intent(context, TeacherOrderActivity.class);
					intent.putExtra("userId", order.getGuideId());
					intent.putExtra("type", order.getType());
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
            }
        });
		
		deleteButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (deleting) {
						Toast.makeText(context, "正在删除订单，请勿重复点击", Toast.LENGTH_SHORT).show();
					} else {
						// Flag 2 makes the confirm dialog call deleteOrder.
						dialog("订单删除后不可恢复，您确定要进行删除操作吗", 2);
					}
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
        });
		
		consultButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/start_consultation";
					url = UrlBuilder.appendAppParams(url);
					Map<String, String> map = new HashMap<String, String>();
					// The body carries the logged-in user id and the order number; the request
					// name passed to AuthRequest is "/order/start_consultation".
					map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
					map.put("orderno", order.getOrderno());
					new AuthRequest(context, Request.Method.POST, url, "/order/start_consultation", map, "", false) {		
						@Override
						public void onError(VolleyError error) {
							error.printStackTrace();
						}				
						@Override
						public void onSuccess(String response) {
							try {
			                    // Any response body that parses as JSON shows the same toast
			                    // without reading its code; a body that is not JSON only prints
			                    // the exception, and network errors are only logged.
			                    JSONObject obj = new JSONObject(response);
			                    Toast.makeText(context, "在线咨询功能升级中", Toast.LENGTH_SHORT).show();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					};
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
            }
        });
		
		buyAgainButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					Intent intent = new Intent(context, TeacherOrderActivity.class);
					intent.putExtra("userId", order.getGuideId());
					intent.putExtra("type", order.getType());
					startActivity(intent);
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
            }
        });
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					// loadRateTags does the rest: it fetches the tag lists and then opens the
					// rating screen.
					if (loadingTags) {
						Toast.makeText(context, "正在请求数据，请勿重复点击", Toast.LENGTH_SHORT).show();
					} else {
						loadRateTags();
					}				
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
            }
        });
		
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (finishingOrder) {
						Toast.makeText(context, "正在结束订单，请勿重复点击", Toast.LENGTH_SHORT).show();
					} else {
						// Flag 3 makes the confirm dialog call finishOrder.
						dialog("您确定要完成订单吗?", 3);
					}
				} else {
					Toast toast = Toast.makeText(context, "请检查你的网络设置", Toast.LENGTH_SHORT);
					toast.show();
				}
			}
        });
	}
	
	/**
	 * Used on the first load and again as a refresh after cancel, finish or submit. On failure
	 * only the progress bar is hidden, so earlier content, if any, stays on screen.
	 */
	public final void loadOrderDetail(int orderId) {
        String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/get/" + orderId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "order_detail", false) {
            @Override
            public void onError(VolleyError error) {
                progressBar.setVisibility(View.GONE);
                error.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                progressBar.setVisibility(View.GONE);
                try {
                    JSONObject obj = new JSONObject(response);
                    // A non-zero code shows the server's message, and the content layouts keep
                    // whatever visibility they already had.
                    if (obj.getInt("code") == 0) {
                    	
                    	scrollView.setVisibility(View.VISIBLE);
                    	contentLayout.setVisibility(View.VISIBLE);
                    	
                        final ObjectMapper mapper = new ObjectMapper();
                        // Extra fields in the server JSON are ignored rather than failing the
                        // mapping into GuideOrder and GuidesNew.
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject result = obj.getJSONObject("data");
                        JSONObject orderObj = result.getJSONObject("order");
                        JSONObject guideObj = result.getJSONObject("guide");
                        
                        // If data, order or guide is missing, or the mapping fails, the catch
                        // below only prints the exception; the views have already been made
                        // visible by then but hold no new data.
                        order = mapper.readValue(orderObj.toString(), GuideOrder.class);
                    	guide = mapper.readValue(guideObj.toString(), GuidesNew.class);
                    	
                    	// bindOrderData runs before getPrice because the pay total computed in
                    	// getPrice reads order.getAmount().
                    	bindOrderData();
                    	
                    	// Passes the id that was requested, which is this method's parameter and
                    	// not the orderId field; after submitOrder they differ.
                    	getPrice(orderId);
                    } else {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
	}
	
	/**
	 * Posts a new order that copies the contact, service and appointment fields of the current
	 * order, with the current guide's user id as guide_id and source "Android", then loads the
	 * created order by the id the server returns.
	 */
	public final void submitOrder() {
		// Sets the flag and shows the progress dialog before the request goes out; both callbacks
		// reset the flag and send the dismiss message.
		submitting = true;
		showDialg();
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", "" + CrashApplication.getInstance().getUid());
		map.put("name", order.getName());
		map.put("mobilephone", order.getMobilephone());
		map.put("guide_id", "" + guide.getUserId());
		map.put("type", order.getType());
		map.put("gender", order.getGender());
		map.put("birthday", order.getBirthday());
		map.put("service_category", order.getServiceCategory());
		map.put("service_name", order.getServiceName());
		map.put("time_category", order.getTimeCategory());
		map.put("yuyue_date", order.getYuyueDate());
		map.put("yuyue_time", order.getYuyueTime());
		map.put("amount", "" + order.getAmount());
		map.put("source", "Android");
		map.put("remark", order.getRemark());
		map.put("question_type", order.getQuestionType());
		String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/add";
		url = UrlBuilder.appendAppParams(url);
		// 执行异步请求
		new AuthRequest(context, Request.Method.POST, url, "guide_order_add", map, "", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				submitting = false;
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
            	Toast toast = Toast.makeText(context, "预约失败", Toast.LENGTH_SHORT);
				toast.show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("result=", response);
				submitting = false;
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
				try {
					JSONObject obj = new JSONObject(response);
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					if (obj.getInt("code") == 0) {
						JSONObject result = obj.getJSONObject("data");
						JSONObject orderObj = result.getJSONObject("order");
						// Loads the newly created order; from then on the screen shows that order
						// instead of the one this activity was opened with.
						loadOrderDetail(orderObj.getInt("id"));
					} else {
						Toast toast = Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT);
						toast.show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	public final String formatTimestamp(long timestamp) {
		// A new formatter on each call avoids sharing SimpleDateFormat, which is not thread-safe.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone;
		// The zone is fixed at GMT+08:00 whatever the device zone, so an instant at midnight UTC
		// formats with a time of 08:00:00.
		timeZone = TimeZone.getTimeZone("GMT+08:00");
		sdf.setTimeZone(timeZone);
		return sdf.format(new Date(timestamp));
	}
	
	public final String formatCurrentTime() {
		// Same pattern and zone as formatTimestamp, so this string can be compared with server
		// times in that format; the pay handler passes it to DateUtils.minutesBetween.
		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		TimeZone timeZone;
		timeZone = TimeZone.getTimeZone("GMT+08:00");
		sdf.setTimeZone(timeZone);
		Date currentDate = new Date(System.currentTimeMillis());
		return sdf.format(currentDate);
	}
	
	public final void dialPhone(String phone) {
		Intent intent = new Intent();
		// ACTION_CALL places the call without showing the dialer, so the CALL_PHONE permission
		// must already be granted; otherwise startActivity throws SecurityException, which is why
		// callPhone checks first.
		intent.setAction("android.intent.action.CALL");
		intent.setData(Uri.parse("tel:" + phone));
		startActivity(intent);
	}

	/**
	 * Dials through reflection: it looks up the getITelephony method on TelephonyManager, makes it
	 * accessible, invokes it, then finds a dial(String) method on the returned object's class and
	 * invokes that with the number.
	 */
	public final void dialWithTelephony(String number) {
		Method method_getService = null;
		try {
			method_getService = TelephonyManager.class.getDeclaredMethod("getITelephony");
			method_getService.setAccessible(true);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		try {
			// Every reflective failure caught below only prints a stack trace, so a failed dial
			// gives the user no feedback.
			TelephonyManager tManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

			// get telephony
			Object telephonyOBJ = method_getService.invoke(tManager);

			// begin to dial
			Method method_dial = telephonyOBJ.getClass().getDeclaredMethod("dial", String.class);
			method_dial.invoke(telephonyOBJ, number);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts a cancel request for the current order number; the flag and the progress dialog stay
	 * up until a callback runs.
	 */
	public final void cancelOrder() {
		cancelling = true;
		showDialg();
    	String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/cancel_order";
		url = UrlBuilder.appendAppParams(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
		map.put("orderno", order.getOrderno());
		new AuthRequest(context, Request.Method.POST, url, "order/cancel_order", map, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				cancelling = false;
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
				// Network errors reset the flag, close the progress dialog and show the
				// consult_cancel_failed message.
				Toast.makeText(context, getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String response) {
				cancelling = false;
				try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        // Reloads by the id of the order held now, so the screen and its buttons
                        // reflect the cancelled state.
                        loadOrderDetail(order.getId());
                    } else {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(context, getString(R.string.consult_cancel_failed), Toast.LENGTH_SHORT).show();
				}
				// Sent after the try so the progress dialog closes on every path through
				// onSuccess, whether the code was zero, non-zero or the JSON failed to parse.
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
			}
		};
    }
	
	/**
	 * Deletes by the order id in the URL path with a GET; unlike cancel and finish, a network
	 * error closes the progress dialog without any toast.
	 */
	public final void deleteOrder() {
		deleting = true;
		showDialg();
		String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/delete/" + order.getId();
        url = UrlBuilder.appendAppParams(url);
        Log.i("url=", url);
        new AuthRequest(context, Request.Method.GET, url, "order_delete", false) {
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                deleting = false;
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
            }
            @Override
            public void onSuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                deleting = false;
                dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
                try {
                    JSONObject obj = new JSONObject(response);
                    // On success the screen closes after telling list receivers to refresh, since
                    // the order no longer exists to be shown.
                    if (obj.getInt("code") == 0) {
                        Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent();
        				intent.setAction("order_list_refresh");
        				sendBroadcast(intent);
        				finish();
                    } else {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
	}
	
	/**
	 * Same flow as cancelOrder against the finish endpoint: post the user id and order number, and
	 * on code 0 toast and reload the detail so updateButtons can switch panels.
	 */
	public final void finishOrder() {
		finishingOrder = true;
		showDialg();
    	String url = "https://api.service.example/apiv3/app/a2i/oc/guide/order/finish_order";
		url = UrlBuilder.appendAppParams(url);
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", String.valueOf(CrashApplication.getInstance().getUid()));
		map.put("orderno", order.getOrderno());
		new AuthRequest(context, Request.Method.POST, url, "order/finish_order", map, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				finishingOrder = false;
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
			}
			@Override
			public void onSuccess(String response) {
				finishingOrder = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    int code = obj.getInt("code");
                    if (code == 0) {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                        loadOrderDetail(order.getId());
                    } else {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// As in cancelOrder, the dismiss follows the try so it happens whether or not
				// parsing succeeded.
				dismissHandler.sendMessage(dismissHandler.obtainMessage(MSG_DISMISS_DIALOG, true));
			}
		};
    }
	
	/**
	 * The button panels are set first from the order's status fields, then the guide header and
	 * the order and customer fields are filled from the mapped objects.
	 */
	public final void bindOrderData() {
		updateButtons();
		guideNameView.setText(guide.getName());
		guideIntroView.setText(guide.getHonor());
		ImageLoader.getInstance().displayImage(guide.getCoverPath(), guideImage, imageOptions);
		
		guideLabel.setText(guide.getName());
		// The service name gets a suffix appended.
		orderNameView.setText(order.getServiceName() + "一次");
		yuyueTimeView.setText(order.getYuyueDatetime());
		
		orderNumberView.setText(order.getOrderno());
		orderCreateTimeView.setText(order.getCreatedAt());
		// The amount is shown with its default string form after the currency sign, with no
		// rounding.
		moneyView.setText("¥" + order.getAmount());
		
		customerNameView.setText(order.getName());
		// Only "M" maps to the male label; any other value, null included, shows the female label.
		if ("M".equals(order.getGender())) {
			genderView.setText("男");
		} else {
			genderView.setText("女");
		}
		birthdayView.setText(order.getBirthday());
		phoneView.setText(order.getMobilephone());
		describeView.setText(order.getRemark());
	}
	
	/**
	 * Picks one panel set from payment status and order status, testing the branches in order.
	 * Payment/status pairs 0/0 show the pay panel; 0/2, 1/0 and 1/2 show the cancel panel; 1/1
	 * shows the consult panel and the refund row; status 3 with rate status 0 shows the
	 * finished-order panel.
	 */
	public final void updateButtons() {
		if ("0".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {
			payLayout.setVisibility(View.VISIBLE);
			payDetailLayout.setVisibility(View.VISIBLE);
			cancelLayout.setVisibility(View.GONE);
			cancelDetailLayout.setVisibility(View.GONE);
			consultLayout.setVisibility(View.GONE);
			consultDetailLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			orderDetailLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.GONE);
		} else if ("0".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {
			payLayout.setVisibility(View.GONE);
			payDetailLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			cancelDetailLayout.setVisibility(View.VISIBLE);
			consultLayout.setVisibility(View.GONE);
			consultDetailLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			orderDetailLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.GONE);
		} else if ("1".equals(order.getPaymentStatus()) && "0".equals(order.getStatus())) {
			payLayout.setVisibility(View.GONE);
			payDetailLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			cancelDetailLayout.setVisibility(View.VISIBLE);
			consultLayout.setVisibility(View.GONE);
			consultDetailLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			orderDetailLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.GONE);
		} else if ("1".equals(order.getPaymentStatus()) && "1".equals(order.getStatus())) {
			payLayout.setVisibility(View.GONE);
			payDetailLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			cancelDetailLayout.setVisibility(View.GONE);
			consultLayout.setVisibility(View.VISIBLE);
			consultDetailLayout.setVisibility(View.VISIBLE);
			orderLayout.setVisibility(View.GONE);
			orderDetailLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.VISIBLE);
		} else if ("1".equals(order.getPaymentStatus()) && "2".equals(order.getStatus())) {
			payLayout.setVisibility(View.GONE);
			payDetailLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.VISIBLE);
			cancelDetailLayout.setVisibility(View.VISIBLE);
			consultLayout.setVisibility(View.GONE);
			consultDetailLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.GONE);
			orderDetailLayout.setVisibility(View.GONE);
			refundLayout.setVisibility(View.GONE);
		} else if ("3".equals(order.getStatus()) && "0".equals(order.getRateStatus())) {
			payLayout.setVisibility(View.GONE);
			payDetailLayout.setVisibility(View.GONE);
			cancelLayout.setVisibility(View.GONE);
			cancelDetailLayout.setVisibility(View.GONE);
			consultLayout.setVisibility(View.GONE);
			consultDetailLayout.setVisibility(View.GONE);
			orderLayout.setVisibility(View.VISIBLE);
			orderDetailLayout.setVisibility(View.VISIBLE);
			refundLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Fetches the rating tags for this user and order number, then opens TeacherRateActivity with
	 * the order number, the guide image and the five tag lists; only a code 0 response opens it.
	 */
	public final void loadRateTags() {
		loadingTags = true;
		// The user id and the order number are path segments, so an order number containing a
		// slash would change the path.
		String url = "https://api.service.example/apiv3/app/a2i/guide/rate/tags_list/" 
        		+ CrashApplication.getInstance().getUid() + "/" + order.getOrderno();
		url = UrlBuilder.appendAppParams(url);
		new AuthRequest(context, Request.Method.GET, url, "rate/tags_list", false) {
			@Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                loadingTags = false;
            }
			@Override
            public void onSuccess(String response) {
				loadingTags = false;
                try {
                    JSONObject obj = new JSONObject(response);
                    if (obj.getInt("code") == 0) {
                    	// Cleared first so that repeated taps replace the tags instead of adding
                    	// to them.
                    	rateTags1.clear();
            			rateTags2.clear();
            			rateTags3.clear();
            			rateTags4.clear();
            			rateTags5.clear();
            			
            			ObjectMapper mapper = new ObjectMapper();
                        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                        JSONObject dataObj = obj.getJSONObject("data");
                        JSONArray tagArray = dataObj.getJSONArray("tagsList");
                        for (int j = 0; j < tagArray.length(); j++) {
    						// Each element is turned into text and stripped of quotes and
    						// brackets; an element holding the array ["a","b"] becomes the text
    						// a,b and then the tags a and b.
    						String text = tagArray.get(j).toString();
    						String regEx = "\"";
    						Pattern p = Pattern.compile(regEx);
    						Matcher m = p.matcher(text);
    						text = m.replaceAll(""); // 替换掉引号
    						regEx = "]";
    						p = Pattern.compile(regEx);
    						m = p.matcher(text);
    						text = m.replaceAll(""); // 替换掉右中括号
    						regEx = "\\[";
    						p = Pattern.compile(regEx);
    						m = p.matcher(text);
    						text = m.replaceAll(""); // 替换掉左中括号
    						// A tag that itself holds a comma, quote or bracket is split or
    						// changed by these steps, and an empty array [] becomes a single empty
    						// tag, because splitting an empty string yields one empty element.
    						String [] s = text.split(",");
    						// Elements 0 to 4 fill rateTags1 to rateTags5; elements past the fifth
    						// are ignored, and lists with no matching element stay empty.
    						if (j == 0) {
    							for (int i = 0; i < s.length; i++) {
    								rateTags1.add(s[i]);
    							}
    						}
    						if (j == 1) {
    							for (int i = 0; i < s.length; i++) {
    								rateTags2.add(s[i]);
    							}
    						}
    						if (j == 2) {
    							for (int i = 0; i < s.length; i++) {
    								rateTags3.add(s[i]);
    							}
    						}
    						if (j == 3) {
    							for (int i = 0; i < s.length; i++) {
    								rateTags4.add(s[i]);
    							}
    						}
    						if (j == 4) {
    							for (int i = 0; i < s.length; i++) {
    								rateTags5.add(s[i]);
    							}
    						}
    					}
                        
                        // Started from inside the success callback, so the rating screen opens
                        // only after the tags have arrived.
                        Intent intent = new Intent(context, TeacherRateActivity.class);
                		intent.putExtra("orderno", order.getOrderno());
                		intent.putExtra("img", guide.getCoverPath());
                		intent.putStringArrayListExtra("des1", rateTags1);
                		intent.putStringArrayListExtra("des2", rateTags2);
                		intent.putStringArrayListExtra("des3", rateTags3);
                		intent.putStringArrayListExtra("des4", rateTags4);
                		intent.putStringArrayListExtra("des5", rateTags5);
                		startActivity(intent);
                    } else {
                    	Toast.makeText(context, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                	// The flag was already cleared at the top of onSuccess; this only matters if
                	// that assignment were moved.
                	loadingTags = false;
                    e.printStackTrace();
                }
            }
		};
	}
    
    /**
     * Dials the number directly once CALL_PHONE is held; otherwise it asks for the permission with
     * request code 1, and onRequestPermissionsResult dials after the user grants it.
     */
    public void callPhone(String phoneNumber) {
    	if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.M)) {
	        // 版本大于6.0
	        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
	                != PackageManager.PERMISSION_GRANTED) {
	            // On API 23 and above, a missing permission always leads to the system request,
	            // with no rationale check.
	            ActivityCompat.requestPermissions(this, new String[]
	                    {Manifest.permission.CALL_PHONE}, 1);
	        } else {
	        	dialPhone(phoneNumber);
	        }
		} else {
			// 版本小于6.0
	        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE)
	                != PackageManager.PERMISSION_GRANTED) {
	            // Below API 23, when a rationale should be shown, the user is sent to this app's
	            // system settings page to grant the permission by hand.
	            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
	                    Manifest.permission.CALL_PHONE)) {
	                Toast.makeText(context, "请授权！", Toast.LENGTH_LONG).show();
	                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
	                intent.setData(Uri.fromParts("package", getPackageName(), null));
	                startActivity(intent);
	            } else {
	                // 进行权限请求
	                ActivityCompat.requestPermissions((Activity) context,
	                        new String[]{Manifest.permission.CALL_PHONE},
	                        1);
	            }
	        } else {
	        	dialPhone(phoneNumber);
	        }
		}
	}
    
    /**
     * Request code 1 is the one callPhone uses; other codes are ignored.
     */
    @Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, 
			int[] grantResults) {
		switch (requestCode) {
            case 1:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	// Dials the fixed service number rather than the number passed to callPhone,
                	// so it must be kept in step with the caller in setClickListeners.
                	dialPhone("4000000000");
                } else {
                    Toast.makeText(this, getString(R.string.permission_disabled), Toast.LENGTH_LONG).show();
                }
                break;
            default:
            	break;
        }
	}
    
    /**
     * Reuses one ProgressDialog and makes it non-cancelable, so it can be closed only through
     * dismissHandler; if two actions overlap, the first to finish closes the dialog for both.
     */
    public void showDialg() {
		if (progressDialog == null)
			progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("提交中...");
		progressDialog.show();
	}
    
   /**  
    * 提供精确的加法运算。  
    * @param v1 被加数  
    * @param v2 加数  
    * @return 两个参数的和  
    */ 
   public double add(double v1,double v2){  
       // Going through Double.toString gives the shortest decimal form, so 0.1 plus 0.2 returns
       // 0.3 instead of 0.30000000000000004.
       BigDecimal b1 = new BigDecimal(Double.toString(v1));  
       BigDecimal b2 = new BigDecimal(Double.toString(v2));  
       return b1.add(b2).doubleValue();  
   } 

   /**   
    * @param v1 被减数
    * @param v2 减数
    */
   public Double sub(Double v1,Double v2){
        BigDecimal b1 = new BigDecimal(v1.toString());
        BigDecimal b2 = new BigDecimal(v2.toString());
       // A negative difference is clamped to 0.0, so 50.0 minus 80.0 returns 0.0; a null argument
       // throws NullPointerException.
       if(b1.subtract(b2).doubleValue()<0){
           return 0.0;
       }else{
            return b1.subtract(b2).doubleValue();
       }
   }
   /**   
    * 提供（相对）精确的除法运算。当发生除不尽的情况时，由scale参数指 
    * 定精度，以后的数字四舍五入。   
    * @param v1 被除数，   
    * @param v2 除数   
    * @param scale 表示表示需要精确到小数点以后几位。   
    * @return 两个参数的商  
    */  
      public double div(double v1,double v2,int scale){  
          if(scale < 0){  
              throw new IllegalArgumentException(  
              "The scale must be a positive integer or zero");  
          }

          // getPrice calls this with canScore and 100 at scale 2, so 1234 points become 12.34 and
          // 5 divided by 3 rounds half-up to 1.67; a zero divisor throws ArithmeticException from
          // BigDecimal.divide.
          BigDecimal b1=new BigDecimal(Double.toString(v1));  
          BigDecimal b2=new BigDecimal(Double.toString(v2));  
          return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();  
      } 

   /**
    * Builds a fresh confirm dialog on each call and stores it in the dialog and dialogView fields;
    * flag 1 confirms cancelOrder, 2 deleteOrder and 3 finishOrder, and any other flag only closes
    * the dialog.
    */
   public void dialog(String text, final int flag){		
    	dialogView = LayoutInflater.from(context).inflate(R.layout.common_dialog, null);
    	final TextView sure = dialogView.findViewById(R.id.sure);
		final TextView calcel = dialogView.findViewById(R.id.cancel);
		final TextView content = dialogView.findViewById(R.id.content);
		content.setText(text);		
		calcel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				// The dialog closes before the action starts, so the action's progress dialog is
				// not stacked under it.
				dialog.dismiss();				
				if (flag == 1) {
					cancelOrder();
				} else if (flag == 2) {
					deleteOrder();
				} else if (flag == 3) {
					finishOrder();
				}			
			}
		});
		AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.home_dialog);
		dialog = builder.create();
		dialog.show();
		// The custom view is set after show() because AlertDialog builds its own content the first
		// time it is shown, and that would replace a view set earlier.
		dialog.setContentView(dialogView);
    }
   
   /**
    * Requests the payment breakdown for this order with order type guide_orders and the member id,
    * fills the score, balance and pay-amount rows, and hides the price block on any error or
    * non-zero code.
    */
   public void getPrice(int orderId) {
    	String orderType = "guide_orders";
    	String url = "https://api.service.example/apiv3/app/a2i/pay/payorder?user_id=" 
    			+ CrashApplication.getInstance().getMemberId()+ "&order_type=" + orderType + "&order_id=" + orderId;
    	url = UrlBuilder.appendAppParams(url);
    	Log.i("TAG", url);
    	new AuthRequest(context, Request.Method.GET, url, "pay_payorder", false) {
		    @Override
		    public void onError(VolleyError error) {
		        error.printStackTrace();
		        priceLayout.setVisibility(View.GONE);
		    }
		
		    @Override
		    public void onSuccess(String response) {
		        Log.i("TAG", "onMySuccess: " + response);
		        try {
					final ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject obj = new JSONObject(response);
		            // org.json getString turns a numeric code into text, so both 0 and "0" from
		            // the server pass this check.
		            if ("0".equals(obj.getString("code"))) {
		            	priceLayout.setVisibility(View.VISIBLE);
		            	JSONObject dataObj = obj.getJSONObject("data");
		            	// isNull is true for a missing key as well as for JSON null, so getBoolean
		            	// is reached only when the key holds a value.
		            	if (dataObj.isNull("isSupportScore") || !dataObj.getBoolean("isSupportScore")) {
		            		scoreDeduction = 0;
		            		scoreView.setText("-\u00a50.00");
		            	} else {
		            		if (dataObj.has("canScore")) {
		            			int canScore = dataObj.getInt("canScore");
		            			// Scores count at 100 per currency unit; 1500 points give a
		            			// deduction of 15.0.
		            			scoreDeduction = div(canScore, 100, 2);
		            		} else {
		            			scoreDeduction = 0;
		                	}
		            		// Appending the double gives its default string, so 15.0 shows as
		            		// -¥15.0 and a missing canScore shows -¥0.0, unlike the -¥0.00 written
		            		// when scores are unsupported.
		            		scoreView.setText("-\u00a5" + scoreDeduction);
		            	}
		            	if (dataObj.isNull("isSupportBalance") || !dataObj.getBoolean("isSupportBalance")) {
		            		balanceAmount = 0;
		            		balanceView.setText("-\u00a50.00");
		            	} else {
		            		if (dataObj.has("balance")) {
		            			// getDouble also accepts a numeric string; a value that cannot be
		            			// read as a number throws, and the catch hides the price block.
		            			balanceAmount = dataObj.getDouble("balance");
		            		} else {
		            			balanceAmount = 0;
		                	}
		            		balanceView.setText("-\u00a5" + balanceAmount);
		            	}
		            	// Each subtraction is floored at zero: an amount of 100 with a 15.0 score
		            	// deduction and a balance of 30 gives 55.0, and a balance of 200 gives
		            	// 0.0.
		            	payAmount = sub(sub(order.getAmount().doubleValue(), scoreDeduction), balanceAmount);
		            	payAmountView.setText("预付款:  \u00a5" + payAmount);
		            } else {
		            	priceLayout.setVisibility(View.GONE);
		            }
		        } catch (Exception e) {
		            e.printStackTrace();
		            // Any parsing or mapping failure hides the whole price block, so rows that
		            // were already filled are not left showing on their own.
		            priceLayout.setVisibility(View.GONE);
		        }
		    }
		};
    }
}
