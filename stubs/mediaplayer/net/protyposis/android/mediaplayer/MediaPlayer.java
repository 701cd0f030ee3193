/*
 * Stand-in for MediaPlayer-Extended (net.protyposis.android.mediaplayer), which no registry serves:
 * only what the app calls, handing the playing on to Android's own android.media.MediaPlayer.
 */
package net.protyposis.android.mediaplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * One playback, held by a VideoView: wraps Android's player and adds cues.
 */
public class MediaPlayer {

    public static final int MEDIA_INFO_VIDEO_RENDERING_START = android.media.MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = android.media.MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING;
    public static final int MEDIA_INFO_BUFFERING_START = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = android.media.MediaPlayer.MEDIA_INFO_BUFFERING_END;

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mediaPlayer);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mediaPlayer, int what, int extra);
    }

    public interface OnSeekListener {
        void onSeek(MediaPlayer mediaPlayer);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mediaPlayer);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mediaPlayer, int percent);
    }

    public interface OnCueListener {
        void onCue(MediaPlayer mediaPlayer, Cue cue);
    }

    final android.media.MediaPlayer player = new android.media.MediaPlayer();
    private final List<Cue> cues = new ArrayList<>();
    private OnCueListener onCueListener;
    private int cuePosition;

    public void addCue(int time, Object data) {
        cues.add(new Cue(time, data));
    }

    public void setOnCueListener(OnCueListener listener) {
        onCueListener = listener;
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Hands on the cues that playback passed since the last call or seek.
     */
    void fireCues() {
        // Cues reach the listener only when this method is called, whereas MediaPlayer-Extended
        // checks its cues itself while it plays.
        int position = getCurrentPosition();
        for (Cue cue : cues) {
            if (onCueListener != null && cue.time > cuePosition && cue.time <= position) {
                onCueListener.onCue(this, cue);
            }
        }
        cuePosition = position;
    }

    /**
     * This seekTo is package-private, while the library's seekTo is public, so code outside this
     * package cannot seek this player.
     */
    void seekTo(int position) {
        player.seekTo(position);
        cuePosition = position;
    }
}
