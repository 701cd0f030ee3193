/*
 * Shows movies (Pelicula) in a RecyclerView. Each row has the name, a cover image loaded through
 * Picasso, a play button and a details button, both handled by one ViewHolder listener. Binding
 * stores the row's Pelicula in the holder. Play posts the movie id and the session user's server
 * id to the movie endpoint. On a JSON reply with estado true it opens VideoPlayerActivity with the
 * url under VIDEO_URL; otherwise it shows the server's error text. The details button instead
 * opens DetallePeliculaFragment in R.id.fragment_container with the movie's id, name, synopsis and
 * cover.
 */
package cl.valrovo.tecnomovies.app.adapters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.fragment.DetallePeliculaFragment;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.peliculas.Pelicula;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Activity;

import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PeliculasAdapter extends RecyclerView.Adapter<PeliculasAdapter.ViewHolder>
{

	private List<Pelicula> listaPeliculas;
	/**
	 * Host activity passed to each holder; it launches the player or the details fragment and
	 * hosts error dialogs.
	 */
	private Activity context;

	public PeliculasAdapter(Activity context, List<Pelicula> listaPeliculas)
	{
		this.context = context;
		this.listaPeliculas = listaPeliculas;
	}

	@Override public int getItemCount()
	{
		return listaPeliculas.size();
	}

	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int i)
	{
		// Out-of-range positions are skipped, so the holder keeps its previous content.
		if(getItemCount() > i)
		{
			holder.nombre.setText(listaPeliculas.get(i).getNombre());
			// Kept on the holder so both buttons act on the movie currently bound, since
			// RecyclerView reuses holders for other positions.
			holder.pelicula = listaPeliculas.get(i);
			Picasso.get().load(listaPeliculas.get(i).getCaratula()).into(holder.caratula);
		}
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_peliculas, viewGroup, false);
		return new ViewHolder(v, context);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private TextView nombre;
		private ImageView caratula;
		private FloatingActionButton botonPlay;
		private FloatingActionButton botonVerMas;
		private Pelicula pelicula;
		private Activity context;

		ViewHolder(View itemView, Activity context)
		{
			super(itemView);
			this.context = context;
			nombre = itemView.findViewById(R.id.textViewNombrePelicula);
			caratula = itemView.findViewById(R.id.imageViewCaratula);
			botonPlay = itemView.findViewById(R.id.botonPlay);
			botonVerMas = itemView.findViewById(R.id.botonVerMas);

			// One listener serves both buttons; onClick tells them apart by view id.
			botonPlay.setOnClickListener(this);
			botonVerMas.setOnClickListener(this);
		}

		@Override public void onClick(View view)
		{
			// Any click whose id is not the play button's is treated as the details button, the
			// only other view registered here.
			if(view.getId() == botonPlay.getId())
			{
				// Without a user in the session, or when Util.isConnected returns false, the play
				// tap does nothing.
				Usuario usuario = SesionManager.get("usuario");
				if(usuario != null)
				{
					if(Util.isConnected(context, true))
					{
						RequestParams params = new RequestParams();
						params.put("pelicula", pelicula.getId());
						params.put("usuario", usuario.getServerId());
						RestService.post(RestUrl.URL_LISTA_PELICULA_ID, params, new RestService.Handler()
						{
							@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
							{
								BDialog.error(context, "Ha ocurrido un error, vuelve a intentarlo más tarde");
							}

							@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
							{
								try
								{
									// When estado is true a url is expected; when it is false,
									// error holds the message to show. A missing key throws
									// JSONException, which the catch only prints, so the user then
									// sees nothing.
									Boolean estado = response.getBoolean("estado");
									if(estado)
									{
										String url = response.getString("url");
										Bundle bundle = new Bundle();
										bundle.putString("VIDEO_URL", url);
										context.openActivity(VideoPlayerActivity.class, bundle, true, false);
									}
									else
									{
										String error = response.getString("error");
										BDialog.error(context, error);
									}
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
			else
			{
				//Abrir detalles película
				DetallePeliculaFragment fragment = new DetallePeliculaFragment();

				Bundle bundle = new Bundle();
				// The fragment receives the movie's data as arguments under the keys id, nombre,
				// sinopsis and caratula.
				bundle.putInt("id", pelicula.getId());
				bundle.putString("nombre", pelicula.getNombre());
				bundle.putString("sinopsis", pelicula.getSinopsis());
				bundle.putString("caratula", pelicula.getCaratula());

				context.openFragment(R.id.fragment_container, fragment, bundle, true);
			}
		}
	}
}
