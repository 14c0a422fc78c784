/*
 * Stand-in for the remote Maxline web service (ASMX) that the app calls; it is not part of the app.
 * MaxlineMetodos: login and session, alarms, technicians, production, GPS and diagnostics.
 */
package server;

import static server.ReplacementServer.booleano;
import static server.ReplacementServer.gzip;
import static server.ReplacementServer.inteiro;
import static server.ReplacementServer.inteiroBooleano;
import static server.ReplacementServer.json;
import static server.ReplacementServer.string;
import static server.Store.b;
import static server.Store.i;
import static server.Store.ints;
import static server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class MaxlineMetodos {

	private final Store st;

	MaxlineMetodos(Store st) {
		this.st = st;
	}

	void registrar(Map<String, ReplacementServer.Metodo> m) {
		m.put("GetVersaoAplicativos", this::getVersaoAplicativos);
		m.put("LoginMaxline", this::loginMaxline);
		m.put("GetProdutos", this::getProdutos);
		m.put("GetAtributos", this::getAtributos);
		m.put("GetAreasUsuario2", this::getAreasUsuario2);
		m.put("LoginEscalaMaxline", this::loginEscalaMaxline);
		m.put("GetDataUltimaAtualizacao", this::getDataUltimaAtualizacao);
		m.put("GetNotificacoes", this::getNotificacoes);
		m.put("Logout_PDA", this::logoutPda);
		m.put("GetAlarmes", this::getAlarmes);
		m.put("GetAlarmeAcao", this::getAlarmeAcao);
		m.put("GetAcaoTextosAlarme", this::getAcaoTextosAlarme);
		m.put("AlarmeAcaoSalvar", this::alarmeAcaoSalvar);
		m.put("GetTecnicos", this::getTecnicos);
		m.put("SMS_Massa", this::smsMassa);
		m.put("EnviaMensagemMaxgeo", this::enviaMensagemMaxgeo);
		m.put("GetTecnicoEventos", this::getTecnicoEventos);
		m.put("GetTecnicoHistoricoStatus", this::getTecnicoHistoricoStatus);
		m.put("GetTecnicoAlarmes", this::getTecnicoAlarmes);
		m.put("GetProducao", this::getProducao);
		m.put("GetProducaoDetalhe", this::getProducaoDetalhe);
		m.put("GetAtividadeHistoricoStatus", this::getAtividadeHistoricoStatus);
		m.put("GetAtividadeAlarmes", this::getAtividadeAlarmes);
		m.put("GetSOTechs", this::getSOTechs);
		m.put("PositionsSave", this::positionsSave);
		m.put("PDALog3", this::pdaLog3);
		m.put("TestWeb", p -> inteiroBooleano(true));
		m.put("TestDatabase", p -> inteiroBooleano(st.data != null && st.data.has("usuarios")));
	}

	private static String p(Map<String, String> p, String nome) {
		String v = p.get(nome);
		return v == null ? "" : v;
	}

	private JsonObject auth(Map<String, String> p) {
		return st.autenticar(p(p, "id_usuario"), p(p, "hashPassword"));
	}

	// ---- login and session ----

	/** Raw XML; the app reads the last VersaoApp. */
	private String getVersaoAplicativos(Map<String, String> p) {
		StringBuilder x = new StringBuilder(ReplacementServer.XML).append("<ArrayOfVersaoApp").append(ReplacementServer.NS).append(">");
		for (JsonObject v : st.objetos("versoes")) {
			if (!s(v, "codigo").equalsIgnoreCase(p(p, "code"))) continue;
			x.append("<VersaoApp><versao>").append(ReplacementServer.escapar(s(v, "versao"))).append("</versao><data_limite>")
					.append(Store.br(s(v, "dataLimite"))).append("</data_limite><invalidar>").append(i(v, "invalidar"))
					.append("</invalidar></VersaoApp>");
		}
		return x.append("</ArrayOfVersaoApp>").toString();
	}

	/** Unknown login or wrong hash: an empty payload, which the app shows as "Erro Login". */
	private String loginMaxline(Map<String, String> p) {
		JsonObject u = st.usuarioPorLogin("usuarios", p(p, "login"));
		if (u == null || !s(u, "hash").equalsIgnoreCase(p(p, "senha"))) return string("");
		JsonObject reg = new JsonObject();
		reg.addProperty("usuario", i(u, "idUsuario"));
		reg.addProperty("quando", Store.agora());
		reg.addProperty("extendedInfo", p(p, "extendedInfo"));
		st.lista("logins").add(reg);
		return json(usuarioJson(u));
	}

	static JsonObject usuarioJson(JsonObject u) {
		JsonObject r = new JsonObject();
		r.addProperty("idUsuario", i(u, "idUsuario"));
		r.addProperty("idFuncionario", i(u, "idFuncionario"));
		r.addProperty("nome", s(u, "nome"));
		r.addProperty("empresa", s(u, "empresa"));
		r.addProperty("funcao", s(u, "funcao"));
		r.addProperty("acessoEscala", b(u, "acessoEscala"));
		return r;
	}

	private String getProdutos(Map<String, String> p) {
		JsonObject u = auth(p);
		Set<Integer> perm = ints(u, "produtos");
		JsonArray r = new JsonArray();
		for (JsonObject pr : st.objetos("produtos")) {
			JsonObject o = pr.deepCopy();
			o.addProperty("perm", perm.contains(i(pr, "id")));
			r.add(o);
		}
		return json(r);
	}

	private String getAtributos(Map<String, String> p) {
		JsonObject u = auth(p);
		List<String> perm = new ArrayList<String>();
		for (JsonElement e : u.getAsJsonArray("atributos")) perm.add(e.getAsString());
		JsonArray r = new JsonArray();
		for (JsonObject a : st.objetos("atributos")) {
			JsonObject o = a.deepCopy();
			o.addProperty("flag_permissao", perm.contains(s(a, "sigla")));
			r.add(o);
		}
		return json(r);
	}

	/**
	 * The user's areas with everything below them, plus the path above them so the area screen
	 * can be walked from level 1; in file order (the app picks the last one of the deepest level).
	 * No hash is sent. Only tipo_hierarquia 1 exists.
	 */
	private String getAreasUsuario2(Map<String, String> p) throws Exception {
		JsonObject u = st.usuario(Store.inteiro(p(p, "id_usuario")));
		if (u == null) throw new Store.Falha("Usuário desconhecido.");
		Set<Integer> ids = st.areasPermitidas(u);
		for (int a : ints(u, "areas")) {
			for (JsonObject x = st.area(a); x != null; x = st.area(i(x, "idPai"))) ids.add(i(x, "id"));
		}
		JsonArray r = new JsonArray();
		if (p(p, "tipo_hierarquia").equals("1")) {
			for (JsonObject a : st.objetos("areas")) {
				if (ids.contains(i(a, "id"))) r.add(a.deepCopy());
			}
		}
		return gzip(r);
	}

	/** The RM schedule account of this login, or an empty payload when it has none. */
	private String loginEscalaMaxline(Map<String, String> p) {
		JsonObject u = st.usuarioPorLogin("usuariosEscala", p(p, "login"));
		return u == null ? string("") : json(usuarioJson(u));
	}

	private String getDataUltimaAtualizacao(Map<String, String> p) {
		auth(p);
		return json(Store.hora(s(st.data, "ultimaAtualizacao")).format(Store.BR_MIN));
	}

	/** The user's notifications not yet delivered; they are marked delivered. */
	private String getNotificacoes(Map<String, String> p) {
		JsonObject u = auth(p);
		JsonArray r = new JsonArray();
		for (JsonObject n : ordenar(st.objetos("notificacoes"), "quando")) {
			if (i(n, "usuario") != i(u, "idUsuario") || b(n, "entregue")) continue;
			JsonObject o = new JsonObject();
			o.addProperty("data", Store.br(s(n, "quando")));
			o.addProperty("titulo", s(n, "titulo"));
			o.addProperty("texto", s(n, "texto"));
			r.add(o);
			n.addProperty("entregue", true);
			n.addProperty("entregueEm", Store.agora());
		}
		return json(r);
	}

	private String logoutPda(Map<String, String> p) {
		JsonObject u = auth(p);
		JsonObject reg = new JsonObject();
		reg.addProperty("usuario", i(u, "idUsuario"));
		reg.addProperty("quando", Store.agora());
		st.lista("logouts").add(reg);
		return booleano(true);
	}

	// ---- alarms ----

	private boolean alarmeVisivel(JsonObject a, Set<Integer> areas, Set<Integer> prods) {
		return areas.contains(i(a, "area")) && prods.contains(i(a, "produto"));
	}

	/**
	 * The flat list: per description a header (Dsc, Qty, Sev = most severe, Beg/Pro/End = the
	 * shortest, average and longest time open, Type) followed by exactly Qty detail rows.
	 */
	private String getAlarmes(Map<String, String> p) throws Exception {
		JsonObject u = auth(p);
		Set<Integer> areas = st.escopo(u, p(p, "id_hierarquia"));
		Set<Integer> prods = Store.produtos(u, p(p, "produtos"));
		Map<String, List<JsonObject>> grupos = new LinkedHashMap<String, List<JsonObject>>();
		for (JsonObject a : ordenar(st.objetos("alarmes"), "inicio")) {
			if (!alarmeVisivel(a, areas, prods)) continue;
			if (!grupos.containsKey(s(a, "dsc"))) grupos.put(s(a, "dsc"), new ArrayList<JsonObject>());
			grupos.get(s(a, "dsc")).add(a);
		}
		LocalDateTime agora = LocalDateTime.now();
		JsonArray r = new JsonArray();
		for (Map.Entry<String, List<JsonObject>> g : grupos.entrySet()) {
			long min = Long.MAX_VALUE, max = 0, soma = 0;
			int sev = Integer.MAX_VALUE;
			JsonArray detalhes = new JsonArray();
			for (JsonObject a : g.getValue()) {
				long aberto = Store.minutosEntre(Store.hora(s(a, "inicio")), agora);
				min = Math.min(min, aberto);
				max = Math.max(max, aberto);
				soma += aberto;
				sev = Math.min(sev, i(a, "sev"));
				detalhes.add(alarmeDetalhe(a, aberto));
			}
			JsonObject h = new JsonObject();
			h.addProperty("Id", 0);
			h.addProperty("Dsc", g.getKey());
			h.addProperty("Qty", g.getValue().size());
			h.addProperty("Sev", sev);
			h.addProperty("Min", soma / g.getValue().size());
			h.addProperty("Beg", Store.duracao(min));
			h.addProperty("Pro", Store.duracao(soma / g.getValue().size()));
			h.addProperty("End", Store.duracao(max));
			h.addProperty("Type", s(g.getValue().get(g.getValue().size() - 1), "tipo"));
			r.add(h);
			r.addAll(detalhes);
		}
		return gzip(r);
	}

	/**
	 * Beg = when it started, End = how long it has been open, SOTm = the BA it hangs on. Name is
	 * "name-matr": the app shows the part before "-" and finds it in GetTecnicos by that text.
	 */
	private JsonObject alarmeDetalhe(JsonObject a, long aberto) {
		JsonObject t = st.tecnico(i(a, "tecnico"));
		JsonObject ba = st.porId("bas", "id", i(a, "ba"));
		JsonObject d = new JsonObject();
		d.addProperty("Id", i(a, "id"));
		d.addProperty("Sev", i(a, "sev"));
		d.addProperty("Qty", 0);
		d.addProperty("Min", aberto);
		d.addProperty("Mat", t == null ? "" : s(t, "matr"));
		d.addProperty("Pro", st.nomesProdutos().get(s(a, "produto")));
		d.addProperty("Term", s(a, "term"));
		d.addProperty("Name", t == null ? "Sem técnico" : s(t, "nome") + "-" + s(t, "matr"));
		d.addProperty("Beg", Store.hora(s(a, "inicio")).format(Store.BR_MIN));
		d.addProperty("Dsc", s(a, "dsc"));
		d.addProperty("End", Store.duracao(aberto));
		d.addProperty("Type", s(a, "tipo"));
		d.addProperty("SOTp", ba == null ? "" : (s(ba, "tipo").equals("S") ? "SERVIÇO" : "REPARO"));
		d.addProperty("SOTm", ba == null ? "" : termBa(ba));
		return d;
	}

	/** The alarm, if the user may see its area; otherwise a refusal. */
	private JsonObject alarmeDoUsuario(JsonObject u, String id) {
		JsonObject a = st.porId("alarmes", "id", Store.inteiro(id));
		if (a == null || !st.areasPermitidas(u).contains(i(a, "area"))) throw new Store.Falha("Alarme " + id + " não encontrado.");
		return a;
	}

	private String getAlarmeAcao(Map<String, String> p) {
		JsonObject u = auth(p);
		JsonObject a = alarmeDoUsuario(u, p(p, "id_alarme"));
		JsonArray r = new JsonArray();
		for (JsonObject ac : ordenar(st.objetos("acoesAlarme"), "quando")) {
			if (i(ac, "alarme") != i(a, "id")) continue;
			JsonObject o = new JsonObject();
			o.addProperty("id", i(ac, "id"));
			o.addProperty("idT", i(ac, "idT"));
			o.addProperty("sig", s(ac, "sig"));
			o.addProperty("com", s(ac, "com"));
			o.addProperty("dt", Store.br(s(ac, "quando")));
			r.add(o);
		}
		return json(r);
	}

	/** Texts for the alarm's type (B uses A's) and the general ones; the free-text row last. */
	private String getAcaoTextosAlarme(Map<String, String> p) {
		JsonObject u = auth(p);
		JsonObject a = alarmeDoUsuario(u, p(p, "alarme"));
		String tipo = s(a, "tipo").equals("B") ? "A" : s(a, "tipo");
		JsonArray r = new JsonArray();
		JsonObject livre = null;
		for (JsonObject t : st.objetos("acaoTextos")) {
			JsonObject o = new JsonObject();
			for (String k : new String[] { "id", "idAlrT", "nmAlrT", "dsc" }) o.add(k, t.get(k));
			if (b(t, "livre")) livre = o;
			else if (i(t, "idAlrT") == 0 || s(t, "nmAlrT").startsWith(tipo)) r.add(o);
		}
		if (livre != null) r.add(livre);
		return json(r);
	}

	private static final String[] SIGLAS = { "", "NOTA", "SMS", "DESLIGAR" };

	/** Appends the action; {@code <int>} with its new id, or 0 when refused. */
	private String alarmeAcaoSalvar(Map<String, String> p) {
		JsonObject u = auth(p);
		JsonObject a = alarmeDoUsuario(u, p(p, "id_alarme"));
		int idT = java.util.Arrays.asList(SIGLAS).indexOf(p(p, "acao_tipo"));
		int texto = Store.inteiro(p(p, "id_acao"));
		String com = p(p, "comentario");
		if (idT <= 0 || com.isEmpty() || com.length() > 140 || (texto != 0 && st.porId("acaoTextos", "id", texto) == null)) return inteiro(0);
		JsonObject ac = new JsonObject();
		int id = st.proximoId("acoesAlarme");
		ac.addProperty("id", id);
		ac.addProperty("alarme", i(a, "id"));
		ac.addProperty("idT", idT);
		ac.addProperty("sig", SIGLAS[idT]);
		ac.addProperty("com", com);
		ac.addProperty("quando", Store.agora());
		ac.addProperty("usuario", i(u, "idUsuario"));
		ac.addProperty("texto", texto);
		st.lista("acoesAlarme").add(ac);
		return inteiro(id);
	}

	// ---- technicians ----

	private String getTecnicos(Map<String, String> p) throws Exception {
		JsonObject u = auth(p);
		Set<Integer> areas = st.escopo(u, p(p, "id_hierarquia"));
		Set<Integer> prods = Store.produtos(u, p(p, "produtos"));
		JsonArray r = new JsonArray();
		for (JsonObject t : st.objetos("tecnicos")) {
			Set<Integer> tp = ints(t, "produtos");
			tp.retainAll(prods);
			if (areas.contains(i(t, "area")) && !tp.isEmpty()) r.add(tecnicoC(t, prods));
		}
		return gzip(r);
	}

	/** TecnicoC: production counted from today's BAs of the technician in the chosen products. */
	private JsonObject tecnicoC(JsonObject t, Set<Integer> prods) {
		LocalDate hoje = LocalDate.now();
		int[] c = new int[4]; // PrdS PrdC ImpS ImpC
		int abertos = 0;
		String atual = "";
		for (JsonObject ba : st.objetos("bas")) {
			if (i(ba, "tecnico") != i(t, "id") || !prods.contains(i(ba, "produto"))) continue;
			if (!encerrado(ba)) {
				abertos++;
				if (atual.isEmpty() || s(ba, "status").startsWith("Em execu")) atual = termBa(ba);
			} else if (Store.dia(s(ba, "fim")).equals(hoje)) {
				c[(b(ba, "produtivo") ? 0 : 2) + (s(ba, "tipo").equals("S") ? 0 : 1)]++;
			}
		}
		int alarmes = 0;
		for (JsonObject a : st.objetos("alarmes")) if (i(a, "tecnico") == i(t, "id")) alarmes++;
		LocalDateTime desde = Store.hora(s(t, "desde"));
		JsonObject pos = t.getAsJsonObject("posicao");
		JsonArray turno = t.getAsJsonArray("turno");
		LocalDateTime[] tr = Store.turno(hoje, turno.get(0).getAsString(), turno.get(1).getAsString());
		StringBuilder produtos = new StringBuilder();
		for (int id : ints(t, "produtos")) produtos.append(produtos.length() == 0 ? "" : "/").append(st.nomesProdutos().get("" + id));
		String stt = s(t, "status");
		float meta = t.get("meta").getAsFloat();

		JsonObject o = new JsonObject();
		o.addProperty("Id", i(t, "id"));
		o.addProperty("Matr", s(t, "matr"));
		o.addProperty("Term", s(t, "terminal"));
		o.addProperty("Name", Store.nomeTecnico(t));
		o.addProperty("Warn", alarmes);
		o.addProperty("PrdS", c[0]);
		o.addProperty("PrdC", c[1]);
		o.addProperty("ImpS", c[2]);
		o.addProperty("ImpC", c[3]);
		o.addProperty("Goal", meta);
		o.addProperty("Stt", stt);
		o.addProperty("StHr", desde.format(Store.DIA_HORA));
		o.addProperty("Time", Store.duracao(Store.minutosEntre(desde, LocalDateTime.now())));
		o.addProperty("SOTm", atual);
		o.addProperty("QtBA", abertos);
		o.addProperty("PrdEq", t.get("prdEq").getAsFloat());
		o.addProperty("produtos", produtos.toString());
		o.addProperty("QtRec", abertos);
		o.addProperty("QtEnt", c[0] + c[1] + c[2] + c[3]);
		o.addProperty("sin_st", stt.equals("Atrasado") || stt.equals("Sem Serviço") || stt.equals("Inativo") ? "1" : "0");
		o.addProperty("sin_prd", c[0] + c[1] < meta / 2 ? "1" : "0");
		o.addProperty("versao_software", s(t, "versao"));
		o.addProperty("status_gps", s(t, "statusGps"));
		o.addProperty("hora_ultima_posicao", Store.br(s(pos, "quando")));
		o.addProperty("status_coleta_maxgeo", s(t, "coletaMaxgeo"));
		o.addProperty("data_inicio_turno", tr[0].format(Store.ISO));
		o.addProperty("data_fim_turno", tr[1].format(Store.ISO));
		o.addProperty("flag_presente", "" + presente(t));
		o.addProperty("latitude", s(pos, "lat"));
		o.addProperty("longitude", s(pos, "lon"));
		return o;
	}

	/** Logged in on the PDA today. */
	static boolean presente(JsonObject t) {
		return Store.dia(s(t, "ultimoLogin")).equals(LocalDate.now());
	}

	/** The technicians of these ids or terminals that the user may see. */
	private List<JsonObject> destinos(JsonObject u, String lista, String campo) {
		Set<Integer> areas = st.areasPermitidas(u);
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (String d : lista.split(",")) {
			if (d.trim().isEmpty()) continue;
			JsonObject achado = null;
			for (JsonObject t : st.objetos("tecnicos")) {
				if (s(t, campo).equals(d.trim()) && areas.contains(i(t, "area"))) achado = t;
			}
			if (achado == null) return null;
			r.add(achado);
		}
		return r;
	}

	private JsonObject registrarMensagem(JsonObject u, String tipo, List<JsonObject> para, String texto) {
		JsonObject m = new JsonObject();
		m.addProperty("tipo", tipo);
		m.addProperty("usuario", i(u, "idUsuario"));
		JsonArray ids = new JsonArray();
		for (JsonObject t : para) ids.add(i(t, "id"));
		m.add("tecnicos", ids);
		m.addProperty("texto", texto);
		m.addProperty("quando", Store.agora());
		st.lista("mensagens").add(m);
		return m;
	}

	/** {@code <int>1</int>} once recorded (the app looks for "1"), 0 when refused. */
	private String smsMassa(Map<String, String> p) {
		JsonObject u = auth(p);
		List<JsonObject> para = destinos(u, p(p, "terminais"), "terminal");
		boolean pode = u.getAsJsonArray("atributos").toString().contains("\"SMS_MASSA\"");
		if (!pode || para == null || para.isEmpty() || p(p, "message").isEmpty()) return inteiro(0);
		registrarMensagem(u, "SMS", para, p(p, "message"));
		return inteiro(1);
	}

	/** Also shows up in each technician's events. */
	private String enviaMensagemMaxgeo(Map<String, String> p) {
		JsonObject u = auth(p);
		List<JsonObject> para = destinos(u, p(p, "ids"), "id");
		if (para == null || para.isEmpty() || p(p, "message").isEmpty()) return inteiro(0);
		JsonObject m = registrarMensagem(u, "MAXGEO", para, p(p, "message"));
		for (JsonObject t : para) {
			JsonObject ev = new JsonObject();
			ev.addProperty("evento", "Mensagem");
			ev.addProperty("desc", "Mensagem Maxgeo: " + p(p, "message"));
			ev.addProperty("quando", s(m, "quando"));
			t.getAsJsonArray("eventos").add(ev);
		}
		return inteiro(1);
	}

	/** The technician, if the user may see it; null otherwise. */
	private JsonObject tecnicoDoUsuario(JsonObject u, String id) {
		JsonObject t = st.tecnico(Store.inteiro(id));
		return t != null && st.areasPermitidas(u).contains(i(t, "area")) ? t : null;
	}

	/** Newest first. */
	private String getTecnicoEventos(Map<String, String> p) {
		JsonObject t = tecnicoDoUsuario(auth(p), p(p, "id_tecnico"));
		JsonArray r = new JsonArray();
		if (t != null) {
			List<JsonObject> evs = ordenar(objetosDe(t.getAsJsonArray("eventos")), "quando");
			Collections.reverse(evs);
			for (JsonObject e : evs) {
				JsonObject o = historico(s(e, "desc"), s(e, "quando"));
				o.addProperty("evento", s(e, "evento"));
				r.add(o);
			}
		}
		return json(r);
	}

	private String getTecnicoHistoricoStatus(Map<String, String> p) {
		return historicoDe(tecnicoDoUsuario(auth(p), p(p, "id_tecnico")));
	}

	private String getTecnicoAlarmes(Map<String, String> p) {
		return alarmesDe("tecnico", tecnicoDoUsuario(auth(p), p(p, "id_tecnico")));
	}

	/** The status history of a technician or BA, oldest first; none for null (not the user's). */
	private static String historicoDe(JsonObject dono) {
		JsonArray r = new JsonArray();
		if (dono != null) for (JsonObject h : ordenar(objetosDe(dono.getAsJsonArray("historico")), "quando")) r.add(historico(s(h, "desc"), s(h, "quando")));
		return json(r);
	}

	/** The alarms whose campo ("tecnico" or "ba") is the id of dono; none for null. */
	private String alarmesDe(String campo, JsonObject dono) {
		JsonArray r = new JsonArray();
		for (JsonObject a : ordenar(st.objetos("alarmes"), "inicio")) {
			if (dono != null && i(a, campo) == i(dono, "id")) r.add(historico(s(a, "dsc") + " - " + s(a, "term"), s(a, "inicio")));
		}
		return json(r);
	}

	private static JsonObject historico(String desc, String quando) {
		JsonObject o = new JsonObject();
		o.addProperty("desc", desc);
		o.addProperty("data", Store.br(quando));
		return o;
	}

	// ---- production ----

	static boolean encerrado(JsonObject ba) {
		return !s(ba, "fim").isEmpty();
	}

	/** The BA text the app shows and matches (Term): number and terminal. */
	static String termBa(JsonObject ba) {
		return "BA " + s(ba, "num") + " - " + s(ba, "terminal");
	}

	/** 1 Vencido, 2 Hoje Ag., 3 Hoje, 4 Futuro, 5 Futuro Ag., by the promised day. */
	static int dueD(JsonObject ba) {
		int c = Store.dia(s(ba, "prazo")).compareTo(LocalDate.now());
		boolean ag = b(ba, "agendado");
		return c < 0 ? 1 : c == 0 ? (ag ? 2 : 3) : (ag ? 5 : 4);
	}

	/** Open BAs and the ones closed today, in the area, products and technician asked for. */
	private List<JsonObject> basSelecionados(JsonObject u, Map<String, String> p) {
		Set<Integer> areas = st.escopo(u, p(p, "id_hierarquia"));
		Set<Integer> prods = Store.produtos(u, p(p, "produtos"));
		int tecnico = Store.inteiro(p(p, "id_tecnico"));
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject ba : ordenar(st.objetos("bas"), "prazo")) {
			if (!areas.contains(i(ba, "area")) || !prods.contains(i(ba, "produto"))) continue;
			if (tecnico != 0 && i(ba, "tecnico") != tecnico) continue;
			if (encerrado(ba) && !Store.dia(s(ba, "fim")).equals(LocalDate.now())) continue;
			r.add(ba);
		}
		return r;
	}

	/**
	 * Producao counts: S = service orders (Type "S"), C (shown as "R:") = repairs (Type "R");
	 * open BAs by DueD, closed today by productive or not; fila = open BAs of the area and
	 * products still without a technician.
	 */
	private String getProducao(Map<String, String> p) throws Exception {
		JsonObject u = auth(p);
		int[] n = new int[14];
		String[] nomes = { "baV", "baHA", "baH", "baF", "baFA", "baEP", "baEI" };
		for (JsonObject ba : basSelecionados(u, p)) {
			int grupo = encerrado(ba) ? (b(ba, "produtivo") ? 5 : 6) : dueD(ba) - 1;
			n[grupo * 2 + (s(ba, "tipo").equals("S") ? 1 : 0)]++;
		}
		JsonObject o = new JsonObject();
		int fila = 0;
		Map<String, String> semTecnico = new LinkedHashMap<String, String>(p);
		semTecnico.put("id_tecnico", "0");
		for (JsonObject ba : basSelecionados(u, semTecnico)) if (!encerrado(ba) && i(ba, "tecnico") == 0) fila++;
		o.addProperty("fila", fila);
		for (int g = 0; g < nomes.length; g++) {
			o.addProperty(nomes[g] + "C", n[g * 2]);
			o.addProperty(nomes[g] + "S", n[g * 2 + 1]);
		}
		return gzip(o);
	}

	/**
	 * ProducaoDet rows; terminal "0" = all, else only the BA with that Term. The app sends a
	 * blank hashPassword here, so only the user id is checked.
	 */
	private String getProducaoDetalhe(Map<String, String> p) throws Exception {
		JsonObject u = st.usuario(Store.inteiro(p(p, "id_usuario")));
		if (u == null) throw new Store.Falha("Usuário desconhecido.");
		String terminal = p(p, "terminal");
		JsonArray r = new JsonArray();
		for (JsonObject ba : basSelecionados(u, p)) {
			if (terminal.equals("0") || terminal.isEmpty() || termBa(ba).equals(terminal)) r.add(producaoDet(ba));
		}
		return gzip(r);
	}

	private JsonObject producaoDet(JsonObject ba) {
		JsonObject t = st.tecnico(i(ba, "tecnico"));
		LocalDateTime desde = Store.hora(s(ba, "desde"));
		LocalDateTime ate = encerrado(ba) ? Store.hora(s(ba, "fim")) : LocalDateTime.now();
		StringBuilder alarmes = new StringBuilder();
		for (JsonObject a : st.objetos("alarmes")) {
			if (i(a, "ba") == i(ba, "id")) alarmes.append(alarmes.length() == 0 ? "" : "\n").append(s(a, "dsc")).append(" (").append(s(a, "term")).append(")");
		}
		JsonObject o = new JsonObject();
		o.addProperty("SoId", s(ba, "id"));
		o.addProperty("num_ba", s(ba, "num"));
		o.addProperty("Term", termBa(ba));
		o.addProperty("Type", s(ba, "tipo"));
		o.addProperty("Dsc", s(ba, "dsc"));
		o.addProperty("Dsc2", s(ba, "dsc2"));
		o.addProperty("Stt", s(ba, "status"));
		o.addProperty("StTm", desde.format(Store.DIA_HORA));
		o.addProperty("StSp", Store.duracao(Store.minutosEntre(desde, ate)));
		o.addProperty("Tech", t == null ? "Sem técnico" : s(t, "nome") + "-" + s(t, "matr"));
		o.addProperty("IdTech", "" + i(ba, "tecnico"));
		o.addProperty("Time", Store.hora(s(ba, "prazo")).format(Store.BR_MIN));
		o.addProperty("End", encerrado(ba) ? Store.hora(s(ba, "fim")).format(Store.BR_MIN) : "");
		o.addProperty("DueD", dueD(ba));
		o.addProperty("fin", encerrado(ba));
		o.addProperty("Prd", encerrado(ba) && b(ba, "produtivo") ? 1 : 0);
		o.addProperty("alarmes", alarmes.length() == 0 ? "Sem alarmes" : alarmes.toString());
		return o;
	}

	private JsonObject baDoUsuario(JsonObject u, String id) {
		JsonObject ba = st.porId("bas", "id", Store.inteiro(id));
		return ba != null && st.areasPermitidas(u).contains(i(ba, "area")) ? ba : null;
	}

	private String getAtividadeHistoricoStatus(Map<String, String> p) {
		return historicoDe(baDoUsuario(auth(p), p(p, "id_atividade")));
	}

	private String getAtividadeAlarmes(Map<String, String> p) {
		return alarmesDe("ba", baDoUsuario(auth(p), p(p, "id_atividade")));
	}

	/** Raw XML: the technicians who held the BA, the current one last. Code is "null" in the app. */
	private String getSOTechs(Map<String, String> p) {
		JsonObject u = null;
		for (JsonObject x : st.objetos("usuarios")) if (s(x, "hash").equalsIgnoreCase(p(p, "HashPassword"))) u = x;
		if (u == null) throw new Store.Falha("Senha inválida.");
		JsonObject ba = baDoUsuario(u, p(p, "Id"));
		StringBuilder x = new StringBuilder(ReplacementServer.XML).append("<ArrayOfSOTech").append(ReplacementServer.NS).append(">");
		if (ba != null) {
			for (JsonObject a : ordenar(objetosDe(ba.getAsJsonArray("anteriores")), "quando")) soTech(x, false, st.tecnico(i(a, "tecnico")), s(a, "quando"));
			if (i(ba, "tecnico") != 0) soTech(x, true, st.tecnico(i(ba, "tecnico")), s(ba, "desde"));
		}
		return x.append("</ArrayOfSOTech>").toString();
	}

	private static void soTech(StringBuilder x, boolean atual, JsonObject t, String quando) {
		x.append("<SOTech><Curr>").append(atual).append("</Curr><Tech>").append(ReplacementServer.escapar(Store.nomeTecnico(t)))
				.append("</Tech><Time>").append(Store.hora(quando).format(Store.ISO).replace(' ', 'T')).append("</Time></SOTech>");
	}

	// ---- GPS service ----

	/** Stores one fix; {@code >0</int>} is success for the app, -1 a refused fix. */
	private String positionsSave(Map<String, String> p) {
		JsonObject pos = new JsonObject();
		try {
			pos.addProperty("usuario", Integer.parseInt(p(p, "UserId")));
			pos.addProperty("momento", LocalDateTime.parse(p(p, "UserMoment"), Store.ISO).format(Store.ISO));
			pos.addProperty("latitude", Double.parseDouble(p(p, "Latitude").replace(',', '.')));
			pos.addProperty("longitude", Double.parseDouble(p(p, "Longitude").replace(',', '.')));
			for (String k : new String[] { "Heading", "Speed", "DilutionOfPrecision" }) {
				pos.addProperty(k, p(p, k).isEmpty() ? 0 : Double.parseDouble(p(p, k).replace(',', '.')));
			}
			pos.addProperty("SatellitesInView", Store.inteiro(p(p, "SatellitesInView")));
			pos.addProperty("SatellitesInSolution", Store.inteiro(p(p, "SatellitesInSolution")));
		} catch (RuntimeException e) {
			return inteiro(-1);
		}
		pos.addProperty("code", p(p, "Code"));
		pos.addProperty("imei", p(p, "HashPassword"));
		pos.addProperty("recebido", Store.agora());
		st.lista("posicoes").add(pos);
		return inteiro(0);
	}

	private String pdaLog3(Map<String, String> p) {
		if (p(p, "Imei").isEmpty()) return inteiro(-1);
		JsonObject log = new JsonObject();
		for (String k : new String[] { "Imei", "UserMoment", "versao", "flag_gps_ativo", "rede", "idFuncionario" }) log.addProperty(k, p(p, k));
		log.addProperty("recebido", Store.agora());
		st.lista("logsPda").add(log);
		return inteiro(0);
	}

	// ---- helpers ----

	static List<JsonObject> objetosDe(JsonArray a) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		if (a != null) for (JsonElement e : a) r.add(e.getAsJsonObject());
		return r;
	}

	/** Sorted by a time field (ISO text sorts in time order). */
	static List<JsonObject> ordenar(List<JsonObject> l, final String campo) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return s(a, campo).compareTo(s(b, campo));
			}
		});
		return r;
	}
}
