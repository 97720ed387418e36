/*
 * Binds a list of report orders to list rows and wires each row's pay and report buttons to other
 * screens. getView inflates a new row or reuses a recycled one through a holder kept in the row's
 * tag. It fills either a one-person block (type "1") or a two-person block (type "2"), then sets
 * the pay and report buttons' visibility from the product id, paid-member status and payment
 * status. The pay button opens the payment screen with the order's details as extras. The report
 * button picks a report screen by type and product id; for products 14, 15 and 18 it first posts
 * an authenticated request, and the URL in the JSON reply is opened in a web view.
 */
package order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import app.util.AuthRequest;
import app.util.CurrencyUtil2;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cp.V9AssociateFriendActivity;
import net.syrivik.mima96.activity.cp.V9AssociateJobActivity;
import net.syrivik.mima96.activity.cp.V9AssociateQinmiActivity;
import net.syrivik.mima96.activity.cp.V9CountReportChildVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportQinziVipActivity;
import net.syrivik.mima96.activity.cp.V9CountReportVipActivity;
import net.syrivik.mima96.activity.cp.V9CpReportAnimalActivity;
import net.syrivik.mima96.domain.ReportOrder;

import org.json.JSONObject;

public class ReportOrderAdapter2 extends BaseAdapter {

	private final LayoutInflater inflater;
	/**
	 * The empty list set here is replaced by the constructor's argument, so getCount and getView
	 * read the caller's own list as it changes.
	 */
	private List<ReportOrder> orders = new ArrayList<ReportOrder>();
	private Context context;
	public boolean expanded = false;
	public boolean refreshing = false;
	public boolean hidden = false;

	/**
	 * The context inflates rows, resolves strings and currency symbols, and starts every activity
	 * launched from a row.
	 */
	public ReportOrderAdapter2(Context context, List<ReportOrder> orders) {
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.orders = orders;
	}
	/**
	 * Caches a row's views in the row's tag, so a recycled row is rebound without searching its
	 * view tree again.
	 */
	public static class ReportViewHolder {
		public ImageView avatar;
		public TextView title;
		public TextView payStatus;
		public TextView teacher;
		public TextView price1;
		public TextView price2;
		public TextView name1;
		public TextView name2;
		public TextView name3;
		public TextView birthday1;
		public TextView birthday2;
		public TextView birthday3;
		public TextView pay;
		public TextView report;
		public ImageView icon;
		public RelativeLayout container;
		public TextView note;
		public TextView remark;
		public TextView label;
		public TextView subtitle;

		public LinearLayout linearLayout1;
		public LinearLayout linearLayout2;
		public LinearLayout birthdayLayout;

		public TextView extra1;
		public TextView extra2;
		public TextView extra3;
		public TextView extra4;
		public TextView extra5;
		public TextView extra6;
		public TextView extra7;
		public TextView extra8;
		public TextView detail;
		public TextView summary;
		public TextView caption;
	}

	@Override
	public int getCount()
	{
		return orders.size();
	}


	@Override
	public Object getItem(int position)
	{
		return orders.get(position);
	}


	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so an id names a row slot rather than a particular order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ReportViewHolder holder;
		View v = convertView;

		// A null convertView means there is no row to reuse: inflate one without attaching it to
		// the parent, since the list attaches it, and look up its views once.
		if (v == null) {
			v = inflater.inflate(R.layout.v9_my_order_item_cp,
					parent, false);
			holder = new ReportViewHolder();

			holder.title = (TextView) v.findViewById(androidx.media.R.id.title);
			holder.payStatus = (TextView) v.findViewById(R.id.payStatus);

			holder.teacher = (TextView) v.findViewById(R.id.teacher);
			holder.price1 = (TextView) v.findViewById(R.id.price1);
			holder.price2 = (TextView) v.findViewById(R.id.price2);
			holder.name1 = (TextView) v.findViewById(R.id.name1);
			holder.name2 = (TextView) v.findViewById(R.id.name2);
			holder.name3 = (TextView) v.findViewById(R.id.name3);
			holder.birthday1 = (TextView) v.findViewById(R.id.birthday1);
			holder.birthday2 = (TextView) v.findViewById(R.id.birthday2);
			holder.birthday3 = (TextView) v.findViewById(R.id.birthday3);
			holder.pay = (TextView) v.findViewById(R.id.pay);
			holder.report = (TextView) v.findViewById(R.id.report);
			holder.linearLayout1 = (LinearLayout) v.findViewById(R.id.linearLayout1);
			holder.linearLayout2 = (LinearLayout) v.findViewById(R.id.linearLayout2);
			holder.birthdayLayout = (LinearLayout) v.findViewById(R.id.birthday_ll);

			// Storing the holder as the tag is what lets the else branch recover it from a
			// recycled row.
			v.setTag(holder);
		} else {
			holder = (ReportViewHolder) v.getTag();
		}
		// Every field below is reset on each bind, so a recycled row shows no data from the order
		// it held before.
		final ReportOrder order = orders.get(position);

		// The row title shows the order's creation time string, not the product name.
		holder.title.setText(order.getCreatedAt());
		// Type "1" fills the one-person block and type "2" the two-person block, hiding the other;
		// any other type leaves both blocks as the recycled row had them.
		if("1".equals(order.getType())){
			holder.linearLayout2.setVisibility(View.GONE);
			holder.linearLayout1.setVisibility(View.VISIBLE);
			// The price is the currency symbol from CurrencyUtil2 with the raw amount appended
			// after it.
			holder.price1.setText(CurrencyUtil2.getCurrencySymbolFor(context, order.getCurrency()) + order.getAmount());
			holder.name1.setText(order.getName());
			holder.birthday1.setText(order.getBirthday());
		}else if("2".equals(order.getType())){
			holder.linearLayout2.setVisibility(View.VISIBLE);
			holder.linearLayout1.setVisibility(View.GONE);
			holder.price2.setText(CurrencyUtil2.getCurrencySymbolFor(context, order.getCurrency()) + order.getAmount());
			holder.name2.setText(order.getName());
			holder.name3.setText(order.getName2());
			holder.birthday2.setText(order.getBirthday());
			holder.birthday3.setText(order.getBirthday2());
		}
		holder.teacher.setText(order.getProductName());
		// For products 14 and 15 a paid member always sees the order as paid with the report
		// button, whatever the order's own payment status is.
		if((order.getProductId() == 14 || order.getProductId() == 15) && CrashApplication.isPaidMember()){
			holder.payStatus.setText(context.getString(R.string.cp_order_paid));
			holder.pay.setVisibility(View.GONE);
			holder.report.setVisibility(View.VISIBLE);
		}else{
			// A payment status other than "0" or "1" shows no status text and neither button.
			if("0".equals(order.getPaymentStatus())){
				holder.payStatus.setText(context.getString(R.string.cp_order_unpaid));
				holder.pay.setVisibility(View.VISIBLE);
				holder.report.setVisibility(View.GONE);
			}else if("1".equals(order.getPaymentStatus())){
				holder.payStatus.setText(context.getString(R.string.cp_order_paid));
				holder.pay.setVisibility(View.GONE);
				holder.report.setVisibility(View.VISIBLE);
			}else{
				holder.payStatus.setText("");
				holder.pay.setVisibility(View.GONE);
				holder.report.setVisibility(View.GONE);
			}
		}

		//隐藏出生日期
		if(order.getProductId() == 14 || order.getProductId() == 15 ){
			// Products 14 and 15 hide the birthday row; every other product shows it again, which
			// matters when the row was recycled from one of them.
			holder.birthdayLayout.setVisibility(View.GONE);
		}else{
			holder.birthdayLayout.setVisibility(View.VISIBLE);
		}

		// A new listener is set on each bind, so the button acts on the order now bound to this
		// position, captured as a final local.
		holder.pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Type "1" sends one name, address-book id and birthday; any other type also sends
				// the second of each. The type string is parsed into an Integer extra, the order
				// id is sent as a string, and "from" is set to "order".
				if("1".equals(order.getType())){
					Intent intent = new Intent(context, PayReportActivity.class);
					intent.putExtra("name", order.getName());
					intent.putExtra("product_id", order.getProductId());
					intent.putExtra("addressbook_id", order.getAddressbookId());
					intent.putExtra("birthday", order.getBirthday());
					intent.putExtra("type", Integer.valueOf(order.getType()));
					intent.putExtra("orderId",""+order.getId());
					intent.putExtra("from","order");
					intent.putExtra("currency", order.getCurrency());
					context.startActivity(intent);
				} else {
					Intent intent = new Intent(context, PayReportActivity.class);
					intent.putExtra("name", order.getName());
					intent.putExtra("name2", order.getName2());
					intent.putExtra("product_id", order.getProductId());
					intent.putExtra("addressbook_id", order.getAddressbookId());
					intent.putExtra("addressbook_id2", order.getAddressbookId2());
					intent.putExtra("birthday", order.getBirthday());
					intent.putExtra("birthday2", order.getBirthday2());
					intent.putExtra("type", Integer.valueOf(order.getType()));
					intent.putExtra("orderId",""+order.getId());
					intent.putExtra("from","order");
					intent.putExtra("currency", order.getCurrency());
					context.startActivity(intent);
				}
			}
		});

		// The report screen is chosen by order type, then by product id; a product id not matched
		// below does nothing on click.
		holder.report.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if("1".equals(order.getType()))
				{
					if (order.getProductId() == 5) {
						String birthday = order.getBirthday();
						// The birthday is split on '-', and its first three parts are parsed as
						// year, month and day; for example "1990-05-12" gives 1990, 5 and 12.
						String[] birStr = birthday.split("-");
						Intent intent = new Intent().setClass(context,
								V9CountReportVipActivity.class);
						// Unlike the other branches, this one passes its extras through a Bundle,
						// adding control 3 and from "AddressBook".
						Bundle extras = new Bundle();
						extras.putInt("year", Integer.parseInt(birStr[0]));
						extras.putInt("month", Integer.parseInt(birStr[1]));
						extras.putInt("day", Integer.parseInt(birStr[2]));
						extras.putInt("control", 3);
						extras.putString("name", order.getName());
						extras.putString("from", "AddressBook");
						intent.putExtras(extras);
						context.startActivity(intent);
					}
					else if (order.getProductId() == 10) {
						String birthday = order.getBirthday();
						String[] birStr = birthday.split("-");
						Intent intent = new Intent().setClass(context,
								V9CountReportChildVipActivity.class);
						intent.putExtra("year", Integer.parseInt(birStr[0]));
						intent.putExtra("month", Integer.parseInt(birStr[1]));
						intent.putExtra("day", Integer.parseInt(birStr[2]));
						intent.putExtra("name", order.getName());
						// is_lunar copies the order's lunar flag, and is_save is false for both
						// this product and product 12.
						if (order.getIsLunar()) {
							intent.putExtra("is_lunar", true);
						} else {
							intent.putExtra("is_lunar", false);
						}
						intent.putExtra("is_save", false);
						context.startActivity(intent);
					}
					else if (order.getProductId() == 12) {
						String birthday = order.getBirthday();
						String[] birStr = birthday.split("-");
						Intent intent = new Intent().setClass(context,
								V9CpReportAnimalActivity.class);
						intent.putExtra("year", Integer.parseInt(birStr[0]));
						intent.putExtra("month", Integer.parseInt(birStr[1]));
						intent.putExtra("day", Integer.parseInt(birStr[2]));
						intent.putExtra("name", order.getName());
						if (order.getIsLunar()) {
							intent.putExtra("is_lunar", true);
						} else {
							intent.putExtra("is_lunar", false);
						}
						intent.putExtra("is_save", false);
						context.startActivity(intent);
					}
					else if (order.getProductId() == 14){
						// The disc request needs nothing from the order; it is built from the
						// signed-in user only.
						openDiscPage();
					}
					else if (order.getProductId() == 15){
						// Products 15 and 18 fetch their URL from the server, and the order
						// supplies the request data and the web view title.
						openDlgPage(order);
					}
					else if (order.getProductId() == 18){
						openLoginPage(order);
					}
				}else if("2".equals(order.getType())){
					// For products 6 to 9 both birthdays and both address-book ids are sent, with
					// the product id as the type string. vip is true when the order's status is
					// "1" or the user is a paid member, and false otherwise.
					if(order.getProductId() == 6){
						Intent intent = new Intent(context, V9AssociateFriendActivity.class);
						intent.putExtra("one", order.getBirthday());
						intent.putExtra("two", order.getBirthday2());
						intent.putExtra("addressbookId1", order.getAddressbookId());
						intent.putExtra("addressbookId2", order.getAddressbookId2());
						intent.putExtra("type", "6");
						// isSave is true for products 6, 7 and 8 and false for product 9.
						intent.putExtra("isSave", true);
						if("1".equals(order.getPaymentStatus())){
							intent.putExtra("vip", true);
						}else {
							if(CrashApplication.isPaidMember()){
								intent.putExtra("vip", true);
							}else{
								intent.putExtra("vip", false);
							}
						}
						intent.putExtra("orderId",""+order.getId());
						intent.putExtra("name1",order.getName());
						intent.putExtra("name2",order.getName2());
						context.startActivity(intent);

					}else if(order.getProductId() == 7){
						//    亲密版 profile
						Intent intent = new Intent(context, V9AssociateQinmiActivity.class);
						intent.putExtra("one", order.getBirthday());
						intent.putExtra("two", order.getBirthday2());
						intent.putExtra("addressbookId1", order.getAddressbookId());
						intent.putExtra("addressbookId2", order.getAddressbookId2());
						intent.putExtra("type", "7");
						if("1".equals(order.getPaymentStatus())){
							intent.putExtra("vip", true);
						}else {
							if(CrashApplication.isPaidMember()){
								intent.putExtra("vip", true);
							}else{
								intent.putExtra("vip", false);
							}
						}
						intent.putExtra("orderId",""+order.getId());
						intent.putExtra("isSave", true);
						intent.putExtra("name1",order.getName());
						intent.putExtra("name2",order.getName2());
						context.startActivity(intent);
					}else if(order.getProductId() == 8){
						//   工作版 profile
						Intent intent = new Intent(context, V9AssociateJobActivity.class);
						intent.putExtra("one", order.getBirthday());
						intent.putExtra("two", order.getBirthday2());
						intent.putExtra("addressbookId1", order.getAddressbookId());
						intent.putExtra("addressbookId2", order.getAddressbookId2());
						intent.putExtra("type", "8");
						if("1".equals(order.getPaymentStatus())){
							intent.putExtra("vip", true);
						}else {
							if(CrashApplication.isPaidMember()){
								intent.putExtra("vip", true);
							}else{
								intent.putExtra("vip", false);
							}
						}
						intent.putExtra("orderId",""+order.getId());
						intent.putExtra("isSave", true);
						intent.putExtra("name1",order.getName());
						intent.putExtra("name2",order.getName2());
						context.startActivity(intent);

					}else if(order.getProductId() == 9){
						Intent intent = new Intent(context, V9CountReportQinziVipActivity.class);
						intent.putExtra("one", order.getBirthday());
						intent.putExtra("two", order.getBirthday2());
						intent.putExtra("addressbookId1", order.getAddressbookId());
						intent.putExtra("addressbookId2", order.getAddressbookId2());
						intent.putExtra("type", "9");
						if("1".equals(order.getPaymentStatus())){
							intent.putExtra("vip", true);
						}else {
							if(CrashApplication.isPaidMember()){
								intent.putExtra("vip", true);
							}else{
								intent.putExtra("vip", false);
							}
						}
						intent.putExtra("orderId",""+order.getId());
						// Unlike products 6 to 8, this report opens with isSave false.
						intent.putExtra("isSave", false);
						intent.putExtra("name1",order.getName());
						intent.putExtra("name2",order.getName2());
						context.startActivity(intent);
					}
				}
			}
		});

		return v;
	}


	// Requests the disc page URL and opens it in a web view
	private void openDiscPage(){
		String update_url = "https://api.app-service.example/apiv3/app/cp/disc/getUrl";
		update_url = UrlBuilder.appendAppParams(update_url);
		Log.i("url=", update_url);
		Map<String, String> params = new HashMap<String, String>();
		String isFemale;
		// isFemale is "false" only when the current user's gender is exactly "M"; a null or any
		// other gender sends "true".
		if(CrashApplication.getInstance().getCurrentUser().getGender() != null && CrashApplication.getInstance().getCurrentUser().getGender().equals("M")){
			isFemale = "false";
		} else {
			isFemale = "true";
		}
		params.put("isFemale", isFemale);
		// isFull is always sent as "true", and the user's name and username go along with it.
		params.put("isFull", "true");
		params.put("nickname", CrashApplication.getInstance().getCurrentUser().getName());
		params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
		new AuthRequest(context, Request.Method.POST, update_url, "disc_getUrl", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				JSONObject jsonObject;
				try {
					// The reply must be a JSON object with an integer "code"; text that cannot be
					// parsed goes to the catch below.
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					// A non-zero code or a missing "data" or "url" key shows a load failure message.
					if (code == 0) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String discUrl = dataObject.getString("url");

						Intent intent = new Intent(context, V9TravelWebViewActivity.class);
						intent.putExtra("url", discUrl);
						// This web view is titled with a fixed string, while the other two
						// requests use the order's product name.
						intent.putExtra("title", context.getString(R.string.cp_disc_pay));
						context.startActivity(intent);
					} else {
						Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// Requests the page URL for the given order and opens it in a web view
	private void openDlgPage(ReportOrder order){
		String update_url = "https://api.app-service.example/apiv3/app/cp/dlg/getUrl";
		update_url = UrlBuilder.appendAppParams(update_url);
		Log.i("url=", update_url);
		Map<String, String> params = new HashMap<String, String>();
		// The server finds the order by its order number and the signed-in user by their id, sent
		// as a string.
		params.put("orderno", order.getOrderno());
		params.put("userId", String.valueOf(CrashApplication.getInstance().getUid()));
		new AuthRequest(context, Request.Method.POST, update_url, "dlg_getUrl", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						String dlgUrl = dataObject.getString("url");

						Intent intent = new Intent(context, V9TravelWebViewActivity.class);
						intent.putExtra("url", dlgUrl);
						// The callback captures the order, so the title comes from the order that
						// was clicked even if its row has since been recycled.
						intent.putExtra("title", order.getProductName());
						context.startActivity(intent);
					} else {
						// Unlike the other two requests, a non-zero code shows the server's own
						// message; if "message" is missing, getString throws and the catch shows
						// the generic failure instead.
						Toast.makeText(context, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}

	// Requests the login URL and opens it in a web view
	private void openLoginPage(ReportOrder order){
		String url = "https://api.app-service.example/apiv3/app/cp/cardDreamLife/getLoginUrl";
		url = UrlBuilder.appendAppParams(url);
		Log.i("url=", url);
		Map<String, String> params = new HashMap<String, String>();
		// isFree is always sent as "false", and only the username identifies the user; the order
		// is used just for the web view title.
		params.put("isFree", "false");
		params.put("username", CrashApplication.getInstance().getCurrentUser().getUsername());
		new AuthRequest(context, Request.Method.POST, url, "getLoginUrl", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String result) {
				Log.i("result=", result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if (code == 0) {
						JSONObject dataObject = jsonObject.getJSONObject("data");
						// This endpoint returns the address under data.loginUrl, not data.url as
						// the other two do.
						String loginUrl = dataObject.getString("loginUrl");

						Intent intent = new Intent(context, V9TravelWebViewActivity.class);
						intent.putExtra("url", loginUrl);
						intent.putExtra("title", order.getProductName());
						context.startActivity(intent);
					} else {
						Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, context.getString(R.string.loading_fail), Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
