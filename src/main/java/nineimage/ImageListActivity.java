/*
 * Shows a grid of device images, checking read permission first and requesting it when missing.
 * Once permission is held, loadImages uses a folder passed in the intent, or else builds an "all
 * images" folder from MediaStore, newest first. Each image whose path is in the application's
 * checkedList is marked checked. The back arrow opens ImageFolderListActivity with the current
 * folder position. When a different position comes back, the shared images list is refilled in
 * place and the adapter is refreshed. The action text closes the screen with RESULT_OK.
 */
package nineimage;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import app.imagepreview.ImageFolder;
import app.imagepreview.ImageGridAdapter;
import app.imagepreview.SelectableImage;
import util.StatusBarHelper;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

public class ImageListActivity extends BaseActivity {

    /**
     * Matched in onRequestPermissionsResult, so images load after the user answers the permission
     * dialog.
     */
    public static final int PERMISSION_REQUEST_CODE = 9001;

    public GridView gridView;
    public TextView actionText;
    public ImageView backView;
    public ImageGridAdapter adapter;
    /**
     * This is the same list object given to the adapter, so onActivityResult clears and refills it
     * in place and only has to call notifyDataSetChanged.
     */
    public List<SelectableImage> images;
    /**
     * Index of the folder on show, starting at 0; it is sent to the folder list and compared with
     * the index that comes back.
     */
    public int folderPosition = 0;

    /**
     * Only the last image built in the loadImages loop stays here.
     */
    public SelectableImage currentImage;

    public ImageListActivity() {
    }

    /**
     * 判断应用是否具有读取图片权限，适配不同系统版本
     */
    public final boolean hasStoragePermission() {
        // From API 33 (TIRAMISU), either full image access or the user-selected partial access
        // counts as permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return checkPermission(Manifest.permission.READ_MEDIA_IMAGES) || checkPermission(Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED);
        } else {
            return checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    public final boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public final void loadImages() {
        // A folder supplied by the caller takes priority; the MediaStore scan runs only when none
        // was passed.
        ImageFolder folder = (ImageFolder) getIntent().getSerializableExtra("folder");
        if (folder == null) {
            folder = new ImageFolder();
            folder.setPath("/所有图片");
            ContentResolver contentResolver = getContentResolver();

            // Only the DATA column (the file path) is read, over all rows, ordered by DATE_ADDED
            // descending so the newest image comes first.
            Cursor cursor = contentResolver.query(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                    "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            //读取图片目录
            if (cursor != null) {
                // On an empty cursor, moveToFirst returns false, the folder stays empty, and the
                // tip toast below is shown.
                if (cursor.moveToFirst()) {
                    int indexAbsoluteFilePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    do {
                        String imagePath = cursor.getString(indexAbsoluteFilePath);
                        currentImage = new SelectableImage(imagePath);
                        // The checked state is set only when checkedList is non-null and
                        // non-empty; otherwise each image keeps its default.
                        if (CrashApplication.getInstance().checkedList != null && !CrashApplication.getInstance().checkedList.isEmpty()) {
                            currentImage.setChecked(CrashApplication.getInstance().checkedList.contains(imagePath));
                        }
                        folder.images.add(currentImage);
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
        }
        images = folder.images;
        adapter = new ImageGridAdapter(this, images);
        gridView.setAdapter(adapter);
        // A null or empty list is treated like missing access and shows the album permission tip.
        if (images == null || images.isEmpty()) {
            Toast.makeText(this, this.getString(R.string.album_permission_tip), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * 向用户申请权限
     */
    public final void requestStoragePermission() {
        // Both permissions are requested in one dialog; the answer arrives in
        // onRequestPermissionsResult under PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED}, PERMISSION_REQUEST_CODE);
        } else {
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void setListener(Context context) {

    }

    @Override
    public void initView(Context context) {
        setContentView(R.layout.ice_image_activity_list_image);
        StatusBarHelper.setStatusBar(this, true);

        this.gridView = findViewById(R.id.gridview);
        this.actionText = findViewById(R.id.tv_action);
        this.backView = findViewById(R.id.iv_back);
        // Images load at once only when access is already granted; otherwise loading waits for the
        // permission result.
        if (hasStoragePermission()) {
            loadImages();
        } else {
            requestStoragePermission();
        }

        this.actionText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result intent carries no extras, so the caller gets only RESULT_OK.
                Intent intent = new Intent();
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ImageListActivity.this, ImageFolderListActivity.class);
                intent.putExtra("position", folderPosition);
                // 0x1F4 (500) must match the request code checked in onActivityResult.
                startActivityForResult(intent, 0x1F4);
            }
        });
    }

    @Override
    public void setData(Context context) {

    }

    @Override
    public void back(View view) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null data, other request codes and cancelled results are all ignored.
        if (data != null && requestCode == 0x1F4 && resultCode == RESULT_OK) {
            Bundle bundle = data.getExtras();
            int position = bundle.getInt("position", 0);

            // When the same folder is picked again, nothing reloads and the current list and check
            // marks stay as they are.
            if (folderPosition != position) {
                folderPosition = position;
                ImageFolder folder = (ImageFolder) bundle.getSerializable("folder");
                if (folder != null) {
                    // The list is replaced only when the returned folder has images; an empty
                    // folder keeps the old images on screen although folderPosition has already
                    // changed.
                    if (folder.images != null && !folder.images.isEmpty() && images != null) {
                        Log.d("---有数据--", "有数据" + images.size());
                        images.clear();
                        images.addAll(folder.images);
                        for (SelectableImage img : images) {
                            // The checked state is recomputed from the shared checkedList by path,
                            // so choices made in another folder carry over.
                            img.setChecked(CrashApplication.getInstance().checkedList.contains(img.path));
                            Log.d("----path--", "path=" + img.path);
                        }
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE: {
                // The grant is re-checked through hasStoragePermission rather than grantResults,
                // so a grant of either media permission is enough.
                if (hasStoragePermission()) {
                    loadImages();
                } else {
                    Toast.makeText(this, this.getString(R.string.album_permission_tip), Toast.LENGTH_LONG).show();
                }
                break;
            }
        }
    }

}
