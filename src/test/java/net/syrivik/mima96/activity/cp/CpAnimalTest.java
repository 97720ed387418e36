/*
 * Robolectric tests that drive the animal personality test from its intro page through the form to
 * the report screen, using canned backend answers and checking the requests the screens send. Each
 * test first sets the signed-in member with id 42 through CountReportTest.member, and that id
 * reappears in the report path. A canned reply is registered with answer before the screen that
 * asks for it is built. Requests are read back with sent only after settle has run, and settle
 * runs again after every test.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import java.util.Map;

import app.util.HologramUrls;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * C8: the animal personality test: a name and a birthday open the report the backend writes for
 * them, and the test is recorded as an order of product 12.
 */
public class CpAnimalTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        // Runs after every test as well as inside the tests, so any work a test leaves behind is
        // finished before the next test starts.
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNameAndABirthdayOpenTheAnimalReportAndRecordItsOrder() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        // the test's intro page (assets) and its link, which the web screen routes to the test
        String intro = HologramUrls.getIntroPagePath(RuntimeEnvironment.getApplication(), 12);
        V9TravelWebViewActivity page = Robolectric.buildActivity(V9TravelWebViewActivity.class, new Intent().putExtra("url", intro)).setup().get();
        String html = new String(page.getAssets().open(intro.substring("file:///android_asset/".length())).readAllBytes(), "UTF-8");
        assertTrue(html, html.contains("动物性格测试"));
        WebView web = page.findViewById(R.id.webview);
        // Takes the first href value in the page, the text between the first href=" and the next
        // quote, so that `<a href="abc">` gives "abc". It then hands that value to the web view's
        // client as if the link had been followed.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.split("href=\"")[1].split("\"")[0]);
        assertEquals(V9CpAnimalActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        V9CpAnimalActivity form = Robolectric.buildActivity(V9CpAnimalActivity.class).setup().get();
        assertEquals("Name", String.valueOf(form.nameEdit.getHint()));
        assertEquals("Choose", String.valueOf(form.birthdayEdit.getHint()));
        form.findViewById(R.id.submit_btn).performClick();
        // With neither a name nor a birthday filled in, submitting starts no screen.
        assertEquals(null, shadowOf(form).getNextStartedActivity());

        ((EditText) form.findViewById(R.id.name_edit)).setText("Mei");
        assertTrue(tap(form.birthdayEdit)); // the birthday value lies in the row that opens the calendar
        // Item 1 of the birthday chooser is the calendar, which the next line checks; item 0 is
        // the address book, as the last test uses.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(V9BirthdayDialogActivity.class.getName(), asked.intent.getComponent().getClassName());
        // the calendar's answer for 7 March 1990
        shadowOf(form).receiveResult(asked.intent, 6, new Intent().putExtra("isLunar", false)
                .putExtra("birthday", "1990-3-7").putExtra("solarBirthday", "1990-3-7").putExtra("number", "one"));
        form.findViewById(R.id.submit_btn).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(V9CpReportAnimalActivity.class.getName(), next.getComponent().getClassName());
        settle();
        Map<String, String> order = sent("/cp/order/v11/add").get(0).form();
        assertEquals("12", order.get("product_id"));
        // The order form zero-pads the month and day, so "1990-3-7" from the calendar is sent as
        // "1990-03-07".
        assertEquals("1990-03-07", order.get("birthday"));
        assertEquals("Mei", order.get("name"));

        // The report path ends in the member id 42 and then the year, month and day unpadded
        // (1990/3/7). Its hf object carries the keyword and the parallel name and score arrays
        // that the screen draws.
        answer("api.reportapp.example/apiv3/app/a2i/cp/report/report_animal/42/1990/3/7", "{\"code\":0,\"data\":{\"code\":3,\"hf\":{"
                + "\"animalKeyword\":\"Owl: wise and calm\",\"abilityTitle\":\"Thinker\",\"abilityIntro\":\"Sees the whole\","
                + "\"abilityName\":[\"logic\",\"focus\",\"care\"],\"abilityScore\":[8,7,5],"
                + "\"studyName\":[\"reading\"],\"studyScore\":[6]}}}");
        V9CpReportAnimalActivity report = Robolectric.buildActivity(V9CpReportAnimalActivity.class, next).setup().get();
        settle();
        // The name is not part of the report path, so it travels as a query parameter.
        assertEquals("Mei", sent("/cp/report/report_animal/42/1990/3/7").get(0).queryParams().get("name"));
        String shown = texts(report.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Owl: wise and calm"));
        assertTrue(shown, shown.contains("reading"));
        // A laid-out content height above zero shows that the report content is really measured
        // inside its scroll view.
        assertTrue(report.scrollView.getChildAt(0).getHeight() > 0); // the report scrolls
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theSharedPictureLeavesOutTheRecommendedTests() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.reportapp.example/apiv3/app/a2i/cp/report/report_animal/42/1990/3/7", "{\"code\":0,\"data\":{\"code\":3,\"hf\":{"
                + "\"animalKeyword\":\"Owl: wise and calm\",\"abilityName\":[\"logic\"],\"abilityScore\":[8],\"studyName\":[\"reading\"],\"studyScore\":[6]}}}");
        // The report can be opened straight from these extras, without the form: name, year,
        // month, day, control and is_save.
        V9CpReportAnimalActivity report = Robolectric.buildActivity(V9CpReportAnimalActivity.class, new Intent().putExtra("name", "Mei")
                .putExtra("year", 1990).putExtra("month", 3).putExtra("day", 7).putExtra("control", 1).putExtra("is_save", false)).setup().get();
        settle();
        assertTrue(report.findViewById(R.id.cp_more_click).isShown());
        assertTrue(tap(report.findViewById(R.id.share_infor)));
        // After share_infor is tapped, the "more" entry and the list of recommended tests are
        // hidden, so they stay out of the shared picture.
        assertFalse(report.findViewById(R.id.cp_more_click).isShown());
        assertFalse(report.findViewById(R.id.cp_recycler_view).isShown());
    }

    /** A birthday picked after an address-book entry makes a new person: the entry's id is not sent, and the person is saved. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBirthdayPickedAfterAnAddressBookEntryIsSentAsANewPerson() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        V9CpAnimalActivity form = Robolectric.buildActivity(V9CpAnimalActivity.class).setup().get();
        assertTrue(tap(form.birthdayEdit));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult book = shadowOf(form).getNextStartedActivityForResult();
        AddressBook entry = new AddressBook();
        entry.id = "7";
        entry.name = "Mei";
        entry.birthday = "1988-5-20";
        // The address book replies with result code 1 and gives the whole entry, including its id
        // "7".
        shadowOf(form).receiveResult(book.intent, 1, new Intent().putExtra("addressbook", entry).putExtra("number", "one"));
        assertTrue(tap(form.birthdayEdit));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult calendar = shadowOf(form).getNextStartedActivityForResult();
        shadowOf(form).receiveResult(calendar.intent, 6, new Intent().putExtra("isLunar", false)
                .putExtra("birthday", "1990-3-7").putExtra("solarBirthday", "1990-3-7").putExtra("number", "one"));
        assertTrue(tap(form.findViewById(R.id.submit_btn)));
        Intent next = shadowOf(form).getNextStartedActivity();
        // The second pick replaces the address-book person, so the intent asks the report screen
        // to save the person as new.
        assertTrue(next.getBooleanExtra("is_save", false));
        settle();
        Map<String, String> order = sent("/cp/order/v11/add").get(0).form();
        assertEquals("1990-03-07", order.get("birthday"));
        assertFalse(order.containsKey("addressbook_id"));
    }
}
