/*
 * Shows a folder's images in a four-column grid in which each cell can be checked or opened full
 * screen. Each inflated cell gets a GridViewHolder that sizes its image and mask once; bindItem
 * then runs on every getView call to load the picture, restore its checked look and attach click
 * listeners for that position. Checking a cell keeps three things in step: the SelectableImage
 * flag, the cell's checkbox and mask, and the list of paths in CrashApplication.checkedList, which
 * also decides when the selection limit is reached. Tapping the picture passes every path in the
 * list, with the tapped index, to ImageUtil.startImagePager.
 */
package app.imagepreview;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CrashApplication;

/**
 * 定义图片集合视图
 */
public class ImageGridAdapter extends BaseAdapter {

    public Context context;


    /**
     * Shared with the caller, not copied, so checked flags set here land in the caller's
     * SelectableImage objects.
     */
    public List<SelectableImage> images ;

    public ImageGridAdapter(Context context, List<SelectableImage> images){
        this.context = context;
        this.images = images;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.ice_image_item_gridview,null);
            viewHolder = new GridViewHolder(convertView);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (GridViewHolder) convertView.getTag();
        }
        viewHolder.bindItem(images.get(position),position);
        return convertView;
    }

    public class GridViewHolder {
        public ImageView image;
        public ImageView checkIcon;
        public CheckBox checkBox;
        public TextView maskView;

        public GridViewHolder(View view){
            initViews(view);
        }

        public final void initViews(View view){
            checkIcon = view.findViewById(R.id.iv_check);
            image = view.findViewById(R.id.iv);
            checkBox = view.findViewById(R.id.check);
            maskView = view.findViewById(R.id.mask);

            // Runs only when a new cell is inflated; recycled cells keep the sizes set here.
            int screenWidth = measureScreenWidth(context);
            //计算GridView的每个item的宽度/高度，每行4个item
            ViewGroup.LayoutParams imageParams = image.getLayoutParams();
            ViewGroup.LayoutParams maskParams = maskView.getLayoutParams();

            // Four cells and five padding gaps share the screen width. The float result is cast to
            // int before the integer division: a width of 1080 and padding of 10.5 give
            // (int)1027.5 = 1027, then 1027 / 4 = 256 pixels.
            imageParams.width =  (int)(screenWidth - context.getResources().getDimension(R.dimen.padding_small) * 5) / 4;
            //图片高度
            imageParams.height = imageParams.width;

            // 遮罩层尺寸与图片相同
            maskParams.width = imageParams.width;
            // The mask gets the same square side as the image so that the checked overlay matches
            // the picture's size.
            maskParams.height = imageParams.width;

        }

        /**
         * Runs on every getView call, recycled cells included, so it resets the picture, the
         * checkbox, the mask alpha (0.5 when checked, 0 otherwise) and both click listeners for
         * this image.
         */
        public final void bindItem(final SelectableImage selectable, final int position){

            // 加载对应图片
            ImageUtil.displayImage("file://" + selectable.path,image);

            // The listener captures this bind's selectable and position, and a new listener
            // replaces it on each bind, so a recycled cell acts on the image it currently shows.
            checkIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(selectable.isChecked()){
                        //当前状态为已选择，则点击时取消选择
                        images.get(position).setChecked(false);
                        checkBox.setChecked(false);
                        maskView.setAlpha(0);
                        //取消选中时，从已选列表中删除该图片
                        CrashApplication.getInstance().checkedList.remove(selectable.path);
                    }else {
                        //当前状态为未选择，则点击时变成选中，已选个数达到上限时不可再选
                        if(CrashApplication.getInstance().isCheckedMax()){
                            // At the limit the checkbox is ticked and then cleared 100 ms later by
                            // a posted Runnable, giving brief visual feedback while the image flag
                            // and checkedList stay unchanged.
                            checkBox.setChecked(true); //改状态
                            Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    //还原状态
                                    checkBox.setChecked(false);
                                }
                            }, 100);
                            String msg = "最多只能选择" + CrashApplication.getInstance().default_checked_counts + "张图片";
                            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                        }else {
                            //未达到上限则可以点击选择
                            images.get(position).setChecked(true);
                            checkBox.setChecked(true); // 改状态
                            maskView.setAlpha(0.5f);
                            Log.d("---图片个数--","ad目前选择了图片个数="+CrashApplication.getInstance().checkedList.size());
                            // checkedList stores the plain path, the same string used to remove
                            // the entry when the image is unchecked.
                            CrashApplication.getInstance().checkedList.add(selectable.path);
                            Log.d("---图片个数--","path" + selectable.path);
                        }
                    }
                }
            });


            //设置这张图片的选中状态
            checkBox.setChecked(selectable.isChecked());
            //选中效果的透明度，不透明：1.0f ~ 完全透明:0.0f
            maskView.setAlpha((selectable.isChecked()?.5f:0f));

            //每张图片设置ClickListener，单击时跳转到ImagePager
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePickerParams params = new ImagePickerParams();
                    params.setPosition(position);
                    params.setFlag(Boolean.FALSE);
                    List<String> paths = new ArrayList<>();
                    for(SelectableImage image : images){
                        paths.add("file://"+image.path);
                    }
                    params.setPaths(paths);
                    ImageUtil.startImagePager(context,params);

                }
            });
        }
    }


    public final int measureScreenWidth(Context context) {
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        // The width comes from the default display's metrics and is in pixels.
        wm.getDefaultDisplay().getMetrics(metrics);

        return metrics.widthPixels;
    }

}
