package br.com.vallenex.android.escala;

/**
 * A technician who can stand in (ListaSubstitutos); the name "DIV" marks a divisor entry.
 */
public class EscalaSubstituto {
	private int id;
	private String nome;

	public int getId() {
		return id;
	}
	public String getNome() {
		return nome;
	}
}
