/*
 * Subtype of EscalaTecnico adding no members; EscalaTecnicoListAdapter lists these.
 */
package br.com.vallenex.android.escala;

public class EscalaTecnicoList extends EscalaTecnico {
	
}
