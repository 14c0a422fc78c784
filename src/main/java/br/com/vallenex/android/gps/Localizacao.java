/*
 * Extends Android's Location with its own provider field, satellite counts, dilution of precision,
 * heading, a user-moment string, transmit time and distance travelled. isColetaErrada judges a fix
 * and records why it failed and with what value. qualidade gives a score from 0 to 6. The
 * remaining methods format values for display or convert the position to a GeoPoint.
 */
package br.com.vallenex.android.gps;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

import java.text.DecimalFormat;
import java.util.Date;

public class Localizacao extends Location {

	/**
	 * getProvider and setProvider override the superclass methods and use only this field.
	 */
	private String provider;
	private boolean coletaErrada;
	private String motivoPosicaoErrada;
	private String dadoErrado;

	private short satellitiesInSolution;
	private short satellitiesInView;

	private float dilutionOfPrecision;

	private float Heading;

	private String userMoment;

	private Date timeTransmitida;
	

	/**
	 * "0.#######" prints up to seven decimals and drops trailing zeros (-23.5505200 gives
	 * "-23.55052"), and "0.#" prints one (12.34 gives "12.3"). Both use the default locale's
	 * decimal separator.
	 */
	private final DecimalFormat sevenSigDigits = new DecimalFormat("0.#######");
	private final DecimalFormat oneSigDigits = new DecimalFormat("0.#");

	private float distanciaPercorrida = 0;
	
	public Localizacao(Location l) {
		super(l);
		this.provider = l.getProvider();
	}

	public Localizacao(String provider) {
		super(provider);
		this.provider = provider;
	}

	/**
	 * Returns this class's own field, set by the constructors and by setProvider.
	 */
	public String getProvider() {
		return provider;
	}

	public void setProvider(String provider) {
		this.provider = provider;
	}

	public void setColetaErrada(boolean coletaErrada) {
		this.coletaErrada = coletaErrada;
	}

	public short getSatellitiesInSolution() {
		return satellitiesInSolution;
	}

	public void setSatellitiesInSolution(short satellitiesInSolution) {
		this.satellitiesInSolution = satellitiesInSolution;
	}

	public short getSatellitiesInView() {
		return satellitiesInView;
	}

	public void setSatellitiesInView(short satellitiesInView) {
		this.satellitiesInView = satellitiesInView;
	}

	public float getDilutionOfPrecision() {
		return dilutionOfPrecision;
	}

	public void setDilutionOfPrecision(float dilutionOfPrecision) {
		this.dilutionOfPrecision = dilutionOfPrecision;
	}

	public float getHeading() {
		return Heading;
	}

	public void setHeading(float heading) {
		Heading = heading;
	}

	public String getUserMoment() {
		return userMoment;
	}

	public void setUserMoment(String userMoment) {
		this.userMoment = userMoment;
	}

	public Date getTimeTransmitida() {
		return timeTransmitida;
	}

	public void setTimeTransmitida(Date timeTransmitida) {
		this.timeTransmitida = timeTransmitida;
	}
	
	public String getLatitudeFormatada() {
		return sevenSigDigits.format(this.getLatitude());
	}

	public String getLongitudeFormatada() {
		return sevenSigDigits.format(this.getLongitude());
	}
	
	public String getHeadingFormatada() {
		return oneSigDigits.format(this.getHeading());
	}

	public String getDilutionOfPrecisionFormatado() {
		return oneSigDigits.format(this.getDilutionOfPrecision());
	}

	public String getSpeedFormatado() {
		return oneSigDigits.format(this.getSpeed());
	}
	
	/**
	 * Converts degrees to integer microdegrees, truncating toward zero: latitude -23.5505209 gives
	 * -23550520.
	 */
	public GeoPoint getGeopoint() {
		return new GeoPoint((int) (this.getLatitude() * 1E6),
				            (int) (this.getLongitude() * 1E6));
	}

	public float getDistanciaPercorrida() {
		return distanciaPercorrida;
	}

	public void setDistanciaPercorrida(float distancia) {
		this.distanciaPercorrida = distancia;
	}

	public String getMotivoPosicaoErrada() {
		return motivoPosicaoErrada;
	}
	
	public void setMotivoPosicaoErrada(String motivoPosicaoErrada) {
		this.motivoPosicaoErrada = motivoPosicaoErrada;
	}
	 

	public String getDadoErrado() {
		return dadoErrado;
	}

	public void setDadoErrado(String dadoErrado) {
		this.dadoErrado = dadoErrado;
	}

	/**
	 * An overload, not Object.toString. Because it calls isColetaErrada, it also updates the
	 * reason fields.
	 */
	public String toString(String texto) {
		return texto + "\nLat: " + this.getLatitude() + " \nLon: "+ this.getLongitude()
							+ " \nAlt: " + this.getAltitude()
							+ " \nAcc: " + this.getAccuracy()
							+ " \nSatF: " + this.getSatellitiesInSolution()
							+ " \nSatV: " + this.getSatellitiesInView()
							+ " \nHead: " + this.getHeading()
							+ " \nBear: " + this.getBearing()
							+ " \nUserM: "+this.getUserMoment()
							+ " \nSpeed: " + this.getSpeed()
							+ " \nHDop: " + this.getDilutionOfPrecision()
							+ " \nDistanc: " + this.getDistanciaPercorrida()
							+ " \nRuim: "+this.isColetaErrada();
		
	}

	/**
	 * Checks run in order and the first failure sets the reason: no accuracy, then for "gps"
	 * providers no altitude or no bearing, then accuracy above 30. Example: a GPS fix with
	 * altitude, bearing and accuracy 45 gives "Acc" with dadoErrado "45.0". Every call overwrites
	 * coletaErrada, so a value given to setColetaErrada doesn't survive it.
	 */
	public boolean isColetaErrada() {
		coletaErrada = true;

		if (!this.hasAccuracy()) {
			motivoPosicaoErrada = "Acc"; 
			dadoErrado = "0";
		} else if (!this.hasAltitude() && this.getProvider().substring(0, 3).equals(LocationManager.GPS_PROVIDER)) {
			motivoPosicaoErrada = "Alt";
			dadoErrado = "0";
		} else if (!this.hasBearing() && this.getProvider().substring(0, 3).equals(LocationManager.GPS_PROVIDER)){
			motivoPosicaoErrada = "Bea";
			dadoErrado = "0";
		} else if (this.getAccuracy() > Float.parseFloat("30")) {
			dadoErrado = ""+this.getAccuracy();
			motivoPosicaoErrada = "Acc";
		} else {
			coletaErrada = false;
		}

		return coletaErrada;
	}
	
	/**
	 * Adds one point for each of six tests. Example: a network fix with accuracy 20, speed 0, no
	 * altitude and no bearing scores 4: accuracy, speed, accuracy under 30 and network provider.
	 */
	public int qualidade() {
		int quali = 0;

		if (this.hasAccuracy()) {
			quali++;
		}
		if (this.hasAltitude()) {
			quali++;
		}
		if (this.getSpeed() < 50) {
			quali++;
		}
		if (this.hasBearing()) {
			quali++;
		}
		if (this.getAccuracy() < Float.parseFloat("30")) {
			quali++;
		}
		if (this.satellitiesInSolution >= 4 || provider.equals(LocationManager.NETWORK_PROVIDER)) {
			quali++;
		}
		
		return quali;
	}

}
