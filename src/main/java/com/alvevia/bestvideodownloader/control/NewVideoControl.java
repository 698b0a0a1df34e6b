/*
 * Asks a remote service, whose base address is the my_url string resource, for the downloadable
 * links of a video page, and hands the result to a VidListener. getVideoData builds the GET
 * request and queues it on the app's shared Volley queue under the tag video_request_url. The
 * success body goes to processData, which parses it into a VideoResponse. Network failures and
 * parse failures both reach onError with the same localized internet-error message, so callers
 * cannot tell them apart.
 */
package com.alvevia.bestvideodownloader.control;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.app.VideoAppController;
import com.alvevia.bestvideodownloader.modal.DownloadMedia;
import com.alvevia.bestvideodownloader.modal.VidData;
import com.alvevia.bestvideodownloader.modal.VideoResponse;
import com.alvevia.bestvideodownloader.net.CustomRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class NewVideoControl {
    private Context context;
    /**
     * Resolved once from resources in the constructor and reused for every error callback.
     */
    private String commonError;

    private final String TAG = "NewVideoControl";

    public NewVideoControl (Context context) {
        this.context = context;
        commonError = context.getResources().getString(R.string.msg_internet_error);
    }

    public interface VidListener {
        void onVidListener(VideoResponse response);
        void onError(String error);
    }

    public void getVideoData(String url, final VidListener listener) {
        // The page URL is encoded as the url query parameter, so its own query and fragment stay in
        // it. Spaces are left for the next line to strip.
        String check_url = context.getResources().getString(R.string.my_url)
                + "?url=" + Uri.encode(url, " ");

        // For an input of "a b?c=1", encoding gives "a b%3Fc%3D1", and this line turns it into
        // "ab%3Fc%3D1".
        check_url = check_url.replaceAll(" ", "");

        CustomRequest customRequest = new CustomRequest(Request.Method.GET,
                check_url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(final String result) {
                processData(result, listener);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onError(commonError);
            }
        });

        VideoAppController.getInstance()
                .addToRequestQueue(customRequest, "video_request_url");
    }

    private void processData(String result, final VidListener listener) {
        List<DownloadMedia> downloadMedias;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject linksObject = jsonObject.getJSONObject("links");
            // Each key under links becomes one DownloadMedia, taken in the order keys() yields
            // them. A missing links object, or an entry without url or format, throws and ends in
            // onError.
            Iterator<String> iterator = linksObject.keys();
            downloadMedias = new ArrayList<>();
            while (iterator.hasNext()) {
                String current_key = iterator.next();
                JSONObject json_item = linksObject.getJSONObject(current_key);
                DownloadMedia item = new DownloadMedia();
                item.setUrl(json_item.getString("url"));
                item.setFormat(json_item.getString("format"));
                // The file type is fixed to mp4 for every link, and the format doubles as the
                // displayed text, so an entry with url "u" and format "720p" shows 720p.
                item.setFiletype("mp4");
                item.setText(item.getFormat());
                downloadMedias.add(item);
            }


            VidData vid_data;
            // Video metadata is optional. When it is absent or cannot be parsed, the response
            // still carries the links, just without filename, channel, service or thumbnail; only
            // a parse failure is logged.
            if(jsonObject.has("video_data")) {
                try {
                    JSONObject vid_data_object  = jsonObject.getJSONObject("video_data");
                    vid_data = new Gson().fromJson(vid_data_object.toString(), VidData.class);
                } catch (Exception e) {
                    Log.e(TAG, "video data is empty " + e.getMessage());
                    vid_data = null;
                }
            } else {
                vid_data = null;
            }

            VideoResponse response = new VideoResponse();
            response.setDownloadMedias(downloadMedias);
            if (vid_data != null) {
                response.setFilename(vid_data.getTitle());
                response.setChannel(vid_data.getAuthor_name());
                response.setService(vid_data.getProvider_name());
                response.setThumb(vid_data.getThumbnail_url());
            }

            listener.onVidListener(response);
        } catch (Exception e) {
            listener.onError(commonError);
        }
    }
}
