/*
 * Shows a movie's detail screen and starts playback from its floating action button. init reads
 * the title, synopsis, cover URL and id passed as fragment params and fills the views. It also
 * registers the fragment as the scroll view's callback, so every scroll runs onScrollChanged,
 * which moves the header overlay, the image and the FAB together. Tapping the FAB posts the movie
 * id and the session user's server id to the REST service. When the response reports success, it
 * opens the video player on the returned URL.
 */
package cl.valrovo.tecnomovies.app.fragment;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Fragment;
import cl.valrovo.tecnomovies.ui.event.Click;
import cl.valrovo.tecnomovies.ui.wire.Component;
import cl.valrovo.tecnomovies.ui.wire.Layout;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

@Layout(R.layout.fragment_detalles_pelicula)
public class DetallePeliculaFragment extends Fragment implements ObservableScrollViewCallbacks {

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
    @Component(R.id.fab)
    private FloatingActionButton fab;

    private static final float MAX_TEXT_SCALE_DELTA = 0.3f;

    private int flexibleSpaceImageHeight;
    private int flexibleSpaceShowFabOffset;
    private int actionBarSize;
    private int fabMargin;

    /**
     * Starts false, so the showFab call at the end of init always runs its animation.
     */
    private boolean fabIsShown;

    @Override
    protected void init() {

        // These pixel sizes are cached once here, and onScrollChanged reads them on every scroll
        // event.
        flexibleSpaceImageHeight = getResources().getDimensionPixelSize(R.dimen.flexible_space_image_height);
        flexibleSpaceShowFabOffset = getResources().getDimensionPixelSize(R.dimen.flexible_space_show_fab_offset);
        actionBarSize = getWireActivity().getActionBarSize();

        scrollView.setScrollViewCallbacks(this);
        toolbar.setTitle((String) getParam("nombre"));
        description.setText((String) getParam("sinopsis"));


        Picasso.get().load((String) getParam("caratula")).into(imageView);

        fabMargin = getResources().getDimensionPixelSize(R.dimen.margin_standard);
        // The FAB begins at zero scale so that showFab can grow it to full size over 200 ms.
        ViewHelper.setScaleX(fab, 0);
        ViewHelper.setScaleY(fab, 0);
        // After the first layout pass this runs onScrollChanged(0), so the header and FAB are
        // placed using measured view sizes; before layout, those sizes are zero.
        ScrollUtils.addOnGlobalLayoutListener(scrollView, new Runnable() {
            @Override
            public void run() {
                onScrollChanged(0, false, false);
            }
        });
        showFab();
    }




    /**
     * Each position is the scroll offset clamped by ScrollUtils.getFloat(value, min, max). Example
     * with a 240 px image, a 56 px action bar and a 240 px overlay: flexibleRange is 184 and
     * minOverlayTransitionY is -184. At scrollY 92 the overlay moves up 92, the image moves up 46
     * for a parallax effect, and the overlay alpha is 0.5. From scrollY 184 on, the overlay stays
     * at -184 with full alpha.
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

        // Keep the FAB on the lower edge of the image, right-aligned
        int fabTranslationYMaxY = flexibleSpaceImageHeight - fab.getHeight() / 2;
        // The FAB's center tracks the image's lower edge and stops at the action bar. With a 56 px
        // FAB and the sizes above, it sits at 212 when scrollY is 0 and stops at 28 once scrollY
        // reaches 184.
        float fabTranslationY = ScrollUtils.getFloat(
                -scrollY + flexibleSpaceImageHeight - fab.getHeight() / 2,
                actionBarSize - fab.getHeight() / 2,
                fabTranslationYMaxY);
        // Right-aligns the FAB within the overlay's width: a 1080 px overlay, a 48 px margin and a
        // 168 px FAB give an x offset of 864.
        ViewHelper.setTranslationX(fab, overlayView.getWidth() - fabMargin - fab.getWidth());
        ViewHelper.setTranslationY(fab, fabTranslationY);
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ScrollState scrollState) {

    }

    private void hideFab() {
        if (fabIsShown) {
            ViewPropertyAnimator.animate(fab).cancel();
            ViewPropertyAnimator.animate(fab).scaleX(0).scaleY(0).setDuration(200).start();
            fabIsShown = false;
        }
    }

    /**
     * Cancels any running scale animation before starting a new one, and fabIsShown keeps repeated
     * calls from restarting it.
     */
    private void showFab() {
        if (!fabIsShown) {
            ViewPropertyAnimator.animate(fab).cancel();
            ViewPropertyAnimator.animate(fab).scaleX(1).scaleY(1).setDuration(200).start();
            fabIsShown = true;
        }
    }

    /**
     * Nothing happens without a session user, or when Util.isConnected returns false.
     */
    @Click(R.id.fab)
    private void clickBotonPlay() {

        final Usuario usuario = SesionManager.get("usuario");
        if(usuario != null) {

            if(Util.isConnected(getWireActivity(), true)) {

                RequestParams params = new RequestParams();

                // The cast to Object selects RequestParams' put(String, Object) overload for the
                // id param, whatever type the caller stored.
                params.put("pelicula", (Object) getParam("id"));
                params.put("usuario", usuario.getServerId());

                RestService.post(RestUrl.URL_LISTA_PELICULA_ID, params, new RestService.Handler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                        try {

                            // The response must carry a boolean estado. When it is true a url
                            // string is required; when false, an error string is required and
                            // shown in an error dialog.
                            boolean estado = response.getBoolean("estado");

                            if(estado) {

                                String url = response.getString("url");

                                // The URL reaches VideoPlayerActivity under the VIDEO_URL key of a
                                // Bundle.
                                Bundle params = new Bundle();
                                params.putString("VIDEO_URL", url);
                                getWireActivity().openActivity(VideoPlayerActivity.class, params, true, false);

                            }else{

                                String error = response.getString("error");
                                BDialog.error(getWireActivity(), error);

                            }

                        }catch(Exception e) {
                            // If the response is missing these keys or has the wrong types, the
                            // stack trace is only logged and no dialog is shown.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                        // On a network or server failure, a fixed Spanish error message is shown
                        // regardless of the status code.
                        BDialog.error(getWireActivity(), "Ha ocurrido un error, vuelve a intentarlo más tarde");
                    }
                });

            }

        }


    }
}
