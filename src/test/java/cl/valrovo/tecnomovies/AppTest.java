package cl.valrovo.tecnomovies;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;

import java.lang.reflect.Field;
import java.util.Map;

import host.Host;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a new process of the app would: no session, no database helper, the
 * server up and the manifest's providers created.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void newProcess() throws Exception {
        Field helper = SQLService.class.getDeclaredField("databaseHelper");
        helper.setAccessible(true);
        helper.set(null, null);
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
}
