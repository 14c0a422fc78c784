package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import br.com.vallenex.android.activities.MaxLogin;
import br.com.vallenex.android.activities.MaxlineActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Test
	public void launcherOpensTheLoginScreenAndReadsTheSettings() {
		AppDriver app = new AppDriver().iniciar();

		assertTrue(app.atual() instanceof MaxLogin);
		assertTrue(app.view("txtUsuario") instanceof EditText);
		assertTrue(app.view("txtSenha") instanceof EditText);
		assertTrue(app.view("checkSenha") instanceof CheckBox);
		for (String botao : new String[] { "btnLogar", "btnAjuda", "btnSair", "btnDiagnosticos" }) {
			assertTrue(((Button) app.view(botao)).getText().length() > 0);
		}
		assertEquals("300", MaxlineActivity.getMaxlineProperties().getProperty("RefreshAutomatico"));
		assertTrue(MaxlineProperties.getMaxlineProperty("Maxline_URL").startsWith("http://127.0.0.1:"));
	}
}
