/*
 * Shows the alarm details of one alarm passed in the "alarme" extra, with an icon chosen by its
 * type and its description cut to 80 characters. Tapping a detail stores its id in AlarmWebservice
 * and opens AlarmeListaAcoes with both the detail and the alarm as extras. onClick opens Area.
 * ProgressAlarme shows an "Aguarde..." dialog around a startActivity call with the Intent kept in
 * field it.
 */
package br.com.vallenex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.alarms.AlarmListaAdapter;
import br.com.vallenex.android.alarms.AlarmWebservice;

import java.util.List;

public class AlarmeLista extends MaxlineActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	//Variaveis de alarme
	private Alarm alarme;
	private List<AlarmDetail> listaAlarmes;
	private ImageView imgIconType;
	private ListView lstAlarmes;
	private TextView txtNomeAlarme;
	
	private Intent it;
	
	@Override
	public void onCreate(Bundle icicle) {
		
		super.onCreate(icicle);
		
		changeToMaxlineAreaTitle(R.layout.alarmes_lista, R.string.custom_title_tela_alarmes_lista);
		
		Intent it = getIntent();
		alarme = (Alarm) it.getExtras().getSerializable("alarme");
		// With no alarm in the extras, the layout stays without icon, name or list.
		if (alarme != null) {
			imgIconType = (ImageView) findViewById(R.id.imgIconeAlarme);
			txtNomeAlarme = (TextView) findViewById(R.id.txtNomeAlarme);
			lstAlarmes = (ListView) findViewById(R.id.lstAlarmesLista);
			
			//icon
			if (alarme.getTipoIcone().equals("B")) {
				imgIconType.setImageDrawable(getResources().getDrawable(R.drawable.alarmetipebsmall));
			} else {
				imgIconType.setImageDrawable(getResources().getDrawable(R.drawable.alarmtipetsmall));
			}
			// Example: a 100-character description shows its first 80 characters; one of 80 or
			// fewer is shown unchanged.
			txtNomeAlarme.setText((alarme.getDesc().length() > 80) ? alarme.getDesc().substring(0, 80) : alarme.getDesc());
			
			listaAlarmes = alarme.getListaAlarmes();
			lstAlarmes.setAdapter(new AlarmListaAdapter(this, listaAlarmes));
			lstAlarmes.setOnItemClickListener(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object o = lstAlarmes.getItemAtPosition(position);
		AlarmDetail selecionado = (AlarmDetail) o;
		// The detail id is set as a string on the shared AlarmWebservice instance before the next
		// screen opens.
		AlarmWebservice.getInstance().setAlarme(selecionado.getId()+"");
		Bundle bundle = new Bundle();
		bundle.putSerializable("alarmDetail", selecionado);
		bundle.putSerializable("alarme", alarme);
		// The Intent is kept in field it, which ProgressAlarme launches; the local it in onCreate
		// is a different variable.
		it = new Intent(AlarmeLista.this, AlarmeListaAcoes.class);
		it.putExtras(bundle);
		startActivity(it);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Area.class));
	}
	
	public class ProgressAlarme extends AsyncTask<Integer, Void, Void> {
		
		private ProgressDialog progressDialog;
		
        @Override  
        protected void onPreExecute() {  
        	progressDialog = new ProgressDialog(AlarmeLista.this);
        	progressDialog.setMessage("Aguarde...");
        	progressDialog.show();

        }

		/**
		 * Launches the Intent in field it, so onItemClick must have set it before execute is
		 * called.
		 */
		@Override
		protected Void doInBackground(Integer... params) {

			startActivity(it);
			
			return null;  
		}

		@Override  
        protected void onPostExecute(Void result) {  
            progressDialog.dismiss();  
		}

	}
}
