/*
 * Checks the slider puzzle on its own: the view, laid out at 448 by 200 pixels so its travel is
 * fixed, reports through a listener that appends success or failed to a shared list, and each test
 * moves the piece with setSlide_X, calls verify and then reads that list.
 */
package net.syrivik.mima96.activity.slide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The slider check of the phone login: the piece let go on the gap passes, anywhere else fails.
 */
@RunWith(RobolectricTestRunner.class)
public class SlideValidateViewTest {
    private SlideValidateView view;
    private final List<String> results = new ArrayList<>();

    @Before
    public void layOut() {
        view = new SlideValidateView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 448, 200);
        view.setOnSlideListener(new SlideValidateView.SlideValidateListener() {
            @Override
            public void onSlideSuccess() {
                results.add("success");
            }

            @Override
            public void onSlideFailed() {
                results.add("failed");
            }
        });
    }

    @Test
    public void pieceOnTheGapPasses() {
        assertTrue(view.gapX >= view.getTravel() / 3);
        // setSlide_X takes a progress on a 0 to MAX_PROGRESS scale, so the gap's pixel offset is
        // scaled first: a gap of 150 on a 300-pixel travel with a scale of 100 gives 50.
        view.setSlide_X(view.gapX * SlideValidateView.MAX_PROGRESS / view.getTravel());
        view.verify();
        assertEquals("[success]", results.toString());
    }

    @Test
    public void pieceLeftAtTheStartFailsAndResetMovesItBack() {
        view.setSlide_X(100);
        view.setSlide_X(0);
        view.verify();
        assertEquals("[failed]", results.toString());
        view.setSlide_X(100);
        view.reset();
        assertEquals(0, view.pieceX);
    }
}
