/*
 * Shows Localizacao fixes as list rows: latitude and longitude with up to seven decimals, the
 * first three characters of the provider, the row position, and a red cross or green check from
 * isColetaErrada. It keeps the caller's list itself rather than a copy, so items the caller adds
 * appear once the list is refreshed. Row widgets are looked up once per inflated view and then
 * reused through a ViewHolder.
 */
package br.com.vallenex.android.gps;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.R;

import java.util.List;

public class GpsAdapter extends BaseAdapter {
	private static final String TAG = "AlarmAdapter";

	private List<Localizacao> transmitidaList;
	private LayoutInflater mInflater;
	private Context ctx;

	public GpsAdapter(Context context, List<Localizacao> results) {
		transmitidaList = results;
		ctx = context;
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return transmitidaList.size();
	}

	public Object getItem(int position) {
		return transmitidaList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(
					R.layout.pontos_gps_custom_row, null);

			holder = new ViewHolder();
			holder.txtLatitude = (TextView) convertView
					.findViewById(R.id.txtLatPontosGps);
			holder.txtLongitude = (TextView) convertView
					.findViewById(R.id.txtLonPontosGps);
			holder.txtStatusCerto = (TextView) convertView
					.findViewById(R.id.txtStatusPontosGps);
			holder.txtStatusErrado = (TextView) convertView
					.findViewById(R.id.txtStatusPontosGpsErro);
			holder.txtStatusDescErrado = (TextView) convertView
					.findViewById(R.id.txtStatusPontoDescErro);
			holder.txtPosicao = (TextView) convertView
					.findViewById(R.id.txtNumeroPontosGps);
			holder.imgStatus = (ImageView) convertView
					.findViewById(R.id.imgStatusPontosGps);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtLatitude.setText(transmitidaList.get(position)
				.getLatitudeFormatada());
		holder.txtLongitude.setText(transmitidaList.get(position)
				.getLongitudeFormatada());

		// isColetaErrada recomputes the check on every bind and also updates the entry's reason
		// and bad-value fields.
		if (transmitidaList.get(position).isColetaErrada()) {
			holder.imgStatus.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.cruz_vermelha));

			// Needs a provider of at least three characters: "gps" stays "gps" and "network" shows
			// "net".
			holder.txtStatusCerto.setText(transmitidaList.get(position)
					.getProvider().substring(0, 3));
		} else {
			holder.imgStatus.setImageDrawable(ctx.getResources().getDrawable(
					R.drawable.check_verde));
			holder.txtStatusCerto.setText(transmitidaList.get(position)
					.getProvider().substring(0, 3));
			// Cleared so that a recycled row doesn't carry error text over to a good fix.
			holder.txtStatusErrado.setText("");
			holder.txtStatusDescErrado.setText("");
		}

		// The position is zero-based, so the first row shows "0".
		holder.txtPosicao.setText("" + (position));

		return convertView;
	}

	static class ViewHolder {
		TextView txtLatitude;
		TextView txtLongitude;
		TextView txtStatusCerto;
		TextView txtStatusErrado;
		TextView txtStatusDescErrado;
		TextView txtPosicao;
		ImageView imgStatus;
	}
}
