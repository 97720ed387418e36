/*
 * Feeds notification extras JSON to PushMessageService as if a notification or one of its buttons
 * were tapped, then reads the next activity the application started; null means none. One test
 * sends the JPush opened broadcast itself to show that no receiver starts a screen. The
 * address-book test shows a type whose screen starts only after a backend reply.
 */
package net.syrivik.mima96.jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.NotificationMessage;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.V9TravelWebViewActivity;
import net.syrivik.mima96.activity.cm.V9FeedbackListActivity;
import net.syrivik.mima96.activity.fm.V9FMHomeActivity;
import net.syrivik.mima96.domain.AddressBook;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * B6: opening a push notification opens the screen its type names (PushMessageService alone; the classic
 * JPushReceiver is not told of openings).
 */
public class PushTest extends JobTest {

    /**
     * Each call uses a new service, and the extras string becomes the message's
     * notificationExtras.
     */
    static Intent open(String extras) {
        NotificationMessage message = new NotificationMessage();
        message.notificationExtras = extras;
        new PushMessageService().onNotifyMessageOpened(RuntimeEnvironment.getApplication(), message);
        // getNextStartedActivity takes the earliest unread started intent off Robolectric's queue,
        // or gives null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aFeedbackReplyPushOpensMyFeedbackOnTopOfTheTask() {
        Intent next = open("{\"type\":\"FEEDBACK\",\"notifyId\":\"8\"}");
        assertEquals(V9FeedbackListActivity.class.getName(), next.getComponent().getClassName());
        // The flags must be exactly new task plus clear top, with no others set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void aPushOpensAWebPageByItsUrlTheMainScreenOtherwiseAndNothingWithoutItsRecord() {
        Intent web = open("{\"type\":\"NOTICE\",\"tableName\":\"notice\",\"url\":\"https://h5.app.example/notice/3\"}");
        assertEquals(V9TravelWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://h5.app.example/notice/3", web.getStringExtra("url"));
        // A url is enough even without a type.
        assertEquals(V9TravelWebViewActivity.class.getName(), open("{\"url\":\"https://h5.app.example/notice/4\"}").getComponent().getClassName());

        // A type with neither url nor record opens the main screen.
        assertEquals(MainActivityV9.class.getName(), open("{\"type\":\"NOTICE\"}").getComponent().getClassName());
        // GUIDE_ORDER without a recordId starts nothing.
        assertNull(open("{\"type\":\"GUIDE_ORDER\"}"));
    }

    @Test
    public void anAddressBookInvitePushOpensTheContactTheBackendReturns() throws Exception {
        answer("api.service.example/apiv3/app/a2i/addressbook/get/-1/77", "{\"code\":0,\"data\":{\"item\":{\"id\":77,\"name\":\"Mei\"}}}");
        // Nothing starts on opening; the contact is fetched first.
        assertNull(open("{\"type\":\"ADDRESSBOOK_INVITE\",\"recordId\":77}"));
        settle();
        // After settle, the detail screen starts with the fetched AddressBook as its extra.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("net.syrivik.mima96.activity.AddressBookDetailActivity", next.getComponent().getClassName());
        assertEquals("Mei", ((AddressBook) next.getSerializableExtra("addressBook")).name);
    }

    @Test
    public void anOpenedNotificationIsLeftToThePushServiceAndNoOtherReceiverOpensAScreen() {
        Application app = RuntimeEnvironment.getApplication();
        // The broadcast carries the app's package as its category and the extras JSON; idling the
        // main looper below runs any receivers.
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").addCategory(app.getPackageName())
                .putExtra("cn.jpush.android.EXTRA", "{\"type\":\"ACTIVITY\",\"recordId\":\"57\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    static Intent tapButton(String extras) {
        // Button taps read the extras from the intent's cn.jpush.android.EXTRA rather than from a
        // NotificationMessage.
        new PushMessageService().onMultiActionClicked(RuntimeEnvironment.getApplication(), new Intent().putExtra("cn.jpush.android.EXTRA", extras));
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void aButtonTapOnAnFmPushWithoutUrlOpensTheFmHome() {
        assertEquals(V9FMHomeActivity.class.getName(), tapButton("{\"type\":\"FM\"}").getComponent().getClassName());
    }

    @Test
    public void aButtonTapOnAnOrderPushWithoutItsRecordOpensNothing() {
        assertNull(tapButton("{\"type\":\"GUIDE_ORDER\"}"));
    }
}
