/*
 * Makes blocking HTTP calls with the Apache HttpClient: a general call chosen by an HttpMethod
 * code, a JSON POST, and a multipart file upload. Each call creates its own DefaultHttpClient,
 * sends the request, reads the whole reply body as a string, logs it, and returns a Response
 * holding the status code and the body. Each call shuts its client down in a finally block, so
 * connections are closed even when execute throws. These calls block on the network, so on Android
 * they must run off the main thread.
 */
package com.alvevia.bestvideodownloader.net;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;

public class ServiceHandler implements HttpMethod {

	static String response;
	private final static String TAG = "ServiceHandler";
	private static final boolean DEBUG_MOD = true;

	/**
	 * Default constructor
	 */
	public ServiceHandler() {
	}

	/**
	 * Sends the request with no parameters and no headers.
	 */
	public Response makeServiceCall(String url, int method) throws ParseException, IOException, JSONException {
		return makeServiceCall(url, method, null, null);
	}

	public Response makeServiceCall(String url, int method, List<NameValuePair> params, Map<String, String> header) throws ParseException, IOException, JSONException {

		// All spaces are removed from the URL, not encoded, so "a b.php" is requested as "ab.php".
		url = url.replaceAll(" ", "");

		HttpUriRequest httpUriRequest = null;

		// The HttpMethod codes are 1 to 4; any other code leaves the request null, and the method
		// then returns null instead of throwing.
		switch (method) {
			case GET:
				httpUriRequest = new HttpGet(url);
				break;

			case POST:
				httpUriRequest = new HttpPost(url);

				// Parameters are sent as a UTF-8 form body only for POST and PUT; GET and DELETE
				// ignore them.
				if (params != null)
					((HttpPost) httpUriRequest).setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				break;

			case PUT:
				httpUriRequest = new HttpPut(url);

				if (params != null)
					((HttpPut) httpUriRequest).setEntity(new UrlEncodedFormEntity(params, "utf-8"));
				break;
			case DELETE:
				httpUriRequest = new HttpDelete(url);
				break;
		}

		if (httpUriRequest != null) {
			if (header != null && !header.isEmpty()) {
				for (String key : header.keySet()) {
					// setHeader replaces any header of the same name, so each key in the map is
					// sent once.
					httpUriRequest.setHeader(key, header.get(key));
				}
			}
			// A new client is created per call, so connections are never reused between calls, and
			// it is shut down when the call ends.
			HttpClient httpclient = new DefaultHttpClient();
			try {
				HttpResponse httpResponse = httpclient.execute(httpUriRequest);
				int StatusCode = httpResponse.getStatusLine().getStatusCode();
				// Stays empty when the reply has no entity, so callers get "" rather than null.
				String response = "";
				if (httpResponse.getEntity() != null) {
					response = EntityUtils.toString(httpResponse.getEntity());
				}

				if (DEBUG_MOD) {
					Log.i(TAG, "URL : " + url);
					Log.i(TAG, "Status Code : " + StatusCode);
					Log.i(TAG, "Response : " + response);
				}

				return new Response(StatusCode, response);
			} finally {
				httpclient.getConnectionManager().shutdown();
			}
		} else {
			// Reached only for an unknown method code.
			return null;
		}
	}

	/**
	 * Sends requestBody as-is, encoded as UTF-8, with a JSON content type; the string is not
	 * checked to be valid JSON.
	 */
	public Response makePostBodyRequest(String url, String requestBody) throws IOException {
		HttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(url);
		httpPost.setHeader("Content-Type", "application/json");
		ByteArrayEntity byteArrayEntity = new ByteArrayEntity(requestBody.getBytes("UTF-8"));
		httpPost.setEntity(byteArrayEntity);
		try {
			HttpResponse httpResponse = httpClient.execute(httpPost);
			int StatusCode = httpResponse.getStatusLine().getStatusCode();
			String response = "";
			if (httpResponse.getEntity() != null) {
				response = EntityUtils.toString(httpResponse.getEntity());
			}
			if (DEBUG_MOD) {
				Log.i(TAG, "URL : " + url);
				Log.i(TAG, "Status Code : " + StatusCode);
				Log.i(TAG, "Response : " + response);
			}

			return new Response(StatusCode, response);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}

	/**
	 * Reads the reply entity as a string and logs it under the UPLOAD tag, then returns null, so a
	 * caller gets no data back from it.
	 */
	private class PhotoUploadResponseHandler implements ResponseHandler<Object> {

		@Override
		public Object handleResponse(HttpResponse response) throws ClientProtocolException, IOException {
			HttpEntity r_entity = response.getEntity();
			String responseString = EntityUtils.toString(r_entity);
			Log.d("UPLOAD", responseString);
			return null;
		}
	}

	/**
	 * Posts the file as a multipart body, reading it through FileBody when the request is sent.
	 */
	public Response uploadFile(String url, File file) throws IOException {
		HttpPost httppost = new HttpPost(url);

		MultipartEntity entity = new MultipartEntity();
		FileBody bin = new FileBody(file);

		// The server receives the file in a form part named "file".
		entity.addPart("file", bin);

		httppost.setEntity(entity);

		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpResponse response = httpClient.execute(httppost);
			int StatusCode = response.getStatusLine().getStatusCode();
			// A response without an entity, such as a no-content status, yields an empty body.
			String responseBody = "";
			if (response.getEntity() != null) {
				responseBody = EntityUtils.toString(response.getEntity());
			}

			if (DEBUG_MOD) {
				Log.i(TAG, "URL : " + url);
				Log.i(TAG, "Status Code : " + StatusCode);
				Log.i(TAG, "Response : " + responseBody);
			}

			return new Response(StatusCode, responseBody);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
}
