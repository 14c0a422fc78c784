package br.com.vallenex.android.escalamaxline;

/**
 * The same motive as the RM schedule's, read from GetMotivoIndisponibilidade and
 * ListaMotivosMaxline.
 */
public class EscalaMotivo extends br.com.vallenex.android.escala.EscalaMotivo {

}
