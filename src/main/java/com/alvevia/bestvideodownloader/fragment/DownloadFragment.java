/*
 * Runs the three-step download screen: a pasted URL goes to NewVideoControl, and the returned
 * VideoResponse fills the title, channel, service, thumbnail and the list of DownloadMedia
 * formats. Tapping a format and then the start button builds a DownloadVideo and hands it to the
 * host activity through HomeActivityEvents. The help, media-selection and final-download sections
 * and the step icons advance as each step succeeds, and onClearPressed returns everything to step
 * one. videoResponse and downloadMedias are the state shared between the steps; the list is the
 * same instance the adapter renders, so it is changed in place and followed by
 * notifyDataSetChanged.
 */
package com.alvevia.bestvideodownloader.fragment;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.adapter.DownloadMediaListAdapter;
import com.alvevia.bestvideodownloader.app.VideoAppController;
import com.alvevia.bestvideodownloader.control.NewVideoControl;
import com.alvevia.bestvideodownloader.dialog.WaitDialog;
import com.alvevia.bestvideodownloader.events.DownloadFragmentEvents;
import com.alvevia.bestvideodownloader.events.HomeActivityEvents;
import com.alvevia.bestvideodownloader.modal.DownloadMedia;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.modal.VideoResponse;
import com.alvevia.bestvideodownloader.util.AppData;
import com.alvevia.bestvideodownloader.util.ExpandedListView;
import com.alvevia.bestvideodownloader.util.MyDevice;
import com.alvevia.bestvideodownloader.util.MyToasts;
import com.alvevia.bestvideodownloader.util.StringUtils;
import com.alvevia.bestvideodownloader.util.Values;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadFragment extends Fragment implements DownloadFragmentEvents {

    private final String TAG = "DownloadFragment";
    private View rootView;
    private EditText etURL;
    private Button btnContinue;
    private LinearLayout layout_space;
    private RelativeLayout layout_progress;
    private ScrollView background_scroll;

    private ProgressBar progressBarLoading;
    private ImageView ivThumb;
    private TextView tvTaskTwoTitle;

    /**
     * Result of the last successful lookup. It is null before any lookup and after a clear, which
     * is how startDownloadClicked tells that step one has not finished.
     */
    private VideoResponse videoResponse;

    private LinearLayout layout_select_media_content;
    private LinearLayout layout_download_background;
    private TextView tvVideoTitle;
    private TextView tvChanel;
    private TextView tvService;
    private ExpandedListView listView;
    private LinearLayout layout_final_download_background;

    private LinearLayout layout_final_download_content;
    private TextView tvTaskThreeTitle;
    private ImageView ivTaskThree;
    private Button btnStartDownload;
    /**
     * Backing list handed to listAdapter in initComponents. It is cleared and refilled rather than
     * replaced, because the adapter keeps this instance.
     */
    private List<DownloadMedia> downloadMedias = new ArrayList<>();
    private DownloadMediaListAdapter listAdapter;
    private Context context;
    /**
     * Set in onAttach only when the host implements HomeActivityEvents, and reset to null in
     * onDetach; lookups and downloads call through it.
     */
    private HomeActivityEvents parentEvents;
    private LinearLayout layout_help;
    private TextView tvHelpTitle;
    private TextView tvHelpText;
    private TextView tvTaskOneTitle;
    private ImageView ivTaskOne;
    private ImageView ivTaskTwo;
    private ImageView ivUrlClear;
    private WaitDialog waitDialog;

    public DownloadFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The view is inflated without attaching it, because the fragment manager adds the
        // returned rootView to the container itself.
        rootView = inflater.inflate(R.layout.fragment_download, container, false);
        context = rootView.getContext();
        // Must run after inflation, since every view lookup in initComponents goes through
        // rootView and context.
        initComponents();
        return rootView;
    }


    private void initComponents() {
        etURL = (EditText) rootView.findViewById(R.id.etURL);
        btnContinue = (Button) rootView.findViewById(R.id.btnContinue);
        waitDialog = new WaitDialog(context, "Please Wait...");

        background_scroll = (ScrollView) rootView.findViewById(R.id.background_scroll);
        layout_space = (LinearLayout) rootView.findViewById(R.id.layout_space);
        layout_progress = (RelativeLayout) rootView.findViewById(R.id.layout_progress);
        // The spacer and progress layouts start hidden and are not shown again anywhere in this
        // class.
        layout_space.setVisibility(View.GONE);
        layout_progress.setVisibility(View.GONE);


        Typeface fontLight = Values.getFontLight(context);
        Typeface fontRegular = Values.getFontRegular(context);

        layout_download_background = (LinearLayout) rootView.findViewById(R.id.layout_download_background);
        tvTaskOneTitle = (TextView) rootView.findViewById(R.id.tvTaskOneTitle);
        ivTaskOne = (ImageView) rootView.findViewById(R.id.ivTaskOne);

        // The step-one circle starts highlighted as the current step; ic_task_done later marks a
        // finished step.
        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);

        tvTaskOneTitle.setTypeface(fontRegular);
        etURL.setTypeface(fontLight);
        btnContinue.setTypeface(fontLight);

        layout_select_media_content = (LinearLayout) rootView.findViewById(R.id.layout_select_media_content);
        ivTaskTwo = (ImageView) rootView.findViewById(R.id.ivTaskTwo);
        tvTaskTwoTitle = (TextView) rootView.findViewById(R.id.tvTaskTwoTitle);
        tvVideoTitle = (TextView) rootView.findViewById(R.id.tvVideoTitle);
        tvChanel = (TextView) rootView.findViewById(R.id.tvChanel);
        tvService = (TextView) rootView.findViewById(R.id.tvService);
        progressBarLoading = (ProgressBar) rootView.findViewById(R.id.progressBarLoading);
        // Tints the thumbnail spinner with the help text colour; SRC_IN keeps the drawable's shape
        // and replaces its colour.
        progressBarLoading.getIndeterminateDrawable().setColorFilter(
                ContextCompat.getColor(context, R.color.help_text_color), PorterDuff.Mode.SRC_IN);
        ivThumb = (ImageView) rootView.findViewById(R.id.ivThumb);
        ivUrlClear = (ImageView) rootView.findViewById(R.id.ivUrlClear);


        tvVideoTitle.setTypeface(fontRegular);
        tvChanel.setTypeface(fontLight);
        tvService.setTypeface(fontLight);

        tvTaskTwoTitle.setTypeface(fontRegular);

        listView = (ExpandedListView) rootView.findViewById(R.id.listView);
        // The adapter reads the same downloadMedias list that the lookup callback and
        // itemMediaListItemSelected change.
        listAdapter = new DownloadMediaListAdapter(context, downloadMedias);
        listView.setAdapter(listAdapter);


        layout_help = (LinearLayout) rootView.findViewById(R.id.layout_help);
        tvHelpTitle = (TextView) rootView.findViewById(R.id.tvHelpTitle);
        tvHelpText = (TextView) rootView.findViewById(R.id.tvHelpText);

        tvHelpTitle.setTypeface(fontRegular);
        tvHelpText.setTypeface(fontLight);


        layout_final_download_background = (LinearLayout) rootView.findViewById(R.id.layout_final_download_background);
        layout_final_download_content = (LinearLayout) rootView.findViewById(R.id.layout_final_download_content);
        tvTaskThreeTitle = (TextView) rootView.findViewById(R.id.tvTaskThreeTitle);
        ivTaskThree = (ImageView) rootView.findViewById(R.id.ivTaskThree);
        btnStartDownload = (Button) rootView.findViewById(R.id.btnStartDownload);

        tvTaskThreeTitle.setTypeface(fontRegular);
        btnStartDownload.setTypeface(fontLight);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                itemMediaListItemSelected(position);
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onContinueClicked();
            }
        });


        btnStartDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownloadClicked();
            }
        });

        ivUrlClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClearPressed();
            }
        });

        // Initial layout: only the URL step and the help section are visible until a lookup
        // succeeds.
        hideDownloadOption();
        hideSelectMedia();
        showHelp();

        // Text shared into the app is processed once, then cleared
        String newUrl = AppData.getData(context, "incoming_txt");
        // Checked only after all views, the dialog and the listeners exist, because
        // onContinueClicked uses them. The saved text is blanked before the lookup so the same URL
        // is not processed again the next time the view is created.
        if (newUrl != null && !newUrl.isEmpty()) {
            etURL.setText(newUrl);
            AppData.saveData(context, "incoming_txt", "");
            onContinueClicked();
        }
    }

    /**
     * Resets the screen to step one: the URL field is emptied, later sections are hidden, step
     * one's card is raised again and only its icon is highlighted. The old format list stays in
     * downloadMedias but is hidden.
     */
    @Override
    public void onClearPressed() {
        etURL.setText("");
        hideDownloadOption();
        hideSelectMedia();
        showHelp();

        ViewCompat.setElevation(layout_download_background, 2);
        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle);

        // Clearing the response makes a later start-download tap show VIDEO_URL_ERROR until a new
        // lookup succeeds.
        videoResponse = null;
    }

    private void startDownloadClicked() {

        // Connectivity is checked before the response, so an offline user always sees the internet
        // message first.
        if (!MyDevice.isInternetOn(context)) {
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;
        }
        if (videoResponse == null) {
            MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
            return;
        }
        // The ad is shown only when two calls to MyDevice.getRandomBoolean both return true; the
        // download starts whether or not it appears.
        boolean randomShow = MyDevice.getRandomBoolean() && MyDevice.getRandomBoolean();
        if (randomShow) {
            StartAppAd.showAd(context);
        }
        startDownload();
    }

    private void startDownload() {
        // With no format selected, nothing is built or sent and the user is asked to pick one.
        DownloadMedia downloadMedia = getSelectedDownloadMedia();

        if (downloadMedia == null) {
            MyToasts.showMessage(context, MyToasts.Message.SELECT_MEDIA_TO_DOWNLOAD);
            return;
        }

        String videoName = videoResponse.getFilename();
        String extension = "." + downloadMedia.getFiletype();
        // A blank filename is replaced by Values.getNewRandomString before the extension is added.
        // For example, the name "a/b: c" with filetype "mp4" gives "a/b: c.mp4", which the
        // following replaceAll reduces to "ab c.mp4".
        String fileName = (TextUtils.isEmpty(videoName) ? Values.getNewRandomString() : videoName) + extension;
        // Strip characters not allowed in file names
        fileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
        // The full target path is the save_path setting from AppData joined to the cleaned file
        // name.
        String savePath = AppData.getData(context, "save_path") + File.separator + fileName;

        DownloadVideo downloadVideo = new DownloadVideo();
        // The display name keeps the unmodified filename from the response. Only fileName and
        // savePath use the cleaned value.
        downloadVideo.setName(videoResponse.getFilename());
        downloadVideo.setChannel(videoResponse.getChannel());
        downloadVideo.setService(videoResponse.getService());

        downloadVideo.setThumb(videoResponse.getThumb());
        downloadVideo.setDownloadText(downloadMedia.getText());
        downloadVideo.setVideoURL(downloadMedia.getUrl());
        downloadVideo.setFileType(downloadMedia.getFiletype());
        downloadVideo.setSize(downloadMedia.getSize());
        downloadVideo.setSavePath(savePath);
        downloadVideo.setFileName(fileName);
        downloadVideo.setStatus(1);

        // Hands the filled record to the host activity, which receives the download from here.
        parentEvents.onStartDownloadVideo(downloadVideo);
    }

    /**
     * Linear scan that returns the first entry marked selected, or null when none is.
     */
    private DownloadMedia getSelectedDownloadMedia() {
        for (DownloadMedia media : downloadMedias) {
            if (media.isSelected()) {
                return media;
            }
        }
        return null;
    }


    /**
     * Reads the URL field, checks connectivity and that the field is not empty, then asks
     * NewVideoControl for the video data asynchronously. Both callbacks dismiss the wait dialog,
     * and any failure or null result leaves the screen in step one with VIDEO_URL_ERROR.
     */
    private void onContinueClicked() {

        String url = etURL.getText().toString();

        if (!MyDevice.isInternetOn(context)) {
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;
        }

        if (url.isEmpty()) {
            MyToasts.showMessage(context, MyToasts.Message.ENTER_URL);
            return;
        }
        // The dialog is shown just before the request, so every early return above leaves no
        // dialog open.
        waitDialog.showMessageDialog();
        parentEvents.initFullScreenAd();

        NewVideoControl control = new NewVideoControl(context);
        control.getVideoData(url, new NewVideoControl.VidListener() {
            @Override
            public void onVidListener(VideoResponse videoResponse) {
                if (videoResponse != null) {
                    // Only a non-null response replaces the stored one; a failed lookup keeps
                    // whatever the previous success stored.
                    DownloadFragment.this.videoResponse = videoResponse;
                    Log.i(TAG, videoResponse.toString());
                    ivTaskOne.setBackgroundResource(R.drawable.ic_task_done);
                    ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle_selected);
                    hideHelp();
                    showSelectMedia();

                    // Title and channel go through StringUtils.limitString with 42 before display,
                    // while the service text is shown unchanged.
                    String filename = StringUtils.limitString(videoResponse.getFilename(), 42);
                    String channel = StringUtils.limitString(videoResponse.getChannel(), 42);

                    tvVideoTitle.setText(filename);
                    tvChanel.setText(channel);
                    tvService.setText(videoResponse.getService());
                    // Formats from an earlier lookup are removed before the new ones are added.
                    downloadMedias.clear();
                    // Each label is cleaned before it is added. The non-greedy pattern removes
                    // every tag, so "<b>720p</b> MP4" becomes "720p MP4", and the fixed "… Video "
                    // prefix is also cut out.
                    for (DownloadMedia media : videoResponse.getDownloadMedias()) {
                        // Remove HTML tags and the "YouTube Video " prefix from the label
                        media.setText(media.getText().replaceAll("\\<.*?>", "").replaceAll("YouTube Video ", ""));
                        downloadMedias.add(media);
                    }
                    listAdapter.notifyDataSetChanged();
                    setImageThumbnail(videoResponse.getThumb());
                    // Dropping step one's card elevation to 0 visually marks that step as
                    // finished.
                    ViewCompat.setElevation(layout_download_background, 0);
                } else {
                    MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
                }
                waitDialog.dismiss();
            }

            @Override
            public void onError(String error) {
                waitDialog.dismiss();
                MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
            }
        });
    }


    /**
     * Fetches the thumbnail through the app-wide Volley ImageLoader and hides the loading spinner
     * on success or error.
     */
    private void setImageThumbnail(String url) {
        ImageLoader mImageLoader = VideoAppController.getInstance().getImageLoader();
        mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Image Load Error: " + error.getMessage());
                progressBarLoading.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // Volley's ImageLoader can call onResponse immediately with a null bitmap before
                // the network result arrives, so the image is set only when a bitmap is present.
                if (response.getBitmap() != null) {
                    ivThumb.setImageBitmap(response.getBitmap());
                }
                progressBarLoading.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Marks exactly the tapped row as selected and clears every other row, so
     * getSelectedDownloadMedia returns the tapped format. It then advances the icons to step three
     * and reveals the start button.
     */
    private void itemMediaListItemSelected(int position) {
        for (int i = 0; i < downloadMedias.size(); i++) {
            DownloadMedia tempMedia = downloadMedias.get(i);
            if (i == position) {
                tempMedia.setSelected(true);
            } else {
                tempMedia.setSelected(false);
            }
            downloadMedias.set(i, tempMedia);
        }
        listAdapter.notifyDataSetChanged();
        ivTaskTwo.setBackgroundResource(R.drawable.ic_task_done);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle_selected);
        showDownloadOption();
    }


    private void showHelp() {
        layout_help.setVisibility(View.VISIBLE);
    }

    private void hideHelp() {
        layout_help.setVisibility(View.GONE);
    }

    private void showSelectMedia() {
        layout_select_media_content.setVisibility(View.VISIBLE);

        ivTaskTwo.setVisibility(View.VISIBLE);
    }

    private void hideSelectMedia() {
        layout_select_media_content.setVisibility(View.GONE);

        ivTaskTwo.setVisibility(View.GONE);
    }

    private void showDownloadOption() {
        layout_final_download_background.setVisibility(View.VISIBLE);
        // fullScroll runs after a one-shot 100 ms timer rather than at once. This gives the layout
        // a pass to include the newly visible section before scrolling to the bottom.
        new CountDownTimer(100, 100) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                background_scroll.fullScroll(View.FOCUS_DOWN);
            }
        }.start();
    }

    private void hideDownloadOption() {
        layout_final_download_background.setVisibility(View.GONE);
    }


    /**
     * Sets all three step icons to the current-step circle.
     */
    private void resetCheckTaskOptions() {

        ivTaskOne.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskTwo.setBackgroundResource(R.drawable.default_task_curcle_selected);
        ivTaskThree.setBackgroundResource(R.drawable.default_task_curcle_selected);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // When the host does not implement HomeActivityEvents, parentEvents stays null.
        if (context instanceof HomeActivityEvents) {
            parentEvents = (HomeActivityEvents) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        parentEvents = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Fills the URL field from text shared while this fragment exists; unlike the startup path, it
     * does not start a lookup. The field is null before onCreateView.
     */
    @Override
    public void onIncomingTextReserved(String incomingString) {
        if (etURL != null && incomingString != null) {
            etURL.setText(incomingString);
        }
    }
}
