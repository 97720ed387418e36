/*
 * A process-wide singleton that remembers at most one open swipe item. closeOpenItem asks that
 * item to close but keeps the reference, so callers clear it with clearItem or replace it with
 * setOpenItem.
 */
package app.ui;

import android.util.Log;

import net.syrivik.mima96.ui.SwipeDeleteItem;

public class SwipeDeleteManager {

    public static SwipeDeleteManager INSTANCE = new SwipeDeleteManager();

    public static SwipeDeleteManager getInstance() {
        return INSTANCE;
    }

    public SwipeDeleteItem openItem;

    /**
     * 是否有item是打开的
     */
    public boolean hasOpenItem() {
        return openItem != null ? true : false;
    }

    /**
     * 设置当前打开的item
     */
    public void setOpenItem(SwipeDeleteItem openItem) {
        this.openItem = openItem;
    }

    /**
     * 关闭已经打开的item
     */
    public void closeOpenItem() {
        Log.e("Manager","关闭请求");
        if (openItem != null) {
            openItem.close();
            Log.e("Manager","关闭");
        }
    }

    /**
     * 当前被点击的item是否是打开的item
     */
    public boolean isOpenItem(SwipeDeleteItem view) {
        // Compares by reference, so only the exact item stored by setOpenItem counts as open.
        return openItem != null && openItem == view ? true : false;
    }

    /**
     * 清除item
     */
    public void clearItem() {
        openItem = null;
    }

}
