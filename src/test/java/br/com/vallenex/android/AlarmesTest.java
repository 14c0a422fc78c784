/*
 * Robolectric tests that drive the alarm screens through AppDriver against the replacement server
 * from Servidor.novo, checking what the lists show, how the menus sort and filter them, and which
 * actions end up in the server's data. Most tests edit the server's JSON with copiar before
 * logging in, then walk the app: alarmes opens the alarm list after login, and historico goes on
 * to one detail's action history. ordem reads the list order back as three-letter prefixes, so
 * sort orders compare as short strings.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallenex.android.activities.AlarmeAcaoEscolhida;
import br.com.vallenex.android.activities.AlarmeListaAcoes;
import br.com.vallenex.android.activities.Alarmes;
import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.alarms.AcaoAlarmeCustomRow;
import br.com.vallenex.android.alarms.Alarm;
import br.com.vallenex.android.alarms.AlarmAcaoAdapter;
import br.com.vallenex.android.alarms.AlarmAcoesAdapter;
import br.com.vallenex.android.alarms.AlarmAdapter;
import br.com.vallenex.android.alarms.AlarmDetail;
import br.com.vallenex.android.alarms.AlarmListaAdapter;
import br.com.vallenex.android.generatedclasses.AlarmActionsEx;
import br.com.vallenex.android.handler.AlarmHandler;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import server.ReplacementServer;

/**
 * The alarm jobs: the list, its details, the action history and performing an action, against
 * the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmesTest {

	/**
	 * Runs after every test, including those that already stopped the server partway through.
	 */
	@After
	public void parar() {
		Servidor.parar();
	}

	/**
	 * Logs in, then waits until the alarm button has a click listener and no dialog is showing,
	 * because a tap before that would do nothing. After the tap it waits for the Alarmes screen
	 * with its dialog closed before handing the driver back.
	 */
	private static AppDriver alarmes(String login, String senha) {
		AppDriver app = LoginTest.logar(login, senha);
		app.esperarAte(() -> app.view("btn_alarme").hasOnClickListeners() && app.dialogo() == null);
		app.tocar("btn_alarme");
		app.esperarAte(() -> app.atual() instanceof Alarmes && app.dialogo() == null);
		return app;
	}

	/** Alarm (row) → its list of details (row) → the history of that detail. */
	private static AppDriver historico(String login, String senha, int alarme, int detalhe) {
		AppDriver app = alarmes(login, senha);
		app.item("lstAlarmes", alarme);
		app.item("lstAlarmesLista", detalhe);
		// The history screen counts as ready only once its dialog has closed.
		app.esperarAte(() -> app.atual() instanceof AlarmeListaAcoes && app.dialogo() == null);
		return app;
	}

	/**
	 * Reads the adapter's items, not the drawn rows, and joins the first three characters of each
	 * alarm description. For example, rows "TEC-SEM…" and "DSLAM…" give "TEC DSL". An empty list
	 * gives "". A description shorter than three characters throws.
	 */
	private static String ordem(AppDriver app) {
		ListView lista = (ListView) app.view("lstAlarmes");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lista.getCount(); i++) {
			sb.append(((Alarm) lista.getItemAtPosition(i)).getDesc().substring(0, 3)).append(' ');
		}
		return sb.toString().trim();
	}

	/** Adds to the server's data a copy of entry id under the id novo, with campo set to valor. */
	private static JsonObject copiar(ReplacementServer s, String lista, int id, int novo, String campo, int valor) {
		JsonArray a = s.data().getAsJsonArray(lista);
		JsonObject c = null;
		// If several entries match, the last one is the one copied. If none matches, c stays null
		// and the next line throws NullPointerException.
		for (JsonElement e : a) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				c = e.getAsJsonObject().deepCopy();
			}
		}
		c.addProperty("id", novo);
		c.addProperty(campo, valor);
		// Appends to the live array the server answers from, and returns the copy so the caller
		// can change more fields on it.
		a.add(c);
		return c;
	}

	@Test
	public void listShowsTheAreaAlarmsFollowsTheProductFilterAndReloadsOnItsTimer() throws Exception {
		ReplacementServer s = Servidor.novo();
		AppDriver app = alarmes("supervisor.tel", "tel1234");

		String t = app.textos();
		// The \d lets the seconds of the MIN/MED/MAX times drift with the clock. The trailing "|1"
		// is that row's alarm count.
		assertTrue(t, t.matches("(?s).*0: TEC-SEM POSIÇÃO GP\\|MIN: 10:0\\d\\|MED: 10:0\\d\\|MAX: 10:0\\d\\|1\n.*"));
		assertTrue(t, t.contains("1: DSLAM - PORTA SEM|MIN: 02:4"));

		// Adds a copy of alarm 30104 with sev 3. lembrete then runs the screen's RemindTask at
		// once instead of waiting for its timer, and the same TEC row must now show a count of 2.
		copiar(s, "alarmes", 30104, 30199, "sev", 3);
		app.lembrete();
		assertTrue(app.esperarAte(() -> app.textos().matches("(?s).*: TEC-SEM POSIÇÃO GP\\|[^\n]*\\|2\n.*")));

		app.menu("Produto");
		// textos lays out the dialog's views before botao searches them by text; the returned text
		// is not needed.
		app.textos();
		app.botao("Dados Empresarial");
		app.botao("OK");
		app.esperarAte(() -> app.dialogo() == null);
		// With only "Dados Empresarial" chosen in the product filter, just the DSL row remains.
		assertEquals("DSL", ordem(app));
	}

	@Test
	public void serverDownShowsTheAlarmFailure() {
		Servidor.novo();
		AppDriver app = alarmes("supervisor.tel", "tel1234");
		// Stops the server after the list has loaded, so the next Atualizar fails: the failure
		// text shows and the list is left empty.
		Servidor.parar();
		app.menu("Atualizar");

		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar os alarmes.")));
		assertEquals("", ordem(app));

		// Called directly, the handler stores the failure as a String in place of the alarm list.
		AlarmHandler.getInstance().refreshAlarms();
		assertTrue(AlarmHandler.getInstance().getAlarms() instanceof String);
	}

	@Test
	public void aListThatCannotBeReadShowsTheFailureAtTheFirstLoad() {
		ReplacementServer s = Servidor.novo();
		// A copied entry whose dsc is "-" is enough to make the very first load fail.
		copiar(s, "alarmes", 30104, 30109, "area", 221).addProperty("dsc", "-");
		AppDriver app = alarmes("supervisor.tel", "tel1234");

		assertTrue(app.esperarAte(() -> app.textos().contains("Aconteceu uma falha ao buscar os alarmes.")));
		assertEquals("", ordem(app));
	}

	@Test
	public void menusSortByQuantityOrBySeverityAndTurnTheOrderAround() {
		ReplacementServer s = Servidor.novo();
		// Setup: one more copy of 30104, plus three copies of 30105 with sev 2, all in area 221.
		// The default order is then ROT TEC DSL.
		copiar(s, "alarmes", 30104, 30109, "area", 221);
		for (int id = 30110; id <= 30112; id++) {
			copiar(s, "alarmes", 30105, id, "area", 221).addProperty("sev", 2);
		}
		AppDriver app = alarmes("supervisor.tel", "tel1234");
		assertEquals("ROT TEC DSL", ordem(app));

		// The first "Por Gravidade" gives DSL ROT TEC, and that order survives an Atualizar. A
		// second press turns it around.
		app.menu("Por Gravidade");
		assertEquals("DSL ROT TEC", ordem(app));
		app.menu("Atualizar");
		app.esperarAte(() -> app.dialogo() == null);
		assertEquals("DSL ROT TEC", ordem(app));
		app.menu("Por Gravidade");
		assertEquals("TEC ROT DSL", ordem(app));
		// "Por Quantidade" brings back the default order, and each further press turns it around.
		// After a fourth press followed by Atualizar, the list shows ROT TEC DSL again, and the
		// next press turns it around from there.
		app.menu("Por Quantidade");
		assertEquals("ROT TEC DSL", ordem(app));
		app.menu("Por Quantidade");
		assertEquals("DSL TEC ROT", ordem(app));
		app.menu("Por Quantidade");
		assertEquals("ROT TEC DSL", ordem(app));
		app.menu("Por Quantidade");
		app.menu("Atualizar");
		app.esperarAte(() -> app.dialogo() == null);
		assertEquals("ROT TEC DSL", ordem(app));
		app.menu("Por Quantidade");
		assertEquals("DSL TEC ROT", ordem(app));
	}

	@Test
	public void eachAdapterKeepsItsOwnRowsAndARowWithoutBaShowsNone() {
		Context c = RuntimeEnvironment.getApplication();
		AlarmDetail comBa = new AlarmDetail();
		comBa.setTecnico("Marcos-9202");
		comBa.setBa("BA 2231511 - 2137112209");
		AlarmDetail semBa = new AlarmDetail();
		semBa.setTecnico("Juliana-9205");
		AlarmAdapter alarmes = new AlarmAdapter(c, Arrays.asList(new Alarm()));
		AlarmAcoesAdapter acoes = new AlarmAcoesAdapter(c, Arrays.asList(new AlarmActionsEx()));
		AlarmAcaoAdapter opcoes = new AlarmAcaoAdapter(c, Arrays.asList(new AcaoAlarmeCustomRow()));
		AlarmListaAdapter detalhes = new AlarmListaAdapter(c, Arrays.asList(comBa, semBa));
		// the same lists of another screen, empty
		new AlarmAdapter(c, null);
		new AlarmAcoesAdapter(c, new ArrayList<AlarmActionsEx>());
		new AlarmAcaoAdapter(c, null);
		new AlarmListaAdapter(c, new ArrayList<AlarmDetail>());

		assertEquals(1, alarmes.getCount());
		assertEquals(1, acoes.getCount());
		assertEquals(1, opcoes.getCount());
		// Row 0 (with a BA) is built first and then reused as the convertView for row 1 (without a
		// BA). Its BA text must be cleared rather than left over from row 0.
		View linha = detalhes.getView(0, null, null);
		detalhes.getView(1, linha, null);
		assertEquals("", ((TextView) linha.findViewById(R.id.txtAlarmListaBa)).getText().toString());
	}

	@Test
	public void detailsAreTheRowsOfTheirHeaderAndThePhoneDialsTheTerminal() {
		Servidor.novo();
		AppDriver app = alarmes("supervisor.rm", "rm1234");
		String t = app.textos();
		// supervisor.rm sees the DSLAM row with count 2 ahead of TEC-ATRASO. Technician names in
		// the detail rows are cut to eleven characters followed by "...".
		assertTrue(t, t.matches("(?s).*0: DSLAM - PORTA SEM\\|MIN: 00:3\\d\\|MED: 02:0\\d\\|MAX: 03:3\\d\\|2\n  1: TEC-ATRASO NO ATEN\\|.*\\|1\n.*"));

		app.item("lstAlarmes", 0);
		t = app.textos();
		assertTrue(t, t.matches("(?s).*DSLAM - PORTA SEM SINCRONISMO\n.*0: 03:3\\d\\|Marcos Viní\\.\\.\\.\\|BA \\d+ \\d+\n  1: 00:3\\d\\|Juliana Alv\\.\\.\\.\\|BA \\d+ \\d+\n.*"));
		// The dial intent leaves the app's package, so AppDriver logs it as an outside intent
		// instead of opening it.
		app.tocar("imgLigar");
		assertTrue(app.textos().contains("-- intent android.intent.action.DIAL tel:21987650004"));

		app.voltar();
		app.item("lstAlarmes", 1);
		assertTrue(app.textos().matches("(?s).*0: 01:1\\d\\|Juliana Alv\\.\\.\\.\n.*"));
	}

	@Test
	public void historyShowsTheActionsAndRmUsersGetNoSms() {
		ReplacementServer s = Servidor.novo();
		// The copy is the fifth entry, so get(4) reads its timestamp. The history row shows the
		// five characters of that timestamp starting at index 11.
		copiar(s, "acoesAlarme", 2, 5, "alarme", 30002);
		String quando = s.data().getAsJsonArray("acoesAlarme").get(4).getAsJsonObject().get("quando").getAsString();
		AppDriver app = historico("supervisor.rm", "rm1234", 0, 0);

		assertTrue(app.textos(), app.textos().contains("0: " + quando.substring(11, 16) + "|Favor priorizar o atendimento."));
		// Keeps the adapter shown before the action. After the action, the screen shows a second
		// row while this old adapter still counts 1, so the screen must have installed a new
		// adapter.
		android.widget.ListAdapter mostrado = ((ListView) app.view("lstAcoesAlarme")).getAdapter();
		app.menu("Ação");
		app.esperarAte(() -> app.dialogo() == null);
		app.item("listOpcoesAcao", 0);
		app.tocar("btnOkTelaAcoesAlarme");
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("1: ")));
		assertEquals("the shown list changed under its adapter", 1, mostrado.getCount());
		// menu throws IllegalArgumentException when no item has that title. Reaching the
		// AssertionError would mean the SMS item was offered.
		try {
			app.menu("Enviar SMS");
			throw new AssertionError("SMS offered to an RM user");
		} catch (IllegalArgumentException e) {
			// not on the menu
		}
		app.menu("Ligar");
		assertTrue(app.textos().contains("-- intent android.intent.action.DIAL tel:21987650004"));
	}

	@Test
	public void technicianAndBaTapsOpenOnlyWhatTheLookupFound() {
		ReplacementServer s = Servidor.novo();
		copiar(s, "alarmes", 30004, 30009, "area", 121);
		AppDriver app = alarmes("supervisor.rm", "rm1234");
		// Finds the ARM row by its position in ordem, since the copied alarm shifts the rows.
		app.item("lstAlarmes", Arrays.asList(ordem(app).split(" ")).indexOf("ARM"));
		app.item("lstAlarmesLista", 0);
		app.esperarAte(() -> app.atual() instanceof AlarmeListaAcoes && app.dialogo() == null);
		assertTrue(app.textos().contains("Sem técnico"));

		// Tapping the technician name and the BA, whether the lookups find nothing or the server
		// is down, must leave the history screen open.
		app.tocar("txtNomeTecnicoListaAcoes");
		app.esperarAte(() -> app.dialogo() == null);
		app.tocar("txtBaListaAcoes");
		app.esperarAte(() -> app.dialogo() == null);
		assertTrue(app.atual() instanceof AlarmeListaAcoes);
		Servidor.parar();
		app.tocar("txtBaListaAcoes");
		assertTrue(app.esperarAte(() -> app.dialogo() == null));
		assertTrue(app.atual() instanceof AlarmeListaAcoes);
	}

	@Test
	public void anActionTextWithoutTypeLeavesNoOptionsAndOkAsksForOne() {
		ReplacementServer s = Servidor.novo();
		// A copied action text with idAlrT 0 and an empty nmAlrT makes the option list fail to
		// load, so tapping OK finds nothing selected.
		copiar(s, "acaoTextos", 6, 8, "idAlrT", 0).addProperty("nmAlrT", "");
		AppDriver app = historico("supervisor.tel", "tel1234", 1, 0);
		app.menu("Ação");
		app.esperarAte(() -> app.atual() instanceof AlarmeAcaoEscolhida && app.dialogo() == null);
		app.tocar("btnOkTelaAcoesAlarme");

		// Scans every dialog shown so far, not only the top one, for the "Selecione uma ação."
		// alert.
		assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog
				&& "Selecione uma ação.".equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))));
		assertTrue(app.textos().contains("Aconteceu uma falha ao buscar lista de ações."));
	}

	@Test
	public void presetActionIsPostedOnceAndShowsInTheHistory() {
		ReplacementServer s = Servidor.novo();
		JsonArray acoes = s.data().getAsJsonArray("acoesAlarme");
		AppDriver app = historico("supervisor.tel", "tel1234", 1, 0);
		app.menu("Enviar SMS");
		app.esperarAte(() -> app.dialogo() == null);
		app.item("listOpcoesAcao", 0);
		app.tocar("btnOkTelaAcoesAlarme");

		assertTrue(app.textos().contains("SMS enviado com sucesso."));
		// The post is appended after the four existing entries, with texto 1 for the chosen preset
		// text.
		JsonObject nova = acoes.get(4).getAsJsonObject();
		assertEquals(30102, nova.get("alarme").getAsInt());
		assertEquals("SMS", nova.get("sig").getAsString());
		assertEquals(1, nova.get("texto").getAsInt());
		app.botao("OK");
		assertTrue(app.esperarAte(() -> app.textos().contains("0: " + nova.get("quando").getAsString().substring(11, 16) + "|Verificar porta no equipamento.")));

		// A second try through "Ação" with option 0 stays on the history screen and adds nothing,
		// so the array still holds five entries.
		app.menu("Ação");
		app.esperarAte(() -> app.dialogo() == null);
		app.item("listOpcoesAcao", 0);
		app.tocar("btnOkTelaAcoesAlarme");
		assertTrue(app.atual() instanceof AlarmeListaAcoes);
		assertEquals(5, acoes.size());
	}

	@Test
	public void freeTextMustNotBeEmptyAndIsCutAt140() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = historico("supervisor.tel", "tel1234", 1, 0);
		app.menu("Desligar");
		app.esperarAte(() -> app.dialogo() == null);
		// Option 4 opens the free-text dialog. Pressing Ok with the text empty shows the warning
		// and posts nothing, so there are still four entries.
		app.item("listOpcoesAcao", 4);
		app.tocar("btnOkTelaAcoesAlarme");
		app.botao("Ok");
		assertTrue(app.textos().contains("Mensagem não pode estar vazia."));
		assertEquals(4, s.data().getAsJsonArray("acoesAlarme").size());

		app.botao("OK");
		app.tocar("btnOkTelaAcoesAlarme");
		Dialog d = app.dialogo();
		((EditText) ((android.view.ViewGroup) d.findViewById(android.R.id.custom)).getChildAt(0)).setText(new String(new char[150]).replace('\0', 'x'));
		app.botao("Ok");
		assertTrue(app.textos().contains("Comando de desligar enviado com sucesso."));
		JsonObject nova = s.data().getAsJsonArray("acoesAlarme").get(4).getAsJsonObject();
		assertEquals("DESLIGAR", nova.get("sig").getAsString());
		// The posted command is cut to 140 characters, and texto 0 marks it as free text.
		assertEquals(140, nova.get("com").getAsString().length());
		assertEquals(0, nova.get("texto").getAsInt());
	}
}
