/*
 * Runs the original and thumbnail download managers against an HttpServer on a free local port.
 * The server logs each path with its Range header, sends the first 30,000 bytes of a fresh
 * full-file request and then holds until the release latch opens, which gives the tests time to
 * stop a download halfway. stoppedDownload and resume drive the OriginalDownloadManager from
 * getInstance through a stop and a restart, while await polls and runs the Robolectric main looper
 * so callbacks posted there reach the recording DownloadCallback.
 */
package com.briritor.album.download.manager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.briritor.album.entity.MediaModel;
import com.briritor.album.listener.DownloadCallback;
import com.briritor.kernel.store.sqlite.helper.MediaDownloadInfoHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The camera's HTTP file server is played by a server on 127.0.0.1 that honours Range. */
@RunWith(RobolectricTestRunner.class)
public class OriginalDownloadManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Filled from Random(1) in startServer, so each run serves the same 100,000 bytes.
     */
    private final byte[] content = new byte[100_000];
    private final List<String> requests = new CopyOnWriteArrayList<>();
    /**
     * Opened once per test; after that the server no longer holds any request.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private final List<String> events = new CopyOnWriteArrayList<>();
    private HttpServer server;
    private String base;

    private final DownloadCallback callback = new DownloadCallback() {
        public void onProgress(MediaModel m, int p) { events.add(m.getName() + " " + p); }
        public void onSuccess(MediaModel m) { events.add(m.getName() + " ok"); }
        public void onFailure(MediaModel m) { events.add(m.getName() + " fail"); }
        public void onStop(MediaModel m) { events.add(m.getName() + " stop"); }
    };

    @Before
    public void startServer() throws Exception {
        new Random(1).nextBytes(content);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange ex) -> {
            String path = ex.getRequestURI().getPath(), range = ex.getRequestHeaders().getFirst("Range");
            requests.add(path + " " + range);
            try (OutputStream out = ex.getResponseBody()) {
                if (path.equals("/t2.jpg")) {
                    // Length -1 sends the 404 with no body, so t2.jpg always fails.
                    ex.sendResponseHeaders(404, -1);
                    return;
                }
                // whole.bin plays a server that ignores Range and always sends the whole file
                int from = range == null || path.equals("/whole.bin") ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
                byte[] body = path.startsWith("/t") ? new byte[2000] : content;
                // A Range of "bytes=30000-" gives from 30000 by dropping the non-digits; the reply
                // is then 206 with 70,000 bytes, and 200 with the whole length when from is 0.
                ex.sendResponseHeaders(from > 0 ? 206 : 200, body.length - from);
                out.write(body, from, Math.min(30_000, body.length - from));
                out.flush();
                // Only a fresh request for content blocks here: it writes 30,000 bytes, waits up
                // to 5 s, then writes the other 70,000; resumed requests and thumbnails go
                // straight through.
                if (from == 0 && body == content) release.await(5, TimeUnit.SECONDS);
                out.write(body, from + Math.min(30_000, body.length - from), Math.max(0, body.length - from - 30_000));
            } catch (Exception ignored) {
                // the client hung up after its stop
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening the latch lets a still-blocked handler finish before the server stops.
        release.countDown();
        server.stop(0);
    }

    private void await(boolean[] done, Runnable check) throws InterruptedException {
        // At most 500 rounds of 10 ms, about 5 s; idling the main looper each round runs the
        // callbacks posted there before check reads the state.
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
            check.run();
        }
        assertTrue(done[0]);
    }

    /** Starts a download of name, stops it once data came in and waits until it has stopped. */
    private MediaModel stoppedDownload(String name) throws InterruptedException {
        final MediaModel m = new MediaModel();
        m.setName(name);
        m.setFileUrl(base + "/" + name);
        m.setFileSize(content.length);
        m.setLocalFileDir(tmp.getRoot().getPath());
        OriginalDownloadManager manager = OriginalDownloadManager.getInstance();
        manager.setCallback(callback);
        manager.download(m);
        final boolean[] done = {false};
        // Waits until the model reports a total, then stops it while the server is still holding
        // the rest.
        await(done, () -> done[0] = m.getTotal() > 0);
        manager.stopAll();
        // Opening the latch after stopAll lets the held handler write into the closed connection
        // and end in its catch.
        release.countDown();
        done[0] = false;
        await(done, () -> done[0] = !m.isDownloading());
        return m;
    }

    /** Downloads m again and waits for its success. */
    private void resume(MediaModel m) throws InterruptedException {
        OriginalDownloadManager.getInstance().setCallback(callback);
        OriginalDownloadManager.getInstance().download(m);
        final boolean[] done = {false};
        await(done, () -> done[0] = events.contains(m.getName() + " ok"));
    }

    @Test
    public void aStoppedDownloadResumesFromTheStoredPosition() throws Exception {
        MediaModel m = stoppedDownload("orig.bin");
        long saved = MediaDownloadInfoHelper.getIntance().queryMediaDownloadInfo(m.getFileUrl()).getCompeleteZize();
        assertTrue(saved > 0 && saved < content.length);
        // The stored position equals the length of the partial file under its download name.
        assertEquals(saved, new File(tmp.getRoot(), m.getDownloadName()).length());

        resume(m);
        // Request 0 was the first download, so request 1 is the resume asking for bytes from the
        // stored position.
        assertEquals("/orig.bin bytes=" + saved + "-", requests.get(1));
        assertArrayEquals(content, Files.readAllBytes(new File(tmp.getRoot(), "orig.bin").toPath()));
        assertTrue(events.contains("orig.bin 100"));
        assertFalse(events.contains("orig.bin fail"));
        // The stored download row is gone once the file completes.
        assertNull(MediaDownloadInfoHelper.getIntance().queryMediaDownloadInfo(m.getFileUrl()));
    }

    @Test
    public void aResumeAnsweredWithTheWholeFileIsWrittenFromTheStart() throws Exception {
        MediaModel m = stoppedDownload("whole.bin");
        resume(m);
        // The client still asks for a range, but whole.bin answers 200 with every byte; the file
        // still equals content, so it was written from the start, not appended.
        assertTrue(requests.get(1).startsWith("/whole.bin bytes="));
        assertArrayEquals(content, Files.readAllBytes(new File(tmp.getRoot(), "whole.bin").toPath()));
    }

    @Test
    public void tasksAtTheSamePercentEachReportIt() {
        MediaModel a = new MediaModel(), b = new MediaModel();
        a.setName("a.bin");
        a.setFileUrl(base + "/a.bin");
        b.setName("b.bin");
        b.setFileUrl(base + "/b.bin");
        OriginalDownloadManager manager = OriginalDownloadManager.getInstance();
        manager.setCallback(callback);
        // onProgress is called directly; two tasks at the same 50 must both reach the callback.
        manager.onProgress(a, 50, 100);
        manager.onProgress(b, 50, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.contains("a.bin 50") && events.contains("b.bin 50"));
    }

    @Test
    public void thumbnailsGoOnAfterAFailureAndSkipDoneOnes() throws Exception {
        File dir = tmp.newFolder("thumbs");
        // t1.jpg already holds all 2000 bytes, so it is reported ok without a request; hence
        // exactly two requests, for t2 and t3.
        Files.write(new File(dir, "t1.jpg").toPath(), new byte[2000]);
        ThumbnailDownloadManager manager = new ThumbnailDownloadManager(callback);
        for (int i = 1; i <= 3; i++) {
            MediaModel m = new MediaModel();
            m.setName("t" + i + ".jpg");
            m.setThumName("t" + i + ".jpg");
            m.setThumFileUrl(base + "/t" + i + ".jpg");
            m.setThumSize(2000);
            m.setLocalThumFileDir(dir.getPath());
            manager.addMedia(m);
        }
        manager.start();
        final boolean[] done = {false};
        await(done, () -> done[0] = events.contains("t3.jpg ok"));
        assertTrue(events.contains("t1.jpg ok") && events.contains("t2.jpg fail"));
        assertEquals(2, requests.size());
        assertEquals(2000, new File(dir, "t3.jpg").length());
    }
}
