package net.syrivik.mima96.activity.cp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;
import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.ObservableScrollView;
import net.syrivik.mima96.ui.WrapContentHeightViewPager;
import app.common.AppConfig;

// Report screen: binds the keyword labels, the pop-up buttons and the pager, sizes the
// header sections and decides whether the save button and the action button are shown.
public class V9CountReportVipActivity extends Activity implements View.OnClickListener{
    public ImageButton backButton;
    public ProgressBar progressBar;
    public LinearLayout contentLayout;
    public LinearLayout keywordLayout;
    public TextView lookBigText;
    public ImageView headerImage;
    public TextView headerTitle;
    public TextView hfTextA, hfTextB, errorText,dateText,hfTextF,hfTextG,hfTextH,birthdayLabel,countLabel, descriptionLabel,
					 hfTextL,hfTextM,hfTextN,hfTextO,hfTextP,hfTextQ,hfTextR,hfTextS,directionView,hfTextU,hfTextV,hfTextW,hfTextX;
    public ImageView qrCodeImage;
    public ImageView onewordImage;
    public ImageView bannerImage;
    public Button moreButton;
    public Button actionButton;
    public String fromSource;
    public int mode;
    
    public ObservableScrollView scrollView;
    public int flyWidth;
    public int flyHeight;
    public int recommendHeight;
    public int titleHeight;
    public int topHeight;
    public int reportImageHeight;
    public ImageView shareInfoImage;
    ///右下角弹出视图标识
    public ImageView anchorImage;
    public ImageView downloadPopImage;
    public ImageView decodePopImage;
    public ImageView lookPopImage;
    public ImageView savePopImage;
    public ImageView closePopImage;
    /**
     * initViews only appends to this list. Calling it twice would add every pop-up image a second
     * time.
     */
    public List<ImageView> popImages = new ArrayList<>();

    /**
     * Only index 0 is read here, so the array must not be empty.
     */
    public int[] drawableIds = {
        R.drawable.report2
    };
    public LinearLayout gxLayout;
    public LinearLayout zcLayout;
    public LinearLayout chartContainer;
    public LinearLayout nlLayout;
    public TextView gxText;
    public TextView zcText;
    public TextView rjText;
    public TextView nlText;
    
    public TextView appTitleText;
    public WrapContentHeightViewPager viewPager;
    
    public RelativeLayout recommendLayout;
    public LinearLayout topLayout;
    public LinearLayout titleLayout;


    /**初始化View*/
    public final void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.countreport_progressBar);
        contentLayout = (LinearLayout) findViewById(R.id.countreport_ll);
        keywordLayout = (LinearLayout) findViewById(R.id.countreport_keyword_ll);
        lookBigText = (TextView) findViewById(R.id.look_big_tv);
        bannerImage = (ImageView) findViewById(R.id.countreport_report_img);
        moreButton = (Button) findViewById(R.id.countreport_report_more);
        actionButton=(Button) findViewById(R.id.qxreport_btn);
        onewordImage=(ImageView) findViewById(R.id.code_des);
        headerImage = (ImageView) findViewById(R.id.countreport_photo_img);
        headerImage.setImageBitmap(loadScaledBitmap(drawableIds[0]));

        hfTextA = (TextView) findViewById(R.id.countreport_keyword_a_tv);
        hfTextB = (TextView) findViewById(R.id.countreport_keyword_b_tv);
        headerTitle = (TextView) findViewById(R.id.countreport_keyword_c_tv);
        errorText = (TextView) findViewById(R.id.countreport_keyword_d_tv);
        dateText=(TextView) findViewById(R.id.countreport_keyword_e_tv);
        hfTextF=(TextView) findViewById(R.id.countreport_keyword_f_tv);
        hfTextG=(TextView) findViewById(R.id.countreport_keyword_g_tv);
        hfTextH=(TextView) findViewById(R.id.countreport_keyword_h_tv);
        birthdayLabel=(TextView) findViewById(R.id.countreport_keyword_i_tv);
        countLabel=(TextView) findViewById(R.id.countreport_keyword_j_tv);
        descriptionLabel=(TextView) findViewById(R.id.countreport_keyword_k_tv);
        hfTextL=(TextView) findViewById(R.id.countreport_keyword_l_tv);
        hfTextM=(TextView) findViewById(R.id.countreport_keyword_m_tv);
        hfTextN=(TextView) findViewById(R.id.countreport_keyword_n_tv);
        hfTextO=(TextView) findViewById(R.id.countreport_keyword_o_tv);
        hfTextP=(TextView) findViewById(R.id.countreport_keyword_p_tv);
        hfTextQ=(TextView) findViewById(R.id.countreport_keyword_q_tv);
        hfTextR=(TextView) findViewById(R.id.countreport_keyword_r_tv);
        hfTextS=(TextView) findViewById(R.id.countreport_keyword_s_tv);
        directionView=(TextView) findViewById(R.id.countreport_keyword_t_tv);
        hfTextU=(TextView) findViewById(R.id.countreport_keyword_u_tv);
        hfTextV=(TextView) findViewById(R.id.countreport_keyword_v_tv);
        hfTextW=(TextView) findViewById(R.id.countreport_keyword_w_tv);
        hfTextX=(TextView) findViewById(R.id.countreport_keyword_x_tv);
        qrCodeImage=(ImageView) findViewById(R.id.qrcode_img);

        // reportImageHeight comes from the same drawable as the header image, so the stored height
        // matches what headerImage shows.
        Bitmap d =loadScaledBitmap(drawableIds[0]);
        reportImageHeight =d.getHeight();

        // place the keyword labels and the QR code on the diagram
        setDiagramView(hfTextA, 220, 375);
        setDiagramView(hfTextB, 240, 375);
        setDiagramView(headerTitle, 260, 375);
        setDiagramView(errorText, 275, 375);
        setDiagramView(dateText, 315, 375);
        setDiagramView(hfTextF, 340, 375);
        setDiagramView(hfTextG, 360, 375);
        setDiagramView(hfTextH, 380, 375);
        setDiagramView(birthdayLabel,229,342);
        setDiagramView(countLabel,266,342);
        setDiagramView(descriptionLabel,328,342);
        setDiagramView(hfTextL,368,342);
        setDiagramView(hfTextM,266,290);
        setDiagramView(hfTextN,328,290);
        setDiagramView(hfTextO,297,225);
        setDiagramView(hfTextP,328,155);
        setDiagramView(hfTextQ,266,155);
        setDiagramView(hfTextR,297,120);
        setDiagramView(hfTextS,160,195);
        setDiagramView(directionView,440,195);
        setDiagramView(hfTextU,350,195);
        setDiagramView(hfTextV,390,195);
        setDiagramView(hfTextW,240,195);
        setDiagramView(hfTextX,210,195);
        setDiagramView(qrCodeImage,470,470);
        shareInfoImage =(ImageView) findViewById(R.id.share_infor);

        viewPager=(WrapContentHeightViewPager)findViewById(R.id.viewpager);
        gxLayout=(LinearLayout)findViewById(R.id.linearLayout_gx);
        zcLayout=(LinearLayout)findViewById(R.id.linearLayout_zc);
        chartContainer=(LinearLayout)findViewById(R.id.linearLayout_rj);
        nlLayout=(LinearLayout)findViewById(R.id.linearLayout_nl);
        
        gxText=(TextView)findViewById(R.id.gx_tv);
        zcText=(TextView)findViewById(R.id.zc_tv);
        rjText=(TextView)findViewById(R.id.rj_tv);
        nlText=(TextView)findViewById(R.id.nl_tv);
        recommendLayout = (RelativeLayout) findViewById(R.id.rl_recommend);
        appTitleText=(TextView) findViewById(R.id.txtAppTitle);
        appTitleText.setText(getString(R.string.cp_talent_report));
        
        scrollView=(ObservableScrollView) findViewById(R.id.scrollView);

        topLayout=(LinearLayout)findViewById(R.id.linearLayout_top);
        titleLayout=(LinearLayout)findViewById(R.id.linearLayout_title);

        // A size-0 UNSPECIFIED spec lets each layout report its full wanted height. No layout pass
        // has run yet, so getHeight() would still return 0 at this point.
        int w = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
                int h = View.MeasureSpec.makeMeasureSpec(0,   
                View.MeasureSpec.UNSPECIFIED);   
                // The same pair of specs is reused for all three layouts, and each one is measured
                // before its height is read.
                recommendLayout.measure(w, h);   
                titleLayout.measure(w, h);
                topLayout.measure(w, h);
                recommendHeight =recommendLayout.getMeasuredHeight(); 
                titleHeight=titleLayout.getMeasuredHeight();
                topHeight=topLayout.getMeasuredHeight();
                Log.i("height1=",recommendHeight+"---"+titleHeight+"---"+topHeight);
                
                // The three heights are already stored when initViews2 runs, so it can read them.
                initViews2();
                
        anchorImage = (ImageView) findViewById(R.id.share_pop_iv);
        anchorImage.setOnClickListener(this);
        downloadPopImage = (ImageView) findViewById(R.id.down_pop_iv);


		/** 其他按钮的事件处理*/
        lookPopImage =(ImageView) findViewById(R.id.look_pop_iv);
        lookPopImage.setOnClickListener(this);
        decodePopImage =(ImageView) findViewById(R.id.jiema_pop_iv);
        decodePopImage.setOnClickListener(this);
        closePopImage =(ImageView) findViewById(R.id.close_pop_iv);
        closePopImage.setOnClickListener(this);
        // The list order is look, decode, then save only when its check passes, and anchor always
        // last.
        popImages.add(lookPopImage);
        popImages.add(decodePopImage);
		/** 收藏按钮的事件处理*/
		if(!AppConfig.flagI){
			// Calling equals on the literal keeps a null fromSource from throwing; null counts as
			// "not AddressBook".
			if(!"AddressBook".equals(fromSource)){
				if(mode==1){
					savePopImage =(ImageView) findViewById(R.id.save_pop_iv);
					savePopImage.setOnClickListener(this);
					popImages.add(savePopImage);
				}
	        }
		}
        popImages.add(anchorImage);
        if(mode!=2){
	        if("AddressBook".equals(fromSource)){
			}
        }
        		
		// the action button is shown only when the stored "isvalid" flag is set
        Boolean isvalid=false;
        // A missing "isvalid" key reads as false, so the action button stays hidden until the flag
        // has been stored as true.
        SharedPreferences sp = this.getSharedPreferences("quanxi",MODE_PRIVATE);
        if(sp!=null){
        	isvalid=sp.getBoolean("isvalid", false);
        }
		if(isvalid){
			actionButton.setVisibility(View.VISIBLE);
		}else{
			// GONE rather than INVISIBLE, so the hidden button takes no space in the layout.
			actionButton.setVisibility(View.GONE);
		}
		
    }

}
