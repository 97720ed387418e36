package net.syrivik.mima96.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The address book's A-Z bar: the letter under the finger shows in the position view and the
 * list jumps to that letter's first contact.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickAlphabeticBarTest {

    @Test
    public void touchShowsTheLetterAndScrollsToIt() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> selections = new ArrayList<>();
        ListView listView = new ListView(context) {
            @Override
            public void setSelection(int position) {
                selections.add(position);
            }
        };
        TextView positionView = new TextView(context);
        QuickAlphabeticBar bar = new QuickAlphabeticBar(context);
        bar.layout(0, 0, 20, 270);
        bar.setHight(bar.getHeight());
        bar.bindPositionView(positionView);
        bar.setListView(listView);
        HashMap<String, Integer> indexer = new HashMap<>();
        indexer.put("C", 42);
        bar.setAlphaIndexer(indexer);

        // 27 rows of 10 pixels: "#", "A", "B", "C" ...; y = 35 is on "C".
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 35, 0));
        assertEquals("C", positionView.getText().toString());
        assertEquals(View.VISIBLE, positionView.getVisibility());
        assertEquals("[42]", selections.toString());

        // A letter nobody's name starts with shows but does not move the list.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 265, 0));
        assertEquals("Z", positionView.getText().toString());
        assertEquals("[42]", selections.toString());

        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 265, 0));
        assertEquals(View.INVISIBLE, positionView.getVisibility());
    }
}
