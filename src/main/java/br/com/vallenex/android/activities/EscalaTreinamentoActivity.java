/*
 * Edits a technician's schedule entry as a training period. onCreate reads the entry passed in the
 * intent. It fills the substitute and reason spinners, the substitute list and the start and end
 * fields, and restores choices already stored. The two image buttons set item and open the shared
 * date dialog, whose listener rewrites the date part of the chosen field and keeps its time. Save
 * marks each entry that getEscalasEntreDatas returns for the typed range with status TR. A worker
 * thread then sends AlteraEscala to the server and posts the outcome to handler, which closes the
 * progress dialog and passes the message to fimDoSalvar.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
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

public class EscalaTreinamentoActivity extends MaxlineActivity implements OnClickListener {
	// Variáveis globais
	private String motivo;
	private String observacao;
	private String substituto;
	private EditText de;
	private EditText ate;
	/**
	 * The entry passed in the intent; its id, technician, name and date drive the lookups on this
	 * screen.
	 */
	private EscalaEntry escala;
	TecnicosSubstitutosAdapter dataAdapter = null;
	private String subst = null; // Substituto selecionado
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Inicializa titulo e modo
		Bundle extras = getIntent().getExtras(); 
		// The caller must put an EscalaEntry under the key escala; with no extras at all,
		// getExtras returns null and this line throws.
		escala = (EscalaEntry)extras.get("escala");
		
		super.onCreate(savedInstanceState);
		// split(" ")[0] keeps only the text before the first space, so a value holding date and
		// time shows just the date in the title.
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,
				R.string.custom_title_tela_escala_tecnico, 
				escala.getNome(),   
				escala.getData().split(" ")[0]);
		// Cria layout
		setContentView(R.layout.tecnico_escala_treinamento);

		// Atualiza botão Salvar
		final Button buttonSalvar = (Button) findViewById(R.id.btnSalvar);
		buttonSalvar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				de = (EditText) findViewById(R.id.editText1);
				ate = (EditText) findViewById(R.id.EditText01);
				EditText obs = (EditText) findViewById(R.id.editText2);
				// The range comes from the raw field text, date and time together, for this
				// entry's technician; these are the entries the loop below rewrites.
				List<EscalaEntry> escalasPeriodo = Escalas.GetInstance().getEscalasEntreDatas(
						de.getText().toString(),
						ate.getText().toString(),
						escala.getIdTecnico());
				Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
				// Both spinners need a selected item; with an empty list getSelectedItem returns
				// null and toString throws before any entry is changed.
				subst = mySpinner.getSelectedItem().toString();
				int idSubstituto = Escalas.GetInstance().getIdTecnicoNome(subst);
				Spinner cmbMotivo = (Spinner) findViewById(R.id.cmbMotivo);
				String moti = cmbMotivo.getSelectedItem().toString();
				// Names are turned back into ids through the same Escalas singleton that built the
				// spinner lists.
				int idMotivo = Escalas.GetInstance().getIdMotivo(moti);
				// A failed call puts back the local entries changed below (fimDoSalvar).
				guardarAntesDoSalvar(escala.getIdEscala(), escalasPeriodo);
				// Atualiza divisores do técnico
				Escalas.GetInstance().AtualizaDivisoresTecnico(escala.getIdEscala(), escala.getData());
				// Limpa horas extras
				Escalas.GetInstance().getEntry(escala.getIdEscala()).setHe("");
				
				// These are stored as fields before thread.start(), which makes the values visible
				// to the worker thread that builds the request.
				motivo = String.valueOf(idMotivo);
				substituto = String.valueOf(idSubstituto);
				observacao = obs.getText().toString();
				// Pega items da lista e atualiza dados
				for (EscalaEntry ee : escalasPeriodo)
				{
					// The local entries are changed before the server call; a failed call
					// puts them back.
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setStatus("TR");
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setIdSubstituto(idSubstituto);
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setMotivo(idMotivo);
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setObs(obs.getText().toString());					
				}
				// The progress dialog stays up until handler calls Util.fechaProgressDialog,
				// whether or not the request worked.
				Util.progressDialog(EscalaTreinamentoActivity.this);
				// Enviar alterações para o servidor
				Thread thread = new Thread() {
					@Override
					public void run() {
						// The network call runs off the main thread; its result reaches the screen
						// only through handler.
						Bundle b = new Bundle();
						Message msg = new Message();
						try{
							HttpMaxlineConnection http = new HttpMaxlineConnection();

							// Index 1 needs a time after a space in both fields; if one is
							// missing, the exception is caught below and sent as a failure.
							String xml = http.call(getMaxlineProperty("Escala_URL"), "AlteraEscala",
									"idFuncionario;" + escala.getIdTecnico(),
									"status;TR",
									"ini;" + de.getText().toString().split(" ")[0],
									"fim;" + ate.getText().toString().split(" ")[0],
									"TIni;" + de.getText().toString().split(" ")[1],
									"TFim;" + ate.getText().toString().split(" ")[1],
									"motivo; " + motivo,
									"obs; " + observacao,
									"substituto; " + substituto,
									"ids; " + Escalas.GetInstance().getIds(escala.getIdEscala()),
									"he_tipo; ",
									"idTurnoSobreaviso; ");
							
							// A handled connection error goes to the handler in obj, so this screen
							// stays open.
							if(TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), EscalaTreinamentoActivity.this)){
								msg.obj = xml;
							}
						}catch(Exception e1){
							e1.printStackTrace();
							msg.what = 1;
						}
						// Reached after success or after a failure; the empty bundle only
						// triggers the handler.
						msg.setData(b);
						handler.sendMessage(msg);
					}
				};
				thread.start();

			}

		});
		 // Atualiza botão Cancelar
		final Button buttonCancelar = (Button) findViewById(R.id.btnCancelar);
		buttonCancelar.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Cancel is a way out of this screen, since onBackPressed below does not close it.
				finish();
			}

		});
		// The fields are bound here as well, so the date listeners and the setup below can use de
		// and ate before Save is ever pressed.
		de = (EditText) findViewById(R.id.editText1);
		ate = (EditText) findViewById(R.id.EditText01);
		// Atualiza status da escala
		TextView txtSituacao = (TextView) findViewById(R.id.txtSituacao);
		txtSituacao.setText("Treinamento");
		
    	// Atualiza data 1
    	final ImageButton buttonpick1 = (ImageButton) findViewById(R.id.imageButton1);
    	buttonpick1.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    	 		// item tells the date listener which field to rewrite: 1 is the start field, and
    	 		// any other value goes to the end field.
    	 		item = 1;
    	     	showDialog(DATE_DIALOG_ID);
    		}
    		
    	});
		
    	// Atualiza data 2
    	final ImageButton buttonpick2 = (ImageButton) findViewById(R.id.ImageButton01	);
    	buttonpick2.setOnClickListener(new OnClickListener() {
    		public void onClick(View v) {
    	 		item = 2; 
    	     	showDialog(DATE_DIALOG_ID);
    		}
    		
    	});

		// Atualiza data
		Calendar calendario = Calendar.getInstance();
		// Today's date seeds the date picker; mes is kept 1-based to match the dd/MM text, and
		// onCreateDialog subtracts one for the picker.
		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH) + 1;
		dia = calendario.get(Calendar.DAY_OF_MONTH);
		
	 
		displayListView();
		//Iniciar Spinner
		Spinner spinner = (Spinner) findViewById(R.id.Spinner01);
		ArrayList<String> lista = Escalas.GetInstance().getTecnicosDisponiveis(escala.getData().split(" ")[0]);
		// The technician being edited is removed, so he cannot be picked as his own substitute;
		// remove drops only the first matching name and does nothing if the name is absent.
		lista.remove(escala.getNome());
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, lista );
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
        // Atualiza substituto da escala (se houver)
        int idSubstituto = Escalas.GetInstance().getEntry(escala.getIdEscala()).getIdSubstituto();
        // An id of 0 means no substitute is stored; any exception from the lookup or the selection
        // is swallowed, so the screen still opens.
        if (idSubstituto != 0)
        {
        	try
        	{
        		setSubstituto(Escalas.GetInstance().getSubstituto(escala.getData().split(" ")[0], idSubstituto).getNome());
        	}catch(Exception ex){} // Se exception, ignorar...
        }
        // -------------------------------------------------------------------------------------------------------
        //Iniciar Motivos
		Spinner spinnerMotivo = (Spinner) findViewById(R.id.cmbMotivo);
		// Only reasons of type IN are offered.
		ArrayList<String> listaMotivos = Escalas.GetInstance().getMotivosTipoString("IN");
		ArrayAdapter<String> motivoArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, listaMotivos );
        motivoArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMotivo.setAdapter(motivoArrayAdapter);
        int idMotivo = Escalas.GetInstance().getEntry(escala.getIdEscala()).getMotivo();
        // As with the substitute, 0 means no stored reason and lookup failures are ignored.
        if (idMotivo != 0)
        {
        	try
        	{
        		setMotivo(Escalas.GetInstance().getMotivoId(idMotivo));
        	}catch(Exception ex){} // Se exception, ignorar...
        }
        // -------------------------------------------------------------------------------------------------------
        // Observações
        EditText obs = (EditText) findViewById(R.id.editText2);
        String ob = Escalas.GetInstance().getEntry(escala.getIdEscala()).getObs();
        if (ob == null) ob = "";
        obs.setText(ob);
        // Both fields start with the entry's full date string; the save request later needs a time
        // after a space in each.
        de.setText(escala.getData());
        ate.setText(escala.getData());
        
        // Focus popup to top
        final ScrollView scrollview = ((ScrollView) findViewById(R.id.scrl2));

        // post defers the scroll until after layout, when the ScrollView has measured content to
        // scroll through.
        scrollview.post(new Runnable() {
            @Override
			public void run() {
            	scrollview.fullScroll(ScrollView.FOCUS_UP);
            }
        });
	}
	
	// Barra usuário de voltar
	@Override
	public void onBackPressed() {
			// super.onBackPressed is not called, so Back only logs and the screen stays open.
			Log.d("CDA", "onBackPressed Called");
			return;
	}

	 /**
	  * Fills the substitute list for this entry's date and technician, and sizes its container in
	  * proportion to the number of rows.
	  */
	 private void displayListView() {
		 List<EscalaEntry> lista = Escalas.GetInstance().getSubstitutos(escala.getData(), escala.getIdTecnico()); 
		 
		 dataAdapter = new TecnicosSubstitutosAdapter(this, lista);
		 ListView listView = (ListView) findViewById(R.id.lstTecnicos);
		 // Assign adapter to ListView
		 listView.setAdapter(dataAdapter);
		 // Set RelativeLayout height based on list height
		 RelativeLayout rl = (RelativeLayout) findViewById(R.id.relativeLayout1);
		 float scale = this.getResources().getDisplayMetrics().density;
		 // The height is rows times (90 scaled by density, divided by 1.5, plus 1) px. With
		 // density 1.5 and three rows: 90 × 1.5 = 135, / 1.5 = 90, + 1 = 91, × 3 = 273 px,
		 // truncated to int.
		 rl.getLayoutParams().height = (int) (lista.size() * (((((90 * scale)) / 1.5)) + 1));

		 listView.setOnItemClickListener(new OnItemClickListener() {
			   @Override
			   public void onItemClick(AdapterView<?> parent, View view,
			     int position, long id) {
				EscalaEntry entry = (EscalaEntry) parent.getItemAtPosition(position);

			   }
			  });
		 

		 }		

	@Override
	public void onClick(View arg0) {
		
	}

	
	
    
	// Update data time
	static final int TIME_DIALOG_ID = 0;
	/**
	 * These ids are handed to showDialog and resolved by onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 1;
	private int pHour;
	private int pMinute;
	private int dia;
	private int mes;
	private int ano;
	/**
	 * Selects which field the pickers update: 1 for start, anything else for end.
	 */
	private int item;

	// updates the start date/time field
	private void updateDe(boolean time) {
		// false writes the picked day, month and year as dd/MM/yyyy and keeps the current time; if
		// the text has no part after a space, index 1 throws and the time becomes 00:00.
		if (!time)
		{
			String hora = "00:00";
			try
			{
				hora = de.getText().toString().split(" ")[1];
			}catch(Exception ex){}
			de.setText(
					new StringBuilder()
				.append(pad(dia)).append("/")
                .append(pad(mes)).append("/")
                .append(pad(ano)).toString()+ " " + hora);
		}
		else
		{
			String data = "01/01/2014";
			try
			{
				// The text before the first space is kept and the rest is replaced with HH:mm from
				// pHour and pMinute, so 8 and 5 give 08:05.
				data = de.getText().toString().split(" ")[0];
			}catch(Exception ex){}
			de.setText(data 
					+ " " 
					+ pad(pHour)
					+ ":"
					+ pad(pMinute));
        }
	}
	
	// updates the end date/time field
	private void updateAte(boolean time) {
		// Same steps as updateDe, applied to the end field ate.
		if (!time)
		{
			String hora = "00:00";
			try
			{
				hora = ate.getText().toString().split(" ")[1];
			}catch(Exception ex){}
			ate.setText(
					new StringBuilder()
				.append(pad(dia)).append("/")
                .append(pad(mes)).append("/")
                .append(pad(ano)).toString()+ " " + hora);
		}
		else
		{
			String data = "01/01/2014";
			try
			{
				data = ate.getText().toString().split(" ")[0];
			}catch(Exception ex){}
			ate.setText(data 
					+ " " 
					+ pad(pHour)
					+ ":"
					+ pad(pMinute));
        }
	}

	private TimePickerDialog.OnTimeSetListener mTimeSetListener =
		new TimePickerDialog.OnTimeSetListener() {
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // The picked values are kept so later time writes and the time dialog start from them.
            pHour = hourOfDay;
            pMinute = minute;
            if (item == 1)
            	updateDe(true);
            else
            	updateAte(true);
        }
    };

	// the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener mDateSetListener =
		new DatePickerDialog.OnDateSetListener() {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {
	            dia = dayOfMonth;
	            // monthOfYear is 0-based, so adding 1 gives the calendar month written into the
	            // text.
	            mes = monthOfYear + 1;
	            ano = year;
	            if (item == 1)
	            	updateDe(false);
	            else
	            	updateAte(false);
	        }
	 	};

	private static String pad(int c) {
		// Values below 10 get a leading zero: 7 gives 07, while 12 stays 12.
		return c >= 10? String.valueOf(c) :  "0" + String.valueOf(c);
	}
	
	private DialogInterface.OnDismissListener mOnDismissListener = new DialogInterface.OnDismissListener() {
		
		@Override
		public void onDismiss(DialogInterface dialog) {
			
		}
	};
	
    @Override protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        switch(id) {
        case TIME_DIALOG_ID:
            dialog = new TimePickerDialog(this,
                    mTimeSetListener, pHour, pMinute, true);
            break;
        case DATE_DIALOG_ID:
            // onCreateDialog runs only the first time showDialog is called for an id, and the
            // dialog is reused after that, so ano, mes and dia seed the picker once; mes - 1 turns
            // the stored month back into the 0-based month DatePickerDialog expects.
            DatePickerDialog dp= new DatePickerDialog(this,
                    mDateSetListener,
                    ano, mes -1, dia);
            dp.setOnDismissListener(mOnDismissListener);
            dialog =  dp;
            break;
        default:
            // Unknown ids yield no dialog.
            dialog = null;
        }
        return dialog;
    }
    
 // Set Substituto Spinner com valor correspondente à passado como parâmetro
    public void setSubstituto(String subs)
    {
    	// A null name leaves the selection alone; otherwise the name's position is looked up in
    	// the adapter, and subst records the item that ends up selected.
    	if (subs != null)
    	{
    		Spinner mySpinner = (Spinner) findViewById(R.id.Spinner01);
    		ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter();
    		int spinnerPosition = myAdap.getPosition(subs);
    		mySpinner.setSelection(spinnerPosition);
    		subst = mySpinner.getSelectedItem().toString();
    	}
    }

    // Set Motivo Spinner com valor correspondente à passado como parâmetro
    public void setMotivo(String moti)
    {
    	// Same lookup as setSubstituto, for the reason spinner, without recording the choice.
    	if (moti != null)
    	{
    		Spinner mySpinner = (Spinner) findViewById(R.id.cmbMotivo);
    		ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter();
    		int spinnerPosition = myAdap.getPosition(moti);
    		mySpinner.setSelection(spinnerPosition);
    	}
    }
    
    // Atualiza minha tela pois recebi meu retorno da central
	// The screen closes only when the save worked; a failed save shows its connection error (obj)
	// or a failure message (what 1).
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is built together with the activity on the main thread, so this runs on
			// the UI thread and may close the dialog and touch views.
			Util.fechaProgressDialog();
			fimDoSalvar(msg);
	    }
	};
}
