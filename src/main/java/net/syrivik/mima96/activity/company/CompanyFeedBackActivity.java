/*
 * Activity whose onCreate runs the base setup and then calls initView followed by bindEvents, both
 * of which have empty bodies.
 */
package net.syrivik.mima96.activity.company;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class CompanyFeedBackActivity extends Activity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        bindEvents();
    }

    public void bindEvents() {
    }

    public void initView() {

    }


}
