/*
 * Robolectric tests that drive the logged-in main menu through an AppDriver. Each scenario starts
 * its own ReplacementServer with Servidor.novo(), logs in with LoginTest.logar, taps views by
 * their id names and uses esperarAte to wait for the expected activity or text. Some tests edit
 * the server's JSON data before login to steer what the app receives. Others read that data
 * afterwards to check what the app sent. areaTreeRules instead fills the GetAreasEx singleton
 * directly and uses no server or login.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import br.com.vallenex.android.activities.Ajuda;
import br.com.vallenex.android.activities.Alarmes;
import br.com.vallenex.android.activities.Area;
import br.com.vallenex.android.activities.Diagnosticos;
import br.com.vallenex.android.activities.EscalaMaxlineTecnicoActivity;
import br.com.vallenex.android.activities.MaxlineGPSLoggerService;
import br.com.vallenex.android.activities.Notificacao;
import br.com.vallenex.android.activities.Producao;
import br.com.vallenex.android.activities.TecnicoActivity;
import br.com.vallenex.android.activities.TelaPrincipal;
import br.com.vallenex.android.generatedclasses.AreasEx;
import br.com.vallenex.android.generatedclasses.GetAreasEx;
import br.com.vallenex.android.generatedclasses.Produtos;

import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import server.ReplacementServer;

/**
 * The main menu and the small screens around it: notifications, product filter, area choice,
 * help, logout and the GPS-off guard.
 */
@RunWith(RobolectricTestRunner.class)
public class TelaPrincipalTest {

	/**
	 * Every test except areaTreeRules starts a server with Servidor.novo(); this runs after each
	 * test to stop it.
	 */
	@After
	public void parar() {
		Servidor.parar();
	}

	/**
	 * Asserts, with the button's id as the failure message, that tapping botao opens tela. It then
	 * goes back and waits for TelaPrincipal so the next call starts from the menu. The result of
	 * that last wait is not checked.
	 */
	private static void abre(AppDriver app, String botao, Class<? extends Activity> tela) {
		app.tocar(botao);
		assertTrue(botao, app.esperarAte(() -> tela.isInstance(app.atual())));
		app.voltar();
		app.esperarAte(() -> app.atual() instanceof TelaPrincipal);
	}

	@Test
	public void mainMenuOpensEachScreenAndShowsTheLastUpdate() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");

		// Waits for the date pattern (two digits, slash, two digits, slash, four digits) anywhere
		// in the label. Any wording around the date is accepted.
		assertTrue(app.esperarAte(() -> ((TextView) app.view("dataAtualizacao")).getText().toString().matches(".*\\d\\d/\\d\\d/\\d{4}.*")));
		assertEquals("Gestão da Equipe", ((TextView) app.view("txtTarefas")).getText().toString());
		abre(app, "btn_alarme", Alarmes.class);
		abre(app, "btnTecnico", TecnicoActivity.class);
		abre(app, "btn_producao", Producao.class);
		abre(app, "btnTarefas", EscalaMaxlineTecnicoActivity.class);
		abre(app, "btnAjuda", Ajuda.class);
		abre(app, "btnDiagnosticos", Diagnosticos.class);

		// A second login, as coordenador, in the same test: that user's menu must show the task
		// button disabled and labelled Escala.
		AppDriver semEscala = LoginTest.logar("coordenador", "coord1234");
		assertFalse(semEscala.view("btnTarefas").isEnabled());
		assertEquals("Escala", ((TextView) semEscala.view("txtTarefas")).getText().toString());
	}

	@Test
	public void newerServerVersionShowsTheUpdateNotice() {
		ReplacementServer s = Servidor.novo();
		// Edits the first entry of the server's versoes list before login. The notice must quote
		// this version string, which is above the 7.0.00 that the help screen shows as the app's
		// own version.
		JsonObject versao = s.data().getAsJsonArray("versoes").get(0).getAsJsonObject();
		versao.addProperty("versao", "7.1.00");
		versao.addProperty("invalidar", 0);
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");

		assertTrue(app.esperarAte(() -> app.textos().contains("Existe uma nova versão do Maxline disponível (vs 7.1.00)")));
	}

	@Test
	public void notificationShowsTheCountAndOpensTheNotificationScreen() throws Exception {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		assertTrue(app.esperarAte(() -> app.textos().contains("Notificação MaxlinePDA / 1 Notificação recebida")));

		// Opening the notification by its title must clear it from the screen and reset the stored
		// count NotificacaoQuantidade to "0".
		app.notificacao("Notificação MaxlinePDA");
		assertTrue(app.esperarAte(() -> app.atual() instanceof Notificacao));
		String texto = ((TextView) app.view("viewMessage")).getText().toString();
		assertTrue(texto.contains("Meta diária"));
		assertFalse(app.textos().contains("Notificação MaxlinePDA"));
		assertEquals("0", AndroidUtil.getPreference(app.atual(), "NotificacaoQuantidade"));

		String id = AndroidUtil.getPreference(app.atual(), "idUser");
		// The message is stored under a per-user key, Notificacao followed by idUser, so a user id
		// of 7 would use Notificacao7. The open screen must show the appended text without being
		// reopened.
		AndroidUtil.savePreference(app.atual(), "Notificacao" + id, texto + "\n\nnova");
		assertTrue(app.esperarAte(() -> ((TextView) app.view("viewMessage")).getText().toString().endsWith("nova")));
	}

	@Test
	public void productFilterChangesTheProductsSentAndKeepsUnpermittedOnesOff() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		assertEquals("1,2,4", Produtos.GetInstance().getCheckedIds());

		// Starting from 1,2,4, the two toggles on rows 0 and 2 only remove 1, so one of them has
		// no effect on the result. Cancel after toggling row 1 must keep 2,4. The assertions
		// compare the exact comma-joined string, so order matters as well as membership.
		app.tocar("btnFiltro");
		app.item("lstProdutos", 0, "checkBox1");
		app.item("lstProdutos", 2, "checkBox1");
		app.botao("OK");
		assertEquals("2,4", Produtos.GetInstance().getCheckedIds());

		app.tocar("btnFiltro");
		app.item("lstProdutos", 1, "checkBox1");
		app.botao("Cancelar");
		assertEquals("2,4", Produtos.GetInstance().getCheckedIds());
	}

	@Test
	public void areaChoiceWalksTheTreeAndSetsTheAreaSent() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		app.tocar("btn_producao");
		app.esperarAte(() -> app.atual() instanceof Producao);

		app.tocar("txtArea");
		app.esperarAte(() -> app.atual() instanceof Area);
		// Each tap on row 0 goes one level down the tree. After two taps the list holds SP
		// Capital's areas.
		app.item("lstAreas", 0);
		app.item("lstAreas", 0);
		app.tocar("imgSubirArea"); // from SP Capital's areas up to São Paulo's
		// The screen text is passed as the failure message so a mismatch shows what the list held.
		assertTrue(app.textos(), app.textos().contains("São Paulo\n  0: [ ] SP Capital\n  1: [ ] Campinas\n"));
		// Row 1 is Campinas. Choosing its row 0 ends the walk and returns to Producao with area
		// CPS-CEN.
		app.item("lstAreas", 1);
		app.item("lstAreas", 0);

		assertTrue(app.esperarAte(() -> app.atual() instanceof Producao));
		assertEquals("CPS-CEN", ((TextView) app.view("txtArea")).getText().toString());
		// The choice must reach both the label and Parameters.getCodArea.
		assertEquals("CPS-CEN", Parameters.getInstance().getCodArea());
	}

	@Test
	public void ajudaShowsVersionPhoneAndBattery() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		app.tocar("btnAjuda");
		app.esperarAte(() -> app.atual() instanceof Ajuda);

		// Version and battery must match exactly, while the phone label only has to contain the
		// number.
		assertEquals("7.0.00", ((TextView) app.view("lblVersao")).getText().toString());
		assertTrue(((TextView) app.view("lblNumTelHD")).getText().toString().contains("5555-0100"));
		assertEquals("80%", ((TextView) app.view("txtCargaBateria")).getText().toString());
	}

	@Test
	public void sairLogsOutAndStopsTheGpsService() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		// The menu activity is kept so its private timer field can still be read after Sair
		// finishes it.
		Activity menu = app.atual();
		app.tocar("btnSair");

		assertTrue(app.terminou());
		try {
			((java.util.Timer) ReflectionHelpers.getField(menu, "timer")).schedule(new java.util.TimerTask() {
				public void run() {
				}
			}, 60000);
			throw new AssertionError("the main menu's refresh timer outlives it");
		} catch (IllegalStateException cancelado) {
			// the timer was cancelled with the screen
		}
		// No GPS logger service may remain, and the server must record exactly one logout.
		assertNull(app.servico(MaxlineGPSLoggerService.class.getName()));
		assertTrue(app.esperarAte(() -> s.data().getAsJsonArray("logouts").size() == 1));
	}

	@Test
	public void gpsOffWarnsAndClosesTheScreens() {
		Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		// With GPS off, opening another screen (Ajuda) must bring up the warning, and its OK must
		// end the app.
		app.gps(false);
		app.tocar("btnAjuda");

		assertTrue(app.esperarAte(() -> app.textos().contains("O GPS foi desligado. Esta aplicação será encerrada.")));
		app.botao("OK");
		assertTrue(app.esperarAte(app::terminou));
	}

	@Test
	public void areaTreeRules() {
		GetAreasEx areas = GetAreasEx.getInstance();
		areas.clear();
		// Builds a small tree: BR at level 1, SP at level 2 under BR, and PIN and MOO at level 3
		// under SP.
		areas.getAreas().addAll(Arrays.asList(area(1, 0, 1, "BR"), area(2, 1, 2, "SP"), area(3, 2, 3, "PIN"), area(4, 2, 3, "MOO")));
		// MAX_LEVEL is static and is not reset, so it stays 3 for any later test in the same JVM.
		GetAreasEx.MAX_LEVEL = 3;
		// Expected results are MOO (the last-added area at level 3, not PIN), two children for SP
		// (id 2), and one area at level 2.
		assertEquals("MOO", areas.getUltimaArea().getCode());
		assertEquals(2, areas.getFilhos(2).size());
		assertEquals(1, areas.getAreasPorNivel(2).size());
	}

	/**
	 * The same id is set as both id and idArea, and code as both code and name. The tree links by
	 * upId to these ids, and BR gets upId 0, which no area here has as its id.
	 */
	private static AreasEx area(int id, int upId, int level, String code) {
		AreasEx a = new AreasEx();
		a.setId(id);
		a.setIdArea(id);
		a.setUpId(upId);
		a.setLevel(level);
		a.setCode(code);
		a.setName(code);
		return a;
	}
}
