/*
 * Binds alarm group summaries to alarm_custom_row rows: an icon picked by the group's type, its
 * description cut to 18 characters, its count and its minimum, maximum and mean times with labels.
 * Rows reuse recycled views through a ViewHolder tag, and a null list is shown as empty.
 */
package br.com.vallenex.android.alarms;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.Collections;
import java.util.List;

public class AlarmAdapter extends BaseAdapter {

	private static final String TAG = "AlarmAdapter";
	private Context ctx;
	private List<Alarm> alarmsList;
	
    private LayoutInflater  mInflater;

	public AlarmAdapter(Context context, List<Alarm> results){
 
		if( results == null ){
			alarmsList = Collections.emptyList();
		}else{
			alarmsList = results;
		}
		ctx = context;
        mInflater = LayoutInflater.from(context);
	}
 	
	@Override
	public int getCount() {
		return alarmsList.size();
	}

	@Override
	public Object getItem(int position) {
		return alarmsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
        ViewHolder holder;
        
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.alarm_custom_row, null);

            holder = new ViewHolder();
            
            holder.imgTipoIcone = (ImageView) convertView.findViewById(R.id.alarmIconType);
            holder.txtNomeAlarme = (TextView) convertView.findViewById(R.id.txtNomeAlarmes);
            holder.txtNumAlarmes = (TextView) convertView.findViewById(R.id.alarmQtd);
            holder.txtTempoMax = (TextView) convertView.findViewById(R.id.txtTempoMaximo);
            holder.txtTempoMin = (TextView) convertView.findViewById(R.id.txtTempoMinimo);
            holder.txtTempoMed = (TextView) convertView.findViewById(R.id.txtTempoMedio);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        
        // Logs the icon type at info level on every bind, so scrolling writes one log line per row
        // shown.
        Log.i(TAG, "Tipo icone = " + alarmsList.get(position).getTipoIcone());
        // Only the exact string "B" selects alarmetipeb; any other value gets alarmtipet, and a
        // null type throws.
        if( alarmsList.get(position).getTipoIcone().equals("B")){
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarmetipeb));
        }else{
        	holder.imgTipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.alarmtipet));
        }
                
        String alarme = alarmsList.get(position).getDesc();
        
        // Descriptions over 18 characters are cut to their first 18 with no ellipsis, so a
        // 25-character text shows characters 0 to 17; a null description throws.
        holder.txtNomeAlarme.setText(alarme.length() > 18 ? alarme.substring(0, 18) : alarme);
        
        
        // Converted to a String first because TextView.setText with an int would take the value as
        // a string resource id.
        holder.txtNumAlarmes.setText(Integer.toString(alarmsList.get(position).getQtd()));
        
        // String concatenation turns a null time into the text "MAX: null" rather than throwing;
        // the MIN and MED lines behave the same.
        holder.txtTempoMax.setText("MAX: " + alarmsList.get(position).getTempoMaximo());
        holder.txtTempoMin.setText("MIN: " + alarmsList.get(position).getTempoMinimo());
        holder.txtTempoMed.setText("MED: " + alarmsList.get(position).getTempoMedio());
        
        return convertView;
	}

    static class ViewHolder {
        TextView txtNumAlarmes;
        TextView txtNomeAlarme;
        ImageView imgTipoIcone;
        TextView txtTempoMax;
        TextView txtTempoMin;
        TextView txtTempoMed;
    }

}
