/*
 * Backs the info screen, wiring three text views to rate, share and like actions. Rating opens the
 * app's store page through the market scheme and falls back to the web store page. Sharing sends a
 * fixed page link to an installed Facebook activity when one matches, and otherwise opens
 * Facebook's web sharer. The like action only shows a StartApp ad.
 */
package com.alvevia.bestvideodownloader.fragment;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvevia.bestvideodownloader.R;
import com.alvevia.bestvideodownloader.util.MyDevice;
import com.alvevia.bestvideodownloader.util.MyToasts;
import com.startapp.android.publish.adsCommon.StartAppAd;

import java.util.List;

public class InfoFragment extends Fragment {

    private final String TAG = "InfoFragment";
    /**
     * Package id inserted into both store links in onRateClicked.
     */
    private static final String APP_PNAME = "com.alvevia.bestvideodownloader";
    private View rootView;
    private TextView tvRate;
    private TextView tvShare;
    private TextView tvLike;
    private Context context;

    public InfoFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_info, container, false);
        context = rootView.getContext();
        initComponents();
        return rootView;
    }

    private void initComponents() {

        loadAd();
        tvRate = (TextView) rootView.findViewById(R.id.tvRate);
        tvShare = (TextView) rootView.findViewById(R.id.tvShare);
        tvLike = (TextView) rootView.findViewById(R.id.tvLike);

        tvRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRateClicked();
            }
        });

        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onShareClicked();
            }
        });

        tvLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLikeClicked();
            }
        });
    }

    private void onLikeClicked() {

        // Shows a StartApp ad and does nothing else.
        StartAppAd.showAd(context);
    }

    /**
     * Builds a plain-text ACTION_SEND intent carrying the page link and asks PackageManager which
     * activities can handle it. The first whose class name contains "facebook" is targeted
     * explicitly; with no match, the web sharer opens in whatever handles ACTION_VIEW.
     */
    private void onShareClicked() {

        if (!MyDevice.isInternetOn(context)) {
            MyToasts.showMessage(context, MyToasts.Message.INTERNET_ERROR);
            return;
        }

        String page = "https://www.facebook.com/example-page";

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, page);

        // Prefer sharing through an installed Facebook app
        boolean installed = false;
        PackageManager pm = context.getPackageManager();
        // Flags 0 means the query is not restricted to default activities, so every handler of the
        // send intent is listed.
        List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);
        for (ResolveInfo ri : resInfo) {
            if (ri.activityInfo.name.contains("facebook")) {

                ActivityInfo activity = ri.activityInfo;
                ComponentName name = new ComponentName(activity.applicationInfo.packageName,
                        activity.name);
                // Setting the component makes the intent explicit, so no chooser appears, and the
                // new-task flag lets it start from this context.
                shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shareIntent.setComponent(name);
                installed = true;
                break;
            }
        }

        if (installed) {
            context.startActivity(shareIntent);
        } else {
            // The page link is appended to the sharer query exactly as written, without URL
            // encoding.
            String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + page;
            Intent sharerIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
            context.startActivity(sharerIntent);
        }
    }



    private void onRateClicked() {
        // With no installed app for the market scheme, the store page opens in a browser.
        try {
            // The catch covers the case where no activity handles the market scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APP_PNAME)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + APP_PNAME)));
        }
    }


    /**
     * Returns an intent for the page in the Facebook app when its package is installed, otherwise
     * one for the web page. getPackageInfo throws when the package is absent, and any exception
     * leads to the web link.
     */
    public Intent getFacebookIntent(Context context) {

        try {
            context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
            return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/example-page"));

        } catch (Exception e) {

            return new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/example-page"));
        }
    }


    private void loadAd() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
