/*
 * Shows each associate record as a list row with two contact photos or name buttons, opens a
 * detail screen on tap and offers a delete popup on long-press. getView fills a cached
 * RecordHolder per row and attaches fresh listeners bound to that row's record. A long-press shows
 * the single shared popup; its delete button sends a signed request through the app's Volley
 * queue. On any successful response removeRecord drops the record and refreshes the list. The
 * backing list is mutated in place by addRecords, insertRecords and removeRecord, and each of
 * these calls notifyDataSetChanged.
 */
package app.adapter4;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.util.Calendar;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AssociateActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.AssociateRecord;

import org.apache.commons.lang.StringUtils;

import app.util.AssociateHelper;
import app.util.FadeInDisplayListener;
import app.util.UrlBuilder;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import com.android.volley.VolleyError;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

public class AssociateAdapter extends BaseAdapter {

    public Context context;
    /**
     * Process-wide image loader instance, shared with every other user of ImageLoader.
     */
    public ImageLoader imageLoader = ImageLoader.getInstance();

	public List<AssociateRecord> records;
	public LayoutInflater inflater;
	public AssociateHelper helper;

	/**
	 * One popup reused by every row; it stays null until the first long-press creates it.
	 */
	public PopupWindow popup = null;
	public DisplayImageOptions displayOptions;
	public ImageLoadingListener loadListener = new FadeInDisplayListener();

	public AssociateAdapter(Context context, List<AssociateRecord> records) {
		this.context = context;
		this.records = records;
		inflater = LayoutInflater.from(context);
		helper = new AssociateHelper();
        // Rows show the loading drawable while a photo loads and the placeholder when the path is
        // empty or loading fails; results are cached in memory and on disk.
        displayOptions = new DisplayImageOptions.Builder()
										.showImageOnLoading(R.drawable.loading)
										.showImageForEmptyUri(R.drawable.placeholder)
										.showImageOnFail(R.drawable.placeholder)
										.cacheInMemory(true)
										.cacheOnDisc(true)
										.build();
	}
	
	/**
	 * Appends to the end of the existing list, so records must not be null here even though
	 * getCount tolerates null.
	 */
	public void addRecords(List<AssociateRecord> records){
		this.records.addAll(records);
		this.notifyDataSetChanged();
	}
	
	public List<AssociateRecord> getRecords() {
		return records;
	}

	@Override
	public int getCount() {
		return records != null ? records.size() : 0;
	}

	@Override
	public AssociateRecord getItem(int position) {
		return records.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id is just the position, so it changes whenever records are inserted or removed.
		return position;
	}
	
	/**
	 * Prepends the batch at index 0 and keeps its order, e.g. [C] plus [A,B] gives [A,B,C].
	 */
	public void insertRecords(List<AssociateRecord> records) {
		this.records.addAll(0,records);
		this.notifyDataSetChanged();
	}

	/**
	 * Removes only the first entry whose id matches and refreshes at once; if no id matches, the
	 * list and the view stay unchanged.
	 */
	public void removeRecord(AssociateRecord record) {
		int size = records.size();
		for(int i=0;i<size;i++){
			AssociateRecord item = records.get(i);
			if(item.getId() == record.getId()){
				records.remove(i);
				this.notifyDataSetChanged();
				return;
			}
		}
	}

	/**
	 * Caches the row's looked-up views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class RecordHolder{
		public TextView nameView1;
		public TextView nameView2;
		public Button addressButton1;
		public Button addressButton2;
		public ImageView photo1;
		public ImageView photo2;
		public LinearLayout itemLayout;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		RecordHolder holder;
		if(convertView == null){
			// Inflating against the parent with attach=false keeps the layout params the ListView
			// needs without adding the view twice.
			convertView = inflater.inflate(R.layout.associate_record_item, parent,false);
			holder = new RecordHolder();
			holder.nameView1 = (TextView) convertView.findViewById(R.id.arNameOrBirthday1);
			holder.nameView2 = (TextView) convertView.findViewById(R.id.arNameOrBirthday2);
			holder.addressButton1 = (Button) convertView.findViewById(R.id.associateRecordAddressbookId1);
			holder.addressButton2 = (Button) convertView.findViewById(R.id.associateRecordAddressbookId2);
			holder.photo1 = (ImageView) convertView.findViewById(R.id.associateRecordImageView1);
			holder.photo2 = (ImageView) convertView.findViewById(R.id.associateRecordImageView2);
			holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.associate_record_item_ll);
			convertView.setTag(holder);
		}else{
			holder = (RecordHolder) convertView.getTag();
		}

		final AssociateRecord record = getItem(position);
		if(null != record){
			
			final String birthday1Name = record.getBirthday1Name();
			final String birthday2Name = record.getBirthday2Name();
			
			holder.addressButton1.setText(birthday1Name);
			holder.addressButton2.setText(birthday2Name);

			if(StringUtils.isNotBlank(record.getAddressbookId1())){
				imageLoader.displayImage("file://"
						+ record.getAddressbookId1(), holder.photo1, displayOptions, loadListener);
				holder.photo1.setVisibility(View.VISIBLE);
				holder.addressButton1.setVisibility(View.GONE);
                holder.nameView1.setText(record.getName1());
			}else{
				holder.photo1.setVisibility(View.GONE);
				holder.addressButton1.setVisibility(View.VISIBLE);
                holder.nameView1.setText(birthday1Name);
			}

			if(StringUtils.isNotBlank(record.getAddressbookId2())){
				imageLoader.displayImage("file://"
						+ record.getAddressbookId2(), holder.photo2, displayOptions, loadListener);
				holder.photo2.setVisibility(View.VISIBLE);
				holder.addressButton2.setVisibility(View.GONE);
                holder.nameView2.setText(record.getName2());
			}else{
				holder.photo2.setVisibility(View.GONE);
				holder.addressButton2.setVisibility(View.VISIBLE);
                holder.nameView2.setText(birthday2Name);
			}

			// Listeners are set again on every bind because recycled rows would otherwise keep the
			// previous record.
			holder.itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,AssociateActivity.class);
					Calendar cal = Calendar.getInstance();

					// Both birthdays are stored as epoch milliseconds and are passed on as
					// formatted date strings.
					cal.setTimeInMillis(record.getBirthday1());
					intent.putExtra("one", app.common.DateUtils.formatDate(cal.getTime()));

					cal.setTimeInMillis(record.getBirthday2());
					intent.putExtra("two", app.common.DateUtils.formatDate(cal.getTime()));

					intent.putExtra("type", record.getType());
					intent.putExtra("title", record.getTypeName());
					intent.putExtra("from", "list");
					// Needed because the context may not be an Activity, and starting an activity
					// from such a context requires a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});

			holder.itemLayout.setOnLongClickListener(new PopupLongClickListener(this,record));
		}
				
		return convertView;
	}

	/**
	 * Holds the row's record so that the popup buttons act on the record that was long-pressed,
	 * not on whichever record the row shows later.
	 */
	class PopupLongClickListener implements OnLongClickListener {
		private final AssociateAdapter adapter;
		private final AssociateRecord record;

		public PopupLongClickListener(AssociateAdapter adapter,AssociateRecord record) {
			this.adapter = adapter;
			this.record = record;
		}

		@Override
		public boolean onLongClick(View v) {
			// A fresh layout is inflated on each long-press so its buttons can carry listeners for
			// this record.
			View layout = inflater.inflate(R.layout.associate_record_popupwin, null);

			if (null == popup) {
				popup = new PopupWindow(layout,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			} else {
				// the popup is reused, so show the layout whose buttons belong to this record
				popup.setContentView(layout);
			}

			/** 加动画效果 */
			ViewFlipper flipper = (ViewFlipper) layout.findViewById(R.id.viewFlipper);
			popup.setAnimationStyle(R.anim.popup_down_in);
			flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.fading_in));
			flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.fading_out));
			// A flip interval of 60000 ms means the flipper advances at most once a minute.
			flipper.setFlipInterval(60000);

			// Making the popup focusable before showing it lets it receive key input while it is
			// open.
			popup.setFocusable(true);
			popup.showAtLocation(v, Gravity.CENTER, 0, 0);

			// Buttons are wired only after the layout is attached, and each press wires them to
			// new listeners.
			layout.findViewById(R.id.button1).setOnClickListener(new DeleteClickListener(this));
			layout.findViewById(R.id.button2).setOnClickListener(new CancelClickListener(this));
			// Returning true consumes the long-press, so the row's click listener does not also
			// fire.
			return true;
		}

		class CancelClickListener implements OnClickListener {
			private final PopupLongClickListener popupListener;

			public CancelClickListener(PopupLongClickListener popupListener) {
				this.popupListener = popupListener;
			}

			@Override
			public void onClick(View v) {
				// Dismisses the adapter-wide popup, which is the one this listener's layout is
				// shown in.
				popupListener.adapter.popup.dismiss();
			}
		}

		class DeleteClickListener implements OnClickListener {

			private final PopupLongClickListener popupListener;

			public DeleteClickListener(PopupLongClickListener popupListener) {
				this.popupListener = popupListener;
			}

			@Override
			public void onClick(View v) {
				// The popup closes before the request is sent, so failures are reported only by a
				// toast.
				popupListener.adapter.popup.dismiss();

				// The delete path ends with the current user's uid and then the record id.
				String uri = "https://www.service.example/api/v5/associate/delete/"
						+ CrashApplication.getInstance().getUid() + "/" + this.popupListener.record.getId();
				// The URL is signed by UrlBuilder before it is queued.
				uri = UrlBuilder.buildSignedUrl(uri,false);
				StringRequest stringRequest = new StringRequest(uri, new DeleteResponseListener(this), new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
					}
				});
				// The request runs asynchronously on the app's shared Volley queue, and its
				// callbacks are delivered later.
				CrashApplication.getHttpQueue().add(stringRequest);
			}

			class DeleteResponseListener implements Response.Listener<String> {
				private final DeleteClickListener clickListener;

				public DeleteResponseListener(DeleteClickListener clickListener) {
					this.clickListener = clickListener;
				}

				@Override
				public void onResponse(String result) {
					// Any successful response body counts as success; the record is then removed
					// locally without inspecting the result.
					AssociateAdapter adapter = this.clickListener.popupListener.adapter;
					adapter.removeRecord(this.clickListener.popupListener.record);
				}
			}
		}
	}

	/**
	 * Static accessors that expose the adapter's context and inflater to callers holding only the
	 * adapter.
	 */
	public static Context getContext(AssociateAdapter adapter) {
		return adapter.context;
	}

	public static LayoutInflater getInflater(AssociateAdapter adapter) {
		return adapter.inflater;
	}
}
