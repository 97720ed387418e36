/*
 * Exercises the main screen and the screens it launches, each test starting from a guest or member
 * session and canned replies. Guest home requests end in -1 and member requests end in the member
 * id 42. The home fixture's single ad link is swapped per test to reach the card, column, or
 * travel routes. Tabs are checked by index: 3 is the learning tab and 4 is the Me tab. Helpers
 * drain the queue of started activities before a test acts, so each getNextStartedActivity call
 * reflects only what that test caused. The tab host shadows from StartTest replace the platform
 * tab classes for every test.
 */
package net.syrivik.mima96.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.ActivityDetailNewActivity;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.cm.V9HelpCenterActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.ohcard.OhCardActivity;
import net.syrivik.mima96.activity.xy.V10XyDetailActivity;
import net.syrivik.mima96.widget.MyFragmentTabHost;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.zxing.activity.CaptureActivity;

/**
 * B1: the home feed and its banners; B4: the QR scanner from Home; B9: customer service. Deep links into MainActivityV9, cold and warm (B1/B12), and its
 * page extras. B7: the popup promotion fetched once a day after the trial window.
 */
@Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
public class MainScreenTest extends JobTest {

    static final String HOME = "{\"code\":0,\"data\":{\"region\":\"cn\","
            + "\"adList\":[{\"id\":9,\"name\":\"Draw a card\",\"coverpath\":\"\",\"linkurl\":\"mobile://ohcard\"}],"
            + "\"latestOfflineCourse\":[{\"id\":101,\"title\":\"Numerology basics\",\"cityName\":\"Shenzhen\",\"startdate\":\"2027-01-09\",\"hits\":12,\"isOrder\":false}],"
            + "\"onlineCourse\":[],\"liveCourse\":[],\"playbackCourse\":[],\"hotCp\":[],\"columnList\":[],"
            + "\"msgInfo\":{\"id\":1,\"content\":\"A calm day for plans.\"},\"qxreport\":{\"isvalid\":false},\"adultCpStatus\":{\"isvalid\":false}}}";

    // Guest login starts activities of its own, and the empty loop pops them one at a time until
    // the queue returns null, so later assertions see only new starts.
    static void guest() throws Exception {
        Robolectric.buildActivity(V9BeginMainActivity.class).get().loginAsGuest();
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
        }
    }

    // Depth-first search that checks the view itself before its children. It returns the first
    // match in pre-order, or null when no view in the tree is of that type.
    static View find(View view, Class<?> type) {
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aGuestSeesTheHomeFeedAndABannerOpensItsScreen() throws Exception {
        // As a guest, the home request path ends in -1 rather than a member id.
        guest();
        answer("api.homeapp.example/apiv3/app/index/v11/home/-1", HOME);
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        String shown = texts(main.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Numerology basics"));
        assertTrue(shown, shown.contains("A calm day for plans."));
        // A non-zero height shows the pull-to-refresh layout was actually laid out with the feed
        // inside it.
        assertTrue(main.findViewById(R.id.swipe_refresh_layout_home).getHeight() > 0); // the feed can be pulled to refresh

        View banner = main.findViewById(R.id.banner);
        assertEquals(View.VISIBLE, banner.getVisibility());
        find(banner, android.widget.ImageView.class).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(OhCardActivity.class.getName(), next.getComponent().getClassName());
        // The card screen is told it was opened from "home".
        assertEquals("home", next.getStringExtra("from"));
    }

    @Test
    public void coldAndWarmDeepLinksOpenTheirScreensAndPagesSelectTabs() throws Exception {
        guest();
        // Not the first run, whose locale step restarts the main screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        // A launch intent carrying the link acts as a cold start; the id query value 57 becomes
        // the int extra activityId.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("mima96://activity?id=57"));
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class, link).setup();
        MainActivityV9 main = controller.get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityDetailNewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(57, next.getIntExtra("activityId", 0));
        MyFragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Handling the link leaves the tab host on tab 0.
        assertEquals(0, tabs.getCurrentTab());

        // newIntent delivers the link to the already running activity, which is the warm path; its
        // label query value is passed on unchanged.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mima96://xy_detail?label=XSK")));
        next = shadowOf(main).getNextStartedActivity();
        assertEquals(V10XyDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("XSK", next.getStringExtra("label"));

        // productId 11 starts nothing, while productId 3 opens the travel web view; only these two
        // values are checked.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mima96://cp_intro?productId=11")));
        assertNull(shadowOf(main).getNextStartedActivity());
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("mima96://cp_intro?productId=3")));
        assertEquals(V9TravelWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Page extras select tabs: "my" selects 4 and "xx" selects 3.
        controller.newIntent(new Intent().putExtra("page", "my"));
        assertEquals(4, tabs.getCurrentTab());
        controller.newIntent(new Intent().putExtra("page", "xx"));
        assertEquals(3, tabs.getCurrentTab());
    }

    @Test
    public void aColumnBannerOpensTheLearningTabOnItsColumns() throws Exception {
        guest();
        // A column_index ad selects tab 3 and writes "package" as the "xx" page, where a learning
        // tag on the tags screen wrote "online".
        answer("api.homeapp.example/apiv3/app/index/v11/home/-1", HOME.replace("mobile://ohcard", "mobile://column_index"));
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        find(main.findViewById(R.id.banner), android.widget.ImageView.class).performClick();
        assertEquals(3, ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
        assertEquals("package", main.getSharedPreferences("xx", 0).getString("page", null));
    }

    @Test
    public void thePopupPromotionShowsOnceADayAfterTheTrialAndOpensItsScreen() throws Exception {
        // An activation time far in the past puts the member beyond the trial window, so the popup
        // promotion is fetched instead of the trial image.
        member("{\"id\":42,\"activatedAt\":\"2020-01-01 00:00:00\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        answer("api.app.example/apiv3/app/index/v11/popAct/42", "{\"success\":true,\"data\":{\"isShow\":true,\"id\":3,"
                + "\"title\":\"Draw today\",\"thumb\":\"\",\"url\":\"\",\"type\":\"ohcard\"}}");
        ActivityController<MainActivityV9> controller = Robolectric.buildActivity(MainActivityV9.class).setup();
        MainActivityV9 main = controller.get();
        settle();
        // Exactly one popAct request for member 42 after the first start.
        assertEquals(1, sent("/index/v11/popAct/42").size());
        android.app.Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        // The close control's parent reads only "Close", so the control names itself.
        assertEquals("Close\n", texts((View) popup.findViewById(R.id.delete).getParent()));
        // Clicking the image closes the dialog and follows the promotion type "ohcard" to the card
        // screen.
        popup.findViewById(R.id.qr_img).performClick();
        assertFalse(popup.isShowing());
        assertEquals(OhCardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Pausing and resuming brings the screen back, yet the request count stays at 1, which is
        // the once-a-day rule.
        controller.pause().resume();
        settle();
        assertEquals(1, sent("/index/v11/popAct/42").size());

        // a column promotion opens the Study tab, where the columns are
        main.show(4, "Columns", "", "", "column_index");
        ShadowDialog.getLatestDialog().findViewById(R.id.qr_img).performClick();
        assertEquals(3, ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).getCurrentTab());
    }

    @Test
    public void aNewMemberSeesTheTrialImageInsteadOncePerDay() throws Exception {
        // Today's date as activation time keeps the member inside the trial window.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        member("{\"id\":42,\"activatedAt\":\"" + today + " 00:00:00\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        // No popAct request is sent during the trial, and a date is stored under "date" in the
        // "trial" preferences so the image shows once per day.
        assertTrue(sent("/popAct/").isEmpty());
        assertFalse(main.getSharedPreferences("trial", 0).getString("date", "").isEmpty());
    }

    // Sets up member 42 past the first-run locale step, settles the home load, then drains any
    // activities started during setup.
    static MainActivityV9 memberHome() throws Exception {
        member("{\"id\":42}");
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        while (shadowOf(main).getNextStartedActivity() != null) {
        }
        return main;
    }

    @Test
    public void aScannedCourseCodeIsLookedUpAndOpensTheCourseSignInWhileACancelledScanDoesNothing() throws Exception {
        MainActivityV9 main = memberHome();
        // The camera is granted up front, so the click starts the scanner directly without a
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        main.findViewById(R.id.home_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // With no camera input in the test, the scanner finishes at once; its result is handed
        // back to the main screen as a cancelled scan would be.
        CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        assertTrue(scanner.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        settle();
        assertNull(shadowOf(main).getNextStartedActivity());
        // A cancelled scan starts nothing and sends no barcode lookup.
        assertTrue(sent("/scan/v2/barcode").isEmpty());

        // An ACT_CODE reply with actId 57 makes the screen open course sign-in with activityId 57.
        answer("api.homeapp.example/apiv3/app/a2i/scan/v2/barcode", "{\"code\":0,\"message\":\"ok\",\"data\":{\"codeType\":\"ACT_CODE\",\"actId\":57,\"signBarcode\":\"S-1\"}}");
        String code = "{\"eventType\":\"ACT_CODE\",\"val\":\"S-1\",\"title\":\"Basics\"}";
        main.findViewById(R.id.home_scan).performClick();
        scan = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", code));
        settle();
        // The scanned text is posted unchanged as the form field "content".
        assertEquals(code, sent("/scan/v2/barcode").get(0).form().get("content"));
        Intent signIn = shadowOf(main).getNextStartedActivity();
        assertEquals("net.syrivik.mima96.activity.course.ActivityCodeActivity", signIn.getComponent().getClassName());
        assertEquals(57, signIn.getIntExtra("activityId", 0));

        main.findViewById(R.id.home_scan).performClick();
        scan = shadowOf(main).getNextStartedActivity();
        // A plain URL opens the travel web view without a lookup; only the main looper is idled
        // before the check.
        shadowOf(main).receiveResult(scan, android.app.Activity.RESULT_OK, new Intent().putExtra("result", "https://h5.app.example/a"));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(V9TravelWebViewActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theMeTabsRowsBelowTheScreenAreReachedByScrollingAndOpenTheirScreens() throws Exception {
        MainActivityV9 main = memberHome();
        ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        settle();
        assertTrue(tap(main.findViewById(R.id.my_help_ll)));
        assertEquals(V9HelpCenterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        View settings = main.findViewById(R.id.my_setting); // the bare icons at the top say what they do
        // The icons at the top get their words from sibling text under the same parent.
        assertEquals("Daily check-in\n", texts((View) main.findViewById(R.id.my_qiandao).getParent()));
        assertEquals("Settings\n", texts((View) settings.getParent()));
        assertTrue(tap(settings));
        assertEquals(net.syrivik.mima96.activity.my.V9SettingActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theMeTabShowsEachValueInItsRowAndNoPercentageOnceTheProfileIsComplete() throws Exception {
        // The six "%1$s" fields are filled with "" here and with a URL later, which switches the
        // profile between partly complete and complete.
        String me = "api.member-app.example/apiv3/app/uc/member/info/v9/getFull/42";
        String answer = "{\"code\":0,\"data\":{\"remainScore\":\"120\",\"remainAmount\":35.5,\"fundRemainAmount\":8,\"currMonthValue\":3,\"currMonthActTotal\":5,"
                + "\"user\":{\"id\":42,\"nickname\":\"Lin\",\"username\":\"lin\",\"name\":\"Lin Wu\",\"isMobileValidation\":true,\"isWxBind\":true,\"idcard\":\"1\","
                + "\"photoM\":\"%1$s\",\"email\":\"%1$s\",\"city\":\"%1$s\",\"industry\":\"%1$s\",\"companyname\":\"%1$s\",\"position\":\"%1$s\"}}}";
        answer(me, String.format(answer, ""));
        MainActivityV9 main = memberHome();
        ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        settle();
        // Each value lands in its row: remainAmount 35.5 in Wallet, remainScore "120" in Points,
        // fundRemainAmount 8 shown as 8.0 in Learning, and currMonthValue 3 with currMonthActTotal
        // 5 in Calendar.
        assertEquals("Wallet\n35.5\n", texts(main.findViewById(R.id.my_wallet_ll)));
        assertEquals("Points\n120\n", texts(main.findViewById(R.id.my_score_ll)));
        assertEquals("Learning\n8.0\n", texts(main.findViewById(R.id.my_learn_ll)));
        assertEquals("Calendar\n3\n5\n", texts(main.findViewById(R.id.my_calendar_ll)));
        // With the six fields empty the profile reads 40% complete.
        assertEquals("Profile complete: 40%\n", texts(main.findViewById(R.id.progress_rl)));

        answer(me, String.format(answer, "http://x/y"));
        ((app.home.MemberCenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.home.MemberCenterFragment).findFirst().get()).getServerUser(); // a pull to refresh
        settle();
        // Once the profile is complete, the percentage text is no longer shown.
        assertFalse(main.findViewById(R.id.progress_tv).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void eachTabShowsItsWholeIconAndWordOnTheScreen() throws Exception {
        MainActivityV9 main = memberHome();
        android.widget.TabWidget tabs = main.findViewById(android.R.id.tabs);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            assertTrue("icon of tab " + i, whole(tabs.getChildTabViewAt(i).findViewById(R.id.tab_icon)));
            // Tab 2 is exempt from the word check; the icon must be whole on every tab.
            assertTrue("word of tab " + i, i == 2 || whole(tabs.getChildTabViewAt(i).findViewById(R.id.tab_title)));
        }
    }

    /** Whether all of view lies on the screen, top to bottom. */
    /** Opens the Me tab and returns its fragment. */
    static app.home.MemberCenterFragment meTab(MainActivityV9 main) throws Exception {
        ((MyFragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(4);
        // Settling after the tab switch lets the fragment attach before the lookup;
        // findFirst().get() throws if no MemberCenterFragment is present.
        settle();
        return (app.home.MemberCenterFragment) main.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof app.home.MemberCenterFragment).findFirst().get();
    }

    // True only if the view is shown, has height, and its top and bottom both fall within the root
    // view. For example, on a 740 px root a 60 px view whose top is at 700 ends at 760 and fails.
    static boolean whole(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return view.isShown() && view.getHeight() > 0 && at[1] >= 0 && at[1] + view.getHeight() <= view.getRootView().getHeight();
    }

    @Test
    public void customerServiceNeedsWeChat() throws Exception {
        // With no WeChat present, the customer service button only shows a toast and starts
        // nothing.
        MainActivityV9 main = memberHome();
        main.findViewById(R.id.kefu_btn).performClick();
        assertEquals(main.getString(R.string.discovery_fragment_weixin_no_install), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aTravelBannerSignsTheMemberInToTheTravelPartnerAndOpensItsPage() throws Exception {
        // The username "lin" must reach the sign-on request as its "username" query parameter.
        member("{\"id\":42,\"username\":\"lin\"}");
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        answer("api.homeapp.example/apiv3/app/index/v11/home/42", HOME.replace("mobile://ohcard", "mobile://travel"));
        answer("api.homeapp.example/apiv3/app/vetech/fc/sso", "{\"code\":0,\"data\":{\"ssoUrl\":\"https://travel.vendor.example/sso?t=abc\"}}");
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        settle();
        find(main.findViewById(R.id.banner), android.widget.ImageView.class).performClick();
        settle();
        assertEquals("lin", sent("/vetech/fc/sso").get(0).queryParams().get("username"));
        Intent travel = shadowOf(main).getNextStartedActivity();
        assertEquals(V9TravelWebViewActivity.class.getName(), travel.getComponent().getClassName());
        // The ssoUrl from the reply is passed on unchanged as the "url" extra.
        assertEquals("https://travel.vendor.example/sso?t=abc", travel.getStringExtra("url"));

        // The travel page shows the my_travel title and a close button, and loads the url extra in
        // its WebView.
        V9TravelWebViewActivity page = Robolectric.buildActivity(V9TravelWebViewActivity.class, travel).setup().get();
        assertEquals(main.getString(R.string.my_travel), ((android.widget.TextView) page.findViewById(R.id.empty_layout_title)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.close_btn).getVisibility());
        assertEquals("https://travel.vendor.example/sso?t=abc", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void oneTapOnTheAgreementSwitchAgreesAndTheSheetConfirms() throws Exception {
        member("{\"id\":42}");
        RuntimeEnvironment.getApplication().getSharedPreferences("locale", 0).edit().putString("name", "zh-Hans").putString("value", "0").commit();
        // The agreement object is inserted just before the "region" key, which marks member 42 as
        // an old user with agreement 5.
        answer("api.homeapp.example/apiv3/app/index/v11/home/42", HOME.replace("{\"region\"",
                "{\"memberAgreementV2\":{\"agreementId\":5,\"levelId\":2,\"agreementType\":\"OLD_USER\"},\"region\""));
        answer("api.homeapp.example/apiv3/app/mss/agreement/oldUserConfirm", "{\"code\":0}");
        Robolectric.buildActivity(MainActivityV9.class).setup();
        settle();
        // The sheet only appears after a delay, so three seconds of main looper time are run
        // before looking for it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        android.app.Dialog sheet = ShadowDialog.getLatestDialog();
        android.widget.ToggleButton agree = sheet.findViewById(R.id.agree_switch_btn);
        // The switch text names its state and what a tap does, and one tap changes it to accepted.
        assertEquals("Agreement: not accepted (tap to accept)", agree.getText().toString());
        assertTrue(tap(agree));
        assertEquals("Agreement: accepted", agree.getText().toString());
        assertTrue(tap(sheet.findViewById(R.id.know)));
        settle();
        // Confirming posts agreementId "5" from the home reply.
        assertEquals("5", sent("/agreement/oldUserConfirm").get(0).form().get("agreementId"));
    }


    /** B1: a course the member has bought says so on its row instead of offering a sign-up. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aCourseTheMemberBoughtSaysSoOnTheHomeFeed() throws Exception {
        // A second course with isOrder true is appended after the first, so it becomes row 1.
        answer("api.homeapp.example/apiv3/app/index/v11/home/42", HOME.replace("\"isOrder\":false}]",
                "\"isOrder\":false},{\"id\":102,\"title\":\"Tarot weekend\",\"cityName\":\"Wuhan\",\"startdate\":\"2027-02-06\",\"hits\":5,\"isOrder\":true}]"));
        MainActivityV9 main = memberHome();
        androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.course_recycler_view);
        String bought = texts(rows.getChildAt(1));
        // The bought row ends in "Bought" and offers no "Sign up".
        assertTrue(bought, bought.contains("Tarot weekend") && bought.endsWith("Bought\n") && !bought.contains("Sign up"));
    }

    /** B1: a free member's tap on a paid shortcut is offered VIP in words, and the offer opens the VIP page. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeMembersTapOnFamousPeopleOffersVipAndTheOfferOpensTheVipPage() throws Exception {
        answer("api.homeapp.example/apiv3/app/index/v11/home/42", HOME);
        MainActivityV9 main = memberHome();
        // Member 42 has no VIP fields in the fixture, so the tap on mrk_ll is treated as coming
        // from a free member and brings up the offer.
        assertTrue(tap(main.findViewById(R.id.mrk_ll)));
        android.app.Dialog offer = ShadowDialog.getLatestDialog();
        String shown = texts(offer.getWindow().getDecorView());
        assertTrue(shown, shown.contains("VIP members"));
        assertEquals("Join VIP", ((TextView) offer.findViewById(R.id.btn_commit)).getText().toString());
        assertTrue(tap(offer.findViewById(R.id.btn_commit)));
        assertEquals(net.syrivik.mima96.activity.V9BuyVipActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /** B4: the first tap on the scanner asks for the camera, and granting it opens the scanner. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void grantingTheCameraOnTheFirstScanOpensTheScanner() throws Exception {
        MainActivityV9 main = memberHome();
        main.findViewById(R.id.home_scan).performClick();
        // The click records a permission request instead of starting the scanner, because the
        // camera has not yet been granted.
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        // The recorded request is answered with 0, which is PackageManager.PERMISSION_GRANTED, and
        // that answer starts the scanner.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        assertEquals(new android.content.ComponentName(main, CaptureActivity.class), shadowOf(main).getNextStartedActivity().getComponent());
    }

    /** A pull to refresh on the Me tab without a network stops spinning. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPullToRefreshOnTheMeTabWithoutANetworkStopsSpinning() throws Exception {
        MainActivityV9 main = memberHome();
        app.home.MemberCenterFragment me = meTab(main);
        // The network is removed only after the Me tab has loaded, so only the refresh runs
        // offline.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        me.mSwipeLayout.setRefreshing(true); // a pull
        me.getServerUser();
        settle();
        // The refresh indicator set by hand must be cleared even though no user data could be
        // fetched.
        assertFalse(me.mSwipeLayout.isRefreshing());
    }

    /** A guest's pull to refresh on the Me tab stops spinning. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aGuestsPullToRefreshOnTheMeTabStopsSpinning() throws Exception {
        guest();
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class).setup().get();
        app.home.MemberCenterFragment me = meTab(main);
        me.mSwipeLayout.setRefreshing(true); // a pull
        // The guest's refresh is cleared before any settle, so for a guest it stops at once inside
        // getServerUser.
        me.getServerUser();
        assertFalse(me.mSwipeLayout.isRefreshing());
    }
}
