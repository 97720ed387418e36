// Stand-in for the Baidu map SDK (not served by the registry): the map view, empty here: no map tiles can be had.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final BaiduMap map = new BaiduMap();

    public MapView(Context context) { super(context); }

    public MapView(Context context, AttributeSet attrs) { super(context, attrs); }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) { super(context, attrs, defStyleAttr); }

    public BaiduMap getMap() { return map; }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() { map.clear(); }

    public void onSaveInstanceState(Bundle outState) {
    }
}
