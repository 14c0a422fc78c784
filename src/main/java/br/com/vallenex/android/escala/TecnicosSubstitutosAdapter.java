/*
 * Shows candidate substitute technicians as checkbox rows with a length-limited label. The
 * constructor copies the given entries, and ticking a box sets the selected flag both on the row's
 * entry and on the store entry with the same schedule id, the flag that getEscalasSelecionadas and
 * AtualizaDivisoresTecnico read. Rows are recycled through a ViewHolder whose checkbox tag holds
 * the bound entry.
 */
package br.com.vallenex.android.escala;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.tecnicos.Tecnico;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TecnicosSubstitutosAdapter extends BaseAdapter{
	
	private List<EscalaEntry> entries;
	private static List<Tecnico>tecList;

	private LayoutInflater mInflater;

	private Context ctx;
	
	/**
	 * A null results list becomes an immutable empty list, so getCount returns 0 and the list
	 * shows no rows.
	 */
	public TecnicosSubstitutosAdapter(Context context, List<EscalaEntry> results) {
		if(results != null)
		{
			this.entries = new ArrayList<EscalaEntry>();
			for(EscalaEntry t : results)
			{
				this.entries.add(t);
			}
		}
		else
			entries = Collections.emptyList();
		this.ctx= context;
		mInflater = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return entries.size();
	}

	public Object getItem(int position) {
		return entries.get(position);
	}

	/**
	 * The position doubles as the row id, so ids are not stable if the data changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.country_info, null);

			// Creates a ViewHolder and store references to the two children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.name = (CheckBox) convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);

			// Set once per inflated row; the entry comes from the tag that getView refreshes on
			// every bind.
			holder.name.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					EscalaEntry entry = (EscalaEntry) cb.getTag();
					entry.setSelected(cb.isChecked());
					 Escalas.GetInstance().getEntry(entry.getIdEscala()).setSelected(cb.isChecked());
				}
			});
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EscalaEntry entry = entries.get(position);
		// The label is cut to 50 characters with "..." added: a 62-character label shows its first
		// 50 characters followed by "...", 53 in all, while a 40-character one is shown whole.
		int realLen = ( entry.getMatriculaOI() + " - " + entry.getNome() ).length();
		int len = 0 ;
		
		if(realLen > 50){
			len = 50;	
		}else{
			len = realLen;
		}
		
		holder.code.setText(" (" + entry.getMatriculaRM() + ")");
		holder.name.setText((entry.getMatriculaOI() + " - " + entry.getNome() ).substring(0, len) + (realLen > 50 ? "..." : ""));
		// setChecked here fires no click, so binding never writes back to the entry or the store.
		holder.name.setChecked(entry.isSelected());
		holder.name.setTag(entry);

		return convertView;
	}

	static class ViewHolder {
		TextView code;
		CheckBox name;
	}

}
