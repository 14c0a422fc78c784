/*
 * Drives the team schedule for supervisor.tel through AppDriver, against a ReplacementServer
 * started in each test by Servidor.novo and stopped in the @After hook. Most tests log in and open
 * the schedule with abrir and act on its screens. They then read the result both on screen and in
 * the server's data, through escala, which finds an entry by technician and ISO date. Two tests
 * skip the server and work on the EscalasMaxline and EscalasMaxlineLP singletons instead. They
 * clear those lists first, because the singletons keep their state between tests, and then check
 * the local status rules and the dialogs of the presence rows.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.activities.EscalaMaxlineDsActivity;
import br.com.vallenex.android.activities.EscalaMaxlineTecnicoActivity;
import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.escalamaxline.EscalaEntry;
import br.com.vallenex.android.escalamaxline.EscalaMotivo;
import br.com.vallenex.android.escalamaxline.EscalasMaxline;
import br.com.vallenex.android.escalamaxline.EscalasMaxlineLP;
import br.com.vallenex.android.escalamaxline.ListaPresencaMaxlineAdapter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.ReplacementServer;

/**
 * The team schedule of the other companies (supervisor.tel): schedule, presence, mass
 * unavailability, DO list and one availability change, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class EscalaEquipeTest {

	@After
	public void parar() {
		Servidor.parar();
	}

	/**
	 * Today plus dias in dd/MM/yyyy, the form the screens show and the schedule classes take;
	 * escala matches the server's ISO form instead.
	 */
	private static String dia(int dias) {
		return LocalDate.now().plusDays(dias).format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
	}

	/** The stored entry of a technician on today + dias. */
	private static JsonObject escala(ReplacementServer s, int tecnico, int dias) {
		// Returns null when no entry matches. The callers chain addProperty or get on the result,
		// so a wrong technician or day ends in a NullPointerException.
		for (JsonElement e : s.data().getAsJsonArray("escalaMaxline")) {
			JsonObject o = e.getAsJsonObject();
			if (o.get("idTecnico").getAsInt() == tecnico && o.get("dia").getAsString().equals(LocalDate.now().plusDays(dias).toString())) return o;
		}
		return null;
	}

	/**
	 * Logs in as supervisor.tel and waits out the login dialog. It then opens Tarefas and waits
	 * until the schedule list is up with no dialog, so callers start on a settled screen.
	 */
	private static AppDriver abrir() {
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		app.esperarAte(() -> app.dialogo() == null);
		app.tocar("btnTarefas");
		app.esperarAte(() -> app.atual() instanceof EscalaMaxlineTecnicoActivity && app.dialogo() == null);
		return app;
	}

	private static int iconePresenca(AppDriver app) {
		// Index 3 of getCompoundDrawables is the bottom drawable; its resource id tells whether
		// today's presence has been sent.
		return shadowOf(((Button) app.view("btnListaPresenca")).getCompoundDrawables()[3]).getCreatedFromResId();
	}

	private static String texto(AppDriver app, String id) {
		return ((TextView) app.view(id)).getText().toString();
	}

	@Test
	public void scheduleShowsTheTeamBrowsesMinus3ToPlus10AndRefreshes() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = abrir();

		String t = app.textos();
		assertTrue(t.contains("0: 62102-Bruno Teixeira|DS|Campinas Centro|00:00 até 23:59|Patrícia Nunes|Presente - Login:"));
		assertTrue(t.contains("4: 62090-Rafael Gomes|LM|Campinas Centro|08:00 até 17:00|Patrícia Nunes|Ausente|Sem Ponto.|SOC: DIRECIONADO AO SOC"));
		// Before any presence is sent, the button carries menu_item_enviar_presenca5.
		assertEquals(R.drawable.menu_item_enviar_presenca5, iconePresenca(app));
		// Four taps back from today stop at today - 3, so the fourth tap is refused. Then 14 taps
		// forward from -3 reach +10 with one tap to spare, which checks the forward limit too.
		for (int i = 0; i < 4; i++) app.tocar("btnVoltarEscala");
		assertEquals(dia(-3), texto(app, "txtDataAtualEscala"));
		for (int i = 0; i < 14; i++) app.tocar("btnAvancarEscala");
		assertEquals(dia(10), texto(app, "txtDataAtualEscala"));
		assertEquals(5, ((ListView) app.view("lstEscalaTecnicos")).getAdapter().getCount());

		// A change made only in the server's entry must not show until Atualizar fetches the list
		// again.
		escala(s, 9203, 10).addProperty("status", "FO");
		app.menu("Atualizar");
		assertTrue(app.esperarAte(() -> app.textos().contains("2: 62078-Lucas Martins|FO|Mooca|09:00 até 18:00")));
	}

	@Test
	public void presenceIsRefusedWithSrFailsWithoutServerAndIsSent() {
		ReplacementServer s = Servidor.novo();
		// Technician 9201 marked SR today blocks sending the presence, with a notice that names
		// the SR status.
		escala(s, 9201, 0).addProperty("status", "SR");
		AppDriver app = abrir();
		app.tocar("btnListaPresenca");
		app.botao("OK");
		assertTrue(app.textos().contains("Presença não enviada. Indicar disponibilidade ou indisponibilidade para Técnico com status SR."));
		app.botao("OK");

		escala(s, 9201, 0).addProperty("status", "DS");
		app.menu("Atualizar");
		// After the refresh the SR is gone. The server is then stopped, so the same send fails
		// with a retry message.
		app.esperarAte(() -> app.dialogo() == null);
		Servidor.parar();
		app.tocar("btnListaPresenca");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("Ocorreu uma falha ao salvar a presença, tente novamente.")));
		app.botao("OK");

		// A new server starts with new data, so exactly one presence record after the send proves
		// a single send; the button icon also switches to menu_item_lista_presenca5.
		s = Servidor.novo();
		app.tocar("btnListaPresenca");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("Lista de Presença enviada com sucesso.")));
		assertEquals(R.drawable.menu_item_lista_presenca5, iconePresenca(app));
		assertEquals(1, s.data().getAsJsonArray("presencas").size());
	}

	@Test
	public void sentPresenceOpensTheViewOnlyList() {
		ReplacementServer s = Servidor.novo();
		// Seeds a presence that supervisor 5002 already sent today. The schedule then opens with
		// the sent icon, and the button shows the list read-only, without the done action.
		s.data().getAsJsonArray("presencas").add(JsonParser.parseString(
				"{escala:'escalaMaxline',idSupervisor:5002,dia:'" + LocalDate.now() + "',itens:[]}"));
		AppDriver app = abrir();
		assertEquals(R.drawable.menu_item_lista_presenca5, iconePresenca(app));
		app.tocar("btnListaPresenca");

		assertTrue(app.esperarAte(() -> app.textos().contains("4: Rafael Gomes|LM|08:00 às 17:00|Ausente|SUP: Patrícia Nunes")));
		assertFalse(app.view("done").isShown());
	}

	@Test
	public void massUnavailabilitySavesThePeriodAndReloads() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = abrir();
		// Tapping done with no technician ticked is refused before anything is sent.
		app.tocar("btnIndisponibilidadeEmMassa");
		app.tocar("done");
		assertTrue(app.esperarAte(() -> app.textos().contains("Selecione ao menos um técnico.")));
		app.botao("OK");

		// Ticks the first row and picks item 2 of the unavailability kinds, then sets the start of
		// the period through the date picker and spHoras.
		app.tocar("checkBox1");
		app.item("spIndisponibilidade", 2);
		app.tocar("ImageButton01");
		app.botao("OK");
		app.item("spHoras", 1);
		app.botao("Definir");
		// The field holds today's date followed by a space.
		assertEquals(dia(0) + " ", texto(app, "EditText01"));
		app.tocar("ImageButton01");
		LocalDate daquiAUmAno = LocalDate.now().plusYears(1);
		((DatePickerDialog) app.dialogo()).updateDate(daquiAUmAno.getYear(), daquiAUmAno.getMonthValue() - 1, daquiAUmAno.getDayOfMonth());
		app.botao("OK");
		assertEquals("Não é possível alterar a escala para períodos superiores à 10 dias.", ShadowToast.getTextOfLatestToast());
		assertEquals(dia(0) + " ", texto(app, "EditText01"));
		app.tocar("done");

		// Saving returns to the schedule with row 0 turned IN, and the server entry of 9205 for
		// today holds the motive text.
		assertTrue(app.esperarAte(() -> app.atual() instanceof EscalaMaxlineTecnicoActivity));
		assertTrue(app.textos().contains("0: 62102-Bruno Teixeira|IN|"));
		assertEquals("Atestado médico", escala(s, 9205, 0).get("mot_des").getAsString());
	}

	@Test
	public void doListShowsTheTeamRequests() {
		Servidor.novo();
		AppDriver app = abrir();
		app.tocar("btnListaDO");
		assertTrue(app.esperarAte(() -> app.textos().contains(
				"1: Num. ARS:|CPS-CEN|62090 - Rafael Gomes|" + dia(0) + " LM|Aprovado|Bruno Teixeira|Motivo:|Licença médica")));
		app.item("listView1", 0);
		assertTrue(app.textos().contains("Técnico compareceu."));
	}

	@Test
	public void oneAvailabilityChangeIsSavedAndShownButOpenSocRequestsBlock() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = abrir();
		// Row 4 has an open SOC request, so its availability cannot be opened for a change.
		app.item("lstEscalaTecnicos", 4);
		assertTrue(app.textos().contains("Não é possível alterar a disponibilidade, pois existe uma solicitação em aberto."));
		app.botao("OK");

		// Tomorrow's row 1 is changed instead. btnatualizar fills tvSituacao with the new status
		// and tomorrow's 08:00–17:00 period, and btnSalvar sends it.
		app.tocar("btnAvancarEscala");
		app.item("lstEscalaTecnicos", 1);
		assertEquals("62045", texto(app, "txtMatriculaOI"));
		app.item("SpinnerDS", 1);
		app.item("spinner1", 1);
		app.tocar("btnatualizar");
		assertEquals("IN-Veículo quebrado\n" + dia(1) + " 08:00 - 17:00", texto(app, "tvSituacao"));
		app.tocar("btnSalvar");
		assertTrue(app.esperarAte(() -> app.textos().contains("Disponibilidade alterada.")));
		app.botao("OK");

		// The OK leaves the change screen up with the new status; the server keeps motive 14, and
		// going back shows IN in the list.
		assertTrue(app.atual() instanceof EscalaMaxlineDsActivity);
		assertEquals("IN-Veículo quebrado", texto(app, "txtStatusAtual"));
		assertEquals(14, escala(s, 9202, 1).get("motivo").getAsInt());
		app.voltar();
		assertTrue(app.textos().contains("1: 62045-Fernanda Ribeiro|IN|"));
	}

	private static EscalaEntry entrada(int tecnico, int dias, String status) {
		return entrada(tecnico, dia(dias) + " 08:00", status);
	}

	/**
	 * Builds an entry from lenient JSON through Gson, with only the technician, the date-time and
	 * the status set.
	 */
	private static EscalaEntry entrada(int tecnico, String data, String status) {
		return new Gson().fromJson("{idTecnico:" + tecnico + ",data:'" + data + "',status:'" + status + "'}", EscalaEntry.class);
	}

	/**
	 * Statuses in list order, each followed by a space.
	 */
	private static String status(EscalasMaxline e) {
		String r = "";
		for (EscalaEntry x : e.getEscalas()) r += x.getStatus() + " ";
		return r;
	}

	/**
	 * Works on the EscalasMaxline singleton without a server; the lists are cleared first because
	 * the singleton outlives each test.
	 */
	@Test
	public void localRulesPickTheDayTheMotivesAndTodaysPeriod() {
		EscalasMaxline e = EscalasMaxline.GetInstance();
		e.limparLista();
		e.inserirLista(Arrays.asList(entrada(9201, 0, "SR"), entrada(9201, 1, "DS"), entrada(9202, 0, "DS")));
		e.limparListaMotivos();
		e.inserirListaMotivos(Arrays.asList(new Gson().fromJson(
				"[{idMotivo:11,nome:'Reforço',tipo:'DS'},{idMotivo:13,nome:'Atestado',tipo:'IN'},{idMotivo:16,nome:'Treino',tipo:'TR'}]", EscalaMotivo[].class)));

		// Motives are grouped by the status asked for: DS gives only the DS motive, while IN gives
		// both the IN motive and the TR one.
		assertEquals(Arrays.asList("Reforço"), e.getMotivosListStatus("DS"));
		assertEquals(Arrays.asList("Atestado", "Treino"), e.getMotivosListStatus("IN"));
		// Two entries fall on today, one for each technician, and only today holds an SR.
		assertEquals(2, e.getEscalasData(dia(0)).size());
		assertTrue(e.temSR(dia(0)));
		assertFalse(e.temSR(dia(1)));

		// An instant on the other half of the day from now, 23:00 before noon and 00:00 from noon
		// on, so it never matches the current time.
		String fora = dia(0) + (LocalTime.now().getHour() < 12 ? " 23:00" : " 00:00");
		// A period made of that single instant today leaves 9201's SR as it is.
		e.atualizarIndisponibilidadePeriodo(9201, "IN", fora, fora);
		assertEquals("SR", e.getEscalasData(dia(0)).get(0).getStatus());
		// The whole day, 00:00 to 23:59, turns only 9201's entry for today to IN; 9202's entry for
		// today and 9201's entry for tomorrow stay DS.
		e.atualizarIndisponibilidadePeriodo(9201, "IN", dia(0) + " 00:00", dia(0) + " 23:59");
		assertEquals("IN", e.getEscalasData(dia(0)).get(0).getStatus());
		assertEquals("DS", e.getEscalasData(dia(0)).get(1).getStatus());
		assertEquals("DS", e.getEscalasData(dia(1)).get(0).getStatus());
		// The same single instant on tomorrow does change 9201's entry, here to TR.
		e.atualizarIndisponibilidadePeriodo(9201, "TR", dia(1) + fora.substring(10), dia(1) + fora.substring(10));
		assertEquals("TR", e.getEscalasData(dia(1)).get(0).getStatus());

		e.limparLista();
		e.inserirLista(Arrays.asList(entrada(9201, "30/01/2020 08:00", "DS"), entrada(9201, "02/02/2020 08:00", "DS"),
				entrada(9201, "04/02/2020 08:00", "DS"), entrada(9202, "02/02/2020 08:00", "DS")));
		// 29/01 08:00 to 03/02 18:00 covers 9201's 30/01 and 02/02 entries but not 04/02, and none
		// of 9202's, which gives IN IN DS DS.
		e.atualizarIndisponibilidadePeriodo(9201, "IN", "29/01/2020 08:00", "03/02/2020 18:00");
		assertEquals("IN IN DS DS ", status(e));
		// Ticking 9201's 30/01 entry, which lies outside 31/01–04/02, gives FO to 9201's 02/02 and
		// 04/02 entries. 9202's unticked 02/02 entry stays DS.
		e.getEscalas().get(0).setSelecionado(true);
		e.atualizarIndisponibilidadePeriodo("FO", "31/01/2020 08:00", "04/02/2020 18:00");
		assertEquals("IN FO FO DS ", status(e));
	}

	/** Taps OK on the dialog on screen, after tapping its item, if any. */
	private static void escolher(int item) {
		// The latest AlertDialog is the one on screen. A negative item skips the pick, so OK takes
		// the dialog's preselected choice, and idling the main looper runs whatever the click
		// posted.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		if (item >= 0) d.getListView().performItemClick(null, item, item);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void presenceRowsShowTheirOwnEntryAndTheMotiveAndSubstituteDialogsStartOnTheirFirstItem() {
		// Four presence entries go on the EscalasMaxlineLP singleton; only Ana has a substitute
		// flag and a supervisor, and the three motives have ids 11 to 13.
		EscalasMaxlineLP lp = EscalasMaxlineLP.GetInstance();
		lp.limparLista();
		lp.inserirLista(Arrays.asList(new Gson().fromJson("[{idEscala:1,idTecnico:1,nome:'Ana',status:'DS',subs:true,sup:'Sup'},"
				+ "{idEscala:2,idTecnico:2,nome:'Bia',status:'DS'},{idEscala:3,idTecnico:3,nome:'Caio',status:'DS'},{idEscala:4,idTecnico:4,nome:'Davi',status:'DS'}]",
				EscalaEntry[].class)));
		for (EscalaEntry x : lp.getEscalas()) x.setData(dia(0) + " 08:00");
		lp.limparListaMotivos();
		lp.inserirListaMotivos(Arrays.asList(new Gson().fromJson("[{idMotivo:11,nome:'M1'},{idMotivo:12,nome:'M2'},{idMotivo:13,nome:'M3'}]", EscalaMotivo[].class)));
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		ListaPresencaMaxlineAdapter adapter = new ListaPresencaMaxlineAdapter(tela, R.layout.lista_presenca_custom_row, new ArrayList<EscalaEntry>(lp.getEscalas()));

		// Ana's row view is then reused for Bia and must drop Ana's marks, leaving a transparent
		// background and an empty code4.
		View linha = adapter.getView(0, null, null);
		adapter.getView(1, linha, null);
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) linha.findViewById(R.id.back).getBackground()).getColor());
		assertEquals("", ((TextView) linha.findViewById(R.id.code4)).getText().toString());

		// Unticking Bia opens a motive dialog and then a substitute dialog. Item 2 of the motives
		// is id 13, and the substitute dialog, confirmed without a pick, must give its first
		// choice, technician 1.
		linha.findViewById(R.id.checkBox1).performClick();
		escolher(2);
		escolher(-1);
		assertEquals("13/1", lp.getEntry(2).getMotivo() + "/" + lp.getEntry(2).getIdSubstituto());
		// Caio's row takes the first motive and substitute item 2. Davi's motive dialog, confirmed
		// without a pick right after, must still give the first motive, 11, and not the item
		// picked in the dialog before it.
		adapter.getView(2, linha, null).findViewById(R.id.checkBox1).performClick();
		escolher(-1);
		escolher(2);
		adapter.getView(3, linha, null).findViewById(R.id.checkBox1).performClick();
		escolher(-1);
		assertEquals(11, lp.getEntry(4).getMotivo());
	}
}
