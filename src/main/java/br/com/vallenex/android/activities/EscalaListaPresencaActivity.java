/*
 * Loads schedule entries and reasons from a web service into the shared EscalasMaxline store on a
 * background thread, then lists today's entries and lets the user confirm them by posting the
 * entries as JSON. Background threads never touch views. They post numbered messages to handler,
 * which runs on the main thread. The handler closes the progress dialog and then shows the list,
 * moves on to EscalaTecnicoActivity, or finishes with a toast. The store must be filled before
 * displayListView or onClick read it, and the load thread's message 1 gives that order.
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
import br.com.vallenex.android.escalamaxline.EscalasMaxline;
import br.com.vallenex.android.escalamaxline.ListaPresencaAdapter;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class EscalaListaPresencaActivity extends MaxlineActivity implements View.OnClickListener{
	
	/**
	 * Rebuilt on each message 1 by displayListView, and it holds its own copy of today's entries
	 * rather than the store's list.
	 */
	ListaPresencaAdapter dataAdapter = null;
	Button btnCancelar = null;
	Button btnConfirmar = null;
	/**
	 * SimpleDateFormat is not thread-safe, and this instance is used only from displayListView on
	 * the main thread.
	 */
	SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
	private EscalaTecnicoWebService etws = EscalaTecnicoWebService.getInstance();
	/**
	 * Holds the raw reply of SalvarPresenca. It is written and read only inside the save thread.
	 */
	String ret = "";
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeToMaxlineTitle(R.layout.escala_maxline, R.string.custom_title_tela_escala_tecnico);
        setContentView(R.layout.escala_maxline);
        
        btnCancelar = (Button) findViewById(R.id.cancel);
        btnCancelar.setOnClickListener(this);
        
        btnConfirmar = (Button) findViewById(R.id.done);
        btnConfirmar.setOnClickListener(this);
        
        // presencaFeita is not declared here, so the parent owns it. When it is already set on
        // entry, confirming is blocked before any data arrives.
        if (presencaFeita) {
        	btnConfirmar.setEnabled(false);
        }
        
        List<EscalaEntry> listaVazia = new ArrayList<EscalaEntry>();
        
        Util.progressDialog(this);
        // The network calls run off the UI thread. Results reach the screen only through handler
        // message 1, so the list is built after the shared EscalasMaxline store is refilled. A
        // failed load is message 10.
        new Thread(){
			public void run(){
				try {

					// The shared singleton is pointed at the "Escala_URL" property before each
					// batch of calls; the save thread does the same.
					etws.putParameters(getMaxlineProperty("Escala_URL"));

					// Clearing before inserting keeps entries from an earlier visit out of the
					// store; reasons are cleared the same way below.
					EscalasMaxline.GetInstance().limparLista();

					// false is also passed to obterMotivos and SalvarPresenca in this class, while
					// EscalaMaxlineActivity passes true to each.
					List<EscalaEntry> escalas = etws.obterEscalas(getUsuarioEscala().idFuncionario, false);

					EscalasMaxline.GetInstance().inserirLista(escalas);

					EscalasMaxline.GetInstance().limparListaMotivos();
					List<EscalaMotivo> motivos = etws.obterMotivos(false);
					EscalasMaxline.GetInstance().inserirListaMotivos(motivos);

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
		
		// Runs on the main thread right after the loader starts, not after it finishes, so this
		// call and the loader's calls on the store have no fixed order.
		EscalasMaxline.GetInstance().inserirLista(listaVazia);
    }// onCreate
	
	/**
	 * Message codes: 1 means data loaded, 2 opens EscalaTecnicoActivity and closes this screen,
	 * 3 means the save result was not confirmed, and 10 that loading failed. The handler is
	 * created with the activity on the main thread, so handleMessage runs there and may touch
	 * views.
	 */
	private Handler handler = new Handler() {
	     @Override 
	     public void handleMessage(Message message) {
	          
	    	 if (message.what == 1) {
	    		 Util.fechaProgressDialog();
	    		 displayListView();
	    		 // The first entry's flag stands for the whole list. An empty result closes the
	    		 // screen with a toast instead.
	    		 if (EscalasMaxline.GetInstance().getEscalas().size() > 0) {
		    		if (EscalasMaxline.GetInstance().getEscalas().get(0).isPresencaFeita()) {
		    			presencaFeita = true;
		    			Toast.makeText(getApplicationContext(), "A lista de presença já foi realizada anteriormente no PDA ou WEB.",Toast.LENGTH_LONG).show();
		    			// When mostrarPresenca is false, the screen stays up for 3000 ms so the
		    			// toast can be read, and then message 2 moves on. Both buttons are
		    			// disabled meanwhile, so the user cannot leave or confirm first.
		    			if (!mostrarPresenca) {
		    				btnConfirmar.setEnabled(false);
		    				btnCancelar.setEnabled(false);
		    				Message mess = new Message();
		    				mess.what = 2;
		    				handler.sendMessageDelayed(mess,  3000);
		    			}
		    		}
	    		 } else {
	    			 Toast.makeText(getApplicationContext(), "Supervisor não possui subordinados.",Toast.LENGTH_LONG).show();
	    			 finish();
	    		 }
	    	 } else if (message.what == 2) {
	    		// Reached from the delayed message after an earlier save is found, or from the
	    		// save thread when the reply parses to a nonzero number.
	    		Util.fechaProgressDialog();
	    		presencaFeita = true;
		        startActivity(new Intent(EscalaListaPresencaActivity.this, EscalaTecnicoActivity.class));
	    		finish();
	    	 } else if (message.what == 10) {
	    		 Util.fechaProgressDialog();
	    		 Toast.makeText(getApplicationContext(), "Aconteceu um erro ao obter as informações, verifique a conexão com a internet e tente novamente.",Toast.LENGTH_LONG).show();
	    		 finish();
	    	 } else if (message.what == 3) {
	    		 Util.fechaProgressDialog();
	    		 Toast.makeText(getApplicationContext(), "Pode ter acontecido um erro ao salvar a lista de presença, verifique e se necessário tente novamente.",Toast.LENGTH_LONG).show();
	    		 finish();
	    	 }
	     };
	};//handler
	
	private void displayListView() {
		
		// Today's date as day/month/four-digit year is the only argument to getEscalasData.
		String data = df.format(Calendar.getInstance().getTime());
		
		
		// Wrapping the result in a new ArrayList gives the adapter its own list, so the adapter
		// does not share the store's list object.
		dataAdapter = new ListaPresencaAdapter(this,
				R.layout.lista_presenca_custom_row, new ArrayList<EscalaEntry>(EscalasMaxline.GetInstance().getEscalasData(data))
		);
		
		ListView listView = (ListView) findViewById(R.id.listView1);
		
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
		
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				
				EscalaEntry tec = (EscalaEntry) parent.getItemAtPosition(pos);
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// A long press opens the dialer with the entry's terminal number filled in. It
				// does not place the call.
				intent.setData(Uri.parse("tel:"+tec.getTerminal()));
				startActivity(intent);

				// Returning false leaves the long press marked as not handled.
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
			if (EscalasMaxline.GetInstance().getEscalas().get(0).isPresencaFeita()) {
				Toast.makeText(getApplicationContext(), "A lista de presença já foi realizada anteriormente no PDA ou WEB.",Toast.LENGTH_LONG).show();
			} else {
								
				Util.progressDialog(this);
				new Thread(){
					public void run() {
						
						etws.putParameters(getMaxlineProperty("Escala_URL"));
						
						Gson gson = new Gson();
						// The entries to save are serialized twice, once for this log line and
						// once for the request.
						Log.i("json",gson.toJson(EscalasMaxline.GetInstance().getEscalasSalvar()));
						
						ret = EscalaTecnicoWebService.getInstance().SalvarPresenca(gson.toJson(EscalasMaxline.GetInstance().getEscalasSalvar()), false);

						int retn = 0;
						
						try{
							// A reply of ten or more characters counts as 0. Any parse error,
							// including the exception a null reply throws here, is swallowed and
							// leaves retn at 0. For example "12" gives 12 and message 2, while
							// "abc", "0" or an eleven-character reply give 0 and message 3.
							if (ret.length() < 10) {
								retn = Integer.parseInt(ret);
							} else {
								retn = 0;
							}
						} catch (Exception e) {

						}
						
						// Success needs a nonzero parsed number. Everything else is reported as a
						// possible failure, and the screen closes.
						if ((ret == null) || (ret.equals("")) || (ret.equals("0")) || (ret.isEmpty()) || (retn == 0)) {
							Bundle bundle = new Bundle();
							Message message = new Message();
							message.what = 3;
							message.setData(bundle);
							handler.sendMessage(message);
						} else {
							Bundle bundle = new Bundle();
							Message message = new Message();
							message.what = 2;
							message.setData(bundle);
							handler.sendMessage(message);
						}
						
					}// run
				}.start();
			}
		}
		
	}
}
