/*
 * Displays address book entries in a RecyclerView with a per-row delete button revealed by
 * swiping, a multi-select mode, and per-row birthday, relationship and photo details. Swipes,
 * handled by an ItemTouchHelper callback, drive a single open row through selectedPosition.
 * clearSelection, clearSelectionIfNot, setSelectedPosition and the delayed scheduleSelect change
 * it and rebind only the affected rows. Binding and the attach hook shift that row's content
 * container left by the delete button's width. In selection mode swiping is refused and a check
 * icon reflects membership in selectedItems. Taps and confirmed deletes go to listeners; the owner
 * then removes rows with removeAt or removeById, which keep the open index in step.
 */
package app.addressbook;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.FadeInDisplayListener;
import app.util.LunarDate;

import app.common.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.AddressBook;

public class AddressBookAdapter extends RecyclerView.Adapter<AddressBookAdapter.AddressBookViewHolder> {

	public OnItemClickListener onItemClickListener;
	public OnDeleteListener deleteListener;
	/**
	 * The adapter's own list: setItems copies into it, so later changes to the caller's list do
	 * not show here.
	 */
	public List<AddressBook> items = new ArrayList<AddressBook>();
	public com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	public com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageDisplayer = new FadeInDisplayListener();
	/**
	 * Loading and failure show drawables from these options, an empty URI shows the placeholder,
	 * and memory and disk caching are on.
	 */
	public com.nostra13.universalimageloader.core.DisplayImageOptions options = new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()
			.showImageOnLoading(net.syrivik.mima96.R.drawable.loading)
			.showImageForEmptyUri(net.syrivik.mima96.R.drawable.placeholder)
			.showImageOnFail(net.syrivik.mima96.R.drawable.placeholder)
			.cacheInMemory(true).cacheOnDisc(true).build();

	/**
	 * While true, rows show a check icon and canSwipe refuses every row.
	 */
	public boolean selectionMode = false;
	/**
	 * Matched to rows by id, not by object identity.
	 */
	public List<AddressBook> selectedItems = new ArrayList<AddressBook>();
	// 记录当前展开（选中状态下显示删除按钮）的项索引
	public int selectedPosition = RecyclerView.NO_POSITION;
	/**
	 * Re-entrancy guard set around the notify calls in the selection setters, so a call made while
	 * one is in progress returns without change.
	 */
	public boolean updating = false;
	public Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * The one delayed selection from scheduleSelect still waiting to run, or null.
	 * setSelectionMode, setItems and both remove methods cancel it so it cannot reopen a row after
	 * they reset selection.
	 */
	public Runnable pendingRunnable = null;
	public Context context;

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		super.onAttachedToRecyclerView(recyclerView);
		// Drops any selection still waiting from scheduleSelect when the adapter is attached to a
		// RecyclerView.
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
	}

	public void clearSelection() {
		if (updating) return;
		int oldPosition = selectedPosition;
		if (oldPosition == RecyclerView.NO_POSITION) return;
		updating = true;
		selectedPosition = RecyclerView.NO_POSITION;
		// The bound check skips the notify when the list has shrunk past the stored index, which
		// would be out of range.
		if (oldPosition < getItemCount()) notifyItemChanged(oldPosition);
		updating = false;
	}

	public void clearSelectionIfNot(int position) {
		if (updating) return;
		int oldPosition = selectedPosition;
		// Leaves the open row alone when it is the given position, so a left swipe on the row
		// already open does not close and reopen it.
		if (oldPosition == RecyclerView.NO_POSITION || oldPosition == position) return;
		updating = true;
		selectedPosition = RecyclerView.NO_POSITION;
		if (oldPosition < getItemCount()) notifyItemChanged(oldPosition);
		updating = false;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public boolean isSelectedAt(int position) {
		return selectedPosition == position;
	}

	public boolean canSwipe(int position) {
		// Used by the swipe callback's getMovementFlags; a false result gives the row no movement
		// flags.
		return !selectionMode && position >= 0 && position < items.size();
	}

	/**
	 * Caches the row's views: contentContainer is the part that slides, and deleteContainer is the
	 * button uncovered behind it.
	 */
	public static class AddressBookViewHolder extends RecyclerView.ViewHolder {
		public TextView alphaText;
		public TextView nameText;
		public TextView birthdayDayText;
		public TextView passwordText;
		public TextView afterDateYearText;
		public TextView birthdayMonthDayText;
		public TextView relationshipText;
		public ImageView photoView;
		public ImageView birthdayIcon;
		public ImageView selectIcon;
		public LinearLayout linearLayout;
		public LinearLayout contentContainer;
		public LinearLayout deleteContainer;

		public AddressBookViewHolder(@NonNull View itemView) {
			super(itemView);
			alphaText = (TextView) itemView.findViewById(R.id.alpha);
			nameText = (TextView) itemView.findViewById(R.id.name);
			birthdayDayText = (TextView) itemView.findViewById(R.id.birthday_day);
			passwordText = (TextView) itemView.findViewById(R.id.mima);
			birthdayMonthDayText = (TextView) itemView.findViewById(R.id.bri_month_day);
			afterDateYearText = (TextView) itemView.findViewById(R.id.after_date_year);
			relationshipText = (TextView) itemView.findViewById(R.id.relationship);
			birthdayIcon = (ImageView) itemView.findViewById(R.id.birthdayimage);
			photoView = (ImageView) itemView.findViewById(R.id.addressBookImageView);
			linearLayout = (LinearLayout) itemView.findViewById(R.id.linearLayout);
			selectIcon = (ImageView) itemView.findViewById(R.id.select_iv);
			contentContainer = (LinearLayout) itemView.findViewById(R.id.content_container);
			deleteContainer = (LinearLayout) itemView.findViewById(R.id.delete_container);
		}
	}

	public AddressBookAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	@NonNull
	@Override
	public AddressBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(context).inflate(
				R.layout.v10_address_book_tag_ab_item,
				parent, false);
		return new AddressBookViewHolder(view);
	}

	@Override
	public void onViewAttachedToWindow(@NonNull AddressBookViewHolder holder) {
		super.onViewAttachedToWindow(holder);
		if (holder.contentContainer != null) {
			int pos = holder.getAdapterPosition();
			// Resets the offset unless the row is the open one, whose offset is restored.
			if (pos == RecyclerView.NO_POSITION || !isSelectedAt(pos)) {
				holder.contentContainer.setTranslationX(0);
			} else {
				int totalWidth = holder.deleteContainer.getWidth();
				// getWidth is 0 before the delete container has been laid out, so 200 px is used
				// instead; an open row not yet measured is shifted to -200.
				if (totalWidth == 0) {
					totalWidth = 200;
				}
				holder.contentContainer.setTranslationX(-totalWidth);
			}
		}
	}

	@Override
	public void onViewDetachedFromWindow(@NonNull AddressBookViewHolder holder) { 
		super.onViewDetachedFromWindow(holder); 
		// Detached rows are reset to 0; onViewAttachedToWindow restores the open offset when the
		// row returns.
		View container = holder.contentContainer; if (container != null) container.setTranslationX(0); 
	}

	@Override
	public void onBindViewHolder(@NonNull AddressBookViewHolder holder, @SuppressLint("RecyclerView") final int position) {
		final AddressBook bean = items.get(position);
		// A null entry returns before any view is touched, so a recycled holder keeps the previous
		// row's content.
		if (bean == null) {
			return;
		}
		// Open-row state is read once at bind time and captured by the click listener below. The
		// same 200 px width fallback as the attach hook applies.
		final boolean selected = isSelectedAt(position);
		if (selected) {
			int totalWidth = holder.deleteContainer.getWidth();
			if (totalWidth == 0) {
				totalWidth = 200;
			}
			holder.contentContainer.setTranslationX(-totalWidth);
		} 
		else {
            holder.contentContainer.setTranslationX(0);
        }
		holder.nameText.setText(bean.name);

		if (selectionMode) {
			holder.selectIcon.setVisibility(View.VISIBLE);
			// Linear scan by id. A null id on either side never matches, so such a row shows as
			// unselected.
			boolean isSelected = false;
			for (AddressBook selectedItem : selectedItems) {
				if (selectedItem.id != null && selectedItem.id.equals(bean.id)) {
					isSelected = true;
					break;
				}
			}

			if (isSelected) {
				holder.selectIcon.setImageResource(R.mipmap.ab_icon_selected);
			} else {
				holder.selectIcon.setImageResource(R.mipmap.ab_icon_unselected);
			}
		} else {
			holder.selectIcon.setVisibility(View.GONE);
		}

		// The label shows only when the raw relationship field and its resolved name are both
		// non-empty; either one empty hides it.
		if(!TextUtils.isEmpty(bean.relationship)) {
			String relationshipName = bean.getRelationshipName();
			if (!TextUtils.isEmpty(relationshipName)) {
				holder.relationshipText.setText(relationshipName);
				holder.relationshipText.setVisibility(View.VISIBLE);
			} else {
				holder.relationshipText.setVisibility(View.GONE);
			}
		} else {
			holder.relationshipText.setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(bean.g0)) {
			holder.passwordText.setText(bean.g0);
		}else{
			holder.passwordText.setText("");
		}

		DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar=Calendar.getInstance();
		// The three birthday fields are cleared first, so a row without a usable birthday shows
		// none of a recycled holder's text.
		holder.birthdayMonthDayText.setText("");
		holder.birthdayDayText.setText("");
		holder.afterDateYearText.setText("");
		if(bean.isLunar) {// 阴历
			// Only a birthday that splits into three parts on '-' is handled. The result of
			// tolunarBirthday is then split the same way, and its month and day are read from
			// indexes 1 and 2.
			if (bean.birthday != null && bean.birthday.split("-").length == 3) {
				String birthGongli = bean.tolunarBirthday(bean.birthday);
				String day = DateUtils.todayDate(); // yyyy-mm-dd
				// Builds the occurrence in the current year: the year comes from today's date and
				// the month and day from birthGongli. LunarDate's calendar fields are then copied
				// into calendar and formatted as yyyy-MM-dd for getdateforbirthday.
				LunarDate ld = new LunarDate(true, Integer.parseInt(day.split("-")[0]), Integer.parseInt(birthGongli.split("-")[1]), Integer.parseInt(birthGongli.split("-")[2]));
				calendar.set(Calendar.YEAR, ld.get(Calendar.YEAR));
				calendar.set(Calendar.MONTH, ld.get(Calendar.MONTH));
				calendar.set(Calendar.DAY_OF_MONTH, ld.get(Calendar.DAY_OF_MONTH));
				String lunarBrithday = sdf.format(calendar.getTime());
				String bithdayTip = bean.getdateforbirthday(day, lunarBrithday, bean.isLunar);// 相隔时间文案

				holder.birthdayMonthDayText.setText(bean.getBrithdayShort());
				//判断是否周岁
				String secondlunarBrithday=sdf.format(calendar.getTime());
				boolean isZhouSui=false;
				if(Integer.parseInt(secondlunarBrithday.split("-")[1])>Integer.parseInt(day.split("-")[1])){//距离下一次生日超过本年度
					isZhouSui=false;
				}else if(Integer.parseInt(secondlunarBrithday.split("-")[1])==Integer.parseInt(day.split("-")[1])){
					if(Integer.parseInt(secondlunarBrithday.split("-")[2])>Integer.parseInt(day.split("-")[2])){
						//secondlunarBrithday 天数大一本年度
						isZhouSui=false;
					}else if(Integer.parseInt(secondlunarBrithday.split("-")[2])==Integer.parseInt(day.split("-")[2])){
						isZhouSui=false;//当天
					}else{
						//secondlunarBrithday 小于本年度
						isZhouSui=true;
					}
				}else{
					//secondlunarBrithday 小于本年度
					isZhouSui=true;
				}
				int zhousui= isZhouSui?Integer.parseInt(day.split("-")[0]) - Integer.parseInt(birthGongli.split("-")[0]) + 1: Integer.parseInt(day.split("-")[0])- Integer.parseInt(birthGongli.split("-")[0]);// 周岁
				// A null tip from getdateforbirthday is treated as the birthday being today: the
				// address_book_today string replaces it and the suffix text changes to match.
				if (bithdayTip == null) {
					bithdayTip = context.getString(R.string.address_book_today);
					holder.afterDateYearText.setText("天生日");
				} else {
					holder.afterDateYearText.setText("天后生日");
				}
				holder.birthdayDayText.setText(bithdayTip);
			}

			holder.birthdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_lunar));
		}else{//公历
			// Same three-part check as the lunar branch. Here the birthday's own parts are parsed
			// with Integer.parseInt, so a non-numeric part throws NumberFormatException out of the
			// bind.
			if(bean.birthday!=null && bean.birthday.split("-").length == 3){
				String day = DateUtils.todayDate(); // yyyy-mm-dd
				holder.birthdayMonthDayText.setText(bean.getBrithdayShort());
				// Unlike the lunar branch, the stored birthday goes to getdateforbirthday as it
				// is, with no conversion.
				String bithdayTip = bean.getdateforbirthday(DateUtils.todayDate(),bean.birthday, bean.isLunar);// 相隔时间文案

				//判断是否周岁
				String birthdayCopy=bean.birthday;
				boolean isZhouSui=false;
				if(Integer.parseInt(birthdayCopy.split("-")[1])>Integer.parseInt(day.split("-")[1])){//距离下一次生日超过本年度
					isZhouSui=false;
				}else if(Integer.parseInt(birthdayCopy.split("-")[1])==Integer.parseInt(day.split("-")[1])){
					if(Integer.parseInt(birthdayCopy.split("-")[2])>Integer.parseInt(day.split("-")[2])){
						//secondlunarBrithday 天数大一本年度
						isZhouSui=false;
					}else if(Integer.parseInt(birthdayCopy.split("-")[2])==Integer.parseInt(day.split("-")[2])){
						isZhouSui=false;//当天
					}else{
						//secondlunarBrithday 小于本年度
						isZhouSui=true;
					}
				}else{
					//secondlunarBrithday 小于本年度
					isZhouSui=true;
				}

				int zhousui= isZhouSui?Integer.parseInt(day.split("-")[0]) - Integer.parseInt(bean.birthday.split("-")[0]) + 1: Integer.parseInt(day.split("-")[0])- Integer.parseInt(bean.birthday.split("-")[0]);// 周岁

				if (bithdayTip == null) {
					bithdayTip = context.getString(R.string.address_book_today);
					holder.afterDateYearText.setText("天生日");
				} else {
					holder.afterDateYearText.setText("天后生日");
				}
				holder.birthdayDayText.setText(bithdayTip);
			}

			holder.birthdayIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_solar));
		}

		// An empty photo still calls displayImage with a null URI, so the options' empty-URI
		// placeholder replaces whatever a recycled holder was showing.
		if (!TextUtils.isEmpty(bean.getPhoto())) {
			imageLoader.displayImage(bean.getPhoto(),
					holder.photoView, options, imageDisplayer);
		} else {
			imageLoader.displayImage(null, holder.photoView, options);
		}

		// Both listeners capture position and selected from this bind. notifyItemRangeChanged in
		// the remove methods rebinds later rows so these values stay current after a removal.
		holder.contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position, bean);
                } else {
                    // Outside selection mode, tapping the open row closes it before the click is
                    // reported.
                    if (selected) clearSelection();
                    if (onItemClickListener != null) onItemClickListener.onItemClick(position, bean);
                }
            }
        });

		holder.deleteContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a delete listener the button does nothing; with one, the confirm dialog
                // decides whether onDelete runs.
                if (deleteListener != null) showDeleteConfirm(position, bean);
            }
        });
	}

	public void setItemClickListener(OnItemClickListener listener) {
		this.onItemClickListener = listener;
	}

	public interface OnItemClickListener {
		void onItemClick(int position, AddressBook addressBook);
	}

	public void setDeleteListener(OnDeleteListener listener) {
		this.deleteListener = listener;
	}

	public interface OnDeleteListener {
		void onDelete(int position, AddressBook addressBook);
	}

	public void setSelectionMode(boolean selectionMode) {
		this.selectionMode = selectionMode;
		// Switching mode closes any open row, clears the guard, drops a pending selection and
		// rebinds all rows so icons and swipe state match.
		selectedPosition = RecyclerView.NO_POSITION;
		updating = false;
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		notifyDataSetChanged();
	}

	public void setSelectedItems(List<AddressBook> selectedItems) {
		// Stores the given list itself, not a copy, and rebinds every row to refresh the check
		// icons.
		this.selectedItems = selectedItems;
		notifyDataSetChanged();
	}

	public void setSelectedPosition(int newPosition) {
		if (updating) return;
		int oldPosition = selectedPosition;
		if (oldPosition == newPosition) return;
		updating = true;
		selectedPosition = newPosition;
		// Only the old and new rows are rebound, each only when inside the list. Moving from 2 to
		// 5 rebinds rows 2 and 5; moving to NO_POSITION rebinds just 2.
		if (oldPosition != RecyclerView.NO_POSITION && oldPosition < getItemCount()) notifyItemChanged(oldPosition);
		if (newPosition != RecyclerView.NO_POSITION && newPosition < getItemCount()) notifyItemChanged(newPosition);
		updating = false;
	}

	public void setItems(List<AddressBook> items) {
		this.items.clear();
		if (items != null) {
			this.items.addAll(items);
		}
		// A new list closes any open row, since the stored index would refer to the old items.
		this.selectedPosition = RecyclerView.NO_POSITION;
		this.updating = false;
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		notifyDataSetChanged();
	}

	public void removeById(String id) {
		// Removes only the first entry with a matching id; a null id or no match changes nothing.
		if (id == null) return;
		int idx = -1;
		for (int i = 0; i < items.size(); i++) {
			AddressBook ab = items.get(i);
			if (ab.id != null && ab.id.equals(id)) {
				idx = i;
				break;
			}
		}
		if (idx == -1) return;
		items.remove(idx);
		// Keeps the open row on the same entry: with row 4 open, removing row 2 makes it row 3,
		// and removing the open row itself closes it.
		if (selectedPosition == idx) {
			selectedPosition = RecyclerView.NO_POSITION;
		} else if (selectedPosition > idx) {
			selectedPosition--;
		}
		updating = false;
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		notifyItemRemoved(idx);
		// Rebinds every row after the removed one so their captured click positions shift down by
		// one.
		notifyItemRangeChanged(idx, items.size() - idx);
	}

	public void removeAt(int position) {
		if (position < 0 || position >= items.size()) return;
		items.remove(position);
		// adjust selection and pending runnable state before notifying
		if (selectedPosition == position) {
			selectedPosition = RecyclerView.NO_POSITION;
		} else if (selectedPosition > position) {
			selectedPosition--;
		}
		// clear updating and any pending runnable to avoid stale callbacks
		updating = false;
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		notifyItemRemoved(position);
		notifyItemRangeChanged(position, items.size() - position);
	}

	public void scheduleSelect(final int position) {
		if (pendingRunnable != null) {
			handler.removeCallbacks(pendingRunnable);
			pendingRunnable = null;
		}
		// Any earlier pending request is cancelled first, so of several quick calls only the last
		// can run. Asking for the row already open does nothing.
		if (selectedPosition == position) return;
		pendingRunnable = new Runnable() {
            @Override
            public void run() {
                setSelectedPosition(position);
                pendingRunnable = null;
            }
        };
		// The selection is applied on the main thread 50 ms later, through setSelectedPosition and
		// its updating guard.
		handler.postDelayed(pendingRunnable, 50);
	}

	/**
	 * The dialog only reports the choice: positive calls onDelete with the captured position and
	 * entry, leaving the removal to the listener, and negative just dismisses.
	 */
	public final void showDeleteConfirm(final int position, final AddressBook addressBook) {
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.address_book_relationship_remove_confirm))
				.setMessage(context.getString(R.string.address_book_relationship_remove_confirm_text, addressBook.name))
				.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (deleteListener != null) {
							deleteListener.onDelete(position, addressBook);
						}
					}
				})
				.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}
}
