/*
 * Drives sign-in end to end under Robolectric, starting the app with Host.launch, typing into the
 * login form and checking the dialog text, the next started Intent, the row stored through
 * SQLService and the in-memory user that SesionManager holds under "usuario". The later tests
 * reach PrincipalActivity through signIn, then check its drawer navigation and the sign-out path,
 * which must clear both stores and go back to LoginActivity. storedUser reads the database
 * directly, so the tests see what a fresh start would find rather than what is cached in memory.
 */
package cl.valrovo.tecnomovies;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import cl.valrovo.tecnomovies.app.activities.LoginActivity;
import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.fragment.CanalesFragment;
import cl.valrovo.tecnomovies.app.fragment.CategoriasPeliculasFragment;
import cl.valrovo.tecnomovies.app.fragment.InicioFragment;
import cl.valrovo.tecnomovies.app.fragment.SeriesFragment;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;

import host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screen, signing in, signing in again on the next start, the account link, the
 * main screen and signing out.
 */
public class SesionTest extends AppTest {

    /**
     * Reads the first Usuario row with a new SQLService, so the result reflects what was
     * persisted, independent of SesionManager; the tests read null here as no stored user.
     */
    private static Usuario storedUser() throws Exception {
        return new SQLService<>(RuntimeEnvironment.getApplication(), Usuario.class).first();
    }

    @Test
    public void launcherShowsLoginForm() throws Exception {
        Activity activity = Host.launch();
        assertTrue(activity instanceof LoginActivity);
        // Each of the username field, password field and sign-in button must be visible, not
        // merely present in the layout.
        for (int id : new int[]{R.id.usuarioEditText, R.id.passwordEditText, R.id.iniciarSesionButton}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
    }

    @Test
    public void emptyFieldsShowError() throws Exception {
        Activity login = Host.launch();
        // The password is a single space, so whitespace-only input must be treated as empty and
        // rejected even though the username is filled in.
        typeAndSignIn(login, "ana", " ");
        assertEquals("Campos vacios o invalidos", waitForDialogText());
    }

    @Test
    public void refusedSignInShowsServerTextAndStoresNothing() throws Exception {
        Activity login = Host.launch();
        // An unknown user, then a known user with a wrong password, must each show the server's
        // own error text in the dialog rather than a generic message.
        typeAndSignIn(login, "nadie", "otra");
        assertEquals("El usuario no existe", waitForDialogText());
        typeAndSignIn(login, "ana", "otra");
        assertEquals("La contraseña es incorrecta", waitForDialogText());
        // After both refusals the button must be usable again for another try, no user row is
        // written and no activity is started.
        assertTrue(login.findViewById(R.id.iniciarSesionButton).isEnabled());
        assertNull(storedUser());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void rightPairStoresUserAndOpensPrincipal() throws Exception {
        Activity login = Host.launch();
        typeAndSignIn(login, "ana", "secreto");
        // The display name travels to PrincipalActivity as the "nombre" extra, and the login
        // screen must finish so it is not left in the back stack.
        Intent next = waitForStartedActivity(login);
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana Pérez", next.getStringExtra("nombre"));
        assertTrue(login.isFinishing());
        Usuario stored = storedUser();
        assertEquals("ana", stored.getUsuario());
        // The stored id is the id the server returned for this user, kept as a Long.
        assertEquals(Long.valueOf(1), stored.getServerId());
        // Besides the database row, the signed-in user must also be held in memory for the rest of
        // the app.
        assertEquals("Ana Pérez", ((Usuario) SesionManager.get("usuario")).getNombre());
    }

    @Test
    public void storedUserSignsInOnNextStart() throws Exception {
        signIn();
        // Clearing only the in-memory session leaves the database row as the sole trace of the
        // user, so reaching PrincipalActivity on this launch proves the stored user is read back
        // and the session rebuilt.
        SesionManager.set("usuario", null);
        Activity again = Host.launch();
        Intent next = waitForStartedActivity(again);
        assertEquals(PrincipalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Ana Pérez", next.getStringExtra("nombre"));
        assertNotNull(SesionManager.get("usuario"));
    }

    @Test
    public void obtenerCuentaOpensThePage() throws Exception {
        Activity login = Host.launch();
        // Only the action and the https scheme are checked, not which page the account link opens.
        login.findViewById(R.id.obtenerCuenta).performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertTrue(intent.getDataString().startsWith("https://"));
    }

    @Test
    public void principalShowsNameInicioAndEachMenuFragment() throws Exception {
        final PrincipalActivity principal = signIn();
        assertNotNull(principal.getSupportActionBar());
        assertEquals("Ana Pérez", ((TextView) principal.findViewById(R.id.nombreUsuarioTextView)).getText().toString());
        assertTrue(shownFragment(principal) instanceof InicioFragment);

        Menu menu = ((android.support.design.widget.NavigationView) principal.findViewById(R.id.nav_view)).getMenu();
        // Parallel arrays: index i pairs a drawer item with the fragment class and toolbar title
        // it must bring up; Inicio comes last, so the loop also checks returning to the start
        // screen after visiting the others.
        int[] items = {R.id.item_menu_peliculas, R.id.item_menu_series, R.id.item_menu_television, R.id.item_menu_inicio};
        Class<?>[] fragments = {CategoriasPeliculasFragment.class, SeriesFragment.class, CanalesFragment.class, InicioFragment.class};
        int[] titles = {R.string.categorias, R.string.series, R.string.television, R.string.inicio};
        for (int i = 0; i < items.length; i++) {
            // As a user does, the list on show is left to load before the next item is tapped.
            assertTrue(Host.idleUntil(() -> principal.findViewById(R.id.loaderImageView).getVisibility() == View.GONE));
            DrawerLayout drawer = principal.findViewById(R.id.drawer_layout);
            // The drawer is opened first so that the closing check at the end of the loop shows
            // that selecting an item closes it.
            drawer.openDrawer(android.view.Gravity.START);
            menu.performIdentifierAction(items[i], 0);
            // Fragment transactions commit on the main looper, so it is drained before the shown
            // fragment, checked item and title are read.
            shadowOf(getMainLooper()).idle();
            assertTrue(fragments[i].isInstance(shownFragment(principal)));
            assertTrue(menu.findItem(items[i]).isChecked());
            assertEquals(principal.getString(titles[i]), ((Toolbar) principal.findViewById(R.id.toolbar)).getTitle().toString());
            assertTrue(!drawer.isDrawerOpen(android.view.Gravity.START));
        }
    }

    @Test
    public void cerrarSesionEmptiesUserAndSessionAndOpensLogin() throws Exception {
        PrincipalActivity principal = signIn();
        // Sign-out must empty both the stored row and the in-memory user, then start LoginActivity
        // and finish the main screen.
        principal.findViewById(R.id.cerrarSesionBtn).performClick();
        assertNull(storedUser());
        assertNull(SesionManager.get("usuario"));
        Intent next = shadowOf(principal).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(principal.isFinishing());
    }

    /**
     * Whatever fragment currently sits in fragment_container; null if none has been added.
     */
    private static Fragment shownFragment(PrincipalActivity principal) {
        return principal.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
