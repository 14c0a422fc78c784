/*
 * Fetches technician data for the Android client through a lazily created singleton. putParameters
 * or putParameters2 stores the webservice URL and either configures or refreshes TecnicoHandler,
 * and obterTecnicos returns whatever that handler holds. The three obter...Tecnico methods each
 * call one webservice operation with the technician id, the session user's id and the stored
 * password hash. Each parses the returned JSON array with Gson and maps every record to an
 * ItemDetalheTecnico. A putParameters call must run first so that url is set, and UserSession must
 * hold a "usuario".
 */
package br.com.vallenex.android.tecnicos;

import android.content.Context;

import br.com.vallenex.android.Evento;
import br.com.vallenex.android.Historico;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.handler.TecnicoHandler;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class TecnicoWebservice {

	private static final String TAG = "TecnicoWebservice";

	private HttpMaxlineConnection http;
	public static TecnicoWebservice instance = null;
	private Context ctx;
	private String url;

	private TecnicoWebservice() {
		this.http = new HttpMaxlineConnection();
	}

	/**
	 * When TecnicoHandler reports a first call, all settings go to the handler. Later calls only
	 * ask it to refresh, so prop, tempo, user, senha and area are ignored. The url is stored in
	 * both cases for the detail lookups.
	 */
	public void putParameters( Context ctx,
			Properties prop, int tempo, String url, String user,
			String senha, String area) {
		this.ctx = ctx;
		if(TecnicoHandler.isPrimeiraChamada()){
			TecnicoHandler.getInstance()
			.setAtributos(ctx, prop, tempo, url, user, senha,
							area);
		}else{
			TecnicoHandler.getInstance().refreshGetTechs();
		}
		this.url = url;
		 

	}

	/**
	 * Never passes settings to the handler; it only refreshes and returns the handler's result, so
	 * the handler needs to have been configured earlier.
	 */
	public boolean putParameters2(Context ctx,
			Properties prop, int tempo, String url, String user,
			String senha, String area) {
		this.ctx = ctx;
		this.url = url;

		return  TecnicoHandler.getInstance().refreshGetTechs();
	}
	
	
	/**
	 * The constructor is private, so this creates the one instance on first use and returns it on
	 * every later call.
	 */
	public static TecnicoWebservice getInstance() {
		if (instance == null)
			instance = new TecnicoWebservice();
		return instance;
	}

	public Object obterTecnicos() {
		return TecnicoHandler.getInstance().getGetTechs();
	}

	public Object obterStatusTecnico(int id) {

		// A local connection is created for each lookup instead of reusing the field.
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Historico> historicos = new ArrayList<Historico>();
		List<ItemDetalheTecnico> list = null;

		// up to three attempts at the webservice call
		int tentar = 0;
		while (tentar < 3) {
			try {

				// Every argument is sent as a "name;value" string.
				String retorno = http.call(this.url, "GetTecnicoHistoricoStatus",
						"id_tecnico;" + id, "id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
						"hashPassword;" + Parameters.getInstance().getHashPassword());

				String sGson = Util.trataRetorno(retorno);

				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(sGson)
						.getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					historicos.add(gson.fromJson(array.get(i),
							Historico.class));
				}
				// Setting tentar to 3 ends the loop after a successful parse, while each exception
				// adds one, so the call is made at most three times.
				tentar = 3;
			} catch (Exception e) {
				tentar++;
			}
		}

		// If all three attempts fail, historicos is still empty, so the caller gets an empty list
		// rather than null.
		try {

			list = new ArrayList<ItemDetalheTecnico>();
			for (Historico historico : historicos) {
				ItemDetalheTecnico idt = new ItemDetalheTecnico();
				idt.setDesc(historico.getDesc());
				idt.setHeader("Status");
				// getData is split on a space, so "A B" gives hora "A" and time "B". A value with
				// no space makes index 1 throw, and the catch below then discards the whole list.
				idt.setHora(historico.getData().split(" ")[0]);
				idt.setTime(historico.getData().split(" ")[1]);
				list.add(idt);
			}
		} catch (Exception e) {
			// Callers get null for a malformed record but an empty list when every call failed, so
			// both cases need handling.
			list = null;
		}
		return list;
	}

	/**
	 * Follows the same flow against GetTecnicoEventos. The header comes from each event's
	 * getEvento instead of a fixed label.
	 */
	public Object obterEventosTecnico(int id) {

		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Evento> eventos = new ArrayList<Evento>();
		List<ItemDetalheTecnico> list = null;

		int tentar = 0;
		while (tentar < 3) {
			try {

				String retorno = http.call(this.url, "GetTecnicoEventos",
						"id_tecnico;" + id, "id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
						"hashPassword;" + Parameters.getInstance().getHashPassword());

				String sGson = Util.trataRetorno(retorno);

				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(sGson)
						.getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					eventos.add(gson.fromJson(array.get(i),
							Evento.class));
				}
				tentar = 3;
			} catch (Exception e) {
				tentar++;
			}
		}

		try {

			list = new ArrayList<ItemDetalheTecnico>();
			for (Evento evento : eventos) {
				ItemDetalheTecnico idt = new ItemDetalheTecnico();
				idt.setDesc(evento.getDesc());
				idt.setHeader(evento.getEvento());
				idt.setHora(evento.getData().split(" ")[0]);
				idt.setTime(evento.getData().split(" ")[1]);
				list.add(idt);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}

	/**
	 * Alarms come from GetTecnicoAlarmes and are parsed as Historico records, each labelled with
	 * the fixed header "Alarmes".
	 */
	public Object obterAlarmesTecnico(int id) {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Historico> historicos = new ArrayList<Historico>();
		List<ItemDetalheTecnico> list = null;

		int tentar = 0;
		while (tentar < 3) {
			try {

				String retorno = http.call(this.url, "GetTecnicoAlarmes",
						"id_tecnico;" + id, "id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
						"hashPassword;" + Parameters.getInstance().getHashPassword());

				String sGson = Util.trataRetorno(retorno);

				Gson gson = new Gson();
				JsonArray array = new JsonParser().parse(sGson)
						.getAsJsonArray();
				for (int i = 0; i < array.size(); i++) {
					historicos.add(gson.fromJson(array.get(i),
							Historico.class));
				}
				tentar = 3;
			} catch (Exception e) {
				tentar++;
			}
		}

		try {

			list = new ArrayList<ItemDetalheTecnico>();
			for (Historico historico : historicos) {
				ItemDetalheTecnico idt = new ItemDetalheTecnico();
				idt.setDesc(historico.getDesc());
				idt.setHeader("Alarmes");
				idt.setHora(historico.getData().split(" ")[0]);
				idt.setTime(historico.getData().split(" ")[1]);
				list.add(idt);
			}
		} catch (Exception e) {
			list = null;
		}
		return list;
	}
}
