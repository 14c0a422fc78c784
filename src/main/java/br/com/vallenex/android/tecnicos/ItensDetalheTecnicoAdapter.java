/*
 * Binds ItemDetalheTecnico entries to a list widget, with each row showing the description and the
 * hour and time joined by a space. Rows are recycled: getView inflates and caches the two
 * TextViews in a ViewHolder only when no old row is given, then rewrites both texts on every call.
 * The caller's list is kept by reference, not copied.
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

public class ItensDetalheTecnicoAdapter extends BaseAdapter {

	private List<ItemDetalheTecnico> tecList;
	
	private LayoutInflater mInflater;
	 
	private Context ctx;
	
	public ItensDetalheTecnicoAdapter(Context ctx, List<ItemDetalheTecnico> results){
		// A null list becomes an immutable empty list, giving a count of 0.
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if( convertView == null ){
			
			// This uses a different row layout from the events adapter, but the same view ids.
			convertView = mInflater.inflate(R.layout.view_message_status_tecnico_custom_row, null);
			
			holder = new ViewHolder();
			
			holder.txtDesc = (TextView) convertView.findViewById(R.id.txtDadoCRViewMessageStatusTecnicoDetalhe);
			holder.txtHora = (TextView) convertView.findViewById(R.id.txtHoraCRViewMessageStatusTecnicoDetalhe);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}		
		
		holder.txtDesc.setText(tecList.get(position).getDesc());
		// Null parts show as "null"; for example, hour "10" and time "min" show "10 min".
		holder.txtHora.setText(tecList.get(position).getHora()+" "+tecList.get(position).getTime());
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView txtDesc;
		TextView txtHora;
	}

}
