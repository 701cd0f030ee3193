/*
 * Exercises the TV channel grid and both players under Robolectric. The grid test signs in, opens
 * the television item, then pages, searches and taps play, checking the Intent that reaches
 * ChannelPlayerActivity. The player tests build each activity directly from an Intent carrying the
 * URL extra, register playable media with mediaAt so ShadowMediaPlayer can prepare it, and fire
 * surface callbacks by hand through surface. Private player fields are read by reflection to get
 * at the MediaPlayer and MediaController the activities keep.
 */
package cl.valrovo.tecnomovies;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.MediaController;

import cl.valrovo.tecnomovies.app.activities.ChannelPlayerActivity;
import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;

import host.Host;

import java.lang.reflect.Field;

import net.protyposis.android.mediaplayer.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TV channel grid, the channel player and the video player. The device's part (the
 * media that a URL holds, the surface being created or destroyed) is set up through Robolectric's
 * shadows.
 */
public class TelevisionTest extends AppTest {

    /**
     * The device holds playable media, 60 s long and ready 100 ms after it is asked for, at the URL.
     */
    private static void mediaAt(String url) {
        // MediaInfo(60000, 100) gives a duration of 60000 ms and a 100 ms preparation delay; the
        // failure tests rely on URLs never registered here not being playable.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse(url)),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
    }

    /**
     * The device creates (or destroys) the surface of a SurfaceView.
     */
    private static void surface(SurfaceView view, boolean created) {
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls every callback registered on the fake holder with that same holder, as the system
        // does when the surface appears or goes away.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            if (created) {
                callback.surfaceCreated(holder);
            } else {
                callback.surfaceDestroyed(holder);
            }
        }
    }

    @Test
    public void canalesGridPagesSearchesAndPlays() throws Exception {
        PrincipalActivity principal = signIn();
        openMenu(principal, R.id.item_menu_television);
        // The grid must have three columns and show the first page of four channels, out of two
        // pages.
        RecyclerView canales = waitForList(principal, R.id.listaCanalesRecyclerView, null);
        assertEquals(3, ((GridLayoutManager) canales.getLayoutManager()).getSpanCount());
        assertEquals(4, canales.getAdapter().getItemCount());
        assertEquals("1 de 2", text(principal, R.id.textoPaginacion));

        // A page change that fails comes first; the next step then expects page 2 to load
        // normally, so a failed request must leave paging usable.
        failedPage(principal, R.id.botonPaginaAdelante);
        RecyclerView last = page(principal, R.id.listaCanalesRecyclerView, R.id.botonPaginaAdelante);
        // The last page holds the remaining three channels, so the list has seven in all at four
        // per page: four on page 1, three on page 2.
        assertEquals(3, last.getAdapter().getItemCount());
        assertEquals("2 de 2", text(principal, R.id.textoPaginacion));

        // A search term narrows the list to the single matching channel.
        assertEquals(1, search(principal, R.id.listaCanalesRecyclerView, "infantil").getAdapter().getItemCount());
        // An empty query is allowed here: it lists every channel again, from page 1.
        assertEquals(4, search(principal, R.id.listaCanalesRecyclerView, "").getAdapter().getItemCount());
        assertEquals("1 de 2", text(principal, R.id.textoPaginacion));

        // The first row after the reset is the first channel; its play button must open
        // ChannelPlayerActivity with that channel's stream URL and name as extras.
        View first = row((RecyclerView) principal.findViewById(R.id.listaCanalesRecyclerView), 0);
        first.findViewById(R.id.botonPlay).performClick();
        Intent player = waitForStartedActivity(principal);
        assertEquals(ChannelPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://media-server.example/media/canal-1.m3u8", player.getStringExtra("CHANNEL_URL"));
        assertEquals("Noticias 24", player.getStringExtra("CHANNEL_NAME"));
    }

    /**
     * Runs the full start-up through setup (create, start, resume) with the extras the grid sends;
     * the name is fixed because the failure test reads it back from the toast.
     */
    private static ActivityController<ChannelPlayerActivity> channel(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChannelPlayerActivity.class);
        intent.putExtra("CHANNEL_URL", url);
        intent.putExtra("CHANNEL_NAME", "Noticias 24");
        return Robolectric.buildActivity(ChannelPlayerActivity.class, intent).setup();
    }

    @Test
    public void channelPlayerPlaysTheStreamOnceItsSurfaceExists() throws Exception {
        mediaAt("http://media-server.example/media/canal-1.m3u8");
        ChannelPlayerActivity activity = channel("http://media-server.example/media/canal-1.m3u8").get();
        surface((SurfaceView) activity.findViewById(R.id.channel_viewer), true);
        // mediaPlayer is private, so it is read by reflection; renaming that field breaks this
        // test.
        Field field = ChannelPlayerActivity.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        final ShadowMediaPlayer player = shadowOf((android.media.MediaPlayer) field.get(activity));
        // Preparation only completes after the delay set in mediaAt, so the test waits until the
        // shadow reports STARTED instead of checking at once.
        assertTrue(Host.idleUntil(() -> player.getState() == ShadowMediaPlayer.State.STARTED));
    }

    @Test
    public void channelThatCannotOpenToastsAndGoesBack() throws Exception {
        // This URL was never passed to mediaAt, so it cannot be opened; creating the surface
        // starts the attempt, which must toast the channel name and finish the activity.
        ChannelPlayerActivity activity = channel("http://media-server.example/media/ninguno.m3u8").get();
        surface((SurfaceView) activity.findViewById(R.id.channel_viewer), true);
        assertEquals("Canal no disponible: Noticias 24", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    /**
     * Same full start-up as channel, with only the VIDEO_URL extra.
     */
    private static ActivityController<VideoPlayerActivity> video(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class);
        intent.putExtra("VIDEO_URL", url);
        return Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup();
    }

    private static MediaController controller(VideoPlayerActivity activity) throws Exception {
        // The controller is a private field, read by reflection like mediaPlayer above.
        Field field = VideoPlayerActivity.class.getDeclaredField("mediaController");
        field.setAccessible(true);
        return (MediaController) field.get(activity);
    }

    @Test
    public void videoPlayerPreparesTogglesControllerAndKeepsItsState() throws Exception {
        String url = "http://media-server.example/media/pelicula-1.mp4";
        mediaAt(url);
        ActivityController<VideoPlayerActivity> controller = video(url);
        final VideoPlayerActivity activity = controller.get();
        final MediaController mediaController = controller(activity);
        // The controller must stay disabled while the video prepares and be enabled once the
        // progress view has gone.
        assertFalse(mediaController.isEnabled());
        assertTrue(Host.idleUntil(() -> activity.findViewById(R.id.progress).getVisibility() == View.GONE));
        assertTrue(mediaController.isEnabled());

        // Two ACTION_UP touches in a row: the first must show the controller, the second hide it
        // again.
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(mediaController.isShowing());
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        assertFalse(mediaController.isShowing());

        final VideoView video = activity.findViewById(R.id.mediaPlayerVideoView);
        video.start();
        // The position and the 1.5 speed are the state that must survive pausing and recreation;
        // the wait lets the seek land before the activity is paused.
        video.seekTo(20000);
        video.setPlaybackSpeed(1.5f);
        Host.idleUntil(() -> video.getCurrentPosition() >= 20000);
        // Pausing and saving state mimic the app going to the background; saved is the position at
        // that point and the lower bound for where playback later resumes.
        controller.pause().saveInstanceState(new android.os.Bundle());
        final int saved = video.getCurrentPosition();
        // Destroying the surface, as happens when the window goes away, must stop playback.
        surface(video, false);
        assertFalse(video.isPlaying());

        controller.resume();
        assertTrue(Host.idleUntil(() -> video.isPlaying()));
        // At least, rather than equal to, because playback may advance while the test waits for it
        // to restart.
        assertTrue(video.getCurrentPosition() >= saved);
        assertEquals(1.5f, video.getPlaybackSpeed(), 0f);

        // Turning the device makes a new activity, which plays on from the saved state.
        final VideoView again = controller.recreate().get().findViewById(R.id.mediaPlayerVideoView);
        assertTrue(Host.idleUntil(() -> again.isPlaying()));
        assertTrue(again.getCurrentPosition() >= saved);
        assertEquals(1.5f, again.getPlaybackSpeed(), 0f);
    }

    @Test
    public void videoThatCannotLoadToastsAndFinishes() throws Exception {
        final VideoPlayerActivity activity = video("http://media-server.example/media/ninguno.mp4").get();
        // Loading fails asynchronously, so the test waits for the activity to finish before
        // reading the toast.
        assertTrue(Host.idleUntil(activity::isFinishing));
        assertEquals("Cannot play the video, see logcat for the detailed exception", ShadowToast.getTextOfLatestToast());
    }
}
