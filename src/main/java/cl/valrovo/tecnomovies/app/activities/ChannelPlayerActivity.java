/*
 * Plays a live channel full screen on a SurfaceView with Android's own MediaPlayer. doAfterCompose
 * reads the channel URL and display name passed to the activity and registers the activity as the
 * surface callback. When the surface exists, surfaceCreated builds a player bound to it and
 * prepares it asynchronously, and onPrepared starts playback and stretches the view to the window.
 * The single player field is shared state: pause, destroy and surface destruction release it, and
 * each surfaceCreated first releases any old one and then creates a fresh one.
 */
package cl.valrovo.tecnomovies.app.activities;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.ui.NativeActivity;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

@Layout(R.layout.activity_channel_player)
public class ChannelPlayerActivity extends NativeActivity implements MediaPlayer.OnPreparedListener, SurfaceHolder.Callback {

    @Component(R.id.channel_viewer)
    private SurfaceView channelViewer;
    private SurfaceHolder surfaceHolder;
    private MediaPlayer mediaPlayer;
    private String channelURL;
    private String channelName;

    @Override
    protected void configureWindow() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Immersive sticky mode hides the status and navigation bars; a swipe shows them briefly,
        // and then they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void doAfterCompose() {
        channelURL = getParam("CHANNEL_URL");
        channelName = getParam("CHANNEL_NAME");
        // The holder is kept in a field because surfaceCreated binds the new player to this field,
        // not to the holder argument it receives.
        surfaceHolder = channelViewer.getHolder();
        surfaceHolder.addCallback(this);
    }

    /**
     * Nulling the field after release makes repeated calls harmless, since pause, surface
     * destruction and destroy can each reach this in turn.
     */
    private void releaseMediaPlayer(){
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseMediaPlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        releaseMediaPlayer();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        // The size comes from the decor view, which covers the whole window, so the picture fills
        // the screen.
        setSize();
    }

    private void setSize() {
        final int width = getWindow().getDecorView().getWidth();
        final int height = getWindow().getDecorView().getHeight();
        // The buffer and the view are both forced to the window size, so aspect ratio is not kept:
        // on a 1920x1080 window a 4:3 stream is stretched to 1920x1080.
        this.surfaceHolder.setFixedSize(width, height);
        ViewGroup.LayoutParams layoutParams = this.channelViewer.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        this.channelViewer.setLayoutParams(layoutParams);
        this.channelViewer.invalidate();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any player left from an earlier surface is dropped, so a surface recreated after a pause
        // always gets a new player.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setDisplay(surfaceHolder);
        try {
            mediaPlayer.setDataSource(this, Uri.parse(channelURL));
            // AudioAttributes exist only from API 21 (Lollipop); older devices fall back to
            // setting the stream type directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
                attributesBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setAudioAttributes(attributesBuilder.build());
            }else{
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            }
            // The listener must be set before prepareAsync, which returns at once and later calls
            // onPrepared when the stream is ready.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
        }catch (Exception error){
            error.printStackTrace();
            Toast.makeText(this,"Canal no disponible: "+this.channelName,Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        channelViewer.setVisibility(View.VISIBLE);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseMediaPlayer();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }
}
