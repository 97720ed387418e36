/*
 * Shows a detail page for one person and a report fetched for that person's birthday. The person
 * arrives as a serialized FamousPerson intent extra. onCreate must run its steps in order: it
 * reads the person, member id and screen-scaled image width, then bindViews finds views, sets
 * background bitmaps and places overlay labels, then setClickListeners wires taps, and fetchJson
 * sends the request. The Volley success callback parses the JSON into countReport and calls
 * bindReport, which fills every label and starts PhotoLoadTask. PhotoLoadTask downloads the
 * portrait off the main thread and shows it scaled to screen width. Sections gated on
 * CrashApplication.isPaidMember are hidden for other users, and their "more" taps lead to the
 * purchase screen through toBuy.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.activity.report.CountReportDiagramMoreActivity;
import net.syrivik.mima96.activity.report.CountReportInbornNumberMoreActivity;
import net.syrivik.mima96.activity.report.CountReportKeyWordMoreActivity;
import net.syrivik.mima96.activity.report.CountReportNineyearMoreActivity;
import net.syrivik.mima96.activity.report.CountReportUnionmimaMoreActivity;
import net.syrivik.mima96.domain.CountReport;
import net.syrivik.mima96.domain.FamousPerson;

import org.apache.commons.lang.StringUtils;

import com.android.volley.Response;

import com.android.volley.toolbox.StringRequest;

/**
 * The view fields are assigned in bindViews, famousPerson and memberId in onCreate, and
 * countReport and birthdayParts in fetchJson, so each method relies on the calls made before it in
 * onCreate.
 */
public class FamousPersonDetailActivity extends Activity {
	public TextView titleText;
	public ProgressBar progressBar;
	public TextView errorText;
	public ScrollView scrollView;
	public ImageView backImage;
	public ImageView photoImage;
	public TextView numberText;
	public TextView nameText;
	public TextView categoryText;
	public TextView introText;
	public ImageView contentImage;

	public TextView keyword1Text;
	public TextView keyword2Text;

	/**
	 * Assigned once in onCreate from the "famous" extra; bindViews, fetchJson and bindReport all
	 * read it.
	 */
	public FamousPerson famousPerson;
	/**
	 * Stays null until the fetch succeeds, because only the Volley success callback assigns it;
	 * bindReport and the more-detail tap handlers read it afterwards.
	 */
	public CountReport countReport;

	public LinearLayout nineyearLayout;
	public TextView nineyearKeywordText;
	public TextView nineyearCodeText;
	/**
	 * Set to this activity in onCreate so the anonymous listeners and toBuy can build intents and
	 * toasts without qualifying the outer instance.
	 */
	public Context context;

	public RelativeLayout keywordMoreLayout;

	public TextView keywordMoreText;

	public RelativeLayout nineyearMoreLayout;

	public LinearLayout unionmimaLayout;

	public Button unionmimaButton1;
	public Button unionmimaButton2;
	public Button unionmimaButton3;
	public Button unionmimaButton4;
	public Button unionmimaButton5;
	public Button unionmimaButton6;
	public Button unionmimaButton7;
	public Button unionmimaButton8;
	public Button unionmimaButton9;
	public Button unionmimaButton10;
	public Button unionmimaButton11;
	public Button unionmimaButton12;

	public TextView keywordA;
	public TextView keywordB;
	public TextView keywordC;
	public TextView keywordD;
	public TextView keywordE;
	public TextView keywordF;
	public TextView keywordG;
	public TextView keywordH;
	public TextView keywordI;
	public TextView keywordJ;
	public TextView keywordK;
	public TextView keywordL;
	public TextView keywordM;
	public TextView keywordN;
	public TextView keywordO;
	public TextView keywordP;
	public TextView keywordQ;
	public TextView keywordR;
	public TextView keywordS;
	public TextView keywordT;
	public TextView keywordU;
	public TextView keywordV;
	public TextView keywordW;
	public TextView keywordX;

	/**
	 * Pixel size of the scaled background image, used by setDiagramView and setDiagramSecondView
	 * to map design coordinates onto the screen. imageWidth is set once in onCreate. imageHeight
	 * is reassigned in bindViews just before each group of labels is placed, so each group uses
	 * the height of its own background.
	 */
	public int imageWidth;
	public int imageHeight;

	public RelativeLayout inbornNumberMoreLayout;
	public TextView inbornNumberMoreText;
	public LinearLayout inbornNumberLayout;
	public LinearLayout lackNumberLayout;
	public RelativeLayout diagramMoreLayout;
	public RelativeLayout unionmimaMoreLayout;
	public TextView nineyearMoreText;
	public TextView unionmimaMoreText;

	/**
	 * Read from the application object in onCreate and placed in the report URL path ahead of the
	 * birthday parts.
	 */
	public int memberId;

	public Button extraButton;

	public ImageView diagramImages;
	public ImageView photoImages;

	public TextView diagramMoreText;
	public ImageView photoImage2;
	public LinearLayout diagramLayout;
	public TextView diagramA;
	public TextView diagramB;
	public TextView diagramC;
	public TextView diagramD;
	public TextView diagramE;
	public TextView diagramF;
	public TextView diagramG;
	public TextView diagramH;
	public TextView diagramI;
	public TextView diagramJ;
	public TextView diagramK;
	public TextView diagramL;

	public TextView diagramM;
	public TextView diagramN;
	public TextView diagramO;
	public TextView diagramP;
	public TextView diagramQ;
	public TextView diagramR;
	public TextView diagramS;
	public TextView diagramT;
	public TextView diagramU;
	public TextView diagramV;
	public TextView diagramW;
	public TextView diagramX;

	public TextView diagramLeft1;
	public TextView diagramLeft2;
	public TextView diagramLeft3;
	public TextView diagramLeft4;
	public TextView diagramLeft5;
	public TextView diagramLeft6;
	public TextView diagramLeft7;
	public TextView diagramLeft8;
	public TextView diagramLeft9;
	public TextView diagramRight1;
	public TextView diagramRight2;
	public TextView diagramRight3;
	public TextView diagramRight4;
	public TextView diagramRight5;
	public TextView diagramRight6;
	public TextView diagramRight7;
	public TextView diagramRight8;
	public TextView diagramRight9;

	/**
	 * bindViews reaches these by index: 0 is the report background, 1 is the diagram background
	 * and 2 is the top section background.
	 */
	public int[] imageResIds = new int[] {
			net.syrivik.mima96.R.drawable.report,
			net.syrivik.mima96.R.drawable.countreport_diagram,
			net.syrivik.mima96.R.drawable.reportbgtop };
	public LinearLayout inbornNumberHiddenLayout;
	public ImageView inbornNumberImage;

	public ImageView unionmimaImage;
	public ImageView nineyearImage;
	public ImageView diagramImage;
	public ImageView reportPhotoImage;
	/**
	 * Filled by splitting the birthday on "-" in fetchJson. The unionmima, nineyear and diagram
	 * listeners later parse elements 0, 1 and 2 as integers.
	 */
	public String[] birthdayParts;

	public ImageLoader imageLoader = ImageLoader.getInstance();
	public ImageLoadingListener imageCache = new FadeInDisplayListener();
	public DisplayImageOptions options;
	/**
	 * Streams opened by downloadBitmap when it copies the photo into cacheFile; the finally block
	 * there closes them.
	 */
	public FileOutputStream fos;
	public InputStream is;
	/**
	 * Destination file for the copied photo bytes, set in onCreate.
	 */
	public File cacheFile;

	/**
	 * Design-space size in which label positions are written. 637 is the width for both diagrams;
	 * 573 is the height for the first diagram and 265 for the second.
	 */
	public int designWidth = 637;
	public int designHeight = 573;
	public int designSecondHeight = 265;

	/**
	 * Builds the report URL from memberId and the three birthday parts and queues a GET on the
	 * shared Volley queue. For member 42 and birthday "1990-05-12", the path ends in
	 * /42/1990/05/12 before UrlBuilder signs it. Volley runs both callbacks on the main thread, so
	 * they can touch views directly.
	 */
	public void fetchJson() {
		// The birthday needs at least three dash-separated parts. With fewer, indexing
		// birthdayParts[2] below throws before any request is queued.
		birthdayParts = famousPerson.getBirthday().split("-");
		String url = UrlBuilder.buildSignedUrl(
				"https://api.service.example/api/v5/count/get_report_json/"
						+ memberId
						+ "/"
						+ birthdayParts[0]
						+ "/"
						+ birthdayParts[1]
						+ "/"
						+ birthdayParts[2], false);


		StringRequest stringRequest = new StringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.i("result:", response);

						ObjectMapper mapper = null;
						try {
							// Switches from the spinner to the content before parsing. If parsing
							// or binding throws, the catch block reverses this to show the error
							// text instead.
							progressBar.setVisibility(View.GONE);
							scrollView.setVisibility(View.VISIBLE);
							errorText.setVisibility(View.GONE);

							mapper = new ObjectMapper();
							// With this feature off, JSON fields that CountReport lacks are
							// ignored instead of failing the parse.
							mapper.configure(
									DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
									false);
							countReport = mapper.readValue(response.toString(),
									CountReport.class);
							// bindReport runs inside the try. Any exception it raises, such as a
							// list shorter than the fixed indexes it reads, hides the whole scroll
							// view and shows the error text rather than crashing the activity.
							bindReport();
						} catch (Exception e) {
							progressBar.setVisibility(View.GONE);
							errorText.setVisibility(View.VISIBLE);
							scrollView.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors and non-success HTTP responses end here with the same
						// error view as a parse failure.
						error.printStackTrace();
						progressBar.setVisibility(View.GONE);
						errorText.setVisibility(View.VISIBLE);
						scrollView.setVisibility(View.GONE);
					}
				});
		CrashApplication.getHttpQueue().add(stringRequest);
	}

	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (res != null) {
			Configuration config = res.getConfiguration();
			if (config != null) {
				if (config.fontScale != 1.0f) {  //非默认值
					config.fontScale = 1.0f;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}

	/**
	 * Each of the five "more" areas follows one pattern. Without a network it shows a toast. With
	 * a network, a paid member gets the matching detail activity and anyone else is sent to toBuy.
	 * The back image just finishes the activity.
	 */
	public final void setClickListeners() {
		backImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		keywordMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context,
								CountReportKeyWordMoreActivity.class);
						// Only the introduction text is handed over; the keyword detail screen
						// receives no birthday.
						intent.putExtra("introduce",
								countReport.getIntroduce());
						startActivity(intent);
					} else {

						toBuy();

					}
				} else {
					Toast.makeText(context,
							net.syrivik.mima96.R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		inbornNumberMoreLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context,
								CountReportInbornNumberMoreActivity.class);
						// putStringArrayListExtra needs an ArrayList, so the report's lists are
						// copied into new ArrayLists first.
						ArrayList inbornNumbers = new ArrayList();
						ArrayList<String> lackNumbers = new ArrayList();
						inbornNumbers.addAll(countReport.getInbornNumber());
						lackNumbers.addAll(countReport.getLackNumber());
						intent.putStringArrayListExtra("inbornnumber", inbornNumbers);
						intent.putStringArrayListExtra("lacknumber", lackNumbers);
						startActivity(intent);
					} else {
						toBuy();
					}
				} else {
					Toast.makeText(context,
							net.syrivik.mima96.R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}

			}
		});
		unionmimaMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context,
								CountReportUnionmimaMoreActivity.class);
						// parseInt drops leading zeros, so the part "05" is sent as the int 5.
						intent.putExtra("year",
								Integer.parseInt(birthdayParts[0]));
						intent.putExtra("month",
								Integer.parseInt(birthdayParts[1]));
						intent.putExtra("day",
								Integer.parseInt(birthdayParts[2]));
						startActivity(intent);
						Log.i("tag", birthdayParts[0] + birthdayParts[1]
								+ birthdayParts[2] + "ss");
					} else {
						toBuy();
					}
				} else {

					Toast.makeText(context,
							net.syrivik.mima96.R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		nineyearMoreLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context,
								CountReportNineyearMoreActivity.class);
						// Same three integer extras as the unionmima handler, taken from the
						// birthday split done in fetchJson.
						intent.putExtra("year",
								Integer.parseInt(birthdayParts[0]));
						intent.putExtra("month",
								Integer.parseInt(birthdayParts[1]));
						intent.putExtra("day",
								Integer.parseInt(birthdayParts[2]));
						startActivity(intent);
					} else {
						toBuy();
					}
				} else {

					Toast.makeText(context,
							net.syrivik.mima96.R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		diagramMoreLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context,
								CountReportDiagramMoreActivity.class);
						intent.putExtra("year",
								Integer.parseInt(birthdayParts[0]));
						intent.putExtra("month",
								Integer.parseInt(birthdayParts[1]));
						intent.putExtra("day",
								Integer.parseInt(birthdayParts[2]));
						startActivity(intent);
					} else {
						toBuy();
					}
				} else {
					Toast.makeText(context,
							net.syrivik.mima96.R.string.no_network, Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	/**
	 * Scales the placeholder drawable uniformly so its width matches the display width. For a
	 * 1080-pixel-wide screen and a 360x240 source, the ratio is 3 and the result is 1080x720.
	 */
	public final Bitmap createPlaceholderBitmap() {
		WindowManager win = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		Display display = win.getDefaultDisplay();
		int width = display.getWidth();
		Resources r = getResources();
		// decodeResource applies density scaling, so srcWidth is the decoded width and not always
		// the file's pixel width.
		Bitmap source = BitmapFactory.decodeResource(r, net.syrivik.mima96.R.drawable.placeholder);
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		float ratio = (float) width / srcWidth;
		Matrix m = new Matrix();
		m.postScale(ratio, ratio);
		return Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, m,
				true);
	}

	/**
	 * Same width-fitting scale as createPlaceholderBitmap, for any drawable. The result is copied
	 * to ARGB_4444, which stores 2 bytes per pixel instead of the 4 used by ARGB_8888, and is
	 * returned immutable.
	 */
	public final Bitmap createScaledBitmap(int resId) {
		Display display = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int width = display.getWidth();
		Resources r = getResources();
		Bitmap source = BitmapFactory.decodeResource(r, resId);
		int srcWidth = source.getWidth();
		int srcHeight = source.getHeight();
		float ratio = (float) width / srcWidth;
		Matrix m = new Matrix();
		m.postScale(ratio, ratio);
		Bitmap scaled = Bitmap.createBitmap(source, 0, 0, srcWidth, srcHeight, m,
				true);
		return scaled.copy(Bitmap.Config.ARGB_4444, false);
	}

	/**
	 * Fills every section from famousPerson and countReport. It needs countReport set and in the
	 * shape read below: unionmima with at least 12 entries, pb and nb with at least 9, and
	 * nineyear_number with at least 2 characters. It starts the photo download first, so the image
	 * loads while the rest is bound.
	 */
	public final void bindReport() {
		// Picks the photo URL in order: photo_l, then photoL, and if both are blank a URL built
		// from the person's id with the "_M.jpg" suffix.
		if (StringUtils.isNotBlank(famousPerson.getPhoto_l())) {
			new PhotoLoadTask().execute(famousPerson.getPhoto_l());
		} else if (StringUtils.isNotBlank(famousPerson.getPhotoL())) {
			new PhotoLoadTask().execute(famousPerson.getPhotoL());
		} else {
			new PhotoLoadTask()
					.execute("https://oss.service.example/upload/app/photo/"
							+ famousPerson.getId() + "_M.jpg");
		}

		numberText.setText(famousPerson.getG0());
		nameText.setText(famousPerson.getName());
		// Uses category_name when it is non-blank and falls back to categoryName otherwise; both
		// forms append the birthday after a full-width comma.
		if (StringUtils.isNotBlank(famousPerson.getCategory_name()))
			categoryText.setText(famousPerson.getCategory_name() + "，"
					+ famousPerson.getBirthday());
		else {
			categoryText.setText(famousPerson.getCategoryName() + "，"
					+ famousPerson.getBirthday());
		}
		introText.setText(famousPerson.getIntroduction());

		keyword1Text.setText(countReport.getKeyword());
		int birthdayLength = countReport.getBirthday().length();
		// The text is the birthday label, the report birthday, two fixed strings, the code
		// followed by the people string and a full stop, then the intro. The span offsets below
		// assume this exact order.
		String reportText = getString(net.syrivik.mima96.R.string.countreport_birthday)
				+ countReport.getBirthday()
				+ getString(net.syrivik.mima96.R.string.countreport_sy1)
				+ getString(net.syrivik.mima96.R.string.countreport_sy2)
				+ countReport.getCode() + getString(net.syrivik.mima96.R.string.people) + "。"
				+ countReport.getIntro();
		SpannableString sp = new SpannableString(reportText);
		// The span offsets are fixed numbers. The birthday span is 7..7+birthdayLength, and the
		// second span covers the single character at 31+birthdayLength. They line up only while the
		// text before the birthday stays 7 characters and the text from the birthday to that
		// character stays 24. For example, birthdayLength=10 gives 7..17 and 41..42. If the string
		// resources or the birthday format change, these offsets move off target, or throw if they
		// run past the end of reportText.
		sp.setSpan(new AbsoluteSizeSpan(17, true), 7, 7 + birthdayLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new AbsoluteSizeSpan(17, true), 31 + birthdayLength, 32 + birthdayLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// Colours the same two ranges used by the size spans purple, and the next spans make them
		// bold; the true flag on AbsoluteSizeSpan above makes 17 a dip size.
		sp.setSpan(
				new ForegroundColorSpan(this.getResources().getColor(
						net.syrivik.mima96.R.color.purple)), 7, 7 + birthdayLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(
				new ForegroundColorSpan(this.getResources().getColor(
						net.syrivik.mima96.R.color.purple)), 31 + birthdayLength, 32 + birthdayLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 7, 7 + birthdayLength,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		sp.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 31 + birthdayLength,
				32 + birthdayLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		keyword2Text.setText(sp);

		// Copies the 24 cf letter values into the labels placed over the report background; the
		// same values are written again into the diagram labels further down.
		keywordA.setText(countReport.getCf().getA());
		keywordB.setText(countReport.getCf().getB());
		keywordC.setText(countReport.getCf().getC());
		keywordD.setText(countReport.getCf().getD());
		keywordE.setText(countReport.getCf().getE());
		keywordF.setText(countReport.getCf().getF());
		keywordG.setText(countReport.getCf().getG());
		keywordH.setText(countReport.getCf().getH());
		keywordI.setText(countReport.getCf().getI());
		keywordJ.setText(countReport.getCf().getJ());
		keywordK.setText(countReport.getCf().getK());
		keywordL.setText(countReport.getCf().getL());
		keywordM.setText(countReport.getCf().getM());
		keywordN.setText(countReport.getCf().getN());
		keywordO.setText(countReport.getCf().getO());
		keywordP.setText(countReport.getCf().getP());
		keywordQ.setText(countReport.getCf().getQ());
		keywordR.setText(countReport.getCf().getR());
		keywordS.setText(countReport.getCf().getS());
		keywordT.setText(countReport.getCf().getT());
		keywordU.setText(countReport.getCf().getU());
		keywordV.setText(countReport.getCf().getV());
		keywordW.setText(countReport.getCf().getW());
		keywordX.setText(countReport.getCf().getX());

		// One LayoutParams instance with 5-pixel margins is shared by every inborn and lack button
		// created below.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(5, 5, 5, 5);
		// Clearing first means a repeated bind replaces the buttons instead of appending a second
		// set.
		inbornNumberLayout.removeAllViews();
		for (int i = 0; i < countReport.getInbornNumber().size(); i++) {
			Button button = new Button(this);
			button.setText(countReport.getInbornNumber().get(i));
			// The button id equals its 0-based list index; lack-number buttons get no explicit id.
			button.setId(i);
			button.setTextColor(Color.WHITE);
			button.setTextSize(16);
			button.setBackgroundResource(net.syrivik.mima96.R.drawable.inbornnumber_shape);
			button.setLayoutParams(params);
			inbornNumberLayout.addView(button);
		}
		lackNumberLayout.removeAllViews();
		for (int i = 0; i < countReport.getLackNumber().size(); i++) {
			Button button = new Button(this);
			button.setText(countReport.getLackNumber().get(i));
			button.setTextColor(Color.WHITE);
			button.setTextSize(16);
			button.setBackgroundResource(net.syrivik.mima96.R.drawable.lacknumber_shape);
			button.setLayoutParams(params);
			lackNumberLayout.addView(button);
		}

		// Reads fixed indexes 0 to 11. A list with fewer than 12 entries throws here, and the
		// fetch callback's catch then shows the error view.
		unionmimaButton1.setText(countReport.getUnionmima().get(0));
		unionmimaButton2.setText(countReport.getUnionmima().get(1));
		unionmimaButton3.setText(countReport.getUnionmima().get(2));
		unionmimaButton4.setText(countReport.getUnionmima().get(3));
		unionmimaButton5.setText(countReport.getUnionmima().get(4));
		unionmimaButton6.setText(countReport.getUnionmima().get(5));
		unionmimaButton7.setText(countReport.getUnionmima().get(6));
		unionmimaButton8.setText(countReport.getUnionmima().get(7));
		unionmimaButton9.setText(countReport.getUnionmima().get(8));
		unionmimaButton10.setText(countReport.getUnionmima().get(9));
		unionmimaButton11.setText(countReport.getUnionmima().get(10));
		unionmimaButton12.setText(countReport.getUnionmima().get(11));

		// Shows nineyear_number without its first two characters, so "ab7" displays as "7". The
		// keyword line below shows the full value with the keyword in parentheses.
		nineyearCodeText.setText(countReport.getNineyear_number().substring(2));
		nineyearKeywordText.setText("("
				+ countReport.getNineyear_number() + ":" + countReport.getNineyear_keyword()
				+ ")");

		diagramA.setText(countReport.getCf().getA());
		diagramB.setText(countReport.getCf().getB());
		diagramC.setText(countReport.getCf().getC());
		diagramD.setText(countReport.getCf().getD());
		diagramE.setText(countReport.getCf().getE());
		diagramF.setText(countReport.getCf().getF());
		diagramG.setText(countReport.getCf().getG());
		diagramH.setText(countReport.getCf().getH());
		diagramI.setText(countReport.getCf().getI());
		diagramJ.setText(countReport.getCf().getJ());
		diagramK.setText(countReport.getCf().getK());
		diagramL.setText(countReport.getCf().getL());

		diagramM.setText(countReport.getCf().getM());
		diagramN.setText(countReport.getCf().getN());
		diagramO.setText(countReport.getCf().getO());
		diagramP.setText(countReport.getCf().getP());
		diagramQ.setText(countReport.getCf().getQ());
		diagramR.setText(countReport.getCf().getR());
		diagramS.setText(countReport.getCf().getS());
		diagramT.setText(countReport.getCf().getT());
		diagramU.setText(countReport.getCf().getU());
		diagramV.setText(countReport.getCf().getV());
		diagramW.setText(countReport.getCf().getW());
		diagramX.setText(countReport.getCf().getX());

		// pb feeds the nine left labels and nb the nine right labels of the second diagram, by
		// fixed index.
		diagramLeft1.setText(countReport.getPb().get(0));
		diagramLeft2.setText(countReport.getPb().get(1));
		diagramLeft3.setText(countReport.getPb().get(2));
		diagramLeft4.setText(countReport.getPb().get(3));
		diagramLeft5.setText(countReport.getPb().get(4));
		diagramLeft6.setText(countReport.getPb().get(5));
		diagramLeft7.setText(countReport.getPb().get(6));
		diagramLeft8.setText(countReport.getPb().get(7));
		diagramLeft9.setText(countReport.getPb().get(8));

		diagramRight1.setText(countReport.getNb().get(0));
		diagramRight2.setText(countReport.getNb().get(1));
		diagramRight3.setText(countReport.getNb().get(2));
		diagramRight4.setText(countReport.getNb().get(3));
		diagramRight5.setText(countReport.getNb().get(4));
		diagramRight6.setText(countReport.getNb().get(5));
		diagramRight7.setText(countReport.getNb().get(6));
		diagramRight8.setText(countReport.getNb().get(7));
		diagramRight9.setText(countReport.getNb().get(8));
	}

	/**
	 * Order matters. famousPerson must be read before bindViews, which sets the title from it, and
	 * before fetchJson, which splits its birthday. imageWidth must be set before bindViews,
	 * because the label placement divides by designWidth using it. imageHeight starts as the
	 * screen height but is overwritten in bindViews before any label uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(net.syrivik.mima96.R.layout.famous_detail_activity);
		StatusBarHelper.setStatusBar(this, true);
		famousPerson = (FamousPerson) getIntent().getSerializableExtra(
				"famous");
		memberId = CrashApplication.getInstance()
				.getMemberId();
		cacheFile = new File("/sdcard/mima96/images/famous.jpg");
		context = this;
		WindowManager wm = this.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(outMetrics);
		// Because createScaledBitmap scales to the display width, imageWidth is about the screen
		// width in pixels, for example 1080.
		Bitmap reportBitmap = createScaledBitmap(net.syrivik.mima96.R.drawable.report);// 背景图片的真实宽高
		imageWidth = reportBitmap.getWidth();
		imageHeight = (int) outMetrics.heightPixels;
		bindViews();
		setClickListeners();
		fetchJson();

	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly session tracking is started here and stopped in onStop, so it follows the
		// activity's visible lifetime.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	/**
	 * Looks up every view, sets the scaled background bitmaps, and positions each overlay label
	 * from a design coordinate. Three paid-only sections and the diagram section are hidden for
	 * non-paid members. Each label group is placed only after imageHeight is set to the height of
	 * that group's background.
	 */
	public final void bindViews() {
		titleText = (TextView) findViewById(net.syrivik.mima96.R.id.txtCountResultTitle);
		titleText.setText(famousPerson.getName());
		progressBar = (ProgressBar) findViewById(net.syrivik.mima96.R.id.progressBar);
		scrollView = (ScrollView) findViewById(net.syrivik.mima96.R.id.scrollView);
		errorText = (TextView) findViewById(net.syrivik.mima96.R.id.error);
		backImage = (ImageView) findViewById(net.syrivik.mima96.R.id.back);
		photoImage = (ImageView) findViewById(net.syrivik.mima96.R.id.photo);
		numberText = (TextView) findViewById(net.syrivik.mima96.R.id.number);
		nameText = (TextView) findViewById(net.syrivik.mima96.R.id.name);
		categoryText = (TextView) findViewById(net.syrivik.mima96.R.id.category);
		introText = (TextView) findViewById(net.syrivik.mima96.R.id.intro);
		// 内容
		contentImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_content_img);
		
		contentImage.setImageBitmap(createScaledBitmap(imageResIds[2]));
		keyword1Text = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword1_tv);
		keyword2Text = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword2_tv);
		keywordMoreLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.countreport_keyword_more);
		// 照片
		reportPhotoImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_photo_img);
		reportPhotoImage.setImageBitmap(createScaledBitmap(imageResIds[0]));
		keywordMoreText = (TextView) findViewById(net.syrivik.mima96.R.id.keyword_more);
		keywordA = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_a_tv);
		keywordB = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_b_tv);
		keywordC = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_c_tv);
		keywordD = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_d_tv);
		keywordE = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_e_tv);
		keywordF = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_f_tv);
		keywordG = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_g_tv);
		keywordH = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_h_tv);
		keywordI = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_i_tv);
		keywordJ = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_j_tv);
		keywordK = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_k_tv);
		keywordL = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_l_tv);
		keywordM = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_m_tv);
		keywordN = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_n_tv);
		keywordO = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_o_tv);
		keywordP = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_p_tv);
		keywordQ = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_q_tv);
		keywordR = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_r_tv);
		keywordS = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_s_tv);
		keywordT = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_t_tv);
		keywordU = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_u_tv);
		keywordV = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_v_tv);
		keywordW = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_w_tv);
		keywordX = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_keyword_x_tv);
		// 获取真实高度
		Bitmap reportBitmap1 = createScaledBitmap(imageResIds[0]);// 背景图片的真实宽高
		imageHeight = (int) (reportBitmap1.getHeight());
		// The first argument is the label's x and the second its y in the 637x573 design space; E
		// sits to the right of D and the rows move upward as y falls.
		setDiagramView(keywordA, 220, 375);
		setDiagramView(keywordB, 240, 375);
		setDiagramView(keywordC, 260, 375);
		setDiagramView(keywordD, 275, 375);
		setDiagramView(keywordE, 315, 375);
		setDiagramView(keywordF, 340, 375);
		setDiagramView(keywordG, 360, 375);
		setDiagramView(keywordH, 380, 375);
		setDiagramView(keywordI, 229, 342);
		setDiagramView(keywordJ, 266, 342);
		setDiagramView(keywordK, 328, 342);
		setDiagramView(keywordL, 368, 342);
		setDiagramView(keywordM, 266, 290);
		setDiagramView(keywordN, 328, 290);
		setDiagramView(keywordO, 297, 225);
		setDiagramView(keywordP, 328, 155);
		setDiagramView(keywordQ, 266, 155);
		setDiagramView(keywordR, 297, 120);
		setDiagramView(keywordS, 160, 195);
		setDiagramView(keywordT, 440, 195);
		setDiagramView(keywordU, 350, 195);
		setDiagramView(keywordV, 390, 195);
		setDiagramView(keywordW, 240, 195);
		setDiagramView(keywordX, 210, 195);
		// 先天数
		inbornNumberMoreText = (TextView) findViewById(net.syrivik.mima96.R.id.inbornnumber_more);
		lackNumberLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_lacknumber_ll);
		inbornNumberLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_inbornnumber_ll);
		inbornNumberHiddenLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_inbornumber_ll);
		inbornNumberMoreLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.countreport_inbornnumber_more);
		inbornNumberImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_inbornumber_img);
		inbornNumberImage.setImageBitmap(createScaledBitmap(imageResIds[2]));
		// For non-paid members the whole inborn-number block is removed from layout, not just made
		// invisible.
		if (!CrashApplication.isPaidMember()) {
			inbornNumberHiddenLayout.setVisibility(View.GONE);
		}
		// 城堡密码
		unionmimaMoreText = (TextView) findViewById(net.syrivik.mima96.R.id.unionmima_more);
		unionmimaLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_unionmima_ll);
		unionmimaButton1 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima1_btn);
		unionmimaButton2 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima2_btn);
		unionmimaButton3 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima3_btn);
		unionmimaButton4 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima4_btn);
		unionmimaButton5 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima5_btn);
		unionmimaButton6 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima6_btn);
		unionmimaButton7 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima7_btn);
		unionmimaButton8 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima8_btn);
		unionmimaButton9 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima9_btn);
		unionmimaButton10 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima10_btn);
		unionmimaButton11 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima11_btn);
		unionmimaButton12 = (Button) findViewById(net.syrivik.mima96.R.id.countreport_unionmima12_btn);
		unionmimaMoreLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.countreport_unionmima_more);
		unionmimaImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_unionmima_img);
		unionmimaImage.setImageBitmap(createScaledBitmap(imageResIds[2]));
		if (!CrashApplication.isPaidMember()) {
			unionmimaLayout.setVisibility(View.GONE);
		}
		// 九年密码
		nineyearMoreText = (TextView) findViewById(net.syrivik.mima96.R.id.nineyear_more);
		nineyearLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_nineyear_ll);
		nineyearKeywordText = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_nineyear_keyword_tv);
		nineyearCodeText = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_nineyear_code_tv);
		nineyearMoreLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.countreport_nineyear_more);
		nineyearImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_nineyear_img);
		nineyearImage.setImageBitmap(createScaledBitmap(imageResIds[2]));
		if (!CrashApplication.isPaidMember()) {
			nineyearLayout.setVisibility(View.GONE);
		}
		// 图表
		diagramImages = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_imgs);
		diagramImages.setImageBitmap(createScaledBitmap(imageResIds[2]));
		// 照片
		photoImages = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_photo_imgs);
		photoImages.setImageBitmap(createScaledBitmap(imageResIds[0]));
		diagramMoreText = (TextView) findViewById(net.syrivik.mima96.R.id.diagram_more);
		diagramLayout = (LinearLayout) findViewById(net.syrivik.mima96.R.id.countreport_diagram_ll);
		diagramA = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_a_tv);
		diagramB = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_b_tv);
		diagramC = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_c_tv);
		diagramD = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_d_tv);
		diagramE = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_e_tv);
		diagramF = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_f_tv);
		diagramG = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_g_tv);
		diagramH = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_h_tv);
		diagramI = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_i_tv);
		diagramJ = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_j_tv);
		diagramK = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_k_tv);
		diagramL = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_l_tv);
		diagramM = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_m_tv);
		diagramN = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_n_tv);
		diagramO = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_o_tv);
		diagramP = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_p_tv);
		diagramQ = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_q_tv);
		diagramR = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_r_tv);
		diagramS = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_s_tv);
		diagramT = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_t_tv);
		diagramU = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_u_tv);
		diagramV = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_v_tv);
		diagramW = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_w_tv);
		diagramX = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_x_tv);
		
		// Recomputes imageHeight from the same report drawable so the diagram copies of the 24
		// labels use the same coordinates and scale as the keyword labels.
		Bitmap reportBitmap2 = createScaledBitmap(net.syrivik.mima96.R.drawable.report);// 背景图片的真实宽高
		imageHeight = (int) (reportBitmap2.getHeight());
		setDiagramView(diagramA, 220, 375);
		setDiagramView(diagramB, 240, 375);
		setDiagramView(diagramC, 260, 375);
		setDiagramView(diagramD, 275, 375);
		setDiagramView(diagramE, 315, 375);
		setDiagramView(diagramF, 340, 375);
		setDiagramView(diagramG, 360, 375);
		setDiagramView(diagramH, 380, 375);
		setDiagramView(diagramI, 229, 342);
		setDiagramView(diagramJ, 266, 342);
		setDiagramView(diagramK, 328, 342);
		setDiagramView(diagramL, 368, 342);
		setDiagramView(diagramM, 266, 290);
		setDiagramView(diagramN, 328, 290);
		setDiagramView(diagramO, 297, 225);
		setDiagramView(diagramP, 328, 155);
		setDiagramView(diagramQ, 266, 155);
		setDiagramView(diagramR, 297, 120);
		setDiagramView(diagramS, 160, 195);
		setDiagramView(diagramT, 440, 195);
		setDiagramView(diagramU, 350, 195);
		setDiagramView(diagramV, 390, 195);
		setDiagramView(diagramW, 240, 195);
		setDiagramView(diagramX, 210, 195);
		
		diagramImage = (ImageView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_img);
		
		diagramLeft1 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left1_tv);
		diagramLeft2 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left2_tv);
		diagramLeft3 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left3_tv);
		diagramLeft4 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left4_tv);
		diagramLeft5 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left5_tv);
		diagramLeft6 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left6_tv);
		diagramLeft7 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left7_tv);
		diagramLeft8 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left8_tv);
		diagramLeft9 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_left9_tv);
		diagramRight1 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right1_tv);
		diagramRight2 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right2_tv);
		diagramRight3 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right3_tv);
		diagramRight4 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right4_tv);
		diagramRight5 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right5_tv);
		diagramRight6 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right6_tv);
		diagramRight7 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right7_tv);
		diagramRight8 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right8_tv);
		diagramRight9 = (TextView) findViewById(net.syrivik.mima96.R.id.countreport_diagram_right9_tv);
		diagramMoreLayout = (RelativeLayout) findViewById(net.syrivik.mima96.R.id.countreport_diagram_more);

		// 色盘
		diagramImage.setImageBitmap(createScaledBitmap(imageResIds[1]));
		// 获取真实高度
		Bitmap reportBitmap3 = createScaledBitmap(imageResIds[1]);// 背景图片的真实宽高
		imageHeight = (int) (reportBitmap3.getHeight());
		// Left labels share x 310 and right labels share x 525; rows 1 to 9 share y values, so
		// each left label lines up with the right label of the same number.
		setDiagramSecondView(diagramLeft1, 310, 30);
		setDiagramSecondView(diagramLeft2, 310, 50);
		setDiagramSecondView(diagramLeft3, 310, 75);
		setDiagramSecondView(diagramLeft4, 310, 103);
		setDiagramSecondView(diagramLeft5, 310, 128);
		setDiagramSecondView(diagramLeft6, 310, 155);
		setDiagramSecondView(diagramLeft7, 310, 178);
		setDiagramSecondView(diagramLeft8, 310, 203);
		setDiagramSecondView(diagramLeft9, 310, 228);
		setDiagramSecondView(diagramRight1, 525, 30);
		setDiagramSecondView(diagramRight2, 525, 50);
		setDiagramSecondView(diagramRight3, 525, 75);
		setDiagramSecondView(diagramRight4, 525, 103);
		setDiagramSecondView(diagramRight5, 525, 128);
		setDiagramSecondView(diagramRight6, 525, 155);
		setDiagramSecondView(diagramRight7, 525, 178);
		setDiagramSecondView(diagramRight8, 525, 203);
		setDiagramSecondView(diagramRight9, 525, 228);

		// Labels are positioned before the section is hidden, so showing it later needs no new
		// placement.
		if (!CrashApplication.isPaidMember()) {
			diagramLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Runs on PhotoLoadTask's background thread. It decodes the image from url and then, from a
	 * second stream opened at UrlBuilder.backendUrl(url), copies the raw bytes into cacheFile in
	 * 1024-byte chunks. Any exception is only printed. The return value is the decoded bitmap if
	 * the first download worked, even if the copy failed, or null otherwise.
	 */
	public final Bitmap downloadBitmap(String url) {

		File path = new File("/sdcard/mima96/images/");
		if (!path.exists()) {
			path.mkdirs();
		}
		Bitmap x = null;
		try {

			// If decodeStream returns null for data that is not an image, Bitmap.createBitmap
			// receives null and throws. The catch below then leaves x null, so the caller shows
			// the placeholder.
			InputStream photoStream = new java.net.URL(url).openStream();
			try {
				x = Bitmap.createBitmap(BitmapFactory.decodeStream(photoStream));
			} finally {
				photoStream.close();
			}
			is = new URL(UrlBuilder.backendUrl(url)).openStream();
			fos = new FileOutputStream(cacheFile);
			byte[] buf = new byte[1024];// 可根据流量及带宽设置
			int ch = -1;
			while (true) {
				ch = is.read(buf);
				if (ch == -1) {
					break;
				}

				fos.write(buf, 0, ch); // 将获取到的流写入存储设备中
				// Flushing after every chunk pushes each 1024-byte block to the file as soon as it
				// is read.
				fos.flush();

			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			try {
				if (fos != null) {
					fos.close();
				}
			} catch (Exception ignored) {
			}
			try {
				if (is != null) {
					is.close();
				}
			} catch (Exception ignored) {
			}
		}
		return x;
	}

	/**
	 * Places a view at a design point on the second diagram by setting its left and top margins. x
	 * is scaled by imageWidth/637 and y by imageHeight/265; multiplying before dividing keeps
	 * precision with integer division.
	 */
	public void setDiagramSecondView(View v, int width, int height) {
		ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int actualWidth = width * imageWidth / designWidth;
		int actualHeight = height * imageHeight / designSecondHeight;
		marginLayoutParams.setMargins(actualWidth, actualHeight, 0, 0);
		v.setLayoutParams(marginLayoutParams);
	}

	/**
	 * Same as setDiagramSecondView but with the 573-pixel design height used by the first diagram
	 * and the keyword overlay. New FrameLayout params replace any the view had, and its right and
	 * bottom margins become 0.
	 */
	public void setDiagramView(View v, int width, int height) {
		ViewGroup.MarginLayoutParams marginLayoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		int actualWidth = width * imageWidth / designWidth;
		int actualHeight = height * imageHeight / designHeight;
		marginLayoutParams.setMargins(actualWidth, actualHeight, 0, 0);
		v.setLayoutParams(marginLayoutParams);
	}

	/**
	 * doInBackground runs downloadBitmap off the main thread; onPostExecute runs on the main
	 * thread and sets photoImage.
	 */
	public class PhotoLoadTask extends AsyncTask<String, Void, Bitmap> {

		@Override
		public Bitmap doInBackground(String... param) {
			return downloadBitmap(param[0]);
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onPostExecute(Bitmap result) {
			try {
				if (result == null)
					photoImage.setImageBitmap(createPlaceholderBitmap());
				else {
					WindowManager win = (WindowManager) getApplicationContext()
							.getSystemService(Context.WINDOW_SERVICE);
					Display display = win.getDefaultDisplay();
					int width = display.getWidth();
					int srcWidth = result.getWidth();
					int srcHeight = result.getHeight();
					float ratio = (float) width / srcWidth;
					Matrix m = new Matrix();
					m.postScale(ratio, ratio);
					Bitmap scaled = Bitmap.createBitmap(result, 0, 0, srcWidth,
							srcHeight, m, true);
					photoImage.setImageBitmap(scaled);
				}
			} catch (Exception e) {
				photoImage.setImageBitmap(createPlaceholderBitmap());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Checks the network again, records a TO_APP_RECHARGE Countly event with count 1 and version,
	 * platform and source segments, and then opens the purchase screen with productType
	 * "discover". The event is recorded before the activity starts; with no network, only a toast
	 * is shown.
	 */
	public void toBuy() {
		if (NetworkUtils.isNetworkAvailable(context)) {
			Intent buyIntent = new Intent(context, BuyOrSubscriptionActivity.class);
			buyIntent.putExtra("productType", "discover");
			Map<String, Object> x = new HashMap<>();
			x.put("appVersion", "Android" + CrashApplication.version);
			x.put("appPlat", "Android");
			x.put("countlySource", "discover");
			Countly
					.sharedInstance()
					.events()
					.recordEvent("TO_APP_RECHARGE",
							x, 1);
			startActivity(buyIntent);

		} else {
			Toast.makeText(context, getString(net.syrivik.mima96.R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}
}
