/*
 * Lists technicians as list-view rows, each with a timestamp, a name and a check mark for the
 * current one, and reuses row views through a ViewHolder kept in each view's tag. The getTime
 * value is read as year-month-day followed by a "T" or a space and then the time. It is rebuilt as
 * day/month/year hour:minute, then parsed and formatted with that same pattern.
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
import br.com.vallenex.android.generatedclasses.GetSoTechs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProducaoTecnicosDoBaAdapter extends BaseAdapter {
	/**
	 * Never null, because a null argument becomes an empty immutable list, so the list shows no
	 * rows.
	 */
	private List<GetSoTechs> tecList;
	private LayoutInflater mInflater;
	private Context ctx;

	public ProducaoTecnicosDoBaAdapter(Context context, List<GetSoTechs> techsList) {
		if(techsList==null){
			tecList = Collections.emptyList();
		}else{
			tecList = techsList;
		}
		ctx = context;
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return tecList.size();
	}

	@Override
	public Object getItem(int position) {
		return tecList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.view_message_producao_custom_row, null);
			holder = new ViewHolder();
			holder.txtTime = (TextView) convertView.findViewById(R.id.txtHoraCRViewMessageProducaoDetalhe);
			holder.imgCurrent = (ImageView) convertView.findViewById(R.id.imgIsCurrentTec);
			holder.txtTec = (TextView) convertView.findViewById(R.id.txtDadoCRViewMessageProducaoDetalhe);

			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
	    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
	    Date date = new Date();
	    // "yyyy-MM-ddTHH:mm..." rearranged to "dd/MM/yyyy HH:mm"
	    String[] dataHora = tecList.get(position).getTime().replace("T", " ").split(" ");
	    // The year, month and day parts are emitted in reverse order as day/month/year. Seconds
	    // and anything after the minutes are dropped.
	    String strFinal = dataHora[0].split("-")[2]+"/"+dataHora[0].split("-")[1]+"/"+dataHora[0].split("-")[0] +" "+dataHora[1].split(":")[0] + ":"  + dataHora[1].split(":")[1];	            
	    
	    // On a parse failure the stack trace is printed and date keeps its initial value, so the
	    // current time is shown.
	    try {
			date = sdf.parse(strFinal);
		} catch (ParseException e) {
			e.printStackTrace();
		}			
	    
		holder.txtTime.setText(sdf.format(date));
		// Names longer than 15 characters are cut to their first 15.
		holder.txtTec.setText(tecList.get(position).getTec().length()>15?tecList.get(position).getTec().substring(0,15):tecList.get(position).getTec());
		
		// Only the exact string "true" sets the check icon, and other values clear it.
		if(tecList.get(position).getCurr().equals("true")){
			holder.imgCurrent.setImageDrawable(ctx.getResources().getDrawable(R.drawable.check_verde));
		} else {
			holder.imgCurrent.setImageDrawable(null);
		}
		
		return convertView;

	}
	
	/**
	 * Caches the row's three child views, which are looked up once when the layout is inflated.
	 */
	static class ViewHolder 
	{
		TextView txtTime;
		TextView txtTec;
		ImageView imgCurrent;
	}

}
