/*
 * Drives HomeActivity through its settings and info fragments and checks the rate prompt.
 * Robolectric shadows capture started intents, toasts and dialogs instead of launching other apps.
 * Each test builds its own activity, switches fragments with tap, and reads the shown one through
 * currentFragment. The rate-prompt state lives in the "apprater" preferences, which the last test
 * seeds before each build and reads at the end.
 */
package com.alvevia.bestvideodownloader;

import static com.alvevia.bestvideodownloader.TestSupport.currentFragment;
import static com.alvevia.bestvideodownloader.TestSupport.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.util.AppData;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Settings and Info screens, and the prompt to rate the app.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsInfoAndRaterTest {

    @Test
    public void settingsShowsThePathAndTakesAFolderFromThePicker() {
        // setup takes the activity through create, start and resume, so the fragment container is
        // live.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(activity.findViewById(R.id.ivSettings));
        View screen = currentFragment(activity).getView();
        TextView path = screen.findViewById(R.id.tvBrowse);
        // The path label shows whatever save_path currently holds.
        assertEquals(AppData.getData(activity, "save_path"), path.getText().toString());
        Spinner sites = screen.findViewById(R.id.spinnerSite);
        // The site spinner holds three entries, with the one asserted first.
        assertEquals(3, sites.getAdapter().getCount());
        assertEquals("Dailymotion", sites.getAdapter().getItem(0).toString());

        screen.findViewById(R.id.btnChangePath).performClick();
        // Change Path starts FilePickerActivity for a result, with the mode extra set to 1.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(FilePickerActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(1, pick.getIntExtra("nononsense.intent.MODE", -1));

        // Storage permissions are granted so the picker can list and return a directory.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The picker is run with the very intent the activity sent, and pressing OK returns its
        // current directory.
        Activity picker = Robolectric.buildActivity(FilePickerActivity.class, pick).setup().get();
        picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Hands the picker's result to the activity as if it had returned.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        // Both the stored save_path and the label must switch to "Video Downloader" under external
        // storage.
        String chosen = new File(Environment.getExternalStorageDirectory(), "Video Downloader").getPath();
        assertEquals(chosen, AppData.getData(activity, "save_path"));
        assertEquals(chosen, path.getText().toString());
    }

    @Test
    public void infoRatesSharesAndLikes() {
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        tap(activity.findViewById(R.id.ivInfo));
        View screen = currentFragment(activity).getView();

        // With activity checks off, Rate starts the market URI even though nothing resolves it.
        screen.findViewById(R.id.tvRate).performClick();
        assertEquals("market://details?id=com.alvevia.bestvideodownloader",
                shadowOf(activity).getNextStartedActivity().getDataString());
        Intent store = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.alvevia.bestvideodownloader"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new ResolveInfo());
        // With checks on, only resolvable intents start, and the registered web store address is
        // the intent this click starts.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        screen.findViewById(R.id.tvRate).performClick();
        assertEquals(store.getDataString(), shadowOf(activity).getNextStartedActivity().getDataString());
        // Checks are turned off again so later clicks start their intents without registered
        // handlers.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        // With no text/plain share handler known, Share opens a web sharer address.
        screen.findViewById(R.id.tvShare).performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString()
                .startsWith("https://www.facebook.com/sharer/sharer.php?u="));

        // Registers a share handler under that package for text/plain ACTION_SEND, so Share now
        // targets it directly.
        ResolveInfo facebook = new ResolveInfo();
        facebook.activityInfo = new ActivityInfo();
        facebook.activityInfo.name = "com.facebook.composer.shareintent.ImplicitShareIntentHandler";
        facebook.activityInfo.applicationInfo = new ApplicationInfo();
        facebook.activityInfo.applicationInfo.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), facebook);
        screen.findViewById(R.id.tvShare).performClick();
        Intent shared = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shared.getComponent().getPackageName());
        assertEquals(Intent.ACTION_SEND, shared.getAction());

        // Like must request exactly one more ad, read from the running counter.
        int ads = StartAppAd.getAdsRequested();
        screen.findViewById(R.id.tvLike).performClick();
        assertEquals(ads + 1, StartAppAd.getAdsRequested());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes Share show the internet error toast and start nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        screen.findViewById(R.id.tvShare).performClick();
        assertEquals(activity.getString(R.string.msg_internet_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Each setup counts one launch, so the seeded 5 becomes 6, 7 and 8 over the first three
     * builds; a first-launch date of 1 ms lies far in the past.
     */
    @Test
    public void ratePromptComesOnceEnoughLaunchesAndDaysHavePassed() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE);
        prefs.edit().putLong("launch_count", 5).putLong("date_firstlaunch", 1).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        // No prompt at this launch although the first launch is long past.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A first-launch date of now keeps the prompt away on the next launch.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis()).commit();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // An old date again, on the third launch, brings the prompt up.
        prefs.edit().putLong("date_firstlaunch", 1).commit();
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).setup().get();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(prompt.isShowing());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button click posted, so the market intent has started.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("market://details?id=com.alvevia.bestvideodownloader",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());

        // Clears the remembered dialog so the next check sees only a new one.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(HomeActivity.class).setup();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The count stays 8: the launch after the prompt was accepted was not counted.
        assertEquals(8, prefs.getLong("launch_count", 0));
    }
}
