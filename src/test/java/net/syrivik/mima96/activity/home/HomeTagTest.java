/*
 * Checks the all-tags screen end to end. The tags screen requests the banner list with hasAll
 * false, and its rows are bound by hand and clicked. A learning tag goes to the main screen with a
 * page extra and a saved page preference, and any other tag starts the topic screen with its
 * label. That topic intent is then reused to build the topic screen against its own canned reply,
 * so the label carried by the click decides which topic is fetched.
 */
package net.syrivik.mima96.activity.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.activity.MainActivityV9;
import net.syrivik.mima96.activity.xy.V10XyDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * B2: all category tags; a learning tag opens the learning tab on its page, any other tag its topic
 * page, which shows the topic the backend describes.
 */
public class HomeTagTest extends JobTest {

    /**
     * Creates and binds a holder straight from the adapter for the given position, so a row can be
     * read and clicked without waiting for the RecyclerView to lay it out.
     */
    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void aTagOpensItsLearningPageOrItsTopic() throws Exception {
        // Two tags: "XSK" takes the learning route and "QZ" takes the topic route, which gives one
        // row to each branch.
        answer("api.codeapp.example/apiv3/app/index/v10/banner/-1", "{\"code\":0,\"data\":{"
                + "\"banner1\":[{\"name\":\"Online courses\",\"label\":\"XSK\",\"img\":\"\"},{\"name\":\"Parenting\",\"label\":\"QZ\",\"img\":\"\"}],"
                + "\"banner2\":[]}}");
        V10HomeTagAllActivity tags = Robolectric.buildActivity(V10HomeTagAllActivity.class).setup().get();
        settle();
        // The banner request must carry hasAll=false; the first recorded request to that path is
        // the one checked.
        assertEquals("false", sent("/index/v10/banner/-1").get(0).queryParams().get("hasAll"));
        RecyclerView list = tags.findViewById(R.id.tag_recycler_view);
        RecyclerView.ViewHolder online = row(list, 0);
        assertEquals("Online courses", ((TextView) online.itemView.findViewById(R.id.title_tv)).getText().toString());
        online.itemView.performClick();
        Intent main = shadowOf(tags).getNextStartedActivity();
        assertEquals(MainActivityV9.class.getName(), main.getComponent().getClassName());
        // A learning tag starts the main screen with page "xx" and also stores "online" under
        // "page" in the "xx" preferences, which tells the main screen which learning page to show.
        assertEquals("xx", main.getStringExtra("page"));
        assertEquals("online", tags.getSharedPreferences("xx", 0).getString("page", null));

        // Row 1 is the "QZ" tag, which is not a learning tag, so it leads to the topic screen.
        row(list, 1).itemView.performClick();
        Intent topic = shadowOf(tags).getNextStartedActivity();
        assertEquals(V10XyDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("QZ", topic.getStringExtra("label"));

        answer("api.app.example/apiv3/app/atxy/v11/dxy/QZ", "{\"code\":0,\"data\":{\"dxy\":{\"id\":2,\"label\":\"QZ\",\"name\":\"Parenting\",\"intro\":\"Raising children by their numbers\",\"iconPath\":\"\"},"
                + "\"xyList\":[],\"latestActList\":[],\"otherDxyBannerList\":[]}}");
        // Building the detail screen from the captured intent lets its label "QZ" choose the
        // request path ending in dxy/QZ, which the reply above answers.
        V10XyDetailActivity detail = Robolectric.buildActivity(V10XyDetailActivity.class, topic).setup().get();
        settle();
        assertEquals("Parenting", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("Raising children by their numbers", ((TextView) detail.findViewById(R.id.intro_tv)).getText().toString());
    }
}
