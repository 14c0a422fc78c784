/*
 * Binds a list of ProducaoBaDispositivos records to list-view rows, one inflated row per record,
 * and reuses recycled rows through a ViewHolder kept in each view's tag. Each record is drawn one
 * of two ways, chosen by isDispositivo. Device records show a status text and an icon picked by
 * their due-date code. Other records show an icon taken from getPrd and a reformatted end time.
 * Both kinds show a shortened technician name, an origin label only when the id is "0", and the
 * getTime value rebuilt as day/month hour:minute.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class ProducaoBasAdapter extends BaseAdapter {
	private static final String TAG = "ProducaoBasAdapter";
	/**
	 * Never null after construction, because a null argument becomes an empty immutable list, so
	 * getCount returns 0 and no rows are drawn. A non-null list is kept by reference.
	 */
	private List<ProducaoBaDispositivos> basList;
	private LayoutInflater mInflater;
	/**
	 * Used only to load the drawables for the status icons.
	 */
	private Context ctx;
	

	public ProducaoBasAdapter(Context context, List<ProducaoBaDispositivos> results) {
		if(results!=null){
			basList = results;
		}else{
			basList = Collections.emptyList();
		}	
		ctx = context;
		mInflater = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return basList.size();
	}

	@Override
	public Object getItem(int position) {
		return basList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the row id, so ids are not tied to a record and shift when the
		// list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means there is no row to reuse, so the layout is inflated and its
		// child views are looked up once. They are then kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) 
		{
			convertView = mInflater.inflate(R.layout.producao_bas_custom_row, null);
			holder = new ViewHolder();
			holder.txtTecnico = (TextView) convertView.findViewById(R.id.txtDadoTecnico);
			holder.txtOrigem = (TextView) convertView.findViewById(R.id.txtOrigem);
			holder.imgEncerrado = (ImageView) convertView.findViewById(R.id.imgEncerradoBaProducao);
			holder.txtTipo = (TextView) convertView.findViewById(R.id.txtTipoBaProducao);
			holder.imgTipoBa = (ImageView) convertView.findViewById(R.id.imgTipoBa);
			holder.txtCenter = (TextView) convertView.findViewById(R.id.txtDadoCentro);
			holder.txtPromessa = (TextView) convertView.findViewById(R.id.txtPromessa);
			convertView.setTag(holder);
		} else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// For non-device records this choice is made again in the else branch below, after the
		// due-date block may have replaced it. So getPrd decides their final icon: 1 gives green
		// and any other value gives red.
		if(!basList.get(position).isDispositivo()){
			if(basList.get(position).getPrd() == 1){
				holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_green));
			} else {
				holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_red));
			}
		}
		
		// Visibility is set in both directions because the row may be a recycled one that was left
		// in the other state.
		if(!basList.get(position).getIdBa().equals("0")){
			holder.txtOrigem.setVisibility(View.INVISIBLE);
		} else {
			holder.txtOrigem.setVisibility(View.VISIBLE);
		}
		
		holder.txtTipo.setText(basList.get(position).getType());
		
		// Due-date codes 1 to 5 pick the icon colour, and codes 4 and 5 share blue. Any other code
		// hides txtCenter, so a recycled row shows it again first.
		holder.txtCenter.setVisibility(View.VISIBLE);
		if(basList.get(position).getDueD() == 1){
			holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_red));
		} else if(basList.get(position).getDueD() == 2){
			holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_yellow));
		} else if(basList.get(position).getDueD() == 3){
			holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_green));
		} else if(basList.get(position).getDueD() == 4){
			holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_blue));
		} else if(basList.get(position).getDueD() == 5){
			holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_blue));
		} else {
			holder.txtCenter.setVisibility(View.INVISIBLE);
		}
		// The type icon is hidden on every row.
		holder.imgTipoBa.setVisibility(View.GONE);
		
		if(basList.get(position).isDispositivo()){
			switch (basList.get(position).getDueD()){
			case 1:
				holder.txtCenter.setText("Vencido");
				break;
			case 2:
				holder.txtCenter.setText("Hoje Ag.");
				break;
			case 3:
				holder.txtCenter.setText("Hoje");
				break;
			case 4:
				holder.txtCenter.setText("Futuro");
				break;
			case 5:
				holder.txtCenter.setText("Futuro Ag.");
				break;
			default:
				break;
		}
			// This replaces the label set by the switch. The status is cut to 8 characters, and
			// shorter ones are shown whole.
			String stt = basList.get(position).getStt();
			holder.txtCenter.setText(stt.substring(0,Math.min(8, stt.length())));
		} else {
			if(basList.get(position).getPrd() == 1){
				holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_green));
			} else {
				holder.imgEncerrado.setImageDrawable(ctx.getResources().getDrawable(R.drawable.bullet_red));
			}
			  
			 SimpleDateFormat sdfEnd = new SimpleDateFormat("dd/MM HH:mm");
			 Date dateEnd = new Date();
			 // "yyyy-MM-ddTHH:mm..." or "dd/MM/yyyy HH:mm..." reduced to "dd/MM HH:mm" before parsing
			 String[] dataHoraEnd = basList.get(position).getEnd().replace("-", "/").replace("T", " ").split(" ");
			 // For a year-first value the first slash is at index 4, so part 2 is the day and part
			 // 1 the month. For a day-first value the slash is at index 2 and part 0 is the day.
			 // Only the hours and minutes of the time part are kept.
			 String StrFinalEnd = dataHoraEnd[0].split("/")[dataHoraEnd[0].indexOf("/") == 4 ? 2 : 0]+"/"+dataHoraEnd[0].split("/")[1]+ " " +dataHoraEnd[1].split(":")[0] + ":"  + dataHoraEnd[1].split(":")[1];	            
			 // If the rebuilt text does not parse, the current time is shown instead.
			 try {
				dateEnd = sdfEnd.parse(StrFinalEnd);
			} catch (ParseException e) {
				dateEnd = new Date();
			}			

			holder.txtCenter.setText(sdfEnd.format(dateEnd));
		}

		String tech = basList.get(position).getTech();
		// Technician names are cut to 9 characters, and shorter ones are shown whole.
		holder.txtTecnico.setText(tech.substring(0,Math.min(9, tech.length())));
		
		 // The pattern has no year, so parsing and formatting only normalise day, month, hour and
		 // minute.
		 SimpleDateFormat sdf = new SimpleDateFormat("dd/MM HH:mm");
		 Date date = new Date();
		 
		 // Any exception from the split indexing or from the parse lands in the catch, which falls
		 // back to the raw value.
		 try
		 {
		 String[] dataHora = basList.get(position).getTime().replace("-", "/").split(" ");
         String StrFinal = dataHora[0].split("/")[dataHora[0].indexOf("/") == 4 ? 2 : 0]+"/"+dataHora[0].split("/")[1]+ " " +dataHora[1].split(":")[0] + ":"  + dataHora[1].split(":")[1];	            
           date = sdf.parse(StrFinal);
            holder.txtPromessa.setText(sdf.format(date));
		 }catch(Exception e){
			 // An empty time shows a zero placeholder instead of a blank field.
			 if(basList.get(position).getTime().isEmpty()){
				 holder.txtPromessa.setText("00/00 00:00");
			 }else{
				 // show at most the first 10 characters of the raw value
				 int t = basList.get(position).getTime().length();
				 if(t>10){t=10;}
				 holder.txtPromessa.setText(basList.get(position).getTime().substring(0,t));				 
			 }
		 }
		return convertView;

	}
	
	/**
	 * Holds one row's looked-up child views, so a recycled row is refilled without searching its
	 * view hierarchy again.
	 */
	static class ViewHolder 
	{
		TextView txtOrigem;
		TextView txtTecnico;
		ImageView imgEncerrado;
		TextView txtTipo;
		ImageView imgTipoBa;
		TextView txtCenter;
		TextView txtPromessa;
	}

}
