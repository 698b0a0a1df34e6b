/*
 * Robolectric tests that build a fresh HomeActivity through setup and check its start state, its
 * bottom tabs and the Browse screen. TestSupport's touch, tap and currentFragment drive or read
 * the activity without a device. A pressed tab is recognized by the drawable resource its view was
 * created from.
 */
package com.alvevia.bestvideodownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.alvevia.bestvideodownloader.TestSupport.currentFragment;
import static com.alvevia.bestvideodownloader.TestSupport.touch;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.MotionEvent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.alvevia.bestvideodownloader.fragment.BrowseFragment;
import com.alvevia.bestvideodownloader.fragment.DownloadFragment;
import com.alvevia.bestvideodownloader.fragment.InfoFragment;
import com.alvevia.bestvideodownloader.fragment.SettingsFragment;
import com.alvevia.bestvideodownloader.fragment.VideoListFragment;
import com.alvevia.bestvideodownloader.util.AppData;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startStoresDefaultSavePathAndShowsDownloadTab() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();

        // The default save folder is "Video Downloader" inside the public Downloads directory.
        // Start must both store its path under save_path and create the folder.
        File expected = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), "Video Downloader");
        assertEquals(expected.toString(), AppData.getData(activity, "save_path"));
        assertTrue(expected.isDirectory());
        assertTrue(currentFragment(activity) instanceof DownloadFragment);
        // The Download tab is shown as current through its pressed background resource, while the
        // loop below checks each tab's pressed icon.
        assertEquals(R.drawable.toolbar_btn_background_pressed,
                shadowOf(((ImageView) activity.findViewById(R.id.ivDownload)).getBackground()).getCreatedFromResId());
        // Start counts as one launch in the rating prompt's counter, which is kept in the apprater
        // preferences.
        assertEquals(1, activity.getSharedPreferences("apprater", 0).getLong("launch_count", 0));
    }

    @Test
    public void eachTabShowsItsScreenAndBringsBackOneOpenedBefore() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // These three arrays are parallel: entry i of each belongs to the same tab, so they must
        // keep the same order and length.
        int[] tabs = {R.id.ivBrowse, R.id.ivVideoList, R.id.ivSettings, R.id.ivInfo, R.id.ivDownload};
        int[] pressedIcons = {R.drawable.ic_world_pressed, R.drawable.ic_video_list_pressed,
                R.drawable.ic_setings_pressed, R.drawable.ic_info_pressed, R.drawable.ic_download_pressed};
        Class<?>[] screens = {BrowseFragment.class, VideoListFragment.class, SettingsFragment.class,
                InfoFragment.class, DownloadFragment.class};

        for (int i = 0; i < tabs.length; i++) {
            ImageView tab = activity.findViewById(tabs[i]);
            // The pressed icon must already show on ACTION_DOWN, before the screen changes on
            // ACTION_UP.
            touch(tab, MotionEvent.ACTION_DOWN);
            assertEquals(pressedIcons[i], shadowOf(tab.getDrawable()).getCreatedFromResId());
            touch(tab, MotionEvent.ACTION_UP);
            // Idling the main looper lets the fragment change finish before the current fragment
            // is read.
            shadowOf(activity.getMainLooper()).idle();
            assertTrue(screens[i].isInstance(currentFragment(activity)));
        }
        // The Download screen was opened at the start, so it is brought back, not added again.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Tapping Settings, which was already opened in the loop, adds an entry and takes the back
        // stack from 1 to 2.
        touch(activity.findViewById(R.id.ivSettings), MotionEvent.ACTION_UP);
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(currentFragment(activity) instanceof SettingsFragment);

        // Back from here finishes the activity rather than returning to an earlier screen, even
        // with two back stack entries.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void browseOpensItsStartPageWithJavaScriptAndKeepsLinksInside() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TestSupport.tap(activity.findViewById(R.id.ivBrowse));

        WebView webView = currentFragment(activity).getView().findViewById(R.id.webview);
        // This reads the URL the WebView was asked to load, so it checks the start page without a
        // page actually being fetched.
        assertEquals("http://www.dailymotion.com/in", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // A WebViewClient set on the view makes link clicks load inside this WebView rather than
        // being handed to another app.
        assertNotNull(shadowOf(webView).getWebViewClient());
    }
}
