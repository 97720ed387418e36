/*
 * Covers older screens in Robolectric. Each test gives canned JSON per request address, then reads
 * the screen's views or the intents it starts. Screens that need a logged-in member first let
 * V9BeginMainActivity fetch member 42's profile; the others work from extras such as a company id.
 * Several tests pass one row's view back to the adapter for another item, to check that row state
 * is reset. The paging tests fire a scroll-idle event at the list's end to load the next page.
 */
package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.company.CompanyIntroActivity;
import net.syrivik.mima96.domain.Company;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * K1: the channel partner's list of the members they brought in. K4: a branch's introduction. K2: the elder-care account.
 * K6: the offline visitor's registration. K3: the member application's checks.
 */
public class LegacyTest extends JobTest {

    @Test
    public void aChannelPartnerSeesHowManyMembersTheyBroughtAndWho() throws Exception {
        // Logs in member 42, since the channel address answered below ends in that id.
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.backend.example/apiv3/app/a2i/bc/channel/index/42", "{\"code\":0,\"data\":{\"size\":2,\"list\":["
                + "{\"id\":1,\"name\":\"Mei\",\"mobilephone\":\"13800000001\",\"reg_date\":\"2026-12-01\",\"dev_count\":3},"
                + "{\"id\":2,\"name\":\"Tao\",\"mobilephone\":\"13800000002\",\"reg_date\":\"2026-12-02\",\"dev_count\":0}]}}");
        QudaoActivity channel = Robolectric.buildActivity(QudaoActivity.class).setup().get();
        settle();
        // The first page is requested as page 1, sent in the pageNo query parameter.
        assertEquals("1", sent("/a2i/bc/channel/index/42").get(0).queryParams().get("pageNo"));
        // The count shows size, 2, followed by the character 人.
        assertEquals("2人", ((TextView) channel.findViewById(R.id.number)).getText().toString());
        ListView list = channel.findViewById(R.id.listView);
        // The row view is taken straight from the adapter with no view to reuse, so the check does
        // not depend on which rows the list has laid out.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Mei", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("13800000001", ((TextView) row.findViewById(R.id.phone)).getText().toString());
    }

    @Test
    public void aBranchIntroShowsTheBackendsDetailsOfTheCompanyItWasOpenedFor() throws Exception {
        // Only the id is set on the company passed in, so the name, contact and phone must come
        // from the detail answer for id 9.
        Company branch = new Company();
        branch.setId(9);
        answer("api.service.example/apiv3/app/a2i/company/detail/9", "{\"code\":0,\"data\":{\"activity_list\":[],\"photo_list\":[],"
                + "\"company\":{\"id\":9,\"name\":\"Shenzhen\",\"contact\":\"Ms Lin\",\"mobilephone\":\"0755-1234\",\"introduction\":\"<p>Hi</p>\"}}}");
        CompanyIntroActivity intro = Robolectric.buildActivity(CompanyIntroActivity.class,
                new android.content.Intent().putExtra("company", branch)).setup().get();
        settle();
        // The title is the backend's company name followed by 分公司介绍.
        assertEquals("Shenzhen分公司介绍", ((TextView) intro.findViewById(R.id.title)).getText().toString());
        assertEquals("Ms Lin", ((TextView) intro.findViewById(R.id.name)).getText().toString());
        assertEquals("0755-1234", ((TextView) intro.findViewById(R.id.phone)).getText().toString());
        // The answer's photo_list is empty, and the photo pager must then not be shown.
        assertFalse(intro.findViewById(R.id.viewpager).isShown());
        // The introduction's web view must sit directly inside linearLayout.
        assertSame(intro.findViewById(R.id.linearLayout), intro.findViewById(R.id.webView).getParent());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theElderCareAccountShowsItsContractAndAmountsInYuan() throws Exception {
        // The account address ends in -1, and the activity is opened with no extras.
        answer("api.service.example/ftzs/v1/elder/account/ch/-1", "{\"code\":0,\"data\":{\"contractInfo\":\"2026-01-01 ~ 2026-12-31\","
                + "\"accountInfo\":{\"total_amount\":1234.5,\"total_use\":200},"
                + "\"serviceReward\":{\"reward\":30,\"reward_paid\":10,\"reward_unpay\":20},"
                + "\"sourcReward\":{\"reward\":0.1,\"reward_paid\":0,\"reward_unpay\":0.1}}}");
        ReconciliationInfoActivity account = Robolectric.buildActivity(ReconciliationInfoActivity.class).setup().get();
        settle();
        assertEquals("2026-01-01 ~ 2026-12-31", ((TextView) account.findViewById(R.id.date_star_end)).getText().toString());
        // 1234.5 is shown with a thousands separator and two decimals, as ¥1,234.50.
        assertEquals("¥1,234.50", ((TextView) account.findViewById(R.id.account_amount_all)).getText().toString());
        assertEquals("¥30.00", ((TextView) account.findViewById(R.id.service_bonus)).getText().toString());
        // Each expected string gives a label and then its amount, each followed by a line break.
        // This ties every amount to its own label within its group.
        assertEquals("Total\n¥1,234.50\n", texts(account.findViewById(R.id.ll_account_amount_all)));
        assertEquals("Service bonus\n¥30.00\n", texts(account.findViewById(R.id.ll_service_bonus)));
        assertEquals("Paid\n¥10.00\n", texts((View) account.findViewById(R.id.service_bonus_1).getParent()));
        // coach_bonus_2 shows sourcReward's reward_unpay of 0.1 as ¥0.10, keeping both decimals.
        assertEquals("Unpaid\n¥0.10\n", texts((View) account.findViewById(R.id.coach_bonus_2).getParent()));
        assertTrue(tap(account.findViewById(R.id.ll_coach_bonus)));
        // The coach-bonus group opens its list with the int extra type set to 5.
        assertEquals(5, shadowOf(account).getNextStartedActivity().getIntExtra("type", 0));
        View byMonth = account.findViewById(R.id.go_filter_btn);
        // The month filter's parent holds only the words "By month".
        assertEquals("By month\n", texts((View) byMonth.getParent()));
        assertTrue(tap(byMonth));
        assertEquals(ReconciliationMonthTableActivity.class.getName(), shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOfflineVisitorRegistersWithANameAndEntersTheMainScreen() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.service.example/apiv3/app/a2i/uc/member/op/startHxTour", "{\"code\":0,\"data\":{\"id\":42,\"name\":\"Lin Mei\"}}");
        OfflineUserRegisterActivity register = Robolectric.buildActivity(OfflineUserRegisterActivity.class).setup().get();
        settle();
        register.findViewById(R.id.offline_submit_btn).performClick();
        // A blank name is refused with a toast before any request is made.
        assertEquals(register.getString(R.string.course_enroll_name_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/startHxTour").isEmpty());

        ((android.widget.EditText) register.findViewById(R.id.reality_name)).setText(" Lin Mei ");
        // The name was typed with spaces around it. The request must carry the name trimmed, along
        // with an empty mobilephone field.
        register.findViewById(R.id.offline_submit_btn).performClick();
        settle();
        assertEquals("Lin Mei", sent("/startHxTour").get(0).form().get("name"));
        assertEquals("", sent("/startHxTour").get(0).form().get("mobilephone"));
        android.content.Intent main = shadowOf(register).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // MainActivity must start with update_success set to success. The app's current user must
        // take its name from the startHxTour answer.
        assertEquals("success", main.getStringExtra("update_success"));
        assertEquals("Lin Mei", CrashApplication.getInstance().getCurrentUser().getName());
    }

    @Test
    public void aMemberApplicationWantsAGradeAndThePeriodsWaitForAPhase() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        MemberApplyActivity apply = Robolectric.buildActivity(MemberApplyActivity.class).setup().get();
        settle();
        // The periods button needs a session chosen first. Without one, it shows a toast and
        // starts nothing.
        apply.findViewById(R.id.address_app_number_bt).performClick();
        assertEquals("Please choose a session first", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(apply).getNextStartedActivity());
        // Submitting without a level shows a toast, and no create request is sent even after
        // settling.
        apply.findViewById(R.id.address_app_submit_bt).performClick();
        assertEquals("Please choose a level", ShadowToast.getTextOfLatestToast());
        settle();
        assertTrue(sent("/uc/member/apply/create").isEmpty());
    }


    /** K3: the button to my applications shows its word, not a blank square. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theApplicationsButtonShowsItsWordAndOpensMyApplications() throws Exception {
        // No member is logged in here, and the native graphics mode set above draws the button for
        // real before showsAWord looks at it.
        MemberApplyActivity apply = Robolectric.buildActivity(MemberApplyActivity.class).setup().get();
        settle();
        android.widget.ImageButton list = apply.findViewById(R.id.address_app_list_ibt);
        assertTrue(showsAWord(list));
        assertTrue(tap(list));
        assertEquals(MemberApplyListActivity.class.getName(), shadowOf(apply).getNextStartedActivity().getComponent().getClassName());
    }

    /** K2: the balance is what is left of the total once the used amount is taken off. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theElderCareAccountsBalanceIsTheTotalLessWhatWasUsed() throws Exception {
        answer("api.service.example/ftzs/v1/elder/account/ch/-1", "{\"code\":0,\"data\":{\"contractInfo\":\"2026-01-01 ~ 2026-12-31\","
                + "\"accountInfo\":{\"total_amount\":1234.5,\"total_use\":200},"
                + "\"serviceReward\":{\"reward\":30,\"reward_paid\":10,\"reward_unpay\":20},"
                + "\"sourcReward\":{\"reward\":0.1,\"reward_paid\":0,\"reward_unpay\":0.1}}}");
        ReconciliationInfoActivity account = Robolectric.buildActivity(ReconciliationInfoActivity.class).setup().get();
        settle();
        // The used amount is total_use, 200, shown as ¥200.00.
        assertEquals("¥200.00", ((TextView) account.findViewById(R.id.account_amount_use)).getText().toString());
        // The balance is 1234.5 − 200 = 1034.5, shown as ¥1,034.50.
        assertEquals("¥1,034.50", ((TextView) account.findViewById(R.id.account_amount_balance)).getText().toString());
    }

    /** K1: a row showing a member who brought in nobody opens no list, also when it reuses the row of one who did. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aMemberWhoBroughtInNobodyOpensNoListEvenInAReusedRow() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.backend.example/apiv3/app/a2i/bc/channel/index/42", "{\"code\":0,\"data\":{\"size\":2,\"list\":["
                + "{\"id\":1,\"tid\":11,\"name\":\"Mei\",\"mobilephone\":\"13800000001\",\"reg_date\":\"2026-12-01\",\"dev_count\":3},"
                + "{\"id\":2,\"tid\":12,\"name\":\"Tao\",\"mobilephone\":\"13800000002\",\"reg_date\":\"2026-12-02\",\"dev_count\":0}]}}");
        QudaoActivity channel = Robolectric.buildActivity(QudaoActivity.class).setup().get();
        settle();
        ListView list = channel.findViewById(R.id.listView);
        View row = list.getAdapter().getView(0, null, list);
        // Mei brought in 3 members, so a tap on her row opens a list titled with her name.
        row.findViewById(R.id.relativeLayout).performClick();
        assertEquals("Mei", shadowOf(channel).getNextStartedActivity().getStringExtra("title"));
        // Row 0's view is handed back as the view to reuse for Tao, who brought in nobody. A tap
        // on that row must no longer start anything.
        row = list.getAdapter().getView(1, row, list);
        assertEquals("Tao", ((TextView) row.findViewById(R.id.name)).getText().toString());
        row.findViewById(R.id.relativeLayout).performClick();
        assertNull(shadowOf(channel).getNextStartedActivity());
    }

    /** K4: a tap on the footer row under a branch's teacher list opens nothing and does not crash. */
    @Test
    public void aTapOnTheFooterUnderABranchsTeachersOpensNothing() throws Exception {
        // The address parts are -1, then company id 9 from the extras, then page 1. The answer
        // holds one teacher.
        answer("api.service.example/apiv3/app/a2i/guide/list/-1/9/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":3,\"name\":\"Wu\",\"brief\":\"Coach\",\"goodAt\":\"a\"}]}}");
        net.syrivik.mima96.activity.company.CompanyGuideListActivity teachers = Robolectric.buildActivity(
                net.syrivik.mima96.activity.company.CompanyGuideListActivity.class,
                new android.content.Intent().putExtra("companyId", 9).putExtra("title", "Shenzhen")).setup().get();
        // Waits until one teacher-list request has been sent before settling.
        await("/a2i/guide/list/", 1);
        settle();
        ListView list = teachers.findViewById(R.id.listView);
        // There are two rows: the one teacher and the footer.
        assertEquals(2, list.getCount());
        // Position 1 is the footer, and the click is performed with a null view.
        list.performItemClick(null, 1, 1);
        assertNull(shadowOf(teachers).getNextStartedActivity());
    }

    /** The flash-sale goods: scrolled to the end, the list asks for page 2 and adds its goods, not page 1's again. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theFlashSaleListAddsTheSecondPageWhenScrolledToTheEnd() throws Exception {
        StringBuilder goods = new StringBuilder();
        for (int i = 1; i <= 9; i++) {
            // Builds nine goods with ids 1 to 9 for the first page, with commas only between
            // objects.
            goods.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"goodsName\":\"Goods ").append(i).append("\"}");
        }
        // The first page's address has no page number, while the second page's ends in /2.
        answer("192.168.2.9:8014/app/miaoshaGoods/list", "{\"code\":0,\"data\":{\"list\":[" + goods + "]}}");
        answer("192.168.2.9:8014/app/miaoshaGoods/list/2", "{\"code\":0,\"data\":{\"list\":[{\"id\":10,\"goodsName\":\"Goods 10\"}]}}");
        MiaoshaListActivity sale = Robolectric.buildActivity(MiaoshaListActivity.class).setup().get();
        settle();
        ListView list = sale.findViewById(R.id.shake_list);
        // Selecting the last row puts the list at its end, and the idle scroll event fired next
        // asks for more.
        list.setSelection(list.getCount() - 1);
        settle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        assertEquals(10 + 1, list.getCount()); // both pages and the footer
        // Position 9, the tenth row, must hold the second page's only item.
        View last = list.getAdapter().getView(9, null, list);
        assertEquals("Goods 10", ((TextView) last.findViewById(R.id.shake_title)).getText().toString());
    }

    /** K4: a branch's photos whose next page failed to load or was refused ask for it again on the next scroll to the end. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBranchsPhotoPageThatFailedIsAskedForAgainOnTheNextScroll() throws Exception {
        StringBuilder photos = new StringBuilder();
        for (int i = 1; i <= 10; i++) {
            // Builds ten photos with empty covers for page 1.
            photos.append(i > 1 ? "," : "").append("{\"id\":").append(i).append(",\"title\":\"Team ").append(i).append("\",\"cover\":\"\"}");
        }
        answer("api.service.example/apiv3/app/a2i/company/photo/list/9/1", "{\"code\":0,\"data\":{\"list\":[" + photos + "]}}");
        net.syrivik.mima96.activity.company.CompanyPhotoActivity album = Robolectric.buildActivity(
                net.syrivik.mima96.activity.company.CompanyPhotoActivity.class, new android.content.Intent().putExtra("id", 9)).setup().get();
        settle();
        ListView grid = album.findViewById(R.id.gridView);
        // Each scroll-idle at the end asks for page 2. It gets no answer first, then a refusal
        // with code 1, then a list.
        grid.setSelection(grid.getCount() - 1);
        settle();
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(); // page 2 is not there yet: the backend answers 404
        answer("api.service.example/apiv3/app/a2i/company/photo/list/9/2", "{\"code\":1,\"message\":\"Busy\"}");
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle(); // then it refuses it
        answer("api.service.example/apiv3/app/a2i/company/photo/list/9/2", "{\"code\":0,\"data\":{\"list\":[{\"id\":11,\"title\":\"Team 11\",\"cover\":\"\"}]}}");
        shadowOf(grid).getOnScrollListener().onScrollStateChanged(grid, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        settle();
        // There are three requests for page 2: the 404, the refusal and the success. Neither
        // failure stopped page 2 from being asked for again.
        assertEquals(3, sent("/company/photo/list/9/2").size());
        // Eleven photos at two per row make six rows, the last holding one; with the footer that
        // makes seven.
        assertEquals(6 + 1, grid.getCount()); // eleven photos two to a row, and the footer
    }
}
