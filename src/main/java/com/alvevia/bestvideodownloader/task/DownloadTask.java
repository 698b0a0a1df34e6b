package com.alvevia.bestvideodownloader.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.alvevia.bestvideodownloader.dialog.DownloadDialog;
import com.alvevia.bestvideodownloader.util.AppData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads fileUrl into the save_path directory with a cancellable progress dialog. A partial
 * wake lock is held for the whole run. The result is null on success or cancel, otherwise an error
 * text.
 */
public class DownloadTask extends AsyncTask<String, Integer, String> {

    private Context context;
    private String fileUrl;
    private String fileName;
    private DownloadDialog mDialog;
    private PowerManager.WakeLock mWakeLock;

    public DownloadTask(Context context, String fileUrl, String fileName) {
        this.context = context;
        this.fileUrl = fileUrl;
        this.fileName = fileName;

        mDialog = new DownloadDialog(context) {
            @Override
            public void onCancelClicked() {
                // cancel(true) interrupts the worker. isCancelled in the loop then stops the copy,
                // and onCancelled runs instead of onPostExecute.
                DownloadTask.this.cancel(true);
                dismiss();
            }
        };
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // take CPU lock to prevent CPU from going off if the user
        // presses the power button during download
        mDialog.showDownloadDialog(fileName);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off.
        mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        mWakeLock.acquire();
    }

    @Override
    protected String doInBackground(String... sUrl) {
        InputStream input = null;
        OutputStream output = null;
        HttpURLConnection connection = null;
        try {
            URL url = new URL(fileUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.connect();

            // expect HTTP 200 OK, so we don't mistakenly save error report
            // instead of the file
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                // Non-200 responses return before any file is opened.
                return "Server returned HTTP " + connection.getResponseCode()
                        + " " + connection.getResponseMessage();
            }

            // this will be useful to display download percentage
            // might be -1: server did not report the length
            int fileLength = connection.getContentLength();

            String mediaStorageDir = AppData.getData(context, "save_path");
            // Removes path separators and other reserved characters so the name stays a single
            // path segment. Example: "a/b:c.mp4" becomes "abc.mp4".
            String cleanFileName = fileName.replaceAll("[\\\\/:*?\"<>|]", "");
            String fullFileName = mediaStorageDir + File.separator + cleanFileName;
            File dir = new File(mediaStorageDir);
            if(!dir.exists())
                dir.mkdirs();

            // download the file
            input = connection.getInputStream();
            output = new FileOutputStream(fullFileName);

            byte data[] = new byte[4096];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                // allow canceling from the dialog
                if (isCancelled()) {
                    // The finally block still closes the output and disconnects.
                    input.close();
                    return null;
                }
                total += count;
                // publishing the progress....
                if (fileLength > 0) // only if total length is known
                    publishProgress((int) (total * 100 / fileLength));
                output.write(data, 0, count);
            }
        } catch (Exception e) {
            return e.toString();
        } finally {
            try {
                if (output != null)
                    output.close();
                if (input != null)
                    input.close();
            } catch (IOException ignored) {
            }

            if (connection != null)
                connection.disconnect();
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        super.onProgressUpdate(progress);
        // if we get here, length is known
        mDialog.setMax(100);
        mDialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs after success or an error result, releasing the lock taken in onPreExecute.
        mWakeLock.release();
        mDialog.dismiss();
    }

    // a cancelled task never reaches onPostExecute, so release the lock here
    @Override
    protected void onCancelled(String result) {
        // The isHeld check avoids releasing a lock that is not held.
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
    }
}
