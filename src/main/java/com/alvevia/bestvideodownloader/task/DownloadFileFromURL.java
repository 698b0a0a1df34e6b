/*
 * Downloads the resource at a URL into a file in the save directory on a background thread,
 * reporting percent progress and a success flag to subclass callbacks. doInBackground streams the
 * bytes in 1024-byte chunks and publishes progress as strings, which onProgressUpdate parses back
 * to int for onDownloading. getOutputMediaFile picks the target file and may refuse it.
 * onPostExecute maps the "COMPLETE" marker to downloaddComplete(true) and any other result,
 * including null from a failure, to false.
 */
package com.alvevia.bestvideodownloader.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.alvevia.bestvideodownloader.util.AppData;
import com.alvevia.bestvideodownloader.util.MyToasts;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public abstract class DownloadFileFromURL extends AsyncTask<String, String, String> {
    private final String TAG = "DownloadFileFromURL";

    private String stringUrl;
    private Context context;

    /**
     * Package-private name that getOutputMediaFile joins to the storage directory.
     */
    String saveFileName;

    /**
     * Downloading file in background thread
     */

    public DownloadFileFromURL(String url, Context context, String filename){
        this.stringUrl = url;
        this.context = context;
        this.saveFileName = filename;
    }

    @Override
    protected String doInBackground(String... f_url) {
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(stringUrl);
            URLConnection connection = url.openConnection();
            connection.connect();

            // this will be useful so that you can show a tipical 0-100%
            // progress bar
            int lenghtOfFile = connection.getContentLength();

            // download the file
            input = new BufferedInputStream(url.openStream(), 8192);

            // Output stream
            File myFile = getOutputMediaFile(saveFileName);
            // Null means the directory could not be made or the name resolved outside it;
            // returning null makes onPostExecute report failure.
            if(myFile == null) return null;

            output = new FileOutputStream(myFile);

            byte data[] = new byte[1024];

            long total = 0;

            int readByte;
            while ((readByte = input.read(data)) != -1) {
                total += readByte;
                // publishing the progress....
                // After this onProgressUpdate will be called
                if (lenghtOfFile > 0) {
                    // Example: 512 of 2048 bytes gives 512*100/2048 = 25, truncated by integer
                    // division; total is a long, so total*100 cannot overflow int.
                    long percentage = (total * 100) / lenghtOfFile;
                    publishProgress("" +percentage);
                }
                // writing data to file
                output.write(data, 0, readByte);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // onPostExecute checks for this exact string as the success marker.
            return "COMPLETE";

        } catch (Exception e) {
            // Any exception, from URL parsing to a failed write, ends here, and the null return is
            // reported as failure.
            Log.e("Error: ", e.getMessage());
            return null;
        } finally {
            // Closes the streams on the failure paths too.
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }
        }

    }

    private File getOutputMediaFile(String fileName){

        // The directory stored under "save_path"; when it is empty, a "Video Downloader" folder in
        // the public Pictures directory is used.
        String mediaStorageDir = AppData.getData(context, "save_path");
        if ( mediaStorageDir.isEmpty() ) {
            mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), "Video Downloader").toString();
        }

        File mediaStorageFile = new File(mediaStorageDir);

        if (! mediaStorageFile.exists()){
            // mkdirs also creates missing parents; on failure a toast is shown and the null return
            // ends the download as failed.
            if (! mediaStorageFile.mkdirs()){
                MyToasts.showMessage(context, MyToasts.Message.VIDEO_URL_ERROR);
                Log.d("MyCameraVideo", "Failed to create directory MyCameraVideo.");
                return null;
            }
        }

        File mediaFile = new File(mediaStorageFile + File.separator + fileName);

        try {
            // Canonical paths resolve ".." and symbolic links, so a name like "../x.mp4" fails the
            // prefix test and is refused.
            String basePath = mediaStorageFile.getCanonicalPath();
            // The trailing separator keeps a sibling such as "Video Downloader2" from passing the
            // prefix test.
            String basePrefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            if (!mediaFile.getCanonicalPath().startsWith(basePrefix)) {
                Log.d(TAG, "File name does not resolve inside the storage directory.");
                return null;
            }
        } catch (IOException e) {
            Log.e(TAG, "Error: " + e);
            return null;
        }

        return mediaFile;
    }

    /**
     * After completing background task report whether the download succeeded
     * **/
    @Override
    protected void onPostExecute(String result) {

        super.onPostExecute(result);

        if(result != null && result.equals("COMPLETE")) downloaddComplete(true);
        else downloaddComplete(false);
    }

    /**
     * Updating progress bar
     * */
    @Override
    protected void onProgressUpdate(String... progress) {

        // The value is the decimal string published from doInBackground.
        int progress_int = Integer.parseInt(progress[0]);

        onDownloading(progress_int);
    }

    abstract public void onDownloading(int progress);

    abstract public void downloaddComplete(boolean success);
}
