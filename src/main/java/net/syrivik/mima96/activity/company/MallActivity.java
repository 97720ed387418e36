/*
 * Hosts a MallFragment in a fragment container under a header with back, course calendar and order
 * record buttons, and records a Countly event for each of the last two. The fragment is added once
 * and placed on the back stack, and onBackPressed relies on that. It first offers a back press to
 * the SelectableFragment registered through setSelectedFragment, finishes when only that first
 * entry remains, and otherwise pops the back stack. getResources pins the font scale to 1.0, so
 * text sizes ignore the system setting.
 */
package net.syrivik.mima96.activity.company;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.HashMap;
import java.util.Map;

import androidx.annotation.Nullable;

import ly.count.android.sdk.Countly;

import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.CalendarCouseActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.MyOrderActivity;
import net.syrivik.mima96.activity.login.LoginByWxActivity;

import app.home3.FragmentSelectionListener;
import app.home3.MallFragment;
import app.home3.SelectableFragment;

/**
 * 功能描述：商城页面
 */

public class MallActivity extends FragmentActivity implements FragmentSelectionListener {

    public FragmentManager fragmentManager;
    /**
     * Begun in onCreate but committed only on first creation; after a restore it stays unused.
     */
    public FragmentTransaction transaction;
    public MallFragment mallFragment;

    /**
     * Null until a fragment registers through setSelectedFragment; until then back presses go
     * straight to back-stack handling.
     */
    public SelectableFragment selectedFragment;

    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        if (res != null) {
            // Disallow font scaling
            Configuration config = res.getConfiguration();
            // For example, a system font scale of 1.3 is reset to 1.0 and written back with
            // updateConfiguration, so later lookups of scaled sizes ignore it.
            if (config != null && config.fontScale != 1.0f) {
                config.fontScale = 1.0f;
                res.updateConfiguration(config, res.getDisplayMetrics());
            }
        }

        return res;
    }

    @Override
    public void onBackPressed() {
        // onBackPressed2 returning true means the fragment consumed the press and nothing else
        // happens.
        if (selectedFragment != null && selectedFragment.onBackPressed2()) {
            // the selected fragment handled the back press
        } else if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
            // The single entry is the MallFragment added in onCreate; popping it would leave an
            // empty container, so the activity closes instead.
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mall_layout);
        fragmentManager = getSupportFragmentManager();
        transaction = fragmentManager.beginTransaction();
        ImageButton back = (ImageButton) findViewById(R.id.back);
        LinearLayout apply_Calendar = findViewById(R.id.apply_calendar);
        TextView apply_record = findViewById(R.id.apply_record);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        apply_Calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both header events send the same version, platform and source segmentation and
                // differ only in the event key.
                Map<String, Object> segmentation = new HashMap<String, Object>();
                segmentation.put("appVersion", "Android" + CrashApplication.version);
                segmentation.put("appPlat", "Android");
                segmentation.put("countlySource", "courseCenter");
                Countly.sharedInstance().events().recordEvent("COURSECALENDAR", segmentation, 1);

                Intent intent = new Intent(getApplicationContext(), CalendarCouseActivity.class);
                startActivity(intent);
            }
        });
        apply_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Guests get a warning toast and the login screen instead of the order list.
                if (CrashApplication.isGuester()) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.activity_login_warning), Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(getApplicationContext(),
                            LoginByWxActivity.class);
                    startActivity(intent);
                } else {
                    Map<String, Object> segmentation = new HashMap<String, Object>();
                    segmentation.put("appVersion", "Android" + CrashApplication.version);
                    segmentation.put("appPlat", "Android");
                    segmentation.put("countlySource", "courseCenter");
                    Countly.sharedInstance().events().recordEvent("COURSEORDER", segmentation, 1);

                    Intent intent = new Intent(getApplicationContext(), MyOrderActivity.class);
                    intent.putExtra("index", 0);
                    startActivity(intent);
                }
            }
        });

        // On recreation the fragment manager restores the fragment and its back stack, so adding
        // it again would stack a duplicate; it is looked up by tag instead.
        if (savedInstanceState == null) {
            mallFragment = new MallFragment();
            transaction.add(R.id.fragment_fl, mallFragment, "mallNewFragment");
            // Putting the first fragment on the back stack is what makes onBackPressed see a count
            // of 1 and finish.
            transaction.addToBackStack("tag");
            transaction.commit();
        } else {
            mallFragment = (MallFragment) getSupportFragmentManager().findFragmentByTag("mallNewFragment");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
    }

    @Override
    public void setSelectedFragment(SelectableFragment selectableFragment) {
        // Replaces any earlier registration; only the latest fragment is offered back presses.
        selectedFragment = selectableFragment;
    }
}
