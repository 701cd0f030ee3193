/*
 * Shows one category's movies as a paged grid, loaded from a REST endpoint by category, search
 * text and page number. init reads the category id and name from the fragment params, wires the
 * search form, starts the first load when connected, and builds the grid. The paging buttons and
 * search submits change paginaActual or busquedaActual and then call cargarListaPeliculas. That
 * method clears the list, locks the controls and posts the request; the answer rebuilds the
 * adapter and the "page x of y" label on the main thread. paginaActual is the page requested,
 * paginaCargada the last one loaded, and a failed load copies the second back into the first.
 */
package cl.valrovo.tecnomovies.app.fragment;

import android.content.res.Configuration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.adapters.PeliculasAdapter;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.peliculas.Pelicula;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.components.IconButton;
import cl.valrovo.tecnomovies.ui.components.MaterialSearchView;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@Layout(R.layout.fragment_peliculas)
public class PeliculasFragment extends Fragment implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener
{

    /**
     * Marked onParent = true, unlike the other components; init sets its title to the category
     * name.
     */
    @Component(onParent = true, value = R.id.toolbar)
    private Toolbar activityToolbar;

    @Component(R.id.loaderImageView)
    private GifImageView loaderImageView;

    @Component(R.id.textoPaginacion)
    private TextView textoPaginacion;

    @Component(R.id.botonPaginaAdelante)
    private IconButton botonPaginaAdelante;

    @Component(R.id.botonPaginaAtras)
    private IconButton botonPaginaAtras;

    @Component(R.id.listaPeliculasRecyclerView)
    private RecyclerView listaPeliculasRecyclerView;

    @Component(R.id.formularioBuscar)
    private MaterialSearchView formularioBuscar;

    /**
     * Items of the page being loaded or shown. Each load clears it, and each parsed answer
     * replaces it with a new list that the new adapter receives.
     */
    private List<Pelicula> listaPeliculas;

    /**
     * Kept as a field so configurarOrientacion can change the span count; it is the same object
     * the RecyclerView uses as its layout manager.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Sent as "categoria" on every request; set once in init from the "categoria_id" param.
     */
    private String categoriaActual = "";

    /**
     * Sent as "busqueda"; changed only by a submit made while connected.
     */
    private String busquedaActual = "";

    /**
     * 1-based page sent as "pagina". The back button clamps it at 1. The forward button has no
     * bound here, but it is only enabled while ultima_pagina is greater.
     */
    private int paginaActual = 1;

    /**
     * The page on screen. A failed load sets paginaActual back to it.
     */
    private int paginaCargada = 1;

    @Override
    protected void init()
    {
        // Habilitamos el menu
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        // Configuramos el formulario de busqueda
        formularioBuscar.setAllowEmptyQuery(true);
        formularioBuscar.setVoiceSearch(true);
        formularioBuscar.setOnQueryTextListener(this);
        formularioBuscar.setOnSearchViewListener(this);

        listaPeliculas = new ArrayList<Pelicula>();

        // Seteamos el nombre de la categoria en el AppBar
        categoriaActual = getParam("categoria_id");
        // The cast fixes the argument type, so Toolbar.setTitle takes its text overload and not
        // the resource-id one.
        activityToolbar.setTitle((String)getParam("nombre_categoria"));

        // Realizamos la busqueda
        if (Util.isConnected(getWireActivity(),true))
        {
            // Runs only when connected; offline, nothing loads until the user pages or searches.
            cargarListaPeliculas();
        }

        // Creamos el layout de la lista
        gridLayoutManager = new GridLayoutManager(getWireActivity(),1);
        listaPeliculasRecyclerView.setHasFixedSize(false);
        listaPeliculasRecyclerView.setLayoutManager(gridLayoutManager);
        configurarOrientacion();
    }

    /**
     * Ajusta la orientacion de la galeria
     */
    private void configurarOrientacion()
    {
        Configuration configuracion = getWireActivity().getResources().getConfiguration();
        // The cast holds because the manager set in init() is a GridLayoutManager, which extends
        // LinearLayoutManager.
        LinearLayoutManager layoutManager = (LinearLayoutManager)listaPeliculasRecyclerView.getLayoutManager();

        // Landscape gives one horizontally scrolling row (span 1); portrait gives two vertical
        // columns. Any other orientation value leaves the manager as it is.
        if (configuracion.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            gridLayoutManager.setSpanCount(1);
        }
        else if (configuracion.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            gridLayoutManager.setSpanCount(2);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        configurarOrientacion();
    }

    /**
     * Metodo invocado al presionar el boton de retroceso en la paginacion
     */
    @Click(R.id.botonPaginaAtras)
    public void botonPaginaAtras()
    {
        // Offline, the counter stays as it is and no request is made.
        if (Util.isConnected(getWireActivity(),true))
        {
            paginaActual--;
            // Example: on page 1, the decrement gives 0, which is raised back to 1, so page 1 is
            // reloaded.
            if (paginaActual < 1)
            {
                paginaActual = 1;
            }
            cargarListaPeliculas();
        }
    }

    /**
     * Metodo invocado al presionar el boton de adelantar en la paginacion
     */
    @Click(R.id.botonPaginaAdelante)
    public void botonPaginaAdelante()
    {
        if (Util.isConnected(getWireActivity(),true))
        {
            paginaActual++;
            cargarListaPeliculas();
        }
    }

    /**
     * Carga la lista de las peliculas desde el servidor segun la categoria, busqueda y pagina actual
     */
    public void cargarListaPeliculas()
    {
        // The adapter is detached before the list is cleared, so the view never shows a list
        // emptied under it.
        listaPeliculasRecyclerView.setAdapter(null);
        listaPeliculas.clear();

        // These stay disabled until the answer, or its failure, re-enables them, so paging and
        // search cannot start overlapping requests.
        formularioBuscar.setEnabled(false);
        botonPaginaAtras.setEnabled(false);
        botonPaginaAdelante.setEnabled(false);
        loaderImageView.setVisibility(View.VISIBLE);

        // Example: category "5", empty search, page 2 send categoria=5, busqueda="" and pagina=2.
        RequestParams parametros = new RequestParams();
        parametros.put("categoria",categoriaActual);
        parametros.put("busqueda",busquedaActual);
        parametros.put("pagina",paginaActual);

        RestService.post(RestUrl.URL_LISTA_PELICULAS, parametros, new RestService.Handler()
        {

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject respuesta)
            {
                try
                {
                    final JSONArray peliculas = respuesta.getJSONArray("peliculas");
                    // Last page number, used below to decide whether a next page exists.
                    final int ultimaPagina = respuesta.getInt("ultima_pagina");

                    // A missing key or wrong type in any item throws before the UI update. The
                    // whole page is then dropped, and the catch handles it as a failed request.
                    listaPeliculas = new ArrayList<Pelicula>();

                    // An empty array still counts as success and shows an empty grid.
                    for (int i = 0; i < peliculas.length(); i++)
                    {
                        JSONObject elemento = peliculas.getJSONObject(i);

                        Pelicula elementoLista = new Pelicula();
                        elementoLista.setId(elemento.getInt("id"));
                        elementoLista.setNombre(elemento.getString("nombre"));
                        elementoLista.setCaratula(elemento.getString("caratula"));
                        elementoLista.setFondo(elemento.getString("fondo"));
                        elementoLista.setSinopsis(elemento.getString("sinopsis"));
                        elementoLista.setFecha(elemento.getString("fecha"));
                        elementoLista.setTrailer(elemento.getString("trailer"));
                        listaPeliculas.add(elementoLista);
                    }

                    Util.runMainThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // Example: ultimaPagina 3, paginaActual 3 hides and disables forward;
                            // at page 2 both arrows show. INVISIBLE keeps each button's space in
                            // the layout.
                            botonPaginaAdelante.setEnabled(ultimaPagina > paginaActual);
                            botonPaginaAdelante.setVisibility(ultimaPagina > paginaActual ? View.VISIBLE : View.INVISIBLE);
                            botonPaginaAtras.setVisibility(paginaActual > 1 ? View.VISIBLE : View.INVISIBLE);
                            botonPaginaAtras.setEnabled(paginaActual > 1);
                            formularioBuscar.setEnabled(true);
                            // Only a successful answer moves paginaCargada, which onFailure
                            // restores.
                            paginaCargada = paginaActual;

                            // The template is reloaded each time because the previous answer
                            // replaced its {x} and {y}; without this, the replaces below would
                            // find nothing.
                            textoPaginacion.setText(R.string.pagina_x_de_y);

                            String texto = textoPaginacion.getText().toString()
                                    .replace("{x}", "" + Util.minValue(paginaActual, 1))
                                    .replace("{y}", "" + Util.minValue(ultimaPagina, 1));

                            textoPaginacion.setText(texto);

                            // The adapter wraps the list built in this answer; the list is not
                            // changed again until the next load clears it.
                            PeliculasAdapter adaptador = new PeliculasAdapter(getWireActivity(), listaPeliculas);
                            listaPeliculasRecyclerView.setAdapter(adaptador);

                            loaderImageView.setVisibility(View.GONE);
                        }
                    });
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                    // A parse error goes through the same recovery as a network failure, with a
                    // null error body.
                    onFailure(statusCode, headers, e, (JSONArray) null);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse)
            {
                // The page on screen stays: the counter goes back to it, and the form and the
                // buttons that it shows are enabled again, so the user can retry.
                Util.runMainThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        paginaActual = paginaCargada;
                        formularioBuscar.setEnabled(true);
                        // Each arrow is enabled again only if it is visible, as the last
                        // successful answer left it.
                        botonPaginaAtras.setEnabled(botonPaginaAtras.getVisibility() == View.VISIBLE);
                        botonPaginaAdelante.setEnabled(botonPaginaAdelante.getVisibility() == View.VISIBLE);
                        loaderImageView.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Ajustamos el menu
        inflater.inflate(R.menu.search_form,menu);
        // Links the toolbar search item to the search view, so the item opens it.
        MenuItem itemMenu = menu.findItem(R.id.item_menu_buscar);
        formularioBuscar.setMenuItem(itemMenu);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Returning false means typing starts no load; loads happen only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Offline, the query is dropped and busquedaActual keeps its old value.
        if (Util.isConnected(getWireActivity(),true))
        {
            // A new search always starts from page 1.
            paginaActual = 1;
            busquedaActual = query;
            cargarListaPeliculas();
        }

        // Returns true whether or not a load started.
        return true;
    }

    @Override
    public void onSearchViewShown()
    {
        // Refills the field with the last query submitted while connected, replacing any
        // unsubmitted text.
        formularioBuscar.setQuery(busquedaActual,false);
    }

    @Override
    public void onSearchViewClosed()
    {
        formularioBuscar.setQuery(busquedaActual,false);
    }

}
