/*
 * Shows one alarm's header details and the list of actions recorded for it, with the list fetched
 * from a web service on a background thread. onCreate reads the alarm and its detail from the
 * intent extras and fills the header views. onResume, when the static recarregar flag is set,
 * starts a thread that runs buscarData, and the handler shows the rows when message 333 arrives.
 * Menu items and taps on the technician name or BA run ProgressAlarmeAcoesLista, which builds
 * intentAcoes or intentBa in the background and starts that screen in onPostExecute. lista,
 * intentAcoes and intentBa are written by background work and read on the UI thread.
 */
package br.com.vallenex.android.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.Acao;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmAcoesAdapter;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.AlarmActionsEx;
import br.com.vallenex.android.producao.ProducaoBaDispositivos;
import br.com.vallenex.android.producao.ProducaoWebservice;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.tecnicos.TecnicoWebservice;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class AlarmeListaAcoes extends MaxlineActivity implements OnClickListener{
	
	private static final String TAG = "AlarmeListaAcoes";
	private Alarm alarme;
	private AlarmDetail alarmeDetail;
	private ImageView imgIconeAlarme,imgCall;
	private TextView txtNomeAlarme,txtTempoBeg,txtTempoEnd,
	txtNomeTecnico,txtBaType,txtBa;
	private ListView lstAlarmeAcoes;
	private static final int ENVIAR_SMS = 1;
	private static final int ACAO = 2;
	private static final int DESLIGAR = 3;
	private static final int CALL = 4;
	private Intent intentAcoes,intentBa;
	public static final int ASYNC_ENVIAR_SMS = 100;
	public static final int ASYNC_ACAO = 102;
	public static final int ASYNC_DESLIGAR = 101;
	public static final int ASYNC_BA = 103;
	/**
	 * Static, so it is shared by every instance. onCreate sets it and onResume clears it before
	 * loading, so a later resume reloads only if something sets it to true again.
	 */
	public static boolean recarregar = true;
	
	
	/**
	 * Replaced as a whole by buscarData or the failure path in onResume. The handler and the
	 * chamarTela methods read whatever the last finished load left here.
	 */
	List<AlarmActionsEx> lista = new ArrayList<AlarmActionsEx>();
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		recarregar = true;
		changeToMaxlineAreaTitle(R.layout.alarm_lista_acoes, R.string.custom_title_tela_alarmes_lista_acoes);
		Intent it = getIntent();
		if(it != null){
			// Both extras must be present for the header to be built. Otherwise the views are
			// neither looked up nor filled.
			alarme = (Alarm) it.getExtras().getSerializable("alarme");
			alarmeDetail = (AlarmDetail) it.getExtras().getSerializable("alarmDetail");
		}
		if(alarme != null && alarmeDetail != null){
			instanciarViews();
			montarViews();
		}
	}
	
	private void instanciarViews(){
		imgIconeAlarme = (ImageView) findViewById(R.id.imgIconeAlarmeListaAcoes);
		txtNomeAlarme = (TextView) findViewById(R.id.txtNomeAlarme);
		txtTempoBeg = (TextView) findViewById(R.id.tempoMinimoListaAcoes);
		txtTempoEnd = (TextView) findViewById(R.id.tempoMaximoListaAcoes);
		txtNomeTecnico = (TextView) findViewById(R.id.txtNomeTecnicoListaAcoes);
		txtBaType = (TextView) findViewById(R.id.txtBaType);
		txtBa = (TextView) findViewById(R.id.txtBaListaAcoes);
		lstAlarmeAcoes = (ListView) findViewById(R.id.lstAcoesAlarme);
		imgCall = (ImageView) findViewById(R.id.imgLigar);
	}
	
	private void montarViews(){
		// Only the exact value "B" picks the B icon; any other value gets the other icon.
		if(alarme.getTipoIcone().equals("B")){
			imgIconeAlarme.setImageDrawable(getResources().getDrawable(R.drawable.alarmetipebsmall));
		}else{
			imgIconeAlarme.setImageDrawable(getResources().getDrawable(R.drawable.alarmtipetsmall));
		}
		txtNomeAlarme.setText(alarme.getDesc());
		txtTempoBeg.setText(alarmeDetail.getTempoBgn());
		txtTempoEnd.setText("( "+alarmeDetail.getTempo()+" )");
		txtTempoEnd.setTextColor(Color.parseColor(getMaxlineProperty("CorTextoAlerta")));
		// Keeps the text before the first hyphen, cut to 16 characters. For example, "JOAO DA
		// SILVA SANTOS-123" shows as "JOAO DA SILVA SA". chamarTelaTecnico later matches
		// technicians against this shortened text.
		String tec = alarmeDetail.getTecnico().split("-")[0];
		if(tec.length()>16){
			txtNomeTecnico.setText(tec.substring(0, 16));
		}else{
			txtNomeTecnico.setText(tec);
		}
		//TextView de técnico sublinhada
		txtNomeTecnico.setOnClickListener(this);
        // ORing the underline flag into the current flags keeps any paint flags already set.
        txtNomeTecnico.setPaintFlags(txtNomeTecnico.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        
		txtBaType.setText(alarmeDetail.getTpOs());
		txtBa.setText(alarmeDetail.getBa());
		txtBa.setTextColor(Color.parseColor(getMaxlineProperty("CorTextoAlerta")));
		//TextView de BA sublinhada
		txtBa.setOnClickListener(this);
		txtBa.setPaintFlags(txtBa.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		
		// ACTION_DIAL opens the dialer with the terminal number filled in but does not place the
		// call. The CALL menu item does the same.
		imgCall.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:"+alarmeDetail.getTerminal()));
				startActivity(intent);
			}
		});
	}

	/**
	 * The handler is created during construction on the UI thread, so handleMessage runs there and
	 * may touch views. Code 333 ends a load, 10 reports a failed load and 11 reports a failed
	 * technician lookup.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 333){
				// With an empty list the adapter is left as it was, so rows from an earlier load
				// stay on screen.
				if(lista.size() > 0 ){
					Log.i(TAG,"Lista de ações gerada com "+lista.size()+"");
					lstAlarmeAcoes.setAdapter(new AlarmAcoesAdapter(AlarmeListaAcoes.this,lista));
				}
				Util.fechaProgressDialog();
			}else if(msg.what == 10){
				showMessage("Falha", 
						"Aconteceu uma falha ao buscar as ações feitas para este alarme.", 1,
						false, "", 0);
			}else if(msg.what == 11){
				showMessage("Falha", 
						"Aconteceu um erro ao executar a acao.", 1,
						false, "", 0);
			}
		};
	};
	
	/**
	 * Asks the GetAlarmeAcao service for the alarm's actions, passing the alarm id, user id and
	 * password hash, and parses the reply as a JSON array of Acao. It then rebuilds lista as
	 * AlarmActionsEx rows with HH:mm times. Throws if all three attempts fail.
	 */
	public void buscarData()throws Exception{
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Acao> list = new ArrayList<Acao>(); 
		boolean success = false;
		int tentar = 0;
		// Stops at the first success or after the third failure. A reply holding the network-error
		// marker counts as a failure just like a parse error.
		while(!success && tentar < 3){
			try {
				
				String metodo = "GetAlarmeAcao";
				
				String sGson = Util.trataRetorno(
									http.callSingle(getMaxlineProperty("Maxline_URL3"), 
													metodo, 
													"id_alarme;"+alarmeDetail.getId(), 
													"id_usuario;"+((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(), 
													"hashPassword;"+Parameters.getInstance().getHashPassword())
								  );
				
				if(sGson.contains("Erro_rede:::"))
					throw new Exception();
				
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(sGson).getAsJsonArray();
				Acao acao;
				for (int i = 0; i < array.size(); i++) {
					acao = gson.fromJson(array.get(i), Acao.class);
					list.add(acao);
				}
				success = true;
			} catch (Exception e) {
				tentar++;
				// The rows of a failed attempt go, so the next attempt does not add them twice.
				list.clear();
			}						
		}
		// tentar reaches 3 only when all three attempts failed. A success on the third try leaves
		// it at 2.
		if(tentar == 3)
			throw new Exception();
		// SimpleDateFormat.parse reads from the start and ignores trailing text. So a stamp "X
		// 08:30:15" gives "08:30:15" from tratarData and is shown as "08:30".
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm"); 
		// The list is replaced only after a successful fetch, so a failed fetch never half-clears
		// it; the new one is filled apart, as the adapter on screen keeps the old one until 333.
		lista = new ArrayList<AlarmActionsEx>();
		for(Acao acao : list){
			AlarmActionsEx acaoEx = new AlarmActionsEx();
			String data = tratarData(acao.getDt());
			try {
				acaoEx.setData(sdf.format(sdf.parse(data)));
			} catch (Exception e) {
				// A time that cannot be parsed is shown as "00:00" instead of dropping the row.
				acaoEx.setData("00:00");
			}
			acaoEx.setDsc(acao.getCom());
			acaoEx.setId(acao.getId()+"");
			acaoEx.setType(acao.getIdT()+"");
			acaoEx.setTypeName(acao.getSig());
			lista.add(acaoEx);
		}
	}
	
	/**
	 * Returns the second space-separated token. A value with no space, or null, makes the lookup
	 * throw, so the default "00:00" is returned.
	 */
	private String tratarData(String data){
		String s = "00:00";
		try {
			s = data.split(" ")[1];
		} catch (Exception e) {
		}
		return s;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) { 
		super.onCreateOptionsMenu(menu);
		// Users whose company is exactly "RM" get no SMS item; the other three items always
		// appear.
		if(!getUsuario().getEmpresa().equals("RM"))
			menu.add(0, ENVIAR_SMS, 1, "Enviar SMS").setIcon(R.drawable.menu_item_enviar_sms);
		menu.add(0, ACAO, 2, "Ação").setIcon(R.drawable.menu_item_acao);
		menu.add(0, DESLIGAR, 3, "Desligar").setIcon(R.drawable.menu_item_desligar);
		menu.add(0, CALL, 4, "Ligar").setIcon(R.drawable.menu_item_ligar);
		return true;
	}
	
	@Override
	public boolean onMenuItemSelected(int id, MenuItem item) {
		// A fresh intent is made on every selection. The task's chamarTela method adds extras to
		// it, and onPostExecute starts it for codes 100 to 102.
		intentAcoes = new Intent(AlarmeListaAcoes.this,AlarmeAcaoEscolhida.class);
		boolean resposta = true;
		switch (item.getItemId()) {
		case ENVIAR_SMS:
			new ProgressAlarmeAcoesLista().execute(ASYNC_ENVIAR_SMS);
			break;
		case ACAO:
			new ProgressAlarmeAcoesLista().execute(ASYNC_ACAO);
			break;
		case DESLIGAR:
			new ProgressAlarmeAcoesLista().execute(ASYNC_DESLIGAR);
			break;
		case CALL:
			Intent intent = new Intent(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:"+alarmeDetail.getTerminal()));
			startActivity(intent);
			break;
		default:
			resposta = false;
			break;
		}
		return resposta;
	}
	
	/**
	 * Marks the target screen with acao 2 and passes the alarm, its detail and the descriptions of
	 * the actions now in lista. The array is empty if the last load failed.
	 */
	public void chamarTelaEnviarSms(){
		intentAcoes.putExtra("acao", 2);
		Bundle params = new Bundle();
		params.putSerializable("alarme", alarme);
		params.putSerializable("alarmDetail", alarmeDetail);
		String[] ids = new String[lista.size()];
		for(int i = 0;i < ids.length ; i++){
			ids[i] = lista.get(i).getDsc();
		}
		params.putStringArray("lista",ids);
		intentAcoes.putExtras(params);
	}
	
	/**
	 * Same extras as the SMS variant, but with acao 1.
	 */
	public void chamarTelaEnviarAcao(){
		intentAcoes.putExtra("acao", 1);
		Bundle params = new Bundle();
		params.putSerializable("alarme", alarme);
		params.putSerializable("alarmDetail", alarmeDetail);
		String[] ids = new String[lista.size()];
		for(int i = 0;i < ids.length ; i++){
			ids[i] = lista.get(i).getDsc();
		}
		params.putStringArray("lista",ids);
		intentAcoes.putExtras(params);
	}

	/**
	 * Same extras as the SMS variant, but with acao 3.
	 */
	public void chamarTelaEnviarDesligar(){
		intentAcoes.putExtra("acao", 3);
		Bundle params = new Bundle();
		params.putSerializable("alarme", alarme);
		params.putSerializable("alarmDetail", alarmeDetail);
		String[] ids = new String[lista.size()];
		for(int i = 0;i < ids.length ; i++){
			ids[i] = lista.get(i).getDsc();
		}
		params.putStringArray("lista",ids);
		intentAcoes.putExtras(params);
	}

	@Override
	public void onClick(View v) {
		// 1666 is the task code for the technician lookup; ASYNC_BA runs the BA lookup.
		if(v.getId() == txtNomeTecnico.getId())
			new ProgressAlarmeAcoesLista().execute(1666);
		else if(v.getId() == txtBa.getId())
			new ProgressAlarmeAcoesLista().execute(ASYNC_BA);
	}
	
	/**
	 * Configures TecnicoWebservice with the properties, refresh interval, URL, user code, password
	 * hash and area code, then fetches the technician list. A false result from putParameters2
	 * throws, which the task reports as message 11.
	 */
	public void chamarTelaTecnico()throws Exception{
		intentBa = null;
		boolean success = TecnicoWebservice.getInstance().putParameters2(
				AlarmeListaAcoes.this,
				getMaxlineProperties(), Integer.parseInt(getMaxlineProperty("RefreshAutomatico")),
				getMaxlineProperty("Maxline_URL3"), 
				"Code;"+getParameters().getUser(), 
				"HashPassword;"+getParameters().getHashPassword(),
				"AreaCode;"+getParameters().getCodArea());
    	if (success){
    		
    		Object obj = TecnicoWebservice.getInstance().obterTecnicos();
			
    		// A String result is an error text handled by TratarErroConexao. intentBa then stays
    		// null and the task only closes the dialog.
    		if(obj instanceof String)
			    TratarErroConexao.realizarTratamento((String)obj, 
						 							 this.getMaxlineProperties(),
													 this);
    		else{ 
    				List<Tecnico> list = (List<Tecnico>) obj;
		    		Log.i(TAG, "LISTA DE TÉCNICOS : "+list.size()+"");
		    		for(Tecnico t : list){
		    			// The loop does not stop at a match, so the last technician whose name
		    			// contains the shown text wins. With no match, intentBa stays null.
		    			if(t.getNome().split(" - ")[0].contains(txtNomeTecnico.getText().toString().split(" - ")[0])){
		    				Bundle params = new Bundle();
		    				params.putSerializable("tecnico", t);
		    				intentBa = new Intent(AlarmeListaAcoes.this,TecnicoDetalheActivity.class);
		    				intentBa.putExtras(params);
		    			}
		    		}
		    	}
    		}else{
    			throw new Exception();
    		}
	}
	
	public void chamarTelaBaDetalhe(){
		intentBa = null;
		Bundle params = new Bundle();
		// Sets up the service and fetches the BA whose code is shown in txtBa.
		ProducaoWebservice.getInstance().putParameters(AlarmeListaAcoes.this, getMaxlineProperty("Maxline_URL3"), Integer.toString(0));
		
		Object obj  = ProducaoWebservice.getInstance().obterBaIndividual(txtBa.getText().toString());
		
		// A String result is an error text and null means no BA matched. Only a
		// ProducaoBaDispositivos result builds the detail intent.
		if(obj instanceof String)
		    TratarErroConexao.realizarTratamento((String)obj, this.getMaxlineProperties(), this);
		else if(obj != null){ProducaoBaDispositivos ba = (ProducaoBaDispositivos) obj;
    		params.putSerializable("ba", ba);
    		intentBa = new Intent(AlarmeListaAcoes.this, ProducaoDetalhe.class);
    		intentBa.putExtras(params);
		}
	}
	
	/**
	 * Prepara em segundo plano a tela escolhida e a abre ao terminar
	 */
	public class ProgressAlarmeAcoesLista extends AsyncTask<Integer, Void, Void>{
		private ProgressDialog progressDialog;
		/**
		 * Tells onPostExecute what to do: 100 to 102 start intentAcoes, 103 starts intentBa, and
		 * 777 only closes the dialog.
		 */
		private int mensagem;

		@Override
		protected void onPreExecute() {
			// This shared progress dialog is closed through Util.fechaProgressDialog in
			// onPostExecute or onCancelled.
			Util.progressDialog(AlarmeListaAcoes.this);
		}
		
		@Override
		protected Void doInBackground(Integer... params) {
			try {
				if(params[0] == ASYNC_ENVIAR_SMS){
					mensagem = ASYNC_ENVIAR_SMS;
					chamarTelaEnviarSms();
				}else if(params[0] == ASYNC_ACAO){
					mensagem = ASYNC_ACAO;
					chamarTelaEnviarAcao();
				}else if(params[0] == ASYNC_DESLIGAR){
					mensagem = ASYNC_DESLIGAR;
					chamarTelaEnviarDesligar();
				}else if(params[0] == ASYNC_BA){
					chamarTelaBaDetalhe();
					// A null intentBa means an error text or no matching BA, so nothing is
					// started.
					mensagem = (intentBa == null) ? 777 : ASYNC_BA;
				}else if(params[0] == 1666){
					// A technician lookup failure is reported through message 11. Code 777 tells
					// onPostExecute to only close the dialog, as it does when no screen was built.
					try{
						chamarTelaTecnico();
						mensagem = (intentBa == null) ? 777 : ASYNC_BA;
					}catch(Exception e){
						Message msg = new Message();
						msg.what = 11;
						handler.sendMessage(msg);
						mensagem = 777;
					}
				}
			} catch (Exception e) {
				cancel(true);
			}
			return null;
		}
		@Override
		protected void onCancelled() {
			// A failed lookup cancels the task, which skips onPostExecute, so the dialog closes here.
			Util.fechaProgressDialog();
		}
		@Override
		protected void onPostExecute(Void result) {
			// The dialog is closed right after the new screen is started.
			if(mensagem == ASYNC_BA || mensagem == 1666){
				startActivity(intentBa);
				Util.fechaProgressDialog();
			}else if(mensagem == 777)
				Util.fechaProgressDialog();
			else{
				// Codes 100 to 102 land here, with intentAcoes already holding the extras set by
				// the chamarTela method.
				startActivity(intentAcoes);
				Util.fechaProgressDialog();
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag before the thread starts keeps a second resume from starting another
		// load.
		if(recarregar){
			recarregar = false;
			Util.progressDialog(AlarmeListaAcoes.this);
			new Thread(){
				@Override
				public void run() {
					try {
						buscarData();
					} catch (Exception e) {
						// On failure lista becomes empty, so later action screens get an empty
						// description array.
						lista = new ArrayList<AlarmActionsEx>();
						Message msg = new Message();
						msg.what = 10;
						handler.sendMessage(msg);
					}
					// Sent after both success and failure, so the progress dialog always closes.
					// On failure it follows message 10.
					Message msg = new Message();
					msg.what = 333;
					handler.sendMessage(msg);
				}
			}.start();
		}
	}
}
