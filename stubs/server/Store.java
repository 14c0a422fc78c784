/*
 * Stand-in for the remote Maxline web service (ASMX) that the app calls; it is not part of the app.
 * Store: the data file loaded into memory, with the lookups and filters the handlers share.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The data file, loaded fresh at every start. Times are kept as "yyyy-MM-dd HH:mm:ss" and days as
 * "yyyy-MM-dd"; the file writes them relative to the load time ("D-1 08:30", "D+2", "M-45", "H-45") and
 * the schedules as models over a range of days, both resolved here.
 */
final class Store {

	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter ISO_DIA = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	static final DateTimeFormatter BR = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
	static final DateTimeFormatter BR_MIN = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm");
	static final DateTimeFormatter BR_DIA = DateTimeFormatter.ofPattern("dd/MM/yyyy");
	static final DateTimeFormatter DIA_HORA = DateTimeFormatter.ofPattern("dd/MM HH:mm");
	static final DateTimeFormatter HORA = DateTimeFormatter.ofPattern("HH:mm");

	private static final Pattern DIA = Pattern.compile("D([+-]\\d+)?( (\\d{1,2}):(\\d{2})(:(\\d{2}))?)?");
	private static final Pattern MINUTOS = Pattern.compile("([MH])-(\\d+)");
	/** "H-N" offsets (N below 720) shrink in proportion before 12:00, so that they stay today. */
	private static final int MEIO_DIA = 720 * 60;

	final JsonObject data;

	Store(File arquivo) throws IOException {
		try (Reader r = new InputStreamReader(Files.newInputStream(arquivo.toPath()), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(r).getAsJsonObject();
		}
		LocalDateTime agora = LocalDateTime.now().withNano(0);
		resolverDatas(data, agora);
		expandirEscala("escalaRM", 10001);
		expandirEscala("escalaMaxline", 20001);
	}

	// ---- loading ----

	/** Replaces every relative date string in the tree by an absolute one. */
	private static void resolverDatas(JsonElement e, LocalDateTime agora) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> c : e.getAsJsonObject().entrySet()) {
				String r = relativa(c.getValue(), agora);
				if (r != null) c.setValue(new JsonPrimitive(r));
				else resolverDatas(c.getValue(), agora);
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				String r = relativa(a.get(i), agora);
				if (r != null) a.set(i, new JsonPrimitive(r));
				else resolverDatas(a.get(i), agora);
			}
		}
	}

	private static String relativa(JsonElement e, LocalDateTime agora) {
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
		String s = e.getAsString();
		Matcher m = MINUTOS.matcher(s);
		if (m.matches()) {
			long seg = Long.parseLong(m.group(2)) * 60;
			if (m.group(1).equals("H")) seg = seg * Math.min(agora.toLocalTime().toSecondOfDay(), MEIO_DIA) / MEIO_DIA;
			return agora.minusSeconds(seg).format(ISO);
		}
		m = DIA.matcher(s);
		if (!m.matches()) return null;
		LocalDate dia = agora.toLocalDate().plusDays(m.group(1) == null ? 0 : Long.parseLong(m.group(1)));
		if (m.group(2) == null) return dia.format(ISO_DIA);
		int seg = m.group(6) == null ? 0 : Integer.parseInt(m.group(6));
		return dia.atTime(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)), seg).format(ISO);
	}

	/**
	 * Turns {"dias":[a,b],"modelos":[...]} into one entry per technician and day. A model's fields
	 * go to every entry; "excecoes" keyed by a day offset ("2") or a range ("3..7") override them.
	 */
	private void expandirEscala(String chave, int primeiroId) {
		JsonObject modelo = data.getAsJsonObject(chave);
		int de = modelo.getAsJsonArray("dias").get(0).getAsInt(), ate = modelo.getAsJsonArray("dias").get(1).getAsInt();
		LocalDate hoje = LocalDate.now();
		JsonArray entradas = new JsonArray();
		int id = primeiroId;
		for (JsonElement me : modelo.getAsJsonArray("modelos")) {
			JsonObject m = me.getAsJsonObject();
			for (int d = de; d <= ate; d++) {
				JsonObject e = new JsonObject();
				e.addProperty("idEscala", id++);
				e.addProperty("dia", hoje.plusDays(d).format(ISO_DIA));
				e.addProperty("status", "DS");
				e.addProperty("motivo", 0);
				e.addProperty("OBS", "");
				e.addProperty("idSubstituto", 0);
				if (chave.equals("escalaRM")) {
					e.addProperty("he", "SEM HE OU SOBREAVISO");
					e.add("Divisores", new JsonArray());
					e.addProperty("idTurnoSobreaviso", 0);
				} else {
					e.addProperty("mot_des", "");
					e.addProperty("soc", "");
					e.addProperty("subs", false);
				}
				for (Map.Entry<String, JsonElement> c : m.entrySet()) {
					if (!c.getKey().equals("excecoes")) e.add(c.getKey(), c.getValue().deepCopy());
				}
				if (m.has("excecoes")) {
					for (Map.Entry<String, JsonElement> x : m.getAsJsonObject("excecoes").entrySet()) {
						String[] faixa = x.getKey().split("\\.\\.");
						int a = Integer.parseInt(faixa[0]), b = Integer.parseInt(faixa[faixa.length - 1]);
						if (d >= a && d <= b) {
							for (Map.Entry<String, JsonElement> c : x.getValue().getAsJsonObject().entrySet()) e.add(c.getKey(), c.getValue().deepCopy());
						}
					}
				}
				entradas.add(e);
			}
		}
		data.add(chave, entradas);
	}

	// ---- plain access ----

	JsonArray lista(String chave) {
		if (!data.has(chave)) data.add(chave, new JsonArray());
		return data.getAsJsonArray(chave);
	}

	List<JsonObject> objetos(String chave) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonElement e : lista(chave)) r.add(e.getAsJsonObject());
		return r;
	}

	JsonObject porId(String chave, String campo, int id) {
		for (JsonObject o : objetos(chave)) {
			if (o.has(campo) && o.get(campo).getAsInt() == id) return o;
		}
		return null;
	}

	int proximoId(String chave) {
		int max = 0;
		for (JsonObject o : objetos(chave)) max = Math.max(max, o.get("id").getAsInt());
		return max + 1;
	}

	static String s(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
	}

	static int i(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsInt() : 0;
	}

	static boolean b(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() && o.get(k).getAsBoolean();
	}

	static Set<Integer> ints(JsonObject o, String k) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		if (o.has(k)) for (JsonElement e : o.getAsJsonArray(k)) r.add(e.getAsInt());
		return r;
	}

	// ---- times ----

	static LocalDateTime hora(String iso) {
		return iso == null || iso.isEmpty() ? null : LocalDateTime.parse(iso, ISO);
	}

	static LocalDate dia(String iso) {
		return LocalDate.parse(iso.length() > 10 ? iso.substring(0, 10) : iso, ISO_DIA);
	}

	static String agora() {
		return LocalDateTime.now().withNano(0).format(ISO);
	}

	static String br(String iso) {
		return iso == null || iso.isEmpty() ? "" : hora(iso).format(BR);
	}

	/** Elapsed time as "HH:mm" (hours may pass 24). */
	static String duracao(long minutos) {
		if (minutos < 0) minutos = 0;
		return String.format("%02d:%02d", minutos / 60, minutos % 60);
	}

	static long minutosEntre(LocalDateTime de, LocalDateTime ate) {
		return java.time.Duration.between(de, ate).toMinutes();
	}

	/** A technician-day's shift as [start, end] on that day. */
	static LocalDateTime[] turno(LocalDate dia, String inicio, String fim) {
		return new LocalDateTime[] { dia.atTime(LocalTime.parse(inicio)), dia.atTime(LocalTime.parse(fim)) };
	}

	// ---- users and access ----

	JsonObject usuario(int id) {
		return porId("usuarios", "idUsuario", id);
	}

	JsonObject usuarioEscala(int id) {
		return porId("usuariosEscala", "idUsuario", id);
	}

	JsonObject usuarioPorLogin(String chave, String login) {
		for (JsonObject u : objetos(chave)) {
			if (s(u, "login").equalsIgnoreCase(login)) return u;
		}
		return null;
	}

	/** The main user with this id, after checking the password hash it sent. */
	JsonObject autenticar(String idUsuario, String hash) {
		JsonObject u = usuario(inteiro(idUsuario));
		if (u == null) throw new Falha("Usuário " + idUsuario + " desconhecido.");
		conferir(u, hash);
		return u;
	}

	/**
	 * The user with this id, main or schedule (RM): a schedule user is checked with the hash of
	 * the main user of the same login, which is what the app sends.
	 */
	JsonObject autenticarQualquer(String idUsuario, String hash) {
		JsonObject u = usuario(inteiro(idUsuario));
		if (u != null) {
			conferir(u, hash);
			return u;
		}
		JsonObject ue = usuarioEscala(inteiro(idUsuario));
		if (ue == null) throw new Falha("Usuário " + idUsuario + " desconhecido.");
		JsonObject principal = usuarioPorLogin("usuarios", s(ue, "login"));
		if (principal == null) throw new Falha("Usuário da escala sem usuário principal.");
		conferir(principal, hash);
		return ue;
	}

	boolean ehUsuarioEscala(JsonObject u) {
		return usuarioEscala(i(u, "idUsuario")) == u;
	}

	static void conferir(JsonObject u, String hash) {
		if (!s(u, "hash").equalsIgnoreCase(hash)) throw new Falha("Senha inválida para o usuário " + s(u, "login") + ".");
	}

	/** Ids of the area and all areas below it. */
	Set<Integer> subarvore(int raiz) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		if (porId("areas", "id", raiz) == null) return r;
		r.add(raiz);
		boolean cresceu = true;
		while (cresceu) {
			cresceu = false;
			for (JsonObject a : objetos("areas")) {
				if (r.contains(i(a, "idPai")) && r.add(i(a, "id"))) cresceu = true;
			}
		}
		return r;
	}

	/** The areas a user may see: the ones linked to it and all below them. */
	Set<Integer> areasPermitidas(JsonObject u) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (int a : ints(u, "areas")) r.addAll(subarvore(a));
		return r;
	}

	/** id_hierarquia: the chosen area and its descendants, as far as the user may see them. */
	Set<Integer> escopo(JsonObject u, String idHierarquia) {
		Set<Integer> r = subarvore(inteiro(idHierarquia));
		r.retainAll(areasPermitidas(u));
		return r;
	}

	/**
	 * produtos: the ids the user ticked, comma-joined. Only permitted ones count, and an empty
	 * list (nothing ticked) selects nothing.
	 */
	static Set<Integer> produtos(JsonObject u, String produtos) {
		Set<Integer> r = new LinkedHashSet<Integer>();
		for (String p : produtos.split(",")) {
			if (!p.trim().isEmpty()) r.add(inteiro(p));
		}
		r.retainAll(ints(u, "produtos"));
		return r;
	}

	JsonObject tecnico(int id) {
		return porId("tecnicos", "id", id);
	}

	JsonObject area(int id) {
		return porId("areas", "id", id);
	}

	/** A technician's name as the app shows and matches it: "Name - registration". */
	static String nomeTecnico(JsonObject t) {
		return s(t, "nome") + " - " + s(t, "matr");
	}

	/** A supervisor's entries in one of the two schedules ("escalaRM", "escalaMaxline"). */
	List<JsonObject> escala(String chave, int idSupervisor) {
		List<JsonObject> r = new ArrayList<JsonObject>();
		for (JsonObject e : objetos(chave)) {
			if (i(e, "idSupervisor") == idSupervisor) r.add(e);
		}
		return r;
	}

	Map<String, String> nomesProdutos() {
		Map<String, String> r = new HashMap<String, String>();
		for (JsonObject p : objetos("produtos")) r.put(s(p, "id"), s(p, "sg"));
		return r;
	}

	/** Lenient int: blank, "null" or text gives 0. */
	static int inteiro(String v) {
		try {
			return Integer.parseInt(v.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** A request the service refuses; the server answers 500 with its message. */
	static final class Falha extends RuntimeException {
		private static final long serialVersionUID = 1L;

		Falha(String msg) {
			super(msg);
		}
	}
}
