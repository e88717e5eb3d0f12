package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The music player against the receiver stand-in, with three local songs shared to it. */
@RunWith(RobolectricTestRunner.class)
public class ASMusicViewTest {
    /**
     * Used as a helper object, not run as a test here; its folder, receiver and screen fields hold
     * this test's state.
     */
    final ASVideoViewTest player = new ASVideoViewTest();
    /**
     * The rule is the helper's own folder, so JUnit creates and deletes the same folder that the
     * helper's open writes into and its url resolves against.
     */
    @Rule
    public TemporaryFolder tmp = player.tmp;

    @After
    public void close() {
        // JUnit runs no @After of a helper object, so the screen it opened is torn down from here.
        player.close();
    }

    String play(String name) {
        // The music form of the Play line; await matches it as a substring of a log line.
        return "ACTION Play Type:Music FileName:" + player.url(name);
    }

    void click(ASMusicView a, int id) {
        a.findViewById(id).performClick();
    }

    /** Songs go typed Music; next wraps from the last to the first; the picture's click plays the one shown. */
    @Test
    public void nextWrapsAndClickPlaysShownSong() throws Exception {
        ASMusicView a = player.open(ASMusicView.class, "a.mp3", "b.mp3", "c.mp3");
        player.await(play("a.mp3"), 1);
        click(a, R.id.fast_forward);
        click(a, R.id.fast_forward);
        player.await(play("c.mp3"), 1);
        click(a, R.id.fast_forward);
        player.await(play("a.mp3"), 2);

        // Moves the shown picture on to b.mp4 without a Play request, so the following click shows
        // it plays what is shown, not what played last.
        a.mControlListener.onNextImage(a.imageTouchView);
        click(a, R.id.ImageView01);
        player.await(play("b.mp3"), 1);
        assertEquals(1, a.mPlayingIndex);
    }

    /** The bottom button's mode rules a completion: 1 plays the song again, 0 wraps to the first, 2 stops after the last. */
    @Test
    public void repeatModeDecidesWhatFollowsCompletion() throws Exception {
        ASMusicView a = player.open(ASMusicView.class, "a.mp3", "b.mp3", "c.mp3");
        // From the first song, rewind wraps to the last one, c.mp3.
        click(a, R.id.rewind);
        player.await(play("c.mp3"), 1);
        mode(a, 1);
        player.receiver.sendEvent("PlayCompletion", "Music");
        player.await(play("c.mp3"), 2);

        mode(a, 0);
        player.receiver.sendEvent("PlayCompletion", "Music");
        player.await(play("a.mp3"), 2);
        assertEquals(0, a.mPlayingIndex);

        click(a, R.id.rewind);
        player.await(play("c.mp3"), 3);
        mode(a, 2);
        player.receiver.sendEvent("PlayCompletion", "Music");
        player.await("ACTION Stop Type:Music", 1);
        assertEquals(-1, a.mPlayingIndex);
    }

    /** A completion skips songs gone since they were shared, and stops when none is left. */
    @Test
    public void completionSkipsMissingSongs() throws Exception {
        ASMusicView a = player.open(ASMusicView.class, "a.mp3", "b.mp3", "c.mp3", "d.mp3");
        player.await(play("a.mp3"), 1);
        mode(a, 2);
        new File(tmp.getRoot(), "b.mp3").delete();
        new File(tmp.getRoot(), "d.mp3").delete();
        player.receiver.sendEvent("PlayCompletion", "Music");
        player.await(play("c.mp3"), 1);
        assertEquals(2, a.mPlayingIndex);

        player.receiver.sendEvent("PlayCompletion", "Music");
        player.await("ACTION Stop Type:Music", 1);
        assertEquals(-1, a.mPlayingIndex);
    }

    void mode(ASMusicView a, int mode) {
        // Each click moves the static mode on one step, so this loops until the wanted value comes
        // round, whatever mode an earlier click left.
        while (PlayerBaseActivity.sRepeatMode != mode) {
            click(a, R.id.loop);
        }
    }

    /** The top bar's settings item shows the About dialog with the app's version. */
    @Test
    public void settingsItemShowsAbout() throws Exception {
        ASMusicView a = player.open(ASMusicView.class, "a.mp3");
        click(a, R.id.main_options_button);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, 2, 2);
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertTrue(text.getText().toString().contains("Version: 1.0"));
    }
}
