// Stand-in for the carrier one-click login SDK (com.mobile.auth.gatewayauth; not served by the registry): the look of the carrier's login page,
// which never shows here; the settings are taken and dropped.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public class AuthUIConfig {

    private AuthUIConfig() {
    }

    /**
     * Every setter here drops its argument and only returns the builder, so create gives a config
     * that carries no settings at all, unlike the SDK's builder, which keeps each value for the
     * carrier's login page.
     */
    public static class Builder {

        public Builder setAppPrivacyOne(String v0, String v1) { return this; }

        public Builder setAppPrivacyColor(int v0, int v1) { return this; }

        public Builder setNavHidden(boolean v0) { return this; }

        public Builder setLogoHidden(boolean v0) { return this; }

        public Builder setSloganHidden(boolean v0) { return this; }

        public Builder setPrivacyAlertTitleTypeface(Typeface v0) { return this; }

        public Builder setPrivacyAlertBtnTypeface(Typeface v0) { return this; }

        public Builder setPrivacyAlertContentTypeface(Typeface v0) { return this; }

        public Builder setSwitchAccHidden(boolean v0) { return this; }

        public Builder setPrivacyState(boolean v0) { return this; }

        public Builder setCheckboxHidden(boolean v0) { return this; }

        public Builder setLightColor(boolean v0) { return this; }

        public Builder setWebViewStatusBarColor(int v0) { return this; }

        public Builder setStatusBarColor(int v0) { return this; }

        public Builder setStatusBarUIFlag(int v0) { return this; }

        public Builder setWebNavTextSizeDp(int v0) { return this; }

        public Builder setNumberSizeDp(int v0) { return this; }

        public Builder setNumberTextSpace(float v0) { return this; }

        public Builder setPrivacyMargin(int v0) { return this; }

        public Builder setNumberLayoutGravity(int v0) { return this; }

        public Builder setNumberColor(int v0) { return this; }

        public Builder setAuthPageActIn(String v0, String v1) { return this; }

        public Builder setAuthPageActOut(String v0, String v1) { return this; }

        public Builder setVendorPrivacyPrefix(String v0) { return this; }

        public Builder setVendorPrivacySuffix(String v0) { return this; }

        public Builder setPageBackgroundPath(String v0) { return this; }

        public Builder setLogoImgPath(String v0) { return this; }

        public Builder setLogBtnBackgroundPath(String v0) { return this; }

        public Builder setScreenOrientation(int v0) { return this; }

        public Builder setPrivacyAlertIsNeedShow(boolean v0) { return this; }

        public Builder setPrivacyAlertIsNeedAutoLogin(boolean v0) { return this; }

        public Builder setPrivacyAlertMaskIsNeedShow(boolean v0) { return this; }

        public Builder setPrivacyAlertAlignment(int v0) { return this; }

        public Builder setPrivacyAlertBackgroundColor(int v0) { return this; }

        public Builder setPrivacyAlertOneColor(int v0) { return this; }

        public Builder setPrivacyAlertTwoColor(int v0) { return this; }

        public Builder setPrivacyAlertThreeColor(int v0) { return this; }

        public Builder setPrivacyAlertOperatorColor(int v0) { return this; }

        public Builder setPrivacyAlertWidth(int v0) { return this; }

        public Builder setPrivacyAlertHeight(int v0) { return this; }

        public Builder setPrivacyAlertCornerRadiusArray(int[] v0) { return this; }

        public Builder setPrivacyAlertTitleTextSize(int v0) { return this; }

        public Builder setPrivacyAlertTitleColor(int v0) { return this; }

        public Builder setPrivacyAlertContentTextSize(int v0) { return this; }

        public Builder setPrivacyAlertContentColor(int v0) { return this; }

        public Builder setPrivacyAlertContentBaseColor(int v0) { return this; }

        public Builder setPrivacyAlertContentHorizontalMargin(int v0) { return this; }

        public Builder setPrivacyAlertContentAlignment(int v0) { return this; }

        public Builder setPrivacyAlertContentVerticalMargin(int v0) { return this; }

        public Builder setPrivacyAlertBtnTextColor(int v0) { return this; }

        public Builder setPrivacyAlertBtnTextColorPath(String v0) { return this; }

        public Builder setPrivacyAlertEntryAnimation(String v0) { return this; }

        public Builder setWebNavColor(int v0) { return this; }

        public Builder setWebNavTextColor(int v0) { return this; }

        public Builder setWebNavReturnImgDrawable(Drawable v0) { return this; }

        public Builder setLogBtnText(String v0) { return this; }

        public Builder setSloganOffsetY(int v0) { return this; }

        public Builder setNumFieldOffsetY(int v0) { return this; }

        public Builder setLogBtnOffsetY(int v0) { return this; }

        public AuthUIConfig create() { return new AuthUIConfig(); }
    }
}
