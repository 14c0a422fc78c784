/*
 * Shows the alarm list for the chosen area and products, reloading it from a web service when the
 * screen opens, on demand, after a product filter or an area change, and every 30 minutes. Each
 * reload runs getAlarmes on a background thread. That thread fills the alarmes field and posts
 * message 4 to the handler, which sorts and binds the list on the UI thread and closes the
 * progress dialog. Menu items sort by quantity or severity, and the sort mode and directions live
 * in static fields. The lifecycle methods set the alarm-screen-active flag in Parameters on start,
 * restart and resume, and clear it on pause, stop and destroy.
 */
package br.com.vallenex.android.activities;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.vallenex.android.AlarmeC;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Produto;
import br.com.vallenex.android.ProdutoAdapter;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmAdapter;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.kobjects.base64.Base64;

/**
 * Also serves as the alarm list's item click listener and as a click listener that opens the area
 * picker.
 */
public class Alarmes extends MaxlineActivity implements AdapterView.OnItemClickListener, View.OnClickListener {


	
	private static final String TAG = "Alarmes";
	/**
	 * CRESCENTE and DECRESCENTE are directions for ordenarLista; SEVERIDADE and QUANTIDADE are
	 * sort modes and also the menu item ids, so onMenuItemSelected switches on them directly.
	 */
	private static final int CRESCENTE = 1;
	private static final int DECRESCENTE = 2;
	private static final int SEVERIDADE = 3;
	private static final int QUANTIDADE = 4;
	/**
	 * Static, so the sort mode carries over to later instances of this screen. Each load sorts in
	 * the mode's first direction and sets the directions back to CRESCENTE.
	 */
	private static int MODO_ATUAL = QUANTIDADE;

	/**
	 * Direction last applied by the quantity sort; another quantity tap while in quantity mode
	 * flips it.
	 */
	private static int ULTIMA_ORDENACAO = CRESCENTE;
	/**
	 * Direction of the severity list, flipped by each severity tap made while already in severity
	 * mode.
	 */
	private static int ULTIMA_ORDENACAO_SEV = CRESCENTE;
	/**
	 * Menu item ids for reload and for the product filter dialog.
	 */
	private static final int ATUALIZAR = 1000;
	private static final int FILTRAR_PRODUTO = 1001;
	private static boolean primeiraChamada = true;
	
	private List<Alarm> alarmes;
	private ProdutoAdapter dataAdapter = null;
	private ListView lstAlarmes;
	
	/**
	 * Reload period in seconds: 1800 * 1000 = 1,800,000 ms, so the list reloads every 30 minutes.
	 */
	private int tempoRefresh = 1800;
	/**
	 * Current refresh timer; RemindTask replaces it on each run and onDestroy cancels it.
	 */
	private Timer timer;
	Dialog dialog;
	Context ctx;
	ArrayList<Produto> list_bkp;
	/**
	 * Product check states taken when the filter dialog opens; Cancel writes them back into
	 * Produtos.
	 */
	boolean[] bkp;
	ProgressDialog p;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		ctx = this;
		changeToMaxlineAreaTitle(R.layout.alarmes,R.string.custom_title_tela_alarmes);

		lstAlarmes = (ListView) findViewById(R.id.lstAlarmes);
		iniciarDados();
		timer = new Timer();
		// The first timed reload fires 30 minutes after creation, and RemindTask re-arms itself
		// from then on.
		timer.schedule(new RemindTask(), tempoRefresh * 1000);
	}

	/**
	 * Runs on the UI thread from message 4 after each load. Before binding, it applies the current
	 * mode's first direction: quantity descending or severity ascending.
	 */
	private void setAdapter(){
		ordenarLista(CRESCENTE, alarmes, MODO_ATUAL);
		// The list is now in the mode's first direction, so the next tap of the same sort turns it
		// around.
		ULTIMA_ORDENACAO = ULTIMA_ORDENACAO_SEV = CRESCENTE;
		lstAlarmes.setAdapter( new AlarmAdapter( this, alarmes));
		lstAlarmes.setOnItemClickListener(this);
	}
	
	/**
	 * Starts one reload: refreshes the parameters, marks the screen active and begins the
	 * background fetch. Message 3 and any unknown message code end up here.
	 */
	private void iniciarDados() {
		getParameters();
		Parameters.setTelaAlarmesAtiva( true );
		getAlarmesThread();
	}

	/**
	 * Sorts lista in place, then rebinds the list view to the alarmes field, so callers pass that
	 * field. CRESCENTE means the mode's first direction: larger counts first for QUANTIDADE,
	 * ascending severity for any other mode. Any other ordem sorts by count ascending, whatever
	 * the mode. Example: counts 3, 7, 5 give 7, 5, 3 with CRESCENTE and 3, 5, 7 otherwise.
	 */
	public void ordenarLista(final int ordem, List<Alarm> lista, final int modoAtual) {

		if (ordem == CRESCENTE) {
			Collections.sort(lista, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Alarm a1 = (Alarm) lhs;
					Alarm a2 = (Alarm) rhs;

					if (modoAtual == QUANTIDADE) {
						return a1.getQtd() < a2.getQtd() ? 1
								: a1.getQtd() > a2.getQtd() ? -1 : 0;
					}else{
						return a1.getSeveridade() < a2.getSeveridade() ? -1
								: a1.getSeveridade() > a2.getSeveridade() ? 1 : 0;
					}
				}
			});
		} else {
			Collections.sort(lista, new Comparator() {
				@Override
				public int compare(Object lhs, Object rhs) {
					Alarm a1 = (Alarm) lhs;
					Alarm a2 = (Alarm) rhs;
					return a1.getQtd() < a2.getQtd() ? -1
							: a1.getQtd() > a2.getQtd() ? 1 : 0;
				}
			});
		}

		lstAlarmes.setAdapter(new AlarmAdapter(this, alarmes));

	}

	@Override
	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		Object o = lstAlarmes.getItemAtPosition(position);
		Alarm selecionado = (Alarm) o;
		Log.i(TAG, selecionado.getDesc());
		Bundle params = new Bundle();
		params.putSerializable("alarme", selecionado);

		Intent it = new Intent(this, AlarmeLista.class);
		it.putExtras(params);
		
		startActivity(it);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, QUANTIDADE, 3, "Por Quantidade").setIcon(R.drawable.menu_item_quantidade);
		menu.add(0, SEVERIDADE, 2, "Por Gravidade").setIcon(R.drawable.menu_item_severidade);	
		menu.add(1, ATUALIZAR, 1, "Atualizar").setIcon(R.drawable.menu_item_atualizar);
		menu.add(1, FILTRAR_PRODUTO, 2, "Produto").setIcon(R.drawable.menu_item_produto);

		return true;
	}

	/**
	 * Opens a product filter dialog that cannot be cancelled and that edits the shared Produtos
	 * check states. OK posts message 3 after 200 ms, so the reload sends the newly checked product
	 * ids; Cancel restores the states saved in bkp. Either button dismisses the dialog.
	 */
	private void displayListView() {
		 
		List<Produto> list = new ArrayList<Produto>();
		list =  Produtos.GetInstance().getLista();
		
		bkp = Produtos.GetInstance().getChecked();
		
		dialog = new Dialog(this);

		dialog.setContentView(R.layout.view_produtos);
		dialog.setTitle("Filtro de Produtos");
		dialog.setCancelable(false);
		
		dataAdapter = new ProdutoAdapter(this, R.layout.producao_custom_row, (ArrayList<Produto>) list);	

		ListView listView = (ListView) dialog.findViewById(R.id.lstProdutos);
		// Assign adapter to ListView
		listView.setAdapter(dataAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			   Produto produto = (Produto) parent.getItemAtPosition(position);
		}});

		Button bt = (Button) dialog.findViewById(R.id.okButton);

		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Message m = new Message();
				m.what = 3;
				handler.sendMessageDelayed(m, 200);
				dialog.dismiss();

			}
		});
		
		Button nbt = (Button) dialog.findViewById(R.id.nokButton);

		nbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				Produtos.GetInstance().setChecked(bkp);	
				dialog.dismiss();

			}
		});
 
		dialog.show();
 
	}

	/**
	 * Created on the activity's thread, so messages posted from the fetch thread and the timer
	 * thread run on the UI thread. 3 reloads, 4 binds the loaded list and closes the progress
	 * dialog, 5 shows the failure message, and any other code reloads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			
			if (m.what == 3) {

				iniciarDados();

			} else if (m.what == 4){
				
				setAdapter();
				Util.fechaProgressDialog();
				
			} else if (m.what == 5) {
				
				showMessage("Falha", "Aconteceu uma falha ao buscar os alarmes. Verifique a conexão com a internet e tente novamente.", 1, true, "", 5000);
				
			} else {

				iniciarDados();

			}
		}};

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		boolean ok = true;

		switch (item.getItemId()) {
		case QUANTIDADE:
			if (MODO_ATUAL == QUANTIDADE){
				
				if (ULTIMA_ORDENACAO == CRESCENTE){
					ordenarLista(DECRESCENTE, alarmes, QUANTIDADE);
					ULTIMA_ORDENACAO = DECRESCENTE;
				}else{
					ordenarLista(CRESCENTE, alarmes, QUANTIDADE);
					ULTIMA_ORDENACAO = CRESCENTE;
				}
				
			}else if (MODO_ATUAL == SEVERIDADE){
				
				ordenarLista(CRESCENTE, alarmes, QUANTIDADE);
				ULTIMA_ORDENACAO = CRESCENTE;				
			}
			MODO_ATUAL = QUANTIDADE;
			
			break;

		case SEVERIDADE:
			
			if (MODO_ATUAL == SEVERIDADE){
				
				if (ULTIMA_ORDENACAO_SEV == CRESCENTE){
					Collections.reverse(alarmes);
					lstAlarmes.setAdapter(new AlarmAdapter(this, alarmes));
					ULTIMA_ORDENACAO_SEV = DECRESCENTE;
				}else{
					Collections.reverse(alarmes);
					lstAlarmes.setAdapter(new AlarmAdapter(this, alarmes));
					ULTIMA_ORDENACAO_SEV = CRESCENTE;
				}			
			}else if (MODO_ATUAL == QUANTIDADE){
				
				ordenarLista(CRESCENTE, alarmes, SEVERIDADE);
				ULTIMA_ORDENACAO_SEV = CRESCENTE;				
			}

			MODO_ATUAL = SEVERIDADE;
			
			break;
			
		case ATUALIZAR:
						
			Message m = new Message();// força no Handler  as variáveis definidas
			m.what=3;
			handler.sendMessageDelayed(m, 200);
			
			break;	
			
		case FILTRAR_PRODUTO:

			displayListView();
			
			break;
			
		default:
			ok = false;
		}

		return ok;
	}
	
	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, Area.class));
				
	}


	@Override
	protected void onStart(){
		super.onStart();
		Parameters.setTelaAlarmesAtiva( true );
	}
	
	@Override
	protected void onRestart(){ 
		super.onRestart();
		Parameters.setTelaAlarmesAtiva( true );
	}
	
	@Override
	protected void onResume(){
		super.onResume();

		Parameters.setTelaAlarmesAtiva( true );
		
		if ( Parameters.isAreaSelecionada() ) {
			Log.i( TAG, "Chamou" );
			Parameters.setAreaSelecionada( !Parameters.isAreaSelecionada() );				
			Message m = new Message();
			m.what=3;
			handler.sendMessageDelayed(m, 300);

		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Parameters.setTelaAlarmesAtiva( false );
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Parameters.setTelaAlarmesAtiva( false );
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Parameters.setTelaAlarmesAtiva( false );
		timer.cancel();
		handler.removeCallbacksAndMessages(null);
	}
	
	class RemindTask extends TimerTask {
		/**
		 * Runs on the timer thread: cancels the spent timer, arms a new one for the next 30
		 * minutes, and hands the reload to the UI thread as message 3.
		 */
		public void run() {
			timer.cancel();
			timer = new Timer();
			timer.schedule(new RemindTask(), tempoRefresh*1000);					
			Message m = new Message();// força no Handler  as variáveis definidas
			m.what=3;
			handler.sendMessageDelayed(m, 200);
		}
	}
	
	/**
	 * Shows the progress dialog on the calling thread, then fetches on a new thread; message 4
	 * from getAlarmes closes the dialog.
	 */
	protected void getAlarmesThread() {

		Util.progressDialog(this);
		
		new Thread() {
			public void run() {

				getAlarmes();
			};
		}.start();
	}
	
	/**
	 * Runs off the UI thread and makes at most two calls. On success tentar is set to 5 to leave
	 * the loop, so afterwards it is 5 on success and 2 when both attempts failed. Message 4 is
	 * always posted at the end, so the progress dialog closes and the list is bound, empty on
	 * failure.
	 */
	public void getAlarmes() {

		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<AlarmeC> list = new ArrayList<AlarmeC>();
		
		String url = getMaxlineProperties().getProperty( "Maxline_URL3" );

		
		int tentar = 0;

		while (tentar < 2) {
			
			try {

				
				String sGson = Util.trataRetorno(http.callSingle(
					url,
					"GetAlarmes",
					"id_supervisor;" + (((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario() == 0 ? 0 : ((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario() ),
					"id_hierarquia;" + Parameters.getInstance().getId_hierarquia(), 
					"id_usuario;" + ((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(), 
					"hashPassword;" + Parameters.getInstance().getHashPassword(),
					"produtos; " + Produtos.GetInstance().getCheckedIds(), 
					"tipo_hierarquia; 1"
				));
				
				
				// A network error text in the reply counts as a failed attempt.
				if( sGson.contains("Erro_rede:::") ) {
					throw new Exception();
				}

				try {
					// The reply is Base64 of compressed JSON; if decompression throws IOException,
					// the raw text goes on to the JSON parser.
					sGson = Util.decompress(Base64.decode(sGson));
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();

				JsonArray array = parser.parse(sGson).getAsJsonArray();
				AlarmeC aldefeito = null;
				for (int i = 0; i < array.size(); i++) {
					aldefeito = gson.fromJson(array.get(i), AlarmeC.class);
					list.add(aldefeito);
				}
				tentar = 5;
				
			} catch (Exception e) {
				tentar++;
				// The rows of a failed attempt go, so the next attempt does not add them twice.
				list.clear();
			}
		}

		try{
			
			if (tentar != 2){
				
				List<Alarm> retorno = new ArrayList<Alarm>();
				AlarmeC cabecalho ;
				AlarmeC detalhe ;
				Alarm a ;
				AlarmDetail ad;
				
				// The server list is flat: each header row is followed by exactly getQty() detail
				// rows, which the inner loop consumes by advancing j. Example: rows H(qty 2), D,
				// D, H(qty 0) give two alarms, the first with two details. Too few rows make
				// list.get throw, and the outer catch turns that into an empty list and the
				// failure message.
				for(int j = 0; j<list.size(); j++){
	
					cabecalho = list.get(j);//o primeiro é o cabeçalho o resto são detalhes dele
	
					a = new Alarm();
					
					a.setDesc(cabecalho.getDsc());
					a.setQtd(cabecalho.getQty());
					a.setSeveridade(cabecalho.getSev());
					a.setTempoMaximo(cabecalho.getEnd());
					a.setTempoMedio(cabecalho.getPro());
					a.setTempoMinimo(cabecalho.getBeg());
					a.setTipoIcone(cabecalho.getType());
							
					for(int i=0; i < a.getQtd(); i++) {
						j++;
						detalhe = list.get(j);
						ad = new AlarmDetail();
						
						// When the text before the first hyphen of the description is TEC, the
						// detail's BA field is left unset.
						if (a.getDesc().split("-")[0].equals("TEC")) {
						} else {
							ad.setBa(detalhe.getSOTm());
						}
						
						ad.setId((int) detalhe.getId());
						ad.setTecnico(detalhe.getName());
						ad.setTempo(detalhe.getEnd());
						ad.setTempoBgn(detalhe.getBeg());
						ad.setTpOs(detalhe.getSOTp());
						ad.setTerminal(detalhe.getTerm());
						// Each detail overwrites the alarm's icon type, so when an alarm has any
						// detail, the last detail's type replaces the header's.
						a.setTipoIcone(detalhe.getType());
		
						a.getListaAlarmes().add(ad);
	
					}
		
					retorno.add(a);// adiciono o cabeçalho(alarme)
				}

				alarmes = retorno;//preenchendo a lista final que veio do servidor
			} else {
				
				// After both attempts fail, the failure message comes 500 ms later, once message 4
				// below has bound the empty list.
				alarmes = new ArrayList<Alarm>();
				Message m = new Message();// força no Handler  as variáveis definidas
				m.what=5;
				handler.sendMessageDelayed(m, 500);
				
			}
			
		} catch (Exception e) {
			
			alarmes = new ArrayList<Alarm>();
			Message m = new Message();// força no Handler  as variáveis definidas
			m.what=5;
			handler.sendMessageDelayed(m, 500);
			
		}
		
		Message m = new Message();// força no Handler  as variáveis definidas
		m.what=4;
		handler.sendMessage(m);
		
	}
}
