/*
 * Loads a bitmap from the constructor's URL through ImageControl on a background thread and passes
 * it, as returned, to the subclass's response method on the main thread.
 */
package com.alvevia.bestvideodownloader.task;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.alvevia.bestvideodownloader.control.ImageControl;

public abstract class ImageLoadTask extends AsyncTask<String, String, Bitmap> {

    private String imageURL = "";

    public ImageLoadTask(String url) {
        this.imageURL = url;
    }

    @Override
    protected Bitmap doInBackground(String... args) {
        return ImageControl.getBitmapFromURL(imageURL);
    }

    @Override
    protected void onPostExecute(Bitmap image) {
        super.onPostExecute(image);
        response(image);
    }

    public abstract void response(Bitmap image);
}
