/*
 * Checks ThumbnailCache against two files in a temporary folder: a real 1600x1200 PNG, and a .jpg
 * that holds only text. The first request for each file is expected to give null while the load
 * runs elsewhere. The test polls the cache's map until both entries exist, then expects a sampled
 * thumbnail for the PNG and the shared default bitmap for the broken file. init comes before the
 * loads, and release runs in finally whatever the asserts do.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.gartalin.lib.FileTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ThumbnailCacheTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MediaItem item(String name) {
        // The path ends in a slash so it can be followed by the name. The file type is looked up
        // from the name alone, never from the contents, which is why broken.jpg counts as a JPEG
        // although it holds text.
        MediaItem item = new MediaItem(name, false);
        item.path = tmp.getRoot().getPath() + "/";
        item.fileType = FileTypes.getFileType(name);
        return item;
    }

    /** A 1600x1200 photo is sampled down to the 96 px thumbnail size; a broken one gets the default. */
    @Test
    public void photoSampledOtherFileDefault() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        try (FileOutputStream out = new FileOutputStream(new File(tmp.getRoot(), "photo.png"))) {
            Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Files.write(new File(tmp.getRoot(), "broken.jpg").toPath(), "no image".getBytes());
        MediaItem photo = item("photo.png");
        MediaItem broken = item("broken.jpg");

        ThumbnailCache.init(context);
        try {
            assertNull(ThumbnailCache.loadThumbnail(context, photo, null, false));
            ThumbnailCache.loadThumbnail(context, broken, null, false);
            // Keys are the items' full paths, the same ones the later calls look up; the test
            // fails if both aren't cached within 10000 ms.
            assertTrue(Loopback.waitUntil(() -> ThumbnailCache.sBitmapCache.get(photo.getFullPath()) != null
                    && ThumbnailCache.sBitmapCache.get(broken.getFullPath()) != null, 10000));

            Bitmap thumb = ThumbnailCache.loadThumbnail(context, photo, null, false);
            // 200x150 is 1600x1200 divided by 8; dividing by 16 would give 100x75, whose 75 px
            // side is below the 96 px size.
            assertEquals(200, thumb.getWidth());
            assertEquals(150, thumb.getHeight());
            assertSame(PlaceholderBitmaps.defaultBitmap,
                    ThumbnailCache.loadThumbnail(context, broken, null, false));
        } finally {
            ThumbnailCache.release();
        }
    }
}
