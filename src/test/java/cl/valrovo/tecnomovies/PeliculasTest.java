/*
 * Drives the movie screens of PrincipalActivity against the stubbed server: the home lists, the
 * category menu, the paged movie list, search, the detail view with its scroll parallax and the
 * play button. Each test signs in first, reaches a screen through the menu, a row button or
 * openFragment, and waits for its RecyclerView to fill before it checks pagination text, button
 * visibility and row titles. Paging and searching go through page and search, and the tests
 * inspect the list those calls return.
 */
package cl.valrovo.tecnomovies;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;
import cl.valrovo.tecnomovies.app.fragment.DetallePeliculaFragment;
import cl.valrovo.tecnomovies.app.fragment.PeliculasFragment;

import host.Host;

import org.junit.Test;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home, the movie categories, the paged and searchable movie list, a movie's details and
 * playing a movie.
 */
public class PeliculasTest extends AppTest {

    /**
     * Both home lists hold four entries from the server, and the content panel is visible once
     * they load. Covers load after the rows appear, so the test waits for the image drawable. The
     * row is final because the lambda reads it.
     */
    @Test
    public void inicioListsServerMoviesAndSeriesWithCovers() throws Exception {
        PrincipalActivity principal = signIn();
        RecyclerView peliculas = waitForList(principal, R.id.listaPeliculasRecyclerView, null);
        RecyclerView series = principal.findViewById(R.id.listaSeriesRecyclerView);
        assertEquals(4, peliculas.getAdapter().getItemCount());
        assertEquals(4, series.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, principal.findViewById(R.id.contentPanel).getVisibility());
        final View movie = row(peliculas, 0);
        assertEquals("El silencio del valle", text(movie, R.id.textViewNombrePelicula));
        assertEquals("Tiempos de escuela", text(row(series, 0), R.id.textViewNombrePelicula));
        assertTrue(Host.idleUntil(() -> ((ImageView) movie.findViewById(R.id.imageViewCaratula)).getDrawable() != null));
    }

    @Test
    public void categoriasListServerCategoriesAndOpenTheChosenOne() throws Exception {
        PrincipalActivity principal = signIn();
        openMenu(principal, R.id.item_menu_peliculas);
        final ListView categorias = principal.findViewById(R.id.listaCategoriaListView);
        assertTrue(Host.idleUntil(() -> categorias.getAdapter() != null));
        // The server sends three categories, and the list shows four because "Todas las
        // categorias" sits at position 0, so server categories start at position 1.
        assertEquals(4, categorias.getAdapter().getCount());
        assertEquals("Todas las categorias", text(categorias.getAdapter().getView(0, null, categorias), R.id.textViewNombreCategoria));
        assertEquals("Acción", text(categorias.getAdapter().getView(1, null, categorias), R.id.textViewNombreCategoria));

        // Clicking position 1 (Acción) opens PeliculasFragment with categoria_id "1", adds one
        // back stack entry and titles the screen with the category name; that category has two
        // pages.
        categorias.performItemClick(null, 1, 1);
        RecyclerView peliculas = waitForList(principal, R.id.listaPeliculasRecyclerView, null);
        Fragment shown = principal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof PeliculasFragment);
        assertEquals("1", shown.getArguments().getString("categoria_id"));
        assertEquals(1, principal.getSupportFragmentManager().getBackStackEntryCount());
        assertEquals("Acción", title(principal));
        assertEquals(4, peliculas.getAdapter().getItemCount());
        assertEquals("1 de 2", text(principal, R.id.textoPaginacion));
    }

    private static PrincipalActivity allMovies() throws Exception {
        PrincipalActivity principal = signIn();
        Bundle args = new Bundle();
        args.putString("categoria_id", "todo");
        args.putString("nombre_categoria", "Todas las categorias");
        principal.openFragment(R.id.fragment_container, new PeliculasFragment(), args, true);
        waitForList(principal, R.id.listaPeliculasRecyclerView, null);
        return principal;
    }

    /**
     * The full catalogue spans three pages. The back button is INVISIBLE rather than GONE on page
     * 1, so the layout keeps its space.
     */
    @Test
    public void peliculasPageForwardAndBack() throws Exception {
        PrincipalActivity principal = allMovies();
        assertEquals("1 de 3", text(principal, R.id.textoPaginacion));
        assertEquals(View.VISIBLE, principal.findViewById(R.id.botonPaginaAdelante).getVisibility());
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAtras).getVisibility());

        // A failed forward press comes first, and the next successful press must still land on
        // page 2, so a failure may not advance the page counter.
        failedPage(principal, R.id.botonPaginaAdelante);
        page(principal, R.id.listaPeliculasRecyclerView, R.id.botonPaginaAdelante);
        assertEquals("2 de 3", text(principal, R.id.textoPaginacion));
        assertEquals(View.VISIBLE, principal.findViewById(R.id.botonPaginaAtras).getVisibility());

        // The last page holds the two remaining movies, and its forward button is both hidden and
        // disabled.
        RecyclerView last = page(principal, R.id.listaPeliculasRecyclerView, R.id.botonPaginaAdelante);
        assertEquals("3 de 3", text(principal, R.id.textoPaginacion));
        assertEquals(2, last.getAdapter().getItemCount());
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAdelante).getVisibility());
        assertTrue(!principal.findViewById(R.id.botonPaginaAdelante).isEnabled());

        RecyclerView back = page(principal, R.id.listaPeliculasRecyclerView, R.id.botonPaginaAtras);
        assertEquals("2 de 3", text(principal, R.id.textoPaginacion));
        assertEquals("El rescate", text(row(back, 0), R.id.textViewNombrePelicula));
    }

    /**
     * The search starts from page 2 and must reset to "1 de 1". The uppercase query still finds
     * two titles.
     */
    @Test
    public void peliculasSearchStartsAtPageOneAndMayFindNothing() throws Exception {
        PrincipalActivity principal = allMovies();
        page(principal, R.id.listaPeliculasRecyclerView, R.id.botonPaginaAdelante);

        RecyclerView found = search(principal, R.id.listaPeliculasRecyclerView, "NOCHE");
        assertEquals(2, found.getAdapter().getItemCount());
        assertEquals("1 de 1", text(principal, R.id.textoPaginacion));
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAdelante).getVisibility());
        assertEquals(View.INVISIBLE, principal.findViewById(R.id.botonPaginaAtras).getVisibility());

        // Even with no results the label reads "1 de 1", not a zero page count.
        RecyclerView none = search(principal, R.id.listaPeliculasRecyclerView, "zzz");
        assertEquals(0, none.getAdapter().getItemCount());
        assertEquals("1 de 1", text(principal, R.id.textoPaginacion));
    }

    /**
     * The fab scales up to 1 after the details load, so the test waits for that. Worked parallax:
     * a scroll of 100 moves the overlay by -100 and the image by -50, half the speed, with partial
     * overlay alpha. A scroll of 1000 clamps the overlay at action bar size minus its height,
     * leaving one action bar of it on screen, at full alpha.
     */
    @Test
    public void verMasShowsDetailsWithParallax() throws Exception {
        PrincipalActivity principal = allMovies();
        RecyclerView peliculas = principal.findViewById(R.id.listaPeliculasRecyclerView);
        row(peliculas, 1).findViewById(R.id.botonVerMas).performClick();
        shadowOf(getMainLooper()).idle();
        DetallePeliculaFragment detalle = (DetallePeliculaFragment) principal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertEquals("La noche más larga", title(principal));
        assertEquals("Un grupo de rehenes debe sobrevivir hasta el amanecer.", text(principal, R.id.description));
        assertTrue(Host.idleUntil(() -> ((ImageView) principal.findViewById(R.id.image)).getDrawable() != null));
        assertTrue(Host.idleUntil(() -> principal.findViewById(R.id.fab).getScaleX() == 1f));

        View overlay = principal.findViewById(R.id.overlay);
        View image = principal.findViewById(R.id.image);
        detalle.onScrollChanged(100, false, true);
        assertEquals(-100f, overlay.getTranslationY(), 0.01f);
        assertEquals(-50f, image.getTranslationY(), 0.01f);
        assertTrue(overlay.getAlpha() > 0f && overlay.getAlpha() < 1f);
        detalle.onScrollChanged(1000, false, true);
        int actionBarSize = principal.getActionBarSize();
        assertEquals(actionBarSize - overlay.getHeight(), overlay.getTranslationY(), 0.01f);
        assertEquals(1f, overlay.getAlpha(), 0.01f);
    }

    /**
     * The video URL depends on the movie id: row 0 plays pelicula-1, and the detail view for id 2
     * plays pelicula-2. The same Bundle is reused with only the id changed, and id 999 brings the
     * refusal dialog instead of a started activity. Idling the looper after openFragment commits
     * the fragment, so the fab exists before it is clicked.
     */
    @Test
    public void playOpensVideoPlayerWithServerUrlOrShowsRefusal() throws Exception {
        PrincipalActivity principal = allMovies();
        RecyclerView peliculas = principal.findViewById(R.id.listaPeliculasRecyclerView);
        row(peliculas, 0).findViewById(R.id.botonPlay).performClick();
        Intent player = waitForStartedActivity(principal);
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("http://media-server.example/media/pelicula-1.mp4", player.getStringExtra("VIDEO_URL"));

        Bundle args = new Bundle();
        args.putInt("id", 2);
        args.putString("nombre", "La noche más larga");
        principal.openFragment(R.id.fragment_container, new DetallePeliculaFragment(), args, true);
        shadowOf(getMainLooper()).idle();
        principal.findViewById(R.id.fab).performClick();
        assertEquals("http://media-server.example/media/pelicula-2.mp4", waitForStartedActivity(principal).getStringExtra("VIDEO_URL"));

        args.putInt("id", 999);
        principal.openFragment(R.id.fragment_container, new DetallePeliculaFragment(), args, true);
        shadowOf(getMainLooper()).idle();
        principal.findViewById(R.id.fab).performClick();
        assertEquals("La película no existe", waitForDialogText());
    }
}
