/*
 * Robolectric test of the test centre, with the member id 42 and a canned home reply holding one
 * featured list and one list for a second tab. It checks which list the opening tab shows and how
 * a row, a tab switch and the record button lead to other screens. rowShowing finds rows by their
 * visible text, because the adapter's order is not asserted.
 */
package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.report.V9CountReportRelationListActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * C7: the test centre lists the tests the backend offers the member under its tabs; a test opens
 * its own intro, the record button the report history.
 */
public class CpIndexTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    /**
     * Scans only the row views the RecyclerView currently has attached, not every adapter item,
     * and returns the first row whose texts contain the title. If none matches, it fails with the
     * text of every row.
     */
    static View rowShowing(RecyclerView rows, String title) {
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (texts(rows.getChildAt(i)).contains(title)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError(title + " not in " + texts(rows));
    }

    @Test
    public void theTestsOfTheTabsAreListedAndATestOpensItsIntro() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        // The jxcpList has two tests and the qwcpList has one, so the opening tab, which shows
        // jxcpList, has an item count of 2.
        answer("api.app.example/apiv3/app/cp/index/v11/home/42", "{\"code\":0,\"data\":{"
                + "\"adList\":[{\"id\":1,\"name\":\"Spring offer\",\"linkurl\":\"\"}],\"cpdtList\":[],"
                + "\"jxcpList\":[{\"id\":17,\"title\":\"Relationship tree\"},{\"id\":14,\"title\":\"DISC full\"}],"
                + "\"qxcpList\":[],\"qwcpList\":[{\"id\":13,\"title\":\"DISC short\"}]}}");
        V9CpIndexActivity index = Robolectric.buildActivity(V9CpIndexActivity.class).setup().get();
        settle();
        RecyclerView rows = index.findViewById(R.id.cp_recycler_view);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertTrue(texts(rows).contains("Relationship tree"));
        assertFalse(texts(rows).contains("DISC short"));
        // the holographic tab stays hidden until the holographic report was valid once
        assertFalse(index.findViewById(R.id.cp_qx_ll).isShown());

        rowShowing(rows, "Relationship tree").performClick();
        Intent intro = shadowOf(index).getNextStartedActivity();
        assertEquals(V10CpTreeIntroActivity.class.getName(), intro.getComponent().getClassName());
        assertEquals("Relationship tree", intro.getStringExtra("title"));

        // Switching to the tab that shows qwcpList replaces the rows, so "DISC short" can now be
        // found; settle lets that switch finish first.
        index.findViewById(R.id.cp_qw_ll).performClick();
        settle();
        rowShowing(rows, "DISC short").performClick();
        assertEquals(V10CpDiscIntroFreeActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());

        index.findViewById(R.id.record_btn).performClick();
        assertEquals(V9CountReportRelationListActivity.class.getName(), shadowOf(index).getNextStartedActivity().getComponent().getClassName());
    }
}
