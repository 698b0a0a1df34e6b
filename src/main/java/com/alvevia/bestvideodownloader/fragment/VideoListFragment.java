/*
 * Shows the saved download records from DatabaseHandler in a RecyclerView, opens a finished video
 * in an external player when tapped, and deletes a record when swiped, with an undo Snackbar that
 * adds it back. Every change, including the download-complete event from VideoListFragmentEvents,
 * goes through loadVideoDataFromDatabase, which refills the one list the adapter holds and
 * switches between the help layout and the list. onCreateView must run before any other method,
 * because it sets rootView and context and builds the adapter that every reload notifies.
 */
package com.alvevia.bestvideodownloader.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.adapter.DownloadVideoAdapter;
import com.alvevia.bestvideodownloader.db.DatabaseHandler;
import com.alvevia.bestvideodownloader.events.VideoListFragmentEvents;
import com.alvevia.bestvideodownloader.listener.ClickListener;
import com.alvevia.bestvideodownloader.listener.RecyclerTouchListener;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.util.MyToasts;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoListFragment extends Fragment implements VideoListFragmentEvents {
    private final String TAG = "VideoListFragment";
    private View rootView;
    private Context context;
    private RecyclerView recyclerView;
    private DownloadVideoAdapter videoAdapter;
    /**
     * The adapter is given this same list instance, so reloads clear and refill it in place
     * instead of assigning a new list; otherwise the adapter would keep showing the old rows.
     */
    private List<DownloadVideo> downloadVideos = new ArrayList<>();
    private LinearLayout background_layout;
    private LinearLayout layout_help;

    public VideoListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Stored before initComponents runs, because the layout manager, database handler and
        // colour lookups all use it.
        context = rootView.getContext();
        initComponents();
        return rootView;
    }

    private void initComponents() {
        recyclerView = rootView.findViewById(R.id.recycler_view);
        background_layout = rootView.findViewById(R.id.background_layout);
        layout_help = rootView.findViewById(R.id.layout_help);
        // The adapter must exist before loadVideoDataFromDatabase is called below, since that
        // method calls notifyDataSetChanged on it; the help and background views must also be
        // found first, because it changes their visibility and colour.
        videoAdapter = new DownloadVideoAdapter(downloadVideos);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(videoAdapter);
        loadVideoDataFromDatabase();
        // A tap passes the adapter position to onDownloadVideoClicked; a long press does nothing.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, recyclerView, new ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                onDownloadVideoClicked(position);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // Drag flags are zero and onMove returns false, so rows can only be swiped left or right,
        // never reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                DownloadVideoAdapter.MyViewHolder holder=(DownloadVideoAdapter.MyViewHolder)viewHolder;
                // Looks the record up by the index stored on the holder, so that index has to
                // match the record's place in downloadVideos.
                DownloadVideo video=downloadVideos.get(holder.position);
                DatabaseHandler handler = new DatabaseHandler(context);
                // The record is removed from the database, not just from the list; the reload then
                // rebuilds the list, and its notifyDataSetChanged also redraws the row that was
                // swiped away.
                handler.deleteDownloadVideo(video);
                loadVideoDataFromDatabase();
                showUndoSnackBar(video);
            }
        };

        new ItemTouchHelper(simpleItemTouchCallback).attachToRecyclerView(recyclerView);
    }

    /**
     * Acts on the status stored in the record. Status 3 is only logged, status 1 shows a toast,
     * and status 2 tries to play the file; any other value does nothing.
     */
    private void onDownloadVideoClicked(final int position) {
        DownloadVideo model = downloadVideos.get(position);
        // Status codes: 1 = downloading, 2 = finished, 3 = failed
        if (model.getStatus() == 3) {
            Log.i(TAG, "Download failed");
        } else if (model.getStatus() == 1) {
            MyToasts.showMessage(context, MyToasts.Message.VIDEO_IS_DOWNLOADING);
        } else if (model.getStatus() == 2) {
            // The saved path can point to a file that has since been moved or deleted, so its
            // existence is checked before any intent is built.
            File file = new File(model.getSavePath());
            if (!file.exists()) {
                MyToasts.showMessage(context, MyToasts.Message.FILE_MOVED);
            } else {
                try {
                    Uri contentUri;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(model.getSavePath()));
                    } else
                        contentUri = Uri.fromFile(new File(model.getSavePath()));
                    Intent intent = new Intent(Intent.ACTION_VIEW, contentUri);
                    intent.setDataAndType(contentUri, "video/*");
                    // The player can read a content URI only with this grant.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception e) {
                    // Failures such as no app being able to handle video are logged only, so the
                    // tap does nothing visible.
                    Log.e(TAG, "Unable to play: " + e);
                }
            }
        }
    }

    /**
     * Rebuilds the list from the database on every call. For example, once the last record is
     * swiped away, the list is empty, so the help layout is shown on the hint background; once one
     * record is added back, the help is hidden and the background turns white.
     */
    private void loadVideoDataFromDatabase() {
        downloadVideos.clear();
        DatabaseHandler handler = new DatabaseHandler(context);
        List<DownloadVideo> videos = handler.getAllDownloadVideos();
        for (DownloadVideo video : videos) {
            downloadVideos.add(video);
        }

        if (downloadVideos.isEmpty()) {
            layout_help.setVisibility(View.VISIBLE);
            background_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.hint_back));
            videoAdapter.notifyDataSetChanged();
        } else {
            layout_help.setVisibility(View.GONE);
            background_layout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The deleted record object is kept by the undo listener, so UNDO writes that same object back
     * with addDownloadVideo and then reloads. If the Snackbar times out after LENGTH_LONG, the
     * deletion stays.
     */
    private void showUndoSnackBar(final  DownloadVideo deletedVideo) {
        final Snackbar mySnackbar = Snackbar.make(rootView,
                "Video is removed!", Snackbar.LENGTH_LONG);
        mySnackbar.setAction("UNDO", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deletedVideo != null) {
                    DatabaseHandler handler = new DatabaseHandler(context);
                    handler.addDownloadVideo(deletedVideo);
                    loadVideoDataFromDatabase();
                }
            }
        });

        mySnackbar.setActionTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        View snackbarView = mySnackbar.getView();
        // The message view is found by the Snackbar's own text id so that its colour can be set to
        // white.
        TextView textView = snackbarView.findViewById(R.id.snackbar_text);
        textView.setTextColor(Color.WHITE);
        mySnackbar.show();
    }

    @Override
    public void onVideoDownloadComplete() {
        // A finished download changes a record's status in the database, so the whole list is
        // reloaded to show it.
        loadVideoDataFromDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
