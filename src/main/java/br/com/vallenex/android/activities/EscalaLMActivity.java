/*
 * Lets a user mark a technician's schedule entry as medical leave ("LM") over a chosen date-time
 * range and pick a substitute. onCreate reads the entry from the intent and fills the substitute
 * spinner, the substitute list and the two range fields. The date pickers then rewrite those
 * fields through the shared item, dia, mes and ano fields. Saving first changes the matching
 * entries in the Escalas singleton, then sends the change to the server on a worker thread whose
 * result reaches handler. Cancel closes the screen; the back key only logs.
 */
package br.com.vallenex.android.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import java.util.Calendar;
import java.util.List;

public class EscalaLMActivity extends MaxlineActivity implements
		View.OnClickListener {
	/**
	 * Adapter for the substitute list, built in displayListView.
	 */
	TecnicosSubstitutosAdapter dataAdapter = null;
	private Button pickTime;

	/**
	 * Time last picked; only the time dialog and its listener use it.
	 */
	private int pHour;
	private int pMinute;
	private EscalaEntry escala;
	private EditText de;
	private EditText ate;
	/**
	 * Target of the next picker result: 1 writes de, and any other value writes ate.
	 */
	private int item;
	private String motivo;
	private String observacao;
	private String substituto;
	/**
	 * Name last selected in the substitute spinner, set by setSubstituto and by save.
	 */
	private String subst=null;

	static final int TIME_DIALOG_ID = 0;
	static final int DATE_DIALOG_ID = 1;

	/**
	 * Date last picked, with mes 1-based (January is 1). These start at today in onCreate and seed
	 * the date dialog.
	 */
	private int ano;
	private int mes;
	private int dia;

	/**
	 * Closes the progress dialog, and the screen only when the save worked. A failed save shows its
	 * connection error (obj) or a failure message (what 1).
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Util.fechaProgressDialog();
			fimDoSalvar(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The launching intent must carry an EscalaEntry under "escala". Its data is expected to
		// be a date, a space, then more, since the date part is taken with split(" ")[0]
		// throughout.
		Bundle bundle = getIntent().getExtras();
		escala = (EscalaEntry) bundle.get("escala");
		super.onCreate(savedInstanceState);
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,
				R.string.custom_title_tela_escala_tecnico, escala.getNome(),
				escala.getData().split(" ")[0]);

		setContentView(R.layout.tecnico_escala_licenca);
		
		Button button = (Button) findViewById(R.id.btnSalvar);
	    button.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	de = (EditText) findViewById(R.id.editText1);
	    		ate = 	(EditText) findViewById(R.id.EditText01);

	    		// The range is passed as typed, time part included, so which entries are picked
	    		// depends on how Escalas compares the two field values for this technician.
	    		List<EscalaEntry> escalasPeriodo = Escalas.GetInstance().getEscalasEntreDatas(de.getText().toString(), ate.getText().toString(), escala.getIdTecnico());
	    		Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
	    		subst = mySpinner.getSelectedItem().toString();
	    		// The spinner holds names, so the substitute id is looked up by name.
	    		int idSubstituto = Escalas.GetInstance().getIdTecnicoNome(subst);

	    		EditText te= (EditText) findViewById(R.id.editText2);
	    		substituto = String.valueOf(idSubstituto);

	    		// Local entries are changed before the server call, and a failed call puts them
	    		// back (fimDoSalvar).
	    		guardarAntesDoSalvar(escala.getIdEscala(), escalasPeriodo);
	    		// Each entry is fetched again from the singleton by id, so the change is made on
	    		// the entry the singleton holds for that id.
	    		for(EscalaEntry ee : escalasPeriodo){
	    			Escalas.GetInstance().getEntry(ee.getIdEscala()).setStatus("LM");
	    			Escalas.GetInstance().getEntry(ee.getIdEscala()).setIdSubstituto(idSubstituto);
	    			Escalas.GetInstance().getEntry(ee.getIdEscala()).setHe("");
	    		}

	    		// Called once, after every entry in the range has been changed, with the opened
	    		// entry's id and date.
	    		Escalas.GetInstance().AtualizaDivisoresTecnico(escala.getIdEscala(), escala.getData());

	    		Util.progressDialog(EscalaLMActivity.this);

	    		new Thread() {
	    			public void run() {
	    				// what stays 0 and obj stays null unless a step below fails; that is how
	    				// fimDoSalvar receives the outcome.
	    				Message msg = new Message();
	    				try {
	    					HttpMaxlineConnection http = new HttpMaxlineConnection();
	    					// Each argument is "name;value". Index [1] needs a time part; without
	    					// one the exception is caught below and the screen stays open.
	    					String xml = http.call(getMaxlineProperty("Escala_URL"),
	    							"AlteraEscala",
	    							"idFuncionario;"+escala.getIdTecnico(),
	    							"status;LM",
	    							"ini;"+ de.getText().toString().split(" ")[0],
	    							"fim;"+ ate.getText().toString().split(" ")[0],
	    							"TIni;"+de.getText().toString().split(" ")[1],
	    							"TFim;"+ate.getText().toString().split(" ")[1],
	    							"motivo; ",
	    							"obs; ",
	    							"substituto; "+ substituto,
	    							"ids; "+Escalas.GetInstance().getIds(escala.getIdEscala()),
	    							"he_tipo; ","idTurnoSobreaviso; ");

							boolean bRetorno = false;
							bRetorno = TratarErroConexao.tratarErroConexao(
									xml, getMaxlineProperties(),
									EscalaLMActivity.this);
							// A reported error goes to the handler, which shows it on the main
							// thread and keeps the activity open.
							if (bRetorno == true) {
								msg.obj = xml;
							}
						
	    				} catch (Exception e) {
	    					e.printStackTrace();
	    					msg.what = 1;
	    				}

	    				// The bundle is empty; the handler closes the dialog on the main thread,
	    				// and the screen when the save worked.
	    				Bundle bundle = new Bundle();
	    				msg.setData(bundle);
	    				handler.sendMessage(msg);
	    			};
	    		}.start();
	        }
	    });
	    
		Button buttonCancelar = (Button) findViewById(R.id.btnCancelar);
	    buttonCancelar.setOnClickListener(new View.OnClickListener() {
	        public void onClick(View v) {
	        	finish();
	        }
	    });
		
		// Looked up here as well, so the picker updates and the defaults set below can reach the
		// fields before any save.
		de = (EditText)findViewById(R.id.editText1);
		ate = (EditText) findViewById(R.id.EditText01);
		TextView situacao = (TextView)findViewById(R.id.txtSituacao);
		situacao.setText("Licença Médica");

		ImageButton buttonpick1 = (ImageButton) findViewById(R.id.imageButton1);

		buttonpick1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show the date picker dialog
				item=1;
				showDialog(DATE_DIALOG_ID);
			}
		});

		ImageButton buttonpick2 = (ImageButton) findViewById(R.id.ImageButton01);

		buttonpick2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Show the date picker dialog
				item=2;
				showDialog(DATE_DIALOG_ID);
			}
		});

		// Calendar months are 0-based, so 1 is added here and onCreateDialog subtracts it again
		// for the picker.
		Calendar calendario = Calendar.getInstance();
		ano = calendario.get(Calendar.YEAR);
		mes= calendario.get(Calendar.MONTH)+1;
		dia= calendario.get(Calendar.DAY_OF_MONTH);

		displayListView();

		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);

		// Only technicians free on the entry's date are offered.
		ArrayList<String> lista= Escalas.GetInstance().getTecnicosDisponiveis(escala.getData().split(" ")[0]);

		// The technician on leave is removed so they cannot be picked as their own substitute.
		lista.remove(escala.getNome());

		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
				this,android.R.layout.simple_spinner_item,lista);

		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); 
		spinner.setAdapter(spinnerArrayAdapter);

		// A stored substitute id of 0 means none is set. Otherwise its name is preselected, and
		// any exception while finding it leaves the spinner as it was.
		int idSubstituto = Escalas.GetInstance().getEntry(escala.getIdEscala()).getIdSubstituto();

		if(idSubstituto!=0){
			try{
				setSubstituto(Escalas.GetInstance().getSubstituto(escala.getData().split(" ")[0], idSubstituto).getNome());
			}catch (Exception e) {
			}
		}
		EditText obs = (EditText) findViewById(R.id.editText2);

		String ob = Escalas.GetInstance().getEntry(escala.getIdEscala()).getObs();

		// A missing note shows as an empty field.
		if(ob==null)ob="";

		obs.setText(ob);
		
		// Both fields start at the entry's date plus " 00:00", so they already have the time part
		// that save splits out with index [1].
		de.setText(escala.getData().split(" ")[0] + " 00:00");
		ate.setText(escala.getData().split(" ")[0] + " 00:00");
		
	    final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrl2));
	    // Posted so the scroll runs after the layout pass, once the view knows its content height.
	    scrollview.post(new Runnable() {
	        @Override
	        public void run() {
	            scrollview.fullScroll(View.FOCUS_UP);
	        }
	    });

	}
	
	@Override
	public void onBackPressed() {
	    // Only logs, so the back key does not leave the screen.
	    Log.d("CDA", "onBackPressed Called");
	}

	public void setSubstituto(String subs){
		if(subs!=null){
		Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter();
		// ArrayAdapter.getPosition matches with equals and returns -1 when the name is absent, so
		// the name must match a list entry exactly.
		int spinnerPosition = myAdap .getPosition(subs);
		mySpinner.setSelection(spinnerPosition);
		subst = mySpinner.getSelectedItem().toString();
		}
	}

	/**
	 * Same lookup as setSubstituto but on the cmbMotivo spinner, and the choice is not stored.
	 */
	public void setMotivo(String moti){

		if(moti!=null){
		Spinner mySpinner = (Spinner) findViewById(R.id.cmbMotivo);
		ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter(); //cast to an ArrayAdapter
		int spinnerPosition = myAdap .getPosition(moti);
		//set the default according to value
		mySpinner.setSelection(spinnerPosition);
		}
	}

	private void displayListView() {

		List<EscalaEntry> lista= Escalas.GetInstance().getSubstitutos(escala.getData(),escala.getIdTecnico());

		dataAdapter = new TecnicosSubstitutosAdapter(this, lista);

		ListView listView = (ListView) findViewById(R.id.lstTecnicos);

		listView.setAdapter(dataAdapter);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);

		float scale = getResources().getDisplayMetrics().density;
		// The container is sized for every row. For example, density 1.5 gives 90*1.5/1.5+1 = 91
		// px per row, so 3 rows give 273 px; density 2.0 gives 121 px per row.
		rl.getLayoutParams().height = (int)((float)lista.size()*(90*scale/1.5+1));

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				EscalaEntry country = (EscalaEntry) parent.getItemAtPosition(position);

			}
		});
	}

	@Override
	public void onClick(View vq) {
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;

			// item picks the field; any value other than 1 writes ate.
			if(item==1)updateDe(true);
			else updateAte(true);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			dia=dayOfMonth;
			// monthOfYear is 0-based: picking April gives 3, which is stored as 4 and shown as
			// "04".
			mes=(monthOfYear+1);
			ano=year;

			if(item==1) updateDe(false);
			else updateAte(false);
		}
	};

	private void updateDe(boolean time) {

		// A date change keeps the field's current time part, falling back to "00:00" when there is
		// none. For example, day 7 and mes 4 give "07/04/" plus the year, a space and the old
		// time.
		if(!time){
			String hora="00:00";
			try{
				hora=de.getText().toString().split(" ")[1]; 
			}catch (Exception e) {
			}

			de.setText(new StringBuilder().append(pad(dia))
					.append("/").append(pad(mes)).append("/")
					.append(pad(ano))+" "+hora);
		}else{
			String data="01/01/2014";
			try{
				data=de.getText().toString().split(" ")[0];
			}catch (Exception e) {
			}

			// A time change keeps the field's date part and replaces only the hh:mm.
			de.setText(data +" "+ pad(pHour) + ":"+ pad(pMinute));
		}	
	}

	private void updateAte(boolean time) {

		if(!time){

			String hora="00:00";
			try{
				hora=ate.getText().toString().split(" ")[1]; 
			}catch (Exception e) {
			}

			ate.setText(new StringBuilder().append(pad(dia))
					.append("/").append(pad(mes)).append("/")
					.append(pad(ano))+" "+hora);
		}else{
			String data="01/01/2014";
			try{
				data=ate.getText().toString().split(" ")[0];
			}catch (Exception e) {
			}

			ate.setText(data +" "+ pad(pHour) + ":"+ pad(pMinute));
		}	


	}

	/**
	 * Zero-pads to two digits: 5 gives "05" and 12 gives "12". Years pass through unchanged.
	 */
	private static String pad(int c) {
		if (c >= 10)
			return String.valueOf(c);
		else
			return "0" + String.valueOf(c);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Activity.showDialog calls this only the first time each id is shown and reuses the
		// dialog after that. The date dialog therefore starts at the date held when it was first
		// opened, and both buttons share it, with item deciding the target field.
		switch (id) {
		case TIME_DIALOG_ID:
			dialog = new TimePickerDialog(this, mTimeSetListener, pHour,
					pMinute, true);
			break;
		case DATE_DIALOG_ID:
			// mes is 1-based, so 1 is subtracted to give the picker its 0-based month.
			dialog = new DatePickerDialog(this, mDateSetListener, ano,
					mes-1, dia);
			dialog.setOnDismissListener(mOnDismissListener);
			break;
		}
		return dialog;
	}

	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {

		@Override
		public void onDismiss(DialogInterface arg0) {

		}
	};
}
