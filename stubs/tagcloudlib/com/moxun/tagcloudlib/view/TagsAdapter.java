// Stand-in for moxun tagcloudlib (not served by the registry): what a tag cloud reads its tag views from.
package com.moxun.tagcloudlib.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class TagsAdapter {

    private OnDataSetChangeListener onDataSetChangeListener;

    public abstract int getCount();

    public abstract View getView(Context context, int position, ViewGroup parent);

    public abstract Object getItem(int position);

    /** How prominent the tag is; the cloud draws more popular tags nearer. */
    public abstract int getPopularity(int position);

    public abstract void onThemeColorChanged(View view, int themeColor);

    public final void notifyDataSetChanged() {
        if (onDataSetChangeListener != null) onDataSetChangeListener.onChange();
    }

    protected interface OnDataSetChangeListener {
        void onChange();
    }

    protected void setOnDataSetChangeListener(OnDataSetChangeListener listener) { onDataSetChangeListener = listener; }
}
