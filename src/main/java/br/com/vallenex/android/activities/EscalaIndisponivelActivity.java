package br.com.vallenex.android.activities;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.escala.TecnicosSubstitutosAdapter;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import java.util.ArrayList;
import java.util.List;

public class EscalaIndisponivelActivity extends MaxlineActivity implements
		OnClickListener {
	private EscalaEntry escala;
	TecnicosSubstitutosAdapter dataAdapter = null;
	private String subst = null;
	private String motivo;
	private String observacao;
	private String substituto;
	// setando handler
	private Handler handler = new Handler() {
		// Any message closes the progress dialog. The screen ends only when the save worked; a
		// failed save shows its connection error (obj) or a failure message (what 1).
		public void handleMessage(Message msg) {

			// processa mensagem de retorno
			Util.fechaProgressDialog();
			fimDoSalvar(msg);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The extras must carry an EscalaEntry under "escala". It is read before super.onCreate
		// because the title set up just below needs it.
		Bundle bd = getIntent().getExtras();
		escala = (EscalaEntry) bd.get("escala");

		super.onCreate(savedInstanceState);

		// The title shows only the text before the first space of getData(), the day without the
		// time. The same split is used for the request and the lists below.
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,
				R.string.custom_title_tela_escala_tecnico, escala.getNome(),
				escala.getData().split(" ")[0]);

		setContentView(R.layout.tecnico_escala_indisponivel);

		Button btnSalvar = (Button) findViewById(R.id.btnSalvar);

		btnSalvar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The local entry is marked "IN" and its fields changed before the server is
				// called. A failed call puts them back (fimDoSalvar).
				guardarAntesDoSalvar(escala.getIdEscala(), new ArrayList<EscalaEntry>());
				Escalas.GetInstance().getEntry(escala.getIdEscala()).setStatus("IN");
				Escalas.GetInstance().AtualizaDivisoresTecnico(escala.getIdEscala(),escala.getData());
				int idSubstituto;
				int idMotivo;
				final EditText obs = (EditText) findViewById(R.id.editText2);

				// An empty substitute spinner makes getSelectedItem() return null, so toString()
				// throws. The catch then sends "0", the same value read back below as "no
				// substitute".
				try {
					Spinner mySpinner = (Spinner) findViewById(R.id.spinner2);
					subst = mySpinner.getSelectedItem().toString();
					idSubstituto = Escalas.GetInstance().getIdTecnicoNome(subst);

					Escalas.GetInstance().getEntry(escala.getIdEscala()).setIdSubstituto(idSubstituto);
					substituto = String.valueOf(idSubstituto);
				} catch (Exception e) {
					substituto = "0";
				}

				// There is no such fallback here, so the motive list needs at least one item.
				Spinner mySpinner = (Spinner) findViewById(R.id.spinner1);
				String moti = mySpinner.getSelectedItem().toString();

				idMotivo = Escalas.GetInstance().getIdMotivo(moti);

				Escalas.GetInstance().getEntry(escala.getIdEscala()).setMotivo(idMotivo);

				Escalas.GetInstance().getEntry(escala.getIdEscala()).setObs(obs.getText().toString());
				Escalas.GetInstance().getEntry(escala.getIdEscala()).setHe("");
				// These are copied into fields so the worker thread reads values fixed at click
				// time.
				motivo = String.valueOf(idMotivo);
				observacao = obs.getText().toString();
				Util.progressDialog(EscalaIndisponivelActivity.this);
				new Thread() {
					@Override
					public void run() {

						Message msg = new Message();
						try {

							HttpMaxlineConnection http = new HttpMaxlineConnection();
							// Each argument is a "name;value" pair. ini and fim are the same day,
							// so the change covers a single date, with the times of the pickers.
							String xml = http.call(getMaxlineProperty("Escala_URL"), "AlteraEscala", "idFuncionario;"+ escala.getIdTecnico(), "status;IN", "ini;"+ escala.getData().split(" ")[0], "fim;"+ escala.getData().split(" ")[0], "TIni; "+ de.getText().toString(),"TFim; "+ ate.getText().toString(), "motivo; "+ motivo, "obs; "+ observacao,
									"substituto; "+ substituto, "ids; "+ Escalas.GetInstance().getIds(escala.getIdEscala()), "he_tipo; ","idTurnoSobreaviso; ");

							// A recognised error goes to the handler, which shows it through
							// realizarTratamento on the main thread.
							if (TratarErroConexao.tratarErroConexao(xml,getMaxlineProperties(), EscalaIndisponivelActivity.this)) {
								msg.obj = xml;
							}

						} catch (Exception e) {
							// Other exceptions are posted as what 1, so the dialog still closes
							// and the screen stays open with a failure message.
							e.printStackTrace();
							msg.what = 1;
						}

						Bundle bundle = new Bundle();
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}.start();

			}
		});

		de = (EditText) findViewById(R.id.editText1);
		ate = (EditText) findViewById(R.id.EditText01);
		// pega-se a referência do botão
		final ImageButton buttonpick1 = (ImageButton) findViewById(R.id.imageButton1);
		// seta o listener e o tratamento para o click no botão
		buttonpick1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// item is set before the dialog opens because both buttons share dialog id 0.
				// onCreateDialog runs once per id, so one picker serves both fields.
				item = 1;
				showDialog(TIME_DIALOG_ID);
			}

		});

		final ImageButton buttonpick2 = (ImageButton) findViewById(R.id.ImageButton01);
		// seta o listener e o tratamento para o click no botão
		buttonpick2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				item = 2;
				showDialog(TIME_DIALOG_ID);
			}

		});

		Button buttonCancelar = (Button) findViewById(R.id.btnCancelar);
		buttonCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		TextView txtSituacao = (TextView) findViewById(R.id.txtSituacao);

		txtSituacao.setText("Indisponível");

		displayListView();

		/** Create a ArrayAdapter containing a list of Tecnicos */
		Spinner spinner = (Spinner) findViewById(R.id.spinner2);

		ArrayList<String> lista = Escalas.GetInstance().getTecnicosDisponiveis(
				escala.getData().split(" ")[0]);

		// This drops the technician's own name so they cannot be picked as their own substitute.
		// Only the first match is removed.
		lista.remove(escala.getNome());

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, lista);

		spinnerArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(spinnerArrayAdapter);

		/** Here we are going to set the selected option here */
		int idSubstituto = Escalas.GetInstance()
				.getEntry(escala.getIdEscala()).getIdSubstituto();
		// 0 means no substitute is stored.
		if (idSubstituto != 0) {
			try {
				setSubstituto(Escalas.GetInstance()
						.getSubstituto(escala.getData().split(" ")[0],
								idSubstituto).getNome());
			} catch (Exception e) {
				// catch do substituto
			}
		}

		// Motivos
		Spinner spinnerMotivo = (Spinner) findViewById(R.id.spinner1);
		ArrayList<String> listaMotivos = Escalas.GetInstance().getMotivosTipoString(
				"IN");
		ArrayAdapter<String> motivoArrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.simple_spinner_item, listaMotivos);
		motivoArrayAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerMotivo.setAdapter(motivoArrayAdapter);

		int idMotivo = Escalas.GetInstance().getEntry(escala.getIdEscala())
				.getMotivo();
		try {
			setMotivo(Escalas.GetInstance().getMotivoId(idMotivo));
		} catch (Exception e) {
			// / ficticio para no catch
		}

		EditText obs = (EditText) findViewById(R.id.editText2);
		String ob = Escalas.GetInstance().getEntry(escala.getIdEscala()).getObs();
		try {
			if (ob == null) {
				ob = "";
			}
			obs.setText(ob);
		} catch (Exception e) {
			// o ob e ficticio para ignorar o catch
		}
		// pHour and pMinute start at 0, so the picker first opens at 00:00 to match these fields.
		de.setText("00:00");
		ate.setText("00:00");
		final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrl2));
		// This is posted so the scroll runs after layout, when fullScroll has content to measure.
		scrollview.post(new Runnable() {
			@Override
			public void run() {
				scrollview.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	@Override
	public void onBackPressed() {
		// Back is swallowed, so only Save or Cancel leave this screen.
		Log.d("CDA", "onBackPressed Called");
	}

	@Override
	public void onClick(View arg0) {

	}

	private void displayListView() {

		// define the list of tecnicos to be displayed in the list view
		List<EscalaEntry> lista = Escalas.GetInstance().getSubstitutos(
				escala.getData(), escala.getIdTecnico());

		// create an Object for Adapter
		dataAdapter = new TecnicosSubstitutosAdapter(this, lista);

		ListView listView = (ListView) findViewById(R.id.lstTecnicos);
		listView.setAdapter(dataAdapter);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);

		float scale = getResources().getDisplayMetrics().density;
		// The container height is sized to fit every row. At density 1.5 each row is 90 + 1 = 91
		// px, so 3 rows give 273 px.
		rl.getLayoutParams().height = (int) (lista.size() * ((90 * scale / 1.5) + 1));

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EscalaEntry escala = (EscalaEntry) parent
						.getItemAtPosition(position);
			}
		});

	}

	public void setSubstituto(String subs) {
		if (subs != null) {
			Spinner mySpinner = (Spinner) findViewById(R.id.spinner2);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> myAdap = (ArrayAdapter<String>) mySpinner
					.getAdapter();
			int spinnerPosition = myAdap.getPosition(subs);
			// set the selected item
			mySpinner.setSelection(spinnerPosition);
			// This keeps subst in step with what the spinner actually shows.
			subst = mySpinner.getSelectedItem().toString();
		}
	}

	public void setMotivo(String moti) {
		if (moti != null) {
			Spinner mySpinner = (Spinner) findViewById(R.id.spinner1);
			@SuppressWarnings("unchecked")
			ArrayAdapter<String> myAdap = (ArrayAdapter<String>) mySpinner
					.getAdapter();
			int spinnerPosition = myAdap.getPosition(moti);
			// set the selected item
			mySpinner.setSelection(spinnerPosition);
		}
	}

	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	// pega a referência para o botão
	private Button pickTime;
	// va nessa variável a hora e os minutos escolhidos
	private int pHour;
	private int pMinute;

	private EditText de;
	private EditText ate;
	// que registrará de/até selecionado pelo usuário
	private int item; // 1 para De e 2 para Até

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
	new TimePickerDialog.OnTimeSetListener() {
	// o parâmetro view é a referência para o TimePicker
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
	// salve os valores escolhido como valor atual (hora e minuto)
	pHour = hourOfDay;
	pMinute = minute;
	// Only 1 targets De. Any other value writes to Até.
	if(item == 1) {
		updateDe();		
	} else {
		updateAte();
	}
	}
	};
	// atualiza o editText com a hora selecionado pelo usuário
	private void updateDe() {
		
			this.de.setText(new StringBuilder().append(pad(pHour))
					.append(":").append(pad(pMinute)));
	}
	private void updateAte() {
		
		this.ate.setText(new StringBuilder().append(pad(pHour))
				.append(":").append(pad(pMinute)));
}


	/**
	 * This pads to two digits, so 7 gives "07" and 12 gives "12".
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case TIME_DIALOG_ID:
			// o terceiro parâmetro informa a hora e true para formato 24 horas
			// e false para formato 12horas (am/pm)
			dialog = new TimePickerDialog(this, mTimeSetListener, pHour,
					pMinute, true);
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

}
