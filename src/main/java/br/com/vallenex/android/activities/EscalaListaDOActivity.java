/*
 * Shows the DO entries fetched from the schedule web service, with today's date above the list.
 * onCreate opens a progress dialog and fetches on a worker thread, which replaces listaDO and then
 * messages handler. On what 1, handler builds the list on the main thread; on what 5, it shows a
 * failure message. listaDO is written by the worker and read by displayListView only after that
 * message arrives.
 */
package br.com.vallenex.android.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaDO;
import br.com.vallenex.android.escala.EscalaTecnicoWebService;
import br.com.vallenex.android.escala.ListaDOAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EscalaListaDOActivity extends MaxlineActivity {

	ArrayList<EscalaDO> listaDO;

	ListaDOAdapter dataAdapter = null;

	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");

	TextView txtData;
	private EscalaTecnicoWebService etws=EscalaTecnicoWebService.getInstance();
	
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1){
			Util.fechaProgressDialog();
			displayListView();
			}
			else if (msg.what == 5)
			{
				// The load failed; the dialog closes the screen, on OK or after 5000 ms.
				Util.fechaProgressDialog();
				showMessage("Falha", "Aconteceu uma falha ao buscar a lista de DO. Verifique a conexão com a internet e tente novamente.", 1, true, "", 5000);
			}
			else 
			{
				// The worker shown only sends 1 or 5; any other value just closes the dialog and
				// the screen.
				Util.fechaProgressDialog();
				finish();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		changeToMaxlineTitle(R.layout.escala_maxline,
				R.string.custom_title_tela_escala_tecnico);
		setContentView(R.layout.escala_do);
		txtData = (TextView) findViewById(R.id.data);
		listaDO = new ArrayList<EscalaDO>();
		
		Util.progressDialog(EscalaListaDOActivity.this);
		
		new Thread() {
			public void run() {
				
				Message msg = new Message();
				// what starts at 1, so a fetch that returns normally needs no extra step to report
				// success.
				msg.what = 1;
				try {
					etws.putParameters(getMaxlineProperty("Escala_URL"));
					List<EscalaDO> listTmp = etws.obterDO();
					// The result is copied into a new list before the adapter uses it.
					listaDO= new ArrayList<EscalaDO>(listTmp);
				} catch (Exception e) {
					// A failed load still messages the handler, as 5.
					e.printStackTrace();
					msg.what = 5;
				}

				Bundle bundle = new Bundle();
				msg.setData(bundle);
				handler.sendMessage(msg);
			};
		}.start();
	}

		

	private void displayListView() {

		// The header shows the device's current date, not a date taken from the fetched data.
		String data = df.format(Calendar.getInstance().getTime());

		txtData.setText(data);

		dataAdapter = new ListaDOAdapter(this, R.layout.lista_do_custom_row,
				listaDO);

		ListView listView = (ListView) findViewById(R.id.listView1);

		listView.setAdapter(dataAdapter);

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
}
