/*
 * Opens the video screen on the kinds of Intent other apps send and checks the playlist it builds:
 * SEND_MULTIPLE keeps the given files, a single file by path or content Uri brings in its folder's
 * other videos, a link goes to the receiver unchanged, and SEND with no stream ends the screen.
 * The folder holds two videos and a text file, which the merge must leave out.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import receiver.ShareReceiver;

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
            // Every item's path is the folder with a trailing slash; the name is kept apart.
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
        // In the order given, b before a, with no folder merge or sort.
        assertEquals("b.mp4 2;a.mp4 2;", names(start(intent).mItems));
    }

    /** One shared file: the rest of its folder's videos are merged in, the shared one selected. */
    private void mergesTheFolder(Intent intent) {
        ASVideoView screen = start(intent);
        // The folder's other videos arrive asynchronously, so the size is awaited; notes.txt is
        // not counted.
        assertTrue(Loopback.waitUntil(() -> screen.mItems.size() == 2, 5000));
        assertEquals("a.mp4 2;b.mp4 2;", names(screen.mItems));
        // Index 1 of a, b is b, the file that was shared.
        assertEquals(1, screen.mSelectedIndex);
    }

    @Test
    public void viewMergesTheFolder() {
        mergesTheFolder(new Intent(Intent.ACTION_VIEW, Uri.fromFile(b)));
    }

    /** A media provider that gives b's path in _data for any Uri. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static, since Robolectric creates the provider instance, not the test.
         */
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // One row in the single _data column, whatever Uri, projection or selection is asked
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.MediaColumns.DATA });
            cursor.addRow(new Object[] { path });
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void contentUriGivesTheProvidersFile() {
        MediaProvider.path = b.getPath();
        // Registers the provider under the authority media, the host of the Uri sent below.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        mergesTheFolder(new Intent(Intent.ACTION_SEND)
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/video/media/7")));
    }

    /** A link is sent to the receiver as it is, not through the stream server. */
    @Test
    public void linkPlaysUnchanged() {
        ShareReceiver receiver = Loopback.connected();
        ActivityController<ASVideoView> screen = Robolectric.buildActivity(ASVideoView.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:9/clip.mp4"))).setup();
        // The trailing space requires the URL to end where the link does, with nothing appended.
        String play = "ACTION Play Type:Video FileName:http://127.0.0.1:9/clip.mp4 ";
        assertTrue(Loopback.waitUntil(() -> receiver.log().stream().anyMatch(l -> l.contains(play)), 10000));
        screen.pause().stop().destroy();
    }

    @Test
    public void sendWithoutStreamClosesTheScreen() {
        // A SEND with no EXTRA_STREAM has nothing to play, and the screen is finishing right after
        // setup.
        assertTrue(start(new Intent(Intent.ACTION_SEND)).isFinishing());
    }
}
