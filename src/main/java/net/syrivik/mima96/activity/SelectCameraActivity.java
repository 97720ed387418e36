/*
 * Lets the user take a photo or pick one from the gallery, crops it, and hands the cropped file's
 * path back to the caller. The camera button first checks CAMERA permission. When granted, it
 * launches a capture app that writes into a temporary file exposed through a FileProvider URI.
 * Otherwise it asks for permission and opens the camera from onRequestPermissionsResult on grant.
 * Both the capture result and the pick result go to cropImage. The crop result returns the path
 * under the "result" extra, with the caller's "flag" extra as the result code. imageUri is saved
 * in instance state so that a recreated activity still knows where the capture was written.
 */
package net.syrivik.mima96.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.yalantis.ucrop.UCrop;

import util.ImageCropper;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import androidx.annotation.NonNull;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;

//选择相机或者相册界面
public class SelectCameraActivity extends Activity {

    /**
     * REQUEST_CAPTURE and SELECT_CAMER are both 0, but they never clash: one arrives in
     * onActivityResult and the other in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAPTURE = 0;
    public static final int REQUEST_PICK_IMAGE = 101;
    public static final int REQUEST_CROP = 102;
    public static final int SELECT_CAMER = 0;

    /**
     * Holds the camera's output URI or the picked image's content URI; the crop step reads it.
     */
    public Uri imageUri;
    public Context context;
    public TextView cameraButton;
    public TextView photoButton;
    public TextView cancelButton;
    /**
     * Used as the result code in setResult, taken from the intent's "flag" extra and defaulting to
     * 0.
     */
    public int resultFlag;
    public File imageFile;
    public String imagePath;
    public int galleryPermissionRequestCode = 1;
    public int cameraPermissionRequestCode = 2;
    public View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_camera_activity);
        context = this;
        if (savedInstanceState != null) {
            // Restores the capture target in case the system recreated this activity while the
            // camera app was in front.
            imageUri = savedInstanceState.getParcelable("imageUri");
        }
        rootView = ((CrashApplication) this.getApplication()).getView();
        resultFlag = getIntent().getIntExtra("flag", 0);
        initView();
        bindEvents();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("imageUri", imageUri);
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().
                onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().
                onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any touch event that reaches the activity closes the chooser without a result.
        finish();
        return true;
    }

    public void bindEvents() {
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean flag = canUseCamera(SelectCameraActivity.this, rootView);
                // When false, a permission request is already pending, and the camera opens from
                // onRequestPermissionsResult if it is granted.
                if (!flag) return;
                openCamera();
            }
        });
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The gallery picker needs no camera permission.
                startGalleryPicker();
            }
        });

    }

    public final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile adds a unique suffix to this prefix, so two captures in the same second
        // still get separate files.
        String imageFileName = "JPEG_" + timeStamp + "_";
        File image = File.createTempFile(imageFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        return image;
    }

    public void openCamera() {
        Intent takeIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // When no installed app handles image capture, the click does nothing.
        if (takeIntent.resolveActivity(this.getPackageManager()) != null) {
            try {
                imageFile = createImageFile();
                imagePath = imageFile.getPath();
                Log.i("wallet", "outputImageFile:" + imageFile.getPath());
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
            // The authority must match a FileProvider declared with this package name plus
            // ".fileprovider"; otherwise getUriForFile throws.
            imageUri = FileProvider.getUriForFile(this, this.context.getPackageName() + ".fileprovider", imageFile);
            takeIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            startActivityForResult(takeIntent, REQUEST_CAPTURE);
        }
    }

    public final boolean checkCameraPermission(View view) {
        boolean iHaveCameraPermission;
        // Below API 23, permissions are granted at install time, so no runtime check is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            iHaveCameraPermission = true;
        } else {
            int cameraPermission = this.checkSelfPermission(Manifest.permission.CAMERA);
            iHaveCameraPermission = cameraPermission == PackageManager.PERMISSION_GRANTED;
        }
        // 如果授权了
        if (iHaveCameraPermission) {
            return true;
        } else {
            if (this.shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                // Either branch requests CAMERA with code SELECT_CAMER and returns false; the
                // user's answer comes back through onRequestPermissionsResult.
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, SELECT_CAMER);
            } else {
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, SELECT_CAMER);
            }
            return false;
        }
    }

    public static boolean canUseCamera(SelectCameraActivity activity, View rootView) {
        boolean use = activity.checkCameraPermission(rootView);
        return use;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == SELECT_CAMER) {
            // Opens the camera only when the single result is a grant; a denial or an empty result
            // (for example, a cancelled dialog) leaves the chooser open.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            }
        }
        if (requestCode == galleryPermissionRequestCode) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startGalleryPicker();
            } else {
                Toast.makeText(this, "权限已被禁止", Toast.LENGTH_SHORT).show();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public final void startGalleryPicker() {
        Intent intent_gallery = new Intent(Intent.ACTION_GET_CONTENT);
        intent_gallery.setType("image/*");
        startActivityForResult(intent_gallery, REQUEST_PICK_IMAGE);
    }

    public final void cropImage(Uri imageUri) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The crop output goes to a PNG named by the current second in the app's external files
        // directory.
        Uri destUri = Uri.fromFile(new File(getExternalFilesDir(null), timeStamp + ".png"));
        ImageCropper.startCrop(this, imageUri, destUri);
    }

    public void initView() {
        cameraButton = findViewById(R.id.camrea);
        photoButton = findViewById(R.id.photo);
        cancelButton = findViewById(R.id.cancel);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {
                    // The capture app wrote straight to imageUri through EXTRA_OUTPUT, so the
                    // returned intent is not read here.
                    cropImage(imageUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    // For a gallery pick, the returned content URI replaces imageUri before
                    // cropping.
                    imageUri = data.getData();
                    cropImage(imageUri);
                } else {
                    Toast.makeText(this, getString(R.string.my_info_anew_icon), Toast.LENGTH_SHORT).show();
                }
                break;
            case UCrop.REQUEST_CROP:
                // A cancelled or failed crop leaves the chooser open with no result set.
                if (resultCode == RESULT_OK) {
                    Uri resultUri = UCrop.getOutput(data);
                    Log.i("requestUri", "resultUri.getPath():" + resultUri.getPath());
                    Intent intent = new Intent();
                    intent.putExtra("result", resultUri.getPath());
                    Log.i("result", String.valueOf(resultUri.getPath()));
                    // The result code is the caller's flag rather than RESULT_OK, and the file
                    // path travels in the "result" extra.
                    setResult(resultFlag, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }

}
