/*
 * Drives the daily-feature screens through Robolectric and checks what they show and which
 * requests they send. Most tests set a member (a guest when the id is -1) and canned backend
 * replies with answer, build an activity, call settle, then compare view text and the form fields
 * of each request sent. The helpers at the bottom fake device input: accelerometer registers a
 * sensor that shake then feeds a hard reading and a still one, and pinch with twoFingers replays a
 * two-finger gesture as a series of MotionEvents. Tests that measure layout pin a 360 by 740 dp
 * screen.
 */
package net.syrivik.mima96.activity.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.ListView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.NewsTest;
import net.syrivik.mima96.activity.V9BuyVipActivity;
import net.syrivik.mima96.activity.my.V10MyInfoEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * D1: the daily fortune list, its likes, a comment on the tapped message and the comment box's checks. D4: the daily check-in with
 * its points. D2: shaking for a secret-words card, and the limit that sends a member to buy. D5: the task center, whose tasks finish at once when the member already qualifies.
 */
public class DailyTest extends JobTest {

    @Test
    public void theDailyFortuneListsMessagesAndALikeShowsTheNewLikes() throws Exception {
        // Member id 42 is part of every request path below, and it also appears among the likers
        // in the like reply.
        member("{\"id\":42,\"nickname\":\"Lin\"}");
        // Page 1 of member 42's list holds one message whose id 7 and author id 3 later come back
        // as form fields.
        answer("api.service.example/apiv3/app/yunshi/v11/list/42/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":7,\"createdUserId\":3,\"userName\":\"Teacher Wu\",\"createdAt\":\"2026-12-15 08:00:00\",\"content\":\"A calm day for 6\",\"commentCount\":2,\"zanList\":[],\"imageList\":[]}]}}");
        V9YunshiActivity fortune = Robolectric.buildActivity(V9YunshiActivity.class).setup().get();
        settle();
        ListView list = fortune.findViewById(R.id.listView);
        String row = texts(list.getChildAt(0));
        assertTrue(row, row.contains("Teacher Wu"));
        // The row is expected to show the date part of createdAt with a line break right after it,
        // not the full timestamp on one line.
        assertTrue(row, row.contains("2026-12-15\n"));
        assertTrue(row, row.contains("A calm day for 6"));

        // The like reply lists two likers, so the count label must read 2; it is taken from the
        // reply's list, not from the empty zanList loaded first.
        answer("api.service.example/apiv3/app/a2i/msg/addLike", "{\"success\":true,\"data\":{\"isZan\":true,\"list\":[{\"createdUserId\":42},{\"createdUserId\":5}]}}");
        list.getChildAt(0).findViewById(R.id.ll_zan).performClick();
        settle();
        // msgid is the message's own id 7, while msguid is its author's createdUserId 3.
        assertEquals("7", sent("/a2i/msg/addLike").get(0).form().get("msgid"));
        assertEquals("3", sent("/a2i/msg/addLike").get(0).form().get("msguid"));
        assertEquals("2", ((android.widget.TextView) list.getChildAt(0).findViewById(R.id.zan_len)).getText().toString());

        answer("api.service.example/apiv3/app/a2i/msg/addComment", "{\"code\":0}");
        // Tapping the row's comment button picks that message as the target, so the send after it
        // carries item_id 7.
        list.getChildAt(0).findViewById(R.id.msg_comment).performClick();
        ((android.widget.EditText) fortune.findViewById(R.id.tetv_edit)).setText("Thank you");
        fortune.findViewById(R.id.send_comment).performClick();
        settle();
        assertEquals("7", sent("/a2i/msg/addComment").get(0).form().get("item_id"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aBlankCommentIsRefusedAndAGuestIsSentToLogIn() throws Exception {
        member("{\"id\":42}");
        String message = "{\"id\":7,\"createdUserId\":3,\"userName\":\"Teacher Wu\",\"createdAt\":\"2026-12-15 08:00:00\",\"content\":\"A calm day for 6\",\"commentCount\":2,\"zanList\":[],\"imageList\":[]}";
        // Four copies of one message fill the 740 dp screen, so the test can check that the
        // comment field is not pushed out of view.
        answer("api.service.example/apiv3/app/yunshi/v11/list/42/1", "{\"code\":0,\"data\":{\"list\":[" + message + "," + message + "," + message + "," + message + "]}}");
        V9YunshiActivity fortune = Robolectric.buildActivity(V9YunshiActivity.class).setup().get();
        settle();
        assertEquals("Write a comment", String.valueOf(((android.widget.EditText) fortune.findViewById(R.id.tetv_edit)).getHint()));
        assertTrue(tap(fortune.findViewById(R.id.tetv_edit))); // under a full list, the field still has its height on the screen
        assertFalse(fortune.findViewById(R.id.send_comment).isShown()); // Send comes with the keyboard
        NewsTest.keyboardUp(fortune.findViewById(R.id.tetv_edit));
        assertTrue(NewsTest.holdsALine(fortune.findViewById(R.id.tetv_edit))); // typing, the field keeps its height beside Send
        ((android.widget.EditText) fortune.findViewById(R.id.tetv_edit)).setText("   ");
        assertTrue(tap(fortune.findViewById(R.id.send_comment)));
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("/a2i/msg/addComment").isEmpty());

        // Switching to a member with id -1 makes the same Send tap show the login warning and open
        // the login screen instead of posting.
        member("{\"id\":-1}");
        fortune.findViewById(R.id.send_comment).performClick();
        assertEquals(fortune.getString(R.string.activity_login_warning), ShadowToast.getTextOfLatestToast());
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity",
                shadowOf(fortune).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void checkingInShowsMyPointsTheDaysAndTheScoreJustEarned() throws Exception {
        member("{\"id\":42}");
        // Each number in this reply can be traced on screen: remainScore 120 in the points line,
        // shareNumber 88 in the shares line, score 5 as +5, and days 4 as the label under the bar.
        answer("api.signapp.example/apiv3/app/a2i/sign/index/42", "{\"code\":0,\"data\":{\"remainScore\":120,\"shareDays\":3,\"shareNumber\":88,"
                + "\"thumb\":\"\",\"monthDays\":4,\"isTip\":true,\"score\":5,\"days\":4,"
                + "\"list\":[{\"number\":1,\"score\":5,\"issign\":true},{\"number\":2,\"score\":10,\"issign\":false}]}}");
        V9SignActivity sign = Robolectric.buildActivity(V9SignActivity.class).setup().get();
        settle();
        String shown = texts(sign.getWindow().getDecorView());
        assertTrue(shown, shown.contains("我的积分:120积分"));
        assertTrue(shown, shown.contains("88位用户已分享"));
        assertTrue(shown, shown.contains("+5积分"));
        assertTrue(shown, shown.contains("4天"));
        assertEquals("4天", ((android.widget.TextView) sign.findViewById(R.id.progesss_value1)).getText().toString());
        // Window coordinates are used so the label and its bar are compared in the same frame.
        int[] at = new int[2];
        sign.findViewById(R.id.progesss_value1).getLocationInWindow(at);
        assertTrue("x=" + at[0], at[0] >= 0); // the days label sits over the bar, not off the left edge
        android.view.View bar = sign.findViewById(R.id.progesss1);
        int[] barAt = new int[2];
        bar.getLocationInWindow(barAt);
        // The label's top edge must equal the bar's bottom edge exactly, with no gap.
        assertEquals(barAt[1] + bar.getHeight(), at[1]); // just under its bar
        // Position 1 is the list's second entry, number 2 with score 10, so the cell reads 2天 over
        // +10.
        android.view.View day2 = sign.dayAdapter.getView(1, null, sign.findViewById(R.id.qiandao_gd));
        assertEquals("2天", ((android.widget.TextView) day2.findViewById(R.id.day_tv_down)).getText().toString());
        assertEquals("+10", ((android.widget.TextView) day2.findViewById(R.id.qiandao_day_top)).getText().toString());
        // Opening the check-in screen is enough to report a sign task finish; the test makes no
        // tap before this check.
        assertEquals("sign", sent("/a2i/task/finish").get(0).form().get("type"));

        // The explain text opens the rules dialog, and its confirm button must close it again.
        assertTrue(tap(sign.findViewById(R.id.qiandao_explain_tv)));
        android.app.AlertDialog rules = ShadowAlertDialog.getLatestAlertDialog();
        String said = texts(rules.getWindow().getDecorView());
        assertTrue(said, said.contains("points")); // the box says what check-in gives
        assertTrue(tap(rules.findViewById(R.id.btn_commit)));
        assertFalse(rules.isShowing());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theReminderToggleSaysItIsTheCheckInReminderAndWhetherItIsOn() throws Exception {
        member("{\"id\":42}");
        answer("api.signapp.example/apiv3/app/a2i/sign/index/42", "{\"code\":0,\"data\":{\"remainScore\":120,\"shareDays\":3,\"shareNumber\":88,"
                + "\"thumb\":\"\",\"monthDays\":4,\"isTip\":false,\"score\":5,\"days\":4,\"list\":[]}}");
        V9SignActivity sign = Robolectric.buildActivity(V9SignActivity.class).setup().get();
        settle();
        android.widget.ToggleButton reminder = sign.findViewById(R.id.qiandao_hint_tb);
        // With isTip false in the reply, the toggle starts in its off state and its text names the
        // reminder.
        assertEquals("Check-in reminder: off", reminder.getText().toString());
        assertTrue(tap(reminder));
        assertEquals("Check-in reminder: on", reminder.getText().toString());
        // The tap is also stored as istrue in the QianDao preferences file.
        assertTrue(sign.getSharedPreferences("QianDao", 0).getBoolean("istrue", false));
    }

    @Test
    public void theCheckInScreenClosesWhenTheBackendCannotBeReachedAndRemembersTheReminder() throws Exception {
        member("{\"id\":42}");
        // No reply is registered for the sign index here, so the load fails: the screen shows the
        // connect-failed toast and starts finishing.
        V9SignActivity sign = Robolectric.buildActivity(V9SignActivity.class).setup().get();
        settle();
        assertEquals(sign.getString(R.string.connect_failed_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(sign.isFinishing());

        ((android.widget.CompoundButton) sign.findViewById(R.id.qiandao_hint_tb)).setChecked(true);
        // Even on a finishing screen the toggle still writes the preference both ways; each read
        // uses the opposite default, so only a real write can pass.
        assertTrue(sign.getSharedPreferences("QianDao", 0).getBoolean("istrue", false));
        ((android.widget.CompoundButton) sign.findViewById(R.id.qiandao_hint_tb)).setChecked(false);
        assertFalse(sign.getSharedPreferences("QianDao", 0).getBoolean("istrue", true));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void mySecretWordsRecordsShowWithoutTheLoadingTextAndShareUnderMyName() throws Exception {
        member("{\"id\":42,\"nickname\":\"Mei\"}");
        // Page 1 of member 42's card records holds a single card, titled Patience.
        answer("api.cardapp.example/apiv3/app/cm/mzy/v9/record_list/42/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":5,\"cardTitle\":\"Patience\",\"cardPath\":\"/mzy/5.png\",\"cardThumb\":\"/mzy/5s.png\",\"createdAt\":\"2026-12-15 08:00:00\"}]}}");
        V9MZYRecordListActivity records = Robolectric.buildActivity(V9MZYRecordListActivity.class).setup().get();
        settle();
        ListView list = records.findViewById(R.id.shake_list);
        assertTrue(texts(list), texts(list).contains("Patience"));
        // Once a record has loaded, both the loading bar and the no-data text must be hidden.
        assertFalse(records.findViewById(R.id.pb_mzy_list).isShown());
        assertFalse(records.findViewById(R.id.tv_nodate).isShown());
        assertTrue(tap(list.getChildAt(0).findViewById(R.id.shake_item_share)));
        Intent share = shadowOf(records).getNextStartedActivity();
        // The share title is built from the member's nickname, Mei.
        assertEquals("Mei invites you to try this app", share.getStringExtra("share_title"));
        assertEquals("Draw your daily card and try this app with me", share.getStringExtra("share_body"));
    }

    /** A member who cancels the buy dialog of a paid lesson can still tap the other tasks. */
    @Test
    public void aTaskStillOpensAfterTheBuyDialogIsCancelled() throws Exception {
        // A non-VIP member, so the paid lesson in the daily list asks to buy.
        member("{\"id\":42,\"isVip\":false}");
        // isCertification false means the profile task is not yet done, so its button must open
        // the edit screen rather than finish.
        answer("api.service.example/apiv3/app/uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isCertification\":false}}}");
        answer("api.service.example/apiv3/app/task/v11/account/42", TASKS);
        V9TaskCenterActivity tasks = Robolectric.buildActivity(V9TaskCenterActivity.class).setup().get();
        settle();
        ((ListView) tasks.findViewById(R.id.listview2)).getChildAt(0).findViewById(R.id.go_btn).performClick();
        // Cancelling the buy dialog must leave the screen able to take the next tap.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_cancel).performClick();
        ((ListView) tasks.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.go_btn).performClick();
        // The profile task's button still opens the edit screen after the cancel.
        assertEquals(V10MyInfoEditActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Two new tasks (info for 20 points, evaluate for 50) and one daily video task; the finish
     * test expects the evaluate task to stay off screen. tastNumber is spelled as it stands.
     */
    static final String TASKS = "{\"code\":0,\"data\":{\"task_new\":["
            + "{\"type\":\"info\",\"title\":\"Complete my profile\",\"description\":\"name and birthday\",\"score\":20,\"isFinish\":false},"
            + "{\"type\":\"evaluate\",\"title\":\"Rate the app\",\"description\":\"\",\"score\":50,\"isFinish\":false}],"
            + "\"task_daily\":[{\"type\":\"video\",\"title\":\"Watch a lesson\",\"description\":\"\",\"score\":5,\"tastNumber\":0,\"isFinish\":false}]}}";

    @Test
    public void aTaskTheMemberAlreadyQualifiesForFinishesAtOnceAndGivesItsPoints() throws Exception {
        member("{\"id\":42}");
        // isCertification true means the member already qualifies for the info task.
        answer("api.service.example/apiv3/app/uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isCertification\":true}}}");
        answer("api.service.example/apiv3/app/task/v11/account/42", TASKS);
        // The finish reply grants 20 points, which the toast must show as +20 followed by the
        // points word.
        answer("api.service.example/apiv3/app/a2i/task/finish", "{\"success\":true,\"data\":{\"score\":20}}");
        V9TaskCenterActivity tasks = Robolectric.buildActivity(V9TaskCenterActivity.class).setup().get();
        settle();
        String shown = texts(tasks.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Complete my profile"));
        assertTrue(shown, shown.contains("+20"));
        // Only the info task of the two new tasks is expected on the page.
        assertFalse(shown, shown.contains("Rate the app"));

        ListView newTasks = tasks.findViewById(R.id.listview);
        newTasks.getChildAt(0).findViewById(R.id.go_btn).performClick();
        settle();
        // Because the member qualifies, the tap reports the finish of type info at once.
        assertEquals("info", sent("/a2i/task/finish").get(0).form().get("type"));
        assertEquals("+20" + tasks.getString(R.string.qiandao_score), ShadowToast.getTextOfLatestToast());
        // No screen is opened for a task that finished at once.
        assertNull(shadowOf(tasks).getNextStartedActivity());
    }

    @Test
    public void anUnqualifiedMemberIsSentToDoTheTaskAndAPaidLessonAsksAGuestToBuy() throws Exception {
        member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/uc/member/info/v9/get/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42,\"isCertification\":false}}}");
        answer("api.service.example/apiv3/app/task/v11/account/42", TASKS);
        V9TaskCenterActivity tasks = Robolectric.buildActivity(V9TaskCenterActivity.class).setup().get();
        settle();
        ((ListView) tasks.findViewById(R.id.listview)).getChildAt(0).findViewById(R.id.go_btn).performClick();
        assertEquals(V10MyInfoEditActivity.class.getName(), shadowOf(tasks).getNextStartedActivity().getComponent().getClassName());
        // An unqualified member's tap only opens the edit screen and reports no finish.
        assertTrue(sent("/a2i/task/finish").isEmpty());

        // clickState on the activity is set back to 0 before the daily task is tapped; the tap
        // after it is expected to show the buy dialog.
        tasks.clickState = 0;
        ((ListView) tasks.findViewById(R.id.listview2)).getChildAt(0).findViewById(R.id.go_btn).performClick();
        // Confirming the dialog opens the buy screen for the product type home.
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_commit).performClick();
        Intent buy = shadowOf(tasks).getNextStartedActivity();
        assertEquals(V9BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        assertEquals("home", buy.getStringExtra("productType"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void thePointsRulesSayInFourParagraphsHowPointsWork() throws Exception {
        member("{\"id\":42}");
        // The points page with 120 remaining and no records.
        answer("api.service.example/apiv3/app/a2i/userpoint/index/42", "{\"code\":0,\"data\":{\"wallet\":{\"remainAmount\":120},\"list\":[]}}");
        net.syrivik.mima96.activity.V9ScoreActivity points = Robolectric.buildActivity(net.syrivik.mima96.activity.V9ScoreActivity.class).setup().get();
        settle();
        assertFalse(points.findViewById(R.id.input_score).isShown() || points.findViewById(R.id.hint).isShown()); // blanks the code never fills
        assertTrue(tap(points.findViewById(R.id.use_info)));
        String rules = ((android.widget.TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.intro)).getText().toString();
        // Paragraphs are split on a blank line; the rules must make exactly four, and each must
        // mention points.
        String[] paragraphs = rules.split("\n\n");
        assertEquals(rules, 4, paragraphs.length);
        for (String paragraph : paragraphs) {
            assertTrue(paragraph, paragraph.contains("point"));
        }
    }

    /** The points page with no records yet says so under its list. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void thePointsPageWithNoRecordsSaysSo() throws Exception {
        member("{\"id\":42}");
        // An empty record list puts the no-data text in the list footer and keeps that footer
        // visible.
        answer("api.service.example/apiv3/app/a2i/userpoint/index/42", "{\"code\":0,\"data\":{\"wallet\":{\"remainAmount\":120},\"list\":[]}}");
        net.syrivik.mima96.activity.V9ScoreActivity points = Robolectric.buildActivity(net.syrivik.mima96.activity.V9ScoreActivity.class).setup().get();
        settle();
        android.widget.TextView more = points.findViewById(R.id.tvFooterMore);
        assertEquals(points.getString(R.string.no_data), more.getText().toString());
        assertEquals(android.view.View.VISIBLE, more.getVisibility());
    }

    /** The players' sounds and music play as a device would play them. */
    @Before
    public void soundsPlay() {
        // Every media player reports a length of 1000 ms and a preparation delay of 0, so sounds
        // play and end as on a device.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Registers an accelerometer on the application's sensor manager. Tests call it before
     * building the activity, so the activity can find a default accelerometer when it starts
     * listening.
     */
    static SensorManager accelerometer() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        return sensors;
    }

    /**
     * Sends one hard reading of 40 on each axis, waits 150 ms of real time, then sends a still
     * reading of zeros to all registered listeners; the two readings together make one shake.
     */
    static void shake(SensorManager sensors) throws InterruptedException {
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{40, 40, 40}).build());
        Thread.sleep(150);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(new float[]{0, 0, 0}).build());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void shakingTheSecretWordsScreenDrawsACardAndCountsTheTask() throws Exception {
        member("{\"id\":42}");
        SensorManager sensors = accelerometer();
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/index/42", "{\"code\":0,\"data\":{\"totalCount\":12,\"list\":["
                + "{\"keyword\":\"courage\",\"path\":\"/mzy/1.png\",\"thumb\":\"/mzy/1s.png\",\"fontColor\":\"#333333\",\"fontSize\":14}]}}");
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/shake/42", "{\"code\":0,\"data\":{\"errcode\":0,\"item\":{\"cardPath\":\"/mzy/card7.png\",\"cardTitle\":\"Patience\"}}}");
        // The from extra marks a visit from the task center, and this test expects the shake to
        // report the task finish.
        V9MZYActivity mzy = Robolectric.buildActivity(V9MZYActivity.class, new Intent().putExtra("from", "taskCenter")).setup().get();
        settle();
        // The count line is the shake-count message formatted with totalCount 12 from the index
        // reply, and it must take up real height.
        assertEquals(mzy.getString(R.string.mzy_shake_count_msg, 12), ((android.widget.TextView) mzy.findViewById(R.id.result_tv)).getText().toString());
        assertTrue(mzy.findViewById(R.id.result_tv).getHeight() > 0);

        shake(sensors);
        settle();
        // One shake sends exactly one shake request and one task finish of type mzy.
        assertEquals(1, sent("/cm/mzy/v9/shake/42").size());
        assertEquals("mzy", sent("/a2i/task/finish").get(0).form().get("type"));
        // Once the card is drawn, the flower shown before the shake is hidden.
        assertFalse(mzy.findViewById(R.id.shake_flower).isShown());

        android.view.View myCards = mzy.findViewById(R.id.item_button_shake);
        // The text of the button's parent must be exactly My cards, after trimming.
        assertEquals("My cards", texts((android.view.View) myCards.getParent()).trim());
        assertTrue(tap(myCards));
        assertEquals(V9MZYRecordListActivity.class.getName(), shadowOf(mzy).getNextStartedActivity().getComponent().getClassName());
    }

    /** The sensor stays on after a shake, so a second shake asks again. */
    @Test
    public void aSecondShakeIsSentToo() throws Exception {
        member("{\"id\":42}");
        SensorManager sensors = accelerometer();
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/index/42", "{\"code\":0,\"data\":{\"totalCount\":3,\"list\":[]}}");
        // errcode 2 replies with a message and no card, the case that hits the free limit.
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/shake/42", "{\"code\":0,\"message\":\"Three shakes a day; members shake more\",\"data\":{\"errcode\":2}}");
        Robolectric.buildActivity(V9MZYActivity.class).setup();
        settle();
        shake(sensors);
        settle();
        // The limit dialog is dismissed so the second shake meets the same listener with nothing
        // left on top.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        shake(sensors);
        settle();
        // Both shakes reach the backend, so the listener is still registered after the first.
        assertEquals(2, sent("/cm/mzy/v9/shake/42").size());
    }

    @Test
    public void aMemberPastTheFreeShakesIsAskedToBuyAndAGuestToLogIn() throws Exception {
        member("{\"id\":42}");
        SensorManager sensors = accelerometer();
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/index/42", "{\"code\":0,\"data\":{\"totalCount\":3,\"list\":[]}}");
        answer("api.app-host.example/apiv3/app/cm/mzy/v9/shake/42", "{\"code\":0,\"message\":\"Three shakes a day; members shake more\",\"data\":{\"errcode\":2}}");
        V9MZYActivity mzy = Robolectric.buildActivity(V9MZYActivity.class).setup().get();
        settle();
        shake(sensors);
        settle();
        android.app.AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog shows the backend's message word for word.
        assertEquals("Three shakes a day; members shake more", shadowOf(ask).getMessage().toString());
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled so the work posted by the click, starting the buy screen, runs.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent buy = shadowOf(mzy).getNextStartedActivity();
        assertEquals(V9BuyVipActivity.class.getName(), buy.getComponent().getClassName());
        // The buy screen opens for the product type mimaSaying, and an errcode 2 reply reports no
        // task finish.
        assertEquals("mimaSaying", buy.getStringExtra("productType"));
        assertTrue(sent("/a2i/task/finish").isEmpty());

        // A guest, id -1, on a fresh screen; no settle runs between the shake and the check.
        member("{\"id\":-1}");
        V9MZYActivity guest = Robolectric.buildActivity(V9MZYActivity.class).setup().get();
        settle();
        shake(sensors);
        assertEquals("net.syrivik.mima96.activity.login.V9LoginByWxActivity",
                shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
        // The prefix counts all shake requests, and the count stays at the member's single one, so
        // the guest's shake sent nothing.
        assertEquals(1, sent("/cm/mzy/v9/shake/").size());
    }

    /** A fortune photo pinched larger about one point and back to full size about another sits where it started. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aPhotoZoomedBackOutSitsWhereItStarted() throws Exception {
        // The photo screen takes the image path from the url extra.
        net.syrivik.mima96.activity.DialogActivity photo = Robolectric.buildActivity(net.syrivik.mima96.activity.DialogActivity.class,
                new Intent().putExtra("url", "/yunshi/7.png")).setup().get();
        settle();
        net.syrivik.mima96.ui.TouchImageView image = photo.findViewById(R.id.div_main);
        assertTrue(image.getDrawable() != null);
        // The nine matrix values are compared; index 0 holds the horizontal scale.
        float[] fitted = new float[9];
        image.getImageMatrix().getValues(fitted);
        // Spreading from 180 to 350 scales by about 1.94, enough to pass the 1.5 times check.
        pinch(image, 100, 100, 180, 350);
        float[] zoomed = new float[9];
        image.getImageMatrix().getValues(zoomed);
        assertTrue(java.util.Arrays.toString(zoomed), zoomed[0] > fitted[0] * 1.5f);
        // Closing from 350 to 175 halves the scale, so 1.94 times 0.5 is about 0.97, just under
        // the fitted scale; the test expects the photo to come back exactly to its fitted scale
        // and position rather than shrink further.
        pinch(image, 300, 400, 350, 175);
        float[] after = new float[9];
        image.getImageMatrix().getValues(after);
        assertEquals(java.util.Arrays.toString(fitted), java.util.Arrays.toString(after));
    }

    /** A long press saves the fortune photo on a thread of its own, which ends once the save is done. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void savingAPhotoLeavesNoThreadBehind() throws Exception {
        net.syrivik.mima96.activity.DialogActivity photo = Robolectric.buildActivity(net.syrivik.mima96.activity.DialogActivity.class,
                new Intent().putExtra("url", "/yunshi/7.png")).setup().get();
        settle();
        photo.findViewById(R.id.div_main).performLongClick();
        // Waits up to 100 rounds for two toasts, the saving note and then the result, and for the
        // save thread to end. Each round advances the main looper by 100 ms and sleeps 50 ms of
        // real time so the thread can run.
        for (int i = 0; i < 100 && (ShadowToast.shownToastCount() < 2 || saving()); i++) { // "saving", then how it went
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // After the save, no thread may still be running DialogActivity code.
        assertFalse(saving());
    }

    /**
     * Looks at the stack of every live thread and reports true if any frame belongs to
     * DialogActivity or to a class nested in it, since their names start with its name.
     */
    static boolean saving() {
        return Thread.getAllStackTraces().values().stream().anyMatch(stack -> java.util.Arrays.stream(stack)
                .anyMatch(call -> call.getClassName().startsWith(net.syrivik.mima96.activity.DialogActivity.class.getName())));
    }

    /** Two fingers about (x, y) on view, moving from span apart to end apart. */
    static void pinch(android.view.View view, float x, float y, float span, float end) {
        // Every event shares t as its down time, and each event's own time counts up from it.
        long t = android.os.SystemClock.uptimeMillis();
        android.view.MotionEvent.PointerProperties[] fingers = new android.view.MotionEvent.PointerProperties[2];
        for (int i = 0; i < 2; i++) {
            fingers[i] = new android.view.MotionEvent.PointerProperties();
            fingers[i].id = i;
            fingers[i].toolType = android.view.MotionEvent.TOOL_TYPE_FINGER;
        }
        // Shifting pointer index 1 into the action marks the second finger as the one going down
        // or up.
        int pointerUp = 1 << android.view.MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // The first finger lands alone, where finger 0 sits at the starting span.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x - span / 2, y, 0));
        // The second finger lands 10 ms later and opens the gesture at the full span.
        view.dispatchTouchEvent(twoFingers(t, t + 10, android.view.MotionEvent.ACTION_POINTER_DOWN | pointerUp, fingers, x, y, span));
        // Ten moves step the span linearly from start to end, 20 ms apart; for a span of 180 and
        // an end of 350, step 5 gives 265.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(twoFingers(t, t + 10 + 20 * i, android.view.MotionEvent.ACTION_MOVE, fingers, x, y, span + (end - span) * i / 10));
        }
        // The second finger lifts at the end span, 240 ms in.
        view.dispatchTouchEvent(twoFingers(t, t + 240, android.view.MotionEvent.ACTION_POINTER_UP | pointerUp, fingers, x, y, end));
        // The first finger lifts last, at x - end / 2, where finger 0 ended.
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 250, android.view.MotionEvent.ACTION_UP, x - end / 2, y, 0));
        // One second of main-looper time lets any posted or animated settling of the matrix finish
        // before the caller reads it.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    /**
     * Builds a two-pointer event on a horizontal line through y: finger 0 sits at x - span / 2 and
     * finger 1 at x + span / 2, so they are span apart and centred on x. For x = 100 and a span of
     * 180, they sit at 10 and 190.
     */
    static android.view.MotionEvent twoFingers(long down, long at, int action, android.view.MotionEvent.PointerProperties[] fingers, float x, float y, float span) {
        android.view.MotionEvent.PointerCoords[] where = new android.view.MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            where[i] = new android.view.MotionEvent.PointerCoords();
            where[i].x = x + (i == 0 ? -span : span) / 2;
            where[i].y = y;
            where[i].pressure = 1;
            where[i].size = 1;
        }
        // Pointer count 2, no meta or button state, precision 1 on both axes, device 0, no edge
        // flags, sourced from a touchscreen, no flags.
        return android.view.MotionEvent.obtain(down, at, action, 2, fingers, where, 0, 0, 1, 1, 0, 0,
                android.view.InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
