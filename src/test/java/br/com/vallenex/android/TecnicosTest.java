/*
 * Tests the technician screens through AppDriver against the replacement server, and the
 * technician adapters directly. The helpers build on each other: menu logs in through
 * LoginTest.logar and waits for the main menu, lista opens the technician list from it, and
 * acoesDoAlarme opens an alarm's action history. ProducaoTest reuses menu, porId and
 * acoesDoAlarme. Tests edit entries found with porId in the server's JSON data, before or during a
 * run, and assert on the screen texts, the list's Tecnico items and the messages the server
 * recorded.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.activities.Producao;
import br.com.vallenex.android.activities.TecnicoActivity;
import br.com.vallenex.android.activities.TecnicoDetalheActivity;
import br.com.vallenex.android.activities.TecnicoDetalheMapaActivity;
import br.com.vallenex.android.tecnicos.EventosDetalheTecnicoAdapter;
import br.com.vallenex.android.tecnicos.ItemDetalheTecnico;
import br.com.vallenex.android.tecnicos.ItensDetalheTecnicoAdapter;
import br.com.vallenex.android.tecnicos.Tecnico;
import br.com.vallenex.android.tecnicos.TecnicoAdapter;
import br.com.vallenex.android.tecnicos.TecnicoAdapter_v2;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import server.ReplacementServer;

/**
 * Issue 6: the technician list, mass SMS / Maxgeo message, the technician from an alarm, the
 * technician's production and map, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class TecnicosTest {

	@After
	public void parar() {
		Servidor.parar();
	}

	/** Logged in, with the main menu's buttons ready. */
	static AppDriver menu(String login, String senha) {
		AppDriver app = LoginTest.logar(login, senha);
		// Waits until the technician button has a click listener and no dialog is up, so callers
		// can tap it at once.
		assertTrue(app.esperarAte(() -> app.view("btnTecnico").hasOnClickListeners() && app.dialogo() == null));
		return app;
	}

	static AppDriver lista(String login, String senha) {
		AppDriver app = menu(login, senha);
		app.tocar("btnTecnico");
		// A row at index 1 means at least two technicians are drawn.
		assertTrue(app.esperarAte(() -> app.atual() instanceof TecnicoActivity && app.dialogo() == null && app.textos().contains("  1: ")));
		return app;
	}

	static JsonObject porId(ReplacementServer s, String lista, int id) {
		// Scans the named array until an id matches. The loop has no end test, so an absent id
		// ends in the array's index exception rather than null.
		for (int i = 0;; i++) {
			JsonObject o = s.data().getAsJsonArray(lista).get(i).getAsJsonObject();
			if (o.get("id").getAsInt() == id) return o;
		}
	}

	@Test
	public void listShowsTheAreaTechniciansFollowsTheProductsAndReloadsOnItsTimer() throws Exception {
		ReplacementServer s = Servidor.novo();
		AppDriver app = lista("supervisor.tel", "tel1234");
		// Each row reads index, name cut to 13 characters, then its figures, status and product.
		assertTrue(app.textos().contains("  0: Rafael Gomes|0|0|0|0|0.0|Inativo|DADOS\n  1: Bruno Teixeir|2|1|1|0|1.0|Em execução|VOZ/BL\n"));

		app.menu("Produto");
		app.botao("Dados Empresarial");
		app.botao("OK");
		// The Dados Empresarial filter drops Rafael, so Bruno moves to row 0.
		assertTrue(app.esperarAte(() -> !app.textos().contains("Rafael") && app.textos().contains("0: Bruno Teixeir")));

		porId(s, "tecnicos", 9205).addProperty("status", "Atrasado");
		// The status edit reaches the screen only through the timed reload. That reload keeps the
		// product filter, as Bruno stays on row 0.
		app.lembrete();
		assertTrue(app.esperarAte(() -> app.textos().contains("0: Bruno Teixeir|2|1|1|0|1.0|Atrasado|VOZ/BL")));
	}

	@Test
	public void serverDownShowsTheTechnicianFailure() {
		Servidor.novo();
		AppDriver app = menu("supervisor.tel", "tel1234");
		Servidor.parar();
		app.tocar("btnTecnico");
		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar os dados de tecnicos.")));
	}

	/** Marcos: T (open + closed today) 3, 1 productive of goal 100; Juliana: T 2, 1 of goal 1. */
	@Test
	public void sortsBySignalsAndByProductionEachWayInTurn() {
		ReplacementServer s = Servidor.novo();
		// Moves 70011 to Juliana (9105) and 70012 to Marcos (9104), and sets their goals, which
		// gives the figures in the comment above.
		porId(s, "bas", 70011).addProperty("tecnico", 9105);
		porId(s, "bas", 70012).addProperty("tecnico", 9104);
		porId(s, "tecnicos", 9104).addProperty("meta", 100);
		porId(s, "tecnicos", 9105).addProperty("meta", 1);
		AppDriver app = lista("supervisor.rm", "rm1234");

		app.menu("Por Produção");
		// Pairs of menu choice and expected top row. Picking the same order twice reverses it:
		// signals puts Juliana first and then Marcos, and production puts Marcos first and then
		// Juliana.
		String[] ordem = { "Por Sinalizações", "0: Juliana", "Por Sinalizações", "0: Marcos", "Por Produção", "0: Marcos", "Por Produção", "0: Juliana" };
		for (int i = 0; i < ordem.length; i += 2) {
			app.menu(ordem[i]);
			assertTrue(ordem[i] + " " + i, app.textos().contains(ordem[i + 1]));
		}
	}

	/** Marcos has 2 productive BAs today; the icon band is their share of the goal. */
	@Test
	public void goalIconBands() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = lista("supervisor.rm", "rm1234");
		// With Marcos's 2 productive BAs, goal 10 gives 20% and icon 1, and goals 8 and 4 give 25%
		// and 50%, both icon 2. Goal 3 gives 66% (cut from 66.7) and icon 3, goal 2 gives 100% and
		// icon 4, and goal 0 shows 0 with icon 1.
		float[] metas = { 10, 8, 4, 3, 2, 0 };
		int[] icones = { 1, 2, 2, 3, 4, 1 };
		String[] textos = { "20%", "25%", "50%", "66%", "100%", "0" };
		for (int i = 0; i < metas.length; i++) {
			porId(s, "tecnicos", 9104).addProperty("meta", metas[i]);
			// Each new goal reaches the screen through a manual refresh.
			app.menu("Atualizar");
			final String texto = textos[i];
			assertTrue(texto, app.esperarAte(() -> marcos(app).getMeta().equals(texto)));
			assertEquals(texto, icones[i], marcos(app).getTipoIcone());
		}
	}

	/**
	 * Finds Marcos by id 9104 among the list's items, or returns null if he is absent.
	 */
	private static Tecnico marcos(AppDriver app) {
		ListView l = (ListView) app.view("lstTecnicos");
		for (int i = 0; i < l.getCount(); i++) {
			if (((Tecnico) l.getItemAtPosition(i)).getId() == 9104) return (Tecnico) l.getItemAtPosition(i);
		}
		return null;
	}

	@Test
	public void massSmsAndMaxgeoMessageNeedATechnicianAndAText() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = lista("supervisor.tel", "tel1234");
		JsonArray mensagens = s.data().getAsJsonArray("mensagens");

		app.menu("Enviar SMS");
		app.botao("Enviar Seleção");
		// Sending with nothing selected is refused before any text is asked for.
		assertTrue(app.textos().contains("Selecione pelo menos um técnico"));
		// Row 1 of the selection dialog is Bruno, 9205, the only recipient the server records.
		app.item("android:select_dialog_listview", 1);
		app.botao("Enviar Seleção");
		app.digitar("android:custom", "Reunião às 14h");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("SMSs foram enviados com sucesso.")));
		// resumo joins the type, the recipient id array and the text, as in SMS [9205] Reunião às
		// 14h.
		assertEquals("SMS [9205] Reunião às 14h", resumo(mensagens.get(0).getAsJsonObject()));

		app.menu("Mensagem Maxgeo");
		app.botao("Enviar Todos");
		app.botao("OK");
		// An empty Maxgeo text fails and records nothing: the messages array ends with 2 entries,
		// the SMS and the later Maxgeo message.
		assertTrue(app.esperarAte(() -> app.textos().contains("Erro ao enviar Mensagens.")));
		app.menu("Mensagem Maxgeo");
		app.botao("Enviar Todos");
		app.digitar("android:custom", "Passar na base");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("Mensagens foram enviados com sucesso.")));
		assertEquals(2, mensagens.size());
		assertEquals("MAXGEO [9204,9205] Passar na base", resumo(mensagens.get(1).getAsJsonObject()));
	}

	/** One technician's list, and a longer one after the selection dialog is left with back. */
	@Test
	public void smsSelectionLeftWithBackThenALongerList() {
		Servidor.novo();
		AppDriver app = lista("supervisor.tel", "tel1234");
		app.menu("Produto");
		app.botao("Dados Empresarial");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> !app.textos().contains("Rafael")));
		app.menu("Enviar SMS");
		// Leaves the selection dialog with back instead of a button.
		app.dialogo().onBackPressed();
		app.menu("Produto");
		app.botao("Dados Empresarial");
		app.botao("OK");
		// Picking the same product again brings back both technicians, as the row 1 wait shows.
		// The dialog opened next must list both, not the single one of the earlier dialog.
		assertTrue(app.esperarAte(() -> app.textos().contains("1: Bruno Teixeir")));
		app.menu("Enviar SMS");
		assertTrue(app.textos().contains("0: [ ] Rafael Gomes - 62090\n  1: [ ] Bruno Teixeira - 62102\n"));
	}

	private static String resumo(JsonObject m) {
		return m.get("tipo").getAsString() + " " + m.get("tecnicos") + " " + m.get("texto").getAsString();
	}

	/** supervisor.tel's action history of the first detail of alarm row n. */
	static AppDriver acoesDoAlarme(int n) {
		// Starts its own server, so callers need none first, then opens row n of the alarm list
		// and row 0 of its detail list.
		Servidor.novo();
		AppDriver app = menu("supervisor.tel", "tel1234");
		app.tocar("btn_alarme");
		app.esperarAte(() -> app.textos().contains("1: DSLAM - PORTA SEM"));
		app.item("lstAlarmes", n);
		app.item("lstAlarmesLista", 0);
		return app;
	}

	@Test
	public void technicianFromAnAlarmShowsTheCardAndItsEvents() {
		AppDriver app = acoesDoAlarme(0);
		app.tocar("txtNomeTecnicoListaAcoes");
		assertTrue(app.esperarAte(() -> app.atual() instanceof TecnicoDetalheActivity));
		// Alarm row 0's action names Rafael Gomes; his card shows his terminal, alarm count and
		// status.
		assertTrue(app.textos().contains("Rafael Gomes\nTerminal:\n19987650004\nAlarmes:\n0\nStatus:\nInativo\n"));

		app.menu("Eventos");
		assertTrue(app.esperarAte(() -> app.textos().contains("|Logout|Logout do PDA")));
	}

	@Test
	public void productionOfATechnicianWithItsEventsAndItsMapOnlyWhilePresentOnShift() {
		ReplacementServer s = Servidor.novo();
		// A last login today just after midnight makes Bruno present on shift, which opening his
		// map needs.
		porId(s, "tecnicos", 9205).addProperty("ultimoLogin", java.time.LocalDate.now() + " 00:00:01");
		AppDriver app = lista("supervisor.tel", "tel1234");
		app.item("lstTecnicos", 1);
		// Row 1 opens Bruno's own production, and the test waits until its future row is drawn.
		assertTrue(app.esperarAte(() -> app.atual() instanceof Producao && app.textos().contains("  3: Futuros|S: 0|R: 1|1")));
		assertTrue(app.textos().contains("Bruno Teixeira\n19987650005\nEm execução - BA 3340105 - 1933221105\nFila:\n1\n"));
		assertTrue(app.textos().contains("  0: Produtivos|S: 1|R: 0|1"));

		app.menu("Eventos");
		assertTrue(app.esperarAte(() -> app.textos().contains("|Login|Login no PDA versao 7.0.00")));
		app.botao("Ok");
		app.menu("GPS Técnico");
		assertTrue(app.esperarAte(() -> app.atual() instanceof TecnicoDetalheMapaActivity));
		assertTrue(app.textos().contains("Bruno Teixeira - 62102 -22.9071, -47.0632\nBruno Teixeira - 62102\n"));
		assertTrue(app.textos().contains("\nAtivo\n7.0.00\nHabilitada\n"));
		// The GPS status text is green, #009933, for Bruno's enabled GPS.
		assertEquals(Color.parseColor("#009933"), ((TextView) app.view("txtStatusGPS")).getCurrentTextColor());

		app.voltar();
		app.voltar();
		// Rafael's data is left unedited, and his map is refused with a message while the screen
		// stays.
		app.item("lstTecnicos", 0);
		app.esperarAte(() -> app.atual() instanceof Producao);
		app.menu("GPS Técnico");
		assertTrue(app.textos().contains("Só é possível visualizar a posição do técnico estando ele presente e dentro do horário do turno."));
		assertFalse(app.atual() instanceof TecnicoDetalheMapaActivity);
	}

	/** getMap gives no map while the map services are not available. */
	@Implements(SupportMapFragment.class)
	public static class SemMapa {
		@Implementation
		protected GoogleMap getMap() {
			return null;
		}
	}

	/**
	 * The gms maps package must be instrumented for Robolectric to apply the SemMapa shadow to
	 * SupportMapFragment.
	 */
	@Test
	@Config(shadows = SemMapa.class, instrumentedPackages = "com.google.android.gms.maps")
	public void mapScreenOpensWithoutTheMap() {
		ReplacementServer s = Servidor.novo();
		porId(s, "tecnicos", 9205).addProperty("ultimoLogin", java.time.LocalDate.now() + " 00:00:01");
		AppDriver app = lista("supervisor.tel", "tel1234");
		app.item("lstTecnicos", 1);
		assertTrue(app.esperarAte(() -> app.atual() instanceof Producao));
		app.menu("GPS Técnico");
		assertTrue(app.esperarAte(() -> app.atual() instanceof TecnicoDetalheMapaActivity));
		// Without a map, the screen still opens and shows the technician's text.
		assertTrue(app.textos().contains("Bruno Teixeira - 62102"));
	}

	/** Each list adapter keeps its rows when another of its kind is built with other rows. */
	@Test
	public void eachListAdapterKeepsItsOwnRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<Tecnico> um = Arrays.asList(new Tecnico()), dois = Arrays.asList(new Tecnico(), new Tecnico());
		List<ItemDetalheTecnico> item = Arrays.asList(new ItemDetalheTecnico()),
				itens = Arrays.asList(new ItemDetalheTecnico(), new ItemDetalheTecnico());
		BaseAdapter[] primeiros = { new TecnicoAdapter(ctx, um), new TecnicoAdapter_v2(ctx, um),
				new ItensDetalheTecnicoAdapter(ctx, item), new EventosDetalheTecnicoAdapter(ctx, item) };
		// Later adapters of each kind get two rows, and each first adapter must still count 1.
		new TecnicoAdapter(ctx, dois);
		new TecnicoAdapter_v2(ctx, dois);
		new ItensDetalheTecnicoAdapter(ctx, itens);
		new EventosDetalheTecnicoAdapter(ctx, itens);
		for (BaseAdapter a : primeiros) {
			assertEquals(a.getClass().getSimpleName(), 1, a.getCount());
		}
	}
}
