/*
 * Binds an in-memory list of EscalaEntry rows to a list view and draws each entry as one inflated
 * row layout. getView maps the entry's fields to text views and picks colors from its presence,
 * punch, status and SOC values.
 */
package br.com.vallenex.android.escalamaxline;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.ArrayList;

public class EscalaListAdapter extends BaseAdapter {

	/**
	 * Stored by reference rather than copied, so changes the caller later makes to this list
	 * appear on the next redraw.
	 */
	private ArrayList<EscalaEntry> itens;
	private LayoutInflater mInflater;

	public EscalaListAdapter(Context context, ArrayList<EscalaEntry> itens) {
		this.itens = itens;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return itens.size();
	}

	public EscalaEntry getItem(int position) {
		return itens.get(position);
	}

	/**
	 * The position doubles as the id, so ids change when the list is reordered.
	 */
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		EscalaEntry entry = itens.get(position);
		// A new row is inflated on every call and convertView is replaced, so no color or
		// visibility carries over from another entry. This is why the background only needs
		// setting when subs is true.
		convertView = mInflater.inflate(R.layout.escala_maxline_tecnico_custom, null);

		// The label is MatOI, a dash, then the name. A name longer than 22 characters is cut to
		// its first 21 plus "...", so a 30-character name shows 21 characters and the ellipsis,
		// while a 22-character name shows whole. Any exception here, such as a null name, falls
		// back to the name alone.
		try {
			((TextView) convertView.findViewById(R.id.txtEscalaNomeTecnico))
					.setText(entry.getMatOI() +"-"+ (entry
							.getNome().length() > 22 ? (entry
							.getNome().substring(0, 21) + "...")
							: entry.getNome()));
		} catch (Exception e) {
			((TextView) convertView.findViewById(R.id.txtEscalaNomeTecnico))
			.setText((entry.getNome()));
		}

		((TextView) convertView.findViewById(R.id.txtEscalaAreaTecnico))
				.setText(entry.getArea());

		((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico))
				.setText(entry.getStatus());
		
		((TextView) convertView.findViewById(R.id.txtSupervisor))
		.setText(entry.getSup());
		
		// Takes the first five characters of each time, so "08:00:00" and "17:30:00" give "08:00
		// até 17:30". A null or shorter value throws, and the fixed "08:00 até 18:00" is shown
		// instead.
		try {
			((TextView) convertView.findViewById(R.id.txtHorario))
					.setText((entry.getHoraIni().substring(0,5)).concat(" até ")+(entry.getHoraFim().substring(0,5)));
		} catch (Exception e) {
			((TextView) convertView.findViewById(R.id.txtHorario))
			.setText("08:00 até 18:00");
		}		
		
		if(entry.isPresente()){
			((TextView) convertView.findViewById(R.id.textView2))
			.setText("Presente - Login:"+entry.getUltLog());
			((TextView) convertView.findViewById(R.id.textView2)).setTextColor(Color.parseColor("#FFCC33"));
		}else{
			((TextView) convertView.findViewById(R.id.textView2))
			.setText("Ausente");
			((TextView) convertView.findViewById(R.id.textView2)).setTextColor(Color.RED);
		}

		// getPonto must not be null here, since isEmpty on null throws outside any catch.
		if(entry.getPonto().isEmpty()){
			((TextView) convertView.findViewById(R.id.textPonto))
			.setText("Sem Ponto.");
			((TextView) convertView.findViewById(R.id.textPonto)).setTextColor(Color.RED);
		}else{
			((TextView) convertView.findViewById(R.id.textPonto))
			.setText("Ponto: "+entry.getPonto());
			((TextView) convertView.findViewById(R.id.textPonto)).setTextColor(Color.parseColor("#FFCC33"));
		}
		
		if(entry.isSubs()){
			((RelativeLayout) convertView.findViewById(R.id.back))
			.setBackgroundColor(Color.parseColor("#0A2A0A"));
		}
		
		// DS turns the status green, and FO, FR, ID, LM and IN turn it red; any other code keeps
		// the layout's default color. A null status throws.
		if(entry.getStatus().equals("DS")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.GREEN);
		}else if(entry.getStatus().equals("FO")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.RED);
		}else if(entry.getStatus().equals("FR")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.RED);
		}else if(entry.getStatus().equals("ID")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.RED);
		}else if(entry.getStatus().equals("LM")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.RED);
		}else if(entry.getStatus().equals("IN")){
			((TextView) convertView.findViewById(R.id.txEscalaStatusTecnico)).setTextColor(Color.RED);
		}
		
		// The SOC line is shown only for a non-null, non-empty value and is hidden otherwise. A
		// value containing CANCELADO in any letter case is red; any other value is bold yellow.
		if(entry.getSoc()!=null){
			if(entry.getSoc().length()>0){
				((TextView) convertView.findViewById(R.id.textSOC))
				.setText("SOC: "+entry.getSoc());
				
				((TextView) convertView.findViewById(R.id.textSOC)).setVisibility(View.VISIBLE);
				
				if(entry.getSoc().toUpperCase().contains("CANCELADO")){
					((TextView) convertView.findViewById(R.id.textSOC)).setTextColor(Color.RED);
				}else{
					((TextView) convertView.findViewById(R.id.textSOC)).setTextColor(Color.parseColor("#FFff33"));
					((TextView) convertView.findViewById(R.id.textSOC)).setTypeface(null, android.graphics.Typeface.BOLD);
				}
			}else{
				((TextView) convertView.findViewById(R.id.textSOC)).setVisibility(View.GONE);
			}
		}else{
			((TextView) convertView.findViewById(R.id.textSOC)).setVisibility(View.GONE);
		}
		
		return convertView;
	}
}
