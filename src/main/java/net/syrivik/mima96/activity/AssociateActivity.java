/*
 * Shows a side-by-side numerology comparison of two birth dates received as intent extras, and
 * lets the user save the pairing to the server. onCreate reads the extras into fields. bindViews
 * then parses both dates into BirthNumerology charts, fills 24 cells per chart, fills the derived
 * labels and the element-pair image, and asks the server for match texts keyed by the two core
 * numbers. After that, setupThemeAndButtons themes the screen by relation type and wires the back
 * and commit buttons. This order matters: bindViews assigns the title, commit and background views
 * that setupThemeAndButtons uses, and relationType must be set before bindViews builds the request
 * URL. A draggable panel stays inside the screen while moved and opens the teacher team screen on
 * a short tap.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.common.AppConfig;
import app.common.DateUtils;
import app.common.JsonRequest;
import app.util.BirthNumerology;
import app.util.NetworkUtils;
import app.util.UrlBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;
import net.syrivik.mima96.domain.AssociateRecord;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * Registers itself as the touch listener of the draggable panel, so onTouch receives that panel's
 * events.
 */
public class AssociateActivity extends Activity implements View.OnTouchListener {
	// 标题
	public TextView titleTextView, firstYearLabel, secondYearLabel, chart1Cell0, chart1Cell1, chart1Cell2, chart1Cell3,
			chart1Cell4, chart1Cell5, chart1Cell6, chart1Cell7, chart1Cell8, chart1Cell9, chart1Cell10, chart1Cell11,
			chart1Cell12, chart1Cell13, chart1Cell14, chart1Cell15, chart1Cell16, chart1Cell17, chart1Cell18,
			chart1Cell19, chart1Cell20, chart1Cell21, chart1Cell22, chart1Cell23, chart2Cell0, chart2Cell1, chart2Cell2,
			chart2Cell3, chart2Cell4, chart2Cell5, chart2Cell6, chart2Cell7, chart2Cell8, chart2Cell9, chart2Cell10,
			chart2Cell11, chart2Cell12, chart2Cell13, chart2Cell14, chart2Cell15, chart2Cell16, chart2Cell17,
			chart2Cell18, chart2Cell19, chart2Cell20, chart2Cell21, chart2Cell22, chart2Cell23, firstKeyNumber,
			secondKeyNumber, sumDigitText, unusedTextView1, firstElementText, unusedTextView3, firstInitiativeText,
			unusedTextView2, firstCommunicationText, secondCommunicationText, secondElementText, secondInitiativeText,
			firstMainAbsentText, secondMainAbsentText, firstSideAbsentText, secondSideAbsentText, firstFireText,
			secondFireText, firstOpportunityText, secondOpportunityText, firstIdeologyText, secondIdeologyText,
			firstLeadDigitText, secondLeadDigitText;

	/**
	 * Filled only asynchronously from the server reply in getServerUser; they keep their layout
	 * text if the request fails or there is no network.
	 */
	public TextView matchTextView, unmatchTextView;
	/**
	 * Raw extras "one" and "two"; bindViews parses them as yyyy-MM-dd and shows them unchanged in
	 * the year labels.
	 */
	public String birthday1, birthday2;
	// 返回和保存
	public ImageButton backButton;
	public Button commitButton;
	public RelativeLayout draggableLayout;
	// 基础背景
	public TextView contentBackground1, contentBackground2;
	public ImageView diagramImage;
	/**
	 * relationType comes from the "type" extra: "1", "2" and "3" each pick a theme, and anything
	 * else, null included, gets the friend theme. It is also sent in the match URL path and as the
	 * saved record's type. sourceFrom equal to "list" hides the commit button.
	 */
	public String relationType, titleText, sourceFrom;
	// 通讯录
	public String addressbookId1, addressbookId2;
	// 活动上下文
	public Context activityContext = this;
	// 生日
	public Date birthDate1 = null;
	/**
	 * Stays null when the "two" extra is missing or when parsing fails before it is assigned.
	 */
	public Date birthDate2 = null;
	// 毫秒
	public Long birthday1Millis, birthday2Millis;

	// 上次触摸位置
	public int lastTouchX, lastTouchY;

	/**
	 * Set in onCreate after bindViews; onTouch reads it to clamp dragging to the screen, so it
	 * must be set before the first touch arrives.
	 */
	public DisplayMetrics displayMetrics;

	/**
	 * Supplies the uid placed in the match request URL.
	 */
	public final CrashApplication app = CrashApplication.getInstance();
	/**
	 * Time of the last ACTION_DOWN; ACTION_UP compares against it to tell a tap from a drag.
	 */
	public long touchDownTime = 0;

	/**
	 * Chooses the diagram image from the elements of the two core numbers, and only the chain for
	 * the left element can match. sheng1 is used for 金→水, 水→木, 木→火, 火→土 and 土→金, and sheng2 for
	 * each of these reversed. ke1 is used for 金→木, 木→土, 土→水, 水→火 and 火→金, and ke2 for each
	 * reversed. Any other right value, such as the same element, falls to ping, and a left value
	 * outside the five leaves the background unchanged. For example, left 水 and right 金 gives
	 * sheng2.
	 */
	public final void applyElementPairImage(String left, String right) {
		if (left.equals("金") && right.equals("水")) {
			diagramImage.setBackgroundResource(R.drawable.sheng1);
		} else if (left.equals("金") && right.equals("土")) {
			diagramImage.setBackgroundResource(R.drawable.sheng2);
		} else if (left.equals("金") && right.equals("木")) {
			diagramImage.setBackgroundResource(R.drawable.ke1);
		} else if (left.equals("金") && right.equals("火")) {
			diagramImage.setBackgroundResource(R.drawable.ke2);
		} else if (left.equals("金")) {
			diagramImage.setBackgroundResource(R.drawable.ping);
		}

		if (left.equals("水") && right.equals("木")) {
			diagramImage.setBackgroundResource(R.drawable.sheng1);
		} else if (left.equals("水") && right.equals("金")) {
			diagramImage.setBackgroundResource(R.drawable.sheng2);
		} else if (left.equals("水") && right.equals("土")) {
			diagramImage.setBackgroundResource(R.drawable.ke2);
		} else if (left.equals("水") && right.equals("火")) {
			diagramImage.setBackgroundResource(R.drawable.ke1);
		} else if (left.equals("水")) {
			diagramImage.setBackgroundResource(R.drawable.ping);
		}

		if (left.equals("木") && right.equals("火")) {
			diagramImage.setBackgroundResource(R.drawable.sheng1);
		} else if (left.equals("木") && right.equals("水")) {
			diagramImage.setBackgroundResource(R.drawable.sheng2);
		} else if (left.equals("木") && right.equals("土")) {
			diagramImage.setBackgroundResource(R.drawable.ke1);
		} else if (left.equals("木") && right.equals("金")) {
			diagramImage.setBackgroundResource(R.drawable.ke2);
		} else if (left.equals("木")) {
			diagramImage.setBackgroundResource(R.drawable.ping);
		}

		if (left.equals("火") && right.equals("土")) {
			diagramImage.setBackgroundResource(R.drawable.sheng1);
		} else if (left.equals("火") && right.equals("木")) {
			diagramImage.setBackgroundResource(R.drawable.sheng2);
		} else if (left.equals("火") && right.equals("水")) {
			diagramImage.setBackgroundResource(R.drawable.ke2);
		} else if (left.equals("火") && right.equals("金")) {
			diagramImage.setBackgroundResource(R.drawable.ke1);
		} else if (left.equals("火")) {
			diagramImage.setBackgroundResource(R.drawable.ping);
		}

		if (left.equals("土") && right.equals("金")) {
			diagramImage.setBackgroundResource(R.drawable.sheng1);
		} else if (left.equals("土") && right.equals("火")) {
			diagramImage.setBackgroundResource(R.drawable.sheng2);
		} else if (left.equals("土") && right.equals("水")) {
			diagramImage.setBackgroundResource(R.drawable.ke1);
		} else if (left.equals("土") && right.equals("木")) {
			diagramImage.setBackgroundResource(R.drawable.ke2);
		} else if (left.equals("土")) {
			diagramImage.setBackgroundResource(R.drawable.ping);
		}
	}

	/**
	 * Lists, in ascending order and each followed by a space, the digits 1 to 9 that equal none of
	 * the seven main-chart values: core number, levels 1 and 2, and the four pair sums. A digit is
	 * missing when it differs from all seven, which is what nc == 7 tests. Seven values can match
	 * at most seven digits, so at least two digits are always listed. For example, values 5, 3, 2,
	 * 1, 4, 6, 5 give "7 8 9 ".
	 */
	public final String absentDigitsOfMain(BirthNumerology birthNumerology) {
		String missing = "";

		List<Integer> independent = new ArrayList<Integer>();

		List<Integer> other = new ArrayList<Integer>();

		for (int i = 1; i <= 9; i++) {
			independent.add(i);
		}
		other.add(Integer.parseInt(birthNumerology.getCoreNumber()));
		other.add(Integer.parseInt(birthNumerology.getLevel1()));
		other.add(Integer.parseInt(birthNumerology.getLevel2()));
		other.add(Integer.parseInt(birthNumerology.getPairSum12()));
		other.add(Integer.parseInt(birthNumerology.getPairSum34()));
		other.add(Integer.parseInt(birthNumerology.getPairSum56()));
		other.add(Integer.parseInt(birthNumerology.getPairSum78()));
		for (int i = 0; i < independent.size(); i++) {
			int nc = 0;
			for (int j = 0; j < other.size(); j++) {
				if (!other.get(j).equals(independent.get(i))) {
					nc++;
				}
			}
			if (nc == 7) {
				missing += independent.get(i) + " ";
			}
		}

		return missing;
	}

	/**
	 * Sets the 大火 flag when any of the same seven main-chart values is 3, and the 小火 flag when any
	 * is 8. Both flags are gathered over the whole list, so one 3 and one 8 anywhere give
	 * "有大火,有小火", and neither gives "无名火".
	 */
	public final String fireDescription(BirthNumerology birthNumerology) {
		List<Integer> other = new ArrayList<Integer>();
		other.add(Integer.parseInt(birthNumerology.getCoreNumber()));
		other.add(Integer.parseInt(birthNumerology.getLevel1()));
		other.add(Integer.parseInt(birthNumerology.getLevel2()));
		other.add(Integer.parseInt(birthNumerology.getPairSum12()));
		other.add(Integer.parseInt(birthNumerology.getPairSum34()));
		other.add(Integer.parseInt(birthNumerology.getPairSum56()));
		other.add(Integer.parseInt(birthNumerology.getPairSum78()));
		String bigFire = "n";
		String smallFire = "n";

		for (int i = 0; i < other.size(); i++) {
			if (other.get(i).equals(3)) {
				bigFire = "y";
			} else if (other.get(i).equals(8)) {
				smallFire = "y";
			}
		}

		String firetype;

		if (bigFire.equals("y") && smallFire.equals("y")) {
			firetype = "有大火,有小火";
		} else if (bigFire.equals("y") && smallFire.equals("n")) {
			firetype = "有大火";
		} else if (bigFire.equals("n") && smallFire.equals("y")) {
			firetype = "有小火";
		} else {
			firetype = "无名火";
		}

		return firetype;
	}

	/**
	 * Maps a single-digit string to its element in pairs: 1 and 6 to 金, 2 and 7 to 水, 3 and 8 to
	 * 火, 4 and 9 to 木, and 5 to 土. Any other string, such as "0" or a two-digit value, returns
	 * null.
	 */
	public final String elementOfDigit(String digit) {
		String digitElement = null;
		if (digit.equals("1") || digit.equals("6")) {
			digitElement = "金";
		} else if (digit.equals("2") || digit.equals("7")) {
			digitElement = "水";
		} else if (digit.equals("3") || digit.equals("8")) {
			digitElement = "火";
		} else if (digit.equals("4") || digit.equals("9")) {
			digitElement = "木";
		} else if (digit.equals("5")) {
			digitElement = "土";
		}
		return digitElement;
	}

	/**
	 * Same test as absentDigitsOfMain, but over the nine side values: levels 4 to 6, destiny
	 * number, the four side sums and life number. A digit is therefore missing when nc reaches 9.
	 * Unlike the main version, this can return an empty string when the nine values cover every
	 * digit 1 to 9.
	 */
	public final String absentDigitsOfSide(BirthNumerology birthNumerology) {
		String missing = "";

		List<Integer> independent = new ArrayList<Integer>();
		List<Integer> other = new ArrayList<Integer>();

		for (int i = 1; i <= 9; i++) {
			independent.add(i);
		}
		other.add(Integer.parseInt(birthNumerology.getLevel6()));
		other.add(Integer.parseInt(birthNumerology.getLevel5()));
		other.add(Integer.parseInt(birthNumerology.getLevel4()));
		other.add(Integer.parseInt(birthNumerology.getDestinyNumber()));
		other.add(Integer.parseInt(birthNumerology.getSideSum2()));
		other.add(Integer.parseInt(birthNumerology.getSideSum1()));
		other.add(Integer.parseInt(birthNumerology.getSideSum3()));
		other.add(Integer.parseInt(birthNumerology.getSideSum4()));
		other.add(Integer.parseInt(birthNumerology.getLifeNumber()));
		for (int i = 0; i < independent.size(); i++) {
			int nc = 0;
			for (int j = 0; j < other.size(); j++) {
				if (!other.get(j).equals(independent.get(i))) {
					nc++;
				}
			}
			if (nc == 9) {
				missing += independent.get(i) + " ";
			}
		}

		return missing;
	}

	/**
	 * Themes the title icon, year labels and content backgrounds by relationType and wires both
	 * buttons. It uses views that bindViews assigns, so it must run after bindViews.
	 */
	public final void setupThemeAndButtons() {
		// 图标
		Drawable thumbnail = this.getResources().getDrawable(R.drawable.icon_marry);
		if ("1".equals(relationType)) {
			thumbnail = this.getResources().getDrawable(R.drawable.icon_marry);
			firstYearLabel.setBackgroundResource(R.color.hc_bg_marrry);
			secondYearLabel.setBackgroundResource(R.color.hc_bg_marrry);
			contentBackground1.setBackgroundResource(R.drawable.bg_content_marry);
			contentBackground2.setBackgroundResource(R.drawable.bg_content_marry);
		} else if ("2".equals(relationType)) {
			thumbnail = this.getResources().getDrawable(R.drawable.icon_family);
			firstYearLabel.setBackgroundResource(R.color.hc_bg_family);
			secondYearLabel.setBackgroundResource(R.color.hc_bg_family);
			contentBackground1.setBackgroundResource(R.drawable.bg_content_family);
			contentBackground2.setBackgroundResource(R.drawable.bg_content_family);
		} else if ("3".equals(relationType)) {
			thumbnail = this.getResources().getDrawable(R.drawable.icon_coworker);
			firstYearLabel.setBackgroundResource(R.color.hc_bg_coworker);
			secondYearLabel.setBackgroundResource(R.color.hc_bg_coworker);
			contentBackground1.setBackgroundResource(R.drawable.bg_content_coworker);
			contentBackground2.setBackgroundResource(R.drawable.bg_content_coworker);
		} else {
			thumbnail = this.getResources().getDrawable(R.drawable.icon_friend);
			firstYearLabel.setBackgroundResource(R.color.hc_bg_friend);
			secondYearLabel.setBackgroundResource(R.color.hc_bg_friend);
			contentBackground1.setBackgroundResource(R.drawable.bg_content_friend);
			contentBackground2.setBackgroundResource(R.drawable.bg_content_friend);
		}
		// setCompoundDrawables draws a drawable only within its bounds, so the 50 by 50 pixel
		// bounds must be set before the next call.
		thumbnail.setBounds(0, 0, 50, 50);
		titleTextView.setCompoundDrawables(null, thumbnail, null, null);
		titleTextView.setText(titleText);
		// 返回
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The listener below is still attached, but a gone button cannot be tapped.
		if (StringUtils.isNotBlank(sourceFrom) && sourceFrom.equals("list")) {
			commitButton.setVisibility(View.GONE);
		}
		// Posts the two birthdays as epoch-millisecond strings, the relation type and the uid,
		// adding the address book ids only when they are non-blank. A reply that parses as an
		// AssociateRecord, with unknown fields ignored, shows the save toast and closes the
		// screen. A parse failure is swallowed and a network error is only printed, so the screen
		// stays open in both cases.
		commitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String url = UrlBuilder.buildSignedUrl("https://api.service.example/api/v5/associate/create", false);
				CrashApplication app = CrashApplication.getInstance();
				Map<String, String> params = new HashMap<String, String>();
				params.put("uid", app.getUid() + "");
				params.put("type", relationType);
				params.put("birthday1", Long.toString(birthday1Millis));
				params.put("birthday2", Long.toString(birthday2Millis));
				if (StringUtils.isNotBlank(addressbookId1)) {
					params.put("addressbookId1", addressbookId1);
				}
				if (StringUtils.isNotBlank(addressbookId2)) {
					params.put("addressbookId2", addressbookId2);
				}
				JsonRequest postRequest = new JsonRequest(Request.Method.POST, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							ObjectMapper mapper = new ObjectMapper();
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							AssociateRecord record = mapper.readValue(response.toString(), AssociateRecord.class);
							Toast.makeText(getApplicationContext(), R.string.save_success, Toast.LENGTH_SHORT).show();
							finish();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
					}
				}, params);
				CrashApplication.getHttpQueue().add(postRequest);
			}
		});
	}

	/**
	 * Finds every view, computes both charts and fills their labels. Each derived label is
	 * produced by the same helper for both birth dates, so the first and second columns always
	 * follow identical rules.
	 */
	public final void bindViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		// 基础信息
		firstYearLabel = (TextView) findViewById(R.id.yearSection);
		chart1Cell0 = (TextView) findViewById(R.id.cf_a);
		chart1Cell1 = (TextView) findViewById(R.id.cf_b);
		chart1Cell2 = (TextView) findViewById(R.id.cf_c);
		chart1Cell3 = (TextView) findViewById(R.id.cf_d);
		chart1Cell4 = (TextView) findViewById(R.id.cf_e);
		chart1Cell5 = (TextView) findViewById(R.id.cf_f);
		chart1Cell6 = (TextView) findViewById(R.id.cf_g);
		chart1Cell7 = (TextView) findViewById(R.id.cf_h);
		chart1Cell8 = (TextView) findViewById(R.id.cf_i);
		chart1Cell9 = (TextView) findViewById(R.id.cf_j);
		chart1Cell10 = (TextView) findViewById(R.id.cf_k);
		chart1Cell11 = (TextView) findViewById(R.id.cf_l);
		chart1Cell12 = (TextView) findViewById(R.id.cf_m);
		chart1Cell13 = (TextView) findViewById(R.id.cf_n);
		chart1Cell14 = (TextView) findViewById(R.id.cf_o);
		chart1Cell15 = (TextView) findViewById(R.id.cf_p);
		chart1Cell16 = (TextView) findViewById(R.id.cf_q);
		chart1Cell17 = (TextView) findViewById(R.id.cf_r);
		chart1Cell18 = (TextView) findViewById(R.id.cf_s);
		chart1Cell19 = (TextView) findViewById(R.id.cf_t);
		chart1Cell20 = (TextView) findViewById(R.id.cf_u);
		chart1Cell21 = (TextView) findViewById(R.id.cf_v);
		chart1Cell22 = (TextView) findViewById(R.id.cf_w);
		chart1Cell23 = (TextView) findViewById(R.id.cf_x);

		secondYearLabel = (TextView) findViewById(R.id.yearSection1);
		chart2Cell0 = (TextView) findViewById(R.id.hf_a);
		chart2Cell1 = (TextView) findViewById(R.id.hf_b);
		chart2Cell2 = (TextView) findViewById(R.id.hf_c);
		chart2Cell3 = (TextView) findViewById(R.id.hf_d);
		chart2Cell4 = (TextView) findViewById(R.id.hf_e);
		chart2Cell5 = (TextView) findViewById(R.id.hf_f);
		chart2Cell6 = (TextView) findViewById(R.id.hf_g);
		chart2Cell7 = (TextView) findViewById(R.id.hf_h);
		chart2Cell8 = (TextView) findViewById(R.id.hf_i);
		chart2Cell9 = (TextView) findViewById(R.id.hf_j);
		chart2Cell10 = (TextView) findViewById(R.id.hf_k);
		chart2Cell11 = (TextView) findViewById(R.id.hf_l);
		chart2Cell12 = (TextView) findViewById(R.id.hf_m);
		chart2Cell13 = (TextView) findViewById(R.id.hf_n);
		chart2Cell14 = (TextView) findViewById(R.id.hf_o);
		chart2Cell15 = (TextView) findViewById(R.id.hf_p);
		chart2Cell16 = (TextView) findViewById(R.id.hf_q);
		chart2Cell17 = (TextView) findViewById(R.id.hf_r);
		chart2Cell18 = (TextView) findViewById(R.id.hf_s);
		chart2Cell19 = (TextView) findViewById(R.id.hf_t);
		chart2Cell20 = (TextView) findViewById(R.id.hf_u);
		chart2Cell21 = (TextView) findViewById(R.id.hf_v);
		chart2Cell22 = (TextView) findViewById(R.id.hf_w);
		chart2Cell23 = (TextView) findViewById(R.id.hf_x);
		firstKeyNumber = (TextView) findViewById(R.id.zxg);
		secondKeyNumber = (TextView) findViewById(R.id.zxg1);
		sumDigitText = (TextView) findViewById(R.id.jiehe);
		firstElementText = (TextView) findViewById(R.id.wx);
		firstInitiativeText = (TextView) findViewById(R.id.zd);
		firstCommunicationText = (TextView) findViewById(R.id.gt);
		secondCommunicationText = (TextView) findViewById(R.id.gt1);
		secondElementText = (TextView) findViewById(R.id.wx1);
		secondInitiativeText = (TextView) findViewById(R.id.zd1);
		firstMainAbsentText = (TextView) findViewById(R.id.nq);
		secondMainAbsentText = (TextView) findViewById(R.id.nq1);
		firstSideAbsentText = (TextView) findViewById(R.id.wq);
		secondSideAbsentText = (TextView) findViewById(R.id.wq1);
		firstFireText = (TextView) findViewById(R.id.pq);
		secondFireText = (TextView) findViewById(R.id.pq1);
		firstOpportunityText = (TextView) findViewById(R.id.rt);
		secondOpportunityText = (TextView) findViewById(R.id.rt1);
		firstIdeologyText = (TextView) findViewById(R.id.gz);
		secondIdeologyText = (TextView) findViewById(R.id.gz1);
		firstLeadDigitText = (TextView) findViewById(R.id.cai);
		secondLeadDigitText = (TextView) findViewById(R.id.cai1);

		matchTextView = (TextView) findViewById(R.id.hezuo);
		unmatchTextView = (TextView) findViewById(R.id.buhezuo);

		diagramImage = (ImageView) findViewById(R.id.image);

		draggableLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
		draggableLayout.setOnTouchListener(this);

		// Gathers the cells in their a-to-x order, so cell i shows getAllValues()[i]. The loops
		// below read 24 values from each chart.
		TextView[] firstChartCells = { chart1Cell0, chart1Cell1, chart1Cell2, chart1Cell3, chart1Cell4, chart1Cell5,
				chart1Cell6, chart1Cell7, chart1Cell8, chart1Cell9, chart1Cell10, chart1Cell11, chart1Cell12,
				chart1Cell13, chart1Cell14, chart1Cell15, chart1Cell16, chart1Cell17, chart1Cell18, chart1Cell19,
				chart1Cell20, chart1Cell21, chart1Cell22, chart1Cell23 };
		TextView[] secondChartCells = { chart2Cell0, chart2Cell1, chart2Cell2, chart2Cell3, chart2Cell4, chart2Cell5,
				chart2Cell6, chart2Cell7, chart2Cell8, chart2Cell9, chart2Cell10, chart2Cell11, chart2Cell12,
				chart2Cell13, chart2Cell14, chart2Cell15, chart2Cell16, chart2Cell17, chart2Cell18, chart2Cell19,
				chart2Cell20, chart2Cell21, chart2Cell22, chart2Cell23 };

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		// 第一个年份
		firstYearLabel.setText(birthday1);
		// 第二个年份
		secondYearLabel.setText(birthday2);

		// A parse failure only prints the trace and leaves the affected date null; birthday2 is
		// parsed only when present.
		try {
			birthDate1 = sdf.parse(birthday1);
			if (birthday2 != null) {
				birthDate2 = sdf.parse(birthday2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}

		BirthNumerology firstNumerology = new BirthNumerology(birthDate1);
		BirthNumerology secondNumerology = new BirthNumerology(birthDate2);
		for (int i = 0; i < 24; i++) {
			firstChartCells[i].setText(firstNumerology.getAllValues()[i]);
		}
		for (int i = 0; i < 24; i++) {
			secondChartCells[i].setText(secondNumerology.getAllValues()[i]);
		}

		// 服务端用户
		getServerUser(firstNumerology.getCoreNumber(), secondNumerology.getCoreNumber());

		firstKeyNumber.setText(firstNumerology.getCoreNumber());
		secondKeyNumber.setText(secondNumerology.getCoreNumber());

		// Sums above 9 are reduced to a single digit 1 to 9, for example 7 + 5 = 12 gives 3.
		int jieHe = Integer.parseInt(firstNumerology.getCoreNumber()) + Integer.parseInt(secondNumerology.getCoreNumber());
		if (jieHe > 9) {
			jieHe = (jieHe - 1) % 9 + 1;
		}
		sumDigitText.setText(String.valueOf(jieHe));
		firstElementText.setText(elementOfDigit(firstNumerology.getCoreNumber()));
		secondElementText.setText(elementOfDigit(secondNumerology.getCoreNumber()));

		firstMainAbsentText.setText(absentDigitsOfMain(firstNumerology));
		secondMainAbsentText.setText(absentDigitsOfMain(secondNumerology));

		firstInitiativeText.setText(initiativeDescription(firstNumerology));
		secondInitiativeText.setText(initiativeDescription(secondNumerology));

		firstSideAbsentText.setText(absentDigitsOfSide(firstNumerology));
		secondSideAbsentText.setText(absentDigitsOfSide(secondNumerology));

		firstFireText.setText(fireDescription(firstNumerology));
		secondFireText.setText(fireDescription(secondNumerology));

		firstCommunicationText.setText(communicationDescription(firstNumerology));
		secondCommunicationText.setText(communicationDescription(secondNumerology));

		firstOpportunityText.setText(opportunityDescription(firstNumerology));
		secondOpportunityText.setText(opportunityDescription(secondNumerology));

		firstIdeologyText.setText(ideologyDescription(firstNumerology));
		secondIdeologyText.setText(ideologyDescription(secondNumerology));

		firstLeadDigitText.setText(firstNumerology.getCoreNumber());
		secondLeadDigitText.setText(secondNumerology.getCoreNumber());

		applyElementPairImage(elementOfDigit(firstNumerology.getCoreNumber()),
				elementOfDigit(secondNumerology.getCoreNumber()));
		// These four views are bound only here, after all labels are filled; setupThemeAndButtons
		// depends on them.
		commitButton = (Button) findViewById(R.id.commit);
		titleTextView = (TextView) findViewById(R.id.codeTxtAppTitle);
		contentBackground1 = (TextView) findViewById(R.id.hc_img);
		contentBackground2 = (TextView) findViewById(R.id.hc_img2);
	}

	/**
	 * Forces fontScale back to 1.0 on every call, so text sizes ignore the system font-size
	 * setting. The configuration is updated only when the scale differs, so repeated calls skip
	 * the update.
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			if (configuration != null) {
				if (configuration.fontScale != 1.0F) {
					configuration.fontScale = 1.0F;
					resources.updateConfiguration(configuration, resources.getDisplayMetrics());
				}
			}
		}
		return resources;
	}

	/**
	 * Does nothing without a network. Otherwise it GETs a signed URL built from the uid,
	 * relationType and the two core numbers (top, then bottom), and puts the reply's "match" and
	 * "unmatch" strings into the two texts. A reply missing a key throws JSONException, which is
	 * printed; if only "unmatch" is missing, the match text still changes. HTTP errors are
	 * ignored.
	 */
	public void getServerUser(String top, String bottom) {
		if (!NetworkUtils.isNetworkAvailable(activityContext)) {
			return;
		}
		String url = "https://api.service.example/api/v5/associate/mima/" + app.getUid() + "/" + relationType + "/" + top
				+ "/" + bottom;
		url = UrlBuilder.buildSignedUrl(url, false);
		StringRequest request = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String s) {
						try {
							JSONObject j = new JSONObject(s);
							matchTextView.setText(j.getString("match"));
							unmatchTextView.setText(j.getString("unmatch"));
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
		CrashApplication.getHttpQueue().add(request);
	}

	/**
	 * Returns "善于沟通" when any of the seven main-chart values is 2, otherwise "沟通较少".
	 */
	public final String communicationDescription(BirthNumerology birthNumerology) {
		List<Integer> other = new ArrayList<Integer>();
		other.add(Integer.parseInt(birthNumerology.getCoreNumber()));
		other.add(Integer.parseInt(birthNumerology.getLevel1()));
		other.add(Integer.parseInt(birthNumerology.getLevel2()));
		other.add(Integer.parseInt(birthNumerology.getPairSum12()));
		other.add(Integer.parseInt(birthNumerology.getPairSum34()));
		other.add(Integer.parseInt(birthNumerology.getPairSum56()));
		other.add(Integer.parseInt(birthNumerology.getPairSum78()));
		String ChatType = "n";

		for (int i = 0; i < other.size(); i++) {
			if (other.get(i).equals(2)) {
				ChatType = "y";
			}
		}
		if (ChatType.equals("y")) {
			return "善于沟通";
		} else {
			return "沟通较少";
		}

	}

	/**
	 * Adds destiny number, level 6 and life number, and when the sum exceeds 9 adds its two digits
	 * once. For example, 7 + 8 + 9 = 24 reduces to 2 + 4 = 6 and gives "现实主义". A value of 3 gives
	 * "理想主义", and everything else gives "远见主义". Splitting into two digits matches the sum range
	 * while the three values are single digits, at most 27.
	 */
	public final String ideologyDescription(BirthNumerology birthNumerology) {
		int sideSum = Integer.parseInt(birthNumerology.getDestinyNumber()) + Integer.parseInt(birthNumerology.getLevel6())
				+ Integer.parseInt(birthNumerology.getLifeNumber());
		if (sideSum > 9) {
			String first = String.valueOf(sideSum).substring(0, 1);
			String two = String.valueOf(sideSum).substring(1, 2);
			sideSum = Integer.parseInt(first) + Integer.parseInt(two);
		}
		if (3 == sideSum) {
			return "理想主义";
		} else if (6 == sideSum) {
			return "现实主义";
		} else {
			return "远见主义";
		}
	}

	/**
	 * Returns "机会多多" when any of the seven main-chart values is 9, otherwise "机会较少".
	 */
	public final String opportunityDescription(BirthNumerology birthNumerology) {
		List<Integer> other = new ArrayList<Integer>();
		other.add(Integer.parseInt(birthNumerology.getCoreNumber()));
		other.add(Integer.parseInt(birthNumerology.getLevel1()));
		other.add(Integer.parseInt(birthNumerology.getLevel2()));
		other.add(Integer.parseInt(birthNumerology.getPairSum12()));
		other.add(Integer.parseInt(birthNumerology.getPairSum34()));
		other.add(Integer.parseInt(birthNumerology.getPairSum56()));
		other.add(Integer.parseInt(birthNumerology.getPairSum78()));
		String ChatType = "n";

		for (int i = 0; i < other.size(); i++) {
			if (other.get(i).equals(9)) {
				ChatType = "y";
			}
		}
		if (ChatType.equals("y")) {
			return "机会多多";
		} else {
			return "机会较少";
		}
	}

	/**
	 * Odd core numbers 1, 3, 5, 7 and 9 give "主动"; every other string, including "0", gives "被动".
	 */
	public final String initiativeDescription(BirthNumerology birthNumerology) {
		if (birthNumerology.getCoreNumber().equals("1") || birthNumerology.getCoreNumber().equals("3")
				|| birthNumerology.getCoreNumber().equals("5") || birthNumerology.getCoreNumber().equals("7")
				|| birthNumerology.getCoreNumber().equals("9")) {
			return "主动";
		} else {
			return "被动";
		}
	}

	/**
	 * Reads the extras into fields before bindViews, which needs the birthdays and relationType.
	 * With no extras, those fields stay null.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mima_associate_4);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			birthday1 = bundle.getString("one");
			System.out.println("onebirthday=============" + birthday1);
			birthday2 = intent.getExtras().getString("two");
			System.out.println("twobirthday=============" + birthday2);
			
			// The epoch milliseconds are kept alongside the date strings because the commit
			// request sends these instead.
			birthday1Millis = DateUtils.parseToEpochMillis(birthday1);
			birthday2Millis = DateUtils.parseToEpochMillis(birthday2);
			addressbookId1 = bundle.getString("addressbookId1");
			addressbookId2 = bundle.getString("addressbookId2");
			
			relationType = bundle.getString("type");
			titleText = bundle.getString("title");
			sourceFrom = bundle.getString("from");
		}
		bindViews();

		// Read after bindViews but before any touch can reach onTouch.
		displayMetrics = getResources().getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		setupThemeAndButtons();
	}

	public void onPause() {
		super.onPause();

	}

	public void onResume() {
		super.onResume();

	}

	/**
	 * Countly session tracking starts here and stops in onStop, following the activity's visible
	 * lifetime.
	 */
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart(this);

	}

	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();

	}

	/**
	 * Log tag used by onTouch: the runtime simple name of this class.
	 */
	public String tag = getClass().getSimpleName();

	/**
	 * Handles events only for the draggable panel. It returns true for every event, so the panel
	 * keeps receiving the move and up events of each gesture.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		final int action = event.getAction();
		int tempX;
		int tempY;
		int tempR;
		int tempB;

		final int screenWidth = displayMetrics.widthPixels;
		final int screenHeight = displayMetrics.heightPixels;

		if (view.getId() == R.id.counterport_jiema) {
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				Log.e(tag, "onTouch: ACTION_DOWN");
				touchDownTime = System.currentTimeMillis();
				break;
			}

            // Moves the panel by the finger's raw-screen delta since the last event. Here tempX is
            // the left edge, tempB the top, tempR the right and tempY the bottom. Each clamp keeps
            // the panel's size, so it stays whole on screen. For example, left 10, width 100 and
            // dx -30 give left -20, which is clamped to left 0 and right 100.
            case MotionEvent.ACTION_MOVE: {
				int dx = (int) event.getRawX() - lastTouchX;
				int dy = (int) event.getRawY() - lastTouchY;

				tempX = view.getLeft() + dx;
				tempY = view.getBottom() + dy;
				tempR = view.getRight() + dx;
				tempB = view.getTop() + dy;

				if (tempX < 0) {
					tempX = 0;
					tempR = tempX + view.getWidth();
				}

				if (tempB < 0) {
					tempB = 0;
					tempY = tempB + view.getHeight();
				}

				if (tempR > screenWidth) {
					tempR = screenWidth;
					tempX = tempR - view.getWidth();
				}

				if (tempY > screenHeight) {
					tempY = screenHeight;
					tempB = tempY - view.getHeight();
				}
				view.layout(tempX, tempB, tempR, tempY);

				// Stores the current position so the next move applies only the new delta.
				lastTouchX = (int) event.getRawX();
				lastTouchY = (int) event.getRawY();
				view.postInvalidate();
				break;
			}

            // A release within 100 ms of the press counts as a tap: it also sets
            // AppConfig.counterK to 2 and passes type "one". Longer presses, including drags, open
            // nothing.
            case MotionEvent.ACTION_UP:
				// 短按时打开老师团队页面
				if (touchDownTime + 100 > System.currentTimeMillis()) {
					AppConfig.counterK = 2;
					Intent intent = new Intent(getApplicationContext(), TeacherTeamActivity.class);
					intent.putExtra("type", "one");
					startActivity(intent);
				}
				break;
			}
		}

		return true;
	}
}
