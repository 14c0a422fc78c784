package br.com.vallenex.android.webservices;

import android.util.Log;

import br.com.vallenex.android.MaxlineProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Calls a web service method as an HTTP form POST to url/metodo. Each parameter is "name;value",
 * split at the first ";" only, so values may hold ";" themselves. The reply is the raw body.
 */
public class HttpMaxlineConnection {
	public final int HTTP_TIMEOUT = 30 * 1000;
	private static final String TAG = "HttpMaxlineConnection";

	/**
	 * Any failure, an HTTP status other than 200 included, throws.
	 */
	private String post(String url, String metodo, String... parametros) throws IOException {
		StringBuilder corpo = new StringBuilder();
		for (String p : parametros) {
			int i = p.indexOf(';');
			corpo.append(corpo.length() > 0 ? "&" : "").append(URLEncoder.encode(p.substring(0, i), "UTF-8")).append('=')
					.append(URLEncoder.encode(p.substring(i + 1), "UTF-8"));
		}
		HttpURLConnection con = (HttpURLConnection) new URL(url + "/" + metodo).openConnection();
		con.setConnectTimeout(HTTP_TIMEOUT);
		con.setReadTimeout(HTTP_TIMEOUT);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = con.getOutputStream();
		out.write(corpo.toString().getBytes("UTF-8"));
		out.close();
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new IOException(metodo + ": HTTP " + con.getResponseCode());
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
		StringBuilder sb = new StringBuilder();
		String linha;
		while ((linha = in.readLine()) != null) {
			sb.append(linha).append('\n');
		}
		in.close();
		return sb.toString().trim();
	}

	/**
	 * One attempt. On failure it returns "Erro_rede:::" followed by the cause; the callers retry.
	 */
	public String callSingle(String url, String metodo, String... parametros) {
		try {
			return post(url, metodo, parametros);
		} catch (Exception e) {
			Log.i(TAG, metodo + " " + e);
			return "Erro_rede:::" + e.getMessage();
		}
	}

	/**
	 * On failure it works out the cause and returns one of the WebServiceMaxline.ERRO_ codes, as
	 * WebServiceMaxline.iniciarChamada does: the service's TestWeb and TestDatabase, then the
	 * internet test sites of the settings.
	 */
	public String call(String url, String metodo, String... parametros) {
		try {
			return post(url, metodo, parametros);
		} catch (Exception e) {
			Log.i(TAG, metodo + " " + e);
		}
		TesteDiagnostico teste = new TesteDiagnostico();
		if (teste.testeConexaoPrincipal(url, "TestWeb")) {
			return teste.testeConexaoPrincipal(url, "TestDatabase") ? WebServiceMaxline.ERRO_FUNCAO_DATABASE
					: WebServiceMaxline.ERRO_DADOS;
		}
		Properties prop = MaxlineProperties.getMaxlineProperties();
		if (prop == null) {
			return WebServiceMaxline.ERRO_CONFIG;
		}
		int site = WebServiceMaxline.testeConnectWebsite(prop.getProperty("Internet_URL1"));
		if (site == HttpURLConnection.HTTP_CLIENT_TIMEOUT || site == HttpURLConnection.HTTP_NOT_FOUND) {
			site = WebServiceMaxline.testeConnectWebsite(prop.getProperty("Internet_URL2"));
			if (site == HttpURLConnection.HTTP_CLIENT_TIMEOUT || site == HttpURLConnection.HTTP_NOT_FOUND) {
				return WebServiceMaxline.ERRO_INTERNET;
			}
		}
		return site == HttpURLConnection.HTTP_OK ? WebServiceMaxline.ERRO_MAXLINE : WebServiceMaxline.ERRO_CONFIG;
	}

	/**
	 * Text that does not parse gives an empty Document, with no document element.
	 */
	public Document getDomElement(String xml) {
		try {
			DocumentBuilder db = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			try {
				return db.parse(new InputSource(new StringReader(xml)));
			} catch (Exception e) {
				Log.i(TAG, "XML: " + e.getMessage());
				return db.newDocument();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The text of the first tag element under item, or "" when there is none.
	 */
	public String getValue(Element item, String tag) {
		NodeList n = item.getElementsByTagName(tag);
		return n.getLength() > 0 ? n.item(0).getTextContent() : "";
	}
}
