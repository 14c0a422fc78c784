/*
 * Each construction replaces the static list shared by all instances, so every Coleta adds to and
 * reads from the most recently created list.
 */
package br.com.vallenex.android.gps;

import java.util.ArrayList;
import java.util.List;

public class Coleta {
	
	private static List<Localizacao> listaColeta;

	public Coleta() {
		listaColeta = new ArrayList<Localizacao>();
	}
	
	public void addLocalizacao(Localizacao loc) {
		getListColeta().add(loc);
	}
	
	public List<Localizacao> getListColeta() {
		return listaColeta;
	}
}
