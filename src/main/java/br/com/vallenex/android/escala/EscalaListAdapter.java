/*
 * Feeds a list view with one row per EscalaEntry from the list passed in, kept by reference
 * without copying, so getCount and getView always read its current contents. Each row shows name,
 * area, shift and status, and the status text is coloured by its code.
 */
package br.com.vallenex.android.escala;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class EscalaListAdapter extends BaseAdapter{
	
	private ArrayList<EscalaEntry> itens;
	private LayoutInflater mInflater;

	public EscalaListAdapter(Context context, ArrayList<EscalaEntry> itens){
		this.itens = itens;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.itens.size();
	}

	public EscalaEntry getItem(int position) {
		return this.itens.get(position);
	}

	/**
	 * The row position doubles as the id, so ids are not stable when the list changes.
	 */
	public long getItemId(int position) {
		return position;
	}

	

	public View getView(int position, View convertView, ViewGroup parent) {
		// position must be within 0 to getCount()-1, or ArrayList.get throws
		// IndexOutOfBoundsException.
		EscalaEntry entry = this.itens.get(position);
        // Usa o layout "escala_tecnico_custom" para cada item da lista
        convertView = mInflater.inflate(R.layout.escala_tecnico_custom, null);
        TextView txtNomeTecnico = (TextView)convertView.findViewById(R.id.txtEscalaNomeTecnico);
        txtNomeTecnico.setText(entry.getNome());
        TextView txtAreaTecnico = (TextView)convertView.findViewById(R.id.txtEscalaAreaTecnico);
        txtAreaTecnico.setText(entry.getArea());
        TextView txtTurnoTecnico = (TextView)convertView.findViewById(R.id.txtEscalaTurnoTecnico);
        txtTurnoTecnico.setText(entry.getTurno());
        TextView txtStatusTecnico = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        txtStatusTecnico.setText(entry.getStatus());
        // Status must not be null, since equals is called on it; DS turns the text green, while
        // FO, FR, ID, LM and IN turn it red.
        if(entry.getStatus().equals("DS")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.GREEN);
        }else if(entry.getStatus().equals("FO")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(entry.getStatus().equals("FR")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(entry.getStatus().equals("ID")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(entry.getStatus().equals("LM")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(entry.getStatus().equals("IN")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }
        
        
        return convertView;
	}

}
