package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Files shared from other apps reach the video screen as its playlist (AppUtils.getItemsFromIntent). */
@RunWith(RobolectricTestRunner.class)
public class SharedIntentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File a;
    File b;

    @Before
    public void files() throws Exception {
        a = tmp.newFile("a.mp4");
        b = tmp.newFile("b.mp4");
        tmp.newFile("notes.txt");
    }

    private ASVideoView start(Intent intent) {
        return Robolectric.buildActivity(ASVideoView.class, intent).setup().get();
    }

    private String names(ArrayList items) {
        StringBuilder s = new StringBuilder();
        for (Object o : items) {
            MediaItem item = (MediaItem) o;
            assertEquals(tmp.getRoot().getPath() + "/", item.path);
            s.append(item.name).append(' ').append(item.fileType).append(';');
        }
        return s.toString();
    }

    @Test
    public void sendMultipleGivesBothFiles() {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(b));
        uris.add(Uri.fromFile(a));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        assertEquals("b.mp4 2;a.mp4 2;", names(start(intent).mItems));
    }

    /** One viewed file: the rest of its folder's videos are merged in, the viewed one selected. */
    @Test
    public void viewMergesTheFolder() {
        ASVideoView screen = start(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
        assertTrue(Loopback.waitUntil(() -> screen.mItems.size() == 2, 5000));
        assertEquals("a.mp4 2;b.mp4 2;", names(screen.mItems));
        assertEquals(1, screen.mSelectedIndex);
    }

    @Test
    public void sendWithoutStreamClosesTheScreen() {
        assertTrue(start(new Intent(Intent.ACTION_SEND)).isFinishing());
    }
}
