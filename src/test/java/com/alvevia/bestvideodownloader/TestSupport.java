package com.alvevia.bestvideodownloader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import videoservice.VideoService;

/**
 * What the tests share: pages with videos for the video service stand-in, touches, and waiting
 * for work that the app does off the main thread.
 */
class TestSupport {
    static final String SITE = "http://localhost:8089/";

    /** Writes a page with a video for each name, and the video files whose size is given. */
    static void writePage(File folder, String page, String title, String[] videos, int[] sizes) throws IOException {
        StringBuilder html = new StringBuilder("<html><head><title>" + title
                + "</title><meta name=\"author\" content=\"Jane Roe\"></head><body>");
        for (int i = 0; i < videos.length; i++) {
            html.append("<video poster=\"thumb.png\"><source src=\"").append(videos[i])
                    .append("\" label=\"<b>YouTube Video ").append(360 * (i + 1)).append("p</b>\"></video>");
            if (sizes[i] > 0) {
                byte[] bytes = new byte[sizes[i]];
                for (int b = 0; b < bytes.length; b++) {
                    bytes[b] = (byte) (b * 31 + i);
                }
                Files.write(new File(folder, videos[i]).toPath(), bytes);
            }
        }
        Files.write(new File(folder, page).toPath(), (html + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    /** Starts the video service stand-in serving the folder, with a thumbnail in it. */
    static VideoService startService(File folder) throws IOException {
        Files.copy(new File("src/main/res/drawable/ic_launcher.png").toPath(), folder.toPath().resolve("thumb.png"));
        VideoService service = new VideoService(VideoService.PORT, folder);
        service.start();
        return service;
    }

    /** Runs the main looper, with time going on, until the condition holds. */
    static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out");
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 0, 0, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment currentFragment(HomeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
