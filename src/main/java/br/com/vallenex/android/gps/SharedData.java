package br.com.vallenex.android.gps;

import java.util.ArrayList;
import java.util.List;

/**
 * What DiagnosticoGps hands to the route screen: the first and last transmitted positions, the
 * segments between them and the maps key.
 */
public class SharedData {
	private static SharedData instance = new SharedData();

	private double src_lat;
	private double src_lng;
	private double dest_lat;
	private double dest_lng;
	private List<LocalOrigemDestino> lista = new ArrayList<LocalOrigemDestino>();
	private String APIKEY;

	public static SharedData getInstance() {
		return instance;
	}

	public void setSrc_lat(double src_lat) {
		this.src_lat = src_lat;
	}
	public void setSrc_lng(double src_lng) {
		this.src_lng = src_lng;
	}
	public void setDest_lat(double dest_lat) {
		this.dest_lat = dest_lat;
	}
	public void setDest_lng(double dest_lng) {
		this.dest_lng = dest_lng;
	}
	public List<LocalOrigemDestino> getLista() {
		return lista;
	}
	public void setLista(List<LocalOrigemDestino> lista) {
		this.lista = lista;
	}
	public void setAPIKEY(String APIKEY) {
		this.APIKEY = APIKEY;
	}
}
