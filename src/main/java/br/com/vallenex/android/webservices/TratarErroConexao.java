/*
 * Turns one of the five WebServiceMaxline error codes into a user notification. realizarTratamento
 * stores the Properties and Context in static fields and matches texto against the codes. On a
 * match it shows a MaxlineMessage custom notification, with text from getTextoErro and the
 * "CorTextoAlerta" property as its last argument. tratarErroConexao only answers whether texto is
 * one of those codes. getTextoErro reads the static properties, so it depends on
 * realizarTratamento having stored them first, and each call overwrites the values that all
 * callers share.
 */
package br.com.vallenex.android.webservices;

import android.content.Context;

import br.com.vallenex.android.messages.MaxlineMessage;

import java.util.Properties;

public class TratarErroConexao {
	/**
	 * These statics keep the values from the last realizarTratamento call, including a reference
	 * to the last Context passed in.
	 */
	private static Context context;
	private static Properties properties;
	private static String textoAtual;

	/**
	 * texto must not be null, or texto.equals throws a NullPointerException. A string that matches
	 * none of the five codes shows nothing. Each branch differs only in the code it passes on.
	 */
	public static void realizarTratamento(String texto, Properties prop,
			Context ctx) {
		properties = prop;
		context = ctx;

		// The match is exact and case-sensitive, so "ErroDados" would not match ERRO_DADOS.
		if (texto.equals(WebServiceMaxline.ERRO_FUNCAO_DATABASE)) {
			textoAtual = WebServiceMaxline.ERRO_FUNCAO_DATABASE;
			MaxlineMessage mensagem = new MaxlineMessage(context);
			mensagem.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "",
					getTextoErro(textoAtual),
					properties.getProperty("CorTextoAlerta"));

		} else {
			if (texto.equals(WebServiceMaxline.ERRO_DADOS)) {
				textoAtual = WebServiceMaxline.ERRO_DADOS;
				MaxlineMessage mensagem = new MaxlineMessage(context);
				mensagem.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "",
						getTextoErro(textoAtual),
						properties.getProperty("CorTextoAlerta"));

			} else {
				if (texto.equals(WebServiceMaxline.ERRO_INTERNET)) {
					textoAtual = WebServiceMaxline.ERRO_INTERNET;
					MaxlineMessage mensagem = new MaxlineMessage(context);
					mensagem.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "",
							getTextoErro(textoAtual),
							properties.getProperty("CorTextoAlerta"));
				} else {
					if (texto.equals(WebServiceMaxline.ERRO_CONFIG)) {
						textoAtual = WebServiceMaxline.ERRO_CONFIG;
						MaxlineMessage mensagem = new MaxlineMessage(context);
						mensagem.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "",
								getTextoErro(textoAtual),
								properties.getProperty("CorTextoAlerta"));
					} else {
						if (texto.equals(WebServiceMaxline.ERRO_MAXLINE)) {
							textoAtual = WebServiceMaxline.ERRO_MAXLINE;
							MaxlineMessage mensagem = new MaxlineMessage(context);
							mensagem.createMaxlineCustomNotification(MaxlineMessage.EMPTY_CUSTOM_ICON, "",
									getTextoErro(textoAtual),
									properties.getProperty("CorTextoAlerta"));
						}

					}
				}
			}
		}
	}

	/**
	 * Returns true for the five error codes and false for anything else; for example, "ok" gives
	 * false. A null texto throws inside the try and reaches the catch, so null gives true.
	 */
	public static boolean tratarErroConexao(String texto, Properties prop,
			Context ctx) {
		boolean teste = false;

		try {
			if (texto.equals(WebServiceMaxline.ERRO_FUNCAO_DATABASE)) {
				teste = true;
			} else {
				if (texto.equals(WebServiceMaxline.ERRO_DADOS)) {
					teste = true;
				} else {
					if (texto.equals(WebServiceMaxline.ERRO_INTERNET)) {
						teste = true;
					} else {
						if (texto.equals(WebServiceMaxline.ERRO_CONFIG)) {
							teste = true;
						} else {
							if (texto.equals(WebServiceMaxline.ERRO_MAXLINE)) {
								teste = true;
							} else {
								teste = false;
							}
						}
					}
				}
			}

		} catch (Exception e) {
			// Reached when texto is null, which makes a null input count as an error code.
			teste = true;
		}

		return teste;
	}
	
	/**
	 * Returns null for a code whose property is missing. For ERRO_FUNCAO_DATABASE a missing
	 * "TextoErro_Funcao" throws on replace. Otherwise "<%FUNCTION%>" is replaced, so "Failure in
	 * <%FUNCTION%>" becomes "Failure in TestDatabase".
	 */
	private static String getTextoErro(final String erro){
		if(erro.equals(WebServiceMaxline.ERRO_CONFIG)){
			return properties.getProperty("TextoErro_Config");
		}else if(erro.equals(WebServiceMaxline.ERRO_DADOS)){
			return properties.getProperty("TextoErro_Dados");
		}else if(erro.equals(WebServiceMaxline.ERRO_FUNCAO_DATABASE)){
			return properties.getProperty("TextoErro_Funcao").replace("<%FUNCTION%>", "TestDatabase");
		}else if(erro.equals(WebServiceMaxline.ERRO_INTERNET)){
			return properties.getProperty("TextoErro_Internet");
		}else if(erro.equals(WebServiceMaxline.ERRO_MAXLINE)){
			return properties.getProperty("TextoErro_Maxline");
		}
		// realizarTratamento passes only the five codes, so "erro" is returned only to other
		// callers.
		return "erro";
	}
}
