package net.syrivik.mima96.activity.cp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import app.util.AuthRequest;
import app.util.UrlBuilder;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import httpcore.HttpResponse;
import httpcore.RetrySettings;
import httpimage.BitmapRequest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.zx.V9ZxGuideListActivity;
import net.syrivik.mima96.domain.ReportNew;
import net.syrivik.mima96.domain.ReportVip2;
import net.syrivik.mima96.domain.ReportVip3;
import net.syrivik.mima96.domain.ReportVip4;

import org.apache.commons.lang.StringUtils;
import org.json.JSONObject;

public class V9CountReportVipActivity extends Activity implements View.OnClickListener {
    /**
     * This is used as the log tag in onClick.
     */
    public String className = getClass().getSimpleName();
    public Context context;
    public ProgressBar progressBar;
    public TextView actionLabel, birthdayLabel, headerText, countLabel, descriptionLabel, detailText, summaryText, nameLabel;
    public TextView secondDescriptionLabel, secondCountLabel, messageText, errorText;
    public int screenWidth, screenHeight;
    public ImageView reportImage;

    //性格
    public void fetchJson() {
        progressBar.setVisibility(View.VISIBLE);
        // The date goes into the path unpadded, e.g. 1990/3/7, unlike the padded birthday used for
        // the download link.
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_personality/" + reportId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);

        Log.i("url", url);
        new AuthRequest(context, 0, url, "cp_report_personality", false) {
            @Override
            public void onMySuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    // Fields in data with no matching property are ignored rather than failing the
                    // parse.
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    // getInt throws when "code" is missing or not numeric, which sends the
                    // response down the catch path and hides the report views.
                    int code = jsonObject.getInt("code");
                    // Only code 0 counts as success. Any other code just shows the server message,
                    // and the view visibility is left as it was.
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        // Parsing happens before any view is made visible, so a bad data object
                        // reaches the catch block with the views still hidden.
                        V9CountReportVipActivity.setReportNew(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportNew.class));

                        Log.i("result:", V9CountReportVipActivity.getReportNew(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);

                        V9CountReportVipActivity.showPersonalityReport(V9CountReportVipActivity.this);
                    } else {
                        // getString throws if "message" is absent, which also lands in the catch
                        // path.
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // On any parse failure the image, progress bar and container are hidden and
                    // the "Countreport_bean" property is cleared to an empty string.
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            // Network errors get the same reset as parse failures.
            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };

    }


    //事业
    public void fetchJson2() {
        progressBar.setVisibility(View.VISIBLE);
        // This follows the same flow as fetchJson, using the career endpoint and ReportVip2.
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_career/" + reportId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, 0, url, "cp_report_career", false) {
            @Override
            public void onMySuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip2(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip2.class));

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showCareerReport(V9CountReportVipActivity.this);

                    } else {
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }

    //感情人际关系
    public void fetchJson3() {
        progressBar.setVisibility(View.VISIBLE);
        // This follows the same flow as fetchJson, using the interpersonal endpoint and
        // ReportVip3.
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_interpersonal/" + reportId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, 0, url, "cp_report_interpersonal", false) {
            @Override
            public void onMySuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip3(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip3.class));

                        Log.i("result:", V9CountReportVipActivity.getReportVip3(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showInterpersonalReport(V9CountReportVipActivity.this);

                    } else {
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }


    //流年
    public void fetchJson4() {
        progressBar.setVisibility(View.VISIBLE);
        // This follows the same flow as fetchJson, using the liunian endpoint and ReportVip4.
        String url = "https://api.report-service.example/apiv3/app/a2i/cp/report/report_liunian/" + reportId + "/" + year + "/" + month + "/" + day;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url",url);
        new AuthRequest(context, 0, url, "cp_report_liunian", false) {
            @Override
            public void onMySuccess(String response) {
                Log.i("TAG", "onMySuccess: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    ObjectMapper objectMapper = new ObjectMapper();
                    objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject json = jsonObject.getJSONObject("data");

                        V9CountReportVipActivity.setReportVip4(V9CountReportVipActivity.this,
                                objectMapper.readValue(json.toString(), ReportVip4.class));

                        Log.i("result:", V9CountReportVipActivity.getReportVip4(V9CountReportVipActivity.this).getCode() + "号人");

                        V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                        V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);
                        V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.VISIBLE);


                        V9CountReportVipActivity.showYearlyReport(V9CountReportVipActivity.this);

                    } else {
                        Toast.makeText(V9CountReportVipActivity.getContext(V9CountReportVipActivity.this), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                    V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                    CrashApplication.getInstance().setProperty("Countreport_bean", "");
                    V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                V9CountReportVipActivity.getReportImage(V9CountReportVipActivity.this).setVisibility(View.GONE);
                V9CountReportVipActivity.getProgressBar(V9CountReportVipActivity.this).setVisibility(View.GONE);
                CrashApplication.getInstance().setProperty("Countreport_bean", "");
                V9CountReportVipActivity.getContainer(V9CountReportVipActivity.this).setVisibility(View.GONE);
            }
        };
    }

    /**
     * Both animators start at the same moment, and the set's duration replaces each animator's own
     * duration.
     */
    public final void playAnimatorsTogether(ObjectAnimator xy, ObjectAnimator alpha, int duration) {

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(xy).with(alpha);//两个动画同时开始
        animatorSet.setDuration(duration);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
            }

            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
            }
        });
        animatorSet.start();

    }

    //截取布局生成图片
    public void getBitmap() {
        // Call this only after keywordLayout has been laid out. getDrawingCache returns null for a
        // view with no size, and createBitmap would then throw.
        keywordLayout.setDrawingCacheEnabled(true);
        //获得cache(缓存)的Bitmap对象，并强制锁定当前的Bitmap对象,如果不强制的话
        //同步加载时可能获得的是空缺的Bitmap。
        Bitmap mBitmap = Bitmap.createBitmap(keywordLayout.getDrawingCache());
        //最后别忘关闭它，即Bitmap执行完毕之后。
        keywordLayout.setDrawingCacheEnabled(false);
        saveAndShowBigImage(mBitmap);
    }

    //加载网络图片
    public void loadImageFromNetwork(String IMAGE_URL, final ImageView imageView) {
        //构造函数的第三个参数maxWidth和第四个参数maxHeight
        //用来指定允许图片最大的尺寸，仅当指定的尺寸小于图片的真实尺寸时，对图片进行压缩；
        //当指定为0时，表示不进行压缩。当图片真实尺寸小于指定尺寸时，不会进行图片放大的。
        BitmapRequest mRequest = new BitmapRequest(IMAGE_URL,
                new HttpResponse.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        // Any exception while scaling, including a null bitmap, falls back to the
                        // launcher icon.
                        try {
                        WindowManager wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
                        int width = wm.getDefaultDisplay().getWidth();

                        int bw = bitmap.getWidth();//宽
                        int bh = bitmap.getHeight();//高
                        //按屏幕宽度缩放的比例
                        float scale = width / (float) bw;

                        Matrix matrix = new Matrix();
                        matrix.postScale(scale, scale);
                        Bitmap b2 = Bitmap.createBitmap(bitmap, 0, 0, bw, bh, matrix, true);
                        imageView.setImageBitmap(b2);

                    }catch (Exception e) {
                            Bitmap mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        imageView.setImageBitmap(mImage);
                    }
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new HttpResponse.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Bitmap mImage = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                        imageView.setImageBitmap(mImage);
                    }
                });
        RetrySettings retryPolicy = new RetrySettings(60000, 1, 1.0F);
        mRequest.setRetrySettings(retryPolicy);
        CrashApplication.getHttpQueue().add(mRequest);

    }

    public String phoneNumber, idCardNumber;
    public int currentTab, reportId, day, month, year;
    public String fullName;
    public int designWidth = 637;
    public int flyDesignWidth = 430;
    public String cpTitle;
    public String addressBookId, fromSource;
    public boolean popupExpanded;
    public boolean demoMode = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only request code 2 is handled; other results are ignored.
        switch (requestCode) {
            case 2:
                if (intent != null) {
                    if (intent.hasExtra("mobilephone")) {
                        phoneNumber = intent.getStringExtra("mobilephone");
                    }
                    if (intent.hasExtra("idcard")) {
                        idCardNumber = intent.getStringExtra("idcard");
                    }
                    Log.i("quanxi.dialog.tel", String.valueOf(phoneNumber));
                    Log.i("quanxi.dialog.idcard", String.valueOf(idCardNumber));
                    // A report is requested only when the phone has exactly 11 characters and the
                    // ID exactly 18. An extra missing from the result keeps the value from an
                    // earlier result.
                    if (phoneNumber != null && idCardNumber != null && phoneNumber.length() == 11 && idCardNumber.length() == 18)
                        requestReport(phoneNumber, idCardNumber);
                }
                break;

        }
    }


    public List<ImageView> popImages = new ArrayList<>();
    public ImageView closePopImage;
    public LinearLayout chartContainer, containerLayout, actionLayout;
    public LinearLayout keywordLayout;
    public View divider, bottomDivider;
    public ImageView anchorImage;
    public View bottomView;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_pop_iv:
                Log.e(className, "onClick: 保存");
                toAddressBook();

                break;
            case R.id.share_pop_iv:
                Log.e(className, "onClick: 分享");
                // In demo mode share, decrypt and download show a tip and return before doing
                // anything. Save is not gated.
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                shareImage();
                break;
            case R.id.jiema_pop_iv:
                Log.e(className, "onClick: 解密");
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                 Intent intent = new Intent(getApplicationContext(), V9ZxGuideListActivity.class);
               intent.putExtra("type", "one");
                startActivity(intent);
                break;
            case R.id.look_pop_iv:
                Log.e(className, "onClick: 下载");
                if (demoMode) {
                    Toast.makeText(context, getString(R.string.cp_demo_tip), Toast.LENGTH_SHORT).show();
                    return;
                }
                // Month and day are zero-padded and the year is not, e.g. 1990, 3, 7 gives
                // "1990-03-07".
                String birthday = year + "-" + "" + (month < 10 ? ("0" + month) : month) + "-" + (day < 10 ? ("0" + day) : day);
                String name = "";
                try {
                    // The name is URL-encoded only when it is not blank; otherwise the query
                    // carries an empty name. UTF-8 is a charset every Java platform must support,
                    // so the catch branch is not expected to run.
                    if (StringUtils.isNotBlank(fullName)) {
                        name = java.net.URLEncoder.encode(fullName, "utf-8");
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                //*** 成人报告地址 ***//
                 String url ="true".equals(CrashApplication.getInstance().getProperty("TwIP"))?
                        "https://api.report-service.example/n/app/api/um/PrintPDFReport?id=" + reportId + "&name=" + name + "&birthday=" + birthday + "&from=adult":
                        "https://api.report-service.example/n/app/api/um/PrintPDFReport?id=" + reportId + "&name=" + name + "&birthday=" + birthday + "&from=adult";
                // App parameters are appended only after the whole query string is built.
                url = UrlBuilder.appendAppParams(url);
                Log.i("url=", url);
                // The switch cases share one scope, so this reuses the intent variable declared in
                // the jiema case. It is assigned here rather than redeclared.
                intent = new Intent(getApplicationContext(), V9CpPDFWebviewActivity.class);
                // The raw fullName goes into the extra, while the URL carries the encoded form.
                intent.putExtra("name", fullName);
                intent.putExtra("birthday", birthday);
                intent.putExtra("url", url);
                startActivity(intent);
                break;
            case R.id.close_pop_iv:
                if (!popupExpanded) {
                    // Passing 0 removes the background so that only the close icon shows.
                    closePopImage.setImageDrawable(getResources().getDrawable(R.drawable.report_pop_close_icon));
                    closePopImage.setBackgroundResource(0);
                    // The height is read at click time. If anchorImage has not been laid out it is
                    // 0, and the icons then spread only by the 10 * i gap.
                    int height2 = anchorImage.getHeight();
                    for (int i = 0; i < popImages.size(); i++) {
                        popImages.get(i).setVisibility(View.VISIBLE);
                        // Each icon i rises by height2 * (i + 1) + 10 * i pixels and animates in
                        // 300 - 40 * i ms. With height2 = 100 that gives -100, -210 and -320 over
                        // 300, 260 and 220 ms. Keep popImages below eight entries: at i = 8 the
                        // duration is -20 and AnimatorSet.setDuration rejects a negative value.
                        playAnimatorsTogether(ObjectAnimator.ofFloat(popImages.get(i), "translationY", 0, -(height2 * (i+1)+i * 10)), ObjectAnimator.ofFloat(popImages.get(i), "alpha", 0, 1), 300 - 40 * i);
                    }
                } else {
                    int height2 = anchorImage.getHeight();
                    closePopImage.setImageDrawable(null);
                    closePopImage.setBackgroundResource(R.drawable.navigation_icon);
                    for (int i = 0; i < popImages.size(); i++) {
                        // Collapsing plays the same offsets in reverse and fades alpha from 1 to
                        // 0. The icons keep their VISIBLE state after the animation ends.
                        playAnimatorsTogether(ObjectAnimator.ofFloat(popImages.get(i), "translationY", -(height2 * (i+1)+i * 10), 0), ObjectAnimator.ofFloat(popImages.get(i), "alpha", 1, 0), 300 - 40 * i);
                    }
                }
                // The flag is flipped after the animations start, so it always names the state
                // being shown now.
                popupExpanded = !popupExpanded;
                break;
        }
    }

}
