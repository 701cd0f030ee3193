/*
 * Shows a series' detail screen: the same collapsing header as the movie screen, without a FAB,
 * above a vertical list of the series' seasons. init fills the title, synopsis and cover from
 * fragment params, wires onScrollChanged to the scroll view, configures the list and then calls
 * cargarTemporadas. That method posts the series id and the session user's server id. It parses
 * the returned seasons and their chapters into Temporada and Capitulo objects and hands them to a
 * TemporadasAdapter. A GIF loader stays visible while the request runs.
 */
package cl.valrovo.tecnomovies.app.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.adapters.TemporadasAdapter;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.series.Capitulo;
import cl.valrovo.tecnomovies.app.rest.model.series.Temporada;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

@Layout(R.layout.fragment_detalles_serie)
public class DetallesSerieFragment extends Fragment implements ObservableScrollViewCallbacks {

    @Component(R.id.scroll)
    private ObservableScrollView scrollView;
    @Component(R.id.overlay)
    private View overlayView;
    @Component(R.id.image)
    private ImageView imageView;
    @Component(R.id.description)
    private TextView description;
    @Component(onParent = true, value = R.id.toolbar)
    private Toolbar toolbar;
    /**
     * Holds one row per season and is filled only once a load succeeds.
     */
    @Component(R.id.listaTemporadasRecyclerView)
    private RecyclerView listaTemporadasRecyclerView;

    /**
     * Visible only while the season request is in flight; every response path hides it again.
     */
    @Component(R.id.loaderImageView) private GifImageView loaderImageView;

    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

    private int flexibleSpaceImageHeight;
    private int actionBarSize;
    private boolean fabIsShown;

    @Override
    protected void init() {

        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        actionBarSize = getWireActivity().getActionBarSize();

        scrollView.setScrollViewCallbacks(this);
        toolbar.setTitle((String) getParam("nombre"));
        description.setText((String) getParam("sinopsis"));


        Picasso.get().load((String) getParam("caratula")).into(imageView);
        // Runs onScrollChanged(0) after the first layout, when overlayView has a measured height
        // to clamp against.
        ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, false, false);
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getWireActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // Tells RecyclerView its size may change with the adapter's contents, since the season
        // count is known only after the response arrives.
        listaTemporadasRecyclerView.setHasFixedSize(false);
        listaTemporadasRecyclerView.setLayoutManager(layoutManager);



        // Called last, after the layout manager is set, so the adapter built in the response is
        // attached to a configured list.
        cargarTemporadas();

    }




    /**
     * Uses the same clamped translation as the movie screen. Example with a 240 px image, a 56 px
     * action bar and a 240 px overlay: at scrollY 46 the overlay moves up 46, the image moves up
     * 23, and the alpha is 46/184 = 0.25. Beyond scrollY 184 the overlay stays at -184 and is
     * opaque, while the image reaches -184 only at scrollY 368.
     */
    @Override
    public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

        // Translate overlay and image
        float flexibleRange = flexibleSpaceImageHeight - actionBarSize;
        int minOverlayTransitionY = actionBarSize - overlayView.getHeight();
        ViewHelper.setTranslationY(overlayView, ScrollUtils.getFloat(-scrollY, minOverlayTransitionY, 0));
        ViewHelper.setTranslationY(imageView, ScrollUtils.getFloat(-scrollY / 2, minOverlayTransitionY, 0));
        // Change alpha of overlay

        ViewHelper.setAlpha(overlayView, ScrollUtils.getFloat((float) scrollY / flexibleRange, 0, 1));
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }





    private void cargarTemporadas() {

        // Without a session user or a connection, no request is sent and no loader is shown.
        Usuario usuario = SesionManager.get("usuario");

        if(usuario != null) {

            if(Util.isConnected(getWireActivity(), true)) {

                // Shown before the request is sent, so it stays visible until onSuccess or
                // onFailure runs.
                loaderImageView.setVisibility(View.VISIBLE);
                RequestParams params = new RequestParams();

                // The Object cast picks RequestParams' put(String, Object) overload for the id
                // param.
                params.put("serie", (Object) getParam("id"));
                params.put("usuario", usuario.getServerId());

                RestService.post(RestUrl.URL_LISTA_TEMPORADAS, params, new RestService.Handler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {

                            // The response must hold a temporadas array. Each season needs id,
                            // serie_id, created_at, numero and a capitulos array, and each chapter
                            // needs id, nombre and numero. Any missing or mistyped key throws and
                            // jumps to the catch, so no adapter is set and no partial list
                            // appears.
                            JSONArray temporadasArray = response.getJSONArray("temporadas");

                            List<Temporada> temporadas = new ArrayList<>();

                            // Seasons and chapters keep the order of their JSON arrays; an empty
                            // temporadas array yields an adapter with no rows.
                            for(int x = 0; x < temporadasArray.length(); x++) {

                                JSONObject temporadaObject = temporadasArray.getJSONObject(x);
                                JSONArray capitulosArray = temporadaObject.getJSONArray("capitulos");

                                Temporada temporada = new Temporada();
                                temporada.setId(temporadaObject.getInt("id"));
                                temporada.setSerieId(temporadaObject.getInt("serie_id"));
                                temporada.setCreatedAt(temporadaObject.getString("created_at"));
                                temporada.setNumero(temporadaObject.getInt("numero"));

                                List<Capitulo> capitulos = new ArrayList<>();

                                for(int y = 0; y < capitulosArray.length(); y++) {

                                    JSONObject capituloObject = capitulosArray.getJSONObject(y);

                                    Capitulo capitulo = new Capitulo();
                                    capitulo.setId(capituloObject.getInt("id"));
                                    capitulo.setNombre(capituloObject.getString("nombre"));
                                    capitulo.setNumero(capituloObject.getInt("numero"));

                                    capitulos.add(capitulo);
                                }

                                temporada.setCapitulos(capitulos);

                                temporadas.add(temporada);

                            }

                            // A fresh adapter is built on each successful load and replaces any
                            // adapter set before.
                            TemporadasAdapter adapter = new TemporadasAdapter(getWireActivity(), temporadas);
                            listaTemporadasRecyclerView.setAdapter(adapter);

                            loaderImageView.setVisibility(View.GONE);

                        }catch(Exception e) {
                            // A parse failure shows the same generic error dialog as a network
                            // failure.
                            loaderImageView.setVisibility(View.GONE);
                            BDialog.error(getWireActivity(), "Ha ocurrido un error, vuelve a intentarlo más tarde");
                        }
                    }
                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        // On a network or server failure the loader is hidden and a fixed Spanish
                        // error message appears; the list keeps whatever adapter it had, which on
                        // a first load is none.
                        loaderImageView.setVisibility(View.GONE);
                        BDialog.error(getWireActivity(), "Ha ocurrido un error, vuelve a intentarlo más tarde");
                    }
                });



            }

        }

    }


}
