/*
 * Shows a detail screen for one person passed in the launching Intent, combining that person's own
 * fields with a numeric report fetched from the server for the person's birth date. onCreate reads
 * the person, findViews looks up and positions every view, bindClickListeners wires the rows, and
 * fetchJson sends a Volley request whose success callback parses JSON into countReport and calls
 * bindReport to fill the screen and start LoadPhotoTask. countReport and birthdayParts are shared
 * state that bindReport and the click handlers read, so both depend on fetchJson having run and
 * succeeded. For users who are not paid members, the detail sections are hidden and their "more"
 * rows open a purchase screen instead.
 */
package net.syrivik.mima96.activity.cm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import app.util.NetworkUtils;
import app.util.UrlBuilder;
import util.StatusBarHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.report.V9CountReportDiagramMoreActivity;
import net.syrivik.mima96.activity.report.V9CountReportInbornNumberMoreActivity;
import net.syrivik.mima96.activity.report.V9CountReportKeyWordMoreActivity;
import net.syrivik.mima96.activity.report.V9CountReportNineyearMoreActivity;
import net.syrivik.mima96.activity.report.CountReportUnionmimaMoreActivity;
import net.syrivik.mima96.domain.CountReport;
import net.syrivik.mima96.domain.FamousPerson;

import org.apache.commons.lang.StringUtils;

import com.android.volley.Response;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.volley.toolbox.StringRequest;

public class V9FamousPersonDetailActivity extends Activity {

	/**
	 * Decodes a drawable resource and scales it uniformly so its width equals the screen width,
	 * keeping the aspect ratio. For example, a 637x573 bitmap on a 1080-pixel-wide screen gets
	 * factor about 1.695 and becomes about 1080x971. decodeResource applies density scaling first,
	 * so the factor is computed from the decoded size rather than the file size. Every bitmap this
	 * returns is as wide as the screen, which is why imageWidth can be taken from one image and
	 * reused for the overlay positioning on the others.
	 */
	public final Bitmap loadScaledBitmap(int resId) {
		
		WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		// Display width in pixels, in the current orientation; this is the target width for the
		// scaled bitmap.
		int mScreenWidth = manager.getDefaultDisplay().getWidth();
		
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), resId);
		int bWidth = bmp.getWidth();
	    int bHeight = bmp.getHeight();
	 
	    float sx = (float) mScreenWidth / bWidth;
	    // The same factor is used on both axes, so the height follows the width and the image is
	    // not distorted.
	    float sy = sx; 
		
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Bitmap resizedBitmap = Bitmap.createBitmap(bmp, 0, 0, bWidth, bHeight, matrix, true);
		
		// Returns an immutable copy in the lower-depth ARGB_4444 format; the caller gets this
		// copy, not resizedBitmap.
		return resizedBitmap.copy(Config.ARGB_4444, false); 
		
	}
	
	/**
	 * Resets the font scale to 1 each time resources are requested, so text in this screen is laid
	 * out at the sizes given in code and layouts whatever the system font-size setting is. It
	 * changes the configuration object of the Resources it returns and pushes it back with
	 * updateConfiguration.
	 */
	@Override
	public Resources getResources()
	 {
		Resources res = super.getResources();
		if ( res != null )
		{
			Configuration config = res.getConfiguration();
			if ( config != null )
			{
				// The update runs only when the scale differs from 1, so repeated getResources
				// calls after the first reset do no extra work.
				if (config.fontScale != 1)//non-default
				{
					config.fontScale = 1;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	 }

	 /**
	  * Starts Countly tracking for this activity; it is paired with the onStop call below, so both
	  * overrides have to stay together.
	  */
	 @Override
		public void onStart() {
			super.onStart();
			Countly.sharedInstance().onStart(this);
		}

		@Override
		public void onStop() {
			super.onStop();
			Countly.sharedInstance().onStop();
		}

	/**
	 * These three views are switched by the fetchJson callbacks: on success only contentScroll
	 * stays visible, on failure only errorText.
	 */
	public TextView errorText;
	public ScrollView contentScroll;
	public ProgressBar loadingProgress;
	
	public ImageButton backButton;
	public TextView titleText;
	public TextView nameText;
	public TextView categoryText;
	public TextView numberText;
	public TextView birthdayText;
	public TextView introText;
	public TextView keyword2Text;
	
	public ImageView photoView;
	
	/**
	 * Taken from CrashApplication in onCreate and inserted as a path segment of the report URL in
	 * fetchJson.
	 */
	public int memberId;
	/**
	 * Set to this activity in onCreate; the listeners, toBuy and initFamousKeywordData use it for
	 * intents, toasts and inflation.
	 */
	public Context context;
	
	/**
	 * Fixed file on external storage where downloadBitmap writes a copy of the photo; the two
	 * streams are fields so downloadBitmap's finally block can close whichever of them was opened.
	 */
	public File photoFile;
	public InputStream photoInputStream;
	public FileOutputStream photoOutputStream;
	
	/**
	 * Index 0 is the background for the keyword and report photos and index 1 for the diagram
	 * image; the overlay coordinates in findViews are measured against these images.
	 */
	public int[] backgroundImages = {
			R.drawable.report,
			R.drawable.countreport_diagram,
			R.drawable.reportbgtop,
	};
	

	/**
	 * Size of the design coordinate space in which the overlay positions in findViews are written;
	 * setDiagramSecondView divides by designSecondHeight instead of designHeight.
	 */
	public int designWidth = 637;
	public int designHeight = 573;
	public int designSecondHeight = 265;
	/**
	 * Actual scaled size of the background image that the design coordinates are mapped onto;
	 * imageHeight is reassigned in findViews before each group of positioning calls because the
	 * setters read it at call time.
	 */
	public int imageHeight, imageWidth;
	
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v9_famous_detail);
		// The "famous" extra must be present: findViews and fetchJson dereference famousPerson
		// straight away.
		famousPerson = (FamousPerson) this.getIntent().getSerializableExtra("famous");
		memberId = CrashApplication.getInstance().getMemberId();
		// Only the File object is created here; downloadBitmap creates the directory and writes
		// the file.
		photoFile = new File("/sdcard/mima96/images/famous.jpg");
		context=this;
		WindowManager wm = this.getWindowManager();
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		// imageWidth comes from the scaled report drawable and equals the screen width; it stays
		// unchanged for all later positioning.
		imageWidth =  loadScaledBitmap(R.drawable.report).getWidth();
		// Screen height is only a starting value; findViews replaces it with a scaled image height
		// before any label is positioned.
		imageHeight = dm.heightPixels;
		// Order matters: findViews fills the view fields that bindClickListeners and the fetchJson
		// callbacks use, so it has to run first.
		findViews();
		bindClickListeners();
		fetchJson();
		initSystemBar();
	}
	/**
	 * Applies StatusBarHelper's status bar setup and, if the layout has rl_recommend, gives that
	 * view a top margin equal to the system bars' top inset so it sits below the status bar. The
	 * listener runs again on each inset dispatch, so the margin follows inset changes. The cast
	 * requires rl_recommend's layout params to support margins.
	 */
	public void initSystemBar() {
		StatusBarHelper.setStatusBar(this, false);
		View rl_recommend=findViewById(R.id.rl_recommend);
		if(rl_recommend!=null) ViewCompat.setOnApplyWindowInsetsListener(rl_recommend,(v,insets)-> {
			ViewGroup.MarginLayoutParams relativeParams = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
			relativeParams.topMargin = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top;
			v.setLayoutParams(relativeParams);
			return insets;
		});
	}

	/**
	 * Holds the text view of one inflated keyword tag; each holder is stored as the tag of its
	 * item view.
	 */
	public static class ViewHolder {
		public TextView titleText;
	}

	/**
	 * Rebuilds the keyword tag row: it clears keywordLayout and inflates one tag per keyword, each
	 * with weight 1 so all tags share the row width equally. An empty array leaves the existing
	 * children in place. Coming from bindReport the array is never empty, since split on a string
	 * returns at least one element. For example "A、B、C。" becomes ["A","B","C"] and gives three
	 * tags, each a third of the row.
	 */
	public void initFamousKeywordData(String[] keywordList) {
		if (keywordList.length > 0) {
			keywordLayout.removeAllViews();
			LayoutParams blp = new LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, 1f);
			for (int i = 0; i < keywordList.length; i++) {
				ViewHolder holder;
				// Inflating with the parent but attachToRoot false lets the item be added
				// afterwards with the shared weighted params blp.
				View convertView = LayoutInflater.from(context).inflate(
						R.layout.v9_xx_offline_course_category_item,
						keywordLayout, false);
				holder = new ViewHolder();
				holder.titleText = (TextView) convertView
						.findViewById(R.id.title_tv);
				holder.titleText.setText(keywordList[i]);
				holder.titleText.setTextSize(14.0f);
				holder.titleText.setTextColor(getResources().getColor(
						R.color.v9_default_purple));
				holder.titleText
						.setBackground(getResources()
								.getDrawable(
										R.drawable.v9_tag_green_round_shape));

				convertView.setTag(holder);
				keywordLayout.addView(convertView, blp);
			}
		}

	}
	
	/**
	 * Wires the back button and the five "more" rows. Each row follows the same rule: no network
	 * shows a toast; with network a paid member opens the matching detail activity, and anyone
	 * else goes to toBuy. The rows read countReport or birthdayParts, which fetchJson and its
	 * success callback fill in.
	 */
	public final void bindClickListeners() {
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		keywordMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context, V9CountReportKeyWordMoreActivity.class);
						// Both extras come from countReport, which is only set after a successful
						// fetch.
						intent.putExtra("code", countReport.getCode());
						intent.putExtra("introduce", countReport.getIntroduce());
						startActivity(intent);
					} else {
						toBuy();
					}
				} else {
					Toast.makeText(context,
							R.string.no_network, Toast.LENGTH_SHORT).show();

				}
			}
		});

		inbornNumberMoreLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context, V9CountReportInbornNumberMoreActivity.class);
						// Copies into ArrayList<String> because putStringArrayListExtra takes that
						// type, whatever collection the getters return.
						ArrayList<String> inbornNumberList = new ArrayList<String>();
						ArrayList<String> lacknumberList = new ArrayList<String>();
						inbornNumberList.addAll(countReport.getInbornNumber());
						lacknumberList.addAll(countReport.getLackNumber());
						intent.putStringArrayListExtra("inbornnumber", inbornNumberList);
						intent.putStringArrayListExtra("lacknumber", lacknumberList);
						startActivity(intent);
					} else {
						toBuy();
					}
				} else {
					Toast.makeText(context,
							R.string.no_network, Toast.LENGTH_SHORT).show();

				}
			}
		});

		unionmimaMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context, CountReportUnionmimaMoreActivity.class);
						// birthdayParts holds the year, month and day strings split in fetchJson;
						// parseInt turns "1990","05","03" into 1990, 5 and 3, and a non-numeric
						// part throws NumberFormatException inside this click handler.
						intent.putExtra("year",
								Integer.parseInt(birthdayParts[0]));
						intent.putExtra("month",
								Integer.parseInt(birthdayParts[1]));
						intent.putExtra("day",
								Integer.parseInt(birthdayParts[2]));
						startActivity(intent);
						// Logs the three parts joined with no separator, e.g. "19900503ss".
						Log.i("tag", birthdayParts[0] + birthdayParts[1]
								+ birthdayParts[2] + "ss");
					} else {
						toBuy();
					}
				} else {
					Toast.makeText(context,
							R.string.no_network, Toast.LENGTH_SHORT).show();

				}
			}
		});
		nineyearMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context, V9CountReportNineyearMoreActivity.class);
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
							R.string.no_network, Toast.LENGTH_SHORT).show();

				}
			}
		});
		diagramMoreLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtils.isNetworkAvailable(context)) {
					if (CrashApplication.isPaidMember()) {
						Intent intent = new Intent(context, V9CountReportDiagramMoreActivity.class);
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
							R.string.no_network, Toast.LENGTH_SHORT).show();

				}
			}
		});
	}
	
	/**
	 * Containers filled in bindReport; the four detail sections (inborn, union, nine-year,
	 * diagram) are hidden in findViews for users who are not paid members.
	 */
	public LinearLayout keywordLayout;
	public LinearLayout lackNumberLayout;
	public LinearLayout inbornNumberLayout;
	public LinearLayout unionmimaLayout;
	public TextView unionmimaMoreText;
	public TextView inbornNumberMoreText;
	public LinearLayout nineyearLayout;
	public TextView nineyearMoreText;

	public RelativeLayout keywordMoreLayout;
	public TextView keywordMoreText;
	public ImageView keywordPhotoImage;

	/**
	 * Twenty-four overlay labels placed over keywordPhotoImage by setDiagramView and filled from
	 * countReport.getCf() in bindReport.
	 */
	public TextView keywordAText;
	public TextView keywordBText;
	public TextView keywordCText;
	public TextView keywordDText;
	public TextView keywordEText;
	public TextView keywordFText;
	public TextView keywordGText;
	public TextView keywordHText;
	public TextView keywordIText;
	public TextView keywordJText;
	public TextView keywordKText;
	public TextView keywordLText;
	public TextView keywordMText;
	public TextView keywordNText;
	public TextView keywordOText;
	public TextView keywordPText;
	public TextView keywordQText;
	public TextView keywordRText;
	public TextView keywordSText;
	public TextView keywordTText;
	public TextView keywordUText;
	public TextView keywordVText;
	public TextView keywordWText;
	public TextView keywordXText;

	public RelativeLayout inbornNumberMoreLayout;
	public LinearLayout inbornNumberContainer;
	
	public RelativeLayout unionmimaMoreLayout;
	/**
	 * Twelve buttons filled in bindReport from the first twelve entries of
	 * countReport.getUnionmima().
	 */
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
	
	public RelativeLayout nineyearMoreLayout;
	public TextView nineyearKeywordText;
	public TextView nineyearCodeText;

	public TextView diagramMoreText;
	public LinearLayout diagramLayout;
	public RelativeLayout diagramMoreLayout;

	public ImageView reportPhotoImage;
	/**
	 * Second set of twenty-four overlay labels, placed over reportPhotoImage at the same design
	 * coordinates as the keyword labels and given the same cf values.
	 */
	public TextView diagramAText;
	public TextView diagramBText;
	public TextView diagramCText;
	public TextView diagramDText;
	public TextView diagramEText;
	public TextView diagramFText;
	public TextView diagramGText;
	public TextView diagramHText;
	public TextView diagramIText;
	public TextView diagramJText;
	public TextView diagramKText;
	public TextView diagramLText;
	public TextView diagramMText;
	public TextView diagramNText;
	public TextView diagramOText;
	public TextView diagramPText;
	public TextView diagramQText;
	public TextView diagramRText;
	public TextView diagramSText;
	public TextView diagramTText;
	public TextView diagramUText;
	public TextView diagramVText;
	public TextView diagramWText;
	public TextView diagramXText;

	public ImageView diagramImage;
	/**
	 * Eighteen labels placed over diagramImage by setDiagramSecondView; the left column is filled
	 * from getPb() and the right from getNb().
	 */
	public TextView diagramLeft1Text;
	public TextView diagramLeft2Text;
	public TextView diagramLeft3Text;
	public TextView diagramLeft4Text;
	public TextView diagramLeft5Text;
	public TextView diagramLeft6Text;
	public TextView diagramLeft7Text;
	public TextView diagramLeft8Text;
	public TextView diagramLeft9Text;
	public TextView diagramRight1Text;
	public TextView diagramRight2Text;
	public TextView diagramRight3Text;
	public TextView diagramRight4Text;
	public TextView diagramRight5Text;
	public TextView diagramRight6Text;
	public TextView diagramRight7Text;
	public TextView diagramRight8Text;
	public TextView diagramRight9Text;
	
	/**
	 * Read from the launching Intent in onCreate; supplies the name, photo, birthday and category
	 * shown here.
	 */
	public FamousPerson famousPerson;
	/**
	 * Fills the whole screen from famousPerson and countReport; it is called only from fetchJson's
	 * success callback, so countReport is set. Any exception here, such as a malformed birthday or
	 * a list shorter than the indexes used, propagates to that callback's catch, which hides the
	 * content and shows the error text. The photo download is started first and runs on its own,
	 * whatever happens later in this method.
	 */
	public final void bindReport() {
		
		// Picks the photo URL from the first non-blank of two photo getters, falling back to a URL
		// built from the person's id with a fixed suffix.
		if (StringUtils.isNotBlank(famousPerson.getPhoto_l())) {
			new LoadPhotoTask().execute(famousPerson.getPhoto_l());
		} else if (StringUtils.isNotBlank(famousPerson.getPhotoL())) {
			new LoadPhotoTask().execute(famousPerson.getPhotoL());
		} else {
			new LoadPhotoTask().execute(
					"https://oss.numberreport.example/upload/app/photo/"
							+ famousPerson.getId()
							+ "_M.jpg");
		}
		
		
		// The birthday must have at least three '-'-separated parts or indexing throws;
		// "1990-05-03" is shown with year, month and day markers and keeps its leading zeros.
		String[] dateparts = famousPerson.getBirthday().split("-");
		
		String textBirthday = dateparts[0] + "年" + dateparts[1] + "月"
				+ dateparts[2] + "日";
		
		birthdayText.setText(textBirthday);
		numberText.setText(famousPerson.getG0()+getString(R.string.people));
		nameText.setText(famousPerson.getName());

		// Uses the first category getter when it is non-blank, otherwise the second one as it is,
		// even if that is blank.
		if (StringUtils.isNotBlank(famousPerson.getCategory_name())) {
			categoryText.setText(famousPerson.getCategory_name());
		} else {
			categoryText.setText(famousPerson.getCategoryName());
		}
		
		introText.setText(famousPerson.getIntroduction());

		// Removes the full-width full stop and splits on the enumeration comma to get the
		// individual keyword tags.
		String[] keywords = countReport.getKeyword().replace("。", "").split("、");
		initFamousKeywordData(keywords);
		// Span offsets below are fixed character positions in str: the birthday span runs from 7
		// to 7+birthLength, e.g. 7..17 for a 10-character birthday. The single characters at
		// 28+birthLength and 31+birthLength get colour with bold and the enlarged size
		// respectively. Changing the string resources moves the text under these positions, and
		// setSpan throws if an end passes the length of str.
		int birthLength = countReport.getBirthday().length();
		String str = getString(R.string.countreport_birthday)+countReport.getBirthday()
				   + getString(R.string.countreport_sy1)+getString(R.string.countreport_sy2)
				   +countReport.getCode()+getString(R.string.people)+"。"+countReport.getIntro();
		// enlarge, color and bold fixed parts of the summary text
		SpannableString msp = new SpannableString(str);
		// AbsoluteSizeSpan with dip true means 17 density-independent pixels, not raw pixels.
		msp.setSpan(new AbsoluteSizeSpan(17, true), 7,7+birthLength ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		msp.setSpan(new AbsoluteSizeSpan(17, true), 31+birthLength,32+birthLength ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v9_default_color)),7,7+birthLength ,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		msp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.v9_default_color)), 28+birthLength, 29+birthLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
		msp.setSpan(new StyleSpan(Typeface.BOLD), 7, 7+birthLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		msp.setSpan(new StyleSpan(Typeface.BOLD), 28+birthLength, 29+birthLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		keyword2Text.setText(msp);
		
		// Copies the 24 cf values into the keyword overlay labels; the diagram labels further down
		// receive exactly the same assignments.
		keywordAText.setText(countReport.getCf().getA());
		keywordBText.setText(countReport.getCf().getB());
		keywordCText.setText(countReport.getCf().getC());
		keywordDText.setText(countReport.getCf().getD());
		keywordEText.setText(countReport.getCf().getE());
		keywordFText.setText(countReport.getCf().getF());
		keywordGText.setText(countReport.getCf().getG());
		keywordHText.setText(countReport.getCf().getH());
		keywordIText.setText(countReport.getCf().getI());
		keywordJText.setText(countReport.getCf().getJ());
		keywordKText.setText(countReport.getCf().getK());
		keywordLText.setText(countReport.getCf().getL());
		keywordMText.setText(countReport.getCf().getM());
		keywordNText.setText(countReport.getCf().getN());
		keywordOText.setText(countReport.getCf().getO());
		keywordPText.setText(countReport.getCf().getP());
		keywordQText.setText(countReport.getCf().getQ());
		keywordRText.setText(countReport.getCf().getR());
		keywordSText.setText(countReport.getCf().getS());
		keywordTText.setText(countReport.getCf().getT());
		keywordUText.setText(countReport.getCf().getV());
		keywordVText.setText(countReport.getCf().getU());
		keywordWText.setText(countReport.getCf().getW());
		keywordXText.setText(countReport.getCf().getX());
		
		// One params instance is shared by every generated button in both rows, and its margins
		// are raw pixels, not dp.
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		buttonParams.setMargins(10, 20, 20, 20);
		// Clearing first means a second bindReport call replaces the buttons instead of appending
		// duplicates.
		inbornNumberLayout.removeAllViews();
		for(int i = 0; i < countReport.getInbornNumber().size(); i++) {
			//button生成
			Button button = new Button(this);
		    button.setBackgroundResource(R.mipmap.famous_inbornumber_round);
		    // List elements are cast to CharSequence, so they have to be strings; the inborn
		    // buttons get ids 0..n-1, while the lack buttons below get no id.
		    button.setText((CharSequence) countReport.getInbornNumber().get(i));
		    button.setId(i);
		    button.setTextColor(Color.WHITE);
		    button.setTextSize(14);
		    button.setGravity(Gravity.CENTER);
		    button.setPadding(5, 5, 5, 5);
		    button.setLayoutParams(buttonParams);
		    inbornNumberLayout.addView(button);
		}
		
		lackNumberLayout.removeAllViews();
		for(int i = 0; i < countReport.getLackNumber().size(); i++) {
			//button生成
			Button button = new Button(this);
		    button.setBackgroundResource(R.mipmap.famous_lacknumber_round);
		    button.setText((CharSequence) countReport.getLackNumber().get(i));
		    button.setTextColor(Color.WHITE);
		    button.setTextSize(14);
		    button.setPadding(5, 5, 5, 5);
		    button.setGravity(Gravity.CENTER);
		    button.setLayoutParams(buttonParams);
		    lackNumberLayout.addView(button);
		}

		// getUnionmima() must have at least twelve entries; a shorter list throws and the success
		// callback switches to the error view.
		unionmimaButton1.setText((CharSequence) countReport.getUnionmima().get(0));
		unionmimaButton2.setText((CharSequence) countReport.getUnionmima().get(1));
		unionmimaButton3.setText((CharSequence) countReport.getUnionmima().get(2));
		unionmimaButton4.setText((CharSequence) countReport.getUnionmima().get(3));
		unionmimaButton5.setText((CharSequence) countReport.getUnionmima().get(4));
		unionmimaButton6.setText((CharSequence) countReport.getUnionmima().get(5));
		unionmimaButton7.setText((CharSequence) countReport.getUnionmima().get(6));
		unionmimaButton8.setText((CharSequence) countReport.getUnionmima().get(7));
		unionmimaButton9.setText((CharSequence) countReport.getUnionmima().get(8));
		unionmimaButton10.setText((CharSequence) countReport.getUnionmima().get(9));
		unionmimaButton11.setText((CharSequence) countReport.getUnionmima().get(10));
		unionmimaButton12.setText((CharSequence) countReport.getUnionmima().get(11));
		
		// Drops the first two characters of the nine-year value, e.g. "xy7" shows "7"; a value
		// shorter than two characters throws.
		nineyearCodeText.setText(countReport.getNineyear_number().substring(2));
		// The full value and its keyword are joined with a full-width colon.
		nineyearKeywordText.setText(countReport.getNineyear_number() + "："+countReport.getNineyear_keyword());
		
		diagramAText.setText(countReport.getCf().getA());
		diagramBText.setText(countReport.getCf().getB());
		diagramCText.setText(countReport.getCf().getC());
		diagramDText.setText(countReport.getCf().getD());
		diagramEText.setText(countReport.getCf().getE());
		diagramFText.setText(countReport.getCf().getF());
		diagramGText.setText(countReport.getCf().getG());
		diagramHText.setText(countReport.getCf().getH());
		diagramIText.setText(countReport.getCf().getI());
		diagramJText.setText(countReport.getCf().getJ());
		diagramKText.setText(countReport.getCf().getK());
		diagramLText.setText(countReport.getCf().getL());
		diagramMText.setText(countReport.getCf().getM());
		diagramNText.setText(countReport.getCf().getN());
		diagramOText.setText(countReport.getCf().getO());
		diagramPText.setText(countReport.getCf().getP());
		diagramQText.setText(countReport.getCf().getQ());
		diagramRText.setText(countReport.getCf().getR());
		diagramSText.setText(countReport.getCf().getS());
		diagramTText.setText(countReport.getCf().getT());
		diagramUText.setText(countReport.getCf().getV());
		diagramVText.setText(countReport.getCf().getU());
		diagramWText.setText(countReport.getCf().getW());
		diagramXText.setText(countReport.getCf().getX());
		
		// getPb() and getNb() must each have at least nine entries; the left column takes pb and
		// the right column nb, in order.
		diagramLeft1Text.setText((CharSequence) countReport.getPb().get(0));
		diagramLeft2Text.setText((CharSequence) countReport.getPb().get(1));
		diagramLeft3Text.setText((CharSequence) countReport.getPb().get(2));
		diagramLeft4Text.setText((CharSequence) countReport.getPb().get(3));
		diagramLeft5Text.setText((CharSequence) countReport.getPb().get(4));
		diagramLeft6Text.setText((CharSequence) countReport.getPb().get(5));
		diagramLeft7Text.setText((CharSequence) countReport.getPb().get(6));
		diagramLeft8Text.setText((CharSequence) countReport.getPb().get(7));
		diagramLeft9Text.setText((CharSequence) countReport.getPb().get(8));

		diagramRight1Text.setText((CharSequence) countReport.getNb().get(0));
		diagramRight2Text.setText((CharSequence) countReport.getNb().get(1));
		diagramRight3Text.setText((CharSequence) countReport.getNb().get(2));
		diagramRight4Text.setText((CharSequence) countReport.getNb().get(3));
		diagramRight5Text.setText((CharSequence) countReport.getNb().get(4));
		diagramRight6Text.setText((CharSequence) countReport.getNb().get(5));
		diagramRight7Text.setText((CharSequence) countReport.getNb().get(6));
		diagramRight8Text.setText((CharSequence) countReport.getNb().get(7));
		diagramRight9Text.setText((CharSequence) countReport.getNb().get(8));
		
	}

	/**
	 * Looks up every view, sets the title and positions all overlay labels; it needs
	 * setContentView and famousPerson to be done already. Each loadScaledBitmap call decodes and
	 * scales anew, and imageHeight is set to the matching scaled height just before each
	 * positioning group. Sections for paid members are hidden here, before any data arrives.
	 */
	public final void findViews() {
		titleText = (TextView) findViewById(R.id.txtAppTitle);
		titleText.setText(famousPerson.getName());
		loadingProgress = (ProgressBar) findViewById(R.id.progressBar);
		contentScroll = (ScrollView) findViewById(R.id.scrollView);
		errorText = (TextView) findViewById(R.id.error);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		photoView = (ImageView) findViewById(R.id.photo);
		numberText = (TextView) findViewById(R.id.number);
		birthdayText = (TextView) findViewById(R.id.birthday);
		nameText = (TextView) findViewById(R.id.name);
		categoryText = (TextView) findViewById(R.id.category);
		introText = (TextView) findViewById(R.id.intro);
		keywordLayout = (LinearLayout) findViewById(R.id.countreport_keyword1_ll);
		keyword2Text = (TextView)findViewById(R.id.countreport_keyword2_tv);

		keywordMoreLayout = (RelativeLayout)findViewById(R.id.countreport_keyword_more);
		keywordPhotoImage = (ImageView)findViewById(R.id.countreport_photo_img);
		// Uses the same drawable whose scaled width became imageWidth in onCreate, so the overlay
		// coordinates map onto this exact image.
		keywordPhotoImage.setImageBitmap( loadScaledBitmap(backgroundImages[0]));
		keywordMoreText = (TextView)findViewById(R.id.keyword_more);

		keywordAText = (TextView)findViewById(R.id.countreport_keyword_a_tv);
		keywordBText = (TextView)findViewById(R.id.countreport_keyword_b_tv);
		keywordCText = (TextView)findViewById(R.id.countreport_keyword_c_tv);
		keywordDText = (TextView)findViewById(R.id.countreport_keyword_d_tv);
		keywordEText = (TextView)findViewById(R.id.countreport_keyword_e_tv);
		keywordFText = (TextView)findViewById(R.id.countreport_keyword_f_tv);
		keywordGText = (TextView)findViewById(R.id.countreport_keyword_g_tv);
		keywordHText = (TextView)findViewById(R.id.countreport_keyword_h_tv);
		keywordIText = (TextView)findViewById(R.id.countreport_keyword_i_tv);
		keywordJText = (TextView)findViewById(R.id.countreport_keyword_j_tv);
		keywordKText = (TextView)findViewById(R.id.countreport_keyword_k_tv);
		keywordLText = (TextView)findViewById(R.id.countreport_keyword_l_tv);
		keywordMText = (TextView)findViewById(R.id.countreport_keyword_m_tv);
		keywordNText = (TextView)findViewById(R.id.countreport_keyword_n_tv);
		keywordOText = (TextView)findViewById(R.id.countreport_keyword_o_tv);
		keywordPText = (TextView)findViewById(R.id.countreport_keyword_p_tv);
		keywordQText = (TextView)findViewById(R.id.countreport_keyword_q_tv);
		keywordRText = (TextView)findViewById(R.id.countreport_keyword_r_tv);
		keywordSText = (TextView)findViewById(R.id.countreport_keyword_s_tv);
		keywordTText = (TextView)findViewById(R.id.countreport_keyword_t_tv);
		keywordUText = (TextView)findViewById(R.id.countreport_keyword_u_tv);
		keywordVText = (TextView)findViewById(R.id.countreport_keyword_v_tv);
		keywordWText = (TextView)findViewById(R.id.countreport_keyword_w_tv);
		keywordXText = (TextView)findViewById(R.id.countreport_keyword_x_tv);
		// Height of the scaled keyword background. With a 1080x971 scaled image, label A at
		// (220,375) gets margins 220*1080/637 = 372 and 375*971/573 = 635 after integer division.
		imageHeight =  loadScaledBitmap(backgroundImages[0]).getHeight();
		setDiagramView(keywordAText, 220, 375);
		setDiagramView(keywordBText, 240, 375);
		setDiagramView(keywordCText, 260, 375);
		setDiagramView(keywordDText, 275, 375);
		setDiagramView(keywordEText, 315, 375);
		setDiagramView(keywordFText, 340, 375);
		setDiagramView(keywordGText, 360, 375);
		setDiagramView(keywordHText, 380, 375);
		setDiagramView(keywordIText, 229, 342);
		setDiagramView(keywordJText, 266, 342);
		setDiagramView(keywordKText, 328, 342);
		setDiagramView(keywordLText, 368, 342);
		setDiagramView(keywordMText, 266, 290);
		setDiagramView(keywordNText, 328, 290);
		setDiagramView(keywordOText, 297, 225);
		setDiagramView(keywordPText, 328, 155);
		setDiagramView(keywordQText, 266, 155);
		setDiagramView(keywordRText, 297, 120);
		setDiagramView(keywordSText, 160, 195);
		setDiagramView(keywordTText, 440, 195);
		setDiagramView(keywordUText, 350, 195);
		setDiagramView(keywordVText, 390, 195);
		setDiagramView(keywordWText, 240, 195);
		setDiagramView(keywordXText, 210, 195);

		inbornNumberMoreText = (TextView)findViewById(R.id.inbornnumber_more);
		lackNumberLayout = (LinearLayout)findViewById(R.id.countreport_lacknumber_ll);
		inbornNumberLayout = (LinearLayout)findViewById(R.id.countreport_inbornnumber_ll);
		inbornNumberContainer = (LinearLayout)findViewById(R.id.countreport_inbornumber_ll);
		inbornNumberMoreLayout = (RelativeLayout)findViewById(R.id.countreport_inbornnumber_more);
		// Users who are not paid members never see this section; its "more" row sends them to
		// toBuy instead.
		if(!CrashApplication.isPaidMember()) {
			inbornNumberContainer.setVisibility(View.GONE);
		}

		unionmimaMoreText = (TextView)findViewById(R.id.unionmima_more);
		unionmimaLayout = (LinearLayout)findViewById(R.id.countreport_unionmima_ll);
		unionmimaButton1 = (Button)findViewById(R.id.countreport_unionmima1_btn);
		unionmimaButton2 = (Button)findViewById(R.id.countreport_unionmima2_btn);
		unionmimaButton3 = (Button)findViewById(R.id.countreport_unionmima3_btn);
		unionmimaButton4 = (Button)findViewById(R.id.countreport_unionmima4_btn);
		unionmimaButton5 = (Button)findViewById(R.id.countreport_unionmima5_btn);
		unionmimaButton6 = (Button)findViewById(R.id.countreport_unionmima6_btn);
		unionmimaButton7 = (Button)findViewById(R.id.countreport_unionmima7_btn);
		unionmimaButton8 = (Button)findViewById(R.id.countreport_unionmima8_btn);
		unionmimaButton9 = (Button)findViewById(R.id.countreport_unionmima9_btn);
		unionmimaButton10 = (Button)findViewById(R.id.countreport_unionmima10_btn);
		unionmimaButton11 = (Button)findViewById(R.id.countreport_unionmima11_btn);
		unionmimaButton12 = (Button)findViewById(R.id.countreport_unionmima12_btn);
		unionmimaMoreLayout = (RelativeLayout)findViewById(R.id.countreport_unionmima_more);
		if(!CrashApplication.isPaidMember()) {
			unionmimaLayout.setVisibility(View.GONE);
		}

		nineyearMoreText = (TextView)findViewById(R.id.nineyear_more);
		nineyearLayout = (LinearLayout)findViewById(R.id.countreport_nineyear_ll);
		nineyearKeywordText = (TextView)findViewById(R.id.countreport_nineyear_keyword_tv);
		nineyearCodeText = (TextView)findViewById(R.id.countreport_nineyear_code_tv);
		nineyearMoreLayout = (RelativeLayout)findViewById(R.id.countreport_nineyear_more);
		if(!CrashApplication.isPaidMember()) {
			nineyearLayout.setVisibility(View.GONE);
		}

		diagramMoreText = (TextView)findViewById(R.id.diagram_more);
		diagramLayout = (LinearLayout)findViewById(R.id.countreport_diagram_ll);
		reportPhotoImage = (ImageView)findViewById(R.id.countreport_photo_imgs);
		// Same background as the keyword photo, so the diagram A–X labels below reuse the keyword
		// coordinates.
		reportPhotoImage.setImageBitmap( loadScaledBitmap(backgroundImages[0]));
		diagramAText = (TextView)findViewById(R.id.countreport_diagram_a_tv);
		diagramBText = (TextView)findViewById(R.id.countreport_diagram_b_tv);
		diagramCText = (TextView)findViewById(R.id.countreport_diagram_c_tv);
		diagramDText = (TextView)findViewById(R.id.countreport_diagram_d_tv);
		diagramEText = (TextView)findViewById(R.id.countreport_diagram_e_tv);
		diagramFText = (TextView)findViewById(R.id.countreport_diagram_f_tv);
		diagramGText = (TextView)findViewById(R.id.countreport_diagram_g_tv);
		diagramHText = (TextView)findViewById(R.id.countreport_diagram_h_tv);
		diagramIText = (TextView)findViewById(R.id.countreport_diagram_i_tv);
		diagramJText = (TextView)findViewById(R.id.countreport_diagram_j_tv);
		diagramKText = (TextView)findViewById(R.id.countreport_diagram_k_tv);
		diagramLText = (TextView)findViewById(R.id.countreport_diagram_l_tv);
		diagramMText = (TextView)findViewById(R.id.countreport_diagram_m_tv);
		diagramNText = (TextView)findViewById(R.id.countreport_diagram_n_tv);
		diagramOText = (TextView)findViewById(R.id.countreport_diagram_o_tv);
		diagramPText = (TextView)findViewById(R.id.countreport_diagram_p_tv);
		diagramQText = (TextView)findViewById(R.id.countreport_diagram_q_tv);
		diagramRText = (TextView)findViewById(R.id.countreport_diagram_r_tv);
		diagramSText = (TextView)findViewById(R.id.countreport_diagram_s_tv);
		diagramTText = (TextView)findViewById(R.id.countreport_diagram_t_tv);
		diagramUText = (TextView)findViewById(R.id.countreport_diagram_u_tv);
		diagramVText = (TextView)findViewById(R.id.countreport_diagram_v_tv);
		diagramWText = (TextView)findViewById(R.id.countreport_diagram_w_tv);
		diagramXText = (TextView)findViewById(R.id.countreport_diagram_x_tv);

		// Resets imageHeight to the report image's scaled height, because these labels lie over
		// reportPhotoImage.
		imageHeight =  loadScaledBitmap(R.drawable.report).getHeight();
		setDiagramView(diagramAText, 220, 375);
		setDiagramView(diagramBText, 240, 375);
		setDiagramView(diagramCText, 260, 375);
		setDiagramView(diagramDText, 275, 375);
		setDiagramView(diagramEText, 315, 375);
		setDiagramView(diagramFText, 340, 375);
		setDiagramView(diagramGText, 360, 375);
		setDiagramView(diagramHText, 380, 375);
		setDiagramView(diagramIText, 229, 342);
		setDiagramView(diagramJText, 266, 342);
		setDiagramView(diagramKText, 328, 342);
		setDiagramView(diagramLText, 368, 342);
		setDiagramView(diagramMText, 266, 290);
		setDiagramView(diagramNText, 328, 290);
		setDiagramView(diagramOText, 297, 225);
		setDiagramView(diagramPText, 328, 155);
		setDiagramView(diagramQText, 266, 155);
		setDiagramView(diagramRText, 297, 120);
		setDiagramView(diagramSText, 160, 195);
		setDiagramView(diagramTText, 440, 195);
		setDiagramView(diagramUText, 350, 195);
		setDiagramView(diagramVText, 390, 195);
		setDiagramView(diagramWText, 240, 195);
		setDiagramView(diagramXText, 210, 195);

		diagramImage = (ImageView)findViewById(R.id.countreport_diagram_img);
		diagramLeft1Text = (TextView)findViewById(R.id.countreport_diagram_left1_tv);
		diagramLeft2Text = (TextView)findViewById(R.id.countreport_diagram_left2_tv);
		diagramLeft3Text  = (TextView)findViewById(R.id.countreport_diagram_left3_tv);
		diagramLeft4Text  = (TextView)findViewById(R.id.countreport_diagram_left4_tv);
		diagramLeft5Text  = (TextView)findViewById(R.id.countreport_diagram_left5_tv);
		diagramLeft6Text  = (TextView)findViewById(R.id.countreport_diagram_left6_tv);
		diagramLeft7Text  = (TextView)findViewById(R.id.countreport_diagram_left7_tv);
		diagramLeft8Text  = (TextView)findViewById(R.id.countreport_diagram_left8_tv);
		diagramLeft9Text  = (TextView)findViewById(R.id.countreport_diagram_left9_tv);
		diagramRight1Text  = (TextView)findViewById(R.id.countreport_diagram_right1_tv);
		diagramRight2Text  = (TextView)findViewById(R.id.countreport_diagram_right2_tv);
		diagramRight3Text  = (TextView)findViewById(R.id.countreport_diagram_right3_tv);
		diagramRight4Text = (TextView)findViewById(R.id.countreport_diagram_right4_tv);
		diagramRight5Text = (TextView)findViewById(R.id.countreport_diagram_right5_tv);
		diagramRight6Text = (TextView)findViewById(R.id.countreport_diagram_right6_tv);
		diagramRight7Text = (TextView)findViewById(R.id.countreport_diagram_right7_tv);
		diagramRight8Text = (TextView)findViewById(R.id.countreport_diagram_right8_tv);
		diagramRight9Text = (TextView)findViewById(R.id.countreport_diagram_right9_tv);

		diagramMoreLayout = (RelativeLayout)findViewById(R.id.countreport_diagram_more);
		// The diagram image has a different height, so imageHeight is set to its scaled height;
		// imageWidth carries over because every loadScaledBitmap result is screen-wide.
		diagramImage.setImageBitmap( loadScaledBitmap(backgroundImages[1]));
		imageHeight =  loadScaledBitmap(backgroundImages[1]).getHeight();

		// Vertical positions here are divided by designSecondHeight. With a 1080x449 scaled
		// diagram, Right9 at (565,238) gets margins 565*1080/637 = 957 and 238*449/265 = 403.
		setDiagramSecondView(diagramLeft1Text, 350, 40);
		setDiagramSecondView(diagramLeft2Text, 350, 60);
		setDiagramSecondView(diagramLeft3Text, 350, 85);
		setDiagramSecondView(diagramLeft4Text, 350, 113);
		setDiagramSecondView(diagramLeft5Text, 350, 138);
		setDiagramSecondView(diagramLeft6Text, 350, 165);
		setDiagramSecondView(diagramLeft7Text, 350, 188);
		setDiagramSecondView(diagramLeft8Text, 350, 213);
		setDiagramSecondView(diagramLeft9Text, 350, 238);
		setDiagramSecondView(diagramRight1Text, 565, 40);
		setDiagramSecondView(diagramRight2Text, 565, 60);
		setDiagramSecondView(diagramRight3Text, 565, 85);
		setDiagramSecondView(diagramRight4Text, 565, 113);
		setDiagramSecondView(diagramRight5Text, 565, 138);
		setDiagramSecondView(diagramRight6Text, 565, 165);
		setDiagramSecondView(diagramRight7Text, 565, 188);
		setDiagramSecondView(diagramRight8Text, 565, 213);
		setDiagramSecondView(diagramRight9Text, 565, 238);

		// Hides the diagram section for users who are not paid members, matching the other three
		// gated sections.
		if(!CrashApplication.isPaidMember()){
			diagramLayout.setVisibility(View.GONE);
		}
		
		
	}
	

	
	/**
	 * Downloads the photo on a background thread and shows it on the main thread in onPostExecute,
	 * scaled to the screen width like loadScaledBitmap but without the ARGB_4444 copy. A null
	 * result or any exception during scaling shows the placeholder instead. As an inner class it
	 * holds a reference to this activity while the download runs.
	 */
	public class LoadPhotoTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		public Bitmap doInBackground(String... params) {
			// Only the first URL passed to execute is used.
			return downloadBitmap(params[0]);
		}

		@Override
		public void onPostExecute(Bitmap result) {
			try {
				if (result == null) {
					photoView.setImageBitmap(createScaledPlaceholder());
				} else {
					WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
					int mScreenWidth = manager.getDefaultDisplay().getWidth();

					int bWidth = result.getWidth();
					int bHeight = result.getHeight();

					float sx = (float) mScreenWidth / bWidth;
					float sy = sx;

					Matrix matrix = new Matrix();
					matrix.postScale(sx, sy);
					Bitmap resizedBitmap = Bitmap.createBitmap(result, 0, 0, bWidth, bHeight, matrix, true);
					photoView.setImageBitmap(resizedBitmap);
				}
			}catch (Exception e) {
					photoView.setImageBitmap(createScaledPlaceholder());
					e.printStackTrace();
			}
		}

	}
	
	// downloads the photo and also saves a copy to photoFile
	public final Bitmap downloadBitmap(String urlString) { 
		// The directory has to exist before FileOutputStream can create the file; if mkdirs fails
		// the save later throws and is caught.
		if(!new File("/sdcard/mima96/images/").exists()) {
			new File("/sdcard/mima96/images/").mkdirs();
		}
        Bitmap bitmap = null; 
        try { 
            // The image is fetched twice: once here to decode and once below to copy the raw bytes
            // into photoFile. If decoding yields null, createBitmap throws, the catch logs it, the
            // save is skipped and null is returned.
            URL url = new URL(UrlBuilder.backendUrl(urlString)); 
            InputStream is = url.openStream(); 
            try {
                bitmap = BitmapFactory.decodeStream(is); 
                bitmap = Bitmap.createBitmap(bitmap); 
            } finally {
                is.close();
            }
            
            // Opened only after a successful decode; kept in fields so the finally block can close
            // it.
            photoInputStream = new URL(UrlBuilder.backendUrl(urlString)).openStream();
			photoOutputStream = new FileOutputStream(photoFile);
			// Copies the bytes in 1024-byte chunks until read returns -1, flushing after each
			// chunk.
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = photoInputStream.read(buffer)) != -1) {
				photoOutputStream.write(buffer, 0, len);
				photoOutputStream.flush();
				
			}
        } catch (Exception e) { 
            // A failure while saving still returns the bitmap already decoded, so the photo shows
            // even if the file copy fails.
            e.printStackTrace();
        } finally {
            // Each close is in its own try, so a failure closing one stream does not prevent
            // closing the other.
            try {
                if (photoOutputStream != null) {
                    photoOutputStream.close();
                }
            } catch (Exception ignored) {
            }
            try {
                if (photoInputStream != null) {
                    photoInputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
        return bitmap; 
    } 


	/**
	 * Year, month and day strings of the person's birthday, set in fetchJson and read by the
	 * unionmima, nine-year and diagram click handlers.
	 */
	public String[] birthdayParts;
	/**
	 * Splits the birthday, builds a signed GET URL from memberId and the three date parts, and
	 * queues a Volley StringRequest whose callbacks run on the main thread. On success it switches
	 * to the content view, parses the JSON into countReport and calls bindReport; a parse or bind
	 * exception, or a network error, shows the error text instead. The birthday needs at least
	 * three '-'-separated parts or the URL cannot be built.
	 */
	public void fetchJson() {
		birthdayParts = famousPerson.getBirthday().split("-");
		String url = UrlBuilder.buildSignedUrl("https://api.numberreport.example/api/v5/count/get_report_json/" + memberId + "/" + birthdayParts[0] + "/" + birthdayParts[1] + "/" + birthdayParts[2], false);
		Log.i("url=", url);

		StringRequest request = new StringRequest(
				url, new Response.Listener<String>() {

					@Override
					public void onResponse(String result) {
						Log.i("result:",result);
						try {
							// Content is made visible before parsing, so the catch below must undo
							// these three visibility changes when parsing or binding fails.
							loadingProgress.setVisibility(View.GONE);
							contentScroll.setVisibility(View.VISIBLE);
							errorText.setVisibility(View.GONE);
							ObjectMapper mapper = new ObjectMapper();
							// Jackson 忽略在反序列化过程中的任何未知属性。默认是true，如果找到未知属性(在目标pojo类里没有对应的属性名)抛出异常
							mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
							// countReport is assigned before bindReport runs, which the click
							// handlers rely on later.
							countReport = mapper.readValue(result.toString(), CountReport.class);
							bindReport();
						} catch (Exception e) {
							loadingProgress.setVisibility(View.GONE);
							errorText.setVisibility(View.VISIBLE);
							contentScroll.setVisibility(View.GONE);
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						error.printStackTrace();
		                loadingProgress.setVisibility(View.GONE);
		                errorText.setVisibility(View.VISIBLE);
						contentScroll.setVisibility(View.GONE);
					}
				});

		// The request goes on the application-wide queue, so it is not tied to this activity's
		// lifecycle.
		CrashApplication.getHttpQueue().add(request);
	}
	/**
	 * Decodes the placeholder drawable and scales it to the screen width with the same factor as
	 * loadScaledBitmap; LoadPhotoTask shows it when the download returns null or scaling throws.
	 */
	public final Bitmap createScaledPlaceholder() {

		WindowManager manager = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int mScreenWidth = manager.getDefaultDisplay().getWidth();

		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.placeholder);
		int bWidth = bmp.getWidth();
		int bHeight = bmp.getHeight();

		float sx = (float) mScreenWidth / bWidth;
		float sy = sx;

		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		return Bitmap.createBitmap(bmp, 0, 0, bWidth, bHeight, matrix, true);
	}

	// positions the view on the scaled background image using design coordinates
	public void setDiagramView(View view, int px, int py) {
		// Parameters are FrameLayout params, so the label's parent has to be a FrameLayout;
		// WRAP_CONTENT keeps the label at its natural size.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Multiplying before dividing keeps integer precision, since a scale factor like 1080/637
		// would truncate to 1 on its own; imageWidth and imageHeight are read when this runs.
		params.setMargins(px * imageWidth / designWidth, py * imageHeight / designHeight, 0, 0);
		view.setLayoutParams(params);
	}

	/**
	 * Same mapping as setDiagramView, but the vertical coordinate is scaled against
	 * designSecondHeight, the height of the diagram image's design space.
	 */
	public void setDiagramSecondView(View view, int px, int py) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		params.setMargins(px * imageWidth / designWidth, py * imageHeight / designSecondHeight, 0, 0);
		view.setLayoutParams(params);
	}

	/**
	 * Checks the network again, records a Countly "TO_APP_RECHARGE" event with the app version,
	 * platform and a fixed source, then opens the purchase screen with the same source as
	 * productType. With no network it only shows a toast.
	 */
	public void toBuy() {
		if (NetworkUtils.isNetworkAvailable(context)) {

			Map<String, Object> segmentation = new HashMap<String, Object>();
			String appversion = "Android" + CrashApplication.version;
			segmentation.put("appVersion",appversion);
			segmentation.put("appPlat","Android");
			segmentation.put("countlySource", "discover");
			Countly.sharedInstance().events()
					.recordEvent("TO_APP_RECHARGE", segmentation, 1);

			Intent intent = new Intent(context, V9BuyVipActivity.class);
			intent.putExtra("productType", "discover");
			startActivity(intent);
		} else {
			Toast.makeText(context, getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Null until fetchJson's success callback parses the response; bindReport and the click
	 * handlers read it.
	 */
	public CountReport countReport;

}
