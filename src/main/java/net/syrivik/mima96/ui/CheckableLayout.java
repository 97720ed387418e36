/*
 * Adds a checked flag to LinearLayout through Checkable. setChecked and toggle change the flag and
 * ask for a fresh drawable state, and onCreateDrawableState adds state_checked to that state while
 * the flag is set.
 */
package net.syrivik.mima96.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * Layout with a checked state, merged into its drawable state so a selector background shows
 * which tag is selected.
 */
public class CheckableLayout extends LinearLayout implements Checkable {

    /**
     * A one-entry state array, merged into the drawable state only while the layout is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /**
     * Writing this field directly skips refreshDrawableState, so the background stays stale until
     * something else refreshes it. setChecked keeps the two in step.
     */
    public boolean checked;

    public CheckableLayout(Context context) {
        super(context);
    }

    public CheckableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Refreshing only on a real change avoids rebuilding the drawable state when the same
        // value is set again.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested because mergeDrawableStates writes into the array's spare
        // room. Without that slot there is no space for state_checked.
        int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }
}
