/*
 * Lists image folders for a picker screen; each row shows the folder's cover image, its image
 * count and its name, plus a badge when some of its images are checked. Rows are recycled through
 * a FolderViewHolder kept in the view tag, so getView sets every field again on each call. Tapping
 * a row puts the folder and its index into an Intent, sets that Intent as the host activity's
 * RESULT_OK result and finishes the activity, so the context given to the constructor must be an
 * Activity.
 */
package app.imagepreview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.util.ImageUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;

import nineimage.ImageListActivity;

/**
 * 定义FolderAdapter表示文件夹的集合
 */
public class FolderAdapter extends BaseAdapter {

    public Context context;
    /**
     * Replaced by the list passed to the constructor. The reference is kept, not copied, so
     * changes the caller makes to that list appear after notifyDataSetChanged.
     */
    public List<ImageFolder> folders = new ArrayList<>();

    public FolderAdapter(Context context,List<ImageFolder> folders){
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        return folders.size();
    }

    @Override
    public Object getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FolderViewHolder holder;
        // A null convertView means there is no row to reuse, so one is inflated and its child
        // views are cached in a holder. Otherwise the holder from the tag is reused, and every
        // view below must be set again to clear the previous folder's values.
        if(convertView == null){
            convertView = View.inflate(context, R.layout.ice_image_item_list_dir,null);
            holder = new FolderViewHolder();
            holder.cover = convertView.findViewById(R.id.id_dir_item_image);
            holder.nameView = convertView.findViewById(R.id.id_dir_item_name);
            holder.countView = convertView.findViewById(R.id.id_dir_item_count);
            holder.checkedCountView = convertView.findViewById(R.id.tv_counts);
            convertView.setTag(holder);
        }else {
            holder = (FolderViewHolder) convertView.getTag();
        }

        ImageFolder folder = folders.get(position);
        // 加载文件夹顶部的图片封面
        ImageUtil.displayImage("file://" + folder.getTitle(),holder.cover);
        //显示当前文件夹中的图片个数
        holder.countView.setText("共 " + String.valueOf(folder.images.size()) + " 张");
        //显示每个文件夹的名字
        holder.nameView.setText(folder.getName());

        //文件夹中已选中的张数，只有>0才显示，默认0
        int imgCount = folder.getImageCount();
        if(imgCount > 0){
            // Counts below ten are zero-padded to two digits: 3 shows as "03" and 12 shows as
            // "12".
            if(imgCount < 10){
                holder.checkedCountView.setText("0"+imgCount);
            }else {
                holder.checkedCountView.setText(""+imgCount);
            }
            holder.checkedCountView.setVisibility(View.VISIBLE);
        }else{
            holder.checkedCountView.setText("");
            // INVISIBLE, unlike GONE, keeps the badge's space in the row layout.
            holder.checkedCountView.setVisibility(View.INVISIBLE);
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 将选中的文件夹作为结果返回，并关闭当前页面
                Intent intent = new Intent(context, ImageListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("position",position);
                // ImageFolder is Serializable, so its images list, including each
                // SelectableImage's checked flag, travels in the bundle with it.
                bundle.putSerializable("folder",(Serializable) folders.get(position));
                intent.putExtras(bundle);
                Log.d("---position---",""+position);
                ((Activity) context).setResult(Activity.RESULT_OK,intent);
                ((Activity) context).finish();
            }
        });
        return convertView;
    }

    /**
     * 定义内部类 FolderViewHolder 为item进行贴合
     */
    public class FolderViewHolder{

        public ImageView cover;// 表示图片的顶部封面
        public TextView nameView;// 表示文件夹的名称
        public TextView countView;// 表示图片的数量
        public TextView checkedCountView;// 表示该文件夹中被选中图片的数量
    }
}
