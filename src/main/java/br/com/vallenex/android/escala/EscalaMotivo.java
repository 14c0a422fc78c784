package br.com.vallenex.android.escala;

/**
 * A motive for a schedule status; tipo is the two-letter status it applies to (DS, IN, ...).
 */
public class EscalaMotivo {
	private int idMotivo;
	private String nome;
	private String tipo;

	public int getIdMotivo() {
		return idMotivo;
	}
	public String getNome() {
		return nome;
	}
	public String getTipo() {
		return tipo;
	}
}
