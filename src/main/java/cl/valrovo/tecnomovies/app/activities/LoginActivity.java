/*
 * Logs a user in against a REST endpoint and keeps the last accepted credentials in a local table
 * for automatic login. On start, onInit counts the stored rows; if there are any, it fills the
 * form from the first stored user and submits. Otherwise the user types credentials, and the
 * button validates them first. The POST reply either replaces the stored user with one carrying
 * the server id and name, puts it in the session and opens the main screen, or gathers the field
 * errors into a dialog. The form is locked while a request is pending and unlocked on each failure
 * path.
 */
package cl.valrovo.tecnomovies.app.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.app.util.Validacion;
import cl.valrovo.tecnomovies.ui.Activity;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;
import cl.valrovo.tecnomovies.ui.wire.Service;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.sql.SQLException;

import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@Layout(R.layout.activity_login)
public class LoginActivity extends Activity {

    /**
     * Local user table; because login truncates before inserting, it holds at most one row after a
     * successful login.
     */
    @Service(Usuario.class)
    private SQLService<Usuario> usuarioService;

    @Component(R.id.formulario)
    public LinearLayout formulario;

    @Component(R.id.cargandoGifImageView)
    public GifImageView cargandoGifImageView;

    @Component(R.id.usuarioEditText)
    public EditText usuarioEditText;

    @Component(R.id.passwordEditText)
    public EditText passwordEditText;

    @Component(R.id.iniciarSesionButton)
    public Button iniciarSesionButton;

    @Click(R.id.iniciarSesionButton)
    private void clickBtnLogin() throws SQLException{
        if(Validacion.validarRequeridos(this.usuarioEditText, this.passwordEditText)){
            iniciarSesion(false);
        }else{
            BDialog.error(LoginActivity.this, "Campos vacios o invalidos");
        }
    }

    /**
     * true shows the form and hides the loading image; false disables the inputs and button and
     * shows the image instead, so a second submit cannot start while one is pending.
     */
    private void habilitarFormulario(boolean estado){

        usuarioEditText.setEnabled(estado);
        passwordEditText.setEnabled(estado);
        iniciarSesionButton.setEnabled(estado);

        cargandoGifImageView.setVisibility( estado  ?  View.GONE : View.VISIBLE);
        formulario.setVisibility(estado  ?  View.VISIBLE : View.GONE);

    }

    /**
     * empty is true only for automatic login from the stored row; false sends what the user typed.
     * If the connectivity check fails, the method returns without locking the form or sending
     * anything.
     */
    private void iniciarSesion(boolean empty) throws SQLException{
        if(Util.isConnected(this, true)){
            this.habilitarFormulario(false);

            if(empty) {
                // onInit passes true only when the count is above zero, so first() has a row to
                // return here.
                Usuario usuario = this.usuarioService.first();
                this.usuarioEditText.setText(usuario.getUsuario());
                this.passwordEditText.setText(usuario.getPassword());
            }

            RequestParams params = new RequestParams();
            params.put("usuario", this.usuarioEditText.getText().toString());
            params.put("password", this.passwordEditText.getText().toString());

            RestService.post(RestUrl.URL_INICIO_SESION, params, new RestService.Handler(){
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, final JSONObject errorResponse) {
                    Util.runMainThread(new Runnable() {
                        @Override
                        public void run() {
                            habilitarFormulario(true);
                        }
                    });
                }

                @Override
                public void onSuccess(int statusCode, Header[] headers, final JSONObject response) {
                    try{

                        // The server's estado flag chooses between storing the session and showing
                        // field errors.
                        if(response.getBoolean("estado")) {
                            JSONObject jsonUsuario = response.getJSONObject("usuario");

                            Long usuarioId       = jsonUsuario.getLong("id");
                            String nombreUsuario = jsonUsuario.getString("nombre");

                            Usuario usuario = new Usuario();
                            usuario.setServerId(usuarioId);
                            usuario.setNombre(nombreUsuario);
                            // The stored credentials are the ones that were just sent from the
                            // text fields, not values from the response; onInit replays them next
                            // time.
                            usuario.setUsuario(LoginActivity.this.usuarioEditText.getText().toString());
                            usuario.setPassword(LoginActivity.this.passwordEditText.getText().toString());

                            // Truncating before the insert keeps a single stored user, the one the
                            // next automatic login will use.
                            LoginActivity.this.usuarioService.truncate();
                            LoginActivity.this.usuarioService.insert(usuario);

                            // Agregar el usuario a la sesión
                            SesionManager.set("usuario", usuario);

                            Bundle arg = new Bundle();
                            // The name is passed as nombre, which PrincipalActivity reads for its
                            // drawer header.
                            arg.putString("nombre", usuario.getNombre());
                            LoginActivity.this.openActivity(PrincipalActivity.class, arg, false, true);
                        }else{
                            JSONObject jsonErrors = response.getJSONObject("errores");
                            // Messages are joined with no separator: usuario "A" and password "B"
                            // give "AB"; if neither key is present, the dialog text is empty.
                            String mensaje = "";

                            if(jsonErrors.has("usuario")){
                                mensaje += jsonErrors.getString("usuario");
                            }

                            if(jsonErrors.has("password")){
                                mensaje += jsonErrors.getString("password");
                            }

                             // Copied into a final local so the anonymous Runnable can capture it.
                             final String message = mensaje;

                            Util.runMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    BDialog.error(LoginActivity.this, message);
                                    LoginActivity.this.habilitarFormulario(true);
                                }
                            });
                        }

                    }catch(Exception e){
                        // Reached when an expected JSON key is missing or the database insert
                        // fails; the form is still unlocked afterwards.
                        BDialog.error(LoginActivity.this, "Error al intentar iniciar sesión");
                        e.printStackTrace();
                        Util.runMainThread(new Runnable() {
                            @Override
                            public void run() {
                                LoginActivity.this.habilitarFormulario(true);
                            }
                        });

                    }
                }
            });
        }
    }

    @Click(R.id.obtenerCuenta)
    private void obtenerCuenta() {
        // This web address is kept when the Facebook app is not installed, because the lookup then
        // throws NameNotFoundException, which is ignored.
        String linkFacebook = "https://www.facebook.com/"+ "ExamplePage";
        PackageManager pm = getPackageManager();
        try {
            int versionCode = pm.getPackageInfo("com.facebook.katana", 0).versionCode;
            if(versionCode >= 3002850){
                linkFacebook = "fb://facewebmodal/f?href="+linkFacebook;
            }else{
                linkFacebook = "fb://page/"+"ExamplePage";
            }
        } catch (PackageManager.NameNotFoundException e) {}

        // ACTION_VIEW lets whichever app handles the resulting URI open it, either the Facebook
        // app or a browser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(linkFacebook));
        startActivity(intent);
    }

    @Override
    protected void onInit() throws SQLException{

        // Any stored user triggers an immediate login with the saved credentials.
        if(this.usuarioService.count() > 0){
            iniciarSesion(true);
        }

    }
}
