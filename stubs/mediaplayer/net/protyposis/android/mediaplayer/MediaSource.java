/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry serves:
 * only what the app calls, handing the playing on to Android's own android.media.MediaPlayer.
 */
package net.protyposis.android.mediaplayer;

import java.io.IOException;

/**
 * Where a player reads its media from.
 */
public interface MediaSource {

    /**
     * Points Android's player at this source.
     */
    void setDataSource(android.media.MediaPlayer player) throws IOException;
}
