/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry serves:
 * only what the app calls, handing the playing on to Android's own android.media.MediaPlayer.
 */
package net.protyposis.android.mediaplayer;

/**
 * Data bound to a playback time, handed to MediaPlayer.OnCueListener once playback passes it.
 */
public class Cue {

    final int time;
    private final Object data;

    Cue(int time, Object data) {
        this.time = time;
        this.data = data;
    }

    @Override
    public String toString() {
        return "Cue{time=" + time + ", data=" + data + "}";
    }
}
