/*
 * Posts a media URL as the form field mediaurl to the address in the check_url string resource. It
 * uses a VideoRequestTask with a form-encoded Content-Type header and the POST method taken from
 * HttpMethod. Subclasses supply onResponse, which receives whatever VideoResponse the task passes
 * to its response callback, so one subclass instance can issue several requests and get each
 * result there.
 */
package com.alvevia.bestvideodownloader.control;

import android.content.Context;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.modal.VideoResponse;
import com.alvevia.bestvideodownloader.net.HttpMethod;
import com.alvevia.bestvideodownloader.task.VideoRequestTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class VideoControl implements HttpMethod {

    public void makeVideoRequest(Context context, String url) {
        String check_url = context.getResources().getString(R.string.check_url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        List<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("mediaurl", url));

        (new VideoRequestTask(check_url, POST, params, headers) {
            @Override
            public void response(VideoResponse result) {
                VideoControl.this.onResponse(result);
            }
        }).execute();
    }

    public abstract void onResponse(VideoResponse response);
}
