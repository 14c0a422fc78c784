/*
 * Sends named remote calls through one shared HttpMaxlineConnection and turns the replies into
 * schedule, reason and DO lists or raw response strings. Each request passes "name;value" strings
 * for a user taken from UserSession, under "usuario" or, for several calls when maxline is false,
 * "usuarioEscala", and usually the stored password hash. Replies pass through Util.trataRetorno.
 * Most list replies are then Base64-decoded and decompressed before Gson maps each JSON array
 * element to a model object. The singleton must get its url through putParameters before any call
 * is made.
 */
package br.com.vallenex.android.escalamaxline;

import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class EscalaTecnicoWebService {

	// utilizado para conexao com o servidor
	private String url;
	private HttpMaxlineConnection http = new HttpMaxlineConnection();
	/**
	 * getInstance creates this lazily and every caller shares it, so a url set once applies to all
	 * later requests.
	 */
	public static EscalaTecnicoWebService instance = null;

	private EscalaTecnicoWebService() {
	}

	public void putParameters(String url) {
		this.url = url;
	}

	public static EscalaTecnicoWebService getInstance() {
		if (instance == null) {
			instance = new EscalaTecnicoWebService();
		}
		return instance;
	}

	/**
	 * Returns true when the processed reply contains "true" anywhere in its text. A reply
	 * containing the network-error marker "Erro_rede:::" raises an Exception instead.
	 */
	public boolean verificarPresenca() throws Exception {
		String sGson = Util.trataRetorno(http.callSingle(url,
				"ListaEscalaMaxlinePdaVerificar",
				"id_funcionario;"
						+ ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario(),
				"id_usuario;"
						+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
				"hash;" + Parameters.getInstance().getHashPassword()));
		if(sGson.contains("Erro_rede:::")) {
			throw new Exception();
		}
		return sGson.contains("true");

	}
	
	public List<EscalaEntry> obterEscalas(String versao) throws Exception {
		String sGson = Util.trataRetorno(http.callSingle(url,
				"ListaEscalaMaxlinePda2",
				"idUsuario;"
						+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
				"hash;" + Parameters.getInstance().getHashPassword(),
				"versao;" + versao));
		if(sGson.contains("Erro_rede:::")) {
			throw new Exception();
		}
		// If decoding or decompressing throws IOException, the error is only printed and the
		// undecoded string goes on to the JSON parser, which must then parse it or throw.
		try {
			sGson = Util.decompress(Base64.decode(sGson));
				
		} catch (IOException e) {

			e.printStackTrace();
		}

		Gson gson = new Gson();

		List<EscalaEntry> listaEscala = new ArrayList<EscalaEntry>();

		JsonParser parser = new JsonParser();

		JsonArray array = parser.parse(sGson).getAsJsonArray();

		for (int i = 0; i < array.size(); i++) {

			listaEscala.add(gson.fromJson(array.get(i), EscalaEntry.class));
		}

		return listaEscala;

	}

	/**
	 * Uses http.call and has no network-error check, unlike the callSingle methods. After mapping,
	 * selected is set true only for status DS or PE. Indexing by i works because the list starts
	 * empty and gains one item per pass. A null status throws.
	 */
	public List<EscalaEntry> obterEscalas(int idSupervisor,boolean maxline) {
		String sGson;
		if(maxline){
			sGson = Util.trataRetorno(http.call(url, "GetListaPresenca",
					"id_funcionario;" + idSupervisor,
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}else{
			sGson = Util.trataRetorno(http.call(url, "GetListaPresenca",
					"id_funcionario;" + idSupervisor,
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuarioEscala")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}
		
		try {
			sGson = Util.decompress((Base64.decode(sGson)));
			
		} catch (IOException e) {

			e.printStackTrace();
		}
		Gson gson = new Gson();

		List<EscalaEntry> listaEscala = new ArrayList<EscalaEntry>();

		JsonParser parser = new JsonParser();

		JsonArray array = parser.parse(sGson).getAsJsonArray();

		for (int i = 0; i < array.size(); i++) {

			listaEscala.add(gson.fromJson(array.get(i), EscalaEntry.class));
			if(listaEscala.get(i).getStatus().equals("DS") || listaEscala.get(i).getStatus().equals("PE")) {
				listaEscala.get(i).setSelected(true);
			} else {
				listaEscala.get(i).setSelected(false);
			}

		}

		return listaEscala;

	}
	
	public List<EscalaMotivo> obterMotivos(boolean maxline) {
		String sGson;
		if(maxline){
			sGson = Util.trataRetorno(http.call(url,
					"GetMotivoIndisponibilidade",
					"id_usuario;"
							+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}else{
			sGson = Util.trataRetorno(http.call(url,
					"GetMotivoIndisponibilidade",
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuarioEscala")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}
		
		try {
				sGson = Util.decompress((Base64.decode(sGson)));
				
		} catch (IOException e) {

			e.printStackTrace();
		}
		Gson gson = new Gson();
		
		List<EscalaMotivo> listaMotivos = new ArrayList<EscalaMotivo>();

		JsonParser parser = new JsonParser();

		JsonArray array = parser.parse(sGson).getAsJsonArray();

		for (int i = 0; i < array.size(); i++) {
			listaMotivos.add(gson.fromJson(array.get(i), EscalaMotivo.class));
		}

		return listaMotivos;
	}
	
	/**
	 * Reads an uncompressed JSON reply and sends no user or hash parameters. Setting i to 5 ends
	 * the loop after a success. Each failure is swallowed and the next of at most three attempts
	 * starts, so if all three fail before parsing, an empty list is returned.
	 */
	public List<EscalaMotivo> obterMotivos() {
		List<EscalaMotivo> listaMotivos = new ArrayList<EscalaMotivo>();
		// ate 3 tentativas; em caso de sucesso encerra o laco
		for(int i = 0;i<3;i++) {
			try {
				String sGson  = Util.trataRetorno(http.call(url,
						"ListaMotivosMaxline"));
				
				Gson gson = new Gson();
				JsonParser parser = new JsonParser();
				JsonArray array = parser.parse(sGson).getAsJsonArray();

				for (int i2 = 0; i2 < array.size(); i2++) {
					listaMotivos.add(gson.fromJson(array.get(i2), EscalaMotivo.class));
				}
				i = 5;
			} catch(Exception e) {
				
			}
		}
		

		return listaMotivos;
	}
	
	/**
	 * Follows the same flow as obterEscalas(String) but maps elements to EscalaDO. The
	 * network-error check runs before decoding, so that failure surfaces as an Exception, while
	 * decode failures are only printed.
	 */
	public List<EscalaDO> obterDO() throws Exception {
		
			String sGson = Util.trataRetorno(http.callSingle(url,
					"GetListaDO",
					"id_usuario;"
							+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
			if(sGson.contains("Erro_rede:::")) {
				throw new Exception();
			}
		try {
			sGson = Util.decompress((Base64.decode(sGson)));
			
		} catch (IOException e) {

			e.printStackTrace();
		}
		Gson gson = new Gson();

		List<EscalaDO> listaEscala = new ArrayList<EscalaDO>();

		JsonParser parser = new JsonParser();

		JsonArray array = parser.parse(sGson).getAsJsonArray();

		for (int i = 0; i < array.size(); i++) {
			listaEscala.add(gson.fromJson(array.get(i), EscalaDO.class));
		}

		return listaEscala;
		
	}

	/**
	 * Returns the processed reply without parsing or error checks. When maxline is true it uses
	 * callSingle with the "usuario" user; otherwise it uses call with "usuarioEscala".
	 */
	public String SalvarPresenca(String json,boolean maxline) {
		String xml;
		if(maxline){
			xml = Util.trataRetorno(http.callSingle(url, "EscalaSalvarPresenca",
					"json;" + json,
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}else{
			xml = Util.trataRetorno(http.call(url, "EscalaSalvarPresenca",
					"json;" + json,
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuarioEscala")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword()));
		}
		return xml;
	}
	
	/**
	 * Sends the JSON, the "usuario" user id and company, the status and the date range, with no
	 * hash. A reply containing "Erro_rede:::" throws; any other reply is returned as it is.
	 */
	public String IndisponibilidadeMassaPeriodo(String json,boolean maxline,String status, String dataIni, String dataFim,String versao) throws Exception {
		
		String xml;
		
		
		xml = Util.trataRetorno(http.callSingle(url,
				"EscalaIndisponibilidadeMassaPeriodoMsg",
				"json;" + json,
				"id_usuario;"
						+ ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),
						"id_empresa;" + ((Usuario) UserSession.getAttribute("usuario")).getEmpresa(),
				"status;" + status, "dataIni;" + dataIni, "dataFim;" + dataFim));
		
		if(xml.contains("Erro_rede:::")) {
			throw new Exception();
		}
		
		return xml;
	}
	
	/**
	 * Uses the "usuarioEscala" session user along with the hash and status, and returns the
	 * processed reply with no network-error check.
	 */
	public String IndisponibilidadeMassa(String json,boolean maxline,String status) {
		String xml;
	
		xml = Util.trataRetorno(http.call(url, "EscalaIndisponibilidadeMassa",
					"json;" + json,
					"id_usuario;"+ ((Usuario) UserSession.getAttribute("usuarioEscala")).getIdUsuario(),
					"hashPassword;" + Parameters.getInstance().getHashPassword(),
					"status;" + status));
		
		return xml;
	}
}
