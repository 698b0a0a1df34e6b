/*
 * Main screen of the app. It hosts a five-button bottom bar that swaps fragments in one container,
 * and it checks storage permissions before it starts a video download. Each button's touch-down
 * shows the pressed icon. Its touch-up resets all buttons, highlights the chosen one and loads
 * that button's fragment through loadFragment, which reuses back-stack entries by tag. A download
 * runs from onStartDownloadVideo through a permission check to downloadVideo. When permission must
 * be asked first, onRequestPermissionsResult resumes it from the stored downloadVideo field. Text
 * shared to the app and a folder picked in the file picker are saved through AppData under
 * "incoming_txt" and "save_path".
 */
package com.alvevia.bestvideodownloader;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.alvevia.bestvideodownloader.db.DatabaseHandler;
import com.alvevia.bestvideodownloader.dialog.PermissionExplainDialog;
import com.alvevia.bestvideodownloader.events.DownloadFragmentEvents;
import com.alvevia.bestvideodownloader.events.HomeActivityEvents;
import com.alvevia.bestvideodownloader.events.SettingsFragmentEvents;
import com.alvevia.bestvideodownloader.events.VideoListFragmentEvents;
import com.alvevia.bestvideodownloader.fragment.BrowseFragment;
import com.alvevia.bestvideodownloader.fragment.DownloadFragment;
import com.alvevia.bestvideodownloader.fragment.InfoFragment;
import com.alvevia.bestvideodownloader.fragment.SettingsFragment;
import com.alvevia.bestvideodownloader.fragment.VideoListFragment;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.task.DownloadTask;
import com.alvevia.bestvideodownloader.util.AppData;
import com.alvevia.bestvideodownloader.util.AppDialog;
import com.alvevia.bestvideodownloader.util.AppRater;
import com.alvevia.bestvideodownloader.util.MyDevice;
import com.alvevia.bestvideodownloader.util.MyToasts;
import com.nononsenseapps.filepicker.FilePickerActivity;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.AutoInterstitialPreferences;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;

import java.io.File;
import java.util.ArrayList;

public class HomeActivity extends AppCompatActivity implements HomeActivityEvents {
    private final String TAG = "HomeActivity";

    private ImageView ivBrowse;
    private ImageView ivDownload;
    private ImageView ivVideoList;
    private ImageView ivSettings;
    private ImageView ivInfo;

    /**
     * Request code passed by requestPermission and matched in onRequestPermissionsResult to
     * recognise the answer; results with any other code are ignored.
     */
    private final int MY_PERMISSIONS_REQUEST_STORAGE  = 22;

    /**
     * Last video handed to onStartDownloadVideo. It is kept because the permission answer arrives
     * later in a separate callback that needs it. It is null until the first download request.
     */
    private DownloadVideo downloadVideo;

    private Banner startAppBanner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //StartApp
        StartAppSDK.init(this, getResources().getString(R.string.startapp_app_id), true);
        // Ad SDK setup runs before the layout is inflated. Automatic interstitials are spaced at
        // least 60 seconds apart.
        StartAppAd.disableSplash();
        StartAppAd.setAutoInterstitialPreferences( new AutoInterstitialPreferences().setSecondsBetweenAds(60));
        //StartApp Ends

        AppRater.app_launched(this);
        // The layout must be set before initComponents, because findViewById returns nothing until
        // the view hierarchy exists.
        setContentView(R.layout.activity_home);
        initData();
        initComponents();
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();

        // Only a text/plain send intent is handled. A normal launch carries a different action and
        // skips this block.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                handleSendText(intent); // Handle text being sent
            }
        }

        //StartApp
        startAppBanner = (Banner) findViewById(R.id.startAppBanner);

        //Start App Ends
    }
    /**
     * Stores shared text for later use. A send intent without EXTRA_TEXT stores nothing and shows
     * no toast.
     */
    private void handleSendText(Intent intent) {
        String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
        if (sharedText != null) {
            AppData.saveData(this, "incoming_txt", sharedText);
            Toast.makeText(this, "Text Received", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Sets a default download folder only when no "save_path" has been saved yet, so a folder
     * chosen in settings is never overwritten here.
     */
    private void initData() {
        if (AppData.getData(this, "save_path").isEmpty()) {
            // The default is a "Video Downloader" folder inside the public Downloads directory of
            // external storage.
            File file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "Video Downloader");

            if (file != null) {
                AppData.saveData(this, "save_path", file.toString());
            }

            // mkdirs also creates any missing parent directories; an existing folder is left
            // untouched.
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    private void initComponents() {
        ivBrowse = (ImageView) findViewById(R.id.ivBrowse);
        ivDownload = (ImageView) findViewById(R.id.ivDownload);
        ivVideoList = (ImageView) findViewById(R.id.ivVideoList);
        ivSettings = (ImageView) findViewById(R.id.ivSettings);
        ivInfo = (ImageView) findViewById(R.id.ivInfo);

        // Returning true consumes the gesture so the view keeps receiving it up to ACTION_UP.
        // Other actions such as ACTION_MOVE reach the listener but change nothing. The four
        // listeners below follow the same pattern.
        ivBrowse.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onBrowseTouchDown();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onBrowseTouchUp();
                }

                return true;
            }
        });

        ivDownload.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onDownloadTouchDown();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onDownloadTouchUp();
                }

                return true;
            }
        });

        ivVideoList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onVideoListTouchDown();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onVideoListTouchUp();
                }

                return true;
            }
        });

        ivSettings.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onSettingsTouchDown();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onSettingsTouchUp();
                }

                return true;
            }
        });

        ivInfo.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    onInfoTouchDown();
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    onInfoTouchUp();
                }

                return true;
            }
        });

        // Selects the download tab at startup, making the download screen the first fragment on
        // the back stack.
        onDownloadTouchUp();
    }

    /**
     * Touch-up is the real selection. It clears every button, marks this one with the pressed
     * background and normal icon, then shows its fragment.
     */
    private void onBrowseTouchUp() {
        resetBottomBar();

        ivBrowse.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivBrowse.setImageResource(R.drawable.ic_world);

        // Padding is reapplied after setBackgroundResource, because setting a background drawable
        // can replace the view's padding with the drawable's own.
        setPaddingToToolbarImages();
        loadBrowseFragment();
    }

    /**
     * Touch-down only swaps the icon for pressed feedback; the fragment switch waits for the
     * finger to lift.
     */
    private void onBrowseTouchDown() {
        ivBrowse.setImageResource(R.drawable.ic_world_pressed);
        setPaddingToToolbarImages();
    }

    private void onDownloadTouchUp() {
        resetBottomBar();

        ivDownload.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivDownload.setImageResource(R.drawable.ic_download);

        setPaddingToToolbarImages();
        loadDownloadFragment();
    }

    private void onDownloadTouchDown() {
        ivDownload.setImageResource(R.drawable.ic_download_pressed);
        setPaddingToToolbarImages();

    }

    /**
     * Public through HomeActivityEvents, so code holding that interface can switch to the
     * video-list tab and highlight its button.
     */
    @Override
    public void onVideoListTouchUp() {
        resetBottomBar();

        ivVideoList.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivVideoList.setImageResource(R.drawable.ic_video_list);

        setPaddingToToolbarImages();
        loadVideoListFragment();
    }

    public void onVideoListTouchDown() {
        ivVideoList.setImageResource(R.drawable.ic_video_list_pressed);
        setPaddingToToolbarImages();
    }

    private void onSettingsTouchUp() {
        resetBottomBar();

        ivSettings.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivSettings.setImageResource(R.drawable.ic_setings);

        setPaddingToToolbarImages();
        loadSettingsFragment();
    }

    private void onSettingsTouchDown() {
        ivSettings.setImageResource(R.drawable.ic_setings_pressed);
        setPaddingToToolbarImages();
    }

    private void onInfoTouchUp() {
        resetBottomBar();

        ivInfo.setBackgroundResource(R.drawable.toolbar_btn_background_pressed);
        ivInfo.setImageResource(R.drawable.ic_info);

        setPaddingToToolbarImages();
        loadInfoFragment();
    }

    private void onInfoTouchDown() {
        ivInfo.setImageResource(R.drawable.ic_info_pressed);
    }

    /**
     * Returns all five buttons to the selector background. The caller then sets the pressed
     * background on the one being selected.
     */
    private void resetBottomBar() {
        ivBrowse.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivDownload.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivVideoList.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivSettings.setBackgroundResource(R.drawable.selector_toolbar_btn);
        ivInfo.setBackgroundResource(R.drawable.selector_toolbar_btn);
        setPaddingToToolbarImages();
    }

    private void setPaddingToToolbarImages() {
        int padding = getToolbarImagePadding();
        ivBrowse.setPadding(padding, padding, padding, padding);
        ivDownload.setPadding(padding, padding, padding, padding);
        ivVideoList.setPadding(padding, padding, padding, padding);
        ivSettings.setPadding(padding, padding, padding, padding);
        ivInfo.setPadding(padding, padding, padding, padding);
    }

    /**
     * Converts 16dp to pixels, rounded to nearest. For example, at density 1.5 this gives
     * 16*1.5+0.5 = 24.5, cast to 24 px. At density 2.625 it gives 42.5, cast to 42 px.
     */
    private int getToolbarImagePadding() {
        Resources r = getResources();

        float padding = 16;

        float px = padding * r.getDisplayMetrics().density + 0.5f;

        return (int) px;
    }

    /**
     * Entry point for starting a download. The video is remembered first so the permission
     * callback can still reach it if a request dialog must be shown.
     */
    @Override
    public void onStartDownloadVideo(DownloadVideo downloadVideo) {
        this.downloadVideo = downloadVideo;

        int readExternalStoragePermissionStatus = ContextCompat
                .checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        boolean readPermissionGranted = readExternalStoragePermissionStatus == PackageManager.PERMISSION_GRANTED;


        int writeExternalStoragePermissionStatus = ContextCompat
                .checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        boolean writePermissionGranted = writeExternalStoragePermissionStatus == PackageManager.PERMISSION_GRANTED;

        if (readPermissionGranted && writePermissionGranted) {
            downloadVideo(downloadVideo);
        } else {
            // The platform reports a rationale as due after an earlier denial that did not block
            // future prompts. In that case an explanation dialog runs first and its OK button
            // issues the request. Otherwise the system prompt appears directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale
                    (this, Manifest.permission.READ_EXTERNAL_STORAGE)
                    || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

               new PermissionExplainDialog(this) {
                   @Override
                   public void onOkClicked() {
                        dismiss();
                        HomeActivity.this.requestPermission();
                   }
               }.showMessageDialog();

                Log.i(TAG, "Explain for the permission");
            } else {
                requestPermission();
            }
        }
    }

    /**
     * Checks free space at the save path, then runs the download in a DownloadTask. On success,
     * the video is stored in the database only after the user confirms the dialog.
     */
    private void downloadVideo(final DownloadVideo video) {
        try {
            File externalFilesDir = new File(video.getSavePath());
            float megabytesAvailable = MyDevice.megabytesAvailable(externalFilesDir);
            // The size string is treated as bytes and converted to megabytes. For example,
            // "52428800" gives 50.0 MB, and the download stops with a toast if that is not below
            // the free megabytes.
            float mFileSize = (Float.parseFloat(video.getSize()) / 1024) / 1024;

            if (mFileSize >= megabytesAvailable) {
                MyToasts.showMessage(this, MyToasts.Message.NOT_ENOUGH_SPACE);
                return;
            }

        } catch (Exception e) {
            // If parsing or the space query throws (for example, a non-numeric size), the error is
            // logged and execution continues to the download without the space check.
            Log.e(TAG, "Unable to convert storage size or file size:" + e);
        }

        new DownloadTask(this, video.getVideoURL(), video.getFileName()) {
            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // A non-null task result is taken as a failure and only shows a message. A null
                // result is taken as success.
                if (result != null) {
                    AppDialog.showMsgDialog(HomeActivity.this, "We are unable to download some videos containing music."
                            , new AppDialog.DialogEvent() {
                        @Override
                        protected void onPositiveClicked() {

                        }
                    });
                } else {
                    AppDialog.showMsgDialog(HomeActivity.this
                            , "Your video has been downloaded. Go to video list page or check the download directory to watch the video."
                            , new AppDialog.DialogEvent() {
                        @Override
                        protected void onPositiveClicked() {
                            // On confirmation, the video is saved with status 2 and receives the
                            // database id returned by addDownloadVideo. The download screen is
                            // then told to clear its input, but only if it is the visible
                            // fragment.
                            video.setStatus(2);
                            DatabaseHandler databaseHandler = new DatabaseHandler(HomeActivity.this);
                            long id = databaseHandler.addDownloadVideo(video);

                            video.setId(id);

                            if (HomeActivity.this.getCurrentFragment() instanceof DownloadFragmentEvents) {
                                DownloadFragmentEvents event = (DownloadFragmentEvents) HomeActivity.this.getCurrentFragment();
                                event.onClearPressed();
                            }
                        }
                    });
                }

            }
        }.execute();
    }


    /*
    * Required permissions: READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE
    * */

    private void requestPermission() {
        // Both storage permissions are asked for in one prompt. The answer comes back in
        // onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_STORAGE.
        ActivityCompat.requestPermissions(HomeActivity.this,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE
                        ,Manifest.permission.WRITE_EXTERNAL_STORAGE}
                ,MY_PERMISSIONS_REQUEST_STORAGE);
    }

    /**
     * Forwards completion only when the video list is the visible fragment. Otherwise the notice
     * is dropped here.
     */
    @Override
    public void onVideoDownloadComplete() {
        if (getCurrentFragment() instanceof VideoListFragmentEvents) {
            VideoListFragmentEvents event = (VideoListFragmentEvents) getCurrentFragment();
            event.onVideoDownloadComplete();
        }
    }

    /**
     * Does nothing if the browse screen is already showing. Otherwise it passes an existing tagged
     * instance to loadFragment, or a new one if none exists. The four loaders below work the same
     * way with their own tags.
     */
    @Override
    public void loadBrowseFragment() {
        if (!(getCurrentFragment() instanceof BrowseFragment)) {
            Fragment browseFragment = getSupportFragmentManager().
                    findFragmentByTag("browse_fragment");
            loadFragment((browseFragment == null) ? new BrowseFragment() : browseFragment
                    , "browse_fragment");
        }
    }

    @Override
    public void loadDownloadFragment() {
        if (!(getCurrentFragment() instanceof DownloadFragment)) {
            Fragment downloadFragment = getSupportFragmentManager().
                    findFragmentByTag("download_fragment");

            loadFragment((downloadFragment == null) ? new DownloadFragment() : downloadFragment
                    , "download_fragment");
        }
    }

    @Override
    public void loadVideoListFragment() {
        if (!(getCurrentFragment() instanceof VideoListFragment)) {
            Fragment videoListFragment = getSupportFragmentManager().
                    findFragmentByTag("video_list_fragment");

            loadFragment((videoListFragment == null) ? new VideoListFragment() : videoListFragment
                    , "video_list_fragment");
        }
    }

    @Override
    public void loadSettingsFragment() {
        if (!(getCurrentFragment() instanceof SettingsFragment)) {
            Fragment settingsFragment = getSupportFragmentManager().
                    findFragmentByTag("settings_fragment");

            loadFragment((settingsFragment == null) ? new SettingsFragment() : settingsFragment
                    , "settings_fragment");
        }
    }

    @Override
    public void loadInfoFragment() {
        if (!(getCurrentFragment() instanceof InfoFragment)) {
            Fragment infoFragment = getSupportFragmentManager().
                    findFragmentByTag("info_fragment");

            loadFragment((infoFragment == null) ? new InfoFragment() : infoFragment
                    , "info_fragment");
        }
    }

    /**
     * Any successful result is treated as a folder choice, since requestCode is not checked. With
     * multiple selection, only the first item is used: from ClipData on Jelly Bean and later, and
     * from the picker's EXTRA_PATHS list on older versions.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    ClipData clip = data.getClipData();

                    if (clip != null && clip.getItemCount() > 0) {
                        Uri uri = clip.getItemAt(0).getUri();
                        notifyFileSelectionToSettings(uri);
                    }
                } else {
                    ArrayList<String> paths = data.getStringArrayListExtra(FilePickerActivity.EXTRA_PATHS);
                    if (paths != null) {
                        // Only the first selected path is used
                        for (String path : paths) {
                            Uri uri = Uri.parse(path);
                            notifyFileSelectionToSettings(uri);
                            break;
                        }
                    }
                }
            } else {
                Uri uri = data.getData();
                notifyFileSelectionToSettings(uri);
            }
        }
    }

    /**
     * Appends the app's folder name to the chosen directory. For example,
     * /storage/emulated/0/Movies becomes /storage/emulated/0/Movies/Video Downloader. The result
     * is saved as the new download path, and the settings screen is updated if it is visible. The
     * folder is not created here.
     */
    private void notifyFileSelectionToSettings(Uri uri) {
        String filePath = MyDevice.uriToFilePath(uri);
        filePath += File.separator + "Video Downloader";
        AppData.saveData(this, "save_path", filePath);

        if (getCurrentFragment() instanceof SettingsFragmentEvents) {
            ((SettingsFragmentEvents)getCurrentFragment()).onFileSelected(filePath);
        }
    }

    /**
     * popBackStackImmediate(tag, 0) pops every entry above the one named tag, leaving it on top,
     * and returns true if such an entry exists. For example, after download, browse, then
     * settings, choosing download pops settings and browse. Only when no entry has the tag is the
     * fragment added to the container and pushed under that tag.
     */
    private void loadFragment(Fragment fragment, String tag) {
        if (!getSupportFragmentManager().popBackStackImmediate(tag, 0)) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(tag);
            fragmentTransaction.commit();
        }
    }

    /**
     * Gives the fragment most recently added to the container. The loaders and event forwarders
     * use it to tell which screen is visible.
     */
    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Back closes the activity at once instead of popping the fragment back stack.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void initFullScreenAd() {

    }

    /**
     * On a grant, resumes the download stored by onStartDownloadVideo. If no video was stored, a
     * URL error toast is shown. A denial only logs and shows a toast.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_STORAGE: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.i(TAG, "RequestPermissionsResult: ermission granted");

                    if (downloadVideo != null) {
                        downloadVideo(downloadVideo);
                    } else {
                        MyToasts.showMessage(this, MyToasts.Message.VIDEO_URL_ERROR);
                    }
                } else {
                    Log.i(TAG, "RequestPermissionsResult:Permission denied");
                    MyToasts.showMessage(this, MyToasts.Message.PERMISSION_DENIED);
                }
                return;
            }
        }
    }

    /**
     * Lets holders of the HomeActivityEvents interface reach this Activity itself, for example as
     * a Context.
     */
    @Override
    public Activity getHomeActivity() {
        return HomeActivity.this;
    }
}
