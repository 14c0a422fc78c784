/*
 * Shows each Produto as a row with a code label and a checkbox whose state is stored back in the
 * Produto. getView recycles rows through a ViewHolder kept as the view tag. Each checkbox is
 * tagged with its current Produto, so the one click listener added at inflation updates whichever
 * product the row shows.
 */
package br.com.vallenex.android;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class ProdutoAdapter extends ArrayAdapter<Produto> {
	 
	/**
	 * getView reads items from this copy made at construction, not from the list given to the
	 * superclass.
	 */
	private ArrayList<Produto> productList = new ArrayList<Produto>();
	private LayoutInflater vi;
	private Context ctx;

	private class ViewHolder{
		TextView code;
		CheckBox name;
	}
	
	public ProdutoAdapter(Context context, int textViewResourceId, ArrayList<Produto> productList){
		super(context, textViewResourceId, productList);
		this.productList.addAll(productList);
		vi  = LayoutInflater.from(context);
		ctx = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder holder;
		
		Log.v("ConvertView", String.valueOf(position));
		
		if(convertView == null){
			convertView = vi.inflate(R.layout.produto_custom_row, null);
			
			holder = new ViewHolder();
			holder.code = (TextView)convertView.findViewById(R.id.code);
			holder.name = (CheckBox)convertView.findViewById(R.id.checkBox1);
			convertView.setTag(holder);
			
			holder.name.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					CheckBox cb = (CheckBox) v;
					Produto product = (Produto) cb.getTag();
					product.setCheked(cb.isChecked());
				}
			});
			
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Produto product = productList.get(position);
		holder.code.setText(" (" + product.getSg() + ")");
		holder.name.setText(product.getNm());
		holder.name.setChecked(product.isCheked());
		// Retagging on every bind is what lets the shared listener update the right product after
		// a row is recycled.
		holder.name.setTag(product);
		
		
		// Both branches are needed, because a recycled checkbox may still be disabled from an
		// earlier product.
		if(!product.getPerm()){
			holder.name.setEnabled(false);
		}else{
			holder.name.setEnabled(true);
		}
		
				
		return convertView;
	}
}
