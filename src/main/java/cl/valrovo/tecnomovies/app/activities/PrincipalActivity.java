/*
 * Main screen shown after login: a toolbar, a navigation drawer and one fragment container whose
 * content the drawer menu switches. onInit links the toolbar to the drawer toggle, writes the user
 * name passed by the login screen into the drawer header, and selects the first menu item so a
 * section appears at once. Each of the four section fragments is created on its first selection
 * and kept in a field, so later selections reuse the same instance. Logging out clears the stored
 * user and the session and returns to the login screen.
 */
package cl.valrovo.tecnomovies.app.activities;

import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.database.SQLService;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.fragment.CanalesFragment;
import cl.valrovo.tecnomovies.app.fragment.CategoriasPeliculasFragment;
import cl.valrovo.tecnomovies.app.fragment.InicioFragment;
import cl.valrovo.tecnomovies.app.fragment.SeriesFragment;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.ui.Activity;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;
import cl.valrovo.tecnomovies.ui.wire.Service;

import java.sql.SQLException;
import java.util.logging.Level;

@Layout(R.layout.activity_principal)
public class PrincipalActivity extends Activity implements NavigationView.OnNavigationItemSelectedListener {

    @Service(Usuario.class)
    private SQLService<Usuario> usuarioService;

    @Component(R.id.drawer_layout)
    private DrawerLayout drawerLayout;

    @Component(R.id.toolbar)
    private Toolbar toolbar;

    @Component(R.id.nav_view)
    private NavigationView navigationView;

    /**
     * Cached section fragments, each null until its menu item is first chosen.
     */
    private InicioFragment inicioFragment;
    private CategoriasPeliculasFragment categoriasPeliculasFragment;
    private SeriesFragment seriesFragment;
    private CanalesFragment canalesFragment;

    @Click(R.id.cerrarSesionBtn)
    private void cerrarSesion() throws SQLException {
        // Removing the stored user stops LoginActivity from logging in automatically on its next
        // start.
        this.usuarioService.truncate();
        SesionManager.set("usuario", null);
        this.openActivity(LoginActivity.class,false,true);
    }

    @Override
    protected void onInit() {
        setSupportActionBar(toolbar);

        // The toggle follows drawer open and close events to animate the toolbar icon; syncState
        // makes the icon match the drawer's current state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, this.drawerLayout, toolbar, R.string.abrir, R.string.cerrar);
        this.drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        // Mostrar el nombre de usuario en el menu.
        String nombreUsuario = this.getParam("nombre");
        // Index 0 is the first header view inflated into the navigation view; the user name label
        // lives there.
        View headerView = this.navigationView.getHeaderView(0);
        TextView nombreUsuarioTextView = headerView.findViewById(R.id.nombreUsuarioTextView);
        // A missing nombre parameter leaves the label with whatever getParam returns.
        nombreUsuarioTextView.setText(nombreUsuario);


        // Las opciones del menu
        this.navigationView.setNavigationItemSelectedListener(this);

        // Preseleccionar el primer item.
        this.onNavigationItemSelected(this.navigationView.getMenu().getItem(0));
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        try {
            Fragment fragment;
            // The item is checked before the switch, so the highlight moves even when the id hits
            // the default case.
            item.setChecked(true);

            // An unknown id opens nothing but still closes the drawer and returns true.
            switch (item.getItemId()) {

                case R.id.item_menu_inicio:
                    // The fragment is created only on first use; later picks pass the same
                    // instance again.
                    if (this.inicioFragment == null) {
                        this.inicioFragment = new InicioFragment();
                    }
                    fragment = this.inicioFragment;
                    this.openFragment(R.id.fragment_container, fragment, false);
                    break;
                case R.id.item_menu_peliculas:
                    if (this.categoriasPeliculasFragment == null) {
                        this.categoriasPeliculasFragment = new CategoriasPeliculasFragment();
                    }
                    fragment = this.categoriasPeliculasFragment;
                    this.openFragment(R.id.fragment_container, fragment, false);
                    break;
                case R.id.item_menu_series:
                    if (this.seriesFragment == null) {
                        this.seriesFragment = new SeriesFragment();
                    }
                    fragment = this.seriesFragment;
                    this.openFragment(R.id.fragment_container, fragment, false);
                    break;
                case R.id.item_menu_television:
                    if (this.canalesFragment == null) {
                        this.canalesFragment = new CanalesFragment();
                    }
                    fragment = this.canalesFragment;
                    this.openFragment(R.id.fragment_container, fragment, false);
                    break;
                default:
                    break;
            }

            this.navigationView.setCheckedItem(item.getItemId());
            this.drawerLayout.closeDrawer(GravityCompat.START);
            // Returning true tells NavigationView to show the item as selected.
            return true;
        } catch (Exception e) {
            this.getLogger().log(Level.SEVERE, e.getMessage());
            return true;
        }
    }

}
