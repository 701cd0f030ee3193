/*
 * Shows a list of TV channels (Canal) in a RecyclerView. Each row has the channel name, a logo
 * loaded through Picasso and a play button. Binding stores the row's Canal in its ViewHolder. A
 * play tap posts the channel id and the logged-in user's server id to the channel endpoint. On a
 * JSON reply with estado true, it opens ChannelPlayerActivity with the returned url and the
 * channel name. The tap does nothing when no user is in the session or Util.isConnected returns
 * false.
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
import cl.valrovo.tecnomovies.app.activities.ChannelPlayerActivity;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.television.Canal;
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

public class CanalesAdapter extends RecyclerView.Adapter<CanalesAdapter.ViewHolder>
{

	/**
	 * Host activity handed to every ViewHolder; its openActivity launches the player, and it is
	 * the context for error dialogs.
	 */
	private Activity context;
	private List<Canal> listaCanales;

	public CanalesAdapter(Activity context, List<Canal> listaCanales)
	{
		this.context = context;
		this.listaCanales = listaCanales;
	}

	@Override public int getItemCount()
	{
		return listaCanales.size();
	}

	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int i)
	{
		// Binds only when the position is inside the list; for any other index the holder keeps
		// whatever it showed before.
		if(getItemCount() > i)
		{
			holder.nombre.setText(listaCanales.get(i).getNombre());
			// Saved so onClick acts on the channel this recycled holder currently shows, not the
			// one it was first created for.
			holder.canal = listaCanales.get(i);
			// Picasso loads the logo asynchronously into the ImageView, so the image may appear
			// after the name.
			Picasso.get().load(listaCanales.get(i).getLogo()).into(holder.caratula);
		}
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_canales, viewGroup, false);
		return new ViewHolder(v, context);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private TextView nombre;
		private ImageView caratula;
		private FloatingActionButton botonPlay;
		private Canal canal;
		private Activity context;

		ViewHolder(View itemView, Activity context)
		{
			super(itemView);
			this.context = context;
			nombre = itemView.findViewById(R.id.textViewNombrePelicula);
			caratula = itemView.findViewById(R.id.imageViewCaratula);
			botonPlay = itemView.findViewById(R.id.botonPlay);

			botonPlay.setOnClickListener(this);
		}

		@Override public void onClick(View view)
		{
			// Reads the logged-in user from the session; a null result ends the click with no
			// feedback.
			Usuario usuario = SesionManager.get("usuario");
			if(usuario != null)
			{
				if(Util.isConnected(context, true))
				{
					RequestParams params = new RequestParams();
					params.put("canal", canal.getId());
					params.put("usuario", usuario.getServerId());
					RestService.post(RestUrl.URL_LISTA_CANAL_ID, params, new RestService.Handler()
					{
						@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
						{
							BDialog.error(context, "Ha ocurrido un error, vuelve a intentarlo más tarde");
						}

						@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
						{
							try
							{
								// A successful reply carries estado. When it is true the body must
								// also have url; otherwise error holds the message shown to the
								// user. A missing key or wrong type throws JSONException, which
								// the catch only prints, so the tap then shows nothing.
								Boolean estado = response.getBoolean("estado");
								if(estado)
								{
									String url = response.getString("url");
									Bundle bundle = new Bundle();
									// CHANNEL_URL and CHANNEL_NAME are the keys the player is
									// started with; renaming them changes what it receives.
									bundle.putString("CHANNEL_URL", url);
									bundle.putString("CHANNEL_NAME", canal.getNombre());
									context.openActivity(ChannelPlayerActivity.class, bundle, true, false);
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
	}
}
