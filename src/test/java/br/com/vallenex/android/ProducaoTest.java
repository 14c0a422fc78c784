/*
 * Tests area production and its BA screens through AppDriver against the replacement server, and
 * the four production adapters directly. The producao helper edits two BAs in the server data,
 * logs in as supervisor.rm through TecnicosTest.menu, opens production and waits for the counts.
 * The field s keeps that server, so tests can edit its data later or replace it after stopping it.
 * Screen assertions match the multi-line text the driver gathers, where a count row reads as
 * index, label, S and R figures and total.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallenex.android.activities.Producao;
import br.com.vallenex.android.activities.ProducaoBas;
import br.com.vallenex.android.activities.ProducaoDetalhe;
import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.generatedclasses.GetProduction;
import br.com.vallenex.android.generatedclasses.GetSoTechs;
import br.com.vallenex.android.producao.ProducaoAdapter;
import br.com.vallenex.android.producao.ProducaoBaDispositivos;
import br.com.vallenex.android.producao.ProducaoBasAdapter;
import br.com.vallenex.android.producao.ProducaoEncerradosAdapter;
import br.com.vallenex.android.producao.ProducaoTecnicosDoBaAdapter;

import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ReplacementServer;

/**
 * Issue 7: area production, its BA lists, the BA detail and the BA from an alarm, against the
 * replacement server. supervisor.rm's area (Icaraí) holds open BAs overdue, today, today scheduled
 * and future, and two closed today.
 */
@RunWith(RobolectricTestRunner.class)
public class ProducaoTest {

	/**
	 * Set by producao and reassigned when a test starts a new server; the tests' later data edits
	 * go to this server.
	 */
	private ReplacementServer s;

	@After
	public void parar() {
		Servidor.parar();
	}

	/** 70013 becomes "Futuros Ag." (shown in no row) and 70010 an unproductive closure. */
	private AppDriver producao() {
		s = Servidor.novo();
		TecnicosTest.porId(s, "bas", 70013).addProperty("agendado", true);
		TecnicosTest.porId(s, "bas", 70010).addProperty("produtivo", false);
		AppDriver app = TecnicosTest.menu("supervisor.rm", "rm1234");
		app.tocar("btn_producao");
		// Waits for the row the 70010 edit creates, so the counts on screen already include both
		// edits.
		assertTrue(app.esperarAte(() -> app.atual() instanceof Producao && app.dialogo() == null && app.textos().contains("1: Improdut..")));
		return app;
	}

	@Test
	public void areaProductionCountsOpenBasByDueDayAndClosedOnesByResult() {
		AppDriver app = producao();
		// Open BAs are S 1 and R 2, total 3, split by due day into overdue, today, today scheduled
		// and future rows. Closed BAs are S 1 and R 1, total 2, split into productive and
		// unproductive, the latter being 70010.
		assertTrue(app.textos().contains("Fila:\n1\nDispositivos\nS: 1\nR: 2\n3\n  0: Vencidos|S: 0|R: 1|1\n  1: Hoje|S: 0|R: 1|1\n"
				+ "  2: Hoje Ag.|S: 1|R: 0|1\n  3: Futuros|S: 0|R: 0|0\nEncerrados\nS: 1\nR: 1\n2\n  0: Produtivos|S: 0|R: 1|1\n  1: Improdut..|S: 1|R: 0|1\n"));

		app.menu("Produto");
		app.botao("Banda Larga");
		app.botao("OK");
		// Filtered to Banda Larga, one open R BA and one closed S BA remain, and the overdue row
		// is empty.
		assertTrue(app.esperarAte(() -> app.textos().contains("S: 0\nR: 1\n1\n  0: Vencidos|S: 0|R: 0|0\n")));
		assertTrue(app.textos().contains("Encerrados\nS: 1\nR: 0\n1\n"));

		// With the server stopped the refresh fails and every count drops to zero instead of
		// keeping the last values.
		Servidor.parar();
		app.menu("Atualizar");
		assertTrue(app.esperarAte(() -> app.textos().contains("Fila:\n0\nDispositivos\nS: 0\nR: 0\n0\nEncerrados\nS: 0\nR: 0\n0\n")));
	}

	/** The timer's refresh redraws 45 s later, with the same labels as the first load. */
	@Test
	public void autoRefreshRedrawsTheNewCounts() throws Exception {
		AppDriver app = producao();
		// Moves 70012's due date to yesterday. Overdue goes from S 0 R 1 to S 1 R 1 while the open
		// totals stay 1, 2 and 3, so the BA changes rows rather than being added.
		TecnicosTest.porId(s, "bas", 70012).addProperty("prazo", LocalDate.now().minusDays(1) + " 14:00:00");
		app.lembrete();
		app.esperar(1500);
		// Advances the paused main looper's clock by 45 seconds, running the delayed refresh
		// without waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(45));
		app.esperar(300);
		assertTrue(app.textos().contains("Dispositivos\nS: 1\nR: 2\n3\n  0: Vencidos|S: 1|R: 1|2\n"));
		assertTrue(app.textos().contains("Encerrados\nS: 1\nR: 1\n2\n"));
	}

	@Test
	public void baListsShowTheBasOfTheTappedGroup() {
		AppDriver app = producao();
		app.tocar("txtDispositivoHeader");
		// Waits for the last row, index 2, so all three open BAs are drawn. Longer statuses show
		// their first 8 characters, as Em execu.
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoBas && app.textos().contains("  2: Sem técni|R|Na fila|")));
		assertTrue(app.textos().contains("RECEBIDO\nS:1 / R:2\n3\n"));
		assertTrue(app.textos().contains("  0: Marcos Vi|R|Em execu|") && app.textos().contains("  1: Juliana A|S|Aguardan|"));
		assertFalse(app.textos().contains("  3: "));

		app.voltar();
		// Row 2 of the open list is Hoje Ag.; its BA list has a single S row under the Agend...
		// text.
		app.item("lstDispositivos", 2);
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoBas && app.textos().contains("HOJE AG.\nS:1 / R:0\n1\n")));
		assertTrue(app.textos().contains("Agend...\n  0: Juliana A|S|Aguardan|") && !app.textos().contains("  1: "));

		app.voltar();
		// Row 1 of the closed list is the unproductive group, which holds only the S BA edited in
		// producao.
		app.item("lstEncerrados", 1);
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoBas && app.textos().contains("IMPRODUT..\nS:1 / R:0\n1\n")));
		assertTrue(app.textos().contains("Encerr.\n") && app.textos().contains("  0: Marcos Vi|S|") && !app.textos().contains("  1: "));
	}

	/** A BA list whose load failed loads again when it is opened next; a short status shows whole. */
	@Test
	public void baListLoadsAgainAfterAFailedLoad() {
		AppDriver app = producao();
		// Stopping the server before opening makes the list load fail. The header keeps the counts
		// from production, but no row appears.
		Servidor.parar();
		app.tocar("txtDispositivoHeader");
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoBas && app.textos().contains("S:1 / R:2\n3\n")));
		assertFalse(app.textos().contains("  0: "));

		app.voltar();
		// A new server reloads the shipped data, which drops producao's edits. 70014's status
		// becomes Aberto, which has 6 characters and shows whole; reopening must load again rather
		// than keep the failed result.
		s = Servidor.novo();
		TecnicosTest.porId(s, "bas", 70014).addProperty("status", "Aberto");
		app.tocar("txtDispositivoHeader");
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoBas && app.textos().contains("  2: Sem técni|R|Aberto|")));
		assertTrue(app.textos().contains("  0: Marcos Vi|R|Em execu|"));
	}

	/** Two adapters of a kind, as the area and a technician's production build them, each keep their own rows. */
	@Test
	public void eachAdapterKeepsItsOwnRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		List<GetProduction> abertos = Arrays.asList(new GetProduction(), new GetProduction());
		List<GetProduction> fechados = Arrays.asList(new GetProduction());
		ProducaoAdapter dispositivos = new ProducaoAdapter(ctx, abertos);
		ProducaoEncerradosAdapter encerrados = new ProducaoEncerradosAdapter(ctx, fechados);
		List<ProducaoBaDispositivos> bas = Arrays.asList(ba(true, 1, ""));
		ProducaoBasAdapter lista = new ProducaoBasAdapter(ctx, bas);
		List<GetSoTechs> tecs = Arrays.asList(tecnico("true"));
		ProducaoTecnicosDoBaAdapter tecnicos = new ProducaoTecnicosDoBaAdapter(ctx, tecs);
		// Later adapters of each kind get the other list or null. A row list shared between
		// instances would make the first adapters report those lists instead.
		new ProducaoAdapter(ctx, fechados);
		new ProducaoEncerradosAdapter(ctx, abertos);
		new ProducaoBasAdapter(ctx, null);
		new ProducaoTecnicosDoBaAdapter(ctx, null);
		assertEquals(2, dispositivos.getCount());
		assertSame(abertos.get(1), dispositivos.getItem(1));
		assertEquals(1, encerrados.getCount());
		assertSame(fechados.get(0), encerrados.getItem(0));
		assertSame(bas.get(0), lista.getItem(0));
		assertSame(tecs.get(0), tecnicos.getItem(0));
	}

	/** A recycled row shows its own centre text, its closing and promise times and its technician mark. */
	@Test
	public void recycledRowsShowTheirOwnData() {
		Context ctx = RuntimeEnvironment.getApplication();
		ProducaoBasAdapter bas = new ProducaoBasAdapter(ctx, Arrays.asList(ba(true, 0, ""), ba(false, 3, "2024-03-15T08:30:00")));
		// getView for row 1 is given row 0's view to reuse, so any field row 0 set or hid must be
		// set again from row 1's data.
		View linha = bas.getView(1, bas.getView(0, null, null), null);
		TextView centro = (TextView) linha.findViewById(R.id.txtDadoCentro);
		assertEquals(View.VISIBLE, centro.getVisibility());
		// Row 1 is closed, with end 2024-03-15T08:30:00 shown as 15/03 08:30. Its time 2024-03-14
		// 18:00:00 shows as the promise 14/03 18:00.
		assertEquals("15/03 08:30", centro.getText().toString());
		assertEquals("14/03 18:00", ((TextView) linha.findViewById(R.id.txtPromessa)).getText().toString());

		ProducaoTecnicosDoBaAdapter tecs = new ProducaoTecnicosDoBaAdapter(ctx, Arrays.asList(tecnico("true"), tecnico("false")));
		View tec = tecs.getView(1, tecs.getView(0, null, null), null);
		// The second technician's current flag is false, so the reused view must carry no mark
		// image.
		assertNull(((ImageView) tec.findViewById(R.id.imgIsCurrentTec)).getDrawable());
	}

	/**
	 * Builds one BA row: aberto sets the open flag, dueD the due-day value and fim the end time,
	 * and the other fields get fixed values.
	 */
	private static ProducaoBaDispositivos ba(boolean aberto, int dueD, String fim) {
		ProducaoBaDispositivos b = new ProducaoBaDispositivos();
		b.setDispositivo(aberto);
		b.setDueD(dueD);
		b.setEnd(fim);
		b.setIdBa("70001");
		b.setType("R");
		b.setStt("Em execução");
		b.setTech("Marcos Vinícius-4401");
		b.setTime("2024-03-14 18:00:00");
		return b;
	}

	private static GetSoTechs tecnico(String atual) {
		GetSoTechs t = new GetSoTechs();
		t.setCurr(atual);
		t.setTec("Bruno Teixeira");
		t.setTime("2024-03-14T09:15:00");
		return t;
	}

	@Test
	public void baDetailShowsTheCardItsStatusAndAlarmHistoriesAndNoPromiseOnceClosed() {
		AppDriver app = producao();
		app.tocar("txtDispositivoHeader");
		app.esperarAte(() -> app.textos().contains("  0: Marcos Vi|R|"));
		app.item("lstProducaoBas", 0);
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoDetalhe));
		// Opens the detail of the first open BA, 2231511, with its card text and an overdue
		// promise.
		assertTrue(app.textos().contains("BA:\n2231511\nR:Sem conexão\nBA 2231511 - 2137112209\nStatus:\nEm execução\n"));
		assertTrue(app.textos().contains("Técnico:\nMarcos Vinícius Roch\nPromessa:\n") && app.textos().contains("\nVencido\n"));

		app.menu("Status");
		assertTrue(app.esperarAte(() -> app.textos().contains("|-> Aberto\n") && app.textos().contains("|-> Em execução\n")));
		app.botao("Ok");
		app.menu("Alarmes");
		assertTrue(app.esperarAte(() -> app.textos().contains("|DSLAM - PORTA SEM SINCRONISMO - 21987650004\n")));
		app.botao("Ok");

		// Two backs leave the detail and the BA list and return to production, so the closed list
		// can be opened.
		app.voltar();
		app.voltar();
		app.tocar("txtEncerradosHeader");
		app.esperarAte(() -> app.textos().contains("  1: Marcos Vi|"));
		app.item("lstProducaoBas", 1);
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoDetalhe));
		String hoje = LocalDate.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy"));
		// The closed BA shows Finalizado and today's date, in dd/MM/yyyy form, as its closing day,
		// and has no promise field.
		assertTrue(app.textos().contains("Status:\nFinalizado\n") && app.textos().contains("Encerrado:\n" + hoje));
		assertFalse(app.textos().contains("Promessa:"));
	}

	@Test
	public void baFromAnAlarmOpensItsDetail() {
		AppDriver app = TecnicosTest.acoesDoAlarme(1);
		app.tocar("txtBaListaAcoes");
		assertTrue(app.esperarAte(() -> app.atual() instanceof ProducaoDetalhe));
		assertTrue(app.textos().contains("BA 3340105 - 1933221105\nStatus:\nEm execução\n"));
		assertTrue(app.textos().contains("Técnico:\nBruno Teixeira\n"));
	}
}
