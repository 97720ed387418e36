/*
 * Feeds a list of home guides, where each row shows a cover image, the name and the hit count,
 * using a view holder kept in the view's tag. It uses the shared ImageLoader singleton without
 * initializing it, so that loader must already be initialized, as AddressBookAdapter's
 * constructors do.
 */
package app.adapter4;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.GuidesNew;
import net.syrivik.mima96.ui.RoundHomeImgView;

public class GuideAdapter extends BaseAdapter{

    /**
     * Looks up the row's child views once per inflated view so that recycled rows skip
     * findViewById.
     */
    public static class GuideViewHolder {
        public View rootView;
        public RoundHomeImgView photoView;
        public TextView titleView;
        public TextView likeView;

        public GuideViewHolder(View rootView) {
            this.rootView = rootView;
            this.titleView = (TextView) rootView.findViewById(R.id.title_tv);
            this.likeView = (TextView) rootView.findViewById(R.id.like_tv);
            this.photoView = (RoundHomeImgView) rootView.findViewById(R.id.photo_iv);
        }

    }

    /**
     * The empty list is replaced by the constructor argument, which must be non-null because
     * getCount calls size on it.
     */
    public List<GuidesNew> guides = new ArrayList<>();
    public final LayoutInflater inflater;
    public Context context;
    public final DisplayImageOptions displayOptions;
    public int[] ids;

    public GuideAdapter(Context context, List<GuidesNew> guides) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.guides = guides;
        // Uses one placeholder both while loading and on failure, and caches in memory and on
        // disk.
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.home_jiexi_load)
                .showImageOnFail(R.drawable.home_jiexi_load)
                .cacheInMemory( true )
                .cacheOnDisk(true)
                .build();
    }
    @Override
    public int getCount() {
        return guides.size();
    }
    @Override
    public Object getItem(int position) {
        return guides.get(position);
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View guideView, ViewGroup parent) {
        GuideViewHolder holder ;
        if (guideView == null ){
            // Passes the parent with attachToRoot false so the row's XML layout params apply
            // without adding it twice.
            guideView = inflater.inflate(R.layout.home_guide_item,parent,false);
            holder = new GuideViewHolder(guideView);
            guideView.setTag(holder);
        } else {
            holder = (GuideViewHolder) guideView.getTag();
        }
        final GuidesNew gn = guides.get(position);
        ImageLoader.getInstance().displayImage(guides.get(position).getCoverPath(), holder.photoView, displayOptions);
        holder.titleView.setText(gn.getName());
        // Converts the hits to a String, since setText with an int would treat it as a resource
        // id.
        holder.likeView.setText(String.valueOf(gn.getHits()));
        return guideView;
    }
}
