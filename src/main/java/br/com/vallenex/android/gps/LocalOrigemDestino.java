/*
 * Holds one segment's two end coordinates with plain getters and setters.
 */
package br.com.vallenex.android.gps;

/**
 * One segment of the route: from one transmitted position to the next.
 */
public class LocalOrigemDestino {
	/**
	 * In degrees: RoutePath multiplies each value by 1E6 to make a GeoPoint, so a latitude of
	 * -23.5 becomes -23500000 and the segment is drawn as one line.
	 */
	private double latOrigem;
	private double longOrigem;
	private double latDestino;
	private double longDestino;

	public double getLatOrigem() {
		return latOrigem;
	}
	public void setLatOrigem(double latOrigem) {
		this.latOrigem = latOrigem;
	}
	public double getLongOrigem() {
		return longOrigem;
	}
	public void setLongOrigem(double longOrigem) {
		this.longOrigem = longOrigem;
	}
	public double getLatDestino() {
		return latDestino;
	}
	public void setLatDestino(double latDestino) {
		this.latDestino = latDestino;
	}
	public double getLongDestino() {
		return longDestino;
	}
	public void setLongDestino(double longDestino) {
		this.longDestino = longDestino;
	}
}
