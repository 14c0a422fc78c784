/*
 * Marks a technician's schedule entry as "DS" (available), either with a standby shift or with an
 * overtime window, and sends the change to the schedule web service. onCreate reads the entry from
 * the intent extras, fills both spinners from the Escalas singleton, and seeds the time picker
 * with the end of the entry's shift plus one minute. It also starts a background check for standby
 * that week. The save button checks the overtime window and then calls salvar, which updates the
 * shared Escalas entry and calls alterarEscala on a worker thread. The handler closes the progress
 * dialog and either finishes the screen or reports the failure. In the radio group, index 0
 * selects standby and any other index selects overtime.
 */
package br.com.vallenex.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.EscalaTecnicoWebService;
import br.com.vallenex.android.escala.EscalaTurnoSobreaviso;
import br.com.vallenex.android.escala.EscalaTurnoSobreavisoListAdapter;
import br.com.vallenex.android.escala.Escalas;

import java.util.ArrayList;
import java.util.Calendar;

public class EscalaDisponivelActivity  extends MaxlineActivity implements View.OnClickListener {
	
	
	private EscalaEntry escala;	
	private TextView de, ate;
	/**
	 * Says which field the next time-picker result goes to: 1 means de, any other value means ate.
	 */
	private int item;
	
	
	/**
	 * Both values are captured on the UI thread in salvar and read by its worker thread; in
	 * standby mode motivo is replaced by an empty string before the call.
	 */
	private String motivo;
	private String observacao;
	
	static final int TIME_DIALOG_ID = 0;

	/**
	 * Holds the time that seeds the picker and is copied into de or ate by updateDe and updateAte.
	 */
	private int pHour;
	private int pMinute;
	
	/**
	 * Messages from the background threads arrive here: what 0 only closes the progress dialog,
	 * what 1 also closes the screen, and what 2 says that the save failed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 1: escala salva, fecha a tela
			Util.fechaProgressDialog();
			if (msg.what==1)
				finish();
			else if (msg.what==2)
				showMessage("Escala", "Falha ao salvar a alteração da escala.", true);
		};
	};
	
	private EscalaEntry getEscala(){
		return escala;
	}
	
	private void setSobreavisoEscala(Boolean possuiSobreaviso){
		escala.setPossuiSobreaviso(possuiSobreaviso);
	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The extras must hold an EscalaEntry under "escala", because getNome and getData are
		// called on it right away.
		Bundle bundle = getIntent().getExtras();
		
		escala = (EscalaEntry) bundle.get("escala");
	
		super.onCreate(savedInstanceState);
		
		// Only the text before the first space of the entry's date is shown in the title.
		changeToMaxlineTitle2(R.layout.tecnico_escala_detalhe, R.string.custom_title_tela_escala_tecnico
				, escala.getNome(), escala.getData().split(" ")[0]);
		setContentView(R.layout.tecnico_escala_disponivel);
		
		de  = (TextView)  findViewById(R.id.editText1);
		ate = (TextView)  findViewById(R.id.EditText01);
		
		TextView situacao = (TextView) findViewById(R.id.txtSituacao);

		situacao.setText("Disponível");
		
		ImageButton buttonpick1 = (ImageButton)findViewById(R.id.imageButton1);
		buttonpick1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item = 1;
				showDialog(TIME_DIALOG_ID);
			}
		});
		
		ImageButton buttonpick2 = (ImageButton)findViewById(R.id.ImageButton01);
		buttonpick2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				item = 2;
				showDialog(TIME_DIALOG_ID);
			}
		});
		
		Button button = (Button)findViewById(R.id.btnSalvar);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
			boolean prosseguir = true;
			
			RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
			int radioButtonID = rg.getCheckedRadioButtonId(); 
			View radioButton = rg.findViewById(radioButtonID);
			// idx is the position of the checked button among the group's children; it decides the
			// mode for both the checks here and the service call.
			int idx = rg.indexOfChild(radioButton);
			int timeIni=0, timeFim=0;

			try{
				// Each "HH:MM" text becomes an HHMM integer, for example "08:30" gives 830. If
				// either parse fails, both values end up 0, so in overtime mode the check below
				// rejects the input.
				timeIni = Integer.parseInt(de.getText().toString().substring(0, 2)) * 100  +
								Integer.parseInt(de.getText().toString().substring(3, 5));
				timeFim = Integer.parseInt(ate.getText().toString().substring(0, 2)) * 100  +
								Integer.parseInt(ate.getText().toString().substring(3, 5));
			}catch (Exception e) {
				timeIni = 0;
			}
			
			// Standby (idx 0) skips both time checks, so the hours shown are sent unchecked.
			if ( (timeIni>=timeFim) && (idx != 0) ){
				
				AlertDialog alertDialog = new AlertDialog.Builder(EscalaDisponivelActivity.this).create();  
				alertDialog.setTitle("Escala");  
				alertDialog.setMessage("Horario de Inicio da Previsão de HE/SobreAviso é maior que o horário de término. Informe o horário novamente.");
			 
			
				alertDialog.setIcon(R.drawable.alerta_amarelo);  
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) {
				    	
				    }  
				});  
				alertDialog.show();
				
				prosseguir = false;
			}else if ((timeFim-timeIni)>200 
					&& (idx != 0) ){
	        	// The difference is in HHMM units, not minutes: 09:59 to 12:00 gives 1200-959=241,
	        	// so the warning appears. Its OK button calls salvar itself, because prosseguir is
	        	// false and the call at the end is skipped.
	        	prosseguir = false;
	       	    		    
				AlertDialog alertDialog = new AlertDialog.Builder(EscalaDisponivelActivity.this).create();  
				alertDialog.setTitle("Escala");  
				alertDialog.setMessage("A previsão excede 2 HORAS. Deseja continuar?");
			 
			
				alertDialog.setIcon(R.drawable.alerta_amarelo);  
				alertDialog.setButton("OK", new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) { salvar();
				    }
				});  
				alertDialog.setButton2("Cancelar", new DialogInterface.OnClickListener() {  
				    public void onClick(DialogInterface dialog, int which) {
				    	}});
				
				alertDialog.show(); 
	        }
		
			if (prosseguir)
				salvar();
			}
		});
		
		Button buttonCancelar = (Button)findViewById(R.id.btnCancelar);
		buttonCancelar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		
		Spinner spinnerMotivo = (Spinner) findViewById(R.id.spinner2);
		
		ArrayList<String> listaMotivos;
		// Only motives of type "HE" fill the overtime spinner.
		listaMotivos  = Escalas.GetInstance().getMotivosTipoString("HE");
		
		ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, listaMotivos);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item); // The drop down view
		spinnerMotivo.setAdapter(spinnerArrayAdapter);

		Spinner spinnerSobreaviso = (Spinner) findViewById(R.id.spinnerSobreaviso);
		
		
		// The standby shifts offered are those of the entry's filial.
		EscalaTurnoSobreavisoListAdapter aTurno = new EscalaTurnoSobreavisoListAdapter(this, Escalas.GetInstance().getTurnoSobreavisoFilial(escala.getFilial())); 
		spinnerSobreaviso.setAdapter(aTurno);

		int idMotivo=0;
		// A stored motive of 0 means none; if the id can't be resolved, the spinner keeps its
		// first item.
		idMotivo = Escalas.GetInstance().getEntry(escala.getIdEscala()).getMotivo();
		if (idMotivo != 0){
			try{
				setMotivo(Escalas.GetInstance().getMotivoId(idMotivo));
			} catch (Exception e) {}
		}
		
		EditText obs = (EditText) findViewById(R.id.editText2);
		String ob = Escalas.GetInstance().getEntry(escala.getIdEscala()).getObs();
		if (ob==null) ob="";
		obs.setText(ob);
		
		Calendar cal = Calendar.getInstance();
		String turno = Escalas.GetInstance().getEntry(escala.getIdEscala()).getTurno();
		// Removes dashes, colons, slashes and spaces and treats the last four characters as HHMM.
		// For example, "08:00-17:00" becomes "08001700", which gives 17:00, and the minute step
		// below turns that into 17:01.
		turno = turno.replaceAll("-","").replaceAll(":","").replaceAll("/|","").replaceAll(" ","");
		try{
			pHour = Integer.parseInt(turno.substring(turno.length()-4,  turno.length()-2));
			pMinute = Integer.parseInt(turno.substring(turno.length()-2, turno.length()));
			// + 1 min
			if (pMinute<59) pMinute++;
			else{
				pMinute = 0;
				pHour++;
			}
				
		}catch (Exception e) {
			// If the shift text is too short or not numeric, the picker starts at the current
			// time.
			pHour = cal.get(Calendar.HOUR_OF_DAY);
			pMinute = cal.get(Calendar.MINUTE);
		}	
		
		
		// The screen opens in the standby layout: the shift spinner is shown and the motive
		// spinner is hidden.
		Spinner mySpinner2 = (Spinner) findViewById(R.id.spinnerSobreaviso);
		mySpinner2.setVisibility(View.VISIBLE);
		
		mySpinner2 = (Spinner) findViewById(R.id.spinner2);
		mySpinner2.setVisibility(View.INVISIBLE);
		
		TextView tv = (TextView) findViewById(R.id.tvSubstituicao);
		tv.setVisibility(View.INVISIBLE);
		
		/*Thread que consulta no serviço se o técnico possui sobreaviso na semana*/
		// A failed check keeps the flag the entry came with; the message is sent anyway, so the
		// progress dialog always closes.
		Util.progressDialog(this);
		new Thread() {
			public void run() {
					EscalaTecnicoWebService et = EscalaTecnicoWebService.getInstance();	
					try {
						// Overwrites possuiSobreaviso on the entry; radioGroupButtonClick reads it
						// later to decide whether to warn.
						setSobreavisoEscala(et.PossuiSobreavisoSemana(getEscala().getIdTecnico(), null));
					} catch (Exception e) {
						e.printStackTrace();
					}
					Bundle bundle = new Bundle();
					Message message = new Message();
					message.setData(bundle);
					message.what = 0;
					handler.sendMessage(message);
			}
		}.start();
		
	}
	
	/**
	 * Writes status, motive and notes into the shared Escalas entry before the service call, so
	 * those local changes stay even if the save fails. The HE text and the web call are then
	 * handled on a worker thread.
	 */
	public void salvar(){
		
		Spinner mySpinner2 = (Spinner) findViewById(R.id.spinner2);
		String moti = "0";
		// With no selection the text stays "0", and that is what getIdMotivo is asked to resolve.
		try { moti = mySpinner2.getSelectedItem().toString(); } 
		catch (Exception e) {}		
		
		int idMotivo = Escalas.GetInstance().getIdMotivo(moti);
		
		Escalas.GetInstance().getEntry(escala.getIdEscala()).setStatus("DS");
		Escalas.GetInstance().getEntry(escala.getIdEscala()).setMotivo(idMotivo);
		
		EditText obs = (EditText) findViewById(R.id.editText2);
		Escalas.GetInstance().getEntry(escala.getIdEscala()).setObs(obs.getText().toString());
		
		// Copied into fields so the worker thread can read the values.
		observacao = obs.getText().toString();
		
		motivo = String.valueOf(idMotivo);
		
		Util.progressDialog(this);
    	
    	/*Thread que chama o serviço alterarEscala 
    	 * */
		new Thread() {
			public void run() {
			
				// A single space is sent as the shift id when the mode is overtime.
				String ID_TURNO_SOBREAVISO = " ";

				Spinner spinnerSobreaviso = (Spinner) findViewById(R.id.spinnerSobreaviso);
				
				
				RadioGroup rg = (RadioGroup)findViewById(R.id.radioGroup1);
				int radioButtonID = rg.getCheckedRadioButtonId(); 
				View radioButton = rg.findViewById(radioButtonID);
				int idx = rg.indexOfChild(radioButton);
				String HE = Escalas.GetInstance().getEntry(escala.getIdEscala()).getHe();
				String lines[];
				
				if (idx==0) { // caso seja sobreaviso
					// The HE text is lines joined by CRLF. If its first line holds the "SEM HE OU
					// SOBREAVISO" placeholder, every old line is dropped; otherwise only old
					// standby lines are dropped, so exactly one new SOBREAVISO line is added at
					// the end.
					lines = HE.split("\r\n");
					HE="";
					// caso ela tenha motivo tb, recupera essa info.
					if (!lines[0].contains("SEM HE OU SOBREAVISO")) 
						for(String t : lines)
							if (! t.contains("SOBREAVISO")) HE += t + "\r\n";
					// The selected row view's tag holds the EscalaTurnoSobreaviso that supplies
					// both the id and the description.
					ID_TURNO_SOBREAVISO = String.valueOf(((EscalaTurnoSobreaviso)spinnerSobreaviso.getSelectedView().getTag()).ID_TURNO_SOBREAVISO);
					HE += "SOBREAVISO: "+((EscalaTurnoSobreaviso)spinnerSobreaviso.getSelectedView().getTag()).DESCRICAO+"\r\n";
				}else { // caso seja HE
					lines = HE.split("\r\n");
					HE="";
					// caso ela tenha motivo tb, recupera essa info.
					if (!lines[0].contains("SEM HE OU SOBREAVISO")) 
						for(String t : lines) 
							if (! t.contains("HORA-EXTRA")) HE += t + "\r\n";
					// Same rule as standby: earlier HORA-EXTRA lines are removed before the new
					// window is appended, and other lines are kept.
					HE += "HORA-EXTRA DE "+de.getText().toString() + " ATÉ "+ ate.getText().toString() + "\r\n";
				}
				Escalas.GetInstance().getEntry(escala.getIdEscala()).setHe(HE);
				
				EscalaTecnicoWebService et = EscalaTecnicoWebService.getInstance();
				// The service endpoint comes from the "Escala_URL" property before each call.
				et.putParameters(getMaxlineProperty("Escala_URL"));
				
				
				// The same date is sent as both the start and the end date.
				String data =  escala.getData().split(" ")[0];
				// Standby sends no motive, so a motive chosen before switching modes is not sent.
				if (idx==0) motivo = "";
				boolean salvo = et.alterarEscala(escala.getIdTecnico(), "DS", data, data
							, de.getText().toString(), ate.getText().toString(), motivo, observacao, "", "", idx, ID_TURNO_SOBREAVISO,EscalaDisponivelActivity.this);
				
				Bundle bundle = new Bundle();
				Message message = new Message();
				message.setData(bundle);
				// what 1 closes the screen once alterarEscala has saved; 2 keeps it open.
				message.what = salvo ? 1 : 2;
				handler.sendMessage(message);
			}
		}.start();

	}
	
	/**
	 * A null motive leaves the spinner's current selection unchanged; otherwise the spinner moves
	 * to the adapter position of that text.
	 */
	public void setMotivo(String moti){
		
		if (moti != null) {
			Spinner mySpinner = (Spinner) findViewById(R.id.spinner2);
			ArrayAdapter myAdap = (ArrayAdapter) mySpinner.getAdapter(); //cast to an ArrayAdapter
			int spinnerPosition = myAdap.getPosition(moti);

			//set the default according to value
			mySpinner.setSelection(spinnerPosition);
		}
		 
		
	}
	
	/**
	 * The back key only logs, so the screen closes only through Cancelar or a successful save.
	 */
	@Override
	public void onBackPressed() {
	    Log.d("CDA", "onBackPressed Called");
	}
	
        
      private TimePickerDialog.OnTimeSetListener mTimeSetListener =
          new TimePickerDialog.OnTimeSetListener() {
              // The picked time is stored and written into the field chosen by item. Android
              // caches the dialog that showDialog creates, so pHour and pMinute seed it only the
              // first time it is shown.
              public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                  pHour = hourOfDay;
                  pMinute = minute;
               if (item==1)  updateDe(); 
               else updateAte();
              }
          };

	public void onClick(View arg0) {
		
	}
	
	/**
	 * radio1 switches to the standby layout and warns when the background check found standby this
	 * week. Any other button restores the overtime fields and the motive spinner.
	 */
	public void radioGroupButtonClick(View arg0){
		
		if (arg0.getId()==R.id.radio1){
			if (getEscala().getPossuiSobreaviso()){
				new AlertDialog.Builder(this)
				.setTitle("Sobreaviso")
				.setMessage("Funcionário possui sobreaviso para esta semana")
				.setCancelable(false)
                .setPositiveButton(
                				   "ok", new DialogInterface.OnClickListener() {
                    				   public void onClick(DialogInterface dialog, int id) {
                    		           }
                				   })
               .create().show();
			}
		
			Spinner mySpinner2 = (Spinner) findViewById(R.id.spinnerSobreaviso);
			mySpinner2.setVisibility(View.VISIBLE);
			
			 mySpinner2 = (Spinner) findViewById(R.id.spinner2);
			mySpinner2.setVisibility(View.INVISIBLE);
			
			TextView tv = (TextView) findViewById(R.id.tvSubstituicao);
			tv.setVisibility(View.INVISIBLE);
			
			// Esconde de-ate do HE
			EditText et = (EditText) findViewById(R.id.editText1);
			// GONE, unlike INVISIBLE, also frees the space the time fields took up.
			et.setVisibility(View.GONE);
			ImageButton ib = (ImageButton) findViewById(R.id.imageButton1);
			ib.setVisibility(View.GONE);
			
			et = (EditText) findViewById(R.id.EditText01);
			et.setVisibility(View.GONE);
			ib = (ImageButton) findViewById(R.id.ImageButton01);
			ib.setVisibility(View.GONE);

		}else{
			
			Spinner mySpinner2 = (Spinner) findViewById(R.id.spinnerSobreaviso);
			mySpinner2.setVisibility(View.GONE);
			
			 mySpinner2 = (Spinner) findViewById(R.id.spinner2);
			 mySpinner2.setVisibility(View.VISIBLE);
				
			 TextView tv = (TextView) findViewById(R.id.tvSubstituicao);
			 tv.setVisibility(View.VISIBLE);
			
			
			EditText et = (EditText) findViewById(R.id.editText1);
			et.setVisibility(View.VISIBLE);
			ImageButton ib = (ImageButton) findViewById(R.id.imageButton1);
			ib.setVisibility(View.VISIBLE);
			
			et = (EditText) findViewById(R.id.EditText01);
			et.setVisibility(View.VISIBLE);
			ib = (ImageButton) findViewById(R.id.ImageButton01);
			ib.setVisibility(View.VISIBLE);
			
		}
		
	}
	
	private void updateDe() {
		de.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
	}
	
	private void updateAte() {
		ate.setText(new StringBuilder().append(pad(pHour)).append(":").append(pad(pMinute)));
	}
	
    /** Add a leading zero to integers under 10, to conform with 2-digit format */
    private static String pad(int c) {
        return (c >= 10) ?  String.valueOf(c) : "0" + String.valueOf(c);
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
    	// Any id other than TIME_DIALOG_ID returns null; the fall-through into case -1 only ends
    	// the switch.
    	TimePickerDialog d = null;
    	
        switch (id) {
        case TIME_DIALOG_ID:
            d = new TimePickerDialog(this,
                    mTimeSetListener, pHour, pMinute, true);
       	case -1:
       	break;
        }
        return d;
    }
    
}
