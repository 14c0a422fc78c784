/*
 * Drives the diagnostics screen and the GPS logger service under Robolectric. Most tests go
 * through AppDriver against a ReplacementServer that Servidor.novo starts and the @After hook
 * stops, so each test begins with no server up. The network tab is judged by its five status icons
 * and its texts, first with the server up and then with it stopped. TesteDiagnostico is also
 * called directly for its raw verdicts. The GPS tests fill the service's transmitted list by hand
 * or feed it fixes, and reach two private service methods, the fix-quality check and the
 * best-of-interval pick, by reflection.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.location.Location;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.location.LocationManager;
import android.widget.ImageView;

import br.com.vallenex.android.activities.DiagnosticoRede;
import br.com.vallenex.android.activities.MaxlineGPSLoggerService;
import br.com.vallenex.android.activities.R;
import br.com.vallenex.android.gps.Coleta;
import br.com.vallenex.android.gps.Localizacao;
import br.com.vallenex.android.gps.Transmitida;
import br.com.vallenex.android.messages.MaxlineMessage;
import br.com.vallenex.android.webservices.TesteDiagnostico;

import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import server.ReplacementServer;

/**
 * The diagnostics screen (network and GPS tabs) and the GPS logging service, against the
 * replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticosTest {
	/**
	 * View ids of the five status icons; testar requires every one of them to show the same
	 * drawable after a run.
	 */
	private static final String[] ICONES = { "imgConnectInternet", "imgConnectMaxline", "imgConnectMaxlineDB", "imgMaxgeo", "imgMaxgeoDB" };

	@After
	public void parar() {
		Servidor.parar();
	}

	/**
	 * Taps Testar and waits for DiagnosticoRede.executando to drop before reading the icons, so no
	 * probe is still running. Each icon id is passed as the assertion message, so a failure names
	 * the icon that differs.
	 */
	private static void testar(AppDriver app, int icone) {
		app.tocar("btnTestar");
		app.esperarAte(() -> !DiagnosticoRede.executando);
		for (String id : ICONES) {
			assertEquals(id, icone, shadowOf(((ImageView) app.view(id)).getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void testarProbesEveryServiceAndWarnsWhenTheServerIsDown() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		app.tocar("btnDiagnosticos");
		app.botao("Rede");
		// With the server up every probe succeeds, so all five icons must come from
		// R.drawable.sucess and no connectivity warning may appear.
		testar(app, R.drawable.sucess);
		assertTrue(app.textos().contains("Conexão  (Site 1)- "));
		assertFalse(app.textos().contains("Há problemas de conectividade!"));

		// Stopping the server turns every icon to R.drawable.erro; Site 2's time then reads 0.0
		// seg and the warning dialog is raised.
		Servidor.parar();
		testar(app, R.drawable.erro);
		assertTrue(app.textos().contains("Conexão (Site 2)- 0.0 seg"));
		assertTrue(app.textos().contains("Há problemas de conectividade!"));

		// each warning closes itself 5 s after it shows, and no other
		Dialog primeiro = app.dialogo();
		// t is read after the first warning is already up, so at t + 5.25 s it has been showing
		// for more than 5 s, while the second one only appears during the run that follows.
		long t = SystemClock.uptimeMillis();
		testar(app, R.drawable.erro);
		Dialog segundo = app.dialogo();
		// Waits out the rest of 5250 ms counted from t. If the second run took 2000 ms of clock,
		// this waits 3250 ms more, which leaves the first dialog past its 5 s and the second one
		// short of it.
		app.esperar(5250 - (SystemClock.uptimeMillis() - t));
		assertFalse(primeiro.isShowing());
		assertTrue(segundo.isShowing());
	}

	/**
	 * Two MaxlineMessage objects on two screens must not mix their dialogs. Each dialog must sit
	 * on its own activity, and a new dialog must not carry over the custom content of an earlier
	 * one.
	 */
	@Test
	public void eachDialogIsBuiltAfreshOnItsOwnScreen() {
		Activity tela = Robolectric.buildActivity(Activity.class).setup().get();
		MaxlineMessage mensagem = new MaxlineMessage(tela);
		// Built only to check that creating a second MaxlineMessage on another activity does not
		// redirect the first one's dialogs.
		new MaxlineMessage(Robolectric.buildActivity(Activity.class).setup().get());
		mensagem.createMaxlineInputAlert(0, "Texto", null, null);
		mensagem.createMaxlineCustomAlert(0, "Aviso", "Sem campo", MaxlineMessage.EMPTY_CUSTOM_VIEW, MaxlineMessage.EMPTY_CUSTOM_VIEW, null);
		// The latest dialog is the custom alert; its context wraps the activity, so its base
		// context is what gets compared with tela.
		AlertDialog alerta = (AlertDialog) ShadowDialog.getLatestDialog();
		assertSame(tela, ((ContextWrapper) alerta.getContext()).getBaseContext());
		assertEquals(View.GONE, alerta.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());

		mensagem.createMaxlineCustomNotification(0, null, "Aviso", "#FFA500");
		mensagem.createMaxlineCustomConfirmation(0, "Confirma?", "Sem campo", null);
		// The confirmation's custom container must hold no child views, so nothing from the
		// earlier custom alert or notification ends up in it.
		assertEquals(0, ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.custom)).getChildCount());
	}

	/**
	 * Calls TesteDiagnostico directly, with the URLs from the app's raw maxline properties, and
	 * checks each verdict as the server changes under it.
	 */
	@Test
	public void testeDiagnosticoVerdicts() throws java.io.IOException {
		ReplacementServer s = Servidor.novo();
		TesteDiagnostico td = new TesteDiagnostico();
		java.util.Properties p = new java.util.Properties();
		p.load(RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.maxline));
		String gps = p.getProperty("GPS_URL");
		String internet = p.getProperty("Internet_URL1");
		assertTrue(td.testeConexaoPrincipal(gps, "TestWeb") && td.testeConexaoPrincipal(gps, "TestDatabase"));
		assertTrue(td.testeConexaoInternet(internet));
		// An unknown path on the live server returns its HTTP status, 404, rather than a pass or
		// fail.
		assertEquals(404, td.testeConnectWebsite(internet + "x"));
		assertFalse(td.testeConexaoPrincipal(gps + "x", "TestWeb"));
		// Removing the users collection from the server data makes the TestDatabase probe fail
		// while the server still answers.
		s.data().remove("usuarios");
		assertFalse(td.testeConexaoPrincipal(gps, "TestDatabase"));
		Servidor.parar();
		// With no server at all, testeConnectWebsite returns 0 instead of a status code.
		assertEquals(0, td.testeConnectWebsite(internet));
		assertFalse(td.testeConexaoPrincipal(gps, "TestWeb"));
	}

	@Test
	public void gpsTabListsTheTransmittedPointsAndShowsAPointsData() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		// Clears the service's static lists first, so the two points added here are the only rows.
		MaxlineGPSLoggerService.clear();
		for (int i = 0; i < 2; i++) {
			// i / 1000.0 moves each point 0.001 south: -23.5505 for row 0 and -23.5515 for row 1.
			Localizacao l = new Localizacao(ponto(-23.5505 - i / 1000.0, 8, 12));
			l.setSatellitiesInSolution((short) 7);
			l.setSatellitiesInView((short) 9);
			l.setHeading(90);
			l.setUserMoment("2026-01-05 10:0" + i + ":00");
			MaxlineGPSLoggerService.getTransmitidas().addLocalizacao(l);
		}
		app.tocar("btnDiagnosticos");
		String tela = app.textos();
		assertTrue(tela, tela.contains("0: 0|-23.5505|-46.6333|gps") && tela.contains("1: 1|-23.5515|-46.6333|gps"));

		app.item("lstPontosGps", 1);
		String dialogo = app.textos();
		assertTrue(dialogo, dialogo.contains("Ponto 1\n2026-01-05 10:01:00"));
		// 7/9 is satellites in solution over satellites in view, followed by heading 90 and the
		// speed of 12 set through ponto.
		assertTrue(dialogo, dialogo.contains("7/9\nDireção:\n90\nVelocidade:\n12"));
	}

	@Test
	public void serviceSendsTheBestFixOfEachIntervalToGpsUrlAndTheGpsTabShowsIt() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = LoginTest.logar("supervisor.tel", "tel1234");
		app.adiantar(320); // the pending list is cleared at 300 s
		// Two fixes in the same interval; the send below must carry only the first one, at
		// -23.5505.
		app.posicao(-23.5505, -46.6333, 8, 7);
		app.posicao(-23.5600, -46.6400, 60, 2);
		app.adiantar(300); // the best fix is picked at 410 s and sent at 600 s
		// Waits until the service has put a fix in the transmitted list, the sign that the send is
		// done.
		app.esperarAte(() -> Transmitida.getListaTransmitida().size() > 0);

		JsonArray posicoes = s.data().getAsJsonArray("posicoes");
		assertEquals(1, posicoes.size());
		assertEquals(-23.5505, posicoes.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
		// The position carries the logged-in user's id, 102, and the PDA log records the device
		// IMEI.
		assertEquals(102, posicoes.get(0).getAsJsonObject().get("usuario").getAsInt());
		assertEquals("356938035643809", s.data().getAsJsonArray("logsPda").get(0).getAsJsonObject().get("Imei").getAsString());
		assertEquals(1, Transmitida.getListaTransmitida().size());

		app.tocar("btnDiagnosticos");
		assertTrue(app.textos().contains("0: 0|-23.5505|-46.6333|gps"));

		Location rede = ponto(-23.56, 40, 0); // a network fix carries no extras
		rede.setProvider(LocationManager.NETWORK_PROVIDER);
		// Delivers the network fix through Robolectric's shadow LocationManager, as the platform
		// would hand it to the running service.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(rede);
		app.esperar(300);
		// lastLocalizacao must follow the network fix, so a fix without extras is still taken as
		// the latest one.
		assertEquals(LocationManager.NETWORK_PROVIDER, MaxlineGPSLoggerService.lastLocalizacao.getProvider());
	}

	/**
	 * Builds a GPS-provider fix at a fixed longitude, altitude 760 and bearing 90; only the
	 * latitude, accuracy and speed vary between tests.
	 */
	private static Location ponto(double lat, float precisao, float velocidade) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(-46.6333);
		l.setAccuracy(precisao);
		l.setAltitude(760);
		l.setBearing(90);
		l.setSpeed(velocidade);
		return l;
	}

	/**
	 * Reflective call of the service's private quality check with a fix and a distance; the
	 * assertions below read true as a rejected fix.
	 */
	private static boolean ruim(MaxlineGPSLoggerService s, Location l, float distancia) {
		return ReflectionHelpers.callInstanceMethod(s, "determinarQualidade", ClassParameter.from(Location.class, l),
				ClassParameter.from(float.class, distancia));
	}

	@Test
	public void fixQualityRules() {
		MaxlineGPSLoggerService s = Robolectric.buildService(MaxlineGPSLoggerService.class).get();
		// The satellite threshold is a static field, so it is set by reflection and stays in force
		// for every check that follows.
		ReflectionHelpers.setStaticField(MaxlineGPSLoggerService.class, "gpsQtdSatellitesFix", (short) 4);
		// Accuracy 30, speed 80 and distance 500 still pass. Each of the next three checks goes
		// one past a single limit and fails.
		assertFalse(ruim(s, ponto(-23.55, 30, 80), 500));
		assertTrue(ruim(s, ponto(-23.55, 31, 10), 0));
		assertTrue(ruim(s, ponto(-23.55, 8, 81), 0));
		assertTrue(ruim(s, ponto(-23.55, 8, 10), 501));
		Location semRumo = ponto(-23.55, 8, 10);
		semRumo.removeBearing();
		// A fix with no bearing fails even when every other value is inside the limits.
		assertTrue(ruim(s, semRumo, 0));
		// Lowering the threshold from 4 to 3 makes the same in-limit fix fail.
		ReflectionHelpers.setStaticField(MaxlineGPSLoggerService.class, "gpsQtdSatellitesFix", (short) 3);
		assertTrue(ruim(s, ponto(-23.55, 8, 10), 0));

		// the best quality wins; of equals, the later one
		Coleta coleta = new Coleta();
		// Each latitude is offset by accuracy/1000 so that the four fixes differ; only the fixes
		// with accuracy 8 and 9 stay within the limit of 30 tested above.
		for (float precisao : new float[] { 8, 40, 9, 50 }) {
			Localizacao l = new Localizacao(ponto(-23.55 - precisao / 1000, precisao, 10));
			l.setProvider(LocationManager.GPS_PROVIDER);
			l.setSatellitiesInSolution((short) 7);
			coleta.addLocalizacao(l);
		}
		Localizacao melhor = ReflectionHelpers.callInstanceMethod(s, "melhorLocalizacao", ClassParameter.from(Coleta.class, coleta));
		assertEquals(9, melhor.getAccuracy(), 0);
	}
}
