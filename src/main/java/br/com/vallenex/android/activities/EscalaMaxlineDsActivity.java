/*
 * Shows one technician's schedule entry, passed in the launching Intent under "escala", and lets
 * the user pick a new availability reason for it. init fills the read-only fields from the entry.
 * The SpinnerDS spinner picks a status code, and that code decides which reason list is loaded
 * into spinner1. The update button sends the entry and the chosen reason to
 * EscalaMaxlineDisponibilidadeActivity and keeps a status label. When the static atualizar flag is
 * true on resume, that label replaces the shown status.
 */
package br.com.vallenex.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.EscalasMaxline;

import java.util.ArrayList;
import java.util.List;

public class EscalaMaxlineDsActivity extends MaxlineActivity implements OnClickListener{

	private EscalaEntry escala;
	private String nomeTecnico;
	private String disp;
	private int idEscala;
	/**
	 * Static, so its value is shared by every instance of this activity; onResume reads it and
	 * clears it after showing statusAtualizar.
	 */
	public static Boolean atualizar = Boolean.valueOf(false);
	/**
	 * Built as "tipo-reason" when the update button is pressed, and shown by onResume only while
	 * atualizar is true.
	 */
	private String statusAtualizar = "";
	boolean create = false;
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();

	Spinner mySpinner;
	Spinner mySpinnerDS;
	List<String> options = new ArrayList<String>();
	List<String> optionsDS = new ArrayList<String>();
	
	public void onCreate(Bundle savedInstanceState) {
		// Precondition: the Intent extras must hold an EscalaEntry under "escala", otherwise this
		// line throws before the layout is set.
		escala = (EscalaEntry) (this.getIntent().getExtras().get("escala"));
		nomeTecnico = escala.getNome();
		disp = null;
		create = true;
		super.onCreate(savedInstanceState);
		changeToMaxlineTitle2(R.layout.tecnico_escala_maxline_detalhe, R.string.custom_title_tela_escala_tecnico,nomeTecnico,escala.getData().split(" ")[0]);
		this.setContentView(R.layout.tecnico_escala_maxline_detalhe);
		init();
		final Button button = (Button) findViewById(R.id.btnatualizar);
		button.setText("Atualizar");
		button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_atualizar);
		
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Bundle bundle = new Bundle();
				
				bundle.putSerializable("escala", escala);
				
				Spinner spDS = (Spinner) findViewById(R.id.SpinnerDS);
				
				Spinner spinner1 = (Spinner)findViewById(R.id.spinner1);
				// spinner1 must have a selected item; with an empty reason list getSelectedItem
				// returns null and toString throws.
				disp = spinner1.getSelectedItem().toString();
				
				bundle.putSerializable("disponibilidade", disp);
				Intent i = new Intent(EscalaMaxlineDsActivity.this,EscalaMaxlineDisponibilidadeActivity.class);
				i.putExtras(bundle);
				
				// Computed before startActivity so that onResume, when this screen comes back, has
				// the label ready, for example tipo "X" and reason "Y" give "X-Y".
				statusAtualizar = EscalasMaxline.GetInstance().getMotivo(disp).getTipo()+"-"+disp;
				startActivity(i);
				
			}
		});
		
		
		// get the spinner from the xml.
		 mySpinner = (Spinner) findViewById(R.id.spinner1);
		 mySpinnerDS = (Spinner) findViewById(R.id.SpinnerDS);
				
		// The first reason list uses the "DS" code, the same default that the SpinnerDS listener
		// falls back to.
		options = EscalasMaxline.GetInstance().getMotivosListStatus("DS");
		
		//create an adapter to describe how the items are displayed, adapters are used in several places in android.
		//There are multiple variations of this, but this is the basic variant.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item,  options);
		//set the spinners adapter to the previously created one.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mySpinner.setAdapter(adapter);
		 
		mySpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				button.setText("Atualizar");
				button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_atualizar);
				create = false;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		OnItemSelectedListener DSItemSelectAction = new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				// Stays "DS" when the selection is null or shorter than two characters, since the
				// failing call is caught and ignored.
				String selectedItem = "DS";
				
				// the first two characters of the selected item are the status code
				try{
					// For a selected item "AB something", the code used is "AB".
					selectedItem = mySpinnerDS.getSelectedItem().toString().substring(0, 2);}
				catch (Exception e){}
				options = EscalasMaxline.GetInstance().getMotivosListStatus(selectedItem);
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_spinner_item,  options);
				//set the spinners adapter to the previously created one.
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Setting a new adapter replaces spinner1's items, so any reason picked before the
				// status change is dropped.
				mySpinner.setAdapter(adapter);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		};
		
		mySpinnerDS.setOnItemSelectedListener(DSItemSelectAction);
		
		
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        if(atualizar)
        {
        	TextView txtStatus = (TextView)findViewById(R.id.txtStatusAtual);
        	txtStatus.setText(statusAtualizar);
        	// This runs only inside the if, where atualizar is true, so it always sets the flag to
        	// false.
        	atualizar = atualizar?Boolean.valueOf(false):Boolean.valueOf(true);
        }
    }

	@Override
	public void onClick(View v) {
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		
	}
	
	public void init()
	{
		TextView txtNascimento = (TextView)findViewById(R.id.txtNascimento);
		txtNascimento.setText(escala.getUltLog());
		
		TextView txtMatRM = (TextView)findViewById(R.id.txtMatriculaRM);
		txtMatRM.setText(escala.getMatRM());
		
		TextView txtMatOI = (TextView)findViewById(R.id.txtMatriculaOI);
		txtMatOI.setText(escala.getMatOI());
		
		TextView txtStatus = (TextView)findViewById(R.id.txtStatusAtual);
		try
		{
			// An empty reason jumps to the catch so that only the status is shown; a null reason
			// also ends there, through the exception from isEmpty.
			if(escala.getMot_des().isEmpty())
				throw new Exception();
			txtStatus.setText(escala.getStatus()+"-"+escala.getMot_des());
		}
		catch(Exception e)
		{
			txtStatus.setText(escala.getStatus());
		}
		
		TextView txtUltimoDR = (TextView)findViewById(R.id.txtUltimoDR);
		if(escala.getUltDR() != null)
		{
			// Keeps only the text before the first space; "N/A" is shown when there is no value.
			txtUltimoDR.setText(escala.getUltDR().split(" ")[0]);
		}
		else
		{
			txtUltimoDR.setText("N/A");
		}
		
		TextView txtTurno = (TextView)findViewById(R.id.txtTurno);
		txtTurno.setText(escala.getTurno());
		
		TextView txtNome = (TextView)findViewById(R.id.txtNome);
		// Names longer than 22 characters are cut to their first 21 plus "...", so a 30-character
		// name shows as 24 characters.
		if(escala.getNome() != null && escala.getNome().length()>22)
		{
			txtNome.setText(escala.getNome().substring(0, 21) + "...");
		}
		else
		{
			txtNome.setText(escala.getNome());
		}
	}
	/**
	 * Selects the spinner1 item equal to disp, using the adapter's position lookup for that
	 * string.
	 */
	public void setDisponibilidade(String disp)
	{
	    Spinner mSpinner = (Spinner) findViewById(R.id.spinner1);
	    ArrayAdapter myAdap = (ArrayAdapter) mSpinner.getAdapter();
	    int spinnerPosition = myAdap.getPosition(disp);
	    
	    mSpinner.setSelection(spinnerPosition);

	    mSpinner.getSelectedItem().toString();
	}
	
	/**
	 * Closes the shared progress dialog for any message it receives, whatever its content.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Util.fechaProgressDialog();
		};
	};

}
