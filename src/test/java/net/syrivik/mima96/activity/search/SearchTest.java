package net.syrivik.mima96.activity.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;

/**
 * B3: a keyword typed into search opens its results and joins the history once; the results screen
 * lists the courses found, or says there are none.
 */
public class SearchTest extends JobTest {

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aKeywordOpensItsResultsAndIsRememberedOnce() throws Exception {
        answer("api.courses.example/apiv3/app/activity/all/v11/list/-1/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":8,\"title\":\"Names and numbers\",\"teacher\":\"Teacher Wu\"}]}}");
        V9SearchActivity search = Robolectric.buildActivity(V9SearchActivity.class).setup().get();
        assertEquals("Search courses", String.valueOf(((EditText) search.findViewById(R.id.search)).getHint()));
        ((EditText) search.findViewById(R.id.search)).setText("nu mbers");
        assertEquals(null, shadowOf(search).getNextStartedActivity()); // typing alone searches nothing
        ((EditText) search.findViewById(R.id.search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(V9SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("numbers", results.getStringExtra("keyword"));
        ((EditText) search.findViewById(R.id.search)).setText("numb");
        ((EditText) search.findViewById(R.id.search)).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        assertEquals("numbers ", search.getSharedPreferences(V9SearchActivity.HISTORY_PREFS, 0).getString(V9SearchActivity.HISTORY_KEY, null));
        // opened again, search lists the history; the delete icon empties the list
        search = Robolectric.buildActivity(V9SearchActivity.class).setup().get();
        assertEquals(1, search.historyList.size());
        // the menu's hide button says so; a tap at its centre hides the menu, and the word goes with the button
        android.view.ViewGroup hide = (android.view.ViewGroup) search.findViewById(R.id.search_discovery_open_btn).getParent();
        assertEquals("Hide menu\n", texts(hide));
        assertFalse(search.findViewById(R.id.search_discovery_close_btn).isShown()); // the show button comes only once the menu is hidden
        int[] entries = {R.id.search_ten_number, R.id.search_count, R.id.search_relation, R.id.search_mmjx, R.id.search_jnln,
                R.id.search_atzs, R.id.search_zjjx, R.id.search_mrk, R.id.search_qybb, R.id.search_hfkc};
        assertTrue(tap(search.findViewById(R.id.search_discovery_open_btn)));
        settle();
        assertFalse(search.findViewById(R.id.search_menu_ll).isShown());
        for (int entry : entries) {
            assertFalse(search.getResources().getResourceEntryName(entry), search.findViewById(entry).isShown());
        }
        assertEquals(0, hide.getChildAt(1).getHeight());
        // the show button says Show menu in its picture, and a tap at its centre brings the entries back
        android.widget.ImageView show = search.findViewById(R.id.search_discovery_close_btn);
        assertTrue(show.isShown());
        assertEquals(R.drawable.search_menu_show_btn, shadowOf(show.getDrawable()).getCreatedFromResId());
        assertTrue(tap(show));
        settle();
        for (int entry : entries) {
            assertTrue(search.getResources().getResourceEntryName(entry), search.findViewById(entry).isShown());
        }
        assertFalse(show.isShown());
        assertTrue(hide.getChildAt(1).getHeight() > 0);
        search.findViewById(R.id.search_delete_btn).performClick();
        assertTrue(search.historyList.isEmpty());

        V9SearchResultActivity found = Robolectric.buildActivity(V9SearchResultActivity.class, results).setup().get();
        assertEquals("Search courses", String.valueOf(((EditText) found.findViewById(R.id.search)).getHint()));
        settle();
        assertEquals("numbers", sent("/activity/all/v11/list/-1/1").get(0).queryParams().get("keyword"));
        // The first row of the results list (the list is not laid out here).
        android.widget.ListView list = found.findViewById(R.id.listView);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Names and numbers", ((android.widget.TextView) row.findViewById(R.id.title_tv)).getText().toString());
    }

    @Test
    public void aSearchThatFindsNothingSaysSo() throws Exception {
        answer("api.courses.example/apiv3/app/activity/all/v11/list/-1/1", "{\"code\":0,\"data\":{\"list\":[]}}");
        V9SearchResultActivity found = Robolectric.buildActivity(V9SearchResultActivity.class,
                new Intent().putExtra("keyword", "zzz")).setup().get();
        settle();
        String shown = texts(found.getWindow().getDecorView());
        assertTrue(shown, shown.contains(found.getString(R.string.no_data)));
    }

    /** A keyword with a space and an ampersand is searched whole, and its course is listed. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void aKeywordWithAnAmpersandIsSearchedWhole() throws Exception {
        answer("api.service.example/apiv3/app/a2i/activity/all/list/-1/1", "{\"code\":0,\"data\":{\"list\":["
                + "{\"id\":9,\"title\":\"Love & Money\",\"teacher\":\"Teacher Wu\"}]}}");
        net.syrivik.mima96.activity.SearchResultActivity found = Robolectric.buildActivity(net.syrivik.mima96.activity.SearchResultActivity.class,
                new Intent().putExtra("keyword", "Love & Money")).setup().get();
        settle();
        assertEquals("Love & Money", sent("/activity/all/list/-1/1").get(0).queryParams().get("keyword"));
        android.widget.ListView list = found.findViewById(R.id.listView);
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertEquals("Love & Money", ((android.widget.TextView) row.findViewById(R.id.title_tv)).getText().toString());
    }

    /** The older search screen opens the results once, for the whole keyword, when the keyboard's search key is pressed. */
    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theOlderSearchOpensResultsForTheWholeKeywordOnTheSearchKey() throws Exception {
        net.syrivik.mima96.activity.SearchActivity search = Robolectric.buildActivity(net.syrivik.mima96.activity.SearchActivity.class).setup().get();
        EditText box = search.findViewById(R.id.search);
        box.setText("n");
        box.append("u");
        box.append("m");
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        box.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        Intent results = shadowOf(search).getNextStartedActivity();
        assertEquals(net.syrivik.mima96.activity.SearchResultActivity.class.getName(), results.getComponent().getClassName());
        assertEquals("num", results.getStringExtra("keyword"));
        assertEquals(null, shadowOf(search).getNextStartedActivity());
        assertEquals("num ", search.getSharedPreferences(net.syrivik.mima96.activity.SearchActivity.HISTORY_PREFS_NAME, 0)
                .getString(net.syrivik.mima96.activity.SearchActivity.HISTORY_KEY, null));
    }
}
