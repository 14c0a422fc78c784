/*
 * Starts production loads for a shared ProducaoHandler reached through getInstance. refresh stores
 * an id and URL, then starts a ProgressProducao task. On a background thread that task passes ctx,
 * the URL and the id as text to the ProducaoWebservice singleton and asks it to fetch productions.
 * Nothing here stores the result. While the production screen is active, a progress dialog shows
 * for the length of the task.
 */
package br.com.vallenex.android.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.producao.ProducaoWebservice;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

public class ProducaoHandler {
	private final static String TAG = "ProducaoHandler";
	public final static int EXECUTE_GETPROD=1;
	private Context ctx;
	private static int time;
	private static Date tempoUltimaExecucao;
	private String url;

	private String user;
	private String hash;
	private int id;
	private String area;
	
	private static boolean tecnicosRunning = false;
	private static boolean isPrimeiraChamada = true;
	private Object getTechs;

	private static ProducaoHandler instance = null;
	public boolean getTechsRunning = true;
	public void setCtx(Context context) {
		ctx = context;
	}
	
	public static ProducaoHandler getInstance() {
		if(instance == null) {
			instance = new ProducaoHandler();
		}
		return instance;
	}	
	
	private ProducaoHandler(){
		getTechs = new ArrayList<Object>();
	}
	
	/**
	 * Stores the connection data and logs the first-call flag before clearing it; nothing is
	 * loaded.
	 */
	public void setRefresh(Context ctx, Properties prop, int time, String url, String user, String hash, String area) {			
		ProducaoHandler.time = time;
		this.url = url;
		this.user = user;
		this.hash = hash;
		this.ctx = ctx;
		Log.i("HttpMaxlineConnection", isPrimeiraChamada + "");
		if(isPrimeiraChamada) {
			isPrimeiraChamada = false;
		}
	}
	
	/**
	 * ctx must be set before this call, because onPreExecute builds the dialog from it.
	 */
	public void refresh(int id, String url) {		
		this.id = id;
		this.url = url;	
		new ProgressProducao().execute(0);
	}
	
	private void RefreshProducao(){
		ProducaoWebservice.getInstance().putParameters(ctx, url, Integer.toString(id));
		ProducaoWebservice.getInstance().obterProductions();
	}

		
	public class ProgressProducao extends AsyncTask<Integer, Void, Void> 
	{
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() 
		{ 
			if(Parameters.isTelaProducaoAtiva()) {
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setMessage("Aguarde...");
				// Any exception from show is swallowed, so the background load still runs.
				try {
					progressDialog.show();
				} catch (Exception ex){
					
				}
			}
		}
		
		@Override
		protected Void doInBackground(Integer... params) 
		{
			// Both parameter values run the same load.
			if(params[0].intValue() == 0){
				RefreshProducao();				
			}
			
			else{
				RefreshProducao();					
			}
				
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			if(Parameters.isTelaProducaoAtiva() ) {
				// Dismiss failures are logged, not thrown, so a finished task never crashes
				// onPostExecute.
				if (progressDialog != null)
					try{
						progressDialog.dismiss();
						}catch(Exception e){
							Log.e(TAG, "Erro", e);
						}
			}
		}
	}
}
