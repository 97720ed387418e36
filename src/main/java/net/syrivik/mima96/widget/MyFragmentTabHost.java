package net.syrivik.mima96.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

/**
 * The tab host of the main screens: each tab shows its fragment in the real tab content, as
 * androidx FragmentTabHost does.
 */
@SuppressWarnings("deprecation")
public class MyFragmentTabHost extends FragmentTabHost {

    public MyFragmentTabHost(Context context) {
        super(context);
    }

    public MyFragmentTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
