package cl.valrovo.tecnomovies.app.util;

import android.content.Context;
import android.net.Uri;

import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.UriSource;

public class MediaPlayerUtil {

    public interface MediaSourceAsyncCallbackHandler {

        void onMediaSourceLoaded(MediaSource mediaSource);

        void onException(Exception e);

    }

    /**
     * Makes the player's media source for the URI off the main thread and hands it, or the
     * exception that stopped it, to the handler on the main thread.
     */
    public static void uriToMediaSourceAsync(final Context context, final Uri uri, final MediaSourceAsyncCallbackHandler handler) {
        new AsyncTask() {
            @Override
            public void run() {
                try {
                    final MediaSource mediaSource = new UriSource(context, uri);
                    Util.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onMediaSourceLoaded(mediaSource);
                        }
                    });
                } catch (final Exception e) {
                    Util.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            handler.onException(e);
                        }
                    });
                }
            }
        }.start();
    }

}
