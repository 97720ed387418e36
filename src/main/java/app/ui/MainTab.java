/*
 * Defines the five main tabs, each carrying an id, a title string resource, an icon drawable and
 * the fragment class it opens; allTabs gives them in the order HOME, CP, XX, ZX, ME.
 */
package app.ui;

import net.syrivik.mima96.R;

import app.home3.HomeFragment;
import app.home3.HomeFragment2;
import app.home3.HomeFragment3;
import app.home3.IndexFragment;
import app.home3.MemberCenterFragment;

public enum MainTab {
    HOME(0, R.string.main_tab_name_home, R.drawable.tab_icon_new,
            HomeFragment3.class), CP(1, R.string.main_tab_name_cp,
            R.drawable.tab_icon_cp, HomeFragment2.class),XX(2,
            R.string.main_tab_name_xy, R.drawable.tab_icon_mall,
            IndexFragment.class),ZX(3,
            R.string.main_tab_name_zixun, R.drawable.tab_icon_zixun,
            HomeFragment.class), ME(4, R.string.main_tab_name_my,
            R.drawable.tab_icon_me, MemberCenterFragment.class);
    /**
     * The declared ids 0 to 4 follow declaration order, so they equal ordinal() unless setId
     * changes them.
     */
    public int id;

    public int titleRes;

    public int iconRes;

    public Class<?> targetClass;

    private MainTab(int id, int titleRes, int iconRes, Class<?> clz) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
        this.targetClass = clz;
    }

    /**
     * Returns a fresh array each time, in the same order as values().
     */
    public static MainTab[] allTabs() {
        return new MainTab[]{HOME,CP,XX,ZX,ME};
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
     * The setters mutate the shared enum constant, so a change is seen everywhere the tab is used
     * for the rest of the process.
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
