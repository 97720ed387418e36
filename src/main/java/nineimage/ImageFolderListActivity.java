/*
 * Builds the folder picker's list from the device's MediaStore images and marks the pictures
 * already chosen. BaseActivity runs initView, setListener and setData in that order, so the views
 * exist before the back listener is attached and before loadFolders fills folders for
 * FolderAdapter. The list then scrolls to the folder the caller passed, and the back arrow closes
 * the screen.
 */
package nineimage;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import app.imagepreview.FolderAdapter;
import app.imagepreview.ImageFolder;
import app.imagepreview.SelectableImage;
import util.StatusBarHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

/**
 * 图片文件夹列表: opened by ImageListActivity (request 0x1F4, extra position = the folder shown).
 * Position 0 is "all images", the folder ImageListActivity starts with, then one folder per
 * directory. A tap returns RESULT_OK with position and folder (FolderAdapter does that).
 */
public class ImageFolderListActivity extends BaseActivity {

    public ListView listView;
    public ImageView backView;
    public FolderAdapter adapter;
    /**
     * Refilled by loadFolders: index 0 is the all-images folder, and the directory folders follow
     * in folderMap's order.
     */
    public List<ImageFolder> folders = new ArrayList<>();

    /**
     * Reads every image from MediaStore, newest first, into the "all images" folder and into the
     * folder of its directory. Each folder counts the images already in checkedList.
     */
    public final void loadFolders() {
        // The shared list of chosen paths; when it is null, no image is marked.
        List<String> checkedList = CrashApplication.getInstance().checkedList;
        ImageFolder allFolder = new ImageFolder();
        allFolder.setPath("/所有图片");
        // LinkedHashMap keeps insertion order, and the rows come newest first, so folders are
        // listed in the order of their newest image.
        Map<String, ImageFolder> folderMap = new LinkedHashMap<>();

        Cursor cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media.DATA},
                "", null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int indexAbsoluteFilePath = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                do {
                    String imagePath = cursor.getString(indexAbsoluteFilePath);
                    File parent = new File(imagePath).getParentFile();
                    // Inside a do-while, continue jumps to the moveToNext condition, so a path
                    // with no parent is skipped and the loop still advances.
                    if (parent == null) {
                        continue;
                    }
                    ImageFolder folder = folderMap.get(parent.getAbsolutePath());
                    if (folder == null) {
                        folder = new ImageFolder();
                        folder.setPath(parent.getAbsolutePath());
                        // The newest image of the folder is its cover.
                        folder.setTitle(imagePath);
                        folderMap.put(parent.getAbsolutePath(), folder);
                    }
                    boolean checked = checkedList != null && checkedList.contains(imagePath);
                    // The same SelectableImage object goes into both lists, so its checked state
                    // is one value, seen both from its folder and from all images.
                    SelectableImage image = new SelectableImage(imagePath);
                    image.setChecked(checked);
                    folder.images.add(image);
                    allFolder.images.add(image);
                    // imageCount holds the chosen images, not the total: a folder with 5 images, 2
                    // of them in checkedList, ends with 5 entries and a count of 2.
                    if (checked) {
                        folder.setImageCount(folder.getImageCount() + 1);
                        allFolder.setImageCount(allFolder.getImageCount() + 1);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // With no images, the all-images folder gets no cover but is still added as the only
        // entry.
        if (!allFolder.images.isEmpty()) {
            allFolder.setTitle(allFolder.images.get(0).getPath());
        }
        // Clearing first keeps a repeated call from adding the folders twice.
        folders.clear();
        folders.add(allFolder);
        folders.addAll(folderMap.values());
    }

    @Override
    public void initView(Context context) {
        setContentView(R.layout.image_folder_list_activity);
        StatusBarHelper.setStatusBar(this, true);
        this.listView = findViewById(R.id.listview);
        this.backView = findViewById(R.id.iv_back);
    }

    @Override
    public void setListener(Context context) {
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back(v);
            }
        });
    }

    @Override
    public void setData(Context context) {
        loadFolders();
        adapter = new FolderAdapter(this, folders);
        listView.setAdapter(adapter);
        int position = getIntent().getIntExtra("position", 0);
        // Position 0 is already at the top, and a value past the last folder (for example 4 with 3
        // folders) is ignored rather than passed to setSelection.
        if (position > 0 && position < folders.size()) {
            listView.setSelection(position);
        }
    }

    @Override
    public void back(View view) {
        finish();
    }
}
