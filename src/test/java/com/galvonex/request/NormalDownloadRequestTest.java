/*
 * Downloads a 200000-byte file from a StubServer whose file folder is a temporary folder holding
 * seeded random bytes. It checks progress reporting, pausing and resuming, the final content, and
 * failure on a missing file. The test coordinates through latches and a copy-on-write list,
 * waiting with timeouts rather than pumping the looper.
 */
package com.galvonex.request;

import com.galvonex.TestServer;
import com.galvonex.networksdk.network.RequestDispatcher;
import com.melvenix.android.util.UrlUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.StubServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NormalDownloadRequestTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private StubServer server;
    private final byte[] content = new byte[200000];
    /**
     * Holds every progress value in arrival order; the last one is expected to be 100.
     */
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final CountDownLatch firstProgress = new CountDownLatch(1);
    private final CountDownLatch complete = new CountDownLatch(1);
    private final CountDownLatch failed = new CountDownLatch(1);
    private NormalDownloadRequest request;

    @Before
    public void setUp() throws Exception {
        // Seed 1 makes the content the same on every run.
        new Random(1).nextBytes(content);
        Files.write(folder.newFolder("files").toPath().resolve("big.bin"), content);
        server = TestServer.start(new File(folder.getRoot(), "files"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private NormalDownloadRequest download(String name, File target) {
        request = new NormalDownloadRequest(UrlUtils.buildUrl("docrest/file/downloadfile/" + name), new AbsDownloadFileRequest.DownloadCallback() {
            public void onDownloadComplete() {
                complete.countDown();
            }

            public void onDownloadFailed() {
                failed.countDown();
            }

            public void onProgress(int value) {
                progress.add(value);
                // The download is paused from inside the first progress callback, so the test
                // expects just one value before the pause.
                if (progress.size() == 1) {
                    request.pauseDownLoad();
                    firstProgress.countDown();
                }
            }
        }, target.getPath());
        RequestDispatcher.getInstance().execute(request);
        return request;
    }

    @Test
    public void downloadsWithProgressThenPausesAndResumes() throws Exception {
        File target = new File(folder.getRoot(), "out/big.bin");
        download("big.bin", target);
        assertTrue(firstProgress.await(10, TimeUnit.SECONDS));
        // Waits 300 ms so that any progress leaking past the pause has time to show up.
        Thread.sleep(300);
        assertEquals(1, progress.size());
        assertEquals(1, complete.getCount());

        request.resumeDownload();
        assertTrue(complete.await(10, TimeUnit.SECONDS));
        // After resuming, the last progress reported must be 100 and the target must hold every
        // byte.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        assertArrayEquals(content, Files.readAllBytes(target.toPath()));
    }

    @Test
    public void missingFileFails() throws Exception {
        File target = new File(folder.getRoot(), "out/none.bin");
        download("none.bin", target);
        assertTrue(failed.await(10, TimeUnit.SECONDS));
        // A failed download must leave no file at the target path.
        assertFalse(target.exists());
    }
}
