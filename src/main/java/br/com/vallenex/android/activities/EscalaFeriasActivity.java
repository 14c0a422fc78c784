/*
 * Form that marks a technician as "Férias" between two dates. Both date fields start with the
 * entry's date; each image button sets item and opens a date picker whose listener writes the
 * chosen day into one field as dd/MM/yyyy. Salvar sets the cached entries in that range to FR,
 * then a background thread sends "AlteraEscala" with both field texts. The handler closes the
 * progress dialog and passes the message on to fimDoSalvar. Because the back key is ignored,
 * Cancelar is the only shown way to leave without saving.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import java.util.Calendar;
import java.util.List;

public class EscalaFeriasActivity extends MaxlineActivity implements View.OnClickListener {
	
	private EscalaEntry escala;
	private EditText de; 
	private EditText ate; 
	static final int TIME_DIALOG_ID = 0;
    static final int DATE_DIALOG_ID = 1;
    private int pHour;
	private int pMinute;
	private int dia;
	private int mes;
	private int ano;
	/**
	 * 1 sends the next pick to the first field; any other value sends it to the second.
	 */
	private int item;
	private Button pickTime;
	
	/**
	 * Sent only after the save path ends; it closes the dialog, and the screen only when the save
	 * worked. A failed save shows its connection error (obj) or a failure message (what 1).
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			Util.fechaProgressDialog();
			fimDoSalvar(message);
		}
	};
	
	//listener para hora
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		// Only the stored day, month and year reach the field; hour and minute are kept for the
		// next time dialog.
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			pHour = hourOfDay;
			pMinute = minute;
			if (item == 1) {
				updateDe();  
			}
			else {
				updateAte();
			}
		}
	};

	//listener para data
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dia = dayOfMonth;
			// monthOfYear counts from zero, so 1 is added here and onCreateDialog subtracts it
			// again.
			mes = monthOfYear + 1;
			ano = year;
			if (item == 1) {
				updateDe();
			}
			else {
				updateAte();
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The intent must carry an EscalaEntry under "escala", read before super.onCreate.
		this.escala = (EscalaEntry) this.getIntent().getExtras().get("escala");			
		super.onCreate(savedInstanceState);
		
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe,R.string.custom_title_tela_escala_tecnico,escala.getNome(), this.escala.getData().split(" ")[0]);
	    setContentView(R.layout.tecnico_escala_ferias);
	    
	    final Button button = (Button) findViewById(R.id.btnSalvar);
		button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// The same views onCreate found; their text at click time sets the range.
            	de = (EditText) findViewById(R.id.editText1);
    			ate = (EditText) findViewById(R.id.EditText01);

            	// Cached entries between the two dates are set to FR with empty HE before the
            	// server call; a failed call puts them back (fimDoSalvar).
            	List<EscalaEntry> escalasPeriodo = Escalas.GetInstance().getEscalasEntreDatas(de.getText().toString(),ate.getText().toString(), escala.getIdTecnico());
            	guardarAntesDoSalvar(escala.getIdEscala(), escalasPeriodo);
            	for (EscalaEntry ee : escalasPeriodo) {
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setStatus("FR");
					Escalas.GetInstance().getEntry(ee.getIdEscala()).setHe("");
            	}

    			Util.progressDialog(EscalaFeriasActivity.this);
    			
      			new Thread() {
        			@Override 
        			public void run(){
        				Message message = new Message();
        				try {  
        					HttpMaxlineConnection http = new HttpMaxlineConnection();
        					// Each parameter is a "name;value" string, and the ones this form does
        					// not use are sent as a single space.
        					String xml =  http.call(getMaxlineProperty("Escala_URL"), "AlteraEscala", "idFuncionario;"+escala.getIdTecnico(), "status;FR", "ini;"+de.getText().toString(),
        										 									"fim;"+ate.getText().toString(), "TIni; ", "TFim; ", "motivo; ","obs; ","substituto; ", "ids; ", "he_tipo; ", "idTurnoSobreaviso; ");	
        					// A connection error goes to the handler, which shows the error
        					// treatment on the main thread and keeps this screen open.
        					if (TratarErroConexao.tratarErroConexao(xml, getMaxlineProperties(), EscalaFeriasActivity.this)) {
    							// The raw reply goes in obj for the handler to show.
    							message.obj = xml;
    						}
          				}catch(Exception e) {e.printStackTrace(); message.what = 1;}
	        			Bundle bundle = new Bundle();
	    				message.setData(bundle);
	    				// Sent on every path, so the dialog always closes.
	    				handler.sendMessage(message);
	        		}
	        	}.start();
            	
            	
            }
        });
	    
	    final Button buttonCancelar = (Button) findViewById(R.id.btnCancelar);
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	  // Leaves without any server call, so the cached entries stay as they were.
        	  finish();
          }});
	    
	    
	    this.de = (EditText) findViewById(R.id.editText1);
		this.ate = (EditText) findViewById(R.id.EditText01);
	    
	    TextView tv = (TextView) findViewById(R.id.txtSituacao);
	    tv.setText("Férias");
	    
	    ImageButton buttonpick1 = (ImageButton) findViewById(R.id.imageButton1);
		buttonpick1.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
        	   item = 1;
        	   showDialog(DATE_DIALOG_ID);
        	  
          }});
	    
	    ImageButton buttonpick2 = (ImageButton) findViewById(R.id.ImageButton01);
		buttonpick2.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
          	   item = 2;
           	   showDialog(DATE_DIALOG_ID);
        	  
        	  
          }});
		final Calendar calendario = Calendar.getInstance();

		// Both fields start at the part of the entry date before the first space.
		de.setText(escala.getData().split(" ")[0]);
		ate.setText(escala.getData().split(" ")[0]);
		
		// The picker opens on today's date, not on the entry's date, until a pick updates these
		// values.
		ano = calendario.get(Calendar.YEAR);
		mes = calendario.get(Calendar.MONTH) + 1;
		dia = calendario.get(Calendar.DAY_OF_MONTH);

	    
	}
	
	@Override
	public void onBackPressed() {
		Log.d("CDA", "onBackPressed Called");
		// The back key does nothing on this screen.
		return;
	}
	
	public void onClick(View arg0) {

	}

	private void updateDe() {
		// For example, day 5, month 3 and a four-digit year give "05/03/" followed by the year
		// unchanged.
		de.setText(new StringBuilder().append(pad(dia)).append("/")
		.append(pad(mes)).append("/").append(pad(ano)));  
		
		
	}
	
	private void updateAte() {
		ate.setText(new StringBuilder().append(pad(dia)).append("/")
		.append(pad(mes)).append("/").append(pad(ano)));
		
	
	}
	
	private static String pad(int c) {
		// Values under 10 get a leading zero, so 7 gives "07" and 12 stays "12".
		return c >= 10 ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case TIME_DIALOG_ID:
			// The false argument shows the time in 12-hour form.
			dialog = new TimePickerDialog(this, mTimeSetListener, pHour, pMinute, false);
			break;
		case DATE_DIALOG_ID:
			dialog = new DatePickerDialog(this, mDateSetListener, ano, mes - 1, dia);
			break;
		}
		// Null for any id other than the two constants.
		return dialog;
	}
	
}
