/*
 * Supplies movie categories (Categoria) to an AdapterView, each row a single text with the
 * category name, taking the count and the rows straight from the list passed in.
 */
package cl.valrovo.tecnomovies.app.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cl.valrovo.tecnomovies.R;
import cl.valrovo.tecnomovies.app.rest.model.peliculas.Categoria;

import java.util.List;

public class CategoriasPeliculasAdapter extends ArrayAdapter<Categoria>
{
	private List<Categoria> listaCategorias;

	public CategoriasPeliculasAdapter(@NonNull Context context, @NonNull List<Categoria> listaCategorias)
	{
		// The superclass gets only the layout, so its own item storage stays empty; getCount and
		// getView below read listaCategorias instead.
		super(context, R.layout.item_lista_categorias_peliculas);
		this.listaCategorias = listaCategorias;
	}

	@Override public int getCount()
	{
		return listaCategorias.size();
	}

	@NonNull
	@Override
	public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent)
	{
		Categoria categoria = listaCategorias.get(position);
		// A recycled row is reused as is and a new one is inflated only when none is offered; the
		// name text is set again either way.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_lista_categorias_peliculas, parent, false);
		}
		TextView textoNombreCategoria = convertView.findViewById(R.id.textViewNombreCategoria);
		textoNombreCategoria.setText(categoria.getNombre());

		return convertView;
	}
}
