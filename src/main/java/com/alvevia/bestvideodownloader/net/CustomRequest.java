/*
 * A Volley string request that sends its parameter map as a JSON body, adds fixed JSON and login
 * headers, decodes the reply in the charset from the response headers, and logs the URL, body and
 * reply. The application context from VideoAppController is used only to read the header values
 * from string resources. The retry policy is forced to one attempt, whatever policy is set.
 */
package com.alvevia.bestvideodownloader.net;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.app.VideoAppController;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class extends string request and modifies its behavior for our application.
 * We can add parameters to this request and change headers according to our requirement.
 */
public class CustomRequest extends StringRequest {

    public final String TAG = "Request";
    private Map<String, String> params;
    private com.android.volley.Response.Listener<String> listener;
    private Context context;

    /**
     * Logs the URL and the parameters as JSON, or "null" when none are given. A failure while
     * logging is caught, so it never stops the request from being built.
     */
    public CustomRequest(int method, String url, Map<String, String> params, com.android.volley.Response.Listener<String> responseListener, com.android.volley.Response.ErrorListener errorListener) {
        super(method, url, responseListener, errorListener);
        this.listener = responseListener;
        this.params = params;
        // Taken from the VideoAppController singleton, so that instance must exist before any
        // request is built.
        this.context = VideoAppController.getInstance().getApplicationContext();

        try {
            Log.i(TAG, " >> " + url);
            if (params != null) {
                Log.i(TAG, " >> " + new JSONObject(params).toString());
            } else {
                Log.i(TAG, " >> " + params);
            }
        } catch (Exception e) {
            Log.e(TAG, "Unable to convert request body to json");
        }
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the caller's map as given, with no copy, so later changes to that map change
        // what is sent.
        return params;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Parameters are sent as a JSON object built from the map, for example {"id":"5"}, not as
        // a form. Null or empty parameters fall back to Volley's default body, which reads the
        // same map through getParams.
        if (params != null && !params.isEmpty()) {
            JSONObject jsonObject = new JSONObject(params);
            String mRequestBody = jsonObject.toString();
            return mRequestBody.getBytes();
        }
        return super.getBody();
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        String string;
        try {
            // The charset comes from the Content-Type header, with Volley's default when the
            // header has none. An unsupported charset becomes a ParseError for the error listener,
            // not a crash.
            string = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
        } catch (UnsupportedEncodingException e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
        return com.android.volley.Response.success(string, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        // Logs the URL and the whole reply before passing it on to the listener given to the
        // constructor.
        Log.d(TAG, " << " + getUrl());
        Log.d(TAG, " << " + response);
        listener.onResponse(response);
    }

    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The argument is ignored: any call installs a policy with a zero initial timeout, zero
        // retries and a backoff multiplier of 1, so a failed attempt is never retried.
        int socketTimeout = 0;//0 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1f);
        return super.setRetryPolicy(policy);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // A new map is built on each call, so only these three headers are sent; the Username and
        // Password values are read from string resources.
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Type", "application/json");
        headers.put("Username", context.getResources().getString(R.string.m_email));
        headers.put("Password", context.getResources().getString(R.string.m_name));
        return headers;
    }
}
