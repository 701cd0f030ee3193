/*
 * Shows series (Serie) in a RecyclerView with a name and a cover image, and opens a details
 * fragment for the tapped series. Unlike the movie and channel lists, there is no play button and
 * no network call here. The only click path copies the series' id, name, cover, background and
 * synopsis into a Bundle. It then asks the host Activity to place DetallesSerieFragment in
 * R.id.fragment_container.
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
import cl.valrovo.tecnomovies.app.fragment.DetallesSerieFragment;
import cl.valrovo.tecnomovies.app.rest.model.series.Serie;
import cl.valrovo.tecnomovies.ui.Activity;

import com.squareup.picasso.Picasso;

import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.ViewHolder>
{

	private List<Serie> listaSeries;
	private Activity context;

	public SeriesAdapter(Activity context, List<Serie> listaSeries)
	{
		this.context = context;
		this.listaSeries = listaSeries;
	}

	@Override public int getItemCount()
	{
		return listaSeries.size();
	}

	@Override public void onBindViewHolder(@NonNull ViewHolder holder, int i)
	{
		// Positions beyond the list are ignored, and the holder keeps what it had.
		if(getItemCount() > i)
		{
			holder.nombre.setText(listaSeries.get(i).getNombre());
			// Stored so onClick builds the bundle from the series now shown in this reused holder.
			holder.serie = listaSeries.get(i);
			Picasso.get().load(listaSeries.get(i).getCaratula()).into(holder.caratula);
		}
	}

	@NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i)
	{
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_lista_series, viewGroup, false);
		return new ViewHolder(v, context);
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
	{
		private TextView nombre;
		private ImageView caratula;
		private FloatingActionButton botonVerMas;
		private Serie serie;
		private Activity context;

		ViewHolder(View itemView, Activity context)
		{
			super(itemView);
			this.context = context;
			nombre = itemView.findViewById(R.id.textViewNombrePelicula);
			caratula = itemView.findViewById(R.id.imageViewCaratula);
			botonVerMas = itemView.findViewById(R.id.botonVerMas);
			// Only the details button is wired, so onClick needs no id check.
			botonVerMas.setOnClickListener(this);
		}

		@Override public void onClick(View view)
		{
			DetallesSerieFragment fragment = new DetallesSerieFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("id", serie.getId());
			bundle.putString("nombre", serie.getNombre());
			bundle.putString("caratula", serie.getCaratula());
			// Besides the cover used in the row, the background image value from getFondo is
			// passed under fondo.
			bundle.putString("fondo", serie.getFondo());
			bundle.putString("sinopsis", serie.getSinopsis());
			context.openFragment(R.id.fragment_container, fragment, bundle, true);
		}
	}
}
