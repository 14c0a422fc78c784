/*
 * Shows a technician's duty schedule one day at a time. A background thread loads schedule
 * entries, reasons and standby shifts from a web service into the shared Escalas store, and a
 * main-thread Handler then closes the progress dialog and rebuilds the list for the date held in
 * calendar. The back and forward buttons move calendar one day at a time within a window around
 * today, counted by cont, and tapping an entry opens its detail screen. Other buttons open the DO
 * list, the attendance list and the bulk unavailability screen, and the options menu reloads
 * schedules and reasons.
 */
package br.com.vallenex.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.R;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.EscalaListAdapter;
import br.com.vallenex.android.escala.EscalaMotivo;
import br.com.vallenex.android.escala.EscalaTecnico;
import br.com.vallenex.android.escala.EscalaTecnicoList;
import br.com.vallenex.android.escala.EscalaTecnicoListAdapter;
import br.com.vallenex.android.escala.EscalaTecnicoWebService;
import br.com.vallenex.android.escala.EscalaTurnoSobreaviso;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.producao.ProducaoWebservice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EscalaTecnicoActivity extends MaxlineActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Id given to the refresh menu item in onCreateOptionsMenu and matched in onMenuItemSelected.
	 */
	private static final int ATUALIZAR = 1000;

	private ArrayList<EscalaTecnicoList> escalaTecnicoLists;
	private EscalaTecnicoListAdapter escalaTecnicoListAdapter;
	private EscalaListAdapter escalaListAdapter;
	/**
	 * Offset in days between the shown date and the creation date. It is static, so all instances
	 * share it, and onCreate resets it to 0. The guards in avancar and voltar keep it between -3
	 * and 3: from 0, forward presses give 1, 2, 3, and after that presses are ignored.
	 */
	private static int cont = 0;
	private String dataAtual;
	private TextView txtDataAtualEscala;

	private List<EscalaTecnico> listaEscalaPermanente = null;
	private ListView lstEscalaTecnicos;
	private Button btnIndisponibilidade;
	private Button btnListaDO;
	private Button btnListaPresenca;

	private final int BTNVOLTAR = R.id.btnVoltarEscala;
	private final int BTNAVANCAR = R.id.btnAvancarEscala;

	/**
	 * Creation time of the activity, which becomes day 0 of the navigation window.
	 */
	private Date date = new Date();
	/**
	 * Holds the date being shown. The handler, the navigation methods, onRestart and the bulk
	 * unavailability button all read the date from here.
	 */
	private Calendar calendar = Calendar.getInstance();

	/**
	 * The same formatted string is used for the label and as the date passed to getEscalasData, so
	 * the date shown and the entries listed always match.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.changeToMaxlineEscalaTitle(R.layout.escala_tecnico,
				R.string.custom_title_tela_escala_tecnico, this
						.getUsuarioEscala().getNome());
		this.setContentView(R.layout.escala_tecnico);

		// cont = nº dias referente a data atual.
		cont = 0;
		calendar.setTime(date);
		dataAtual = df.format(calendar.getTime());
		txtDataAtualEscala = (TextView) findViewById(R.id.txtDataAtualEscala);
		txtDataAtualEscala.setText(dataAtual);
		ImageButton btnVoltar = (ImageButton) findViewById(BTNVOLTAR);
		btnVoltar.setOnClickListener(this);
		ImageButton btnAvancar = (ImageButton) findViewById(BTNAVANCAR);
		btnAvancar.setOnClickListener(this);
		lstEscalaTecnicos = (ListView) findViewById(R.id.lstEscalaTecnicos);
		mostrarPresenca = true;

		btnIndisponibilidade = (Button) findViewById(R.id.btnIndisponibilidadeEmMassa);

		btnListaDO = (Button) findViewById(R.id.btnListaDO);

		btnListaPresenca = (Button) findViewById(R.id.btnListaPresenca);

		btnListaDO.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(EscalaTecnicoActivity.this,
						EscalaListaDOActivity.class));

			}
		});

		btnIndisponibilidade.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				Intent intent = new Intent(EscalaTecnicoActivity.this,
						EscalaIndisponibilidadeMassaActivity.class);
				Bundle b = new Bundle();
				// Sends the date currently selected, not today's date.
				b.putSerializable("data", df.format(calendar.getTime()));

				intent.putExtras(b);

				startActivity(intent);

			}
		});

		btnListaPresenca.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				startActivity(new Intent(EscalaTecnicoActivity.this,
						EscalaListaPresencaActivity.class));

			}

		});

		lstEscalaTecnicos.setOnItemClickListener(this);
		
		// The dialog opened here is closed only by handler, which the thread below always
		// notifies.
		Util.progressDialog(this);
		// Loads the schedule off the UI thread, trying at most three times. Success sets tentar to
		// 5 to leave the loop, and each exception adds one. The handler is notified even when all
		// three attempts fail, so the progress dialog always closes, and the list shows whatever
		// Escalas holds; message 10 then tells the user that the load failed.
		new Thread() {

			public void run() {
				int tentar=0;
				do {
					try {
						Escalas.GetInstance().limparLista();
						
						/* Carrega dados do WebService */
						etws.putParameters(EscalaTecnicoActivity.this
								.getMaxlineProperty("Escala_URL"));
						List<EscalaEntry> escalas = etws
								.obterEscalas(EscalaTecnicoActivity.this
										.getUsuarioEscala().getIdFuncionario());
						Escalas.GetInstance().inserirLista(escalas);

						List<EscalaMotivo> motivos = etws.obterMotivos();
						Escalas.GetInstance().limparListaMotivos();
						Escalas.GetInstance().inserirListaMotivos(motivos);

						// Standby shifts are fetched only when the store reports none, so a store
						// that already holds them skips this call.
						if (!Escalas.GetInstance().existeSobreaviso()) {
							List<EscalaTurnoSobreaviso> turnoSobreaviso = etws.obterSobreaviso(null, "S");
							Escalas.GetInstance().setTurnoSobreaviso(
									turnoSobreaviso);
						}
						tentar = 5;
					} catch (Exception e) {
						tentar++;
					}
				} while (tentar < 3);
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.setData(bundle);
				// On success, what keeps its default of 0, so the handler shows no error.
				if (tentar == 3) message.what = 10;
				handler.sendMessage(message);
			}

		}.start();

	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, ATUALIZAR, 1, "Atualizar").setIcon(
				R.drawable.menu_item_atualizar);

		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Ids other than ATUALIZAR return false.
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
			case ATUALIZAR:

				// Força atualização da Producao
				ProducaoWebservice.getInstance();
				ProducaoWebservice.dataUltimaAtualizacao = null;
				

				Util.progressDialog(this);
				// Same retry scheme as the first load: up to three attempts, and the handler is
				// always notified. The list is cleared only once the new entries have come, so a
				// failed refresh keeps the schedule already shown.
				new Thread() {

					public void run() {
						
						int tentar=0;
						do {
							try {
									/* ATUALIZAR */
									etws.putParameters(EscalaTecnicoActivity.this
											.getMaxlineProperty("Escala_URL"));
									List<EscalaEntry> escalas = etws
											.obterEscalas(EscalaTecnicoActivity.this
													.getUsuarioEscala()
													.getIdFuncionario());
									Escalas.GetInstance().limparLista();
									Escalas.GetInstance().inserirLista(escalas);
									
									// Unlike the first load, this refresh does not fetch standby
									// shifts again.
									List<EscalaMotivo> motivos = etws.obterMotivos();
									Escalas.GetInstance().limparListaMotivos();
									Escalas.GetInstance().inserirListaMotivos(motivos);
									tentar=5;
							}catch(Exception e){
								tentar++;
							}
						}while (tentar<3);
								Bundle bundle = new Bundle();
								Message message = new Message();
								message.setData(bundle);
								if (tentar == 3) message.what = 10;
								handler.sendMessage(message);
					}
				}.start();
					
					
				return true;
			}
		return false;
	}

	/**
	 * Cria a lista de escalas da data informada
	 */
	private void createListView(String data) {

		// Copies the entries for that date into a new list before giving them to the adapter, and
		// replaces the previous adapter.
		escalaListAdapter = new EscalaListAdapter(this, 
				new ArrayList<EscalaEntry>(
				Escalas.GetInstance().getEscalasData(data)));
		lstEscalaTecnicos.setAdapter(escalaListAdapter);
	}

	/**
	 * Built when the activity is constructed on the main thread, so handleMessage runs there and
	 * may touch views. It rebuilds the list for the date selected at that moment, which may have
	 * changed during the load. Message 10 means that all three attempts failed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Util.fechaProgressDialog();
			if (msg.what == 10)
				showMessage("Falha", "Aconteceu uma falha ao buscar a escala. Verifique a conexão com a internet e tente novamente.", 1, false, "", 0);

			// Runs on failure too, so the list then shows whatever entries the store already holds
			// for the selected date.
			createListView(df.format(calendar.getTime()));
			
		}
	};

	@Override
	public void onItemClick(AdapterView<?> av, View v, int position, long id) {
		// The position refers to the adapter set by the last createListView call.
		EscalaEntry item = escalaListAdapter.getItem(position);
		Bundle bundle = new Bundle();
		bundle.putSerializable("escala", item);
		Intent intent = new Intent(this, EscalaDsActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

	public void onClick(DialogInterface dialog, int which) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case BTNAVANCAR:
			this.avancar();
			break;
		case BTNVOLTAR:
			this.voltar();
			break;
		}

	}

	private void voltar() {
		// Moves back only while cont is at least -2, so the earliest date reached is three days
		// before the creation date.
		if (cont >= -2) {
			cont--;
			// The default lenient Calendar carries day 0 into the previous month: 1 March minus
			// one day becomes 28 or 29 February.
			calendar.set(Calendar.DAY_OF_MONTH,
					(calendar.get(Calendar.DAY_OF_MONTH) - 1));
			this.createListView(df.format(calendar.getTime()));
			txtDataAtualEscala.setText(df.format(calendar.getTime()));
		}
	}
	
	@Override
	protected void onRestart() {
	    super.onRestart();
	    // Rebuilds the list and the label from the store on return from another screen, so changes
	    // made there show for the date still selected.
	    this.createListView(df.format(calendar.getTime()));
	    txtDataAtualEscala.setText(df.format(calendar.getTime()));
	  }


	private void avancar() {
		// Moves forward only while cont is at most 2, so the latest date reached is three days
		// after the creation date.
		if (cont <= 2) {
			cont++;
			// Overflow is carried the same way: 31 January plus one day becomes 1 February.
			calendar.set(Calendar.DAY_OF_MONTH,
					(calendar.get(Calendar.DAY_OF_MONTH) + 1));
			this.createListView(df.format(calendar.getTime()));
			txtDataAtualEscala.setText(df.format(calendar.getTime()));

		}

	}

}
