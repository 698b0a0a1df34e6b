/*
 * Opens HomeActivity's video list over rows inserted straight into DatabaseHandler. It checks
 * newest-first order, the help view, what tapping a row does, thumbnails on reused view holders,
 * and swipe with undo. setUp serves a temporary folder, where startService puts thumb.png, so row
 * thumbnails load from SITE. Rows must be saved before openList, which fills the list and help
 * fields. Taps and swipes are sent as MotionEvents to the RecyclerView at a row's vertical centre.
 */
package com.alvevia.bestvideodownloader;

import static com.alvevia.bestvideodownloader.TestSupport.SITE;
import static com.alvevia.bestvideodownloader.TestSupport.tap;
import static com.alvevia.bestvideodownloader.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.adapter.DownloadVideoAdapter;
import com.alvevia.bestvideodownloader.db.DatabaseHandler;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.util.AppData;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import videoservice.VideoService;

/**
 * The list of saved downloads: newest first, playing a finished one, and swiping one away.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoListTest {

    /**
     * The folder the video service serves; it is also where wide.png is copied for the thumbnail
     * test.
     */
    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    private VideoService service;
    private HomeActivity activity;
    private RecyclerView list;
    private View help;

    @Before
    public void setUp() throws Exception {
        service = TestSupport.startService(site.getRoot());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        service.stop();
    }

    @Test
    public void listShowsSavedVideosNewestFirstAndPlaysAFinishedOne() throws Exception {
        // A real file under save_path, so a finished row has something to play; both rows point at
        // it.
        File file = new File(AppData.getData(activity, "save_path"), "first.mp4");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        // Status 2 rows play and status 1 rows show the downloading toast, as these tests check.
        save("First clip", 2, file.getPath());
        save("Second clip", 2, file.getPath());
        openList();

        assertEquals(View.GONE, help.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        DownloadVideoAdapter.MyViewHolder first = (DownloadVideoAdapter.MyViewHolder) list.findViewHolderForAdapterPosition(0);
        // Position 0 holds the row saved last, so the list runs newest first.
        assertEquals("Second clip", first.tvVideoTitle.getText().toString());
        assertEquals("Jane Roe", first.tvChanel.getText().toString());
        assertEquals("localhost", first.tvService.getText().toString());
        // Thumbnails load asynchronously from SITE, so this waits until one is set.
        waitUntil(() -> first.ivThumb.getDrawable() != null);

        tapRow(1);
        // Row 1 is the first clip, finished and with its file present. Tapping it must start a
        // video viewer through the app's content provider, with read permission granted.
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals("com.alvevia.bestvideodownloader.provider", play.getData().getAuthority());
        assertTrue((play.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(play.getData().getPath().endsWith(file.getPath()));
    }

    @Test
    public void recycledRowShowsOnlyItsOwnThumbnail() throws Exception {
        // The widths tell the images apart: wide.png decodes 96 pixels wide and thumb.png 48.
        Files.copy(new File("src/main/res/drawable/ic_info.png").toPath(), site.getRoot().toPath().resolve("wide.png"));
        DownloadVideo narrow = new DownloadVideo();
        narrow.setThumb(SITE + "thumb.png");
        DownloadVideo wide = new DownloadVideo();
        wide.setThumb(SITE + "wide.png");
        DownloadVideoAdapter adapter = new DownloadVideoAdapter(Arrays.asList(narrow, wide));
        // Both holders come straight from the adapter with a bare FrameLayout parent, with no
        // RecyclerView involved.
        DownloadVideoAdapter.MyViewHolder recycled = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        DownloadVideoAdapter.MyViewHolder other = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(recycled, 1);
        waitUntil(() -> thumbWidth(recycled) == 96);

        // Rebinding to another row must drop the old bitmap at once and show the loading spinner.
        adapter.onBindViewHolder(recycled, 0);
        assertNull(recycled.ivThumb.getDrawable());
        assertEquals(View.VISIBLE, recycled.progressBarLoading.getVisibility());
        // Both thumbnails now load at the same time into different holders.
        adapter.onBindViewHolder(other, 0);
        adapter.onBindViewHolder(recycled, 1);
        waitUntil(() -> thumbWidth(other) == 48);
        // Once the other holder has its 48-pixel image, the reused holder must still show its own
        // 96-pixel one.
        assertEquals(96, thumbWidth(recycled));
    }

    @Test
    public void emptyListShowsTheHelp() {
        // With no saved rows the help layout is visible and the list is empty.
        openList();
        assertEquals(View.VISIBLE, help.getVisibility());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void missingFileAndUnfinishedVideoGiveTheirToasts() {
        // Status 2 but no file was ever written, so tapping it gives the file-moved toast; the
        // running row is newest and sits at position 0.
        save("Gone", 2, new File(AppData.getData(activity, "save_path"), "gone.mp4").getPath());
        save("Running", 1, "");
        openList();

        tapRow(1);
        assertEquals(activity.getString(R.string.msg_file_moved), ShadowToast.getTextOfLatestToast());
        tapRow(0);
        assertEquals(activity.getString(R.string.msg_video_is_downloading), ShadowToast.getTextOfLatestToast());
        // Neither tap may start an activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void swipeRemovesARowAndUndoPutsItBack() {
        // Empty save paths suffice, since neither row is tapped; the swipe targets "Swiped" at
        // position 0.
        save("Kept", 2, "");
        save("Swiped", 2, "");
        openList();

        View row = list.findViewHolderForAdapterPosition(0).itemView;
        float y = row.getY() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        // Presses at x = 10, moves in 20-pixel steps across the full width, and lifts after 400
        // ms, far enough to count as a swipe.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int x = 30; x <= list.getWidth(); x += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + x, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // The row leaves the database asynchronously, so this polls until one remains.
        waitUntil(() -> new DatabaseHandler(activity).getAllDownloadVideos().size() == 1);
        assertEquals("Kept", new DatabaseHandler(activity).getAllDownloadVideos().get(0).getName());
        // The snackbar shows after the swipe completes, so this waits for its text view.
        waitUntil(() -> activity.findViewById(R.id.snackbar_text) != null);
        assertEquals("Video is removed!", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());

        // Undo puts the row back, and it appears at the top again and in the adapter.
        activity.findViewById(R.id.snackbar_action).performClick();
        List<DownloadVideo> videos = new DatabaseHandler(activity).getAllDownloadVideos();
        assertEquals(2, videos.size());
        assertEquals("Swiped", videos.get(0).getName());
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Every saved row gets the same channel, service and served thumbnail; only name, status and
     * path vary.
     */
    private void save(String name, int status, String savePath) {
        DownloadVideo video = new DownloadVideo();
        video.setName(name);
        video.setChannel("Jane Roe");
        video.setService("localhost");
        video.setThumb(SITE + "thumb.png");
        video.setStatus(status);
        video.setSavePath(savePath);
        new DatabaseHandler(activity).addDownloadVideo(video);
    }

    private static int thumbWidth(DownloadVideoAdapter.MyViewHolder holder) {
        Drawable thumb = holder.ivThumb.getDrawable();
        // Returns 0 when no bitmap is set yet, so waits on a width keep polling.
        return thumb instanceof BitmapDrawable ? ((BitmapDrawable) thumb).getBitmap().getWidth() : 0;
    }

    private void openList() {
        tap(activity.findViewById(R.id.ivVideoList));
        View screen = TestSupport.currentFragment(activity).getView();
        list = screen.findViewById(R.id.recycler_view);
        help = screen.findViewById(R.id.layout_help);
        // Waits until rows are laid out, or passes at once when the list is empty.
        waitUntil(() -> list.getAdapter().getItemCount() == 0 || list.getChildCount() > 0);
    }

    private void tapRow(int position) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
        // A 50 ms press and release at one point reads as a click on that row.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, y, 0));
    }
}
