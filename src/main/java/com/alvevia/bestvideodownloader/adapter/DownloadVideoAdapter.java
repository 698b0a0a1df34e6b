/*
 * Shows saved DownloadVideo entries in a RecyclerView, one row per entry with title, channel,
 * service and a thumbnail fetched through Volley's ImageLoader. Each MyViewHolder looks up its
 * views, colors and typefaces once, when the row is created; onBindViewHolder then only fills in
 * the text and starts a thumbnail request. The holder keeps its current request, so a rebind
 * cancels the one started for the item it showed before. When the shared ImageLoader cannot be
 * obtained, rows are still bound but no thumbnail is requested.
 */
package com.alvevia.bestvideodownloader.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.app.VideoAppController;
import com.alvevia.bestvideodownloader.modal.DownloadVideo;
import com.alvevia.bestvideodownloader.util.StringUtils;
import com.alvevia.bestvideodownloader.util.Values;

import java.util.List;

public class DownloadVideoAdapter extends RecyclerView.Adapter<DownloadVideoAdapter.MyViewHolder> {
    private List<DownloadVideo> downloadVideos;

    private ImageLoader imageLoader;

    private final String TAG = "DownloadVideoAdapter";

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView tvVideoTitle, tvChanel, tvService;
        public ImageView ivThumb;
        public LinearLayout list_item_background;
        public ProgressBar progressBarLoading;

        public int errorColor;

        /**
         * Holds the adapter position from the last bind; it is not updated when items shift
         * without a rebind.
         */
        public int position;

        /**
         * The thumbnail request of the item this holder shows, cancelled when the holder is bound
         * to another item.
         */
        public ImageLoader.ImageContainer thumbRequest;

        private Typeface fontLight;
        private Typeface fontRegular;

        public MyViewHolder(View view) {
            super(view);
            list_item_background = (LinearLayout)view.findViewById(R.id.list_item_background);
            tvVideoTitle = (TextView) view.findViewById(R.id.tvVideoTitle);
            tvChanel = (TextView)view.findViewById(R.id.tvChanel);
            tvService = (TextView)view.findViewById(R.id.tvService);
            ivThumb = (ImageView)view.findViewById(R.id.ivThumb);
            progressBarLoading = (ProgressBar)view.findViewById(R.id.progressBarLoading);

            // Colors and typefaces are resolved here, once per created holder, rather than on
            // every bind.
            errorColor = ContextCompat.getColor(view.getContext(), R.color.error);
            fontLight = Values.getFontLight(view.getContext());
            fontRegular = Values.getFontRegular(view.getContext());
            tvVideoTitle.setTypeface(fontRegular);
            tvChanel.setTypeface(fontLight);
            tvService.setTypeface(fontLight);
        }
    }

    public DownloadVideoAdapter(List<DownloadVideo> downloadVideos) {
        this.downloadVideos = downloadVideos;
        // Any exception while fetching the app-wide loader leaves imageLoader null. Every bind
        // then skips the thumbnail block, and the thumbnail and spinner stay as the layout defines
        // them.
        try {
            imageLoader = VideoAppController.getInstance().getImageLoader();
        } catch (Exception e) {
            imageLoader = null;
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_video_list_item, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, int position) {
        DownloadVideo downloadVideo = downloadVideos.get(position);
        // Title and channel go through StringUtils.limitString with a limit of 42 before display,
        // while the service name is shown as it is.
        String v_title = StringUtils.limitString(downloadVideo.getName(), 42);
        String v_chanel = StringUtils.limitString(downloadVideo.getChannel(), 42);
        holder.position = position;

        holder.tvVideoTitle.setText(v_title);
        holder.tvChanel.setText(v_chanel);
        holder.tvService.setText(downloadVideo.getService());

        if (imageLoader != null) {
            // A recycled holder drops the previous item's request and image, and shows the spinner
            // again until this item's thumbnail arrives.
            if (holder.thumbRequest != null) {
                holder.thumbRequest.cancelRequest();
            }
            holder.ivThumb.setImageDrawable(null);
            holder.progressBarLoading.setVisibility(View.VISIBLE);
            // The listener captures this holder, so it paints whichever item the holder shows when
            // the response arrives. Cancelling the stale request above is what keeps an earlier
            // item's thumbnail from landing on a reused row.
            holder.thumbRequest = imageLoader.get(downloadVideo.getThumb(), new ImageLoader.ImageListener() {
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // onResponse can be called without a bitmap while the image still loads, so
                    // the image is only replaced, and the spinner hidden, when one is present.
                    if (response.getBitmap() != null) {
                        holder.ivThumb.setImageBitmap(response.getBitmap());
                        holder.progressBarLoading.setVisibility(View.GONE);
                    }
                }

                // On failure only the spinner is hidden; ivThumb stays empty.
                public void onErrorResponse(VolleyError error) {
                    Log.e(TAG, "Image Load Error: " + error.getMessage());
                    holder.progressBarLoading.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The count follows the held list directly, because it is the caller's list and not a
        // copy.
        return downloadVideos.size();
    }
}
