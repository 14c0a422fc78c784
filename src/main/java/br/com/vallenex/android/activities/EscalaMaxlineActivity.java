/*
 * Loads the signed-in user's schedule entries and reasons into the shared EscalasMaxlineLP store
 * on a background thread, then lists today's entries with a dialer on long press. The confirm
 * button is hidden, and only the back button shows. Background threads report to handler by
 * message code, and handler updates views on the main thread. After a save attempt, the screen
 * moves to EscalaMaxlineTecnicoActivity whether or not the save succeeded.
 */
package br.com.vallenex.android.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import br.com.vallenex.android.Util;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaMotivo;
import br.com.vallenex.android.escalamaxline.EscalaTecnicoWebService;
import br.com.vallenex.android.escalamaxline.EscalasMaxlineLP;
import br.com.vallenex.android.escalamaxline.ListaPresencaMaxlineAdapter;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EscalaMaxlineActivity extends MaxlineActivity implements View.OnClickListener{
	
	/**
	 * Rebuilt on each message 1 from a copy of today's entries.
	 */
	ListaPresencaMaxlineAdapter dataAdapter = null;
	Button btnCancelar = null;
	Button btnConfirmar = null;
	/**
	 * Used only on the main thread, from displayListView.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
	public static boolean second = false;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeToMaxlineTitle(R.layout.escala_maxline, R.string.custom_title_tela_escala_tecnico);
        setContentView(R.layout.escala_maxline);
        
        btnCancelar = (Button) findViewById(R.id.cancel);
        btnCancelar.setOnClickListener(this);
        
        btnConfirmar = (Button) findViewById(R.id.done);
        btnConfirmar.setOnClickListener(this);
        
        if (presencaFeita) {
        	btnConfirmar.setEnabled(false);
        }
        
        // The button is hidden as well as possibly disabled above; the handler's setEnabled calls
        // later change only its enabled state, not its visibility.
        btnConfirmar.setVisibility(View.GONE);
        // Swaps the cancel button's drawable to the bottom slot.
        btnCancelar.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.btn_voltar2);
        
        List<EscalaEntry> listaVazia = new ArrayList<EscalaEntry>();
        
        Util.progressDialog(this);
        
        new Thread(){
			public void run(){
				try {
					// The base address comes from getMaxlinePropertyRandom with two property
					// names, and the same call is made again before saving.
					etws.putParameters(getMaxlinePropertyRandom("Maxline_URL", "Maxline_URLEscala"));
					
					EscalasMaxlineLP.GetInstance().limparLista();
					EscalasMaxlineLP.GetInstance().limparListaMotivos();
					// true is also passed to obterMotivos and SalvarPresenca here, where
					// EscalaListaPresencaActivity passes false.
					List<EscalaEntry> escalas = etws.obterEscalas(getUsuario().getIdFuncionario(), true);
					EscalasMaxlineLP.GetInstance().inserirLista(escalas);
	
					List<EscalaMotivo> motivos = etws.obterMotivos(true);
					EscalasMaxlineLP.GetInstance().inserirListaMotivos(motivos);
					
					Bundle bundle = new Bundle();
					Message message = new Message();
					message.what = 1;
					message.setData(bundle);
					handler.sendMessage(message);
				} catch (Exception e) {
					Message message = new Message();
					message.what = 10;
					handler.sendMessage(message);
				}
			}
		}.start();
		
		// Runs on the main thread right after the loader starts, so it is not ordered with the
		// loader's calls on the store.
		EscalasMaxlineLP.GetInstance().inserirLista(listaVazia);
    }// onCreate
	
	/**
	 * Code 1 means data loaded, and 10 means loading failed. Any other code, including 2 from the
	 * save thread or the delayed timer, sets presencaFeita and opens EscalaMaxlineTecnicoActivity.
	 */
	private Handler handler = new Handler() {
	     @Override 
	     public void handleMessage(Message message) {
	          
	    	 if (message.what == 1) {
	    		 Util.fechaProgressDialog();
	    		 displayListView();
	    		 // The first entry's flag decides for the whole list.
	    		 if (EscalasMaxlineLP.GetInstance().getEscalas().size() > 0) {
		    		if (EscalasMaxlineLP.GetInstance().getEscalas().get(0).isPresencaFeita()) {
		    			presencaFeita = true;
		    			Toast.makeText(getApplicationContext(), "A lista de presença já foi realizada anteriormente no PDA ou WEB.",Toast.LENGTH_LONG).show();
			    		if (!mostrarPresenca) {
				    		btnConfirmar.setEnabled(false);
				    	 	btnCancelar.setEnabled(false);
							Message mess = new Message();
							mess.what = 2;
							handler.sendMessageDelayed(mess, 3000);
						}
		    		} else {
		    			// Unlike EscalaListaPresencaActivity, a not-yet-done list clears the
		    			// parent's flag and re-enables both buttons, undoing the disable in
		    			// onCreate.
		    			presencaFeita = false;
		    		  	btnConfirmar.setEnabled(true);
		    			btnCancelar.setEnabled(true);
		    		}
	    		 } else {
	    			 Toast.makeText(getApplicationContext(), "Supervisor não possui subordinados.",Toast.LENGTH_LONG).show();
	    			 finish();
	    		 }
	    	 } else if (message.what == 10) {
	    		 Util.fechaProgressDialog();
	    		 Toast.makeText(getApplicationContext(), "Aconteceu um erro ao obter as informações, verifique a conexão com a internet e tente novamente.",Toast.LENGTH_LONG).show();
	    		 finish();
	    	 } else {
	    		Util.fechaProgressDialog();
	    		presencaFeita = true;
		        startActivity(new Intent(EscalaMaxlineActivity.this, EscalaMaxlineTecnicoActivity.class));
	    		finish();
	    	 }
	     };
	};//handler
	
	private void displayListView() {
		
		String data = df.format(Calendar.getInstance().getTime());
		
		
		dataAdapter = new ListaPresencaMaxlineAdapter(this,
				R.layout.lista_presenca_custom_row, new ArrayList<EscalaEntry>(EscalasMaxlineLP.GetInstance().getEscalasData(data))
		);
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
		
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				// Each row is an EscalaEntry, and a long press dials its terminal number.
				EscalaEntry tec = (EscalaEntry) parent.getItemAtPosition(pos);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+tec.getTerminal()));
				startActivity(intent);

				return false;
			}
		});
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
			
		});

	}//displayListView

	@Override
	public void onClick(View v) {
		
		if (v.getId() == btnCancelar.getId() ) {
			finish();
		} else if (v.getId() == btnConfirmar.getId() ) {
			// Uses the same first-entry rule as the handler.
			if (EscalasMaxlineLP.GetInstance().getEscalas().get(0).isPresencaFeita()) {
				Toast.makeText(getApplicationContext(), "A lista de presença já foi realizada anteriormente no PDA ou WEB.",Toast.LENGTH_LONG).show();
			} else {
								
				Util.progressDialog(this);
				new Thread(){
					public void run() {
						
						etws.putParameters(getMaxlinePropertyRandom("Maxline_URL", "Maxline_URLEscala"));
						// Counts failed attempts. On success it jumps to 5 to leave the loop, so 3
						// after the loop means every attempt failed. For example fail, fail,
						// success gives 0, 1, 2, 5.
						int tentar = 0;
						
						while (tentar < 3) {
							try {
								Gson gson = new Gson();
								// The JSON is rebuilt from the store on each attempt.
								Log.i("json",gson.toJson(EscalasMaxlineLP.GetInstance().getEscalasSalvar()));
								
								EscalaTecnicoWebService.getInstance().SalvarPresenca(gson.toJson(EscalasMaxlineLP.GetInstance().getEscalasSalvar()), true);
								tentar = 5;
							} catch (Exception e) {
								tentar++;
							}
						}
						
						if (tentar == 3) {
							// Toasts must be shown from the UI thread
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(getApplicationContext(), "Falha ao salvar a lista de presença.",Toast.LENGTH_LONG).show();
								}
							});
						} else {
							
							// Runs only after a save call returned without an exception.
							EscalasMaxlineLP.GetInstance().marcarPresenca();
						}
						
						// Sent after failure too, so the screen always moves on once a save ends.
						Bundle bundle = new Bundle();
						Message message = new Message();
						message.what = 2;
						message.setData(bundle);
						handler.sendMessage(message);
						
					}// run
				}.start();
			}
		}
		
	}
}
