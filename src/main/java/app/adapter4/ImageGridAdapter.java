/*
 * Shows message images in a grid: each cell loads its image's thumbnail through the shared
 * ImageLoader, with a placeholder for empty or failed loads. Thumbnails that do not start with
 * "http" are treated as paths on the image host and prefixed with its base address before loading.
 * getCount treats a null list as empty, and cells are recycled through a holder stored in each
 * view's tag.
 */
package app.adapter4;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import app.util.FadeInDisplayListener;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.MsgImage;

import org.apache.commons.lang.StringUtils;

public class ImageGridAdapter extends BaseAdapter {

	public List<MsgImage> images;

	public LayoutInflater inflater;

	public Context context;

	public boolean selectable;

	/**
	 * Starts at -1, which is below any cell index.
	 */
	public int selectedIndex = -1;

	public ImageLoader imageLoader = ImageLoader.getInstance();

	public DisplayImageOptions displayOptions;

	public ImageLoadingListener loadingListener = new FadeInDisplayListener();

	/**
	 * The shared loader is not initialised here; AddressBookAdapter2's constructors call init on
	 * the same singleton.
	 */
	public ImageGridAdapter(Context context, List<MsgImage> images) {
		this.images = images;
		inflater = LayoutInflater.from(context);
		this.context = context;

		displayOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.loading).showImageForEmptyUri(R.drawable.placeholder)
				.showImageOnFail(R.drawable.placeholder).cacheInMemory(true).cacheOnDisc(true).build();

	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	public boolean isSelectable() {
		return selectable;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public int getCount() {
		if (images != null) {
			return images.size();
		}
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final MsgImage image = (MsgImage) getItem(position);
		ImageGridViewHolder holder = null;
		if (convertView == null) {
			// Inflating against parent without attaching keeps the item root's layout parameters
			// for the grid.
			view = inflater.inflate(R.layout.item_published_grida, parent,
					false);
			holder = new ImageGridViewHolder();
			holder.imageView = (ImageView) view
					.findViewById(R.id.item_grida_image);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ImageGridViewHolder) view.getTag();
		}
		// Cells whose image has no path are left as the recycled view last showed them; otherwise
		// the add-picture icon is set first so something shows while the thumbnail loads.
		if (images != null && images.size() > 0 && image != null
				&& image.getPath() != null) {
			holder.imageView.setImageBitmap(BitmapFactory.decodeResource(
					context.getResources(), R.drawable.icon_addpic_unfocused));
			// A thumb such as "/img/a.jpg" gets the host prefix; one starting with "http" goes to
			// the loader unchanged, as does a null or empty one, which shows the placeholder.
			if (StringUtils.isNotBlank(image.getThumb())
					&& !image.getThumb().startsWith("http")) {
				imageLoader.displayImage("https://oss.app.example" + image.getThumb(),
						holder.imageView, displayOptions, loadingListener);
			} else {
				imageLoader.displayImage(image.getThumb(), holder.imageView,
						displayOptions, loadingListener);
			}
		}
		return view;
	}

	public class ImageGridViewHolder {
		public ImageView imageView;
	}

}
