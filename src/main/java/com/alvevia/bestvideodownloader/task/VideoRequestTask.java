/*
 * Fetches video metadata through ServiceHandler on a background thread and turns the JSON reply
 * into a VideoResponse for the subclass's response callback. The top-level fields filename,
 * channel, service, thumb, videoid and hash are copied only when present. The "url" array is
 * required, and each element becomes a DownloadMedia with optional text, url, filetype and size.
 * Any failure passes null to response.
 */
package com.alvevia.bestvideodownloader.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alvevia.bestvideodownloader.modal.DownloadMedia;
import com.alvevia.bestvideodownloader.modal.VideoResponse;
import com.alvevia.bestvideodownloader.net.HttpMethod;
import com.alvevia.bestvideodownloader.net.Response;
import com.alvevia.bestvideodownloader.net.ServiceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class VideoRequestTask extends AsyncTask<String, String, VideoResponse> implements HttpMethod {
    private final String TAG = "VideoRequestTask";

    private String url;
    private int method;
    private List<NameValuePair> parameters;
    private Map<String, String> headerValues;

    public VideoRequestTask(String url, int method, List<NameValuePair> parameters , Map<String, String> headerValues) {
        this.url = url;
        this.method = method;
        this.parameters = parameters;
        this.headerValues = headerValues;
    }

    @Override
    protected VideoResponse doInBackground(String... args) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        try {
            // Making a request

            Response response = sh.makeServiceCall(url, method, parameters, headerValues);

            // The Response's body text is parsed as a JSON object; a null Response or a body that
            // is not an object throws into the catch blocks below.
            JSONObject jObject = new JSONObject(response.getResponse());
            VideoResponse result = new VideoResponse();

            if(jObject.has("filename")) {
                try {
                    // Each character other than letters, digits, dot, double quote, apostrophe,
                    // space and hyphen becomes an underscore, e.g. "clip/part:1.mp4" becomes
                    // "clip_part_1.mp4".
                    result.setFilename(jObject.getString("filename").replaceAll("[^a-zA-Z0-9.\"' -]", "_"));
                } catch (Exception e){
                    result.setFilename(jObject.getString("filename"));
                }
            }

            if(jObject.has("channel")) {
                result.setChannel(jObject.getString("channel"));
            }

            if(jObject.has("service")) {
                result.setService(jObject.getString("service"));
            }

            if(jObject.has("thumb")) {
                result.setThumb(jObject.getString("thumb"));
            }

            if(jObject.has("videoid")) {
                result.setVideoid(jObject.getString("videoid"));
            }

            if(jObject.has("hash")) {
                result.setHash(jObject.getString("hash"));
            }

            // getJSONArray throws JSONException when "url" is missing or is not an array, so such
            // a reply yields null rather than a result with no media.
            JSONArray urlArray = jObject.getJSONArray("url");
            for (int i = 0; i<urlArray.length(); i++){
                JSONObject object = urlArray.getJSONObject(i);
                DownloadMedia media = new DownloadMedia();

                if(object.has("text")){
                    media.setText(object.getString("text"));
                }

                if(object.has("url")){
                    media.setUrl(object.getString("url"));
                }

                if(object.has("filetype")){
                    media.setFiletype(object.getString("filetype"));
                }

                if(object.has("size")){
                    media.setSize(object.getString("size"));
                }

                // Media are appended in the array's order.
                result.addDownloadMediaToList(media);
            }

            return result;
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e);
        } catch (Exception e) {
            Log.e(TAG, "Error: " + e);
        }

        return null;
    }

    @Override
    protected void onPostExecute(VideoResponse result) {
        response(result);
    }

    //Post result
    public abstract void response(VideoResponse result);
}
