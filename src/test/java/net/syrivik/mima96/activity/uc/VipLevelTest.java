/*
 * Checks the membership level, rights, customers and recommender screens on a phone-sized screen.
 * Almost every test first answers the full user info for member 42 and calls fetchUserInfo on a
 * V9BeginMainActivity that is built but never set up, settling so that member's data is in place
 * before the page under test is built. Pages are opened with a levelIndex extra that picks their
 * first tab. Two helpers read the view tree: find returns the first shown TextView with an exact
 * text, and beside compares the screen rectangles of a label and its value.
 */
package net.syrivik.mima96.activity.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.activity.V9VipLevelQuanyiActivity;
import net.syrivik.mima96.activity.V9VipLevelQyActivity;
import net.syrivik.mima96.activity.VipLevelIndexActivity;
import net.syrivik.mima96.activity.VipLevelQuanyiActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/**
 * G3: my membership level shows what is not yet open; a member without a recommender is offered
 * to bind one, and a recommender the backend refuses keeps the form open; on a phone's screen the
 * rights page's counts (saved, bought, points) and the level page's last privilege can be reached.
 */
public class VipLevelTest extends JobTest {

    /** A member's expiry date belongs to the VIP page and is not shown on the agent page. */
    @Test
    public void theVipExpiryIsNotShownOnTheAgentPage() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isVip\":true,\"endDate\":\"2099-01-31\"}}}");
        // Only built, not set up: the activity serves to run fetchUserInfo, and its screen is not
        // needed.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // The same member is stored under LOCAL_USER_INFOS as well as fetched, so both sources
        // agree on the expiry.
        net.syrivik.mima96.activity.CrashApplication.getInstance().setProperty("LOCAL_USER_INFOS", "{\"id\":42,\"isVip\":true,\"endDate\":\"2099-01-31\"}");
        answer("api.vipapp.example/apiv3/app/a2i/ms/membership/index/42", "{\"code\":0,\"data\":{\"memberLevel\":{\"isvalid\":false,\"levelId\":1},"
                + "\"vip\":{\"isVip\":true},\"agent1\":{\"name\":null}}}");
        V10VipLevelIndexActivity level = Robolectric.buildActivity(V10VipLevelIndexActivity.class, new Intent().putExtra("levelIndex", 0)).setup().get();
        settle();
        TextView date = level.findViewById(R.id.vipdate_tv);
        // The endDate from the member's info is shown after the prefix, with slashes in place of
        // its dashes.
        assertEquals("有效期至：2099/01/31", date.getText().toString());
        // Page 2 of the level pager is the agent page, where the same date view must no longer be
        // visible.
        level.viewPager.setCurrentItem(2);
        settle();
        assertFalse(date.getVisibility() == View.VISIBLE);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aFreeMemberSeesTheLevelUnopenedAndCanBindARecommender() throws Exception {
        // The username is given because the bind request later must carry it.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":false}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // Membership not valid and isVip false: the level reads as not opened, and the recommender
        // entry shows because agent1 has no name.
        answer("api.vipapp.example/apiv3/app/a2i/ms/membership/index/42", "{\"code\":0,\"data\":{\"memberLevel\":{\"isvalid\":false,\"levelId\":1},"
                + "\"vip\":{\"isVip\":false},\"agent1\":{\"name\":null}}}");
        V10VipLevelIndexActivity level = Robolectric.buildActivity(V10VipLevelIndexActivity.class, new Intent().putExtra("levelIndex", 0)).setup().get();
        settle();
        assertEquals("未开通", ((TextView) level.findViewById(R.id.unbuy_tv)).getText().toString());
        TextView recommend = level.findViewById(R.id.recommend_tv);
        assertTrue(recommend.isShown());

        recommend.performClick();
        Intent bind = shadowOf(level).getNextStartedActivity();
        assertEquals(V10UserRecommenderBindActivity.class.getName(), bind.getComponent().getClassName());
        V10UserRecommenderBindActivity form = Robolectric.buildActivity(V10UserRecommenderBindActivity.class, bind).setup().get();
        assertEquals(form.getString(R.string.user_recommender_input), String.valueOf(((EditText) form.findViewById(R.id.phone_et)).getHint()));
        // With the phone field empty, submit repeats the field's hint as a toast and does not
        // send.
        form.findViewById(R.id.submit_btn).performClick();
        assertEquals(form.getString(R.string.user_recommender_input), ShadowToast.getTextOfLatestToast());
        // A refusal with code 1 must surface its message as a toast and leave the form open.
        answer("api.service.example/apiv3/app/uc/blackUser/v10/bind/recommender", "{\"code\":1,\"message\":\"No such recommender\"}");
        ((EditText) form.findViewById(R.id.phone_et)).setText("13800001111");
        form.findViewById(R.id.submit_btn).performClick();
        settle();
        // The body is read raw, since only the presence of the typed phone and the member's
        // username is checked.
        String body = sent("/uc/blackUser/v10/bind/recommender").get(0).body;
        assertTrue(body, body.contains("13800001111"));
        assertTrue(body, body.contains("lin"));
        assertEquals("No such recommender", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRightsPageShowsWhatTheMemberUsedAndSavedOnAPhone() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // fm_amount, fm_count and remainScore feed the three texts asserted below, in that order.
        // For example, fm_amount 70.5 is shown in the saved-amount text as 70.5.
        answer("api.service.example/apiv3/app/a2i/ms/membership/vip_rights/42", "{\"code\":0,\"data\":{\"tfjxCount\":1,\"abCount\":2,"
                + "\"fpCount\":3,\"mzyCount\":4,\"recCount\":5,\"fmCount\":{\"fm_count\":6,\"fm_amount\":70.5},\"enrollCount\":{\"enroll_count\":8},\"remainScore\":90}}");
        V9VipLevelQyActivity rights = Robolectric.buildActivity(V9VipLevelQyActivity.class, new Intent().putExtra("levelIndex", 0)).setup().get();
        settle();

        View page = rights.getWindow().getDecorView();
        // Each count must be found shown and hit by a tap on the 360 by 740 dp screen.
        for (String shown : new String[] {"累计节省70.5元", "已购6堂", "可用积分90"}) {
            assertTrue(shown, tap(find(page, shown)));
        }

        // each tab says what its page shows, the picked one in its picture; a tap switches the page
        ImageView picked = rights.findViewById(R.id.vip_level_qy_tab2_on);
        // The first tab starts with its selected picture. The second tab's selected image, kept in
        // picked, changes when that tab is chosen.
        assertEquals(R.drawable.vip_tab_benefits_on, shadowOf(((ImageView) rights.findViewById(R.id.vip_level_qy_tab1_on)).getDrawable()).getCreatedFromResId());
        assertTrue(find(page, "My customers").isShown());
        assertTrue(tap(find(page, "Invite")));
        assertEquals(1, ((ViewPager) rights.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(R.drawable.vip_tab_invite_on, shadowOf(picked.getDrawable()).getCreatedFromResId());
        // Once chosen, the Invite tab is shown by its picture, so its text label no longer shows.
        assertTrue(picked.isShown() && find(page, "Invite") == null);
        assertTrue(find(page, "My benefits").isShown() && find(page, "My customers").isShown());

        // a customer's row says Call and a tap there dials, refusing what is no mobile number
        answer("api.service.example/apiv3/app/a2i/ms/membership/customer/index/42", "{\"code\":0,\"data\":{\"recCount\":4,\"todayRecCount\":1,"
                + "\"yestRecCount\":0,\"todayBuyCount\":2,\"yestBuyCount\":1}}");
        // mobilephone has only five digits, so the Call tap below must be refused with a toast
        // rather than dial.
        answer("api.service.example/apiv3/app/a2i/ms/membership/customer/query/42", "{\"code\":0,\"data\":{\"fansList\":[{\"userId\":7,\"name\":\"Mei\","
                + "\"mobilephone\":\"12345\",\"reward1\":12.5,\"reward2\":3,\"count1\":2,\"count2\":1,\"isVip\":false}]}}");
        assertTrue(tap(find(page, "My customers")));
        settle();
        ((ViewPager) rights.findViewById(R.id.viewpager)).computeScroll(); // as a drawn frame would, the pager lands on the page
        // each count, and each customer's fans and contribution, stands on screen just after the words that name it
        View customers = rights.findViewById(R.id.invite_num);
        // Climbs from a count view to the pager's direct child, the customers page's root, so
        // labels are looked up in that page only.
        while (!(customers.getParent() instanceof ViewPager)) {
            customers = (View) customers.getParent();
        }
        // Each entry holds a label, the id of its value view and the expected text. For example,
        // todayRecCount 1 fills invite_today_num, reward1 12.5 shows as 12.5, and reward2 3 shows
        // as 3 without decimals.
        Object[][] labelled = {{"Invited", R.id.invite_num, "4"}, {"Invited today", R.id.invite_today_num, "1"}, {"Invited yesterday", R.id.invite_yestday_num, "0"},
                {"Orders today", R.id.order_today_num, "2"}, {"Orders yesterday", R.id.order_yestday_num, "1"}, {"Level 1 fans", R.id.mifen_num, "2"},
                {"Level 2 fans", R.id.mifen_num2, "1"}, {"Level 1 contribution", R.id.gongxiandu_num, "12.5"}, {"Level 2 contribution", R.id.gongxiandu_num2, "3"}};
        for (Object[] value : labelled) {
            TextView shown = customers.findViewById((Integer) value[1]);
            assertEquals(value[2], shown.getText().toString());
            // The value must stand to the right of its label on the same line; see beside.
            assertTrue((String) value[0], beside(find(customers, (String) value[0]), shown));
        }
        assertTrue(tap(find(page, "Call")));
        assertEquals("无效的手机号", ShadowToast.getTextOfLatestToast());
    }

    /** The rights page opened at its customers tab marks that tab and loads its counts. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRightsPageOpenedAtItsCustomersTabLoadsThem() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.service.example/apiv3/app/a2i/ms/membership/vip_rights/42", "{\"code\":0,\"data\":{\"tfjxCount\":1,\"abCount\":2,"
                + "\"fpCount\":3,\"mzyCount\":4,\"recCount\":5,\"fmCount\":{\"fm_count\":6,\"fm_amount\":70.5},\"enrollCount\":{\"enroll_count\":8},\"remainScore\":90}}");
        answer("api.service.example/apiv3/app/a2i/ms/membership/customer/index/42", "{\"code\":0,\"data\":{\"recCount\":4,\"todayRecCount\":1,"
                + "\"yestRecCount\":0,\"todayBuyCount\":2,\"yestBuyCount\":1}}");
        // levelIndex 2 opens the customers tab at once, so its counts load without a tap on that
        // tab.
        V9VipLevelQyActivity rights = Robolectric.buildActivity(V9VipLevelQyActivity.class, new Intent().putExtra("levelIndex", 2)).setup().get();
        settle();
        assertEquals(2, ((ViewPager) rights.findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(rights.findViewById(R.id.vip_level_qy_tab3_on).isShown());
        assertEquals("4", ((TextView) rights.findViewById(R.id.invite_num)).getText().toString());
    }

    /** The level page (the member centre's and the older one) scrolls under its title bar to its last privilege. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLevelPageScrollsToItsLastPrivilegeOnAPhone() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // Each pair is a level page class and the privilege detail class it starts: the member
        // centre's page first, then the older one.
        Class<?>[][] pages = {{V10VipLevelIndexActivity.class, V9VipLevelQuanyiActivity.class}, {VipLevelIndexActivity.class, VipLevelQuanyiActivity.class}};
        for (Class<?>[] page : pages) {
            @SuppressWarnings("unchecked")
            Activity level = Robolectric.buildActivity((Class<? extends Activity>) page[0], new Intent().putExtra("levelIndex", 0)).setup().get();
            settle();
            ViewGroup privileges = level.findViewById(R.id.gridViewPrivilege);
            // The sixth privilege, at index 5, is the last. Its tap must start the detail page
            // with num 5 and type privilege.
            assertTrue(page[0].getName(), tap(privileges.getChildAt(5).findViewById(R.id.linearLayout)));
            Intent detail = shadowOf(level).getNextStartedActivity();
            assertEquals(page[1].getName(), detail.getComponent().getClassName());
            assertEquals("privilege", detail.getStringExtra("type"));
            assertEquals(5, detail.getIntExtra("num", -1));
        }
    }

    /** The older level page's course categories unfold their course lists from a button that names them; its word goes with it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderLevelPagesCategoriesUnfoldTheirCoursesFromAButtonThatNamesThem() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin\",\"isVip\":true}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        // levelIndex 1 opens the page at the tab holding the course categories.
        VipLevelIndexActivity level = Robolectric.buildActivity(VipLevelIndexActivity.class, new Intent().putExtra("levelIndex", 1)).setup().get();
        settle();
        View courses = level.findViewById(R.id.course_rv_ssed);
        // The course list stays folded until its category's button is tapped.
        assertFalse(courses.isShown());
        TextView open = find(level.getWindow().getDecorView(), "Academy SSED courses");
        assertTrue(tap(open));
        settle();
        assertTrue(courses.isShown() && level.findViewById(R.id.content_close_ssed).isShown());
        // After unfolding, the open button collapses to zero height, so its word leaves with it.
        assertEquals(0, open.getHeight());
    }

    /** Whether value is shown on screen on label's line, after it. */
    static boolean beside(View label, View value) {
        int[] at = new int[2];
        int[] of = new int[2];
        // A null label means find found no such text, and a value that is not shown can never be
        // beside anything.
        if (label == null || !value.isShown()) {
            return false;
        }
        label.getLocationOnScreen(at);
        value.getLocationOnScreen(of);
        // The value's left edge must be at or past the label's right edge, its right edge within
        // the root's width, and the two vertical spans must overlap. For example, a label at x 16
        // that is 100 wide needs the value at x 116 or more.
        return of[0] >= at[0] + label.getWidth() && of[0] + value.getWidth() <= value.getRootView().getWidth()
                && of[1] < at[1] + label.getHeight() && at[1] < of[1] + value.getHeight();
    }

    /** The shown TextView under view whose text is text. */
    static TextView find(View view, String text) {
        // Views that are not shown are skipped, and so are their children, because isShown is
        // false under a hidden parent.
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        // Depth-first, in child order: the first match wins, so a duplicate text later in the tree
        // is never returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
