/*
 * Shows television channels from the server in a three-column grid that is paged and filtered by a
 * search text. init wires the search form and starts the first load. The page buttons and a
 * submitted query change paginaActual or busquedaActual and then call cargarListaCanales. That
 * method posts both values, parses the JSON answer into Canal objects and rebuilds the adapter on
 * the main thread. paginaActual is the page requested and paginaCargada the page last shown. Every
 * call site starts a load only when Util.isConnected passes.
 */
package cl.valrovo.tecnomovies.app.fragment;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.adapters.CanalesAdapter;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.television.Canal;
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

@Layout(R.layout.fragment_canales)
public class CanalesFragment extends Fragment implements MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    @Component(onParent = true, value = R.id.toolbar)
    private Toolbar activityToolbar;
    @Component(R.id.formularioBuscar)
    private MaterialSearchView formularioBuscar;
    @Component(R.id.botonPaginaAtras)
    private IconButton botonPaginaAtras;
    @Component(R.id.botonPaginaAdelante)
    private IconButton botonPaginaAdelante;
    @Component(R.id.textoPaginacion)
    private TextView textoPaginacion;
    @Component(R.id.loaderImageView)
    private GifImageView loaderImageView;
    @Component(R.id.listaCanalesRecyclerView)
    private RecyclerView listaCanalesRecyclerView;

    private List<Canal> listaCanales;
    /**
     * 1-based page number that is requested next; the buttons change it before the request is
     * sent, not after the answer.
     */
    private int paginaActual = 1;
    /**
     * The page on screen. A failed load sets paginaActual back to it.
     */
    private int paginaCargada = 1;
    /**
     * Sent as "busqueda" on every load, including page changes; it changes only when a query is
     * submitted.
     */
    private String busquedaActual = "";

    @Click(R.id.botonPaginaAdelante)
    public void botonPaginaAdelante() {
        if (Util.isConnected(getWireActivity(), true)) {
            // The request asks for the new page at once. For example, on page 2 this asks for 3,
            // and a failure puts the counter back to 2.
            paginaActual++;
            cargarListaCanales();
        }
    }

    @Click(R.id.botonPaginaAtras)
    public void botonPaginaAtras() {
        if (Util.isConnected(getWireActivity(), true)) {
            paginaActual--;
            // Keeps pages 1-based. If this fires on page 1, page 1 is simply requested again.
            if (paginaActual < 1) {
                paginaActual = 1;
            }
            cargarListaCanales();
        }
    }

    public void cargarListaCanales() {

        // Empties the grid and disables search and paging while a request is in flight, so a
        // second load cannot start from the UI. The answer, or its failure, re-enables them.
        listaCanalesRecyclerView.setAdapter(null);
        // listaCanales must already exist; init() creates it before the first load.
        listaCanales.clear();
        formularioBuscar.setEnabled(false);
        botonPaginaAtras.setEnabled(false);
        botonPaginaAdelante.setEnabled(false);
        loaderImageView.setVisibility(View.VISIBLE);

        RequestParams parametros = new RequestParams();
        // The current search is sent with every page, so paging stays within the filtered results.
        parametros.put("busqueda", busquedaActual);
        parametros.put("pagina", paginaActual);

        RestService.post(RestUrl.URL_LISTA_CANALES, parametros, new RestService.Handler() {

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                Util.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // The page on screen stays: the counter goes back to it, and the form and
                        // the buttons that it shows are enabled again, so the user can retry.
                        paginaActual = paginaCargada;
                        formularioBuscar.setEnabled(true);
                        // Only buttons that the last successful load left visible are re-enabled;
                        // hidden ones stay disabled.
                        botonPaginaAtras.setEnabled(botonPaginaAtras.getVisibility() == View.VISIBLE);
                        botonPaginaAdelante.setEnabled(botonPaginaAdelante.getVisibility() == View.VISIBLE);
                        loaderImageView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // A missing "canales" or "ultima_pagina" key, or a malformed channel, throws.
                    // The catch below handles it as a failed request.
                    JSONArray canales = response.getJSONArray("canales");
                    final int ultimaPagina = response.getInt("ultima_pagina");

                    // A fresh list replaces the cleared one, and it is the list handed to the new
                    // adapter below.
                    listaCanales = new ArrayList<>();

                    //Recorro la lista de canales del JSON recibido
                    for (int i = 0; i < canales.length(); i++) {
                        JSONObject objeto = canales.getJSONObject(i);
                        Canal canal = new Canal();
                        canal.setId(objeto.getInt("id"));
                        canal.setNombre(objeto.getString("nombre"));
                        canal.setLogo(objeto.getString("logo"));
                        listaCanales.add(canal);
                    }

                    Util.runMainThread(new Runnable() {
                        @Override
                        public void run() {

                            // Worked example: with ultimaPagina 5 and paginaActual 5, forward is
                            // hidden while back is shown. With 1 of 1, both are hidden. INVISIBLE
                            // keeps the buttons' space in the layout.
                            botonPaginaAdelante.setEnabled(ultimaPagina > paginaActual);
                            botonPaginaAdelante.setVisibility(ultimaPagina > paginaActual ? View.VISIBLE : View.INVISIBLE);
                            botonPaginaAtras.setVisibility(paginaActual > 1 ? View.VISIBLE : View.INVISIBLE);
                            botonPaginaAtras.setEnabled(paginaActual > 1);

                            formularioBuscar.setEnabled(true);
                            // Only a parsed answer advances the shown page; the failure path reads
                            // this value to roll back.
                            paginaCargada = paginaActual;

                            // The resource text holds {x} and {y} placeholders. They are filled
                            // with paginaActual and ultimaPagina, each passed through
                            // Util.minValue with 1.
                            textoPaginacion.setText(R.string.pagina_x_de_y);
                            String textoPagina = textoPaginacion.getText().toString();

                            textoPagina = textoPagina.replace("{x}", "" + Util.minValue(paginaActual, 1));
                            textoPagina = textoPagina.replace("{y}", "" + Util.minValue(ultimaPagina, 1));
                            textoPaginacion.setText(textoPagina);

                            CanalesAdapter canalesAdapter = new CanalesAdapter(getWireActivity(), listaCanales);

                            listaCanalesRecyclerView.setAdapter(canalesAdapter);

                            loaderImageView.setVisibility(View.GONE);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Parse errors reuse the failure path, so the counter rolls back and the
                    // controls come back on the main thread.
                    onFailure(statusCode, headers, e, (JSONArray) null);
                }
            }
        });

    }

    @Override
    protected void init() {

        activityToolbar.setTitle(R.string.television);

        setHasOptionsMenu(true);
        setMenuVisibility(true);

        formularioBuscar.setAllowEmptyQuery(true);
        formularioBuscar.setVoiceSearch(true);
        formularioBuscar.setOnQueryTextListener(this);
        formularioBuscar.setOnSearchViewListener(this);

        listaCanales = new ArrayList<Canal>();

        if (Util.isConnected(getWireActivity(), true)) {
            cargarListaCanales();
        }

        // Sets three columns per row. Setting the layout manager after starting the load is fine,
        // because the adapter only arrives later on the main thread.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getWireActivity(), 3);

        listaCanalesRecyclerView.setHasFixedSize(false);
        listaCanalesRecyclerView.setLayoutManager(gridLayoutManager);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.search_form, menu);

        MenuItem item = menu.findItem(R.id.item_menu_buscar);
        formularioBuscar.setMenuItem(item);

    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves typing to the search view's default handling; loads happen only
        // on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        if (Util.isConnected(getWireActivity(), true)) {
            // A new search always restarts from page 1.
            paginaActual = 1;
            busquedaActual = s;
            cargarListaCanales();
        }
        // Reports the submit as handled even when offline and no load starts.
        return true;
    }

    @Override
    public void onSearchViewClosed() {
        // Puts the submitted search back into the field, dropping any unsubmitted typing.
        formularioBuscar.setQuery(busquedaActual, false);
    }

    @Override
    public void onSearchViewShown() {
        // Opening the form likewise shows the search that is currently applied.
        formularioBuscar.setQuery(busquedaActual, false);
    }

}
