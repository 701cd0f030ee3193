/*
 * Builds the home screen, listing movies and series in two vertical lists. init titles the parent
 * toolbar, creates the two backing lists and attaches a layout manager to each RecyclerView. Only
 * when Util.isConnected returns true does it call cargarListas. That method clears the screen,
 * shows a loader and posts to the home-data endpoint. It fills both lists from that one response,
 * then hands them to PeliculasAdapter and SeriesAdapter.
 */
package cl.valrovo.tecnomovies.app.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.adapters.PeliculasAdapter;
import cl.valrovo.tecnomovies.app.adapters.SeriesAdapter;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.peliculas.Pelicula;
import cl.valrovo.tecnomovies.app.rest.model.series.Serie;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@Layout(R.layout.fragment_inicio)
public class InicioFragment extends Fragment {

    @Component(onParent = true, value = R.id.toolbar)
    private Toolbar activityToolbar;
    @Component(R.id.contentPanel)
    private LinearLayout contentPanel;
    @Component(R.id.listaPeliculasRecyclerView)
    private RecyclerView listaPeliculasRecyclerView;
    @Component(R.id.listaSeriesRecyclerView)
    private RecyclerView listaSeriesRecyclerView;
    @Component(R.id.loaderImageView)
    private GifImageView loaderImageView;

    /**
     * Created once in init and reused across loads; cargarListas clears them, and the adapters
     * receive these same list instances.
     */
    private List<Pelicula> listaPeliculas;
    private List<Serie> listaSeries;

    @Override
    protected void init() {

        activityToolbar.setTitle(R.string.inicio);

        this.listaPeliculas = new ArrayList<>();
        this.listaSeries = new ArrayList<>();

        LinearLayoutManager peliculasLayoutManager = new LinearLayoutManager(getWireActivity());
        LinearLayoutManager seriesLayoutManager = new LinearLayoutManager(getWireActivity());

        peliculasLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        seriesLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        listaPeliculasRecyclerView.setHasFixedSize(false);
        listaPeliculasRecyclerView.setLayoutManager(peliculasLayoutManager);
        listaSeriesRecyclerView.setHasFixedSize(false);
        listaSeriesRecyclerView.setLayoutManager(seriesLayoutManager);

        // Without a connection nothing is loaded, and contentPanel keeps whatever visibility the
        // layout gives it.
        if(Util.isConnected(getWireActivity(), true)) {
            this.cargarListas();
        }

    }

    private void cargarListas() {

        // The adapters are detached and the lists cleared first, so a repeated call starts from
        // empty rather than appending to earlier results.
        listaPeliculasRecyclerView.setAdapter(null);
        listaSeriesRecyclerView.setAdapter(null);

        listaPeliculas.clear();
        listaSeries.clear();

        // The panel stays hidden and the loader visible until either callback's Runnable swaps
        // them back.
        contentPanel.setVisibility(View.GONE);
        loaderImageView.setVisibility(View.VISIBLE);

        RestService.post(RestUrl.URL_DATOS_INICIO, new RestService.Handler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {

                    // Both arrays are fetched before any item is parsed, so a response missing
                    // either one leaves both lists empty. Each movie needs id, nombre, caratula,
                    // fondo, sinopsis, fecha and trailer; each series needs id, nombre, caratula,
                    // fondo and sinopsis.
                    JSONArray peliculas = response.getJSONArray("peliculas");
                    JSONArray series = response.getJSONArray("series");

                    for(int x = 0; x < peliculas.length(); x++) {

                        JSONObject peliculaObject = peliculas.getJSONObject(x);

                        Pelicula pelicula = new Pelicula();
                        pelicula.setId(peliculaObject.getInt("id"));
                        pelicula.setNombre(peliculaObject.getString("nombre"));
                        pelicula.setCaratula(peliculaObject.getString("caratula"));
                        pelicula.setFondo(peliculaObject.getString("fondo"));
                        pelicula.setSinopsis(peliculaObject.getString("sinopsis"));
                        pelicula.setFecha(peliculaObject.getString("fecha"));
                        pelicula.setTrailer(peliculaObject.getString("trailer"));

                        listaPeliculas.add(pelicula);

                    }

                    for(int x = 0; x < series.length(); x++) {

                        JSONObject serieObject = series.getJSONObject(x);

                        Serie serie = new Serie();
                        serie.setId(serieObject.getInt("id"));
                        serie.setNombre(serieObject.getString("nombre"));
                        serie.setCaratula(serieObject.getString("caratula"));
                        serie.setFondo(serieObject.getString("fondo"));
                        serie.setSinopsis(serieObject.getString("sinopsis"));
                        listaSeries.add(serie);

                    }

                }catch(Exception e) {
                    // A parse failure is only logged and execution continues to the Runnable
                    // below, so the items parsed before the bad one are still shown.
                    e.printStackTrace();
                }

                // The UI changes go to Util.runMainThread only after parsing has finished, whether
                // or not it threw.
                Util.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        PeliculasAdapter peliculasAdapter = new PeliculasAdapter(getWireActivity(), listaPeliculas);
                        listaPeliculasRecyclerView.setAdapter(peliculasAdapter);
                        SeriesAdapter seriesAdapter = new SeriesAdapter(getWireActivity(), listaSeries);
                        listaSeriesRecyclerView.setAdapter(seriesAdapter);
                        loaderImageView.setVisibility(View.GONE);
                        contentPanel.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                // On failure the loader is replaced by the content panel with no adapters
                // attached, so both lists appear empty and no error dialog is shown.
                Util.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loaderImageView.setVisibility(View.GONE);
                        contentPanel.setVisibility(View.VISIBLE);
                    }
                });

            }
        });

    }





}
