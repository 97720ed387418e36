/*
 * Shows a member's course timeline and grade badges, both taken from one authenticated GET
 * request. onCreate binds the views, maps each grade code to its badge layout and starts
 * fetchJson. The success callback fills the shared courses and grades lists, loads the cover
 * image, refreshes CourseAdapter, reveals the badges for the returned grades and sizes the list to
 * fit all rows. CourseAdapter reads the same courses list the activity fills, so
 * notifyDataSetChanged has to follow any change to it. split1, split2 and getTime are small
 * date-string helpers.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Course;
import net.syrivik.mima96.domain.Member;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberApplyCourse extends Activity {
	// 个人信息相关
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private ImageLoadingListener dataSource = new FadeInDisplayListener();
	private DisplayImageOptions imageOptions;

	private int memberId;
	private Member member;
	/**
	 * Shared by reference with CourseAdapter; fetchJson only ever appends to it.
	 */
	private ArrayList<Course> courses = new ArrayList<Course>();
	/**
	 * Grade code strings from the response, kept free of duplicates.
	 */
	private ArrayList<String> grades = new ArrayList<String>();
	private ListView courseList;
	private CourseAdapter courseAdapter;
	private ImageButton backButton;
	private ImageView coverImage;
	private LinearLayout xuanyangLayout;
	private LinearLayout chuancLayout;
	private LinearLayout hexieLayout;
	private LinearLayout zurenLayout;
	private LinearLayout jinlingLayout;
	private LinearLayout zhanglaoLayout;
	private LinearLayout liaoyuLayout;
	private LinearLayout hufaLayout;
	private Context context;
	/**
	 * Keys are grade codes as they appear in the response's "grade" field; each value is the badge
	 * layout shown when that code is present.
	 */
	private Map<String, View> gradeViews = new HashMap<String, View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.owncourse);
		memberId = CrashApplication.getInstance().getMemberId();
		context = this;
		initView();
		// initView has to run first, or these layouts would be stored as null.
		gradeViews.put("200001", zurenLayout);
		gradeViews.put("200002", hufaLayout);
		gradeViews.put("200003", zhanglaoLayout);
		gradeViews.put("200004", liaoyuLayout);
		gradeViews.put("200005", chuancLayout);
		gradeViews.put("200006", jinlingLayout);
		gradeViews.put("200007", hexieLayout);
		gradeViews.put("200008", xuanyangLayout);
		initListener();
		fetchJson();
	}

	/**
	 * Get Json to ListView
	 * 
	 */
	@SuppressWarnings("deprecation")
	public void fetchJson() {
		// The member id forms part of the path, and UrlBuilder then adds the app's common
		// parameters.
		String requestURL = "https://api.vendor.example/apiv3/app/a2i/uc/member/apply/timeline/"
				+ memberId;
		requestURL = UrlBuilder.appendAppParams(requestURL);
		Log.i("url=", requestURL);
		new AuthRequest(context, Method.GET, requestURL,
				"member_apply_timeline", false) {
			@Override
			public void onError(VolleyError e) {
				e.printStackTrace();
				ToastUtil.showBottomToast(context, "网络请求失败，请稍后重试");
			}

			@Override
			public void onSuccess(String jsonString) {
				try {
					ObjectMapper om = new ObjectMapper();
					om.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					JSONObject json = new JSONObject(jsonString);
					int code = json.getInt("code");
					// Only code 0 is parsed; any other code shows the server's message. A missing
					// key or a malformed item throws into the catch, which shows the parse-failure
					// toast.
					if (code == 0) {

						JSONArray courseArray = json.getJSONObject("data")
								.getJSONArray("activity_list");
						JSONArray gradeArray = json.getJSONObject("data")
								.getJSONArray("grade_list");
						JSONObject memberObject = json.getJSONObject("data")
								.getJSONObject("member");
						int count = courseArray.length();
						int gradeCount = gradeArray.length();
						if (count > 0) {
							for (int i = 0; i < count; i++) {
								Course course = om.readValue(courseArray
										.getJSONObject(i).toString(),
										Course.class);
								// A course is skipped when the list already holds one equal to it
								// by Course.equals, and grades are deduplicated by string value. A
								// repeated response therefore adds no copies as long as that
								// equality holds.
								if (!courses.contains(course)) {
									courses.add(course);
								}
							}

						}
						if (gradeCount > 0) {
							for (int j = 0; j < gradeCount; j++) {
								JSONObject jsonObject = gradeArray
										.getJSONObject(j);
								if (!grades.contains(jsonObject
										.getString("grade"))) {
									grades.add(jsonObject.getString("grade"));
								}
							}
						}
						// 解析用户
						member = om.readValue(memberObject.toString(),
								Member.class);
						imageLoader.displayImage(member.getCoverPath(),
								coverImage, imageOptions, dataSource);
						// The adapter must see the new rows before setListViewHeight measures
						// them.
						courseAdapter.notifyDataSetChanged();
						showGrades(gradeViews);
						setListViewHeight();
					} else {
						// 请求失败，提示服务端返回的信息
						ToastUtil.showBottomToast(context,
								json.getString("message"));

					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.showBottomToast(context, "数据解析失败，请稍后重试");
				}
			}
		};
	}

	private void initListener() {
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Sizes the ListView so it shows every row at once. Each row is measured with unspecified
	 * constraints, and the dividers between rows are added. For example, three 60px rows with a
	 * 2px divider give 180 + 2×2 = 184px.
	 */
	private void setListViewHeight() {
		ListAdapter listAdapter = courseList.getAdapter();
		if (listAdapter == null) {
			return;
		}

		int totalHeight = 0;
		for (int i = 0, count = listAdapter.getCount(); i < count; i++) {
			View listItem = listAdapter.getView(i, null, courseList);
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = courseList.getLayoutParams();
		params.height = totalHeight
				+ (courseList.getDividerHeight() * (listAdapter.getCount() - 1));
		courseList.setLayoutParams(params);
	}

	private void showGrades(Map<String, View> gradeViews) {

		// Badges are only ever switched to visible here, never hidden, so a grade that has
		// appeared once stays shown.
		for (Map.Entry<String, View> entry : gradeViews.entrySet()) {
			System.out.println("key= " + entry.getKey() + " and value= "
					+ entry.getValue());
			if (grades.contains(entry.getKey())) {
				entry.getValue().setVisibility(View.VISIBLE);
			}

		}
	}

	private void initView() {
		backButton = (ImageButton) findViewById(R.id.addressBookBackID);
		coverImage = (ImageView) findViewById(R.id.userimg);
		hufaLayout = (LinearLayout) findViewById(R.id.userhufa);
		liaoyuLayout = (LinearLayout) findViewById(R.id.userliaoyu);
		zhanglaoLayout = (LinearLayout) findViewById(R.id.userzhanglao);
		jinlingLayout = (LinearLayout) findViewById(R.id.userjinling);
		zurenLayout = (LinearLayout) findViewById(R.id.userzuren);
		hexieLayout = (LinearLayout) findViewById(R.id.userhexie);
		chuancLayout = (LinearLayout) findViewById(R.id.userchuanc);
		xuanyangLayout = (LinearLayout) findViewById(R.id.userxuanyang);

		courseList = (ListView) findViewById(R.id.list);
		courseAdapter = new CourseAdapter(context, courses);
		courseList.setAdapter(courseAdapter);

	}

	/**
	 * Returns the text before the first dash, e.g. "a-b-c" gives "a".
	 */
	public String split1(String time) {
		return time.split("-")[0];
	}

	/**
	 * Joins the second and third dash-separated parts with a slash, e.g. "a-b-c" gives "b/c".
	 * Input with fewer than three parts throws ArrayIndexOutOfBoundsException.
	 */
	public String split2(String time) {
		return time.split("-")[1] + "/" + time.split("-")[2];
	}

	class CourseAdapter extends BaseAdapter {

		private Context context;
		private List<Course> courses;

		/**
		 * A single holder field is reused across calls, and getView rebinds it from the row's tag
		 * each time.
		 */
		CourseViewHolder viewHolder = null;

		public CourseAdapter(Context context, List<Course> courses) {
			this.context = context;
			this.courses = courses;
		}

		@Override
		public int getCount() {
			return courses.size();
		}

		@Override
		public Object getItem(int position) {
			return courses.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.owncourse_item, null);
				viewHolder = new CourseViewHolder();
				viewHolder.yearText = (TextView) convertView
						.findViewById(R.id.year);
				viewHolder.timeText = (TextView) convertView
						.findViewById(R.id.time);
				viewHolder.courseText = (TextView) convertView
						.findViewById(R.id.course);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (CourseViewHolder) convertView.getTag();
			}
			Course course = courses.get(position);
			Log.i("TAG","sss="+ course.getStartdate().toString());
			// The start date is cut at the first space and then split on dashes; for a value
			// shaped "yyyy-MM-dd hh:mm" the time cell shows "MM/dd".
			viewHolder.timeText.setText(course.getStartdate().split(" ")[0]
					.split("-")[1]
					+ "/"
					+ course.getStartdate().split(" ")[0].split("-")[2]);
			viewHolder.courseText.setText(course.getTitle());
			// The year label heads the first row and any row whose year differs from the row
			// above. Rows that repeat the previous year hide it, so each run of equal years gets a
			// single label.
			if (position == 0) {
				viewHolder.yearText.setText(course.getStartdate().split(" ")[0]
						.split("-")[0]);
				viewHolder.yearText.setVisibility(View.VISIBLE);
			} else {
				if (courses
						.get(position - 1)
						.getStartdate()
						.split(" ")[0]
						.split("-")[0]
						.equals(course.getStartdate().split(" ")[0].split("-")[0])) {
					viewHolder.yearText.setVisibility(View.GONE);
				} else {
					viewHolder.yearText.setVisibility(View.VISIBLE);
					viewHolder.yearText.setText(course.getStartdate().split(
							" ")[0].split("-")[0]);
				}
			}
			return convertView;
		}

		public class CourseViewHolder {
			public TextView yearText;
			public TextView timeText;
			public TextView courseText;
		}
	}

	/**
	 * Formats as yyyy-MM-dd in the fixed GMT+08:00 zone, whatever the device's own time zone is.
	 */
	public String getTime(Date date) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return format.format(date);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Countly session start and stop follow the activity's onStart and onStop.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

}
