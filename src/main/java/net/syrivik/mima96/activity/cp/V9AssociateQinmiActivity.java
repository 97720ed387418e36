/*
 * Shows a two-person intimacy report built from two birthdays and two names passed in the
 * launching intent, and lets the user save, share, download or buy it. onCreate reads the extras,
 * registers a refresh receiver and calls initView, which fills both people's 24 numerology labels
 * locally, places them over chart images by scaling design coordinates to the decoded bitmaps, and
 * starts getServerUser. When the server answers with code 0, selfData and partnerData are set from
 * data.hf and data.hf2, and then fillReportData, buildStarRatings, buildJiamiRows, buildBaijiaRows
 * and drawPieChart read them, so those fields must be assigned first. A floating pop-up menu, the
 * back key and the refresh broadcast drive saving, sharing, the PDF view and re-fetching, while
 * vipFlag, saveEnabled and demoFlag decide which of these are offered.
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
import android.content.SharedPreferences.Editor;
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
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.MarginLayoutParams;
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

import app.common.DateUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import app.imagepreview.ImagePickerParams;

import ly.count.android.sdk.Countly;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.PayReportActivity;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import com.github.mikephil.charting.formatter.PercentFormatter;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;

import androidx.core.app.ActivityCompat;
import com.android.volley.toolbox.ImageRequest;

public class V9AssociateQinmiActivity extends Activity implements OnClickListener {
	/**
	 * Log tag taken from the runtime class's simple name, so a subclass would log under its own
	 * name.
	 */
	public String logTag = getClass().getSimpleName();
	public PieChart pieChart;// 饼图
	/**
	 * Person-one and person-two report sections, assigned from data.hf and data.hf2 of the report
	 * reply. Both stay null until the first successful fetch, and every report builder
	 * dereferences them, so the builders may only run after both are set.
	 */
	public JSONObject selfData = null;
 	public JSONObject partnerData = null;
	
	/**
	 * Labels on the first person's circle chart, filled in A-to-X order from BirthNumerology
	 * values and positioned by initDiagram; the hf labels below do the same for the second
	 * birthday.
	 */
	public TextView cfLabelA, cfLabelB, cfLabelC, cfLabelD, cfLabelE, cfLabelF, cfLabelG, cfLabelH, cfLabelI, cfLabelJ, cfLabelK, cfLabelL, cfLabelM, cfLabelN, cfLabelO, cfLabelP, cfLabelQ,cfLabelR, cfLabelS, cfLabelT, cfLabelU, cfLabelV,cfLabelW,cfLabelX;
	public TextView hfLabelA, hfLabelB, hfLabelC, hfLabelD, hfLabelE, hfLabelF, hfLabelG, hfLabelH, hfLabelI, hfLabelJ, hfLabelK, hfLabelL, hfLabelM, hfLabelN, hfLabelO, hfLabelP, hfLabelQ,hfLabelR, hfLabelS, hfLabelT, hfLabelU, hfLabelV,hfLabelW,hfLabelX;
	public LinearLayout personalityLayout, personality2Layout;
	public TextView  valueTextLeft, valueTextRight;
	// 饼图显示
	public TextView pieLeftText, pieRightText;
	//情绪风格
	public TextView  violenceText, moodIneffableText, interactionText, interpretationText;
	/**
	 * Left bars show person one and right bars person two; fillReportData sets their progress
	 * straight from the reply values without any rescaling.
	 */
	public ProgressBar causeLeftBar, causeRightBar, violenceLeftBar,violenceRightBar,moodIneffableLeftBar,moodIneffableRightBar;
	public TextView causeLeftText, causeRightText;
	public LinearLayout personalityModeTLayout, personalityModeDLayout;
	// 理想伴侣
	public TextView lovePartnerLeftText,lovePartnerRightText;
	public LinearLayout understandOtherLeftLayout, understandOtherRightLayout, personalitySuggestLeftLayout,
	personalitySuggestRightLayout, personalityWarningLeftLayout,
	personalityWarningRightLayout, personalityScoreLeftLayout,
	personalityScoreRightLayout;
	//设置心情图片
	public ImageView moodDegreeLeftView,moodDegreeRightView;
	public LinearLayout loadingLayout;
	public TextView appTitleView;
	
	public RelativeLayout commitLayout;
	public ImageButton backButton;
	/**
	 * True while the report can still be saved. It comes from the isSave extra, is forced false
	 * when an orderId is present or after a refresh broadcast, and decides whether back shows the
	 * save prompt and whether the save item joins the pop-up menu.
	 */
	public boolean saveEnabled;
	/**
	 * Chooses between the purchase views and the paid sections in onResume; set from the vip extra
	 * and forced true by the refresh broadcast.
	 */
	public boolean vipFlag = false;
	/**
	 * When true, the share, decode and download menu items only show a tip; save and the menu
	 * toggle still work.
	 */
	public boolean demoFlag = false;
	/**
	 * An empty string means no existing order: onCreate turns a missing extra into empty, and any
	 * non-empty value turns saving off and makes the purchase screen receive from=order.
	 */
	public String orderId = "";
	public String productId;
	public String birthday,secondBirthday;
	public Long birthdayMillis,secondBirthdayMillis;
	
	public String name1, name2;
	public TextView yearSectionText,yearSectionText2;              //出生年份段
	public String addressBookId1, addressBookId2;
	public String pageTitle;
	public String fromSource;
	/**
	 * On-screen width of the circle drawable and height of the report drawable after
	 * loadScaledBitmap scaled them to screen width; setDiagramView scales by them, so both must be
	 * set before initDiagram runs.
	 */
	public int quanImageWidth;
	public int reportImageHeight;
	// 背景图片的长度与高度
	public int bgPicWidth = 608;
	public int bgPicHeight = 697;
	public int bgBitmapWidth, bgBitmapHeight;
	// 圈图的设计宽度与高度
	public int picWidth = 471;
	public int picHeight = 445;
	public Context context = this;
	public DisplayMetrics displayMetrics;
	
	/**
	 * Resolved when the activity object is constructed, which on Android happens after the
	 * Application instance exists.
	 */
	public final CrashApplication app = CrashApplication.getInstance();
	public ImageView shareInfoView;
	public ImageView buyBgView;
	public ImageView goBuyView;
	public RelativeLayout watermarkLayout;
	public LinearLayout bigImg3Layout, bigImg4Layout;
	public TextView lookBigText;
	public LinearLayout vipBannerLayout;
	/**
	 * File holding the last merged report image; set by saveAndOpenBigImage and reopened by later
	 * look-big clicks while both half bitmaps are non-null.
	 */
	public File bigImageFile;
	public FileOutputStream bigImageStream;
	/**
	 * Captured halves of the report; both being non-null is the signal that a merged file already
	 * exists to reopen.
	 */
	public Bitmap leftBitmap;
	public Bitmap rightBitmap;
	public DisplayImageOptions imageOptions;
	/**
	 * Base for the mood degree image URLs, read in onCreate before any report is filled.
	 */
	public String moodImageBaseUrl;
	public RelativeLayout decodeLayout;
    public ImageView sharePopView, downPopView, jiemaPopView,savePopView, closePopView;
    /**
     * Pop-up menu items in slide order: the first item ends up closest to the toggle and each
     * later one is pushed one step further out. Built once in initView.
     */
    public List<ImageView> popViews = new ArrayList<ImageView>();
    /**
     * Whether the pop-up menu is open; flipped by the toggle branch of onClick.
     */
    public boolean popExpanded;

    /**
     * Request code for the storage permission asked for before sharing; onRequestPermissionsResult
     * matches on it to resume the share.
     */
    public int permissionRequestCode = 1;
    public boolean storagePermissionGranted;
    /**
     * Second request code; a grant under it only sets storagePermissionGranted.
     */
    public int storageRequestCode = 2;

	/**
	 * Converts dp to pixels with the display density, adding 0.5 so the truncating cast rounds to
	 * the nearest pixel for positive input: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.0, so 28
	 * px.
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}
 
	/** 初始化界面控件并填充基础数据 */
	public final void initView() {
		bigImg3Layout = (LinearLayout) findViewById(R.id.linearLayout_bigImg3);
		bigImg4Layout = (LinearLayout) findViewById(R.id.linearLayout_bigImg4);
		lookBigText = findViewById(R.id.look_big_tv);
		shareInfoView = (ImageView) findViewById(R.id.share_infor);

		buyBgView = (ImageView) findViewById(R.id.buy_bg);
		goBuyView = (ImageView) findViewById(R.id.go_buy);
		vipBannerLayout = (LinearLayout) findViewById(R.id.linearLayout);
		backButton = (ImageButton) findViewById(R.id.back_btn);
		yearSectionText = (TextView) findViewById(R.id.yearSection);
		// 分别设置称呼
		TextView leftNameBabyText = (TextView) findViewById(R.id.left_name);
		TextView rightNameBabyText = (TextView) findViewById(R.id.right_name);
		TextView leftBlindNameBabyText = (TextView) findViewById(R.id.left_name1);
		TextView rightBlindNameBabyText = (TextView) findViewById(R.id.right_name1);
		TextView leftSuggestNameBabyText = (TextView) findViewById(R.id.left_name2);
		TextView rightSuggestNameBabyText = (TextView) findViewById(R.id.right_name2);
		TextView leftSuggestNameBabyText2 = (TextView) findViewById(R.id.left_name3);
		TextView rightSuggestNameBabyText2 = (TextView) findViewById(R.id.right_name3);
		TextView leftWarningNameBabyText = (TextView) findViewById(R.id.left_name4);
		TextView rightWarningNameBabyText = (TextView) findViewById(R.id.right_name4);
		TextView leftLoveMostcareNameBabyText = (TextView) findViewById(R.id.left_name5);
		TextView rightLoveMostcareNameBabyText = (TextView) findViewById(R.id.right_name5);
		TextView leftLoveMostWordNameBabyText = (TextView) findViewById(R.id.left_name6);
		TextView rightLoveMostWordNameBabyText = (TextView) findViewById(R.id.right_name6);

		TextView leftLoveCareerNameBabyText = (TextView) findViewById(R.id.left_name7);
		TextView rightLoveCareerNameBabyText = (TextView) findViewById(R.id.right_name7);
		TextView leftPersonalityTNameBabyText = (TextView) findViewById(R.id.left_name8);
		TextView rightPersonalityNameBabyText = (TextView) findViewById(R.id.right_name8);
		TextView leftPersonalityDNameBabyText = (TextView) findViewById(R.id.left_name9);
		TextView rightPersonalityDNameBabyText = (TextView) findViewById(R.id.right_name9);
		TextView leftLovePartnerNameBabyText = (TextView) findViewById(R.id.left_name10);
		TextView rightLovePartnerNameBabyText = (TextView) findViewById(R.id.right_name10);

		TextView leftUnderstandNameBabyText = (TextView) findViewById(R.id.left_name11);
		TextView rightUnderstandNameBabyText = (TextView) findViewById(R.id.right_name11);

		TextView leftValueNameBabyText = (TextView) findViewById(R.id.left_name12);
		TextView rightValueNameBabyText = (TextView) findViewById(R.id.right_name12);
		
		TextView leftInteractionNameBabyText = (TextView) findViewById(R.id.left_name13);
		TextView leftEmotionNameBabyText = (TextView) findViewById(R.id.left_name14);

		TextView rightInteractionNameBabyText = (TextView) findViewById(R.id.right_name13);
		TextView rightEmotionNameBabyText = (TextView) findViewById(R.id.right_name14);

		// The names come from the launching intent, so onCreate must read the extras before
		// calling initView; a null name just shows as empty text.
		leftNameBabyText.setText(name1);
		rightNameBabyText.setText(name2);
		leftBlindNameBabyText.setText(name1);
		rightBlindNameBabyText.setText(name2);
		// Suggestion headings use a format string that takes one name, so each side's heading
		// embeds that side's name.
		leftSuggestNameBabyText.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
		rightSuggestNameBabyText.setText(getString(R.string.cp_qinmi_suggest_for_ab ,name2));
		leftSuggestNameBabyText2.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
		rightSuggestNameBabyText2.setText(getString(R.string.cp_qinmi_suggest_for_ab ,name2));
		leftWarningNameBabyText.setText(name1);
		rightWarningNameBabyText.setText(name2);
		leftLoveMostcareNameBabyText.setText(name1);
		rightLoveMostcareNameBabyText.setText(name2);
		leftLoveMostWordNameBabyText.setText(name1);
		rightLoveMostWordNameBabyText.setText(name2);
		leftLoveCareerNameBabyText.setText(name1);
		rightLoveCareerNameBabyText.setText(name2);
		leftPersonalityTNameBabyText.setText(name1);
		rightPersonalityNameBabyText.setText(name2);
		leftPersonalityDNameBabyText.setText(name1);
		rightPersonalityDNameBabyText.setText(name2);
		leftLovePartnerNameBabyText.setText(name1);
		rightLovePartnerNameBabyText.setText(name2);
		leftUnderstandNameBabyText.setText(name1);
		rightUnderstandNameBabyText.setText(name2);
		// The value headings pass the names crosswise: the left one formats with name2 then name1,
		// the right one with name1 then name2. The two emotion headings further down likewise put
		// name2 on the left and name1 on the right.
		leftValueNameBabyText.setText(getString(R.string.cp_qinmi_emotion_for_ab ,name2,name1));
		rightValueNameBabyText.setText(getString(R.string.cp_qinmi_emotion_for_ab ,name1,name2));
		leftInteractionNameBabyText.setText(getString(R.string.cp_qinmi_suggest_for_ab, name1));
		rightInteractionNameBabyText.setText(getString(R.string.cp_qinmi_suggest_for_ab ,name2));
		leftEmotionNameBabyText.setText(getString(R.string.cp_qinmi_getalong_for_ab ,name2));
		rightEmotionNameBabyText.setText(getString(R.string.cp_qinmi_getalong_for_ab ,name1));

		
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
		
		yearSectionText2 = (TextView) findViewById(R.id.yearSection1);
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

		leftStarLayout = (LinearLayout) findViewById(R.id.left_star_ll);
		rightStarLayout = (LinearLayout) findViewById(R.id.right_star_ll);
		intimacyJiamiLayout = (LinearLayout) findViewById(R.id.intimacy_jiami_ll);
		intimacyJudgeLayout = (LinearLayout) findViewById(R.id.intimacy_jueding_ll);
		studyConsumeLayout = (LinearLayout) findViewById(R.id.study_consume_ll);
		studyGrowLayout = (LinearLayout) findViewById(R.id.study_grow_ll);
		decodeLayout = (RelativeLayout) findViewById(R.id.counterport_jiema);
		watermarkLayout = (RelativeLayout) findViewById(R.id.watermark_rl);
		
		pieChart = (PieChart) findViewById(R.id.associate_pie_chart2);
		interactionText = (TextView) findViewById (R.id.interaction_tv);
		personalityLayout = (LinearLayout) findViewById(R.id.personality_tv);
		personality2Layout = (LinearLayout) findViewById(R.id.personality2_tv);
		
		interpretationText = (TextView) findViewById (R.id.interpretation_tv);
		
		violenceText = (TextView) findViewById (R.id.violence_tv);
		moodIneffableText = (TextView) findViewById (R.id.moodineffable_tv);
		causeLeftBar = (ProgressBar)findViewById(R.id.cause_left);
		causeLeftText = (TextView)findViewById(R.id.cause_left_tv);
		causeRightBar = (ProgressBar)findViewById(R.id.cause_right);
		causeRightText = (TextView)findViewById(R.id.cause_right_tv);
		violenceLeftBar = (ProgressBar)findViewById(R.id.violence_progb_l);
		violenceRightBar = (ProgressBar)findViewById(R.id.violence_progb_r);
		moodIneffableLeftBar = (ProgressBar)findViewById(R.id.moodineffable_progb_l);
		moodIneffableRightBar = (ProgressBar)findViewById(R.id.moodineffable_progb_r);
		personalityModeTLayout = (LinearLayout)findViewById(R.id.personality_modeT_tv);
		personalityModeDLayout = (LinearLayout)findViewById(R.id.personality_modeD_tv);
		
		loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
		loadingLayout.setVisibility(View.VISIBLE);				
		lovePartnerRightText = (TextView) findViewById(R.id.lixiang_partner_r);
		lovePartnerLeftText = (TextView) findViewById(R.id.lixiang_partner_l);
		valueTextLeft = (TextView) findViewById(R.id.value_tv_l);
		valueTextRight = (TextView) findViewById(R.id.value_tv_r);
		pieLeftText = (TextView) findViewById(R.id.pie_left_tv);
		pieRightText = (TextView) findViewById(R.id.pie_right_tv);
		understandOtherLeftLayout = (LinearLayout) findViewById(R.id.understand_other_l);
		understandOtherRightLayout = (LinearLayout) findViewById(R.id.understand_other_r);
		personalitySuggestLeftLayout = (LinearLayout) findViewById(R.id.personality_suggest_l);
		personalitySuggestRightLayout = (LinearLayout) findViewById(R.id.personality_suggest_r);
		personalityWarningLeftLayout = (LinearLayout) findViewById(R.id.personality_warning_l);
		personalityWarningRightLayout = (LinearLayout) findViewById(R.id.personality_warning_r);
		personalityScoreLeftLayout = (LinearLayout) findViewById(R.id.personality_score_l);
		personalityScoreRightLayout = (LinearLayout) findViewById(R.id.personality_score_r);
		moodDegreeLeftView = (ImageView)findViewById(R.id.mooddegree_tv_l);
		moodDegreeRightView = (ImageView)findViewById(R.id.mooddegree_tv_r);
		
		
		// These arrays fix the A-to-X order that matches the index order of getAllValues(); the
		// loops below need both arrays and the value array to hold at least 24 entries.
		final TextView[] cfTextViewIDs = { cfLabelA, cfLabelB,cfLabelC,cfLabelD,cfLabelE,cfLabelF,cfLabelG,cfLabelH,
				cfLabelI, cfLabelJ,cfLabelK,cfLabelL,cfLabelM,cfLabelN,cfLabelO,cfLabelP,cfLabelQ,cfLabelR,cfLabelS,cfLabelT,cfLabelU,cfLabelV,cfLabelW,cfLabelX
		};
		final TextView[] hfTextViewIDs = { hfLabelA, hfLabelB,hfLabelC,hfLabelD,hfLabelE,hfLabelF,hfLabelG,hfLabelH,
				hfLabelI, hfLabelJ,hfLabelK,hfLabelL,hfLabelM,hfLabelN,hfLabelO,hfLabelP,hfLabelQ,hfLabelR,hfLabelS,hfLabelT,hfLabelU,hfLabelV,hfLabelW,hfLabelX
		};
		
		// Birthdays are parsed as yyyy-MM-dd in the fixed GMT+08:00 zone rather than the device
		// zone, so the date given to BirthNumerology does not shift with the phone's time zone. On
		// a parse error the exception is only printed and the date fields keep their previous
		// value, null on first use; a null second birthday leaves secondBirthDate untouched.
		final java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		yearSectionText.setText(birthday);
		yearSectionText2.setText(secondBirthday);
		try {
			birthDate = dateFormat.parse(birthday);
			if (secondBirthday != null) {
				secondBirthDate = dateFormat.parse(secondBirthday);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BirthNumerology birthNumerology = new BirthNumerology(birthDate);
		BirthNumerology partnerBirthNumerology = new BirthNumerology(
															secondBirthDate);
		for (int i = 0; i < 24; i++) {
			cfTextViewIDs[i].setText(birthNumerology.getAllValues()[i]);
		}
		for (int i = 0; i < 24; i++) {
			hfTextViewIDs[i].setText(partnerBirthNumerology.getAllValues()[i]);
		}

        // Starts the report fetch; the request's callbacks, not this method, fill the report
        // sections and hide the loading view.
        getServerUser();
        Integer.parseInt(birthNumerology.getCoreNumber());
        Integer.parseInt(partnerBirthNumerology.getCoreNumber());
		
		commitLayout = (RelativeLayout) findViewById(R.id.commit);
		appTitleView = (TextView) findViewById(R.id.codeTxtAppTitle);
		
		
		// The circle and report drawables are decoded and scaled to screen width here only to
		// learn their on-screen size, which initDiagram needs before it can position the labels.
		Bitmap quanBitmap = loadScaledBitmap(R.drawable.quan_associate);
		quanImageWidth = quanBitmap.getWidth();

		Bitmap reportBitmap = loadScaledBitmap(R.drawable.report);
		reportImageHeight = reportBitmap.getHeight();

		sharePopView = (ImageView) findViewById(R.id.share_pop_iv);
		sharePopView.setOnClickListener(this);
		downPopView = (ImageView) findViewById(R.id.down_pop_iv);
		downPopView.setOnClickListener(this);
        jiemaPopView = (ImageView) findViewById(R.id.jiema_pop_iv);
        jiemaPopView.setOnClickListener(this);
        closePopView = (ImageView) findViewById(R.id.close_pop_iv);
        closePopView.setOnClickListener(this);

		popViews.add(jiemaPopView);
		popViews.add(downPopView);
		// popViews is built only here, so whether the save item is in the menu follows saveEnabled
		// as it stood when onCreate called initView.
		if (saveEnabled) {
			savePopView = (ImageView) findViewById(R.id.save_pop_iv);
			savePopView.setOnClickListener(this);
			popViews.add(savePopView);
		}
		popViews.add(sharePopView);

		// Must come after quanImageWidth and reportImageHeight are set above, since setDiagramView
		// divides by the design size using them.
		initDiagram ();
		initPersionPic ();
	}

	/**
	 * Shows the energy picture for both people, places each person's 24 keyword labels over it,
	 * and fills them from BirthNumerology for each birthday. The labels use design coordinates in
	 * a 608 by 697 frame that setDiagramView2 scales to the decoded picture size.
	 */
	public final void initPersionPic () {
		ImageView photoView = (ImageView) findViewById(R.id.countreport_photo_img);
		ImageView photoView1 = (ImageView) findViewById(R.id.countreport_photo_img1);
		photoView.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
		photoView1.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));
        countKeywordA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        countKeywordB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        countKeywordC = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        countKeywordD = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        countKeywordE = (TextView) findViewById(R.id.countreport_keyword_e_tv);
        countKeywordF = (TextView) findViewById(R.id.countreport_keyword_f_tv);
        countKeywordG = (TextView) findViewById(R.id.countreport_keyword_g_tv);
        countKeywordH = (TextView) findViewById(R.id.countreport_keyword_h_tv);
        countKeywordI = (TextView) findViewById(R.id.countreport_keyword_i_tv);
        countKeywordJ = (TextView) findViewById(R.id.countreport_keyword_j_tv);
        countKeywordK = (TextView) findViewById(R.id.countreport_keyword_k_tv);
        countKeywordL = (TextView) findViewById(R.id.countreport_keyword_l_tv);
        countKeywordM = (TextView) findViewById(R.id.countreport_keyword_m_tv);
        countKeywordN = (TextView) findViewById(R.id.countreport_keyword_n_tv);
        countKeywordO = (TextView) findViewById(R.id.countreport_keyword_o_tv);
		countKeywordP = (TextView) findViewById(R.id.countreport_keyword_p_tv);
		countKeywordQ = (TextView) findViewById(R.id.countreport_keyword_q_tv);
		countKeywordR = (TextView) findViewById(R.id.countreport_keyword_r_tv);
		countKeywordS = (TextView) findViewById(R.id.countreport_keyword_s_tv);
		countKeywordT = (TextView) findViewById(R.id.countreport_keyword_t_tv);
		countKeywordU = (TextView) findViewById(R.id.countreport_keyword_u_tv);
		countKeywordV = (TextView) findViewById(R.id.countreport_keyword_v_tv);
		countKeywordW = (TextView) findViewById(R.id.countreport_keyword_w_tv);
		countKeywordX = (TextView) findViewById(R.id.countreport_keyword_x_tv);
		
		//第二个人
		countKeywordAAlt = (TextView) findViewById(R.id.countreport_keyword_a_tv1);
		countKeywordBAlt = (TextView) findViewById(R.id.countreport_keyword_b_tv1);
		countKeywordCAlt = (TextView) findViewById(R.id.countreport_keyword_c_tv1);
		countKeywordDAlt = (TextView) findViewById(R.id.countreport_keyword_d_tv1);
		countKeywordEAlt = (TextView) findViewById(R.id.countreport_keyword_e_tv1);
		countKeywordFAlt = (TextView) findViewById(R.id.countreport_keyword_f_tv1);
		countKeywordGAlt = (TextView) findViewById(R.id.countreport_keyword_g_tv1);
		countKeywordHAlt = (TextView) findViewById(R.id.countreport_keyword_h_tv1);
		countKeywordIAlt = (TextView) findViewById(R.id.countreport_keyword_i_tv1);
		countKeywordJAlt = (TextView) findViewById(R.id.countreport_keyword_j_tv1);
		countKeywordKAlt = (TextView) findViewById(R.id.countreport_keyword_k_tv1);
		countKeywordLAlt = (TextView) findViewById(R.id.countreport_keyword_l_tv1);
		countKeywordMAlt = (TextView) findViewById(R.id.countreport_keyword_m_tv1);
		countKeywordNAlt = (TextView) findViewById(R.id.countreport_keyword_n_tv1);
		countKeywordOAlt = (TextView) findViewById(R.id.countreport_keyword_o_tv1);
		countKeywordPAlt = (TextView) findViewById(R.id.countreport_keyword_p_tv1);
		countKeywordQAlt = (TextView) findViewById(R.id.countreport_keyword_q_tv1);
		countKeywordRAlt = (TextView) findViewById(R.id.countreport_keyword_r_tv1);
		countKeywordSAlt = (TextView) findViewById(R.id.countreport_keyword_s_tv1);
		countKeywordTAlt = (TextView) findViewById(R.id.countreport_keyword_t_tv1);
		countKeywordUAlt = (TextView) findViewById(R.id.countreport_keyword_u_tv1);
		countKeywordVAlt = (TextView) findViewById(R.id.countreport_keyword_v_tv1);
		countKeywordWAlt = (TextView) findViewById(R.id.countreport_keyword_w_tv1);
		countKeywordXAlt = (TextView) findViewById(R.id.countreport_keyword_x_tv1);
		
		// The picture is decoded a third time only to read its scaled size; bgBitmapWidth and
		// bgBitmapHeight must be set before the setDiagramView2 calls below use them.
		Bitmap bgRectangleBitmap = loadScaledBitmap(R.drawable.holographic_energy_pic);
		bgBitmapWidth = bgRectangleBitmap.getWidth();
		bgBitmapHeight = bgRectangleBitmap.getHeight();
		// Each call turns a design point into margins. With the picture scaled to 1080 by 1238
		// pixels, label A at (100, 580) gets a left margin of 100 * 1080 / 608 = 177 and a top
		// margin of 580 * 1238 / 697 = 1030, both truncated by integer division.
		setDiagramView2(countKeywordA, 100, 580); 
		setDiagramView2(countKeywordB, 140, 580); 
		setDiagramView2(countKeywordC, 190, 580); 
		setDiagramView2(countKeywordD, 230, 580); 
		setDiagramView2(countKeywordE, 315, 580); 
		setDiagramView2(countKeywordF, 355, 580); 
		setDiagramView2(countKeywordG, 410, 580); 
		setDiagramView2(countKeywordH, 440, 580); 
		setDiagramView2(countKeywordI, 129, 490); 
		setDiagramView2(countKeywordJ, 200, 490); 
		setDiagramView2(countKeywordK, 328, 490); 
		setDiagramView2(countKeywordL, 428, 490); 
		setDiagramView2(countKeywordM, 168, 380); 
		setDiagramView2(countKeywordN, 368, 380); 
		setDiagramView2(countKeywordO, 255, 255); 
		setDiagramView2(countKeywordP, 295, 100);
		setDiagramView2(countKeywordQ, 208, 100); 
		setDiagramView2(countKeywordR, 250, 35); 
		setDiagramView2(countKeywordS, 0, 200); 
		setDiagramView2(countKeywordT, 510, 200); 
		setDiagramView2(countKeywordU, 350, 200); 
		setDiagramView2(countKeywordV, 408, 200); 
		setDiagramView2(countKeywordW, 148, 200); 
		setDiagramView2(countKeywordX, 98, 200); 		
		
		//第二个人
		setDiagramView2(countKeywordAAlt, 100, 580); 
		setDiagramView2(countKeywordBAlt, 140, 580); 
		setDiagramView2(countKeywordCAlt, 190, 580); 
		setDiagramView2(countKeywordDAlt, 230, 580); 
		setDiagramView2(countKeywordEAlt, 315, 580); 
		setDiagramView2(countKeywordFAlt, 355, 580); 
		setDiagramView2(countKeywordGAlt, 410, 580); 
		setDiagramView2(countKeywordHAlt, 440, 580); 
		setDiagramView2(countKeywordIAlt, 129, 490); 
		setDiagramView2(countKeywordJAlt, 200, 490); 
		setDiagramView2(countKeywordKAlt, 328, 490); 
		setDiagramView2(countKeywordLAlt, 428, 490); 
		setDiagramView2(countKeywordMAlt, 168, 380); 
		setDiagramView2(countKeywordNAlt, 368, 380); 
		setDiagramView2(countKeywordOAlt, 255, 255); 
		setDiagramView2(countKeywordPAlt, 295, 100);
		setDiagramView2(countKeywordQAlt, 208, 100); 
		setDiagramView2(countKeywordRAlt, 250, 35); 
		setDiagramView2(countKeywordSAlt, 0, 200); 
		setDiagramView2(countKeywordTAlt, 510, 200); 
		setDiagramView2(countKeywordUAlt, 350, 200); 
		setDiagramView2(countKeywordVAlt, 408, 200); 
		setDiagramView2(countKeywordWAlt, 148, 200); 
		setDiagramView2(countKeywordXAlt, 98, 200); 		
		
		final TextView[] firstCountTexts = {countKeywordA, countKeywordB, countKeywordC, countKeywordD ,countKeywordE,countKeywordF ,countKeywordG,countKeywordH ,
				countKeywordI, countKeywordJ, countKeywordK, countKeywordL ,countKeywordM,countKeywordN ,countKeywordO,countKeywordP ,countKeywordQ,countKeywordR ,
				countKeywordS, countKeywordT, countKeywordU, countKeywordV, countKeywordW, countKeywordX
		};
		
		final TextView[] secondCountTexts = {countKeywordAAlt, countKeywordBAlt, countKeywordCAlt, countKeywordDAlt ,countKeywordEAlt,countKeywordFAlt ,countKeywordGAlt,countKeywordHAlt ,
				countKeywordIAlt, countKeywordJAlt, countKeywordKAlt, countKeywordLAlt ,countKeywordMAlt,countKeywordNAlt ,countKeywordOAlt,countKeywordPAlt ,countKeywordQAlt,countKeywordRAlt ,
				countKeywordSAlt, countKeywordTAlt, countKeywordUAlt, countKeywordVAlt, countKeywordWAlt, countKeywordXAlt
		};
		
		// The birthdays are parsed again with the same pattern and zone as in initView, so for
		// unchanged extras these labels show the same values as the circle chart labels.
		final java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		try {
			birthDate = dateFormat.parse(birthday);
			if (secondBirthday != null) {
				secondBirthDate = dateFormat.parse(secondBirthday);
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		BirthNumerology birthNumerology = new BirthNumerology(birthDate);
		BirthNumerology secondNumerology = new BirthNumerology(secondBirthDate);
		for (int i = 0; i < 24; i++) {
			firstCountTexts[i].setText(birthNumerology.getAllValues()[i]);
		}
		for (int i = 0; i < 24; i++) {	
			secondCountTexts[i].setText(secondNumerology.getAllValues()[i]);
		}
	}
	
	/**
	 * Hides the commit bar when the screen was opened from the list. onCreate calls it after
	 * setting the bar's visibility from saveEnabled, so this hide wins; a null or blank fromSource
	 * leaves the bar as it is.
	 */
	public final void hideBackForList () {
		if(StringUtils.isNotBlank(fromSource) && fromSource.equals("list")){
			commitLayout.setVisibility(View.GONE);
		}
	}
	/**
	 * Attaches click handlers to views found in initView, so it must run after initView.
	 */
	public final void bindClickListeners() {
		shareInfoView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// On API 32 and lower, sharing first needs WRITE_EXTERNAL_STORAGE; if it is
				// missing, the answer arrives in onRequestPermissionsResult under
				// permissionRequestCode, which then shares or shows the settings dialog. On newer
				// versions sharing starts at once.
				if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2
						&& ContextCompat.checkSelfPermission(V9AssociateQinmiActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					//没有相应的权限
					ActivityCompat.requestPermissions(V9AssociateQinmiActivity.this,
							new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
				} else {
					shareReport();
				}
			}
		});
		goBuyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// productId must hold an integer string here: parseInt on a null or non-numeric
				// type extra throws NumberFormatException when this is clicked.
				Intent intent = new Intent(getApplicationContext(),PayReportActivity.class);
				intent.putExtra("name", name1);
				intent.putExtra("name2", name2);
				intent.putExtra("product_id", Integer.parseInt(productId));
				intent.putExtra("addressbook_id", addressBookId1);
				intent.putExtra("addressbook_id2", addressBookId2);
				intent.putExtra("orderId", orderId);
				intent.putExtra("birthday", birthday);
				intent.putExtra("birthday2", secondBirthday);
				// An empty orderId sends an empty from value and any other value sends order; type
				// 2 is passed to the purchase screen as is.
				if ("".equals(orderId)) {
					intent.putExtra("from", "");
				} else {
					intent.putExtra("from", "order");
				}
				intent.putExtra("type", 2);
				startActivity(intent);
			}
		});

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Same rule as the back key in onKeyDown: prompt to save while saving is possible,
				// otherwise leave.
				if (saveEnabled) {
					dialog();
				} else {
					finish();
				}
			}
		});

		commitLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveReport();
			}
		});

		decodeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records the same analytics event and opens the same list screen, with type one,
				// as the decode item of the pop-up menu.
				Map<String, Object> event = new HashMap<String, Object>();
				event.put("appVersion", "Android" + CrashApplication.version);
				event.put("appPlat", "Android");
				event.put("countlySource", "Intimacy");
				Countly.sharedInstance().events().recordEvent(
						"TO_DECODE_TEACHER_LIST",
						event, 1);
				Intent intent = new Intent(getApplicationContext(),V9ZxGuideListActivity.class);
				intent.putExtra("type","one");
				startActivity(intent);
			}
		});

		lookBigText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first click captures both report halves, merges them and writes the file.
				// Later clicks reopen the file written then, without capturing again; a failed
				// write clears both bitmaps, so the next click captures again.
				if(leftBitmap == null || rightBitmap == null){
				leftBitmap = getBitmap(bigImg3Layout);
				rightBitmap = getBitmap(bigImg4Layout);
				Bitmap bitmap = mergeBitmap(leftBitmap, rightBitmap, false);
				saveAndOpenBigImage(bitmap);
				}else{
					// Reopens the file written by the first capture in the image pager, at
					// position 0, addressed as a file: URI.
					ImagePickerParams params = new ImagePickerParams();
					params.setPosition(0);
					params.setFlag(Boolean.TRUE);

					Log.i("path=", bigImageFile.getPath());
					List<String> paths = new ArrayList<String>();
					paths.add("file://" + bigImageFile.getPath());
					params.setPaths(paths);
					ImageUtil.startImagePager(context, params);
				}
			}
		});
	}

	/**
	 * Explains a refused permission in a dialog that back and outside taps cannot dismiss; its
	 * only button opens this app's system details page, where the user can grant the permission by
	 * hand.
	 */
	public void showPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.permisson_request));
		builder.setMessage(getString(R.string.permisson_intro));
		builder.setCancelable(false);
		builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent localIntent = new Intent(
						"android.settings.APPLICATION_DETAILS_SETTINGS", Uri.fromParts("package", getPackageName(), null));
				startActivity(localIntent);
			}
		});
		builder.show();
	}

	/** 显示加载失败对话框 */
	public final void showLoadFailDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				V9AssociateQinmiActivity.this);
		builder.setIcon(R.drawable.icon);
		builder.setTitle(getResources().getString(R.string.dialog_hint_));
		builder.setMessage(getResources().getString(
				R.string.mimaku_load_fail));
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				finish();
			}
		});
		// The dialog appears only when CrashApplication.isForeground reports true for this
		// activity; otherwise nothing is shown and the activity stays open.
		if (CrashApplication.isForeground(V9AssociateQinmiActivity.this)) {
			builder.show();
		}
	}
	
	/**
	 * Draws a two-slice pie from loveMostWordScore of person one (first colour) and person two
	 * (second colour), with hole, description, legend and touch all turned off.
	 */
	public final void drawPieChart() {
		pieChart.setDrawHoleEnabled(false);
		pieChart.getDescription().setEnabled(false);
		pieChart.setEntryLabelColor(Color.parseColor("#333333"));
		pieChart.getLegend().setEnabled(false);
		
		List<PieEntry> entryList = new ArrayList<PieEntry>();
		
		ArrayList<Integer> colorList = new ArrayList<Integer>();
		//自己的 占比
		colorList.add(Color.parseColor("#a5e5fe"));
		//伴侣的 占比
		colorList.add(Color.parseColor("#fbc4eb"));
		
		// These locals shadow the JSON fields of the same names, which is why the fields are read
		// through this.
		PieEntry selfData = null;
		PieEntry partnerData;
		try {
			selfData = new PieEntry(this.selfData.getInt("loveMostWordScore"),"");
			partnerData = new PieEntry(this.partnerData.getInt("loveMostWordScore"),"");
		} catch (JSONException e) {
			e.printStackTrace();
			partnerData = null;
		}
		entryList.add(selfData);
		entryList.add(partnerData);
		
		PieDataSet pieDataSet = new PieDataSet(entryList,"");
		
        pieDataSet.setSliceSpace(0.0f);//各个色块中间距
        pieDataSet.setSelectionShift(1.0f);
        pieDataSet.setColors(colorList);
		
		PieData pieData = new PieData(pieDataSet);
		pieData.setDrawValues(true);
		pieData.setValueTextColor(Color.parseColor("#999999"));
		
		pieData.setValueTextSize(0.0f);
		// PercentFormatter appends a percent sign to each value; since the chart's percent mode is
		// not switched on here, the number shown is the raw score rather than a share of the
		// total.
		pieData.setValueFormatter(new PercentFormatter());
		
		pieChart.setData(pieData);
		
		
		pieChart.setTouchEnabled(false);
		// With touch off and highlights cleared, no slice is drawn pushed out by the selection
		// shift.
		pieChart.highlightValues(null);
		
		pieChart.invalidate();
	}

	//显示图片
	public void loadImageFromNetwork(String url,final ImageView imageView){
        // Fetches an image with Volley and shows it scaled to screen width; the zero max width and
        // height below ask Volley not to downscale while decoding, and RGB_565 drops alpha to save
        // memory. A scaling exception or a network error shows the launcher icon instead.
        Request<Bitmap> request = new ImageRequest(url, 
                new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                //替换图片
            	try{
            		int screenWidth = ((WindowManager) getApplicationContext().getSystemService(
    						Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
    	            //获取这个图片的宽和高
    	            int width = response.getWidth();
    	            int height = response.getHeight();
    	            // 计算缩放率，新尺寸除原始尺寸
    	            final float scaleWidth = ((float) screenWidth) / width;
    	            // 创建操作图片用的matrix对象
    	            Matrix matrix = new Matrix();
    	            // 缩放图片动作
    	            matrix.postScale(scaleWidth,scaleWidth);
    	            // The width ratio is applied to both axes so the aspect ratio holds: a 540 by
    	            // 300 image on a 1080-pixel-wide screen scales by 2.0 to 1080 by 600.
    	            Bitmap mbitmap = Bitmap.createBitmap(response, 0, 0, width, height, matrix, true);
            		
            		imageView.setImageBitmap(mbitmap);
            	}catch (Exception e) {
            		Bitmap mbitmap = BitmapFactory.decodeResource(
        					V9AssociateQinmiActivity.this.getResources(), R.drawable.ic_launcher);
            		
            		imageView.setImageBitmap(mbitmap);
            	}
            }
        }
        ,0
        ,0
        ,Bitmap.Config.RGB_565
        , new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError arg0) {
            	Bitmap mbitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
            		
            		imageView.setImageBitmap(mbitmap);
            	}
        	}
        );
        // Volley grows the timeout by timeout times the multiplier on each retry, so the single
        // retry here waits 60 + 60 * 1 = 120 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(1000 * 60, 1, 1f));
        CrashApplication.getHttpQueue().add(request);
    }

	/**
	 * Kept as fields so the dialog's button handlers can reach and dismiss it.
	 */
	public View dialogView;							//对话框的View
	public AlertDialog deleteDialog;

	// 将两张图片横向拼接
	public static Bitmap mergeBitmap(Bitmap firstBitmap, Bitmap secondBitmap,
			boolean align_top) {
		// Joins two bitmaps side by side into a new RGB_565 bitmap, returning null if either is
		// null or recycled. With align_top false both are brought to the smaller height, with true
		// to the larger; only the bitmap whose height differs is rescaled, keeping its aspect
		// ratio.
		if (firstBitmap == null || firstBitmap.isRecycled()
				|| secondBitmap == null || secondBitmap.isRecycled()) {
			return null;
		}
		int width = 0, height = 0;
		if (align_top) {
			height = firstBitmap.getHeight() > secondBitmap.getHeight() ? firstBitmap
					.getHeight() : secondBitmap.getHeight();
		} else {
			height = firstBitmap.getHeight() < secondBitmap.getHeight() ? firstBitmap
					.getHeight() : secondBitmap.getHeight();
		}
		// Example: 1080 by 3000 and 1080 by 2800 with align_top false give height 2800; the first
		// becomes (int)(1080 / 3000 * 2800) = 1008 wide, so the result is 2088 by 2800. Because
		// height always equals one of the two heights, at most one bitmap needs scaling, which is
		// why else-if is enough.
		if (firstBitmap.getHeight() != height) {
			firstBitmap = Bitmap.createScaledBitmap(firstBitmap,
					(int) (firstBitmap.getWidth() * 1.0f / firstBitmap.getHeight() * height), height, false);
		} else if (secondBitmap.getHeight() != height) {
			secondBitmap = Bitmap.createScaledBitmap(secondBitmap,
					(int) (secondBitmap.getWidth() * 1.0f / secondBitmap.getHeight() * height), height, false);
		}
		width = firstBitmap.getWidth() + secondBitmap.getWidth();
		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(result);
		Rect firstRect = new Rect(0, 0, firstBitmap.getWidth(),
				firstBitmap.getHeight());
		Rect secondRect = new Rect(0, 0, secondBitmap.getWidth(),
				secondBitmap.getHeight());
		// The first bitmap is drawn at the origin with the same rectangle as source and target;
		// the second fills the rest, from the first's width to the total width, which after
		// scaling matches its own size exactly.
		Rect desSecondRect = new Rect(firstBitmap.getWidth(), 0, width, height);

		canvas.drawBitmap(firstBitmap, firstRect, firstRect, null);
		canvas.drawBitmap(secondBitmap, secondRect, desSecondRect, null);

		return result;
	}


	// 保存并查看大图
	public final void saveAndOpenBigImage(Bitmap bitmap) {
		// Writes the merged image under the external pictures directory, named from morereport
		// plus a second-resolution timestamp, then opens it in the image pager. The directory
		// string is joined directly to the name, so any path separator has to come from
		// getExternalPicturesDir.
		long ts = System.currentTimeMillis();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		String date = simpleDateFormat.format(new Date(ts));
		bigImageFile = new File(ImageUtil.getExternalPicturesDir(context)
				+ "morereport" + date + ".jpg");
		try {
			bigImageStream = new FileOutputStream(bigImageFile);
			// The data is PNG-encoded, for which the quality argument of 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, bigImageStream);
			bigImageStream.flush();
			bigImageStream.close();
			ImagePickerParams params = new ImagePickerParams();
			params.setPosition(0);
			params.setFlag(Boolean.TRUE);

			Log.i("path=", bigImageFile.getPath());
			List<String> paths = new ArrayList<String>();
			paths.add("file://" + bigImageFile.getPath());
			params.setPaths(paths);
			
			ImageUtil.startImagePager(context, params);

		} catch (Exception e) {
			// A null bitmap from mergeBitmap lands here too, through the NullPointerException
			// thrown by compress.
			e.printStackTrace();
			bigImageFile.delete();
			leftBitmap = null;
			rightBitmap = null;
			Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
		} finally {
			// On success the stream is already flushed and closed, and closing a FileOutputStream
			// again has no effect, so this block only matters when the try failed after the stream
			// was opened.
			try {
				bigImageStream.flush();
				bigImageStream.close();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	// 保存组合报告
	public final void saveReport() {
		// 统计事件
		Map<String, Object> event = new HashMap<String, Object>();
		// Records a save event, then posts both names, both birthdays, the product id and the uid
		// as type 2 to the order endpoint. On a success flag the activity finishes; otherwise the
		// server message is toasted, and an unreadable reply is only printed.
		event.put("appVersion", "Android" + CrashApplication.version);
		event.put("appPlat", "Android");
		event.put("countlySource", "combine");
		event.put("type", "Intimacy");
		event.put("paid", "true");

		Countly.sharedInstance().events().recordEvent("COMBINEREPORT_SAVE", event,
				1);

		String url = UrlBuilder.appendAppParams("https://api.reportapp.example/apiv3/app/cp/order/v11/add");

		CrashApplication app = CrashApplication.getInstance();
		Map<String, String> entity = new HashMap<String, String>();
		entity.put("user_id", "" + app.getUid());
		entity.put("birthday", birthday);
		entity.put("birthday2", secondBirthday);
		entity.put("product_id", productId);
		entity.put("name", name1);
		entity.put("name2", name2);
		entity.put("type", "2");
		entity.put("source", "Android");
		// onCreate turns missing address book ids into empty strings, so isNotBlank skips both
		// null and empty and each key is sent only when an id exists.
		if (StringUtils.isNotBlank(addressBookId1)) {
			entity.put("addressbook_id", addressBookId1);
		}
		if (StringUtils.isNotBlank(addressBookId2)) {
			entity.put("addressbook_id2", addressBookId2);
		}
		// 1 为 POST 请求
		new AuthRequest(context, Request.Method.POST, url, "cp_relation_create",
				entity, "", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				Toast.makeText(context, getString(R.string.input_submit_failed),
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String response) {
				Log.i("result", response);
				try {
					JSONObject json = new JSONObject(response);
					// getBoolean throws when success is missing; the catch below only prints that,
					// so no toast appears in that case.
					if (json.getBoolean("success")) {
						Toast.makeText(context,
								getString(R.string.save_success),
								Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(context, json.getString("message"),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Fills most report sections from selfData, partnerData and the shared data object, so the two
	 * fields must be set before the call. One try covers every step: the first missing key or bad
	 * index stops filling there and leaves the later sections as they were.
	 */
	public final void fillReportData(JSONObject data) {
		// 情绪度
		moodImageUrls.add("");
		// With the blank entry added first at index 0, moodDegree n from 1 to 8 picks image n.png
		// directly. The list is a field and each call appends nine more entries, but indices 0 to
		// 8 keep their first values, so a refresh resolves the same URLs.
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/1.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/2.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/3.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/4.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/5.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/6.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/7.png");
		moodImageUrls.add(moodImageBaseUrl + "/mooddegree/8.png");
		try {
			causeLeftBar.setProgress(selfData.getInt("loveCareerRate"));
			causeLeftText.setText(selfData.getInt("loveCareerRate") + "%");

			causeRightBar.setProgress(partnerData.getInt("loveCareerRate"));
			causeRightText.setText(partnerData.getInt("loveCareerRate") + "%");

			violenceLeftBar.setProgress(selfData.getJSONObject("moodStyleIndex").getInt("moodViolence"));
			violenceRightBar.setProgress(partnerData.getJSONObject("moodStyleIndex").getInt("moodViolence"));

			// A moodDegree outside the list's range throws IndexOutOfBoundsException, which ends
			// filling at this point.
			loadImageFromNetwork(moodImageUrls.get(selfData.getJSONObject("moodStyleIndex").getInt("moodDegree")),moodDegreeLeftView);
			loadImageFromNetwork(moodImageUrls.get(partnerData.getJSONObject("moodStyleIndex").getInt("moodDegree")),moodDegreeRightView);

			moodIneffableLeftBar.setProgress(selfData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));
			moodIneffableRightBar.setProgress(partnerData.getJSONObject("moodStyleIndex").getInt("moodIneffable"));

			lovePartnerLeftText.setText(selfData.getString("lovePartnerIntro"));
			lovePartnerRightText.setText(partnerData.getString("lovePartnerIntro"));
			
			valueTextLeft.setText(selfData.getString("loveMostcareIntro"));
			valueTextRight.setText(partnerData.getString("loveMostcareIntro"));
			
			pieLeftText.setText(name1 + selfData.getString("loveMostWordName"));
			pieRightText.setText(name2 + partnerData.getString("loveMostWordName"));

			//自己的
			understandOtherLeftLayout.removeAllViews();
			// One LayoutParams instance is shared by every row added below; the style helpers set
			// its top margin to 15 px each time, so all rows carry that margin.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,1);
			for(int i=0; i< selfData.getJSONArray("loveBlindIntroList").length(); i++){
				TextView tv = new TextView(context);
				// Rows are numbered from 1, so the first entry shows as (1) followed by its text.
				tv.setText("(" + (i+1) + ")" + selfData.getJSONArray("loveBlindIntroList").getString(i));
				applyBlackStyle(params, tv);
				understandOtherLeftLayout.addView(tv,params);
			}
			//伴侣的
			understandOtherRightLayout.removeAllViews();
			for(int i=0; i< partnerData.getJSONArray("loveBlindIntroList").length(); i++){
				TextView tv = new TextView(context);
				applyBlackStyle(params, tv);
				tv.setText("(" + (i+1) + ")" + partnerData.getJSONArray("loveBlindIntroList").getString(i));
				understandOtherRightLayout.addView(tv,params);
			}

			String interaction_text = getString(R.string.cp_qinmi_happiness_intro)+getString(R.string.from_mmk);
			// highlightSuffix greys and resizes the last seven characters of the combined intro
			// and from_mmk text.
			interactionText.setText(highlightSuffix(interaction_text, "#999999", interaction_text.length() - 7, interaction_text.length()));

			personalityLayout.removeAllViews();
			for(int i=0; i< data.getJSONArray("jiamiIntroList").length(); i++){
				TextView tv = new TextView(context);
				// For each intro list only the last entry gets the from_mmk suffix and the grey
				// styling; earlier entries are plain text, and an empty list adds no rows.
				if (data.getJSONArray("jiamiIntroList").length()-1 == i) {
					String text = data.getJSONArray("jiamiIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(data.getJSONArray("jiamiIntroList").getString(i));
				}
				applySmallStyle(params, tv);
				personalityLayout.addView(tv,params);
			}

			personality2Layout.removeAllViews();
			for(int i=0; i< data.getJSONArray("jiamiIntroList2").length(); i++){
				TextView tv = new TextView(context);
				if (data.getJSONArray("jiamiIntroList2").length()-1 == i) {
					String text = data.getJSONArray("jiamiIntroList2").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(data.getJSONArray("jiamiIntroList2").getString(i));
				}
				applySmallStyle(params, tv);
				personality2Layout.addView(tv,params);
			}

			personalityModeTLayout.removeAllViews();
			for(int i=0; i<selfData.getJSONArray("loveModeIntroList").length(); i++){
				TextView tv = new TextView(context);
				if (selfData.getJSONArray("loveModeIntroList").length()-1 == i) {
					String text = selfData.getJSONArray("loveModeIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(selfData.getJSONArray("loveModeIntroList").getString(i));
				}
				applySmallStyle(params, tv);
				personalityModeTLayout.addView(tv,params);
			}

			personalityModeDLayout.removeAllViews();
			for(int i=0; i< partnerData.getJSONArray("loveModeIntroList").length(); i++){
				TextView tv1 = new TextView(context);
				if (partnerData.getJSONArray("loveModeIntroList").length()-1 == i) {
					String text = partnerData.getJSONArray("loveModeIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv1.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv1.setText(partnerData.getJSONArray("loveModeIntroList").getString(i));
				}
				applySmallStyle(params, tv1);
				personalityModeDLayout.addView(tv1,params);
			}

			// The suggestion columns are crossed: the left column lists partnerData's suggestions
			// and the right column selfData's.
			personalitySuggestLeftLayout.removeAllViews();
			for(int i=0; i< partnerData.getJSONArray("loveSuggestIntroList").length(); i++){
				TextView tv = new TextView(context);
				if (partnerData.getJSONArray("loveSuggestIntroList").length()-1 == i) {
					String text = partnerData.getJSONArray("loveSuggestIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(partnerData.getJSONArray("loveSuggestIntroList").getString(i));
				}
				applySmallStyle(params, tv);
				personalitySuggestLeftLayout.addView(tv,params);
			}

			personalitySuggestRightLayout.removeAllViews();
			for(int i=0; i< selfData.getJSONArray("loveSuggestIntroList").length(); i++){
				TextView tv = new TextView(context);
				if (selfData.getJSONArray("loveSuggestIntroList").length()-1 == i) {
					String text = selfData.getJSONArray("loveSuggestIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(selfData.getJSONArray("loveSuggestIntroList").getString(i));
				}
				applySmallStyle(params, tv);
				personalitySuggestRightLayout.addView(tv,params);
			}

			personalityWarningLeftLayout.removeAllViews();
			for(int i=0; i< selfData.getJSONArray("warningIntroList").length(); i++){
				TextView tv = new TextView(context);
				if (selfData.getJSONArray("warningIntroList").length()-1 == i) {
					String text = selfData.getJSONArray("warningIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(selfData.getJSONArray("warningIntroList").getString(i));
				}
				applySmallStyle(params, tv);
				personalityWarningLeftLayout.addView(tv,params);
			}

			personalityWarningRightLayout.removeAllViews();
			for(int i=0; i< partnerData.getJSONArray("warningIntroList").length(); i++){
				TextView tv = new TextView(context);
				applySmallStyle(params, tv);
				if (partnerData.getJSONArray("warningIntroList").length()-1 == i) {
					String text = partnerData.getJSONArray("warningIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(partnerData.getJSONArray("warningIntroList").getString(i));
				}
				personalityWarningRightLayout.addView(tv,params);
			}

			// 你们最合得来
			personalityScoreLeftLayout.removeAllViews();
			for(int i=0; i< selfData.getJSONArray("getalongIntroList").length(); i++){
				TextView tv = new TextView(context);
				applySmallStyle(params, tv);
				if (selfData.getJSONArray("getalongIntroList").length()-1 == i) {
					String text = selfData.getJSONArray("getalongIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(selfData.getJSONArray("getalongIntroList").getString(i));
				}
				personalityScoreLeftLayout.addView(tv,params);
			}

			personalityScoreRightLayout.removeAllViews();
			for(int i=0; i< partnerData.getJSONArray("getalongIntroList").length(); i++){
				TextView tv = new TextView(context);
				applySmallStyle(params, tv);
				if (partnerData.getJSONArray("getalongIntroList").length()-1 == i) {
					String text = partnerData.getJSONArray("getalongIntroList").getString(i)
							+ getString(R.string.from_mmk);
					tv.setText(highlightSuffix(text, "#999999", text.length() - 7, text.length()));
				} else {
					tv.setText(partnerData.getJSONArray("getalongIntroList").getString(i));
				}
				personalityScoreRightLayout.addView(tv,params);
			}

			//分别赋值
			String self_violence_text = data
					.getString("moodViolenceIntro") + getString(R.string.from_mmk);
			// These two intros come from the shared data object rather than from either person's
			// section.
			violenceText.setText(highlightSuffix(self_violence_text, "#999999", self_violence_text.length() - 7, self_violence_text.length()));
			
			String self_ineffable_text = data
					.getString("moodIneffableIntro")+ getString(R.string.from_mmk);
			moodIneffableText.setText(highlightSuffix(self_ineffable_text,"#999999",self_ineffable_text.length()-7,self_ineffable_text.length()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Body style for intro rows: 0.1 em letter spacing, 1.5 line spacing multiplier, grey text at
	 * 16 sp. It also sets the passed params' top margin to 15 px, which affects every view added
	 * with that same params object.
	 */
	public final void applySmallStyle(LinearLayout.LayoutParams params, TextView tv) {
		tv.setLetterSpacing(0.1f);
		tv.setLineSpacing(0, 1.5f);
		params.setMargins(0, 15, 0, 0);
		tv.setTextColor(getResources().getColor(R.color.v9_cp_textG4));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
	}

	/**
	 * Like applySmallStyle but with single line spacing and black text, and it leaves the text
	 * size at the TextView default.
	 */
	public final void applyBlackStyle(LinearLayout.LayoutParams params, TextView tv) {
		tv.setLetterSpacing(0.1f);
		tv.setLineSpacing(0, 1.0f);
		params.setMargins(0, 15, 0, 0);
		tv.setTextColor(getResources().getColor(R.color.TextColorBlack));
	}

	/**
	 * Colours and resizes text from start up to end in a SpannableString; the size span is 45
	 * absolute pixels, not sp. Example: a 20-character text with start 13 and end 20 styles its
	 * last seven characters. A negative start, as when callers pass length minus 7 for a text
	 * under seven characters, makes setSpan throw IndexOutOfBoundsException.
	 */
	public final SpannableString highlightSuffix(String text, String colorHex,int start,int end) {
		SpannableString span = new SpannableString(text);
		ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor(colorHex));
		AbsoluteSizeSpan textSizespan = new AbsoluteSizeSpan(45);

		span.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(textSizespan, start, end,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return span;
	}
	// 分享
	public final void shareReport() {
		// Records a share event, stores share details in the SHARE_WEIXI preferences, and opens
		// ShareDialogActivity with title, body, link and a JSON parameter string. The link carries
		// the current uid as refid; record_id is the first birthday and record_id2 the uid.
		Map<String, Object> event = new HashMap<String, Object>();
		event.put("appVersion", "Android" + CrashApplication.version);
		event.put("appPlat", "Android");
		event.put("countlySource", "combine");
		event.put("type", "Intimacy");
		event.put("paid", "true");

		Countly.sharedInstance().events().recordEvent(
				"COMBINEREPORT_SHARE",
				event, 1);

		String shareTitle = getResources().getString(R.string.share_intimacy_report_title);
		String shareContent =  getResources().getString(R.string.share_intimacy_report_content);
		String shareUrl = "https://wx.reportapp.example/cp/product/7?refid="+ CrashApplication.getInstance().getUid();

		// 微信分享
		SharedPreferences sp = getSharedPreferences("SHARE_WEIXI", Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putInt("userId", CrashApplication.getInstance().getUid());
		editor.putBoolean("isShare", true);
		editor.putString("name", CrashApplication.getInstance().getCurrentUser().getNickname());
		editor.putInt("year", CrashApplication.getInstance().getCurrentUser().getSolarYear());
		editor.putInt("month", CrashApplication.getInstance().getCurrentUser().getSolarMonth());
		editor.putInt("day", CrashApplication.getInstance().getCurrentUser().getSolarDay());
		editor.putString("title", shareTitle);
		editor.putString("body", shareContent);
		editor.putString("url", shareUrl);
		// commit writes synchronously, so the preferences are stored before the share activity
		// starts; getCurrentUser must be non-null for the nickname and date lines above.
		editor.commit();


		Map<String,Object> param = new HashMap<>();
		param.put("product_id","7");
		param.put("user_id",""+CrashApplication.getInstance().getUid());
		param.put("birthday",birthday);
		param.put("name",name1);
		param.put("birthday2",secondBirthday);
		param.put("name2",name2);
		param.put("source","Android");

		Intent intent = new Intent(this, ShareDialogActivity.class);
		intent.putExtra("share_img","https://oss.reportapp.example/upload/cp/img/icon_7.png");
		intent.putExtra("share_url",shareUrl);
		intent.putExtra("share_title",shareTitle);
		intent.putExtra("share_body",shareContent);
		intent.putExtra("record_id",birthday);
		intent.putExtra("record_id2",CrashApplication.getInstance().getUid());
		intent.putExtra("type", ModuleType.REPORT.getCode());

		// JSONObject builds a flat object from the seven map entries, which is passed on as a
		// string extra.
		JSONObject paramJson = new JSONObject(param);
		intent.putExtra("param_str",paramJson.toString());
		startActivity(intent);
	}

	/**
	 * Handles the pop-up menu. Share, decode and download stop with a demo tip when demoFlag is
	 * set; save and the toggle are never blocked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.share_pop_iv:
				Log.e(logTag, "onClick: 分享");

				if (demoFlag) {
					Toast.makeText(context,
							getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
					return;
				}

				shareReport();

				break;
			case R.id.jiema_pop_iv:
				Log.e(logTag, "onClick: 解密");

				if (demoFlag) {
					Toast.makeText(context,
							getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
					return;
				}

                // Same event and target screen as the decode bar's click handler in
                // bindClickListeners.
                Map<String, Object> event = new HashMap<String, Object>();
                event.put("appVersion", "Android" + CrashApplication.version);
                event.put("appPlat", "Android");
                event.put("countlySource", "Intimacy");
                Countly.sharedInstance().events().recordEvent(
                        "TO_DECODE_TEACHER_LIST",
                        event, 1);

                Intent intent = new Intent(getApplicationContext(),V9ZxGuideListActivity.class);
                intent.putExtra("type","one");
                startActivity(intent);

				break;
			case R.id.down_pop_iv:
				Log.e(logTag, "onClick: 下载");
				if (demoFlag) {
					Toast.makeText(context,
							getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
					return;
				}

				// Builds the PDF report link from the uid, the URL-encoded names and the birthdays
				// appended as they are, ending with from=qinmi, then opens it in the PDF web view.
				// Both branches of the TwIP check append the same parameters in the same order.
				String name = name1;
				String serverUrl;
				if("true".equals(CrashApplication.getInstance().getProperty("TwIP"))){
					serverUrl = "https://api.reportapp.example/n/app/api/um/PrintPDFReport?id=" +CrashApplication.getInstance().getUid() + "&name="+ Uri.encode(name);
					serverUrl = serverUrl + "&name2="+Uri.encode(name2)+"" ;
					serverUrl = serverUrl + "&birthday="+birthday+"";
					serverUrl = serverUrl + "&birthday2="+secondBirthday+"";
					serverUrl = serverUrl + "&from=qinmi";
				}else{
					serverUrl = "https://api.reportapp.example/n/app/api/um/PrintPDFReport?id=" +CrashApplication.getInstance().getUid() + "&name="+ Uri.encode(name);
					serverUrl = serverUrl + "&name2="+Uri.encode(name2)+"" ;
					serverUrl = serverUrl + "&birthday="+birthday+"";
					serverUrl = serverUrl + "&birthday2="+secondBirthday+"";
					serverUrl = serverUrl + "&from=qinmi";
				}
				// Common app parameters are added last, after every report parameter is in place.
				serverUrl = UrlBuilder.appendAppParams(serverUrl);
                Intent pdfIntent = new Intent(getApplicationContext(),V9CpPDFWebviewActivity.class);
                pdfIntent.putExtra("name",name);
                pdfIntent.putExtra("name2",name2);
                pdfIntent.putExtra("birthday",birthday);
                pdfIntent.putExtra("birthday2",secondBirthday);
                pdfIntent.putExtra("reportType","qinmi");
                pdfIntent.putExtra("url",serverUrl);
				startActivity(pdfIntent);

				break;
			case R.id.save_pop_iv:
				Log.e(logTag, "onClick: 保存");
				saveReport();
				break;
			case R.id.close_pop_iv:
                // Expanding shows each item and slides it up by (i + 1) item heights plus 10 px
                // per gap while fading in, with shorter durations further out. Example: with items
                // 120 px tall, item 2 moves to -(120 * 3 + 10 * 2) = -380 px in 300 - 80 = 220 ms.
                // All steps use sharePopView's height, so a menu not yet laid out (height 0)
                // spreads only by the 10 px gaps.
                if (!popExpanded) {
                    closePopView.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopView.setBackgroundResource(0);

                    int v1y = sharePopView.getHeight();
                    for (int i = 0; i < popViews.size(); i++) {
                        popViews.get(i).setVisibility(View.VISIBLE);
                        ObjectAnimator imageAnmatorDown = ObjectAnimator.ofFloat(popViews.get(i), "translationY", 0, -((v1y * (i + 1)) + 10 * i));
                        ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(popViews.get(i), "alpha", 0f, 1f);
                        playToggleAnimation(imageAnmatorDown, imageAlpha, 300 - 40 * i);
                    }
                } else {

                    // Collapsing runs each item's path back to 0 and fades it out over the same
                    // durations, and the toggle gets its navigation background back.
                    int v1y = sharePopView.getHeight();
                    closePopView.setImageDrawable(null);
                    closePopView.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popViews.size(); i++) {
                        ObjectAnimator imageAnmatorUp = ObjectAnimator.ofFloat(popViews.get(i), "translationY", -((v1y * (i + 1)) + 10 * i), 0);
                        ObjectAnimator imageAlpha = ObjectAnimator.ofFloat(popViews.get(i), "alpha", 1f, 0f);
                        playToggleAnimation(imageAnmatorUp, imageAlpha, 300 - 40 * i);
                    }
                }
                // Flipped right away, not at animation end, so a tap during an animation starts
                // the opposite set from its fixed starting values.
                popExpanded = !popExpanded;
				break;
		}
	}


	/**
	 * Plays the two animators together with one duration; the listener only forwards to the
	 * adapter's empty defaults.
	 */
	public final void playToggleAnimation(ObjectAnimator animator1, ObjectAnimator animator2, int duration) {
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.play(animator1).with(animator2);
		animatorSet.setDuration(duration);
		animatorSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});
		animatorSet.start();
	}


	/**
	 * 保存时提示保存弹窗
	 */
	public void dialog() {
		// Asks whether to save before leaving. The reused layout's delete text becomes Save and
		// its two detail lines are hidden; cancel dismisses and finishes without saving, while
		// Save dismisses and calls saveReport, which finishes only on a successful reply.
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.count_vip_delete_dialog, null);
		TextView deleteTXT = (TextView) dialogView.findViewById(R.id.delete);
		TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
		TextView title = (TextView) dialogView.findViewById(R.id.title1);
		TextView line1 = (TextView) dialogView.findViewById(R.id.title2);
		TextView line2 = (TextView) dialogView.findViewById(R.id.title3);

		deleteTXT.setText(getString(R.string.save));
		deleteTXT.setTextColor(getResources().getColor(R.color.blue));
		cancel.setTextColor(getResources().getColor(R.color.colorTextG4));
		title.setText(getString(R.string.cp_save_report));
		line1.setVisibility(View.GONE);
		line2.setVisibility(View.GONE);

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				finish();
			}
		});

		deleteTXT.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
				saveReport();
			}
		});
		deleteDialog = new AlertDialog.Builder(context,
				R.style.home_dialog).create();

		// setContentView follows show because AlertDialog installs its own layout when first
		// shown, which would replace a content view set earlier.
		deleteDialog.show();
		deleteDialog.setContentView(dialogView);
	}

	/**
	 * Reads the launching extras before initView, because initView uses the names, birthdays and
	 * saveEnabled; then registers the refresh receiver, builds the screen, sets the commit bar and
	 * binds the click handlers, in that order.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.v9_cp_relation_4_qinmi);
		StatusBarHelper.setStatusBar(this,true);
		LocaleUtils.applySavedLanguage(this);
		moodImageBaseUrl = HologramUrls.getHologramUrl(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// Image loader options with in-memory and on-disk caching, a loading image, and a
		// placeholder for empty or failed URIs.
		imageOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading)
				.showImageForEmptyUri(R.drawable.placeholder).showImageOnFail(R.drawable.placeholder)
				.cacheInMemory(true).cacheOnDisk(true).build();
		
		if (bundle != null) {
			// initView parses these with the yyyy-MM-dd pattern, and getServerUser puts them into
			// the request path unchanged.
			birthday = bundle.getString("one");
			secondBirthday = intent.getExtras().getString("two");
			birthdayMillis = DateUtils.parseToEpochMillis(birthday);
			secondBirthdayMillis = DateUtils.parseToEpochMillis(secondBirthday);
			addressBookId1 = bundle.getString("addressbookId1");
			if (addressBookId1 == null) {
				addressBookId1 = "";
			}

			addressBookId2 = bundle.getString("addressbookId2");
			if (addressBookId2 == null) {
				addressBookId2 = "";
			}

			productId = bundle.getString("type");
			pageTitle = bundle.getString("title");
			fromSource = bundle.getString("from");
			// getBoolean returns false for a missing key, so without isSave the report cannot be
			// saved; vip and demo default to false the same way.
			saveEnabled = bundle.getBoolean("isSave");
			//姓名
			name1 = bundle.getString("name1");
			name2 = bundle.getString("name2");

			orderId  = bundle.getString("orderId");
			if(orderId==null){
				orderId = "";	
			}
			vipFlag = bundle.getBoolean("vip");
			
			// 已有订单时不再保存
			if(!"".equals(orderId)){
				saveEnabled = false;
			}

			// Read after the orderId check, so demo mode does not affect saving.
			demoFlag = bundle.getBoolean("demo", false);
		}

		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("report_list2_refresh");
		intentFilter.addAction("report_refresh");
		// Both actions make the receiver mark the report as paid and fetch it again;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. It is unregistered in
		// onDestroy.
		registerReceiver(refreshReceiver, intentFilter,Context.RECEIVER_NOT_EXPORTED);
		
		initView();

		// Runs before hideBackForList, which can hide the bar again for list launches.
		if (saveEnabled) {
			commitLayout.setVisibility(View.VISIBLE);
		} else {
			commitLayout.setVisibility(View.GONE);
		}

		displayMetrics = getResources().getDisplayMetrics();
		final int width = displayMetrics.widthPixels,
				height = displayMetrics.heightPixels;

		hideBackForList ();
		bindClickListeners();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would outlive the
		// activity.
		unregisterReceiver(refreshReceiver);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Countly's onStart and onStop are paired with the activity's own lifecycle for session
		// tracking.
		Countly.sharedInstance().onStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}

	@Override
	public void onPause() {	
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-applied on every resume, so returning from the purchase screen shows the paid layout
		// once vipFlag has been set, for example by the refresh broadcast.
		if (vipFlag) {
			buyBgView.setVisibility(View.GONE);
			goBuyView.setVisibility(View.GONE);
			vipBannerLayout.setVisibility(View.VISIBLE);
			decodeLayout.setVisibility(View.VISIBLE);

		} else {
			buyBgView.setVisibility(View.VISIBLE);
			goBuyView.setVisibility(View.VISIBLE);
			vipBannerLayout.setVisibility(View.GONE);
			decodeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets a bar 15 dp wide per score point and 10 dp high: score 6 gives 90 dp, 270 px at density
	 * 3. The view's current params must be RelativeLayout.LayoutParams, or the cast throws
	 * ClassCastException.
	 */
	public void setDiagramViewLR(View view, int percent) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		linearParams.width = dip2px(context, percent*15);
		linearParams.height = dip2px(context, 10);
		view.setLayoutParams(linearParams);
	}
	/**
	 * Same as setDiagramViewLR at 7 dp per point, so score 10 gives a 70 dp bar.
	 */
	public void setDiagramViewLR7(View view, int percent) {

		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
		linearParams.width = dip2px(context, percent*7);
		linearParams.height = dip2px(context, 10);
		view.setLayoutParams(linearParams);
	}
	
	/**
	 * Places a circle-chart label by scaling a design point to margins: left by quanImageWidth /
	 * picWidth, top by reportImageHeight / picHeight. Example: with quanImageWidth 1080 and
	 * reportImageHeight 1000, label A at (141, 278) gets left 141 * 1080 / 471 = 323 and top 278 *
	 * 1000 / 445 = 624.
	 */
	public void setDiagramView(View view, int left, int top) {

		// 圈图宽度为 1440 时使用另一套设计尺寸
		if (quanImageWidth == 1440) {
			picWidth = 463;
			picHeight = 437;
		} else {
			picWidth = 471;
			picHeight = 445;
		}

		MarginLayoutParams margin = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// Multiplying before dividing keeps precision in integer math; the result is truncated
		// toward zero.
		int disLeft = left * quanImageWidth / picWidth;
		int disTop = top * reportImageHeight / picHeight;
		Log.i(logTag, "left * screenWidth/picWidth "
				+ (quanImageWidth * disLeft / picWidth));
		Log.i(logTag, "top * screenHeight/picHeight "
				+ (reportImageHeight * disTop / picHeight));

		margin.setMargins(disLeft, disTop, 0, 0);

		view.setLayoutParams(margin);
	}

	/**
	 * Same mapping against the energy picture's scaled size and the fixed 608 by 697 design frame.
	 * It replaces the view's params with new FrameLayout.LayoutParams, so the margins only take
	 * effect when the label's parent is a FrameLayout.
	 */
	public void setDiagramView2(View view, int left, int top) {
		MarginLayoutParams margin = new FrameLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		// The two axes scale independently, so the design frame stretches to the picture's own
		// aspect ratio.
		int disLeft = left * bgBitmapWidth / bgPicWidth;
		int disTop = top * bgBitmapHeight / bgPicHeight;
		Log.i(logTag, "left * screenWidth/picWidth "
				+ (bgBitmapWidth * disLeft / bgPicWidth));
		Log.i(logTag, "top * screenHeight/picHeight "
				+ (bgBitmapHeight * disTop / bgPicHeight));

		margin.setMargins(disLeft, disTop, 0, 0);

		view.setLayoutParams(margin);
	}

	/**
	 * Decodes a drawable and scales it uniformly so its width equals the screen width, returning
	 * an ARGB_4444 copy. decodeResource already applies density scaling and the ratio is computed
	 * from that decoded width: a 720 by 800 decode on a 1080-pixel screen gives ratio 1.5 and a
	 * 1080 by 1200 result.
	 */
	public final Bitmap loadScaledBitmap(int id) {
		final int screenWidth = ((WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getWidth();
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), id);
		// 获取图片的原始宽高
		int width = bitmap.getWidth(), height = bitmap.getHeight();

		// 缩放比例
		float ratio = (float)screenWidth / width;
		Matrix matrix = new Matrix();
		matrix.postScale(ratio, ratio);

		Bitmap temp= Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,true);

		// The copy uses 2 bytes per pixel instead of ARGB_8888's 4, at the cost of colour depth.
		return temp.copy(Bitmap.Config.ARGB_4444,false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On the first back press, not key repeats, it shows the save prompt while saving is
		// possible and otherwise finishes; super.onKeyDown is never called, so this method alone
		// decides what the back key does.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (saveEnabled) {
				dialog();
			} else {
				finish();
			}
			return false;
		}
		return false;
	}

	/**
	 * Copies the layout's drawing cache into a new bitmap, since disabling the cache right after
	 * frees the cached one. The layout must already be laid out with a non-zero size; otherwise
	 * getDrawingCache returns null and createBitmap throws.
	 */
	public Bitmap getBitmap(LinearLayout layout) {
		layout.setDrawingCacheEnabled(true);
		Bitmap bit = Bitmap.createBitmap(layout.getDrawingCache());
		layout.setDrawingCacheEnabled(false);
		return bit;
	}

	/**
	 * Forces fontScale back to 1 whenever resources are fetched, so sp sizes here ignore the
	 * system font size setting; the configuration is updated only when the scale differs from 1.
	 */
	@Override
	public Resources getResources() {
		Resources res = super.getResources();
		if (null != res) {
			Configuration config = res.getConfiguration();
			if (null != config) {
				if (config.fontScale != 1) {// 非默认值
					config.fontScale = 1;
					res.updateConfiguration(config, res.getDisplayMetrics());
				}
			}
		}
		return res;
	}
	
	/**
	 * Parsed birthdays shared by initView and initPersionPic; changed only when parsing succeeds.
	 */
	public Date birthDate = null, secondBirthDate = null;
	
	/**
	 * Views of one score row, stored as the row's tag; jiami rows use the left and right titles,
	 * baijia rows the single title.
	 */
	public static class ScoreRowHolder {
		public TextView title;
		public TextView titleLeft;
		public TextView titleRight;
		public View rowRoot;
		public View scoreLeftView;
		public View scoreRightView;
	}
	
	//亲密圈数据
	public LinearLayout leftStarLayout, rightStarLayout, intimacyJiamiLayout, intimacyJudgeLayout, studyConsumeLayout, studyGrowLayout;

	/**
	 * Requests the full report for the current uid and both birthdays, with the names URL-encoded.
	 * Without network it returns at once, leaving the loading view shown.
	 */
	public void getServerUser() {
		if(!NetworkUtils.isNetworkAvailable(context)){
			return;
		}
		String url = null;
		try {
			// UTF-8 is always supported on Java platforms, so the encoding exception path does not
			// occur in practice.
			url = "https://api.reportapp.example/apiv3/app/a2i/cp/relation/report_family/" + app.getUid()
					+"/"+ birthday+"/"+ secondBirthday+"?name="+ URLEncoder.encode(name1, "utf-8") + "&name2="+URLEncoder.encode(name2, "utf-8") ;
			url = UrlBuilder.appendAppParams(url);
		} catch (UnsupportedEncodingException uee) {
			uee.printStackTrace();
			url = null;
		}
		Log.e(logTag, "getServerUser: " + url );

		// 0 为 GET 请求
		new AuthRequest(context, Request.Method.GET, url, "cp_report_family", false) {
			@Override
			public void onError(VolleyError error) {
				error.printStackTrace();
				showLoadFailDialog();
			}
			
			@Override
			public void onSuccess(String response) {
				Log.i("TAG", "onMySuccess: " + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					ObjectMapper objectMapper = new ObjectMapper();
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES,
							false);
					// Only code 0 is handled: the share button and watermark appear, the loading
					// view hides, and selfData and partnerData are assigned before the builders
					// that read them. Any other code leaves the screen unchanged, with no dialog.
					if (jsonObject.getInt("code")==0) {
						shareInfoView.setVisibility(View.VISIBLE);
						loadingLayout.setVisibility(View.GONE);
						watermarkLayout.setVisibility(View.VISIBLE);
						// Each builder below clears its own layouts first, so a refresh fetch
						// rebuilds the sections instead of adding to them.
						selfData = jsonObject.getJSONObject("data").getJSONObject("hf");
						partnerData = jsonObject.getJSONObject("data").getJSONObject("hf2");
						fillReportData(jsonObject.getJSONObject("data"));
						buildStarRatings(jsonObject.getJSONObject("data"));
						buildJiamiRows();
						buildBaijiaRows();
						drawPieChart();
					} 
				} catch (Exception e) {
					// Reached by unparsable JSON, a missing data, hf or hf2 key, or an unchecked
					// exception escaping a builder, such as buildJiamiRows' substring on a name
					// shorter than two characters.
					showLoadFailDialog();
					e.printStackTrace();
				}
			}
		};
	}

	/**
	 * Shows happinessScore stars on the left and jiamiScore stars on the right, one inflated star
	 * per point: 4 gives four stars, zero or negative gives none. Existing stars are removed
	 * first, so a refresh does not double them.
	 */
	public final void buildStarRatings(JSONObject data) {
    	leftStarLayout.removeAllViews();
    	rightStarLayout.removeAllViews();
    	LinearLayout.LayoutParams leftParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    	LinearLayout.LayoutParams rightParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

        try {
			// The score is read again on every pass of the loop condition; a missing key throws on
			// the first check and leaves the layouts empty.
			for (int i = 0; i < data.getInt("happinessScore"); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.associate_star, leftStarLayout,false);
				leftStarLayout.addView(view, leftParams);
			}

			for (int i = 0; i < data.getInt("jiamiScore"); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.associate_star, rightStarLayout, false);
				rightStarLayout.addView(view, rightParams);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public TextView countKeywordA, countKeywordB,countKeywordC,countKeywordD,countKeywordE,countKeywordF,countKeywordG,countKeywordH,countKeywordI,countKeywordJ,countKeywordK,countKeywordL,countKeywordM,countKeywordN,countKeywordO,
	countKeywordP,countKeywordQ,countKeywordR,countKeywordS,countKeywordT,countKeywordU,countKeywordV,countKeywordW,countKeywordX;
		
	public TextView countKeywordAAlt, countKeywordBAlt,countKeywordCAlt,countKeywordDAlt,countKeywordEAlt,countKeywordFAlt,countKeywordGAlt,countKeywordHAlt,countKeywordIAlt,countKeywordJAlt,countKeywordKAlt,countKeywordLAlt,countKeywordMAlt,countKeywordNAlt,countKeywordOAlt,
	countKeywordPAlt,countKeywordQAlt,countKeywordRAlt,countKeywordSAlt,countKeywordTAlt,countKeywordUAlt,countKeywordVAlt,countKeywordWAlt,countKeywordXAlt;
	
	/**
	 * Adds one row per entry in selfData's jiamiName, drawing both people's jiamiScore at the same
	 * index as bars. Each name is split after its second character, so ABCD shows AB on the left
	 * and CD on the right.
	 */
	public final void buildJiamiRows() {
		intimacyJiamiLayout.removeAllViews();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        		LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        try {
			for (int i = 0; i < selfData.getJSONArray("jiamiName").length(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.v9_cp_relation_friend_intervtvt, intimacyJiamiLayout, false);
				ScoreRowHolder holder = new ScoreRowHolder();
				holder.titleLeft = (TextView) view.findViewById(R.id.titleL);
				holder.titleRight = (TextView) view.findViewById(R.id.titleR);
				holder.scoreLeftView = view.findViewById(R.id.score1);
				holder.scoreRightView = view.findViewById(R.id.score2);
				view.setTag(holder);

				holder.scoreLeftView.setBackground(getResources().getDrawable(
						R.drawable.intimate_lr_right_bg));
				holder.scoreRightView.setBackground(getResources().getDrawable(
						R.drawable.intimate_lr_left_bg));

				// A name shorter than two characters throws StringIndexOutOfBoundsException, which
				// the JSONException catch here does not take, so it reaches getServerUser's
				// handler.
				holder.titleLeft.setText(selfData.getJSONArray("jiamiName").getString(i).substring(0, 2));
				holder.titleRight.setText(selfData.getJSONArray("jiamiName").getString(i).substring(2, selfData.getJSONArray("jiamiName").getString(i).length()));

				setDiagramViewLR(holder.scoreLeftView, selfData.getJSONArray("jiamiScore").getInt(i));
				// partnerData's jiamiScore needs at least as many entries as selfData's jiamiName;
				// a missing index throws JSONException and ends row building with the rows added
				// so far.
				setDiagramViewLR(holder.scoreRightView, partnerData.getJSONArray("jiamiScore").getInt(i));
				intimacyJiamiLayout.addView(view, params);
			}
		} catch(JSONException e){
			e.printStackTrace();
		}
	}

	/**
	 * One row per selfData baijiaList item: the item's name as title and both people's score at
	 * the same index as bars at 7 dp per point. partnerData's list must be at least as long, or
	 * row building stops at the first missing index.
	 */
	public final void buildBaijiaRows() {
		intimacyJudgeLayout.removeAllViews();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        try {
			for (int i = 0; i < selfData.getJSONArray("baijiaList").length(); i++) {
				View view = LayoutInflater.from(this).inflate(R.layout.intimacy_mode_intervtvt, intimacyJudgeLayout, false);
				ScoreRowHolder holder = new ScoreRowHolder();
				holder.title = (TextView) view.findViewById(R.id.title);
				holder.scoreLeftView = view.findViewById(R.id.score1);
				holder.scoreRightView = view.findViewById(R.id.score2);
				view.setTag(holder);

				holder.scoreLeftView.setBackground(getResources().getDrawable(
						R.drawable.intimate_lr_right_bg));

				holder.scoreRightView.setBackground(getResources().getDrawable(
						R.drawable.intimate_lr_left_bg));

				holder.title.setText(selfData.getJSONArray("baijiaList").getJSONObject(i).getString("name"));
				setDiagramViewLR7(holder.scoreLeftView,selfData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
				setDiagramViewLR7(holder.scoreRightView, partnerData.getJSONArray("baijiaList").getJSONObject(i).getInt("score"));
				intimacyJudgeLayout.addView(view, params);
			}
		} catch(JSONException e) {
			e.printStackTrace();
		}
	}

    /**
     * On either refresh action, marks the report as paid and no longer savable, swaps the purchase
     * views for the paid banner, and fetches the report again so every section is rebuilt.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if (action.equals("report_list2_refresh") ||action.equals("report_refresh")) {
                Log.i("sssssssssss", "zoul");
                vipFlag = true;    
                saveEnabled = false;    
                if (vipFlag) {
                    buyBgView.setVisibility(View.GONE);
                    goBuyView.setVisibility(View.GONE);
                    vipBannerLayout.setVisibility(View.VISIBLE);
                } else {
                    buyBgView.setVisibility(View.VISIBLE);
                    goBuyView.setVisibility(View.VISIBLE);
                    vipBannerLayout.setVisibility(View.GONE);
                }
                getServerUser();
            }
        }
    };
	
	/**
	 * Mood degree image URLs indexed by moodDegree; filled by fillReportData before its first
	 * lookup.
	 */
	public List<String> moodImageUrls = new ArrayList<String>();

	// 按设计稿坐标摆放圈图上的字母
    public final void initDiagram() {
		// Places both people's 24 circle-chart labels at the same design coordinates;
		// quanImageWidth and reportImageHeight must already hold the scaled drawable sizes.
		setDiagramView(cfLabelA, 141, 278);
		setDiagramView(cfLabelB, 153, 278);
		setDiagramView(cfLabelC, 176, 278);
		setDiagramView(cfLabelD, 188, 278);
		setDiagramView(cfLabelE, 223, 278);
		setDiagramView(cfLabelF, 235, 278);
		setDiagramView(cfLabelG, 258, 278);
		setDiagramView(cfLabelH, 270, 278);
		setDiagramView(cfLabelI, 149, 253);
		setDiagramView(cfLabelJ, 181, 253);
		setDiagramView(cfLabelK, 231, 253);
		setDiagramView(cfLabelL, 267, 253);
		setDiagramView(cfLabelM, 165, 207);
		setDiagramView(cfLabelN, 249, 207);
		setDiagramView(cfLabelO, 204, 151);
		setDiagramView(cfLabelP, 224, 97);
		setDiagramView(cfLabelQ, 180, 97);
		setDiagramView(cfLabelR, 203, 65);
		setDiagramView(cfLabelS, 105, 127);
		setDiagramView(cfLabelT, 300, 127);
		setDiagramView(cfLabelW, 161, 127);
		setDiagramView(cfLabelV, 240, 127);
		setDiagramView(cfLabelU, 266, 127);
		setDiagramView(cfLabelX, 139, 127);
		setDiagramView(hfLabelA, 141, 278);
		setDiagramView(hfLabelB, 153, 278);
		setDiagramView(hfLabelC, 176, 278);
		setDiagramView(hfLabelD, 188, 278);
		setDiagramView(hfLabelE, 223, 278);
		setDiagramView(hfLabelF, 235, 278);
		setDiagramView(hfLabelG, 258, 278);
		setDiagramView(hfLabelH, 270, 278);
		setDiagramView(hfLabelI, 149, 253);
		setDiagramView(hfLabelJ, 181, 253);
		setDiagramView(hfLabelK, 231, 253);
		setDiagramView(hfLabelL, 267, 253);
		setDiagramView(hfLabelM, 165, 207);
		setDiagramView(hfLabelN, 249, 207);
		setDiagramView(hfLabelO, 204, 151);
		setDiagramView(hfLabelP, 224, 97);
		setDiagramView(hfLabelQ, 180, 97);
		setDiagramView(hfLabelR, 203, 65);
		setDiagramView(hfLabelS, 105, 127);
		setDiagramView(hfLabelT, 300, 127);
		setDiagramView(hfLabelW, 161, 127);
		setDiagramView(hfLabelV, 240, 127);
		setDiagramView(hfLabelU, 266, 127);
		setDiagramView(hfLabelX, 139, 127);
    }

    /**
     * A grant under permissionRequestCode resumes the share that triggered the request; a denial
     * shows the settings dialog and a toast. Under storageRequestCode a grant only sets
     * storagePermissionGranted and a denial shows the settings dialog; any other code goes to the
     * superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareReport();
            } else {
                // 用户拒绝了权限申请
                showPermissionDialog();
                Toast.makeText(this, "权限申请已被拒绝", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == storageRequestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            } else {
                showPermissionDialog();
            }
        }else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
