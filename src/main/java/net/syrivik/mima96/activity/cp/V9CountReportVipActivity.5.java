package net.syrivik.mima96.activity.cp;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import java.util.ArrayList;
import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;

import app.common.AppConfig;

/**
 * Activity that shows a VIP count report as four pages in a WrapContentHeightViewPager. Every
 * public view field is filled in initViews from the inflated layout of its own page.
 */
public class V9CountReportVipActivity extends Activity implements
		View.OnClickListener {
	public TextView communicationTypeText;
	public TextView dakaInfoText;
	public TextView keywordWText;
	public TextView homeDecorText;
	public TextView studyIntroText;
	public TextView keywordXText;
	public TextView takeText;
	public TextView thinkText;
	public PieChart dakaChart;
	public TextView baijiaIntroText;
	public TextView careerDirectionText;
	public FrameLayout diagramFrame;
	public View moodViolenceView;
	public TextView bliedText;
	public LinearLayout characterLayout2;
	public View antiAbuseView;
	public TextView careerTodoText;
	public TextView abilityText;
	public ImageView antiAbuseImage;
	public LinearLayout abilityLayout;
	public TextView jiaoyouOnewordText;
	public LinearLayout sjLayout;
	public LinearLayout studyLayout;
	public View reportPage1View;
	public LinearLayout heartLayoutMain;
	public LinearLayout jyLayout;
	public PieChart pieChart;
	public View reportPage2View;
	public RadarChart radarChart;
	public TextView socialAbilityText;
	public LineChart lineChart;
	public View contentView;
	public ImageView photoWhoImage;
	public TextView northWestText2;
	public View reportPage4View;
	public LinearLayout animalLayout;
	public TextView liunianTitleText;
	public TextView northText;
	public TextView titleText;
	public TextView animalIntroText;
	public TextView liunianIntroText;
	public TextView northEastText1;
	public ImageView iceImage;
	public LinearLayout liunianLayout;
	public TextView northWestText1;
	public TextView interpretButton4;
	public TextView powerIntroText;
	public LinearLayout syLayout;
	public TextView northEastText2;
	public TextView relationButton2;
	public LinearLayout outsideLayout;
	public TextView changeText;
	public TextView westText;
	public TextView addressBookButton1;
	public LinearLayout insideLayout;
	public TextView eastText;
	public TextView addressBookButton2;
	public ImageView headerImage;
	public ImageView beselfImage;
	public TextView healthText;
	public TextView southWestText2;
	public TextView relationButton3;
	public TextView blindText;
	public LinearLayout gqLayout;
	public TextView southEastText1;
	public TextView interpretButton3;
	public TextView unlikeText;
	public TextView caifuText;
	public TextView southWestText1;
	public TextView interpretButton2;
	public TextView lifeClassText;
	public ImageView flyImage;
	public TextView southEastText2;
	public TextView relationButton5;
	public int holoPicHeight;
	public LinearLayout heartLayout_before;
	public LinearLayout flyLayout;
	public TextView centerText;
	public TextView addressBookButton3;
	public LinearLayout needLayout;
	public LinearLayout nlLayout;
	public TextView southText;
	public TextView interpretButton1;
	public int flyHeight;
	public LinearLayout jcLayout;
	public LinearLayout dakaLayout;
	public TextView relationButton6;
	public LinearLayout introLayout;
	public RadarChart abilityChart;
	public TextView addressBookButton4;
	public TextView restrictText;
	public PieChart liunianPieChart;
	public TextView keywordText;
	public TextView relationText;
	public Context context;
	public View redView;
	public TextView codeText;
	public ProgressBar progressBar;
	public View redView2;
	public TextView liunianCodeText;
	public String mobilePhone;
	public View orangeView;
	public ImageView holoImage;
	public int year;
	public View orangeView2;
	public TextView keywordAText;
	public int month;
	public View yellowView;
	public TextView keywordBText;
	public View yellowView2;
	public TextView keywordCText;
	public View greenView;
	public TextView keywordDText;
	public TextView lookAllLiunianText;
	public String fromSource;
	public LinearLayout mainLayout;
	public View greenView2;
	public TextView keywordEText;
	public View cyanView;
	public TextView keywordFText;
	public int day;
	public LayoutInflater inflater;
	public View cyanView2;
	public TextView keywordGText;
	public String addressBookId;
	public ArrayList<View> viewList;
	public View blueView;
	public TextView keywordHText;
	public int mode;
	public WrapContentHeightViewPager viewPager;
	public View blueView2;
	public TextView keywordIText;
	public LinearLayout rootLayout;
	public View purpleView;
	public TextView keywordJText;
	public LinearLayout zhaijiaLayout;
	public View purpleView2;
	public TextView infoView;
	public LinearLayout leftLayout;
	public View goldView;
	public TextView keywordLText;
	public LinearLayout rightLayout;
	public View goldView2;
	public TextView keywordMText;
	public View whiteView;
	public TextView keywordNText;
	public ImageView backImage;
	public TextView headerText;
	public View whiteView2;
	public TextView detailText;
	public TextView nameText;
	public ImageView photoImage2;
	public TextView colorText;
	public TextView keywordPText;
	public ImageView flyImage2;
	public TextView keywordQText;
	public TextView birthdayText;
	public TextView keywordRText;
	public TextView ageText;
	public TextView relationshipIntroText;
	public TextView keywordSText;
	public TextView genderText;
	public LinearLayout hdLayout;
	public TextView keywordTText;
	public TextView constellationText;
	public LinearLayout fgLayout;
	public TextView keywordUText;
	public LinearLayout characterLayout;
	public TextView checkInInfoText;
	public TextView keywordVText;
	public String className = getClass().getSimpleName();

	/**
	 * viewPager, mode and fromSource must be assigned before this runs. viewPager is used at once
	 * and throws NullPointerException if it is null, and the other two decide whether the save
	 * buttons show. A second call inflates fresh pages and replaces every view field.
	 */
	public final void initViews() {
		inflater = getLayoutInflater();
		viewList = new ArrayList<>();// 将要分页显示的View装入数组中

		// With null as root, each page's root element gets no layout parameters from a parent, so
		// its layout_ attributes are not applied here and the pager sizes the page.
		reportPage1View = inflater.inflate(R.layout.v9_count_vip_report1, null);
		reportPage2View = inflater.inflate(R.layout.v9_count_vip_report2, null);
		contentView = inflater.inflate(R.layout.v9_count_vip_report3, null);
		reportPage4View = inflater.inflate(R.layout.v9_count_vip_report4, null);

		// The list order and the setPageView indices must agree. Index 0 to 3 is the page number
		// the change listener receives, and that number picks report 1 to 4 and fetchJson to
		// fetchJson4.
		viewList.add(reportPage1View);
		viewList.add(reportPage2View);
		viewList.add(contentView);
		viewList.add(reportPage4View);

		viewPager.setPageView(reportPage1View, 0);
		viewPager.setPageView(reportPage2View, 1);
		viewPager.setPageView(contentView, 2);
		viewPager.setPageView(reportPage4View, 3);

		heartLayoutMain = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_hz);
		radarChart = (RadarChart) reportPage1View
				.findViewById(R.id.spread_radar_chart);
		animalLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_animal);
		animalIntroText = (TextView) reportPage1View
				.findViewById(R.id.animal_intro);
		iceImage = (ImageView) reportPage1View
				.findViewById(R.id.ice_img);
		beselfImage = (ImageView) reportPage1View
				.findViewById(R.id.self_img);
		powerIntroText = (TextView) reportPage1View
				.findViewById(R.id.power_intro);
		blindText = (TextView) reportPage1View
				.findViewById(R.id.unlook_txt);
		unlikeText = (TextView) reportPage1View
				.findViewById(R.id.unlike_txt);
		lifeClassText = (TextView) reportPage1View
				.findViewById(R.id.life_class);
		// jiema_btn, baogao_btn and save_btn use the same ids in all four page layouts. Each
		// lookup goes through its own page root so that every page gets its own copy of the
		// button.
		interpretButton1 = (TextView) reportPage1View
				.findViewById(R.id.jiema_btn);
		relationButton6 = (TextView) reportPage1View
				.findViewById(R.id.baogao_btn);
		addressBookButton4 = (TextView) reportPage1View
				.findViewById(R.id.save_btn);
		outsideLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_outside);
		insideLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_inside);
		heartLayout_before = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_heart);
		needLayout = (LinearLayout) reportPage1View
				.findViewById(R.id.linearLayout_need);
		// Logs 4, since all pages were added above.
		Log.i("list=", "" + viewList.size());

		checkInInfoText = (TextView) reportPage2View
				.findViewById(R.id.renzhi_tv);
		dakaInfoText = (TextView) reportPage2View
				.findViewById(R.id.daka_info);
		studyIntroText = (TextView) reportPage2View
				.findViewById(R.id.study_tv);
		thinkText = (TextView) reportPage2View
				.findViewById(R.id.think_tv);
		careerDirectionText = (TextView) reportPage2View
				.findViewById(R.id.career_tv);
		bliedText = (TextView) reportPage2View
				.findViewById(R.id.blied_tv);
		careerTodoText = (TextView) reportPage2View
				.findViewById(R.id.suggest_tv);
		interpretButton2 = (TextView) reportPage2View
				.findViewById(R.id.jiema_btn);

		relationButton5 = (TextView) reportPage2View
				.findViewById(R.id.baogao_btn);

		addressBookButton3 = (TextView) reportPage2View
				.findViewById(R.id.save_btn);

		abilityChart = (RadarChart) reportPage2View
				.findViewById(R.id.spread_radar_chart2);
		pieChart = (PieChart) reportPage2View.findViewById(R.id.spread_pie_chart);
		lineChart = (LineChart) reportPage2View
				.findViewById(R.id.spread_line_chart);
		abilityLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_ability);
		studyLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_study);
		dakaLayout = (LinearLayout) reportPage2View
				.findViewById(R.id.linearLayout_pie);
		dakaChart = (PieChart) reportPage2View
				.findViewById(R.id.spread_pie_chart2);
		abilityText = (TextView) reportPage2View
				.findViewById(R.id.ability_tv);

		flyImage2 = (ImageView) contentView
				.findViewById(R.id.photo1);
		photoImage2 = (ImageView) contentView
				.findViewById(R.id.photo2);
		photoWhoImage = (ImageView) contentView
				.findViewById(R.id.photo_who);
		jiaoyouOnewordText = (TextView) contentView
				.findViewById(R.id.jiaoyou_tv);
		headerText = (TextView) contentView
				.findViewById(R.id.semblance_tv);
		relationshipIntroText = (TextView) contentView
				.findViewById(R.id.relationship_intro);
		hdLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_hd);
		fgLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_fg);
		zhaijiaLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_zhaijia);
		characterLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_chacter);
		characterLayout2 = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_chacter2);
		sjLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_sj);
		jyLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_jy);
		leftLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_left);
		rightLayout = (LinearLayout) contentView
				.findViewById(R.id.linearLayout_right);
		communicationTypeText = (TextView) contentView
				.findViewById(R.id.goutong_lx);
		homeDecorText = (TextView) contentView
				.findViewById(R.id.zhaijia_zs);
		takeText= (TextView) contentView
				.findViewById(R.id.take_tv);
		baijiaIntroText= (TextView) contentView
				.findViewById(R.id.baijia_tv);
		socialAbilityText= (TextView) contentView
				.findViewById(R.id.shejiao_nl);
		moodViolenceView= contentView
				.findViewById(R.id.baoli);
		antiAbuseView= contentView
				.findViewById(R.id.fanzao);
		antiAbuseImage= (ImageView) contentView
				.findViewById(R.id.baozao_img);
		interpretButton3= (TextView) contentView
				.findViewById(R.id.jiema_btn);
		relationButton3 = (TextView) contentView
				.findViewById(R.id.baogao_btn);
		addressBookButton2 = (TextView) contentView
				.findViewById(R.id.save_btn);

		lookAllLiunianText = (TextView) reportPage4View
				.findViewById(R.id.look_all_ln_tv);
		interpretButton4 = (TextView) reportPage4View
				.findViewById(R.id.jiema_btn);
		relationButton2 = (TextView) reportPage4View
				.findViewById(R.id.baogao_btn);
		addressBookButton1 = (TextView) reportPage4View
				.findViewById(R.id.save_btn);
		// The four save buttons always change together. They show only when mode is 1,
		// AppConfig.saveDisabled is false and fromSource is not "AddressBook". Any other mode
		// hides them all.
		if (mode==1) {
			// equals is called on the literal, so a null fromSource counts as not coming from the
			// address book and does not throw.
			if (AppConfig.saveDisabled || "AddressBook".equals(fromSource)) {
				addressBookButton4.setVisibility(View.GONE);
				addressBookButton3.setVisibility(View.GONE);
				addressBookButton2.setVisibility(View.GONE);
				addressBookButton1.setVisibility(View.GONE);
			} else {
				addressBookButton4.setVisibility(View.VISIBLE);
				addressBookButton3.setVisibility(View.VISIBLE);
				addressBookButton2.setVisibility(View.VISIBLE);
				addressBookButton1.setVisibility(View.VISIBLE);
			}
		}else{
			addressBookButton4.setVisibility(View.GONE);
			addressBookButton3.setVisibility(View.GONE);
			addressBookButton2.setVisibility(View.GONE);
			addressBookButton1.setVisibility(View.GONE);
		}

		liunianTitleText = (TextView) reportPage4View
				.findViewById(R.id.liunian_tv);
		liunianIntroText = (TextView) reportPage4View
				.findViewById(R.id.liunian_intro);
		changeText = (TextView) reportPage4View
				.findViewById(R.id.change_tv);
		healthText = (TextView) reportPage4View
				.findViewById(R.id.health_tv);
		caifuText = (TextView) reportPage4View
				.findViewById(R.id.caifu_tv);
		keywordText = (TextView) reportPage4View
				.findViewById(R.id.keyword_tv);
		restrictText = (TextView) reportPage4View
				.findViewById(R.id.restrict_tv);
		colorText = (TextView) reportPage4View
				.findViewById(R.id.color_tv);
		flyImage = (ImageView) reportPage4View
				.findViewById(R.id.fly_img);
		// flyImage shows the scaled bitmap. flyHeight below is read from a second loadScaledBitmap
		// call on the same drawable.
		flyImage.setImageBitmap(loadScaledBitmap(R.drawable.flybg));

		northWestText2 = (TextView) reportPage4View
				.findViewById(R.id.nw2);
		northText = (TextView) reportPage4View
				.findViewById(R.id.n);
		northEastText1 = (TextView) reportPage4View
				.findViewById(R.id.ne1);
		northWestText1 = (TextView) reportPage4View
				.findViewById(R.id.nw1);
		northEastText2 = (TextView) reportPage4View
				.findViewById(R.id.ne2);
		westText = (TextView) reportPage4View
				.findViewById(R.id.w);
		eastText = (TextView) reportPage4View
				.findViewById(R.id.e);
		southWestText2 = (TextView) reportPage4View
				.findViewById(R.id.sw2);
		southEastText1 = (TextView) reportPage4View
				.findViewById(R.id.se1);
		southWestText1 = (TextView) reportPage4View
				.findViewById(R.id.sw1);
		southEastText2 = (TextView) reportPage4View
				.findViewById(R.id.se2);
		centerText = (TextView) reportPage4View
				.findViewById(R.id.x);
		southText = (TextView) reportPage4View
				.findViewById(R.id.s);
		// This is the pixel height of the scaled bitmap, not of the ImageView, which is not yet
		// laid out while initViews runs.
		flyHeight = loadScaledBitmap(R.drawable.flybg)
				.getHeight();
		// These calls place thirteen labels around the diagram. The first number grows eastward
		// and the second southward: west sits at 48 and east at 325, north at 65 and south at 295.
		// The centre at (185, 180) lies on the same column as north and south.
		setDiagramView3(northWestText2, 105 ,75);
		setDiagramView3(northText, 185 ,65);
		setDiagramView3(northEastText1, 265 ,75);
		setDiagramView3(northWestText1, 60 ,125);
		setDiagramView3(northEastText2, 305 ,125);
		setDiagramView3(westText, 48 ,185);
		setDiagramView3(eastText, 325 ,185);
		setDiagramView3(southWestText2, 60 ,240);
		setDiagramView3(southEastText1, 310 ,240);
		setDiagramView3(southWestText1, 105 ,290);
		setDiagramView3(southEastText2, 265 ,290);
		setDiagramView3(centerText, 185 ,180);
		setDiagramView3(southText, 185 ,295);
		diagramFrame = (FrameLayout) reportPage4View
				.findViewById(R.id.relativeLayout);
		liunianLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_ln);
		syLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_sy);
		gqLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_gq);
		flyLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_fly);
		nlLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_nl);
		jcLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_jc);
		introLayout = (LinearLayout) reportPage4View
				.findViewById(R.id.linearLayout_intro);
		redView = reportPage4View.findViewById(R.id.red_view);
		redView2 = reportPage4View.findViewById(R.id.red_view2);
		orangeView = reportPage4View
				.findViewById(R.id.cheng_view);
		orangeView2 = reportPage4View
				.findViewById(R.id.cheng_view2);
		yellowView = reportPage4View
				.findViewById(R.id.yellow_view);
		yellowView2 = reportPage4View
				.findViewById(R.id.yellow_view2);
		greenView = reportPage4View
				.findViewById(R.id.green_view);
		greenView2 = reportPage4View
				.findViewById(R.id.green_view2);
		cyanView = reportPage4View
				.findViewById(R.id.qing_view);
		cyanView2 = reportPage4View
				.findViewById(R.id.qing_view2);
		blueView = reportPage4View
				.findViewById(R.id.blue_view);
		blueView2 = reportPage4View
				.findViewById(R.id.blue_view2);
		purpleView = reportPage4View
				.findViewById(R.id.zi_view);
		purpleView2 = reportPage4View
				.findViewById(R.id.zi_view2);
		goldView = reportPage4View
				.findViewById(R.id.jin_view);
		goldView2 = reportPage4View
				.findViewById(R.id.jin_view2);
		whiteView = reportPage4View
				.findViewById(R.id.white_view);
		whiteView2 = reportPage4View
				.findViewById(R.id.white_view2);
		liunianPieChart = (PieChart) reportPage4View
				.findViewById(R.id.spread_pie_chart);
		relationText = (TextView) reportPage4View
				.findViewById(R.id.relation_tv);
		codeText = (TextView) reportPage4View
				.findViewById(R.id.code_tv);
		liunianCodeText = (TextView) reportPage4View
				.findViewById(R.id.liunian_code_tv);
		holoImage = (ImageView) reportPage4View
				.findViewById(R.id.countreport_photo_img);
		holoImage.setImageBitmap(loadScaledBitmap(R.drawable.holographic_energy_pic));

		keywordAText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_a_tv);
		keywordBText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_b_tv);
		keywordCText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_c_tv);
		keywordDText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_d_tv);
		keywordEText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_e_tv);
		keywordFText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_f_tv);
		keywordGText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_g_tv);
		keywordHText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_h_tv);
		keywordIText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_i_tv);
		keywordJText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_j_tv);
		// The k and o keyword slots are held in infoView and detailText, so the keyword fields run
		// from A to X without K and O.
		infoView = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_k_tv);
		keywordLText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_l_tv);
		keywordMText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_m_tv);
		keywordNText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_n_tv);
		detailText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_o_tv);
		keywordPText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_p_tv);
		keywordQText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_q_tv);
		keywordRText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_r_tv);
		keywordSText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_s_tv);
		keywordTText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_t_tv);
		keywordUText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_u_tv);
		keywordVText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_v_tv);
		keywordWText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_w_tv);
		keywordXText = (TextView) reportPage4View
				.findViewById(R.id.countreport_keyword_x_tv);
		// As with flyHeight, this is the pixel height of the scaled bitmap, not of holoImage.
		holoPicHeight = loadScaledBitmap(R.drawable.holographic_energy_pic).getHeight();

		// These calls place twenty-four keyword labels over holoImage. By the second number they
		// form rows: eight at 580, four at 490, two at 380, one at 260, six at 200 spread from 0
		// to 500, two at 100 and one at 35.
		setDiagramView2(keywordAText, 100, 580);
		setDiagramView2(keywordBText, 140, 580);
		setDiagramView2(keywordCText, 190, 580);
		setDiagramView2(keywordDText, 230, 580);
		setDiagramView2(keywordEText, 315, 580);
		setDiagramView2(keywordFText, 355, 580);
		setDiagramView2(keywordGText, 410, 580);
		setDiagramView2(keywordHText, 440, 580);
		setDiagramView2(keywordIText, 129, 490);
		setDiagramView2(keywordJText, 200, 490);
		setDiagramView2(infoView, 328, 490);
		setDiagramView2(keywordLText, 428, 490);
		setDiagramView2(keywordMText, 168, 380);
		setDiagramView2(keywordNText, 368, 380);
		setDiagramView2(detailText, 248, 260);
		setDiagramView2(keywordPText, 295, 100);
		setDiagramView2(keywordQText, 208, 100);
		setDiagramView2(keywordRText, 250, 35);
		setDiagramView2(keywordSText, 0, 200);
		setDiagramView2(keywordTText, 500, 200);
		setDiagramView2(keywordUText, 350, 200);
		setDiagramView2(keywordVText, 408, 200);
		setDiagramView2(keywordWText, 148, 200);
		setDiagramView2(keywordXText, 98, 200);

		// Switching pages loads the page's report if it is missing and highlights its tab
		viewPager.c(new ViewPager.i_2() {

			@Override
			public void a(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void b(int value) {
			}

			// Page numbers outside 0 to 3 match no branch and change nothing. Each branch moves
			// the pager and resets its height for that page, then sets the container, the scroll
			// position and the tab colours, in that order.
			@Override
			public void c(int page) {

				if (page == 0) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(0);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(0);
					// A null report hides the container and starts this page's fetch. A report
					// already held shows the container at once with no new request. Every branch
					// follows the same rule.
					if (V9CountReportVipActivity.getReport1(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson();
					}else{
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					// The scroll target is header height plus tab height plus 201, the same for
					// all four pages. For example, a header of 300 and tabs of 120 scroll to y =
					// 621.
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTabHeight(V9CountReportVipActivity.this) + 201);
					// The selected tab takes its page colour: #6888F7, #FB762B, #B979D8 and
					// #249566 for pages 0 to 3. The other three go back to #333333. All four are
					// set each time, so an earlier highlight never stays.
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#6888F7"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					return;
				}
				if (page == 1) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(1);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(1);
					if (V9CountReportVipActivity.getReport2(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson2();
					}else{
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTabHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#FB762B"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					return;
				}
				if (page == 2) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(2);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(2);
					if (V9CountReportVipActivity.getReport3(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson3();
					}else{
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTabHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#B979D8"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					return;
				}
				// This last branch needs no return because nothing follows it.
				if (page == 3) {
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).setCurrentItem(3);
					V9CountReportVipActivity.getViewPager(V9CountReportVipActivity.this).resetHeight(3);
					if (V9CountReportVipActivity.getReport4(V9CountReportVipActivity.this) == null) {
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
						V9CountReportVipActivity.this.fetchJson4();
					}else{
						V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
					}
					V9CountReportVipActivity.getScrollView(V9CountReportVipActivity.this).scrollTo(
							0,
							V9CountReportVipActivity.getHeaderHeight(V9CountReportVipActivity.this)
									+ V9CountReportVipActivity.getTabHeight(V9CountReportVipActivity.this) + 201);
					V9CountReportVipActivity.getTabText1(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText2(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText3(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#333333"));
					V9CountReportVipActivity.getTabText4(V9CountReportVipActivity.this).setTextColor(Color.parseColor("#249566"));
				}
			}
		});
	}

}
