/*
 * Binds a list of DownloadMedia items to rows that each show a circle image and the item's text,
 * and switches both the circle drawable and the text color on the item's selected flag. getView
 * inflates a row only when no recycled view is passed in. It then builds a ViewHolder for that row
 * and keeps it in the view's tag, so a recycled row skips inflation, view lookup, color resolution
 * and font setup and only calls populate. The light typeface is loaded once in the constructor and
 * shared by every row.
 */
package com.alvevia.bestvideodownloader.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.modal.DownloadMedia;
import com.alvevia.bestvideodownloader.util.Values;

import java.util.List;

public class DownloadMediaListAdapter extends BaseAdapter {
    private Context context;
    /**
     * The caller's list is held, not copied, so the count, the items and the rows follow its
     * contents at each call.
     */
    private List<DownloadMedia> downloadMedias;
    private final String TAG = "DownloadMediaListAdapter";
    private Typeface fontLight;

    public DownloadMediaListAdapter(Context context, List<DownloadMedia> downloadMedias) {
        this.context = context;
        this.downloadMedias = downloadMedias;
        fontLight = Values.getFontLight(context);
    }

    public int getCount() {
        return downloadMedias.size();
    }

    public Object getItem(int position) {
        return downloadMedias.get(position);
    }

    public long getItemId(int position) {
        // Row ids are the positions themselves, so an item's id changes when items before it are
        // inserted or removed.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadMedia downloadMedia = downloadMedias.get(position);
        ViewHolder viewHolder;

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater)context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.media_list_view_item, null);
            viewHolder = new ViewHolder();
            viewHolder.ivCurcle = (ImageView) convertView.findViewById(R.id.ivCurcle);
            viewHolder.tvText = (TextView)convertView.findViewById(R.id.tvText);
            // Selected rows take R.color.red; hintColor holds R.color.black for the others.
            viewHolder.selectedColor = ContextCompat.getColor(context, R.color.red);
            viewHolder.hintColor = ContextCompat.getColor(context, R.color.black);
            viewHolder.setFont(fontLight);
            // Keeping the holder in the tag is what lets the else branch below recover it from a
            // recycled view without another findViewById.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.populate(downloadMedia);
        return convertView;
    }

    public static class ViewHolder {
        ImageView ivCurcle;
        TextView tvText;

        int selectedColor;
        int hintColor;

        void setFont(Typeface typeface) {
            tvText.setTypeface(typeface);
        }

        /**
         * Both branches set the text and the color, because a recycled row still shows the
         * previous item's text, circle and color until they are overwritten here.
         */
        void populate(DownloadMedia downloadMedia) {
            if (downloadMedia.isSelected()) {
                ivCurcle.setBackgroundResource(R.drawable.default_task_curcle_selected);
                tvText.setText(downloadMedia.getText());
                tvText.setTextColor(selectedColor);
            } else {
                ivCurcle.setBackgroundResource(R.drawable.default_task_curcle);
                tvText.setText(downloadMedia.getText());
                tvText.setTextColor(hintColor);
            }
        }
    }
}
