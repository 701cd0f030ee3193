/*
 * Shows series as a paged grid, loaded from a REST endpoint by search text and page number; the
 * toolbar title is fixed. init wires the search form, starts the first load when connected, and
 * builds the grid, whose layout configurarOrientacion sets again on each configuration change. The
 * paging buttons and search submits update paginaActual or busquedaActual and call
 * cargarListaSeries, which clears the list and checks the connection itself. When connected, it
 * locks the controls, posts the request and, on the main thread, rebuilds the adapter and the
 * "page x of y" label. paginaCargada holds the last page loaded, and a failure restores
 * paginaActual from it.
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
import cl.valrovo.tecnomovies.app.adapters.SeriesAdapter;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.series.Serie;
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

@Layout(R.layout.fragment_series)
public class SeriesFragment extends Fragment implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener
{

    /**
     * Marked onParent = true, unlike the other components; init gives it the fixed series title.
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

    @Component(R.id.listaSeriesRecyclerView)
    private RecyclerView listaSeriesRecyclerView;

    @Component(R.id.formularioBuscar)
    private MaterialSearchView formularioBuscar;

    /**
     * Items of the page being loaded or shown. Each load clears it, and each parsed answer
     * replaces it with a new list handed to the adapter.
     */
    private List<Serie> listaSeries;

    /**
     * Kept as a field so configurarOrientacion can change the span count; it is the RecyclerView's
     * layout manager.
     */
    private GridLayoutManager gridLayoutManager;

    /**
     * Sent as "busqueda"; only a submit made while connected changes it.
     */
    private String busquedaActual = "";

    /**
     * 1-based page sent as "pagina". It never goes below 1, and forward is enabled only while
     * ultima_pagina is greater.
     */
    private int paginaActual = 1;

    /**
     * The page on screen. A failed load sets paginaActual back to it.
     */
    private int paginaCargada = 1;

    @Override
    protected void init()
    {
        // Configuramos el titulo del toolbar
        activityToolbar.setTitle(R.string.series);

        // Habilitamos el menu
        setHasOptionsMenu(true);
        setMenuVisibility(true);

        // Configuramos el formulario de busqueda
        formularioBuscar.setVoiceSearch(true);
        formularioBuscar.setOnQueryTextListener(this);
        formularioBuscar.setOnSearchViewListener(this);

        listaSeries = new ArrayList<Serie>();

        // Realizamos la busqueda
        if (Util.isConnected(getWireActivity(),true))
        {
            // Runs only when connected; offline, the grid stays empty until the user pages or
            // searches.
            cargarListaSeries();
        }

        // Creamos el layout de la lista
        gridLayoutManager = new GridLayoutManager(getWireActivity(),1);
        listaSeriesRecyclerView.setHasFixedSize(false);
        listaSeriesRecyclerView.setLayoutManager(gridLayoutManager);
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
        LinearLayoutManager layoutManager = (LinearLayoutManager) listaSeriesRecyclerView.getLayoutManager();

        // Landscape gives one horizontal row (span 1); portrait gives two vertical columns. Other
        // orientation values leave the manager unchanged.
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

    /**
     * Metodo invocado al presionar el boton de retroceso en la paginacion
     */
    @Click(R.id.botonPaginaAtras)
    public void botonPaginaAtras()
    {
        // Offline, the counter is unchanged and nothing is requested.
        if (Util.isConnected(getWireActivity(),true))
        {
            paginaActual--;
            // Example: a decrement from page 1 gives 0, which is clamped to 1, so page 1 reloads.
            if (paginaActual < 1)
            {
                paginaActual = 1;
            }
            cargarListaSeries();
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
            cargarListaSeries();
        }
    }

    /**
     * Carga la lista de las series desde el servidor segun la busqueda y pagina actual
     */
    public void cargarListaSeries()
    {
        // The adapter is detached before the list is cleared, so the view never shows a list
        // emptied under it.
        listaSeriesRecyclerView.setAdapter(null);
        listaSeries.clear();

        // Offline, the list is left empty and no request is made; the controls keep their current
        // state.
        if (Util.isConnected(getWireActivity(),true))
        {
            // These stay disabled until the answer, or its failure, re-enables them, so paging and
            // search cannot start overlapping requests.
            formularioBuscar.setEnabled(false);
            botonPaginaAtras.setEnabled(false);
            botonPaginaAdelante.setEnabled(false);
            loaderImageView.setVisibility(View.VISIBLE);

            // Example: search "abc" on page 3 sends busqueda=abc and pagina=3.
            RequestParams parametros = new RequestParams();
            parametros.put("busqueda",busquedaActual);
            parametros.put("pagina",paginaActual);

            RestService.post(RestUrl.URL_LISTA_SERIES, parametros, new RestService.Handler()
            {

                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject respuesta)
                {
                    try
                    {
                        final JSONArray series = respuesta.getJSONArray("series");
                        // Last page number, which sets whether the forward arrow is shown.
                        final int ultimaPagina = respuesta.getInt("ultima_pagina");

                        // A missing key or wrong type in any item throws before the UI update. The
                        // whole page is then dropped, and the catch handles it as a failed request.
                        listaSeries = new ArrayList<Serie>();

                        // An empty array is still a success and yields an empty grid.
                        for (int i = 0; i < series.length(); i++)
                        {
                            JSONObject elemento = series.getJSONObject(i);

                            Serie elementoLista = new Serie();
                            elementoLista.setId(elemento.getInt("id"));
                            elementoLista.setNombre(elemento.getString("nombre"));
                            elementoLista.setCaratula(elemento.getString("caratula"));
                            elementoLista.setFondo(elemento.getString("fondo"));
                            elementoLista.setSinopsis(elemento.getString("sinopsis"));
                            listaSeries.add(elementoLista);
                        }

                        Util.runMainThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Example: ultimaPagina 4, paginaActual 1 shows forward only; at
                                // page 4 only back shows. INVISIBLE keeps the button's space in
                                // the layout.
                                botonPaginaAdelante.setEnabled(ultimaPagina > paginaActual);
                                botonPaginaAdelante.setVisibility(ultimaPagina > paginaActual ? View.VISIBLE : View.INVISIBLE);
                                botonPaginaAtras.setVisibility(paginaActual > 1 ? View.VISIBLE : View.INVISIBLE);
                                botonPaginaAtras.setEnabled(paginaActual > 1);
                                formularioBuscar.setEnabled(true);
                                // Only a successful answer moves paginaCargada, which onFailure
                                // restores.
                                paginaCargada = paginaActual;

                                // The template is reset first because the last answer overwrote
                                // its {x} and {y}; otherwise the replaces would match nothing.
                                textoPaginacion.setText(R.string.pagina_x_de_y);

                                // Example: page 2 of 5 puts "2" for {x} and "5" for {y}.
                                String texto = textoPaginacion.getText().toString()
                                        .replace("{x}", "" + paginaActual)
                                        .replace("{y}", "" + ultimaPagina);

                                textoPaginacion.setText(texto);

                                // The adapter wraps the list built in this answer.
                                SeriesAdapter adaptador = new SeriesAdapter(getWireActivity(), listaSeries);
                                listaSeriesRecyclerView.setAdapter(adaptador);

                                loaderImageView.setVisibility(View.GONE);
                            }
                        });
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        // A parse error takes the same recovery path as a failed request, with a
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
                            // The counter returns to the last loaded page, so the next arrow press
                            // counts from there.
                            paginaActual = paginaCargada;
                            formularioBuscar.setEnabled(true);
                            // Each arrow is enabled again only if visible, as the last successful
                            // answer left it.
                            botonPaginaAtras.setEnabled(botonPaginaAtras.getVisibility() == View.VISIBLE);
                            botonPaginaAdelante.setEnabled(botonPaginaAdelante.getVisibility() == View.VISIBLE);
                            loaderImageView.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        configurarOrientacion();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // Ajustamos el menu
        inflater.inflate(R.menu.search_form,menu);
        // Links the toolbar search item to the search view.
        MenuItem itemMenu = menu.findItem(R.id.item_menu_buscar);
        formularioBuscar.setMenuItem(itemMenu);
    }

    @Override
    public boolean onQueryTextChange(String newText)
    {
        // Typing alone triggers nothing; only a submit loads.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query)
    {
        // Offline, the submitted query is dropped and busquedaActual stays as it was.
        if (Util.isConnected(getWireActivity(),true))
        {
            // A new search always restarts at page 1.
            paginaActual = 1;
            busquedaActual = query;
            cargarListaSeries();
        }
        // Returns false whether or not a load started.
        return false;
    }

    @Override
    public void onSearchViewShown()
    {
        // Refills the field with the last query submitted while connected, discarding unsubmitted
        // text.
        formularioBuscar.setQuery(busquedaActual,false);
    }

    @Override
    public void onSearchViewClosed()
    {
        // Closing also resets the field to busquedaActual, so reopening shows the same query.
        formularioBuscar.setQuery(busquedaActual,false);
    }

}
