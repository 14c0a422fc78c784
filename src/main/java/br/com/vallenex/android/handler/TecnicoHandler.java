/*
 * Keeps one shared handler that downloads a supervisor's technician list from the Maxline web
 * service and turns each record into a Tecnico for display. The flow is: setAtributos,
 * setAtributosTrocaArea or refresh store connection settings, then call the web service either
 * directly or through the ProgressTecnico background task. The reply is cleaned by
 * Util.trataRetorno, Base64-decoded, decompressed, parsed as a JSON array of TecnicoC, and mapped
 * to Tecnico objects. The result replaces getTechs, which callers read with getGetTechs. Static
 * state (time, isPrimeiraChamada, tempoUltimaExecucao) outlives end(), so a new instance still
 * sees the earlier first-call flag and refresh time.
 */
package br.com.vallenex.android.handler;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.TecnicoC;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.activities.MaxlineActivity;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.kobjects.base64.Base64;

public class TecnicoHandler 
{

	/**
	 * Refresh interval in seconds, compared against elapsed seconds in passouTempoRefresh; static,
	 * so every instance shares it even though it is assigned through this.
	 */
	private static int time;
	private String url, user, hash, area;
	private static TecnicoHandler instance;
	/**
	 * Moment of the last successful refreshGetTechs; passouTempoRefresh reads it without a null
	 * check, so it needs a fetch to have completed first.
	 */
	private static Date tempoUltimaExecucao;
	public boolean getTechsRunning = true;
	/**
	 * Typed as Object but always assigned a List<Tecnico> here, so readers of getGetTechs must
	 * cast.
	 */
	private Object getTechs = new ArrayList<Tecnico>();
	private static boolean tecnicosRunning = false;
    /**
     * True until the first setAtributos or setRefresh call; decides whether the next load runs on
     * the calling thread or in ProgressTecnico.
     */
    private static boolean isPrimeiraChamada = true;
	private Context ctx;
	public static final int EXECUTE_GETTECHS = 1;
	
	private final static String TAG = "TecnicoHandler";

	private TecnicoHandler(){}

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}
	/**
	 * Stores settings without fetching and without touching area, and clears the first-call flag,
	 * so a later setAtributos goes down the async ProgressTecnico path.
	 */
	public  void setRefresh(Context ctx, Properties prop, int time, String url, String user, String hash,	String area)
	{
		this.time = time;
		this.url = url;
		this.user = user;
		this.hash = hash;
		this.ctx = ctx;
		Log.i("HttpMaxlineConnection", "" + isPrimeiraChamada);
		if (isPrimeiraChamada) {
			isPrimeiraChamada = false;
		}
	}

	/**
	 * Replaces only the URL and reloads in the background, keeping the user, hash and area set
	 * earlier.
	 */
	public void refresh(String urlChangeArea){
		this.url = urlChangeArea;
		ProgressTecnico progTec = new ProgressTecnico();
		progTec.execute(0);
	}
	
	/**
	 * On the first call the list is fetched on the calling thread through startGetTechsScheduler;
	 * on later calls the fetch runs in a ProgressTecnico task so the caller returns at once.
	 */
	public  void setAtributos(Context ctx, Properties prop, int time, String url, String user, String hash, String area)
	{
		Log.i(TAG, "Parametros : " + time+" "+url+" "+user+" "+hash+" "+area);
		this.time = time;
		this.ctx = ctx;
		this.url = url;
		this.user = user;
		this.hash = hash;
		this.area = area;
		if(!isPrimeiraChamada)
		{
			new ProgressTecnico().execute(0);
		}else
		{
			startGetTechsScheduler(false);
			TecnicoHandler.isPrimeiraChamada = false;
		}
	}
	
	public  void setAtributosTrocaArea(Context ctx, Properties prop, int time, String url, String user, String hash, String area) {

		Log.i(TAG, "Parametros : " + time+" "+url+" "+user+" "+hash+" "+area);

		// After the first call the stored settings are kept and the incoming ones are ignored
		// (apart from the log line).
		if(isPrimeiraChamada) 
		{
			this.time = time;
			this.ctx = ctx;
			this.url = url;
			this.user = user;
			this.hash = hash;
			this.area = area;
		}

		// Runs the fetch synchronously on the caller's thread.
		refreshGetTechs();

	}
	
	/**
	 * Runs refreshGetTechs off the UI thread; onPreExecute and onPostExecute run on the UI thread,
	 * so ctx must be a Context that can host a ProgressDialog while the technician screen is
	 * active.
	 */
	public class ProgressTecnico extends AsyncTask<Integer, Void, Void>
	{

		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			if(Parameters.isTelaTecnicosAtiva()){
				progressDialog = new ProgressDialog(ctx);
				progressDialog.setMessage("Aguarde...");
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			if(params[0] == 0){
				refreshGetTechs();
			}else{
				refreshGetTechs();				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(Parameters.isTelaTecnicosAtiva() && progressDialog != null){
				try {
					progressDialog.dismiss();
				} catch (Exception e) {
					Log.e(TAG, "Erro", e);
				}
			}
		}

	}
	
	/**
	 * Only drops the instance reference; the next getInstance builds a fresh one, but static
	 * fields keep their values.
	 */
	public static void end()
	{
		instance = null;
	}

	public static TecnicoHandler getInstance()
	{
		if (instance == null)
		{
			instance = new TecnicoHandler();
		}
		return instance;
	}

	/**
	 * Returns true and resets the timestamp only once at least time seconds have passed; with time
	 * 30, 12 elapsed seconds gives false and leaves the timestamp, 45 gives true.
	 */
	private static boolean passouTempoRefresh()
	{
		Date d = new Date();
		long diff = d.getTime() - tempoUltimaExecucao.getTime();
		long seg = diff / 1000;	
		Log.i(TAG, "Seg = "+seg);
		if(seg < time)
		{
			return false;
		}
		else
		{
			tempoUltimaExecucao = new Date();
			return true;
		}
	}

	private void startGetTechsScheduler(boolean troca) 
	{
		// Fetches when tecnicosRunning is false or when troca forces it.
		if(!this.tecnicosRunning || troca)
		{
			HttpMaxlineConnection http = new HttpMaxlineConnection();
			List<TecnicoC> list = new ArrayList<TecnicoC>();
			Gson gson;
			JsonParser parser;
			JsonElement json;
			JsonArray array;

			// Falls back to the Maxline_URL property when no URL has been supplied.
			if (url == null)
				url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL");

			int id = 0;
			// The employee id of the session user is sent as id_supervisor, or 0 when it is 0; the
			// session attribute usuario must be present or the cast dereference fails.
			if(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0){
				id = 0;
			}else{
				id = ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario();
			}
				// Each parameter is passed as a "name;value" string to HttpMaxlineConnection.call.
				String s = http.call(url, "GetTecnicos", "id_supervisor;"+id, "id_hierarquia;"+Parameters.getInstance().getId_hierarquia(), "id_usuario;"+((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(), "hashPassword;"+Parameters.getInstance().getHashPassword(), "produtos; "+Produtos.GetInstance().getCheckedIds(), "tipo_hierarquia; "+UserSession.getString("TipoHierarquia"));
				s = Util.trataRetorno(s);
				try {
					// A decode or decompress IOException is only printed, so parsing then runs on
					// the undecoded text.
					s = Util.decompress(Base64.decode(s));
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// Up to three parse attempts of the returned JSON array
				int tentar = 0;
				while(tentar < 3)
				{
					try {
						gson = new Gson();
						parser = new JsonParser();
						json = parser.parse(s);
						array = json.getAsJsonArray();
						for(int i = 0; i < array.size(); i++)
						{		
							list.add(gson.fromJson(array.get(i), TecnicoC.class));
						}
						// Setting the counter to 3 ends the loop after a successful parse; an
						// exception increments it instead, and items added before the exception
						// stay in list.
						tentar = 3;
					} catch (Exception e) {
						tentar++;
					}
				}
				List<Tecnico> tec = new ArrayList<Tecnico>();

				for(TecnicoC c : list)
				{
					Tecnico t = new Tecnico();
					int prds = c.getPrdS(), prdc = c.getPrdC(), imps = c.getImpS(), impc = c.getImpC();
					float goal = c.getGoal();
					t.setAlarmes(c.getWarn()+"");
					t.setBa(c.getSOTm()+ "");
					t.setQtBA(c.getQtBA()+ "");
					t.setDesde(c.getStHr());
					t.setId(c.getId());
					t.setNome(c.getName());
					t.setStatus(c.getStt());
					t.setTempo(c.getTime());
					t.setTerminal(c.getTerm());
					t.getProdutivos()[0] = Integer.toString(prds+prdc);
					t.getProdutivos()[1] = "S:"+Integer.toString(prds);
					t.getProdutivos()[2] = "C:"+Integer.toString(prdc);				
					t.getImprodutivos()[0] = Integer.toString(imps+impc);
					t.getImprodutivos()[1] = "S:"+Integer.toString(imps);
					t.getImprodutivos()[2] = "C:"+Integer.toString(impc);			
					t.setGoal(goal);
					t.setPrdEq(c.getPrdEq());
					t.setProdutos(c.getProdutos());
					t.setQtEnt(c.getQtEnt());
					t.setQtRec(c.getQtRec());
					if(goal == 0)
					{
						t.setMeta("0");
						t.setTipoIcone(Tecnico.ICONE_CRUZ_VERMELHA);
					}
					else
					{
						// Percentage of goal reached: prds 3, prdc 2, goal 10 gives 5/10*100 = 50,
						// which falls in the yellow-alert band and sets meta to "50%".
						float metaTotal = (prds+prdc)/goal * 100;
						Log.i(TAG, "Meta = "+metaTotal);
						if(metaTotal < 25)
						{
							t.setTipoIcone(Tecnico.ICONE_CRUZ_VERMELHA);
						}
						else if(metaTotal > 25 && metaTotal <= 50)
						{
							t.setTipoIcone(Tecnico.ICONE_ALERTA_AMARELO);
						}
						else if(metaTotal > 50 && metaTotal <= 75)
						{
							t.setTipoIcone(Tecnico.ICONE_CHECK_VERDE);
						}
						else if(metaTotal > 75)
						{
							t.setTipoIcone(Tecnico.ICONE_ESTRELA_DOURADA);
						}
						else
						{
							// Reached only when metaTotal is exactly 25, since that value matches
							// none of the strict and inclusive comparisons above.
							t.setTipoIcone(Tecnico.ICONE_ALERTA_AMARELO);
						}
						t.setMeta((Integer.toString((int)metaTotal)+"%"));
					}
					String prod1 = "", prod2 = "";
					// Integer ratios with a zero divisor shown as "0": prds 7, prdc 2, imps 4,
					// impc 0 gives producao "3/0".
					if(prdc == 0)
						prod1 = "0";
					else
						prod1 = Integer.toString(prds/prdc);

					if(impc == 0)
						prod2 = "0";
					else
						prod2 = Integer.toString(imps/impc);

					t.setProducao(prod1 + "/" + prod2);
					tec.add(t);
				}
				this.getTechs = tec;			
			
		}

	}
	
	/**
	 * Returns false only when Base64 decode or decompression throws; a JSON parse failure after
	 * three attempts still returns true with an empty or partial list.
	 */
	public boolean refreshGetTechs() 
	{
		Log.i(TAG, "Área alterada, atualizando lista de técnicos");
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<TecnicoC> list = new ArrayList<TecnicoC>();

		if (url == null)
			url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL");

		int id = 0;
		if(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0){
			id = 0;
		}else{
			id = ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario();
		}
			String s = http.call(url, "GetTecnicos", "id_supervisor;"+id, "id_hierarquia;"+Parameters.getInstance().getId_hierarquia(), "id_usuario;"+((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(), "hashPassword;"+Parameters.getInstance().getHashPassword(), "produtos; "+Produtos.GetInstance().getCheckedIds(), "tipo_hierarquia; "+UserSession.getString("TipoHierarquia"));
			
			s = Util.trataRetorno(s);
			try {
				s = Util.decompress(Base64.decode(s));
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			// The outer loop parses the same string again after each failure; a success jumps the
			// counter to 3 to stop.
			for(int tentar  = 0 ; tentar < 3 ; tentar++)
			{
				try {
					Gson gson = new Gson();
					JsonParser parser = new JsonParser();
					JsonElement json = parser.parse(s);
					JsonArray array = json.getAsJsonArray();
					for(int i = 0; i < array.size(); i++)
					{		
						list.add(gson.fromJson(array.get(i), TecnicoC.class));
					}
					tentar = 3;
				} catch (Exception e) {
				}
			}
			List<Tecnico> tec = new ArrayList<Tecnico>();

			for(TecnicoC c : list)
			{

				Tecnico t = new Tecnico();
				int prds = c.getPrdS(), prdc = c.getPrdC(), imps = c.getImpS(), impc = c.getImpC();
				float goal = c.getGoal();
				t.setAlarmes(c.getWarn()+"");
				t.setBa(c.getSOTm()+ "");
				t.setQtBA(c.getQtBA()+ "");
				t.setDesde(c.getStHr());
				t.setId(c.getId());
				t.setNome(c.getName());
				t.setStatus(c.getStt());
				t.setTempo(c.getTime());
				t.setTerminal(c.getTerm());
				t.getProdutivos()[0] = Integer.toString(prds+prdc);
				t.getProdutivos()[1] = "S:"+Integer.toString(prds);
				t.getProdutivos()[2] = "C:"+Integer.toString(prdc);				
				t.getImprodutivos()[0] = Integer.toString(imps+impc);
				t.getImprodutivos()[1] = "S:"+Integer.toString(imps);
				t.getImprodutivos()[2] = "C:"+Integer.toString(impc);				
				t.setPrdEq(c.getPrdEq());
				t.setGoal(goal);
				t.setProdutos(c.getProdutos());
				t.setQtEnt(c.getQtEnt());
				t.setQtRec(c.getQtRec());

				// Here the icon comes from the server's sin_prd field: "0" gives the green check
				// and any other value the red cross, unlike the goal percentage used in
				// startGetTechsScheduler.
				if(c.getSin_prd().equals("0"))
				{
					t.setTipoIcone(Tecnico.ICONE_CHECK_VERDE);
				}
				else
				{
					t.setTipoIcone(Tecnico.ICONE_CRUZ_VERMELHA);
				}
				String prod1 = "", prod2 = "";
				if(prdc == 0)
					prod1 = "0";
				else
					prod1 = Integer.toString(prds/prdc);

				if(impc == 0)
					prod2 = "0";
				else
					prod2 = Integer.toString(imps/impc);


				t.setProducao(prod1 + "/" + prod2);
				
				// If latitude does not parse, longitude is skipped too, while hora_ultima_posicao
				// has already been set.
				try {
					t.setHora_ultima_posicao(c.hora_ultima_posicao);
					t.setLatitude(Double.parseDouble(c.latitude));
					t.setLongitude(Double.parseDouble(c.longitude));
				} catch (Exception e) {
					//ignorar as coordenadas inválidas
				}
				t.setStatus_gps(c.status_gps);
				t.setStatus_coleta_maxgeo(c.status_coleta_maxgeo);
				t.setVersao_software(c.versao_software);
				t.setInicioTurno(c.data_inicio_turno);
				t.setFimTurno(c.data_fim_turno);
				t.setFlagPresente(Boolean.valueOf(c.flag_presente));
				tec.add(t);
			}
			this.getTechs = tec;
			// Recorded only after a successful mapping, so passouTempoRefresh measures from the
			// last completed fetch.
			tempoUltimaExecucao = new Date();
		return true;
	}

	public Object getGetTechs()
	{
		return getTechs;
	}

	public void setGetTechs(List<Tecnico> getTechs) {
		this.getTechs = getTechs;
	}

	public static boolean isPrimeiraChamada() {
		return isPrimeiraChamada;
	}

	public static void setPrimeiraChamada(boolean isPrimeiraChamada) {
		TecnicoHandler.isPrimeiraChamada = isPrimeiraChamada;
	}
}
