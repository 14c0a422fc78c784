/*
 * Fills a list view with one row per EscalaTecnicoList, reading name, area, shift and status
 * through getters inherited from EscalaTecnico, with the same row layout and status colouring as
 * EscalaListAdapter. The list passed to the constructor is kept by reference, so getCount and
 * getView read its current contents.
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

public class EscalaTecnicoListAdapter extends BaseAdapter{
	private ArrayList<EscalaTecnicoList> itens;
	private LayoutInflater mInflater;

	public EscalaTecnicoListAdapter(Context context, ArrayList<EscalaTecnicoList> itens){
		this.itens = itens;
		// The inflater comes from the given context once and is reused for every row.
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return this.itens.size();
	}

	public EscalaTecnicoList getItem(int position) {
		return this.itens.get(position);
	}

	/**
	 * Returns the position as the id; ids shift when items are added or removed.
	 */
	public long getItemId(int position) {
		return position;
	}

	

	public View getView(int position, View convertView, ViewGroup parent) {
		// The position must lie between 0 and getCount()-1, otherwise ArrayList.get throws
		// IndexOutOfBoundsException.
		EscalaTecnicoList escalaTecnicoList = this.itens.get(position);
        // Usa o layout "escala_tecnico_custom" para cada item da lista
        convertView = mInflater.inflate(R.layout.escala_tecnico_custom, null);
        TextView txtNomeTecnico = (TextView)convertView.findViewById(R.id.txtEscalaNomeTecnico);
        txtNomeTecnico.setText(escalaTecnicoList.getNome());
        TextView txtAreaTecnico = (TextView)convertView.findViewById(R.id.txtEscalaAreaTecnico);
        txtAreaTecnico.setText(escalaTecnicoList.getArea());
        TextView txtTurnoTecnico = (TextView)convertView.findViewById(R.id.txtEscalaTurnoTecnico);
        txtTurnoTecnico.setText(escalaTecnicoList.getTurno());
        TextView txtStatusTecnico = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        txtStatusTecnico.setText(escalaTecnicoList.getStatus());
        // getStatus must not return null here, because equals is invoked on it; DS is shown in
        // green and FO, FR, ID, LM and IN in red.
        if(escalaTecnicoList.getStatus().equals("DS")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.GREEN);
        }else if(escalaTecnicoList.getStatus().equals("FO")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(escalaTecnicoList.getStatus().equals("FR")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(escalaTecnicoList.getStatus().equals("ID")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(escalaTecnicoList.getStatus().equals("LM")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }else if(escalaTecnicoList.getStatus().equals("IN")){
        	TextView txtStatus = (TextView)convertView.findViewById(R.id.txEscalaStatusTecnico);
        	txtStatus.setTextColor(Color.RED);
        }
        
        
        return convertView;
	}
}
