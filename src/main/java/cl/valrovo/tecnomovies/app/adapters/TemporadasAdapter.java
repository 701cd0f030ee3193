/*
 * Lists the seasons (Temporada) of a series. Each row is a CollapsePanel titled with the season
 * number and filled with a CapitulosAdapter over that season's episodes. The host Activity is
 * passed into each nested CapitulosAdapter, which uses it to launch the player.
 */
package cl.valrovo.tecnomovies.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.rest.model.series.Temporada;
import cl.valrovo.tecnomovies.ui.Activity;
import cl.valrovo.tecnomovies.ui.components.CollapsePanel;

import java.util.List;

public class TemporadasAdapter extends RecyclerView.Adapter<TemporadasAdapter.ViewHolder>
{
	private List<Temporada> listaTemporadas;
	private Activity activity;

	public TemporadasAdapter(Activity activity, List<Temporada> listaTemporadas)
	{
		this.activity = activity;
		this.listaTemporadas = listaTemporadas;
	}

	@Override public int getItemCount()
	{
		return listaTemporadas.size();
	}

	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int i)
	{
		if(getItemCount() > i)
		{
			Temporada temporada = listaTemporadas.get(i);
			holder.temporada = temporada;
			// For a season whose getNumero returns 2, the title reads Temporada 2.
			holder.collapsePanel.setTitle("Temporada " + temporada.getNumero());
			// A new CapitulosAdapter is built on every bind, so a recycled panel shows the
			// episodes of the season now at this position.
			holder.collapsePanel.setAdapter(new CapitulosAdapter(activity, holder.temporada.getCapitulos()));
		}
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_temporadas, viewGroup, false);
		// The holder takes the parent's context, not the activity field.
		return new ViewHolder(viewGroup.getContext(), v);
	}

	class ViewHolder extends RecyclerView.ViewHolder
	{
		private CollapsePanel collapsePanel;
		private Temporada temporada;
		private Context context;

		ViewHolder(Context context, View itemView)
		{
			super(itemView);
			this.context = context;
			collapsePanel = itemView.findViewById(R.id.collapsePanel);
		}
	}
}
