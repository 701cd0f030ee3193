/*
 * Exercises the app's shared helpers inside Robolectric: the colored dialogs, the REST client and
 * the file and image downloads against the stubbed server, the generic SQL service, the session
 * store, the Util and Validacion rules, the background task and the list touch listener. A fresh
 * LoginActivity is built before each test and serves as the Context for dialogs, views and
 * handlers. Network and image results arrive through callbacks that store them into a field, array
 * or list, and the test polls with Host.idleUntil until they appear, asserting that the wait
 * succeeded before it reads them.
 */
package cl.valrovo.tecnomovies;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RatingBar;

import cl.valrovo.tecnomovies.app.activities.LoginActivity;
import cl.valrovo.tecnomovies.app.activities.PrincipalActivity;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.AsyncTask;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.DownloadImage;
import cl.valrovo.tecnomovies.app.util.RecyclerTouchListener;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.app.util.Validacion;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import host.Host;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The helpers in app/ that the screens rest on.
 */
public class HelpersTest extends AppTest {

    /**
     * Rebuilt before each test through setup(), which drives it to a resumed state, so dialogs and
     * views created from it have a live window.
     */
    private LoginActivity activity;

    @Before
    public void activity() {
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Resolves a color resource to its ARGB int, so the dialog checks compare against the app's
     * palette instead of hard-coded numbers.
     */
    private int color(int id) {
        return activity.getResources().getColor(id);
    }

    /**
     * Error colors the button background while success colors the image background, so the two
     * dialogs are checked on different views. isShowing is read after waitForDialogText, and the
     * test expects the error dialog to be closed by then.
     */
    @Test
    public void bDialogErrorAndSuccessInTheirColours() throws Exception {
        BDialog.error(activity, "Mal");
        Dialog error = ShadowDialog.getLatestDialog();
        assertEquals(color(R.color.error), ((ColorDrawable) error.findViewById(R.id.button).getBackground()).getColor());
        assertEquals("Mal", waitForDialogText());
        assertFalse(error.isShowing());

        BDialog.success(activity, "Bien");
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(color(R.color.success), ((ColorDrawable) success.findViewById(R.id.image).getBackground()).getColor());
        assertEquals("Bien", waitForDialogText());
    }

    /**
     * Keeps whichever JSON body arrives, object or array, in one untyped field that await polls,
     * so null means no answer yet. Failure callbacks are not overridden, so a failed request
     * leaves body null and await's condition never holds.
     */
    private static class Answer extends RestService.Handler {
        Object body;

        @Override public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            body = response;
        }

        @Override public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
            body = response;
        }
    }

    /**
     * Returns the body untyped; callers cast it to JSONObject or JSONArray to match the endpoint,
     * and a mismatch shows up as a ClassCastException.
     */
    private static Object await(final Answer answer) throws Exception {
        assertTrue(Host.idleUntil(() -> answer.body != null));
        return answer.body;
    }

    /**
     * Covers each RestService entry point in turn: post with and without params, get with and
     * without params, a raw JSON body and a file download.
     */
    @Test
    public void restServiceGetPostJsonAndFile() throws Exception {
        RequestParams params = new RequestParams();
        params.put("usuario", "ana");
        params.put("password", "secreto");
        Answer post = new Answer();
        RestService.post(RestUrl.URL_INICIO_SESION, params, post);
        assertTrue(((JSONObject) await(post)).getBoolean("estado"));

        Answer postWithout = new Answer();
        RestService.post(RestUrl.URL_DATOS_INICIO, postWithout);
        // A post with no params still reaches the endpoint; the stub answers with four movies.
        assertEquals(4, ((JSONObject) await(postWithout)).getJSONArray("peliculas").length());

        Answer get = new Answer();
        RestService.get(RestUrl.URL_LISTA_CATEGORIAS, get);
        // The category endpoint answers with a bare array of three entries, which is why it is
        // cast to JSONArray rather than JSONObject.
        assertEquals(3, ((JSONArray) await(get)).length());

        RequestParams busqueda = new RequestParams();
        busqueda.put("busqueda", "lago");
        Answer getWith = new Answer();
        RestService.get(RestUrl.URL_LISTA_SERIES, busqueda, getWith);
        assertEquals(1, ((JSONObject) await(getWith)).getJSONArray("series").length());

        Answer json = new Answer();
        // The same credentials with another password, sent as a raw JSON string, come back with an
        // errores object keyed by the field that failed.
        RestService.json(RestUrl.URL_INICIO_SESION, "{\"usuario\":\"ana\",\"password\":\"otra\"}", json);
        assertEquals("La contraseña es incorrecta", ((JSONObject) await(json)).getJSONObject("errores").getString("password"));

        final File[] downloaded = new File[1];
        RestService.file("http://media-server.example/img/cover-red.png", new FileAsyncHttpResponseHandler(activity) {
            @Override public void onSuccess(int statusCode, Header[] headers, File response) {
                downloaded[0] = response;
            }

            // Left empty, so a failed download keeps downloaded[0] null and the wait below fails.
            @Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
            }
        });
        assertTrue(Host.idleUntil(() -> downloaded[0] != null));
        // Compares the byte length with the stub file on disk; the relative path resolves against
        // the working directory of the test run.
        assertEquals(new File("stubs/media-server/img/cover-red.png").length(), downloaded[0].length());
    }

    /**
     * One handler receives both outcomes: the existing cover decodes to a bitmap 64 pixels wide,
     * and a missing image is reported as a null bitmap. The list size serves as a counter, so the
     * second result is read at index 1 only after the size reaches 2.
     */
    @Test
    public void downloadImageGivesBitmapOrNull() throws Exception {
        final List<Bitmap> results = new ArrayList<>();
        DownloadImage.FinishHandler handler = new DownloadImage.FinishHandler() {
            @Override public void onFinish(Bitmap bitmap) {
                results.add(bitmap);
            }
        };
        DownloadImage.execute("http://media-server.example/img/cover-red.png", handler);
        assertTrue(Host.idleUntil(() -> results.size() == 1));
        assertEquals(64, results.get(0).getWidth());
        DownloadImage.execute("http://media-server.example/img/ninguna.png", handler);
        assertTrue(Host.idleUntil(() -> results.size() == 2));
        assertNull(results.get(1));
    }

    /**
     * Sets both the login and the display name to the same string.
     */
    private static Usuario usuario(String nombre) {
        Usuario usuario = new Usuario();
        usuario.setUsuario(nombre);
        usuario.setNombre(nombre);
        return usuario;
    }

    /**
     * Before any rows exist, null and empty inputs are expected neither to throw nor to add rows:
     * insert(null) returns null, and the count stays 0. Rows are then added through four
     * overloads: 1 single insert + 2 via createOrUpdate on a list + 2 via varargs + 1 via a list =
     * 6.
     */
    @Test
    public void sqlServiceCallsAndItsEmptyAndNullCases() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SQLService<Usuario> service = new SQLService<>(context, Usuario.class);
        assertEquals(0L, (long) service.count());
        assertNull(service.first());
        assertNull(service.insert((Usuario) null));
        service.createOrUpdate((Usuario) null);
        service.delete(new ArrayList<Usuario>());
        service.deleteById(null);
        assertEquals(0L, (long) service.count());

        Usuario ana = usuario("ana");
        service.insert(ana);
        service.createOrUpdate(Arrays.asList(usuario("bruno"), usuario("carla")));
        service.insert(usuario("diego"), usuario("elena"));
        List<Usuario> more = new ArrayList<>(Arrays.asList(usuario("fabio")));
        service.insert(more);
        assertEquals(6L, (long) service.count());

        ana.setNombre("Ana Pérez");
        service.update(ana);
        // Ana was inserted first, and first() is expected to return her with the updated name.
        assertEquals("Ana Pérez", service.first().getNombre());
        service.delete(more.get(0));
        // Ids 2 and 3 are expected to be bruno and carla, the second and third rows of a fresh
        // table; 6 - 1 (fabio) - 2 = 3 rows remain: ana, diego and elena.
        service.deleteById(Arrays.asList(2L, 3L));
        assertEquals(3, service.getAll().size());
        assertEquals(1, service.where().eq("usuario", "diego").query().size());
        // A delete builder with no where clause removes every row; truncate is then checked on its
        // own after a fresh insert.
        service.getDeleteBuilder().delete();
        assertEquals(0L, (long) service.count());
        service.insert(usuario("ana"));
        service.truncate();
        assertEquals(0L, (long) service.count());

        // With no entity class, count answers 0 and the getters answer null instead of throwing.
        SQLService<Usuario> withoutClass = new SQLService<>(context, null);
        assertEquals(0L, (long) withoutClass.count());
        assertNull(withoutClass.first());
        assertNull(withoutClass.getAll());
        assertNull(withoutClass.getQueryBuilder());
        assertNull(withoutClass.getUpdateBuilder());
    }

    /**
     * Setting null removes the key, and setting null for a key that was never stored is accepted;
     * get answers null for an absent key.
     */
    @Test
    public void sesionManagerRemovesOnNull() {
        SesionManager.set("usuario", "ana");
        assertEquals("ana", SesionManager.get("usuario"));
        SesionManager.set("usuario", null);
        assertNull(SesionManager.get("usuario"));
        SesionManager.set("nada", null);
        assertNull(SesionManager.get("nada"));
    }

    /**
     * Worked rules: evalBoolean falls back to the default only for null; evalInt drops the dot, so
     * "1.234" becomes 1234, and answers -1 for text or null; evalStringNum turns -1 and null into
     * "". fillChar left-pads to the width, 5 to "005", but never truncates longer input such as
     * "1234". minValue works as a floor: 0 with minimum 1 gives 1, while 3 stays 3.
     */
    @Test
    public void utilRules() {
        assertTrue(Util.evalBoolean(null, true));
        assertFalse(Util.evalBoolean(false, true));
        assertEquals(1234, Util.evalInt("1.234"));
        assertEquals(-1, Util.evalInt("uno"));
        assertEquals(-1, Util.evalInt(null));
        assertEquals("", Util.evalStringNum(-1));
        assertEquals("", Util.evalStringNum(null));
        assertEquals("7", Util.evalStringNum(7));
        assertEquals("005", Util.fillChar(3, 5, "0"));
        assertEquals("1234", Util.fillChar(3, "1234", "0"));
        assertTrue(Util.isInteger("-12"));
        assertFalse(Util.isInteger("1.5"));
        assertEquals("a, b", Util.join(new String[]{"a", "b"}, ", "));
        assertEquals(1, Util.minValue(0, 1));
        assertEquals(3, Util.minValue(3, 1));
        assertEquals("Hola Mundo", Util.ucWords("hola mundo"));
        assertEquals("", Util.ucWord(""));
        assertNull(Util.ucWords(null));
    }

    /**
     * With Robolectric's default network, isConnected is true; once the active network is cleared,
     * the flag decides whether the refusal dialog is shown. getLatestDialog is still null after
     * the false call, so that call opened no dialog.
     */
    @Test
    public void utilConnectionAndMainThread() throws Exception {
        assertTrue(Util.isConnected(activity, true));
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Util.isConnected(activity, false));
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(Util.isConnected(activity, true));
        assertEquals("No hay conexión a internet.", waitForDialogText());

        final boolean[] ran = new boolean[1];
        // runMainThread posts to the main looper instead of running inline, so the flag only flips
        // once the looper is idled.
        Util.runMainThread(() -> ran[0] = true);
        assertFalse(ran[0]);
        shadowOf(getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    /**
     * Builds an unattached EditText holding the given text as input for the Validacion checks.
     */
    private EditText field(String text) {
        EditText field = new EditText(activity);
        field.setText(text);
        return field;
    }

    /**
     * Worked outcomes: validarMaximo rejects 11 against 10 but lets non-numeric text pass;
     * validarMayor needs the first value above the second and passes when the second is not a
     * number. validarMinimo rejects 2 below 3 and accepts empty text or a value equal to the
     * minimum, and a fresh RatingBar fails the four-argument overload. validarNoCero rejects
     * "000", and empty text passes validarNoCero and validarNumerico. validarRequeridos treats an
     * unchecked box and whitespace-only text as missing. validarSuma accepts 4 + 6 = 10 and
     * rejects 4 with an empty field, yet passes an empty field beside non-numeric text.
     */
    @Test
    public void validacionRules() {
        assertFalse(Validacion.validarMaximo(field("11"), 10));
        assertTrue(Validacion.validarMaximo(field("abc"), 10));
        assertTrue(Validacion.validarMayor(field("5"), field("x")));
        assertFalse(Validacion.validarMayor(field("2"), field("3")));
        assertFalse(Validacion.validarMinimo(3, field("2")));
        assertTrue(Validacion.validarMinimo(3, field(""), field("3")));
        assertFalse(Validacion.validarMinimo(0, "", false, new RatingBar(activity)));
        assertFalse(Validacion.validarNoCero(field("000")));
        assertTrue(Validacion.validarNoCero(field("100"), field("")));
        assertFalse(Validacion.validarNumerico(field("12a")));
        assertTrue(Validacion.validarNumerico(field(""), field("12")));
        CheckBox box = new CheckBox(activity);
        assertFalse(Validacion.validarRequeridos(field("a"), box));
        box.setChecked(true);
        assertTrue(Validacion.validarRequeridos(field("a"), box));
        assertFalse(Validacion.validarRequeridos(field("  ")));
        assertTrue(Validacion.validarSuma(10, field("4"), field("6")));
        assertFalse(Validacion.validarSuma(10, field("4"), field("")));
        assertTrue(Validacion.validarSuma(10, field(""), field("x")));
    }

    /**
     * The latch waits up to five seconds for run(); the thread it records must differ from the
     * test thread.
     */
    @Test
    public void asyncTaskRunsOnceOffTheCallingThread() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        final Thread[] thread = new Thread[1];
        new AsyncTask() {
            @Override public void run() {
                thread[0] = Thread.currentThread();
                ran.countDown();
            }
        }.start();
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotEquals(Thread.currentThread(), thread[0]);
    }

    /**
     * The touch points are the center of the second row in the list's own coordinates, since getX
     * and getY are relative to the parent. The first press is a down and an up 50 ms apart, which
     * is reported as a click. The second press has no up; idling the main looper for the
     * long-press timeout plus 100 ms while the finger is still down produces the long press. The
     * exact list expects only those two events, in that order.
     */
    @Test
    public void recyclerTouchListenerReportsTapAndLongPress() throws Exception {
        PrincipalActivity principal = signIn();
        RecyclerView list = waitForList(principal, R.id.listaPeliculasRecyclerView, null);
        final List<String> touches = new ArrayList<>();
        list.addOnItemTouchListener(new RecyclerTouchListener(principal, list, new RecyclerTouchListener.ClickListener() {
            @Override public void onClick(View view, int position) {
                touches.add("click " + position);
            }

            @Override public void onLongClick(View view, int position) {
                touches.add("long " + position);
            }
        }));
        View second = row(list, 1);
        float x = second.getX() + second.getWidth() / 2f;
        float y = second.getY() + second.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        assertEquals(Arrays.asList("click 1", "long 1"), touches);
    }
}
