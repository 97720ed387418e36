/*
 * Turns horizontal swipes on address book rows into opening and closing the row's delete button
 * rather than removing the row. onChildDraw moves only the content container, clamped to the
 * delete button's width, and asks the adapter to open or close the row once a drag passes the
 * threshold fraction. onSwiped does the same for swipes that ItemTouchHelper completes. clearView
 * and the non-swipe branch of onChildDraw put the content back at the offset matching the
 * adapter's open row, so the resting layout follows selectedPosition.
 */
package app.addressbook;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.R;

// 添加滑动删除功能
public class SwipeDeleteCallback extends ItemTouchHelper.SimpleCallback {
    /**
     * onChildDraw() compares the swipe distance against the delete button width times this fraction. For
     * example, a 200 px button gives 200 * 0.3 = 60 px to open or close it.
     */
    public float swipeThreshold = 0.3f; // 滑动阈值
    /**
     * Set from the row's adapter position when a swipe starts in onSelectedChanged, and reset to
     * NO_POSITION (-1) in clearView.
     */
    public int swipedPosition = -1;
    /**
     * True only while onChildDraw() is drawing a live swipe that has not yet crossed a threshold.
     */
    public boolean swipeActive = false;
    public AddressBookAdapter adapter;
    
    public SwipeDeleteCallback(AddressBookAdapter adapter) {
        // No drag directions; left and right swipes, which getMovementFlags narrows per row.
        super(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        this.adapter = adapter;
    }


    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && viewHolder != null) {
            int position = viewHolder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                swipedPosition = position;
            }
        }
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        return false;
    }
    
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        // The row stays in the adapter; a completed swipe only changes which row is open.
        int position = viewHolder.getAdapterPosition();
        if (position != RecyclerView.NO_POSITION) {
            if (direction == ItemTouchHelper.LEFT) {
                // 左滑：清除其他项的选中状态，只选中当前项（弹出删除按钮）
                adapter.clearSelectionIfNot(position);
                adapter.scheduleSelect(position);
            } else if (direction == ItemTouchHelper.RIGHT) {
                // 右滑：如果当前项被选中，则取消选中；否则什么都不做
                if (adapter.isSelectedAt(position)) {
                    adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                }
            }
        }
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        int position = viewHolder.getAdapterPosition();
        // Rows outside the adapter's range, and all rows in selection mode, get no flags and
        // cannot be swiped.
        if (position != RecyclerView.NO_POSITION && adapter.canSwipe(position)) {
            return makeMovementFlags(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT);
        }
        return 0;
    }

    @Override
    public void clearView(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        swipeActive = false;
        // After the gesture ends, the content snaps to 0 or to minus the delete button's width,
        // depending on whether the adapter now has this row open; a missing button falls back to
        // 200 px.
        if (viewHolder != null) {
            View contentView = viewHolder.itemView.findViewById(R.id.content_container);
            if (contentView != null) {
                int position = viewHolder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION) {
                    // 恢复到选中/未选中对应的位置
                    if (!adapter.isSelectedAt(position)) {
                        contentView.setTranslationX(0f);
                    } else {
                        View deleteButton = viewHolder.itemView.findViewById(R.id.delete_container);
                        contentView.setTranslationX(-(deleteButton != null ? deleteButton.getWidth() : 200));
                    }
                } else {
                    contentView.setTranslationX(0f);
                }
            }
        }
        swipedPosition = RecyclerView.NO_POSITION;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The same fraction onChildDraw() uses for its own open and close checks.
        return swipeThreshold;
    }
    
    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View contentView = viewHolder.itemView.findViewById(R.id.content_container);
        View deleteButton = viewHolder.itemView.findViewById(R.id.delete_container);
        // Rows without both containers fall back to the default drawing, which translates the
        // whole item view.
        if (contentView == null || deleteButton == null) {
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        int position = viewHolder.getAdapterPosition();
        // Returning without calling super means ItemTouchHelper does not move the whole item view;
        // only the content container is translated.
        if (position == RecyclerView.NO_POSITION) return;
        int totalWidth = deleteButton.getWidth();
        if (totalWidth == 0) totalWidth = 200; // fallback
        boolean isSelected = adapter.isSelectedAt(position);
        if (actionState != ItemTouchHelper.ACTION_STATE_SWIPE) {
            // 非拖动状态，保持选中/未选中的布局
            if (isSelected) {
                contentView.setTranslationX(-totalWidth);
            } else {
                contentView.setTranslationX(0f);
            }
            swipeActive = false;
            return;
        }
        swipeActive = true;
        if (isSelected) {
            // 已选中状态下，右滑限制最大为0
            if (dX > 0) {
                // Since dX is positive here, limitedDX is always 0, so an open row dragged right
                // under the threshold is drawn at 0. With a 200 px button, dX 40 draws at 0, and
                // dX 70 passes the 60 px threshold and closes the row.
                float limitedDX = Math.min(dX, 0f);
                // 右滑超过阈值则自动取消选中
                if (dX > totalWidth * swipeThreshold) {
                    adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                    swipeActive = false;
                    contentView.setTranslationX(0f);
                } else {
                    contentView.setTranslationX(limitedDX);
                }
            } else {
                // 左滑时最大只能滑到-totalWidth
                float limitedDX = Math.max(dX, -totalWidth);
                // With a 200 px button, dX -30 draws at -30 and dX -250 is clamped to -200.
                contentView.setTranslationX(limitedDX);
            }
            return;
        } else {

            if (dX < 0) {
                // With a 200 px button, dX -50 draws at -50. dX -80 passes -60, so the row is
                // scheduled to open and snapped to -200 before the delayed selection lands.
                float limitedDX = Math.max(dX, -totalWidth);
                contentView.setTranslationX(limitedDX);
                // 若手动左滑超过阈值，自动弹出删除按钮
                if (dX < -totalWidth * swipeThreshold) {
                    adapter.clearSelectionIfNot(position);
                    adapter.scheduleSelect(position);
                    contentView.setTranslationX(-totalWidth);
                    swipeActive = false;
                    return;
                }
                return;
            } else {
                // 右滑时直接回弹到0
                contentView.setTranslationX(0f);
                return;
            }
        }
    }
}
