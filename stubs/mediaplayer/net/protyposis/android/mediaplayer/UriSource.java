/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry serves:
 * only what the app calls, handing the playing on to Android's own android.media.MediaPlayer.
 */
package net.protyposis.android.mediaplayer;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;

/**
 * The media that a URI (a file, a content URI or a stream URL) holds.
 */
public class UriSource implements MediaSource {

    private final Context context;
    private final Uri uri;

    public UriSource(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    @Override
    public void setDataSource(android.media.MediaPlayer player) throws IOException {
        player.setDataSource(context, uri);
    }
}
