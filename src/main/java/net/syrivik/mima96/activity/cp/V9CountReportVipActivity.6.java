package net.syrivik.mima96.activity.cp;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import com.github.mikephil.charting.charts.LineChart;

import app.util.DateUtils;
import app.util.ImageUtil;

import qrcode.QrCodeUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import app.imagepreview.ImagePickerParams;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;

/**
 *  VIP版报告
 */
public class V9CountReportVipActivity extends Activity  implements View.OnClickListener {
    public String className = getClass().getSimpleName();
    public Context context;


    /**
     * This is the reference width for scaling. The QR code is 180 pixels wide at this width.
     */
    public int designWidth = 637;
    public int designHeight = 608;


    public String fromSource;
    public int intS;
    public int intT;
    public String addressBookId;
    public String baseUrl;

    public TextView errorText;
    public TextView dateText;
    public TextView birthdayLabel;
    public TextView countLabel;
    public TextView descriptionLabel;
    public TextView directionView;
    public TextView checkInInfoText;
    public TextView responsibilityText;
    public TextView textC2;
    public LineChart lineChart;
    public TextView careerDirectionText;
    public TextView bliedText;
    public TextView careerTodoText;

    public TextView headerText;
    public TextView noteText;
    public TextView hfTextA;
    public TextView hfTextB;
    public TextView headerTitle;

    public TextView hfTextF;
    public TextView hfTextG;
    public TextView hfTextH;
    public TextView hfTextL;
    public TextView hfTextM;
    public TextView hfTextN;
    public TextView hfTextO;
    public TextView hfTextP;
    public TextView hfTextQ;
    public TextView hfTextR;
    public TextView hfTextS;
    public TextView hfTextU;
    public TextView hfTextV;
    public TextView hfTextW;
    public TextView hfTextX;

    public ReportNew reportNew;
    public ReportVip2 reportVip2;
    public ReportVip3 reportVip3;
    public ReportVip4 reportVip4;

    public int columnCount;
    public int holoPicHeight;
    public LinearLayout layoutP0;
    public LinearLayout layoutW0;
    public LinearLayout insideLayout;
    public LinearLayout heartLayout;
    public LinearLayout dakaLayout;
    public LinearLayout abilityLayout;
    public LinearLayout layoutH2;
    public LinearLayout animalLayout;
    public LinearLayout containerLayout;
    public ArrayList<View> viewList;


    public TextView lifeClassText;
    public TextView unlikeText;
    public TextView blindText;
    public TextView animalIntroText;
    public TextView powerIntroText;
    public TextView abilityText;
    public TextView studyIntroText;
    public ImageView iceImage;
    public ImageView beselfImage;
    public ImageView qrImage;
    public ImageView onewordImage;
    public ImageView bannerImage;


    public FileOutputStream outputStream;
    public View bottomView;
    public View divider;
    public ProgressBar progressBar;

    /**
     * Fills the report views from reportNew: images chosen by code, the radar, personality and
     * intro lists, the header texts, the referral QR code and the animal score rows. reportNew and
     * its getHf() must be non-null.
     */
    public final void bindNewReport() {
        // Codes 1 to 9 each load the matching set of images. Any other code loads none, and the
        // views keep whatever they showed before.
        switch (reportNew.getCode()) {
            case 1:
                loadImageFromNetwork(baseUrl + "/oneword/1.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/1.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/1.png",bannerImage);
                break;
            case 2:
                loadImageFromNetwork(baseUrl + "/oneword/2.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/2.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/2.png",bannerImage);
                break;
            case 3:
                loadImageFromNetwork(baseUrl + "/oneword/3.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/3.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/3.png",bannerImage);
                break;
            case 4:
                loadImageFromNetwork(baseUrl + "/oneword/4.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/4.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/4.png",bannerImage);
                break;
            case 5:
                loadImageFromNetwork(baseUrl + "/oneword/5.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/5.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/5.png",bannerImage);
                break;
            case 6:
                loadImageFromNetwork(baseUrl + "/oneword/6.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/6.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/6.png",bannerImage);
                break;
            case 7:
                loadImageFromNetwork(baseUrl + "/oneword/7.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/7.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/7.png",bannerImage);
                break;
            case 8:
                loadImageFromNetwork(baseUrl + "/oneword/8.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/8.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/8.png",bannerImage);
                break;
            case 9:
                loadImageFromNetwork(baseUrl + "/oneword/9.png",onewordImage);
                loadImageFromNetwork(baseUrl + "/iceberg/9.png",iceImage);
                loadImageFromNetwork(baseUrl + "/banner/9.png",bannerImage);
                break;
        }
        setupSuperpowerRadar();
        addPersonalityViews();
        // Each intro list goes into its own layout, in this fixed pairing.
        addIntroViews(reportNew.getHf().getSurface(),layoutP0);
        addIntroViews(reportNew.getHf().getOtherside(),insideLayout);
        addIntroViews(reportNew.getHf().getReason(),heartLayout);
        addIntroViews(reportNew.getHf().getTodo(),layoutW0);
        hfTextA.setText(reportNew.getHf().getA());
        hfTextB.setText(reportNew.getHf().getB());
        headerTitle.setText(reportNew.getHf().getC());
        errorText.setText(reportNew.getHf().getD());
        dateText.setText(reportNew.getHf().getE());
        hfTextF.setText(reportNew.getHf().getF());
        hfTextG.setText(reportNew.getHf().getG());
        hfTextH.setText(reportNew.getHf().getH());
        birthdayLabel.setText(reportNew.getHf().getI());
        countLabel.setText(reportNew.getHf().getJ());
        descriptionLabel.setText(reportNew.getHf().getK());
        hfTextL.setText(reportNew.getHf().getL());
        hfTextM.setText(reportNew.getHf().getM());
        hfTextN.setText(reportNew.getHf().getN());
        hfTextO.setText(reportNew.getHf().getO());
        hfTextP.setText(reportNew.getHf().getP());
        hfTextQ.setText(reportNew.getHf().getQ());
        hfTextR.setText(reportNew.getHf().getR());
        hfTextS.setText(reportNew.getHf().getS());
        directionView.setText(reportNew.getHf().getT());
        hfTextV.setText(reportNew.getHf().getV());
        hfTextU.setText(reportNew.getHf().getU());
        hfTextW.setText(reportNew.getHf().getW());
        hfTextX.setText(reportNew.getHf().getX());
        //二维码图片
        int size = (int) ((intS * 1.0f / designWidth) * 180);
        String content = "https://wx.reportapp.example/vip/?refid="+CrashApplication.getInstance().getUid();
        try {
            Bitmap logoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher, null);
            Bitmap qrBitmap = QrCodeUtil.createQrBitmap(context, content, size, size, logoBitmap);
            qrImage.setImageBitmap(qrBitmap);
        } catch (Exception e) {
            Bitmap qrBitmap = QrCodeUtil.createQrBitmap(context, content, size, size, null);
            qrImage.setImageBitmap(qrBitmap);
        }
        powerIntroText.setText(reportNew.getHf().getSuperpowerIntro());
        blindText.setText(getResources().getString(R.string.vip_report_title5) + reportNew.getHf().getBlind());
        unlikeText.setText(getResources().getString(R.string.vip_report_title6) + reportNew.getHf().getUnlike());
        lifeClassText.setText(getResources().getString(R.string.vip_report_title7) + reportNew.getHf().getLifetopic());
        loadImageFromNetwork(baseUrl + "/beself/" + reportNew.getHf().getBeself() + ".png",beselfImage);
        animalIntroText.setText(reportNew.getHf().getAnimalIntro());
        if (reportNew.getHf().getAnimalNameList() != null) {
            // The layout is cleared before rebuilding, so binding again does not duplicate rows.
            // When the list is null the whole block is skipped and the old rows stay.
            animalLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // getAnimalScoreList is read at the same index as the names, so it needs an entry for
            // every name.
            for (int i = 0; i < reportNew.getHf().getAnimalNameList().size(); i++) {
                // Inflating with the parent but without attaching gives the row its layout params.
                // The row is then added once by addView below with the shared params.
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vt1_chart, animalLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.directionView = (TextView) itemView.findViewById(R.id.title);
                holder.barView1 = itemView.findViewById(R.id.score);
                itemView.setTag(holder);
                holder.directionView.setText(reportNew.getHf().getAnimalNameList().get(i));
                setDiagramView11(holder.barView1, Float.valueOf(reportNew.getHf().getAnimalScoreList().get(i)));
                animalLayout.addView(itemView, layoutParams);
            }
        }
    }
    /**
     * Fills the VIP2 sections: check-in, talents, abilities, study, thinking model and career.
     */
    public final void bindVipReport() {
        // The header texts and the oneword and banner images come from reportVip2 only when
        // reportNew, reportVip3 and reportVip4 are all null. Otherwise those shared views keep
        // what another report set, and this method fills only the VIP2 sections below. reportVip2
        // is used without a check from here on, so it must be non-null whatever the other three
        // hold.
        if(reportNew==null&&reportVip3==null&&reportVip4==null) {
            switch (reportVip2.getCode()) {
                case 1:
                    loadImageFromNetwork(baseUrl + "/oneword/1.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/1.png",bannerImage);
                    break;
                case 2:
                    loadImageFromNetwork(baseUrl + "/oneword/2.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/2.png",bannerImage);
                    break;
                case 3:
                    loadImageFromNetwork(baseUrl + "/oneword/3.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/3.png",bannerImage);
                    break;
                case 4:
                    loadImageFromNetwork(baseUrl + "/oneword/4.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/4.png",bannerImage);
                    break;
                case 5:
                    loadImageFromNetwork(baseUrl + "/oneword/5.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/5.png",bannerImage);
                    break;
                case 6:
                    loadImageFromNetwork(baseUrl + "/oneword/6.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/6.png",bannerImage);
                    break;
                case 7:
                    loadImageFromNetwork(baseUrl + "/oneword/7.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/7.png",bannerImage);
                    break;
                case 8:
                    loadImageFromNetwork(baseUrl + "/oneword/8.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/8.png",bannerImage);
                    break;
                case 9:
                    loadImageFromNetwork(baseUrl + "/oneword/9.png",onewordImage);
                    loadImageFromNetwork(baseUrl + "/banner/9.png",bannerImage);
                    break;
            }
            hfTextA.setText(reportVip2.getHf().getA());
            hfTextB.setText(reportVip2.getHf().getB());
            headerTitle.setText(reportVip2.getHf().getC());
            errorText.setText(reportVip2.getHf().getD());
            dateText.setText(reportVip2.getHf().getE());
            hfTextF.setText(reportVip2.getHf().getF());
            hfTextG.setText(reportVip2.getHf().getG());
            hfTextH.setText(reportVip2.getHf().getH());
            birthdayLabel.setText(reportVip2.getHf().getI());
            countLabel.setText(reportVip2.getHf().getJ());
            descriptionLabel.setText(reportVip2.getHf().getK());
            hfTextL.setText(reportVip2.getHf().getL());
            hfTextM.setText(reportVip2.getHf().getM());
            hfTextN.setText(reportVip2.getHf().getN());
            hfTextO.setText(reportVip2.getHf().getO());
            hfTextP.setText(reportVip2.getHf().getP());
            hfTextQ.setText(reportVip2.getHf().getQ());
            hfTextR.setText(reportVip2.getHf().getR());
            hfTextS.setText(reportVip2.getHf().getS());
            directionView.setText(reportVip2.getHf().getT());
            hfTextV.setText(reportVip2.getHf().getV());
            hfTextU.setText(reportVip2.getHf().getU());
            hfTextW.setText(reportVip2.getHf().getW());
            hfTextX.setText(reportVip2.getHf().getX());
        }
        checkInInfoText.setText(reportVip2.getHf().getDakaIntro());
        setupDakaPieChart();
        if (reportVip2.getHf().getDakaList() != null) {
            dakaLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // setMargins takes pixels, so the 20 dp top gap is converted with dip2px first.
            layoutParams.setMargins(0, dip2px(this.context,20),0,0);
            for (int i = 0; i < reportVip2.getHf().getDakaList().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, dakaLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                itemView.setTag(holder);
                holder.title1.setText(reportVip2.getHf().getDakaList().get(i).getName()+"："+reportVip2.getHf().getDakaList().get(i).getAbility());
                dakaLayout.addView(itemView, layoutParams);
            }
        }
        responsibilityText.setText(getString(R.string.vip_report_title31));
        // getTalentList must be non-null, because size() is called with no null check.
        for (int i = 0; i < reportVip2.getHf().getTalentList().size(); i++) {
            String content;
            // The last talent gets a bare "?" and the others get "?，", so the items read as one
            // run before vip_report_title8 is appended.
            if(i== reportVip2.getHf().getTalentList().size()-1){
                content = reportVip2.getHf().getTalentList().get(i).getName() + "?";
            }else{
                content = reportVip2.getHf().getTalentList().get(i).getName() + "?，";
            }

            SpannableString spannableString = new SpannableString(content);
            // These final copies are taken inside each pass, so every span opens the dialog for
            // its own talent and not for the last one in the list.
            final String name =  reportVip2.getHf().getTalentList().get(i).getName();
            final String intro =  reportVip2.getHf().getTalentList().get(i).getIntro();
            final String direction =  reportVip2.getHf().getTalentList().get(i).getDirection();
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // 显示Dialog
                    dialog(name, intro, direction);
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // The super call keeps the default link drawing, such as the underline, before
                    // the colour is replaced.
                    ds.setColor(Color.parseColor("#FC7929")); // 设置文字颜色
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended after it, so the
            // next item and the closing string keep their own styling. The span covers the whole
            // piece, separator included, so the punctuation is clickable too.
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            responsibilityText.append(spannableString);
        }
        responsibilityText.append(getResources().getString(R.string.vip_report_title8));
        // Without LinkMovementMethod the TextView never passes taps to ClickableSpan.onClick.
        responsibilityText.setMovementMethod(LinkMovementMethod.getInstance());
        setupAbilityRadar();
        setupTalentPieChart();
        if (reportVip2.getHf().getAbilityList() != null) {
            abilityLayout.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // This top margin is 20 raw pixels, with no dp conversion.
            layoutParams.setMargins(0, 20,0,0);
            for (int i = 0; i < reportVip2.getHf().getAbilityList().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_vip_intro, abilityLayout, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                itemView.setTag(holder);
                holder.title1.setText(reportVip2.getHf().getAbilityList().get(i).getName()+"："+reportVip2.getHf().getAbilityList().get(i).getIntro());
                abilityLayout.addView(itemView, layoutParams);
            }
        }
        // Only lists of 1, 2 or 3 abilities get a summary. With 0 or more than 3, abilityText
        // keeps its previous text. getAbilityList must be non-null here even though the loop above
        // allows null.
        if (reportVip2.getHf().getAbilityList().size() == 1) {
            abilityText.setText(getResources().getString(R.string.vip_report_title9) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "");
        } else if (reportVip2.getHf().getAbilityList().size() == 2) {
            abilityText.setText(getResources().getString(R.string.vip_report_title10) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "和" +
                    reportVip2.getHf().getAbilityList().get(1).getName() + "");
        } else if (reportVip2.getHf().getAbilityList().size() == 3) {
            abilityText.setText(getResources().getString(R.string.vip_report_title11) +
                    reportVip2.getHf().getAbilityList().get(0).getName() + "、" +
                    reportVip2.getHf().getAbilityList().get(1).getName() + "和" +
                    reportVip2.getHf().getAbilityList().get(2).getName() + "");
        }
        //学习能力
        if(reportVip2.getHf().getStudyScore()!=null){
            layoutH2.removeAllViews(); // 移除之前的数据
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            // The row count comes from getStudyScore, and getStudyName is read at the same index.
            // The names list must therefore be at least as long as the scores list.
            for (int i = 0; i < reportVip2.getHf().getStudyScore().size(); i++) {
                View itemView = LayoutInflater.from(this).inflate(R.layout.count_hz_chart, layoutH2, false);
                ItemHolder holder = new ItemHolder();
                holder.title1 = (TextView) itemView.findViewById(R.id.title1);
                holder.title2 = (TextView) itemView.findViewById(R.id.title2);
                holder.contentView = itemView.findViewById(R.id.score);
                holder.hzView = itemView.findViewById(R.id.view_hz);
                itemView.setTag(holder);
                holder.title1.setText(reportVip2.getHf().getStudyName().get(i));
                holder.contentView.setBackgroundColor(Color.parseColor("#FC7929"));
                // Study rows show only the name and an orange bar. title2 is hidden, and hzView is
                // painted white.
                holder.title2.setVisibility(View.GONE);
                holder.hzView.setBackgroundColor(Color.parseColor("#ffffff"));
                Log.i("title=",holder.title1.getText().toString());
                setDiagramView2(holder.contentView,reportVip2.getHf().getStudyScore().get(i));
                layoutH2.addView(itemView, layoutParams);
            }
        }
        studyIntroText.setText(reportVip2.getHf().getStudyIntro());
        //思维模型
        styleThinkingLineChart(lineChart);
        showLineChart(reportVip2.getHf().getThinkingScore(), "", Color.parseColor("#FE9955"));
        textC2.setText(getResources().getString(R.string.vip_report_title12));
        for (int i = 0; i < reportVip2.getHf().getThinkingList().size(); i++) {
            String content;
            // Thinking names are joined with "，" only, without the "?" used for talents.
            if(i== reportVip2.getHf().getThinkingList().size()-1){
                content = reportVip2.getHf().getThinkingList().get(i).getName();
            }else{
                content = reportVip2.getHf().getThinkingList().get(i).getName() + "，";
            }

            final String name =  reportVip2.getHf().getThinkingList().get(i).getName();
            final String intro =  reportVip2.getHf().getThinkingList().get(i).getIntro();
            SpannableString spannableString = new SpannableString(content);
            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    // 显示Dialog
                    dialog(name, intro, "");
                }
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(Color.parseColor("#FC7929")); // 设置文字颜色
                }
            };
            spannableString.setSpan(clickableSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textC2.append(spannableString);
        }
        textC2.append(getResources().getString(R.string.vip_report_title13));
        textC2.setMovementMethod(LinkMovementMethod.getInstance());
        //职业发展
        careerDirectionText.setText(reportVip2.getHf().getCareerDirection());
        // String concatenation turns a null value into the text "null" after the title.
        bliedText.setText(getResources().getString(R.string.vip_report_title14) + reportVip2.getHf().getCareerBlind());
        careerTodoText.setText(getResources().getString(R.string.vip_report_title15) + reportVip2.getHf().getCareerTodo());
    }


    /**
     * 保存图片并查看大图
     * @param bitmap
     */
    public final void saveAndShowBigImage(Bitmap bitmap) {
        File mPictureFile;
        String uId = DateUtils.generateUniqueId(4);
        // The file name is appended straight to the directory string, so that string must end with
        // a separator.
        mPictureFile = new File(ImageUtil.getExternalPicturesDir(context) + "bigreport"+uId+".jpg");
        try {
            outputStream = new FileOutputStream(mPictureFile);
            // The bytes written are PNG whatever the file extension says. PNG is lossless, so the
            // quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            ImagePickerParams params = new ImagePickerParams();
            params.setPosition(0);
            params.setFlag(Boolean.TRUE);
            Log.i("path=",mPictureFile.getPath());
            List<String> paths = new ArrayList<>();
            paths.add("file://"+mPictureFile.getPath());
            params.setPaths(paths);
            ImageUtil.startImagePager(context, params);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the partly written file is removed and a toast is shown.
            mPictureFile.delete();
            Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
        }finally {
            try {
                outputStream.flush();
                outputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(context, "查看大图失败，稍后再试", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * The holder is kept as the row's tag. Each row type fills only the fields it uses: animal
     * rows use directionView and barView1, intro rows use title1, and study rows use title1,
     * title2, contentView and hzView.
     */
    public static class ItemHolder {
        public TextView title1;
        public TextView title2;
        public TextView directionView;
        public View contentView;
        public View barView1;
        public View barView2;
        public View barView3;
        public View barView4;
        public View hzView;
    }


}
