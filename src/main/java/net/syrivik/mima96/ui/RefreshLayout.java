/*
 * Adds nothing to SwipeRefreshLayout: both constructors only pass their arguments through, so it
 * behaves exactly as the library widget does.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull-down refresh container of the coupon screens.
 */
public class RefreshLayout extends SwipeRefreshLayout {

    public RefreshLayout(Context context) {
        super(context);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
