/*
 * Shows production totals in a list view, one row per GetProduction record, and reuses row views
 * through a ViewHolder kept in each view's tag. Each row shows the record's description, its S and
 * R counts and their sum. A green or red bullet marks the two known descriptions.
 */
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

public class ProducaoEncerradosAdapter extends BaseAdapter {
	private static final String TAG = "ProducaoAdapter";
	/**
	 * Never null, because a null argument becomes an empty immutable list, so getCount returns 0.
	 */
	private List<GetProduction> producaoList;
	private LayoutInflater mInflater;
	private Context ctx;

	public ProducaoEncerradosAdapter(Context context, List<GetProduction> results) {
		if(results!=null){
			producaoList = results;
		}else{
			producaoList = Collections.emptyList();
		}
		ctx = context;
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
		// Row ids are simply positions, not record identities.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The layout is inflated only when no recycled row is offered, and its child views are
		// then cached in the tag.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.producao_custom_row, null);
			holder = new ViewHolder();
			holder.imgTipoIcone = (ImageView) convertView.findViewById(R.id.imgTipoBa);
			holder.txtS = (TextView) convertView.findViewById(R.id.txtS);
			holder.txtC = (TextView) convertView.findViewById(R.id.txtC);
			holder.txtTotal = (TextView) convertView.findViewById(R.id.txtTotal);
			holder.txtNomeBa = (TextView) convertView.findViewById(R.id.txtNomeBa);
			
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Matching is exact and case-sensitive. "Produtivos" gives green and "Improdut.." gives
		// red, and no icon is set for any other description.
		if(producaoList.get(position).getDesc().equals("Produtivos")){
			holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_green));
		} else if (producaoList.get(position).getDesc().equals("Improdut..")){
			holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_red));
		}
		int s = producaoList.get(position).getS();
		int c = producaoList.get(position).getC();
		
		// getC is labelled "R" and getS "S". For example, s = 3 and c = 2 show "S: 3", "R: 2" and
		// a total of "5".
		holder.txtC.setText("R: " +c);
		holder.txtNomeBa.setText(producaoList.get(position).getDesc());
		holder.txtS.setText("S: " +s);
		holder.txtTotal.setText(""+(s+c));
		return convertView;

	}
	
	/**
	 * Caches the five child views of a row so getView can refill a recycled row directly.
	 */
	static class ViewHolder 
	{
		ImageView imgTipoIcone;
		TextView txtNomeBa;
		TextView txtS;
		TextView txtC;
		TextView txtTotal;
	}

}
