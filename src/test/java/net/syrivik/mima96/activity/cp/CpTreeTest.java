/*
 * Walks the relationship-tree flow on the device alone, and no backend reply is registered: intro,
 * then form, then birthday calendar, then report. The intro's started intent builds the form, and
 * the form's result request builds the calendar. The calendar's result code and intent are passed
 * back to the form by hand through receiveResult. A second test renders all nine reports with
 * native graphics and compares the centre pixel of each background.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import kankan.wheel.widget.WheelView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.V9BirthdayDialogActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * C11: the relationship-tree test works on the phone alone: a birthday picked on the calendar
 * gives the core number whose tree the report draws.
 */
public class CpTreeTest extends JobTest {

    @Test
    public void aBirthdayPickedOnTheCalendarOpensTheTreeOfItsCoreNumber() {
        // The intro is given a title extra; the test only uses the intent it starts on submit to
        // build the form.
        V10CpTreeIntroActivity intro = Robolectric.buildActivity(V10CpTreeIntroActivity.class,
                new Intent().putExtra("title", "Tree")).setup().get();
        intro.findViewById(R.id.submit_btn).performClick();
        V10CpTreeFormActivity form = Robolectric.buildActivity(V10CpTreeFormActivity.class,
                shadowOf(intro).getNextStartedActivity()).setup().get();
        assertEquals("Name", String.valueOf(form.nameEdit.getHint()));
        assertFalse(form.idCardEdit.isShown()); // the code never reads an ID number

        form.findViewById(R.id.birthday_edit).performClick();
        // Clicking the birthday field opens a choice dialog. Item 1 must start the calendar screen
        // for a result.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(choose).clickOnItem(1);
        ShadowActivity.IntentForResult asked = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(V9BirthdayDialogActivity.class.getName(), asked.intent.getComponent().getClassName());

        // The year wheel counts from 1901, so item 89 is 1990. Month item 2 and day item 14 are
        // zero-based, which gives March 15, and the form must show it as 1990-03-15.
        V9BirthdayDialogActivity calendar = Robolectric.buildActivity(V9BirthdayDialogActivity.class, asked.intent).setup().get();
        ((WheelView) calendar.findViewById(R.id.yearWheel)).setCurrentItem(1990 - 1901);
        ((WheelView) calendar.findViewById(R.id.monthWheel)).setCurrentItem(2);
        ((WheelView) calendar.findViewById(R.id.dayWheel)).setCurrentItem(14);
        calendar.findViewById(R.id.look_result).performClick();
        // The calendar's own result code and intent are passed to the form, just as a finished
        // calendar would return them.
        shadowOf(form).receiveResult(asked.intent, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        assertEquals("1990-03-15", form.birthdayView.getText().toString());

        form.nameEdit.setText("Mei");
        form.findViewById(R.id.submit_btn).performClick();
        Intent report = shadowOf(form).getNextStartedActivity();
        // The report intent carries the core number as a string, and for this birthday the test
        // expects "1".
        assertEquals("1", report.getStringExtra("code"));
        V10CpTreeReportActivity tree = Robolectric.buildActivity(V10CpTreeReportActivity.class, report).setup().get();
        assertNotNull(tree.findViewById(R.id.report_ll).getBackground());
        assertTrue(tree.scrollView.getChildAt(0).getHeight() > 0); // the report scrolls
    }


    /** Each of the nine core numbers has a tree picture of its own. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void eachCoreNumbersTreeLooksDifferent() {
        // Gathers the centre pixel colour of each tree background. Nine distinct colours show that
        // no two codes share a picture. Native graphics mode makes the bitmaps hold real pixels.
        java.util.Set<Integer> colours = new java.util.HashSet<>();
        for (int code = 1; code <= 9; code++) {
            V10CpTreeReportActivity tree = Robolectric.buildActivity(V10CpTreeReportActivity.class,
                    new Intent().putExtra("code", String.valueOf(code))).setup().get();
            // This cast needs the report_ll background to be a BitmapDrawable for every code from
            // 1 to 9.
            android.graphics.Bitmap art = ((android.graphics.drawable.BitmapDrawable) tree.findViewById(R.id.report_ll).getBackground()).getBitmap();
            colours.add(art.getPixel(art.getWidth() / 2, art.getHeight() / 2));
        }
        assertEquals(9, colours.size());
    }
}
