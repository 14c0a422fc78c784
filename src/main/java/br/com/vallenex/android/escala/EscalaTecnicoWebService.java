/*
 * Client for the remote schedule service: a lazily created single instance sends named operations
 * with "key;value" argument strings through one shared HttpMaxlineConnection and turns the replies
 * into lists of EscalaEntry, EscalaMotivo, EscalaSubstituto, EscalaTecnico, EscalaTurnoSobreaviso
 * and EscalaDO objects. putParameters must be called first to set the URL every request uses. Most
 * read methods follow the same path: call, pass the reply to Util.trataRetorno, Base64-decode and
 * decompress it, parse it as a JSON array and map each element with Gson. alterarEscala instead
 * sends a change and reports success as a Boolean.
 */
package br.com.vallenex.android.escala;

import android.content.Context;

import br.com.vallenex.android.MaxlineProperties;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.TratarErroConexao;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.kobjects.base64.Base64;

public class EscalaTecnicoWebService {

	private EscalaTecnicoWebService() {
	}

	private String url;
	private HttpMaxlineConnection http  = new HttpMaxlineConnection();

	/**
	 * Created on the first getInstance call; every caller then shares the url and connection it
	 * holds.
	 */
	public static EscalaTecnicoWebService instance = null;

	public void putParameters(String url) {
		this.url = url;
	}

	public static EscalaTecnicoWebService getInstance() {
		if (instance == null) {
			instance = new EscalaTecnicoWebService();
		}
		return instance;
	}

	public List<EscalaEntry> obterEscalas(int idSupervisor) {
		String response; 
		response = http.call(this.url,
				"ListaEscalaPda", 
				"idSupervisor;" + idSupervisor);

		response = Util.trataRetorno(response);
		// Only an IOException from decompression is caught; then the trace is printed and response
		// keeps the text returned by trataRetorno, which is what gets parsed.
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		List<EscalaEntry> listaEscala = new ArrayList<EscalaEntry>();
		JsonParser parser = new JsonParser();
		// The reply must be a JSON array; each element becomes one EscalaEntry, in array order.
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaEntry escala;
			escala = gson.fromJson(array.get(i), EscalaEntry.class);
			listaEscala.add(escala);

		}
		return listaEscala;
	}
	
	public List<EscalaMotivo> obterMotivos() {
		String response; 
		response = http.call(this.url,
				"ListaMotivos");

		// Unlike the other reads, this reply is parsed as JSON straight after trataRetorno, with
		// no Base64 decoding or decompression.
		response = Util.trataRetorno(response);

		Gson gson = new Gson();
		List<EscalaMotivo> listaMotivos = new ArrayList<EscalaMotivo>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaMotivo motivo;
			motivo = gson.fromJson(array.get(i), EscalaMotivo.class);
			listaMotivos.add(motivo);

		}
		return listaMotivos;
	}
	
	public List<EscalaSubstituto> obterSubstitutos(int idTecnico, String data) {
		String response; 
		response = http.call(this.url,
				"ListaSubstitutos", 
				"idTecnico;" + idTecnico,
				"data;" + data);

		response = Util.trataRetorno(response);
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		List<EscalaSubstituto> listaSubstitutos = new ArrayList<EscalaSubstituto>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaSubstituto substituto;
			substituto = gson.fromJson(array.get(i), EscalaSubstituto.class);
			listaSubstitutos.add(substituto);

		}
		return listaSubstitutos;
	}
	

	/**
	 * Sends the same ListaEscalaPda request as obterEscalas but maps each element to EscalaTecnico
	 * instead of EscalaEntry.
	 */
	public List<EscalaTecnico> obterEscalaTecnico(int idSupervisor) {
		String response; 
		response = http.call(this.url,
				"ListaEscalaPda", 
				"idSupervisor;" + idSupervisor);

		response = Util.trataRetorno(response);
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}
		Gson gson = new Gson();
		List<EscalaTecnico> listaEscalaTecnico = new ArrayList<EscalaTecnico>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaTecnico escalaTecnico;
			escalaTecnico = gson.fromJson(array.get(i), EscalaTecnico.class);
			listaEscalaTecnico.add(escalaTecnico);

		}
		return listaEscalaTecnico;
	}

	public Boolean alterarEscala(int id, String status, String dataIni,
			String DataFim, String TimeIni, String TimeFim, String motivo,
			String observacao, String subs, String ids,int he_tipo,String id_turno,Context context) {

		try {
			// A new connection local to this call is used, not the shared field.
			HttpMaxlineConnection http  = new HttpMaxlineConnection();
			// The first four pairs have no space after the semicolon while the rest do, so from
			// TIni on the text after ';' starts with a space; he_tipo is sent as its decimal text.
			String xml = http.call(this.url,"AlteraEscala",
					"idFuncionario;" + id,
					"status;" + status,
					"ini;" + dataIni,
					"fim;" + DataFim,
					"TIni; " + TimeIni,
					"TFim; " + TimeFim,
					"motivo; " + motivo,
					"obs; " + observacao,
					"substituto; " + subs,
					"ids; " + ids,
					"he_tipo; " + he_tipo,
					"idTurnoSobreaviso; " + id_turno);
			// When tratarErroConexao flags the reply, realizarTratamento is run with the same
			// arguments and the change is reported as failed; any exception also yields false, and
			// only an unflagged reply yields true.
			if(TratarErroConexao.tratarErroConexao(xml, MaxlineProperties.getMaxlineProperties(), context)){
				TratarErroConexao.realizarTratamento(xml, MaxlineProperties.getMaxlineProperties(), context);
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true ;

	}
	
	public List<EscalaTurnoSobreaviso> obterSobreaviso(String filial,String tipo){
		String response; 
		// filial and tipo are sent unchanged as _FILIAL and _TIPO; each array element maps to one
		// EscalaTurnoSobreaviso.
		response = http.call(this.url,
				"BuscarSobreaviso", 
				"_FILIAL;" + filial,
				"_TIPO;" + tipo);

		response = Util.trataRetorno(response);
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}
		List<EscalaTurnoSobreaviso> listaSobreaviso = new ArrayList<EscalaTurnoSobreaviso>();
		Gson gson = new Gson();

		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaTurnoSobreaviso sobreaviso;
			sobreaviso = gson.fromJson(array.get(i), EscalaTurnoSobreaviso.class);
			listaSobreaviso.add(sobreaviso);

		}
		return listaSobreaviso;
	}
	
	public Boolean PossuiSobreavisoSemana(int idFuncionario,String data){
		String response; 
		response = http.call(this.url,
				"PossuiSobreavisoSemana", 
				"_ID_FUNCIONARIO;" + idFuncionario,
				"_DATA;" + data);

		response = Util.trataRetorno(response);
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}

		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		// Only the count is checked: any element in the returned array means true, an empty array
		// false.
		if(array.size() > 0)
			return true;
		else return false;
	}
	
	public List<EscalaDO> obterDO() {
		String response; 
		// The session attribute "usuarioEscala" must hold a Usuario; the result is cast and
		// getIdUsuario is called on it directly.
		Usuario usuario = (Usuario) UserSession.getAttribute("usuarioEscala");
		response = http.call(this.url,
				"GetListaDO", 
				"id_usuario;" + usuario.getIdUsuario(),
				"hashPassword;" + Parameters.getInstance().getHashPassword());

		response = Util.trataRetorno(response);
		try {
			response = Util.decompress(Base64.decode(response));
		} catch (IOException e) {
			e.printStackTrace();
		}

		Gson gson = new Gson();
		List<EscalaDO> listaEscala = new ArrayList<EscalaDO>();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(response).getAsJsonArray();

		for (int i=0; i<array.size(); i++){
			EscalaDO escalaDO;
			escalaDO = gson.fromJson(array.get(i), EscalaDO.class);
			listaEscala.add(escalaDO);
		}
		return listaEscala;
	}
}
