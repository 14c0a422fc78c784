/*
 * Shows Tecnico objects as list rows with a shortened name, a coloured "status - time" line, the
 * meta, a productive/unproductive pair, the alarm count and a status icon. The constructor copies
 * the given list into its own ArrayList, so later changes to the caller's list are not seen.
 * getView reuses rows through a ViewHolder kept in the view tag and repaints every field on each
 * call.
 */
package br.com.vallenex.android.tecnicos;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TecnicoAdapter extends BaseAdapter {

	private List<Tecnico> tecList;
	
	private LayoutInflater mInflater;
	 
	private Context ctx;
	
	public TecnicoAdapter(Context ctx, List<Tecnico> results){
		if( results != null ){
			// The copy is shallow: the list is new, but the Tecnico objects are shared with the
			// caller.
			tecList = new ArrayList<Tecnico>();
			for (Tecnico tecnico : results) {
				tecList.add(tecnico);
			}
		}
		else
			tecList = Collections.emptyList();
		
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
			
			convertView = mInflater.inflate(R.layout.tecnico_custom_row, null);
			
			holder = new ViewHolder();
			
			holder.nomeTecnico = (TextView) convertView.findViewById(R.id.txtCustomRowNomeTecnico);
			holder.terminal = (TextView) convertView.findViewById(R.id.txtCustomRowTerminalTecnico);
			holder.meta = (TextView) convertView.findViewById(R.id.txtCustomRowMetaTecnico);
			holder.producao = (TextView) convertView.findViewById(R.id.txtCustomRowProducaoTecnico);
			holder.icone = (ImageView) convertView.findViewById(R.id.imgCustomRowIconeTecnico);
			holder.alarmes = (TextView) convertView.findViewById(R.id.txtCustomRowAlarmesTecnico);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}		
		
		//Setando o nome
		// Tamanho limite de 13
		String nomeTec = tecList.get(position).getNome().split("-")[0];
		// The name is cut at the first hyphen and then to 13 characters, so "ABCDEFGHIJKLMNOP-7"
		// shows "ABCDEFGHIJKLM". A null name throws before this line.
		if(nomeTec.length() > 13){
			holder.nomeTecnico.setText(nomeTec.substring(0, 13));
		}
		else{
			holder.nomeTecnico.setText(nomeTec);
		}
		
		// Exact, case-sensitive matches on these three statuses turn the line red. Any other text
		// turns it orange, #FFCC33. A null status throws.
		if( tecList.get(position).getStatus().equals("Atrasado") ||
				tecList.get(position).getStatus().equals("Sem Serviço") ||
				tecList.get(position).getStatus().equals("Inativo")){
			holder.terminal.setTextColor(Color.RED);
			
		}else{
			//Laranja claro HEX: #FFCC33
			holder.terminal.setTextColor(Color.parseColor("#FFCC33"));
		}
		
		// mostrar STATUS - TEMPO
		holder.terminal.setText(tecList.get(position).getStatus()
				+" - "+tecList.get(position).getTempo());
		holder.meta.setText(tecList.get(position).getMeta());
		
		// Only slot 0 of each array is shown, as "productive/unproductive". With the default
		// arrays this reads "null/null".
		holder.producao.setText(tecList.get(position).getProdutivos()[0]+"/"+tecList.get(position).getImprodutivos()[0]);
		holder.alarmes.setText(tecList.get(position).getQtBA());
		
		// No branch handles other codes, so the ImageView keeps whatever a recycled row last
		// showed.
		if(tecList.get(position).getTipoIcone() == Tecnico.ICONE_CRUZ_VERMELHA){
			holder.icone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.cruz_vermelha));
		}
		else if(tecList.get(position).getTipoIcone() == Tecnico.ICONE_ALERTA_AMARELO){
			holder.icone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alerta_amarelo));
		}
		else if(tecList.get(position).getTipoIcone() == Tecnico.ICONE_CHECK_VERDE){
			holder.icone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_verde));
		}
		else if(tecList.get(position).getTipoIcone() == Tecnico.ICONE_ESTRELA_DOURADA){
			holder.icone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.estrela_dourada));
		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView nomeTecnico;
		TextView terminal;
		TextView meta;
		TextView producao;
		ImageView icone;
		TextView alarmes;
	}

}
