package cl.valrovo.tecnomovies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.Util;

import java.lang.reflect.Field;
import java.util.Map;

import host.Host;

import mediaserver.MediaServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a new process of the app would: no session, no database helper, no
 * connectivity manager, the server up and the manifest's providers created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() throws Exception {
        for (Field field : new Field[]{SQLService.class.getDeclaredField("databaseHelper"), Util.class.getDeclaredField("CONNECTIVITY_MANAGER")}) {
            field.setAccessible(true);
            field.set(null, null);
        }
        Field sesiones = SesionManager.class.getDeclaredField("sesiones");
        sesiones.setAccessible(true);
        ((Map<?, ?>) sesiones.get(null)).clear();
        Host.start();
    }

    /**
     * Types the user and password into the login screen and taps the sign-in button.
     */
    protected static void typeAndSignIn(Activity login, String usuario, String password) {
        ((EditText) login.findViewById(R.id.usuarioEditText)).setText(usuario);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.iniciarSesionButton).performClick();
    }

    /**
     * Signs in from the launcher as ana and opens the main screen that the login starts.
     */
    protected static PrincipalActivity signIn() throws Exception {
        Activity login = Host.launch();
        typeAndSignIn(login, "ana", "secreto");
        Intent next = waitForStartedActivity(login);
        return Robolectric.buildActivity(PrincipalActivity.class, next).setup().get();
    }

    protected static Intent waitForStartedActivity(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        assertTrue("no activity started", Host.idleUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivity()) != null));
        return started[0];
    }

    /**
     * Waits for a BDialog to show, reads its text and closes it with its button.
     */
    protected static String waitForDialogText() throws Exception {
        assertTrue("no dialog", Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        String text = ((TextView) dialog.findViewById(R.id.text)).getText().toString();
        dialog.findViewById(R.id.button).performClick();
        return text;
    }

    /**
     * Taps a drawer menu item of the main screen.
     */
    protected static void openMenu(PrincipalActivity principal, int item) {
        ((NavigationView) principal.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Waits for the shown list to get a new adapter (one load done) and lays it out.
     */
    protected static RecyclerView waitForList(final Activity activity, final int id, final RecyclerView.Adapter<?> old) throws Exception {
        assertTrue("list not loaded", Host.idleUntil(() -> {
            RecyclerView list = activity.findViewById(id);
            return list != null && list.getAdapter() != null && list.getAdapter() != old
                    && activity.findViewById(R.id.loaderImageView).getVisibility() == View.GONE;
        }));
        Host.idleUntil(() -> false == ((RecyclerView) activity.findViewById(id)).isLayoutRequested());
        return activity.findViewById(id);
    }

    protected static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static String title(Activity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString();
    }

    /**
     * Taps a paging button and waits for its page: returns the new list.
     */
    protected static RecyclerView page(Activity activity, int listId, int button) throws Exception {
        RecyclerView.Adapter<?> old = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        activity.findViewById(button).performClick();
        return waitForList(activity, listId, old);
    }

    /**
     * With the server down, taps a paging button: the failed load must give the button back, as it
     * was, for a retry. The server is then up again.
     */
    protected static void failedPage(final Activity activity, final int button) throws Exception {
        MediaServer.stop();
        activity.findViewById(button).performClick();
        assertTrue("no retry", Host.idleUntil(() -> activity.findViewById(button).isEnabled()
                && activity.findViewById(R.id.loaderImageView).getVisibility() == View.GONE));
        MediaServer.start();
    }

    /**
     * Opens the search box from the toolbar's search item, types the query and presses the
     * keyboard's search action: returns the list of the answer.
     */
    protected static RecyclerView search(Activity activity, int listId, String query) throws Exception {
        RecyclerView.Adapter<?> old = ((RecyclerView) activity.findViewById(listId)).getAdapter();
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.item_menu_buscar, 0);
        View box = activity.findViewById(R.id.formularioBuscar);
        assertTrue(box.getVisibility() == View.VISIBLE);
        EditText field = firstEditText((ViewGroup) box);
        field.setText(query);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return waitForList(activity, listId, old);
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            EditText found = child instanceof ViewGroup ? firstEditText((ViewGroup) child) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
