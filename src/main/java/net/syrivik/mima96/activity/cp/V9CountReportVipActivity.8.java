package net.syrivik.mima96.activity.cp;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import app.enums.ModuleType;
import app.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import ly.count.android.sdk.Countly;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.ShareDialogActivity;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;
import org.json.JSONObject;

/**
 * Shows a paid-tier report. Exactly which parts get filled depends on which of the four report
 * objects are non-null.
 */
public class V9CountReportVipActivity extends Activity implements View.OnClickListener {

	//-------head------
	public TextView hfTextA;
	public TextView hfTextB;
	public TextView headerTitle;
	public TextView errorText;
	public TextView dateText;
	public TextView hfTextF;
	public TextView hfTextG;
	public TextView hfTextH;
	public TextView birthdayLabel;
	public TextView countLabel;
	public TextView descriptionLabel;
	public TextView hfTextL;
	public TextView hfTextM;
	public TextView hfTextN;
	public TextView hfTextO;
	public TextView hfTextP;
	public TextView hfTextQ;
	public TextView hfTextR;
	public TextView hfTextS;
	public TextView hfTextT;
	public TextView hfTextV;
	public TextView hfTextU;
	public TextView hfTextW;
	public TextView hfTextX;

	public ImageView onewordImage;
	public ImageView bannerImage;
	public ImageView reportImage;

	//-------body--------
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
	public TextView infoView;
	public TextView keywordLText;
	public TextView keywordMText;
	public TextView keywordNText;
	public TextView detailText;
	public TextView keywordPText;
	public TextView keywordQText;
	public TextView keywordRText;
	public TextView keywordSText;
	public TextView keywordTText;
	public TextView keywordUText;
	public TextView keywordVText;
	public TextView keywordText2;
	public TextView keywordText;

	public TextView liunianTitleText;
	public TextView liunianIntroText;
	public TextView timelineIntroText;
	public TextView healthText;
	public TextView wealthText;
	public TextView constraintKeywordText;
	public TextView restrictText;
	public TextView colorText;
	public TextView relationText;

	public LinearLayout summaryLayout;
	public LinearLayout careerLayout;
	public LinearLayout gqLayout;
	public LinearLayout flyLayout;
	public LinearLayout energyTimeLayout;
	public LinearLayout jcLayout;

	public View redView;
	public View redView2;
	public View orangeView;
	public View orangeView2;
	public View greenView;
	public View greenView2;
	public View bottomView;
	public View bottomView2;
	public View cyanView;
	public View cyanView2;
	public View blueView;
	public View blueView2;
	public View purpleView;
	public View purpleView2;
	public View goldView;
	public View goldView2;
	public View ninthColorView;
	public View bottomDivider;

	public TextView northText;
	public TextView northWest2Text;
	public TextView northWest1Text;
	public TextView northEast1Text;
	public TextView northEast2Text;
	public TextView changeText;
	public TextView centerText;
	public TextView eastText;
	public TextView southWest1Text;
	public TextView southWest2Text;
	public TextView southText;
	public TextView southEast1Text;
	public TextView southEast2Text;

	public TextView codeText;
	public TextView liunianCodeText;

	public String baseUrl;
	public String fromSource;

	public Context context;
	public AlertDialog dialog;
	public View dialogView;

	public int year;
	public int month;
	public int day;

	public Button commitButton;
	public Button cancelButton;
	public int state;

	public ReportPagerAdapter pagerAdapter;
	public WrapContentHeightViewPager viewPager;

	public ReportNew reportNew;
	public ReportVip2 reportVip2;
	public ReportVip3 reportVip3;
	public ReportVip4 reportVip4;

	public final void showLiunianReport() {
		// The header images and hf texts are set only when reportVip4 is the sole report loaded;
		// otherwise they keep whatever another report already put there.
		if(reportNew==null&&reportVip2==null&&reportVip3==null){
			// Codes 1 to 9 pick the matching oneword and banner image, e.g. code 4 loads baseUrl +
			// "/banner/4.png". Any other code leaves both images unchanged.
			switch (reportVip4.getCode()) {
				case 1:
					loadImageFromNetwork(baseUrl + "/oneword/1.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/1.png", bannerImage);
					break;
				case 2:
					loadImageFromNetwork(baseUrl + "/oneword/2.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/2.png", bannerImage);
					break;
				case 3:
					loadImageFromNetwork(baseUrl + "/oneword/3.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/3.png", bannerImage);
					break;
				case 4:
					loadImageFromNetwork(baseUrl + "/oneword/4.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/4.png", bannerImage);
					break;
				case 5:
					loadImageFromNetwork(baseUrl + "/oneword/5.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/5.png", bannerImage);
					break;
				case 6:
					loadImageFromNetwork(baseUrl + "/oneword/6.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/6.png", bannerImage);
					break;
				case 7:
					loadImageFromNetwork(baseUrl + "/oneword/7.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/7.png", bannerImage);
					break;
				case 8:
					loadImageFromNetwork(baseUrl + "/oneword/8.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/8.png", bannerImage);
					break;
				case 9:
					loadImageFromNetwork(baseUrl + "/oneword/9.png", onewordImage);
					loadImageFromNetwork(baseUrl + "/banner/9.png", bannerImage);
					break;
			}

			//----head----
			hfTextA.setText(reportVip4.getHf().getA());
			hfTextB.setText(reportVip4.getHf().getB());

			headerTitle.setText(reportVip4.getHf().getC());

			errorText.setText(reportVip4.getHf().getD());

			dateText.setText(reportVip4.getHf().getE());
			hfTextF.setText(reportVip4.getHf().getF());
			hfTextG.setText(reportVip4.getHf().getG());
			hfTextH.setText(reportVip4.getHf().getH());

			birthdayLabel.setText(reportVip4.getHf().getI());
			countLabel.setText(reportVip4.getHf().getJ());
			descriptionLabel.setText(reportVip4.getHf().getK());

			hfTextL.setText(reportVip4.getHf().getL());
			hfTextM.setText(reportVip4.getHf().getM());

			hfTextN.setText(reportVip4.getHf().getN());
			hfTextO.setText(reportVip4.getHf().getO());

			hfTextP.setText(reportVip4.getHf().getP());
			hfTextQ.setText(reportVip4.getHf().getQ());

			hfTextR.setText(reportVip4.getHf().getR());
			hfTextS.setText(reportVip4.getHf().getS());

			hfTextT.setText(reportVip4.getHf().getT());
			hfTextV.setText(reportVip4.getHf().getV());
			hfTextU.setText(reportVip4.getHf().getU());
			hfTextW.setText(reportVip4.getHf().getW());
			hfTextX.setText(reportVip4.getHf().getX());
		}
		// From here on the body always reads reportVip4 and its getHf(), even when another report
		// is loaded and the header block above was skipped, so reportVip4 must be non-null on
		// every call.
		keywordAText.setText(reportVip4.getHf().getLiunianHologram().getA());
		keywordBText.setText(reportVip4.getHf().getLiunianHologram().getB());
		keywordCText.setText(reportVip4.getHf().getLiunianHologram().getC());
		keywordDText.setText(reportVip4.getHf().getLiunianHologram().getD());
		keywordEText.setText(reportVip4.getHf().getLiunianHologram().getE());

		keywordFText.setText(reportVip4.getHf().getLiunianHologram().getF());
		keywordGText.setText(reportVip4.getHf().getLiunianHologram().getG());
		keywordHText.setText(reportVip4.getHf().getLiunianHologram().getH());
		keywordIText.setText(reportVip4.getHf().getLiunianHologram().getI());
		keywordJText.setText(reportVip4.getHf().getLiunianHologram().getJ());

		infoView.setText(reportVip4.getHf().getLiunianHologram().getK());
		keywordLText.setText(reportVip4.getHf().getLiunianHologram().getL());
		keywordMText.setText(reportVip4.getHf().getLiunianHologram().getM());
		keywordNText.setText(reportVip4.getHf().getLiunianHologram().getN());
		detailText.setText(reportVip4.getHf().getLiunianHologram().getO());
		keywordPText.setText(reportVip4.getHf().getLiunianHologram().getP());
		keywordQText.setText(reportVip4.getHf().getLiunianHologram().getQ());
		keywordRText.setText(reportVip4.getHf().getLiunianHologram().getR());
		keywordSText.setText(reportVip4.getHf().getLiunianHologram().getS());

		keywordTText.setText(reportVip4.getHf().getLiunianHologram().getT());
		// keywordUText takes getV and keywordVText takes getU, the same crossing as hfTextV and
		// hfTextU in the header.
		keywordUText.setText(reportVip4.getHf().getLiunianHologram().getV());
		keywordVText.setText(reportVip4.getHf().getLiunianHologram().getU());

		keywordText2.setText(reportVip4.getHf().getLiunianHologram().getW());
		keywordText.setText(reportVip4.getHf().getLiunianHologram().getX());

		// Only the closing quote mark is appended after the liunian name; any opening mark has to
		// come from the resource string.
		liunianTitleText.setText(getResources().getString(R.string.vip_report_title17)+reportVip4.getHf().getLiunianName()+"”");
		liunianIntroText.setText(reportVip4.getHf().getLiunianIntro());
		addIntroViews(reportVip4.getHf().getLiunianSummary(),summaryLayout);

		timelineIntroText.setText(reportVip4.getHf().getLiunianTimelineIntro());

		healthText.setText(reportVip4.getHf().getLiunianHealthy());

		wealthText.setText(reportVip4.getHf().getLiunianWealth());

		// 流年约束
		constraintKeywordText.setText(reportVip4.getHf().getLiunianConstraintKeyword());// 约束的 关键词
		restrictText.setText(reportVip4.getHf().getLiunianConstraint());// 约束议题 解析

		colorText.setText(reportVip4.getHf().getLiunianEnergyIntro());//能量说明

		addIntroViews(reportVip4.getHf().getLiunianCareer(),careerLayout);
		addIntroViews(reportVip4.getHf().getLiunianEmotion(),gqLayout);
		addIntroViews(reportVip4.getHf().getLiunianDirection(),flyLayout);

		addIntroViews(reportVip4.getHf().getLiunianEnergytime(),energyTimeLayout);
		addIntroViews(reportVip4.getHf().getLiunianConstraintResolve(),jcLayout);

		// 流年颜色
		redView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(0)));
		// Each colour entry is painted on a pair of views: index 0 on the red pair, 1 on orange,
		// through 7 on gold. getLiunianColor() needs at least nine String entries, each in a form
		// Color.parseColor accepts such as "#RRGGBB", or parsing throws and the rest of the report
		// is not filled.
		redView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(0)));
		orangeView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(1)));
		orangeView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(1)));
		greenView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(2)));
		greenView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(2)));
		bottomView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(3)));
		bottomView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(3)));
		cyanView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(4)));
		cyanView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(4)));
		blueView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(5)));
		blueView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(5)));
		purpleView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(6)));
		purpleView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(6)));
		goldView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(7)));
		goldView2.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(7)));
		// The ninth entry, index 8, colours both ninthColorView and bottomDivider.
		ninthColorView.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(8)));
		bottomDivider.setBackgroundColor(Color.parseColor((String) reportVip4.getHf().getLiunianColor().get(8)));

		// 点亮当前流年对应的色块
		switch (reportVip4.getHf().getLiunianCode()) {
			case "1":
				redView.setVisibility(View.VISIBLE);
				break;
			case "2":
				orangeView.setVisibility(View.VISIBLE);
				break;
			case "3":
				greenView.setVisibility(View.VISIBLE);
				break;
			case "4":
				bottomView.setVisibility(View.VISIBLE);
				break;
			case "5":
				cyanView.setVisibility(View.VISIBLE);
				break;
			case "6":
				blueView.setVisibility(View.VISIBLE);
				break;
			case "7":
				purpleView.setVisibility(View.VISIBLE);
				break;
			case "8":
				goldView.setVisibility(View.VISIBLE);
				break;
			case "9":
				ninthColorView.setVisibility(View.VISIBLE);
				break;
		}

		// 飞星图 文案
		northWest2Text.setText(reportVip4.getHf().getLiunianFly().getNw2());
		northWest1Text.setText(reportVip4.getHf().getLiunianFly().getNw1());
		northText.setText(reportVip4.getHf().getLiunianFly().getN());
		northEast1Text.setText(reportVip4.getHf().getLiunianFly().getNe1());
		northEast2Text.setText(reportVip4.getHf().getLiunianFly().getNe2());

		// The middle row maps W to changeText and X to centerText.
		changeText.setText(reportVip4.getHf().getLiunianFly().getW());
		centerText.setText(reportVip4.getHf().getLiunianFly().getX());
		eastText.setText(reportVip4.getHf().getLiunianFly().getE());

		southWest1Text.setText(reportVip4.getHf().getLiunianFly().getSw1());
		southWest2Text.setText(reportVip4.getHf().getLiunianFly().getSw2());
		southText.setText(reportVip4.getHf().getLiunianFly().getS());
		southEast1Text.setText(reportVip4.getHf().getLiunianFly().getSe1());
		southEast2Text.setText(reportVip4.getHf().getLiunianFly().getSe2());


		// Shown as the code followed by "号", e.g. code 3 gives "3号".
		codeText.setText(reportVip4.getCode()+"号");

		// 流年
		liunianCodeText.setText("流年" + reportVip4.getHf().getLiunianCode());

		setupLiunianPieChart();

		//关系
		relationText.setText(reportVip4.getHf().getLiunianRelationIntro());
	}


	public final void initViewPager() {
		pagerAdapter = new ReportPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Set after the adapter so the pager opens on its first page.
		viewPager.setCurrentItem(0);
	}

	public class ReportPagerAdapter extends o3.a_2 {
		/**
		 * Page count; getPageViews must return the same list on every call, or positions added and
		 * removed below will not line up.
		 */
		@Override
		public int e() {
			return getPageViews(V9CountReportVipActivity.this).size();
		}

		/**
		 * Adds the page view at this position and returns that same view as its key, which is why
		 * the identity check below is enough.
		 */
		@Override
		public Object j(ViewGroup container, int position) {
			Log.e("TAGinstantiateItem", "" + position);
			container.addView((View) getPageViews(V9CountReportVipActivity.this).get(position));
			return getPageViews(V9CountReportVipActivity.this).get(position);
		}

		@Override
		public boolean k(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Removes by position, so the view here must be the one added for that position.
		 */
		@Override
		public void b(ViewGroup container, int position, Object object) {
			container.removeView((View) getPageViews(V9CountReportVipActivity.this).get(position));
		}
	}

	public void dialog() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.count_vip_delete_dialog, null);
		TextView deleteText = dialogView.findViewById(R.id.delete);
		TextView cancelText = dialogView.findViewById(R.id.cancel);
		TextView tow1 = dialogView.findViewById(R.id.title1);
		TextView tow2 = dialogView.findViewById(R.id.title2);
		TextView tow3 = dialogView.findViewById(R.id.title3);

		// The layout's delete and cancel views are reused as the save-now and save-later buttons.
		deleteText.setText(getResources().getString(R.string.save_now));
		deleteText.setTextColor(getResources().getColor(R.color.blue));
		cancelText.setText(getResources().getString(R.string.save_later));
		cancelText.setTextColor(getResources().getColor(R.color.colorTextG4));

		tow1.setText(getResources().getString(R.string.save_countReport_toAddressbook));
		tow2.setVisibility(View.GONE);
		tow3.setVisibility(View.GONE);

		cancelText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "Later" closes the dialog and leaves this screen; "now" closes it and goes on to
				// toAddressBook().
				getDialog(V9CountReportVipActivity.this).dismiss();
				finish();
			}
		});

		deleteText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9CountReportVipActivity.this).dismiss();
				toAddressBook();
			}
		});
		//3.显示对话框
		dialog = new AlertDialog.Builder(context, R.style.home_dialog).create();
		// AlertDialog installs its own content when first shown, so setContentView must follow
		// show(); set before it, the custom layout would be replaced.
		dialog.show();
		dialog.setContentView(dialogView);
	}

	public void dialogBuy() {
		dialogView = LayoutInflater.from(context).inflate(R.layout.buy_dialog, null);

		commitButton = dialogView.findViewById(R.id.btn_commit);
		cancelButton = dialogView.findViewById(R.id.btn_cancel);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		commitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is dismissed only once the purchase request is sent. When offline it
				// stays open and a toast is shown, so the user can retry.
				if (NetworkUtils.isNetworkAvailable(getContext(V9CountReportVipActivity.this))) {
					requestBuy(V9CountReportVipActivity.this);
					getDialog(V9CountReportVipActivity.this).dismiss();
				} else {
					Toast.makeText(getContext(V9CountReportVipActivity.this), getString(R.string.no_network),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getDialog(V9CountReportVipActivity.this).dismiss();
			}
		});

		builder.setView(dialogView);
		dialog = builder.create();
		// Back and outside taps do not close it; only the two buttons do.
		dialog.setCancelable(false);

		// Shown only while the app is in the foreground and this activity is not finishing, since
		// a dialog shown on a finishing activity's window can fail with a bad-token error.
		if (CrashApplication.isForeground(this)) {
			if (!isFinishing()) {
				if (!dialog.isShowing()) {
					dialog.show();
				}
			}
		}
	}

	public final void toRecharge() {
		// 发送点击日志

		Map<String,Object> segmentation = new HashMap<String,Object>();
		segmentation.put("appVersion","Android2131951883");
		segmentation.put("appPlat","Android");
		segmentation.put("countlySource", "home");
		// The recharge click is always logged with source "home", whatever fromSource is.
		Countly.L().h().h("TO_APP_RECHARGE", segmentation,1);

		Bundle bundle = new Bundle();
		Intent intent = new Intent(this, V9BuyVipActivity.class);
		// V9BuyVipActivity receives the product type as the "productType" extra.
		String productType = "cpqx";
		bundle.putString("productType", productType);
		intent.putExtras(bundle);
		startActivity(intent);
	}


	public final void shareReport() {
		// 发送点击日志

		Map<String,Object> segmentation = new HashMap<String,Object>();
		segmentation.put("appVersion","Android2131951883");
		segmentation.put("appPlat","Android");
		// Comparing from the literal side means a null fromSource counts as "home".
		if ("AddressBook".equals(fromSource)) {
			segmentation.put("countlySource", "contacts");
		} else {
			segmentation.put("countlySource", "home");
		}
		//contacts,home
		Countly.L().h().h("PERSONALREPORT_SHARE", segmentation,1);

		Properties properties = new Properties();
		// The share code comes from the first non-null report in the order reportNew, reportVip2,
		// reportVip3, reportVip4. If all four are null, no code is set.
		if(reportNew!=null){
			properties.setProperty("code",""+reportNew.getCode());
		}else if(reportVip2!=null){
			properties.setProperty("code",""+reportVip2.getCode());
		}else if(reportVip3!=null){
			properties.setProperty("code",""+reportVip3.getCode());
		}else if(reportVip4!=null){
			properties.setProperty("code",""+reportVip4.getCode());
		}

		properties.setProperty("from","count");
		properties.setProperty("isvip",CrashApplication.isPaidMember()?"1":"0");
		properties.setProperty("buystatus", CrashApplication.userBuyStatus());
		Map<String, String> maps = new HashMap<>();
		maps.put("product_id", "5");
		maps.put("user_id", "" + CrashApplication.getInstance().getUid());
		// The birthday is joined from the raw fields without zero padding, e.g. year 1990, month
		// 5, day 7 gives "1990-5-7". The same string is used as record_id.
		maps.put("birthday", year+"-"+month+"-"+day);
		maps.put("name", "");
		maps.put("source", "Android");

		// refid carries the current uid so the shared link points back to this user.
		String url = "https://wx.report-app.example/cp/product/5?refid="+CrashApplication.getInstance().getUid();
		Log.i("url=", url);

		String title = getResources().getString(R.string.share_vip_report_title);
		String body = getResources().getString(R.string.share_vip_report_content);

		Intent intent = new Intent(context, ShareDialogActivity.class);
		intent.putExtra("share_img", "https://oss.report-app.example/upload/cp/img/icon_5.png");
		intent.putExtra("share_url", url);
		intent.putExtra("share_title", title);
		intent.putExtra("share_body", body);
		intent.putExtra("record_id", year+"-"+month+"-"+day);
		intent.putExtra("record_id2", CrashApplication.getInstance().getUid());
		intent.putExtra("type", ModuleType.REPORT.getCode());
		// The maps entries reach the share screen as one JSON object string.
		intent.putExtra("param_str", new JSONObject(maps).toString());
		startActivity(intent);
	}

}
