/*
 * Before each test, two pages are written into a temporary folder, the VideoService is started
 * over that folder at SITE, and a fresh HomeActivity is built. The service is stopped after each
 * test. The helpers at the end act like a user on the Download screen: lookUp types an address,
 * presses Continue and waits for the title, pickFormat clicks a row of the format list, and
 * waitForAlert waits for an alert. Lookups and downloads finish asynchronously, so their results
 * are awaited with waitUntil polls.
 */
package com.alvevia.bestvideodownloader;

import static com.alvevia.bestvideodownloader.TestSupport.SITE;
import static com.alvevia.bestvideodownloader.TestSupport.waitUntil;
import static com.alvevia.bestvideodownloader.TestSupport.writePage;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.db.DatabaseHandler;
import com.alvevia.bestvideodownloader.modal.DownloadMedia;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.util.AppData;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import videoservice.VideoService;

/**
 * Looking up a page, downloading one of its videos, and a link shared into the app, against the
 * video service stand-in serving a folder of pages and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class LookupAndDownloadTest {
    /**
     * The title has 47 characters, more than the 42 the title view shows, so the cut with "..." is
     * exercised.
     */
    private static final String TITLE = "A very long title of a clip that goes on and on";

    @Rule
    public TemporaryFolder site = new TemporaryFolder();

    private VideoService service;
    private HomeActivity activity;

    @Before
    public void setUp() throws Exception {
        // writePage takes parallel arrays of file names and sizes. page.html offers two videos of
        // 3000 and 70000, while gone.html lists missing.mp4 with 0 and serves the server-error
        // case.
        writePage(site.getRoot(), "page.html", TITLE, new String[]{"small.mp4", "large.mp4"}, new int[]{3000, 70000});
        writePage(site.getRoot(), "gone.html", "Gone", new String[]{"missing.mp4"}, new int[]{0});
        service = TestSupport.startService(site.getRoot());
        activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts its own service, so each one is stopped here.
        service.stop();
    }

    @Test
    public void lookUpShowsTheVideoAndItsFormats() {
        lookUp("page.html");
        // The lookup showed a dialog and closed it once the answer arrived.
        assertTrue(ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        // The first 42 characters of the 47-character title, followed by "...".
        assertEquals(TITLE.substring(0, 42) + "...", text(R.id.tvVideoTitle));
        assertEquals("Jane Roe", text(R.id.tvChanel));
        // The service shown is the host of the page address.
        assertEquals("localhost", text(R.id.tvService));
        ListView formats = activity.findViewById(R.id.listView);
        assertEquals(2, formats.getAdapter().getCount());
        // The formats keep page order. downloadSavesTheFileAndItsRecord picks index 1 and receives
        // large.mp4, so 720p is that file.
        assertEquals("360p", ((DownloadMedia) formats.getAdapter().getItem(0)).getText());
        assertEquals("720p", ((DownloadMedia) formats.getAdapter().getItem(1)).getText());
        // The thumbnail arrives separately from the text, so it is awaited on its own.
        waitUntil(() -> ((ImageView) activity.findViewById(R.id.ivThumb)).getDrawable() != null);

        // Clearing the address also hides the result and brings back the help panel.
        activity.findViewById(R.id.ivUrlClear).performClick();
        assertEquals("", text(R.id.etURL));
        assertEquals(View.GONE, activity.findViewById(R.id.layout_select_media_content).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_help).getVisibility());
    }

    @Test
    public void downloadSavesTheFileAndItsRecord() throws Exception {
        grantStorage();
        lookUp("page.html");
        pickFormat(1);
        activity.findViewById(R.id.btnStartDownload).performClick();

        // The done message appears before the record is written, so the database stays empty until
        // OK is pressed.
        AlertDialog done = waitForAlert();
        assertTrue(shadowOf(done).getMessage().toString().startsWith("Your video has been downloaded."));
        // The file is named after the full title, not the shortened one shown on screen, plus
        // ".mp4", inside the stored save folder.
        File file = new File(AppData.getData(activity, "save_path"), TITLE + ".mp4");
        // The bytes must equal large.mp4 exactly, which confirms that pickFormat(1) chose the 720p
        // entry.
        assertArrayEquals(Files.readAllBytes(site.getRoot().toPath().resolve("large.mp4")), Files.readAllBytes(file.toPath()));
        assertTrue(new DatabaseHandler(activity).getAllDownloadVideos().isEmpty());

        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        List<DownloadVideo> videos = new DatabaseHandler(activity).getAllDownloadVideos();
        assertEquals(1, videos.size());
        // Status 2 is the finished code listed on DownloadVideo.
        assertEquals(2, videos.get(0).getStatus());
        assertEquals(TITLE, videos.get(0).getName());
        assertEquals(file.getPath(), videos.get(0).getSavePath());
        // After OK, the address field is cleared.
        assertEquals("", text(R.id.etURL));
    }

    @Test
    public void sharedLinkIsFilledInAndLookedUpOnce() {
        // This is the same intent another app sends when it shares a link as plain text.
        Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, SITE + "page.html");
        activity = Robolectric.buildActivity(HomeActivity.class, share).setup().get();

        assertTrue(ShadowToast.showedToast("Text Received"));
        assertEquals(SITE + "page.html", text(R.id.etURL));
        // incoming_txt is empty once the shared link has been taken, which keeps it from being
        // looked up a second time.
        assertEquals("", AppData.getData(activity, "incoming_txt"));
        waitUntil(() -> !text(R.id.tvVideoTitle).isEmpty());
        assertEquals("Jane Roe", text(R.id.tvChanel));
    }

    @Test
    public void lookUpErrorsGiveTheirToasts() {
        lookUpExpectingToast("", R.string.msg_enter_url);

        // An address with no page behind it gives the URL error, closes the dialog and leaves the
        // result hidden.
        lookUpExpectingToast(SITE + "nothing-here.html", R.string.msg_video_url_error);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_select_media_content).getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, isInternetOn returns false, so even a good page gets the
        // internet error.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        lookUpExpectingToast(SITE + "page.html", R.string.msg_internet_error);
    }

    @Test
    public void startDownloadNeedsALookUpAndAFormat() {
        // With no lookup done there is nothing to download, which is reported as the URL error.
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals(activity.getString(R.string.msg_video_url_error), ShadowToast.getTextOfLatestToast());

        lookUp("page.html");
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals(activity.getString(R.string.msg_select_media_to_download), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void storagePermissionIsAskedForExplainedOrRefused() {
        lookUp("page.html");
        pickFormat(0);
        activity.findViewById(R.id.btnStartDownload).performClick();
        // Without storage granted, the button asks for the permission with request code 22, the
        // same code passed to onRequestPermissionsResult below.
        assertEquals(22, shadowOf(activity).getLastRequestedPermission().requestCode);

        // When a rationale should be shown, a dialog explains first, and only its OK button asks
        // again. asked holds the earlier request so that the new one can be told apart.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        activity.findViewById(R.id.btnStartDownload).performClick();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertTrue(explain.isShowing());
        Object asked = shadowOf(activity).getLastRequestedPermission();
        explain.findViewById(R.id.btnOk).performClick();
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());

        // A denial gives the permission toast and starts no download, so no alert appears.
        activity.onRequestPermissionsResult(22, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.msg_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadStopsWithoutSpaceAndReportsAServerError() {
        grantStorage();
        // onStartDownloadVideo is called directly with a hand-built record whose size exceeds the
        // free space of the save folder here, so the not-enough-space toast comes without any
        // fetch.
        DownloadVideo video = new DownloadVideo();
        video.setSavePath(AppData.getData(activity, "save_path") + "/big.mp4");
        video.setSize("5242880");
        video.setVideoURL(SITE + "large.mp4");
        video.setFileName("big.mp4");
        activity.onStartDownloadVideo(video);
        assertEquals(activity.getString(R.string.msg_not_enough_space), ShadowToast.getTextOfLatestToast());

        // gone.html offers missing.mp4, and the failed download of it is reported in an alert.
        lookUp("gone.html");
        pickFormat(0);
        activity.findViewById(R.id.btnStartDownload).performClick();
        assertEquals("We are unable to download some videos containing music.",
                shadowOf(waitForAlert()).getMessage().toString());
    }

    private void lookUp(String page) {
        ((EditText) activity.findViewById(R.id.etURL)).setText(SITE + page);
        activity.findViewById(R.id.btnContinue).performClick();
        // The title text being set is the sign that the lookup answer has been shown.
        waitUntil(() -> !text(R.id.tvVideoTitle).isEmpty());
    }

    private void lookUpExpectingToast(String url, int message) {
        // Resetting first makes the wait below see only the toast from this lookup.
        ShadowToast.reset();
        ((EditText) activity.findViewById(R.id.etURL)).setText(url);
        activity.findViewById(R.id.btnContinue).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(message), ShadowToast.getTextOfLatestToast());
    }

    private void pickFormat(int position) {
        ListView formats = activity.findViewById(R.id.listView);
        // The row is clicked by position with no view, and the same value serves as the row id.
        formats.performItemClick(null, position, position);
    }

    private void grantStorage() {
        // The permissions are granted on the application, so checks made from the activity pass.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private AlertDialog waitForAlert() {
        // This returns as soon as any alert exists, so an earlier alert from the same test would
        // satisfy it at once.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
