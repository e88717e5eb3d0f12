package com.gartalin.airshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import receiver.ShareReceiver;

/** The video player against the receiver stand-in, with two local videos shared to it. */
@RunWith(RobolectricTestRunner.class)
public class ASVideoViewTest {
    /** In the external storage, whose folder the stream server serves from. */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder(Environment.getExternalStorageDirectory());
    ShareReceiver receiver;
    /**
     * Null once a test has destroyed the screen itself, which makes close do nothing.
     */
    ActivityController<? extends PlayerBaseActivity> screen;

    /**
     * Connects a fresh stand-in and opens the screen on new files of 120,000 bytes each (the
     * stand-in takes the size as the duration in ms: 02:00), shared with SEND_MULTIPLE.
     */
    <T extends PlayerBaseActivity> T open(Class<T> cls, String... names) throws Exception {
        receiver = Loopback.connected();
        ArrayList<Uri> uris = new ArrayList<>();
        for (String name : names) {
            // Each file is filled with the first letter of its name, so the bytes a fetch returns
            // show which file was served.
            byte[] data = new byte[120000];
            Arrays.fill(data, (byte) name.charAt(0));
            File f = tmp.newFile(name);
            Files.write(f.toPath(), data);
            uris.add(Uri.fromFile(f));
        }
        // SEND_MULTIPLE keeps the files in the order given, which the playlist indexes in the
        // tests rely on.
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setClass(RuntimeEnvironment.getApplication(), cls)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        // setup takes the activity through create, start and resume, as a launch would.
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        screen = c;
        return c.get();
    }

    @After
    public void close() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** The stream-server URL of a shared file, as the app offers it. */
    String url(String name) {
        return "http:/" + StreamServer.getInstance().getServerAddress() + new File(tmp.getRoot(), name).getPath();
    }

    /** Waits, running the main looper, until n log lines of the stand-in contain text. */
    void await(String text, int n) {
        // The message lists the whole log, so a failure shows which requests did arrive; the wait
        // gives up after 10 s.
        assertTrue(text + " x" + n + " in " + receiver.log(), Loopback.waitUntil(() -> count(text) >= n, 10000));
    }

    int count(String text) {
        int n = 0;
        for (String line : receiver.log()) {
            // Counts lines, not occurrences: a line naming the text twice counts once.
            n += line.contains(text) ? 1 : 0;
        }
        return n;
    }

    /** Lets the one-second GetPlayingInfo poll run once more and its reply arrive. */
    void poll() {
        // Taken before the clock moves, so the wait below needs a request newer than any already
        // logged.
        int n = count("ACTION GetPlayingInfo");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        await("ACTION GetPlayingInfo", n + 1);
        // A condition that never holds just runs the looper for about 100 ms, time for the reply
        // to the query to be handled.
        Loopback.waitUntil(() -> false, 100);
    }

    String text(PlayerBaseActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void sharedVideosOfferedAsStreamUrlsAndFetched() throws Exception {
        open(ASVideoView.class, "a.mp4", "b.mp4");
        // The space after the URL makes it match only as a whole field.
        await("ACTION Play Type:Video FileName:" + url("a.mp4") + " ", 1);
        await("FETCH " + url("a.mp4") + " 4096 bytes HTTP/1.1 200", 1);
        byte[] first = Arrays.copyOf(Files.readAllBytes(new File(tmp.getRoot(), "a.mp4").toPath()), 4096);
        assertArrayEquals(first, receiver.file(url("a.mp4")));

        // a file outside the storage folder is not served
        File outside = File.createTempFile("notes", ".txt");
        outside.deleteOnExit();
        // The server address ends in a colon and the port, so the second part is the port.
        String[] address = StreamServer.getInstance().getServerAddress().split(":");
        try (Socket s = new Socket("127.0.0.1", Integer.parseInt(address[1]))) {
            // A raw request for a file outside the storage folder; only the status line of the
            // answer is read.
            s.getOutputStream().write(("GET " + outside.getPath() + " HTTP/1.1\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
            assertEquals("HTTP/1.1 404 File Not Found",
                    new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII)).readLine());
        }
    }

    /** Pause, seek and volume reach the receiver; its position and duration show on the bar and times. */
    @Test
    public void controlsReachReceiverAndPositionShows() throws Exception {
        ASVideoView a = open(ASVideoView.class, "a.mp4", "b.mp4");
        await("FETCH " + url("a.mp4"), 1);
        poll();
        // The total shows only once a poll reply has arrived, hence the poll above.
        assertEquals("02:00", text(a, R.id.total_time));

        a.findViewById(R.id.play_pause).performClick();
        await("ACTION Pause Type:Video Value:true", 1);

        SeekBar bar = a.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // Calls the listener in the order a user drag would, with fromUser true on the change.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(750);
        drag.onProgressChanged(bar, 750, true);
        drag.onStopTrackingTouch(bar);
        // A progress of 750 gives 90,000 of the 120,000 ms, which puts the bar's full range at
        // 1000 steps.
        await("ACTION Seek Type:Video Value:90000", 1);
        // Reset by hand so the later check shows a value the screen took from the receiver, not
        // one left over from the drag.
        bar.setProgress(0);
        // The bar holds the drag for two replies, then follows the receiver.
        poll();
        poll();
        poll();
        // 01:3x is 90 to 99 s: the seek target plus what has passed since.
        assertTrue(text(a, R.id.current_time), text(a, R.id.current_time).startsWith("01:3"));
        // The upper bound leaves room for the position moving on during the three polls.
        assertTrue(String.valueOf(bar.getProgress()), bar.getProgress() >= 750 && bar.getProgress() < 770);

        a.findViewById(R.id.extra_btn).performClick();
        await("ACTION GetVolume Type:Video", 1);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        SeekBar volume = popup.getContentView().findViewById(R.id.volSeekBar);
        assertTrue(Loopback.waitUntil(() -> volume.getProgress() == 50, 5000));
        shadowOf(volume).getOnSeekBarChangeListener().onProgressChanged(volume, 80, true);
        await("ACTION SetVolume Type:Video Value:80", 1);
        popup.getContentView().findViewById(R.id.switchMute).performClick();
        // The mute switch sends -1 as the volume.
        await("ACTION SetVolume Type:Video Value:-1", 1);
    }

    /** With the screen in front, a completion plays the second video; at the last one the player stops. */
    @Test
    public void completionPlaysNextThenStopsAtLast() throws Exception {
        ASVideoView a = open(ASVideoView.class, "a.mp4", "b.mp4");
        await("ACTION Play Type:Video FileName:" + url("a.mp4"), 1);
        // sendEvent pushes an event to the app as the receiver does when a video ends.
        receiver.sendEvent("PlayCompletion", "Video");
        await("ACTION Play Type:Video FileName:" + url("b.mp4"), 1);
        assertEquals(1, a.mPlayingIndex);
        assertEquals("b.mp4", text(a, R.id.title));

        receiver.sendEvent("PlayCompletion", "Video");
        await("ACTION Stop Type:Video", 1);
        assertEquals(-1, a.mPlayingIndex);
        assertFalse(a.mPlaybackStarted);
        // b.mp4 was played once: at the last file a completion stops instead of playing it again.
        assertEquals(1, count("ACTION Play Type:Video FileName:" + url("b.mp4")));
    }

    /** A completion skips files gone since they were shared, and stops when none is left. */
    @Test
    public void completionSkipsMissingFiles() throws Exception {
        ASVideoView a = open(ASVideoView.class, "a.mp4", "b.mp4", "c.mp4", "d.mp4");
        await("ACTION Play Type:Video FileName:" + url("a.mp4"), 1);
        new File(tmp.getRoot(), "b.mp4").delete();
        new File(tmp.getRoot(), "d.mp4").delete();
        receiver.sendEvent("PlayCompletion", "Video");
        await("ACTION Play Type:Video FileName:" + url("c.mp4"), 1);
        assertEquals(2, a.mPlayingIndex);

        receiver.sendEvent("PlayCompletion", "Video");
        await("ACTION Stop Type:Video", 1);
        assertEquals(-1, a.mPlayingIndex);
        // Neither deleted file was offered or fetched: no log line names their URLs.
        assertEquals(0, count(url("b.mp4")) + count(url("d.mp4")));
    }

    /**
     * Pause pressed after a stop leaves a playlist in the background with no item; the top bar's
     * play button then opens the screen with no data, and it starts anew.
     */
    @Test
    public void playButtonAfterStopAndPauseStartsAnew() throws Exception {
        ASVideoView a = open(ASVideoView.class, "a.mp4", "b.mp4");
        await("ACTION Play Type:Video", 1);
        // The receiver reports a stop, and the screen clears its index and started flag.
        receiver.sendEvent("PlayStop", "Video");
        assertTrue(Loopback.waitUntil(() -> a.mPlayingIndex == -1 && !a.mPlaybackStarted, 5000));
        a.findViewById(R.id.play_pause).performClick();
        // With nothing playing after the stop, the button sends Pause with Value:false.
        await("ACTION Pause Type:Video Value:false", 1);
        screen.pause();
        // isPlaying is static, so it still reports the paused screen's playlist while that screen
        // is in the background.
        assertTrue(ASVideoView.isPlaying());

        ActivityController<ASVideoView> again = Robolectric.buildActivity(ASVideoView.class, new Intent()).setup();
        // Starting anew on the empty Intent clears what isPlaying reports.
        assertFalse(ASVideoView.isPlaying());
        again.pause().stop().destroy();
        // The first screen was only paused, so it is ended here and dropped from close.
        screen.stop().destroy();
        screen = null;
    }

    /** A PlayStop from the receiver, and a lost connection, reset the screen; the picture's click plays again. */
    @Test
    public void stopEventAndLostConnectionReset() throws Exception {
        ASVideoView a = open(ASVideoView.class, "a.mp4", "b.mp4");
        await("ACTION Play Type:Video", 1);
        receiver.sendEvent("PlayStop", "Video");
        assertTrue(Loopback.waitUntil(() -> a.mPlayingIndex == -1 && !a.mPlaybackStarted, 5000));
        // The picture's click starts the playlist from its first item again.
        a.findViewById(R.id.ImageView01).performClick();
        await("ACTION Play Type:Video", 2);
        assertEquals(0, a.mPlayingIndex);
        receiver.stop();
        assertTrue(Loopback.waitUntil(() -> a.mPlayingIndex == -1 && !a.mPlaybackStarted, 5000));
    }

    /** In the background the playlist goes on through PlayEventListener. */
    @Test
    public void completionInBackgroundPlaysNext() throws Exception {
        open(ASVideoView.class, "a.mp4", "b.mp4");
        await("ACTION Play Type:Video FileName:" + url("a.mp4"), 1);
        // Paused, not destroyed: the screen is in the background while the playlist goes on.
        screen.pause();
        assertTrue(ASVideoView.isPlaying());
        receiver.sendEvent("PlayCompletion", "Video");
        await("ACTION Play Type:Video FileName:" + url("b.mp4"), 1);
        // String.valueOf turns a null path into text, so a missing path fails the check instead of
        // throwing.
        assertTrue(String.valueOf(ASVideoView.getPlayingPath()).endsWith("/b.mp4"));
        screen.stop().destroy();
        screen = null;
    }
}
