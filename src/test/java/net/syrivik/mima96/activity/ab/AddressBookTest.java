/*
 * Robolectric tests for the address book screens: the contact list and its sorts, backup, contact
 * sheets, birthday wishes sent by SMS or at a set time, adding a contact, tags, relations and the
 * phone import. The static helpers make up the shared setup. member loads member 42's profile, and
 * contact builds a contact's JSON with a birthday a given number of days from now. shownList finds
 * the list on the page the pager shows, and names reads the contacts in a list. Each test sets the
 * replies it needs through answer before building a screen or tapping, runs settle, and checks
 * views, toasts, started intents, stored rows and sent forms. PhoneContacts serves two phone
 * contacts under the contacts authority for the import test.
 */
package net.syrivik.mima96.activity.ab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;

import cache.CacheManager;
import app.db.Mima96DatabaseHelper;

import com.j256.ormlite.android.apptools.OpenHelperManager;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.AddressBookAddActivity;
import net.syrivik.mima96.activity.AddressBookCancelMessActivity;
import net.syrivik.mima96.activity.AddressBookDetailActivity;
import net.syrivik.mima96.activity.AddressBookGreetingsActivity;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.activity.EditRelationshipActivity;
import net.syrivik.mima96.activity.EditRelationshipActivity2;
import net.syrivik.mima96.activity.SelectCameraActivity;
import net.syrivik.mima96.activity.TagAddActivity;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;
import net.syrivik.mima96.activity.V9BeginMainActivity;
import net.syrivik.mima96.domain.AddressBook;
import net.syrivik.mima96.domain.Mima96WishTiming;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/**
 * H1: the address book lists the member's contacts from the server, keeps them on the device and
 * sorts them by pinyin or by the days to their next birthday. H4: a birthday wish goes out as an
 * SMS the user sends, and a scheduled wish can be cancelled with its alarm. H2: adding a contact. H3:
 * the contact groups (tags).
 */
public class AddressBookTest extends JobTest {

    /**
     * Loads member 42 (born 1990-05-12) with the profile reply, which later screens and forms use
     * for uid 42.
     */
    static void member() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"username\":\"lin42\",\"name\":\"Lin\",\"birthday\":\"1990-05-12\"}}}");
        // The activity is only created with get(), without running its lifecycle; the test uses it
        // only to call fetchUserInfo.
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
    }

    /** A contact whose birthday comes in days days (1990 as its year). */
    static String contact(String id, String name, String pinyin, int days) {
        // The date is taken in GMT+08:00 so the day count does not shift with the test machine's
        // zone; plusDays rolls over month ends, so 10 days from the 25th of a 31-day month is the
        // 4th of the next month.
        LocalDate next = LocalDate.now(ZoneId.of("GMT+08:00")).plusDays(days);
        // The year is always 1990 and month and day are zero-padded in birthday but plain numbers
        // in month and day; tel is 1380000 followed by the id, so id a1 gives 1380000a1.
        return "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"pinyin\":\"" + pinyin + "\",\"birthday\":\"1990-"
                + String.format("%02d-%02d", next.getMonthValue(), next.getDayOfMonth()) + "\",\"year\":1990,\"month\":"
                + next.getMonthValue() + ",\"day\":" + next.getDayOfMonth() + ",\"isLunar\":false,\"tel\":\"1380000" + id + "\"}";
    }

    /** The list of the page the pager shows. */
    static ListView shownList(V9AddressBookActivity book) {
        android.view.ViewGroup pager = book.findViewById(R.id.vPager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll X; the method
            // returns null while no child lines up, for example before the scroll has settled.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.addressBookListView);
            }
        }
        return null;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<String>();
        // The loop runs over every adapter position, headers and section rows included, but keeps
        // only the AddressBook items, so the result is the contacts in the order shown.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof AddressBook) {
                names.add(((AddressBook) item).name);
            }
        }
        return names;
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theAddressBookListsContactsByPinyinKeepsThemAndSortsByTheNextBirthday() throws Exception {
        member();
        answer("api.contacts.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":["
                + contact("1", "张三", "ZS", 100) + "," + contact("2", "Amy", "AMY", 40) + "," + contact("3", "李四", "LS", 10) + "]}}");
        V9AddressBookActivity book = Robolectric.buildActivity(V9AddressBookActivity.class).setup().get();
        settle();
        // Building the screen and settling sends exactly one list request.
        assertEquals(1, sent("/a2i/addressbook/list/42").size());
        ListView list = shownList(book);
        // The default order is by pinyin from Z to A: ZS, LS, then AMY.
        assertEquals(List.of("张三", "李四", "Amy"), names(list));
        assertEquals("Search by name", String.valueOf(((android.widget.EditText) book.findViewById(R.id.searchaddress)).getHint()));
        assertTrue(book.findViewById(R.id.fast_scroller).getHeight() > 0);
        List<String> stored = new ArrayList<String>();
        // Every contact from the reply must also be stored on the device by CacheManager, whatever
        // the order.
        for (AddressBook kept : new CacheManager(book).loadAll()) {
            stored.add(kept.id);
        }
        assertTrue(stored.toString(), stored.containsAll(List.of("1", "2", "3")));

        View add = book.findViewById(R.id.addressbook_add_btn);
        View sort = book.findViewById(R.id.filter_btn);
        // The add button's parent shows only the text Add contact.
        assertEquals("Add contact\n", texts((View) add.getParent()));
        assertEquals(R.drawable.address_book_sort_btn, shadowOf(((android.widget.ImageView) sort).getDrawable()).getCreatedFromResId());
        assertTrue(tap(add));
        assertEquals(V9AddressBookNewFriendActivity.class.getName(), shadowOf(book).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tap(sort));
        // The sort menu is the latest popup window, and its rows are in the lvGroup list.
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        // The first entry, By name (Z-A), matches the default order checked above and is the one
        // with the mark.
        assertEquals("By name (Z-A)", sorts.getItemAtPosition(0));
        View marker = sorts.getChildAt(0).findViewById(R.id.bg_select); // the chosen sort's mark
        assertTrue(marker.isShown() && marker.getHeight() > 0 && marker.getBackground() instanceof android.graphics.drawable.ColorDrawable);
        int byBirthday = -1;
        for (int i = 0; i < sorts.getCount(); i++) {
            // The index of the last matching entry is kept; it stays -1 if no entry reads By
            // birthday.
            byBirthday = "By birthday".equals(sorts.getItemAtPosition(i)) ? i : byBirthday;
        }
        sorts.performItemClick(null, byBirthday, byBirthday);
        list = shownList(book);
        // By birthday the contacts come in order of days left: 李四 at 10, Amy at 40, 张三 at 100.
        assertEquals(List.of("李四", "Amy", "张三"), names(list));
        int first = list.getHeaderViewsCount();
        // The view for the first row after the headers is built from the adapter to read its
        // labels.
        android.view.View row = list.getAdapter().getView(first, null, list);
        assertEquals("李四", ((android.widget.TextView) row.findViewById(R.id.name)).getText().toString());
        // The day count comes from the contact built with 10 days, followed by the fixed suffix
        // label.
        assertEquals("10", ((android.widget.TextView) row.findViewById(R.id.birthday_day)).getText().toString());
        assertEquals("天后生日", ((android.widget.TextView) row.findViewById(R.id.after_date_year)).getText().toString());

        answer("api.contacts.example/apiv3/app/a2i/addressbook/backups/42", "{\"code\":0}"); // the backup page uploads them
        // The backup page is the third tab, and the sort control must go away there.
        book.findViewById(R.id.address_book_tab3).performClick();
        settle();
        assertFalse(sort.isShown() || texts(book.getWindow().getDecorView()).contains("Sort\n")); // the backup page has nothing to sort
        book.findViewById(R.id.upload_rl).performClick();
        settle();
        // The upload succeeds with code 0, which the toast reports.
        assertEquals("Backed up", ShadowToast.getTextOfLatestToast());
    }

    /** The backup page's three rows say what they do and a tap on each reaches its handler. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBackupPageUploadsRestoresAndOffersCustomerService() throws Exception {
        member();
        answer("api.contacts.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":[" + contact("1", "张三", "ZS", 100) + "]}}");
        answer("api.contacts.example/apiv3/app/a2i/addressbook/backups/42", "{\"code\":0}");
        V9AddressBookActivity book = Robolectric.buildActivity(V9AddressBookActivity.class).setup().get();
        settle();
        assertTrue(tap(book.findViewById(R.id.address_book_tab3)));
        settle();
        androidx.viewpager.widget.ViewPager pager = book.findViewById(R.id.vPager);
        // The third tab is pager item 2.
        assertEquals(2, pager.getCurrentItem());
        // nothing is drawn here, so the pager's scroll is stepped as drawing would step it
        pager.computeScroll();
        // Two steps are taken so the pager's scroll reaches the page; shownList needs the child's
        // left edge to equal the scroll X.
        pager.computeScroll();
        // The backup rows are found from the list's grandparent, the page that holds both.
        View page = (View) shownList(book).getParent().getParent();
        TextView upload = page.findViewById(R.id.upload_rl);
        TextView restore = page.findViewById(R.id.download_rl);
        TextView service = page.findViewById(R.id.kefu_rl);
        assertEquals(List.of("Back up contacts", "Restore contacts", "Customer service"),
                List.of(upload.getText().toString(), restore.getText().toString(), service.getText().toString()));
        assertFalse(page.findViewById(R.id.progressBar).isShown()); // nothing stops it, so it does not start

        assertTrue(tap(upload));
        settle();
        // One tap on upload sends one backup request.
        assertEquals(1, sent("/a2i/addressbook/backups/42").size());
        assertTrue(tap(restore));
        settle();
        // Restore asks for the list again: two list requests, counting the one sent when the
        // screen was built.
        assertEquals(2, sent("/a2i/addressbook/list/42").size());
        assertTrue(tap(service));
        // In the test environment customer service shows the toast from the
        // discovery_fragment_weixin_no_install string.
        assertEquals(book.getString(R.string.discovery_fragment_weixin_no_install), ShadowToast.getTextOfLatestToast());
    }

    /** A paid member's tap on a contact opens its sheet, whose rows show; Birthday there opens the wish (H4). */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPaidMembersTapOnAContactOpensItsSheetAndBirthdayThereOpensTheWish() throws Exception {
        // isVip true makes this a paid member; the tap on a contact is expected to open its sheet.
        member("{\"id\":42,\"username\":\"lin42\",\"name\":\"Lin\",\"birthday\":\"1990-05-12\",\"isVip\":true}");
        answer("api.contacts.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":[" + contact("1", "Mei", "MEI", 3) + "]}}");
        V9AddressBookActivity book = Robolectric.buildActivity(V9AddressBookActivity.class).setup().get();
        settle();
        ListView list = shownList(book);
        // The contact's row is the first position after the list's headers.
        int mei = list.getHeaderViewsCount();
        list.setSelection(mei); // scrolled to below the list's headers
        settle();
        // Children are numbered from the first visible position, so the adapter position is turned
        // into a child index.
        assertTrue(tap(list.getChildAt(mei - list.getFirstVisiblePosition())));
        settle(); // a list runs its item click after the pressed state
        // The sheet is started for a result, so it is read with getNextStartedActivityForResult.
        Intent sheet = shadowOf(book).getNextStartedActivityForResult().intent;
        assertEquals(V9AddressBookShareDialogActivity.class.getName(), sheet.getComponent().getClassName());

        // The sheet is built from the same intent, so it gets the contact that the list passed.
        V9AddressBookShareDialogActivity share = Robolectric.buildActivity(V9AddressBookShareDialogActivity.class, sheet).setup().get();
        assertTrue(tap(share.findViewById(R.id.linearLayout_birthday)));
        Intent wish = shadowOf(share).getNextStartedActivity();
        assertEquals(V9AddressBookBirthdayWishActivity.class.getName(), wish.getComponent().getClassName());
        // The wish screen gets the contact as the serializable extra addressBook.
        assertEquals("Mei", ((AddressBook) wish.getSerializableExtra("addressBook")).name);
    }

    /**
     * The contact JSON is read into an AddressBook with unknown properties ignored: id 7, name
     * Mei, tel 13800007, birthday in 3 days.
     */
    static AddressBook friend() throws Exception {
        return new com.fasterxml.jackson.databind.ObjectMapper()
                .configure(com.fasterxml.jackson.databind.DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue(contact("7", "Mei", "MEI", 3), AddressBook.class);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theWishScreensNumberAndWishFieldsSayWhatGoesInThem() throws Exception {
        AddressBook mei = friend();
        // With no tel, the wish screen's number field must start empty and show its hint.
        mei.tel = null;
        V9AddressBookMessageActivity message = Robolectric.buildActivity(V9AddressBookMessageActivity.class,
                new Intent().putExtra("addressBook", mei)).setup().get();
        TextView number = message.findViewById(R.id.phonenumber);
        TextView wish = message.findViewById(R.id.messcontext);
        assertEquals("", number.getText().toString());
        assertEquals("Enter the phone number", String.valueOf(number.getHint()));
        assertEquals("Write a birthday wish", String.valueOf(wish.getHint()));
        assertTrue(tap(number));
        assertTrue(tap(wish));
        View greetings = message.findViewById(R.id.greetings);
        assertEquals("Greetings\n", texts((View) greetings.getParent()));
        assertTrue(tap(greetings));
        // The Greetings button starts AddressBookGreetingsActivity.
        assertEquals(AddressBookGreetingsActivity.class.getName(), shadowOf(message).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBirthdayWishOpensTheSmsAppWithTheTextAndNeedsANumber() throws Exception {
        V9AddressBookBirthdayWishActivity wish = Robolectric.buildActivity(V9AddressBookBirthdayWishActivity.class,
                new Intent().putExtra("addressBook", friend())).setup().get();
        // The send button of the wish screen opens the message screen, not the SMS app.
        wish.findViewById(R.id.send_message_btn).performClick();
        Intent next = shadowOf(wish).getNextStartedActivity();
        assertEquals(V9AddressBookMessageActivity.class.getName(), next.getComponent().getClassName());

        V9AddressBookMessageActivity message = Robolectric.buildActivity(V9AddressBookMessageActivity.class, next).setup().get();
        // The contact's name is shown as the receiver.
        assertEquals("Mei", ((android.widget.TextView) message.findViewById(R.id.linkman)).getText().toString());
        // the greeting texts (databases/WishDataDB): the first category's list, a tapped text goes into the wish
        message.findViewById(R.id.greetings).performClick();
        // The intent that asked for greetings is kept, so the result can be handed back against
        // it.
        Intent asked = shadowOf(message).getNextStartedActivity();
        AddressBookGreetingsActivity greetings = Robolectric.buildActivity(AddressBookGreetingsActivity.class, asked).setup().get();
        ListView texts = greetings.findViewById(R.id.listGreetingsItem);
        // The first category holds two texts in the test database.
        assertEquals(2, texts.getAdapter().getCount());
        // Position 1 picks the second text, the one expected in the wish.
        texts.performItemClick(null, 1, 1);
        // The activities were built apart from each other, so the greeting screen's result code
        // and intent are passed back by hand.
        shadowOf(message).receiveResult(asked, shadowOf(greetings).getResultCode(), shadowOf(greetings).getResultIntent());
        String chosen = "Another year of great memories together. Happy birthday!";
        assertEquals(chosen, ((android.widget.EditText) message.findViewById(R.id.messcontext)).getText().toString());
        ((android.widget.EditText) message.findViewById(R.id.phonenumber)).setText("");
        // With an empty number the send stops with a toast and starts nothing.
        message.findViewById(R.id.sendmessage).performClick();
        assertEquals(message.getString(R.string.address_book_no_null), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(message).getNextStartedActivity());

        ((android.widget.EditText) message.findViewById(R.id.phonenumber)).setText("13800007");
        // With a number, the send opens an ACTION_SENDTO intent for smsto plus the number, and the
        // chosen text goes in sms_body.
        message.findViewById(R.id.sendmessage).performClick();
        Intent sms = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals(Uri.parse("smsto:13800007"), sms.getData());
        assertEquals(chosen, sms.getStringExtra("sms_body"));
    }

    /** The contact page (AddressBookDetailActivity, opened from a push or a notice) marks a lunar birthday. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theContactPageShowsTheNumberPictureAndALunarBirthdaysMark() throws Exception {
        AddressBook mei = friend();
        // A lunar flag on the contact is what makes the lunar mark appear on the page.
        mei.isLunar = true;
        // g0 is filled from the contact's own formula before the contact goes into the intent.
        mei.g0 = mei.getComputationalFormula().getCoreNumber();
        AddressBookDetailActivity detail = Robolectric.buildActivity(AddressBookDetailActivity.class,
                new Intent().putExtra("addressBook", mei)).setup().get();
        View lunar = detail.findViewById(R.id.lunar);
        assertTrue(lunar.isShown());
        // A positive height shows that the mark is laid out, not just set to visible.
        assertTrue(lunar.getHeight() > 0);
        assertTrue(detail.findViewById(R.id.info_bg_img).getHeight() > 0);
        // Edit opens the older contact form, whose values stand in the rows that edit them
        assertTrue(tap(detail.findViewById(R.id.myinfo_btn)));
        AddressBookAddActivity form = Robolectric.buildActivity(AddressBookAddActivity.class,
                shadowOf(detail).getNextStartedActivityForResult().intent).setup().get();
        assertEquals("Edit name\nMei\n", texts(form.findViewById(R.id.editName)));
        assertEquals("Photo\n", texts(form.findViewById(R.id.editPhoto))); // the photo stands in its row, whose tap changes it
        assertTrue(tap(form.findViewById(R.id.editPhoto)));
        // A tap on the photo row starts the camera picker for a result.
        assertEquals(SelectCameraActivity.class.getName(), shadowOf(form).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void aScheduledWishSetsAnAlarmAndCancellingItRemovesTheAlarmAndTheWish() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        AddressBook mei = friend();
        V9AddressBookMessageActivity message = Robolectric.buildActivity(V9AddressBookMessageActivity.class,
                new Intent().putExtra("addressBook", mei)).setup().get();
        Mima96WishTiming wish = new Mima96WishTiming();
        wish.addressBook_id = mei.id;
        wish.name = "Mei";
        wish.contant = "Happy birthday";
        // The wish is set 3 days ahead: 3 × 24 × 3600 × 1000 = 259,200,000 ms, computed as a long.
        wish.time = System.currentTimeMillis() + 3 * 24 * 3600 * 1000L;
        // The wish is stored through the screen's own repository and DAO, so scheduleAlarm and a
        // later screen see it.
        message.wishTimingRepository.save(message.wishTimingDao, wish);
        message.scheduleAlarm();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        // Exactly one alarm, set for wish.time, whose PendingIntent wraps the birthdaysendsms
        // action.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(wish.time, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals("birthdaysendsms", shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent().getAction());

        // A second wish screen for the same contact finds the stored wish, finishes at once and
        // opens the cancel page instead.
        V9AddressBookMessageActivity again = Robolectric.buildActivity(V9AddressBookMessageActivity.class,
                new Intent().putExtra("addressBook", mei)).setup().get();
        assertTrue(again.isFinishing());
        Intent cancel = shadowOf(again).getNextStartedActivity();
        assertEquals(AddressBookCancelMessActivity.class.getName(), cancel.getComponent().getClassName());
        AddressBookCancelMessActivity cancelPage = Robolectric.buildActivity(AddressBookCancelMessActivity.class, cancel).setup().get();
        // The cancel page shows the stored wish text.
        assertEquals("Happy birthday", ((android.widget.TextView) cancelPage.findViewById(R.id.messcontext)).getText().toString());
        cancelPage.findViewById(R.id.deletemessage).performClick();
        // Deleting removes the alarm and the stored wish, both checked right after.
        assertEquals(0, alarms.getScheduledAlarms().size());
        // The helper from OpenHelperManager opens the same database the screens wrote to.
        Mima96DatabaseHelper helper = OpenHelperManager.getHelper(context, Mima96DatabaseHelper.class);
        assertTrue(helper.getWishTimingDao().queryForAll().isEmpty());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewContactNeedsANameAndBirthdayIsCreatedOnTheServerAndKeptOnTheDevice() throws Exception {
        member();
        // V9AddressBookNewFriendActivity's addPeople button starts the form without extras.
        V9AddressBookAddActivity add = Robolectric.buildActivity(V9AddressBookAddActivity.class, new Intent()).setup().get();
        // The form is empty, so the name check fails first and no request is sent.
        add.findViewById(R.id.addressbook_submit_btn).performClick();
        assertEquals(add.getString(R.string.member_nam), ShadowToast.getTextOfLatestToast());

        assertEquals("Photo\n", texts(add.findViewById(R.id.editPhoto))); // the photo too
        assertTrue(tap(add.findViewById(R.id.editPhoto)));
        assertEquals(SelectCameraActivity.class.getName(), shadowOf(add).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // The name row starts the edit form for a result.
        assertTrue(tap(add.findViewById(R.id.myNameID))); // each value stands in its row, whose tap edits it
        // peek leaves the started intent in place, so the get on the next line can still take it
        // to hand back the result.
        V9AddressBookEditActivity nameForm = Robolectric.buildActivity(V9AddressBookEditActivity.class, shadowOf(add).peekNextStartedActivityForResult().intent).setup().get();
        assertEquals("Enter the name", String.valueOf(nameForm.nameInput.getHint()));
        // Result code 3 with a name extra is how the form takes the name back.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, 3, new Intent().putExtra("name", "Mei"));
        assertEquals("Edit name\nMei\n", texts(add.findViewById(R.id.editName)));
        assertTrue(tap(add.findViewById(R.id.mySexID)));
        // Item 1 of the sex dialog is female, which is sent as gender F.
        shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("Edit sex\n" + add.getString(R.string.female) + "\n", texts(add.findViewById(R.id.editSex)));
        add.findViewById(R.id.addressbook_submit_btn).performClick();
        // With a name but no birthday, the submit stops at the birthday check.
        assertEquals(add.getString(R.string.address_book_null_birthday), ShadowToast.getTextOfLatestToast());
        settle();
        // After settle there is still no create request, so nothing was sent before the checks
        // passed.
        assertTrue(sent("/a2i/addressbook/create").isEmpty());

        add.findViewById(R.id.editBirthday).performClick();
        Intent birthday = shadowOf(add).getNextStartedActivityForResult().intent;
        assertEquals(V9BirthdayDialogActivity.class.getName(), birthday.getComponent().getClassName());
        // Result code 4 hands back the date, and the isLunar flag as false.
        shadowOf(add).receiveResult(birthday, 4, new Intent().putExtra("isLunar", false).putExtra("birthday", "1990-05-12"));
        // the lunar flag and the dashed date are kept for the submit, not shown
        assertFalse(add.findViewById(R.id.is_lunar).isShown() || add.findViewById(R.id.birthdaySmiple).isShown());
        // The create reply returns the new contact with id a1, which gives tel 1380000a1.
        answer("api.service.example/apiv3/app/a2i/addressbook/create", "{\"code\":0,\"data\":" + contact("a1", "Mei", "MEI", 20) + "}");
        add.findViewById(R.id.addressbook_submit_btn).performClick();
        settle();
        java.util.Map<String, String> created = sent("/a2i/addressbook/create").get(0).form();
        assertEquals("Mei", created.get("name"));
        // The date 1990-05-12 is sent as year 1990, month 5 and day 12, with no leading zeros.
        assertEquals("1990", created.get("year"));
        assertEquals("5", created.get("month"));
        assertEquals("12", created.get("day"));
        assertEquals("false", created.get("is_lunar"));
        assertEquals("F", created.get("gender"));
        assertEquals("42", created.get("uid"));
        // The contact from the reply is kept on the device, found by its tel.
        assertTrue(new CacheManager(add).containsTel("1380000a1"));
        // The first broadcast sent tells other screens to refresh their list.
        assertEquals("action.add_refresh", shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
        // Result code 1 returns the created contact in the addressbook extra.
        assertEquals(1, shadowOf(add).getResultCode());
        assertEquals("Mei", ((AddressBook) shadowOf(add).getResultIntent().getSerializableExtra("addressbook")).name);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theTagsListTheMembersGroupsAndAGroupOpensItsMembers() throws Exception {
        member();
        answer("api.appvendor.example/apiv3/app/a2i/addressbookgroup/list_all/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":4,\"groupName\":\"Family\",\"cou\":2},{\"id\":5,\"groupName\":\"Team\",\"cou\":1}]}}");
        answer("api.appvendor.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":[" + contact("1", "张三", "ZS", 100) + "]}}");
        V9AddressBookTagActivity tags = Robolectric.buildActivity(V9AddressBookTagActivity.class).setup().get();
        settle();
        ListView groups = tags.findViewById(R.id.listview);
        // Headers and footers are taken off, so only the two groups are counted.
        assertEquals(2, groups.getAdapter().getCount() - groups.getHeaderViewsCount() - groups.getFooterViewsCount());
        android.view.View family = groups.getAdapter().getView(groups.getHeaderViewsCount(), null, groups);
        // A group row shows its name with the cou count in parentheses.
        assertEquals("Family(2)", ((android.widget.TextView) family.findViewById(R.id.fm_category_tv)).getText().toString());
        assertFalse(tags.findViewById(R.id.error_txt).isShown());
        View addTag = tags.findViewById(R.id.addressbook_add_btn);
        assertEquals("Add tag\n", texts((View) addTag.getParent()));
        assertTrue(tap(addTag));
        assertEquals(net.syrivik.mima96.activity.EditRelationshipActivity2.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());

        // The group's toAlbumDetail view opens its detail page.
        family.findViewById(R.id.toAlbumDetail).performClick();
        Intent detail = shadowOf(tags).getNextStartedActivity();
        assertEquals(V10AddressBookTagDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Family", detail.getStringExtra("tag"));
        // The detail page gets every group's name in list order, not just the chosen one.
        assertEquals(List.of("Family", "Team"), detail.getStringArrayListExtra("namelist"));

        // At 360x740 the group's members and its controls below the nine-label grid are reached by scrolling.
        answer("api.service.example/apiv3/app/a2i/addressbook/group/42/4", "{\"code\":0,\"data\":{\"list\":["
                + contact("1", "张三", "ZS", 100) + "," + contact("2", "李四", "LS", 10) + "]}}");
        // The detail page is built from the tags screen's intent, with the Family group's id 4
        // used in the group URL.
        V10AddressBookTagDetailActivity group = Robolectric.buildActivity(V10AddressBookTagDetailActivity.class, detail).setup().get();
        settle();
        androidx.recyclerview.widget.RecyclerView members = group.findViewById(R.id.recyclerView);
        // Both members are laid out as children of the recycler at this screen size.
        assertEquals(2, members.getChildCount());
        assertTrue(members.getChildAt(1).getHeight() > 0);
        // Tapping ability_tv must bring up the btn_rl controls.
        assertTrue(tap(group.findViewById(R.id.ability_tv)));
        assertTrue(group.findViewById(R.id.btn_rl).isShown());
        assertTrue(showsAWord((android.widget.ImageView) group.findViewById(R.id.save_btn)));
        // The list requests sent so far are counted, so the check below only counts the one the
        // add tap sends.
        int lists = sent("/a2i/addressbook/list/42").size();
        answer("api.service.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":[]}}"); // no contact left to add
        assertTrue(tap(group.findViewById(R.id.btn_add)));
        settle();
        // The add tap asks for the contacts list once more.
        assertEquals(lists + 1, sent("/a2i/addressbook/list/42").size());
        net.syrivik.mima96.activity.TagAddActivity pick = Robolectric.buildActivity(net.syrivik.mima96.activity.TagAddActivity.class,
                shadowOf(group).getNextStartedActivity()).setup().get();
        // With an empty list, the picker says it has no contacts to choose from.
        assertEquals("No contacts to choose from\n", texts(pick.findViewById(R.id.text_result)));
    }

    /** H3: the tags page says so when its groups fail to load. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theTagsPageSaysWhenItsGroupsFailToLoad() throws Exception {
        member();
        // No groups reply is set, so the groups request fails and the error text shows.
        V9AddressBookTagActivity tags = Robolectric.buildActivity(V9AddressBookTagActivity.class).setup().get();
        settle();
        assertEquals("Load failed\n", texts(tags.findViewById(R.id.error_txt)));
    }

    /** H3: the contacts not yet in a group list with no spinner left under them. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theContactsNotInAGroupLeaveNoSpinner() throws Exception {
        member();
        answer("api.numerology-app.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":[" + contact("1", "张三", "ZS", 100) + "]}}");
        net.syrivik.mima96.activity.TagNotAddActivity page = Robolectric.buildActivity(net.syrivik.mima96.activity.TagNotAddActivity.class).setup().get();
        settle();
        // After the list loads, the spinner under it is hidden.
        assertFalse(page.findViewById(R.id.list_progressBar).isShown());
    }

    /** A group's name box says that the tag's name goes in it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aGroupsNameBoxSaysTheTagNameGoesInIt() throws Exception {
        member();
        answer("api.service.example/apiv3/app/a2i/addressbook/group/42/4", "{\"code\":0,\"data\":{\"list\":[]}}");
        // The extras are the ones the tags list passes: tag name, group id 4, the name list and
        // flag 2.
        V10AddressBookTagDetailActivity group = Robolectric.buildActivity(V10AddressBookTagDetailActivity.class, new Intent().putExtra("tag", "Family")
                .putExtra("gid", 4).putStringArrayListExtra("namelist", new java.util.ArrayList<>(List.of("Family"))).putExtra("flag", 2)).setup().get();
        settle();
        android.widget.EditText name = group.findViewById(R.id.tag_edit);
        assertEquals("Enter the tag name", String.valueOf(name.getHint()));
    }

    /** H3: a group member's row swiped to the left opens on its delete button. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aGroupMemberSwipedLeftShowsItsDeleteButton() throws Exception {
        member();
        answer("api.service.example/apiv3/app/a2i/addressbook/group/42/4", "{\"code\":0,\"data\":{\"list\":["
                + contact("1", "张三", "ZS", 100) + "," + contact("2", "李四", "LS", 10) + "]}}");
        V10AddressBookTagDetailActivity group = Robolectric.buildActivity(V10AddressBookTagDetailActivity.class, new Intent().putExtra("tag", "Family")
                .putExtra("gid", 4).putStringArrayListExtra("namelist", new java.util.ArrayList<>(List.of("Family"))).putExtra("flag", 2)).setup().get();
        settle();
        androidx.recyclerview.widget.RecyclerView members = group.findViewById(R.id.recyclerView);
        View row = members.getChildAt(0);
        // The row is first brought on screen, so the touch points fall on it.
        row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
        settle();
        int[] at = new int[2];
        // Window coordinates are used because the events are sent to the root view.
        row.getLocationInWindow(at);
        View root = row.getRootView();
        // The swipe starts at 80% of the row's width and at its vertical middle.
        float x = at[0] + row.getWidth() * 0.8f;
        float y = at[1] + row.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves of 25 px, 30 ms apart, take the finger 250 px to the left in 300 ms.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30 * i, android.view.MotionEvent.ACTION_MOVE, x - 25 * i, y, 0));
        }
        // The finger lifts at 330 ms, 250 px left of where it started.
        root.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 330, android.view.MotionEvent.ACTION_UP, x - 250, y, 0));
        settle();
        View open = members.findViewHolderForAdapterPosition(0).itemView;
        // A negative X translation means the content slid left to show the delete button.
        assertTrue(open.findViewById(R.id.content_container).getTranslationX() < 0);
    }

    /** The contact picker of the wish screen says its search box searches by name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theWishContactPickerSearchesByName() throws Exception {
        net.syrivik.mima96.activity.AddressBookByMessageActivity picker = Robolectric.buildActivity(
                net.syrivik.mima96.activity.AddressBookByMessageActivity.class).setup().get();
        // The picker's search box is read from its searchEdit field.
        assertEquals("Search by name", String.valueOf(picker.searchEdit.getHint()));
    }

    /** H1: sorted by birthday, a contact whose birthday is today heads the within-a-month group. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBirthdayTodayIsGroupedWithinAMonth() throws Exception {
        member();
        // 张三's birthday is today (0 days), and 李四's is in 10.
        answer("api.contacts.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":["
                + contact("1", "张三", "ZS", 0) + "," + contact("3", "李四", "LS", 10) + "]}}");
        V9AddressBookActivity book = Robolectric.buildActivity(V9AddressBookActivity.class).setup().get();
        settle();
        assertTrue(tap(book.findViewById(R.id.filter_btn)));
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        for (int i = 0; i < sorts.getCount(); i++) {
            if ("By birthday".equals(sorts.getItemAtPosition(i))) {
                sorts.performItemClick(null, i, i);
            }
        }
        ListView list = shownList(book);
        int first = list.getHeaderViewsCount();
        TextView today = list.getAdapter().getView(first, null, list).findViewById(R.id.alpha);
        // The first contact row carries the month group's header text.
        assertEquals(book.getString(R.string.address_book_month_1), today.getText().toString());
        // The second row is in the same group, so its header is hidden.
        assertEquals(View.GONE, list.getAdapter().getView(first + 1, null, list).findViewById(R.id.alpha).getVisibility());
    }

    /** H1: sorted by birthday, a lunar birthday late in its lunar year (next January or February) stands by its days left. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLateLunarBirthdaySortsByTheDaysLeftToIt() throws Exception {
        member();
        // 王五 is lunar, with a solar date of 22 January and a lunar birthday at the end of the
        // twelfth month; the others are 1 and 100 days away.
        answer("api.contacts.example/apiv3/app/a2i/addressbook/list/42", "{\"code\":0,\"data\":{\"list\":["
                + contact("1", "张三", "ZS", 1) + "," + contact("2", "Amy", "AMY", 100) + ",{\"id\":\"4\",\"name\":\"王五\",\"pinyin\":\"WW\","
                + "\"birthday\":\"1990-01-22\",\"year\":1990,\"month\":1,\"day\":22,\"isLunar\":true,\"lunarbirthday\":\"一九八九年十二月二十六\",\"tel\":\"13800004\"}]}}");
        V9AddressBookActivity book = Robolectric.buildActivity(V9AddressBookActivity.class).setup().get();
        settle();
        assertTrue(tap(book.findViewById(R.id.filter_btn)));
        ListView sorts = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        for (int i = 0; i < sorts.getCount(); i++) {
            if ("By birthday".equals(sorts.getItemAtPosition(i))) {
                sorts.performItemClick(null, i, i);
            }
        }
        ListView list = shownList(book);
        List<Integer> days = new ArrayList<Integer>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof AddressBook) {
                // The day count shown in each contact row is read, with headers and section rows
                // skipped.
                days.add(Integer.valueOf(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.birthday_day)).getText().toString()));
            }
        }
        List<Integer> sorted = new ArrayList<Integer>(days);
        java.util.Collections.sort(sorted);
        assertEquals(3, days.size());
        // The rows must come in ascending order of the days shown, with the lunar contact placed
        // by its own count.
        assertEquals(sorted, days);
    }

    /** A lunar birthday on the tenth day of its month reads 初十 on the contact page. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aLunarBirthdayOnTheTenthReadsChuShi() throws Exception {
        AddressBook mei = friend();
        mei.isLunar = true;
        // month and day are set to match birthday, so each of the three fields gives the same
        // date.
        mei.birthday = "1990-02-05"; // lunar 1990-01-10
        mei.month = 2;
        mei.day = 5;
        // g0 is filled again after the date changes, so it follows the new birthday.
        mei.g0 = mei.getComputationalFormula().getCoreNumber();
        AddressBookDetailActivity detail = Robolectric.buildActivity(AddressBookDetailActivity.class,
                new Intent().putExtra("addressBook", mei)).setup().get();
        // The lunar date is written out in full, with day ten as 初十.
        assertEquals("一九九零年正月初十", ((TextView) detail.findViewById(R.id.info_birthday)).getText().toString());
    }

    /** Backing out of the wish screen's contact picker keeps the wish already written. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void backingOutOfTheContactPickerKeepsTheWrittenWish() throws Exception {
        V9AddressBookMessageActivity message = Robolectric.buildActivity(V9AddressBookMessageActivity.class,
                new Intent().putExtra("addressBook", friend())).setup().get();
        android.widget.EditText wish = message.findViewById(R.id.messcontext);
        wish.setText("Happy birthday, Mei!");
        message.findViewById(R.id.selectAddressBookBtn).performClick();
        // A cancelled result with no data must leave the wish text as it was.
        shadowOf(message).receiveResult(shadowOf(message).getNextStartedActivity(), android.app.Activity.RESULT_CANCELED, null);
        assertEquals("Happy birthday, Mei!", wish.getText().toString());
    }

    /** The rows of the relation list, as shown. */
    static List<String> relations(ListView list) {
        // Every adapter position is read, and each row's label comes from its fm_category_tv view.
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.fm_category_tv)).getText().toString());
        }
        return rows;
    }

    /** A contact's relation list shows every group kept on the device after the four defaults. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRelationListShowsEveryKeptGroupAfterTheDefaults() throws Exception {
        member();
        // Two groups are stored in the LOCAL_ADDRESS_BOOK_GROUP property before the screen is
        // built.
        CrashApplication.getInstance().setProperty("LOCAL_ADDRESS_BOOK_GROUP", "[{\"id\":7,\"groupName\":\"Neighbours\"},{\"id\":8,\"groupName\":\"Classmates\"}]");
        EditRelationshipActivity page = Robolectric.buildActivity(EditRelationshipActivity.class).setup().get();
        // The four built-in relations come first, then the stored groups in their order, and 自定义关系
        // last.
        assertEquals(List.of("夫妻", "家人", "同事", "朋友", "Neighbours", "Classmates", "自定义关系"),
                relations(page.findViewById(R.id.address_app_list_item_lv)));
    }

    /** A relation made on the custom screen shows in the list, and 朋友 still gives its own id. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aNewRelationShowsInTheListAndFriendKeepsItsId() throws Exception {
        member();
        answer("api.vault.example/apiv3/app/a2i/addressbookgroup/list/42", "{\"code\":0,\"data\":{\"list\":[{\"id\":9,\"groupName\":\"Neighbours\"}]}}");
        EditRelationshipActivity page = Robolectric.buildActivity(EditRelationshipActivity.class).setup().get();
        settle();
        ListView list = page.findViewById(R.id.address_app_list_item_lv);
        // The last row is the custom relation entry, which opens EditRelationshipActivity2.
        list.performItemClick(null, list.getCount() - 1, list.getCount() - 1);
        Intent custom = shadowOf(page).getNextStartedActivity();
        assertEquals(EditRelationshipActivity2.class.getName(), custom.getComponent().getClassName());
        // The reply is replaced before the result is handed back, so the reload it causes sees the
        // new group Mentor.
        answer("api.vault.example/apiv3/app/a2i/addressbookgroup/list/42", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":9,\"groupName\":\"Neighbours\"},{\"id\":10,\"groupName\":\"Mentor\"}]}}");
        // Result code 0 with the new name in the result extra.
        shadowOf(page).receiveResult(custom, 0, new Intent().putExtra("result", "Mentor"));
        settle();
        // The reloaded groups replace Neighbours-only, still between the built-in entries and the
        // custom one.
        assertEquals(List.of("夫妻", "家人", "同事", "朋友", "Neighbours", "Mentor", "自定义关系"), relations(list));
        // Position 3 is 朋友, a built-in entry.
        list.performItemClick(null, 3, 3);
        assertEquals(11, shadowOf(page).getResultCode());
        // Picking it sets result code 11 and id "4", its own id, not one from the server's groups.
        assertEquals("4", shadowOf(page).getResultIntent().getStringExtra("id"));
    }

    /** The phone's contacts (the system's contacts provider): two numbers and no birthdays. */
    public static class PhoneContacts extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor takes the caller's projection, and each row has four values, so the query
            // must ask for four columns or addRow throws.
            android.database.MatrixCursor rows = new android.database.MatrixCursor(projection);
            // Only the phones path returns rows; any other query gets an empty cursor, so the
            // contacts have no birthdays.
            if (uri.getPath().endsWith("/phones")) {
                rows.addRow(new Object[] {"1", "Mei", "13800000001", "MEI"});
                rows.addRow(new Object[] {"2", "Tao", "13800000002", "TAO"});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            // Type, insert, delete and update do nothing; the import only queries.
            return null;
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone's contacts are imported and the server's replies name other records: the import ends and the screen goes. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void anImportFromThePhoneWhoseRepliesDoNotMatchStillEnds() throws Exception {
        member();
        // Without READ_CONTACTS being granted, the import would have nothing to read.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_CONTACTS);
        // The provider is registered under the authority the system contacts use.
        Robolectric.setupContentProvider(PhoneContacts.class, "com.android.contacts");
        // Each create reply names a record with id other, which matches neither imported contact.
        answer("api.service.example/apiv3/app/a2i/addressbook/create", "{\"code\":0,\"data\":{\"item\":{\"id\":\"other\"}}}");
        V9AddressBookAddByPhoneActivity page = Robolectric.buildActivity(V9AddressBookAddByPhoneActivity.class).setup().get();
        settle();
        // All contacts are selected, and the import button then sends them.
        assertTrue(tap(page.findViewById(R.id.all_import_btn)));
        assertTrue(tap(page.findViewById(R.id.ab_import_btn)));
        settle();
        // One create request per phone contact: two.
        assertEquals(2, sent("/a2i/addressbook/create").size());
        assertFalse(page.progressDialog.isShowing());
        // Even with replies that match no contact, the progress dialog closes and the screen
        // finishes.
        assertTrue(page.isFinishing());
    }

    /** A member whose birthday is empty has no formula, as one without a birthday has none. */
    @Test
    public void aMemberWithAnEmptyBirthdayHasNoFormula() {
        net.syrivik.mima96.domain.Member member = new net.syrivik.mima96.domain.Member();
        // An empty birthday string must be treated like a missing one.
        member.setBirthday("");
        assertEquals(null, member.getComputationalFormula());
    }

    /** Two contacts are added to a tag and one request fails: the progress closes and the picker goes. */
    @Test
    public void theTagPickerClosesWhenOneOfItsRequestsFails() throws Exception {
        member();
        // Two bare contacts, ids 1 and 2, with only id and name set.
        ArrayList<AddressBook> books = new ArrayList<>();
        for (String id : new String[] {"1", "2"}) {
            AddressBook book = new AddressBook();
            book.id = id;
            book.name = "Contact " + id;
            books.add(book);
        }
        // Only contact 1's update_group request for group 4 is answered.
        answer("api.service.example/apiv3/app/a2i/addressbook/update_group/1/4", "{\"code\":0}"); // the second one gets no answer
        TagAddActivity pick = Robolectric.buildActivity(TagAddActivity.class,
                new Intent().putExtra("list", books).putExtra("flag", "add").putExtra("gid", 4)).setup().get();
        pick.findViewById(R.id.all_import_btn).performClick();
        pick.findViewById(R.id.ab_import_btn).performClick();
        settle();
        // Both requests are sent, though only one gets a reply.
        assertEquals(2, sent("/a2i/addressbook/update_group/").size());
        // The picker still finishes after the failed request.
        assertTrue(pick.isFinishing());
    }
}
