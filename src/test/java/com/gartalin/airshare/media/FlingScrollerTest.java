/*
 * Runs FlingScroller on Robolectric's main looper, moving its clock 16 ms per frame between
 * computeScrollOffset calls. One test flings until the scroller reports it is done and checks the
 * velocity left; the other starts a scroll of zero length and checks the position.
 */
package com.gartalin.airshare.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The scroller behind the photo strip's flings and snaps. */
@RunWith(RobolectricTestRunner.class)
public class FlingScrollerTest {
    /** A fling's speed is spent by the time it ends, which is what extendFling starts from. */
    @Test
    public void flingSpeedIsSpentAtItsEnd() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        scroller.fling(0, 0, 5000, 0, -1000000, 1000000, 0, 0);
        while (scroller.computeScrollOffset()) {
            // idleFor moves Robolectric's clock by one 16 ms frame, so each computeScrollOffset
            // sees time pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        // The failure message carries the velocity that was left; anything under 250 counts as
        // spent.
        assertTrue(String.valueOf(scroller.getCurrVelocity()), Math.abs(scroller.getCurrVelocity()) < 250);
    }

    /** A scroll by nothing stays where it started. */
    @Test
    public void emptyScrollStaysPut() {
        FlingScroller scroller = new FlingScroller(RuntimeEnvironment.getApplication());
        // Starts at (0, 5) and moves by 0 and 7; the test expects x 5 and y 7 after one frame.
        scroller.startScroll(0, 5, 0, 7);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        scroller.computeScrollOffset();
        assertEquals(5, scroller.getCurrX());
        assertEquals(7, scroller.getCurrY());
    }
}
