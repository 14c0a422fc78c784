package br.com.vallenex.android.escala;

/**
 * A technician's schedule entry as obterEscalaTecnico reads it: the same ListaEscalaPda JSON as
 * EscalaEntry.
 */
public class EscalaTecnico extends EscalaEntry {

}
