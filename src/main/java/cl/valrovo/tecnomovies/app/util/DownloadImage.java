/*
 * Fetches an image from a URL and decodes it into a Bitmap off the main thread, then hands the
 * result to the caller's FinishHandler. Each execute call creates and runs its own
 * android.os.AsyncTask, so calls are independent and their results can arrive in any order.
 */
package cl.valrovo.tecnomovies.app.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

@SuppressLint("StaticFieldLeak")
public class DownloadImage{

    public interface FinishHandler {

        void onFinish(Bitmap bitmap);

    }

    private ImageView bmImage;

    /**
     * Downloads the image at the URL in the background and passes the bitmap
     * (or null on failure) to the handler on the main thread.
     */
    public static void execute(String url, final FinishHandler handler) {
        // doInBackground runs on a worker thread and onPostExecute on the main thread, so the
        // handler may touch views directly.
        android.os.AsyncTask<String, Void, Bitmap> task = new android.os.AsyncTask<String, Void, Bitmap>() {

            protected Bitmap decode(String... url) {
                String urldisplay = url[0];
                Bitmap bmp = null;
                try {
                    URL uri = new URL(urldisplay);
                    InputStream in = uri.openStream();
                    // Returns null when the stream's data cannot be decoded, and bmp also stays
                    // null when opening the URL or the connection throws.
                    bmp = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return bmp;
            }

            protected void finish(Bitmap bitmap) {
                handler.onFinish(bitmap);
            }

            @Override
            protected Bitmap doInBackground(String... strings) {
                return decode(strings);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                finish(bitmap);
            }

        };
        task.execute(url);
    }

}
