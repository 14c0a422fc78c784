package br.com.vallenex.android.alarms;

/**
 * One notification of GetNotificacoes; data is "date time".
 */
public class Notificacao {
	public String data;
	public String titulo;
	public String texto;

	public String getData() {
		return data;
	}
}
