/*
 * Feeds a list of ItemDetalheTecnico entries into an Android list widget, one row per entry
 * showing its description, its hour and time joined by a space, and its header. The constructor
 * fixes the backing list and the inflater. getView reuses rows through a ViewHolder stored in the
 * view tag, so inflating and looking up views happens only for new rows. The list passed in is
 * kept by reference, not copied.
 */
package br.com.vallenex.android.tecnicos;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.Collections;
import java.util.List;

public class EventosDetalheTecnicoAdapter extends BaseAdapter {

	private List<ItemDetalheTecnico> tecList;
	
	private LayoutInflater mInflater;
	 
	private Context ctx;
	
	public EventosDetalheTecnicoAdapter(Context ctx, List<ItemDetalheTecnico> results){
		// A null list becomes an immutable empty list, so getCount returns 0 instead of failing.
		if( results == null)
		tecList = Collections.emptyList();
		else
			tecList = results;
		
		this.ctx = ctx;
		
		mInflater = LayoutInflater.from(ctx);
	}
	
	@Override
	public int getCount() {
		return tecList.size();
	}

	@Override
	public Object getItem(int position) {
		return tecList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids follow list order rather than the item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if( convertView == null ){
			
			// Runs only when no recycled row is offered; the holder caches the three TextViews so
			// later calls skip findViewById.
			convertView = mInflater.inflate(R.layout.view_message_eventos_tecnico_custom_row, null);
			
			holder = new ViewHolder();
			
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDadoCRViewMessageStatusTecnicoDetalhe);
			holder.txtHora = (TextView) convertView.findViewById(R.id.txtHoraCRViewMessageStatusTecnicoDetalhe);
			holder.txtEvento = (TextView) convertView.findViewById(R.id.txtEventoCRViewMessageStatusTecnicoDetalhe);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}		
		
		holder.txtDesc.setText(tecList.get(position).getDesc());
		// A null hour or time prints as the text "null" in this row.
		holder.txtHora.setText(tecList.get(position).getHora()+" "+tecList.get(position).getTime());
		holder.txtEvento.setText(tecList.get(position).getHeader());
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView txtDesc;
		TextView txtHora;
		TextView txtEvento;
	}

}
