/*
 * Stand-in for the remote Maxline web service (ASMX) that the app calls; it is not part of the app.
 * EscalaMetodos: the team schedules, RM flavour ("escalaRM", ids of the schedule user from
 * LoginEscalaMaxline) and the other companies' flavour ("escalaMaxline", ids of the main user).
 */
package server;

import static server.MaxlineMetodos.objetosDe;
import static server.ReplacementServer.booleano;
import static server.ReplacementServer.gzip;
import static server.ReplacementServer.inteiro;
import static server.ReplacementServer.json;
import static server.ReplacementServer.string;
import static server.Store.b;
import static server.Store.i;
import static server.Store.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class EscalaMetodos {

	private static final List<String> STATUS = Arrays.asList("DS", "IN", "FO", "FR", "LM", "TR");
	private static final String RM = "escalaRM", MAXLINE = "escalaMaxline";

	private final Store st;

	EscalaMetodos(Store st) {
		this.st = st;
	}

	void registrar(Map<String, ReplacementServer.Metodo> m) {
		m.put("ListaEscalaPda", this::listaEscalaPda);
		m.put("ListaMotivos", p -> json(st.lista("motivosRM")));
		m.put("BuscarSobreaviso", this::buscarSobreaviso);
		m.put("ListaSubstitutos", this::listaSubstitutos);
		m.put("PossuiSobreavisoSemana", this::possuiSobreavisoSemana);
		m.put("AlteraEscala", this::alteraEscala);
		m.put("EscalaIndisponibilidadeMassa", this::escalaIndisponibilidadeMassa);
		m.put("GetListaDO", this::getListaDO);
		m.put("GetListaPresenca", this::getListaPresenca);
		m.put("GetMotivoIndisponibilidade", this::getMotivoIndisponibilidade);
		m.put("EscalaSalvarPresenca", this::escalaSalvarPresenca);
		m.put("ListaEscalaMaxlinePdaVerificar", this::listaEscalaMaxlinePdaVerificar);
		m.put("ListaEscalaMaxlinePda2", this::listaEscalaMaxlinePda2);
		m.put("EscalaIndisponibilidadeMassaPeriodoMsg", this::escalaIndisponibilidadeMassaPeriodoMsg);
		m.put("ListaMotivosMaxline", p -> json(st.lista("motivosIndisponibilidade")));
	}

	private static String p(Map<String, String> p, String nome) {
		String v = p.get(nome);
		return v == null ? "" : v;
	}

	/** A schedule user (RM) works on escalaRM, a main user on escalaMaxline. */
	private String tabela(JsonObject u) {
		return st.ehUsuarioEscala(u) ? RM : MAXLINE;
	}

	private static LocalDate diaBr(String v) {
		try {
			return LocalDate.parse(v.trim(), Store.BR_DIA);
		} catch (DateTimeParseException e) {
			throw new Store.Falha("Data inválida: " + v);
		}
	}

	private static List<JsonObject> porDiaENome(List<JsonObject> l, final Store st) {
		List<JsonObject> r = new ArrayList<JsonObject>(l);
		Collections.sort(r, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				int c = s(a, "dia").compareTo(s(b, "dia"));
				return c != 0 ? c : s(st.tecnico(i(a, "idTecnico")), "nome").compareTo(s(st.tecnico(i(b, "idTecnico")), "nome"));
			}
		});
		return r;
	}

	private static String dataHora(JsonObject e) {
		return Store.dia(s(e, "dia")).format(Store.BR_DIA) + " " + s(e, "inicio");
	}

	private String nomeSupervisor(String tabela, int idFuncionario) {
		for (JsonObject u : st.objetos(tabela.equals(RM) ? "usuariosEscala" : "usuarios")) {
			if (i(u, "idFuncionario") == idFuncionario) return s(u, "nome");
		}
		return "";
	}

	/** The technician has an on-call shift in the same week (Monday to Sunday) as this day. */
	private List<JsonObject> sobreavisosDaSemana(int idTecnico, LocalDate dia) {
		LocalDate seg = dia.with(DayOfWeek.MONDAY), dom = dia.with(DayOfWeek.SUNDAY);
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject e : st.objetos(RM)) {
			LocalDate d = Store.dia(s(e, "dia"));
			if (i(e, "idTecnico") == idTecnico && i(e, "idTurnoSobreaviso") != 0 && !d.isBefore(seg) && !d.isAfter(dom)) r.add(e);
		}
		return r;
	}

	private JsonObject presenca(String tabela, int idSupervisor, LocalDate dia) {
		for (JsonObject pr : st.objetos("presencas")) {
			if (s(pr, "escala").equals(tabela) && i(pr, "idSupervisor") == idSupervisor && Store.dia(s(pr, "dia")).equals(dia)) return pr;
		}
		return null;
	}

	// ---- shapes ----

	/** escala.EscalaEntry (RM). */
	private JsonObject entradaRM(JsonObject e) {
		JsonObject t = st.tecnico(i(e, "idTecnico"));
		JsonObject o = new JsonObject();
		o.addProperty("idEscala", i(e, "idEscala"));
		o.addProperty("idTecnico", i(e, "idTecnico"));
		o.addProperty("nome", s(t, "nome"));
		o.addProperty("area", s(st.area(i(t, "area")), "nm"));
		o.addProperty("turno", s(e, "turno"));
		o.addProperty("data", Store.dia(s(e, "dia")).format(Store.BR_DIA) + " 00:00:00");
		o.addProperty("status", s(e, "status"));
		o.addProperty("OBS", s(e, "OBS"));
		o.addProperty("he", s(e, "he"));
		o.addProperty("idSubstituto", i(e, "idSubstituto"));
		o.addProperty("motivo", i(e, "motivo"));
		o.addProperty("Filial", s(e, "Filial"));
		o.addProperty("Folha", s(e, "Folha"));
		o.addProperty("MatRM", s(t, "matRM"));
		o.addProperty("MatOI", s(t, "matr"));
		o.addProperty("Nasc", Store.dia(s(t, "nasc")).format(Store.BR_DIA) + " 00:00:00");
		o.addProperty("UltDR", Store.dia(s(t, "ultDR")).format(Store.BR_DIA) + " 00:00:00");
		o.addProperty("idFilial", i(e, "idFilial"));
		o.add("Divisores", e.getAsJsonArray("Divisores").deepCopy());
		o.addProperty("possuiSobreaviso", !sobreavisosDaSemana(i(e, "idTecnico"), Store.dia(s(e, "dia"))).isEmpty());
		return o;
	}

	/** escalamaxline.EscalaEntry, from either schedule (the RM presence list uses it too). */
	private JsonObject entradaMaxline(String tabela, JsonObject e) {
		JsonObject t = st.tecnico(i(e, "idTecnico"));
		LocalDate dia = Store.dia(s(e, "dia"));
		boolean hoje = dia.equals(LocalDate.now());
		boolean logado = hoje && MaxlineMetodos.presente(t);
		String login = logado ? Store.hora(s(t, "ultimoLogin")).format(Store.HORA) : "";
		String ponto = hoje && Store.dia(s(t, "ponto")).equals(dia) ? Store.hora(s(t, "ponto")).format(Store.HORA) : "";
		JsonObject pr = presenca(tabela, i(e, "idSupervisor"), dia);
		boolean naLista = false;
		if (pr != null) {
			for (JsonObject it : objetosDe(pr.getAsJsonArray("itens"))) if (i(it, "idEscala") == i(e, "idEscala")) naLista = b(it, "presente");
		}
		String motivo = "";
		for (JsonObject m : st.objetos(tabela.equals(RM) ? "motivosRM" : "motivosIndisponibilidade")) {
			if (i(m, "idMotivo") == i(e, "motivo")) motivo = s(m, "nome");
		}
		JsonObject o = new JsonObject();
		o.addProperty("data", dataHora(e));
		o.addProperty("idEscala", i(e, "idEscala"));
		o.addProperty("idTecnico", i(e, "idTecnico"));
		o.addProperty("motivo", i(e, "motivo"));
		o.addProperty("idSubstituto", i(e, "idSubstituto"));
		o.addProperty("nome", s(t, "nome"));
		o.addProperty("area", s(st.area(i(t, "area")), "nm"));
		o.addProperty("turno", s(e, "turno"));
		o.addProperty("status", s(e, "status"));
		o.addProperty("horaIni", s(e, "inicio") + ":00");
		o.addProperty("horaFim", s(e, "fim") + ":00");
		o.addProperty("selected", s(e, "status").equals("DS") || s(e, "status").equals("PE"));
		o.addProperty("subs", b(e, "subs"));
		o.addProperty("dataLogin", login);
		o.addProperty("UltLog", login);
		o.addProperty("presente", logado);
		o.addProperty("presenteLista", naLista);
		o.addProperty("presencaFeita", pr != null);
		o.addProperty("sup", nomeSupervisor(tabela, i(e, "idSupervisor")));
		o.addProperty("soc", s(e, "soc"));
		o.addProperty("ponto", ponto);
		o.addProperty("terminal", s(t, "terminal"));
		o.addProperty("mot_des", s(e, "mot_des").isEmpty() ? motivo : s(e, "mot_des"));
		o.addProperty("MatRM", s(t, "matRM"));
		o.addProperty("MatEMP", s(t, "matEmp"));
		o.addProperty("MatOI", s(t, "matr"));
		o.addProperty("UltDR", Store.dia(s(t, "ultDR")).format(Store.BR_DIA));
		o.addProperty("OBS", s(e, "OBS"));
		o.addProperty("possuiSobreaviso", tabela.equals(RM) && !sobreavisosDaSemana(i(e, "idTecnico"), dia).isEmpty());
		return o;
	}

	/** A change request in the DO list, waiting for the SOC. */
	private void novaDO(int idSupervisor, int tecnico, LocalDate dia, String disp, int subs, String obs, String motivo) {
		JsonObject d = new JsonObject();
		d.addProperty("idSupervisor", idSupervisor);
		d.addProperty("solicitacao", "DO-" + (3001 + st.lista("listaDO").size()));
		d.addProperty("tecnico", tecnico);
		d.addProperty("dia", dia.format(Store.ISO_DIA));
		d.addProperty("disp", disp);
		d.addProperty("status", "Aguardando SOC");
		d.addProperty("subs", subs);
		d.addProperty("obs", obs);
		d.addProperty("motivo", motivo);
		st.lista("listaDO").add(d);
	}

	// ---- RM flavour (Escala_URL) ----

	/** idSupervisor = the schedule user's idFuncionario. */
	private String listaEscalaPda(Map<String, String> p) throws Exception {
		JsonArray r = new JsonArray();
		for (JsonObject e : porDiaENome(st.escala(RM, Store.inteiro(p(p, "idSupervisor"))), st)) r.add(entradaRM(e));
		return gzip(r);
	}

	/** _FILIAL "null" (what the app sends) means every branch. ENTRADA/SAIDA are not sent. */
	private String buscarSobreaviso(Map<String, String> p) throws Exception {
		String filial = p(p, "_FILIAL");
		JsonArray r = new JsonArray();
		for (JsonObject t : st.objetos("turnosSobreaviso")) {
			boolean todas = filial.isEmpty() || filial.equals("null");
			if ((todas || s(t, "FILIAL").equals(filial)) && s(t, "TIPO").equals(p(p, "_TIPO"))) r.add(t.deepCopy());
		}
		return gzip(r);
	}

	/** The technician-day's divisors ({id, "DIV"}) and its current substitute. */
	private String listaSubstitutos(Map<String, String> p) throws Exception {
		LocalDate dia = diaBr(p(p, "data"));
		JsonArray r = new JsonArray();
		for (JsonObject e : st.objetos(RM)) {
			if (i(e, "idTecnico") != Store.inteiro(p(p, "idTecnico")) || !Store.dia(s(e, "dia")).equals(dia)) continue;
			for (JsonElement d : e.getAsJsonArray("Divisores")) r.add(substituto(d.getAsInt(), "DIV"));
			if (i(e, "idSubstituto") != 0) r.add(substituto(i(e, "idSubstituto"), s(st.tecnico(i(e, "idSubstituto")), "nome")));
		}
		return gzip(r);
	}

	private static JsonObject substituto(int id, String nome) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("nome", nome);
		return o;
	}

	/** The technician's on-call shifts in the week of _DATA ("null" = this week). */
	private String possuiSobreavisoSemana(Map<String, String> p) throws Exception {
		String d = p(p, "_DATA");
		LocalDate dia = d.isEmpty() || d.equals("null") ? LocalDate.now() : diaBr(d.split(" ")[0]);
		JsonArray r = new JsonArray();
		for (JsonObject e : sobreavisosDaSemana(Store.inteiro(p(p, "_ID_FUNCIONARIO")), dia)) {
			JsonObject o = new JsonObject();
			o.addProperty("ID_FUNCIONARIO", i(e, "idTecnico"));
			o.addProperty("DATA", Store.dia(s(e, "dia")).format(Store.BR_DIA));
			o.addProperty("ID_TURNO_SOBREAVISO", i(e, "idTurnoSobreaviso"));
			r.add(o);
		}
		return gzip(r);
	}

	/**
	 * Changes the technician's RM entries from ini to fim: status, motive, note, substitute,
	 * divisors; for DS also the overtime (he_tipo 1, TIni-TFim) or on-call shift
	 * (idTurnoSobreaviso) line of "he". Any other status clears "he" and files a DO request.
	 */
	private String alteraEscala(Map<String, String> p) {
		String status = p(p, "status");
		if (!STATUS.contains(status)) throw new Store.Falha("Status inválido: " + status);
		LocalDate ini = diaBr(p(p, "ini")), fim = diaBr(p(p, "fim"));
		if (ini.isAfter(fim)) throw new Store.Falha("A data inicial é maior que a final.");
		int tecnico = Store.inteiro(p(p, "idFuncionario"));
		JsonArray divisores = new JsonArray();
		for (String d : p(p, "ids").split(",")) if (Store.inteiro(d) != 0) divisores.add(Store.inteiro(d));
		int turnoSA = Store.inteiro(p(p, "idTurnoSobreaviso"));
		JsonObject turno = st.porId("turnosSobreaviso", "ID_TURNO_SOBREAVISO", turnoSA);
		if (turnoSA != 0 && turno == null) throw new Store.Falha("Turno de sobreaviso inválido: " + turnoSA);
		int n = 0;
		JsonObject primeira = null;
		for (JsonObject e : st.objetos(RM)) {
			LocalDate d = Store.dia(s(e, "dia"));
			if (i(e, "idTecnico") != tecnico || d.isBefore(ini) || d.isAfter(fim)) continue;
			e.addProperty("status", status);
			e.addProperty("motivo", Store.inteiro(p(p, "motivo")));
			e.addProperty("OBS", p(p, "obs"));
			e.addProperty("idSubstituto", Store.inteiro(p(p, "substituto")));
			e.add("Divisores", divisores.deepCopy());
			if (!p(p, "TIni").isEmpty()) e.addProperty("TIni", p(p, "TIni"));
			if (!p(p, "TFim").isEmpty()) e.addProperty("TFim", p(p, "TFim"));
			if (status.equals("DS")) {
				List<String> linhas = new ArrayList<String>();
				for (String l : s(e, "he").split("\r\n")) if (!l.isEmpty() && !l.contains("SEM HE OU SOBREAVISO")) linhas.add(l);
				if (turno != null) {
					linhas.removeIf(l -> l.contains("SOBREAVISO"));
					linhas.add("SOBREAVISO: " + s(turno, "DESCRICAO"));
					e.addProperty("idTurnoSobreaviso", turnoSA);
				} else if (Store.inteiro(p(p, "he_tipo")) == 1 && !p(p, "TIni").isEmpty() && !p(p, "TFim").isEmpty()) {
					linhas.removeIf(l -> l.contains("HORA-EXTRA"));
					linhas.add("HORA-EXTRA DE " + p(p, "TIni") + " ATÉ " + p(p, "TFim"));
				}
				e.addProperty("he", linhas.isEmpty() ? "SEM HE OU SOBREAVISO" : String.join("\r\n", linhas) + "\r\n");
			} else {
				e.addProperty("he", "");
				e.addProperty("idTurnoSobreaviso", 0);
			}
			if (primeira == null) primeira = e;
			n++;
		}
		if (n == 0) throw new Store.Falha("Nenhuma escala do técnico " + tecnico + " entre " + p(p, "ini") + " e " + p(p, "fim") + ".");
		if (!status.equals("DS")) {
			novaDO(i(primeira, "idSupervisor"), tecnico, ini, status, Store.inteiro(p(p, "substituto")), p(p, "obs"), nomeMotivo("motivosRM", Store.inteiro(p(p, "motivo"))));
		}
		return inteiro(n);
	}

	private String nomeMotivo(String lista, int id) {
		JsonObject m = st.porId(lista, "idMotivo", id);
		return m == null ? "" : s(m, "nome");
	}

	/** RM mass change: the selected entries (of the user's team) get the status. */
	private String escalaIndisponibilidadeMassa(Map<String, String> p) {
		JsonObject u = st.autenticarQualquer(p(p, "id_usuario"), p(p, "hashPassword"));
		String status = p(p, "status");
		if (!STATUS.contains(status)) throw new Store.Falha("Status inválido: " + status);
		int n = 0;
		for (JsonElement sel : JsonParser.parseString(p(p, "json")).getAsJsonArray()) {
			JsonObject e = st.porId(RM, "idEscala", i(sel.getAsJsonObject(), "idEscala"));
			if (e == null || i(e, "idSupervisor") != i(u, "idFuncionario")) continue;
			e.addProperty("status", status);
			if (!status.equals("DS")) {
				e.addProperty("he", "");
				e.addProperty("idTurnoSobreaviso", 0);
				novaDO(i(e, "idSupervisor"), i(e, "idTecnico"), Store.dia(s(e, "dia")), status, 0, "Alteração em massa", "");
			}
			n++;
		}
		return inteiro(n);
	}

	// ---- both flavours ----

	private String getListaDO(Map<String, String> p) throws Exception {
		JsonObject u = st.autenticarQualquer(p(p, "id_usuario"), p(p, "hashPassword"));
		boolean rm = tabela(u).equals(RM);
		JsonArray r = new JsonArray();
		for (JsonObject d : MaxlineMetodos.ordenar(st.objetos("listaDO"), "dia")) {
			if (i(d, "idSupervisor") != i(u, "idFuncionario")) continue;
			JsonObject t = st.tecnico(i(d, "tecnico"));
			JsonObject subs = st.tecnico(i(d, "subs"));
			JsonObject o = new JsonObject();
			o.addProperty("solicitacao", s(d, "solicitacao"));
			o.addProperty("matricula", s(t, rm ? "matRM" : "matr") + " - " + s(t, "nome"));
			o.addProperty("disp", Store.dia(s(d, "dia")).format(Store.BR_DIA) + " " + s(d, "disp"));
			o.addProperty("status", s(d, "status"));
			o.addProperty("subs", subs == null ? "" : s(subs, "nome"));
			o.addProperty("ars", s(st.area(i(t, "area")), "sg"));
			o.addProperty("obs", s(d, "obs"));
			o.addProperty("motivo", s(d, "motivo"));
			r.add(o);
		}
		return gzip(r);
	}

	/** id_funcionario must be the user's own supervisor id. */
	private int supervisor(JsonObject u, Map<String, String> p) {
		if (Store.inteiro(p(p, "id_funcionario")) != i(u, "idFuncionario")) throw new Store.Falha("id_funcionario não é o do usuário.");
		return i(u, "idFuncionario");
	}

	/** Today's entries of the user's team, with the presence sent today (if any). */
	private String getListaPresenca(Map<String, String> p) throws Exception {
		JsonObject u = st.autenticarQualquer(p(p, "id_usuario"), p(p, "hashPassword"));
		String tabela = tabela(u);
		JsonArray r = new JsonArray();
		for (JsonObject e : porDiaENome(st.escala(tabela, supervisor(u, p)), st)) {
			if (Store.dia(s(e, "dia")).equals(LocalDate.now())) r.add(entradaMaxline(tabela, e));
		}
		return gzip(r);
	}

	private String getMotivoIndisponibilidade(Map<String, String> p) throws Exception {
		st.autenticarQualquer(p(p, "id_usuario"), p(p, "hashPassword"));
		return gzip(st.lista("motivosIndisponibilidade"));
	}

	/**
	 * Records today's presence list of the user's team, once a day. RM sends the ticked list;
	 * the other flavour sends "[]", meaning "the list as the system sees it" (logged in today).
	 * {@code <int>1</int>} when recorded, 0 when refused (already sent, nothing valid).
	 */
	private String escalaSalvarPresenca(Map<String, String> p) {
		JsonObject u = st.autenticarQualquer(p(p, "id_usuario"), p(p, "hashPassword"));
		String tabela = tabela(u);
		int sup = i(u, "idFuncionario");
		LocalDate hoje = LocalDate.now();
		if (presenca(tabela, sup, hoje) != null) return inteiro(0);
		List<JsonObject> deHoje = new ArrayList<JsonObject>();
		for (JsonObject e : st.escala(tabela, sup)) if (Store.dia(s(e, "dia")).equals(hoje)) deHoje.add(e);
		JsonArray enviados = JsonParser.parseString(p(p, "json").isEmpty() ? "[]" : p(p, "json")).getAsJsonArray();
		JsonArray itens = new JsonArray();
		if (enviados.size() == 0 && tabela.equals(MAXLINE)) {
			for (JsonObject e : deHoje) itens.add(item(e, MaxlineMetodos.presente(st.tecnico(i(e, "idTecnico"))), 0));
		} else {
			for (JsonElement x : enviados) {
				JsonObject it = x.getAsJsonObject();
				for (JsonObject e : deHoje) {
					if (i(e, "idEscala") == i(it, "idEscala") || (i(it, "idEscala") == 0 && i(e, "idTecnico") == i(it, "idTecnico"))) {
						itens.add(item(e, b(it, "presente"), i(it, "idMotivo")));
					}
				}
			}
		}
		if (itens.size() == 0) return inteiro(0);
		JsonObject pr = new JsonObject();
		pr.addProperty("escala", tabela);
		pr.addProperty("idSupervisor", sup);
		pr.addProperty("dia", hoje.format(Store.ISO_DIA));
		pr.addProperty("usuario", i(u, "idUsuario"));
		pr.addProperty("quando", Store.agora());
		pr.add("itens", itens);
		st.lista("presencas").add(pr);
		return inteiro(1);
	}

	private static JsonObject item(JsonObject e, boolean presente, int idMotivo) {
		JsonObject o = new JsonObject();
		o.addProperty("idEscala", i(e, "idEscala"));
		o.addProperty("idTecnico", i(e, "idTecnico"));
		o.addProperty("presente", presente);
		o.addProperty("idMotivo", presente ? 0 : idMotivo);
		return o;
	}

	// ---- other companies' flavour (Maxline_URL / Maxline_URLEscala) ----

	/** Whether today's presence list was sent ("true"/"false"). */
	private String listaEscalaMaxlinePdaVerificar(Map<String, String> p) {
		JsonObject u = st.autenticarQualquer(p(p, "id_usuario"), p(p, "hash"));
		return booleano(presenca(tabela(u), supervisor(u, p), LocalDate.now()) != null);
	}

	private String listaEscalaMaxlinePda2(Map<String, String> p) throws Exception {
		JsonObject u = st.autenticar(p(p, "idUsuario"), p(p, "hash"));
		JsonArray r = new JsonArray();
		for (JsonObject e : porDiaENome(st.escala(MAXLINE, i(u, "idFuncionario")), st)) r.add(entradaMaxline(MAXLINE, e));
		return gzip(r);
	}

	/**
	 * Sets the motive ("Mot:<id>") on the selected technicians' shifts that overlap the period.
	 * dataIni/dataFim are "dd/MM/yyyy HH:mm", or a bare day for "Agora" (now, if today) and
	 * "Fim de Turno". Answers "Sucesso::: [note]" or "Erro::: message" as text. No hash is sent.
	 */
	private String escalaIndisponibilidadeMassaPeriodoMsg(Map<String, String> p) {
		JsonObject u = st.usuario(Store.inteiro(p(p, "id_usuario")));
		if (u == null) return string("Erro::: Usuário desconhecido.");
		if (!s(u, "empresa").equals(p(p, "id_empresa"))) return string("Erro::: Empresa não confere com a do usuário.");
		String mot = p(p, "status");
		JsonObject motivo = mot.startsWith("Mot:") ? st.porId("motivosIndisponibilidade", "idMotivo", Store.inteiro(mot.substring(4))) : null;
		if (motivo == null) return string("Erro::: Motivo inválido.");
		LocalDateTime ini, fim;
		try {
			ini = momento(p(p, "dataIni"), true);
			fim = momento(p(p, "dataFim"), false);
		} catch (RuntimeException e) {
			return string("Erro::: Data inválida.");
		}
		if (ini.isAfter(fim)) return string("Erro::: A data inicial é maior que a final.");
		Set<Integer> tecnicos = new LinkedHashSet<Integer>();
		for (JsonElement x : JsonParser.parseString(p(p, "json").isEmpty() ? "[]" : p(p, "json")).getAsJsonArray()) {
			tecnicos.add(i(x.getAsJsonObject(), "idTecnico"));
		}
		if (tecnicos.isEmpty()) return string("Erro::: Selecione ao menos um técnico.");
		List<JsonObject> equipe = st.escala(MAXLINE, i(u, "idFuncionario"));
		List<String> semEscala = new ArrayList<String>();
		int total = 0;
		for (int tec : tecnicos) {
			int n = 0;
			for (JsonObject e : equipe) {
				if (i(e, "idTecnico") != tec) continue;
				LocalDateTime[] turno = Store.turno(Store.dia(s(e, "dia")), s(e, "inicio"), s(e, "fim"));
				if (turno[1].isBefore(ini) || turno[0].isAfter(fim)) continue;
				e.addProperty("status", s(motivo, "tipo"));
				e.addProperty("motivo", i(motivo, "idMotivo"));
				e.addProperty("mot_des", s(motivo, "nome"));
				n++;
			}
			if (n == 0) semEscala.add(st.tecnico(tec) == null ? "" + tec : s(st.tecnico(tec), "nome"));
			else novaDO(i(u, "idFuncionario"), tec, ini.toLocalDate(), s(motivo, "tipo"), 0, "", s(motivo, "nome"));
			total += n;
		}
		if (total == 0) return string("Erro::: Nenhuma escala dos técnicos selecionados no período informado.");
		return string("Sucesso::: " + (semEscala.isEmpty() ? "" : "Sem escala no período para: " + String.join(", ", semEscala) + "."));
	}

	/** "dd/MM/yyyy HH:mm", or a bare day: the start is now (today) or 00:00, the end 23:59. */
	private static LocalDateTime momento(String v, boolean inicio) {
		v = v.trim();
		if (v.length() > 10) return LocalDateTime.parse(v, Store.BR_MIN);
		LocalDate d = LocalDate.parse(v, Store.BR_DIA);
		if (!inicio) return d.atTime(23, 59);
		return d.equals(LocalDate.now()) ? LocalDateTime.now() : d.atStartOfDay();
	}
}
