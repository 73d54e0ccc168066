/*
 * Downloads an image from a URL on a background thread and shows it in the given ImageView when
 * done. Only the first execute argument is used, as the URL, and any failure leaves the bitmap
 * null. After setting the view, it notifies the callback with null rather than with the bitmap.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

    private ImageView imageView;
    private ServiceCall callback;

    public ImageLoadTask(ImageView imageView, ServiceCall task) {
        this.imageView = imageView;
        this.callback = task;
    }

    // do not do any gui operations in here
    @Override
    protected Bitmap doInBackground(String... args) {
        Bitmap bitmap = null;
        String urlStr = args[0];
        try {
            // try-with-resources closes the stream even when decoding throws.
            try (InputStream in = new URL(urlStr).openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
        }
        catch (Exception e) {
            Log.e("Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bitmap;
    }

    // called at completion of doInBackground to process object
    // returned in background process
    @Override
    protected void onPostExecute(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        callback.handleResult(null);
    }

}
