/*
 * Plays a video from a URL with the net.protyposis MediaPlayer library's VideoView and a standard
 * MediaController, keeping position, speed and play state across recreation. doAfterCompose parses
 * the URL, attaches a disabled controller, shows the spinner and resets the saved state. onResume
 * runs initPlayer whenever the video is not playing. initPlayer registers the listeners, then
 * loads a MediaSource asynchronously through MediaPlayerUtil, or reuses the one kept in a field.
 * Once a source is loaded, it seeks to the saved position, applies the speed, and starts only if
 * the video was playing. onSaveInstanceState copies those three values from the view, and
 * onRestoreInstanceState reads them back. Tapping the screen toggles the controller.
 */
package cl.valrovo.tecnomovies.app.activities;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.util.MediaPlayerUtil;
import cl.valrovo.tecnomovies.ui.NativeActivity;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import net.protyposis.android.mediaplayer.Cue;
import net.protyposis.android.mediaplayer.MediaPlayer;
import net.protyposis.android.mediaplayer.MediaSource;
import net.protyposis.android.mediaplayer.VideoView;

@Layout(R.layout.activity_video_player)
public class VideoPlayerActivity extends NativeActivity {

    private static final String TAG = VideoPlayerActivity.class.getSimpleName();

    @Component(R.id.container)
    private RelativeLayout container;
    @Component(R.id.progress)
    private ProgressBar progress;

    private MediaController mediaController;
    private MediaController.MediaPlayerControl mediaPlayerControl;
    /**
     * Kept after the first load, so later initPlayer calls skip the asynchronous loading.
     */
    private MediaSource mediaSource;

    @Component(R.id.mediaPlayerVideoView)
    private VideoView mediaPlayerVideoView;

    private Uri videoUri;
    /**
     * These three values are applied each time a source is set. doAfterCompose resets them to
     * position 0, speed 1 and paused; the save and restore callbacks update them.
     */
    private int videoPosition;
    private float videoPlaybackSpeed;
    private boolean videoPlaying;

    private void initPlayer() {
        mediaPlayerVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The controller stays disabled until preparation finishes, so it cannot drive a
                // player that is not ready.
                progress.setVisibility(View.GONE);
                mediaController.setEnabled(true);
                // Each cue fires when playback reaches its position and only logs the cue together
                // with the current position.
                mediaPlayer.addCue(1000, "test cue @ 1000");
                mediaPlayer.addCue(2000, "test cue @ 2000");
                mediaPlayer.addCue(3000, "test cue @ 3000");
                mediaPlayer.addCue(10000, "test cue @ 10000");
                mediaPlayer.setOnCueListener(new MediaPlayer.OnCueListener() {
                    @Override
                    public void onCue(MediaPlayer mediaPlayer, Cue cue) {
                        Log.d(TAG, "onCue: " + cue.toString() + " (" + mediaPlayer.getCurrentPosition() + ")");
                    }
                });
            }
        });

        mediaPlayerVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                Toast.makeText(VideoPlayerActivity.this,
                        "Cannot play the video, see logcat for the detailed exception", Toast.LENGTH_LONG)
                        .show();
                finish();
                return true;
            }
        });

        mediaPlayerVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
                // Codes not listed below log as "onInfo " with an empty name; returning false
                // leaves them unhandled by this listener.
                String info = "";
                switch(what) {
                    case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                        info = "MEDIA_INFO_BUFFERING_START";
                        break;
                    case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                        info = "MEDIA_INFO_BUFFERING_END";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
                        info = "MEDIA_INFO_VIDEO_TRACK_LAGGING";
                        break;
                    case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                        info = "MEDIA_INFO_VIDEO_RENDERING_START";
                        break;
                }
                Log.d(TAG, "onInfo " + info);
                return false;
            }
        });

        mediaPlayerVideoView.setOnSeekListener(new MediaPlayer.OnSeekListener() {
            @Override
            public void onSeek(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onSeek");
                // The spinner is shown while a seek runs and hidden again in onSeekComplete.
                progress.setVisibility(View.VISIBLE);
            }
        });

        mediaPlayerVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {
                Log.d(TAG, "onSeekComplete");
                progress.setVisibility(View.GONE);
            }
        });

        mediaPlayerVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int percent) {
                Log.d(TAG, "onBufferingUpdate " + percent + "%");
            }
        });

        MediaPlayerUtil.MediaSourceAsyncCallbackHandler mediaSourceAsyncCallbackHandler =
                new MediaPlayerUtil.MediaSourceAsyncCallbackHandler() {
                    @Override
                    public void onMediaSourceLoaded(MediaSource mediaSource) {
                        // Stored so that onResume after a pause reuses this source instead of
                        // loading it again.
                        VideoPlayerActivity.this.mediaSource = mediaSource;
                        mediaPlayerVideoView.setVideoSource(mediaSource);
                        // Restore order is source, seek, speed, then start: with a saved position
                        // of 42000 and playing true, it seeks to 42000 and resumes; with playing
                        // false, it stays paused there.
                        mediaPlayerVideoView.seekTo(videoPosition);
                        mediaPlayerVideoView.setPlaybackSpeed(videoPlaybackSpeed);

                        if(videoPlaying) {
                            mediaPlayerVideoView.start();
                        }
                    }

                    @Override
                    public void onException(Exception e) {
                        Log.e(TAG, "error loading video", e);
                        Toast.makeText(VideoPlayerActivity.this,
                                "Cannot play the video, see logcat for the detailed exception", Toast.LENGTH_LONG)
                                .show();
                        finish();
                    }
                };

        // Null on the first run, so only that run goes through the asynchronous load.
        if(mediaSource == null) {
            MediaPlayerUtil.uriToMediaSourceAsync(this, videoUri, mediaSourceAsyncCallbackHandler);
        } else {
            // Media source is retained from before, just use it (no need for asynchronicity here)
            mediaSourceAsyncCallbackHandler.onMediaSourceLoaded(mediaSource);
        }
    }

    /**
     * Used both at window setup and after a tap hides the controller, re-applying the full-screen
     * and immersive flags.
     */
    private void setFlags() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setFlags();
    }

    @Override
    protected void doAfterCompose() {

        // Obtener la url del video
        videoUri = Uri.parse(getParam("VIDEO_URL"));
        mediaController = new MediaController(this);
        // The controller is anchored to the root container and drives the VideoView through its
        // MediaPlayerControl interface.
        mediaController.setAnchorView(findViewById(R.id.container));
        mediaController.setMediaPlayer(mediaPlayerVideoView);

        mediaController.setEnabled(false); // will be enabled once the video is prepared
        progress.setVisibility(View.VISIBLE);

        // onRestoreInstanceState, which Android calls before onResume, overwrites these defaults
        // when the activity is recreated.
        videoPosition = 0;
        videoPlaybackSpeed = 1f;
        videoPlaying = false;

        // Hide the action bar, we don't need it for video playback
        if(null != getActionBar()) {
            getActionBar().hide();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A video already playing is left alone; otherwise listeners are set again and the source
        // is reapplied at the last saved position.
        if(!mediaPlayerVideoView.isPlaying()) {
            // if video is not playing, initialize/reinitialize player
            initPlayer();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The snapshot also goes into the fields, so a later initPlayer in this same instance
        // resumes from here.
        if(mediaPlayerVideoView != null) {
            videoPosition = mediaPlayerVideoView.getCurrentPosition();
            videoPlaybackSpeed = mediaPlayerVideoView.getPlaybackSpeed();
            videoPlaying = mediaPlayerVideoView.isPlaying();

            outState.putParcelable("uri", videoUri);
            outState.putInt("position", videoPosition);
            outState.putFloat("playbackSpeed", mediaPlayerVideoView.getPlaybackSpeed());
            outState.putBoolean("playing", videoPlaying);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        videoPosition = savedInstanceState.getInt("position");
        // Missing keys fall back to position 0, speed 1 and not playing.
        videoPlaybackSpeed = savedInstanceState.getFloat("playbackSpeed", 1f);
        videoPlaying = savedInstanceState.getBoolean("playing");
    }

    @Override
    protected void onStop() {
        // The controller is hidden before the activity stops.
        mediaController.hide();
        super.onStop();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_UP toggles, so one tap makes exactly one toggle; returning false leaves the
        // event unconsumed.
        if(event.getAction() == MotionEvent.ACTION_UP) {
            if(mediaController != null) {
                if(mediaController.isShowing()) {
                    mediaController.hide();
                    this.setFlags();
                } else {
                    mediaController.show();
                }
            }
        }
        return false;
    }
}
