/*
 * Lists the five bottom-navigation tabs, each pairing an id with a title string resource, an icon
 * drawable and the fragment class to show; allTabs returns them in display order.
 */
package app.ui;

import app.chat.ChatFragment;
import app.chat.HomeFragment;
import app.home.IndexFragment;
import app.home.MemberCenterFragment;
import app.home.VipHomeFragment;

import net.syrivik.mima96.R;

public enum BottomTab {
    HOME(0, R.string.main_tab_name_home, R.drawable.v9_tab_icon_home, HomeFragment.class),
    VIP(1, R.string.main_tab_name_vip, R.drawable.v9_tab_icon_vip, VipHomeFragment.class),
    CHAT(2, R.string.main_tab_name_ai, R.drawable.v9_tab_icon_ai,
            ChatFragment.class),XX(3,
            R.string.main_tab_name_xx, R.drawable.v9_tab_icon_xx,
            IndexFragment.class),ME(4, R.string.main_tab_name_my,
            R.drawable.v9_tab_icon_me, MemberCenterFragment.class);

    /**
     * Ids run 0 to 4 in declaration order, matching each constant's ordinal as declared.
     */
    public int id;

    public int titleRes;

    public int iconRes;

    public Class<?> targetClass;

    BottomTab(int id, int titleRes, int iconRes, Class<?> clz) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.targetClass = clz;
    }

    /**
     * A new array is built on each call, so callers may change it without affecting other callers.
     */
    public static BottomTab[] allTabs() {
        return new BottomTab[]{HOME, VIP, CHAT,XX,ME};
    }

    public Class<?> getTargetClass() {
        return targetClass;
    }

    public int getId() {
        return id;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getTitleRes() {
        return titleRes;
    }

    /**
     * Enum constants are single process-wide instances, so these setters change that tab for every
     * user of it until the process ends.
     */
    public void setTargetClass(Class<?> targetClass) {
        this.targetClass = targetClass;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setTitleRes(int titleRes) {
        this.titleRes = titleRes;
    }
}
