/*
 * Shows one image, given by the "url" extra, in a zoomable view. A long press downloads the same
 * image again on a background thread, writes it to a file under /sdcard/mima96/luck, inserts it
 * into the MediaStore and toasts the outcome. The steps pass data through fields: initData sets
 * bitmap, saveBitmap sets imageFile, and saveImageTask reads both. On releases up to S_V2,
 * write-storage permission is checked in onCreate and again on each long press; a denial opens a
 * dialog pointing to the app's settings page.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

import net.syrivik.mima96.R;
import net.syrivik.mima96.ui.TouchImageView;

import org.apache.commons.lang.StringUtils;

import ly.count.android.sdk.Countly;

import androidx.core.app.ActivityCompat;

import app.util.UrlBuilder;
public class DialogActivity extends Activity {
    public TouchImageView imageView;
    public Button exitButton;

    /**
     * Opened and closed by saveBitmap; kept as a field so its finally block can reach it.
     */
    public FileOutputStream outputStream;

    /**
     * Set true in onCreate when no request is needed and in onRequestPermissionsResult when the
     * request is granted.
     */
    public boolean hasPermission;


    public ImageLoader imageLoader = ImageLoader.getInstance();


    /**
     * Passed to both displayImage calls in onCreate.
     */
    public ImageLoadingListener loadingListener = new FadeInDisplayListener();

    public DisplayImageOptions displayOptions;


    /**
     * Path of the last file written by saveBitmap; saveImageTask sends it to the media scanner.
     */
    public File imageFile;
    public Bitmap bitmap;
    /**
     * Taken from the "url" intent extra in onCreate; it may be relative (host added later) or
     * absolute.
     */
    public String url;

    /**
     * The dialog cannot be cancelled with Back. OK opens this app's details page in the system
     * settings, and Cancel only dismisses the dialog.
     */
    public void showPermissionDialog(int requestcode ){
        AlertDialog.Builder  builder = new AlertDialog.Builder(DialogActivity.this);
        builder.setTitle(getString(R.string.permisson_request))  ;
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // A "package:" URI naming this app opens its details page, where the user can
                // grant the denied permission by hand.
                Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(i);
            }

        })        ;
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }

        });
        builder.create().show();

    }

    /**
     * Both requestPermissions calls use this code, and onRequestPermissionsResult only handles
     * results that carry it.
     */
    public int permissionRequestCode = 2;

    /**
     * Started on a new Thread for each long press, because initData does network and file I/O that
     * must stay off the main thread.
     */
    public Runnable saveImageTask = new Runnable() {
        @Override
        public void run() {
            // saveImageTask runs on a plain Thread, which has no Looper. Looper.prepare() gives it
            // a message queue so the Toast calls below can be made here. Looper.loop() keeps
            // processing that queue so the toast is shown; the looper quits once the toast has had
            // its time, so loop() returns and the thread ends.
            Looper.prepare();
            try {
                initData();
                // Adds its own copy of the bitmap to the MediaStore with a fixed title and
                // description, separately from the file written by saveBitmap.
                MediaStore.Images.Media.insertImage(getApplication().getContentResolver(),
                        bitmap, "title", "description");
                //一般媒体文件都应该有广播
                getApplication().sendBroadcast(new Intent(
                        Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                        Uri.fromFile(imageFile)));
                Toast.makeText(getApplicationContext(), "保存图片成功", Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }

            new Handler().postDelayed(Looper.myLooper()::quitSafely, 5000);
            Looper.loop();
        }
    };

    /**
     * Names the file after the current time in milliseconds, so a call at millisecond 1234 writes
     * 1234.jpg. The data is PNG-encoded; the .jpg suffix comes only from the path string.
     */
    public final void saveBitmap(Bitmap bitmap) {
        File fi = new File(Environment.getExternalStorageDirectory(), "/mima96/luck");
        if (!fi.exists()) {
            // mkdirs also creates any missing parent folders.
            fi.mkdirs();
        }

        long tamp = System.currentTimeMillis();
        imageFile = new File("/sdcard/mima96/luck/" + tamp + ".jpg");
        try {
            outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
            // Removes the partly written file when opening or compressing fails.
            imageFile.delete();
        }finally {
            try{
                outputStream.flush();
                outputStream.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }




    /**
     * Downloads the image at url and passes it to saveBitmap. If the download fails, bitmap keeps
     * its old value (null on the first call) and saveBitmap is still called with it.
     */
    public void initData(){
        // A url such as /img/1.png gets the fixed host prepended; anything starting with "http",
        // https included, is used as is.
        String resurl = url.startsWith("http") ? url : "https://oss.media.example" + url;
        try {
            URL picUrl = new URL(UrlBuilder.backendUrl(resurl));
            bitmap = Bitmap.createBitmap(BitmapFactory.decodeStream(picUrl.openStream()));


        } catch (Exception e) {
            e.printStackTrace();
        }

        saveBitmap(bitmap);
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		// Must come before setContentView, because window features cannot be requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog);


        // S_V2 is API 32; on later releases the check is skipped and saving is treated as allowed.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);

        }else{
            hasPermission = true;
        }


		url  = getIntent().getStringExtra("url");
        imageView = (TouchImageView) findViewById(R.id.div_main);
        exitButton = (Button) findViewById(R.id.bt_exit);

        if (!(new File("/sdcard/mima96/images/")).exists()) {
            (new File("/sdcard/mima96/images/")).mkdirs();
        }

         // A loading drawable is shown until the image arrives, a placeholder for an empty URI or
         // a failed load, and results are cached in memory and on disk.
         displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.placeholder)
                .showImageOnFail(R.drawable.placeholder)
                .cacheInMemory(true)
                .cacheOnDisc(true)

                .build();

        // A null or blank url falls to the else branch and is passed unchanged, so the empty-URI
        // placeholder applies.
        if (StringUtils.isNotBlank(url) && !url.startsWith("http")) {
             imageLoader.displayImage("https://oss.media.example" + url, imageView,
                    displayOptions, loadingListener);
        }else {
            imageLoader.displayImage(url, imageView,
                    displayOptions, loadingListener);
        }


        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogActivity.this.finish();
            }
        });


        // Permission is checked again on each press. If it is missing, the request is made and
        // nothing is saved, so the user must long-press again after granting. Both paths return
        // false, so the press is not reported as consumed.
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2 &&
                        ContextCompat.checkSelfPermission(DialogActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                    ActivityCompat.requestPermissions(DialogActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                    return false;
                }

                Toast.makeText(getApplicationContext(), "正在保存图片", Toast.LENGTH_SHORT).show();
                new Thread(saveImageTask).start();

                return false;
            }
        });

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == permissionRequestCode) {
            // An empty grantResults array, as when the request is interrupted, counts as a denial
            // and shows the settings dialog.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                hasPermission = true;
            } else {
                // Permission Denied

                showPermissionDialog(2);

            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Countly session start here is paired with its stop in onStop.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }
}
