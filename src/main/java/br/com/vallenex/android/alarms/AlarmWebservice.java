/*
 * Lazily created singleton that sets up the alarm handler and fetches the action texts an operator
 * can pick for an alarm. putParameters must run first, since it sets the url and starts or
 * refreshes AlarmHandler, and setAlarme picks the alarm whose texts are asked for.
 * getListActionText fetches through obterTextosAcao, which leaves a list or an error string in
 * listaTextoGeral, then filters that list by alarm type.
 */
package br.com.vallenex.android.alarms;

import android.content.Context;

import br.com.vallenex.android.AcaoTexto;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.ActionText;
import br.com.vallenex.android.handler.AlarmHandler;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AlarmWebservice {
	
	private static final String TAG = "AlarmWebservice";

	public static AlarmWebservice instance = null;
	
	private String area;
	private String url;
	private String hash;
	private String user;
	private Context ctx;
	private String idAlarme;
	/**
	 * Holds either a List of ActionText or an error String; after obterTextosAcao returns it is
	 * always one of the two.
	 */
	private Object listaTextoGeral;
	
	private AlarmWebservice(){
		
	}
	
	public static final int DESLIGAR = 1;
	public static final int ENVIAR_SMS = 2;
	public static final int NOTA = 3;
	
	public void putParameters( Context ctx, Properties prop, int tempo, String url, String user, String hash, String area ){
				
		// The first call hands all settings to AlarmHandler; later calls only ask it to refresh
		// its alarms.
		if( AlarmHandler.isPrimeiraChamada() ){
			AlarmHandler.getInstance().setAtributos( ctx, prop, tempo, url, user, hash, area );
		}else{
			AlarmHandler.getInstance().refreshAlarms();
		}
		
		this.url = url;
		this.area = area;
		this.hash = hash;
		this.ctx = ctx;
	}
	
	public void setAlarme( String idAlarme ){
		this.idAlarme = idAlarme;
	}
	
	public static AlarmWebservice getInstance(){
		if( instance == null ){
			instance = new AlarmWebservice();
		}
					
		return instance;
	}
	
	public Object obterAlarmes( ){
		
		return AlarmHandler.getInstance().getAlarms();
	}
		
	
	public void obterTextosAcao( String user, String hash, String area ){
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<AcaoTexto> list = new ArrayList<AcaoTexto>();
		String sGson = "";
		
		for( int tentar = 0 ; tentar < 3 ; tentar++ ){
			try {
				
				// Sends the session user's id, the hash from Parameters and the id set by
				// setAlarme to GetAcaoTextosAlarme at the url stored by putParameters.
				sGson = Util.trataRetorno( http.call( url, "GetAcaoTextosAlarme", "id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(), "hashPassword;" + Parameters.getInstance().getHashPassword(), "alarme;" + idAlarme ) );
				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(sGson).getAsJsonArray();
				
				for (int i = 0; i < array.size(); i++) {
					list.add( gson.fromJson(array.get(i), AcaoTexto.class) );
				}
				 
				// Setting the counter to 3 ends the loop after a reply parses.
				tentar = 3;
			} catch (Exception e) {
				// The items of a failed attempt go. After the third, its reply stays as the error
				// text, one of the WebServiceMaxline.ERRO_ codes when the call itself failed.
				list.clear();
				if( tentar == 2 ){
					listaTextoGeral = sGson;
					return;
				}
				// tenta novamente, até 3 vezes
				continue;
			} 
		}
		
		// Rebuilt on every call that got a list.
		listaTextoGeral = new ArrayList<ActionText>();
		
		for( AcaoTexto a : list ){
			ActionText at = new ActionText();
			// Numeric ids and types are stored as strings, and getListActionText parses them back
			// with Integer.parseInt.
			at.setId(a.getId() + "");
			at.setText(a.getDsc());
			at.setType(a.getIdAlrT() + "");
			at.setTypeName(a.getNmAlrT());
			
			((List<ActionText>)listaTextoGeral).add(at);
		}
	}
		
	public Object getListActionText( String tipo, String user, String hash, String area ){
		ArrayList<AcaoAlarmeCustomRow> list = new ArrayList<AcaoAlarmeCustomRow>();
		Object o = list;
		
		AcaoAlarmeCustomRow aa = null;
		  		
		obterTextosAcao( user, hash, area );
		
		// Alarms of type "B" are offered the texts whose type name starts with "A".
		if( tipo.equals("B") ){
			tipo = "A";
		}
		
		// On failure the error string is returned in place of the list, so callers must check the
		// returned object's type.
		if( listaTextoGeral instanceof String ){
			o = listaTextoGeral;
		}else{
			for( ActionText a : (List<ActionText>)listaTextoGeral ){
				
				// A text is kept when the first letter of its type name equals tipo, or when its
				// type id is 0 whatever its name; an empty type name throws here.
				if( a.getTypeName().substring( 0, 1 ).equals( tipo ) || Integer.parseInt( a.getType() ) == 0 ){
					aa = new AcaoAlarmeCustomRow();
					aa.setIdText(Integer.parseInt( a.getId() ));
					aa.setAcao( a.getText());
					aa.setSelecionado(false);
					
					list.add(aa);
				}								
			}
		}
		
		return o;
	}
}
