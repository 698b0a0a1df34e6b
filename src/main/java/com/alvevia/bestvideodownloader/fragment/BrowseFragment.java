/*
 * Fragment that inflates a layout holding a WebView, loads a fixed video-site page with JavaScript
 * enabled, and logs each finished page's URL. onCreateView assigns rootView before initComponents,
 * which looks up the WebView through it. onDetach pauses the WebView, and onAttach resumes it only
 * if a WebView already exists from an earlier view creation.
 */
package com.alvevia.bestvideodownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alvevia.bestvideodownloader.R;

public class BrowseFragment extends Fragment {

    private final String TAG = "BrowseFragment";
    private View rootView;
    private Context context;
    private WebView webView;

    public BrowseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_browse, container, false);
        context = rootView.getContext();
        initComponents();
        return rootView;
    }

    private void initComponents() {
        webView = (WebView) rootView.findViewById(R.id.webview);
        webView.loadUrl("http://www.dailymotion.com/in");
        webView.getSettings().setJavaScriptEnabled(true);
        // Setting any WebViewClient keeps link navigation inside this WebView instead of handing
        // URLs to another app; the override only adds logging.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Page Finished: " + url);
            }
        });
    }

    @Override
    public void onDetach() {
        webView.onPause();
        super.onDetach();
    }

    @Override
    public void onAttach(Context context) {
        // On the first attach no view exists yet, so webView is null and the resume is skipped; it
        // applies only when the fragment is attached again after its WebView was built.
        if (webView != null) webView.onResume();
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
