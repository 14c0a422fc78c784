/*
 * Binds the actions recorded on an alarm to list rows, showing each action's date, an icon chosen
 * by its type name and its description, with views reused through a ViewHolder tag.
 */
package br.com.vallenex.android.alarms;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.generatedclasses.AlarmActionsEx;

import java.util.List;

public class AlarmAcoesAdapter extends BaseAdapter {

	private Context ctx;
	private List<AlarmActionsEx> alarmsList;

	private LayoutInflater mInflater;

	public AlarmAcoesAdapter(Context context, List<AlarmActionsEx> results) {
		
		// Kept as given: a null list makes getCount throw, so callers must pass a list.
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
		// The id is just the position, so it does not stay with an item if the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.alarm_lista_acoes_custom_row, null);

			holder = new ViewHolder();

			// The three views are looked up once per inflated row and cached in the holder, so
			// later binds skip findViewById.
			holder.hora = (TextView) convertView.findViewById(R.id.txtHoraCustomRow);
			holder.tipoIcone = (ImageView) convertView.findViewById(R.id.imgTipoAlarmeCustomRow);
			holder.descricao = (TextView) convertView.findViewById(R.id.txtDescricaoAlarmeCustomRow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.hora.setText(alarmsList.get(position).getData());

		// "NOTA" picks the acao drawable, "SMS" the sms drawable, and any other name the desligar
		// drawable; a null type name throws here.
		if (alarmsList.get(position).getTypeName().equals("NOTA")) {
			holder.tipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.acao));
		} else if (alarmsList.get(position).getTypeName().equals("SMS")) {
			holder.tipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.sms));
		} else {
			holder.tipoIcone.setImageDrawable(ctx.getResources().getDrawable(R.drawable.desligar));
		}

		holder.descricao.setText(alarmsList.get(position).getDsc());

		return convertView;
	}

	static class ViewHolder {
		TextView descricao;
		TextView hora;
		ImageView tipoIcone;
	}

}
