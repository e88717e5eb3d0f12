/*
 * Holds a directory scan inside its sort so it stays the scanner's current task, then checks that
 * a second scan of the same folder is not queued and that onDestroy cancels the one running. Two
 * latches hand control between threads: sorting opens once the scan thread is in the comparator,
 * and release lets it finish.
 */
package com.gartalin.airshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** TaskQueueThread's duplicate check and exit, through FileScanner's scans. */
@RunWith(RobolectricTestRunner.class)
public class FileScannerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    final CountDownLatch sorting = new CountDownLatch(1);
    final CountDownLatch release = new CountDownLatch(1);
    /**
     * One entry per onFilesLoaded call, holding the items it passed.
     */
    final ArrayList loads = new ArrayList();

    /** A scanner whose first scan of the folder is held inside its sort, so it stays running. */
    private FileScanner runningScan() throws Exception {
        tmp.newFolder("a");
        tmp.newFolder("b");
        FileScanner scanner = new FileScanner() {
            @Override
            public void onFilesLoaded(String path, ArrayList items) {
                loads.add(items);
            }
        };
        // The scanner's own comparator still does the ordering; the wrapper only blocks.
        final Comparator byName = scanner.comparator;
        scanner.comparator = new Comparator() {
            public int compare(Object x, Object y) {
                // Every compare signals and waits, but only the first waits long: once release is
                // counted down, await returns at once.
                sorting.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                }
                return byName.compare(x, y);
            }
        };
        scanner.scanDirectory(tmp.getRoot().getPath(), 0);
        // Ensures the scan is inside its sort, so it is the current task when the test goes on.
        assertTrue(sorting.await(5, TimeUnit.SECONDS));
        return scanner;
    }

    @Test
    public void matchingScanIsNotQueuedTwice() throws Exception {
        FileScanner scanner = runningScan();
        FileScanTask running = scanner.currentTask;
        scanner.scanDirectory(tmp.getRoot().getPath(), 0);
        assertSame(running, scanner.currentTask);

        release.countDown();
        assertTrue(Loopback.waitUntil(() -> loads.size() == 1, 5000));
        // The one load holds both folders, a and b.
        assertEquals(2, ((ArrayList) loads.get(0)).size());
        scanner.onDestroy();
    }

    @Test
    public void exitCancelsTheRunningScan() throws Exception {
        FileScanner scanner = runningScan();
        FileScanTask running = scanner.currentTask;
        scanner.onDestroy();
        assertTrue(running.mCancel);
        // Lets the blocked scan thread finish so it does not outlive the test.
        release.countDown();
    }
}
