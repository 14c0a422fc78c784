package br.com.vallenex.android;

/**
 * One technician event of GetTecnicoEventos: a history line with the event name as its header.
 */
public class Evento extends Historico {
	public String evento;

	public String getEvento() {
		return evento;
	}
}
