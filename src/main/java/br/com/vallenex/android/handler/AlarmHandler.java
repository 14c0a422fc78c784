/*
 * Loads the alarm list from the GetAlarmes web call and keeps it in one shared AlarmHandler,
 * reached through getInstance. The setters store the connection data, and a load runs in one of
 * three ways: synchronously through startAlarmsExScheduler or refreshAlarms, or in the background
 * through ProgressAlarmLista, which refresh and the first EXECUTE_ALARMSEX message start. Each
 * load retries the call up to three times, then turns the flat row list into Alarm headers that
 * each carry their AlarmDetail rows. The result, or the error text, goes into alarms for
 * getAlarms. Static flags carry the first-call and already-loaded state past end().
 */
package br.com.vallenex.android.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import br.com.vallenex.android.AlarmeC;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.activities.MaxlineActivity;
import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.kobjects.base64.Base64;

public class AlarmHandler extends Handler{
	private final static String TAG = "AlarmHandler";
	public final static int EXECUTE_ALARMSEX=1;
	public final static int DISMISS=100;
	private Context ctx;
	private static int time;
	/**
	 * Null until the first EXECUTE_ALARMSEX message or the first refreshAlarms; nothing in this
	 * class sets it back to null, so it gates handleMessage for the life of the process.
	 */
	private static Date tempoUltimaExecucao;
	private String url;

	private String user;
	private String hash;
	private static boolean isPrimeiraChamada = true;
	private Object alarms;

	private static AlarmHandler instance = null;
	/**
	 * Set by the first startAlarmsExScheduler call, whether or not it loaded, so later calls load
	 * only when novo is true.
	 */
	private static boolean alarmsRunning = false;
	
	private AlarmHandler(){
	}

	/**
	 * Stores the connection data and clears the first-call flag without loading anything, so a
	 * later setAtributos will not trigger its one-time load.
	 */
	public void setRefresh(Context ctx, Properties prop, int time, String url, String user, String hash, String area) {			
		AlarmHandler.time = time;
		this.url = url;
		this.user = user;
		this.hash = hash;
		this.ctx = ctx;
		
		if(isPrimeiraChamada)
			isPrimeiraChamada = false;
	}
	
	public void setCtx(Context context) {
		ctx = context;
	}
	
	/**
	 * Returns at once; the load runs on the AsyncTask background thread, and alarms changes only
	 * when refreshAlarms finishes.
	 */
	public void refresh(String url) {
		this.url = url;	
		new ProgressAlarmLista().execute(0);
	}
	
	/**
	 * On the first call since the class loaded, loads synchronously on the calling thread; later
	 * calls only replace the stored values.
	 */
	public void setAtributos(Context ctx, Properties prop, int time, String url, String user, String hash, String area) {			
		AlarmHandler.time = time;
		this.url = url;
		this.user = user;
		this.hash = hash;
		this.ctx = ctx;
		
		if(isPrimeiraChamada){	
			startAlarmsExScheduler(false);
			isPrimeiraChamada = false;
		}
	}
	
	/**
	 * Keeps the stored values if the first-call flag is already cleared, then always reloads
	 * synchronously on the calling thread.
	 */
	public void setAtributosTrocaArea(Context ctx, Properties prop, int time, String url, String user, String hash, String area) {			
		if(isPrimeiraChamada){
			AlarmHandler.time = time;
			this.url = url;
			this.user = user;
			this.hash = hash;
			this.ctx = ctx;
		}
		refreshAlarms();
	}
	
	/**
	 * The next getInstance builds a fresh handler with alarms null, but the static flags, time and
	 * the last-run timestamp carry over.
	 */
	public static void end(){
		instance = null;
		
	}
	
	
	
	/**
	 * The no-argument Handler constructor binds the new instance to the Looper of the thread that
	 * first calls this, so handleMessage runs on that thread.
	 */
	public static AlarmHandler getInstance() {
		if(instance == null) {
			instance = new AlarmHandler();
		}
		return instance;
	}

	@Override
	public void handleMessage(final Message m) {
		switch(m.what) {
		case EXECUTE_ALARMSEX:
			boolean flag = false;
			// Only the first EXECUTE_ALARMSEX ever starts a load; any later message finds the
			// timestamp set and does nothing.
			if(tempoUltimaExecucao == null) {
				flag = true;
				tempoUltimaExecucao = new Date();
			} 
			
			if(flag) {
				Log.i(TAG, "Chamando schedule");    
				new ProgressAlarmLista().execute(1);
			}
			break;
		}
		
	}
	
	
	public void startAlarmsExScheduler(boolean novo){
		if(!alarmsRunning || novo){
			HttpMaxlineConnection http = new HttpMaxlineConnection();
			List<AlarmeC> list = new ArrayList<AlarmeC>();
			if(url == null)
				url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL");
			int tentar=0;
			String sGson = null;
			// Up to three attempts, where any exception counts as a failed try. Success sets tentar to
			// 5 to leave the loop, so tentar is 3 only when every attempt failed.
			while(tentar < 3)
			{
				try 
				{
					// Each argument is a "name;value" pair, read from the logged-in Usuario in
					// UserSession, from Parameters and from the checked Produtos.
					sGson = Util.trataRetorno(http.call(url, "GetAlarmes", 
							"id_supervisor;"+((((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario()==0)?0:((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario()), 
							"id_hierarquia;"+Parameters.getInstance().getId_hierarquia(), 
							"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(), 
							"hashPassword;"+ Parameters.getInstance().getHashPassword(),
							"produtos; " + Produtos.GetInstance().getCheckedIds(),
							"tipo_hierarquia; " + UserSession.getString("TipoHierarquia")));
					
					try {
						// If decoding throws IOException, sGson keeps the undecoded reply and
						// parsing goes on with it.
						sGson = Util.decompress(Base64.decode(sGson));
					} catch (IOException e) {
						e.printStackTrace();
					}			
					
					Gson gson = new Gson();
					// A reply that is not a JSON array throws here and counts as a failed attempt.
					JsonArray array = new JsonParser().parse(sGson).getAsJsonArray();
					for (int i = 0; i < array.size(); i++)
					{
						list.add(gson.fromJson(array.get(i), AlarmeC.class));
					}
					tentar=5;
				} catch (Exception e){
					tentar++;
					// The rows of a failed attempt go, so the next attempt does not add them twice.
					list.clear();
				}
					
			}
			//Define a lista de retorno
			List<Alarm> retorno = new ArrayList<Alarm>(); 
			//Varre a lista gerada com os items especificos pra alarme
			for(int j = 0; j < list.size(); j++){				
				//Gera a tabela principal a partir da lista
				AlarmeC cabecalho = list.get(j);
				// Rows come flat: a header whose Qty is N, then its N detail rows. Example: [H(qty
				// 2), D1, D2, H(qty 0)] gives two Alarms, the first with D1 and D2 and the second
				// with none.
				Alarm a = new Alarm();
				a.setDesc(cabecalho.getDsc());				
				a.setQtd(cabecalho.getQty());
				a.setSeveridade(cabecalho.getSev());
				a.setTempoMaximo(cabecalho.getEnd());
				a.setTempoMedio(cabecalho.getPro());
				a.setTempoMinimo(cabecalho.getBeg());
				a.setTipoIcone(cabecalho.getType());				
				//Gera a tabela detail
				for(int i = 0; i < a.getQtd(); i++){			
					// Moving the outer index here consumes the detail rows, so the outer loop's
					// own j++ lands on the next header.
					j++;
					AlarmeC detalhe = list.get(j);
					AlarmDetail ad = new AlarmDetail();	
					
					// Here the BA value is set unless the description's text before the first "-"
					// is "TEC"; refreshAlarms chooses on the detail type instead.
					if(!a.getDesc().split("-")[0].equals("TEC"))						
						ad.setBa(detalhe.getSOTm());
					
					ad.setId((int)detalhe.getId());						
					ad.setTecnico(detalhe.getName());			
					ad.setTempo(detalhe.getEnd());
					ad.setTempoBgn(detalhe.getBeg());						
					ad.setTpOs(detalhe.getSOTp());
					ad.setTerminal(detalhe.getTerm());
					// Each detail overwrites the icon type, so an alarm with details ends with the
					// type of its last detail.
					a.setTipoIcone(detalhe.getType());
					a.getListaAlarmes().add(ad);										
				}					
				retorno.add(a);								
			}	
			
			// When every attempt failed the last reply is kept as the error text: one of the
			// WebServiceMaxline.ERRO_ codes when the call itself failed.
			alarms = (tentar == 3) ? sGson : retorno;
			
	        Log.i(TAG,"Lista após consulta: "+retorno.size());				
		}
		alarmsRunning = true;
	}
	
	/**
	 * Same request, retry and header/detail parsing as startAlarmsExScheduler, but with no
	 * running-flag check. It also stamps tempoUltimaExecucao, and it blocks the calling thread.
	 */
	public void refreshAlarms(){
		
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<AlarmeC> list = new ArrayList<AlarmeC>();
		if(url == null)
			url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL");
		int tentar=0;
		String sGson = null;
		while(tentar < 3)
		{
			try 
			{
				sGson = Util.trataRetorno(http.call(url, "GetAlarmes", 
												"id_supervisor;"+((((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario()==0)?0:((Usuario)UserSession.getAttribute("usuario")).getIdFuncionario()), 
												"id_hierarquia;"+Parameters.getInstance().getId_hierarquia(), 
												"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(), 
												"hashPassword;"+ Parameters.getInstance().getHashPassword(),
												"produtos; " + Produtos.GetInstance().getCheckedIds(),
												"tipo_hierarquia; " + UserSession.getString("TipoHierarquia")));
		
				try {
					sGson = Util.decompress(Base64.decode(sGson));
				} catch (IOException e) {
					e.printStackTrace();
				}				
				
				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(sGson).getAsJsonArray();
				for (int i = 0; i < array.size(); i++)
				{
					list.add(gson.fromJson(array.get(i), AlarmeC.class));
				}
				tentar=5;
			} catch (Exception e){
				tentar++;
				list.clear();
			}
				
		}
		//Define a lista de retorno
		List<Alarm> retorno = new ArrayList<Alarm>(); 
		//Varre a lista gerada com os items especificos pra alarme
		for(int j = 0; j < list.size(); j++){				
			//Gera a tabela principal a partir da lista
			AlarmeC cabecalho = list.get(j);
			Alarm a = new Alarm();
			a.setDesc(cabecalho.getDsc());				
			a.setQtd(cabecalho.getQty());
			a.setSeveridade(cabecalho.getSev());
			a.setTempoMaximo(cabecalho.getEnd());
			a.setTempoMedio(cabecalho.getPro());
			a.setTempoMinimo(cabecalho.getBeg());
			a.setTipoIcone(cabecalho.getType());				
			//Gera a tabela detail
			for(int i = 0; i < a.getQtd(); i++){			
				j++;
				AlarmeC detalhe = list.get(j);
				AlarmDetail ad = new AlarmDetail();	
				
				// BA is copied only for detail rows of type "B".
				if(detalhe.getType().equals("B"))						
					ad.setBa(detalhe.getSOTm());
				
				ad.setId((int)detalhe.getId());						
				ad.setTecnico(detalhe.getName());			
				ad.setTempo(detalhe.getEnd());
				ad.setTempoBgn(detalhe.getBeg());						
				ad.setTpOs(detalhe.getSOTp());
				ad.setTerminal(detalhe.getTerm());
				a.setTipoIcone(detalhe.getType());
				a.getListaAlarmes().add(ad);										
			}					
			retorno.add(a);								
		}	
		tempoUltimaExecucao = new Date();
		// As above: the error text when every attempt failed.
		alarms = (tentar == 3) ? sGson : retorno;
		return;
	}

	/**
	 * Runs refreshAlarms off the UI thread. The dialog is built in onPreExecute on the UI thread
	 * from ctx, so setCtx or a setter must have supplied a Context first.
	 */
	public class ProgressAlarmLista extends AsyncTask<Integer, Void, Void> 
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() 
		{ 
			if(Parameters.isTelaAlarmesAtiva() ) {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setMessage("Aguarde...");
			}
		}
		
		@Override
		protected Void doInBackground(Integer... params) 
		{
			// Both parameter values lead to the same full reload.
			if(params[0].intValue() == 0){
				refreshAlarms();				
			}
			
			else{
				refreshAlarms();					
			}
				
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(Parameters.isTelaAlarmesAtiva() ) {
				// The null check covers the case where the alarms screen was not active when the
				// task started.
				if (progressDialog != null)
					progressDialog.dismiss();
			}
		}
	}
	/**
	 * Holds a List<Alarm> after a refresh, or its error text (a String) when every attempt failed,
	 * and null until then.
	 */
	public Object getAlarms() {
		return alarms;
	}
	
	/**
	 * Replaces whatever the last load stored, including an error text.
	 */
	public void setAlarms(List<Alarm> alarms) {
		this.alarms = alarms;
	}
	public static boolean isPrimeiraChamada() {
		return isPrimeiraChamada;
	}
	public static void setPrimeiraChamada(boolean isPrimeiraChamada) {
		AlarmHandler.isPrimeiraChamada = isPrimeiraChamada;
	}

}
