/*
 * Builds a share poster from the JSON in the "data" intent extra: a template background, a
 * thumbnail, a QR code and two text lines, laid out from coordinates designed for a
 * 1080-pixel-wide screen and scaled to the real screen width. fetchJson adds a row of alternative
 * thumbnails from the server, and tapping one swaps its "path" image into the poster; the camera
 * picker result can also replace it. Share and save both store their intent in pendingAction and
 * then go through checkStoragePermission. Once permission is granted, getBitmap captures
 * drawingLayout and inserts it into MediaStore. For share, the saved file path is passed to
 * ShareCommonImgActivity, along with a second Line-specific capture when the type is "invite" and
 * the application's isOverseaIp property is true.
 */
package net.syrivik.mima96.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import app.enums.ModuleType;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.LocaleUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;

import qrcode.QrCodeUtil;

import ly.count.android.sdk.Countly;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareChangeActivity extends AppCompatActivity {

    /**
     * Used as the log tag by the save methods and by the fetchJson success callback.
     */
    public String tag = this.getClass().getSimpleName(); //获取当前类的类名
    public LinearLayout container, saveView, shareView,selectCameraView;
    public Context context;
    /**
     * fetchJson's success callback appends each entry of the response "list" here, and the
     * thumbnail row is rebuilt from the whole list each time.
     */
    public List<JSONObject> items = new ArrayList<>();
    public ImageLoader imageLoader = ImageLoader.getInstance();
    public ImageLoadingListener imageOptions = new FadeInDisplayListener();
    public String dataJson, type;
    /**
     * thumbWidth and thumbHeight are design-space sizes from shareType; screenWidth is the display
     * width in pixels and is the numerator of every /1080 scaling in initData.
     */
    public int thumbWidth, thumbHeight, screenWidth;
    public RelativeLayout drawingLayout,secondLayout, reportLayout, qrcodeLayout, textLayout;
    public ImageView qrcodeImage, reportImage, reportBg, deleteImage;
    public View backView;
    /**
     * bitmap holds the latest capture of drawingLayout; getBitmapLine passes it as the last
     * argument of createQrCode, the slot that initData fills with the launcher icon.
     */
    public Bitmap bitmap,lineBitmap;
    public ImageView finishView;
    public TextView text1View, text2View;
    /**
     * inviteFile is assigned only by a successful saveInviteBitmap and inviteLineFile only by a
     * successful saveInviteLineBitmap.
     */
    public File tempFile, inviteFile, inviteLineFile;
    // Launcher for the storage permission request
    public final ActivityResultLauncher<String[]> permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), result -> handlePermissionResult(result));
    /**
     * The click handlers set this to "share" or "save" just before the permission check;
     * onStoragePermissionGranted treats any value other than "share" as a save.
     */
    public String pendingAction = null; // track if user intended share or save before permission
    public boolean flag;
    /**
     * qrcodeContent is read from shareType; lineQrcodeContent stays null unless lineqrcode_content
     * is present, and getBitmapLine returns early while it is null.
     */
    public String qrcodeContent = null;
    public String lineQrcodeContent = null;
    /**
     * Replaced by qrcode_width in initData; getBitmapLine sizes the Line QR code as
     * qrcodeWidth*1.25, so the default 163 gives 203 pixels.
     */
    public int qrcodeWidth = 163;

    //loading
    public Runnable saveRunnable = new Runnable() {
        @Override
        public void run() {
            // This runs on the UI thread, which renders the layout and already has a Looper for
            // the toasts of saveInviteBitmap.
            try {
                // Any exception from the capture stops here with only a stack trace; a failed
                // MediaStore insert has already shown its fail toast inside saveInviteBitmap.
                getBitmap();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public DisplayImageOptions imageCallback;

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the onStop call, so the analytics SDK counts this activity only between the
        // two lifecycle callbacks.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.share_report_photo);
        StatusBarHelper.setStatusBar(this, false);
        LocaleUtils.applySavedLanguage(this);

        // The width has to be known before initData, because initData scales every design
        // coordinate by screenWidth/1080.
        WindowManager wm = this.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        // If the "data" extra is missing, initData throws inside its own try and only prints the
        // error, so the poster keeps its XML sizes and has no QR code.
        dataJson = getIntent().getStringExtra("data");
        type = getIntent().getStringExtra("type");

        context = this;

        // initView has to run first, since bindEvents, initData and fetchJson's callback all
        // dereference the view fields it fills.
        initView();
        bindEvents();
        initData();

        fetchJson();
    }

    /**
     * Any single false entry sends the user to the settings dialog, and only an all-true result
     * proceeds. An empty result map leaves denied empty and also counts as granted.
     */
    private void handlePermissionResult(Map<String, Boolean> result) {
        List<String> denied = new ArrayList<String>();
        for (Map.Entry<String, Boolean> entry : result.entrySet()) {
            if (!entry.getValue()) {
                denied.add(entry.getKey());
            }
        }
        if (denied.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            handleDeniedPermissions(denied);
        }
    }

    /**
     * On API 33 and above the request is READ_MEDIA_IMAGES. On every lower level the request is
     * WRITE_EXTERNAL_STORAGE, since all of them are at most S_V2. If nothing is missing, for
     * example on API 30 with write access already granted, the list is empty and
     * onStoragePermissionGranted runs at once instead of launching the request.
     */
    private void checkStoragePermission() {
        List<String> permissions = new ArrayList<String>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.READ_MEDIA_IMAGES");
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.READ_MEDIA_IMAGES") != PackageManager.PERMISSION_GRANTED) {
                permissions.add("android.permission.READ_MEDIA_IMAGES");
            }
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 && ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            permissions.add("android.permission.WRITE_EXTERNAL_STORAGE");
        }
        if (permissions.isEmpty()) {
            onStoragePermissionGranted();
        } else {
            this.permissionLauncher.launch(permissions.toArray(new String[0]));
        }
    }

    /**
     * The denied names are not examined; every denial shows the same dialog.
     */
    private void handleDeniedPermissions(List<String> denied) {
        showSettingsDialog();
    }

    /**
     * The dialog cannot be dismissed by back or by an outside tap. OK opens the system application
     * settings screen, while Cancel only closes the dialog and leaves pendingAction as it was.
     */
    public void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.warm_prompt));
        builder.setMessage(getString(R.string.permission_storage_tip));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            Intent intent = new Intent("android.settings.APPLICATION_SETTINGS");
            startActivity(intent);
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            dialog.dismiss();
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    public void onStoragePermissionGranted() {
        // For share, the poster is captured and saved first, so inviteFile points at the new
        // MediaStore image before the share screen is started. Types other than "invite" and
        // "hxbd" start ShareCommonImgActivity with no extras.
        if ("share".equals(this.pendingAction)) {
            getBitmap();
            // A failed save has shown its toast and left no poster file to share.
            if (inviteFile == null && ("invite".equals(type) || "hxbd".equals(type))) {
                return;
            }
            Intent intent = new Intent(context, ShareCommonImgActivity.class);
            if ("invite".equals(type)) {
                intent.putExtra("type", "invite");
                intent.putExtra("filePath", inviteFile.getAbsolutePath());
                //海外IP时额外生成Line分享图片
                if (Boolean.valueOf(CrashApplication.getInstance().getProperty("isOverseaIp"))) {
                    // getBitmapLine replaces the QR image shown in qrcodeImage before its second
                    // capture, and nothing here puts the first QR code back after the share.
                    getBitmapLine();
                    // inviteLineFile is set only when lineQrcodeContent was present and the line
                    // image was saved. Without it the share screen uses filePath for Line too.
                    if (inviteLineFile != null) {
                        intent.putExtra("filePath_line", inviteLineFile.getAbsolutePath());
                    }
                }
            } else if ("hxbd".equals(type)) {
                intent.putExtra("type", "hxbd");
                intent.putExtra("filePath", inviteFile.getAbsolutePath());
            }
            startActivity(intent);
        } else {
            // The save path shows a loading toast and then runs the capture and insert
            // synchronously on the calling thread; saveInviteBitmap shows its own success or
            // failure toast afterwards.
            Toast.makeText(getApplicationContext(), getString(R.string.save_photo_loading), Toast.LENGTH_SHORT).show();
            saveRunnable.run();
        }
    }

    /**
     * Each margin is multiplied by 1.25 and truncated, so 100 becomes 125 and
     * 163 becomes 203.
     */
    public void setDiagramView(View view, int left, int top, int right) {
        // Only the left, top and right margins are set and the bottom stays 0. The new params
        // replace the view's XML layout params, including any RelativeLayout rules.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (left*1.25), (int) (top*1.25), (int) (right*1.25), 0);
        view.setLayoutParams(layoutParams);

    }

    public void setDiagramView2(View view, int left, int top) {
        // The second and third arguments become the width and height, each multiplied by 1.25 and
        // truncated, so 850 gives 1062.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (left*1.25), (int) (top*1.25));
        view.setLayoutParams(layoutParams);
    }

    public void setDiagramView3(View view, int left) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sets only a right margin of the argument times 1.25, for example 203 for 163.
        layoutParams.setMargins(0, 0, (int) (left*1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    public void setDiagramView4(View view, int top, int right) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Sets a top and a right margin, each times 1.25; on a 1080-wide screen a top of 50
        // becomes 62.
        layoutParams.setMargins(0, (int) (top*1.25), (int) (right*1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    public void setDiagramView5(View view, int width, int height, int margin) {
        // Width and height are used as passed, with no 1.25 factor; only the two side margins are
        // scaled. With screenWidth 1080 a margin of 115 becomes 143.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.setMargins((int) (margin*1.25), 0, (int) (margin*1.25), 0);
        view.setLayoutParams(layoutParams);
    }

    public void initView() {
        // Each cast assumes the widget type declared in share_report_photo; a mismatch throws
        // ClassCastException during onCreate.
        finishView = (ImageView) findViewById(R.id.finish);
        backView = findViewById(R.id.back_btn);
        shareView = (LinearLayout) findViewById(R.id.share_ll);
        saveView = (LinearLayout) findViewById(R.id.save_ll);
        selectCameraView = (LinearLayout) findViewById(R.id.select_camera);
        container = (LinearLayout) findViewById(R.id.linearLayout_ll);
        reportImage = (ImageView) findViewById(R.id.report);
        deleteImage = (ImageView) findViewById(R.id.delete);
        text1View = (TextView) findViewById(R.id.text1);
        text2View = (TextView) findViewById(R.id.text2);
        qrcodeImage = (ImageView) findViewById(R.id.qrcode_img);
        drawingLayout = (RelativeLayout) findViewById(R.id.rl);
        secondLayout = (RelativeLayout)findViewById(R.id.rl1);
        qrcodeLayout = (RelativeLayout) findViewById(R.id.qrcode_rl);
        reportLayout = (RelativeLayout) findViewById(R.id.report_rl);
        textLayout = (RelativeLayout) findViewById(R.id.text_rl);
        reportBg = (ImageView) findViewById(R.id.report_bg);
    }

    public void initData() {
        try {
            // dataJson must have the shape data.shareType. A missing key makes getInt or getString
            // throw JSONException, which skips every later step of this method, including the QR
            // code.
            JSONObject jsonObject = new JSONObject(dataJson).getJSONObject("data").getJSONObject("shareType");
            thumbWidth = jsonObject.getInt("thumb_width");
            thumbHeight = jsonObject.getInt("thumb_height");
            imageLoader.displayImage(jsonObject.getString("thumb_path"), reportImage, imageCallback, imageOptions);
            imageLoader.displayImage(jsonObject.getString("template_path"), reportBg, imageCallback, imageOptions);

            //图片宽高统一调整为原图1.25倍
            setDiagramView5(drawingLayout , 850 * screenWidth / 1080, 1100 * screenWidth / 1080, 115 * screenWidth / 1080);
            // Each product is formed before dividing, so integer truncation happens once. On a
            // 720-pixel screen the width is 850*720/1080 = 566 and the height is 1100*720/1080 =
            // 733, and both are used unscaled by setDiagramView5.
            setDiagramView5(secondLayout, 850 * screenWidth / 1080, 1100 * screenWidth / 1080, 0);

            // The background goes through setDiagramView2 and so gets a further 1.25 factor,
            // giving 566 → 707 wide on a 720-pixel screen.
            setDiagramView2(reportBg, 850 * screenWidth / 1080, 1100 * screenWidth / 1080);
            // reportLayout gets thumb_x as both its left and right margin and thumb_y as its top,
            // each scaled to the screen and then by 1.25.
            setDiagramView(reportLayout, jsonObject.getInt("thumb_x") * screenWidth / 1080, jsonObject.getInt("thumb_y") * screenWidth / 1080, jsonObject.getInt("thumb_x") * screenWidth / 1080);
            setDiagramView2(reportImage, thumbWidth * screenWidth / 1080, thumbHeight * screenWidth / 1080);
            setDiagramView(qrcodeLayout, jsonObject.getInt("qrcode_x") * screenWidth / 1080, jsonObject.getInt("qrcode_y") * screenWidth / 1080, 0);
            setDiagramView2(qrcodeImage, jsonObject.getInt("qrcode_width") * screenWidth / 1080, jsonObject.getInt("qrcode_width") * screenWidth / 1080);
            // The text block starts 25 design units from the left, at the same top offset as the
            // QR code.
            setDiagramView(textLayout, 25 * screenWidth / 1080, jsonObject.getInt("qrcode_y") * screenWidth / 1080, 0);
            setDiagramView3(text1View, jsonObject.getInt("qrcode_width") * screenWidth / 1080);
            // For the MRYS type, text2View sits 80 design units down instead of 50 and the two
            // text keys are swapped between the views. In the other branch, text2View keeps its
            // XML text when text2 is blank.
            if (ModuleType.MRYS.getCode().equals(type)) {
                setDiagramView4(text2View, 80 * screenWidth / 1080, jsonObject.getInt("qrcode_width") * screenWidth / 1080);
//                设置说明文字
                text1View.setText(jsonObject.getString("text2"));
                text2View.setText(jsonObject.getString("text1"));
            } else {
                setDiagramView4(text2View, 50 * screenWidth / 1080, jsonObject.getInt("qrcode_width") * screenWidth / 1080);
                text1View.setText(jsonObject.getString("text1"));
                if (StringUtils.isNotBlank(jsonObject.getString("text2"))) {
                    text2View.setText(jsonObject.getString("text2"));
                }
            }


            // Both contents are kept for getBitmapLine, which redraws the QR code later with the
            // Line content.
            qrcodeContent = jsonObject.getString("qrcode_content");
            if (jsonObject.has("lineqrcode_content")) {
                lineQrcodeContent = jsonObject.getString("lineqrcode_content");
            }
            qrcodeWidth = jsonObject.getInt("qrcode_width");
            // If building the QR code with the launcher icon throws, it is rebuilt with null as
            // the last argument. An exception from that retry falls to the outer catch.
            try {
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
                // The QR bitmap is qrcode_width*1.25 pixels with no screen scaling (163 gives
                // 203), while qrcodeImage itself is sized from screenWidth.
                Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                        (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), logo
                );
                qrcodeImage.setImageBitmap(mBitmap);
            } catch (Exception e) {
                Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                        (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), null
                );
                qrcodeImage.setImageBitmap(mBitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void saveInviteBitmap(Bitmap bitmap) {
        String path = "";
        // A null bitmap does nothing: no toast is shown and inviteFile keeps its previous value.
        if (bitmap != null) {
            try {

                // If insertImage yields null, or getRealPathFromURI returns null, Uri.parse or new
                // File throws before inviteFile is assigned, and the fail toast is shown instead.
                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share_invite_" + System.currentTimeMillis() + ".jpg", "photoapp");
                path = this.getRealPathFromURI(Uri.parse(url));
                this.inviteFile = new File(path);

                // Asks the media scanner to index the inserted image so gallery apps list it.
                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(url));
                context.sendBroadcast(intent);

                ToastUtil.showCenterToast(context, context.getString(R.string.save_photo_success));
            } catch (Exception e) {
                Log.e(this.tag, "saveBitmapFile Exception:" + e.getMessage());
                e.printStackTrace();
                ToastUtil.showCenterToast(context, context.getString(R.string.save_photo_fail));
            }
        }
    }
    /**
     * Follows the same steps as saveInviteBitmap, but for the Line poster, and stores the result
     * in inviteLineFile, which onStoragePermissionGranted checks before adding filePath_line.
     */
    public final void saveInviteLineBitmap(Bitmap bitmap) {
        String path = "";
        if (bitmap != null) {
            try {

                String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), bitmap, "share_invite_" + System.currentTimeMillis() + ".jpg", "photoapp");
                path = this.getRealPathFromURI(Uri.parse(url));
                this.inviteLineFile = new File(path);

                Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.parse(url));
                context.sendBroadcast(intent);
                ToastUtil.showCenterToast(context, context.getString(R.string.save_photo_success));
            } catch (Exception e) {
                Log.e(this.tag, "saveBitmapFile Exception:" + e.getMessage());
                e.printStackTrace();
                ToastUtil.showCenterToast(context, context.getString(R.string.save_photo_fail));
            }
        }
    }

    public void bindEvents() {
        // Both the back view and the finish view simply close the activity.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        finishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pendingAction must be set before the check, because the permission result
                // arrives in a separate callback that reads it.
                pendingAction = "share";
                checkStoragePermission();
            }
        });

        selectCameraView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // reportImage is handed to the application object before SelectCameraActivity
                // starts; the picked photo comes back through onActivityResult with request code
                // 0.
                CrashApplication.getInstance().setView(reportImage);

                Intent intent = new Intent(context, SelectCameraActivity.class);
                intent.putExtra("flag", 0);
                startActivityForResult(intent, 0);
            }
        });


        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingAction = "save";
                checkStoragePermission();
            }
        });
    }

    public void fetchJson() {
        // The path ends with the poster type and the current user's id, and appendAppParams adds
        // the app's common query parameters.
        String url = UrlBuilder.appendAppParams("https://api.photoapp.example/apiv3/app/a2i/sc/type/" + type + "/" + CrashApplication.getInstance().getCurrentUser().getId());

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "sc_type", false) {
            @Override
            public void onError(VolleyError volleyError) {
                // A failed request only prints its error, so the thumbnail row keeps whatever the
                // container already held.
                volleyError.printStackTrace();
            }

            @Override
            public void onSuccess(String response) {
                Log.i(tag, "onMySuccess: " + response);
                try {
                    // The response must contain data.list. A parse failure is caught at the end
                    // before container.removeAllViews runs, so the existing row is kept.
                    JSONObject json = new JSONObject(response).getJSONObject("data");
                    JSONArray array = json.getJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = array.getJSONObject(i);
                        items.add(object);
                    }
                    container.removeAllViews();
                    // One params object is shared by every row: weight 1 and 10-pixel side
                    // margins.
                    final LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);

                    p.setMargins(10, 0, 10, 0);

                    for (int i = 0; i < items.size(); i++) {
                        // The entry is captured as final, so each row's click listener loads the
                        // "path" of its own entry into reportImage.
                        final JSONObject jsonObject = items.get(i);
                        View convertView = LayoutInflater.from(context).inflate(R.layout.share_change_item, container, false);
                        ViewHolder viewHolder = new ViewHolder();
                        viewHolder.itemLayout = (LinearLayout) convertView.findViewById(R.id.setImage);
                        viewHolder.imageView = (ImageView) convertView.findViewById(R.id.image);
                        convertView.setTag(viewHolder);
                        // An entry without "thumb" throws here and ends the loop, but rows already
                        // added stay in the container.
                        imageLoader.displayImage(items.get(i).getString("thumb"), viewHolder.imageView, imageCallback, imageOptions);
                        viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    imageLoader.displayImage(jsonObject.getString("path"), reportImage, imageCallback, imageOptions);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        container.addView(convertView, p);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }

    public void getBitmap() {
        //启用DrawingCache并创建位图
        drawingLayout.setDrawingCacheEnabled(true);
        bitmap = Bitmap.createBitmap(drawingLayout.getDrawingCache());
        //禁用DrawingCache
        drawingLayout.setDrawingCacheEnabled(false);

        saveInviteBitmap(bitmap);
    }
    public void getBitmapLine() {
        // Without Line content nothing is captured and inviteLineFile keeps its previous value.
        if (lineQrcodeContent == null) {
            return;
        }
        // This must run after getBitmap, because it passes that capture as the last argument of
        // createQrCode; onStoragePermissionGranted calls the two methods in that order.
        Bitmap mBitmap = QrCodeUtil.createQrCode(context, lineQrcodeContent,
                (int) (qrcodeWidth*1.25), (int) (qrcodeWidth *1.25), bitmap
        );
        qrcodeImage.setImageBitmap(mBitmap);
        //启用DrawingCache并创建位图
        drawingLayout.setDrawingCacheEnabled(true);
        // The second capture takes the same layout, now showing the Line QR code in place of the
        // original one.
        lineBitmap = Bitmap.createBitmap(drawingLayout.getDrawingCache());
        //禁用DrawingCache
        drawingLayout.setDrawingCacheEnabled(false);

        saveInviteLineBitmap(lineBitmap);
    }
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = null;
        try {
            // Reads the file-system path from the MediaStore DATA column of the first row. A null
            // cursor, an empty cursor or a missing column throws and returns null, and the cursor
            // is closed in every case.
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = this.getContentResolver().query(uri, proj, null, null,
                    null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } catch (Exception e) {
            return null;
        } finally {
            // 关闭Cursor
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 按比例缩放图片
     *
     * @param bm         原始图片
     * @param max_length 返回Bitmap的最大长度
     * @return 返回新的
     */
    public Bitmap getResizedBitmap(Bitmap bm, int max_length) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // The smaller ratio keeps the aspect ratio and fits both sides within max_length.
        // 2000x1000 with 500 gives scale 0.25 and 500x250; 200x100 with 500 gives 2.5, so smaller
        // images are enlarged to 500x250 as well.
        float scale = Math.min(((float) max_length) / ((float) width), ((float) max_length) / ((float) height));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(bm, Math.round(((float) width) * scale), Math.round(((float) height) * scale), true);
        return resizedBitmap;
    }

    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        // Forces fontScale to 1.0 so the user's font-size setting does not change text sizes in
        // this activity. updateConfiguration runs only when the scale differs, and the
        // decodeResource calls in this class also go through this override.
        if (resources != null) {
            Configuration configuration = resources.getConfiguration();
            if (configuration != null && configuration.fontScale != 1.0f) {
                configuration.fontScale = 1.0f;
                resources.updateConfiguration(configuration, resources.getDisplayMetrics());
            }
        }
        return resources;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only resultCode 0, the value of RESULT_CANCELED, with non-null data is handled, whatever
        // the request code. The "result" extra is a file path; a missing extra or an undecodable
        // file makes decodeFile or createBitmap throw, and that is ignored silently.
        if (resultCode == 0 && null != data) {
            try {
                String path = data.getExtras().getString("result");
                Bitmap photoImg = BitmapFactory.decodeFile(path);
                Bitmap bitmap = Bitmap.createBitmap(photoImg);
                reportImage.setImageBitmap(bitmap);

            } catch (Exception e) {
                return;
            }
        }
    }

    /**
     * Holds the image and the clickable layout of one inflated share_change_item row; it is stored
     * as that row's tag.
     */
    public class ViewHolder {
        public ImageView imageView;
        public LinearLayout itemLayout;
    }

    public final void loadQrcodeImage(String url, final JSONObject jsonObject) {
        // The downloaded image is used as the last argument of createQrCode. If that throws, the
        // launcher icon is tried, and then null.
        ImageRequest imageRequest = new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                try {
                    Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                            (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), response
                    );
                    qrcodeImage.setImageBitmap(mBitmap);
                } catch (Exception e) {
                    Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

                    try {
                        Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), logo
                        );
                        qrcodeImage.setImageBitmap(mBitmap);
                    } catch (Exception e2) {
                        try {
                            Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                                    (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), null
                            );
                            qrcodeImage.setImageBitmap(mBitmap);
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the chain starts at the launcher icon and then falls back to
                // null.
                Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);

                try {
                    Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                            (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), logo
                    );
                    qrcodeImage.setImageBitmap(mBitmap);
                } catch (Exception e) {
                    try {
                        Bitmap mBitmap = QrCodeUtil.createQrCode(context, jsonObject.getString("qrcode_content"),
                                (int) (jsonObject.getInt("qrcode_width")*1.25), (int) (jsonObject.getInt("qrcode_width") *1.25), null
                        );
                        qrcodeImage.setImageBitmap(mBitmap);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
        // Volley waits 60 seconds for the first attempt and makes one retry. With a backoff
        // multiplier of 1.0 the timeout doubles, so the retry waits 120 seconds.
        imageRequest.setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        // The request goes on the application's shared Volley queue, which delivers the listeners'
        // results to the views above.
        CrashApplication.getHttpQueue().add(imageRequest);
    }
}
