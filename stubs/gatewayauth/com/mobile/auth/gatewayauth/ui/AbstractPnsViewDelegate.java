// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth; not served by the registry): binds an app layout placed on the login page.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {

    private View rootView;

    public void setRootView(View rootView) { this.rootView = rootView; }

    public View getRootView() { return rootView; }

    public View findViewById(int id) { return rootView == null ? null : rootView.findViewById(id); }

    public abstract void onViewCreated(View view);
}
