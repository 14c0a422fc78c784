/*
 * Tests the login screen end to end through AppDriver, each test starting a fresh replacement
 * server with Servidor.novo and the @After stopping it. The static logar helper types the
 * credentials, taps login and waits for a new screen or a result dialog; TecnicosTest builds its
 * menu and list helpers on it. Assertions read the screen's texts, the shared Parameters and
 * UserSession state, the stored preferences and the server's JSON data.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.vallenex.android.activities.MaxLogin;
import br.com.vallenex.android.activities.MaxlineActivity;
import br.com.vallenex.android.activities.MaxlineGPSLoggerService;
import br.com.vallenex.android.activities.TelaPrincipal;
import br.com.vallenex.android.escala.Usuario;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

/**
 * The version check, login and quit jobs of the login screen, against the replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	/**
	 * Runs after every test, so a test that starts no server, as
	 * serverDownShowsTheConfigurationNotice does, finds nothing listening.
	 */
	@After
	public void parar() {
		Servidor.parar();
	}

	static AppDriver logar(String login, String senha) {
		AppDriver app = new AppDriver().iniciar();
		// Lets any dialog shown on opening close first, so the typing and the tap below reach the
		// form.
		app.esperarAte(() -> app.dialogo() == null);
		app.digitar("txtUsuario", login);
		app.digitar("txtSenha", senha);
		app.tocar("btnLogar");
		// Stops on either outcome: success leaves MaxLogin, while a refusal stays on it and shows
		// a dialog. A ProgressDialog is excluded so the wait does not end while the request is
		// still pending.
		app.esperarAte(() -> !(app.atual() instanceof MaxLogin) || app.dialogo() != null && !(app.dialogo() instanceof ProgressDialog));
		if (app.atual() instanceof TelaPrincipal) {
			// the menu's buttons work once TelaPrincipal has loaded its data
			app.esperarAte(() -> app.view("btnFiltro").hasOnClickListeners() && !(app.dialogo() instanceof ProgressDialog));
		}
		return app;
	}

	@Test
	public void launcherOpensTheLoginScreenAndReadsTheSettings() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.view("txtUsuario") instanceof EditText);
		assertTrue(app.view("txtSenha") instanceof EditText);
		assertTrue(app.view("checkSenha") instanceof CheckBox);
		for (String botao : new String[] { "btnLogar", "btnAjuda", "btnSair", "btnDiagnosticos" }) {
			assertTrue(((Button) app.view(botao)).getText().length() > 0);
		}
		// The auto-refresh setting and a loopback server URL, where Servidor's in-JVM server
		// listens, show the settings were loaded.
		assertEquals("300", MaxlineActivity.getMaxlineProperties().getProperty("RefreshAutomatico"));
		assertTrue(MaxlineProperties.getMaxlineProperty("Maxline_URL").startsWith("http://127.0.0.1:"));
		assertTrue(app.esperarAte(() -> app.dialogo() == null));
	}

	@Test
	public void loginReachesTheMainMenuWithSupervisorAndAreaAndStartsTheGpsService() {
		ReplacementServer s = Servidor.novo();
		AppDriver app = logar("supervisor.tel", "tel1234");

		assertTrue(app.atual() instanceof TelaPrincipal);
		assertEquals("Patrícia Nunes", Parameters.getInstance().getSupervisor());
		assertTrue(Parameters.getInstance().getCodArea().length() > 0);
		assertTrue(Parameters.getInstance().getId_hierarquia() > 0);
		// 102 is supervisor.tel's id in the server data, kept in the session under usuario.
		assertEquals(102, ((Usuario) UserSession.getAttribute("usuario")).getIdUsuario());
		assertNotNull(app.servico(MaxlineGPSLoggerService.class.getName()));
		// One login gives one entry in the server's logins array.
		assertEquals(1, s.data().getAsJsonArray("logins").size());
	}

	@Test
	public void rmUserAlsoLogsIntoTheSchedule() {
		Servidor.novo();
		AppDriver app = logar("supervisor.rm", "rm1234");

		assertTrue(app.atual() instanceof TelaPrincipal);
		// The rm user also gets a schedule user, 801, and the main menu's static flag for the
		// schedule.
		assertEquals(801, ((Usuario) UserSession.getAttribute("usuarioEscala")).getIdUsuario());
		assertTrue(TelaPrincipal.mostrarEscala);
	}

	@Test
	public void wrongPasswordShowsTheLoginError() {
		Servidor.novo();
		AppDriver app = logar("supervisor.tel", "errada");

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.textos().contains("Erro Login"));
	}

	@Test
	public void userWithoutAreasIsRefused() {
		Servidor.novo();
		AppDriver app = logar("consulta", "consulta1");

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.textos().contains("Usuario sem vinculo de Hierarquia."));
	}

	@Test
	public void loginIsRefusedWithGpsOff() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		// GPS goes off after the screen opens and before the tap; a fixed one-second wait takes
		// the place of logar's conditional one.
		app.gps(false);
		app.digitar("txtUsuario", "supervisor.tel");
		app.digitar("txtSenha", "tel1234");
		app.tocar("btnLogar");
		app.esperar(1000);

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.textos().contains("GPS inativo"));
	}

	@Test
	public void newerForcedVersionRefusesLogin() {
		ReplacementServer s = Servidor.novo();
		// Raising the first version to 7.1.00 with invalidar 1 forces an update. The logins array
		// stays empty, so the refusal comes before any login reaches the server.
		JsonObject versao = s.data().getAsJsonArray("versoes").get(0).getAsJsonObject();
		versao.addProperty("versao", "7.1.00");
		versao.addProperty("invalidar", 1);
		AppDriver app = logar("supervisor.tel", "tel1234");

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.textos().contains("Esta versão está desatualizada, Favor atualizar para nova Versão 7.1.00"));
		assertEquals(0, s.data().getAsJsonArray("logins").size());
	}

	@Test
	public void serverDownShowsTheConfigurationNotice() {
		// No server is started here, so the launcher's request to the loopback URL fails and the
		// configuration notice shows.
		AppDriver app = new AppDriver().iniciar();

		assertTrue(app.textos().contains("O Celular pode estar desconfigurado ou sem acesso à internet."));
	}

	@Test
	public void savePasswordBoxKeepsOrClearsThePassword() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		app.digitar("txtUsuario", "supervisor.tel");
		app.digitar("txtSenha", "tel1234");
		((CheckBox) app.view("checkSenha")).setChecked(true);
		app.tocar("btnLogar");
		app.esperarAte(() -> app.atual() instanceof TelaPrincipal);
		assertEquals("tel1234", AndroidUtil.getPreference(app.atual(), "password"));

		// A second launch fills the form from the stored preferences, so login is tapped without
		// typing.
		AppDriver outro = new AppDriver().iniciar();
		assertEquals("tel1234", ((EditText) outro.view("txtSenha")).getText().toString());
		((CheckBox) outro.view("checkSenha")).setChecked(false);
		outro.tocar("btnLogar");
		outro.esperarAte(() -> outro.atual() instanceof TelaPrincipal);
		// Unchecked, the same login stores an empty password but keeps the user name.
		assertEquals("", AndroidUtil.getPreference(outro.atual(), "password"));
		assertEquals("supervisor.tel", AndroidUtil.getPreference(outro.atual(), "username"));
	}

	@Test
	public void sairClosesTheApp() {
		Servidor.novo();
		AppDriver app = new AppDriver().iniciar();
		app.tocar("btnSair");

		assertTrue(app.terminou());
		assertFalse(app.textos().contains("Erro"));
	}
}
