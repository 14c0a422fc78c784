/*
 * Spinner adapter over EscalaTurnoSobreaviso items that shows each item's DESCRICAO in both the
 * closed spinner and its drop-down list. The list given to the constructor is passed to
 * ArrayAdapter and also kept in lista, so positions index the same items in both.
 */
package br.com.vallenex.android.escala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class EscalaTurnoSobreavisoListAdapter extends ArrayAdapter<EscalaTurnoSobreaviso>{
	private List<EscalaTurnoSobreaviso> lista;
	public EscalaTurnoSobreavisoListAdapter(Context context, List<EscalaTurnoSobreaviso> list) {
		super(context, android.R.layout.simple_spinner_item, list);
		lista = list;
	}
	@Override
	public View getDropDownView(int position, View convertView,
			ViewGroup parent) {
		EscalaTurnoSobreaviso obj = lista.get(position);
		TextView text;
		LayoutInflater inflater = LayoutInflater.from(super.getContext());
		// Each drop-down row is inflated fresh, and its TextView carries the item as its tag.
		convertView = inflater.inflate(
				android.R.layout.simple_spinner_dropdown_item, null);
		text = (TextView)convertView.findViewById(android.R.id.text1);
		text.setText(obj.DESCRICAO);
		text.setTag(obj);
		return (convertView);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EscalaTurnoSobreaviso obj = lista.get(position);
		TecnicosSubstitutosAdapter.ViewHolder holder;
		LayoutInflater inflater = LayoutInflater.from(super.getContext());
		// A recycled view reuses the ViewHolder stored in its tag; only a new view is inflated and
		// looked up, and the returned view is the holder's TextView.
		if (convertView == null) {
			convertView = inflater.inflate(
					android.R.layout.simple_spinner_item, null);
			holder = new TecnicosSubstitutosAdapter.ViewHolder();
			holder.code = (TextView) convertView
					.findViewById(android.R.id.text1);
			convertView.setTag(holder);
			holder.code.setTag(obj);
			
		} else {
			holder = (TecnicosSubstitutosAdapter.ViewHolder) convertView.getTag();
		}
		holder.code.setText(obj.DESCRICAO);
		
		return holder.code;
	}
}
