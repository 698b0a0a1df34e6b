package com.alvevia.bestvideodownloader.util;

import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.StatFs;
import android.util.DisplayMetrics;

import com.nononsenseapps.filepicker.Utils;

import java.io.File;
import java.util.Random;

/**
 * Facts about the device: free space, screen size and connectivity.
 */
public class MyDevice {
    private static final Random random = new Random();

    /**
     * Space left for the app on the file system that holds the given path, in megabytes.
     */
    public static float megabytesAvailable(File file) {
        StatFs stat = new StatFs(file.getPath());
        long bytesAvailable = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        return bytesAvailable / (1024.f * 1024.f);
    }

    /**
     * Turns a Uri returned by the directory picker into the path of the chosen folder.
     */
    public static String uriToFilePath(Uri uri) {
        return Utils.getFileForUri(uri).getPath();
    }

    public static Point getScreenDimensions(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    public static boolean isInternetOn(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean getRandomBoolean() {
        return random.nextBoolean();
    }
}
