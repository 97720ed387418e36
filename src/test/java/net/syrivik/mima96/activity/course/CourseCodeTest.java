/*
 * Robolectric tests for the screen opened by scanning a course's QR code, and for the study group
 * screens it leads to. scanned() loads member 42, stubs the detail of course 501 and builds
 * ActivityCodeActivity with the course id and the scanned barcode text. Sign-in sends that barcode
 * and the user id as form fields. The group button asks actGroup for course 501: a group number in
 * the reply opens the group's detail, while a non-zero code opens the screen for joining a group.
 * The group detail and achievements screens are checked for filled lists and for their loading or
 * refusal states.
 */
package net.syrivik.mima96.activity.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BeginMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.annotation.Config;

/**
 * E6: a course's QR code scanned at the desk: the course, the sign-in it sends, and the study
 * group it opens (the member's group, or joining one).
 */
public class CourseCodeTest extends JobTest {

    /**
     * Shared setup for the first two tests; the course's title and teacher come only from the
     * stubbed detail reply.
     */
    static ActivityCodeActivity scanned() throws Exception {
        answer("api.service.example/apiv3/app/uc/member/info/v9/getFull/42", "{\"code\":0,\"data\":{\"user\":{\"id\":42}}}");
        Robolectric.buildActivity(V9BeginMainActivity.class).get().fetchUserInfo(42);
        settle();
        answer("api.courseapp.example/apiv3/app/a2i/activity/detail/get/42/501", "{\"code\":0,\"data\":{\"act\":{\"id\":501,\"title\":\"Talent course\","
                + "\"dateBetween\":\"12-05 ~ 12-06\",\"cityName\":\"Shanghai\",\"teacher\":\"Teacher Wu\"}}}");
        // The barcode text passes through unchanged as the sign-in "content" form field.
        Intent intent = new Intent().putExtra("activityId", 501).putExtra("signBarcode", "ACT_CODE:501:day1");
        ActivityCodeActivity code = Robolectric.buildActivity(ActivityCodeActivity.class, intent).setup().get();
        settle();
        return code;
    }

    @Test
    public void aScannedCourseSignsMeInAndOpensMyStudyGroup() throws Exception {
        ActivityCodeActivity code = scanned();
        String shown = texts(code.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Talent course"));
        assertTrue(shown, shown.contains("Teacher Wu"));

        answer("api.courseapp.example/apiv3/app/a2i/scan/barcode", "{\"code\":0,\"message\":\"Signed in for day 1\"}");
        // Sign-in posts content and user_id as form fields, and the server's message becomes the
        // toast.
        code.findViewById(R.id.sign_btn).performClick();
        settle();
        assertEquals("ACT_CODE:501:day1", sent("/a2i/scan/barcode").get(0).form().get("content"));
        assertEquals("42", sent("/a2i/scan/barcode").get(0).form().get("user_id"));
        assertEquals("Signed in for day 1", ShadowToast.getTextOfLatestToast());

        answer("api.courseapp.example/apiv3/app/a2i/barcode/actGroup", "{\"code\":0,\"data\":{\"group\":{\"groupNo\":\"G7\"}}}");
        // The group request carries actId 501 as a query parameter. Code 0 with a group opens
        // ActivityGroupDetailActivity with groupNo G7.
        code.findViewById(R.id.addgroup_btn).performClick();
        settle();
        assertEquals("501", sent("/a2i/barcode/actGroup").get(0).queryParams().get("actId"));
        Intent group = shadowOf(code).getNextStartedActivity();
        assertEquals(ActivityGroupDetailActivity.class.getName(), group.getComponent().getClassName());
        assertEquals("G7", group.getStringExtra("groupNo"));
    }

    @Test
    public void aMemberWithoutAGroupIsOfferedToJoinOne() throws Exception {
        ActivityCodeActivity code = scanned();
        // A non-zero code sends the member to ActivityGroupAddActivity, carrying activityId 501.
        answer("api.courseapp.example/apiv3/app/a2i/barcode/actGroup", "{\"code\":1,\"message\":\"no group\"}");
        code.findViewById(R.id.addgroup_btn).performClick();
        settle();
        Intent join = shadowOf(code).getNextStartedActivity();
        assertEquals(ActivityGroupAddActivity.class.getName(), join.getComponent().getClassName());
        assertEquals(501, join.getIntExtra("activityId", 0));
    }

    /** Joining a study group asks for the group's name. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void joiningAGroupAsksForItsName() throws Exception {
        // Only an activityId extra is given; the name hint is read through the screen's
        // phoneEditText field.
        ActivityGroupAddActivity join = Robolectric.buildActivity(ActivityGroupAddActivity.class,
                new Intent().putExtra("activityId", 501)).setup().get();
        settle();
        assertEquals("Group name", String.valueOf(join.phoneEditText.getHint()));
        org.junit.Assert.assertFalse(join.findViewById(R.id.progressBar).isShown()); // no spinner that never stops
    }

    /** My study group lists its members, and its button opens the group's achievements, each without the loading text. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void myStudyGroupListsItsMembersAndOpensItsAchievements() throws Exception {
        // Loads member 42 through the shared member() helper.
        member("{\"id\":42}");
        // One member in group G7, along with the group's name, its creator and its barcode.
        answer("api.app.example/apiv3/app/a2i/ec2/act_group/groupUserList", "{\"code\":0,\"data\":{\"group\":{\"groupName\":\"Team 7\",\"createdName\":\"Lin\"},"
                + "\"barcode\":\"ACT_GROUP:G7\",\"userList\":[{\"name\":\"Wu\",\"nickname\":\"Wu\",\"createdAt\":\"2026-12-05\"}]}}");
        ActivityGroupDetailActivity group = Robolectric.buildActivity(ActivityGroupDetailActivity.class,
                new Intent().putExtra("groupNo", "G7").putExtra("activityId", 501)).setup().get();
        settle();
        assertTrue(((android.widget.ListView) group.findViewById(R.id.listView)).getChildCount() > 0);
        assertTrue(group.findViewById(R.id.listView).isShown());
        // Once the list has rows, neither the spinner nor the no-data text may be shown.
        org.junit.Assert.assertFalse(group.findViewById(R.id.pb_mzy_list).isShown() || group.findViewById(R.id.tv_nodate).isShown());

        // The submit button starts ActivityGroupAchievementActivity.
        assertTrue(tap(group.findViewById(R.id.submit)));
        Intent opened = shadowOf(group).getNextStartedActivity();
        assertEquals(ActivityGroupAchievementActivity.class.getName(), opened.getComponent().getClassName());
        // The achievements reply is registered before the screen is built from the captured
        // intent, so its first load receives it: one entry with an achievement of 300.
        answer("api.service.example/apiv3/app/a2i/ec2/act_group/groupAchievement", "{\"code\":0,\"data\":{\"total\":{\"totalAchievement\":300,\"totalAward\":30},"
                + "\"achievement\":[{\"achievement\":300,\"amount\":1,\"act_id\":501,\"act_info\":\"Talent course\",\"stu_name\":\"Wu\",\"use_coupon\":false}]}}");
        ActivityGroupAchievementActivity results = Robolectric.buildActivity(ActivityGroupAchievementActivity.class, opened).setup().get();
        settle();
        assertTrue(((android.widget.ListView) results.findViewById(R.id.listView)).getChildCount() > 0);
        assertTrue(results.findViewById(R.id.listView).isShown());
        org.junit.Assert.assertFalse(results.findViewById(R.id.pb_mzy_list).isShown() || results.findViewById(R.id.tv_nodate).isShown());
    }

    /** A group's achievements that the backend refuses show its message and leave no loading text. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void refusedAchievementsShowTheMessageAndNoLoadingText() throws Exception {
        member("{\"id\":42}");
        // A refusal, code 1 with a message. The screen shows the message as a toast and leaves the
        // no-data text hidden.
        answer("api.service.example/apiv3/app/a2i/ec2/act_group/groupAchievement", "{\"code\":1,\"message\":\"No such group\"}");
        ActivityGroupAchievementActivity results = Robolectric.buildActivity(ActivityGroupAchievementActivity.class,
                new Intent().putExtra("groupNo", "G7")).setup().get();
        settle();
        assertEquals("No such group", ShadowToast.getTextOfLatestToast());
        org.junit.Assert.assertFalse(results.findViewById(R.id.tv_nodate).isShown());
    }
}
