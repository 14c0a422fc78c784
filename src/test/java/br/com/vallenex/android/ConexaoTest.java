/*
 * Robolectric tests of the shared web service helpers. They cover unwrapping Util.trataRetorno
 * replies, Util.decompress on Base64-decoded gzip, how HttpMaxlineConnection's call and callSingle
 * report failures with and without the replacement server, and HashUnicode.makeSHA1Hash. Settings
 * are loaded into MaxlineProperties once before the tests run, and the server is stopped after
 * each one.
 */
package br.com.vallenex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.vallenex.android.webservices.HttpMaxlineConnection;
import br.com.vallenex.android.webservices.WebServiceMaxline;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules every web service call rests on: the reply unwrapping, the compressed replies, the
 * failure markers and the password hash.
 */
@RunWith(RobolectricTestRunner.class)
public class ConexaoTest {
	/**
	 * Address of the replacement server's login service. Until Servidor.novo runs, calls to it
	 * fail.
	 */
	private static final String URL = "http://127.0.0.1:18085/ws/Login.asmx";

	@BeforeClass
	public static void configuracoes() throws IOException {
		Properties p = new Properties();
		// The path is relative to the working directory the tests run in.
		InputStream in = new java.io.FileInputStream(new File("res/raw/maxline.properties"));
		p.load(in);
		in.close();
		MaxlineProperties.startMaxlineProperties(p);
	}

	@After
	public void parar() {
		Servidor.parar();
	}

	@Test
	public void trataRetornoUnwrapsTheServiceEnvelopeAndPassesPlainTextThrough() {
		// Strips the XML envelope and unescapes entities. Marker strings pass through unchanged,
		// an empty element gives "", and null gives "".
		assertEquals("[{\"nm\":\"A & B\"}]", Util.trataRetorno(
				"<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<string xmlns=\"http://tempuri.org/\">[{&quot;nm&quot;:&quot;A &amp; B&quot;}]</string>"));
		assertEquals("0", Util.trataRetorno("<int xmlns=\"http://tempuri.org/\">0</int>"));
		assertEquals("", Util.trataRetorno("<string xmlns=\"http://tempuri.org/\" />"));
		assertEquals("Erro_rede:::timeout", Util.trataRetorno("Erro_rede:::timeout"));
		assertEquals(WebServiceMaxline.ERRO_CONFIG, Util.trataRetorno(WebServiceMaxline.ERRO_CONFIG));
		assertEquals("", Util.trataRetorno(null));
	}

	@Test
	public void decompressReadsGzipAndRefusesPlainText() throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("[{\"nm\":\"Área\"}]".getBytes("UTF-8"));
		gz.close();
		// Encodes with the JDK's Base64 and decodes with the kobjects decoder, so the test also
		// checks that the two agree.
		assertEquals("[{\"nm\":\"Área\"}]", Util.decompress(org.kobjects.base64.Base64.decode(
				java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()))));
		try {
			Util.decompress("[]".getBytes("UTF-8"));
			fail();
		} catch (IOException e) {
			// the callers then parse the text as it came
		}
	}

	@Test
	public void failedCallsGiveTheMarkerOrTheDiagnosedCode() {
		HttpMaxlineConnection http = new HttpMaxlineConnection();
		// With no server listening, callSingle returns the network marker while call returns
		// ERRO_CONFIG. With the server up but a wrong hashPassword, call returns
		// ERRO_FUNCAO_DATABASE.
		assertTrue(http.callSingle(URL, "GetProdutos", "id_usuario;102").startsWith("Erro_rede:::"));
		assertEquals(WebServiceMaxline.ERRO_CONFIG, http.call(URL, "GetProdutos", "id_usuario;102"));

		Servidor.novo();
		assertEquals(WebServiceMaxline.ERRO_FUNCAO_DATABASE, http.call(URL, "GetProdutos", "id_usuario;102", "hashPassword;errado"));
		assertTrue(http.callSingle(URL, "GetProdutos", "id_usuario;102", "hashPassword;errado").startsWith("Erro_rede:::"));
	}

	@Test
	public void passwordHashIsTheOneTheServiceKeeps() throws Exception {
		// Checked against a fixed expected value for the password the alarm tests log in with.
		assertEquals("121A835FD03662467D367FEF89B048FE2C28EA56", HashUnicode.makeSHA1Hash("tel1234"));
	}
}
