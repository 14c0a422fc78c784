/*
 * Lets the user pick one predefined text for an action on an alarm detail and posts it to a web
 * service as type "NOTA", "SMS" or "DESLIGAR", chosen by the "acao" extra. onCreate reads the
 * extras, sets the title and icon, and starts a background thread that fetches the action texts,
 * filters them by the alarm's icon type and hands the result to handler h, which binds the list on
 * the UI thread. Tapping a row marks only that row as selected. OK then posts the selected row's
 * text or, when the last row is selected, first asks for free text. The flags botaoClicado and
 * botaoClicado2 block repeated OK taps and are flipped back only when validation fails.
 */
package br.com.vallenex.android.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import br.com.vallenex.android.AcaoTexto;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.alarms.AcaoAlarmeCustomRow;
import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmAcaoAdapter;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.ActionText;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class AlarmeAcaoEscolhida extends MaxlineActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	
	private Alarm alarme;
	private AlarmDetail alarmeDetail;
	private List<AcaoAlarmeCustomRow> opcoes = new ArrayList<AcaoAlarmeCustomRow>();
	private ListView lstOpcoes;
	private int acao;
	private int iconReference;
	private Button btnCancelar;
	private Button btnOk;
	private boolean isUltimaOpcao = false;
	private MaxlineMessage message;
	private String[] listaJaExecutados;
	private boolean botaoClicado = false;
	private boolean botaoClicado2 = false;
	private static final String TAG = "AlarmeAcaoEscolhida";
	private static HttpClient mHttpClient;
	public static final int HTTP_TIMEOUT = 8000;
	
	/**
	 * Closes the screen when it receives a message with what equal to 1.
	 */
	Handler handler  = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};
	
	/**
	 * Applies on the UI thread the results sent by getAlarmes: 4 binds opcoes and closes the
	 * progress dialog, and 5 shows the connection failure message. After a total failure
	 * getAlarmes queues 5 with a 500 ms delay and then sends 4 at once, so the empty list is bound
	 * first and the failure message follows.
	 */
	private Handler h = new Handler() {
		
		@Override
		public void handleMessage(Message m) {
			if (m.what == 4) {
				setAdapter();
				Util.fechaProgressDialog();
			} else if (m.what == 5) {
				showMessage("Falha", "Aconteceu uma falha ao buscar lista de ações. Verifique a conexão com a internet e tente novamente.", 1, true, "", 5000);
			}
		}
	};
	
	/**
	 * A new adapter is built each time so the rows reflect the current selected flags, and the
	 * item listener is attached only here.
	 */
	private void setAdapter() {
		lstOpcoes.setAdapter(new AlarmAcaoAdapter(this, opcoes));
		lstOpcoes.setOnItemClickListener(this);
	}
	
	
	/**
	 * Expects the Serializable extras "alarme" and "alarmDetail", and a string array "lista" of
	 * texts to compare against. An "acao" of 1 means "NOTA", 2 means "SMS" and any other value
	 * means "DESLIGAR"; it also picks the title and the icon later shown in the text input dialog.
	 */
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		message = new MaxlineMessage(this);
		botaoClicado = false;
		Intent it = getIntent();
		if (it != null) {
			Bundle params = it.getExtras();
			acao = it.getIntExtra("acao", 0);
			alarme = (Alarm) params.getSerializable("alarme");
			alarmeDetail = (AlarmDetail) params.getSerializable("alarmDetail");
			listaJaExecutados = it.getStringArrayExtra("lista");
			if (acao == 1) {
				changeToMaxlineTitle(R.layout.acao_alarme, R.string.custom_title_tela_alarmes_acao_note);
				iconReference = R.drawable.acao32;
			} else if (acao == 2) {
				changeToMaxlineTitle(R.layout.acao_alarme, R.string.custom_title_tela_alarmes_acao_enviar_sms);
				iconReference = R.drawable.enviar_sms;
			} else {
				changeToMaxlineTitle(R.layout.acao_alarme, R.string.custom_title_tela_alarmes_acao_desligar);
				iconReference = R.drawable.desligar32;
			}
			lstOpcoes = (ListView) findViewById(R.id.listOpcoesAcao);
			// Until the thread finishes and handler h binds the adapter, the list is empty and has
			// no item listener.
			getAlarmesThread();
			btnCancelar = (Button) findViewById(R.id.btnCancelTelaAcoesAlarme);
			btnCancelar.setOnClickListener(this);
			btnOk = (Button) findViewById(R.id.btnOkTelaAcoesAlarme);
			btnOk.setOnClickListener(this);

		}
	}
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Every flag is cleared first so at most one row is selected; executeAlarmAction takes the
		// last selected row it finds.
		for (int i = 0; i < opcoes.size(); i++) {
			opcoes.get(i).setSelecionado(false);
		}
		AcaoAlarmeCustomRow aa = opcoes.get(position);
		aa.setSelecionado(true);
		opcoes.set(position, aa);
		lstOpcoes.setAdapter(new AlarmAcaoAdapter(this, opcoes));
		// Example: with 4 options, tapping position 3 sets isUltimaOpcao, so OK opens the
		// free-text dialog instead of sending that row's text.
		if (position == (opcoes.size() - 1)) {
			isUltimaOpcao = true;
		} else {
			isUltimaOpcao = false;
		}
	}

	/**
	 * botaoClicado is set by the first OK and stays set after a request, so later OK taps are
	 * ignored; it is flipped back only when no row is selected or the typed text is blank.
	 * botaoClicado2 is cleared so the input dialog's OK can act once per opening.
	 */
	public void onClick(View v) {
		if (v.getId() == btnCancelar.getId()) {
			finish();
		} else if (v.getId() == btnOk.getId()) {
			botaoClicado2 = false;
			if (!botaoClicado) {
				botaoClicado = !botaoClicado;
				if (isUltimaOpcao) {
					message.createMaxlineInputAlert(iconReference, "<Texto> (Máx. 140)", null, OK_INPUT_ACTION_ALARMS);
				} else {
					executeAlarmAction(null);
				}
			}
		}
	}
	
	/**
	 * Called by the OK of the text dialog opened from onClick. Blank or whitespace-only text shows
	 * an error and flips both flags back so the user can retry; other text is sent with text id 0.
	 */
	public final DialogInterface.OnClickListener OK_INPUT_ACTION_ALARMS = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			if (!botaoClicado2) {
				botaoClicado2 = !botaoClicado2;
				Log.i(TAG, "Ok");
				if (message.getTextoMensagemInput().getText().toString() != null 
						&& !message.getTextoMensagemInput().getText().toString().trim().equals("")) {
					executeAlarmAction(message.getTextoMensagemInput().getText().toString());
					dialog.dismiss();
				} else {
					showMessage("Erro", "Mensagem não pode estar vazia.", 1, false, "", 5000);
					botaoClicado = !botaoClicado;
					botaoClicado2 = !botaoClicado2;
				}
			}
		}
	};
	
	/**
	 * messageOutros is the typed text, or null for a predefined row. With null, the row's text and
	 * idText are posted; with typed text, that text and id 0.
	 */
	private void executeAlarmAction(String messageOutros) {
		AcaoAlarmeCustomRow escolhido = new AcaoAlarmeCustomRow();
		Boolean flag = false;
		for (int i = 0; i < opcoes.size(); i++) {
			if (opcoes.get(i).isSelecionado()) {
				escolhido = opcoes.get(i);
				flag = true;
			}
		}
		if (flag) {
			boolean novaAction = true;
			// Compares by text, not id: if the chosen row's text equals any entry of the "lista"
			// extra, nothing is posted and the screen just closes.
			for (String executados : listaJaExecutados) {
				Log.i(TAG, "Selecionado = " + escolhido.getAcao() + " Id: " + executados);
				if (escolhido.getAcao().equals(executados)) {
					novaAction = false;
				}
			}
			if (novaAction) {
				Message msg = new Message();
				msg.what = 1;
				// acao picks both the type posted and the property keys shown; for example acao 2
				// posts "SMS" and shows TextoAcao2_OK or TextoAcao2_NOK.
				if (acao == 1) {
					if (getResultAlarmActionPost(
							(messageOutros == null) ? escolhido.getAcao() : messageOutros, 
							(messageOutros == null) ? escolhido.getIdText() : 0, "NOTA")) {
						showMessage("Sucesso", getMaxlineProperty("TextoAcao1_OK"), 0, true, "", 5000);
					} else {
						showMessage("Erro", getMaxlineProperty("TextoAcao1_NOK"), 1, false, "", 5000);
					}
				} else if (acao == 2) {
					if (getResultAlarmActionPost(
							(messageOutros == null) ? escolhido.getAcao() : messageOutros, 
							(messageOutros == null) ? escolhido.getIdText() : 0, "SMS")) {
						showMessage("Sucesso", getMaxlineProperty("TextoAcao2_OK"), 0, true, "", 5000);
					} else {
						showMessage("Erro", getMaxlineProperty("TextoAcao2_NOK"), 1, false, "", 5000);
					}
				} else {
					if (getResultAlarmActionPost(
							(messageOutros == null) ? escolhido.getAcao() : messageOutros, 
							(messageOutros == null) ? escolhido.getIdText() : 0, "DESLIGAR")) {
						showMessage("Sucesso", getMaxlineProperty("TextoAcao3_OK"), 0, true, "", 5000);
					} else {
						showMessage("Erro", getMaxlineProperty("TextoAcao3_NOK"), 1, false, "", 5000);
					}
				}
			} else {
				finish();
			}
		} else {
			// No row selected: the error is shown and botaoClicado is flipped back so OK works
			// again.
			showMessage("Erro", getMaxlineProperty("TextoErro_Selecao"), 1, false, "", 5000);
			botaoClicado = !botaoClicado;
		}
	}
	
	/**
	 * Posts UTF-8 form fields to Maxline_URL3 + "/AlarmeAcaoSalvar": the alarm detail id, action
	 * type, comment text, text id, current user id and password hash. The whole reply is read and
	 * judged by substring; a reply with neither marker, or any exception, returns false.
	 */
	private boolean getResultAlarmActionPost(String message, int idText, String acao) {
		boolean transmitiu = false;
		String result;
		BufferedReader bis = null;
		try {
			HttpClient client = getHttpClient();  
            String postURL=getMaxlineProperty("Maxline_URL3") + "/AlarmeAcaoSalvar";  
            HttpPost post = new HttpPost(postURL);  
            List <NameValuePair> params = new ArrayList <NameValuePair>();  
            params.add(new BasicNameValuePair("id_alarme", alarmeDetail.getId() + ""));  
            params.add(new BasicNameValuePair("acao_tipo", acao));  
            params.add(new BasicNameValuePair("comentario", message));  
            params.add(new BasicNameValuePair("id_acao", idText+""));
            params.add(new BasicNameValuePair("id_usuario", ((Usuario)UserSession.getAttribute("usuario")).getIdUsuario() + ""));
            params.add(new BasicNameValuePair("hashPassword", Parameters.getInstance().getHashPassword()));
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(params, "UTF-8");  
            post.setEntity(ent);  
            HttpResponse responsePOST = client.execute(post);    
            HttpEntity resEntity = responsePOST.getEntity();  
            //Retorno do WebService
            bis  = new BufferedReader(new InputStreamReader(resEntity.getContent()));
            StringBuffer buffer = new StringBuffer("");
        	String linha;
        	// Lines are rejoined with the platform separator; only the substring checks below read
        	// the text.
        	final String NL = System.getProperty("line.separator");
        	while ((linha = bis.readLine()) != null) {
        		buffer.append(linha + NL);
        	}
        	bis.close();
        	result = buffer.toString();
        	// ">0</int>" means failure, any other "</int>" means success and makes
        	// AlarmeListaAcoes reload. Example: "...>10</int>" is success, because the 0 does not
        	// follow the ">" directly, while "...>0</int>" is failure.
        	if (result.contains(">0</int>")) {
				transmitiu = false;
			} else if (result.contains("</int>")) {
				AlarmeListaAcoes.recarregar = true;
				transmitiu = true;
			}
		} catch (Exception e) {
			Log.e(TAG, "Erro", e);
			transmitiu = false;
			result = e.getMessage() + e.getCause();
		} finally {
			// Closes the reader again when an exception skipped the close above; result is only
			// logged.
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					result = e.getMessage() + e.getCause();
				}
			}
		}
		Log.i(TAG, "Retorno = " + result);
		return transmitiu;
	}
	
	/**
	 * One client is shared by every instance of this screen, created on first use with 8000 ms
	 * limits for connecting, for reading the socket and for waiting on a pooled connection.
	 */
	private static HttpClient getHttpClient() {  
        if (mHttpClient == null) {  
            mHttpClient = new DefaultHttpClient();  
            final HttpParams params = mHttpClient.getParams();  
            HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);  
            HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);  
            ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);  
        }  
        return mHttpClient;  
    }
	
	/**
	 * The progress dialog shown here is closed only when handler h receives message 4.
	 */
	protected void getAlarmesThread() {
		Util.progressDialog(this);
		Thread t = new Thread() {
			public void run() {
				getAlarmes();
			}
		};
		t.start();
	}
	
	/**
	 * Runs on the background thread. Calls "GetAcaoTextosAlarme" for the current user and alarm
	 * detail, parses a JSON array of AcaoTexto, converts each to ActionText, and keeps the texts
	 * whose type name starts with the alarm's icon letter or whose type is 0. Icon type "B" is
	 * matched as "A". Example: for an alarm with icon "B", a text whose type name starts with "A"
	 * is kept, and one starting with "T" is kept only if its type is 0.
	 */
	public void getAlarmes() {
    	HttpMaxlineConnection http = new HttpMaxlineConnection();
    	List<AcaoTexto> list = new ArrayList<AcaoTexto>();
    	String url = MaxlineActivity.getMaxlineProperties().getProperty("Maxline_URL3");
    	String sGson = "";
    	// Up to 3 attempts; 5 marks success, 3 marks all attempts failed
    	int tentar = 0;
    	while (tentar < 3) {
    		
    		try {
    			sGson = Util.trataRetorno(http.callSingle(url
	        			,"GetAcaoTextosAlarme"
	        			,"id_usuario;" + ((Usuario)UserSession.getAttribute("usuario")).getIdUsuario()
	        			,"hashPassword;" + Parameters.getInstance().getHashPassword()
	        			,"alarme;" + alarmeDetail.getId()));
    			Gson mGson = new Gson();
    			JsonParser parser = new JsonParser();
    			JsonArray arrayReg = parser.parse(sGson).getAsJsonArray();
    			for (int j = 0; j < arrayReg.size(); j++) {
    				list.add(mGson.fromJson(arrayReg.get(j), AcaoTexto.class));
    			}
    			tentar = 5;
    		} catch (Exception e) {
    			tentar++;
    			// The rows of a failed attempt go, so the next attempt does not add them twice.
    			list.clear();
    		}
    	}
    	
    	List<ActionText> listaTextoGeral = new ArrayList<ActionText>();
    	
    	// After three failed attempts opcoes is emptied and message 5 is queued with a 500 ms
    	// delay.
    	if (tentar == 3) {
    		opcoes = new ArrayList<AcaoAlarmeCustomRow>();
			Message msg = new Message();
			msg.what = 5;
			h.sendMessageDelayed(msg, 500);
		} else {
	    	List<AcaoAlarmeCustomRow> retorno = new ArrayList<AcaoAlarmeCustomRow>();
			try {
				for (AcaoTexto at : list) {
					ActionText act = new ActionText();
					act.setId(at.getId() + "");
					act.setText(at.getDsc());
					act.setType(at.getIdAlrT() + "");
					act.setTypeName(at.getNmAlrT());
					listaTextoGeral.add(act);
				}
				String tipo = "";
				if (alarme.getTipoIcone().equals("B")) {
					tipo = "A";
				} else {
					tipo = alarme.getTipoIcone();
				}
				for (ActionText texto : listaTextoGeral) {
					// An empty type name or a non-numeric type or id throws here; the catch below
					// then queues message 5 and opcoes keeps its earlier contents.
					if ((texto.getTypeName().substring(0, 1).equals(tipo)) || (Integer.parseInt(texto.getType()) == 0)) {
						AcaoAlarmeCustomRow aa = new AcaoAlarmeCustomRow();
						aa.setIdText(Integer.parseInt(texto.getId()));
						aa.setAcao(texto.getText());
						aa.setSelecionado(false);
						retorno.add(aa);
					}
				}
				opcoes = retorno;
			} catch (Exception e) {
				Message msg = new Message();
				msg.what = 5;
				h.sendMessageDelayed(msg, 500);
			}
		}
		// Sent after failures too, so the progress dialog is closed and the current opcoes is
		// bound.
		Message msg = new Message();
		msg.what = 4;
		h.sendMessage(msg);
    }
}
