/*
 * Checked exception whose getMessage returns the message text kept in its own field.
 */
package br.com.vallenex.android.exceptions;

public class MaxlineException extends Exception {
	private String mensagem;

	public MaxlineException(String msg){
		super(msg);
		mensagem = msg;
	}

	public String getMessage(){
		return mensagem;
	}
}
