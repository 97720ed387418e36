/*
 * Shows a two-person relationship report. onCreate reads both birthdays, names and flags from the
 * launching intent. bindViews fills two 24-slot diagrams and two keyword sets from BirthNumerology
 * values and places each label by scaling fixed reference coordinates to the decoded image sizes.
 * It then requests the report; when the response code is 0, relationData (the "hf" object) and
 * partnerRelationData ("hf2") are stored and feed bindReportData and the render methods that build
 * bar rows, a pie chart and intro text. A pop-up icon menu, a back/save confirmation, a merged
 * screenshot viewer, and the share, PDF, purchase and guide screens hang off click handlers. A
 * broadcast receiver, registered in onCreate and unregistered in onDestroy, unlocks the report and
 * reloads it.
 */
package net.syrivik.mima96.activity.cp;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;

import app.util.AuthRequest;
import app.util.BirthNumerology;
import app.util.HologramUrls;
import app.util.ImageUtil;
import app.util.LocaleUtils;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.UrlBuilder;

import app.enums.ModuleType;

import app.imagepreview.ImagePickerParams;

import app.common.DateUtils;

import ly.count.android.sdk.Countly;

import androidx.core.app.ActivityCompat;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.ui.CircleImageView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

public class V9AssociateFriendActivity extends Activity  implements View.OnClickListener{
    /**
     * Tag for the Log calls in onClick and setDiagramView2; getSimpleName gives this class's own
     * name.
     */
    public String logTag = getClass().getSimpleName();

	/**
	 * Application singleton captured when the activity object is built; getServerUser reads the
	 * user id from it, while saveReport fetches its own local reference.
	 */
	public final CrashApplication appInstance = CrashApplication.getInstance();
	// 显示文表配对详细数据
	public JSONObject relationData = null;
	/**
	 * Second person's report object, the "hf2" node of the response. Each render method indexes
	 * its arrays with the same index as relationData's array. If this array is shorter, the
	 * JSONException ends that loop, keeping only the rows already added.
	 */
	public JSONObject partnerRelationData = null;
	/**
	 * Width and height in pixels of the scaled holographic image. They are set in bindKeywordViews
	 * before setDiagramView2 reads them; until then they are 0.
	 */
	public int picWidth;
	public int picHeight;
	// 关键词坐标所基于的原图尺寸
	public int refPicWidth = 608;
	public int refPicHeight = 697;
	/**
	 * Mood icon URLs indexed directly by a moodDegree value. bindReportData puts a blank entry at
	 * index 0 so that values 1 to 8 pick images 1.png to 8.png.
	 */
	public List<String> moodDegreeUrls = new ArrayList<>();
	/**
	 * First birthday as a "yyyy-MM-dd" string from extra "one". It is parsed in GMT+08:00 and
	 * inserted into the report, save, share and PDF requests; birthday2 is the same for extra
	 * "two".
	 */
	public String birthday;
	public String name1;
	public String name2;

	/**
	 * Universal Image Loader options built in onCreate: loading and placeholder drawables, memory
	 * and disk caching. They are used for both avatar photos.
	 */
	public DisplayImageOptions imageOptions;
	/**
	 * Base path from HologramUrls; bindReportData appends "/mooddegree/N.png" to it.
	 */
	public String photoDirPath;


	/**
	 * Save bar. It is looked up in bindViews, after the report request has been started, and is
	 * shown or hidden by onCreate and setupHeaderListeners.
	 */
	public RelativeLayout commitLayout;
	public TextView appTitleText;

	/**
	 * The 24 labels of the first diagram. positionDiagramViews places them and bindViews fills
	 * them from the first birthday's values, in A to X order.
	 */
	public TextView cfLabelA;
	public TextView cfLabelB;
	public TextView cfLabelC;
	public TextView cfLabelD;
	public TextView cfLabelE;
	public TextView cfLabelF;
	public TextView cfLabelG;
	public TextView cfLabelH;
	public TextView cfLabelI;
	public TextView cfLabelJ;
	public TextView cfLabelK;
	public TextView cfLabelL;
	public TextView cfLabelM;
	public TextView cfLabelN;
	public TextView cfLabelO;
	public TextView cfLabelP;
	public TextView cfLabelQ;
	public TextView cfLabelR;
	public TextView cfLabelS;
	public TextView cfLabelT;
	public TextView cfLabelU;
	public TextView cfLabelV;
	public TextView cfLabelW;
	public TextView cfLabelX;
	/**
	 * Shows the second birthday string above the second diagram.
	 */
	public TextView yearLabel2;

	/**
	 * Shows the first birthday string above the first diagram.
	 */
	public TextView yearSectionText;
	/**
	 * The 24 labels of the second diagram, filled from the second birthday's values.
	 */
	public TextView hfLabelA;
	public TextView hfLabelB;
	public TextView hfLabelC;
	public TextView hfLabelD;
	public TextView hfLabelE;
	public TextView hfLabelF;
	public TextView hfLabelG;
	public TextView hfLabelH;
	public TextView hfLabelI;
	public TextView hfLabelJ;
	public TextView hfLabelK;
	public TextView hfLabelL;
	public TextView hfLabelM;
	public TextView hfLabelN;
	public TextView hfLabelO;
	public TextView hfLabelP;
	public TextView hfLabelQ;
	public TextView hfLabelR;
	public TextView hfLabelS;
	public TextView hfLabelT;
	public TextView hfLabelU;
	public TextView hfLabelV;
	public TextView hfLabelW;
	public TextView hfLabelX;
	/**
	 * Keyword labels over the first holographic image; indexes 0 to 23 of the first birthday's
	 * values go to A through X.
	 */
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
	 * Keyword labels over the second holographic image, filled from the second birthday's values
	 * with the same coordinates as the first set.
	 */
	public TextView keywordA1;
	public TextView keywordB1;
	public TextView keywordC1;
	public TextView keywordD1;
	public TextView keywordE1;
	public TextView keywordF1;
	public TextView keywordG1;
	public TextView keywordH1;
	public TextView keywordI1;
	public TextView keywordJ1;
	public TextView keywordK1;
	public TextView keywordL1;
	public TextView keywordM1;
	public TextView keywordN1;
	public TextView keywordO1;
	public TextView keywordP1;
	public TextView keywordQ1;
	public TextView keywordR1;
	public TextView keywordS1;
	public TextView keywordT1;
	public TextView keywordU1;
	public TextView keywordV1;
	public TextView keywordW1;
	public TextView keywordX1;
	/**
	 * Parsed birthdays. bindViews and bindKeywordViews both parse them; birthDate2 stays null when
	 * birthday2 is null, and either stays at its previous value when parsing fails.
	 */
	public Date birthDate = null;
	public Date birthDate2 = null;

	/**
	 * Containers that the render methods empty and refill with inflated bar rows.
	 */
	public LinearLayout personalityContainer, friendContainer, studyConsumeContainer, studyGrowLayout;
	public LinearLayout loadingLayout;
	public PieChart pieChart;
	public RelativeLayout counterJiemaLayout,watermarkLayout;
	public LinearLayout interactionLayout,personalityLayout,makeFriendsLayout;
	public TextView interpretationText;
	public LinearLayout consumeLayout,growUpLayout;
	public LinearLayout getAlongLayout,getAlongLayout1;
	/**
	 * Bars and texts filled by bindReportData; the left/right pairs hold the first and second
	 * person's mood values.
	 */
	public ProgressBar helpRateBar,moodIneffableRightBar,mindRateBar,violenceRightBar,violenceLeftBar,moodIneffableLeftBar;
	public TextView helpRateText,mindRateText,violenceText,moodIneffableText;
	public ImageView moodDegreeLeftIcon,moodDegreeRightIcon;
	/**
	 * Round avatar views loaded from each person's relationship.photo.
	 */
	public CircleImageView photoLeftView,photoRightView;
	/**显示/隐藏头部更多按钮菜单*/
	public boolean popMenuOpen;
	/**
	 * Pop-up menu icons; each registers this activity as its click listener, so onClick dispatches
	 * them by view id.
	 */
	public ImageView sharePopIcon,downPopIcon,closePopIcon,jiemaPopIcon,savePopIcon;
	public static final int COUNTREPORT_KEYWORD_A_TV = R.id.countreport_keyword_a_tv;
	/**
	 * Menu icons in stacking order: jiema, down, save (only when isSave was true in bindViews),
	 * then share. An icon's index sets how far it slides up in onClick.
	 */
	public List<ImageView> popIconList = new ArrayList<>();

	/**
	 * Size of the scaled quan_associate image. setDiagramView multiplies reference coordinates by
	 * it, and a width of exactly 1440 switches to the 463/437 divisors.
	 */
	public int quanWidth;
	public int quanHeight;
	public String birthday2;
	/**
	 * Unlock flag from extra "vip". onResume shows the content or the purchase overlay by it, and
	 * the refresh broadcast sets it to true.
	 */
	public boolean vip = false;

	/**
	 * From extra "demo". While true, the share, download and jiema menu items only show a toast
	 * and return.
	 */
	public boolean demoMode = false;
	public LinearLayout bigImg3Layout,bigImg4Layout;
	public TextView lookBigText;
	/**
	 * Snapshots of bigImg3Layout and bigImg4Layout. While both are non-null, the merged image was
	 * already saved and a tap on lookBigText reopens that file. saveAndOpenBitmap clears them on
	 * failure so the next tap rebuilds.
	 */
	public Bitmap leftPhotoBitmap;
	public Bitmap rightPhotoBitmap;
	/**
	 * Share entry, purchase backdrop and purchase button. The last two are shown when vip is false
	 * and hidden when it is true.
	 */
	public ImageView shareInfoIcon,buyBgView,goBuyIcon;
	public LinearLayout contentLayout;
	public ImageButton backButton;
	/**
	 * Address book ids from the intent, normalized from null to "". saveReport sends each one only
	 * when it is not blank.
	 */
	public String addressBookId1;
	public String addressBookId2;
	/**
	 * Epoch milliseconds that DateUtils parses from the two birthday strings in onCreate.
	 */
	public Long birthTimestamp;
	public Long birthTimestamp2;
	/**
	 * Origin from extra "from". The value "list" hides the save bar in setupHeaderListeners.
	 */
	public String sourceFrom;
	/**
	 * When true, the save bar and the save menu item are shown and back opens the save
	 * confirmation. onCreate forces it false when an orderId is present, and the refresh broadcast
	 * also clears it.
	 */
	public boolean isSave;
	/**
	 * Product id string from extra "type". The purchase button passes it through Integer.parseInt,
	 * so a null or non-numeric value throws NumberFormatException there.
	 */
	public String productType;
	public View dialogView;
	/**
	 * Confirmation dialog created by dialog(); its two buttons dismiss it through this field.
	 */
	public AlertDialog dialog;
	public Context context = this;
	/**
	 * Request code 1 belongs to the storage request made by the share icon and leads back to
	 * shareReport; code 2 only sets storagePermissionGranted.
	 */
	public int permissionRequestCode = 1;
	public int secondRequestCode = 2;
	public DisplayMetrics displayMetrics;
	/**
	 * Divisors for setDiagramView; each call overwrites them based on quanWidth.
	 */
	public int widthDivisor = 471;
	public int heightDivisor = 445;
	/**
	 * Stream used by saveAndOpenBitmap. It is kept in a field so the finally block can close it
	 * again.
	 */
	public FileOutputStream imageOutputStream;
	public File savedReportFile;//保存的关系报告图片地址
	public boolean storagePermissionGranted;
	/**
	 * Empty string means no existing order. A non-empty id disables saving and sends "from" =
	 * "order" to the purchase screen.
	 */
	public String orderId = "";

	/**
	 * Multiplies dp by the screen density and adds 0.5 so the int cast rounds to nearest. At
	 * density 2.75, 10dp gives 27.5 + 0.5 = 28px; at density 3, 7dp gives 21.5, which becomes
	 * 21px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 横向合并两个Bitmap
	 *
	 * @param firstBitmap 合并在左边的图
	 * @param secondBitmap   合并在右边的图
	 * @param matchBottom true时按两图中较高的高度对齐，false时按较低的高度对齐
	 */
	public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap, boolean matchBottom) {
		// Returns null for a missing or recycled input; saveAndOpenBitmap then fails on compress
		// and shows its failure toast.
		if (firstBitmap == null || firstBitmap.isRecycled() || secondBitmap == null || secondBitmap.isRecycled()) {
			return null;
		}
		// Target height is the taller of the two when matchBottom is true, else the shorter. For
		// 900 and 600 with false, the target is 600.
		int height = 0;
		if (matchBottom) {
			if (firstBitmap.getHeight() > secondBitmap.getHeight()) {
				height = firstBitmap.getHeight();
			}else {
				height = secondBitmap.getHeight();
			}
		}else{
			if (firstBitmap.getHeight() < secondBitmap.getHeight()) {
				height = firstBitmap.getHeight();
			}else {
				height = secondBitmap.getHeight();
			}
		}
		// The target equals one of the two heights, so at most one bitmap needs rescaling. Its
		// width keeps the aspect ratio: a 600x900 image scaled to height 600 becomes 400x600.
		if (firstBitmap.getHeight() != height) {
			firstBitmap = Bitmap.createScaledBitmap(firstBitmap, (int) (((float) firstBitmap.getWidth()) / ((float) firstBitmap.getHeight()) * height), height, false);
		}else if (secondBitmap.getHeight() != height) {
			secondBitmap = Bitmap.createScaledBitmap(secondBitmap, (int) (((float) secondBitmap.getWidth()) / ((float) secondBitmap.getHeight()) * height), height, false);
		}

		int width = firstBitmap.getWidth() + secondBitmap.getWidth();
		// RGB_565 has no alpha channel, so transparent pixels in either source do not stay
		// transparent in the result.
		Bitmap mbBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(mbBitmap);
		Rect leftRect = new Rect(0, 0, firstBitmap.getWidth(), firstBitmap.getHeight());
		Rect rihtRect = new Rect(0, 0, secondBitmap.getWidth(), secondBitmap.getHeight());
		// The second image fills the area right of the first, from x = first width to the total
		// width.
		Rect dst2 = new Rect(firstBitmap.getWidth(), 0, width, height);
		// Source and destination rectangles are the same, so the first image is copied unscaled at
		// the origin.
		canvas.drawBitmap(firstBitmap, leftRect, leftRect, null);
		canvas.drawBitmap(secondBitmap, rihtRect, dst2, null);
		return mbBitmap;
	}


	/**
	 * 设置各个按钮的点击事件监听
	 */
	public final void setupClickListeners() {
		// 分享
		shareInfoIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Up to API 32 (S_V2), the storage write permission is checked first. If it is
				// missing, it is requested with code 1 and onRequestPermissionsResult calls
				// shareReport once granted. Newer releases share directly.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2){
					if (ContextCompat.checkSelfPermission(V9AssociateFriendActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						ActivityCompat.requestPermissions(V9AssociateFriendActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
					} else {
						shareReport();
					}
				}else{
					shareReport();
				}
			}
		});

		// 购买
		goBuyIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the purchase screen with both people's names, birthdays and address book
				// ids, and type 2.
				Intent intent = new Intent(getApplicationContext(), PayReportActivity.class);
				intent.putExtra("name",name1);
				intent.putExtra("name2",name2);
				// productType must be numeric here, or parseInt throws and the click handler
				// crashes.
				intent.putExtra("product_id",Integer.parseInt(productType));
				intent.putExtra("addressbook_id",addressBookId1);
				intent.putExtra("addressbook_id2",addressBookId2);
				intent.putExtra("orderId", orderId);
				intent.putExtra("birthday",birthday);
				intent.putExtra("birthday2",birthday2);
				// An empty orderId marks a fresh purchase; any other value tells the purchase
				// screen it continues an existing order.
				if ("".equals(orderId)) {
					intent.putExtra("from", "");
				}else {
					intent.putExtra("from", "order");
				}
				intent.putExtra("type",2);
                startActivity(intent);
			}
		});

		// 查看大图
		lookBigText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both snapshots present means an earlier tap already wrote savedReportFile, so
				// the image pager opens that file without re-rendering.
				if (leftPhotoBitmap != null && rightPhotoBitmap != null) {
					ImagePickerParams imagePickerParams = new ImagePickerParams();
					imagePickerParams.setPosition(0);
					imagePickerParams.setFlag(true);
					Log.i("path=", savedReportFile.getPath());
					List<String> paths = new ArrayList<>();
					paths.add("file://" + savedReportFile.getPath());
					imagePickerParams.setPaths(paths);
					ImageUtil.startImagePager(context, imagePickerParams);
				} else {
					// First tap: render both layouts to bitmaps and join them side by side at the
					// shorter height (matchBottom false). The result is saved and opened.
					leftPhotoBitmap = getBitmap(bigImg3Layout);
					rightPhotoBitmap = getBitmap(bigImg4Layout);
					Bitmap bitmap = mergeBitmap(leftPhotoBitmap, rightPhotoBitmap, false);
					saveAndOpenBitmap(bitmap);
				}
			}
		});
	}
	
	/**
	 * 创建带颜色的SpannableString
	 */
	public final SpannableString createColoredText(String text, String colorCode, int start, int end) {
		// Colors characters from start up to but not including end. bindReportData passes length-7
		// to length, which greys the last seven characters, where the appended source text ends.
		// For a 30-character text that is characters 23 to 29.
		SpannableString spannableString = new SpannableString(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorCode));
		spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}
	
	/**
	 * 设置并显示PieChart
	 */
	public final void setupPieChart() {
		// No hole, description or legend; entry labels are dark grey.
		pieChart.setDrawHoleEnabled(false);
		pieChart.getDescription().setEnabled(false);
		pieChart.setEntryLabelColor(Color.parseColor("#333333"));
		pieChart.getLegend().setEnabled(false);
		
		List<PieEntry> entries = new ArrayList<>();
		ArrayList<Integer> colors = new ArrayList<>();
		colors.add(Color.parseColor("#a5e5fe"));
		colors.add(Color.parseColor("#fbc4eb"));
		// Slice order is partner score first, then own score, matching the light blue then pink
		// colors.
		PieEntry pieEntry = null,pieEntry2 = null;
		try {
			pieEntry = new PieEntry(partnerRelationData.getInt("communicationScore"), "");
			pieEntry2 = new PieEntry(relationData.getInt("communicationScore"), "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		entries.add(pieEntry);
		entries.add(pieEntry2);
		PieDataSet pieDataSet = new PieDataSet(entries, "");
		pieDataSet.setSliceSpace(0f);
		pieDataSet.setSelectionShift(1f);
		pieDataSet.setColors(colors);

		PieData pieData = new PieData(pieDataSet);
		pieData.setDrawValues(true);
		pieData.setValueTextColor(Color.parseColor("#ffffff"));
		pieData.setValueTextSize(0f);
		pieData.setValueFormatter(new PercentFormatter());

		pieChart.setData(pieData);
		// Touch is off and highlights are cleared, so the chart stays fixed, which also keeps
		// layout snapshots consistent.
		pieChart.setTouchEnabled(false);
		pieChart.highlightValues(null);
		pieChart.invalidate();
	}
	
	/**
	 * 渲染baijiaList列表
	 */
	public final void renderBaijiaList() {
		// Clearing first lets a second load, such as after the refresh broadcast, rebuild the rows
		// instead of appending duplicates.
		studyConsumeContainer.removeAllViews();
        float itemHeight = 1f;
		// One params object with weight 1 is shared by every row added to this container.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        try {
            // One row per baijiaList entry. Both bars are 16dp per point, so a score of 5 draws an
            // 80dp bar; the partner score is read at the same index.
            for (int i = 0; i < relationData.getJSONArray("baijiaList").length(); i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View rowView = inflater.inflate(R.layout.v9_cp_relation_study_growup, studyConsumeContainer, false);
                RowHolder holder = new RowHolder();
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.score1Bar = (View) rowView.findViewById(R.id.score1);
                holder.score2Bar = (View) rowView.findViewById(R.id.score2);
                rowView.setTag(holder);
				holder.title.setText(relationData.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
				setDiagramViewR16(holder.score1Bar, relationData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
				setDiagramViewR16(holder.score2Bar, partnerRelationData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
                studyConsumeContainer.addView(rowView, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * 显示权限设置对话框
	 */
	public void showPermissionDialog() {
		// Not cancelable. Its only button opens this app's system settings page so the user can
		// grant the denied permission there.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(getString(R.string.permisson_request));
		dialog.setMessage(getString(R.string.permisson_intro));
		dialog.setCancelable(false);
		dialog.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//引导用户到设置中去进行设置
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
						Uri.fromParts("package", getPackageName(), null));
				startActivity(intent);
			}
		});
		dialog.show();
	}

	/**
	 * The OK button finishes the activity, so a failed load closes the report. Back still
	 * dismisses the dialog without finishing, because the builder stays cancelable.
	 */
	public final void showLoadFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getResources().getString(R.string.dialog_hint_));
		builder.setMessage(getResources().getString(R.string.mimaku_load_fail));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});

		builder.show();
	}
	
	/**
	 * 渲染互动列表
	 */
	public final void renderFriendList() {
		// Same clear-then-rebuild pattern as renderBaijiaList, using the friend-interaction row
		// layout.
		friendContainer.removeAllViews();
		float weight = 1f;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		try {
			for(int i = 0; i < relationData.getJSONArray("jiaoyouList").length(); i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View rowView = inflater.inflate(R.layout.v9_cp_relation_friend_intervtvt, friendContainer, false);
				RowHolder holder = new RowHolder();
				holder.titleLeft = (TextView) rowView.findViewById(R.id.titleL);
				holder.titleRight = (TextView) rowView.findViewById(R.id.titleR);
				holder.score1Bar = (View) rowView.findViewById(R.id.score1);
				holder.score2Bar = (View) rowView.findViewById(R.id.score2);
				rowView.setTag(holder);

				// The name is split after its second character: "ABCD" shows "AB" on the left and
				// "CD" on the right. A name shorter than two characters throws
				// StringIndexOutOfBoundsException. That exception is not a JSONException, so it
				// reaches the catch in onSuccess and the load-fail dialog.
				holder.titleLeft.setText(relationData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(0,2));
				holder.titleRight.setText(relationData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").substring(2,relationData.getJSONArray("jiaoyouList").getJSONObject(i).getString("name").length()));
				// Horizontal bars at 7dp per point for each person; a score of 10 gives 70dp.
				setDiagramViewLR(holder.score1Bar, relationData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
				setDiagramViewLR(holder.score2Bar, partnerRelationData.getJSONArray("jiaoyouList").getJSONObject(i).getInt("score"));
				friendContainer.addView(rowView, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 加载并缩放图片到全屏宽度
	 */
	public final Bitmap loadScaledBitmap(int resourceId) {
		// Scales a drawable uniformly so its width equals the display width. A 608px-wide image on
		// a 1080px display gets scale 1080/608 ≈ 1.776 for both axes.
		WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();		
		Bitmap original = BitmapFactory.decodeResource(getResources(), resourceId);
		int originalWidth = original.getWidth();
		int originalHeight = original.getHeight();
		float scale = ((float) width / originalWidth);
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap scaled = Bitmap.createBitmap(original, 0, 0, originalWidth, originalHeight, matrix, true);
		// Returns an immutable ARGB_4444 copy. Every call decodes and scales again;
		// bindKeywordViews calls this four times for the same drawable.
		return scaled.copy(Bitmap.Config.ARGB_4444, false);
	}
	
	/**
	 * 渲染性格维度列表
	 */
	public final void renderPersonalityList() {
		// Same clear-then-rebuild pattern, one row per personalityDimension entry with its
		// "title".
		personalityContainer.removeAllViews();
		float weight = 1f;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		try {
			for(int i = 0; i < relationData.getJSONArray("personalityDimension").length(); i++) {
				LayoutInflater inflater = LayoutInflater.from(this);
				View rowView = inflater.inflate(R.layout.v9_cp_relation_pillars, personalityContainer, false);
				RowHolder holder = new RowHolder();
				holder.title = (TextView) rowView.findViewById(R.id.title);
				holder.score1Bar = (View) rowView.findViewById(R.id.score1);
				holder.score2Bar = (View) rowView.findViewById(R.id.score2);
				rowView.setTag(holder);
				holder.title.setText(relationData.getJSONArray("personalityDimension").getJSONObject(i).getString("title"));
				// Vertical pillars 10dp wide and 20dp tall per point, so a score of 3 gives 60dp.
				setDiagramView32(holder.score1Bar, relationData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
				setDiagramView32(holder.score2Bar, partnerRelationData.getJSONArray("personalityDimension").getJSONObject(i).getInt("score"));
				personalityContainer.addView(rowView, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 绑定关键词视图
	 */
	public final void bindKeywordViews() {
		// Both holographic images show the same screen-width drawable. The keyword coordinates
		// below are scaled to that drawable's size.
		ImageView holographicImg = (ImageView) findViewById(R.id.countreport_photo_img);
		ImageView holographicImg1 = (ImageView) findViewById(R.id.countreport_photo_img1);
		holographicImg.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
		holographicImg1.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
		
		keywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
		keywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
		keywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv);
		keywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv);
		keywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv);
		keywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv);
		keywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv);
		keywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv);
		keywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv);
		keywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv);
		keywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv);
		keywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv);
		keywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv);
		keywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv);
		keywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv);
		keywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv);
		keywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv);
		keywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv);
		keywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv);
		keywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv);
		keywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv);
		keywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv);
		keywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv);
		keywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv);
		keywordA1 = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
		keywordB1 = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
		keywordC1 = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
		keywordD1 = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
		keywordE1 = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
		keywordF1 = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
		keywordG1 = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
		keywordH1 = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
		keywordI1 = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
		keywordJ1 = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
		keywordK1 = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
		keywordL1 = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
		keywordM1 = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
		keywordN1 = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
		keywordO1 = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
		keywordP1 = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
		keywordQ1 = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
		keywordR1 = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
		keywordS1 = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
		keywordT1 = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
		keywordU1 = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
		keywordV1 = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
		keywordW1 = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
		keywordX1 = (TextView) findViewById(R.id.countreport_keyword_x_tv1);

		// Must be set before the setDiagramView2 calls, which multiply by these sizes; with the
		// defaults of 0, every keyword would sit at the top-left.
		picWidth = loadScaledBitmap(R.drawable.holographic_energy_pic).getWidth();
		picHeight = loadScaledBitmap(R.drawable.holographic_energy_pic).getHeight();
		
		// Coordinates are in the 608x697 reference pixel space of refPicWidth and refPicHeight.
		// setDiagramView2 converts them to the scaled image, so the same numbers work for any
		// screen width.
		setDiagramView2(keywordA, 100, 580 );
		setDiagramView2(keywordB, 140, 580 );
		setDiagramView2(keywordC, 190, 580 );
		setDiagramView2(keywordD, 230, 580 );
		setDiagramView2(keywordE, 315, 580 );
		setDiagramView2(keywordF, 355, 580 );
		setDiagramView2(keywordG, 410, 580 );
		setDiagramView2(keywordH, 440, 580 );
		setDiagramView2(keywordI, 129, 490 );
		setDiagramView2(keywordJ, 200, 490 );
		setDiagramView2(keywordK, 328, 490 );
		setDiagramView2(keywordL, 428, 490 );
		setDiagramView2(keywordM, 168, 380 );
		setDiagramView2(keywordN, 368, 380 );
		setDiagramView2(keywordO, 255, 255 );
		setDiagramView2(keywordP, 295, 100 );
		setDiagramView2(keywordQ, 208, 100 );
		setDiagramView2(keywordR, 250, 35 );
		setDiagramView2(keywordS, 0, 200 );
		setDiagramView2(keywordT, 510, 200 );
		setDiagramView2(keywordU, 350, 200 );
		setDiagramView2(keywordV, 408, 200 );
		setDiagramView2(keywordW, 148, 200 );
		setDiagramView2(keywordX, 98, 200 );
		
		// The second image uses identical coordinates because each keyword set sits in its own
		// copy of the same image.
		setDiagramView2(keywordA1, 100, 580 );
		setDiagramView2(keywordB1, 140, 580 );
		setDiagramView2(keywordC1, 190, 580 );
		setDiagramView2(keywordD1, 230, 580 );
		setDiagramView2(keywordE1, 315, 580 );
		setDiagramView2(keywordF1, 355, 580 );
		setDiagramView2(keywordG1, 410, 580 );
		setDiagramView2(keywordH1, 440, 580 );
		setDiagramView2(keywordI1, 129, 490 );
		setDiagramView2(keywordJ1, 200, 490 );
		setDiagramView2(keywordK1, 328, 490 );
		setDiagramView2(keywordL1, 428, 490 );
		setDiagramView2(keywordM1, 168, 380 );
		setDiagramView2(keywordN1, 368, 380 );
		setDiagramView2(keywordO1, 255, 255 );
		setDiagramView2(keywordP1, 295, 100 );
		setDiagramView2(keywordQ1, 208, 100 );
		setDiagramView2(keywordR1, 250, 35 );
		setDiagramView2(keywordS1, 0, 200 );
		setDiagramView2(keywordT1, 510, 200 );
		setDiagramView2(keywordU1, 350, 200 );
		setDiagramView2(keywordV1, 408, 200 );
		setDiagramView2(keywordW1, 148, 200 );
		setDiagramView2(keywordX1, 98, 200 );

		// Array order A to X matches getAllValues indexes 0 to 23; the loops below read exactly 24
		// values.
		TextView[] textViews = {
				keywordA, keywordB, keywordC, keywordD, keywordE, keywordF,
				keywordG, keywordH, keywordI, keywordJ, keywordK, keywordL,
				keywordM, keywordN, keywordO, keywordP, keywordQ, keywordR,
				keywordS, keywordT, keywordU, keywordV, keywordW, keywordX
		};
		TextView[] textViews1 = {
				keywordA1, keywordB1, keywordC1, keywordD1, keywordE1, keywordF1,
				keywordG1, keywordH1, keywordI1, keywordJ1, keywordK1, keywordL1,
				keywordM1, keywordN1, keywordO1, keywordP1, keywordQ1, keywordR1,
				keywordS1, keywordT1, keywordU1, keywordV1, keywordW1, keywordX1
		};
		
		// Parses the birthdays again, exactly as bindViews does, and overwrites birthDate and
		// birthDate2 with the same results.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			birthDate = formatter.parse(birthday);
			if (birthday2!=null) {
				birthDate2 = formatter.parse(birthday2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BirthNumerology birthCalc = new BirthNumerology(birthDate);
		BirthNumerology birthCalc2 = new BirthNumerology(birthDate2);
		
		// getAllValues is called once per label, each time on the same BirthNumerology object.
		for(int i = 0; i < 24; i++) {
			textViews[i].setText(birthCalc.getAllValues()[i]);
		}

		for(int i = 0; i < 24; i++) {
			textViews1[i].setText(birthCalc2.getAllValues()[i]);
		}
	}

	/**
	 * 设置返回、保存及解码入口的点击逻辑
	 */
	public final void setupHeaderListeners() {
		getResources().getDrawable(R.drawable.icon_marry);
		if (!"1".equals(productType) && !"2".equals(productType)) {
			"3".equals(productType);
		}

		// Same routing as onKeyDown: an unsaved report asks for confirmation, otherwise the screen
		// closes.
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isSave) {
					dialog();
				}else {
					finish();
				}
			}
		});

		// onCreate has already set the save bar's visibility from isSave; this runs later, so
		// "list" hides it even when isSave is true.
		if (StringUtils.isNotBlank(sourceFrom) && sourceFrom.equals("list")) {
			commitLayout.setVisibility(View.GONE);
		}
		commitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				saveReport();
			}
		});
		// Records the TO_DECODE_TEACHER_LIST Countly event and opens the guide list with type
		// "one", the same as the jiema menu item.
		counterJiemaLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> eventValuesInt = new HashMap<>();
				eventValuesInt.put("appVersion", "Android" + CrashApplication.version);
			    eventValuesInt.put("appPlat", "Android");
			    eventValuesInt.put("countlySource","combine");
			    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", eventValuesInt, 1);
			    Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
				intent.putExtra("type","one");
			    startActivity(intent);
			}
		});
	}

	/**
	 * 绑定页面数据
	 */
	public final void bindViews() {
		// The views used by the report response callbacks (share icon, loading and watermark
		// layouts, containers, bars) are looked up before getServerUser starts the request. The
		// callbacks run later on the main thread, after this method returns.
		shareInfoIcon = (ImageView) findViewById(R.id.share_infor);
		buyBgView = (ImageView) findViewById(R.id.buy_bg);
		goBuyIcon = (ImageView) findViewById(R.id.go_buy);
		bigImg3Layout = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
		bigImg4Layout = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
		lookBigText = (TextView) findViewById(R.id.look_big_tv);
		contentLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backButton = (ImageButton) findViewById(R.id.back_btn);

		// Nine pairs of name labels take name1 on the left and name2 on the right. The two
		// suggestion texts use the same format with the names in each order.
		yearSectionText = (TextView) findViewById(R.id.yearSection);
		((TextView) findViewById(R.id.left_name)).setText(name1);
		((TextView) findViewById(R.id.right_name)).setText(name2);
		((TextView) findViewById(R.id.left_name1)).setText(name1);
		((TextView) findViewById(R.id.right_name1)).setText(name2);
		((TextView) findViewById(R.id.left_name2)).setText(name1);
		((TextView) findViewById(R.id.right_name2)).setText(name2);
		((TextView) findViewById(R.id.left_name3)).setText(name1);
		((TextView) findViewById(R.id.right_name3)).setText(name2);
		((TextView) findViewById(R.id.left_name4)).setText(name1);
		((TextView) findViewById(R.id.right_name4)).setText(name2);
		((TextView) findViewById(R.id.left_name5)).setText(name1);
		((TextView) findViewById(R.id.right_name5)).setText(name2);
		((TextView) findViewById(R.id.left_name6)).setText(name1);
		((TextView) findViewById(R.id.right_name6)).setText(name2);
		((TextView) findViewById(R.id.left_name7)).setText(name1);
		((TextView) findViewById(R.id.right_name7)).setText(name2);
		((TextView) findViewById(R.id.left_name8)).setText(name1);
		((TextView) findViewById(R.id.right_name8)).setText(name2);
		((TextView) findViewById(R.id.ab_tv)).setText(getString(R.string.cp_friend_suggest_for_ab,name1,name2));
		((TextView) findViewById(R.id.ba_tv)).setText(getString(R.string.cp_friend_suggest_for_ab,name2,name1));
		// cf labels belong to the first diagram; hf labels and yearLabel2 belong to the second.
		cfLabelA = (TextView) findViewById(R.id.cf_a);
		cfLabelB = (TextView) findViewById(R.id.cf_b);
		cfLabelC = (TextView) findViewById(R.id.cf_c);
		cfLabelD = (TextView) findViewById(R.id.cf_d);
		cfLabelE = (TextView) findViewById(R.id.cf_e);
		cfLabelF = (TextView) findViewById(R.id.cf_f);
		cfLabelG = (TextView) findViewById(R.id.cf_g);
		cfLabelH = (TextView) findViewById(R.id.cf_h);
		cfLabelI = (TextView) findViewById(R.id.cf_i);
		cfLabelJ = (TextView) findViewById(R.id.cf_j);
		cfLabelK = (TextView) findViewById(R.id.cf_k);
		cfLabelL = (TextView) findViewById(R.id.cf_l);
		cfLabelM = (TextView) findViewById(R.id.cf_m);
		cfLabelN = (TextView) findViewById(R.id.cf_n);
		cfLabelO = (TextView) findViewById(R.id.cf_o);
		cfLabelP = (TextView) findViewById(R.id.cf_p);
		cfLabelQ = (TextView) findViewById(R.id.cf_q);
		cfLabelR = (TextView) findViewById(R.id.cf_r);
		cfLabelS = (TextView) findViewById(R.id.cf_s);
		cfLabelT = (TextView) findViewById(R.id.cf_t);
		cfLabelU = (TextView) findViewById(R.id.cf_u);
		cfLabelV = (TextView) findViewById(R.id.cf_v);
		cfLabelW = (TextView) findViewById(R.id.cf_w);
		cfLabelX = (TextView) findViewById(R.id.cf_x);
		yearLabel2 = (TextView) findViewById(R.id.yearSection1);
		hfLabelA = (TextView) findViewById(R.id.hf_a);
		hfLabelB = (TextView) findViewById(R.id.hf_b);
		hfLabelC = (TextView) findViewById(R.id.hf_c);
		hfLabelD = (TextView) findViewById(R.id.hf_d);
		hfLabelE = (TextView) findViewById(R.id.hf_e);
		hfLabelF = (TextView) findViewById(R.id.hf_f);
		hfLabelG = (TextView) findViewById(R.id.hf_g);
		hfLabelH = (TextView) findViewById(R.id.hf_h);
		hfLabelI = (TextView) findViewById(R.id.hf_i);
		hfLabelJ = (TextView) findViewById(R.id.hf_j);
		hfLabelK = (TextView) findViewById(R.id.hf_k);
		hfLabelL = (TextView) findViewById(R.id.hf_l);
		hfLabelM = (TextView) findViewById(R.id.hf_m);
		hfLabelN = (TextView) findViewById(R.id.hf_n);
		hfLabelO = (TextView) findViewById(R.id.hf_o);
		hfLabelP = (TextView) findViewById(R.id.hf_p);
		hfLabelQ = (TextView) findViewById(R.id.hf_q);
		hfLabelR = (TextView) findViewById(R.id.hf_r);
		hfLabelS = (TextView) findViewById(R.id.hf_s);
		hfLabelT = (TextView) findViewById(R.id.hf_t);
		hfLabelU = (TextView) findViewById(R.id.hf_u);
		hfLabelV = (TextView) findViewById(R.id.hf_v);
		hfLabelW = (TextView) findViewById(R.id.hf_w);
		hfLabelX = (TextView) findViewById(R.id.hf_x);

		personalityContainer = (LinearLayout) findViewById(R.id.individuality_ll);
		friendContainer = (LinearLayout) findViewById(R.id.friend_interactivity_ll);
		studyConsumeContainer = (LinearLayout) findViewById(R.id.study_consume_ll);
		// The loading layout stays visible until a code-0 response hides it. A failure shows the
		// dialog on top of it.
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);

		studyGrowLayout = (LinearLayout) findViewById(R.id.study_grow_ll);

		counterJiemaLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
		watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);

		pieChart = (PieChart) findViewById(R.id.associate_pie_chart2);
		helpRateBar = (ProgressBar) findViewById(R.id.helpRate);
		helpRateText = (TextView) findViewById(R.id.helpRate_tv);
		mindRateBar = (ProgressBar) findViewById(R.id.mindRate);
		mindRateText = (TextView) findViewById(R.id.mindRate_tv);
		violenceLeftBar = (ProgressBar) findViewById(R.id.violence_progb_l);
		violenceRightBar = (ProgressBar) findViewById(R.id.violence_progb_r);
		moodIneffableLeftBar = (ProgressBar) findViewById(R.id.moodineffable_progb_l);
		moodIneffableRightBar = (ProgressBar) findViewById(R.id.moodineffable_progb_r);
		interactionLayout = (LinearLayout) findViewById(R.id.interaction_tv);
		personalityLayout = (LinearLayout) findViewById(R.id.personality_tv);
		makeFriendsLayout = (LinearLayout) findViewById(R.id.makefriends_tv);
		interpretationText = (TextView) findViewById(R.id.interpretation_tv);
		growUpLayout = (LinearLayout) findViewById(R.id.growup_tv);
		consumeLayout = (LinearLayout) findViewById(R.id.consume_tv);
		violenceText = (TextView) findViewById(R.id.violence_tv);
		moodIneffableText = (TextView) findViewById(R.id.moodineffable_tv);
		getAlongLayout = (LinearLayout) findViewById(R.id.getalong_tv);
		getAlongLayout1 = (LinearLayout) findViewById(R.id.getalong_tv1);
		moodDegreeLeftIcon = (ImageView) findViewById(R.id.mooddegree_tv_l);
		moodDegreeRightIcon = (ImageView) findViewById(R.id.mooddegree_tv_r);
		// Needed before positionDiagramViews at the end of this method, since setDiagramView
		// scales by these sizes.
		quanWidth = loadScaledBitmap(R.drawable.quan_associate).getWidth();
		quanHeight = loadScaledBitmap(R.drawable.quan_associate).getHeight();
		photoLeftView = (CircleImageView) findViewById(R.id.photo1);
		photoRightView = (CircleImageView) findViewById(R.id.photo2);
		
		TextView[] textViews1 = {
				cfLabelA, cfLabelB, cfLabelC, cfLabelD, cfLabelE, cfLabelF,
				cfLabelG, cfLabelH, cfLabelI, cfLabelJ, cfLabelK, cfLabelL, 
				cfLabelM, cfLabelN, cfLabelO, cfLabelP, cfLabelQ, cfLabelR,
				cfLabelS, cfLabelT, cfLabelU, cfLabelV, cfLabelW, cfLabelX
		};
		TextView[] textViews2 = {
				hfLabelA, hfLabelB, hfLabelC, hfLabelD, hfLabelE, hfLabelF,
				hfLabelG, hfLabelH, hfLabelI, hfLabelJ, hfLabelK, hfLabelL, 
				hfLabelM, hfLabelN, hfLabelO, hfLabelP, hfLabelQ, hfLabelR,
				hfLabelS, hfLabelT, hfLabelU, hfLabelV, hfLabelW, hfLabelX
		};
		
		// Parsing in GMT+08:00 fixes each birthday at midnight in that zone, whatever the device
		// zone is.
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		formatter.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		yearSectionText.setText(birthday);

		// birthday2 can be null when the extra was absent; parsing is then skipped and birthDate2
		// keeps its previous value.
		yearLabel2.setText(birthday2);
		try {
			birthDate = formatter.parse(birthday);
			if (birthday2!=null) {
				birthDate2 = formatter.parse(birthday2);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BirthNumerology birthCalc = new BirthNumerology(birthDate);
		BirthNumerology birthCalc2 = new BirthNumerology(birthDate2);
		
		// Fills the first diagram from the first birthday and the second diagram from the second,
		// with indexes 0 to 23 matching label order A to X.
		for(int i = 0; i < 24; i++) {
			textViews1[i].setText(birthCalc.getAllValues()[i]);
		}

		for(int i = 0; i < 24; i++) {
			textViews2[i].setText(birthCalc2.getAllValues()[i]);
		}

		// Starts the report request before the menu views below are looked up. Its response is
		// handled on the main thread after this method returns.
		getServerUser();
		
		// Core numbers come through Integer.parseInt, which throws NumberFormatException on
		// non-digit text.
		int coreNumberA = Integer.parseInt(birthCalc.getCoreNumber());
		int coreNumberB = Integer.parseInt(birthCalc2.getCoreNumber());
		
		commitLayout = (RelativeLayout) findViewById(R.id.commit);
		appTitleText = (TextView) findViewById(R.id.codeTxtAppTitle);
		sharePopIcon = (ImageView) findViewById(R.id.share_pop_iv);
		sharePopIcon.setOnClickListener(this);
		downPopIcon = (ImageView) findViewById(R.id.down_pop_iv);
		downPopIcon.setOnClickListener(this);
		jiemaPopIcon = (ImageView) findViewById(R.id.jiema_pop_iv);
		jiemaPopIcon.setOnClickListener(this);
		closePopIcon = (ImageView) findViewById(R.id.close_pop_iv);
		closePopIcon.setOnClickListener(this);

		// Insertion order decides the stacking: jiema sits nearest the close button, then down,
		// save (only when isSave is true), and share the furthest out.
		popIconList.add(jiemaPopIcon);
		popIconList.add(downPopIcon);
		if (isSave) {
			savePopIcon = (ImageView) findViewById(R.id.save_pop_iv);
			savePopIcon.setOnClickListener(this);
			popIconList.add(savePopIcon);
		}
		// After the lists, the code positions the diagram labels (positionDiagramViews) and then
		// the keywords (bindKeywordViews). Both need quanWidth/quanHeight, which are already set
		// above.
		popIconList.add(sharePopIcon);
		// 位置渲染
		positionDiagramViews();

		//keyword位置渲染
		bindKeywordViews();
	}

	/**
	 * 位置渲染
	 */
	public final void positionDiagramViews() {

		// Reference coordinates are scaled by quanWidth/widthDivisor and quanHeight/heightDivisor
		// in integer math. With quanWidth 1080 and divisor 471, left 141 becomes 141*1080/471 =
		// 152280/471 = 323px.
		setDiagramView(cfLabelA, 141, 265 );
		setDiagramView(cfLabelB, 153, 265 );
		setDiagramView(cfLabelC, 176, 265 );
		setDiagramView(cfLabelD, 188, 265 );
		setDiagramView(cfLabelE, 223, 265 );
		setDiagramView(cfLabelF, 235, 265 );
		setDiagramView(cfLabelG, 258, 265 );
		setDiagramView(cfLabelH, 270, 265 );
		setDiagramView(cfLabelI, 149, 240 );
		setDiagramView(cfLabelJ, 181, 240 );
		setDiagramView(cfLabelK, 231, 240 );
		setDiagramView(cfLabelL, 267, 240 );
		setDiagramView(cfLabelM, 165, 198 );
		setDiagramView(cfLabelN, 249, 198 );
		setDiagramView(cfLabelO, 204, 146 );
		setDiagramView(cfLabelP, 224, 92 );
		setDiagramView(cfLabelQ, 180, 92 );
		setDiagramView(cfLabelR, 203, 60 );
		setDiagramView(cfLabelS, 105, 122 );
		setDiagramView(cfLabelT, 300, 122 );
		setDiagramView(cfLabelW, 161, 122 );
		setDiagramView(cfLabelV, 240, 122 );
		setDiagramView(cfLabelU, 266, 122 );
		setDiagramView(cfLabelX, 139, 122 );

		// The second diagram reuses the first's coordinates because each label set sits in its own
		// copy of the diagram.
		setDiagramView(hfLabelA, 141, 265 );
		setDiagramView(hfLabelB, 153, 265 );
		setDiagramView(hfLabelC, 176, 265 );
		setDiagramView(hfLabelD, 188, 265 );
		setDiagramView(hfLabelE, 223, 265 );
		setDiagramView(hfLabelF, 235, 265 );
		setDiagramView(hfLabelG, 258, 265 );
		setDiagramView(hfLabelH, 270, 265 );
		setDiagramView(hfLabelI, 149, 240 );
		setDiagramView(hfLabelJ, 181, 240 );
		setDiagramView(hfLabelK, 231, 240 );
		setDiagramView(hfLabelL, 267, 240 );
		setDiagramView(hfLabelM, 165, 198 );
		setDiagramView(hfLabelN, 249, 198 );
		setDiagramView(hfLabelO, 204, 146 );
		setDiagramView(hfLabelP, 224, 92 );
		setDiagramView(hfLabelQ, 180, 92 );
		setDiagramView(hfLabelR, 203, 60 );
		setDiagramView(hfLabelS, 105, 122 );
		setDiagramView(hfLabelT, 300, 122 );
		setDiagramView(hfLabelW, 161, 122 );
		setDiagramView(hfLabelV, 240, 122 );
		setDiagramView(hfLabelU, 266, 122 );
		setDiagramView(hfLabelX, 139, 122 );
	}

	/**
	 * 存储并查看大图
	 */
	public final void saveAndOpenBitmap(Bitmap scaleBitmap) {
		// The file name embeds the current time to the second. It is appended to the pictures
		// directory string without adding a separator.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String string = sdf.format(new Date(System.currentTimeMillis()));
		savedReportFile =
				new File(ImageUtil.getExternalPicturesDir(context)+ "morereport"+string+".jpg");
		try {
			imageOutputStream = new FileOutputStream(savedReportFile);
			scaleBitmap.compress(Bitmap.CompressFormat.PNG, 100,imageOutputStream);
			imageOutputStream.flush();
			imageOutputStream.close();
			ImagePickerParams imagePickerParams = new ImagePickerParams();
			imagePickerParams.setPosition(0);
			imagePickerParams.setFlag(true);
			Log.i("path=", savedReportFile.getPath());
			List<String> paths = new ArrayList<>();
			paths.add("file://" + savedReportFile.getPath());
			imagePickerParams.setPaths(paths);
			ImageUtil.startImagePager(context, imagePickerParams);
		} catch (Exception e) {
			e.printStackTrace();
			savedReportFile.delete();
			leftPhotoBitmap = null;
			rightPhotoBitmap = null;
			Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
		} finally {
			try {
				imageOutputStream.flush();
				imageOutputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**调用此方法保存关系到数据库*/
	public final void saveReport(){
		// Records the COMBINEREPORT_SAVE Countly event with paid "true" before building the save
		// request.
		Map<String, Object> segmentation = new HashMap<>();
		segmentation.put("appVersion", "Android" + CrashApplication.version);
		segmentation.put("appPlat", "Android");
		segmentation.put("countlySource","combine");
		segmentation.put("type","Combine");
		segmentation.put("paid","true");
		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", segmentation, 1);

		// Params carry the user id, both birthdays and names, product id, type "2" and source
		// "Android". The address book ids are added only when not blank.
		String url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/cp/order/v11/add");
		CrashApplication appInstance = CrashApplication.getInstance();
		Map<String, String> params = new HashMap<>();
		params.put("user_id", appInstance.getUid() + "");
		params.put("birthday", birthday);
		params.put("birthday2", birthday2);
		params.put("product_id", productType);
		params.put("name", name1);
		params.put("name2", name2);
		params.put("type","2");
		//标记为从app端下单
		params.put("source", "Android");
		if (StringUtils.isNotBlank(addressBookId1)) {
			params.put("addressbook_id", addressBookId1);
		}
		if (StringUtils.isNotBlank(addressBookId2)) {
			params.put("addressbook_id2", addressBookId2);
		}
		// 1 为 POST 请求
		AuthRequest authRequest = new AuthRequest(context, Request.Method.POST, url, "cp_relation_create", params, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, getString(R.string.input_submit_failed), Toast.LENGTH_SHORT).show();
			}
			@Override
			public void onSuccess(String response) {
				try {
					JSONObject object = new JSONObject(response);
					// A success flag shows a toast and closes the screen; otherwise the server's
					// message is shown. JSON that fails to parse is only logged.
					if (object.getBoolean("success")) {
						Toast.makeText(context, getString(R.string.save_success),
								Toast.LENGTH_SHORT).show();
						finish();
					}else{
						Toast.makeText(context, object.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception exception) {
					exception.printStackTrace();
				}
			}
		};
	}
	
	/**
	 * 绑定报告数据到UI
	 */
	public final void bindReportData(JSONObject reportJson) {
		// Index 0 is a blank entry so that moodDegree values 1 to 8 index the eight images
		// directly. A value outside 0 to 8 throws IndexOutOfBoundsException, which is not a
		// JSONException, so it reaches onSuccess's catch.
		moodDegreeUrls.add("");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/1.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/2.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/3.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/4.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/5.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/6.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/7.png");	
		moodDegreeUrls.add(photoDirPath+"/mooddegree/8.png");
		try {
			ImageLoader.getInstance().displayImage(relationData.getJSONObject("relationship").getString("photo"), photoLeftView, imageOptions);
			ImageLoader.getInstance().displayImage(partnerRelationData.getJSONObject("relationship").getString("photo"), photoRightView, imageOptions);
			
			// mindRate and helpRate come from the top-level data object and appear both as bar
			// progress and as "N%" text.
			mindRateBar.setProgress(reportJson.getInt("mindRate"));
			helpRateBar.setProgress(reportJson.getInt("helpRate"));
			mindRateText.setText(reportJson.getInt("mindRate")+"%");
			helpRateText.setText(reportJson.getInt("helpRate")+"%");
			// Violence and mood values come from each person's moodStyleIndex: the first person on
			// the left bars, the partner on the right.
			violenceLeftBar.setProgress(relationData.getJSONObject("moodStyleIndex").getInt("moodViolence"));
			violenceRightBar.setProgress(partnerRelationData.getJSONObject("moodStyleIndex").getInt("moodViolence"));
			loadImageFromNetwork(moodDegreeUrls.get(relationData.getJSONObject("moodStyleIndex").getInt("moodDegree")), moodDegreeLeftIcon);
			loadImageFromNetwork(moodDegreeUrls.get(partnerRelationData.getJSONObject("moodStyleIndex").getInt("moodDegree")),moodDegreeRightIcon);
			moodIneffableLeftBar.setProgress(relationData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
			moodIneffableRightBar.setProgress(partnerRelationData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
			
			int helpRate = reportJson.getInt("helpRate");
			String source = getString(R.string.from_mmk);
			// One params object is shared by every intro TextView below. styleIntroView sets its
			// top margin to 15 each time, so all views get the same margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
			
			// 互动列表
			interactionLayout.removeAllViews();
			
			// Each intro list becomes one TextView per entry. Only the last entry gets the source
			// string appended and greyed, so for three entries indexes 0 and 1 are plain and index
			// 2 carries the suffix.
			for(int i=0; i<reportJson.getJSONArray("hudongIntroList").length(); i++) {
				TextView view = new TextView(context);
				if (reportJson.getJSONArray("hudongIntroList").length()-1 == i) {
					String temp = reportJson.getJSONArray("hudongIntroList").getString(i).concat(source);
					view.setText(createColoredText(temp, "#999999",
							temp.length()-7, temp.length()));
				}else{
					view.setText(reportJson.getJSONArray("hudongIntroList").getString(i));
				}
				styleIntroView(params, view);
				interactionLayout.addView(view, params);
			}
			
			// 性格互动
			personalityLayout.removeAllViews();
			for(int i=0; i<reportJson.getJSONArray("personalityIntroList").length(); i++) {
				TextView view = new TextView(context);
				if (reportJson.getJSONArray("personalityIntroList").length()-1 == i) {
					String temp = reportJson.getJSONArray("personalityIntroList").getString(i).concat(source);
					view.setText(createColoredText(temp, "#999999",
							temp.length()-7, temp.length()));
				}else{
					view.setText(reportJson.getJSONArray("personalityIntroList").getString(i));
				}
				styleIntroView(params, view);
				personalityLayout.addView(view, params);
			}
			
			// 交友互动
			makeFriendsLayout.removeAllViews();
			for(int i=0; i<reportJson.getJSONArray("jiaoyouIntroList").length(); i++) {
				TextView view = new TextView(context);
				if (reportJson.getJSONArray("jiaoyouIntroList").length()-1 == i) {
					String temp = reportJson.getJSONArray("jiaoyouIntroList").getString(i).concat(source);
					view.setText(createColoredText(temp, "#999999",
							temp.length()-7, temp.length()));
				}else{
					view.setText(reportJson.getJSONArray("jiaoyouIntroList").getString(i));
				}
				styleIntroView(params, view);
				makeFriendsLayout.addView(view, params);
			}
			
			// 沟通与解读
			String temp = reportJson.getString("communicationIntro").concat(source);
			interpretationText.setText(createColoredText(temp, "#999999",
					temp.length()-7, temp.length()));
			
			
			// 成长与学习
			growUpLayout.removeAllViews();
			for(int i=0; i<reportJson.getJSONArray("studyIntroList").length(); i++) {
				TextView view = new TextView(context);
				if (reportJson.getJSONArray("studyIntroList").length()-1 == i) {
					String studyIntro = reportJson.getJSONArray("studyIntroList").getString(i).concat(source);
					view.setText(createColoredText(studyIntro, "#999999",
							studyIntro.length()-7, studyIntro.length()));
				}else{
					view.setText(reportJson.getJSONArray("studyIntroList").getString(i));
				}
				styleIntroView(params, view);
				growUpLayout.addView(view, params);
			}
			
			// 消费与投资
			consumeLayout.removeAllViews();
			for(int i=0; i<reportJson.getJSONArray("baijiaIntroList").length(); i++) {
				TextView view = new TextView(context);
				if (reportJson.getJSONArray("baijiaIntroList").length()-1 == i) {
					String baijiaIntro = reportJson.getJSONArray("baijiaIntroList").getString(i).concat(source);
					view.setText(createColoredText(baijiaIntro, "#999999",
							baijiaIntro.length()-7, baijiaIntro.length()));
				}else{
					view.setText(reportJson.getJSONArray("baijiaIntroList").getString(i));
				}
				styleIntroView(params, view);
				consumeLayout.addView(view, params);
			}
			
			
			String violenceIntro = reportJson.getString("moodViolenceIntro").concat(source);
			violenceText.setText(createColoredText(violenceIntro, "#999999",
					violenceIntro.length()-7, violenceIntro.length()));
			
			String ineffableIntro = reportJson.getString("moodIneffableIntro").concat(source);
			moodIneffableText.setText(createColoredText(ineffableIntro, "#999999",
					ineffableIntro.length()-7, ineffableIntro.length()));
			
			getAlongLayout.removeAllViews();

			// Partner's tips are numbered "1)", "2)" and so on, with no source suffix.
			for(int i = 0; i < partnerRelationData.getJSONArray("getalongIntroList").length(); i++){
				TextView view = new TextView(context);
				view.setText((i+1) + ")"+partnerRelationData.getJSONArray("getalongIntroList").getString(i));
				styleIntroView(params, view);
				getAlongLayout.addView(view, params);
			}

			getAlongLayout1.removeAllViews();

			// Own tips are numbered the same way; only the last one gets the source suffix. concat
			// applies to the tip text, then the number prefix goes in front, so the greyed range
			// still ends the string.
			for(int i = 0; i < relationData.getJSONArray("getalongIntroList").length(); i++){
				TextView view = new TextView(context);
				if (relationData.getJSONArray("getalongIntroList").length()-1 == i) {
					String getalongIntro = (i+1) + ")"+relationData.getJSONArray("getalongIntroList").getString(i).concat(source);
					view.setText(createColoredText(getalongIntro, "#999999",
							getalongIntro.length()-7, getalongIntro.length()));
				}else{
					view.setText((i+1) + ")"+relationData.getJSONArray("getalongIntroList").getString(i));
				}
				styleIntroView(params, view);
				getAlongLayout1.addView(view, params);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 设置互动介绍视图
	 */
	public final void styleIntroView(LinearLayout.LayoutParams params, TextView view) {
		// Letter spacing 0.1 em and line height 1.5 times. setMargins takes pixels, so the 15 top
		// margin is not density-scaled. 16sp stays unenlarged because getResources pins fontScale
		// to 1.0.
		view.setLetterSpacing((float) 0.1);
		view.setLineSpacing(0, (float) 1.5);
		params.setMargins(0, 15, 0, 0);
		view.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
		view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}
	
	/**
	 * 分享报告
	 */
	public final void shareReport() {
		// Records the COMBINEREPORT_SHARE Countly event before preparing the share data.
		Map<String, Object> eventValuesInt = new HashMap<>();
		eventValuesInt.put("appVersion", "Android" + CrashApplication.version);
		eventValuesInt.put("appPlat", "Android");
		eventValuesInt.put("countlySource","combine");
		eventValuesInt.put("type","Combine");
		eventValuesInt.put("paid","true");
		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SHARE", eventValuesInt, 1);
		
		String title = getResources().getString(R.string.share_friend_report_title);
		String description = getResources().getString(R.string.share_friend_report_content);
		// The share link carries the current user id as the refid query value.
		String link = "https://wx.app.example/cp/product/6" + "?refid=" + CrashApplication.getInstance().getUid();

		// Writes the share details to the SHARE_WEIXI preferences. commit writes synchronously, so
		// they are stored before the share screen starts. getCurrentUser must return a user here,
		// or the getName call throws.
		SharedPreferences settings = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid()); // 用户id
		editor.putBoolean("isShare", true);
		editor.putString("name", CrashApplication.getInstance().getCurrentUser().getName());
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
		editor.putString("title", title);
		editor.putString("body", description);
		editor.putString("url", link);
		editor.commit();

		String picture = "https://oss.app.example/upload/cp/img/icon_6.png";
		Properties ppt = new Properties();
        ppt.setProperty("isvip", CrashApplication.isPaidMember() ? "1" : "0"); // 是否VIP 0,1
        ppt.setProperty("buystatus", CrashApplication.userBuyStatus());
        // These params are serialized to a JSON string and passed as "param_str"; the product id
        // is fixed at "6".
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "6");
        params.put("user_id", CrashApplication.getInstance().getUid() + "");
        params.put("birthday", birthday);
        params.put("name", name1);
        params.put("birthday2", birthday2);
        params.put("name2", name2);
        params.put("source", "Android");
        // The share screen gets the image, link, title and body, the first birthday as record_id,
        // and the user id as record_id2.
        Intent shareIntent = new Intent(this, ShareDialogActivity.class);
		shareIntent.putExtra("share_img", picture);
		shareIntent.putExtra("share_url", link);
		shareIntent.putExtra("share_title", title);
		shareIntent.putExtra("share_body", description);
		shareIntent.putExtra("record_id", birthday);
		shareIntent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		shareIntent.putExtra("type", ModuleType.REPORT.getCode());
		shareIntent.putExtra("param_str", new JSONObject(params).toString());
		startActivity(shareIntent);
	}
	
	/**
	 * 渲染学习成长列表
	 */
	public final void renderStudyGrowth() {
		// Same clear-then-rebuild pattern. Names and scores come from the parallel arrays
		// studyName and studyScore at the same index.
		studyGrowLayout.removeAllViews();
		float weight = 1f;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        try {
            for (int i = 0; i < relationData.getJSONArray("studyName").length(); i++) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View rowView = inflater.inflate(R.layout.v9_cp_relation_study_growup, studyGrowLayout, false);
                RowHolder holder = new RowHolder();
                holder.title = (TextView) rowView.findViewById(R.id.title);
                holder.score1Bar = (View) rowView.findViewById(R.id.score1);
                holder.score2Bar = (View) rowView.findViewById(R.id.score2);
                rowView.setTag(holder);

                holder.title.setText(relationData.getJSONArray("studyName").getString(i));
                // 25dp per point for each person; a score of 4 gives 100dp.
                setDiagramViewR(holder.score1Bar, relationData.getJSONArray("studyScore").getInt(i));
                setDiagramViewR(holder.score2Bar, partnerRelationData.getJSONArray("studyScore").getInt(i));
                studyGrowLayout.addView(rowView, params);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}

	/**
	 * Per-row view references, stored as the row's tag. title serves single-title rows; titleLeft
	 * and titleRight serve the friend rows, which split the name.
	 */
	public static class RowHolder {
		public TextView title;
		public View score1Bar, score2Bar;
		public View spareView;
		public TextView titleLeft;
		public TextView titleRight;
	}
	
	/**
	 * 播放动画
	 */
	public final void playPairAnimation(ObjectAnimator anim1, ObjectAnimator anim2, int animDuration) {
		 // Runs both animators together with one shared duration. The listener only calls the
		 // superclass hooks.
		 AnimatorSet animSet = new AnimatorSet();
		 animSet.play(anim1).with(anim2);
		 animSet.setDuration(animDuration);
		 animSet.addListener(new AnimatorListenerAdapter() {
             @Override
             public void onAnimationEnd(Animator animation) {
                 super.onAnimationEnd(animation);
             }

             @Override
             public void onAnimationStart(Animator animation) {
                 super.onAnimationStart(animation);
             }
         });
		 animSet.start();
	}

	/** 弹出的退出窗 */
	public void dialog(){
		// Reuses the delete-confirmation layout: the delete button is relabeled as save and the
		// two extra titles are hidden.
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog,
				null);
		TextView delete = (TextView) dialogView.findViewById(R.id.delete);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title = (TextView) dialogView.findViewById(R.id.title1);
		TextView title2 = (TextView) dialogView.findViewById(R.id.title2);
		TextView title3 = (TextView) dialogView.findViewById(R.id.title3);
		delete.setText(getString(R.string.save));
		delete.setTextColor(getResources().getColor(R.color.blue));
		cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
		title.setText(getString(R.string.cp_save_report));
		title2.setVisibility(View.GONE);
		title3.setVisibility(View.GONE);
		// Cancel discards and closes the screen; the save button dismisses the dialog and calls
		// saveReport, which closes the screen only on a successful response.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				finish();
			}
		});

		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				saveReport();
			}});

		// show() runs first so the dialog finishes its own content setup; the custom view set
		// afterwards then replaces it.
		dialog = new AlertDialog.Builder(context,R.style.home_dialog)
				.create();
		dialog.show();
		dialog.setContentView(dialogView);
	}

	/**
	 * Renders the layout into the view's drawing cache and copies it with createBitmap before
	 * disabling the cache releases it. The layout must already be measured and drawn.
	 */
	public Bitmap getBitmap(LinearLayout layout) {
		layout.setDrawingCacheEnabled(true);
		Bitmap bitmap = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false);
		return bitmap;
	}

	/**
	 * Every resource lookup resets a non-default font scale to 1.0, so sp text sizes ignore the
	 * system font-size setting. With fontScale 1.3, the configuration is updated to 1.0 before
	 * returning.
	 */
	@Override
	public Resources getResources(){
		Resources resources = super.getResources();
		if (resources!=null && resources.getConfiguration()!=null
				&& resources.getConfiguration().fontScale!=1.0f){
			Configuration config = resources.getConfiguration();
			config.fontScale = 1.0f;
			resources.updateConfiguration(config,resources.getDisplayMetrics());
		}
		return resources;
	}
	public void getServerUser() {

		// Offline, it returns without a request or dialog, so the loading layout stays visible.
		if (!NetworkUtils.isNetworkAvailable(context)) {
			return;
		}
		String url = null;
		try {
			// The path carries the user id and both birthdays; the names go into the query string,
			// URL-encoded as UTF-8.
			url = UrlBuilder.appendAppParams("https://api.app.example/apiv3/app/a2i/cp/relation/report_friend/"
					+String.valueOf(appInstance.getUid())+"/"+birthday+"/"+birthday2
					+ "?name="+ URLEncoder.encode(name1, "utf-8") +"&name2="+URLEncoder.encode(name2,"utf-8"));
			Log.i("url=",url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 0 为 GET 请求
		AuthRequest request = new AuthRequest(context, Request.Method.GET, url, "cp_report_friend",

				false) {
			@Override
			public void onError(VolleyError error) {
				// A network error shows the load-fail dialog, whose OK button closes the screen.
				showLoadFailDialog();
				error.printStackTrace();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject object = new JSONObject(response);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
					// Only code 0 fills the report; any other code leaves the loading layout up
					// with no dialog.
					if (object.getInt("code")==0) {

                        shareInfoIcon.setVisibility(View.VISIBLE);
                        loadingLayout.setVisibility(View.GONE);
                        watermarkLayout.setVisibility(View.VISIBLE);
                        // Both data objects must be stored before bindReportData and the render
                        // methods run, because those methods read them.
                        relationData = object.getJSONObject("data").getJSONObject("hf");
                        partnerRelationData = object.getJSONObject("data").getJSONObject("hf2");
                        bindReportData(object.getJSONObject("data"));
                        renderPersonalityList();
                        renderFriendList();
                        setupPieChart();
                        renderStudyGrowth();
                        renderBaijiaList();

					}
				} catch (Exception e) {
					showLoadFailDialog();
					e.printStackTrace();
				}
			}
		};

	}

	public void loadImageFromNetwork(String url,final ImageView imageView) {
		// 创建请求图片的Image请求
		Request<Bitmap> imgRequest = new ImageRequest(url,new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap bitmap) {
						try {
							// Scales the downloaded image uniformly to the display width, as
							// loadScaledBitmap does for drawables.
							WindowManager wm = (WindowManager) V9AssociateFriendActivity.this.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
							int width = wm.getDefaultDisplay().getWidth();
							int originalWidth = bitmap.getWidth();
							int originalHeight = bitmap.getHeight();
							float scale = ((float) width / originalWidth);
							Matrix matrix = new Matrix();
							matrix.postScale(scale, scale);
							Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, originalWidth, originalHeight, matrix, true);
							imageView.setImageBitmap(scaled);
						} catch (Exception e) {
							Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
							imageView.setImageBitmap(bmp);
						}
					}
				},0,0,Bitmap.Config.RGB_565 ,new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Bitmap bmp=BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
						imageView.setImageBitmap(bmp);
					}
				});
		// 60-second timeout, one retry, backoff multiplier 1.0; the request goes on the app's
		// shared Volley queue.
		imgRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
		CrashApplication.getHttpQueue().add(imgRequest);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()){
		// Toggles the pop-up menu. Opening shows each icon and slides it up by height*(i+1) + 10*i
		// while fading in, over 300 - 40*i ms. With height 120: icon 0 moves 120px in 300ms, icon
		// 1 moves 250px in 260ms, icon 3 moves 510px in 180ms.
		case R.id.close_pop_iv:
			if (!popMenuOpen) {
				closePopIcon.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                closePopIcon.setBackgroundResource(0);
				int	height = sharePopIcon.getHeight();
				for(int i = 0; i < popIconList.size(); i++) {
					popIconList.get(i).setVisibility(View.VISIBLE);
					
					playPairAnimation(
							ObjectAnimator.ofFloat(popIconList.get(i), "translationY", 0, -height * (i+1) - i * 10),
							ObjectAnimator.ofFloat(popIconList.get(i), "alpha", 0, 1),
							300 - i * 40);
				}
			} else {
				// Closing runs the same offsets in reverse and fades to alpha 0. Visibility is
				// left as is, so the icons stay laid out but transparent.
				int	height = sharePopIcon.getHeight();
                closePopIcon.setImageDrawable(null);
                closePopIcon.setBackgroundResource(R.drawable.navigation_icon);
				for(int i = 0; i < popIconList.size(); i++) {
					playPairAnimation(
							ObjectAnimator.ofFloat(popIconList.get(i), "translationY", -height * (i+1) - i * 10, 0),
							ObjectAnimator.ofFloat(popIconList.get(i), "alpha",  1, 0),
							300 - i * 40);
				}
			}
			// The flag flips after the animations start, so the next tap takes the other branch.
			popMenuOpen = !popMenuOpen;
			break;
		case R.id.share_pop_iv:
			Log.e(logTag, "onClick: 分享");
			// In demo mode the share, download and jiema items return early with a toast and skip
			// their action.
			if (demoMode) {
				Toast.makeText(context,getString(R.string.cp_demo_tip),Toast.LENGTH_SHORT).show();
				return;
			}
			shareReport();
			break;
		case R.id.down_pop_iv:
			Log.e(logTag, "onClick: 下载");
			if (demoMode) {
				Toast.makeText(context,getString(R.string.cp_demo_tip),Toast.LENGTH_SHORT).show();
				return;
			}
			String firstName = name1;
			String secondName = name2;
			// The PDF URL carries the user id, both names encoded with Uri.encode, both birthdays
			// and from=friend. appendAppParams then adds the app parameters.
			String url = "true".equals(CrashApplication.getInstance().getProperty("TwIP"))?
				"https://api.app.example/n/app/api/um/PrintPDFReport?id="+ CrashApplication.getInstance().getUid()+"&name="+Uri.encode(firstName)
					+"&name2="+Uri.encode(secondName)+"&birthday="+birthday +"&birthday2="+birthday2+"&from=friend"
					:
				"https://api.app.example/n/app/api/um/PrintPDFReport?id=" + CrashApplication.getInstance().getUid()+"&name="+Uri.encode(firstName)
					+"&name2="+Uri.encode(secondName)+"&birthday="+birthday +"&birthday2="+birthday2+"&from=friend";
			url = UrlBuilder.appendAppParams(url);
			// The PDF web view also gets the raw names and birthdays and reportType "friend".
			Intent intent = new Intent(getApplicationContext(),V9CpPDFWebviewActivity.class);
			intent.putExtra("name",firstName);
			intent.putExtra("name2",secondName);
			intent.putExtra("birthday",birthday);
			intent.putExtra("birthday2",birthday2);
			intent.putExtra("reportType", "friend");
			intent.putExtra("url",url);
			startActivity(intent);
			break;
		case R.id.jiema_pop_iv:
			Log.e(logTag, "onClick: 解密");
			if (demoMode) {
				Toast.makeText(context,getString(R.string.cp_demo_tip),Toast.LENGTH_SHORT).show();
				return;
			}
			Map<String, Object> segmentation = new HashMap<>();
			segmentation.put("appVersion", "Android" + CrashApplication.version);
		    segmentation.put("appPlat", "Android");
		    segmentation.put("countlySource","combine");
		    Countly.sharedInstance().events().recordEvent("TO_DECODE_TEACHER_LIST", segmentation, 1);
		    Intent guideIntent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
			guideIntent.putExtra("type","one");
		    startActivity(guideIntent);
			break;
		// This item exists only when isSave was true during bindViews.
		case R.id.save_pop_iv:
			Log.e(logTag, "onClick: 保存");
			saveReport();
			break;
		default:
			break;
		}		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before anything calls findViewById.
		setContentView(R.layout.v9_cp_relation_4_friend);
		StatusBarHelper.setStatusBar(this, true);
		LocaleUtils.applySavedLanguage(this);
		photoDirPath = HologramUrls.getHologramUrl(this);
		
		imageOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true)
				.cacheOnDisc(true).build();

		Intent receiveIntent = getIntent();
		Bundle extras = receiveIntent.getExtras();
		if (extras != null ) {
			birthday = extras.getString("one");
			// birthday2 is read through a second getExtras call on the same intent; both birthdays
			// also become epoch millis via DateUtils.
			birthday2= receiveIntent.getExtras().getString("two");
			birthTimestamp = DateUtils.parseToEpochMillis(birthday);
			birthTimestamp2 = DateUtils.parseToEpochMillis(birthday2);
			addressBookId1 = extras.getString("addressbookId1");
			// Missing ids and orderId become "", which the save, purchase and order checks treat
			// as absent.
			if (addressBookId1 == null) {
				addressBookId1 = "";
			}
			addressBookId2 = extras.getString("addressbookId2");
			if (addressBookId2 == null) {
				addressBookId2 = "";
			}
			orderId = extras.getString("orderId");
			if (orderId == null) {
				orderId = "";
			}
			vip = extras.getBoolean("vip");
			productType = extras.getString("type");
			sourceFrom = extras.getString("from");
			isSave = extras.getBoolean("isSave");
			name1 = extras.getString("name1");
			name2 = extras.getString("name2");
			// An existing order disables saving, overriding the isSave extra.
			if (!"".equals(orderId)) {
				isSave = false;
			}

			demoMode = extras.getBoolean("demo", false);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("report_list2_refresh");
		intentFilter.addAction("report_refresh");
		// The receiver is not exported, so broadcasts from other apps are not delivered to it.
		// onDestroy unregisters it.
		registerReceiver(refreshReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		
		Log.e(logTag, "onCreate: =========="+isSave);

		// bindViews must come first: it assigns commitLayout, which the next lines show or hide,
		// and the views that the listener setup below needs.
		bindViews();
		if (isSave) {
			commitLayout.setVisibility(View.VISIBLE);
		}else{
			commitLayout.setVisibility(View.GONE);
		}
		displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
		setupHeaderListeners();
		setupClickListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first back press, not key repeats. An unsaved report gets the
		// confirmation dialog; otherwise the screen closes.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (isSave) {
				dialog();
			}else {
				finish();
			}
		}
		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Either refresh action unlocks the content, clears the save state and requests the
			// report again. The render methods clear their containers, so the rows are rebuilt
			// rather than duplicated.
			if (action.equals("report_list2_refresh") || action.equals("report_refresh")) {
				vip = true;
				isSave = false;
				if (vip) {
					buyBgView.setVisibility(View.GONE);
					goBuyIcon.setVisibility(View.GONE);
					contentLayout.setVisibility(View.VISIBLE);
				} else {
					buyBgView.setVisibility(View.VISIBLE);
					goBuyIcon.setVisibility(View.VISIBLE);
					contentLayout.setVisibility(View.GONE);
				}
				getServerUser();
			}
		}
    };

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Code 1 is the share icon's storage request: granted leads to sharing, denied opens the
		// settings dialog and shows a toast. Code 2 only records a grant.
		if (requestCode == permissionRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				shareReport();
			} else {
				showPermissionDialog();
				Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == secondRequestCode) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				storagePermissionGranted = true;
			} else {
				showPermissionDialog();
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//设置可以查看
		if (vip) {
			buyBgView.setVisibility(View.GONE);
			goBuyIcon.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			counterJiemaLayout.setVisibility(View.VISIBLE);
		} else{
			buyBgView.setVisibility(View.VISIBLE);
			goBuyIcon.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			counterJiemaLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Starts the Countly session for this activity; onStop ends it.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	/**
	 * 设置圆圈位置
	 */
	public void setDiagramView(View view, int left, int top) {
		// A quan image exactly 1440px wide uses the 463/437 divisors; every other width uses
		// 471/445.
		if (quanWidth == 1440) {
			widthDivisor = 463;
			heightDivisor = 437;
		}else{
			widthDivisor = 471;
			heightDivisor = 445;
		}
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Only the left and top margins are set, in integer math with multiplication first. The
		// parent must be a FrameLayout for these params to apply.
		params.setMargins(left * quanWidth/widthDivisor, top * quanHeight/heightDivisor, 0, 0);
		view.setLayoutParams(params);
	}
	/**
	 * 设置关键词位置
	 */
	public void setDiagramView2(View view, int left, int top) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		// Converts reference coordinates to the scaled image. With picWidth 1080 and picHeight
		// 1238, (100, 580) becomes 100*1080/608 = 177 and 580*1238/697 = 1030.
		left = left * picWidth/refPicWidth;
		top = top * picHeight/refPicHeight;
		Log.i(logTag, "left * screenWidth/picWidth "+picWidth*left/refPicWidth);
		Log.i(logTag, "top * screenHeight/picHeight "+picHeight*top/refPicHeight);
		params.setMargins(left, top, 0, 0);
		view.setLayoutParams(params);
	}

	/**
	 * 按分数设置竖柱高度
	 */
	public void setDiagramView32(View view,int score) {
		RelativeLayout.LayoutParams params;

		// Reuses the row view's existing params, so the bar's parent must be a RelativeLayout or
		// the cast throws ClassCastException. A score of 0 gives a 0dp height.
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = dip2px(context, 10);
		params.height = dip2px(context, 20 * score );
		view.setLayoutParams(params);
	}

	/**
	 * 按分数设置横条宽度（每分7dp）
	 */
	public void setDiagramViewLR(View view,int score) {
		RelativeLayout.LayoutParams params;

		// 7dp of width per point at a fixed 10dp height; a score of 0 collapses the bar to zero
		// width.
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = dip2px(context, 7 * score );
		params.height = dip2px(context, 10);
		view.setLayoutParams(params);
	}

	/**
	 * 按分数设置横条宽度（每分25dp）
	 */
	public void setDiagramViewR(View view,int score) {
		RelativeLayout.LayoutParams params;

		// 25dp per point at a fixed 10dp height; used for the study rows.
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = dip2px(context, 25 * score);
		params.height = dip2px(context, 10);
		view.setLayoutParams(params);
	}

	/**
	 * 按分数设置横条宽度（每分16dp）
	 */
	public void setDiagramViewR16(View view,int score) {
		RelativeLayout.LayoutParams params;

		// 16dp per point at a fixed 10dp height; used for the baijia rows.
		params = (RelativeLayout.LayoutParams) view.getLayoutParams();
		params.width = dip2px(context, 16 * score);
		params.height = dip2px(context, 10);
		view.setLayoutParams(params);
	}
}
