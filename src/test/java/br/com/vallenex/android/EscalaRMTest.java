/*
 * Exercises the RM schedule of supervisor.rm under Robolectric through AppDriver, against a
 * ReplacementServer started in each test and stopped in the @After hook. The helpers build on each
 * other: menu logs in and opens Tarefas, and escala also confirms today's presence list to reach
 * the day schedule. abrir opens one row's technician-day screen, and alterar picks a status there
 * and saves it. The tests compare the screen with the server entries that entrada finds, including
 * the messages shown when a rule refuses a change or the server is gone. The last test works on
 * the Escalas singleton directly, with no server.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import br.com.vallenex.android.activities.EscalaDisponivelActivity;
import br.com.vallenex.android.activities.EscalaDsActivity;
import br.com.vallenex.android.activities.EscalaIndisponibilidadeMassaActivity;
import br.com.vallenex.android.activities.EscalaListaDOActivity;
import br.com.vallenex.android.activities.EscalaListaPresencaActivity;
import br.com.vallenex.android.activities.EscalaTecnicoActivity;
import br.com.vallenex.android.escala.EscalaEntry;
import br.com.vallenex.android.escala.Escalas;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The "RM" schedule of supervisor.rm against the replacement server: presence list, day schedule,
 * changing one technician-day, mass change, DO list, and the rules and refusals they rest on.
 * Today's rows: 0 Ana (9102), 1 Carlos (9101), 2 Juliana (9105), 3 Marcos (9104), 4 Roberto (9103).
 */
@RunWith(RobolectricTestRunner.class)
public class EscalaRMTest {

	@After
	public void parar() {
		Servidor.parar();
	}

	/**
	 * Today plus dias in the dd/MM/yyyy form the screens show; entrada matches the server's ISO
	 * yyyy-MM-dd day instead.
	 */
	static String dia(int dias) {
		return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** The server's entry of the technician, days from today. */
	static JsonObject entrada(ReplacementServer s, int tecnico, int dias) {
		// Throws when no entry matches, so a wrong technician or day fails the test at once.
		for (JsonElement e : s.data().getAsJsonArray("escalaRM")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("idTecnico").getAsInt() == tecnico && o.get("dia").getAsString().equals(LocalDate.now().plusDays(dias).toString())) return o;
		}
		throw new IllegalArgumentException();
	}

	static AppDriver menu() {
		AppDriver app = LoginTest.logar("supervisor.rm", "rm1234");
		// Waits until Tarefas has a click listener, since a tap on a view without one does
		// nothing, and until no dialog is up.
		app.esperarAte(() -> app.view("btnTarefas").hasOnClickListeners() && app.dialogo() == null);
		app.tocar("btnTarefas");
		return app;
	}

	/** Logs in and confirms today's presence as it comes: the day schedule. */
	static AppDriver escala() {
		AppDriver app = menu();
		// Tapping done with the rows as they come sends today's presence unchanged and leads on to
		// the day schedule.
		app.esperarAte(() -> app.atual() instanceof EscalaListaPresencaActivity && app.dialogo() == null);
		app.tocar("done");
		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaTecnicoActivity && app.dialogo() == null));
		return app;
	}

	/** Taps the row and waits for the technician-day screen with its substitutes. */
	static void abrir(AppDriver app, int linha) {
		app.item("lstEscalaTecnicos", linha);
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity && app.dialogo() == null);
	}

	/** Picks the status on the technician-day screen, saves its screen and goes back to the list. */
	static void alterar(AppDriver app, int linha, int status) {
		abrir(app, linha);
		app.item("spinner1", status);
		app.tocar("btnSalvar");
		// After the save the app is back on the technician-day screen, so one step back lands on
		// the list.
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity && app.dialogo() == null);
		app.voltar();
	}

	@Test
	public void presenceListAsksTheMotiveOfTheUntickedAndGoesOnToTheSchedule() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = menu();
		app.esperarAte(() -> app.atual() instanceof EscalaListaPresencaActivity && app.dialogo() == null);
		assertTrue(app.textos().contains("0: [x] |Ana Paula Lima|DS|08:00 ÀS 17:00|"));
		app.tocar("checkBox1");
		assertTrue(app.textos().contains("Selecione o Motivo"));
		app.item("android:select_dialog_listview", 2);
		app.botao("OK");
		app.tocar("done");

		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaTecnicoActivity && app.dialogo() == null));
		JsonObject ana = s.data().getAsJsonArray("presencas").get(0).getAsJsonObject().getAsJsonArray("itens").get(0).getAsJsonObject();
		assertEquals(entrada(s, 9102, 0).get("idEscala"), ana.get("idEscala"));
		assertEquals("false/13", ana.get("presente") + "/" + ana.get("idMotivo"));
		// Once the presence is sent, Tarefas goes straight to the schedule without showing the
		// list again.
		app.voltar();
		app.tocar("btnTarefas");
		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaTecnicoActivity && app.dialogo() == null));
	}

	@Test
	public void presenceAlreadyGivenShowsTheNoticeAndGoesStraightOn() {
		ReplacementServer s = Servidor.novo();
		// Seeds today's escalaRM presence for supervisor 7001, so menu skips the list and shows a
		// notice toast.
		JsonObject pr = new JsonObject();
		pr.addProperty("escala", "escalaRM");
		pr.addProperty("idSupervisor", 7001);
		pr.addProperty("dia", LocalDate.now().toString());
		pr.add("itens", new com.google.gson.JsonArray());
		s.data().getAsJsonArray("presencas").add(pr);
		AppDriver app = menu();

		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaTecnicoActivity && app.dialogo() == null));
		assertTrue(app.textos().contains("0: Ana Paula Lima|DS|"));
		assertEquals("A lista de presença já foi realizada anteriormente no PDA ou WEB.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dayScheduleBrowsesThreeDaysEachWayAndRefreshes() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = escala();
		assertTrue(app.textos().contains(dia(0) + "\n  0: Ana Paula Lima|DS|Centro|08:00 ÀS 17:00\n"));
		app.tocar("btnVoltarEscala");
		assertTrue(app.textos().contains(dia(-1) + "\n  0: Ana Paula Lima|IN|Centro|08:00 ÀS 17:00\n"));
		// Four taps back from today end on -3, so the last one is refused. Seven taps forward from
		// -3 end on +3, so the last of those is refused too.
		for (int i = 0; i < 3; i++) app.tocar("btnVoltarEscala");
		assertTrue(app.textos().contains(dia(-3) + "\n"));
		for (int i = 0; i < 7; i++) app.tocar("btnAvancarEscala");
		assertTrue(app.textos().contains(dia(3) + "\n"));

		// The FO on Ana's +3 entry appears only after Atualizar reloads the day.
		entrada(s, 9102, 3).addProperty("status", "FO");
		app.menu("Atualizar");
		assertTrue(app.esperarAte(() -> app.textos().contains("0: Ana Paula Lima|FO|")));
	}

	@Test
	public void availableDaySavesOnCallShiftWithItsWarningAndThenOvertime() {
		ReplacementServer s = Servidor.novo();
		// Giving Carlos (row 1, 9101) an on-call shift makes picking on-call raise the weekly
		// warning before a shift can be chosen.
		entrada(s, 9101, 0).addProperty("idTurnoSobreaviso", 1);
		AppDriver app = escala();
		abrir(app, 1);
		app.tocar("btnatualizar");
		app.esperarAte(() -> app.atual() instanceof EscalaDisponivelActivity && app.dialogo() == null);
		app.tocar("radio1");
		assertTrue(app.textos().contains("Funcionário possui sobreaviso para esta semana"));
		app.botao("ok");
		app.item("spinnerSobreaviso", 1);
		app.tocar("btnSalvar");
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity);
		// The server keeps the on-call and overtime lines as one text, each line ended by \r\n;
		// the second save below appends to it.
		assertEquals("SOBREAVISO: Sobreaviso fim de semana\r\n", entrada(s, 9101, 0).get("he").getAsString());

		app.tocar("btnatualizar");
		app.esperarAte(() -> app.atual() instanceof EscalaDisponivelActivity && app.dialogo() == null);
		app.botao("Hora Extra");
		app.digitar("editText1", "17:00");
		app.digitar("EditText01", "18:30");
		app.item("spinner2", 1);
		app.tocar("btnSalvar");
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity);
		assertTrue(app.textos().contains("SOBREAVISO: Sobreaviso fim de semana\r HORA-EXTRA DE 17:00 ATÉ 18:30"));
		assertEquals("SOBREAVISO: Sobreaviso fim de semana\r\nHORA-EXTRA DE 17:00 ATÉ 18:30\r\n", entrada(s, 9101, 0).get("he").getAsString());
		assertEquals(2, entrada(s, 9101, 0).get("motivo").getAsInt());
	}

	@Test
	public void eachStatusScreenChangesTheDayOnTheServerAndInTheList() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = escala();
		// spinner1 items 1 to 5 give IN, FO, FR, LM and TR, as the list check below shows. Ana is
		// changed first, while Carlos is still DS, and her entry records him, 9101, as substitute.
		alterar(app, 0, 1);
		abrir(app, 2);
		app.item("spinner1", 3);
		// Juliana's FR gets tomorrow as its end date, so both her today and tomorrow entries turn
		// FR.
		app.digitar("EditText01", dia(1));
		app.tocar("btnSalvar");
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity && app.dialogo() == null);
		app.voltar();
		alterar(app, 3, 4);
		alterar(app, 4, 5);
		alterar(app, 1, 2);

		String texto = app.textos();
		for (String linha : new String[] { "Ana Paula Lima|IN", "Carlos Souza|FO", "Juliana Alves|FR", "Marcos Vinícius Rocha|LM", "Roberto Dias|TR" }) {
			assertTrue(linha, texto.contains(linha));
		}
		assertEquals("IN/3/9101", entrada(s, 9102, 0).get("status").getAsString() + "/" + entrada(s, 9102, 0).get("motivo") + "/" + entrada(s, 9102, 0).get("idSubstituto"));
		String[] status = new String[5];
		int k = 0;
		// Reads the five changed technician-days in a fixed order, Juliana twice for her two days.
		for (int[] td : new int[][] { { 9101, 0 }, { 9105, 0 }, { 9105, 1 }, { 9104, 0 }, { 9103, 0 } }) status[k++] = entrada(s, td[0], td[1]).get("status").getAsString();
		assertEquals("[FO, FR, FR, LM, TR]", Arrays.toString(status));

		// Item 0, DS, is saved straight from btnatualizar; a single step back then returns to the
		// list.
		abrir(app, 1);
		app.item("spinner1", 0);
		app.tocar("btnatualizar");
		app.esperarAte(() -> app.dialogo() == null);
		app.voltar();
		assertTrue(app.textos().contains("Carlos Souza|DS"));
		assertEquals("DS", entrada(s, 9101, 0).get("status").getAsString());
	}

	@Test
	public void refusalsOfTheTechnicianDay() {
		ReplacementServer s = Servidor.novo();
		// Every other technician is IN today, which leaves no DS substitute, so Ana cannot be made
		// IN.
		for (int t : new int[] { 9101, 9103, 9104, 9105 }) entrada(s, t, 0).addProperty("status", "IN");
		AppDriver app = escala();
		abrir(app, 0);
		app.item("spinner1", 1);
		assertTrue(app.textos().contains("Essa Disponibilidade não pode ser alterada. Motivo: Não há substitutos disponíveis."));
		app.botao("OK");
		abrir(app, 0);
		app.tocar("btnatualizar");
		app.esperarAte(() -> app.atual() instanceof EscalaDisponivelActivity && app.dialogo() == null);
		// An overtime that starts at 18:00 and ends at 17:00 is refused before any save.
		app.botao("Hora Extra");
		app.digitar("editText1", "18:00");
		app.digitar("EditText01", "17:00");
		app.tocar("btnSalvar");
		assertTrue(app.textos().contains("Horario de Inicio da Previsão de HE/SobreAviso é maior que o horário de término."));
		app.botao("OK");
		app.tocar("btnCancelar");
		app.voltar();
		// Three taps forward reach +3, where the change on row 4 is refused with the 'gerada pela
		// Folha' motive.
		for (int i = 0; i < 3; i++) app.tocar("btnAvancarEscala");
		abrir(app, 4);
		app.tocar("btnatualizar");
		assertTrue(app.textos().contains("Essa Disponibilidade não pode ser alterada. Motivo: gerada pela Folha."));
		app.botao("OK");
		app.voltar();
		// Six taps back from +3 reach -3, where overtime on Ana's day is refused as older than 48
		// hours.
		for (int i = 0; i < 6; i++) app.tocar("btnVoltarEscala");
		abrir(app, 0);
		app.tocar("btnatualizar");
		assertTrue(app.textos().contains("Não é possível alterar HE/Sobreaviso anterior a 48 horas."));
		app.botao("OK");
		app.voltar();
		// The list stops at -3, so an entry for -4 is made by copying row 0 through a Gson round
		// trip and handing the copy to EscalaDsActivity in the intent. The round trip leaves the
		// list's own item untouched.
		EscalaEntry antiga = new Gson().fromJson(new Gson().toJson(((ListView) app.view("lstEscalaTecnicos")).getItemAtPosition(0)), EscalaEntry.class);
		antiga.setData(dia(-4) + " 00:00:00");
		app.atual().startActivity(new Intent(app.atual(), EscalaDsActivity.class).putExtra("escala", antiga));
		app.esperarAte(() -> app.atual() instanceof EscalaDsActivity && app.dialogo() == null);
		app.tocar("btnatualizar");
		assertTrue(app.textos().contains("Não é possível alterar HE/Sobreaviso anterior a 48 horas."));
		// None of the refused actions may add to the server's six DO requests or change Ana's
		// status.
		assertEquals(6, s.data().getAsJsonArray("listaDO").size());
		assertEquals("DS", entrada(s, 9102, 0).get("status").getAsString());
	}

	@Test
	public void failedLoadsAreToldAndAFailedRefreshKeepsTheList() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.rm", "rm1234");
		app.esperarAte(() -> app.view("btnTarefas").hasOnClickListeners() && app.dialogo() == null);
		// Stopping the server after login makes Tarefas fail with a toast, and the presence list
		// must not open.
		Servidor.parar();
		app.tocar("btnTarefas");
		assertTrue(app.esperarAte(() -> "Aconteceu um erro ao obter as informações, verifique a conexão com a internet e tente novamente."
				.equals(ShadowToast.getTextOfLatestToast()) && !(app.atual() instanceof EscalaListaPresencaActivity)));

		ReplacementServer s = Servidor.novo();
		app.tocar("btnTarefas");
		app.esperarAte(() -> app.atual() instanceof EscalaListaPresencaActivity && app.dialogo() == null);
		// Swaps the RM motives for an empty string once the presence list is up, so the schedule
		// fetch after done fails.
		JsonElement motivos = s.data().remove("motivosRM");
		s.data().addProperty("motivosRM", "");
		app.tocar("done");
		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar a escala.")));
		app.botao("OK");

		// With the motives back, Atualizar loads the list. A later failed refresh shows the error
		// and keeps the rows already shown.
		s.data().add("motivosRM", motivos);
		app.menu("Atualizar");
		assertTrue(app.esperarAte(() -> app.dialogo() == null && app.textos().contains("0: Ana Paula Lima|DS|")));
		Servidor.parar();
		app.menu("Atualizar");
		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar a escala.")));
		assertTrue(app.textos().contains("0: Ana Paula Lima|DS|"));
	}

	@Test
	public void failedSavesKeepTheirScreenAndSaySo() {
		// Juliana (row 2, 9105) starts FO today so that she can later be set back to DS.
		entrada(Servidor.novo(), 9105, 0).addProperty("status", "FO");
		AppDriver app = escala();
		// The server stops after the schedule has loaded, so every save below fails.
		Servidor.parar();
		app.tocar("btnIndisponibilidadeEmMassa");
		app.tocar("checkBox1");
		app.item("spIndisponibilidade", 2);
		app.tocar("done");
		assertTrue(app.esperarAte(() -> app.textos().contains("O celular pode estar desconfigurado.")));
		// The failed mass change keeps its own screen and Ana's tick.
		assertTrue(app.atual() instanceof EscalaIndisponibilidadeMassaActivity);
		assertTrue(app.textos().contains("0: [x] |Ana Paula Lima|DS"));
		app.tocar("cancel");

		for (int status = 1; status <= 5; status++) {
			abrir(app, 0);
			app.item("spinner1", status);
			// The class is read after the pick, so it is whichever screen that status leads to.
			// The failed save must leave that same screen up, and cancelling and going back must
			// show Ana still DS.
			Class<?> tela = app.atual().getClass();
			app.tocar("btnSalvar");
			assertTrue(tela.getSimpleName(), app.esperarAte(() -> app.textos().contains("O celular pode estar desconfigurado.")));
			assertEquals(tela, app.atual().getClass());
			app.tocar("btnCancelar");
			app.esperarAte(() -> app.atual() instanceof EscalaDsActivity);
			app.voltar();
			assertTrue(tela.getSimpleName(), app.esperarAte(() -> app.textos().contains("0: Ana Paula Lima|DS|")));
		}

		// Setting Juliana back to DS fails, and her row stays FO.
		abrir(app, 2);
		app.item("spinner1", 0);
		app.tocar("btnatualizar");
		assertTrue(app.esperarAte(() -> app.textos().contains("Falha ao salvar a alteração da escala.")));
		app.botao("OK");
		app.voltar();
		assertTrue(app.textos().contains("2: Juliana Alves|FO|"));
		// An overtime save for Carlos fails too and keeps EscalaDisponivelActivity up.
		abrir(app, 1);
		app.tocar("btnatualizar");
		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaDisponivelActivity && app.dialogo() == null));
		app.botao("Hora Extra");
		app.digitar("editText1", "17:00");
		app.digitar("EditText01", "18:30");
		app.item("spinner2", 1);
		app.tocar("btnSalvar");
		assertTrue(app.esperarAte(() -> app.textos().contains("Falha ao salvar a alteração da escala.")));
		assertTrue(app.atual() instanceof EscalaDisponivelActivity);
		app.botao("OK");
		app.tocar("btnCancelar");
		app.voltar();
		// The DO list fails with its own message.
		app.tocar("btnListaDO");
		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar a lista de DO.")));
	}

	@Test
	public void massChangeGivesTheTickedTechniciansTheStatus() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = escala();
		app.tocar("btnIndisponibilidadeEmMassa");
		app.tocar("checkBox1");
		// Item 2 of the kinds is FO; only the ticked first row, Ana, gets it, while Carlos stays
		// DS.
		app.item("spIndisponibilidade", 2);
		app.tocar("done");

		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaTecnicoActivity && app.textos().contains("0: Ana Paula Lima|FO|")));
		assertTrue(app.textos().contains("1: Carlos Souza|DS|"));
		assertEquals("FO DS", entrada(s, 9102, 0).get("status").getAsString() + " " + entrada(s, 9101, 0).get("status").getAsString());
	}

	@Test
	public void doListShowsTheScheduleUsersRequests() {
		Servidor.novo();
		AppDriver app = escala();
		app.tocar("btnListaDO");

		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaListaDOActivity && app.dialogo() == null));
		String t = app.textos();
		// Each row carries the request number, the technician, the day and the status, plus the
		// substitute once approved; only three rows, 0 to 2, are listed.
		assertTrue(t.contains("0: Solicitação:|DO-1192|RM-4425 - Ana Paula Lima|" + dia(-1) + " IN|Aguardando SOC\n"));
		assertTrue(t.contains("2: Solicitação:|DO-1187|RM-4431 - Roberto Dias|" + dia(3) + " FR|Aprovado|Carlos Souza\n"));
		assertFalse(t.contains("3: "));
	}

	/**
	 * Builds an entry with the name T plus the technician id, and adds a midnight time to the
	 * date.
	 */
	static EscalaEntry entry(int idEscala, int tecnico, String data, String status) {
		EscalaEntry e = new EscalaEntry();
		e.setIdEscala(idEscala);
		e.setIdTecnico(tecnico);
		e.setNome("T" + tecnico);
		e.setData(data + " 00:00:00");
		e.setStatus(status);
		return e;
	}

	/**
	 * Concatenates the idEscala values; the ids used here are single digits, so "146" reads as 1,
	 * 4 and 6.
	 */
	static String ids(java.util.List<EscalaEntry> l) {
		String r = "";
		for (EscalaEntry e : l) r += e.getIdEscala();
		return r;
	}

	@Test
	public void escalasRulesForSubstitutesDivisorsDatesAndMassStatus() {
		// Works on the Escalas singleton, cleared first because it outlives each test; the six
		// entries cover three days for technicians 11, 12 and 13.
		Escalas e = Escalas.GetInstance();
		e.limparLista();
		e.inserirLista(Arrays.asList(entry(1, 11, "29/01/2026", "DS"), entry(2, 12, "29/01/2026", "DS"), entry(3, 13, "29/01/2026", "FO"),
				entry(4, 11, "30/01/2026", "DS"), entry(5, 12, "30/01/2026", "DS"), entry(6, 11, "31/01/2026", "LM")));

		// On 29/01, technician 11's substitutes leave out 11 himself and the FO technician 13,
		// which leaves entry 2, of technician 12.
		assertEquals("2", ids(e.getSubstitutos("29/01/2026", 11)));
		assertEquals("[T11, T12]", e.getTecnicosDisponiveis("30/01/2026").toString());
		// With times, both ends count: 30/01 00:00 to 31/01 00:00 gives entries 4 and 6. With bare
		// dates, 29/01 to 31/01 gives entries 1, 4 and 6.
		assertEquals("46", ids(e.getEscalasEntreDatas("30/01/2026 00:00", "31/01/2026 00:00", 11)));
		assertEquals("146", ids(e.getEscalasEntreDatas("29/01/2026", "31/01/2026", 11)));
		// Entries 2, 3 and 5 are marked through setSelected. For divisor 1 on 29/01 only the
		// technicians of entries 2 and 3 count, because entry 5 falls on 30/01.
		for (int id : new int[] { 2, 3, 5 }) e.getEntry(id).setSelected(true);
		e.AtualizaDivisoresTecnico(1, "29/01/2026 00:00:00");
		assertEquals("12,13", e.getIds(1));
		// Entry 4 is ticked through setSelecionado, a flag apart from setSelected. The mass IN
		// turns it IN and empties its HE, while entry 5, marked only through setSelected, stays
		// DS.
		e.getEntry(4).setHe("HORA-EXTRA DE 17:00 ATÉ 18:00");
		e.getEntry(4).setSelecionado(true);
		e.atualizarIndisponibilidade("IN");
		assertEquals("IN//DS", e.getEntry(4).getStatus() + "/" + e.getEntry(4).getHe() + "/" + e.getEntry(5).getStatus());
	}
}
