// Stand-in for MPAndroidChart (not served by the registry): what every chart part (axis, legend, description) shares.
package com.github.mikephil.charting.components;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Text size stays raw here; the library converts it from dp and clamps it to 6 to 24.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected float mXOffset = 5f;
    protected float mYOffset = 5f;
    protected Typeface mTypeface = null;
    protected float mTextSize = 10f;
    protected int mTextColor = Color.BLACK;

    public boolean isEnabled() { return mEnabled; }

    public void setEnabled(boolean enabled) { mEnabled = enabled; }

    public void setXOffset(float xOffset) { mXOffset = xOffset; }

    public void setYOffset(float yOffset) { mYOffset = yOffset; }

    public void setTypeface(Typeface tf) { mTypeface = tf; }

    public void setTextSize(float size) { mTextSize = size; }

    public float getTextSize() { return mTextSize; }

    public void setTextColor(int color) { mTextColor = color; }

    public int getTextColor() { return mTextColor; }
}
