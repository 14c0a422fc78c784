/*
 * Runs the network diagnostic probes. testWeb and testDatabase each POST an empty form to the
 * service URL with "/TestWeb" or "/TestDatabase" appended, using one lazily built HttpClient. Each
 * reads the whole reply and decides by searching its text for ">true</int>" or ">false</int>".
 * testeConexaoPrincipal picks between the two by method name, and the website probes hand off to
 * WebServiceMaxline.testeConnectWebsite and compare its status with 200.
 */
package br.com.vallenex.android.webservices;

import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Plain HTTP probes of the TestWeb and TestDatabase methods and of the internet test sites, for
 * the network diagnostics. Any failure counts as false.
 */
public class TesteDiagnostico {
	/**
	 * 30 * 1000 = 30000 ms, used as the connect timeout, the socket read timeout and the wait for
	 * a pooled connection.
	 */
	public final int HTTP_TIMEOUT = 30 * 1000;
	/**
	 * Built on the first getHttpClient call and then reused by every probe this object runs.
	 */
	private HttpClient mHttpClient;
	private static final String TAG = "HttpMaxlineConnection";

	/**
	 * Timeouts are set only when the client is created, so they hold for every later request on
	 * it.
	 */
	private HttpClient getHttpClient() {
		if (mHttpClient == null) {
			mHttpClient = new DefaultHttpClient();
			final HttpParams params = mHttpClient.getParams();
			HttpConnectionParams.setConnectionTimeout(params, HTTP_TIMEOUT);
			HttpConnectionParams.setSoTimeout(params, HTTP_TIMEOUT);
			ConnManagerParams.setTimeout(params, HTTP_TIMEOUT);
		}
		return mHttpClient;
	}

	/**
	 * Probes the service at url with metodo, "TestWeb" or "TestDatabase".
	 */
	public boolean testeConexaoPrincipal(String url, String metodo) {
		// Only the exact string "TestDatabase" runs testDatabase. Any other value, null included,
		// runs testWeb, and calling equals on the literal keeps null from throwing.
		return "TestDatabase".equals(metodo) ? testDatabase(url) : testWeb(url);
	}

	/**
	 * The HTTP status of a GET on the site, or 0 when it can't be reached.
	 */
	public int testeConnectWebsite(String url) {
		return WebServiceMaxline.testeConnectWebsite(url);
	}

	public boolean testeConexaoInternet(String url) {
		// Only status 200 counts as reachable. A redirect such as 301, a 404, or the 0 returned
		// for an unreachable site all give false.
		return testeConnectWebsite(url) == HttpURLConnection.HTTP_OK;
	}

	public boolean testWeb(String url) {
		try {

			StringBuffer sb;
			HttpClient client = getHttpClient();
			HttpPost post = new HttpPost(url + "/TestWeb");
			String inputLine;
			// Construindo a chamada
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Setando dados no post
			UrlEncodedFormEntity ent;

			// An empty parameter list gives an empty UTF-8 form body; the method is chosen only by
			// the URL path.
			ent = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(ent);

			// The HTTP status code is ignored; only the text of the body decides the result.
			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));

			sb = new StringBuffer("");
			// Each line is re-terminated before the split on "\n" that is used only for logging;
			// the checks below run on the whole joined text.
			String NL = System.getProperty("line.separator");

			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine + NL);
			}
			in.close();

			String[] linhas = sb.toString().split("\n");

			for (String s : linhas) {
				Log.v(TAG, "LINE: " + s);
			}

			
			// The order of checks matters. "Timeout expired" is checked first and goes to the
			// catch block, giving false even if ">true</int>" is also present. ">false</int>" is
			// checked before ">true</int>", so a body containing both gives false. A body
			// "<int>true</int>" gives true.
			if (sb.toString().contains("Timeout expired")) {
				throw new Exception();
			} else {
				if (sb.toString().contains(">false</int>")) {
					return false;
				} else {
					if (sb.toString().contains(">true</int>")) {
						return true;
					} else {
						// Any other body, such as an empty reply or an HTML error page, gives
						// false.
						return false;
					}
				}
			}

		} catch (Exception e) {
			// Catches network and stream errors, a missing entity and the timeout marker thrown
			// above, and turns them all into false.
			return false;
		}
	}

	/**
	 * Follows the same steps as testWeb, posting to "/TestDatabase" instead of "/TestWeb".
	 */
	public boolean testDatabase(String url) {
		try {

			StringBuffer sb;
			HttpClient client = getHttpClient();
			HttpPost post = new HttpPost(url + "/TestDatabase");
			String inputLine;
			// Construindo a chamada
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// Setando dados no post
			UrlEncodedFormEntity ent;

			ent = new UrlEncodedFormEntity(params, "UTF-8");
			post.setEntity(ent);

			HttpResponse responsePOST = client.execute(post);
			HttpEntity resEntity = responsePOST.getEntity();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					resEntity.getContent()));

			sb = new StringBuffer("");
			String NL = System.getProperty("line.separator");

			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine + NL);
			}
			in.close();

			String[] linhas = sb.toString().split("\n");

			for (String s : linhas) {
				Log.v(TAG, "LINE: " + s);
			}

			// Same order as in testWeb: timeout text first, then false before true.
			if (sb.toString().contains("Timeout expired")) {
				throw new Exception();
			} else {
				if (sb.toString().contains(">false</int>")) {
					return false;
				} else {
					if (sb.toString().contains(">true</int>")) {
						return true;
					} else {
						return false;
					}
				}
			}

		} catch (Exception e) {
			return false;
		}
	}
}
