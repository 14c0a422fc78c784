/*
 * Fetches production data for field work from a remote web service and turns it into rows for the
 * app's screens. One shared instance from getInstance must get putParameters before any fetch,
 * because every request sends this.url and, where used, this.id. Each reply goes through
 * Util.trataRetorno; the production and detail replies are also Base64-decoded and decompressed
 * before Gson parses them. obterProductions builds seven summary rows and stores them for
 * getProducao. getBaDetails keeps the detail list in the field list, guarded by the static
 * dataUltimaAtualizacao, and filters it by screen code, while obterBaIndividual fetches one
 * terminal's details without touching that cache.
 */
package br.com.vallenex.android.producao;

import android.content.Context;
import android.util.Log;

import br.com.vallenex.android.Historico;
import br.com.vallenex.android.Parameters;
import br.com.vallenex.android.Producao;
import br.com.vallenex.android.ProducaoDet;
import br.com.vallenex.android.UserSession;
import br.com.vallenex.android.Util;
import br.com.vallenex.android.escala.Usuario;
import br.com.vallenex.android.generatedclasses.GetProduction;
import br.com.vallenex.android.generatedclasses.Produtos;
import br.com.vallenex.android.tecnicos.ItemDetalheTecnico;
import br.com.vallenex.android.webservices.HttpMaxlineConnection;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProducaoWebservice {

	private String url;
	private Context ctx;
	/**
	 * Detail rows from the last getBaDetails fetch, reused while dataUltimaAtualizacao is
	 * non-null.
	 */
	List<ProducaoDet> list = new ArrayList<ProducaoDet>();
	private static final String TAG = "ProducaoWebservice";

	private String id;
	public static final int DESLIGAR = 1;
	public static final int ENVIAR_SMS = 2;
	public static final int NOTA = 3;

	/**
	 * Screen codes passed as tipo to getBaDetails, each choosing one filter there; TELA_VENCIDOS
	 * has the same value, 3, as NOTA.
	 */
	public static final int TELA_VENCIDOS = 3;
	public static final int TELA_HOJE = 5;
	public static final int TELA_HOJEAG = 4;
	public static final int TELA_FUTUROS = 6;
	public static final int TELA_FUTUROSAG = 9;

	public static final int TELA_PRODUTIVOS = 7;
	public static final int TELA_IMPRODUTIVOS = 8;
	
	/**
	 * Created on the first getInstance call and shared by all later callers.
	 */
	public static ProducaoWebservice instance = null;
	
	/**
	 * Null means getBaDetails must fetch the detail list again; any non-null value makes it reuse
	 * the field list.
	 */
	public static Date dataUltimaAtualizacao = null;
	public static String xmlbd=null;

	private ProducaoWebservice() {}

	/**
	 * Must run before the fetch methods, which build every request from url and id.
	 */
	public void putParameters(Context ctx, String url, String id) {
		this.url = url;
		this.ctx = ctx;
		this.id = id;
	}

	public static ProducaoWebservice getInstance(){
		if(instance==null){
			instance = new ProducaoWebservice();
		}
		return instance;
	}

	/**
	 * Sends id as id_atividade with the session user's id and the stored hash password. It makes
	 * up to three attempts; if all three fail, historicos stays empty and an empty list is
	 * returned.
	 */
	public Object obterStatusTecnico(int id, String user, String hash) {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Historico> historicos= new ArrayList<Historico>();
		// up to three attempts; success ends the loop
		for(int tentar=0;tentar<3;){
		try{
			
			String sGson = Util.trataRetorno(http.call(this.url, "GetAtividadeHistoricoStatus" , "id_atividade;"+id,"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(),"hashPassword;"+Parameters.getInstance().getHashPassword()));
			
			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(sGson).getAsJsonArray();
			int tam = array.size();

			for (int i = 0; i < tam; i++) {
				historicos.add(gson.fromJson(array.get(i), Historico.class));
			}
			tentar = 3;
		} catch (Exception e){
			tentar++;
		}}
		List<ItemDetalheTecnico> list=null;
		try{
		list= new ArrayList<ItemDetalheTecnico>();
		// Each date is split on spaces: for "A B" the hour is "A" and the time is "B". A date with
		// no space, or a null date, throws, and the whole method returns null.
		for (Historico historico : historicos) {
			ItemDetalheTecnico idt = new ItemDetalheTecnico();
			idt.setDesc(" -> " + historico.getDesc());
			idt.setTime(historico.getData().split(" ")[1]);
			idt.setHeader("Status");
			idt.setHora(historico.getData().split(" ")[0]);
			list.add(idt);

		}
		return list;
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Same retry and conversion path as obterStatusTecnico, but it calls GetAtividadeAlarmes, uses
	 * the header "Alarmes" and takes desc from the field with no " -> " prefix.
	 */
	public Object obterAlarmesTecnico(int id, String user, String hash) {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<Historico> historicos= new ArrayList<Historico>();
		
		// up to three attempts; success ends the loop
		for(int tentar=0;tentar<3;){
		try{
		String sGson = Util.trataRetorno(http.call(this.url, "GetAtividadeAlarmes" , "id_atividade;"+id,"id_usuario;"+((Usuario)UserSession.getAttribute("usuario")).getIdUsuario(),"hashPassword;"+Parameters.getInstance().getHashPassword()));
		
		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(sGson).getAsJsonArray();
		int tam = array.size();

		for (int i = 0; i < tam; i++) {
			historicos.add(gson.fromJson(array.get(i), Historico.class));
		}

		tentar=3;
		} catch (Exception e){
			tentar++;
		}}
		List<ItemDetalheTecnico> list=null;
		try{
		list= new ArrayList<ItemDetalheTecnico>();
		for (Historico historico : historicos) {
			ItemDetalheTecnico idt = new ItemDetalheTecnico();
			idt.setDesc(historico.desc);
			idt.setHeader("Alarmes");
			idt.setTime(historico.getData().split(" ")[1]);
			idt.setHora(historico.getData().split(" ")[0]);			
			list.add(idt);
		}

		return list;
		}catch (Exception e){
			return null;
		}
	}

	/**
	 * Returns the rows stored by the last obterProductions call without going to the network. The
	 * list is empty before the first call and after a failed one.
	 */
	public Object getProducao() {
		return ListProduction;
	}

	List<GetProduction> ListProduction = new ArrayList<GetProduction>();
	
	public Object obterProductions() {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<GetProduction> list;
		try {
			// The technician id is sent as 0 when putParameters was given a null id.
			String sGson = Util.trataRetorno(http.call(this.url, "GetProducao" , "id_funcionario;"+(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0 ? 0 : ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario()),"id_hierarquia;" +Parameters.getInstance().getId_hierarquia(),"id_tecnico;" +(this.id==null?0:this.id),"id_usuario;" + ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),"hashPassword; " + Parameters.getInstance().getHashPassword(), "produtos; "+Produtos.GetInstance().getCheckedIds(),"tipo_hierarquia; " + UserSession.getString("TipoHierarquia")));
			try {

				// If decoding or decompression throws IOException, sGson keeps the undecoded reply
				// and parsing goes on with it.
				sGson = Util.decompress(org.kobjects.base64.Base64
						.decode(sGson));
			} catch (IOException e) {

				e.printStackTrace();
			}

			Gson gson = new Gson();

			Producao prod = new Producao();
			// An empty reply leaves a default Producao, so every row carries that object's default
			// counts.
			if (!sGson.equals("")) {
				JsonParser parser = new JsonParser();

				JsonObject jsonObject = parser.parse(sGson).getAsJsonObject();

				prod = gson.fromJson(jsonObject, Producao.class);
			}
			// Each row takes its C and S counts from a matching pair of Producao fields and shares
			// the same fila value.
			list = new ArrayList<GetProduction>();
			GetProduction vencidos = new GetProduction();
			vencidos.setDesc("Vencidos");
			vencidos.setC(prod.baVC);
			vencidos.setS(prod.baVS);
			vencidos.setFila(prod.fila);

			GetProduction hojeAg = new GetProduction();
			hojeAg.setDesc("Hoje Ag.");
			hojeAg.setC(prod.baHAC);
			hojeAg.setS(prod.baHAS);
			hojeAg.setFila(prod.fila);

			GetProduction hoje = new GetProduction();
			hoje.setDesc("Hoje");
			hoje.setC(prod.baHC);
			hoje.setS(prod.baHS);
			hoje.setFila(prod.fila);

			GetProduction futuros = new GetProduction();
			futuros.setDesc("Futuros");
			futuros.setC(prod.baFC);
			futuros.setS(prod.baFS);
			futuros.setFila(prod.fila);

			GetProduction futurosAg = new GetProduction();
			futurosAg.setDesc("Futuros Ag.");
			futurosAg.setC(prod.baFAC);
			futurosAg.setS(prod.baFAS);
			futurosAg.setFila(prod.fila);
			
			GetProduction produtivos = new GetProduction();
			produtivos.setDesc("Produtivos");
			produtivos.setC(prod.baEPC);
			produtivos.setS(prod.baEPS);
			produtivos.setFila(prod.fila);

			GetProduction improdutivos = new GetProduction();
			improdutivos.setDesc("Improdut..");
			improdutivos.setC(prod.baEIC);
			improdutivos.setS(prod.baEIS);
			improdutivos.setFila(prod.fila);

			// Rows are added in display order, which puts "Hoje" before "Hoje Ag." even though
			// they were built the other way round.
			list.add(vencidos);
			list.add(hoje);
			list.add(hojeAg);
			list.add(futuros);
			list.add(futurosAg);
			list.add(produtivos);
			list.add(improdutivos);

			ListProduction=list;
			return list;
		} catch (Exception e) {
			// Any failure clears the stored rows, so getProducao then returns an empty list, and
			// this call returns null.
			ListProduction.clear();
			return null;
		}
	}
	public static int TIPO_DISPOSITIVOS = 99;
	public static int TIPO_ENCERRADOS = 98;
	/**
	 * Fetch and parse errors are not caught here and reach the caller. Because the cache date is
	 * set only after a full parse, the next call fetches again.
	 */
	public Object getBaDetails(int tipo) {

		HttpMaxlineConnection http = new HttpMaxlineConnection();
		Log.i("dataatu", ProducaoWebservice.dataUltimaAtualizacao+" ");
		// the detail list is fetched only once and reused on later calls
		if(ProducaoWebservice.dataUltimaAtualizacao==null){
			
			list = new ArrayList<ProducaoDet>();
			// Sends terminal 0, where obterBaIndividual sends the terminal it is looking for.
			String sGson  = Util.trataRetorno(http.call(this.url, "GetProducaoDetalhe" , "id_supervisor;"+(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0 ? 0 : ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario()),"id_hierarquia;" + Parameters.getInstance().getId_hierarquia(),"id_usuario;" +((Usuario) UserSession.getAttribute("usuario")).getIdUsuario(),"hashPassword;  ", "id_tecnico;"+this.id, "terminal;0", "produtos; "+Produtos.GetInstance().getCheckedIds(),"tipo_hierarquia; " + UserSession.getString("TipoHierarquia")));

			try {

				sGson = Util.decompress(org.kobjects.base64.Base64
						.decode(sGson));
			} catch (IOException e) {

				e.printStackTrace();
			}

			Gson gson = new Gson();
			JsonParser parser = new JsonParser();
			JsonArray array = parser.parse(sGson).getAsJsonArray();
			int tam = array.size();

			for (int i = 0; i < tam; i++) {
				list.add(gson.fromJson(array.get(i), ProducaoDet.class));
			}
			// The date is set once the whole reply is read, so a failed request fetches again on
			// the next call. Later calls reuse list until dataUltimaAtualizacao is set back to null.
			ProducaoWebservice.dataUltimaAtualizacao = new Date();
}
		// Copies each cached detail into a fresh display item. An item with fin true is marked as
		// not a device (closed); every other item counts as open.
		List <ProducaoBaDispositivos> lista = new ArrayList<ProducaoBaDispositivos>();

		for (ProducaoDet det : list) {

			ProducaoBaDispositivos p = new ProducaoBaDispositivos();
			p.setDsc(det.Dsc);
			p.setDsc2(det.Dsc2);
			// If DueD cannot be parsed it becomes 0. That value matches none of the DueD screen
			// filters, but it does pass the TIPO_DISPOSITIVOS filter (DueD != 5).
			try {
				p.setDueD(det.DueD);
			} catch (NumberFormatException e) {

				p.setDueD(0);
			}
			p.setEnd(det.End);
			p.setIdBa(det.SoId);
			p.setIdTec(det.IdTech);
			try {
				// Any failure setting Prd leaves 0, so a closed item with that failure shows under
				// TELA_IMPRODUTIVOS.
				p.setPrd(det.Prd);
			} catch (Exception e) {

				p.setPrd(0);
			}
			p.setStSp(det.StSp);
			p.setStt(det.Stt);
			p.setStTm(det.StTm);
			p.setTech(det.Tech);
			p.setTerm(det.Term);
			p.setTime(det.Time);
			p.setType(det.Type);
			p.setNumBa(det.num_ba);
			p.setAlarmes(det.alarmes);
			p.setDispositivo(!det.fin);
			lista.add(p);
		}
		// Filters by tipo: 99 keeps open items except DueD 5, and 98 keeps closed ones. Screens 3,
		// 4, 5, 6 and 9 keep open items with DueD 1, 2, 3, 4 and 5 in that order (for example tipo
		// 5 keeps DueD 3). Screens 7 and 8 keep closed items with Prd 1 and Prd 0. Any other tipo
		// returns an empty list.
		List<ProducaoBaDispositivos> retorno = new ArrayList<ProducaoBaDispositivos>();
		if(tipo==TIPO_DISPOSITIVOS){

			for(ProducaoBaDispositivos ba : lista)
				if(ba.isDispositivo() && ba.getDueD()!=5)
					retorno.add(ba);
		}else if(tipo == TIPO_ENCERRADOS){
			for(ProducaoBaDispositivos ba : lista)
				if(!ba.isDispositivo())
					retorno.add(ba);
		}
		else if(tipo==TELA_VENCIDOS){

			for(ProducaoBaDispositivos ba : lista)
				if(ba.getDueD()==1 && ba.isDispositivo())
					retorno.add(ba);
		}else if(tipo==TELA_HOJEAG){
			for(ProducaoBaDispositivos ba : lista)
				if(ba.getDueD()==2 && ba.isDispositivo())
					retorno.add(ba);
		}else if(tipo==TELA_HOJE){
			for(ProducaoBaDispositivos ba : lista){
				// Logs every item's DueD, including items the filter drops.
				Log.i(TAG, "dUED = " + ba.getDueD());
				if(ba.getDueD()==3 && ba.isDispositivo())
					retorno.add(ba);
			}
		}else if(tipo==TELA_FUTUROS){
			for(ProducaoBaDispositivos ba : lista)
				if(ba.getDueD()==4 && ba.isDispositivo())
					retorno.add(ba);
		}else if(tipo==TELA_FUTUROSAG){
			for(ProducaoBaDispositivos ba : lista)
				if(ba.getDueD()==5 && ba.isDispositivo())
					retorno.add(ba);
			}else if(tipo==TELA_PRODUTIVOS){
				for(ProducaoBaDispositivos ba : lista)
					if(ba.getPrd()==1 && !ba.isDispositivo())
						retorno.add(ba);
			}else if(tipo==TELA_IMPRODUTIVOS){
				for(ProducaoBaDispositivos ba : lista)
					if(ba.getPrd()==0 && !ba.isDispositivo())
						retorno.add(ba);
			}

		return retorno;
	}

	/**
	 * Fetches details for terminal ba and returns the first item whose Term equals ba, or null if
	 * none matches. Fetch and parse errors reach the caller, while errors in the conversion below
	 * return null.
	 */
	public Object obterBaIndividual(String ba){
		
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		List<ProducaoDet> detalhes= new ArrayList<ProducaoDet>();
		
		String sGson = Util.trataRetorno(http.call(this.url, "GetProducaoDetalhe" , "id_supervisor;"+(((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario() == 0 ? 0 : ((Usuario) UserSession.getAttribute("usuario")).getIdFuncionario()),"id_hierarquia;" + Parameters.getInstance().getId_hierarquia(),"id_usuario;" +(((Usuario) UserSession.getAttribute("usuario")).getIdUsuario()),"hashPassword;  ", "id_tecnico;"+this.id, "terminal;"+ba,"produtos; "+Produtos.GetInstance().getCheckedIds(),"tipo_hierarquia; " + UserSession.getString("TipoHierarquia")));
		
		try {

			sGson = Util.decompress(org.kobjects.base64.Base64
					.decode(sGson));
		} catch (IOException e) {

			e.printStackTrace();
		}

		Gson gson = new Gson();
		JsonParser parser = new JsonParser();
		JsonArray array = parser.parse(sGson).getAsJsonArray();
		int tam = array.size();

		for (int i = 0; i < tam; i++) {
			detalhes.add(gson.fromJson(array.get(i), ProducaoDet.class));
		}

		try {

		List <ProducaoBaDispositivos> lista = new ArrayList<ProducaoBaDispositivos>();

		for (ProducaoDet det : detalhes) {
			ProducaoBaDispositivos p = new ProducaoBaDispositivos();
			p.setDsc(det.Dsc);
			p.setDsc2(det.Dsc2);
			try {
				p.setDueD(det.DueD);
			} catch (NumberFormatException e) {

				p.setDueD(0);
			}
			p.setEnd(det.End);
			p.setIdBa(det.SoId);
			p.setIdTec(det.IdTech);
			try {
				p.setPrd(det.Prd);
			} catch (Exception e) {

				p.setPrd(0);
			}
			p.setStSp(det.StSp);
			p.setStt(det.Stt);
			p.setStTm(det.StTm);
			p.setTech(det.Tech);
			p.setTerm(det.Term);
			p.setTime(det.Time);
			p.setType(det.Type);
			p.setNumBa(det.num_ba);
			p.setAlarmes(det.alarmes);
			p.setDispositivo(!det.fin);
			lista.add(p);
		}
		for (ProducaoBaDispositivos pbd : lista){
			// A null Term throws here and the catch returns null, even if a later item would have
			// matched.
			if(pbd.getTerm().equals(ba)){
				return pbd;
			}
		}
		return null;
		}catch(Exception e){
			return null;
		}
	}
	
}
