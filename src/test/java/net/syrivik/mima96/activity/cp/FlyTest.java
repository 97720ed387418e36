package net.syrivik.mima96.activity.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.syrivik.mima96.JobTest;
import net.syrivik.mima96.R;
import net.syrivik.mima96.domain.Fly;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/**
 * C17: the career directions (flying stars) the backend works out for the member are laid out
 * around the compass, and the member's zodiac (which changes at the lunar new year) opens its
 * detail.
 */
public class FlyTest extends JobTest {

    /** What the home screen reads from ~a2i/cp/fly/get (data.hf) and puts for a member born 20 January 1990. */
    static Intent homeIntent() throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        Fly fly = mapper.readValue("{\"n\":\"Career\",\"ne1\":\"Wealth\",\"s\":\"Fame\",\"x\":\"Centre\"}", Fly.class);
        return new Intent().putExtra("json", fly).putExtra("year", 1990).putExtra("month", 1).putExtra("day", 20);
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theDirectionsTheBackendGaveAreShownAndTheZodiacOfTheBirthdayOpensItsDetail() throws Exception {
        V9FlyActivity map = Robolectric.buildActivity(V9FlyActivity.class, homeIntent()).setup().get();
        // without the location permission the directions are shown at once
        String shown = texts(map.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Career"));
        assertTrue(shown, shown.contains("Wealth"));
        assertTrue(shown, shown.contains("Centre"));

        // the zodiac button says so, and a tap at its centre opens the zodiac
        android.view.View zodiacButton = map.findViewById(R.id.my_shuxiang);
        assertEquals("My zodiac\n", texts((android.view.View) zodiacButton.getParent()));
        assertTrue(tap(zodiacButton));
        Intent detail = shadowOf(map).getNextStartedActivity();
        assertEquals(V9FlyDetailActivity.class.getName(), detail.getComponent().getClassName());
        // 20 January 1990 came before the new year of 27 January: still the year of the snake
        assertEquals("蛇", detail.getStringExtra("shuxiang"));
        assertEquals(5, detail.getIntExtra("position", -1));
        V9FlyDetailActivity zodiac = Robolectric.buildActivity(V9FlyDetailActivity.class, detail).setup().get();
        // the snake's page, shipped in the assets, names its animal
        android.view.ViewGroup page = zodiac.gallery.getSelectedView().findViewById(R.id.linearLayout);
        assertEquals("file:///android_asset/she.html", shadowOf((android.webkit.WebView) page.getChildAt(0)).getLastLoadedUrl());
        assertTrue(new String(zodiac.getAssets().open("she.html").readAllBytes(), "UTF-8").contains("<h1>蛇</h1>"));
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theMapShowsOnTheScreenWithItsPanelButtonWhichHidesAndShowsTheDirections() throws Exception {
        V9FlyActivity map = Robolectric.buildActivity(V9FlyActivity.class, homeIntent()).setup().get();
        android.view.View mapView = map.findViewById(R.id.mapview);
        int[] at = new int[2];
        mapView.getLocationInWindow(at);
        assertTrue(mapView.isShown() && mapView.getHeight() > 0 && at[1] + mapView.getHeight() <= 740);
        // the panel button lies on the map and hides the directions, then shows them again
        android.view.View panel = map.findViewById(R.id.fly_map);
        assertTrue(tap(panel));
        assertFalse(texts(map.getWindow().getDecorView()).contains("Career"));
        assertTrue(tap(panel));
        assertTrue(map.findViewById(R.id.n).isShown());
    }

    @Test
    @Config(qualifiers = "w360dp-h740dp")
    public void theLocateButtonBeforeAnyLocationFixLeavesTheMapAndItsDirections() throws Exception {
        V9FlyActivity map = Robolectric.buildActivity(V9FlyActivity.class, homeIntent()).setup().get();
        // without the location permission no fix has come in yet: a tap on locate has nowhere to go
        assertTrue(tap(map.findViewById(R.id.fly_location)));
        assertFalse(map.isFinishing());
        assertTrue(texts(map.getWindow().getDecorView()).contains("Career"));
    }
}
