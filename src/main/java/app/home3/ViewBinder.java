/*
 * Declares binding a screen's widgets from a root view and loading its data.
 */
package app.home3;

import android.view.View;

public interface ViewBinder {

    void bindView(View rootView);

    void initData();
}
