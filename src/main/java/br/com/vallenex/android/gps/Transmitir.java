/*
 * Keeps the fixes waiting to be sent in a static list that every instance shares. Each constructor
 * replaces the list, and clear empties the current one.
 */
package br.com.vallenex.android.gps;

import java.util.ArrayList;
import java.util.List;

public class Transmitir {
	
	private static List<Localizacao> listaTransmitir;

	public Transmitir() {
		listaTransmitir = new ArrayList<Localizacao>();
	}
	
	public void clear() {
		listaTransmitir.clear();
	}
	
	public void addLocalizacao(Localizacao loc) {
		getListaTransmitir().add(loc);
	}

	public List<Localizacao> getListaTransmitir() {
		return listaTransmitir;
	}
}
