/*
 * Drives the series screens: the list reached from the side menu with its paging and search, the
 * detail view whose seasons open as collapsible episode lists, and episode playback. Tests sign
 * in, reach the screen and wait for its RecyclerView to fill before checking pagination text,
 * visibility and row contents. Error paths are triggered by an unknown series id on the stubbed
 * server, by clearing the network through Robolectric's connectivity shadow, and by storing a
 * session user whose server id the server rejects.
 */
package cl.valrovo.tecnomovies;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.fragment.DetallesSerieFragment;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;

import host.Host;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The paged and searchable series list, a series' seasons and playing an episode.
 */
public class SeriesTest extends AppTest {

    /**
     * Opens the series list from the menu and returns once it has rows.
     */
    private static PrincipalActivity series() throws Exception {
        PrincipalActivity principal = signIn();
        openMenu(principal, R.id.item_menu_series);
        waitForList(principal, R.id.listaSeriesRecyclerView, null);
        return principal;
    }

    /**
     * Two pages of series; the failed forward press must not keep the next press from reaching
     * page 2, whose two rows end the list.
     */
    @Test
    public void seriesPageAndSearch() throws Exception {
        PrincipalActivity principal = series();
        assertEquals("1 de 2", text(principal, R.id.textoPaginacion));
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAtras).getVisibility());

        failedPage(principal, R.id.botonPaginaAdelante);
        RecyclerView last = page(principal, R.id.listaSeriesRecyclerView, R.id.botonPaginaAdelante);
        assertEquals("2 de 2", text(principal, R.id.textoPaginacion));
        assertEquals(2, last.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAdelante).getVisibility());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.botonPaginaAtras).getVisibility());

        RecyclerView found = search(principal, R.id.listaSeriesRecyclerView, "lago");
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("La casa del lago", text(row(found, 0), R.id.textViewNombrePelicula));
        assertEquals("1 de 1", text(principal, R.id.textoPaginacion));
        // This list's listener answers false, so the box closes itself, keeping the query.
        assertEquals(View.GONE, principal.findViewById(R.id.formularioBuscar).getVisibility());
    }

    /**
     * Opens the detail fragment directly, with a name built from the id, then idles the main
     * looper so the transaction commits and the fragment's views exist before the caller uses
     * them.
     */
    private static DetallesSerieFragment details(PrincipalActivity principal, int id) {
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("nombre", "Serie " + id);
        DetallesSerieFragment fragment = new DetallesSerieFragment();
        principal.openFragment(R.id.fragment_container, fragment, args, true);
        shadowOf(getMainLooper()).idle();
        return fragment;
    }

    /**
     * Seasons come from the server, three for the second row. Each panel's episode list starts
     * GONE and the collapse button toggles it synchronously, so no idling is needed between
     * clicks.
     */
    @Test
    public void verMasShowsSeasonsInCollapsePanels() throws Exception {
        final PrincipalActivity principal = series();
        RecyclerView list = principal.findViewById(R.id.listaSeriesRecyclerView);
        row(list, 1).findViewById(R.id.botonVerMas).performClick();
        RecyclerView temporadas = waitForList(principal, R.id.listaTemporadasRecyclerView, null);
        assertEquals("Hospital central", title(principal));
        assertTrue(text(principal, R.id.description).length() > 0);
        assertTrue(Host.idleUntil(() -> ((ImageView) principal.findViewById(R.id.image)).getDrawable() != null));
        assertEquals(3, temporadas.getAdapter().getItemCount());

        View panel = row(temporadas, 0);
        Button button = panel.findViewById(R.id.collapseButton);
        RecyclerView capitulos = panel.findViewById(R.id.recyclerView);
        assertEquals("Temporada 1", button.getText().toString());
        assertEquals(View.GONE, capitulos.getVisibility());
        button.performClick();
        assertEquals(View.VISIBLE, capitulos.getVisibility());
        assertEquals(3, capitulos.getAdapter().getItemCount());
        button.performClick();
        assertEquals(View.GONE, capitulos.getVisibility());
    }

    /**
     * Both the unknown id and the offline case must leave the loader hidden; only the first is
     * expected to show a dialog. The cleared network stays cleared for the rest of this test.
     */
    @Test
    public void unknownSeriesShowsErrorDialogAndOfflineNoLoader() throws Exception {
        PrincipalActivity principal = signIn();
        details(principal, 999);
        assertEquals("Ha ocurrido un error, vuelve a intentarlo más tarde", waitForDialogText());
        assertEquals(View.GONE, principal.findViewById(R.id.loaderImageView).getVisibility());

        shadowOf((ConnectivityManager) principal.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        details(principal, 2);
        assertEquals(View.GONE, principal.findViewById(R.id.loaderImageView).getVisibility());
    }

    /**
     * The first episode of series 2 plays capitulo-6, so the URL comes from server data rather
     * than from the row position. After the session user is replaced by one with server id 999,
     * the same button gives the refusal dialog, so the outcome depends on the session user's
     * server id.
     */
    @Test
    public void episodePlayOpensVideoPlayerOrShowsRefusal() throws Exception {
        PrincipalActivity principal = signIn();
        details(principal, 2);
        View panel = row(waitForList(principal, R.id.listaTemporadasRecyclerView, null), 0);
        panel.findViewById(R.id.collapseButton).performClick();
        View episode = row((RecyclerView) panel.findViewById(R.id.recyclerView), 0);
        assertEquals("Capítulo 1", text(episode, R.id.textoNombre));

        episode.findViewById(R.id.botonPlay).performClick();
        Intent player = waitForStartedActivity(principal);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://media-server.example/media/capitulo-6.mp4", player.getStringExtra("VIDEO_URL"));

        Usuario removed = new Usuario();
        removed.setServerId(999L);
        SesionManager.set("usuario", removed);
        episode.findViewById(R.id.botonPlay).performClick();
        assertEquals("El usuario no existe", waitForDialogText());
    }
}
