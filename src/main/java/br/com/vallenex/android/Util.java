package br.com.vallenex.android;

import android.app.ProgressDialog;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.w3c.dom.Document;

import br.com.vallenex.android.webservices.HttpMaxlineConnection;

/**
 * Static helpers shared by the screens: the web service reply unwrapping, the GZIP replies, the
 * one progress dialog of the app and the BA display format.
 */
public class Util {

	/**
	 * Only one progress dialog is tracked; a new one replaces the one on screen.
	 */
	private static ProgressDialog progress;

	/**
	 * Takes the text out of the service's XML envelope, e.g. <string xmlns="...">[...]</string>,
	 * with its entities decoded. Text that is not XML (the Erro_rede::: marker, the ERRO_ codes)
	 * comes back unchanged, and null gives "".
	 */
	public static String trataRetorno(String retorno) {
		if (retorno == null) {
			return "";
		}
		if (!retorno.trim().startsWith("<")) {
			return retorno;
		}
		Document doc = new HttpMaxlineConnection().getDomElement(retorno);
		if (doc.getDocumentElement() == null) {
			return retorno;
		}
		return doc.getDocumentElement().getTextContent();
	}

	/**
	 * Unzips a GZIP reply into UTF-8 text. Data that is not GZIP throws an IOException, which the
	 * callers use to fall back to the plain text.
	 */
	public static String decompress(byte[] dados) throws IOException {
		InputStream in = new GZIPInputStream(new java.io.ByteArrayInputStream(dados));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int lidos;
		while ((lidos = in.read(buffer)) != -1) {
			out.write(buffer, 0, lidos);
		}
		in.close();
		return out.toString("UTF-8");
	}

	public static void progressDialog(Context context) {
		progressDialog(context, "Aguarde...");
	}

	public static void progressDialog(Context context, String mensagem) {
		fechaProgressDialog();
		progress = new ProgressDialog(context);
		progress.setMessage(mensagem);
		progress.setCancelable(false);
		progress.show();
	}

	/**
	 * Safe to call with no dialog on screen, or with its screen already gone.
	 */
	public static void fechaProgressDialog() {
		try {
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception e) {
		}
		progress = null;
	}

	public static void atulizarProgress(String mensagem) {
		if (progress != null) {
			progress.setMessage(mensagem);
		}
	}

	/**
	 * A BA or terminal on one line; null or the text "null" shows as empty.
	 */
	public static String formatBa1Linha(String ba) {
		if (ba == null || ba.equals("null")) {
			return "";
		}
		return ba.replace("\r", "").replace('\n', ' ').trim();
	}

	/**
	 * The same on two lines, broken at the first " - ".
	 */
	public static String formatBa2Linhas(String ba) {
		String linha = formatBa1Linha(ba);
		int i = linha.indexOf(" - ");
		return i < 0 ? linha : linha.substring(0, i) + "\n" + linha.substring(i + 3);
	}
}
