/*
 * Lists the individual alarms of a group; each row shows the alarm's time, a shortened technician
 * name, the formatted ba and a call icon that opens the dialer for the alarm's terminal. Views are
 * reused through a ViewHolder tag.
 */
package br.com.vallenex.android.alarms;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.activities.R;

import java.util.List;

public class AlarmListaAdapter extends BaseAdapter {

	private Context ctx;
	private List<AlarmDetail> alarmsList;
	
    private LayoutInflater  mInflater;

	public AlarmListaAdapter(Context context, List<AlarmDetail> results){
 
		// Kept as given, so a null list makes getCount throw.
		alarmsList = results;
			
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
            convertView = mInflater.inflate(R.layout.alarm_lista_custom_row, null);

            holder = new ViewHolder();
            
            holder.tempo = (TextView)convertView.findViewById(R.id.txtAlarmListaTempo);
            holder.tecnico = (TextView)convertView.findViewById(R.id.txtAlarmListaTecnico);
            holder.ba = (TextView)convertView.findViewById(R.id.txtAlarmListaBa);
            holder.call = (ImageView)convertView.findViewById(R.id.imgLigar);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tempo.setText(alarmsList.get(position).getTempo());        
        
        // Takes the text before the first "-", or the whole text when there is none; past 11
        // characters it is cut to 11 plus "...", so a 14-character name shows its first 11
        // characters and the dots.
        String tec = alarmsList.get(position).getTecnico().split("-")[0];
        holder.tecnico.setText( tec.length() > 11 ? tec.substring(0, 11) + "..." : tec);
        
        // A null ba clears the text, so a recycled row does not keep the previous alarm's ba.
        if( alarmsList.get(position).getBa() != null ){
        	holder.ba.setText(Util.formatBa2Linhas(alarmsList.get(position).getBa()  ));
        }else{
        	holder.ba.setText("");
        }
        
        // A new listener is set on every bind, replacing the one from the row's earlier use, and
        // it reads the number from the icon's tag only when clicked.
        holder.call.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL opens the dialer with the number filled in, and a null terminal
                // makes the number text "null".
                intent.setData(Uri.parse("tel:" + v.getTag()));
                ctx.startActivity(intent);
			}
		});
        
        // Set after the listener but read only at click time, so a recycled row dials its current
        // alarm's terminal.
        holder.call.setTag(alarmsList.get(position).getTerminal());
        
        return convertView;
	}

    static class ViewHolder {
        TextView tempo;
        TextView tecnico;
        TextView ba;
        ImageView call;
    }

}
