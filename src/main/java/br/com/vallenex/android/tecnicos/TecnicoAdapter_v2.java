/*
 * Binds Tecnico objects to a denser row layout holding the shortened name, a coloured status,
 * productive and unproductive counts, a total and a received count, products, and a PrdEq value
 * coloured against its goal. The constructor copies the caller's list into a private ArrayList,
 * and getView recycles rows through a ViewHolder stored in the tag. Every field is rewritten on
 * each bind, and the colours are set in both branches, so reused rows carry no stale colour.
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

public class TecnicoAdapter_v2 extends BaseAdapter {

	private List<Tecnico> tecList;
	
	private LayoutInflater mInflater;
	 
	private Context ctx;
	
	public TecnicoAdapter_v2(Context ctx, List<Tecnico> results){
		if( results != null ){
			// This makes a shallow copy, so the Tecnico objects themselves stay shared with the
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
			
			convertView = mInflater.inflate(R.layout.tecnico_custom_row_v2, null);
			
			holder = new ViewHolder();
			
			holder.nomeTecnico = (TextView) convertView.findViewById(R.id.txtCustomRowNomeTecnico);
			holder.terminal = (TextView) convertView.findViewById(R.id.txtCustomRowTerminalTecnico);
			holder.T = (TextView) convertView.findViewById(R.id.txtCustomRowT);
			holder.R = (TextView) convertView.findViewById(R.id.txtCustomRowR);
			holder.P = (TextView) convertView.findViewById(R.id.txtCustomRowP);
			holder.I = (TextView) convertView.findViewById(R.id.txtCustomRowI);
			
			holder.produto = (TextView) convertView.findViewById(R.id.txtCustomRowProduto);
			holder.Pr = (TextView) convertView.findViewById(R.id.txtCustomRowPr);
			
			convertView.setTag(holder);
		}
		else{
			
			holder = (ViewHolder) convertView.getTag();
		}
		
		//Setando o nome
		// Tamanho limite de 13
		String nomeTec = tecList.get(position).getNome().split("-")[0];
		// The name is cut at the first hyphen, then kept to 13 characters at most.
		if(nomeTec.length() > 13){
			holder.nomeTecnico.setText(nomeTec.substring(0, 13));
		}
		else{
			holder.nomeTecnico.setText(nomeTec);
		}
		
		// Only these three exact statuses turn red; all others turn orange.
		if( tecList.get(position).getStatus().equals("Atrasado") ||
				tecList.get(position).getStatus().equals("Sem Serviço") ||
				tecList.get(position).getStatus().equals("Inativo")){
			holder.terminal.setTextColor(Color.RED);
			
		}else{
			//Laranja claro HEX: #FFCC33
			holder.terminal.setTextColor(Color.parseColor("#FFCC33"));
		}

		// Unlike TecnicoAdapter, only the status is shown here, without the time.
		holder.terminal.setText(tecList.get(position).getStatus());
		
		holder.P.setText(tecList.get(position).getProdutivos()[0]);
		// Slot 0 of each array is shown, and it reads "null" when unset.
		holder.I.setText(tecList.get(position).getImprodutivos()[0]);
		
		// T = entregues + recebidos
		holder.T.setText(tecList.get(position).getQtEnt()+tecList.get(position).getQtRec()+"");
		// The line above adds the two ints before appending the empty string, so 5 delivered and 3
		// received show "8", not "53". This line shows the received count alone.
		holder.R.setText(tecList.get(position).getQtRec()+"");
		holder.produto.setText(tecList.get(position).getProdutos());
		
  		// When the Float's text is longer than 4 characters, only its first 3 are kept: 0.8571
  		// shows "0.8", while 12.5 shows as it is. A null value prints "null".
  		if(tecList.get(position).getPrdEq() != null && 
  				tecList.get(position).getPrdEq().toString().length() > 4){
  			holder.Pr.setText(""+tecList.get(position).getPrdEq().toString().substring(0, 3));
  		}else
  			holder.Pr.setText(""+tecList.get(position).getPrdEq());
  		
  		// Red requires both values to be present and PrdEq to be strictly below goal, such as 0.8
  		// against 0.9. An equal value, a higher value or a null gives green.
  		if(tecList.get(position).getPrdEq() != null &&
  				tecList.get(position).getGoal() != null &&
  				tecList.get(position).getPrdEq().compareTo(tecList.get(position).getGoal()) < 0){
  			holder.Pr.setTextColor(Color.RED);
  		}else{
  			holder.Pr.setTextColor(Color.GREEN);
  		}
		
		return convertView;
	}
	
	static class ViewHolder{
		TextView nomeTecnico;
		TextView terminal;
		TextView P;
		TextView I;
		TextView T;
		ImageView icone;
		TextView produto;
		TextView R;
		TextView Pr;
	}

}
