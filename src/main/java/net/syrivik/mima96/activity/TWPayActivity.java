/*
 * Shows a selectable list of payment options fetched from the server as dictionary entries and, on
 * submit, starts V9TravelWebViewActivity with a payment URL built from the current uid and the
 * chosen entry's id. onCreate inflates the layout, wires the views and listeners, reads an
 * optional serialized OrderApp from the intent, and then calls ajaxLoadList. A successful response
 * goes through parseDictionaries into dictionaryList, which DictionaryAdapter displays. When that
 * list is non-empty, a message to messageHandler makes the submit button visible. A row tap stores
 * the entry in selectedOption, which the submit listener reads, falling back to a default entry
 * when nothing was tapped.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Datadictionary;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.OrderApp;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;

import app.adapter4.DictionaryAdapter;

public class TWPayActivity extends Activity {

	public Context context = this;
	public LayoutInflater inflater;
	public ListView listView;
	public DictionaryAdapter adapter;
	public List<Datadictionary> dictionaryCache = new ArrayList<>();
	public OrderApp orderApp;
	public Member member;
	public ImageView iconView;
	public ImageButton backButton;
	public TextView titleView;
	public Button submitButton;
	public ImageView iconImage;
	public LinearLayout listContainer;
	public int pageIndex = 1;
	public String status;
	public int offset = 0;
	/**
	 * Entry the submit button pays for. It is set by a row tap or by the submit listener's
	 * fallback search, and is null until one of them runs.
	 */
	public Datadictionary selectedOption;
	public ProgressBar progressBar;
	public RelativeLayout rootLayout;
	public LinearLayout bottomBar;
	public String className = this.getClass().getSimpleName();
	public int retryCount = 0;
	/**
	 * Backing list handed to DictionaryAdapter in initViews. parseDictionaries appends to this
	 * same object, so the adapter only needs notifyDataSetChanged afterwards.
	 */
	public List<Datadictionary> dictionaryList = new ArrayList<>();

	
	/**
	 * 网络请求获取列表数据
	 */
	public void ajaxLoadList() {
		final String url = UrlBuilder.appendAppParams("https://api.vaultapp.example/apiv3/app/a2i/utils/dd/2005");

		// The anonymous AuthRequest subclass supplies the two callbacks. They touch progressBar,
		// rootLayout and adapter, so initViews must have run first.
		new AuthRequest(getApplicationContext(), Request.Method.GET, url, "get_dd2005", false) {

			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				// On failure only the spinner is hidden. rootLayout is left as it was and the list
				// stays empty, so the submit button never appears.
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onSuccess(String response) {
				progressBar.setVisibility(View.GONE);
				try {
					ObjectMapper mapper = new ObjectMapper();
					mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					JSONObject jsonObj = new JSONObject(response);
					// A code of 0 marks success and data holds the entry array. Any other code
					// shows the server's message as a centered toast and leaves the list
					// untouched.
					if (jsonObj.getInt("code") == 0) {
						JSONArray jsonArray = jsonObj.getJSONArray("data");
						parseDictionaries(jsonArray);
						// rootLayout is revealed and the adapter refreshed only after parsing, so
						// the list appears already filled.
						rootLayout.setVisibility(View.VISIBLE);
						adapter.notifyDataSetChanged();
					} else {
						String message = jsonObj.getString("message");
						ToastUtil.showCenterToast(getApplicationContext(), message);
					}
				} catch (Exception e) {
					// Malformed JSON or a missing field ends up here and is only logged; the
					// spinner was already hidden above.
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * 初始化控件
	 */
	public final void initViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.datadictionary_list_view);
		((TextView) findViewById(R.id.txtCountResultTitle)).setText(context.getString(R.string.pay_TW));
		backButton = (ImageButton) findViewById(R.id.back_btn);
		submitButton = (Button) findViewById(R.id.submit_btn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		// The spinner is visible from the start and is hidden by either request callback or by a
		// parse failure.
		progressBar.setVisibility(View.VISIBLE);
		rootLayout = (RelativeLayout) findViewById(R.id.relativeLayout);
		// dictionaryList is filled in place later by parseDictionaries, which is why the adapter
		// is created before any data exists.
		adapter = new DictionaryAdapter(context, dictionaryList, "2");
		listView.setAdapter(adapter);
	}

	/**
	 * 绑定事件
	 */
	public final void bindEvents() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no row tapped, the default is the last entry whose ext2 is "3" and ext3 is
				// "all". The loop does not stop at the first match, so a later match replaces an
				// earlier one. If nothing matches, the tap does nothing.
				if (selectedOption == null){
					for (Datadictionary datadictionary : dictionaryList){
						if (datadictionary.getExt2().equals("3") && datadictionary.getExt3().equals("all"))
							selectedOption = datadictionary;
					}
					if (selectedOption == null)
						return;
				}
				// Countly event segmentation. sum is ext5 concatenated with "", so whatever type
				// ext5 has is sent as a string.
				Map<String, Object> segmentation = new HashMap<String, Object>();
				segmentation.put("appVersion", "Android" + CrashApplication.version);
				segmentation.put("appPlat", "Android");
				segmentation.put("count", "1");
				segmentation.put("sum", selectedOption.getExt5() + "");
				Countly.sharedInstance().events().recordEvent("RECAHRGE_TW_PAY_CHOOSE", segmentation, 1);

				// The flag is a static field, so it outlives this activity once the payment screen
				// starts.
				AppConfig.paymentStarted = true;
				Intent intent = new Intent(getApplicationContext(), V9TravelWebViewActivity.class);
				intent.putExtra("title", getString(R.string.pay_TW_title));
				// The query carries the current uid, the chosen entry's id, and the source
				// platform.
				intent.putExtra("url", "https://api.vaultapp.example/pay/mmk_tw/ecpay?uid=" + CrashApplication.getInstance().getUid() + "&ddid=" + selectedOption.getId() + "&source=Android");
				intent.putExtra("flag", "message");
				startActivity(intent);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Datadictionary dd = (Datadictionary) ((ListView) parent).getItemAtPosition(position);
				selectedOption = dd;
				// Only on-screen rows exist as children, so child i is adapter position i +
				// getFirstVisiblePosition(). For example, with first visible position 3 and a tap
				// at position 5, child 2 gets the pressed drawable and every other visible child
				// gets the unpressed one.
				for (int i = 0; i < parent.getChildCount(); i++) {
					ImageView imageView = (ImageView) parent.getChildAt(i).findViewById(R.id.button);
					if (i + parent.getFirstVisiblePosition() == position) {
						imageView.setBackgroundResource(R.drawable.choce_press);
					} else {
						imageView.setBackgroundResource(R.drawable.choce_no);
					}
				}
				int count = parent.getCount();
			}
		});
	}
	
	/**
	 * 解析服务器返回的JSON字符串
	 * @param dictionaries
	 */
	public final void parseDictionaries(JSONArray dictionaries) {
		try {
			ObjectMapper mapper = new ObjectMapper();
			mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			for (int i = 0; i < dictionaries.length(); i++) {
				JSONObject jsonObject = dictionaries.getJSONObject(i);
				Datadictionary datadictionary = mapper.readValue(jsonObject.toString(), Datadictionary.class);
				// An entry is skipped when dictionaryList.contains reports an equal one already
				// present.
				if (!dictionaryList.contains(datadictionary)) {
					dictionaryList.add(datadictionary);
				}
			}
			// what = 1 is the only code messageHandler acts on, and it reveals the submit button.
			// An empty array sends nothing, so the button stays hidden.
			if (dictionaryList.size() > 0) {
				Message msg = new Message();
				msg.what = 1;
				messageHandler.sendMessage(msg);
			}
		} catch (Exception e) {
			// If parsing fails partway, the entries added before the failing one stay in
			// dictionaryList and no message is sent.
			progressBar.setVisibility(View.GONE);
			e.printStackTrace();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xufei);
		member = CrashApplication.getInstance().getCurrentUser();
		initViews();
		bindEvents();
		// The orderApp extra is optional. A missing bundle leaves orderApp null, and a failed cast
		// is swallowed, which also leaves it null.
		Bundle orderBundle = getIntent().getExtras();
		if (orderBundle != null) {
			try {
				orderApp = (OrderApp) orderBundle.getSerializable("orderApp");
			} catch (Exception e) {
			}
		}
		// The list request starts last because its callbacks use views and the adapter created by
		// initViews.
		ajaxLoadList();
	}

	/**
	 * 消息
	 */
	public final Handler messageHandler = new Handler() {
		// The Handler uses the no-argument constructor, so it runs on the looper of the thread
		// that built the activity; what values other than 1 are ignored.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					submitButton.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
