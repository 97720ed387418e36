/*
 * Drives the onboarding screens in Robolectric. Canned responses are given first, then an activity
 * is built and set up, and queued work is run with settle. Each test then reads the requests it
 * recorded, the latest toast, or the next intent its activity started. The tag tests share
 * openTags, which answers only the tag list, so a test that also needs the save answered does that
 * itself. The final birthday test sets the current member on the application singleton before
 * building the form, because the saved form must carry that member's id.
 */
package net.syrivik.mima96.activity.uc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.StartTest;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.CrashApplication;
import net.syrivik.mima96.domain.Member;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/**
 * New-user onboarding (A9): its first step as MainActivityV9 opens it after a registration (the
 * server's tags are offered, the chosen one is saved and the next step opens; nothing chosen,
 * nothing saved; on a phone's screen Submit and the back button are tapped where they show) and
 * its last (the birthday that the trial report is made for).
 */
public class OnboardingTest extends JobTest {

    /**
     * Common prefix of the tag step's endpoints. A suffix such as tagList1 or formSave picks the
     * call.
     */
    static final String TAG = "api.service.example/apiv3/app/uc/user/tag/v10/";

    /**
     * Answers the tag list with one tag type holding two tags, ids 11 and 12, both of type 3. It
     * then opens the tag step as the account flow and settles, so the rows are bound before the
     * caller reads them.
     */
    static V10UserTagActivity openTags() throws Exception {
        answer(TAG + "tagList1", "{\"code\":0,\"data\":{\"tagTypeList\":[{\"tags\":["
                + "{\"id\":11,\"name\":\"Work\",\"tagName\":\"Work\",\"tagTypeId\":3},{\"id\":12,\"name\":\"Family\",\"tagName\":\"Family\",\"tagTypeId\":3}]}]}}");
        V10UserTagActivity tags = Robolectric.buildActivity(V10UserTagActivity.class,
                new Intent().putExtra("type", "account")).setup().get();
        settle();
        return tags;
    }

    @Test
    @Config(shadows = {StartTest.AndroidTabHost.class, StartTest.AndroidTabSpec.class})
    public void aRegistrationLandingOnTheMainScreenStartsTheOnboarding() throws Exception {
        Intent registered = new Intent().putExtra("page", "register_infor").putExtra("type", "account");
        MainActivityV9 main = Robolectric.buildActivity(MainActivityV9.class, registered).setup().get();

        Intent next = shadowOf(main).getNextStartedActivity();
        // The main screen can start more than one activity while it is set up, so started intents
        // are drained until the one for the tag step comes up.
        while (next != null && !V10UserTagActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = shadowOf(main).getNextStartedActivity();
        }
        // Only the type extra is checked: the account flow given to the main screen must reach the
        // tag step unchanged.
        assertEquals("account", next.getStringExtra("type"));
    }

    @Test
    public void theChosenTagIsSavedAndTheNextStepOpens() throws Exception {
        // Answered before the step opens, so the save call that the submit makes later gets a
        // success code.
        answer(TAG + "formSave", "{\"code\":0}");
        V10UserTagActivity tags = openTags();
        assertTrue(texts(tags.recyclerView).contains("Work"));
        // A positive height shows that the second row was laid out, and not only held by the
        // adapter.
        assertTrue(tags.recyclerView.getChildAt(1).getHeight() > 0); // "Family" laid out too

        // The first row is the tag with id 11 and type 3. Both values must come back as the first
        // entry of the form's tagList below.
        tags.recyclerView.getChildAt(0).performClick();
        tags.submitButton.performClick();
        settle();

        Backend.Call save = sent("tag/v10/formSave").get(0);
        assertEquals("11", save.form().get("tagList[0].tagId"));
        assertEquals("3", save.form().get("tagList[0].tagTypeId"));
        // The next step opens only after the save succeeds, which is why settle runs before this
        // check.
        assertEquals(V10UserTag2Activity.class.getName(), shadowOf(tags).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void nothingChosenSavesNothingAndTheBackButtonLeaves() throws Exception {
        V10UserTagActivity tags = openTags();

        assertTrue(tap(tags.submitButton));
        settle();

        // With no tag chosen, submit shows this prompt and sends no formSave call at all.
        assertEquals("请选择", ShadowToast.getTextOfLatestToast());
        assertTrue(sent("formSave").isEmpty());
        assertTrue(tap(tags.backButton));
        assertTrue(tags.isFinishing());
    }

    /** A tag chosen again after the choice was emptied is unchosen by a further tap, so nothing is saved. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aTagTappedAgainIsUnchosen() throws Exception {
        V10UserTagActivity tags = openTags();
        // Four taps on the same row choose, unchoose, choose again and unchoose again. An even
        // count leaves nothing chosen, so the submit below must send nothing.
        for (int i = 0; i < 4; i++) {
            assertTrue(tap(tags.recyclerView.getChildAt(0)));
            settle();
        }
        assertTrue(tap(tags.submitButton));
        settle();
        assertTrue(sent("formSave").isEmpty());
    }

    /** The older tag step survives a submit when the server's first tag type offers no tags. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderTagStepTakesATagTypeWithoutTags() throws Exception {
        // The only tag type has an empty tags array. The test passes when the submit neither
        // throws nor closes the step.
        answer("api.app.example/apiv3/app/uc/user/tag/tagList2", "{\"code\":0,\"data\":{\"tagTypeList\":[{\"id\":1,\"name\":\"Hobby\",\"tags\":[]}]}}");
        V9UserTag2Activity tags = Robolectric.buildActivity(V9UserTag2Activity.class).setup().get();
        settle();
        assertTrue(tap(tags.submitButton));
        settle();
        assertFalse(tags.isFinishing());
    }

    /** A zero month or day is no birthday and is not sent. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aZeroMonthOrDayIsRefused() throws Exception {
        V10UserReportFormActivity form = Robolectric.buildActivity(V10UserReportFormActivity.class).setup().get();
        form.yearEditText.setText("1990");
        // Month zero is checked first and day zero second. Each goes through its own submit, and
        // only the last toast is read.
        form.monthEditText.setText("0");
        form.dayEditText.setText("7");
        assertTrue(tap(form.submitButton));
        form.monthEditText.setText("3");
        form.dayEditText.setText("0");
        assertTrue(tap(form.submitButton));
        settle();
        assertEquals("请填写正确的生日", ShadowToast.getTextOfLatestToast());
        // Neither rejected submit may reach the backend.
        assertTrue(sent("saveBirthday").isEmpty());
    }

    @Test
    public void theBirthdayIsSavedForTheTrialReportAndTheOnboardingEnds() throws Exception {
        Member member = new Member();
        // The id given here is what the form must send as userId.
        member.setId(42);
        CrashApplication.getInstance().setCurrentUser(member);
        answer("api.service.example/apiv3/app/em/newUser/trial/v10/saveBirthday", "{\"code\":0}");
        V10UserReportFormActivity form = Robolectric.buildActivity(V10UserReportFormActivity.class).setup().get();

        form.yearEditText.setText("1990");
        // Month 13 is out of range, so the first submit is refused with a toast and nothing is
        // sent.
        form.monthEditText.setText("13");
        form.dayEditText.setText("7");
        form.submitButton.performClick();
        assertEquals("请填写正确的生日", ShadowToast.getTextOfLatestToast());
        form.monthEditText.setText("3");
        form.submitButton.performClick();
        settle();

        Backend.Call save = sent("trial/v10/saveBirthday").get(0);
        // Exactly one save call in total proves that the refused submit sent nothing.
        assertEquals(1, sent("saveBirthday").size());
        assertEquals("42", save.form().get("userId"));
        // The fields are joined year, month, day with dashes. The month typed as 3 is sent
        // zero-padded as 03.
        assertEquals("1990-03-07", save.form().get("birthday"));
        assertEquals(V10UserRegisterSuccessActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    /** The birthday step says what each field takes, and neither it, the step before nor the last spins for good; the last step's button opens the main screen. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theBirthdayFieldsSayWhatTheyTakeAndNoSpinnerStays() throws Exception {
        V10UserReportFormActivity form = Robolectric.buildActivity(V10UserReportFormActivity.class).setup().get();
        assertEquals(java.util.List.of("Birth year (4 digits)", "Birth month (1-12)", "Birth day (1-31)"), java.util.List.of(
                String.valueOf(form.yearEditText.getHint()), String.valueOf(form.monthEditText.getHint()), String.valueOf(form.dayEditText.getHint())));
        // Neither step's spinner may still show once it has been set up, because that would be a
        // wait that never ends.
        assertFalse(form.progressBar.isShown());
        V10UserTagSuccessActivity done = Robolectric.buildActivity(V10UserTagSuccessActivity.class).setup().get();
        assertFalse(done.progressBar.isShown());
        assertEquals("Next", done.submitButton.getText().toString());
        V10UserRegisterSuccessActivity last = Robolectric.buildActivity(V10UserRegisterSuccessActivity.class).setup().get();
        assertFalse(last.progressBar.isShown());
        assertEquals("Finish", last.submitButton.getText().toString());
        // The last step's Finish must start the main screen.
        assertTrue(tap(last.submitButton));
        assertEquals(MainActivityV9.class.getName(), shadowOf(last).getNextStartedActivity().getComponent().getClassName());
    }

    /** The registration-success step opens with a dialog that says so; its button closes it. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theRegistrationSuccessDialogSaysSoAndItsOkClosesIt() throws Exception {
        V10UserTagSuccessActivity success = Robolectric.buildActivity(V10UserTagSuccessActivity.class).setup().get();
        String shown = texts(success.dialogView);
        assertTrue(shown, shown.contains("You are registered"));
        // The dialog's text must end with its OK button's label, so no other text comes after the
        // button.
        assertTrue(shown, shown.endsWith("OK\n"));
        assertTrue(tap(success.dialogView.findViewById(net.syrivik.mima96.R.id.submit_btn)));
        // A tap on the dialog's own submit_btn must dismiss the dialog the step keeps in
        // alertDialog.
        assertTrue(!success.alertDialog.isShowing());
    }
}
