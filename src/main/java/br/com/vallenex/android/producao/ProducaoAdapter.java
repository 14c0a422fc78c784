package br.com.vallenex.android.producao;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.generatedclasses.GetProduction;

import java.util.Collections;
import java.util.List;

/**
 * Adapter for a {@link ListView} of the Production lists.
 * Each row represent a one item of a list of {@link GetProduction},
 * which contain the information of the lists such as ba send, ba received, name of the ba list, type of the ba list and total ba sent and received.
 * Each one of these items is showed here.
 */
public class ProducaoAdapter extends BaseAdapter {
	
	private static final String TAG = "ProducaoAdapter";
	private LayoutInflater mInflater;
	private List<GetProduction> producaoList;
	private Context ctx;
	
	static class ViewHolder {
        ImageView imgTipoIcone;
        TextView txtS;
        TextView txtC;
        TextView txtTotal;
        TextView txtNomeBa;
        
    }
	
	/**
	 * Instanciates a {@link ProducaoAdapter}
	 * @param context The context of the current activity
	 * @param results The list of items to be shown in each row
	 */
	public ProducaoAdapter(Context context, List<GetProduction> results) {
		super();
		
		// Null becomes an immutable empty list, so getCount returns 0 instead of throwing.
		if(results != null)
		producaoList =  results; //Atualizo a lista com o que vem do filtro ou nao
		else producaoList = Collections.emptyList();
		this.ctx = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		
		return producaoList.size();
	}

	@Override
	public Object getItem(int position) {
		return producaoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the row position, not the item.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
        // Rows are recycled. A new row is inflated only when none is offered, and the holder kept
        // in its tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.producao_custom_row, null);
            holder = new ViewHolder();
            holder.imgTipoIcone = (ImageView) convertView.findViewById(R.id.imgTipoBa);
            holder.txtS = (TextView) convertView.findViewById(R.id.txtS);
            holder.txtC = (TextView) convertView.findViewById(R.id.txtC);
            holder.txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
            holder.txtNomeBa = (TextView) convertView.findViewById(R.id.txtNomeBa);
            convertView.setTag(holder);
            
            
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        //Escolho o icone conforme o tipo de ba
        if(producaoList.get(position).getDesc().equals("Vencidos")){
        	// Icon by description: Vencidos red, Hoje Ag. yellow, Hoje green, and anything else
        	// blue, including Futuros and the closed lists. Every branch sets an icon, so a
        	// recycled row never keeps a stale one.
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_red));
        }else if(producaoList.get(position).getDesc().equals("Hoje Ag.")){
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_yellow));
        }else if(producaoList.get(position).getDesc().equals("Hoje")){
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_green));
        }else{
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_blue));
        }
        
        final int s = producaoList.get(position).getS();
        final int c = producaoList.get(position).getC();
		
		holder.txtC.setText("R: " + c);
		holder.txtNomeBa.setText(producaoList.get(position).getDesc());
		holder.txtS.setText("S: " + s);
		// The total is S plus R. For example, S 3 and R 2 show "5".
		holder.txtTotal.setText("" + (s + c));
		
		return convertView;
         
	}

}
