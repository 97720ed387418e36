/*
 * Shows a detail screen for one entry, using data passed in the intent: a serialized CfBean under
 * "top" and the strings "img" and "title". onCreate reads these extras, inflates the layout, and
 * calls initViews, bundleEvent and initData in that order. initData picks one of nine background
 * pictures by the "img" value, fills the text views from the bean, and then shows the content.
 * getResources is overridden to force the font scale to 1, so text sizes ignore the system
 * font-size setting.
 */
package net.syrivik.mima96.activity.report;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import util.StatusBarHelper;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.CfBean;

import app.common.ImageRecycler;

public class CountReportTopMoreActivity extends Activity {
    public CfBean cfBean;
    public ImageButton backButton;
    public LinearLayout contentLayout;
    public TextView negativeText;
    public TextView positiveText;
    public TextView advantageText;
    public TextView disadvantageText;
    public TextView personalityText;
    public TextView tryingToChangeText;
    public TextView threeCharacterPrimerText;
    public ImageView imageView;
    public TextView countText;
    public String imageCode;
    public String title;
    public int pageIndex;

    /**
     * Indexed by the image code minus one, so code "1" uses index 0 and code "9" uses index 8.
     */
    public int[] backgroundIds = new int[]{R.drawable.bg_num_big_01, R.drawable.bg_num_big_02,
            R.drawable.bg_num_big_03, R.drawable.bg_num_big_04,
            R.drawable.bg_num_big_05, R.drawable.bg_num_big_06,
            R.drawable.bg_num_big_07, R.drawable.bg_num_big_08,
            R.drawable.bg_num_big_09};
    public ProgressBar progressBar;

    public String className = this.getClass().getSimpleName();
    public Context context = this;

    /**
     * Scales the decoded drawable by the same factor on both axes so its width equals the display
     * width. For example, a 540x300 bitmap on a 1080-wide display becomes 1080x600. The result is
     * an immutable ARGB_4444 copy.
     */
    public final Bitmap loadScaledBitmap(int resId) {
        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        int screenW = wm.getDefaultDisplay().getWidth();

        Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        int imageW = bm.getWidth();
        int imageH = bm.getHeight();
        float scaleW = ((float) screenW) / imageW;
        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);
        Bitmap newBm = Bitmap.createBitmap(bm, 0, 0, imageW, imageH, matrix, true);

        return newBm.copy(Bitmap.Config.ARGB_4444, false);
    }

    /**
     * The progress bar is made visible here and hidden again at the end of initData, which runs
     * right after in onCreate.
     */
    public final void initViews() {
        contentLayout = (LinearLayout) findViewById(R.id.countreport_top_ll);

        progressBar = (ProgressBar) findViewById(R.id.countreport_top_progressBar);
        progressBar.setVisibility(View.VISIBLE);
        backButton = (ImageButton) findViewById(R.id.countreport_top_more_back_btn);
        positiveText = (TextView) findViewById(R.id.countreport_top_more_position_tv);
        negativeText = (TextView) findViewById(R.id.countreport_top_more_negative_tv);
        advantageText = (TextView) findViewById(R.id.countreport_top_more_advantage_tv);
        disadvantageText = (TextView) findViewById(R.id.countreport_top_more_disadvantage_tv);
        personalityText = (TextView) findViewById(R.id.countreport_top_more_personality_tv);
        tryingToChangeText = (TextView) findViewById(R.id.countreport_top_more_tryingtochange_tv);
        threeCharacterPrimerText = (TextView) findViewById(R.id.countreport_top_more_threecharacterprimer_tv);
        imageView = (ImageView) findViewById(R.id.countreport_top_more_img);
        countText = (TextView) findViewById(R.id.countreport_top_more_tv);
    }

    public void bundleEvent() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Every resource lookup goes through here. If the current fontScale is not 1, for example 1.3,
     * it is set to 1 on the shared Configuration and applied with updateConfiguration, so sp-sized
     * text renders at default size.
     */
    @Override
    public Resources getResources() {

        Resources res = super.getResources();
        Configuration config;
        if (res != null) {
            config = res.getConfiguration();
            if (config != null) {
                if (config.fontScale != 1) {//non-default
                    config.fontScale = 1;
                    res.updateConfiguration(config, res.getDisplayMetrics());
                }
            }
        }

        return res;
    }

    public void initData() {
        // A null imageCode throws NullPointerException in a String switch, and any value other
        // than "1" to "9" leaves the image unset.
        switch (imageCode) {
            case "1":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[0]));
                break;
            case "2":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[1]));
                break;
            case "3":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[2]));
                break;
            case "4":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[3]));
                break;
            case "5":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[4]));
                break;
            case "6":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[5]));
                break;
            case "7":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[6]));
                break;
            case "8":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[7]));
                break;
            case "9":
                imageView.setImageBitmap(loadScaledBitmap(backgroundIds[8]));
                break;
        }
        // Requires cfBean to be non-null, which means the "top" extra must be present.
        positiveText.setText(cfBean.getPositiveDesc());
        negativeText.setText(cfBean.getNegativeDesc());
        advantageText.setText(cfBean.getAdvantageDesc());
        disadvantageText.setText(cfBean.getDisAdvantageDesc());
        personalityText.setText(cfBean.getPersonalityDesc());
        tryingToChangeText.setText(cfBean.getTryingToChangeDesc());
        threeCharacterPrimerText.setText(cfBean.getThreeCharacterPrimer());
        // For example, imageCode "3" and title "T" give "3", then the people string, then two
        // spaces, then "T".
        countText.setText(imageCode + getString(R.string.people) + "  " + title);
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras are read before setContentView; a missing extra gives null here.
        cfBean = (CfBean) getIntent().getSerializableExtra("top");
        imageCode = getIntent().getStringExtra("img");
        title = getIntent().getStringExtra("title");

        setContentView(R.layout.countreport_top_more);
        StatusBarHelper.setStatusBar(this, true);

        initViews();
        bundleEvent();
        initData();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ImageRecycler.recycle(imageView);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the start and stop of this activity to the Countly SDK, so onStart and onStop
        // must stay paired.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }
}
