/*
 * Calls one SOAP 1.2 .NET-style operation through ksoap2 and, when that fails, works out why.
 * iniciarChamada runs the configured operation through testeConexaoPrincipal, which stores the
 * reply in resposta or respostaPrimitive. If that call fails, it tries the TestWeb and then the
 * TestDatabase operations on the same URL, and finally a GET on two test sites, returning one of
 * the five ERRO_ codes instead of a reply. OPERATION_NAME, SOAP_ACTION and the reply fields are
 * shared instance state, so the probes overwrite the configured operation. SOAP_ACTION is set only
 * by alterarDadosWs and by the probes, so alterarDadosWs should run before iniciarChamada.
 */
package br.com.vallenex.android.webservices;

import android.content.Context;
import android.util.Log;

import br.com.vallenex.android.exceptions.MaxlineWsMetodoException;
import br.com.vallenex.android.messages.MaxlineMessage;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Properties;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceMaxline {

	/**
	 * SOAP_ACTION is always this namespace followed by OPERATION_NAME.
	 */
	private String NAMESPACE = "http://tempuri.org/";
	public String OPERATION_NAME;
	public String URL;
	private String URL_TESTE_1;
	private String URL_TESTE_2;
	private String SOAP_ACTION;
	/**
	 * Each entry has the form "name;value", and requestWebserviceMaxline splits it on ";".
	 */
	public String[] PARAMETERS;
	private SoapObject resposta;
	/**
	 * Decides whether iniciarChamada returns resposta or respostaPrimitive.
	 */
	private boolean soapPrimitive;
	private SoapPrimitive respostaPrimitive;
	private Context ctx;
	private Properties prop;
	private static final String TAG = "WebserviceAccess";
	private MaxlineMessage message;

	
	/**
	 * iniciarChamada returns these codes in place of a reply, and TratarErroConexao matches them
	 * by equals.
	 */
	public static final String ERRO_DADOS = "erroDados";
	public static final String ERRO_FUNCAO_DATABASE = "erroFuncaoDatabase";
	public static final String ERRO_INTERNET = "erroInternet";
	public static final String ERRO_CONFIG = "erroConfig";
	public static final String ERRO_MAXLINE = "erroMaxline";
	
	/**
	 * Leaves URL, OPERATION_NAME, the test URLs and SOAP_ACTION null until alterarDadosWs and
	 * setUrlTestes fill them in.
	 */
	public WebServiceMaxline(Context ctx, Properties prop) {
		this.ctx = ctx;
		this.message = new MaxlineMessage(ctx);
		this.prop = prop;
	}

	/**
	 * With no trailing arguments PARAMETERS is an empty array, and SOAP_ACTION is still left
	 * unset.
	 */
	public WebServiceMaxline(Context ctx, Properties prop,
			String parametro_url, String parametro_metodo,
			String parametro_url_teste_1, String parametro_url_teste_2,
			String... parametro_params) {
		this.ctx = ctx;
		this.prop = prop;
		this.message = new MaxlineMessage(ctx);
		this.URL = parametro_url;
		this.OPERATION_NAME = parametro_metodo;
		this.URL_TESTE_1 = parametro_url_teste_1;
		this.URL_TESTE_2 = parametro_url_teste_2;
		this.PARAMETERS = parametro_params;
	}

	public void alterarDadosWs(String parametro_url, String parametro_metodo,
			String... parametro_params) {
		Log.i(TAG, "Chamou " + parametro_url + " " + parametro_metodo);
		this.URL = parametro_url;
		this.OPERATION_NAME = parametro_metodo;
		this.PARAMETERS = parametro_params;
		// Recomputed here because SOAP_ACTION is not derived again when the request is sent.
		SOAP_ACTION = NAMESPACE + OPERATION_NAME;
	}

	public void setUrlTestes(String parametro_url_teste_1,
			String parametro_url_teste_2) {
		// A null argument keeps the current value, so either test URL can be changed on its own.
		if (parametro_url_teste_1 != null) {
			this.URL_TESTE_1 = parametro_url_teste_1;
		}
		if (parametro_url_teste_2 != null) {
			this.URL_TESTE_2 = parametro_url_teste_2;
		}
	}

	/**
	 * Example traces when the configured call fails. TestWeb and TestDatabase both succeed:
	 * ERRO_FUNCAO_DATABASE. TestWeb succeeds but TestDatabase fails: ERRO_DADOS. TestWeb fails,
	 * site 1 gives 404 and site 2 gives 200: ERRO_MAXLINE. TestWeb fails and site 1 is unreachable
	 * (0): ERRO_CONFIG, without trying site 2.
	 */
	public Object iniciarChamada() {
		Object tipoRetorno;
		int retorno_Site = -1;
		// null keeps the operation set by alterarDadosWs.
		if (testeConexaoPrincipal(null)) {
			Log.i(TAG, "Webservice principal respondeu");
			if (!isSoapPrimitive()) { // Retorno SoapObject
				Log.i(TAG, "Respondendo : " + resposta.toString());
				tipoRetorno = resposta;
			} else {
				// Retorno - SoapPrimitive
				Log.i(TAG, "Respondendo : " + respostaPrimitive);
				tipoRetorno = respostaPrimitive;
			}
			
		} else {
			// From here on, OPERATION_NAME and SOAP_ACTION stay set to the probe's method until
			// alterarDadosWs runs again.
			if (testeConexaoPrincipal("TestWeb")){
				Log.i(TAG, "Webservice TestWeb respondeu");
				if (testeConexaoPrincipal("TestDatabase")){
					Log.i(TAG, "Webservice TestDatabase respondeu");
					tipoRetorno = ERRO_FUNCAO_DATABASE;
				}else{
					Log.i(TAG, "Webservice TestDatabase não respondeu");
					tipoRetorno = ERRO_DADOS;
				}
			} else {
				Log.i(TAG, "Webservice TestWeb não respondeu");
				// Verifica internet
				retorno_Site = testeConnectWebsite(URL_TESTE_1);

				// Only 408 or 404 from the first site leads to trying the second; any other code
				// is judged at once.
				if (retorno_Site == HttpURLConnection.HTTP_CLIENT_TIMEOUT
						|| retorno_Site == HttpURLConnection.HTTP_NOT_FOUND) {
					retorno_Site = testeConnectWebsite(URL_TESTE_2);

					if (retorno_Site == HttpURLConnection.HTTP_CLIENT_TIMEOUT
							|| retorno_Site == HttpURLConnection.HTTP_NOT_FOUND) {
						tipoRetorno = ERRO_INTERNET;
					} else {
						
						if (retorno_Site == HttpURLConnection.HTTP_OK) {
							tipoRetorno = ERRO_MAXLINE;
						} else {
							tipoRetorno = ERRO_CONFIG;
						}
					}
				} else {
					if (retorno_Site == HttpURLConnection.HTTP_OK) {
						tipoRetorno = ERRO_MAXLINE;
					} else {
						tipoRetorno = ERRO_CONFIG;
					}
				}
			}
		}

		return tipoRetorno;
	}

	/**
	 * Each parameter is split on ";". "AlarmCode;12" adds the integer 12, while "Id;7" adds the
	 * string "7", and text after a second ";" is dropped. A parameter without ";", or a
	 * non-numeric AlarmCode, throws outside the try block, so the exception is not turned into
	 * MaxlineWsMetodoException.
	 */
	private Object requestWebserviceMaxline() throws MaxlineWsMetodoException {
		Object objeto = null;
		Log.i(TAG, NAMESPACE + " " + OPERATION_NAME);
		SoapObject request = new SoapObject(NAMESPACE, OPERATION_NAME);

		// Adicionando parâmetros
		if (PARAMETERS != null) {
			for (String parametro : PARAMETERS) {
				Log.i(TAG, "Adicionando parâmetros " + parametro);
				if (parametro.split(";")[0].equals("AlarmCode")) {
					request.addProperty(parametro.split(";")[0],
							Integer.parseInt(parametro.split(";")[1]));
				} else {
					request.addProperty(parametro.split(";")[0],
							parametro.split(";")[1]);
				}
			}
		}
		// Passando pro envelope
		SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
				SoapEnvelope.VER12);
		// dotNet makes ksoap2 encode the request in the form .NET services expect.
		envelope.dotNet = true;
		envelope.setOutputSoapObject(request);
		// Montando requisição
		HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
		Log.i(TAG, "URL " + URL);
		try {
			Log.i(TAG, "soap_action = " + SOAP_ACTION);
			androidHttpTransport.call(SOAP_ACTION, envelope);

			try {
				// The reply is tried first as a SoapObject; if that cast fails, it is read as a
				// SoapPrimitive.
				objeto = (SoapObject) envelope.getResponse();
			} catch (ClassCastException e) {
				objeto = (SoapPrimitive) envelope.getResponse();
			}
		} catch (Exception e) {
			// Any failure in the call or in reading the reply, including a failed second cast, is
			// logged and rethrown as MaxlineWsMetodoException.
			Log.e(TAG, e.getMessage(), e);
			throw new MaxlineWsMetodoException();
		}
		return objeto;
	}

	/**
	 * Returns true only when the SOAP call finished. The reply is stored for iniciarChamada, and a
	 * non-null argument first replaces the operation to call.
	 */
	public boolean testeConexaoPrincipal(String novoMetodo) {
		if (novoMetodo != null) {
			OPERATION_NAME = novoMetodo;
			SOAP_ACTION = NAMESPACE + OPERATION_NAME;
		}
		try {
			Object retornoWebService = requestWebserviceMaxline();

			if (retornoWebService instanceof SoapObject) {
				this.soapPrimitive = false;
				this.resposta = (SoapObject) retornoWebService;
			} else {
				// A SoapPrimitive, or null for a response with no body, which iniciarChamada then
				// returns.
				this.soapPrimitive = true;
				this.respostaPrimitive = (SoapPrimitive) retornoWebService;
			}
			return true;
		} catch (MaxlineWsMetodoException e) {
			return false;
		}

	}

	/**
	 * Reads timeout 100 s and connect timeout 150 s. A malformed URL or any IOException, timeouts
	 * included, returns 0 rather than 408.
	 */
	public static int testeConnectWebsite(String parametro_site) {

		int responseCode = 0;
		HttpURLConnection connection = null;
		try {
			Log.i(TAG, "Site: " + parametro_site);
			URL url = new URL(parametro_site);

			connection = (HttpURLConnection) url
					.openConnection();
			connection.setReadTimeout(100 * 1000);
			connection.setConnectTimeout(150 * 1000);
			connection.setRequestMethod("GET");
			connection.setDoInput(true);

			connection.connect();

			responseCode = connection.getResponseCode();

		} catch (MalformedURLException e) {
			Log.e(TAG, e.getMessage(), e.getCause());
		} catch (IOException e) {
			Log.i(TAG, e.getMessage());
		} finally {
			// disconnect runs on success and on failure alike, whenever a connection was opened.
			if (connection != null)
				connection.disconnect();
		}
		return responseCode;
	}

	/**
	 * Reflects the reply of the last successful testeConexaoPrincipal call.
	 */
	public boolean isSoapPrimitive() {
		return soapPrimitive;
	}
}
