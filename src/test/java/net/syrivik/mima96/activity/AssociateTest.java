package net.syrivik.mima96.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.teacher.TeacherTeamActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The older relationship record, opened from the saved records list: its Decode button opens the teachers. */
public class AssociateTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aSavedRecordsDecodeButtonOpensTheTeachers() throws Exception {
        // as AssociateAdapter opens a saved friendship record
        AssociateActivity record = Robolectric.buildActivity(AssociateActivity.class, new Intent().putExtra("one", "1990-03-15")
                .putExtra("two", "1992-07-01").putExtra("type", "6").putExtra("title", "Friends").putExtra("from", "list")).setup().get();
        settle();
        assertTrue(tap(record.findViewById(R.id.counterport_jiema)));
        assertEquals(TeacherTeamActivity.class.getName(), shadowOf(record).getNextStartedActivity().getComponent().getClassName());
    }
}
