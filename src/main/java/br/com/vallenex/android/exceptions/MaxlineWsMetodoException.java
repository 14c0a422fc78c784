/*
 * Checked exception with a fixed Portuguese message for a failed method call to the Maxline web
 * service.
 */
package br.com.vallenex.android.exceptions;

public class MaxlineWsMetodoException extends MaxlineException {

	public MaxlineWsMetodoException() {
		super("Tentativa de acesso ao método no WebService da Maxline falhou");
	}

}
