package cl.valrovo.tecnomovies.app.fragment;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.adapters.CategoriasPeliculasAdapter;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.peliculas.Categoria;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Activity;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.event.ItemClick;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@Layout(R.layout.fragment_categorias_peliculas)
public class CategoriasPeliculasFragment extends Fragment {

    @Component(onParent = true, value = R.id.toolbar)
    private Toolbar toolbar;
    @Component(R.id.listaCategoriaListView)
    private ListView listaCategoriaListView;
    @Component(R.id.loaderImageView)
    private GifImageView loaderImageView;

    private List<Categoria> listaCategorias;

    public void cargarListaCategorias() {

        // The loader stays up until either callback hides it on the main thread.
        loaderImageView.setVisibility(View.VISIBLE);

        RestService.post(RestUrl.URL_LISTA_CATEGORIAS, new RestService.Handler() {

            @Override
            public void onFailure(int status, Header[] headers, Throwable error, JSONArray errorResponse) {
                Util.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loaderImageView.setVisibility(View.GONE);
                    }
                });
            }

            @Override
            public void onSuccess(int status, Header[] headers, JSONArray response) {

                // The activity is read here and captured, so the main-thread runnable builds the
                // adapter with it.
                final Activity mainActivity = getWireActivity();

                Categoria categoria = new Categoria();
                categoria.setId("todo");
                categoria.setNombre("Todas las categorias");
                // Entries are appended to the existing list; only init() creates it empty.
                listaCategorias.add(categoria);

                //Recorro la lista del JSON recibido
                for (int i = 0; i < response.length(); i++) {
                    try {

                        JSONObject objeto = response.getJSONObject(i);
                        categoria = new Categoria();
                        categoria.setId(objeto.getString("id"));
                        categoria.setNombre(objeto.getString("nombre"));
                        listaCategorias.add(categoria);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                Util.runMainThread(new Runnable() {
                    @Override
                    public void run() {
                        CategoriasPeliculasAdapter categoriasAdapter = new CategoriasPeliculasAdapter(mainActivity, listaCategorias);
                        listaCategoriaListView.setAdapter(categoriasAdapter);

                        loaderImageView.setVisibility(View.GONE);
                    }
                });

            }
        });

    }

    @ItemClick(R.id.listaCategoriaListView)
    public void listaCategoriaListViewClick(int position) {

        if (position < listaCategorias.size()) {

            // Disabling the list and showing the loader block a second tap while the next fragment
            // opens.
            listaCategoriaListView.setEnabled(false);
            loaderImageView.setVisibility(View.VISIBLE);

            PeliculasFragment fragment = new PeliculasFragment();
            Categoria categoria = listaCategorias.get(position);
            Bundle parametros = new Bundle();
            parametros.putString("categoria_id", categoria.getId());
            parametros.putString("nombre_categoria", categoria.getNombre());
            getWireActivity().openFragment(R.id.fragment_container, fragment, parametros, true);

        }

    }

    @Override
    protected void init() {

        toolbar.setTitle(R.string.categorias);

        listaCategorias = new ArrayList<Categoria>();

        // No connectivity check is made here; a failed request only hides the loader and leaves
        // the list empty.
        cargarListaCategorias();

    }

}
