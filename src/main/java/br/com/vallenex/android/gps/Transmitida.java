/*
 * Keeps a static list of transmitted fixes. It is created when the class loads and replaced each
 * time a Transmitida is constructed, and the static getter always returns the current list.
 */
package br.com.vallenex.android.gps;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;

public class Transmitida {
	
	/**
	 * Created when the class loads, so getListaTransmitida returns a list even before any
	 * Transmitida is constructed.
	 */
	private static List<Localizacao> listaTransmitida = new ArrayList<Localizacao>();
	private Lock lock;

	public Transmitida() {
		listaTransmitida = new ArrayList<Localizacao>();
	}

	public Lock getLock() {
		return lock;
	}
	
	public void addLocalizacao(Localizacao loc) {
		getListaTransmitida().add(loc);
	}

	public static List<Localizacao> getListaTransmitida() {
		return listaTransmitida;
	}

}
