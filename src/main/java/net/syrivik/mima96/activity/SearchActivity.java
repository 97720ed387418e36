/*
 * Drives a search screen with a text box, a grid of past keywords, a collapsible menu of feature
 * shortcuts, and lists of recommended courses and knowledge points fetched from a server. Pressing
 * the search key stores the keyword in a local history and opens the results screen. onCreate
 * binds the views, wires the listeners and starts the fetch, and onResume rebuilds the history
 * grid from SharedPreferences each time the screen returns. The history is one space-separated
 * string, newest first, kept under a single key that the writer, the reader and the delete button
 * all use. Most shortcuts check login, paid membership and network before opening their screen.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.ActivityStack;
import app.util.AuthRequest;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import adapter.HotCourseAdapter;
import adapter.KnowledgeAdapter;
import adapter.SearchHistoryAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.activity.report.CountReportMoreActivity;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.xx.CntKnowledge;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;
import net.syrivik.mima96.activity.cp.V9CountActivity;

/**
 * 搜索界面
 *
 */
public class SearchActivity extends Activity implements OnClickListener {

	/**
	 * Set to this in onCreate before initViews, which hands it to the three adapters.
	 */
	public Context context;

	public EditText searchInput;

	public TextView tenNumberText, countText, relationText, mmjxText, jnlnText, atzsText, zjjxText, mrkText, qybbText, hfkcText;

	public ImageView deleteButton, discoveryOpenButton, discoveryCloseButton;

	public LinearLayout menuLayout;

	public RecyclerView historyRecyclerView;

	public SearchHistoryAdapter historyAdapter;

	/**
	 * Refilled in place by initHistoryData from the stored history string, and handed to the
	 * history adapter in initViews.
	 */
	public List<String> historyList = new ArrayList<String>();

	// 推荐课程
	public RecyclerView courseRecyclerView;

	public HotCourseAdapter courseAdapter;

	/**
	 * Refilled by parseCourses after each successful recommendation fetch; of any equal courses,
	 * only the first is kept.
	 */
	public List<Course> courseList = new ArrayList<Course>();

	// 推荐知识点
	public RecyclerView knowledgeRecyclerView;

	public KnowledgeAdapter knowledgeAdapter;

	public List<CntKnowledge> knowledgeList = new ArrayList<CntKnowledge>();

	/**
	 * These name the preference file and key that hold the history: one string of keywords, each
	 * followed by a space, for example "cd ab ".
	 */
	public static final String HISTORY_PREFS_NAME = "SEARCH_HISTORY";

	public static final String HISTORY_KEY = "seach_history_key";

	public Button commitButton, cancelButton;

	/**
	 * Reassigned each time dialogBuy runs; getBuyDialog reads it so the button listeners dismiss
	 * the dialog that is currently shown.
	 */
	public AlertDialog buyDialog;

	public View buyDialogView;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_index);

		context = this;

		// initViews must run first, because bindEvents and getData's callbacks dereference the
		// views and adapters it assigns.
		initViews();
		bindEvents();
		getData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on first display and on every return, for example from SearchResultActivity, so a
		// keyword stored just before leaving appears in the grid.
		initHistoryData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event, not auto-repeats, is reported to ActivityStack; the event
		// is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			ActivityStack.getInstance().finishActivity(SearchActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}

	public void bindEvents() {

		tenNumberText.setOnClickListener(this);
		countText.setOnClickListener(this);
		relationText.setOnClickListener(this);
		mmjxText.setOnClickListener(this);
		jnlnText.setOnClickListener(this);
		atzsText.setOnClickListener(this);
		zjjxText.setOnClickListener(this);
		mrkText.setOnClickListener(this);
		qybbText.setOnClickListener(this);
		hfkcText.setOnClickListener(this);

		findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		deleteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("search_delete", "search_delete_btn");
				// clear removes every entry in the SEARCH_HISTORY file, not just the history key.
				// commit writes synchronously, so the read below already returns null, and
				// initHistoryData then finds the empty default and empties the grid.
				SharedPreferences settings = getSearchContext(SearchActivity.this).getSharedPreferences(HISTORY_PREFS_NAME, Context.MODE_PRIVATE);
				settings.edit().clear().commit();
				String keyword = settings.getString(HISTORY_KEY, null);
				Log.i("search_delete.sp", String.valueOf(keyword));
				initHistoryData();
			}
		});

		discoveryOpenButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("search_discovery", "search_discovery_open_btn");
				// The open and close buttons swap visibility: opening hides the shortcut menu, and
				// closing shows it again.
				getDiscoveryOpenButton(SearchActivity.this).setVisibility(View.GONE);
				getDiscoveryCloseButton(SearchActivity.this).setVisibility(View.VISIBLE);
				getMenuLayout(SearchActivity.this).setVisibility(View.GONE);
			}
		});

		discoveryCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Log.i("search_discovery", "search_discovery_close_btn");
				getDiscoveryOpenButton(SearchActivity.this).setVisibility(View.VISIBLE);
				getDiscoveryCloseButton(SearchActivity.this).setVisibility(View.GONE);
				getMenuLayout(SearchActivity.this).setVisibility(View.VISIBLE);
			}
		});

		// 检索: the keyboard's search key searches the keyword typed so far.
		searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so that their default handling still runs.
				if (actionId != EditorInfo.IME_ACTION_SEARCH) {
					return false;
				}
				searchTextWatcher.afterTextChanged(searchInput.getText());
				return true;
			}
		});
	}

	/**
	 * Only afterTextChanged does any work; the other two callbacks log or do nothing.
	 */
	public TextWatcher searchTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

			Log.i("TextWater after", String.valueOf(s));

			// Removing every space keeps a keyword from breaking the space-separated history
			// format; for example, "a b" is stored and searched as "ab".
			String keyword = String.valueOf(s).replace(" ", "");
			// This runs when the keyboard's search key is pressed. A non-blank keyword is stored
			// and opens SearchResultActivity.
			if (StringUtils.isBlank(keyword)) {
				return;
			}

			SharedPreferences settings = getSearchContext(SearchActivity.this).getSharedPreferences(HISTORY_PREFS_NAME, Context.MODE_PRIVATE);
			if (settings != null) {
				SharedPreferences.Editor editor = settings.edit();
				String history = settings.getString(HISTORY_KEY, null);
				Log.i("SearchActivity_keyword", String.valueOf(history));
				// New keywords go in front, so adding "cd" to "ab " gives "cd ab ". contains tests
				// the whole stored string as text, and a keyword found anywhere in it is not
				// written again.
				if (history != null && history.length() > 0) {
					if (history.contains(keyword)) {
						Log.i("SearchActivity", "111");
					} else {
						Log.i("SearchActivity", "222");
						editor.putString(HISTORY_KEY, keyword + " " + history);
						editor.commit();
					}
				} else {
					Log.i("SearchActivity", "333");
					// The first keyword gets a trailing space so that later prepends keep one
					// space between entries.
					editor.putString(HISTORY_KEY, keyword + " ");
					editor.commit();
				}
			}

			// The results screen opens whether or not the history was written.
			Intent intent = new Intent(getSearchContext(SearchActivity.this), SearchResultActivity.class);
			intent.putExtra("keyword", String.valueOf(keyword));
			startActivity(intent);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			Log.i("TextWater before", String.valueOf(s));
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	};

	public void dialogBuy() {

		// A new view and dialog are built on every call. The dialog cannot be cancelled by back or
		// by outside taps, so only its two buttons close it.
		buyDialogView = LayoutInflater.from(this).inflate(R.layout.buy_dialog, null);

		commitButton = (Button) buyDialogView.findViewById(R.id.btn_commit);
		cancelButton = (Button) buyDialogView.findViewById(R.id.btn_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(SearchActivity.this);

		commitButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Without a network, the dialog stays open and only a toast appears; with one, the
				// purchase screen starts and then the dialog closes.
				if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
					openRecharge();
					getBuyDialog(SearchActivity.this).dismiss();
				} else {
					Toast.makeText(getApplicationContext(), getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		cancelButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				getBuyDialog(SearchActivity.this).dismiss();
			}
		});

		builder.setView(buyDialogView);
		buyDialog = builder.create();
		buyDialog.setCancelable(false);
		buyDialog.show();
	}

	public void getData() {
		// The recommendation URL ends with the current user's uid, and UrlBuilder then adds the
		// app's common parameters.
		String baseUrl = "https://api.search-service.example/apiv3/app/a2i/search/v8/recommend/" + CrashApplication.getInstance().getUid();
		String url = UrlBuilder.appendAppParams(baseUrl);
		Log.i("url=", url);
		// Results arrive through the two callbacks overridden here. An error only shows a retry
		// toast and leaves both lists as they were.
		new AuthRequest(context, Request.Method.GET, url, "", false) {

			@Override
			public void onError(VolleyError error) {

				Toast.makeText(getSearchContext(SearchActivity.this), "加载出错请重试", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);

				try {

					JSONObject json = new JSONObject(response);

					Log.i("response=", json.toString());

					int code = json.getInt("code");
					// A code of 0 means success. Courses are parsed before knowledge points, and
					// if actList is missing or is not an array, the exception skips both and is
					// only logged.
					if (code == 0) {
						JSONObject data = json.getJSONObject("data");

						// actList
						parseCourses(data.getJSONArray("actList"));

						// knowledgeList
						parseKnowledge(data.getJSONArray("knowledgeList"));
					} else {
						// Any other code shows the server's message text; if the message field is
						// missing, the exception is only logged.
						Toast.makeText(getSearchContext(SearchActivity.this), json.getString("message"), Toast.LENGTH_SHORT).show();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Removes the first occurrence of subo from o; for example, ("abcab", "ab") gives "cab". subo
	 * must occur in o, because indexOf returns -1 otherwise and substring(0, -1) throws.
	 */
	public String getSubString(String o, String subo) {

		int i = o.indexOf(subo);
		int t = subo.length();
		int n = o.length();
		String st = o.substring(0, i);
		String et = o.substring(i + t, n);
		return st + et;
	}

	@Override
	public void onStart() {

		super.onStart();
		// Countly's onStart and onStop are paired with the activity's own start and stop, so
		// analytics tracking follows the visible screen.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {

		super.onStop();
		Countly.sharedInstance().onStop();
	}

	public final void initViews() {

		searchInput = findViewById(R.id.search);

		tenNumberText = findViewById(R.id.search_ten_number);
		countText = findViewById(R.id.search_count);
		relationText = findViewById(R.id.search_relation);
		mmjxText = findViewById(R.id.search_mmjx);
		jnlnText = findViewById(R.id.search_jnln);
		atzsText = findViewById(R.id.search_atzs);
		zjjxText = findViewById(R.id.search_zjjx);
		mrkText = findViewById(R.id.search_mrk);
		qybbText = findViewById(R.id.search_qybb);
		hfkcText = findViewById(R.id.search_hfkc);

		deleteButton = findViewById(R.id.search_delete_btn);
		discoveryOpenButton = findViewById(R.id.search_discovery_open_btn);
		discoveryCloseButton = findViewById(R.id.search_discovery_close_btn);
		menuLayout = findViewById(R.id.search_menu_ll);

		// history
		historyRecyclerView = findViewById(R.id.history_recycler_view);

		// Four columns scrolling vertically, so past keywords fill rows of four, newest first.
		GridLayoutManager horizontalLayoutManager = new GridLayoutManager(this, 4);
		horizontalLayoutManager.setOrientation(LinearLayout.VERTICAL);
		historyRecyclerView.setLayoutManager(horizontalLayoutManager);

		historyAdapter = new SearchHistoryAdapter(context, historyList);
		historyRecyclerView.setAdapter(historyAdapter);

		// The history grid is marked fixed size; the course list below is not, so its size may
		// follow its content.
		historyRecyclerView.setHasFixedSize(true);

		// 推荐课程
		courseRecyclerView = findViewById(R.id.course_recycler_view);

		LinearLayoutManager courseLayoutManager = new LinearLayoutManager(this);
		courseLayoutManager.setOrientation(LinearLayout.VERTICAL);
		courseRecyclerView.setLayoutManager(courseLayoutManager);

		courseAdapter = new HotCourseAdapter(context, courseList);
		courseRecyclerView.setAdapter(courseAdapter);

		courseRecyclerView.setHasFixedSize(false);


		// 推荐知识点
		knowledgeRecyclerView = findViewById(R.id.knowledge_recycler_view);

		LinearLayoutManager knowledgeLayoutManager = new LinearLayoutManager(this);
		knowledgeLayoutManager.setOrientation(LinearLayout.VERTICAL);
		knowledgeRecyclerView.setLayoutManager(knowledgeLayoutManager);

		knowledgeAdapter = new KnowledgeAdapter(context, knowledgeList);
		knowledgeRecyclerView.setAdapter(knowledgeAdapter);
	}

	public void initHistoryData() {

		// A missing key reads as the empty default, which takes the branch that clears the grid.
		SharedPreferences settings = context.getSharedPreferences(HISTORY_PREFS_NAME, Context.MODE_PRIVATE);
		String keyword = settings.getString(HISTORY_KEY, "");

		Log.i("initHistory", String.valueOf(keyword));

		if (!"".equalsIgnoreCase(keyword)) {
			Log.i("initHistory", "load.historyList");
			Log.i("initHistory.hashCode_1", String.valueOf(historyList.hashCode()));
			// Clearing and refilling keeps the same list object that was handed to the adapter in
			// initViews.
			historyList.clear();
			Log.i("initHistory.hashCode_2", String.valueOf(historyList.hashCode()));
			Log.i("initHistory.hashCode_3", String.valueOf(historyList.hashCode()));

			// Splitting "cd ab " on spaces gives "cd" and "ab". split drops trailing empty parts,
			// and the length check below skips any other empty piece, so doubled spaces add no
			// blank entries.
			String[] his = keyword.split(" ");
			if (his.length > 0) {
				for (int i = 0; i < his.length; i++) {
					String item = his[i].trim();
					if (item.length() > 0) {
						historyList.add(item);
					}
					Log.i("initHistory", item);
				}
			}
		} else {
			// 历史记录已清空
			historyList.clear();
		}

		if (historyAdapter != null) {
			Log.i("initHistory", "historyAdapter.notifyDataSetChanged()");
			Log.i("initHistory.size", String.valueOf(historyList.size()));
			Log.i("initHistory.hashCode_9", String.valueOf(historyList.hashCode()));
			Log.i("initHistory.adapter", String.valueOf(historyAdapter.hashCode()));
			historyAdapter.notifyDataSetChanged();

		}

	}


	public final void parseCourses(JSONArray data) {

		try {
			// The list is emptied first, so an empty array leaves no courses. An exception part
			// way through keeps the courses read before it.
			courseList.clear();

			// Unknown JSON fields are ignored, so extra server fields do not fail a course. Each
			// element is turned back into text and read by Jackson.
			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			int n = data.length();
			if (n == 0) {
				return;
			}

			for (int i = 0; i < n; ++i) {
				JSONObject obj = data.getJSONObject(i);
				Course course = om.readValue(obj.toString(), Course.class);
				// contains relies on Course's equality, so an element equal to one already read is
				// dropped and the first is kept.
				if (!courseList.contains(course)) {
					courseList.add(course);
				}
			}
			courseAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like parseCourses, but for knowledge points: clear the list, decode each element with
	 * unknown fields ignored, keep the first of equal entries, then refresh the adapter.
	 */
	public final void parseKnowledge(JSONArray data) {

		try {
			knowledgeList.clear();

			ObjectMapper om = new ObjectMapper();
			om.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

			int n = data.length();
			if (n == 0) {
				return;
			}

			for (int i = 0; i < n; ++i) {
				JSONObject obj = data.getJSONObject(i);
				CntKnowledge knowledge = om.readValue(obj.toString(), CntKnowledge.class);
				if (!knowledgeList.contains(knowledge)) {
					knowledgeList.add(knowledge);
				}
			}
			knowledgeAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void openRecharge() {
		// Records one TO_APP_RECHARGE event tagged with the app version, platform and "home"
		// source, then opens the purchase screen with productType "home".
		Map<String, Object> segmentation = new HashMap<>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		segmentation.put("countlySource", "home");
		Countly.sharedInstance().events().recordEvent("TO_APP_RECHARGE", segmentation, 1);
		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, BuyOrSubscriptionActivity.class);
		bundle.putString("productType", "home");
		intent.putExtras(bundle);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {
		// Five shortcuts, from ten_number to jnln, share one gate. A guest sees a warning and goes
		// to login, a member who has not paid gets the purchase dialog, and a paid member needs a
		// network before the screen opens.
		switch (v.getId()) {
			case R.id.search_ten_number:
				if (CrashApplication.isGuester()) {
					Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginByWxActivity.class));
				} else {
					if (CrashApplication.isPaidMember()) {
						if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
							Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
						} else {
							Intent mmIntent = new Intent(getApplicationContext(), MimaExplicationFragmentActivity.class);
							startActivity(mmIntent);
						}
					} else {
						dialogBuy();
					}
				}
				break;
			case R.id.search_count:
				if (CrashApplication.isGuester()) {
					Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginByWxActivity.class));
				} else {
					if (CrashApplication.isPaidMember()) {
						if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
							Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(SearchActivity.this, V9CountActivity.class));
						}
					} else {
						dialogBuy();
					}
				}
				break;
			case R.id.search_relation:
				if (CrashApplication.isGuester()) {
					Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginByWxActivity.class));
				} else {
					if (CrashApplication.isPaidMember()) {
						if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
							Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(SearchActivity.this, CountReportMoreActivity.class));
						}
					} else {
						dialogBuy();
					}
				}
				break;
			case R.id.search_mmjx:
				if (CrashApplication.isGuester()) {
					Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginByWxActivity.class));
				} else {
					if (CrashApplication.isPaidMember()) {
						if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
							Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(SearchActivity.this, AnalysisActivity.class));
						}
					} else {
						dialogBuy();
					}
				}
				break;
			case R.id.search_jnln:
				if (CrashApplication.isGuester()) {
					Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, LoginByWxActivity.class));
				} else {
					if (CrashApplication.isPaidMember()) {
						if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
							Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
						} else {
							startActivity(new Intent(SearchActivity.this, NineYear2Activity.class));
						}
					} else {
						dialogBuy();
					}
				}
				break;
			case R.id.search_atzs:
				// This entry checks the network before login and has no membership check.
				if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
					if (CrashApplication.isGuester()) {
						Toast.makeText(context, getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
						startActivity(new Intent(context, LoginByWxActivity.class));
					} else {
						startActivity(new Intent(SearchActivity.this, FMHomeNewActivity.class));
					}
				} else {
					Toast.makeText(SearchActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.search_mrk:
				// This entry checks membership and then the network, with no guest check.
				if (CrashApplication.isPaidMember()) {
					if (!NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
						Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
					} else {
						startActivity(new Intent(SearchActivity.this, FamousPersonActivity.class));
					}
				} else {
					dialogBuy();
				}
				break;
			case R.id.search_zjjx:
				// Only the network is checked here, with no login or membership check.
				if (NetworkUtils.isNetworkAvailable(SearchActivity.this)) {
					// Both the static counterK and the "type" extra are set before
					// TeacherTeamActivity starts.
					AppConfig.counterK = 2;
					Intent teacherIntent = new Intent(SearchActivity.this, TeacherTeamActivity.class);
					teacherIntent.putExtra("type", "two");
					startActivity(teacherIntent);
				} else {
					Toast.makeText(SearchActivity.this, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.search_qybb:
				// Opens with no login, membership or network check, passing "mima" as its "from"
				// extra.
				Intent baoBanIntent = new Intent(SearchActivity.this, BaoBanActivity.class);
				baoBanIntent.putExtra("from", "mima");
				startActivity(baoBanIntent);
				break;
			case R.id.search_hfkc:
				// Reuses the search results screen with a fixed keyword, without adding that
				// keyword to the history.
				Intent searchIntent = new Intent(context, SearchResultActivity.class);
				searchIntent.putExtra("keyword", "回放");
				startActivity(searchIntent);
				break;
			default:
				break;
		}
	}

	/**
	 * After a network check, title, url and num are put on a carrier Intent whose extras are then
	 * merged into the one that starts CodeIntroActivity.
	 */
	public void showHtml(String url, String title, int num) {
		if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.add_commen_mesh), Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent();
			intent.putExtra("title", title);
			intent.putExtra("url", url);
			intent.putExtra("num", num);
			Intent htmlIntent = new Intent(this, CodeIntroActivity.class);
			htmlIntent.putExtras(intent);
			startActivity(htmlIntent);
		}
	}

	/**
	 * These static accessors return this activity's fields to the anonymous listeners, which pass
	 * SearchActivity.this.
	 */
	public static AlertDialog getBuyDialog(SearchActivity activity) {
		return activity.buyDialog;
	}

	public static Context getSearchContext(SearchActivity activity) {
		return activity.context;
	}

	public static ImageView getDiscoveryOpenButton(SearchActivity activity) {
		return activity.discoveryOpenButton;
	}

	public static ImageView getDiscoveryCloseButton(SearchActivity activity) {
		return activity.discoveryCloseButton;
	}

	public static LinearLayout getMenuLayout(SearchActivity activity) {
		return activity.menuLayout;
	}

}
