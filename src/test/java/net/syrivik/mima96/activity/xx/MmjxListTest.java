/*
 * Checks that the analysis list asks the backend for the member's list, shows its rows and opens a
 * tapped row as a code article, and that type qx switches both the request and the screen title.
 * The member comes from CountReportTest.member, and deliver settles after each test.
 */
package net.syrivik.mima96.activity.xx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.cp.CountReportTest;
import net.syrivik.mima96.activity.cp.V9CodeIntroActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * C16: the talent analyses (and, with type qx, the holographic ones) are the backend's list for
 * the member; an analysis opens as a code article.
 */
public class MmjxListTest extends JobTest {

    @After
    public void deliver() throws InterruptedException {
        settle();
    }

    @Test
    public void theMembersAnalysesAreListedAndOneOpensAsAnArticle() throws Exception {
        CountReportTest.member("{\"id\":42,\"isVip\":true}");
        // The second row has only an id and a title; the height check below shows such a row is
        // still laid out.
        answer("api.service.example/apiv3/app/lc/knowledge/index/v11/mmjxList", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":5,\"title\":\"Talent of the 1\",\"hits\":12,\"linkUrl\":\"https://h5.example/mmjx/1.html\",\"originAmount\":9.9},{\"id\":6,\"title\":\"Talent of the 2\"}]}}");
        V9XxMmjxListActivity list = Robolectric.buildActivity(V9XxMmjxListActivity.class).setup().get();
        settle();
        // The list request carries the id of the member loaded above.
        assertEquals("42", sent("/knowledge/index/v11/mmjxList").get(0).queryParams().get("userId"));
        RecyclerView rows = list.findViewById(R.id.cp_recycler_view);
        assertTrue(texts(rows).contains("Talent of the 1"));
        assertTrue(rows.getChildAt(1).getHeight() > 0);

        rows.getChildAt(0).performClick();
        Intent article = shadowOf(list).getNextStartedActivity();
        assertEquals(V9CodeIntroActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("Talent of the 1", article.getStringExtra("title"));
        // startsWith leaves the end of the url free; only its start has to come from the row's
        // linkUrl.
        assertTrue(article.getStringExtra("url"), article.getStringExtra("url").startsWith("https://h5.example/mmjx/1"));

        // With type qx the screen sends exactly one qxszList request and shows the cp_qx_jx_title
        // string as its title.
        V9XxMmjxListActivity holographic = Robolectric.buildActivity(V9XxMmjxListActivity.class,
                new Intent().putExtra("type", "qx")).setup().get();
        settle();
        assertEquals(1, sent("/knowledge/index/v11/qxszList").size());
        assertEquals(holographic.getString(R.string.cp_qx_jx_title), ((android.widget.TextView) holographic.findViewById(R.id.txtAppTitle)).getText().toString());
    }
}
