/*
 * Gives app screens a shared base that styles the status and navigation bars on creation, lets a
 * subclass adjust things before the layout is inflated, inflates the layout id the subclass
 * returns, and records the activity in the shared activity stack. Every lifecycle callback is
 * logged with the concrete class name, and onDestroy hands cleanup to the subclass hook. Helpers
 * hide or show a fragment in one committed transaction each. showLoading and hideLoading share
 * loadingDialog, so each new blocking progress dialog first dismisses the one shown before it.
 */
package net.syrivik.mima96.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.afollestad.materialdialogs.MaterialDialog;

import androidx.annotation.Nullable;

import app.util.ActivityStack;
import util.StatusBarHelper;
import app.util.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Set to this in onCreate, so it is null only before onCreate runs.
     */
    public Activity mActivity;
    /**
     * Holds the most recently shown loading dialog; hideLoading dismisses it but leaves the
     * reference in place.
     */
    public MaterialDialog loadingDialog;

    /**
     * The returned layout resource id is passed straight to setContentView in onCreate.
     */
    public abstract int setContentLayout();
    /**
     * Called from onDestroy after the superclass teardown has already run.
     */
    public abstract void onDestroyActivity();

    /**
     * Runs in onCreate after the bar styling and before setContentView; the default does nothing.
     */
    public void onAdjustLayout(){}

    /**
     * 隐藏Fragment
     */
    public void hideFragment(Fragment fragment) {
        // Only a visible fragment gets a transaction, so null or already hidden input commits
        // nothing.
        if (fragment != null && !fragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.hide(fragment);
            transaction.commit();
        }
    }

    public Activity getActivity() {
        return this;
    }

    public void initSystemBar() {
        StatusBarHelper.setStatusBar(this,true);
    }

    // 展示Fragment
    public void showFragment(Fragment showFragment) {
        // Mirrors hideFragment: only a non-null fragment that is currently hidden gets a show
        // transaction.
        if (showFragment != null && showFragment.isHidden()) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.show(showFragment);
            transaction.commit();
        }
    }

    public final void goBack() {
        onBackPressed();
    }

    public void showToast(String toast) {
        ToastUtil.showCenterToast(this, toast);
    }

    /**
     * Each call dismisses the dialog stored last, then builds a new one and stores it in
     * loadingDialog.
     */
    public void showLoading(String toast) {
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(this).progress(true, -1)
                .content(toast)
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Same dialog as the String overload, with the text resolved from a string resource id.
     */
    public void showLoading(int toastres) {
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(this).progress(true, -1)
                .content(getString(toastres))
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Same dialog with a fixed default text, for callers with no message of their own.
     */
    public void showLoading() {
        hideLoading();
        loadingDialog = new MaterialDialog.Builder(this).progress(true, -1)
                .content("加载中...")
                .cancelable(false)
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * Does nothing until some showLoading call has stored a dialog.
     */
    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bar styling runs before the content view is set, so the first layout pass already sees
        // it.
        StatusBarHelper.setStatusBar(this, true);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);
        // The subclass hook runs before setContentView, so window changes it makes apply to the
        // inflated layout.
        onAdjustLayout();
        setContentView(setContentLayout());
        mActivity = this;
        // Pushed only after the content view is set, so a failure while inflating leaves the stack
        // unchanged.
        ActivityStack.getInstance().push(mActivity);
        Log.e("app", getClass().getSimpleName() + "------onCreate");
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("app", getClass().getSimpleName() + "------onStart");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.e("app", getClass().getSimpleName() + "------onRestart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e("app", getClass().getSimpleName() + "------onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e("app", getClass().getSimpleName() + "------onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e("app", getClass().getSimpleName() + "------onStop");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The subclass hook runs after super.onDestroy, so the activity is already being torn down
        // when it runs.
        onDestroyActivity();
        Log.e("app", getClass().getSimpleName() + "------onDestroy");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        Log.e("app", getClass().getSimpleName() + "------onRestoreInstanceState");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.e("app", getClass().getSimpleName() + "------onSaveInstanceState");
    }
}
