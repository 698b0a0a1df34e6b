/*
 * Calls app classes directly, without going through any screen. VideoControl and
 * DownloadFileFromURL run against the local video service. ImageLoadTask reads from that service
 * too. RequestTask and ServiceHandler run against an in-process echo server, and DatabaseHandler
 * runs on its own. setUp writes a two-video page and starts the service, then starts the echo
 * server on a free loopback port, and tearDown stops both. Asynchronous callbacks write into the
 * shared two-slot result array: slot 0 holds the payload and slot 1 a done flag. Each helper
 * clears the flag before starting, and waitUntil polls it while running the main looper.
 */
package com.alvevia.bestvideodownloader;

import static com.alvevia.bestvideodownloader.TestSupport.SITE;
import static com.alvevia.bestvideodownloader.TestSupport.waitUntil;
import static com.alvevia.bestvideodownloader.TestSupport.writePage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.alvevia.bestvideodownloader.control.VideoControl;
import com.alvevia.bestvideodownloader.db.DatabaseHandler;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.modal.VideoResponse;
import com.alvevia.bestvideodownloader.net.HttpMethod;
import com.alvevia.bestvideodownloader.net.Response;
import com.alvevia.bestvideodownloader.net.ServiceHandler;
import com.alvevia.bestvideodownloader.task.DownloadFileFromURL;
import com.alvevia.bestvideodownloader.task.ImageLoadTask;
import com.alvevia.bestvideodownloader.task.RequestTask;
import com.alvevia.bestvideodownloader.util.AppData;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import videoservice.VideoService;

/**
 * The public calls that no screen reaches yet, each on its own against the video service
 * stand-in, or a server that answers with the method, the X-Test header and the body it got.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherCallsTest {

    /**
     * Gives each test a fresh root folder, which holds the served site, the upload file and the
     * download target, and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Context context = RuntimeEnvironment.getApplication();
    private VideoService service;
    private HttpServer echo;
    private String echoUrl;
    /**
     * Slot 0 holds what a callback delivered and slot 1 holds completion, or the success flag for
     * downloads; JUnit makes a new instance per test, so both start null.
     */
    private final Object[] result = new Object[2];

    @Before
    public void setUp() throws Exception {
        File site = folder.newFolder("site");
        // The two videos get 5000 and 3000 bytes, and the title contains ':' and '/', which the
        // first test expects back as '_' in the filename.
        writePage(site, "page.html", "Clip: one/two", new String[]{"a.mp4", "b.webm"}, new int[]{5000, 3000});
        // Serves the folder at SITE after copying thumb.png into it, so the page's poster and the
        // image test both resolve.
        service = TestSupport.startService(site);

        // Port 0 lets the system choose a free port, and the zero backlog means the default.
        echo = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        echo.createContext("/", exchange -> {
            // Echoes "METHOD header body"; a missing X-Test header concatenates as "null", so a
            // bodiless GET without the header yields "GET null ".
            byte[] body = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
            // The length is fixed to the echoed bytes, and only the path /missing answers 404,
            // which lets the status-code check run against the same server.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        echo.start();
        // Built from the port actually bound, since it was chosen at start.
        echoUrl = "http://localhost:" + echo.getAddress().getPort() + "/";
    }

    @After
    public void tearDown() {
        service.stop();
        echo.stop(0);
    }

    @Test
    public void videoControlPostsThePageAndHandsOnTheParsedAnswer() {
        requestVideo(SITE + "page.html");
        VideoResponse response = (VideoResponse) result[0];
        // The title "Clip: one/two" comes back with ':' and '/' turned into '_'.
        assertEquals("Clip_ one_two", response.getFilename());
        assertEquals("Jane Roe", response.getChannel());
        assertEquals("localhost", response.getService());
        // The poster "thumb.png" is relative and is expected resolved against SITE.
        assertEquals(SITE + "thumb.png", response.getThumb());
        assertEquals(2, response.getDownloadMedias().size());
        assertEquals(SITE + "a.mp4", response.getDownloadMedias().get(0).getUrl());
        assertEquals("mp4", response.getDownloadMedias().get(0).getFiletype());
        // The size is the served file's byte count as text: 5000 for a.mp4.
        assertEquals("5000", response.getDownloadMedias().get(0).getSize());
        // The second source's label is 360 * 2 = 720p, and the markup is passed through unchanged.
        assertEquals("<b>YouTube Video 720p</b>", response.getDownloadMedias().get(1).getText());

        // For an unknown page the callback still fires, with null, which overwrites the earlier
        // response in slot 0.
        requestVideo(SITE + "no-such-page.html");
        assertNull(result[0]);
    }

    @Test
    public void requestTaskAndServiceHandlerSendEachMethod() throws Exception {
        // The space in "a b" is expected form-encoded as "a+b" in the echoed body.
        List<NameValuePair> params = Collections.singletonList(new BasicNameValuePair("name", "a b"));
        new RequestTask(echoUrl, HttpMethod.POST, params, Collections.singletonMap("X-Test", "yes")) {
            @Override
            public void response(Response response) {
                result[0] = response;
            }
        }.execute();
        // This test's result array is fresh, so slot 0 alone serves as the done flag here.
        waitUntil(() -> result[0] != null);
        assertEquals("POST yes name=a+b", ((Response) result[0]).getResponse());

        ServiceHandler handler = new ServiceHandler();
        assertEquals("PUT yes name=a+b", handler.makeServiceCall(echoUrl, HttpMethod.PUT, params, Collections.singletonMap("X-Test", "yes")).getResponse());
        // For GET the parameters do not appear in the echoed body, and with no headers map the
        // header reads "null".
        assertEquals("GET null ", handler.makeServiceCall(echoUrl, HttpMethod.GET, params, null).getResponse());
        assertEquals("DELETE null ", handler.makeServiceCall(echoUrl, HttpMethod.DELETE).getResponse());
        assertEquals(404, handler.makeServiceCall(echoUrl + "missing", HttpMethod.GET).getStatusCode());
        // With 9 as the method the call returns null instead of a Response.
        assertNull(handler.makeServiceCall(echoUrl, 9));

        // The string is sent verbatim as a POST body, with no X-Test header.
        assertEquals("POST null {\"id\":5}", handler.makePostBodyRequest(echoUrl, "{\"id\":5}").getResponse());
        File upload = folder.newFile("upload.txt");
        Files.write(upload.toPath(), "file content".getBytes(StandardCharsets.UTF_8));
        String uploaded = handler.uploadFile(echoUrl, upload).getResponse();
        // The echoed multipart body must carry a part named "file" with the local file's name and
        // contents.
        assertTrue(uploaded.contains("name=\"file\"; filename=\"upload.txt\""));
        assertTrue(uploaded.contains("file content"));
    }

    @Test
    public void downloadFileFromUrlWritesIntoSavePathAndRefusesANameOutsideIt() throws Exception {
        File savePath = folder.newFolder("videos");
        // DownloadFileFromURL saves under the stored save_path, so the file appears in this
        // folder.
        AppData.saveData(context, "save_path", savePath.getPath());
        List<Integer> progress = new ArrayList<>();
        download("clip.mp4", progress);
        assertEquals(true, result[1]);
        // The last reported progress must be exactly 100.
        assertEquals(Integer.valueOf(100), progress.get(progress.size() - 1));
        // Compares the saved file byte for byte with the served a.mp4.
        assertArrayEquals(Files.readAllBytes(new File(folder.getRoot(), "site/a.mp4").toPath()),
                Files.readAllBytes(new File(savePath, "clip.mp4").toPath()));

        // "../" would resolve to the folder root; the task must report false and leave nothing
        // there.
        download("../escaped.mp4", progress);
        assertEquals(false, result[1]);
        assertFalse(new File(folder.getRoot(), "escaped.mp4").exists());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void imageLoadTaskHandsTheBitmapOrNull() {
        loadImage(SITE + "thumb.png");
        assertEquals(48, ((Bitmap) result[0]).getWidth());

        // An HTML page does not decode as an image, so the callback receives null.
        loadImage(SITE + "page.html");
        assertNull(result[0]);
    }

    @Test
    public void databaseHandlerGetsUpdatesAndDeletesById() {
        DatabaseHandler handler = new DatabaseHandler(context);
        DownloadVideo video = new DownloadVideo();
        video.setName("Clip");
        video.setStatus(1);
        // The id returned by the insert is stored back so later lookups and updates target this
        // row.
        video.setId(handler.addDownloadVideo(video));

        assertEquals("Clip", handler.getDownloadVideo(video.getId()).getName());
        video.setStatus(3);
        // The update returns the affected row count: 1 here, and 0 once the row is deleted.
        assertEquals(1, handler.updateDownloadVideo(video));
        assertEquals(3, handler.getDownloadVideo(video.getId()).getStatus());

        handler.deleteDownloadVideo(video);
        assertTrue(handler.getAllDownloadVideos().isEmpty());
        assertNull(handler.getDownloadVideo(video.getId()));
        assertEquals(0, handler.updateDownloadVideo(video));
    }

    private void requestVideo(String page) {
        // Only the flag is cleared; slot 0 is left as is, because the callback always overwrites
        // it.
        result[1] = null;
        new VideoControl() {
            @Override
            public void onResponse(VideoResponse response) {
                result[0] = response;
                result[1] = true;
            }
        }.makeVideoRequest(context, page);
        // waitUntil fails the test after 20 seconds without a callback.
        waitUntil(() -> result[1] != null);
    }

    private void download(String name, final List<Integer> progress) {
        result[1] = null;
        // Always downloads a.mp4; name is only the target file name under save_path.
        new DownloadFileFromURL(SITE + "a.mp4", context, name) {
            @Override
            public void onDownloading(int percent) {
                progress.add(percent);
            }

            @Override
            public void downloaddComplete(boolean success) {
                result[1] = success;
            }
        }.execute();
        waitUntil(() -> result[1] != null);
    }

    private void loadImage(String url) {
        // The flag alone is cleared; response always sets slot 0, to null when decoding fails.
        result[1] = null;
        new ImageLoadTask(url) {
            @Override
            public void response(Bitmap image) {
                result[0] = image;
                result[1] = true;
            }
        }.execute();
        waitUntil(() -> result[1] != null);
    }
}
