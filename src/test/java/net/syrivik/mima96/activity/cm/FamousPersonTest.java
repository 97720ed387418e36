package net.syrivik.mima96.activity.cm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.domain.FamousPerson;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * C14: famous people with a code: the backend's list, searched by name; a paid member opens a
 * person's detail, anyone else is offered the membership.
 */
public class FamousPersonTest extends JobTest {

    private static final String PEOPLE = "{\"code\":0,\"data\":{\"list\":[{\"id\":3,\"name\":\"Ada\",\"g0\":\"8\",\"birthday\":\"1815-12-10\"}]}}";

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    public void aPaidMemberFindsAFamousPersonByNameAndOpensTheirCode() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        answer("api.service.example/apiv3/app/a2i/cm/famousPerson/list/42/1/0/0", PEOPLE);
        V9FamousPersonListActivity list = Robolectric.buildActivity(V9FamousPersonListActivity.class).setup().get();
        settle();
        RecyclerView rows = list.findViewById(R.id.famous_person_recycler_view);
        String shown = texts(rows);
        assertTrue(shown, shown.contains("Ada"));
        assertTrue(shown, shown.contains("8号人"));

        ((EditText) list.findViewById(R.id.search)).setText("Ad");
        settle();
        assertEquals("Ad", sent("/cm/famousPerson/list/42/1/0/0").get(1).queryParams().get("name"));

        rows.getChildAt(0).performClick();
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(V9FamousPersonDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Ada", ((FamousPerson) detail.getSerializableExtra("famous")).getName());
    }

    @Test
    public void aMemberWhoDidNotPayIsOfferedTheMembershipInsteadOfTheDetail() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":false}");
        answer("api.service.example/apiv3/app/a2i/cm/famousPerson/list/42/1/0/0", PEOPLE);
        V9FamousPersonListActivity list = Robolectric.buildActivity(V9FamousPersonListActivity.class).setup().get();
        settle();
        ((RecyclerView) list.findViewById(R.id.famous_person_recycler_view)).getChildAt(0).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }
}
