/*
 * Feeds a ListView with action-text rows from android_acao_alarme_custom_row, reusing recycled
 * views through a ViewHolder tag and painting each row's background by its selection flag.
 */
package br.com.vallenex.android.alarms;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.Collections;
import java.util.List;

public class AlarmAcaoAdapter extends BaseAdapter {

	private Context ctx;
	private List<AcaoAlarmeCustomRow> alarmsList;

	private LayoutInflater mInflater;

	public AlarmAcaoAdapter(Context context, List<AcaoAlarmeCustomRow> results) {

		// A null list becomes an immutable empty list, so getCount returns 0 instead of throwing.
		if (results == null) {
			alarmsList = Collections.emptyList();
		} else {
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

		// Only a fresh view is inflated and has its text view looked up; a recycled one already
		// carries its holder as its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.android_acao_alarme_custom_row, null);

			holder = new ViewHolder();

			holder.txtAcao = (TextView) convertView.findViewById(R.id.txtAcao);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtAcao.setText(alarmsList.get(position).getAcao());

		// Both branches set a color because a recycled view keeps the background of the row it
		// showed before.
		if (alarmsList.get(position).isSelecionado()) {
			convertView.setBackgroundColor(Color.YELLOW);
		} else {
			convertView.setBackgroundColor(Color.WHITE);
		}

		return convertView;
	}

	static class ViewHolder {
		TextView txtAcao;
	}

}
