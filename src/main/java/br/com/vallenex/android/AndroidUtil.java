package br.com.vallenex.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

/**
 * Static helpers for dialogs, toasts, preferences and private files. The storage methods share one
 * class-wide lock.
 */
public class AndroidUtil {

	/**
	 * Only one progress dialog is tracked, and each showProgressBar call replaces this reference.
	 */
	private static AlertDialog dialog = null;
	private static final String PREFS_FILE = "MaxMaxlineTecPrefs";

	/**
	 * Mostras uma mensagem na tela
	 * 
	 * @param context
	 * @param s
	 */
	public static void toast(final Context context, final String s) {
		// StringBuilder turns a null message into the text "null" instead of failing.
		StringBuilder info = new StringBuilder();
		info.append(s);
		Toast.makeText(context, info, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fecha a barra de progresso
	 */
	public static void closeProgressBar() {
		// Does nothing if no dialog was ever shown. The reference is kept after dismissing.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Exibe a barra de progresso
	 * 
	 * @param context
	 */
	public static void showProgressBar(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Aguarde...");
		// The dialog is not cancelable, so it stays on screen until closeProgressBar is called.
		builder.setCancelable(false);
		builder.setIcon(android.R.drawable.progress_indeterminate_horizontal);
		dialog = builder.create();
		dialog.show();

	}

	/**
	 * Recupera um item das preferencias
	 * 
	 * @param context
	 *            Contexto do aplicativo
	 * @param chave
	 *            Chave para o objeto salvo na sharedPreference
	 * @return Objeto salvo na memória.
	 */
	public static synchronized String getPreference(Context context, String chave) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		// Returns null when the key has never been saved.
		return preferences.getString(chave, null);
	}

	/**
	 * Salva um item nas preferencias.
	 * 
	 * @param context
	 *            Contexto do aplicativo
	 * @param chave
	 *            Chave que identifica o elemento para recuperação futura
	 * @param valor
	 *            Valor a ser salvo
	 */
	public static synchronized void savePreference(Context context, String chave, String valor) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(chave, valor);
		// commit writes synchronously, but its result is ignored, so a failed write goes
		// unnoticed.
		editor.commit();
	}

	/**
	 * Salva um objeto na memória interna do dispositivo. É criado um arquivo
	 * privado que só o app terá acesso.
	 * 
	 * @param context
	 * @param fileName
	 *            Nome do arquivo para ser gravado
	 * @param valor
	 *            Objeto a ser salvo
	 * @throws IOException
	 */
	public static synchronized void store(Context context, String fileName, Object valor) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// valor must be Serializable, otherwise writeObject throws before any file is opened.
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(valor);
		// The bytes go through the byte[] overload, which replaces any existing file of that name.
		store(context, fileName, bos.toByteArray());
	}

	/**
	 * Salva uma array de bytes na memória interna do dispositivo. É criado um
	 * arquivo privado que só o app terá acesso.
	 * 
	 * @param context
	 * @param fileName
	 *            Nome do arquivo para ser gravado
	 * @param valor
	 *            byte array que sera gravado
	 */
	public static synchronized void store(Context context, String fileName, byte[] valor) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE overwrites the file rather than appending to it.
			fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fos.write(valor);
		} catch (Exception e) {
			// Errors are only printed, so the caller cannot tell that the write failed.
			e.printStackTrace();
		} finally {
			try {
				// If opening failed, fos is null. The resulting exception is swallowed here along
				// with any close error.
				fos.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Recupera um objeto salvo na memória interna no fileName indicado
	 * 
	 * @param context
	 * @param fileName
	 *            Nome do arquivo para ser acessado.
	 * @return Objeto contindo no arquivo fileName. Se nenhum arquivo existir,
	 *         retorna null.
	 * @throws StreamCorruptedException
	 */
	public static synchronized Object load(Context context, String fileName) throws StreamCorruptedException {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(fileName);
			if (fis != null) {
				ObjectInput oi = new ObjectInputStream(fis);
				return oi.readObject();
			} else {
				return null;
			}

		} catch (StreamCorruptedException e) {
			throw e;
		} catch (Exception e) {
			// A missing file, an unknown class or a read error all end here and yield null.
			e.printStackTrace();
		} finally {
			try {
				fis.close();
			} catch (Exception e) {

			}
		}
		return null;
	}
}
