/*
 * Makes one HTTP call through ServiceHandler off the main thread, using the URL, method code, form
 * parameters and headers given to the constructor. It then hands the resulting Response to the
 * subclass's response callback on the main thread.
 */
package com.alvevia.bestvideodownloader.task;

import android.os.AsyncTask;
import android.util.Log;

import com.alvevia.bestvideodownloader.net.HttpMethod;
import com.alvevia.bestvideodownloader.net.Response;
import com.alvevia.bestvideodownloader.net.ServiceHandler;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.json.JSONException;

public abstract class RequestTask extends AsyncTask<String, String, Response> implements HttpMethod {
    private final String TAG = "RequestTask";

    private String url;
    /**
     * Passed unchanged to makeServiceCall.
     */
    private int method;
    private List<NameValuePair> parameters;
    private Map<String, String> headerValues;

    public RequestTask(String url, int method, List<NameValuePair> parameters , Map<String, String> headerValues) {
        this.url = url;
        this.method = method;
        this.parameters = parameters;
        this.headerValues = headerValues;
    }

    @Override
    protected Response doInBackground(String... args) {
        // Creating service handler class instance
        ServiceHandler sh = new ServiceHandler();

        try {
            return sh.makeServiceCall(url, method, parameters, headerValues);
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e);
        } catch (JSONException e) {
            Log.e(TAG, "Error: " + e);
        }

        // IOException and JSONException are only logged, so response receives null on those
        // failures and must handle it.
        return null;
    }

    @Override
    protected void onPostExecute(Response result) {
        response(result);
    }

    //Post result
    public abstract void response(Response result);
}
