package app.imagepreview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import androidx.core.content.FileProvider;

import app.util.ImageUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

import nineimage.ImageListActivity;

/**
 * The photos picked for a form (feedback, member application, check-in message), four to a row,
 * each with a delete button, and an add cell after them while fewer than the application's
 * default_checked_counts are picked. The add cell offers the camera (result 800: the photo is
 * written to getImageName() + ".jpg" in ImageUtil.getDefaultPicturesPath()) or the album
 * (result 600: the choice is in CrashApplication.checkedList).
 */
public class PhotoPickAdapter extends BaseAdapter {

    public static final int REQUEST_CAMERA = 800;
    public static final int REQUEST_ALBUM = 600;

    /**
     * Told which picked photo's delete button was tapped; the host removes it from its lists.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(int position);
    }

    public Activity activity;
    public List<String> paths;
    /**
     * Horizontal space around the grid and between its cells, in dp; the cells share the rest of
     * the screen width.
     */
    public int marginDp;
    public int spacingDp;
    public OnItemDeleteListener onItemDeleteListener;
    /**
     * Name (without ".jpg") of the photo the camera was last asked to take.
     */
    public String imageName;

    public PhotoPickAdapter(Activity activity, List<String> paths, int marginDp, int spacingDp) {
        this.activity = activity;
        this.paths = paths;
        this.marginDp = marginDp;
        this.spacingDp = spacingDp;
    }

    public void setOnItemDeleteListener(OnItemDeleteListener onItemDeleteListener) {
        this.onItemDeleteListener = onItemDeleteListener;
    }

    public String getImageName() {
        return imageName;
    }

    public final boolean showsAddCell() {
        return paths.size() < CrashApplication.getInstance().default_checked_counts;
    }

    @Override
    public int getCount() {
        return showsAddCell() ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return position < paths.size() ? paths.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        PhotoViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(activity, R.layout.photo_pick_grid_item, null);
            holder = new PhotoViewHolder();
            holder.photoView = convertView.findViewById(R.id.photo_pick_image);
            holder.deleteView = convertView.findViewById(R.id.photo_pick_delete);
            // Four square cells share the screen width left after the margin and the spacing.
            DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
            int side = (int) (metrics.widthPixels - (marginDp + spacingDp * 3) * metrics.density) / 4;
            ViewGroup.LayoutParams params = holder.photoView.getLayoutParams();
            params.width = side;
            params.height = side;
            convertView.setTag(holder);
        } else {
            holder = (PhotoViewHolder) convertView.getTag();
        }
        if (position < paths.size()) {
            ImageUtil.displayImage("file://" + paths.get(position), holder.photoView);
            holder.deleteView.setVisibility(View.VISIBLE);
            holder.deleteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemDeleteListener != null) {
                        onItemDeleteListener.onItemDelete(position);
                    }
                }
            });
            holder.photoView.setOnClickListener(null);
        } else {
            holder.photoView.setImageResource(R.drawable.icon_addpic_unfocused);
            holder.deleteView.setVisibility(View.GONE);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPicker();
                }
            });
        }
        return convertView;
    }

    /**
     * Offers the camera or the album for one more photo.
     */
    public void showPicker() {
        final ImagePickerDialog dialog = new ImagePickerDialog(activity);
        dialog.setButtonListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                takePhoto();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                activity.startActivityForResult(new Intent(activity, ImageListActivity.class), REQUEST_ALBUM);
            }
        });
    }

    public void takePhoto() {
        imageName = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        File dir = new File(ImageUtil.getDefaultPicturesPath());
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, imageName + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static class PhotoViewHolder {
        public ImageView photoView;
        public ImageView deleteView;
    }
}
