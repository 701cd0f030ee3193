/*
 * Lists the episodes (Capitulo) of one season as rows with a name and a play button, without
 * images. The constructor is package-private, so instances are created inside this package, as
 * TemporadasAdapter does when binding a season. Binding keeps the row's Capitulo in the holder. A
 * play tap posts the episode id and the session user's server id to the episode endpoint. When the
 * JSON reply has estado true, it opens VideoPlayerActivity with the returned url under VIDEO_URL.
 * A missing session user or a false Util.isConnected result makes the tap do nothing.
 */
package cl.valrovo.tecnomovies.app.adapters;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.activities.VideoPlayerActivity;
import cl.valrovo.tecnomovies.app.database.model.Usuario;
import cl.valrovo.tecnomovies.app.rest.RestService;
import cl.valrovo.tecnomovies.app.rest.RestUrl;
import cl.valrovo.tecnomovies.app.rest.model.series.Capitulo;
import cl.valrovo.tecnomovies.app.sesion.SesionManager;
import cl.valrovo.tecnomovies.app.util.BDialog;
import cl.valrovo.tecnomovies.app.util.Util;
import cl.valrovo.tecnomovies.ui.Activity;

import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CapitulosAdapter extends RecyclerView.Adapter<CapitulosAdapter.ViewHolder>
{

	private List<Capitulo> listaCapitulos;
	private Activity activity;

	CapitulosAdapter(Activity activity, List<Capitulo> listaCapitulos)
	{
		this.activity = activity;
		this.listaCapitulos = listaCapitulos;
	}

	@Override public int getItemCount()
	{
		return listaCapitulos.size();
	}

	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int i)
	{
		// Guards against a position past the end of the list; such a call leaves the holder's old
		// name and episode in place.
		if(getItemCount() > i)
		{
			Capitulo capitulo = listaCapitulos.get(i);
			holder.textoNombre.setText(capitulo.getNombre());
			// The holder keeps this reference so onClick posts the id of the episode now shown,
			// since holders are reused across positions.
			holder.capitulo = capitulo;
		}
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_capitulos, viewGroup, false);
		return new ViewHolder(v, activity);
	}

	class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{

		private Capitulo capitulo;
		private FloatingActionButton botonPlay;
		private TextView textoNombre;
		private Activity context;

		ViewHolder(View itemView, Activity context)
		{
			super(itemView);
			this.context = context;
			botonPlay = itemView.findViewById(R.id.botonPlay);
			textoNombre = itemView.findViewById(R.id.textoNombre);
			// Only the play button listens for clicks; tapping elsewhere on the row does nothing
			// here.
			botonPlay.setOnClickListener(this);
		}

		@Override public void onClick(View view)
		{
			Usuario usuario = SesionManager.get("usuario");
			if(usuario != null)
			{
				if(Util.isConnected(context, true))
				{
					RequestParams params = new RequestParams();
					params.put("capitulo", capitulo.getId());
					params.put("usuario", usuario.getServerId());
					RestService.post(RestUrl.URL_LISTA_CAPITULO_ID, params, new RestService.Handler()
					{
						@Override public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray response)
						{
							// Fixed message for a failed request, whatever the status code.
							BDialog.error(context, "Ha ocurrido un error, vuelve a intentarlo más tarde");
						}

						@Override public void onSuccess(int statusCode, Header[] headers, JSONObject response)
						{
							try
							{
								// estado decides the branch: true means url is present, false
								// means error carries the server's message. JSON lookups that fail
								// throw and land in the catch, where the exception is only
								// printed.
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
	}
}
