/*
 * Loads one material photo entry from the server and shows its title, date and images, with
 * buttons to copy the title, open a poster screen and save every image to device storage. onCreate
 * reads the member id and the "id" extra, binds views, attaches listeners, then starts
 * fetchPhotoDetail; its success callback stores the parsed MaterialPhoto, fills the text views and
 * hands itemList to parsePhotoItems, which fills photoItems and calls refreshPhotoViews. Saving
 * runs from the download button through a permission check or a confirmation dialog, then
 * loadImage per item, the Volley response, saveBitmap and createImageFile. photoItems and
 * imageUrls are filled by the fetch and read later by the click listeners.
 */
package net.syrivik.mima96.activity.material;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import adapter.PhotoItemAdapter;
import app.util.AuthRequest;
import app.util.FadeInDisplayListener;
import app.util.NetworkUtils;
import util.StatusBarHelper;
import app.util.ToastUtil;
import app.util.UrlBuilder;
import app.enums.ModuleType;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.DialogActivity;
import net.syrivik.mima96.activity.MsgInfoPhotoActivity;
import net.syrivik.mima96.activity.ShareCommonActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;
import net.syrivik.mima96.domain.EveryDayTopicMsg;
import net.syrivik.mima96.domain.Member;
import net.syrivik.mima96.domain.MsgImage;
import net.syrivik.mima96.domain.course.CourseGroupUser;
import net.syrivik.mima96.domain.material.MaterialPhoto;
import net.syrivik.mima96.domain.material.MaterialPhotoItem;
import net.syrivik.mima96.ui.MyGridView;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.common.AppConfig;
import app.common.DateUtils;

import androidx.core.app.ActivityCompat;

import com.android.volley.toolbox.ImageRequest;

import com.android.volley.Response;

import ly.count.android.sdk.Countly;

public class MaterialPhotoDetailActivity extends Activity {
    public ImageButton backButton;
    public ListView listView;
    public ProgressBar progressBar;
    public LinearLayout loadingLayout;
    public LinearLayout bottomLayout;
    public ProgressDialog progressDialog;

    public TextView msgName;
    public TextView timeView;
    public TextView msgDate;
    public TextView zanCount;
    public ImageView msgPhoto;
    public ImageView zanImage;
    public TextView msgContent;
    public Button extraButton;
    public Button shareButton;
    public Button commentButton;
    public Button copyButton;
    public Button saveHaibaoButton;
    public Button downloadButton;

    public LinearLayout zanLayout;

    public MyGridView photoGrid;//多张
    public LinearLayout photoLayout;//一张
    public ImageView contentPhoto;

    public Member member;
    public List<CourseGroupUser> groupUsers = new ArrayList<CourseGroupUser>();
    /**
     * Stays -1 until onCreate copies the id from the application; it is sent as userId in the
     * detail request.
     */
    public int memberId = -1;
    public String photoId;
    /**
     * Set from the detail response; stays null until the response arrives or if Jackson cannot map
     * the photo object, and the copy button does nothing while it is null.
     */
    public MaterialPhoto photo;
    /**
     * Appended to by parsePhotoItems; empty until the detail request succeeds, which makes the
     * poster button return early and the save loop do nothing.
     */
    public List<MaterialPhotoItem> photoItems = new ArrayList<>();
    public boolean isFinish = false;
    public Context context;
    /**
     * Sent with the storage permission request and matched in onRequestPermissionsResult;
     * getRequestCode reads it.
     */
    public int requestCode = 1;
    public ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Universal Image Loader shows the stub drawable while loading, the icon for an empty URI and
     * the error drawable on failure, and keeps loaded images in memory and disk caches.
     */
    public DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_stub)
            .showImageForEmptyUri(R.drawable.icon)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
    /**
     * Passed as the loading listener for the single-image view in refreshPhotoViews.
     */
    public ImageLoadingListener imageCache = new FadeInDisplayListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.material_photo_detail);
        StatusBarHelper.setStatusBar(this, true);
        // context is set before findViews and initListeners because the listeners and static
        // helpers read it through getContext.
        context = this;
        AppConfig.currentActivity = this;
        member = (Member) CrashApplication.getInstance().getCurrentUser();
        memberId = CrashApplication.getInstance().getMemberId();
        photoId = getIntent().getStringExtra("id");
        // Views are bound before listeners are attached and before the request starts, so the
        // response callback finds its text views already set.
        findViews();
        initListeners();
        initData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only answers the storage request made by the download button. When granted, every image
        // is fetched and saved straight away, without the confirmation dialog the already-granted
        // path shows; when denied, a toast appears and the user is pointed to the settings page.
        if (requestCode == getRequestCode(MaterialPhotoDetailActivity.this)) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                for (MaterialPhotoItem item : photoItems) {
                    loadImage(item.getPath());
                }
            } else {
                Toast.makeText(getContext(MaterialPhotoDetailActivity.this), "权限被禁止", Toast.LENGTH_SHORT).show();
                showPermissionDialog(1);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this activity's start and stop to the Countly analytics SDK, which pairs the two
        // calls to track the visible view.
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();

    }

    public View.OnClickListener goShare(final EveryDayTopicMsg msg) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * 初始化事件监听器
     */
    public final void initListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // photo is null before the response arrives or when mapping it failed; returning
                // here avoids calling getTitle on null.
                if (getPhoto(MaterialPhotoDetailActivity.this) == null) {
                    return;
                }
                // Uses the legacy android.text ClipboardManager; setText replaces whatever text
                // the clipboard held.
                ClipboardManager cm = (ClipboardManager) getContext(MaterialPhotoDetailActivity.this).getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(getPhoto(MaterialPhotoDetailActivity.this).getTitle());
                Toast.makeText(getContext(MaterialPhotoDetailActivity.this), "文案已复制到粘贴板", Toast.LENGTH_SHORT).show();
            }
        });

        saveHaibaoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get a login warning and the login screen instead of the poster screen.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(MaterialPhotoDetailActivity.this), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(MaterialPhotoDetailActivity.this), LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // Nothing to pass before the item list arrives.
                    if (getPhotoItems(MaterialPhotoDetailActivity.this).isEmpty()) {
                        return;
                    }
                    Intent intent = new Intent(getApplicationContext(), MaterialHaibaoActivity.class);
                    intent.putExtra("share_url", "");
                    intent.putExtra("share_title", "");
                    intent.putExtra("share_body", "");
                    // The first item's path becomes share_img. imageUrls is filled only when there
                    // is more than one item, so with a single item the poster screen receives an
                    // empty imageList.
                    intent.putExtra("share_img", ((MaterialPhotoItem) getPhotoItems(MaterialPhotoDetailActivity.this).get(0)).getPath());
                    intent.putStringArrayListExtra("imageList", imageUrls);
                    intent.putExtra("record_id", "-1");
                    intent.putExtra("record_id2", -1);
                    intent.putExtra("type", "sign");
                    startActivity(intent);
                }
            }
        });

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getContext(MaterialPhotoDetailActivity.this), getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getContext(MaterialPhotoDetailActivity.this), LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    // Only API levels up to 32 (S_V2) check the runtime write permission here; on
                    // 33 and above, or when it is already granted, the confirmation dialog opens
                    // directly. The answer to a request arrives in onRequestPermissionsResult.
                    if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) && (ContextCompat.checkSelfPermission(getContext(MaterialPhotoDetailActivity.this),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
                        ActivityCompat.requestPermissions(MaterialPhotoDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                getRequestCode(MaterialPhotoDetailActivity.this));
                    } else {
                        showSaveDialog();
                    }
                }
            }
        });
    }

    public final View.OnClickListener createOpenUrlListener(final String url) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline, only a toast is shown; online, DialogActivity receives the URL in the
                // "url" extra and is started in a new task.
                if (NetworkUtils.isNetworkAvailable(getContext(MaterialPhotoDetailActivity.this))) {
                    Intent intent = new Intent(getContext(MaterialPhotoDetailActivity.this), DialogActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("url", url);
                    getContext(MaterialPhotoDetailActivity.this).startActivity(intent);
                } else {
                    Toast.makeText(getContext(MaterialPhotoDetailActivity.this), getContext(MaterialPhotoDetailActivity.this).getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    public final View.OnClickListener createEmptyListener(final EveryDayTopicMsg msg) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * The dialog is the only save path when the permission is already held or not checked.
     */
    public final void showSaveDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.kindly_reminder));
        builder.setMessage("保存图片");
        builder.setPositiveButton(getString(R.string.Ensure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // One loadImage call per item; each successful download is saved as its own file
                // with its own toast, so three items give three files and three toasts.
                for (MaterialPhotoItem item : (List<MaterialPhotoItem>) getPhotoItems(MaterialPhotoDetailActivity.this)) {
                    downloadImage(MaterialPhotoDetailActivity.this, item.getPath());
                }
                dialogInterface.dismiss();
            }
        });
        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Not cancelable, so the user has to choose. OK opens this app's details page in the system
     * settings, where the denied permission can be switched on.
     */
    public void showPermissionDialog(final int requestCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.permisson_request));
        builder.setMessage(getString(R.string.permisson_intro));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", getPackageName(), null));
                startActivity(intent);
            }
        });
        builder.setNegativeButton(getString(R.string.jmui_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Only starts the detail request; the views fill in when its response arrives.
     */
    public final void initData() {
        fetchPhotoDetail();
    }

    public final void findViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        progressBar = (ProgressBar) findViewById(R.id.pb_mzy_list);

        msgPhoto = (ImageView) findViewById(R.id.msg_photo);
        msgName = (TextView) findViewById(R.id.msg_name);
        msgDate = (TextView) findViewById(R.id.msg_date);
        msgContent = (TextView) findViewById(R.id.msg_content);

        zanCount = (TextView) findViewById(R.id.zan_len);
        zanImage = (ImageView) findViewById(R.id.zan_img);
        shareButton = (Button) findViewById(R.id.msg_share);
        commentButton = (Button) findViewById(R.id.msg_comment);
        zanLayout = (LinearLayout) findViewById(R.id.ll_zan);

        photoGrid = (MyGridView) findViewById(R.id.noScrollgridview);
        photoLayout = (LinearLayout) findViewById(R.id.content_photo_layout);
        contentPhoto = (ImageView) findViewById(R.id.content_photo);
        copyButton = (Button) findViewById(R.id.msg_copy_btn);
        saveHaibaoButton = (Button) findViewById(R.id.save_haibao_btn);
        downloadButton = (Button) findViewById(R.id.download_photo_btn);
        timeView = findViewById(R.id.time);
    }

    /**
     * 显示提示框
     */
    public void showDialg() {
        // Showing a dialog on a finishing activity can fail because its window is going away, so
        // nothing is shown then. The single ProgressDialog is created once and reused on later
        // calls.
        if (!this.isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(getString(R.string.input_submiting));
            progressDialog.show();
        }
    }


    /**
     * 分享
     */
    public void showShare(EveryDayTopicMsg msg) {
        String content = msg.getContent();
        Intent intent = new Intent(context, ShareCommonActivity.class);
        intent.putExtra("share_url", "");
        intent.putExtra("share_title", "星语—APP,27秒揭开您生命的秘密");
        intent.putExtra("share_body", content);
        // Needs at least one image in msg; an empty list throws IndexOutOfBoundsException here.
        intent.putExtra("share_img", ((MsgImage) msg.getImageList().get(0)).getPath());
        intent.putExtra("record_id", "" + msg.getId());
        intent.putExtra("record_id2", -1);
        intent.putExtra("show_content", msg.getContent());
        intent.putExtra("type", ModuleType.MRYS.getCode());
        context.startActivity(intent);
    }

    public final void loadImage(String path) {
        Log.i("loadingImage", String.valueOf(path));
        // A relative path such as /img/a.png gets the storage host prefixed; paths starting with
        // http and blank paths are passed on unchanged.
        if (StringUtils.isNotBlank(path) && !path.startsWith("http")) {
            path = "https://oss.appsite.example" + path;
        }

        // Max width and height of 0 make Volley decode at full size; RGB_565 uses 2 bytes per
        // pixel and drops alpha, so a 1000x1000 image takes about 2 MB. Errors are ignored, so a
        // failed download shows no message.
        ImageRequest ir = new ImageRequest(path, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap response) {
                onImageLoaded(MaterialPhotoDetailActivity.this, response);
            }
        }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // The request runs on the application's shared Volley queue, which delivers the response
        // on the main thread, where saveBitmap then writes the file.
        CrashApplication.getHttpQueue().add(ir);
    }

    public final void fetchPhotoDetail() {
        // memberId and photoId are concatenated as they are, so a missing "id" extra gives id=null
        // in the query.
        String url = "https://api.appsite.example/apiv3/app/a2i/material/index/v8/photoDetail?userId=" + memberId + "&id=" + photoId;
        url = UrlBuilder.appendAppParams(url);
        Log.i("url===", url);

        new AuthRequest(getApplicationContext(), Request.Method.GET, url, "groupUserList", false) {

            @Override
            public void onError(VolleyError error) {
                error.printStackTrace();
                // loadingLayout is not assigned in findViews, so this can be null; the check skips
                // hiding it in that case.
                LinearLayout layout = getLoadingLayout(MaterialPhotoDetailActivity.this);
                if (layout != null) {
                    layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSuccess(String response) {
                Log.i("result", response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        JSONObject photoObject = data.getJSONObject("photo");
                        // A mapping failure is caught here so the title, date and item list below
                        // are still shown; photo then stays null.
                        try {
                            ObjectMapper mapper = new ObjectMapper();
                            // Ignoring unknown properties lets the response carry fields
                            // MaterialPhoto does not declare without failing the mapping.
                            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
                            MaterialPhoto tempPhoto = mapper.readValue(photoObject.toString(), MaterialPhoto.class);
                            setPhoto(MaterialPhotoDetailActivity.this, tempPhoto);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // getString throws if title is missing; the outer catch then skips
                        // everything after it, so no date or images appear.
                        msgContent.setText(photoObject.getString("title"));
                        // org.json returns the text "null" for a JSON null, hence the string
                        // comparison. Example: {"publicDate":null,"createdAt":"X"} shows X.
                        if (photoObject.has("publicDate") && photoObject.getString("publicDate") != null &&
                                !photoObject.getString("publicDate").equals("null")) {
                            getTimeView(MaterialPhotoDetailActivity.this).setText(photoObject.getString("publicDate"));
                        } else {
                            getTimeView(MaterialPhotoDetailActivity.this).setText(photoObject.getString("createdAt"));
                        }

                        JSONArray itemArray = data.getJSONArray("itemList");
                        parsePhotoItemsStatic(MaterialPhotoDetailActivity.this, itemArray);
                    } else {
                        // A non-zero code shows the server's message and leaves the views empty.
                        ToastUtil.showCenterToast(getContext(MaterialPhotoDetailActivity.this), jsonObject.getString("message"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }


    public final void parsePhotoItems(JSONArray photoArray) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
            // Items are appended without clearing, so parsing a second response would list each
            // item twice. If any element fails to map, the loop stops, items mapped so far stay in
            // photoItems and refreshPhotoViews is skipped.
            int count = photoArray.length();
            for (int i = 0; i < count; i++) {
                MaterialPhotoItem photo = mapper.readValue(photoArray.getJSONObject(i).toString(), MaterialPhotoItem.class);
                photoItems.add(photo);
                Log.i("photo.path", String.valueOf(photo.getPath()));
            }
            refreshPhotoViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 保存图片
    public final void saveBitmap(final Bitmap bitmap) {
        // Writes to a new file from createImageFile; PNG is lossless, so the quality argument 100
        // has no effect on the output.
        File file = createImageFile(0);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            // The media scanner broadcast makes the new file show up in gallery apps.
            MaterialPhotoDetailActivity.this.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
            Toast.makeText(getApplicationContext(), "保存图片成功", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "保存图片失败", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } finally {
            // If opening the stream failed, out is still null and flush throws; that is caught
            // here and the bitmap is left unrecycled. Otherwise the bitmap is recycled, so it must
            // not be used after this call.
            try {
                out.flush();
                out.close();
                bitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Makes sure the folder "mima96/images" exists under the external storage root (under the
     * shared Pictures folder from API 33), then creates
     * an empty file there. The argument i only controls the debug log. If createNewFile fails, the
     * error is logged and the File is still returned.
     */
    public final File createImageFile(int i) {
        File cacheFile = new File(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                : android.os.Environment.getExternalStorageDirectory(),
                "/mima96/images");
        // The result of mkdirs is not checked; if the folder cannot be made, createNewFile below
        // throws and the error is only logged.
        if (!cacheFile.exists())
            cacheFile.mkdirs();
        String fileName = DateUtils.uniqueId(4) + ".png";

        File[] imgFiles = cacheFile.listFiles();
        if (i == 0 && imgFiles != null) {
            Log.i("TAG", "getFile: " + imgFiles + "length" + imgFiles.length);
        }

        // If a file with the generated name exists, it is reused and saveBitmap overwrites it.
        File file = new File(cacheFile, fileName);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * null until the first refreshPhotoViews; then it holds the non-null paths when there are two
     * or more items, and otherwise stays an empty list. Read by the poster button and the grid
     * click.
     */
    public ArrayList<String> imageUrls = null;

    /**
     * 刷新图片
     */
    public final void refreshPhotoViews() {
        // Both containers are hidden first so only the one matching the item count reappears; with
        // zero items neither shows.
        photoGrid.setVisibility(View.GONE);
        photoLayout.setVisibility(View.GONE);
        imageUrls = new ArrayList<String>();

        if (photoItems != null && photoItems.size() == 1) {//一张图片
            photoLayout.setVisibility(View.VISIBLE);
            imageLoader.displayImage(
                    photoItems.get(0).getPath(),
                    contentPhoto, displayOptions,
                    imageCache);
            // Tapping the single image opens its path through createOpenUrlListener.
            contentPhoto.setOnClickListener(
                    createOpenUrlListener(photoItems.get(0).getPath()));
        } else if (photoItems != null && photoItems.size() > 1) {//many picture
            for (MaterialPhotoItem photo : photoItems) {
                if (photo.getPath() != null) {
                    imageUrls.add(photo.getPath());
                }
            }

            photoGrid.setVisibility(View.VISIBLE);
            // A transparent selector removes the grid's pressed highlight.
            photoGrid.setSelector(new ColorDrawable(0));
            PhotoItemAdapter adapter = new PhotoItemAdapter(context, photoItems);
            photoGrid.setAdapter(adapter);

            photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    if (NetworkUtils.isNetworkAvailable(getContext(MaterialPhotoDetailActivity.this))) {
                        Intent intent = new Intent(getContext(MaterialPhotoDetailActivity.this), MsgInfoPhotoActivity.class);
                        intent.putStringArrayListExtra("imageList", imageUrls);
                        // position indexes photoItems, while imageUrls skips items with a null
                        // path, so the two line up only when every path is set.
                        intent.putExtra("ID", position);
                        getContext(MaterialPhotoDetailActivity.this).startActivity(intent);
                    } else {
                        Toast.makeText(getContext(MaterialPhotoDetailActivity.this),
                                getContext(MaterialPhotoDetailActivity.this).getString(R.string.mimaku_load_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * These static helpers only read fields of, or call methods on, the passed instance; the
     * anonymous listeners pass MaterialPhotoDetailActivity.this.
     */
    public static MaterialPhoto getPhoto(MaterialPhotoDetailActivity activity) {
        return activity.photo;
    }

    public static void setPhoto(MaterialPhotoDetailActivity activity, MaterialPhoto photo) {
        activity.photo = photo;
    }

    public static void downloadImage(MaterialPhotoDetailActivity activity, String imagePath) {
        activity.loadImage(imagePath);
    }

    public static void onImageLoaded(MaterialPhotoDetailActivity activity, final Bitmap bitmap) {
        activity.saveBitmap(bitmap);
    }

    public static void parsePhotoItemsStatic(MaterialPhotoDetailActivity activity, JSONArray photoArray) {
        activity.parsePhotoItems(photoArray);
    }

    /**
     * Returns the raw List, which is why callers cast its elements to MaterialPhotoItem.
     */
    public static List getPhotoItems(MaterialPhotoDetailActivity activity) {
        return activity.photoItems;
    }

    public static Context getContext(MaterialPhotoDetailActivity activity) {
        return activity.context;
    }

    public static LinearLayout getLoadingLayout(MaterialPhotoDetailActivity activity) {
        return activity.loadingLayout;
    }

    public static void showSaveDialogStatic(MaterialPhotoDetailActivity activity) {
        activity.showSaveDialog();
    }

    public static int getRequestCode(MaterialPhotoDetailActivity activity) {
        return activity.requestCode;
    }

    public static TextView getTimeView(MaterialPhotoDetailActivity activity) {
        return activity.timeView;
    }
}
